/*
 * Shows the same title-and-icon card list as the other inquiry adapter, but uses the inquiry_item2
 * layout. Its DatasCallback receives two values on a tap: the row position as a string and the
 * item's key. The key lets the receiver identify the chosen item without relying only on an index
 * into its own list. The list is held by reference, so the count and each bind follow the caller's
 * current contents.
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
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.RowItem;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class InquiryRecyclerAdapter2 extends RecyclerView.Adapter<InquiryRecyclerAdapter2.ColoreViewHolder> {
    private String[] itemsString;
    private TypedArray mainItemsIcons;
    private ArrayList<RowItem> list;
    private Context context;
    private DatasCallback dataCallback;


    public InquiryRecyclerAdapter2(Context context, ArrayList<RowItem> list, DatasCallback dataCallback) {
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
        // dashItem is captured by the click lambda, so the key sent on a tap belongs to the item
        // bound to this holder at its last bind.
        RowItem dashItem = list.get(position);

        holder.cardLayout.setOnClickListener(v -> {
            dataCallback.onDataInserted(String.valueOf(position), dashItem.getKey());
        });
        holder.titleText.setText(dashItem.getTitle());
        // getIcon must be a drawable resource id; title and icon are rewritten on every bind so
        // recycled cards show the right row.
        holder.iconImage.setImageResource(dashItem.getIcon());


    }


    @NotNull
    @Override
    public ColoreViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.inquiry_item2, parent, false);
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
