/*
 * Lists purchased charge pins in a ListView with a share action and a multi-select mode whose
 * state is kept in static fields. Consumed pins get their own background, and the others show
 * selected or normal according to isSelected. A long press shows PinChargeListActivity's buttons,
 * turns on multi-select and selects the row. After that, taps toggle rows and keep
 * PinChargeListActivity.selectedItemIds, a string of ids each followed by a dash, in step with
 * isSelected. Outside multi-select, a tap records the row in selectedIndex and runs the activity's
 * toggleProgressbarClickListener.
 */
package com.sollelia.app.adapters;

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
import com.sollelia.app.activities.PinChargeListActivity;
import com.sollelia.app.data.PinCharge;
import com.sollelia.app.utilities.Tools;

import java.util.List;

public class PinChargeAdapter2 extends BaseAdapter {
    private Context context;
    private List<PinCharge> pinChargeItems;


    /**
     * Static, so PinChargeListActivity and every instance share one mode and one selection array.
     */
    public static boolean multiSelectEnabled;
    public static boolean[] isSelected;

    public PinChargeAdapter2(Context context, List<PinCharge> pinChargeItems) {
        this.context = context;
        this.pinChargeItems = pinChargeItems;
    }

    @Override
    public int getCount() {
        return pinChargeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return pinChargeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return pinChargeItems.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rebuilt at the current list size on the first row drawn after the array was set to null.
        if (isSelected == null){
            isSelected = new boolean[pinChargeItems.size()];
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The three backgrounds are loaded on each call and cast to GradientDrawable, so each
        // resource must be a shape drawable.
        final GradientDrawable normalDrawable = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.rounded_trsansulant);
        final GradientDrawable selectedDrawable = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.selected_rounded_trsansulant);
        final GradientDrawable consumedDrawable = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.consumed_rounded_trsansulant);

        // A new row is inflated every time and convertView is ignored, so the holder and listeners
        // are rebuilt on each call.
        convertView = inflater.inflate(R.layout.pin_charge_item2, parent, false);
        final ViewHolder holder = new ViewHolder();


        holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.rl_pin_container);
        holder.pinAmount = (TextView) convertView.findViewById(R.id.tv_pin_amount);
        holder.pinTime = (TextView) convertView.findViewById(R.id.tv_pin_time);
        holder.operatorIcon = (ImageView) convertView.findViewById(R.id.iv_operator);
        holder.chargePinContainer = (LinearLayout) convertView.findViewById(R.id.ll_charge_pin_container);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_share);

        final PinCharge pinCharge = pinChargeItems.get(position);

        // A consumed pin shows the consumed background even while selected.
        if (pinCharge.isConsumed()) {
            holder.itemBackground.setBackgroundDrawable(consumedDrawable);
        } else {

            /**
             * Shows the selected or normal background according to the isSelected array.
             */
            if (isSelected.length > 0 && position < isSelected.length) {
                if (isSelected[position]) {
                    holder.itemBackground.setBackgroundDrawable(selectedDrawable);
                } else {
                    holder.itemBackground.setBackgroundDrawable(normalDrawable);
                }
            }
        }


        // Builds the label string, a colon, the amount formatted by Tools.formatPriceToFarsi, and
        // the currency unit string.
        holder.pinAmount.setText(context.getString(com.sollelia.app.R.string.insert_paayment_price_label_fa) + " : " +
                Tools.formatPriceToFarsi("" + pinCharge.getAmount()) + " " + context.getString(com.sollelia.app.R.string.amount_unit_irr_fa));
        holder.pinTime.setText(pinCharge.getPurchaseTime());
        holder.operatorIcon.setImageResource(Tools.getOperatorLogoId(pinCharge.getOperatorType()));

        /**
         * this listener jump to share action.
         */
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shared text is the app name on one line and the pin's own getString text
                // below it, sent through the system chooser.
                String text = context.getString(R.string.karen_app) + "\n" + pinCharge.getString(context);


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");

                context.startActivity(Intent.createChooser(sendIntent, "Share using ..."));
            }
        });

        /**
         *  A long click enters multi-select mode and selects this item.
         */
        holder.chargePinContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!multiSelectEnabled) {
                    PinChargeListActivity.buttonsContainer.setVisibility(View.VISIBLE);
                    multiSelectEnabled = true;
                    holder.itemBackground.setBackgroundDrawable(selectedDrawable);
                    // Appends the id with its dash, e.g. "" becomes "5-". Taps append and remove
                    // ids in the same form.
                    isSelected[position] = true;
                    PinChargeListActivity.selectedItemIds = PinChargeListActivity.selectedItemIds + pinChargeItems.get(position).getId() + "-";
                    PinChargeListActivity.buttonsContainer.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the press, so the click listener does not then deselect
                // the row.
                return true;
            }
        });

        holder.chargePinContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelectEnabled) {

                    // Deselecting removes the whole id between its dashes (or at the start), so
                    // "-12-2-" becomes "-12-".
                    if (isSelected[position]) {
                        isSelected[position] = false;
                        holder.itemBackground.setBackgroundDrawable(normalDrawable);
                        PinChargeListActivity.selectedItemIds = PinChargeListActivity.selectedItemIds.replaceAll("(^|-)" + pinChargeItems.get(position).getId() + "-", "$1");
                    } else {
                        // Appends "id-", e.g. "12-" plus id 2 gives "12-2-".
                        isSelected[position] = true;
                        holder.itemBackground.setBackgroundDrawable(selectedDrawable);
                        PinChargeListActivity.selectedItemIds = PinChargeListActivity.selectedItemIds + pinChargeItems.get(position).getId() + "-";
                    }

                } else {
                    // selectedIndex is set before the listener runs, so the activity can read
                    // which row was tapped.
                    PinChargeListActivity.selectedIndex = position;
                    PinChargeListActivity.toggleProgressbarClickListener.onClick(view);
                }
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, or 1 for an empty list, since ListView rejects fewer than one.
        if (getCount() != 0)
            return getCount();
        return 1;
    }

    /**
     * The looked-up views of one row, stored as the row's tag.
     */
    private static class ViewHolder {
        private LinearLayout chargePinContainer;
        private LinearLayout itemBackground;
        private ImageView operatorIcon;
        private ImageView shareButton;
        private TextView pinAmount;
        private TextView pinTime;
    }
}
