/*
 * Fills package-type rows from internet_item and turns each stored type name into display text
 * through PackageGroup.getPackageTypeNameId. A tap on a row's lnl_charge_3g layout reports the row
 * index, as a string, through the DataCallback.
 */
package com.sollelia.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.PackageGroup;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class TitlePackageTypeAdapter2 extends BaseAdapter
{
	ArrayList<String> packageTypes;
	private LayoutInflater inflater;
	private Context context;
	private DataCallback dataCallback;
	private int opcode;
	public TitlePackageTypeAdapter2(Context context, int opcode, ArrayList<String> packageTypes , DataCallback dataCallback)
	{
		this.context = context;
		this.packageTypes = packageTypes;
		this.opcode=opcode;
		// The context must be an Activity; any other Context fails this cast with a
		// ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		this.dataCallback = dataCallback;
	}
	@Override
	public int getCount()
	{
		return packageTypes.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the type name; callers that want the name read packageTypes
		// themselves.
		return position;
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.internet_item,parent,false);

		}
		else
		{
			view = convertView;
		}

		final TextView title = (KarenTextView) view.findViewById(R.id.title);
		LinearLayout l = view.findViewById(R.id.lnl_charge_3g);
		// When opcode is 3 and the row's type matches the first name here, ignoring case, the
		// lookup uses the second name instead. Every other row looks up its own name.
		if(opcode==3
				&& packageTypes.get(position).equalsIgnoreCase("شارژ شگفت انگیز"))
			title.setText(PackageGroup.getPackageTypeNameId(context,"شارژ شورانگیز"));
		else
			title.setText(PackageGroup.getPackageTypeNameId(context,packageTypes.get(position)));
		// getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_font_size_xlarge));



		l.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dataCallback.onDataInserted(String.valueOf(position));

			}
		});

		return view;
	}
}
