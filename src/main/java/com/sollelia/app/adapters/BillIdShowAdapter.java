/*
 * Lists saved bill or vehicle entries (BillIdModel) and sends row actions to a DatasCallback as a
 * position string plus an action code: "inquiry" for a row tap, "d" for delete and "u" for edit.
 * The pos string given at construction picks the display mode for the whole adapter. For "9" to
 * "12" a row shows a formatted plate, or the inquiry id, in the number field and hides the edit
 * icon and title. Any other value writes the inquiry id into its own field.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.data.BillIdModel;
import com.sollelia.app.utilities.Tools;

import java.util.ArrayList;

public class BillIdShowAdapter extends RecyclerView.Adapter<BillIdShowAdapter.BillIdViewHolder> {

    Context context;
    ArrayList<BillIdModel> items;
    DatasCallback callback;
    /**
     * Compared case-insensitively against "9", "10", "11" and "12" in onBindViewHolder; any other
     * value uses the plain inquiry-id layout.
     */
    private String pos;

    public BillIdShowAdapter(Context context, ArrayList<BillIdModel> items, String pos, DatasCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.pos = pos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BillIdViewHolder holder, final int position) {
        BillIdModel model = items.get(position);
        String number ;
        if (pos.equalsIgnoreCase("9") || pos.equalsIgnoreCase("10") || pos.equalsIgnoreCase("11") || pos.equalsIgnoreCase("12")) {
            if(null != model.getAddData()){
                // Example: addData "120534567" splits into "12", "05", "345" and "67", and becomes
                // "67  -  345  " + plaque_h2[4] + "  12". substring reads up to index 9, and
                // characters 2 to 4 must parse as an int.
                String carNumber = model.getAddData();
                String seriNumber = carNumber.substring(0, 2);
                String seriNumberMiddle = carNumber.substring(4, 7);
                String seriNumberLast = carNumber.substring(7, 9);
                // The stored index is 1-based, so subtracting one maps "01" to the first entry of
                // plaque_h2.
                int num = Integer.parseInt(carNumber.substring(2, 4)) - 1;
                String seriNumberChar = context.getResources().getStringArray(R.array.plaque_h2)[num];
                number = seriNumberLast + "  -  " + seriNumberMiddle + "  " + seriNumberChar + "  " + seriNumber;

               number  = Tools.replacePersianCharsWithLatinChars(number);
                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText(number);
            }else {
                holder.number.setVisibility(View.VISIBLE);

                // With no plate data, the inquiry id is shown; if that is also null, a fixed
                // message is shown instead.
                holder.number.setText(null != model.getInquiryId() ? model.getInquiryId() : "پلاک یا بارکد ثبت نشده است");
            }

            // The edit icon is hidden in plate modes, but its listener below is still attached.
            holder.imgEdit.setVisibility(View.GONE);

            holder.billTitle.setVisibility(View.GONE);
        } else {
            holder.inquiryId.setText(model.getInquiryId());;
        }
        // Runs in every mode. TextUtils.isEmpty treats null as empty, so a null or empty title
        // shows "...".
        holder.billTitle.setText(TextUtils.isEmpty(model.getTitle()) ? "..." : model.getTitle());
        holder.cellNumber.setText(model.getCellNo());
        // Each listener captures position at bind time; setOnClickListener replaces the listener a
        // recycled holder had before, so taps always report the current row.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDataInserted(String.valueOf(position), "d");
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDataInserted(String.valueOf(position), "inquiry");
            }
        });
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDataInserted(String.valueOf(position), "u");
            }
        });
    }

    @Override
    public BillIdViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.bill_id_item, viewGroup, false);
        return new BillIdViewHolder(view);
    }

    public class BillIdViewHolder extends RecyclerView.ViewHolder {

        TextView billTitle;
        TextView inquiryId;
        TextView cellNumber;
        private ImageView imgDelete;
        LinearLayout container;
        private ImageView imgEdit;
        TextView number;

        public BillIdViewHolder(View itemView) {
            super(itemView);
            billTitle = (TextView) itemView.findViewById(R.id.title_bill_txt);
            inquiryId = (TextView) itemView.findViewById(R.id.txt_inquiry_id);
            cellNumber = (TextView) itemView.findViewById(R.id.txt_cellnumber);
            container = itemView.findViewById(R.id.ll_tran_container);
            imgDelete = itemView.findViewById(R.id.item_delete_img);
            imgEdit = itemView.findViewById(R.id.img_edit_bill);
            number = itemView.findViewById(R.id.txt_number);
        }
    }
}
