/* Stand-in for PersianMaterialDateTimePicker's TimePickerDialog (not served by any registry here):
 * written from the app's callers, with the members they use. A plain dialog with an hour and a
 * minute picker. */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Picks a time of day. The hour is always offered as 0-23; the only caller asks for 24-hour mode.
 */
public class TimePickerDialog extends DialogFragment {

    /** Receives the picked hour (0-23) and minute when the user confirms. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private String title;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout pickers = new RadialPickerLayout(getActivity(), hourOfDay, minute);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(pickers)
                .setPositiveButton("تایید", (dialog, which) -> {
                    hourOfDay = pickers.hourPicker.getValue();
                    minute = pickers.minutePicker.getValue();
                    if (callback != null) {
                        callback.onTimeSet(pickers, hourOfDay, minute);
                    }
                })
                .setNegativeButton("انصراف", null)
                .create();
    }
}
