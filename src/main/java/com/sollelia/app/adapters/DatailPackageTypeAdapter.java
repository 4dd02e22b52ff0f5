/*
 * Lists Internet3GProduct packages as rows with a description and a price in Persian digits, and
 * reports the tapped row's position as a string to a DataCallback. The constructor casts the
 * context to Activity to get its inflater, so it needs an Activity context.
 */
package com.sollelia.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.Internet3GProduct;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class DatailPackageTypeAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Internet3GProduct> internet3GProducts = new ArrayList<>();
    private DataCallback dataCallback;

    public DatailPackageTypeAdapter(Context context, ArrayList<Internet3GProduct> internet3GProducts, DataCallback dataCallback) {
        this.internet3GProducts = internet3GProducts;
        this.dataCallback = dataCallback;
        inflater = ((Activity) context).getLayoutInflater();

    }

    @Override
    public int getCount() {
        return internet3GProducts.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a product, so getItem callers receive an Integer.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // There is no holder, so every bind looks up the child views again, even on reused views.
        if (view == null) {
            view = inflater.inflate(R.layout.internet_child_item, parent, false);
        }
        TextView title = (KarenTextView) view.findViewById(R.id.title);
        KarenTextView tv_amount = view.findViewById(R.id.tv_amount);
        // The original amount is turned into a string, formatted by Tools.formatPriceToFarsi and
        // followed by a space and a fixed currency suffix.
        tv_amount.setText(Tools.formatPriceToFarsi(String.valueOf(internet3GProducts.get(position).getOriginalAmount())) + " ریال");
        LinearLayout lnlCharge = view.findViewById(R.id.lnl_3g_charge);
        // Any exception while reading the description is caught, and the title keeps whatever text
        // the view last showed.
        try {
            title.setText(internet3GProducts.get(position).getDescription());
        }catch (Exception e){

        }


        // position is final and captured, so the tap reports the bind-time index, for example "2"
        // for the third product.
        lnlCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onDataInserted(String.valueOf(position));
            }
        });
        return view;
    }

}
