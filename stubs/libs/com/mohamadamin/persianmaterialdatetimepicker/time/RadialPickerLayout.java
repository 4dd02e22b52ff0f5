/* Stand-in for PersianMaterialDateTimePicker's RadialPickerLayout (not served by any registry here):
 * the view that TimePickerDialog hands to the app's OnTimeSetListener. Here a plain row of an hour
 * and a minute NumberPicker. */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class RadialPickerLayout extends LinearLayout {

    final NumberPicker hourPicker;
    final NumberPicker minutePicker;

    RadialPickerLayout(Context context, int hourOfDay, int minute) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hourOfDay);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);
        addView(hourPicker);
        addView(minutePicker);
    }
}
