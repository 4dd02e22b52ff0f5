/*
 * Renders a RecyclerView list of payment links from one of two sources, chosen once by the
 * constructor's type. With type 0 each row is bound from a LinkModel; otherwise it is bound from a
 * QrLinkModel, and getItemCount counts that same list. onCreateViewHolder inflates a payment_item
 * row and LinkListViewHolder caches its child views. onBindViewHolder then fills the title,
 * amount, link, invoice and time fields and shows or hides icons depending on the source. The
 * action icons do no work themselves: each reports the row position and an action keyword to the
 * DatasCallback, whose owner carries out the action.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.LinkModel;
import com.sollelia.app.data.QrLinkModel;
import com.sollelia.app.utilities.Tools;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LinkPaymentListAdapter extends RecyclerView.Adapter<LinkPaymentListAdapter.LinkListViewHolder> {

    /**
     * Used to inflate rows, read string and color resources, and start the viewer intent when a
     * link is tapped.
     */
    private Context context;
    /**
     * Receives every icon tap as a position string plus an action keyword such as "delete",
     * "share" or "qrCode".
     */
    private DatasCallback positionCallback;
    private ArrayList<LinkModel> linkModels;
    private ArrayList<QrLinkModel> qrLinkModels;
    /**
     * Selects the data source: 0 reads linkModels and any other value reads qrLinkModels. It never
     * changes after construction, so every row of one adapter takes the same branch.
     */
    private int type;

    /**
     * Only the list selected by type is ever read, so the other list is not touched by this
     * adapter.
     */
    public LinkPaymentListAdapter(Context context, int type, ArrayList<LinkModel> linkModels, ArrayList<QrLinkModel> qrLinkModels, DatasCallback positionCallback) {
        this.context = context;
        this.type = type;
        this.linkModels = linkModels;
        this.qrLinkModels = qrLinkModels;
        this.positionCallback = positionCallback;
    }

    /**
     * Holds the child views of one payment_item row, looked up once so that rebinding a recycled
     * row does not search the view tree again.
     */
    class LinkListViewHolder extends RecyclerView.ViewHolder {
        private CardView crdContainer;
        private TextView tvCount;
        private TextView tvTitle;
        private TextView tvAmountType;
        private TextView tvLinkType;
        private TextView tvLink;
        private ImageView imgDelete;
        private ImageView imgQrCode;
        private ImageView imgShare;
        private ImageView imgMessage;
        private ImageView imgCopy;
        private ImageView imgEdit;
        private TextView tvFactor;
        private TextView tvTime;
        private TextView tvAmount;
        private LinearLayout linerAmountType;
        private LinearLayout linerContainer;
        private LinearLayout linerStatus;
        private TextView tvStatus;
        private TextView tvLAbel;

        LinkListViewHolder(View itemView) {
            super(itemView);

            tvCount = itemView.findViewById(R.id.item_tv_count);
            tvTitle = itemView.findViewById(R.id.item_tv_title);
            tvAmountType = itemView.findViewById(R.id.item_type);
            tvLinkType = itemView.findViewById(R.id.item_tv_request_type);
            tvLink = itemView.findViewById(R.id.item_tv_link);
            imgDelete = itemView.findViewById(R.id.item_delete_img);
            imgQrCode = itemView.findViewById(R.id.item_qr_img);
            imgShare = itemView.findViewById(R.id.item_img_share_link);
            imgMessage = itemView.findViewById(R.id.item_img_message_link);
            imgCopy = itemView.findViewById(R.id.item_img_copy_link);
            imgEdit = itemView.findViewById(R.id.item_img_edit);
            tvFactor = (TextView) itemView.findViewById(R.id.item_tv_factor);
            tvTime = (TextView) itemView.findViewById(R.id.link_time_txt);
            tvAmount = (TextView) itemView.findViewById(R.id.link_amount_txt);
            linerAmountType = (LinearLayout) itemView.findViewById(R.id.liner_amount_type);
            linerContainer = (LinearLayout) itemView.findViewById(R.id.liner_container);
            linerStatus = (LinearLayout) itemView.findViewById(R.id.liner_status);
            tvStatus = (TextView) itemView.findViewById(R.id.item_tv_status);
            tvLAbel = (TextView) itemView.findViewById(R.id.item_tv_label);
        }
    }

    @NonNull
    @Override
    public LinkPaymentListAdapter.LinkListViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {

        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView but leaves attaching it to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.payment_item, viewGroup, false);

        return new LinkPaymentListAdapter.LinkListViewHolder(view);
    }

    @SuppressLint({"NewApi", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(@NonNull final LinkListViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Each tap sends the position captured when this row was bound, as a string, with a
        // keyword naming the action, and the callback's owner maps that position back into its own
        // list. Listeners are replaced on every bind, so a recycled row does not keep the previous
        // item's position.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionCallback.onDataInserted(String.valueOf(position), "delete");
            }
        });
        holder.imgShare.setOnClickListener(view -> positionCallback.onDataInserted(String.valueOf(position), "share"));
        holder.imgMessage.setOnClickListener(view -> positionCallback.onDataInserted(String.valueOf(position), "message"));
        holder.imgCopy.setOnClickListener(view -> positionCallback.onDataInserted(String.valueOf(position), "copy"));
        holder.imgEdit.setOnClickListener(view -> positionCallback.onDataInserted(String.valueOf(position), "editAll"));
        holder.imgQrCode.setOnClickListener(view -> positionCallback.onDataInserted(String.valueOf(position), "qrCode"));


        // The counter is 1-based, so position 0 shows 1.
        holder.tvCount.setText(String.valueOf(position+1));
        String amount = "";
        // Link rows: the title falls back to a dash when empty, and the amount-type label depends
        // on whether the model's type is 0.
        if (type == 0) {
            LinkModel model = linkModels.get(position);
            if (!TextUtils.isEmpty(model.getTitle()))
                holder.tvTitle.setText(model.getTitle());
            else
                holder.tvTitle.setText("-");

            holder.tvLinkType.setText("دائمی");
            if (model.getType() == 0)
                holder.tvAmountType.setText("قیمت متغیر");
            else
                holder.tvAmountType.setText("قیمت ثابت");

            // getAmount() must be non-null here. The text "1" marks a variable amount and shows
            // the variable label instead of a price. An empty amount shows "0" followed by the
            // currency unit.
            if (!model.getAmount().equals("1")) {
                amount = (TextUtils.isEmpty(String.valueOf(model.getAmount())) ? "0" : Tools.formatPriceToFarsi(String.valueOf(model.getAmount())) )
                        + " " + context.getResources().getString(R.string.amount_unit_irr_fa);
            } else {
                amount = "متغیر";
            }
            holder.tvAmount.setText(amount);

            // Builds an HTML anchor with a fixed visible label. Any semicolon in the link becomes
            // a line break before parsing.
            String refund = "<a href='"+ model.getLink() + "'>لینک پرداخت</a>";
            // The flag-taking Html.fromHtml exists from API 24 (N), and older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvLink.setText(Html.fromHtml(refund.replace(";", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tvLink.setText(Html.fromHtml(refund.replace(";", "<br>")));
            }
            holder.tvLink.setTextColor(context.getResources().getColor(R.color.colorred));
            // LinkMovementMethod makes the anchor span clickable, and the click listener also
            // opens the raw link through ACTION_VIEW.
            holder.tvLink.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvLink.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                context.startActivity(intent);
            });

            // A request id that is empty or exactly "0" is treated as absent and shown as a dash.
            if (!TextUtils.isEmpty(model.getRequestId()) && !model.getRequestId().equals("0"))
                holder.tvFactor.setText(model.getRequestId());
            else
                holder.tvFactor.setText("-");

            String dateTime = model.getDateTime();
            // The pattern uses a 12-hour clock with an AM/PM marker. The English locale keeps that
            // marker parseable whatever the device locale is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
            // If parsing throws, including for a null string, the exception is printed and the row
            // shows the current time instead.
            Date date = new Date();
            try {
                date = formatter.parse(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.tvTime.setText(Tools.calcDateTime(date, true));

            // Link rows never show the status, edit, label or QR views. Setting this on every bind
            // matters because holders are reused.
            holder.linerStatus.setVisibility(View.GONE);
            holder.imgEdit.setVisibility(View.GONE);
            holder.tvLAbel.setVisibility(View.GONE);
            holder.imgQrCode.setVisibility(View.GONE);
        } else {
            // QR rows show the QR icon and a status text in the success color, reuse the label
            // view for the link id, and hide the copy icon and the amount-type block.
            holder.imgEdit.setVisibility(View.GONE);
            holder.imgQrCode.setVisibility(View.VISIBLE);
            holder.imgCopy.setVisibility(View.GONE);
            holder.linerStatus.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            qrLinkModels.get(position).getLinktype();
            holder.tvStatus.setText("فعال");
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorsuccess));
            holder.tvStatus.setVisibility(View.VISIBLE);
            QrLinkModel model = qrLinkModels.get(position);
            holder.tvLAbel.setText(String.valueOf(model.getLinkId()));
            holder.linerAmountType.setVisibility(View.GONE);


            // For a Double amount of 50000.0, BigDecimal gives "50000.0" and removing ".0" leaves
            // "50000". For 1.5E7, toPlainString gives "15000000". A value equal to 1.0 shows the
            // variable label instead of a price, and any exception while formatting shows the
            // literal text "null".
            try {
                if (!model.getAmount().equals(1.0)) {
                    amount = Tools.formatPriceToFarsi(new BigDecimal(String.valueOf(model.getAmount())).toPlainString().replace(".0", ""))
                            + " " + "ریال " ;
                } else {
                    amount = "متغیر";
                }
            } catch (Exception e ) {
                e.printStackTrace();
                amount = "null";
            }
            holder.tvAmount.setText(amount);

            if (!TextUtils.isEmpty(model.getTitle()))
                holder.tvTitle.setText(model.getTitle());
            else
                holder.tvTitle.setText("-");

            holder.tvLinkType.setText("دائمی");

            String refund = "<a href='"+ model.getLink() + "'>لینک پرداخت</a>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvLink.setText(Html.fromHtml(refund.replace(";", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tvLink.setText(Html.fromHtml(refund.replace(";", "<br>")));
            }
            holder.tvLink.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvLink.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                context.startActivity(intent);
            });

            holder.tvFactor.setText(model.getInvoiceId());

            // As with request ids, an invoice id that is empty or "0" shows a dash.
            if (!TextUtils.isEmpty(model.getInvoiceId()) && !model.getInvoiceId().equals("0"))
                holder.tvFactor.setText(model.getInvoiceId());
            else
                holder.tvFactor.setText("-");
        }
    }

    /**
     * Counts whichever list type selects. The list is read directly, so its owner must notify the
     * adapter after changing it.
     */
    @Override
    public int getItemCount() {
        return type == 0 ? linkModels.size() : qrLinkModels.size();
    }
}
