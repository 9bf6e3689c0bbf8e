// Stand-in for com.google.android.gms.maps.model.CameraPosition: where the map camera looks, and how close.
package com.google.android.gms.maps.model;

/**
 * Carries no tilt or bearing, unlike the library's CameraPosition.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
