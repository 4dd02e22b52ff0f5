/*
 * Backs a spinner with a fixed array of strings and shows each one in the spinner_item layout's
 * text view. Both data constructors copy their input into items, so later changes to the caller's
 * list or array do not reach the adapter.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollelia.app.R;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter
{
	String[] items;

	Context context;
	LayoutInflater inflater;

	/**
	 * The other two constructors both call this one; it sets only the context and inflater and
	 * leaves items null.
	 */
	public SpinnerAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public SpinnerAdapter(Context context, ArrayList<String> itemsList)
	{
		this(context);
		items = new String[itemsList.size()];
		for (int i = 0; i < itemsList.size(); i++)
		{
			items[i] = itemsList.get(i);
		}
	}

	public SpinnerAdapter(Context context, String[] items)
	{
		this(context);
		this.items = items.clone();
	}

	@Override
	public int getCount()
	{
		return items.length;
	}

	@Override
	public Object getItem(int i)
	{
		return items[i];
	}

	@Override
	public long getItemId(int i)
	{
		// The row id is the position itself.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, and only its text is replaced.
		if (convertView == null)
		{
			View cView = new View(context);
			cView = inflater.inflate(R.layout.spinner_item, null);
			convertView = cView;
		}

		final TextView sTextView = (TextView) convertView.findViewById(R.id.spinner_item_txt);
		sTextView.setText(items[position]);
		return convertView;
	}
}
