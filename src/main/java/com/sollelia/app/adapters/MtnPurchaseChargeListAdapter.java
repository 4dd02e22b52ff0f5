/*
 * Lists mobile charge products in a RecyclerView and turns a tap on one into a purchase request.
 * Each row shows the product's display amount and a label chosen by its charge type. A tap reads
 * the number typed in PurchaseChargeActivity.etCellNumber at that moment and checks it. It then
 * either shows an error dialog or passes the row position with "2" to the DatasCallback.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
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

public class MtnPurchaseChargeListAdapter extends RecyclerView.Adapter<ViewHolderPurchaseCharge> {

    private ArrayList<ChargeProduct2> chargeProduct2;
    private Context context;
    private LayoutInflater inflater;
    private DatasCallback dataCallBack;
    private DataCallback progressCallBack;
    private BuyCharging buyCharging;
    private String userMobileNumber, label;

    private ProgressBar loadingProgressbar;

    private View view;


    public MtnPurchaseChargeListAdapter(Context context, ArrayList<ChargeProduct2> chargeProduct2, String userMobileNumber,
                                        final String label, DataCallback progressCallBack, ProgressBar loadingProgressbar, DatasCallback dataCallBack) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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

    @Override
    public void onBindViewHolder(final ViewHolderPurchaseCharge viewHolder, @SuppressLint("RecyclerView") final int position) {

        Log.i("**** chargeType", chargeProduct2.get(position).getChargeType() + "");
        // Rows with a display amount of 0 clear both texts, so a recycled holder shows nothing
        // from its previous row.
        if (chargeProduct2.get(position).getDisplayAmount() != 0) {
            // The amount goes through Tools.formatPriceToFarsi and is wrapped in fixed text before
            // and after.
            viewHolder.tvAmount.setText("شارژ " + Tools.formatPriceToFarsi(String.valueOf(chargeProduct2.get(position).getDisplayAmount())) + " ریالی");
            if (chargeProduct2.get(position).getChargeType() == 0) {
                viewHolder.tvChargeType.setText("شارژ مستقیم");
            } else if (chargeProduct2.get(position).getChargeType() == 1)
                viewHolder.tvChargeType.setText("شارژ شگفت انگیز");
            else
                viewHolder.tvChargeType.setText("رمز شارژ");
        } else {
            viewHolder.tvAmount.setText("");
            viewHolder.tvChargeType.setText("");
        }

        // position is the one captured at bind time, so it names the right product only while the
        // list keeps the order it had at that bind.
        viewHolder.linerCharge.setOnClickListener(v -> {

            chargeProduct2.get(position).getChargeType();
            ChargeProduct2 chargeListModel = chargeProduct2.get(position);
            // The number is read from the activity's static field at tap time, so edits made after
            // binding are seen. It also replaces userMobileNumber.
            String cellNumber = PurchaseChargeActivity.etCellNumber.getText().toString();
            userMobileNumber = cellNumber;

            // Both checks must pass: exactly 11 characters, and Tools.getCellNumberValidate. A
            // 10-digit number is refused by the length test alone.
            if (userMobileNumber.length() !=11||!Tools.getCellNumberValidate(cellNumber)) {
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, "لطفا شماره تلفن همراه صحیح وارد نمایید.",null,0,null));
            } else {
                // The receiver gets the position as text, not the product, along with the fixed
                // value "2".
                dataCallBack.onDataInserted(String.valueOf(position),"2");

            }

        });





    }


    @Override
    public ViewHolderPurchaseCharge onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView attaches holders itself. The view field keeps only the last view inflated.
        view = inflater.inflate(R.layout.charges_item2, viewGroup, false);
        ViewHolderPurchaseCharge viewHolder = new ViewHolderPurchaseCharge(view);
        return viewHolder;
    }

}
