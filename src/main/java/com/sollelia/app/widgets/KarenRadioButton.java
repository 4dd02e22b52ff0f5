package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The app's radio button: an AppCompatRadioButton drawn in the app's font (see KarenTextView).
 */
public class KarenRadioButton extends AppCompatRadioButton {

    public KarenRadioButton(Context context) {
        super(context);
        KarenTextView.applyFont(this);
    }

    public KarenRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        KarenTextView.applyFont(this);
    }
}
