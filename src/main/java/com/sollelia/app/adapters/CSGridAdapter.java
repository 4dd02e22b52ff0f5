/*
 * Presents MainMenuItem entries as icon-and-name grid cells through the plain ListAdapter
 * interface rather than a base adapter class. Each position reports itself disabled, so the grid
 * treats no cell as clickable or selectable. register and unregister keep no observer, so the grid
 * only sees changes to all_items when it asks for counts and views again.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.data.MainMenuItem;

import java.util.ArrayList;

public class CSGridAdapter implements ListAdapter {

    private ArrayList<MainMenuItem> all_items;
    private LayoutInflater mInflater;

    public CSGridAdapter(Context context, ArrayList<MainMenuItem> all_items) {
        this.all_items = all_items;
        mInflater = LayoutInflater.from(context);
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    public void registerDataSetObserver(DataSetObserver observer) {

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public int getCount() {
        return this.all_items.size();
    }

    public Object getItem(int position) {
        // Returns null for any position when the list is empty; on a non-empty list, an
        // out-of-range position still throws from ArrayList.get.
        if (all_items.size() > 0) return all_items.get(position);
        else return null;
    }

    public long getItemId(int position) {
        // The id is the item's hashCode; hasStableIds reports false, so callers should not rely on
        // ids staying the same across changes.
        return all_items.get(position).hashCode();
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is reused only when its class is exactly LinearLayout, so reuse happens only if
        // grid_item's root is that class; a subclass, another view type or null takes the inflate
        // branch.
        if (convertView != null && convertView.getClass() == LinearLayout.class) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.grid_item, parent, false);

            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.icon_img_container);

            convertView.setTag(holder);
        }

        final int icon_id = all_items.get(position).getId();

        // An id of 0 skips setImageResource, so the view keeps whatever image it already holds.
        if (icon_id != 0) holder.icon.setImageResource(icon_id);

        holder.name.setText(all_items.get(position).getName());

        return convertView;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean isEmpty() {
        // Reports empty when all_items has no items.
        return all_items.isEmpty();
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
