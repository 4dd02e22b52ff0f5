/*
 * Turns a list of transaction records into list rows. getView inflates a new row for each position
 * and builds a Persian title from the record's processing code and operator id. It then sets the
 * status icon and colours, a Farsi-formatted amount and a relative time. When a record has no
 * stored title, the built title is written back into the list, which is held by reference and not
 * copied. Tapping a row's container passes the row position as a string to the DataCallback given
 * at construction.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.TransactionNewItemModel;
import com.sollelia.app.utilities.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class TransactionNewListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Receives the tapped row's position as a decimal string, for example "3" for the fourth row.
     */
    private DataCallback positionCallBack;
    /**
     * Shared with the caller; getView writes computed titles back into these items, so later calls
     * show the stored title instead of rebuilding it.
     */
    private List<TransactionNewItemModel> newItemModels;


    public TransactionNewListAdapter(@NonNull Context context, @NonNull List<TransactionNewItemModel> newItemModels, DataCallback positionCallBack) {
        this.context = context;
        this.newItemModels = newItemModels;
        this.positionCallBack = positionCallBack;
    }


    @Override
    public int getCount() {
        return newItemModels.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            return newItemModels.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            // An out-of-range position returns a boxed 0 instead of throwing, so callers can't
            // tell it apart by type alone unless they check.
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so equal records share an id. For an
        // out-of-range position the boxed 0 never equals a model, because Integer.equals rejects
        // other types, so the id is -1.
        return newItemModels.indexOf(getItem(position));
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {

        // Unlike getItem, an out-of-range position throws here.
        TransactionNewItemModel item = newItemModels.get(position);

        LayoutInflater transactionItemLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and any recycled convertView is discarded, which is
        // why the holder-pattern lint warning is suppressed.
        convertView = transactionItemLayoutInflater.inflate(R.layout.transaction_old_item2, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.tvTitle = convertView.findViewById(R.id.transaction_title_txt);
        holder.tvTime = convertView.findViewById(R.id.transaction_time_txt);
        holder.tvStatus = convertView.findViewById(R.id.report_status_txt);
        holder.linerStatus = convertView.findViewById(R.id.report_status_liner);
        holder.linerTransContainer = convertView.findViewById(R.id.ll_tran_container);
        holder.shareButton = convertView.findViewById(R.id.iv_share);
        holder.imgTxnType = convertView.findViewById(R.id.img_txn_type);
        holder.tvAmount = convertView.findViewById(R.id.tv_txn_amount);

        // The lambda captures this call's position, so each row reports its own index.
        holder.linerTransContainer.setOnClickListener(view -> positionCallBack.onDataInserted(String.valueOf(position)));


        String pop = "";
        // A null operator id becomes 0. For code 300000 and 350000 this matches no case and leaves
        // the base label; for 320000 it falls to the bill-id branch.
        int operatorId = item.getOperatorId() != null ? item.getOperatorId() : 0;
        // Codes 200000 and any unmatched code leave pop empty, so such rows show only a stored
        // title, if there is one.
        switch (item.getPrCode()) {
            case 0:
                pop = "پرداخت به " + newItemModels.get(position).getShopTitle();
                break;
            case 200000:
                break;
            case 300000:
                pop = "خرید شارژ";
                // Cell numbers 990 and 991 replace the label completely. This break exits the
                // outer switch, so no operator suffix is added.
                if (item.getCellNumber().equals("990") || item.getCellNumber().equals("991")) {
                    pop = "خرید کارت فعالسازی";
                    break;
                }
                switch (operatorId) {
                    case 1:
                        pop += " همراه اول";
                        break;
                    case 2:
                        pop += " ایرانسل";
                        // For operator 2, request type 11 replaces the whole label instead of
                        // appending to it.
                        if (item.getRequestType().equals(11)) {
                            pop="پرداخت قبض ایرانسل";
                            break;
                        }
                        break;
                    case 3:
                        pop += " رایتل";
                        break;
                    case 4:
                        break;
                    case 5:
                        pop += " شاتل";
                        break;
                    case 7:
                        break;

                }
                break;
            case 320000:
                switch (operatorId) {
                    case 1:
                        pop = "پرداخت قبض آب";
                        break;
                    case 2:
                        pop = "پرداخت قبض برق";
                        break;
                    case 3:
                        pop = "پرداخت قبض گاز";
                        break;
                    case 4:
                        pop = "پرداخت قبض تلفن";
                        break;
                    case 5:
                        pop = "قبض دائمی همراه اول";
                        break;
                    // Java matches case labels whatever their order, so operators 7, 9, 10, 11 and
                    // 12 below still get their own labels and don't reach this default.
                    default:
                        // bill ids are left-padded with zeros to 13 digits
                        pop = newItemModels.get(position).getBillId();
                        // Example: a 12-digit id gives 13 - 12 = 1, so one zero is added and the
                        // result has 13 digits. Ids shorter than 10 digits or longer than 13 match
                        // no case and are used unpadded.
                        switch (13 - pop.length()) {
                            case 0:
                                break;
                            case 1:
                                pop = "0" + pop;
                                break;
                            case 2:
                                pop = "00" + pop;
                                break;
                            case 3:
                                pop = "000" + pop;
                                break;
                        }
                        // The bill type name comes from Tools, looked up by the padded id, and is
                        // prefixed with a fixed Persian word.
                        pop = "پرداخت " + Tools.getCorrectBillTypeName(this.context, pop);
                        String dataDetail1 = item.getAddData();
                        String billIdFa = "شناسه : " + item.getBillId();
                        String billPayIdFa = "شناسه پرداخت : " + item.getBillPayId();
                        break;
                    case 7:
                        pop = "قبض دائمی رایتل";
                        break;
                    case 9:
                        pop = "پرداخت قبض خلافی خودرو";
                        break;
                    case 10:
                        pop = "پرداخت قبض طرح ترافیک";
                        break;
                    case 11:
                        pop = "پرداخت قبض آزادراه";
                        break;
                    case 12:
                        pop = "پرداخت قبض پارک حاشیه ای";
                        break;
                }
                break;
            case 350000:
                pop = "بسته اینترنتی";
                switch (operatorId) {
                    case 1:
                        pop += " همراه اول";
                        break;
                    case 2:
                        pop += " ایرانسل";
                        break;
                    case 3:
                        pop += " رایتل";
                        break;
                    case 5:
                        pop += " شاتل";
                        break;
                }
                break;
            case 360000:
                String simResponse = item.getCellNumber();
                pop = "خرید سیم کارت";
                // The SIM type suffix is added only when the cell number is non-empty. A null SIM
                // type makes the string switch throw, which is caught, so the base label stays.
                if (!TextUtils.isEmpty(simResponse))
                    try {
                        String[] codeNumber = simResponse.split("=");
                        if (!simResponse.isEmpty()) {
                            switch (item.getSimType()) {
                                case "71":
                                    pop += "" + " اعتباری";
                                    break;
                                case "72":
                                    pop += "" + " دائمی";
                                    break;
                                case "73":
                                    pop += "" + " طرح - 20";
                                    String[] split = simResponse.split(";");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            case 400000:
                pop = " مانده اعتبار";
                break;
        }
        try {
            // A stored title takes priority. Otherwise the computed label is shown and cached in
            // the model. If caching throws, the label is still shown.
            if (TextUtils.isEmpty(item.getTitleFa())) {
                holder.tvTitle.setText(pop);
                newItemModels.get(position).setTitleFa(pop);
            } else {
                holder.tvTitle.setText(item.getTitleFa());
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.tvTitle.setText(pop);
        }

        // Status 2 changes only the status text and colour, leaving the icon and title colour as
        // inflated. Other values leave the whole row at layout defaults.
        switch (item.getStatus()) {
            case 0:
                holder.imgTxnType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_failed));
                holder.tvStatus.setText(context.getString(R.string.transaction_status_failed_fa));
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorfeild));
                holder.tvStatus.setTextColor(Color.RED);
                break;
            case 1:
                holder.tvStatus.setText(context.getString(R.string.transaction_status_succeed_fa));
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorsuccess));
                holder.imgTxnType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_success));

                holder.tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_light));
                break;
            case 2:
                holder.tvStatus.setText(context.getString(R.string.transaction_status_unknown_fa));
                holder.tvStatus.setTextColor(Color.YELLOW);
                break;
        }

        // The amount goes through intValue, so any fractional part is dropped before Farsi
        // formatting, and a rial label is appended.
        String price = !TextUtils.isEmpty(String.valueOf(item.getOriginalAmount().intValue())) ? Tools.formatPriceToFarsi(String.valueOf(item.getOriginalAmount().intValue())) : "0";
        holder.tvAmount.setText(price + "ریال ");

        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String occurrence = item.getOccurrence();
            // Turns "yyyy-MM-ddTHH:mm:ss" into the space-separated form of the pattern above.
            // parse reads only a prefix, so text after the seconds is ignored. A value with no 'T'
            // makes substring throw, which is logged, and the time field stays blank.
            occurrence = occurrence.substring(0, occurrence.indexOf('T')) + " " + occurrence.substring(occurrence.indexOf('T') + 1);
            Date date = simpleDate.parse(occurrence);
            String ago = Tools.calcTime(date, true);
            holder.tvTime.setText(ago);


        } catch (Exception e) {
            Timber.e(e.toString());
        }

        return convertView;
    }

    /**
     * Holds the child views looked up in getView for one row; it is filled fresh for each row.
     */
    private static class ViewHolder {
        private TextView tvLocalSerial, tvTitle, tvTime, tvStatus, tvRefNum, tvAmount, tvDescription;
        private ImageView shareButton;
        private LinearLayout itemBackground;
        private ImageView imgTxnType;

        private LinearLayout linerTransContainer;

        private LinearLayout linerStatus;
    }

    @Override
    public int getViewTypeCount() {
        // Returns the item count, at least 1, so each position is treated as its own view type.
        return getCount() != 0 ? getCount() : 1;
    }
}
