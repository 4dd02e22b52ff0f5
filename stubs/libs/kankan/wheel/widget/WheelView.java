/* Stand-in for kankan android-wheel's WheelView (not served by any registry here): written from
 * the app's callers (PurchaseSimcardActivity, PurchaseSimcardInitiateActivity), with the members
 * they use. It is a NumberPicker, since activity_purchase_simcard serves both
 * PurchaseSimcardActivity (which casts these views to WheelView) and PurchaseSimcardActivity2
 * (which uses the same views as NumberPickers). */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A scrolling picker over an adapter's items: the item index is the picker's value, and each row
 * shows the text that the adapter writes into its item view.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(textOf(adapter.getItem(i, null, this)));
        }
        // The old displayed values must go before the range shrinks below their length.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(count > 0 ? texts : null);
        setWrapSelectorWheel(false);
    }

    /** The picker always shows three rows (the current item and its neighbours), as callers ask. */
    public void setVisibleItems(int count) {
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Selects index, kept within the adapter's items. */
    public void setCurrentItem(int index) {
        setValue(index);
    }

    /** The first text in an item view. */
    private static CharSequence textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CharSequence text = textOf(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
