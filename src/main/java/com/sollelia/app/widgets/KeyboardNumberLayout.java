package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The passcode screens' number pad, built in code: rows 1 2 3, 4 5 6, 7 8 9 and a last row of
 * clear, 0 and delete, labelled with Persian digits. A digit key hands its label to
 * onKeyborardNumberClick; the clear key hands its own label, which the screens take as "empty the
 * passcode"; the delete key calls onKeyborardNumberClickDelete.
 */
public class KeyboardNumberLayout extends LinearLayout {

    private static final String CLEAR = "پاک";
    private static final String DELETE = "حذف";

    public interface OnButtonClickListener {

        void onKeyborardNumberClick(String number);

        void onKeyborardNumberClickDelete();
    }

    private final List<OnButtonClickListener> listeners = new ArrayList<>();

    public KeyboardNumberLayout(Context context) {
        super(context);
        init();
    }

    public KeyboardNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        String[][] rows = {{"۱", "۲", "۳"}, {"۴", "۵", "۶"}, {"۷", "۸", "۹"}, {CLEAR, "۰", DELETE}};
        for (String[] labels : rows) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (final String label : labels) {
                Button key = new KarenButton(getContext());
                key.setText(label);
                key.setOnClickListener(v -> {
                    for (OnButtonClickListener listener : listeners) {
                        if (label.equals(DELETE))
                            listener.onKeyborardNumberClickDelete();
                        else
                            listener.onKeyborardNumberClick(label);
                    }
                });
                row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void addOnButtonClickListener(OnButtonClickListener listener) {
        listeners.add(listener);
    }
}
