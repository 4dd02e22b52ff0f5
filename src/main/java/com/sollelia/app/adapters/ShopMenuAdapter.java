/*
 * Builds a menu from ShopItemMenuModel entries, picks a background drawable and an icon by
 * position, and reports a tapped row's index as text. A counter badge appears only when the list
 * has exactly 5 or 3 items, on row 3 or row 2 respectively, and only when counter is above zero.
 * setCounter only stores the value, so rows already on screen change only when they are bound
 * again.
 */
package com.sollelia.app.adapters;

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
import com.sollelia.app.data.ShopItemMenuModel;
import com.sollelia.app.widgets.KarenTextView;

import java.util.List;

public class ShopMenuAdapter extends RecyclerView.Adapter<ShopMenuAdapter.ShopReportViewHolder>{

    private Context context;
    private List<ShopItemMenuModel> shopItemMenuModels;
    private DataCallback dataCallback;
    /**
     * The type is Integer, so this is null after the three-argument constructor. It is unboxed
     * only on the badge row of a 5-item or 3-item list, so in those cases it has to be set before
     * that row is bound.
     */
    private Integer counter;


    public ShopMenuAdapter(Context context, List<ShopItemMenuModel> shopItemMenuModels, DataCallback dataCallback) {
        this.context = context;
        this.shopItemMenuModels = shopItemMenuModels;
        this.dataCallback = dataCallback;
    }

    public ShopMenuAdapter(Context context, List<ShopItemMenuModel> shopItemMenuModels, DataCallback dataCallback, Integer counter) {
        this.context = context;
        this.shopItemMenuModels = shopItemMenuModels;
        this.dataCallback = dataCallback;
        this.counter = counter;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    /**
     * Both arrays hold five entries, so position % 5 and position % images.length pick the same
     * slot; for example, row 7 uses entry 2 of each.
     */
    public Integer[] mColors = {
            R.drawable.menu_bg_purple_1,
            R.drawable.menu_bg_purple_2,
            R.drawable.menu_bg_purple_3,
            R.drawable.menu_bg_purple_4,
            R.drawable.menu_bg_purple_5};

    public Integer[] images = {
            R.drawable.ic_link_payment,
            R.drawable.ic_qr_code,
            R.drawable.ic_seller1,
            R.drawable.ic_report_shop,
            R.drawable.ic_idead_icon};

    @Override
    public int getItemCount() {
        return shopItemMenuModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShopReportViewHolder holder, int position) {

        holder.shopBackground.setBackground(context.getResources().getDrawable(mColors[position % 5]));
        holder.shopImage.setImageResource(images[position % images.length]);
        holder.shopDescription.setText(shopItemMenuModels.get(position).getDescription());
        holder.shopTitle.setText(shopItemMenuModels.get(position).getTitle());

        // Adding "" turns the index into text; for example, a tap on row 1 sends "1".
        holder.shopContainer.setOnClickListener(view -> dataCallback.onDataInserted(position + ""));

        // The else-if branches hide the badge on the badge row when counter is 0 or less. No other
        // row's badge visibility is changed here, so those rows keep what the layout or an earlier
        // bind set.
        if (shopItemMenuModels.size()==5){
            if (position==3 && counter>0){
                holder.shopCounter.setVisibility(View.VISIBLE);
                holder.shopCounter.setText(String.valueOf(counter));
            }else if (position==3){
                holder.shopCounter.setVisibility(View.GONE);
            }

        }else if (shopItemMenuModels.size()==3){
            if (position==2 && counter>0){
                holder.shopCounter.setVisibility(View.VISIBLE);
                holder.shopCounter.setText(String.valueOf(counter));
            }else if (position==2){
                holder.shopCounter.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public ShopReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_panel_list, parent, false);
        return new ShopReportViewHolder(itemView);
    }

    public class ShopReportViewHolder extends RecyclerView.ViewHolder {

        LinearLayout shopContainer;
        ImageView shopImage, shopBackground;
        TextView shopDescription, shopTitle;
        KarenTextView shopCounter;

        public ShopReportViewHolder(@NonNull View itemView) {
            super(itemView);
            shopTitle = itemView.findViewById(R.id.tv_title_item_shop_title_fa);
            shopContainer = itemView.findViewById(R.id.rl_container_item_shop);
            shopImage = itemView.findViewById(R.id.img_shope_item);
            shopDescription = itemView.findViewById(R.id.tv_description_item_shop_description_fa);
            shopBackground = itemView.findViewById(R.id.view_img_background);
            shopCounter=itemView.findViewById(R.id.txt_counter_shop_panel);


        }
    }

}
