/*
 * Groups MapFilterModel options under a title, forming one level of a two-level filter list. The
 * child list is stored and returned by reference, so edits made through any holder of that list
 * show here too.
 */
package com.sollelia.app.data;

import java.util.ArrayList;

public class MapFilterTopModel {

    private String groupTitle;
    private ArrayList<MapFilterModel> childItem;

    public MapFilterTopModel(String groupTitle, ArrayList<MapFilterModel> childItem) {
        this.groupTitle = groupTitle;
        this.childItem = childItem;
    }

    public ArrayList<MapFilterModel> getChildItem() {
        return childItem;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setChildItem(ArrayList<MapFilterModel> childItem) {
        this.childItem = childItem;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }
}
