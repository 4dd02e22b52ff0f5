/*
 * Binds a charge-option row for a RecyclerView. The constructor looks up the amount, type label
 * and container views by id once, so an adapter can fill them when it binds the row.
 */
package com.sollelia.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;

public class ViewHolderPurchaseCharge extends RecyclerView.ViewHolder {
    /**
     * viewDark, viewLight and imgChargeIcon are not set by this constructor and stay null unless
     * assigned elsewhere.
     */
    public ImageView viewDark, viewLight;

    public TextView tvChargeType;
    public TextView tvAmount;
    public ImageView imgChargeIcon;
    public LinearLayout linerCharge;


    public ViewHolderPurchaseCharge(@NonNull View itemView) {
        super(itemView);
        tvAmount=itemView.findViewById(R.id.item_charge_tv_amount);
        tvChargeType=itemView.findViewById(R.id.item_charge_tv_type);
        linerCharge=itemView.findViewById(R.id.item_charge_liner);

        RelativeLayout linearDarkColor=itemView.findViewById(R.id.rlt_charge_container);
    }
}
