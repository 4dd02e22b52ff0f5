/* Plain stand-in for Google Maps' BitmapDescriptor (play-services-maps is dropped from the build: it draws and
 * calls back only through the Google Play services app, which no machine here has). Written from
 * the app's callers, with the members they use. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/** A marker icon: a drawable resource, or (resource 0) the default round red pin. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The icon to draw, for the map view. */
    public Drawable loadDrawable(Context context) {
        if (resourceId != 0) {
            return context.getDrawable(resourceId);
        }
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(0xFFE53935);
        pin.setStroke(2, 0xFF8E0000);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics());
        pin.setSize(size, size);
        return pin;
    }
}
