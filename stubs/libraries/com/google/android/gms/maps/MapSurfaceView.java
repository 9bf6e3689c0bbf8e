// Part of the Google Maps stand-in: the view a SupportMapFragment shows. It draws a plain background and the markers
// at their Web Mercator places around the camera target, and pans the camera when dragged.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

class MapSurfaceView extends View {
    private static final double TILE_DP = 256.0;

    final GoogleMap map = new GoogleMap(this);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Runnable> onLaidOut = new ArrayList<>();
    private boolean laidOut;
    private float lastX;
    private float lastY;

    MapSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xED));
        pinPaint.setColor(Color.rgb(0xEA, 0x43, 0x35));
    }

    /** Runs the action once the view has a size (at once, posted, when it already has one). */
    void whenLaidOut(Runnable action) {
        if (action == null) {
            return;
        }
        if (laidOut) {
            post(action);
        } else {
            onLaidOut.add(action);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && right > left && bottom > top) {
            laidOut = true;
            for (Runnable action : onLaidOut) {
                post(action);
            }
            onLaidOut.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags pan the camera; unlike the library's map there is no pinch or
        // double-tap zoom, no fling, and no rotation or tilt.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                CameraPosition camera = map.getCameraPosition();
                double scale = worldSizePx(camera.zoom);
                double x = mercatorX(camera.target) * scale - (event.getX() - lastX);
                double y = mercatorY(camera.target) * scale - (event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                map.dragTo(fromMercator(x / scale, y / scale));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No map tiles are drawn, only the background colour and the markers; a marker without an
        // icon is a plain circle whose bottom touches its point, not the library's default pin.
        CameraPosition camera = map.getCameraPosition();
        double scale = worldSizePx(camera.zoom);
        double cx = mercatorX(camera.target) * scale;
        double cy = mercatorY(camera.target) * scale;
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers()) {
            float x = (float) (getWidth() / 2.0 + mercatorX(marker.getPosition()) * scale - cx);
            float y = (float) (getHeight() / 2.0 + mercatorY(marker.getPosition()) * scale - cy);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().bitmap();
            if (icon != null) {
                // anchored at the middle of its bottom edge
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y - radius, radius, pinPaint);
            }
        }
    }

    private double worldSizePx(float zoom) {
        return TILE_DP * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMercator(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }
}
