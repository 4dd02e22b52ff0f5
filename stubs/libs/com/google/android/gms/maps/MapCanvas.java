/* Part of the plain stand-in for Google Maps (play-services-maps is dropped from the build: it draws
 * and calls back only through the Google Play services app, which no machine here has): the view
 * that the map fragments show. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws a {@link GoogleMap} in Web Mercator: a plain background with the tile grid and the markers,
 * each icon standing on its point. A drag pans the camera; a tap on a marker goes to the marker
 * click listener (the map centres on it unless the listener returns true); a tap elsewhere or a
 * long press goes to the map click or long click listener with the point under the finger.
 */
class MapCanvas extends View {

    /** Size of one tile at zoom 0, in dp. */
    private static final float TILE_DP = 256f;

    private final GoogleMap map;
    private final Paint gridPaint = new Paint();
    private final GestureDetector gestures;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        gridPaint.setColor(Color.rgb(215, 210, 200));
        gridPaint.setStrokeWidth(1f);
        setBackgroundColor(Color.rgb(236, 232, 224));
        // Bound at once, so that the map reaches the location service before it is on screen.
        map.bind(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.target = toLatLng(getWidth() / 2f + dx, getHeight() / 2f + dy);
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        map.unbind();
        super.onDetachedFromWindow();
    }

    private double worldSize() {
        return TILE_DP * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
    }

    /** World pixel x, y of a point at the current zoom. */
    private double[] project(LatLng p) {
        double size = worldSize();
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    /** The point under view position x, y. */
    private LatLng toLatLng(float x, float y) {
        double size = worldSize();
        double[] centre = project(map.target);
        double wx = centre[0] + x - getWidth() / 2.0;
        double wy = Math.max(0, Math.min(size, centre[1] + y - getHeight() / 2.0));
        double lng = wx / size * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / size)));
        return new LatLng(lat, lng);
    }

    /** View position of a point. */
    private float[] toScreen(LatLng p) {
        double[] centre = project(map.target);
        double[] world = project(p);
        return new float[]{(float) (world[0] - centre[0] + getWidth() / 2.0),
                (float) (world[1] - centre[1] + getHeight() / 2.0)};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        // The last marker added is drawn on top, so it is hit first.
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Drawable icon = iconAt(marker);
            if (icon != null && icon.getBounds().contains((int) x, (int) y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    map.target = marker.getPosition();
                    invalidate();
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(toLatLng(x, y));
        }
    }

    /** The marker's icon with its bounds set: centred on the point horizontally, above it. */
    private Drawable iconAt(Marker marker) {
        if (marker.getPosition() == null) {
            return null;
        }
        Drawable icon = marker.getIcon().loadDrawable(getContext());
        if (icon == null) {
            return null;
        }
        float[] at = toScreen(marker.getPosition());
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        int left = Math.round(at[0] - w / 2f);
        int top = Math.round(at[1] - h);
        icon.setBounds(left, top, left + w, top + h);
        return icon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tile grid, so that panning shows.
        double tile = TILE_DP * getResources().getDisplayMetrics().density;
        double[] centre = project(map.target);
        double originX = getWidth() / 2.0 - centre[0];
        double originY = getHeight() / 2.0 - centre[1];
        for (double x = ((originX % tile) + tile) % tile; x < getWidth(); x += tile) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), gridPaint);
        }
        for (double y = ((originY % tile) + tile) % tile; y < getHeight(); y += tile) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, gridPaint);
        }
        for (Marker marker : map.markers) {
            Drawable icon = iconAt(marker);
            if (icon != null) {
                float[] at = toScreen(marker.getPosition());
                canvas.save();
                canvas.rotate(marker.getRotation(), at[0], at[1]);
                icon.draw(canvas);
                canvas.restore();
            }
        }
    }
}
