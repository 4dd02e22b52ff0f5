/*
 * Caches the title, address, logo, delete icon and outer layout of a location row, so
 * ShopCashierAdapter can bind them without repeated view lookups. The fields are package-private
 * for that adapter's use.
 */
package com.sollelia.app.karenAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;

class ShopCashierViewHolder extends RecyclerView.ViewHolder {

    TextView titleText, addressText;
    ImageView logoIcon, deleteIcon;
    /**
     * The whole row's container, used as the tap target for selecting an entry.
     */
    LinearLayout itemLayout;

    ShopCashierViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.location_title);
        addressText = itemView.findViewById(R.id.location_address);
        logoIcon = itemView.findViewById(R.id.iv_logo_icon);
        deleteIcon = itemView.findViewById(R.id.iv_delete_icon);
        itemLayout = itemView.findViewById(R.id.item_location);
    }
}
