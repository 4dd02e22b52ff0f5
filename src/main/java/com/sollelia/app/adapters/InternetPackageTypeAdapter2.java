/*
 * Shows the package types as a flat RecyclerView list, one row per group, instead of an expandable
 * list. Each row shows the group's name, looked up through PackageGroup, in a large font. Tapping
 * a row passes the group's position to the DataCallback as decimal text. The constructor casts the
 * context to Activity and keeps the list it is given, so changes to that list appear once the
 * adapter is notified.
 */
package com.sollelia.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.data.PackageGroup;
import com.sollelia.app.widgets.KarenTextView;

import java.util.ArrayList;

public class InternetPackageTypeAdapter2 extends RecyclerView.Adapter<InternetPackageTypeAdapter2.InternetPackageTypeViewHolder> {

    private Activity context;
    private DataCallback dataCallback;
    private ArrayList<PackageGroup> packageGroupSparseArray = new ArrayList<PackageGroup>();

    public InternetPackageTypeAdapter2(Context context, ArrayList<PackageGroup> packageGroupSparseArray, DataCallback dataCallback) {
        // Anything other than an Activity throws a ClassCastException here.
        this.context = (Activity) context;
        this.packageGroupSparseArray = packageGroupSparseArray;
        this.dataCallback = dataCallback;
    }

    @Override
    public int getItemCount() {
        return packageGroupSparseArray.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InternetPackageTypeViewHolder viewHolder, final int position) {
        viewHolder.titleText.setText(PackageGroup.getPackageTypeNameId(context, packageGroupSparseArray.get(position).getGroupTitle()));
        // The dimension is read in pixels and set with COMPLEX_UNIT_PX, so it is not scaled twice.
        viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_font_size_xlarge));
        viewHolder.chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, so group 2 is reported as "2". If
                // the list changes without a rebind, the old index is reported.
                dataCallback.onDataInserted(String.valueOf(position));

            }
        });
    }

    @NonNull
    @Override
    public InternetPackageTypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the RecyclerView without attaching, so the layout's own size params
        // apply.
        View view = LayoutInflater.from(context).inflate(R.layout.internet_item, viewGroup, false);
        InternetPackageTypeViewHolder viewHolder = new InternetPackageTypeViewHolder(view);
        return viewHolder;
    }

    public class InternetPackageTypeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout chargeLayout;
        KarenTextView titleText;

        public InternetPackageTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = (KarenTextView) itemView.findViewById(R.id.title);
            chargeLayout = (LinearLayout) itemView.findViewById(R.id.lnl_charge_3g);
        }
    }
}
