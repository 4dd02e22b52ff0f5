/*
 * Feeds a RecyclerView's main menu. Each position i takes its label from itemString, its text
 * colour from mainItemsColor and its icon from mainItemsIcons, and its background cycles through
 * six entries of itemBackground. A counter badge appears when notificationCounts holds a positive
 * value in the slot that matches the row's label. setNotificationCounts only swaps the array, so
 * new counts show when rows are next bound. Tapping a row sends its position, as a string, to the
 * DataCallback given at construction.
 */
package com.sollelia.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.widgets.KarenTextView;

import org.jetbrains.annotations.NotNull;

public class AdapterMainRecyclerView extends RecyclerView.Adapter<AdapterMainRecyclerView.ViewHolderMainPositionList> {
    private Context context;
    private Animation fadeout;

    private String[] itemString;

    private TypedArray mainItemsIcons;
    private TypedArray itemBackground;
    private int[] mainItemsColor;
    /**
     * Indexed by slot, not by row. Slot 0 is the shop label, and slots 1 to 5 are the charge,
     * internet, bill, car and SIM labels in that order, so a non-empty array needs six entries
     * when all these labels are listed.
     */
    private int[] notificationCounts;

    private DataCallback positionDataCallback;
    /**
     * These labels are matched exactly against itemString entries in onBindViewHolder to choose a
     * counter slot; a label spelled any other way gets no badge.
     */
    private final String typeCharge = "خرید شارژ";
    private final String typeInternet = "شارژ اینترنت";
    private final String typeBill = "استعلام قبوض";
    private final String typeCar = "خدمات خودرو";
    private final String typeSim = "سیم کارت";
    private final String typeShop = "فروشگاه من";

    /**
     * The arrays and TypedArrays are stored by reference. itemString, mainItemsColor and
     * mainItemsIcons are all read at the same position i, while itemBackground is read at i % 6.
     */
    public AdapterMainRecyclerView(Context context, String[] itemString, TypedArray mainItemsIcons, int[] mainItemsColor, TypedArray itemBackground, int[] notifcationCounts, DataCallback dataCallback) {
        this.context = context;
        this.itemString = itemString;
        this.itemBackground = itemBackground;
        this.mainItemsIcons = mainItemsIcons;
        this.mainItemsColor = mainItemsColor;
        this.positionDataCallback = dataCallback;
        fadeout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        this.notificationCounts = notifcationCounts;
    }

    @Override
    public int getItemCount() {
        return itemString.length;
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the label's hash, so two rows with equal labels get the same id.
        return itemString[i].hashCode();
    }

    public int[] getNotificationCounts() {
        return notificationCounts;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewHolderMainPositionList holder, int i) {
        // Hidden first on every bind because a recycled holder may still show the previous row's
        // badge; it becomes visible again only when a matching slot is positive.
        holder.counter.setVisibility(View.GONE);
        // A null or empty counts array skips the switch, so every counter stays hidden.
        if(notificationCounts != null && notificationCounts.length !=0){
            // Example: a row whose label equals typeInternet reads notificationCounts[2]; with
            // counts {0, 3, 7, 0, 0, 0} its badge shows 7, and a row with typeCharge shows 3.
            switch (itemString[i]){
                case typeCharge:
                    // Only a positive count makes the counter visible. Zero or a negative count
                    // leaves the counter hidden.
                    if(notificationCounts[1] > 0){
                        holder.counter.setVisibility(View.VISIBLE);
                        holder.counter.setText(String.valueOf(notificationCounts[1]));
                    }
                    break;
                case typeInternet:
                    if(notificationCounts[2] > 0){
                        holder.counter.setVisibility(View.VISIBLE);
                        holder.counter.setText(String.valueOf(notificationCounts[2]));
                    }
                    break;
                case typeBill:
                    if(notificationCounts[3] > 0){
                        holder.counter.setVisibility(View.VISIBLE);
                        holder.counter.setText(String.valueOf(notificationCounts[3]));
                    }
                    break;
                case typeCar:
                    if(notificationCounts[4] > 0){
                        holder.counter.setVisibility(View.VISIBLE);
                        holder.counter.setText(String.valueOf(notificationCounts[4]));
                    }
                    break;
                case typeSim:
                    if(notificationCounts[5] > 0){
                        holder.counter.setVisibility(View.VISIBLE);
                        holder.counter.setText(String.valueOf(notificationCounts[5]));
                    }
                    break;
                // The shop label reads slot 0 even though it is the last case here, so the slot
                // order differs from the case order.
                case typeShop:
                    if(notificationCounts[0] > 0){
                        holder.counter.setVisibility(View.VISIBLE);
                        holder.counter.setText(String.valueOf(notificationCounts[0]));
                    }
                    break;
            }
        }
        holder.title.setText(itemString[i]);
        holder.title.setTextColor(mainItemsColor[i]);
        // i % 6 repeats the six backgrounds: position 7 gives index 1 and so uses the same
        // background as position 1. -1 is the fallback when the entry holds no resource.
        holder.icon.setBackgroundResource(itemBackground.getResourceId(i % 6, -1));
        // Unlike the background, the icon is indexed by i directly, with no wrapping.
        holder.icon.setImageResource(mainItemsIcons.getResourceId(i, -1));
        // The lambda captures the bind-time value of i and sends it as a decimal string, for
        // example "4" for the fifth row.
        holder.container.setOnClickListener(view -> positionDataCallback.onDataInserted((String.valueOf(i))));
    }

    @NotNull
    @Override
    public ViewHolderMainPositionList onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies layout params for the inflated root.
        View view = LayoutInflater.from(context).inflate(R.layout.main_menu_item, viewGroup, false);
        return new ViewHolderMainPositionList(view);
    }

    public void setNotificationCounts(int[] notificationCounts) {
        this.notificationCounts = notificationCounts;
    }

    /**
     * Looks up the four views of main_menu_item once per holder; counter is the badge that
     * onBindViewHolder shows or hides.
     */
    class ViewHolderMainPositionList extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout container;
        KarenTextView counter;

        ViewHolderMainPositionList(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.img_icon_item);
            this.title = (TextView) itemView.findViewById(R.id.tv_title_item);
            container = itemView.findViewById(R.id.liner_item);
            counter = itemView.findViewById(R.id.txt_counter);
        }
    }
}
