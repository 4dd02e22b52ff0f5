/*
 * Shows a list of Ibans records in a RecyclerView. Each item_iban row shows the IBAN text, its
 * description and a 1-based row number. The constructor keeps the caller's list by reference, so
 * getItemCount and each bind read its current contents. Edit and delete taps are not handled here;
 * they go to the DatasCallback as the row position plus an action word, and the caller decides
 * what to do.
 */
package com.sollelia.app.karenAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.Ibans;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class IbansAdapter extends RecyclerView.Adapter<IbansAdapter.IbansViewHolder> {
    private ArrayList<Ibans> ibans;
    private Context context;
    private DatasCallback dataCallback;

    public IbansAdapter(Context context, ArrayList<Ibans> ibans, DatasCallback dataCallback) {
        this.context = context;
        this.ibans = ibans;
        this.dataCallback = dataCallback;
    }

    @Override
    public int getItemCount() {
        return ibans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull IbansViewHolder holder, int position) {
        // Each bind rewrites every text view, because a recycled holder still carries the previous
        // row's values.
        holder.tvIbans.setText(ibans.get(position).getIbans());
        holder.tvDescription.setText(ibans.get(position).getDescription());
        // Row number is the 0-based position plus one, so position 0 shows 1 and position 4 shows
        // 5.
        holder.tvCount.setText((position + 1) + "");

        // The position is captured when the row is bound, so the callback receives the index from
        // the last bind. After inserting or removing items, the caller must notify the adapter so
        // rows rebind with current indices.
        holder.imgEdit.setOnClickListener(v -> dataCallback.onDataInserted(String.valueOf(position), "edit"));
        holder.imgDelete.setOnClickListener(v -> dataCallback.onDataInserted(String.valueOf(position), "delete"));
    }

    @NonNull
    @Override
    public IbansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_iban, parent, false);
        return new IbansViewHolder(v);
    }

    class IbansViewHolder extends RecyclerView.ViewHolder {

        private KarenTextView tvIbans, tvDescription, tvCount;
        private ImageView imgDelete, imgEdit;

        IbansViewHolder(@NonNull View itemView) {
            super(itemView);

            tvIbans = itemView.findViewById(R.id.item_ibans_tv);
            tvDescription = itemView.findViewById(R.id.item_description_tv);
            tvCount = itemView.findViewById(R.id.item_description_count);
            imgDelete = itemView.findViewById(R.id.item_delete_img);
            imgEdit = itemView.findViewById(R.id.item_edit_img);
        }
    }
}
