/*
 * Lists charge products in a RecyclerView using the ViewHolderPurchaseCharge row type, showing
 * each product's amount and a label for its charge type. Tapping a row reads the phone number
 * currently typed into PurchaseChargeActivity's static etCellNumber field. Only when that number
 * is 11 characters long and passes Tools.getCellNumberValidate is the row position reported to the
 * DatasCallback; otherwise a warning dialog is shown. The adapter itself starts no purchase.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.bizlayer.BuyCharging;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.ChargeProduct2;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;

public class MciPurchaseChargeListAdapter extends RecyclerView.Adapter<ViewHolderPurchaseCharge> {

    private ArrayList<ChargeProduct2> chargeProduct2;
    private Context context;
    private LayoutInflater inflater;
    private View view;
    private DatasCallback dataCallBack;
    private String label;
    private DataCallback progresCallBack;
    private BuyCharging buyCharging;
    private String userMobileNumber;
    private ProgressBar loadingProgressbar;


    /**
     * The number passed here is kept, but every tap replaces it with the text from the activity's
     * field.
     */
    public MciPurchaseChargeListAdapter(Context context, ArrayList<ChargeProduct2> chargeProduct2, String userMobileNumber, String label, DataCallback progresCallBack, ProgressBar loadingProgressbar,DatasCallback callBack) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chargeProduct2 = chargeProduct2;
        this.userMobileNumber = userMobileNumber;
        this.label = label;
        this.loadingProgressbar = loadingProgressbar;
        this.progresCallBack = progresCallBack;
        this.dataCallBack = callBack;

    }

    /**
     * Counts the caller's list directly, so changes to it show up only after the owner notifies
     * the adapter.
     */
    @Override
    public int getItemCount() {
        return chargeProduct2.size();
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final ViewHolderPurchaseCharge holder, @SuppressLint("RecyclerView") final int position) {
        // Rows whose display amount is 0 show empty amount and type texts. Charge type
        // codes 0, 5, 3, 2 and 4 each get their own label; any other code leaves the type text
        // empty.
        holder.tvAmount.setText("");
        holder.tvChargeType.setText("");
        // Both texts are cleared first because holders are reused; without that, a zero-amount row
        // would keep the previous item's texts.
        if (chargeProduct2.get(position).getDisplayAmount() != 0) {
            // The amount goes to Tools.formatPriceToFarsi as its decimal string (10000 is passed
            // as "10000") and is wrapped in a fixed prefix and suffix.
            holder.tvAmount.setText("شارژ " + Tools.formatPriceToFarsi(String.valueOf(chargeProduct2.get(position).getDisplayAmount())) + " ریالی");
            if (chargeProduct2.get(position).getChargeType() == 0) {
                holder.tvChargeType.setText("شارژ مستقیم");
            } else if (chargeProduct2.get(position).getChargeType() == 5) {
                holder.tvChargeType.setText("رمز شارژ");
            } else if (chargeProduct2.get(position).getChargeType() == 3) {
                holder.tvChargeType.setText("شارژ جوانان");
            } else if (chargeProduct2.get(position).getChargeType() == 2) {
                holder.tvChargeType.setText("شارژ بانوان");
            } else if (chargeProduct2.get(position).getChargeType() == 4) {
                holder.tvChargeType.setText("شارژ دلخواه");
            }
        }

        // The tap uses the position captured at bind, and the callback gets it with the fixed
        // keyword "1".
        holder.linerCharge.setOnClickListener(view -> {
            chargeProduct2.get(position).getChargeType();
            ChargeProduct2 model = chargeProduct2.get(position);
            // Read at tap time, so the number checked is the one typed now, not the one given to
            // the constructor.
            userMobileNumber = PurchaseChargeActivity.etCellNumber.getText().toString();
            if (userMobileNumber.length() == 11 && Tools.getCellNumberValidate(userMobileNumber)) {
                dataCallBack.onDataInserted(String.valueOf(position), "1");
            } else {
                // The cast requires the adapter's context to be an Activity.
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "لطفا شماره تلفن همراه صحیح وارد نمایید.", null, 0, null));
            }
        });
    }

    @Override
    public ViewHolderPurchaseCharge onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, and the view field keeps the most recently inflated
        // row.
        view = inflater.inflate(R.layout.charges_item2, parent, false);
        return new ViewHolderPurchaseCharge(view);
    }


}
