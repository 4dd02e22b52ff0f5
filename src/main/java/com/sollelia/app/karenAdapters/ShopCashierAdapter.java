/*
 * Lists ShopCashier entries using the favourite-location row layout, showing each entry's title
 * beside a fixed profile icon and a visible delete icon. Both taps go to one DatasCallback with
 * the row position as a string. A tap on the row sends the position alone, and a tap on the delete
 * icon adds the word "delete", which lets the receiver tell the two apart.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.ShopCashier;

import java.util.ArrayList;

public class ShopCashierAdapter extends RecyclerView.Adapter<ShopCashierViewHolder> {

    private Context context;
    private DatasCallback positionCallback;
    private ArrayList<ShopCashier> shopOrginaleComments;
    /**
     * Holds the view inflated most recently by onCreateViewHolder.
     */
    private View view;

    public ShopCashierAdapter(Context context, ArrayList<ShopCashier> shopOrginaleComments, DatasCallback positionCallback) {
        this.context = context;
        this.shopOrginaleComments = shopOrginaleComments;
        this.positionCallback = positionCallback;
    }

    @NonNull
    @Override
    public ShopCashierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_favorite_location, parent, false);
        return new ShopCashierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopCashierViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ShopCashier current = shopOrginaleComments.get(position);

        // The position is captured at bind time and sent as its decimal string, for example "3"
        // for the fourth row.
        holder.itemLayout.setOnClickListener(v -> {
            positionCallback.onDataInserted("" + position);
        });

        holder.titleText.setText(current.getTitle());
        // The row layout has an address line that this list hides. The address line and both icons
        // are reset on every bind because holders are recycled.
        holder.addressText.setVisibility(View.GONE);
        holder.logoIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile_2));
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setOnClickListener(v -> {
            positionCallback.onDataInserted("" + position, "delete");
        });

    }

    @Override
    public int getItemCount() {
        return shopOrginaleComments.size();
    }
}
