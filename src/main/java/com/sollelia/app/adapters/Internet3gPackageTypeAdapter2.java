/*
 * Lists the internet packages of one group in a RecyclerView, each row showing a description and a
 * price. Rows hold no selection state. Tapping a row's layout passes that row's position, as
 * decimal text, to the DataCallback, so the index refers to the list given to the constructor. The
 * constructor casts the context to Activity, so it must be given one.
 */
package com.sollelia.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.Internet3GProduct;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class Internet3gPackageTypeAdapter2 extends RecyclerView.Adapter<Internet3gPackageTypeAdapter2.ViewHolder> {

    private Activity context;
    private LayoutInflater inflater;
    private DataCallback dataCallback;
    private ArrayList<Internet3GProduct> internet3GProducts = new ArrayList<>();

    public Internet3gPackageTypeAdapter2(Context context, ArrayList<Internet3GProduct> internet3GProducts, DataCallback dataCallback) {
        // A context that is not an Activity throws a ClassCastException here.
        this.context = (Activity) context;
        this.internet3GProducts = internet3GProducts;
        this.dataCallback = dataCallback;
    }

    @Override
    public int getItemCount() {
        return internet3GProducts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // The original amount is turned into text, formatted, and followed by a currency suffix.
        viewHolder.amountText.setText(Tools.formatPriceToFarsi(String.valueOf(internet3GProducts.get(position).getOriginalAmount())) + " ریال");
        try {
            // If the description lookup fails, the error is printed and the title is left as it
            // was.
            viewHolder.titleText.setText(internet3GProducts.get(position).getDescription());
        }catch (Exception e){
            e.printStackTrace();
        }
        // The click reports the position captured at bind time, so position 3 is sent as "3". If
        // items move without a rebind, the old index is reported.
        viewHolder.chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCallback.onDataInserted(String.valueOf(position));

            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the row keeps the layout's own size
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.internet_child_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        KarenTextView titleText, amountText;
        LinearLayout chargeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = (KarenTextView) itemView.findViewById(R.id.title);
            amountText = (KarenTextView) itemView.findViewById(R.id.tv_amount);
            chargeLayout = (LinearLayout) itemView.findViewById(R.id.lnl_3g_charge);
        }
    }
}
