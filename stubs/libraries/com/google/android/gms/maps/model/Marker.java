// Stand-in for com.google.android.gms.maps.model.Marker: a marker on a map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The map stand-in draws no info windows. */
    public void showInfoWindow() {
    }
}
