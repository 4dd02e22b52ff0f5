/*
 * Displays payment links in one of two modes chosen by type. With type 0 it binds LinkModel
 * entries from linkModels; with any other value it binds QrLinkModel entries from qrLinkModels.
 * Both modes use the link_item_2 row, and type is fixed at construction, so getItemCount and
 * onBindViewHolder always read the same list. Each row's action icons report the row position plus
 * an action word through the DatasCallback, and the caller does the actual work. The QR mode also
 * derives an active, inactive or expired status from the model flags and the expiry time, and
 * hides the sharing controls when the link is not usable.
 */
package com.sollelia.app.karenAdapters;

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
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.LinkModel;
import com.sollelia.app.data.QrLinkModel;
import com.sollelia.app.utilities.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class LinkListAdapter extends RecyclerView.Adapter<LinkListAdapter.LinkListViewHolder> {
    private Context context;
    private DatasCallback positionCallback;
    /**
     * Selects the data source: 0 means linkModels, anything else qrLinkModels. Only the selected
     * list is ever read.
     */
    private int type;
    private ArrayList<LinkModel> linkModels;
    private ArrayList<QrLinkModel> qrLinkModels;
    /**
     * Scratch flag for the row being bound. It is reset to true before each expiry comparison and
     * set false when the expiry time has already passed.
     */
    private boolean checktimeISValid = true;


    public LinkListAdapter(Context context, int type, ArrayList<LinkModel> linkModels, ArrayList<QrLinkModel> qrLinkModels, DatasCallback positionCallback) {
        this.context = context;
        this.type = type;
        this.linkModels = linkModels;
        this.qrLinkModels = qrLinkModels;
        this.positionCallback = positionCallback;
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list type selects.
        if (type == 0) {
            return linkModels.size();
        } else {
            return qrLinkModels.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LinkListViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // All six listeners are set before the type branch, so they exist in both modes, even for
        // icons a branch hides. Each sends the index captured at this bind together with its
        // action word.
        holder.deleteImage.setOnClickListener(v -> positionCallback.onDataInserted(String.valueOf(position), "delete"));
        holder.shareImage.setOnClickListener(v -> positionCallback.onDataInserted(String.valueOf(position), "share"));
        holder.copyImage.setOnClickListener(v -> positionCallback.onDataInserted(String.valueOf(position), "copy"));
        holder.editImage.setOnClickListener(v -> positionCallback.onDataInserted(String.valueOf(position), "editAll"));
        holder.messageImage.setOnClickListener(v -> positionCallback.onDataInserted(String.valueOf(position), "message"));
        holder.qrImage.setOnClickListener(v -> positionCallback.onDataInserted(String.valueOf(position), "qrCode"));
        holder.countText.setText(String.valueOf(position + 1));

        // Permanent-link mode: the request-type text is fixed, and the status row, the edit icon
        // and the id label are hidden.
        if (type == 0) {

            LinkModel linkModel = linkModels.get(position);
            if (!TextUtils.isEmpty(linkModel.getTitle())) {
                holder.titleText.setText(linkModel.getTitle());
            } else {
                holder.titleText.setText("-");
            }
            holder.requestTypeText.setText("دائمی");

            // getType 0 selects one fixed amount-type label; any other value selects the other.
            holder.typeText.setText(linkModel.getType() == 0 ? " متغیر" : " ثابت");
            // An amount string of exactly "1" marks a variable amount and shows only the
            // variable label, with no currency unit. Any other string is formatted as a price with
            // the unit appended; an empty string shows "0" plus the unit. getAmount must not
            // return null.
            String amountText= linkModel.getAmount().equals("1")!=false?"متغیر": (!TextUtils.isEmpty(String.valueOf(linkModel.getAmount())) ?
                    Tools.formatPriceToFarsi(String.valueOf(linkModel.getAmount())) : "0") + " " +
                    context.getResources().getString(R.string.amount_unit_irr_fa);
            holder.amountText.setText(amountText);
            // The anchor text is fixed and the href is the model's link. Every ';' in the string
            // becomes a line break before parsing.
            String textLink = "<a href='" + linkModel.getLink() + "'>" + "لینک پرداخت" + "</a>";
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.linkText.setText(Html.fromHtml(textLink.replace(";", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.linkText.setText(Html.fromHtml(textLink.replace(";", "<br>")));
            }
            // LinkMovementMethod makes the anchor inside the text clickable. The click listener
            // also opens the link with an ACTION_VIEW intent.
            holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.linkText.setOnClickListener(view -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkModel.getLink()));
                context.startActivity(i);
            });
            // A missing request id and the value "0" both show "-".
            holder.factorText.setText(!TextUtils.isEmpty(linkModel.getRequestId()) && !linkModel.getRequestId().equals("0") ?
                    linkModel.getRequestId() : "-");
            // The input pattern is 12-hour with an AM/PM marker. It is parsed with the English
            // locale so the marker matches English text whatever the device language.
            String inputPattern = "yyyy-MM-dd hh:mm:ss aa";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
            Date date = new Date();
            // If the string does not match the pattern or is null, the exception is caught and
            // date keeps the current time, so the row shows the present moment instead of failing.
            try {
                date = inputFormat.parse(linkModel.getDateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.timeText.setText(Tools.calcDateTime(date, true));

            holder.statusLayout.setVisibility(View.GONE);
            holder.editImage.setVisibility(View.GONE);
            holder.labelText.setVisibility(View.GONE);

        } else {
            // QR mode shows the edit icon and hides copy and delete, so only edit, share, message
            // and QR taps can reach the callback from these rows.
            holder.editImage.setVisibility(View.VISIBLE);
            holder.copyImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);

            QrLinkModel qrLinkModel = qrLinkModels.get(position);
            // labelText shows the numeric link id as text.
            holder.labelText.setText(String.valueOf(qrLinkModel.getLinkId()));
            holder.amountTypeLayout.setVisibility(View.GONE);
            String amountText = "";
            try {
                // The amount is rounded to a whole number before formatting: 1500.6 becomes 1501
                // and is shown as a formatted price followed by the currency unit. Any exception
                // leaves amountText empty.
                amountText = (!TextUtils.isEmpty(String.valueOf(qrLinkModel.getAmount())) ?
                        Tools.formatPriceToFarsi(String.valueOf((int) Math.round(qrLinkModel.getAmount()))) : "0") + " "
                        + context.getResources().getString(R.string.amount_unit_irr_fa);


            } catch (Exception e) {
                e.printStackTrace();
                Timber.e("amount:" + "");
            }
            holder.amountText.setText(amountText);
            if (!TextUtils.isEmpty(qrLinkModel.getTitle())) {
                holder.titleText.setText(qrLinkModel.getTitle());
            } else {
                holder.titleText.setText("-");
            }
            // getLinktype 0 selects the one-time label; any other value selects the permanent
            // label.
            holder.requestTypeText.setText(qrLinkModel.getLinktype() == 0 ? " یکبار مصرف" : "دائمی");

            String textLink = "<a href='" + qrLinkModel.getLink() + "'>" + "لینک پرداخت" + "</a>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.linkText.setText(Html.fromHtml(textLink.replace(";", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.linkText.setText(Html.fromHtml(textLink.replace(";", "<br>")));
            }
            holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.linkText.setOnClickListener(view -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(qrLinkModel.getLink()));
                context.startActivity(i);
            });
            holder.factorText.setText(qrLinkModel.getInvoiceId());
            // Same rule as for request ids: an empty or "0" invoice id shows "-".
            holder.factorText.setText(!TextUtils.isEmpty(qrLinkModel.getInvoiceId()) && !qrLinkModel.getInvoiceId()
                    .equals("0") ? qrLinkModel.getInvoiceId() : "-");
            // Share, message, QR and link are made visible first, because a recycled holder may
            // have had them hidden by an inactive or expired row. The status checks below hide
            // them again when needed.
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.messageImage.setVisibility(View.VISIBLE);
            holder.qrImage.setVisibility(View.VISIBLE);
            holder.linkText.setVisibility(View.VISIBLE);
            try {
                // HH is 24 hour format and hh is 12 hour format
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // The expiry string must hold a 'T' between date and time; the 'T' is replaced by
                // a space to match the 24-hour pattern. Without a 'T', indexOf returns -1,
                // substring throws, and the catch block shows the unknown-time label.
                String expDate = qrLinkModel.getExpDate();
                String dateInputStr = expDate.substring(0, expDate.indexOf('T')) + " " + expDate.substring(expDate
                        .indexOf('T') + 1);
                Date inputDate = inputFormat.parse(dateInputStr);
                Date now = new Date();
                now.setTime(System.currentTimeMillis());
                checktimeISValid = true;
                // The link counts as expired only when the current time is after the expiry; an
                // expiry equal to now still counts as valid.
                if (now.compareTo(inputDate) > 0) {
                    checktimeISValid = false;
                }
                holder.timeText.setText(Tools.calcDateTime(inputDate, true));

                // Inactive takes precedence: a link with getIsActive 0 is labelled inactive
                // whatever its validity or expiry.
                if (qrLinkModels.get(position).getIsActive() == 0) {
                    holder.statusText.setText("غیرفعال");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.colorfeild));
                    holder.shareImage.setVisibility(View.GONE);
                    holder.messageImage.setVisibility(View.GONE);
                    holder.qrImage.setVisibility(View.GONE);
                    holder.linkText.setVisibility(View.GONE);

                } else {
                    // An active link is shown as usable only when getIsValid is true and the
                    // expiry has not passed. Otherwise it is labelled expired and its sharing
                    // controls are hidden.
                    if (qrLinkModels.get(position).getIsValid() && checktimeISValid) {
                        holder.statusText.setText("فعال");
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.colorsuccess));
                    } else {
                        holder.statusText.setText("منقضی شده");
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.colorwaiting));
                        holder.shareImage.setVisibility(View.GONE);
                        holder.messageImage.setVisibility(View.GONE);
                        holder.qrImage.setVisibility(View.GONE);
                        holder.linkText.setVisibility(View.GONE);
                    }
                }


            } catch (Exception e) {
                // On any failure inside the try the time shows a fixed unknown label and the
                // status text is cleared, while the visibilities set before the try stay as they
                // are.
                holder.timeText.setText("زمان نامشخص");
                holder.statusText.setText("");
                Timber.e(e.toString());
            }


        }

    }

    @NonNull
    @Override
    public LinkListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's context and attachToRoot false, because RecyclerView adds
        // the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.link_item_2, parent, false);
        return new LinkListViewHolder(v);
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binds do not search the
     * hierarchy again.
     */
    class LinkListViewHolder extends RecyclerView.ViewHolder {

        TextView countText, titleText, linkText, factorText, timeText, amountText, typeText,
                requestTypeText, statusText, labelText;

        LinearLayout linerLayout, amountTypeLayout, statusLayout;
        ImageView deleteImage, copyImage, shareImage, editImage, qrImage, messageImage;


        LinkListViewHolder(@NonNull View itemView) {
            super(itemView);

            countText = itemView.findViewById(R.id.item_tv_count);
            titleText = itemView.findViewById(R.id.item_tv_title);
            typeText = itemView.findViewById(R.id.item_type);
            requestTypeText = itemView.findViewById(R.id.item_tv_request_type);
            linkText = itemView.findViewById(R.id.item_tv_link);
            deleteImage = itemView.findViewById(R.id.item_delete_img);
            qrImage = itemView.findViewById(R.id.item_qr_img);
            shareImage = itemView.findViewById(R.id.item_img_share_link);
            copyImage = itemView.findViewById(R.id.item_img_copy_link);
            editImage = itemView.findViewById(R.id.item_img_edit);
            factorText = itemView.findViewById(R.id.item_tv_factor);
            messageImage = itemView.findViewById(R.id.item_img_message_link);
            timeText = itemView.findViewById(R.id.link_time_txt);
            amountText = itemView.findViewById(R.id.link_amount_txt);
            amountTypeLayout = itemView.findViewById(R.id.liner_amount_type);
            linerLayout = itemView.findViewById(R.id.liner_container);
            statusLayout = itemView.findViewById(R.id.liner_status);
            statusText = itemView.findViewById(R.id.item_tv_status);
            labelText = itemView.findViewById(R.id.item_tv_label);

        }
    }
}
