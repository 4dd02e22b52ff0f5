/*
 * Provides a snackbar-style bar built from the snack_layout view instead of the stock snackbar
 * content. make inflates the view and pairs it with a callback that scales it vertically in and
 * out. It also strips the bar's padding and sets the duration. The setText overloads then fill the
 * text view found by its id.
 */
package com.sollelia.app.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.sollelia.app.R;
import com.sollelia.app.widgets.KarenTextView;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
    protected CustomSnackbar(@NonNull ViewGroup parent, @NonNull View content, @NonNull com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    private static class ContentViewCallback implements com.google.android.material.snackbar.ContentViewCallback {

        private View content;

        public ContentViewCallback(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Grows the content to full vertical scale, using the delay and duration the base bar
            // supplies.
            content.animate().scaleY(1f).setDuration(duration).setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            content.animate().scaleY(0f).setDuration(duration).setStartDelay(delay);

        }
    }

    public static CustomSnackbar make(ViewGroup parent, int duration) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching, because the base bar adds the view to its own container.
        final View content = inflater.inflate(R.layout.snack_layout, parent, false);
        final ContentViewCallback contentViewCallback = new ContentViewCallback(content);
        final CustomSnackbar snackbar = new CustomSnackbar(parent, content, contentViewCallback);
        snackbar.getView().setPadding(0, 0, 0, 0);
        snackbar.setDuration(duration);
        return snackbar;
    }

    public CustomSnackbar setText(CharSequence text) {
        TextView textView = getView().findViewById(R.id.snackbar_text);
        textView.setText(text);
        // A CharSequence argument such as a Spanned picks this overload, which also turns the text
        // upside down by 180 degrees. A String argument picks the overload below instead.
        textView.setRotation(180);
        return this;
    }

    public CustomSnackbar setText(String text) {
        // The view is cast to KarenTextView here, so any other view type under that id throws
        // ClassCastException.
        KarenTextView karenTextView = getView().findViewById(R.id.snackbar_text);
        karenTextView.setText(text);
        return this;
    }
}
