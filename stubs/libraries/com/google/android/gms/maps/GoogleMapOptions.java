// Stand-in for com.google.android.gms.maps.GoogleMapOptions: the options a map view starts with; only passed along.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
