package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading overlay that a screen shows (setVisibility) while a request runs: it dims what lies
 * under it, takes the touches meant for those views, and spins a ProgressBar in its centre. The
 * spinner is its own, so the layout gives it no children.
 */
public class ProgressbarContainer extends FrameLayout {

    public ProgressbarContainer(Context context) {
        super(context);
        init();
    }

    public ProgressbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0x66000000);
        // Clickable, so taps on the overlay don't reach the screen below.
        setClickable(true);
        addView(new ProgressBar(getContext()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
