package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button: an AppCompatButton drawn in the app's font (see KarenTextView).
 */
public class KarenButton extends AppCompatButton {

    public KarenButton(Context context) {
        super(context);
        KarenTextView.applyFont(this);
    }

    public KarenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        KarenTextView.applyFont(this);
    }
}
