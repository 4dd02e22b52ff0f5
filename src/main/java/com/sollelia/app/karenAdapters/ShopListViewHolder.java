/*
 * Holds the views of one shop tile, looked up once by id when the holder is created so that each
 * later bind reuses them instead of searching again. The adapter reads and writes these public
 * fields directly.
 */
package com.sollelia.app.karenAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.widgets.CircleImageView;
import com.sollelia.app.widgets.KarenTextView;

public class ShopListViewHolder extends RecyclerView.ViewHolder {


    public CircleImageView imgShopLogo;
    public TextView tvShopName, tvIsActive, tvShopNameEn;
    public LinearLayout linearCashierItem;
   /**
    * Counter badge; the adapter sets its visibility on every bind.
    */
   public KarenTextView txtCounter;
    public ShopListViewHolder(@NonNull View itemView) {
        super(itemView);

        tvShopName = itemView.findViewById(R.id.tv_title_item_shop_title_fa);
        tvShopNameEn = itemView.findViewById(R.id.tv_title_item_title_fa);
        imgShopLogo = itemView.findViewById(R.id.iv_icon_item_shop);
        linearCashierItem =itemView.findViewById(R.id.rl_container_item_shop);
        txtCounter = itemView.findViewById(R.id.txt_counter_shop_id);
    }
}
