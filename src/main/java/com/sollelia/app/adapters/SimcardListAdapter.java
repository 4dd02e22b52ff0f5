/*
 * Binds a list of SimcardProduct entries to simcard_item rows in a RecyclerView, showing each
 * entry's amount and cell number. The caller supplies the list and the DataCallback. A tap on a
 * row reports that row's index through the callback as a string, and the caller maps it back to
 * its own list.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;

public class SimcardListAdapter extends RecyclerView.Adapter<SimcardListAdapter.SimViewHolder> {
    private Context context;


    private LayoutInflater inflater;

    /**
     * Holds the caller's list by reference; changes the caller makes later show only after it
     * notifies the adapter.
     */
    private ArrayList<SimcardProduct> simcardProducts;
    private DataCallback positionDataCallback;

    public SimcardListAdapter(Context context, ArrayList<SimcardProduct> simcards, DataCallback dataCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.simcardProducts = simcards;
        this.positionDataCallback = dataCallback;
    }

    @Override
    public int getItemCount() {
        return this.simcardProducts.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull SimViewHolder holder, @SuppressLint("RecyclerView") int position) {
        SimcardProduct simcard = this.simcardProducts.get(position);

        String amount = simcard.getAmount();
        // The amount goes through Tools.formatPriceToFarsi and then gets the currency word
        // appended after a space.
        holder.tvAmount.setText(Tools.formatPriceToFarsi(String.valueOf(amount)) + " ریال");

        // A "0" is put in front of the cell number and a space after it, so a stored 912 shows as
        // "0912 ".
        holder.tvChargeType.setText("0" + simcard.getCellNumber() + " ");

        // The index is captured when the row is bound; if items move without a rebind, the
        // callback reports the old index.
        holder.rltContainer.setOnClickListener(view -> {
            positionDataCallback.onDataInserted(String.valueOf(position));
        });
    }


    @NonNull
    @Override
    public SimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.simcard_item, parent, false);
        return new SimViewHolder(view);
    }

    public class SimViewHolder extends RecyclerView.ViewHolder {

        public TextView tvAmount, tvChargeType;
        private RelativeLayout rltContainer;

        public SimViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.crd_charges_tv_amount);
            tvChargeType = itemView.findViewById(R.id.crd_charges_tv_type);
            rltContainer = itemView.findViewById(R.id.rlt_charge_container);
        }
    }
}
