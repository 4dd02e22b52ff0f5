/*
 * Lists charge products as rows that show a formatted amount and a charge-type label. On a tap it
 * checks the number typed into PurchaseChargeActivity's static etCellNumber before it reports the
 * row. A valid number sends the position and the code "3" to the DatasCallback. An invalid number
 * shows an AnnounceDialog and reports nothing. The purchase itself is left to the callback's
 * receiver, which gets only an index into the same list.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * Rows use ViewHolderPurchaseCharge and the charges_item2 layout, which
 * ShatelPurchaseChargeListAdapter uses as well.
 */
public class RightelPurchaseChargeListAdapter extends RecyclerView.Adapter<ViewHolderPurchaseCharge> {
    LayoutInflater inflater;
    private Context context;
    private ArrayList<ChargeProduct2> chargeProduct2;
    private String userMobileNumber, label;
    private ProgressBar loadingProgressbar;
    private DataCallback progressCallBack;
    private BuyCharging buyCharging;
    private DatasCallback dataCallBack;
    private View view;


    public RightelPurchaseChargeListAdapter(Context context, ArrayList<ChargeProduct2> chargeProduct2, String userMobileNumber, String label, DataCallback progressCallBack, ProgressBar loadingProgressbar, DatasCallback dataCallBack) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chargeProduct2 = chargeProduct2;
        this.userMobileNumber = userMobileNumber;
        this.label = label;
        this.loadingProgressbar = loadingProgressbar;
        this.progressCallBack = progressCallBack;
        this.dataCallBack = dataCallBack;
    }

    @Override
    public int getItemCount() {
        return chargeProduct2.size();
    }

    /**
     * Rows whose display amount is 0 get their amount and type text cleared, so a recycled holder
     * does not keep what it last showed.
     */
    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(ViewHolderPurchaseCharge holder, int position) {

        if (chargeProduct2.get(position).getDisplayAmount() != 0) {

            // The amount is turned into a string and formatted by Tools.formatPriceToFarsi, then
            // fixed words are added before and after it.
            holder.tvAmount.setText("شارژ " + Tools.formatPriceToFarsi(String.valueOf(chargeProduct2.get(position).getDisplayAmount())) + " ریالی");
            // Charge types 0, 1, 2 and 4 have labels. Any other type clears the type text.
            if (chargeProduct2.get(position).getChargeType() == 0) {
                holder.tvChargeType.setText("شارژ مستقیم");

            } else if (chargeProduct2.get(position).getChargeType() == 1) {
                holder.tvChargeType.setText("شارژ شورانگیز");
            } else if (chargeProduct2.get(position).getChargeType() == 2) {
                holder.tvChargeType.setText("رمز بانوان");

            } else if (chargeProduct2.get(position).getChargeType() == 4) {
                holder.tvChargeType.setText("شارژ دلخواه");
            } else {
                holder.tvChargeType.setText("");
            }

        } else {
            holder.tvAmount.setText("");
            holder.tvChargeType.setText("");
        }

        holder.linerCharge.setOnClickListener(view -> {
            final int chargeType = chargeProduct2.get(position).getChargeType();
            ChargeProduct2 product = chargeProduct2.get(position);

            // The number is read from the shared static edit text when the row is tapped, so it
            // overwrites the userMobileNumber given to the constructor. The check below always
            // uses what the user typed last.
            userMobileNumber = PurchaseChargeActivity.etCellNumber.getText().toString();
            // A number passes only if it is exactly 11 characters long and
            // Tools.getCellNumberValidate accepts it. The length is checked first.
            if (userMobileNumber.length() != 11 || !Tools.getCellNumberValidate(userMobileNumber)) {
                // The cast requires the adapter's context to be an Activity, because
                // displaySafeDialog is given that activity together with the dialog.
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "لطفا شماره تلفن همراه صحیح وارد نمایید.", null, 0, null));
                return;
            }

            // The second argument is always "3" for this adapter, while the Shatel adapter sends
            // "5" through the same callback type. The position goes as a decimal string.
            dataCallBack.onDataInserted(String.valueOf(position), "3");
        });

    }

    @Override
    public ViewHolderPurchaseCharge onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each inflation also overwrites the view field, so that field holds only the most
        // recently created row.
        view = inflater.inflate(R.layout.charges_item2, parent, false);

        return new ViewHolderPurchaseCharge(view);
    }


}
