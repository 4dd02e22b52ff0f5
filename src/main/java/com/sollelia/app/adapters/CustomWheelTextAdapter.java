/*
 * Supplies wheel items from a string array, using picker_item with the text placed in
 * wheel_item_txt. When a TypedArray of icons is given, it also shows one icon per index.
 * getItemText and getItemsCount give the base class each item's text and the number of items.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollelia.app.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter over a string array, with optional icons
 */
public class CustomWheelTextAdapter extends AbstractWheelTextAdapter {

    // items
    private String strList[];
    private TypedArray iconsArray = null;

    public CustomWheelTextAdapter(Context context, String[] strList, TypedArray iconsArray) {
        super(context, R.layout.picker_item, R.id.wheel_item_txt);
        this.strList = strList;
        this.iconsArray = iconsArray;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        ImageView img = (ImageView) view.findViewById(R.id.wheel_item_icon);

        // Without an icon array, the icon view keeps the visibility set in picker_item. With one,
        // an entry that holds no resource falls back to id 0.
        if (iconsArray != null) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(iconsArray.getResourceId(index, 0));
        }

        return view;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return strList[index];
    }

    @Override
    public int getItemsCount() {
        return strList.length;
    }
}
