/*
 * Lists TrafficModel entries in traffic_item rows, each with a date, a price and a checkbox.
 * Checking or unchecking a box calls CarServicesCallBack.onTrue or onFalse with the item's id, its
 * price and the tag "traffic". It also stores the state in the model, so a rebound row shows it
 * again. setSelectAll sets every model's flag at once and rebinds all rows.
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
import com.sollelia.app.data.TrafficModel;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrafficAdapter extends RecyclerView.Adapter<TrafficAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    private List<TrafficModel> list;

    private SimpleDateFormat simpleDateFormat;

    private CarServicesCallBack callBack;

    private boolean selectAll;

    public TrafficAdapter(Context context, List<TrafficModel> list, CarServicesCallBack callBack) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.callBack = callBack;
        // Matches the model's date once its "T" separator is replaced by a space. parse reads only
        // from the start of the text, so anything after the minutes, such as seconds, is ignored.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        selectAll = false;
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TrafficModel trafficModel = list.get(position);
        // If the date fails to parse, the exception also skips the price line, so both texts keep
        // whatever the inflated or recycled view already held.
        try {
            Date date = simpleDateFormat.parse(trafficModel.getDate().replace("T", " "));
            holder.dateText.setText(Tools.calcDateFarsi(date));
            holder.priceText.setText(Tools.formatPriceToFarsi(trafficModel.getPrice()) + " ریال");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (selectAll) {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
        }

        // The listener is removed before the state is set so that a recycled holder's old listener
        // doesn't fire the callback for this item. The model's flag decides the final state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(list.get(position).isChecked());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    callBack.onTrue(trafficModel.getId() , trafficModel.getPrice() , "traffic");
                    list.get(position).setChecked(true);
                }else{
                    callBack.onFalse(trafficModel.getId() ,trafficModel.getPrice() , "traffic");
                    list.get(position).setChecked(false);
                }
            }
        });

    }

    @NonNull
    @Override
    public TrafficAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflated without a parent, so the layout params on the XML root are not applied.
        View view = inflater.inflate(R.layout.traffic_item, null);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        KarenTextView dateText, priceText;
        AppCompatCheckBox checkBox;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.txt_date_item_traffic);
            priceText = itemView.findViewById(R.id.txt_price_item_traffic);

            checkBox = itemView.findViewById(R.id.traffic_check_item);
        }
    }

    /**
     * Rows are rebound with their listeners detached, so this bulk change calls neither onTrue nor
     * onFalse.
     */
    public void setSelectAll(boolean state) {
        selectAll = state;
        for (TrafficModel model : list) {
            model.setChecked(state);
        }
        notifyDataSetChanged();
    }
}
