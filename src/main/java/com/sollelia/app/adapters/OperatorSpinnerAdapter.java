/*
 * Spinner adapter that shows each operator entry as an image, using the drawable whose resource
 * name equals the entry's string. The closed spinner and its drop-down share one row builder.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sollelia.app.R;

public class OperatorSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private String[] operators;



    public OperatorSpinnerAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.operators = objects;
    }


    /**
     * Reuses convertView when one is given. The drop-down passes a null parent, so its rows are
     * inflated without a root.
     */
    private View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (parent == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.oprator_spinner, null);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.oprator_spinner, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.operator_spinner_img);
        String opratorName = operators[position];
        // getIdentifier looks the name up at run time, e.g. entry "abc" resolves to
        // R.drawable.abc. It returns 0 when no drawable has that name.
        int drawableRes = context.getResources().getIdentifier(opratorName, "drawable", context.getPackageName());
        imageView.setImageResource(drawableRes);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Passes null instead of parent, which selects the no-root inflate branch.
        return initView(position, convertView, null);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }
}
