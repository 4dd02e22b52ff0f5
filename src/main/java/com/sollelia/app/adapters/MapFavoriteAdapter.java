/*
 * Shows favorite shops in a RecyclerView, each row with a shop's title and address. Tapping a row
 * passes that shop's id, as a string, to the DataCallback given to the constructor. The adapter
 * keeps the caller's list reference, so it reads the caller's current contents on every bind and
 * tap.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class MapFavoriteAdapter extends RecyclerView.Adapter<MapFavoriteAdapter.MapFavoriteViewHolder> {

    private Context context;
    private DataCallback favoriteLocationCallback;
    private ArrayList<ShopModel> favoriteShopModels;

    public MapFavoriteAdapter(Context context, ArrayList<ShopModel> favoriteShopModels, DataCallback favoriteLocationCallback) {
        this.context = context;
        this.favoriteLocationCallback = favoriteLocationCallback;
        this.favoriteShopModels = favoriteShopModels;
    }


    /**
     * Caches the title view, address view and clickable container of one item_favorite_location
     * row.
     */
    class MapFavoriteViewHolder extends RecyclerView.ViewHolder {

        KarenTextView titleView, addressView;
        LinearLayout itemContainer;

        MapFavoriteViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.location_title);
            addressView = itemView.findViewById(R.id.location_address);
            itemContainer = itemView.findViewById(R.id.item_location);

        }
    }

    @Override
    public int getItemCount() {
        return favoriteShopModels.size();
    }

    @NonNull
    @Override
    public MapFavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite_location, parent, false);
        return new MapFavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MapFavoriteViewHolder holder, int position) {

        holder.titleView.setText(favoriteShopModels.get(position).getTitleFa());
        holder.addressView.setText(favoriteShopModels.get(position).getAddress());

        // At tap time the list is read again with the position captured at bind, and the id is
        // turned into a string by appending an empty string.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteLocationCallback.onDataInserted(favoriteShopModels.get(position).getShopid()+"");
            }
        });

    }


}
