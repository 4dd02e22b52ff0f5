/* Plain stand-in for Google Maps' OnMapReadyCallback (play-services-maps is dropped from the build: it draws and
 * calls back only through the Google Play services app, which no machine here has). Written from
 * the app's callers, with the members they use. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
