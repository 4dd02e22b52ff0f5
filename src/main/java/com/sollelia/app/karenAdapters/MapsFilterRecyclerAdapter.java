/*
 * Shows a list of Detail entries as rows of the item_map_filter layout, each labelled with its
 * group title, and reports a tapped row to the DataCallback given at construction. The adapter
 * keeps the caller's list rather than a copy, so the count and the bound rows follow whatever that
 * list holds when RecyclerView asks. A tap sends the row's group id, converted to a string, to
 * onDataInserted.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.guild.Detail;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class MapsFilterRecyclerAdapter extends RecyclerView.Adapter<MapsFilterRecyclerAdapter.MapsFilterViewHolder> {

    private Context context;
    private DataCallback categorydataCallback;
    private ArrayList<Detail> mapFilterModels;

    public MapsFilterRecyclerAdapter(Context context, ArrayList<Detail> mapFilterModels, DataCallback categorydataCallback) {
        this.categorydataCallback = categorydataCallback;
        this.context = context;
        this.mapFilterModels = mapFilterModels;
    }

    @NonNull
    @Override
    public MapsFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself; the parent is
        // passed so the layout's parameters are resolved against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_map_filter, parent, false);
        MapsFilterViewHolder mapsFilterViewHolder = new MapsFilterViewHolder(itemView);
        return mapsFilterViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MapsFilterViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.tvFilterName.setText(mapFilterModels.get(position).getGroupTitle());
        // Only the title text is clickable. The listener is replaced on every bind, so a recycled
        // holder does not keep the previous row's handler, and it reads the group id from the list
        // at the position captured during this bind.
        holder.tvFilterName.setOnClickListener(v -> {
            categorydataCallback.onDataInserted(String.valueOf(mapFilterModels.get(position).getGroupId()));
        });
    }

    @Override
    public int getItemCount() {
        return mapFilterModels.size();
    }

    class MapsFilterViewHolder extends RecyclerView.ViewHolder {

        private KarenTextView tvFilterName;
        private CheckBox chFilterSelect;

        MapsFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFilterName = itemView.findViewById(R.id.item_map_filter_tv);
            chFilterSelect = itemView.findViewById(R.id.item_map_filter_ch);
        }
    }
}
