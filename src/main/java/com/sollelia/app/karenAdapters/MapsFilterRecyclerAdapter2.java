/*
 * Shows a list of Detail entries in two row styles chosen from the length of each group id: plain
 * rows in item_map_filter and heading rows in item_map_filter2 with a category icon.
 * getItemViewType decides the style, and onCreateViewHolder builds the matching holder for that
 * type. onBindViewHolder asks getItemViewType again, so its cast agrees with how the holder was
 * made. Only the plain rows react to taps, passing the group id as a string to the DataCallback.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.guild.Detail;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class MapsFilterRecyclerAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private DataCallback categoryDataCallback;
    private ArrayList<Detail> mapFilterModels;

    public MapsFilterRecyclerAdapter2(Context context, ArrayList<Detail> mapFilterModels, DataCallback categoryDataCallback) {
        this.categoryDataCallback = categoryDataCallback;
        this.context = context;
        this.mapFilterModels = mapFilterModels;
    }


    @Override
    public int getItemViewType(final int position) {
        // A group id whose decimal text is longer than five characters is a plain row (type 1),
        // and anything shorter is a heading row (type 2). For example, 123456 gives type 1 and
        // 12345 gives type 2.
        return String.valueOf(mapFilterModels.get(position).getGroupId()).length() > 5 ? 1 : 2;
    }


    @Override
    public int getItemCount() {
        return mapFilterModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {


        final Detail current = mapFilterModels.get(position);
        final int pos = position;

        // Recomputing the type here keeps binding in step with onCreateViewHolder, which received
        // the same value for this position, so each cast below matches the holder class.
        final int pos2 = getItemViewType(position);

        switch (pos2) {

            case 1:
                SubtitleViewHolder subtitleHolder = (SubtitleViewHolder) holder;
                subtitleHolder.title.setText(mapFilterModels.get(position).getGroupTitle());
                subtitleHolder.title.setOnClickListener(v -> {
                    categoryDataCallback.onDataInserted(String.valueOf(mapFilterModels.get(position).getGroupId()));
                });
                // The id is written into a view that stays hidden, so the row carries its id
                // without showing it.
                subtitleHolder.idText.setVisibility(View.GONE);
                subtitleHolder.idText.setText(String.valueOf(mapFilterModels.get(pos).getGroupId()));
                break;

            case 2:
                final TitleViewHolder titleHolder = (TitleViewHolder) holder;
                titleHolder.title.setText(mapFilterModels.get(pos).getGroupTitle());
                // The icon comes from the first digit of the group id, so 30012 gets the shopping
                // icon and 12345 the food-and-drink icon. Heading rows get no click listener.
                int cat = Integer.parseInt(String.valueOf(current.getGroupId()).substring(0, 1));
                switch (cat) {
                    case 1:
                        titleHolder.icon.setImageResource(R.drawable.ic_drink_food2);
                        break;
                    case 2:
                        titleHolder.icon.setImageResource(R.drawable.ic_services2);
                        break;
                    case 3:
                        titleHolder.icon.setImageResource(R.drawable.ic_shopping2);
                        break;
                    case 4:
                        titleHolder.icon.setImageResource(R.drawable.ic_things_to_go2);
                        break;
                    // Any other leading digit falls back to the shopping icon.
                    default:
                        titleHolder.icon.setImageResource(R.drawable.ic_shopping2);
                        break;

                }

                break;

        }


    }

    /**
     * Holder for plain rows: the visible title and a second text view that carries the id.
     */
    private class SubtitleViewHolder extends RecyclerView.ViewHolder {

        KarenTextView title;
        KarenTextView idText;

        SubtitleViewHolder(View v) {
            super(v);
            title =  v.findViewById(R.id.item_map_filter_tv);
            idText = v.findViewById(R.id.item_map_filter_tv_id);
        }

    }

    /**
     * Holder for heading rows: the title text and the category icon.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        KarenTextView title;
        ImageView icon;

        TitleViewHolder(View v) {
            super(v);
            title =  v.findViewById(R.id.item_map_filter2_tv_title);
            icon = v.findViewById(R.id.item_map_filter2_img_title);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder vh = null;

        View itemView;

        // getItemViewType returns only 1 or 2, so one of these cases runs for every row and vh is
        // not returned null.
        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.item_map_filter, parent, false);
                vh = new SubtitleViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_map_filter2, parent, false);
                vh = new TitleViewHolder(itemView);
                break;
        }

        return vh;
    }


    class MapsFilterViewHolder extends RecyclerView.ViewHolder {

        private KarenTextView tvFilterName;
        private CheckBox chFilterSelect;

        protected MapsFilterViewHolder() {
            super(null);
        }
    }
}
