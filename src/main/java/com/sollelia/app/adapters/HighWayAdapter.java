/*
 * Shows highway charge items, each with a date, a price and a checkbox, and keeps each item's
 * checked flag in step with its checkbox. Every check change is reported to the
 * CarServicesCallBack through onTrue or onFalse with the item's id, its price and the tag
 * "highway". setSelectAll marks each unchecked item, reports it, and then redraws. What a bound
 * row shows is decided by the model's own flag, not by the selectAll field.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.data.HighWayModel;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HighWayAdapter extends RecyclerView.Adapter<HighWayAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<HighWayModel> list;
    private CarServicesCallBack callBack;
    /**
     * Last value passed to setSelectAll; starts false.
     */
    private boolean selectAll;
    private SimpleDateFormat simpleDateFormat;


    public HighWayAdapter(Context context, List<HighWayModel> list, CarServicesCallBack callBack) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callBack = callBack;
        // HH is the 0–23 hour field. Dates arrive with a "T" between date and time, which is
        // replaced by a space before parsing.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        this.selectAll = false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HighWayAdapter.ViewHolder holder, final int position1) {
        final int position = position1;
        final HighWayModel item = list.get(position);
        try {
            // Tools.calcDateFarsi turns the parsed date into display text. If parsing fails, the
            // error is printed and the date view keeps what it last showed, which on a recycled
            // row is an earlier item's date.
            holder.dateText.setText(Tools.calcDateFarsi(simpleDateFormat.parse(item.getDate().replace("T", " "))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The price is formatted and followed by a currency suffix.
        holder.priceText.setText(Tools.formatPriceToFarsi(item.getPrice())+ " ریال");
        if (selectAll) {
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            holder.selectCheckBox.setChecked(false);
        }
        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // report a change for the item that row showed before.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        // The model's flag is the one source of the checkbox state.
        holder.selectCheckBox.setChecked(list.get(position).isChecked());
        // The listener captures this item and position, so each tap updates that model and reports
        // the change once.
        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    callBack.onTrue(item.getId(), item.getPrice(), "highway");
                    list.get(position).setChecked(true);
                }else {
                    callBack.onFalse(item.getId(), item.getPrice(), "highway");
                    list.get(position).setChecked(false);
                }
            }
        });
    }

    @NonNull
    @Override
    public HighWayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the root's layout params from the XML are dropped and the
        // RecyclerView's defaults apply.
        View view = inflater.inflate(R.layout.highway_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        KarenTextView priceText;
        KarenTextView dateText;
        AppCompatCheckBox selectCheckBox;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            dateText = (KarenTextView) itemView.findViewById(R.id.txt_date_item_highway);
            priceText = (KarenTextView) itemView.findViewById(R.id.txt_price_item_highway);
            selectCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.highway_check_item);

        }
    }

    public void setSelectAll(boolean b) {
        this.selectAll = b;
        // Only items that are not yet checked are flipped and reported, so a second call does not
        // report an item twice.
        if (b) {
            for (HighWayModel model : list) {
                if (!model.isChecked()) {
                    model.setChecked(true);
                    callBack.onTrue(model.getId(), model.getPrice(), "highway");
                }
            }
        }
        // Passing false changes no model, so rows keep their current checks after the redraw.
        notifyDataSetChanged();
    }
}
