/*
 * Shows each string of a plate array as one list row and reports a tapped row to the DatasCallback
 * as its index in text form. The callback gets only the index, so the receiver has to look the
 * plate up in its own copy of the array.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;

public class PlateAdapter extends RecyclerView.Adapter<PlateAdapter.ViewHolder> {

    /**
     * The row count and the row texts are read straight from this array at every call, so the list
     * shows whatever the array holds when it is bound.
     */
    private String[] plates;
    private Context activity;
    private DatasCallback callback;

    public PlateAdapter(Context activity, String[] plates, DatasCallback callback) {
        this.activity = activity;
        this.plates = plates;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return plates.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PlateAdapter.ViewHolder holder, int position) {
        holder.plateText.setText(plates[position]);

        holder.plateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is sent as a decimal string; for example, a tap on the fourth row
                // sends "3".
                String pos = String.valueOf(position);
                callback.onDataInserted(pos);
            }
        });
    }

    @NonNull
    @Override
    public PlateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.plate_item, parent, false);
        return new PlateAdapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout plateLayout;
        TextView plateText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once for each holder here, so a bind only has to set the
            // text and the listener.
            plateText = itemView.findViewById(R.id.txt_plate);
            plateLayout = itemView.findViewById(R.id.layout);
        }
    }
}
