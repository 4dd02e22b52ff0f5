package com.sollelia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The app's text field with suggestions: an AppCompatAutoCompleteTextView drawn in the app's font
 * (see KarenTextView), which opens its list of suggestions (the user's saved entries) when touched.
 */
public class KarenAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public KarenAutoCompleteTextView(Context context) {
        super(context);
        KarenTextView.applyFont(this);
        setMyDefaultTouchListener();
    }

    public KarenAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KarenTextView.applyFont(this);
        setMyDefaultTouchListener();
    }

    /**
     * Puts back the field's own touch listener, which opens the suggestions on a touch, in place of
     * one that a screen set for a while (Statics.activateSuggestion).
     */
    public void setMyDefaultTouchListener() {
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null)
                showDropDown();
            return false;
        });
    }
}
