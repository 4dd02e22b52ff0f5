/*
 * Shows settlement records from a list that the constructor reverses in place. Each row shows the
 * wage, the total amount, a settled or queued title, the tracking number and a date. Settled rows
 * show a tracking strip; tapping it copies the number to the clipboard and then calls
 * SnackBarCallBack.onSnack. Binding runs in two separately guarded blocks, so a failure while
 * filling the amounts does not stop the date from being set.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.TransactionsSattleModels;
import com.sollelia.app.utilities.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class SattleAdapter extends RecyclerView.Adapter<SattleAdapter.ViewHolder> {


    private ArrayList<TransactionsSattleModels> transactionsSattleModels;
    private Context context;
    private DataCallback dataCallback;
    private SnackBarCallBack snackBarCallBack;


    public SattleAdapter(Context context, ArrayList<TransactionsSattleModels> transactionsSattleModels,
                         DataCallback dataCallback, SnackBarCallBack snackBarCallBack) {
        this.context = context;
        this.transactionsSattleModels = transactionsSattleModels;
        this.dataCallback = dataCallback;
        this.snackBarCallBack = snackBarCallBack;

        // This reverses the caller's own list and not a copy, so after construction the caller's
        // list is in the reversed order as well.
        Collections.reverse(transactionsSattleModels);
    }

    @Override
    public int getItemCount() {
        return transactionsSattleModels.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SattleAdapter.ViewHolder holder, int position) {
        // Every field is reset first. If a later step throws, the recycled holder shows blanks and
        // a hidden tracking strip with no listener, not the previous row's data.
        holder.txtAmountWage.setText("");
        holder.tvAmount.setText("");
        holder.tvTitle.setText("");
        holder.tvTrackingNumber.setText("");
        holder.imgCheckStatus.setImageDrawable(null);
        holder.lnlTrackingNumber.setOnClickListener(null);
        holder.lnlTrackingNumber.setVisibility(View.GONE);
        try {

            // ".0" is removed before formatting; for example, "15000.0" becomes "15000".
            holder.txtAmountWage.setText(Tools.formatPriceToFarsi(transactionsSattleModels.get(position).getTotalWage().replace(".0", "")) + " " + "ریال");
            holder.tvAmount.setText(Tools.formatPriceToFarsi(transactionsSattleModels.get(position).getTotalAmount().replace(".0", "")) + " ریال ");
            // getIsSettle chooses between two fixed titles. It is read again below to set the
            // colour, the icon and whether the strip is visible.
            holder.tvTitle.setText(transactionsSattleModels.get(position).getIsSettle() ? "تسویه شده" : "در صف تسویه");
            holder.tvTrackingNumber.setText(transactionsSattleModels.get(position).getTrackingNumber());
            holder.lnlTrackingNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text is read from the holder's view at click time, and its dashes are
                    // removed before copying; for example, "12-34-56" becomes "123456".
                    ClipData clip = ClipData.newPlainText("text", holder.tvTrackingNumber.getText().toString()
                            .replace("-",""));
                    clipboard.setPrimaryClip(clip);
                    snackBarCallBack.onSnack();
                }
            });

            // Only settled rows make the tracking strip visible, so only they can be tapped to
            // copy.
            if (transactionsSattleModels.get(position).getIsSettle()) {
                holder.imgCheckStatus.setImageResource(R.drawable.ic_success);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorsuccess));
                holder.lnlTrackingNumber.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheckStatus.setImageResource(R.drawable.ic_waiting_icon);
                holder.lnlTrackingNumber.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorwaiting));
            }

        } catch (Exception e) {
            // An exception stops this block where it happened, and the fields not yet filled keep
            // the blanks set above.
            e.printStackTrace();
        }

        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String ocureDate =transactionsSattleModels.get(position).getOcureDate();
            // Only the text before the first 'T' is parsed, and it must match yyyy-MM-dd. With no
            // 'T', indexOf returns -1 and substring throws, which goes to the catch below.
            Date dt = serverFormat.parse(ocureDate.substring(0, ocureDate.indexOf('T')));
            Tools.calcDateFarsi3(dt);
            // Only the date part was parsed, so the Date has no time of day. The replace removes
            // the fixed zero-time suffix from the formatted text.
            holder.tvTime.setText(Tools.calcDateFarsi3(dt).replace("- ۰۰:۰۰", ""));


        } catch (Exception ex) {
            // A missing 'T', a null date or a failed parse all end here: the row shows a fixed
            // placeholder and the error is logged.
            holder.tvTime.setText("زمان نامشخص");
            Timber.e(ex.toString());
        }
    }

    @NonNull
    @Override
    public SattleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.transaction_old_item3, parent, false);
        return new SattleAdapter.ViewHolder(itemView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvTime, tvAmount, txtAmountWage, tvRefNum, tvDescription, tvLocalSerial,
                tvTrackingNumber;
        private LinearLayout linerTransContainer, linerStatus, lnlTrackingNumber;
        private ImageView imgCheckStatus, tvCopyTrackingNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.transaction_title_txt);
            tvAmount = itemView.findViewById(R.id.tv_txn_amount);
            tvTime = itemView.findViewById(R.id.transaction_time_txt);
            linerStatus = itemView.findViewById(R.id.report_status_liner);
            linerTransContainer = itemView.findViewById(R.id.ll_tran_container);
            lnlTrackingNumber=itemView.findViewById(R.id.lnl_tracking_number);
            imgCheckStatus=itemView.findViewById(R.id.img_check_status);
            txtAmountWage=itemView.findViewById(R.id.txt_amount_wage);
            tvTrackingNumber=itemView.findViewById(R.id.tv_tracking_number);
            tvCopyTrackingNumber=itemView.findViewById(R.id.tv_copy_tracking_number);


        }
    }

}
