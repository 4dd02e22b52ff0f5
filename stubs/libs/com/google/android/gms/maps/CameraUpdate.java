/* Plain stand-in for Google Maps' CameraUpdate (play-services-maps is dropped from the build: it draws and
 * calls back only through the Google Play services app, which no machine here has). Written from
 * the app's callers, with the members they use. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new centre and, when zoom is not null, a new zoom level. */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
