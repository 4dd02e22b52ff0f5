/*
 * Fills a ListView with purchased SIM card products through BaseAdapter. Every getView call
 * inflates a new row and sets its background from the static isSelected array. A long press turns
 * on multi-select, marks the row, shows the activity's buttons container and appends the product
 * id plus a dash to SimcardListActivity.selectedItemIds. In that mode, taps toggle selection and
 * edit the id string; otherwise a tap stores the position in SimcardListActivity.selectedIndex and
 * runs the activity's toggleProgressbarClickListener. Selection state lives in static fields here
 * and in the activity, so all instances share it.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.activities.SimcardListActivity;
import com.sollelia.app.data.SimcardProduct;
import com.sollelia.app.utilities.Tools;

import java.util.Arrays;
import java.util.List;

public class SimcardAdapter extends BaseAdapter {

    private Context context;
    private List<SimcardProduct> simCardItems;
    public static boolean[] isSelected;
    public static boolean multiSelectEnabled;

    public SimcardAdapter(Context context, List<SimcardProduct> simCardItems) {
        this.context = context;
        this.simCardItems = simCardItems;
    }

    @Override
    public int getCount() {
        return simCardItems.size();
    }

    @Override
    public Object getItem(int i) {
        return simCardItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first element equal to this item, so if two items are equal, both
        // report the position of the first.
        return simCardItems.indexOf(getItem(i));

    }

    @Override
    public int getViewTypeCount() {
        // Declares one view type per item, with at least 1 for an empty list; for example, 5 items
        // give 5 types.
        return getCount() != 0 ? getCount() : 1;
    }

    private static class ViewHolder {
        private LinearLayout simContainer;
        private LinearLayout itemBackground;
        private TextView ownerName;
        private TextView cellNumber;
        private TextView simType;
        private TextView simTime;
        private ImageView shareButton;

    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Sized at the first call and grown, keeping earlier selections, when the list gets longer.
        // The length check below guards positions added after that.
        if (isSelected == null) {
            isSelected = new boolean[simCardItems.size()];
        } else if (isSelected.length < simCardItems.size()) {
            isSelected = Arrays.copyOf(isSelected, simCardItems.size());
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GradientDrawable shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.rounded_trsansulant);
        GradientDrawable selectShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.selected_rounded_trsansulant);
        GradientDrawable consumedShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.consumed_rounded_trsansulant);

        // The passed-in recycled view is replaced by a fresh inflate on every call, so no row
        // state carries over.
        view = inflater.inflate(R.layout.sim_card_item, viewGroup, false);

        @SuppressLint("ViewHolder") ViewHolder holder = new ViewHolder();
        holder.itemBackground = (LinearLayout) view.findViewById(R.id.rl_sim_container);
        holder.ownerName = (TextView) view.findViewById(R.id.tv_owner_name);
        holder.cellNumber = (TextView) view.findViewById(R.id.tv_amount);
        holder.simType = (TextView) view.findViewById(R.id.tv_sim_type);
        holder.simTime = (TextView) view.findViewById(R.id.tv_sim_time);
        holder.simContainer = (LinearLayout) view.findViewById(R.id.sim_container);
        holder.shareButton = (ImageView) view.findViewById(R.id.iv_share);

        final SimcardProduct product = simCardItems.get(position);

        try {
            // Skips colouring for a position past the array, which would otherwise throw.
            if (isSelected.length > 0 && position < isSelected.length) {
                if (isSelected[position]) {
                    holder.itemBackground.setBackgroundDrawable(selectShape);
                } else {
                    holder.itemBackground.setBackgroundDrawable(shape);
                }
            }

            holder.ownerName.setText(product.getOwnerName());
            holder.cellNumber.setText(product.getCellNumber());
            holder.simType.setText(Tools.getSimCardTypeName(context, product.getSimType()));
            holder.simTime.setText(product.getPurchaseTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.simContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Acts only when multi-select is off, and returning true consumes the press so the
                // click listener does not also fire.
                if (!multiSelectEnabled) {
                    SimcardListActivity.buttonsContainer.setVisibility(View.VISIBLE);
                    multiSelectEnabled = true;
                    holder.itemBackground.setBackgroundDrawable(selectShape);
                    isSelected[position] = true;
                    // Each id is appended with a trailing dash, so selecting ids 12 then 2 adds
                    // "12-2-".
                    SimcardListActivity.selectedItemIds += simCardItems.get(position).getId() + "-";
                    SimcardListActivity.buttonsContainer.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        holder.simContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelectEnabled) {
                    if (isSelected[position]) {
                        isSelected[position] = false;
                        holder.itemBackground.setBackgroundDrawable(shape);
                        // Deselecting removes the whole id between its dashes (or at the start), so
                        // removing 2 from "-12-2-" leaves "-12-".
                        SimcardListActivity.selectedItemIds = SimcardListActivity.selectedItemIds.replaceAll("(^|-)" + simCardItems.get(position).getId() + "-", "$1");
                    } else {
                        isSelected[position] = true;
                        holder.itemBackground.setBackgroundDrawable(selectShape);
                        SimcardListActivity.selectedItemIds += simCardItems.get(position).getId() + "-";
                    }
                } else {
                    // selectedIndex is set before the listener runs, so the activity can read
                    // which row was tapped.
                    SimcardListActivity.selectedIndex = position;
                    SimcardListActivity.toggleProgressbarClickListener.onClick(view);
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text comes from product.getString(context), after the app-name string
                // resource and a newline.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.karen_app) + "\n" + product.getString(context));
                context.startActivity(Intent.createChooser(shareIntent, "Share using ..."));
            }
        });

        // The holder is stored as the tag, but each call still builds a new holder for its new
        // view.
        view.setTag(holder);
        return view;
    }
}
