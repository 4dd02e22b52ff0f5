/* Stand-in for kankan android-wheel's AbstractWheelTextAdapter (not served by any registry here):
 * written from the app's callers (CustomWheelTextAdapter), with the members they use. */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds the view of a wheel item from an item layout, writing {@link #getItemText(int)} into the
 * TextView that has the given id inside it.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private final int itemResource;
    private final int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** Number of items the wheel can show. */
    public abstract int getItemsCount();

    /** Text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    /**
     * The item's view: convertView when given, else a new one inflated from the item layout.
     * Returns null for an index outside 0..getItemsCount()-1.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = view.findViewById(itemTextResource);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }
}
