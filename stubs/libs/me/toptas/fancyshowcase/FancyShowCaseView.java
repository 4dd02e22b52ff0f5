/* Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not served by any registry here):
 * written from the app's callers, with the members they use. A plain full-screen overlay on the
 * activity's decor view: a coloured veil with a clear circle around the focused view and a title;
 * a tap removes it and tells the DismissListener. */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {

    private final Activity activity;
    private View focusView;
    private double focusCircleRadiusFactor = 1.0;
    private DismissListener dismissListener;
    private final Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path veil = new Path();
    private final int[] focusLocation = new int[2];
    private final int[] ownLocation = new int[2];

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(v -> hide());
    }

    /** Adds the overlay on top of the activity's content. */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay and reports the dismissal. */
    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * The veil covers the whole view except a circle around the focused view, whose radius is
     * half the view's diagonal times the radius factor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        veil.reset();
        veil.setFillType(Path.FillType.EVEN_ODD);
        veil.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.isShown()) {
            focusView.getLocationInWindow(focusLocation);
            getLocationInWindow(ownLocation);
            float cx = focusLocation[0] - ownLocation[0] + focusView.getWidth() / 2f;
            float cy = focusLocation[1] - ownLocation[1] + focusView.getHeight() / 2f;
            float radius = (float) (Math.hypot(focusView.getWidth(), focusView.getHeight()) / 2
                    * focusCircleRadiusFactor);
            veil.addCircle(cx, cy, radius, Path.Direction.CW);
        }
        canvas.drawPath(veil, veilPaint);
    }

    public static class Builder {

        private final Activity activity;
        private String title;
        private int backgroundColor = Color.argb(200, 0, 0, 0);
        private double focusCircleRadiusFactor = 1.0;
        private View focusView;
        private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        private float titleSize = 20;
        private int titleGravity = Gravity.CENTER;
        private DismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** The veil's colour, as a colour value. */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            this.focusCircleRadiusFactor = factor;
            return this;
        }

        /** The view to leave clear; null shows the veil alone. */
        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        /** size in the given TypedValue unit (2 is sp). */
        public Builder titleSize(int size, int unit) {
            this.titleSize = size;
            this.titleSizeUnit = unit;
            return this;
        }

        public Builder titleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            FancyShowCaseView view = new FancyShowCaseView(activity);
            view.focusView = focusView;
            view.focusCircleRadiusFactor = focusCircleRadiusFactor;
            view.dismissListener = dismissListener;
            view.veilPaint.setColor(backgroundColor);

            Context context = activity;
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(titleSizeUnit, titleSize);
            titleView.setGravity(titleGravity);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    context.getResources().getDisplayMetrics());
            titleView.setPadding(padding, padding, padding, padding);
            view.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
