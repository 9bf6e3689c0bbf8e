/*
 * Declares the calls that build camera updates from a position, a coordinate, bounds, scroll
 * offsets or zoom changes. Callers hold the returned wrapper only to pass it on, because this
 * interface offers no way to inspect or combine updates.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Every method crosses Binder, can throw RemoteException and is annotated non-null. Each returns a
 * IObjectWrapper, the type moveCamera and animateCamera on GoogleMapDelegate accept.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    @RecentlyNonNull
    IObjectWrapper newCameraPosition(@RecentlyNonNull CameraPosition cameraPosition) throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper newLatLng(@RecentlyNonNull LatLng latLng) throws RemoteException;

    /**
     * This variant pairs the bounds with a single int, while newLatLngBoundsWithSize takes the
     * same bounds with three ints. Because these ints carry no names, their order must be kept
     * exactly as declared.
     */
    @RecentlyNonNull
    IObjectWrapper newLatLngBounds(@RecentlyNonNull LatLngBounds latLngBounds, int i) throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper newLatLngBoundsWithSize(@RecentlyNonNull LatLngBounds latLngBounds, int i, int i2, int i3) throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper newLatLngZoom(@RecentlyNonNull LatLng latLng, float f) throws RemoteException;

    /**
     * The float pair is the only input, so how far the camera scrolls depends entirely on the
     * caller's values.
     */
    @RecentlyNonNull
    IObjectWrapper scrollBy(float f, float f2) throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper zoomBy(float f) throws RemoteException;

    /**
     * This call takes zoomBy's float amount plus integer x and y, so callers need both the amount
     * and a point.
     */
    @RecentlyNonNull
    IObjectWrapper zoomByWithFocus(float f, int x, int y) throws RemoteException;

    /**
     * zoomIn and zoomOut take no arguments, so the size of each step is decided entirely by the
     * implementation.
     */
    @RecentlyNonNull
    IObjectWrapper zoomIn() throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper zoomOut() throws RemoteException;

    /**
     * zoomTo takes one float like zoomBy, so a swapped call compiles without complaint and only
     * behaves differently at run time.
     */
    @RecentlyNonNull
    IObjectWrapper zoomTo(float f) throws RemoteException;
}
