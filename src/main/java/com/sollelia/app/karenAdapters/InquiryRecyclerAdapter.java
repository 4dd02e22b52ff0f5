/*
 * Renders a list of RowItem entries as inquiry_item cards, each with a title and an icon, and
 * reports taps to a DataCallback. The caller's list is held by reference and read directly for the
 * count and for each bind. A tap sends only the row position as a string, so the receiver must map
 * it back into the same list to find the chosen item.
 */
package com.sollelia.app.karenAdapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.RowItem;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class InquiryRecyclerAdapter extends RecyclerView.Adapter<InquiryRecyclerAdapter.ColoreViewHolder> {
    private String[] itemsString;
    private TypedArray mainItemsIcons;
    private ArrayList<RowItem> list;
    private Context context;
    private DataCallback dataCallback;


    public InquiryRecyclerAdapter(Context context, ArrayList<RowItem> list, DataCallback dataCallback) {
        this.context = context;
        this.list = list;
        this.dataCallback = dataCallback;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NotNull ColoreViewHolder holder, int position) {
        // Title and icon are reset on every bind so a recycled card never keeps another row's
        // content. getIcon must return a drawable resource id, because setImageResource expects
        // one.
        RowItem dashItem = list.get(position);

        // The listener captures this bind's position, so a card that moved without a rebind
        // reports its old index.
        holder.cardLayout.setOnClickListener(v -> {
            dataCallback.onDataInserted(String.valueOf(position));
        });
        holder.titleText.setText(dashItem.getTitle());
        holder.iconImage.setImageResource(dashItem.getIcon());


    }


    @NotNull
    @Override
    public ColoreViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflated from the parent's context with attachToRoot false, because RecyclerView
        // attaches the row itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.inquiry_item, parent, false);
        ColoreViewHolder holder = new ColoreViewHolder(root);
        return holder;
    }


    class ColoreViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout cardLayout;
        TextView titleText;
        ImageView iconImage;

        public ColoreViewHolder(View root) {
            super(root);
            cardLayout = root.findViewById(R.id.card_main_dashboard);
            iconImage = root.findViewById(R.id.img_icon_item);
            titleText = root.findViewById(R.id.tv_title_item);
        }
    }
}
