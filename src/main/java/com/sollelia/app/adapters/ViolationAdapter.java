package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.ViolationModel;
import com.sollelia.app.utilities.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists car fines with a checkbox each. One fine is paid at a time, so ticking a row unticks the
 * others and reports its bill id, pay id and amount, in that order, to the DatasCallback;
 * unticking it reports "0" for all three, which the screen reads as nothing chosen. The state is
 * kept on each ViolationModel.
 */
public class ViolationAdapter extends RecyclerView.Adapter<ViolationAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ViolationModel> list;
    private DatasCallback callback;

    public ViolationAdapter(Context context, ArrayList<ViolationModel> list, DatasCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ViolationModel item = list.get(position);

        holder.descriptionText.setText(item.getDescription());
        // The server's "yyyy-MM-dd HH:mm:ss" is shown as a Jalali date and time, as the other lists do.
        try {
            holder.dateText.setText(Tools.calcTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(item.getOcourDate()), true));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.locationText.setText(item.getCity() + " - " + item.getLocation());
        holder.priceText.setText(Tools.formatPriceToFarsi(item.getAmount()) + " ریال");

        // The listener is detached while the stored state is restored, so binding reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                for (ViolationModel other : list)
                    other.setChecked(false);
                item.setChecked(true);
                callback.onDataInserted(item.getBillId(), item.getPayId(), item.getAmount());
            } else {
                item.setChecked(false);
                callback.onDataInserted("0", "0", "0");
            }
            // Rebinds the rows so that a formerly ticked one shows unticked.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.violation_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText, dateText, locationText, priceText;
        AppCompatCheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.txt_description_item_violation);
            dateText = itemView.findViewById(R.id.txt_date_item_violation);
            locationText = itemView.findViewById(R.id.txt_location_item_violation);
            priceText = itemView.findViewById(R.id.txt_price_item_violation);
            checkBox = itemView.findViewById(R.id.violation_check_item);
        }
    }
}
