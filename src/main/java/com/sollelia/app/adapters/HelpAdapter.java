/*
 * Supplies rows for a list of help entries, each showing a title, a body text and an optional
 * icon. The list view asks getCount for the size and getView for each row, and getView reads the
 * entry at that position straight from the list given to the constructor. Empty titles and image
 * ids of zero or below are hidden rather than shown blank.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.data.HelpItem;

import java.util.List;

public class HelpAdapter extends BaseAdapter {
    private Context context;
    private List<HelpItem> helpItems;

    public HelpAdapter(Context context, List<HelpItem> helpItems) {
        this.context = context;
        this.helpItems = helpItems;
    }

    @Override
    public int getCount() {
        return helpItems.size();
    }

    @Override
    public Object getItem(int position) {
        return helpItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index that holds an equal item, so duplicate entries share one id.
        HelpItem item = (HelpItem) getItem(position);
        return helpItems.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so a fresh holder is built
        // every time.
        LayoutInflater infalater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infalater.inflate(R.layout.help_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.help_title_txt);
        holder.body = (TextView) view.findViewById(R.id.help_body_txt);
        holder.image = (ImageView) view.findViewById(R.id.help_icon);

        try {
            HelpItem helpItem = helpItems.get(position);
            String helpTitle = helpItem.getTitle();
            holder.title.setText(helpTitle);
            // An empty title gives GONE, so the body moves up instead of leaving a blank line.
            int visibility = helpTitle.length() > 0 ? View.VISIBLE : View.GONE;
            holder.title.setVisibility(visibility);
            holder.body.setText(helpItem.getBody());
            int imageId = helpItem.getImageId();
            holder.image.setImageResource(imageId);
            // An id of 0 or below counts as no image and hides the view.
            holder.image.setVisibility(imageId <= 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setTag(holder);

        return view;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView body;
        private ImageView image;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per row, and 1 when the list is empty, since a list view does not
        // accept a count below 1.
        return getCount() == 0 ? 1 : getCount();
    }
}
