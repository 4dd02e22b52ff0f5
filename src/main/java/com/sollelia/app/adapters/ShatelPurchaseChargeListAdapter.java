/*
 * Lists charge products in the same row layout as the Rightel adapter but with a three-way type
 * label. On a tap it checks the number in PurchaseChargeActivity.etCellNumber and then sends the
 * row index with the code "5" to the DatasCallback. An invalid number shows an AnnounceDialog and
 * stops there.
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

public class ShatelPurchaseChargeListAdapter extends RecyclerView.Adapter<ViewHolderPurchaseCharge> {

    LayoutInflater inflater;
    private Context context;
    private ArrayList<ChargeProduct2> chargeProduct2;
    private String userMobileNumber, label;
    private ProgressBar loadingProgressbar;
    private DataCallback progressCallBack;
    private BuyCharging buyCharging;
    private DatasCallback dataCallback;
    private View view;

    public ShatelPurchaseChargeListAdapter(Context context, ArrayList<ChargeProduct2> chargeProduct2, String userMobileNumber, String label, DataCallback progressCallBack, ProgressBar loadingProgressbar, DatasCallback dataCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chargeProduct2 = chargeProduct2;
        this.userMobileNumber = userMobileNumber;
        this.label = label;
        this.loadingProgressbar = loadingProgressbar;
        this.progressCallBack = progressCallBack;
        this.dataCallback = dataCallback;
    }

    @Override
    public int getItemCount() {
        return chargeProduct2.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderPurchaseCharge holder, @SuppressLint("RecyclerView") int position) {

        // A zero display amount clears both texts.
        if (chargeProduct2.get(position).getDisplayAmount() != 0) {

            holder.tvAmount.setText("شارژ " + Tools.formatPriceToFarsi(String.valueOf(chargeProduct2.get(position).getDisplayAmount())) + " ریالی");
            // Types 0 and 1 have their own labels. Every other type, including 2 and 4, which the
            // Rightel adapter labels separately, falls to the else branch and gets the same third
            // label.
            if (chargeProduct2.get(position).getChargeType() == 0) {
                holder.tvChargeType.setText("شارژ مستقیم");

            } else if (chargeProduct2.get(position).getChargeType() == 1) {
                holder.tvChargeType.setText("شارژ شگفت انگیز");

            } else {
                holder.tvChargeType.setText("رمز شارژ");
            }

        } else {
            holder.tvAmount.setText("");
            holder.tvChargeType.setText("");
        }

        // The lambda captures the position of this bind and uses it to read the list when the row
        // is tapped.
        holder.linerCharge.setOnClickListener(view -> {
            final int chargeType = chargeProduct2.get(position).getChargeType();
            ChargeProduct2 product = chargeProduct2.get(position);

            // The number is read from the shared static edit text at tap time, which overwrites
            // the value passed to the constructor.
            userMobileNumber = PurchaseChargeActivity.etCellNumber.getText().toString();
            // A number passes only at exactly 11 characters and only if getCellNumberValidate
            // accepts it. On failure, the cast requires the context to be an Activity.
            if (userMobileNumber.length() != 11 || !Tools.getCellNumberValidate(userMobileNumber)) {
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "لطفا شماره تلفن همراه صحیح وارد نمایید.", null, 0, null));
                return;
            }

            // The second argument is always "5" for this adapter, and the position goes as a
            // decimal string; for example, row 0 sends "0".
            dataCallback.onDataInserted(String.valueOf(position), "5");
        });

    }

    @Override
    public ViewHolderPurchaseCharge onCreateViewHolder(ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.charges_item2, parent, false);

        return new ViewHolderPurchaseCharge(view);
    }
}
