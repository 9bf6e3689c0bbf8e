// Stand-in for com.google.android.gms.location.FusedLocationProviderClient: the last known location is the newest
// fix the platform LocationManager holds from any of its providers (null when it holds none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return Tasks.forResult(null);
        }
        try {
            Location newest = null;
            // The library gives Play services' fused estimate; this takes the newest
            // getLastKnownLocation fix by time over all platform providers.
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
