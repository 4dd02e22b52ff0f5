/*
 * Lists stored entries of one kind, each with its text, an alias from Statics and, for bill ids
 * and mobile numbers, an icon. The dataType string is fixed at construction and decides which rows
 * show the icon and how that icon is picked. Rows are recycled: a holder is created with each new
 * view, kept as its tag, and read back on later calls.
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
import com.sollelia.app.data.Statics;
import com.sollelia.app.utilities.Tools;

public class InputDataAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context context;
	private String[] items;
	private String dataType;

	public InputDataAdapter(Context context, String dataType, String[] items) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.dataType = dataType;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.input_data_item, parent, false);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.aliasName = (TextView) convertView.findViewById(R.id.alias_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			// Icon visibility is set only when a row is first created. Because dataType never
			// changes, every recycled row already has the right visibility.
			if (dataType.equals("bill_ids") || dataType.equals("mobile_numbers")) {
                holder.icon.setVisibility(View.VISIBLE);
            }
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind on every call so recycled rows show the current item
		if (dataType.equals("bill_ids")) {
		    holder.title.setText(items[position]);
		    // If an entry cannot be mapped to a bill type icon, the error is only printed and the
		    // icon keeps its previous image.
		    try {
                holder.icon.setImageResource(Tools.getCorrectBillTypeIcon(items[position]));
            }catch (Exception e){
		        e.printStackTrace();
            }


        }else if (dataType.equals("mobile_numbers")) {
		    holder.title.setText(items[position]);
            // The operator is worked out from the number and then mapped to its logo resource.
            int operatorType = Tools.getOperatorType(items[position]);
            holder.icon.setImageResource(Tools.getOperatorLogoId(operatorType));
        }else {
            holder.title.setText(items[position]);
        }
		// The alias is set for every type, including plain entries.
		holder.aliasName.setText(Statics.getAliasName(items[position]));
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView aliasName;
		public ImageView icon;
	}
}
