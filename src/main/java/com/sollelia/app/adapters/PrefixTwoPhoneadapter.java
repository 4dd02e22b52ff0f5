/*
 * Lists prefix strings from an array and reports the chosen row's index as text through
 * DataCallback. A key of 1 also makes the adapter send one report of index 0 on its own, so the
 * receiver starts with the first prefix chosen without a tap.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;

public class PrefixTwoPhoneadapter extends RecyclerView.Adapter<PrefixTwoPhoneadapter.ViewHolder> {


    private Context context;
    private String[] preFixes;
    private com.sollelia.app.bizlayer.DataCallback dataCallback;
    /**
     * Only the value 1 has an effect: it makes the first bind report index 0 once.
     */
    private int key;


    public PrefixTwoPhoneadapter(Context context, String[] preFixes, DataCallback dataCallback, int key) {
        this.context = context;
        this.preFixes = preFixes;
        this.dataCallback = dataCallback;
        this.key = key;
    }

    @Override
    public int getItemCount() {
        return preFixes.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PrefixTwoPhoneadapter.ViewHolder holder, int position) {

        holder.txtPrefix.setText(preFixes[position]);
        // With key 1 this fires once, on the first bind, so the receiver sees "0" before any click;
        // later binds on scroll and rebind report nothing.
        if (key == 1) {
            key = 0;
            dataCallback.onDataInserted(String.valueOf(0));
        }

        // Each bind replaces the listener on the reused text view, so a tap reports the position
        // of the latest bind; for example, a tap on the third row sends "2".
        holder.txtPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onDataInserted(String.valueOf(position));
            }
        });
    }

    @NonNull
    @Override
    public PrefixTwoPhoneadapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is inflated against the parent without being attached, because
        // RecyclerView adds the returned view itself.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.perfix_simcart_item, parent, false);
        return new PrefixTwoPhoneadapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtPrefix;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Taps are handled on this text view and not on itemView, so only a tap that lands on
            // the prefix text is reported.
            txtPrefix = itemView.findViewById(R.id.txt_prefix);
        }
    }
}
