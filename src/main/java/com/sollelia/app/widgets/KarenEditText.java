package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field: an AppCompatEditText drawn in the app's font (see KarenTextView).
 */
public class KarenEditText extends AppCompatEditText {

    public KarenEditText(Context context) {
        super(context);
        KarenTextView.applyFont(this);
    }

    public KarenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        KarenTextView.applyFont(this);
    }
}
