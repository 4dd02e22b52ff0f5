/* Plain stand-in for Google Maps' CameraUpdateFactory (play-services-maps is dropped from the build: it draws and
 * calls back only through the Google Play services app, which no machine here has). Written from
 * the app's callers, with the members they use. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on latLng, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
