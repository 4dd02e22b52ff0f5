/*
 * Lists every data type key from Statics in a ListView, showing each key's display name beside a
 * switch that turns storing for that type on or off through Statics. Tapping a row opens
 * InputDataListActivity for that type and then runs the window animations, which requires the
 * context to be a CSActivity.
 */
package com.sollelia.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.activities.InputDataListActivity;
import com.sollelia.app.data.Statics;

public class ManageDataTypeAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The keys are read once when the adapter is created, and every position indexes into this
     * array.
     */
    String[] dataTypes = Statics.getDataTypes();

    public ManageDataTypeAdapter(Context cntx){
        context = cntx;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataTypes.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the display name rather than the raw key.
        return Statics.getDataTypeName(context, dataTypes[i]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View myView;
        // Inflates only when no recycled view is offered; otherwise the old row is rebound below.
        if(view == null) {
            new View(context);
            myView = inflater.inflate(R.layout.manage_datatype_item, null);
        }
        else{
            myView = view;
        }

        ((TextView)myView.findViewById(R.id.datatype_item_txt)).setText(Statics.getDataTypeName(context, dataTypes[position]));

        final Switch toggle = (Switch) myView.findViewById(R.id.datatype_switch);
        toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_UP the switch has not flipped yet, so the negated current state is the
                // value it is about to take. Returning false lets the switch then handle the touch
                // and toggle itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Statics.activateDataStoring(toggle.isChecked() == false, dataTypes[position]);
                    toggle.setChecked(toggle.isChecked());
                }
                return false;
            }
        });
        // This runs after the listener is attached. setChecked does not fire the touch listener,
        // so restoring the stored state on a recycled row writes nothing back to Statics.
        toggle.setChecked(Statics.isActivatedDataStoring(dataTypes[position]));

        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, InputDataListActivity.class);
                i.putExtra("data_type", dataTypes[position]);
                context.startActivity(i);
                ((CSActivity)context).setupWindowAnimations();
            }
        });

        return myView;
    }

}
