/*
 * Renders transaction records as rows with a title, a time, a colored status, a description and a
 * share button. It drives multi-selection and status inquiry through static fields of
 * TransactionListActivity. A long click enters multi-select mode; after that, each click toggles
 * the row's flag in the static isSelected array and adds or removes its trace number in the
 * activity's dash-separated selectedItemIds. Outside that mode, a click on an unknown-status row
 * hands off to the activity's progress listener, and the next bind of that row flashes it once.
 * Because multiSelectEnabled and isSelected are static, every instance of this adapter shares
 * them.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.app.R;
import com.sollelia.app.activities.TransactionListActivity;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionRecordItem;
import com.sollelia.app.utilities.Tools;

import java.util.List;

public class TransactionAdapter extends BaseAdapter
{
	private Context context;
	private List<TransactionRecordItem> transItems;
	public static boolean multiSelectEnabled = false;
	/**
	 * Created on the first getView from the list size at that moment, and created again whenever
	 * the list size changes.
	 */
	public static boolean[] isSelected;

	@Override
	public int getCount()
	{
		return transItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return transItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// indexOf finds the first equal item, so duplicate records all get the id of the first
		// one.
		return transItems.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Reallocating clears every row's flag, so a list that grows or shrinks starts with no row
		// selected.
		if (isSelected == null || isSelected.length != transItems.size())
		{
			isSelected = new boolean[transItems.size()];
		}
		LayoutInflater inflater;
		View rowView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GradientDrawable simpleDrawable = (GradientDrawable)context.getResources().getDrawable(
				R.drawable.rounded_trsansulant);
		final GradientDrawable selectedDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.selected_rounded_trsansulant);
		final GradientDrawable consumedDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.consumed_rounded_trsansulant);

		// convertView is not reused; each call inflates a new row and creates a new holder.
		rowView = inflater.inflate(R.layout.transaction_old_item2, parent, false);
		final ViewHolder holder = new ViewHolder();
		// get views:

		holder.tranContainer = (LinearLayout) rowView.findViewById(R.id.ll_tran_container);
		holder.itemBackground = holder.tranContainer;
		holder.titleLabel = (TextView) rowView.findViewById(R.id.transaction_title_label_txt);
		holder.titleContent = (TextView) rowView.findViewById(R.id.transaction_title_txt);
		holder.timeLabel = (TextView) rowView.findViewById(R.id.transaction_time_label_txt);
		holder.timeContent = (TextView) rowView.findViewById(R.id.transaction_time_txt);
		holder.statusLabel = (TextView) rowView.findViewById(R.id.transaction_status_label_txt);
		holder.statusContent = (TextView) rowView.findViewById(R.id.report_status_txt);
		holder.statusContainer = (LinearLayout) rowView.findViewById(R.id.report_status_liner);
		holder.description = (TextView) rowView.findViewById(R.id.transaction_description_txt);
		holder.description.setVisibility(View.VISIBLE);
		holder.shareButton = (ImageView) rowView.findViewById(R.id.iv_share);
		try
		{
			if(isSelected.length>0 && position<isSelected.length)
			{
				if (isSelected[position])
				{
					holder.itemBackground.setBackgroundDrawable(selectedDrawable);
				}
				else
				{
					holder.itemBackground.setBackgroundDrawable(simpleDrawable);
				}
			}

			holder.tranContainer.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Only the first long click does anything; once in multi-select mode, the
					// click listener toggles rows. Returning true consumes the event, so no click
					// follows the long click.
					if (!multiSelectEnabled)
					{
						TransactionListActivity.buttonsContainer.setVisibility(View.VISIBLE);
						multiSelectEnabled = true;
						holder.itemBackground.setBackgroundDrawable(selectedDrawable);
						isSelected[position] = true;
						// Each selected id is followed by a dash, so selecting 12 and then 2,
						// starting from an empty string, gives "12-2-".
						TransactionListActivity.selectedItemIds += (int) transItems.get(position).getTraceNumber() + "-";

						TransactionListActivity.buttonsContainer.setVisibility(View.VISIBLE);

					}
					return true;
				}
			});
			TransactionRecordItem item = (TransactionRecordItem) transItems.get(position);

            /* titles  */
			holder.titleContent.setText(item.getTitle());

            /* time  */
			holder.timeContent.setText(Tools.calcDateTime(item.getTime() , Statics.getLanguage().equals("fa")));

			/* status  */
			switch (item.getStatusType())
			{
				// Status 0 shows the succeeded text in green, 1 the failed text in red, and 2 the
				// unknown text in yellow. Any other value keeps the layout's defaults.
				case 0:
					holder.statusContent.setText(context.getString(R.string.transaction_status_succeed_fa));
					holder.statusContent.setTextColor(ContextCompat.getColor(context,android.R.color.holo_green_light));
					holder.statusContainer.setBackgroundColor(ContextCompat.getColor(context,android.R.color.holo_green_dark));
					break;
				case 1:
					holder.statusContent.setText(context.getString(R.string.transaction_status_failed_fa));
					holder.statusContent.setTextColor(Color.RED);

					holder.statusContainer.setBackgroundColor(Color.RED);
					break;
				case 2:
					holder.statusContent.setText(context.getString(R.string.transaction_status_unknown_fa));
					holder.statusContent.setTextColor(Color.YELLOW);
					holder.statusContainer.setBackgroundColor(Color.YELLOW);
					break;
				default:
					break;
			}

			/* description */

			holder.description.setText(item.getMessage());
			// When details are non-empty, they go above the message on a new line. If
			// getTransactionDetails returns null, this line throws; the catch below prints it, and
			// the row keeps the message alone.
			String details = item.getTransactionDetails();
			if (details.length() > 0)
			{
				holder.description.setText(details + "\n" + item.getMessage());
			}
		}
		catch (Exception e)
		{
			// Any exception during binding is only printed; the share and click listeners below
			// are attached either way.
			e.printStackTrace();
		}

		holder.shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is read from the views at tap time, so what gets shared is whatever the
				// row shows at that moment.
				String transBody = holder.titleLabel.getText().toString() + holder.titleContent.getText().toString()+"\n"+holder.timeLabel.getText().toString() + holder.timeContent.getText().toString()+"\n"+holder.statusLabel.getText().toString() + holder.statusContent.getText().toString()+"\n"+holder.description.getText().toString();

				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.karen_app)+"\n"+transBody);

				context.startActivity(Intent.createChooser(sendIntent, "Share using ..."));
			}
		});
		holder.tranContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (multiSelectEnabled)
				{
					// Toggles this row. Deselecting clears the flag, restores the plain background
					// and strips the id; selecting sets the flag, shows the selected background
					// and appends the id.
					if (isSelected[position])
					{
						isSelected[position] = false;
						// The (^|-) anchor keeps deselecting 2 from touching the 2 inside "12-".
						// Removing 12 from "12-2-" matches at the start and leaves "2-".
						holder.itemBackground.setBackgroundDrawable(simpleDrawable);
						// Deselecting removes the whole id between its dashes (or at the start), so
						// deselecting 2 from "-12-2-" leaves "-12-".
						TransactionListActivity.selectedItemIds = TransactionListActivity.selectedItemIds.replaceAll("(^|-)" + (int) transItems.get(position).getTraceNumber() + "-", "$1");
					}
					else
					{
						isSelected[position] = true;
						holder.itemBackground.setBackgroundDrawable(selectedDrawable);
						TransactionListActivity.selectedItemIds += (int) transItems.get(position).getTraceNumber() + "-";
					}
				}
				else
				{                    // Only transactions with unknown status react to a click
					int status  = transItems.get(position).getStatusType();
					if(status==2)
					{
						try
						{
							// The activity's listener runs first; if it throws, selectedIndex and
							// inquiryDone stay unchanged.
							TransactionListActivity.toggleProgressbarClickListener.onClick(v);
							TransactionListActivity.selectedIndex=position;
							TransactionListActivity.inquiryDone = true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

		// After an inquiry on this row, the next bind shows the consumed background for 1000 ms.
		// It then restores the plain background and clears inquiryDone, so the flash happens only
		// once.
		if (TransactionListActivity.selectedIndex == position && TransactionListActivity.inquiryDone)
		{
			holder.itemBackground.setBackgroundDrawable(consumedDrawable);
			// Handler() binds to the calling thread's looper, and getView runs on the UI thread,
			// so the runnable runs there too.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					holder.itemBackground.setBackgroundDrawable(simpleDrawable);
					TransactionListActivity.inquiryDone = false;
				}
			},1000);
		}

		rowView.setTag(holder);

		return rowView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Returns the item count, or 1 when the list is empty, because ListView needs at least one
		// view type.
		return getCount() != 0 ? getCount() : 1;
	}

	private static class ViewHolder
	{
		private ImageView shareButton;
		private TextView titleLabel;
		private TextView titleContent;
		private TextView timeLabel;
		private TextView timeContent;
		private TextView statusLabel;
		private TextView statusContent;
		private LinearLayout statusContainer;
		private TextView description;
		private LinearLayout tranContainer;
		private LinearLayout itemBackground;
	}

	public TransactionAdapter(Context context, List<TransactionRecordItem> items)
	{
		this.context = context;
		transItems = items;
	}
}
