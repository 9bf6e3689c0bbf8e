// Stand-in for com.google.android.gms.maps.CameraUpdateFactory: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Needs no prior MapsInitializer call, unlike the library.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng must not be null");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
