/*
 * Supplies rows for an Android list widget from either a province list or a city list, switching
 * on the type given at construction. Every count, item and id lookup checks the type the same way.
 * getView draws each row with the airports_items layout, reusing a recycled view and its cached
 * holder when one is passed in.
 */
package com.sollelia.app.karenAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollelia.app.R;
import com.sollelia.app.data.City;
import com.sollelia.app.data.Province;

import java.util.ArrayList;

/**
 * Fills a list view with provinces (type 1) or cities (type 2).
 */
public class ProvinceAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private ArrayList<City> cities;
    private ArrayList<Province> provinces;
    private Context context;
    private int type;


    public ProvinceAdapter(Context context,int type, ArrayList<Province> provinces, ArrayList<City> cities) {
        super();

        this.context = context;
        this.type = type;
        this.provinces = provinces;
        this.cities = cities;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        // Any type other than 1, not only 2, counts and reads from the city list, so that list
        // must be non-null in that case.
        if (this.type==1)
             return provinces.size();
        else
            return cities.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.type==1)
            return provinces.get(position);
        else
            return cities.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the index of the first equal element, which matches the position unless the
        // list holds equal items. With [A, B, A], position 2 gets id 0.
        if (this.type==1)
            return provinces.indexOf(getItem(position));
        else
            return cities.indexOf(getItem(position));

    }


    @Override
    @SuppressLint("ShopReportViewHolder")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder holder;
        View vi = convertView;
        // A new row is inflated only when there is no view to recycle. The holder is stored as the
        // view's tag, so later calls skip the findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = mInflater.inflate(R.layout.airports_items, parent, false);
            holder.title = vi.findViewById(R.id.airport_title);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        if (this.type==1) {
            Province data = (Province) getItem(position);
            holder.title.setText(data.getTitle());
        }else {
            // Only types 1 and 2 set the title text; with any other type no text is written into
            // the row.
            if (this.type==2) {
                City data = (City) getItem(position);
                holder.title.setText(data.getTitle());
            }
        }

        return vi;
    }


    private class ViewHolder {
        TextView title;

    }

}
