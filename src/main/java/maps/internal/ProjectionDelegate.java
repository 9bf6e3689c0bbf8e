package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.dynamic.IObjectWrapper;
import c.e.a.c.l.r.k0;

import com.google.android.gms.maps.model.LatLng;

/**
 * The two screen methods mirror each other's types: IObjectWrapper to LatLng, and LatLng to IObjectWrapper.
 */
public interface ProjectionDelegate extends IInterface {
    @RecentlyNonNull
    LatLng fromScreenLocation(@RecentlyNonNull IObjectWrapper iObjectWrapper) throws RemoteException;

    @RecentlyNonNull
    k0 getVisibleRegion() throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper toScreenLocation(@RecentlyNonNull LatLng latLng) throws RemoteException;
}
