/*
 * Binds a list of shop transaction reports into RecyclerView rows. Each row shows the trace,
 * request id, title and parsed time, plus a status colour, label and icon chosen from the response
 * code and status. While a row is bound, each report field is turned into a string inside its own
 * try/catch, so one failing field leaves the others intact. The strings are joined into a
 * plain-text share body kept in shareTexts at the row's position, and into a shorter summary shown
 * in the row. The share button later joins the row's labels with that stored body into an
 * ACTION_SEND chooser. Tapping the row hands the position, as a string, to the DataCallback.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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
import com.sollelia.app.data.ShopCashier;
import com.sollelia.app.data.ShopReport;
import com.sollelia.app.utilities.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ShopReportsAdapter extends RecyclerView.Adapter<ShopReportsAdapter.ShopReportViewHolder> {

    private Context context;
    /**
     * Assigned, not copied, so getItemCount and binding read the caller's list directly; changes
     * to it appear only after the adapter is notified.
     */
    private List<ShopReport> shopReports;
    private List<ShopCashier> shopCashiers;
    /**
     * Receives the bound position as a string when a row's transaction container is tapped.
     */
    private DataCallback reportIdCallBack;
    /**
     * One plain-text share body is stored at its position on each bind, and the share button reads
     * it back using the adapter position as the index.
     */
    ArrayList<String> shareTexts = new ArrayList<>();
    /**
     * Static, so every instance of this adapter and any outside code share one array.
     */
    public static boolean[] isSelected;
    public static boolean multiSelectEnabled;

    public ShopReportsAdapter(Context context, List<ShopReport> shopReports, List<ShopCashier> shopCashiers, DataCallback reportIdCallBack) {
        this.context = context;
        this.shopReports = shopReports;
        this.shopCashiers = shopCashiers;
        this.reportIdCallBack = reportIdCallBack;
    }

    @Override
    public int getItemCount() {
        return shopReports.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ShopReportViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        // Created only while null, sized to the list at that first bind; later binds keep the same
        // array whatever the list's size then.
        if (isSelected == null) {
            isSelected = new boolean[shopReports.size()];
        }

        GradientDrawable shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.rounded_trsansulant);
        GradientDrawable selectShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.selected_rounded_trsansulant);

        ShopReport shopReport = shopReports.get(i);

        // The trace is shown here and is also reused below as refNo in the share body.
        viewHolder.reportNumberTxt.setText(String.valueOf(shopReport.getTrace()));
        viewHolder.factorNoTxt.setText(String.valueOf(shopReport.getRequestId()));
        viewHolder.itemTitleTxt.setText(TextUtils.isEmpty(shopReport.getTitle()) ? "-" : shopReport.getTitle());
        Date timeDate = null;
        // Hidden on every bind, so a recycled view never shows this text.
        viewHolder.cashierTitleTxt.setVisibility(View.GONE);

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String dateString = shopReport.getTrdatetime();
            // A value shaped like yyyy-MM-ddTHH:mm:ss has its T replaced by a space to match the
            // pattern. Text after the seconds is ignored by parse, which reads from the start.
            // Without a T, indexOf gives -1 and substring throws, which lands in the catch below.
            String customDate = dateString.substring(0, dateString.indexOf('T')) + " " + dateString.substring(dateString.indexOf('T') + 1);
            timeDate = format.parse(customDate);
            viewHolder.timeTxt.setText(" " + Tools.calcDateTime(timeDate, true));
        } catch (Exception e) {
            // timeDate is still null on this path and is passed on to the summary text later.
            viewHolder.timeTxt.setText(" زمان نامشخص");
        }


        // Set only by the status switch; an empty value hides the status description container
        // further down.
        String description = "";
        try {
            int respCode = shopReport.getRespcode();
            int status = shopReport.getStatus();

            // Only respCode 0 with status 220 gets the success colour, text and icon, and every
            // other pair shows failure. Under -1 and 0, a status not listed shows failure with
            // description left empty.
            switch (respCode) {
                case -1:
                    switch (status) {
                        case 100:
                        default:
                            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
                            viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
                            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
                            break;
                    }
                    break;
                case 0:
                    switch (status) {
                        case 100:
                        default:
                            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
                            viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
                            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
                            description = "";
                            break;
                        case 200:
                            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
                            viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
                            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
                            description = "در انتظار تایید";
                            break;
                        case 220:
                            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorsuccess));
                            viewHolder.transactionTitleTxt.setText("تراکنش موفق");
                            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_success);
                            description = "";
                            break;
                        case 420:
                            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
                            viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
                            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
                            description = "برگشت خورده";
                            break;
                        case 500:
                            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
                            viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
                            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
                            description = "نامشخص";
                            break;
                    }
                    break;
                case 1:
                default:
                    viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
                    viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
                    viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
                    description = "نامشخص";
                    break;
            }
        } catch (Exception e) {
            // A failure while reading the code or status falls back to the failure colour, text
            // and icon, leaving description empty.
            Timber.e("resp");
            viewHolder.transactionTitleTxt.setTextColor(context.getResources().getColor(R.color.colorfeild));
            viewHolder.transactionTitleTxt.setText("تراکنش ناموفق");
            viewHolder.txnTypeImg.setImageResource(R.drawable.ic_failed);
        }

        String amount = "";
        String orgAmount = "";

        try {
            // The amount is rounded to the nearest whole number and cast to int before formatting,
            // so 12345.6 becomes 12346, then the unit string is appended. Any exception leaves
            // amount as the empty string.
            amount = (!TextUtils.isEmpty(String.valueOf(shopReport.getAmount())) ? Tools.formatPriceToFarsi(String.valueOf((int) Math.round(shopReport.getAmount()))) : "0")
                    + context.getResources().getString(R.string.amount_unit_irr_fa);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("amount:");
        }

        // Same conversion for the original amount, which comes first in both the share body and
        // the row summary.
        try {
            orgAmount = (!TextUtils.isEmpty(String.valueOf(shopReport.getOrgAmount())) ? Tools.formatPriceToFarsi(String.valueOf((int) Math.round(shopReport.getOrgAmount()))) : "0")
                    + (context.getResources().getString(R.string.amount_unit_irr_fa));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("amount:");
        }

        String rrn = "";
        try {
            // The literal text "null", which String.valueOf gives for a null reference, is mapped
            // to empty so the share body leaves out the reference line.
            rrn = !TextUtils.isEmpty(String.valueOf(shopReport.getRrn())) ? !String.valueOf(shopReport.getRrn()).equals("null") ? String.valueOf(shopReport.getRrn()) : "" : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("rrn:");
        }

        String refNo = "";
        try {
            // Holds the same trace value shown in reportNumberTxt.
            refNo = !TextUtils.isEmpty(String.valueOf(shopReport.getTrace())) ? String.valueOf(shopReport.getTrace()) : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("refNo:");
        }

        String cellNo = "";
        try {
            // Kept only when Tools.convertToNumber of it is non-empty; the raw string is kept, not
            // the converted one.
            cellNo = !TextUtils.isEmpty(shopReport.getCellNumber()) ? !TextUtils.isEmpty(Tools.convertToNumber(shopReport.getCellNumber())) ? shopReport.getCellNumber() : "" : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("cellNo:");
        }

        String pan = "";
        try {
            // Same rule as cellNo: the card number is kept raw when its converted form is
            // non-empty.
            pan = !TextUtils.isEmpty(shopReport.getPan()) ? !TextUtils.isEmpty(Tools.convertToNumber(shopReport.getPan())) ? shopReport.getPan() : "" : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("pan:");
        }

        String cardType = "";
        try {
            // Dropped when empty or when it equals the fixed literal compared here, so the issuer
            // line is then left out of the share body.
            cardType = !TextUtils.isEmpty(shopReport.getIssbin()) ? !shopReport.getIssbin().equals("کارت بانکی") ? shopReport.getIssbin() : "" : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("amount:");
        }

        String termId = "";
        try {
            // termId feeds a share-body line that is written even when this value is empty.
            termId = !TextUtils.isEmpty(String.valueOf(shopReport.getTermid())) ? String.valueOf(shopReport.getTermid()) : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("termId:");
        }

        String msg = "";
        try {
            if (!TextUtils.isEmpty(shopReport.getRespmsg())) {
                msg = shopReport.getRespmsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("msg:");
        }

        String desc = "";
        try {
            desc = !TextUtils.isEmpty(shopReport.getDesc()) ? shopReport.getDesc() : "";
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("desc:");
        }

        String channelType = "";
        try {
            if (!TextUtils.isEmpty(shopReport.getChannelType())) {
                channelType = shopReport.getChannelType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("channelType");
        }

        // description comes only from the status switch; a non-empty one is shown with a trailing
        // newline appended.
        if (TextUtils.isEmpty(description)) {
            viewHolder.statusDescriptionContainer.setVisibility(View.GONE);
        } else {
            viewHolder.statusDescriptionContainer.setVisibility(View.VISIBLE);
            viewHolder.statusDescTxt.setText(description + "\n");
        }

        try {
            // The two amount lines and the terminal line are always present, and each other line
            // appears only when its value is non-empty. Digits go through changeEnNumToFaNum
            // everywhere except in cardType and desc. replace makes one pass over non-overlapping
            // pairs, so a run of four newlines in desc becomes two.
            String shareBody = "مبلغ پرداختی: " + Tools.changeEnNumToFaNum(orgAmount)
                    + "\n" + "مبلغ واریزی: " + Tools.changeEnNumToFaNum(amount)
                    + (!TextUtils.isEmpty(rrn) ? "\n" + "شماره مرجع: " + Tools.changeEnNumToFaNum(rrn) : "")
                    + (!TextUtils.isEmpty(refNo) ? "\n" + "شماره پیگیری: " + Tools.changeEnNumToFaNum(refNo) : "")
                    + (!TextUtils.isEmpty(cellNo) ? "\n" + "شماره تلفن همراه: " + Tools.changeEnNumToFaNum(cellNo) : "")
                    + (!TextUtils.isEmpty(pan) ? "\n" + "شماره کارت: " + Tools.changeEnNumToFaNum(pan) : "")
                    + (!TextUtils.isEmpty(cardType) ? "\n" + "صادرکننده کارت: " + cardType : "")
                    + "\n" + "کد ترمینال: " + Tools.changeEnNumToFaNum(termId)
                    + (!TextUtils.isEmpty(desc) ? "\n" + "شرح پرداخت: " + desc.replace("\n\n", "\n") : "");
            // Pads the list so set(i) is in range. Binding position 3 first on an empty list adds
            // four empty strings, then fills index 3. Rows never bound stay empty.
            while (shareTexts.size() <= i) {
                shareTexts.add("");
            }
            // Only reached if building shareBody did not throw; otherwise the slot keeps its
            // earlier value.
            shareTexts.set(i, shareBody);

            // timeDate is null if parsing failed above. Any exception here is caught after
            // shareTexts has already been set, so the share body still exists.
            viewHolder.descriptionTxt.setText(
                    "مبلغ پرداختی: " + orgAmount
                            + "\n" + "مبلغ واریزی: " + amount
                            + "\n" + "زمان:" + Tools.calcDateTime(timeDate, true)
            );
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.toString());
        }

        // A final copy for the lambda; the listener also captures the bind-time i and viewHolder.
        final ShopReport finalShopReport = shopReport;
        viewHolder.shareImg.setOnClickListener(view -> {
            // Built at click time. The title line appears only for a non-empty title, with the
            // label view's text as prefix. The invoice line appears only for a non-empty request
            // id. The time label and time texts are read from the views as they are now. The
            // stored share body is fetched by the position captured at bind.
            String shareText = (TextUtils.isEmpty(finalShopReport.getTitle()) ? "" : viewHolder.titleLabelTxt.getText().toString()
                    + finalShopReport.getTitle())
                    + "\n"
                    + (!TextUtils.isEmpty(finalShopReport.getRequestId()) ?
                    "شماره فاکتور: " + Tools.changeEnNumToFaNum(finalShopReport.getRequestId()) : "") + "\n"
                    + viewHolder.timeLabelTxt.getText().toString() + viewHolder.timeTxt.getText().toString()
                    + "\n" + shareTexts.get(i);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The app-name string resource is put on its own first line, above the built text.
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.karen_app) + "\n" + shareText);
            context.startActivity(Intent.createChooser(shareIntent, "Share using ..."));
        });

        // Passes the bind-time position as a string, so it tracks the row's place in the list, not
        // a field of the report.
        viewHolder.transactionContainer.setOnClickListener(v -> reportIdCallBack.onDataInserted(String.valueOf(i)));
    }

    @NonNull
    @Override
    public ShopReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.shop_report_item2, parent, false);
        return new ShopReportViewHolder(view);
    }

    /**
     * Looks up its views once per holder, so binding only sets text, colours, visibility and
     * listeners on them.
     */
    class ShopReportViewHolder extends RecyclerView.ViewHolder {
        ImageView txnTypeImg, shareImg;
        TextView cashierTitleTxt, reportNumberTxt, factorNoTxt, itemTitleTxt, transactionTitleTxt, statusDescTxt, timeLabelTxt, timeTxt, titleLabelTxt, descriptionTxt;
        LinearLayout transactionContainer, statusDescriptionContainer;

        ShopReportViewHolder(final View itemView) {
            super(itemView);
            txnTypeImg = itemView.findViewById(R.id.img_txn_type);
            shareImg = itemView.findViewById(R.id.iv_share);
            cashierTitleTxt = itemView.findViewById(R.id.item_report_title_cashier);
            reportNumberTxt = itemView.findViewById(R.id.item_report_number);
            factorNoTxt = itemView.findViewById(R.id.report_factor_no);
            itemTitleTxt = itemView.findViewById(R.id.item_report_title_txt);
            transactionTitleTxt = itemView.findViewById(R.id.transaction_title_txt);
            statusDescTxt = itemView.findViewById(R.id.report_status_dec);
            LinearLayout reportContainer = itemView.findViewById(R.id.report_container);
            transactionContainer = itemView.findViewById(R.id.ll_tran_container);
            LinearLayout statusLiner = itemView.findViewById(R.id.report_status_liner);
            LinearLayout titleLinear = itemView.findViewById(R.id.item_report_title_linear);
            statusDescriptionContainer = itemView.findViewById(R.id.report_status_linear_des);
            titleLabelTxt = itemView.findViewById(R.id.report_title_label_txt);
            TextView titleTxt = itemView.findViewById(R.id.report_title_txt);
            timeLabelTxt = itemView.findViewById(R.id.report_time_label_txt);
            timeTxt = itemView.findViewById(R.id.report_time_txt);
            TextView statusLabelTxt = itemView.findViewById(R.id.report_status_label_txt);
            descriptionTxt = itemView.findViewById(R.id.report_description_txt);
        }
    }
}
