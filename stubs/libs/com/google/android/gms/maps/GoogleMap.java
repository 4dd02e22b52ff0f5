/* Plain stand-in for Google Maps' GoogleMap (play-services-maps is dropped from the build: it draws and
 * calls back only through the Google Play services app, which no machine here has). Written from
 * the app's callers, with the members they use. */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: markers, camera, style, layers and listeners. {@link MapCanvas} draws it and
 * turns taps, long presses and drags into the listeners' calls and camera moves. The user's
 * location comes from Android's LocationManager.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returns true when the app handled the click; otherwise the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2f;
    private MapStyleOptions style;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();

    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    /** The view showing this map, null until the fragment's view is made. */
    private MapCanvas canvas;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private boolean listeningToLocation;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        redraw();
    }

    /** Moves at once; the plain view has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style; returns false when its text is not a JSON array of style rules. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.style = style;
        return true;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** Turns the location layer on or off; the app asks for the permissions first. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        updateLocationUpdates();
    }

    /**
     * The newest last-known fix of the enabled providers, or null while the location layer is off,
     * the map has no view yet, or no provider has a fix.
     */
    @SuppressLint("MissingPermission")
    public Location getMyLocation() {
        LocationManager manager = locationManager();
        if (!myLocationEnabled || manager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    void bind(MapCanvas canvas) {
        this.canvas = canvas;
        updateLocationUpdates();
    }

    void unbind() {
        stopLocationUpdates();
        canvas = null;
    }

    private LocationManager locationManager() {
        return canvas == null ? null
                : (LocationManager) canvas.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location updates run while the layer is on, a listener is set and the map has a view. */
    @SuppressLint("MissingPermission")
    private void updateLocationUpdates() {
        LocationManager manager = locationManager();
        boolean wanted = myLocationEnabled && myLocationChangeListener != null && manager != null;
        if (wanted && !listeningToLocation) {
            try {
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 1000L, 0f, locationListener,
                            Looper.getMainLooper());
                }
                listeningToLocation = true;
            } catch (SecurityException e) {
                listeningToLocation = false;
            }
        } else if (!wanted) {
            stopLocationUpdates();
        }
    }

    private void stopLocationUpdates() {
        LocationManager manager = locationManager();
        if (listeningToLocation && manager != null) {
            manager.removeUpdates(locationListener);
        }
        listeningToLocation = false;
    }

    private void redraw() {
        if (canvas != null) {
            canvas.invalidate();
        }
    }
}
