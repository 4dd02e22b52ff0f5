/*
 * Renders drop-down suggestions for input fields. Each row has the entry, its alias from Statics
 * when that differs from the entry, and an icon chosen by data type. The string array is also
 * handed to ArrayAdapter, which owns the list used for counting and getItem. Each call inflates a
 * new row and a new holder rather than reusing convertView.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;

public class InputSuggestionAdapter extends ArrayAdapter<String> {
    private Context context;
    private String dataType;
    private String[] items;
    private LayoutInflater mInflater = null;

    public InputSuggestionAdapter(Context context, int resource, String dataType, String[] items) {
        super(context, resource, items);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.dataType = dataType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.suggestion_list_item, parent, false);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.aliasName = (TextView) convertView.findViewById(R.id.alias_name);
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		// Only bill ids make the icon visible here; for mobile numbers the logo is set but the
		// icon keeps the visibility given by the layout.
		if (dataType.equals("bill_ids")) {
            holder.icon.setVisibility(View.VISIBLE);
        }
        // The text and the icons both come from the adapter's current list.
        String str = getItem(position);
        String name = Statics.getAliasName(getItem(position));
        // The alias line is hidden when it matches the entry, so an entry with no distinct name
        // shows a single line.
        holder.aliasName.setVisibility(str.equals(name) ? View.GONE : View.VISIBLE);
        holder.aliasName.setText(name);
        holder.title.setText(str);
        if (dataType.equals("bill_ids")) {
            // If no bill type icon can be found, the error is printed and the row is still
            // returned.
            try {
                holder.icon.setImageResource(Tools.getCorrectBillTypeIcon(str));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (dataType.equals("mobile_numbers")) {
            int operatorType = Tools.getOperatorType(str);
            holder.icon.setImageResource(Tools.getOperatorLogoId(operatorType));
        }
        convertView.setTag(holder);

        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView aliasName;
        public ImageView icon;
    }
}
