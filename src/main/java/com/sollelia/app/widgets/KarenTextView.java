package com.sollelia.app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view: an AppCompatTextView drawn in the app's font.
 */
public class KarenTextView extends AppCompatTextView {

    public KarenTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public KarenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /**
     * Sets the app's font, the asset fonts/IRAN Sans.ttf loaded as the screens load it, keeping the
     * style (bold, italic) that the layout gave the view.
     */
    static void applyFont(TextView view) {
        Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/IRAN Sans.ttf");
        Typeface current = view.getTypeface();
        view.setTypeface(font, current == null ? Typeface.NORMAL : current.getStyle());
    }
}
