/* Stand-in for kankan android-wheel's WheelView (not served by any registry here): written from
 * the app's callers (PurchaseSimcardActivity, PurchaseSimcardInitiateActivity), with the members
 * they use. */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker: shows the current item in the middle with its neighbours above and below.
 * Dragging up or down turns the wheel one item per item height; tapping a neighbour selects it.
 */
public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;

    private final int touchSlop;
    private float downY;
    private float lastStepY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        rebuild();
    }

    /** How many rows are shown; the current item is the middle one. */
    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects index, kept within the adapter's items; the wheel is redrawn around it. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            currentItem = index;
            rebuild();
        }
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int offset = -half; offset <= half; offset++) {
            final int index = currentItem + offset;
            View item = index >= 0 && index < adapter.getItemsCount()
                    ? adapter.getItem(index, null, this) : null;
            if (item == null) {
                // Keeps the current item in the middle at the ends of the list.
                item = new View(getContext());
                item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
                item.setLayoutParams(lp);
                item.setAlpha(offset == 0 ? 1f : 0.4f);
                item.setOnClickListener(v -> setCurrentItem(index));
            }
            addView(item);
        }
    }

    private float itemHeight() {
        return getChildCount() > 0 && getHeight() > 0 ? (float) getHeight() / getChildCount() : 48f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastStepY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastStepY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings the earlier items into the middle.
                int steps = (int) ((ev.getY() - lastStepY) / itemHeight());
                if (steps != 0) {
                    lastStepY += steps * itemHeight();
                    setCurrentItem(currentItem - steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
