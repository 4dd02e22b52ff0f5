/*
 * Lists park records in a RecyclerView with a checkbox on each row and turns check changes into
 * calls on a CarServicesCallBack. Each row shows a date, a price, a city, start and end times and
 * a street. Checking a row passes the record id and price with the tag "park" to onTrue, and
 * unchecking passes them to onFalse. The model's checked flag is updated to match, so a rebind
 * keeps the state. setSelectAll sets every model's flag and rebinds all rows.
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
import com.sollelia.app.data.ParkModel;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParkAdapter extends RecyclerView.Adapter<ParkAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<ParkModel> list;
    private Context context;
    private CarServicesCallBack callBack;
    private SimpleDateFormat simpleDateFormat;
    private boolean selectAll;

    public ParkAdapter(Context context, List<ParkModel> list, CarServicesCallBack callBack) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callBack = callBack;
        // parse reads from the start of the text and ignores trailing characters, so seconds after
        // "yyyy-MM-dd HH:mm" are dropped. "HH" is the 0–23 hour field.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        selectAll = false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ParkModel item = list.get(position);

        try {
            // A "T" between date and time is replaced by a space so the text fits the pattern. If
            // parsing fails, the error is printed and the date text is left unchanged.
            Date date = simpleDateFormat.parse(item.getDate().replace("T", " "));
            holder.dateText.setText(Tools.calcDateFarsi(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.priceText.setText(Tools.formatPriceToFarsi(item.getPrice()) + " ریال");
        holder.cityText.setText(item.getCity());
        holder.startTimeText.setText(item.getStartTime());
        holder.endTimeText.setText(item.getEndTime());
        holder.streetText.setText(item.getStreet());
        // The listener is removed before each setChecked. Otherwise setting the state while
        // binding would fire the listener left from the holder's previous row and report a change
        // to the callback.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(list.get(position).isChecked());
        if (selectAll) {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
        }
        // The last setChecked wins, so the row always shows its model's flag. setSelectAll works
        // by changing those flags.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(list.get(position).isChecked());


        // Attached only after the state is set, so only user changes reach the callback.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {

                if (b) {
                    // item and position are captured at bind time, and the model at that position
                    // gets the new flag.
                    callBack.onTrue(item.getId(), item.getPrice(), "park");
                    list.get(position).setChecked(true);

                } else {
                    callBack.onFalse(item.getId(), item.getPrice(), "park");
                    list.get(position).setChecked(false);

                }
            }
        });


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.park_item, null);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        KarenTextView dateText, priceText, cityText, startTimeText, endTimeText, streetText;
        AppCompatCheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.txt_date_item_park);
            priceText = itemView.findViewById(R.id.txt_price_item_park);
            cityText = itemView.findViewById(R.id.txt_city_item_park);
            startTimeText = itemView.findViewById(R.id.txt_start_item_park);
            endTimeText = itemView.findViewById(R.id.txt_end_item_park);
            streetText = itemView.findViewById(R.id.txt_street_item_park);
            checkBox = itemView.findViewById(R.id.park_check_item);


        }

    }

    /**
     * Stores the flag, gives every row the same checked flag and rebinds every row.
     */
    public void setSelectAll(boolean selectAll) {
        // Only the models change here, so no onTrue or onFalse call is sent. The rebind sets each
        // checkbox with its listener removed.
        this.selectAll = selectAll;
        for (ParkModel model : list) {
            model.setChecked(selectAll);
        }
        notifyDataSetChanged();
    }
}
