/*
 * Binds a list of shop records to a RecyclerView of tiles, plus one extra tile at the end. Each
 * shop tile gets a background taken in rotation from a typed array of drawables, its two titles, a
 * logo loaded through Statics, and a counter badge read from a map keyed by shop id as a string. A
 * click on any tile goes to the ShopCallBack with the position as a string and the shop, or with
 * null for the trailing tile. setNotificationMap only swaps the map and does not notify the
 * adapter, so visible badges change only when rows are rebound.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.adapters.ShopCallBack;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.Statics;

import java.util.ArrayList;
import java.util.Map;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListViewHolder> {


    private Context context;
    private ShopCallBack positionCallback;
    /**
     * Held by reference, so changes made by the owner show only after the owner notifies the
     * adapter.
     */
    private ArrayList<ShopModel> shopModels;
    /**
     * Only the first six entries are read, chosen by position modulo 6.
     */
    private TypedArray imgs;
    /**
     * Maps a shop id string to an unread count; a missing key or a zero count hides the badge.
     */
    private Map<String, Integer> notificationMap;

    /**
     * Leaves notificationMap unset, so setNotificationMap must be called before any shop row is
     * bound, because onBindViewHolder reads the map for every shop position.
     */
    public ShopListAdapter(Context context, ArrayList<ShopModel> shopModels, TypedArray imgs, ShopCallBack positionCallback) {
        this.context = context;
        this.shopModels = shopModels;
        this.positionCallback = positionCallback;
        this.imgs = imgs;

    }

    public ShopListAdapter(Context context, ArrayList<ShopModel> shopModels, TypedArray imgs, ShopCallBack positionCallback, Map<String, Integer> notificationMap) {
        this.context = context;
        this.shopModels = shopModels;
        this.positionCallback = positionCallback;
        this.imgs = imgs;
        this.notificationMap = notificationMap;

    }

    /**
     * Set height of the banner.
     *
     * @param linearBanner the banner Linear.
     */
    private void setBannerHeight(LinearLayout linearBanner) {
        // Height is 30 percent of the screen height with integer division, e.g. 1920 px gives
        // 1920*30/100 = 576 px; width is the full screen width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int newHeight = ((height * 30) / 100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, newHeight);
        linearBanner.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        // One more than the shop count because the last position is the add tile; e.g. 3 shops
        // give 4 items, with positions 0 to 2 for shops and 3 for the add tile.
        return shopModels.size() + 1;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ShopListViewHolder shopListViewHolder, @SuppressLint("RecyclerView") int i) {


        // Backgrounds repeat every six positions, e.g. position 7 uses index 7 % 6 = 1.
        shopListViewHolder.linearCashierItem.setBackgroundResource(imgs.getResourceId((i % 6), -1));

        // Set for every position, but the else branch replaces it for the trailing tile, so
        // shopModels.get(i) is never reached with an out-of-range index.
        shopListViewHolder.linearCashierItem.setOnClickListener(v -> {

            positionCallback.onDataInserted(i + "", shopModels.get(i));

        });


        // Positions within the list show their shop; the last position is turned into the add entry.
        if (shopModels != null && i < shopModels.size()) {

            ShopModel shopObject = shopModels.get(i);


            shopListViewHolder.tvShopName.setText(shopObject.getTitleFa());
            shopListViewHolder.tvShopNameEn.setText(shopObject.getTitleEn());

            Statics.picassoShowImage(shopObject.getThump(), shopListViewHolder.imgShopLogo, context);
            // Views are recycled, so every branch sets the badge visibility explicitly; otherwise
            // a reused view could keep an old count.
            if (notificationMap.containsKey(String.valueOf(shopModels.get(i).getShopid()))) {
                if (notificationMap.get(String.valueOf(shopModels.get(i).getShopid())) != 0) {
                    shopListViewHolder.txtCounter.setVisibility(View.VISIBLE);
                    shopListViewHolder.txtCounter.setText(String.valueOf(notificationMap.get(String.valueOf(shopModels.get(i).getShopid()))));

                } else
                    shopListViewHolder.txtCounter.setVisibility(View.GONE);

            } else
                shopListViewHolder.txtCounter.setVisibility(View.GONE);

        } else {

            // Fixed label text shown in both title views for the trailing tile.
            shopListViewHolder.tvShopName.setText("افزودن فروشگاه جدید");
            shopListViewHolder.tvShopNameEn.setText("افزودن فروشگاه جدید");
            // The add icon is set as the view background, while shop logos are loaded through
            // Statics.picassoShowImage.
            shopListViewHolder.imgShopLogo.setBackground(context.getResources().getDrawable(R.drawable.ic_add));
            shopListViewHolder.linearCashierItem.setOnClickListener(v -> {

                // A null shop tells the callback that the trailing tile was tapped rather than a
                // shop.
                positionCallback.onDataInserted(i + "", null);

            });
        }


    }

    @NonNull
    @Override
    public ShopListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so layout params resolve, but attach is false because RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_shop_list,
                        viewGroup, false);
        return new ShopListViewHolder(view);

    }

    public Map<String, Integer> getNotificationMap() {
        return notificationMap;
    }

    public void setNotificationMap(Map<String, Integer> notificationMap) {
        this.notificationMap = notificationMap;
    }
}
