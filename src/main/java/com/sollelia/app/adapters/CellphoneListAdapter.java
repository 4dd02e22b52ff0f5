/*
 * Lists saved phone numbers from BillIdModel entries, shown with Persian digits. Row actions go to
 * a DatasCallback as five strings: number, getOp value, action, position and SIM type. The edit
 * icon sends "-1" in every slot except the action "clickTitle" and the position. Tapping the
 * number sends "click" and the delete icon sends "delete", each with the model's own data.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.BillIdModel;
import com.sollelia.app.utilities.Tools;

import java.util.List;

public class CellphoneListAdapter extends RecyclerView.Adapter<CellphoneListAdapter.CellphoneViewHolder> {

    Context context;
    List<BillIdModel> items;
    DatasCallback callback;

    public CellphoneListAdapter(Context context, List<BillIdModel> items, DatasCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CellphoneViewHolder holder, int position) {
        BillIdModel model = items.get(position);
        // The Persian digits are for display only; the callbacks below pass the unconverted
        // getCellNo value.
        holder.txtNumber.setText(Tools.changeEnNumToFaNum(model.getCellNo()));

        // An empty title is replaced by "..." before the digits are converted; equalsIgnoreCase is
        // called on getTitle, so the title must not be null.
        holder.txtTitle.setText(Tools.changeEnNumToFaNum(model.getTitle().equalsIgnoreCase("") ? "..." : model.getTitle()));
        holder.img_edit_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "-1" fills the slots this action does not use, so the receiver tells it apart by
                // "clickTitle" in the third argument.
                callback.onDataInserted("-1", "-1", "clickTitle", String.valueOf(position), "-1");

            }
        });
        holder.txtNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model and position are captured at bind time; when the row is rebound to another
                // item, new listeners replace these.
                callback.onDataInserted(model.getCellNo(), model.getOp(), "click", String.valueOf(position), model.getSimType());
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDataInserted(model.getCellNo(), model.getOp(), "delete", String.valueOf(position), model.getSimType());
            }
        });
    }

    @NonNull
    @Override
    public CellphoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies layout params for the inflated root.
        View view = LayoutInflater.from(context).inflate(R.layout.cellphone_item, parent, false);
        return new CellphoneViewHolder(view);
    }

    public class CellphoneViewHolder extends RecyclerView.ViewHolder {

        private TextView txtNumber;
        private ImageView imgDelete;
        private TextView txtTitle;
        private ImageView img_edit_bill;

        public CellphoneViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            img_edit_bill = (ImageView) itemView.findViewById(R.id.img_edit_bill);
        }
    }
}
