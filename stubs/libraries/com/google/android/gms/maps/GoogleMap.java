// Stand-in for com.google.android.gms.maps.GoogleMap: the map of a SupportMapFragment, without map tiles. It keeps
// the camera and the markers; its view draws the markers where they fall (Web Mercator, 256 dp tiles) and moves the
// camera as the user drags it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapSurfaceView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private CancelableCallback pendingCallback;
    private Runnable pendingAnimation;

    GoogleMap(MapSurfaceView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.applyTo(camera));
    }

    /** The camera reaches its new place once durationMs has passed; a camera move before that cancels it. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition to = update.applyTo(camera);
        pendingCallback = callback;
        pendingAnimation = () -> {
            CancelableCallback done = pendingCallback;
            pendingAnimation = null;
            pendingCallback = null;
            setCamera(to);
            if (done != null) {
                done.onFinish();
            }
        };
        view.postDelayed(pendingAnimation, Math.max(0, durationMs));
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.whenLaidOut(callback == null ? null : callback::onMapLoaded);
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified for a marker.");
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    /** A drag by the user: stops a running animation. */
    void dragTo(LatLng target) {
        cancelAnimation();
        setCamera(new CameraPosition(target, camera.zoom));
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        view.invalidate();
    }

    private void cancelAnimation() {
        if (pendingAnimation != null) {
            view.removeCallbacks(pendingAnimation);
            CancelableCallback cancelled = pendingCallback;
            pendingAnimation = null;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }
}
