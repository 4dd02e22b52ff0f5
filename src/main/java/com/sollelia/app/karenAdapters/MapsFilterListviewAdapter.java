/*
 * Backs a ListView with item_map_filter rows, one per MapFilterModel, each showing the filter
 * name. getView inflates a fresh row on every call. It wraps that row in a holder only to look up
 * its views, so no recycled view or holder carries over between calls.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.data.MapFilterModel;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class MapsFilterListviewAdapter extends BaseAdapter {
    private ArrayList<MapFilterModel> mapFilterModels;
    private Context context;

    public MapsFilterListviewAdapter(Context context, ArrayList<MapFilterModel> mapFilterModels) {
        this.context = context;
        this.mapFilterModels = mapFilterModels;
    }

    @Override
    public int getCount() {
        return mapFilterModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mapFilterModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first element equal to the item, so with duplicates a later position
        // gets an earlier id. For [A, B, A], position 2 yields id 0.
        return mapFilterModels.indexOf(getItem(i));
    }

    /**
     * The view argument is ignored, and the row is inflated with attachToRoot false so the
     * ListView adds it itself.
     */
    @SuppressLint("ShopReportViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_map_filter, viewGroup, false);

        // The holder is not stored on the view; it only finds tvFilterName and the checkbox for
        // this call.
        MapsFilterViewHolder holder = new MapsFilterViewHolder(v);

        holder.tvFilterName.setText(mapFilterModels.get(position).getFilterName());

        return v;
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
