package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import c.e.a.c.h.d_2;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Every method crosses Binder, can throw RemoteException and is annotated non-null. Each returns a
 * d_2, the type moveCamera and animateCamera on GoogleMapDelegate accept.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    @RecentlyNonNull
    d_2 newCameraPosition(@RecentlyNonNull CameraPosition cameraPosition) throws RemoteException;

    @RecentlyNonNull
    d_2 newLatLng(@RecentlyNonNull LatLng latLng) throws RemoteException;

    @RecentlyNonNull
    d_2 newLatLngBounds(@RecentlyNonNull LatLngBounds latLngBounds, int i) throws RemoteException;

    @RecentlyNonNull
    d_2 newLatLngBoundsWithSize(@RecentlyNonNull LatLngBounds latLngBounds, int i, int i2, int i3) throws RemoteException;

    @RecentlyNonNull
    d_2 newLatLngZoom(@RecentlyNonNull LatLng latLng, float f) throws RemoteException;

    @RecentlyNonNull
    d_2 scrollBy(float f, float f2) throws RemoteException;

    @RecentlyNonNull
    d_2 zoomBy(float f) throws RemoteException;

    /**
     * This is zoomBy with an added integer x and y.
     */
    @RecentlyNonNull
    d_2 zoomByWithFocus(float f, int x, int y) throws RemoteException;

    @RecentlyNonNull
    d_2 zoomIn() throws RemoteException;

    @RecentlyNonNull
    d_2 zoomOut() throws RemoteException;

    @RecentlyNonNull
    d_2 zoomTo(float f) throws RemoteException;
}
