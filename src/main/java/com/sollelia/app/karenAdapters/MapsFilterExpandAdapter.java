/*
 * Feeds an ExpandableListView from a list of MapFilterTopModel groups, each holding a child list
 * of filter entries. Groups render as item_map_expand_menu rows with the group title; children
 * render as item_map_filter rows with the filter name. Counts and lookups read the constructor's
 * list directly, so group index i and child index i1 must lie within the current group list and
 * its child list.
 */
package com.sollelia.app.karenAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sollelia.app.R;
import com.sollelia.app.data.MapFilterModel;
import com.sollelia.app.data.MapFilterTopModel;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class MapsFilterExpandAdapter extends BaseExpandableListAdapter {
    private ArrayList<MapFilterTopModel> mapFilterTopModels;
    private Context context;
    private LayoutInflater inflater;

    public MapsFilterExpandAdapter(Context context, ArrayList<MapFilterTopModel> mapFilterTopModels) {
        this.context = context;
        this.mapFilterTopModels = mapFilterTopModels;
        // context must be an Activity; any other Context makes this cast throw ClassCastException
        // when the adapter is built.
        this.inflater = ((Activity) context).getLayoutInflater();
    }


    @Override
    public Object getChild(int i, int i1) {
        return this.mapFilterTopModels.get(i).getChildItem().get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        // Every child of a group gets the same id, the hash of its group title. With hasStableIds
        // false, the list does not rely on these ids to track items.
        return mapFilterTopModels.get(i).getGroupTitle().hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        // The cast requires every child item to be a MapFilterModel.
        MapFilterModel mapFilterModel = (MapFilterModel) this.mapFilterTopModels.get(groupPosition).getChildItem().get(childPosition);
        // A convertView offered by the list is reused, so only the text is rebound. Inflating with
        // a null root means the layout root's own layout params are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_map_filter, null);
        }

        KarenTextView tvName = convertView.findViewById(R.id.item_map_filter_tv);
        tvName.setText(mapFilterModel.getFilterName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int i) {
        return mapFilterTopModels.get(i).getChildItem().size();
    }

    @Override
    public Object getGroup(int i) {
        return this.mapFilterTopModels.get(i);
    }

    @Override
    public int getGroupCount() {
        return this.mapFilterTopModels.size();
    }

    @Override
    public long getGroupId(int i) {
        // The id is the model object's hashCode, so it depends on how MapFilterTopModel defines
        // hashCode.
        return mapFilterTopModels.get(i).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.item_map_expand_menu, null);
        }
        MapFilterTopModel topModel = (MapFilterTopModel) getGroup(groupPosition);
        KarenTextView topTitleText = view.findViewById(R.id.item_map_expand_tv_top_title);
        topTitleText.setText(topModel.getGroupTitle());


        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child accepts selection, so child click listeners are delivered.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
