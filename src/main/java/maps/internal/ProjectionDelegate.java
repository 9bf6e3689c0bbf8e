package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import c.e.a.c.h.d_2;
import c.e.a.c.l.r.k0;

import com.google.android.gms.maps.model.LatLng;

/**
 * The two screen methods mirror each other's types: d_2 to LatLng, and LatLng to d_2.
 */
public interface ProjectionDelegate extends IInterface {
    @RecentlyNonNull
    LatLng fromScreenLocation(@RecentlyNonNull d_2 iObjectWrapper) throws RemoteException;

    @RecentlyNonNull
    k0 getVisibleRegion() throws RemoteException;

    @RecentlyNonNull
    d_2 toScreenLocation(@RecentlyNonNull LatLng latLng) throws RemoteException;
}
