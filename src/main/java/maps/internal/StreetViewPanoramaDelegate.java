/*
 * Remote contract for a Street View panorama. It covers camera animation and reads, two-way
 * conversion between a wrapped object and a d0 orientation, location reads, gesture and
 * street-name toggles, listener registration, and several ways to set the displayed position.
 * Every call can fail with RemoteException. Listener setters accept null, while position setters
 * require a non-null LatLng.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.dynamic.IObjectWrapper;
import maps.internal.x0;
import maps.internal.z0;
import c.e.a.c.l.r.c0;
import c.e.a.c.l.r.d0;
import c.e.a.c.l.r.e0;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import javax.annotation.Nullable;

public interface StreetViewPanoramaDelegate extends IInterface {
    /**
     * animateTo is the only method here that takes a long, paired with a non-null camera.
     */
    void animateTo(@RecentlyNonNull StreetViewPanoramaCamera streetViewPanoramaCamera, long j) throws RemoteException;

    @RecentlyNonNull
    StreetViewPanoramaCamera getPanoramaCamera() throws RemoteException;

    @RecentlyNullable
    IObjectWrapper getPanoramaId(@RecentlyNonNull d0 streetViewPanoramaOrientation) throws RemoteException;

    @RecentlyNonNull
    c0 getPanoramaLocation() throws RemoteException;

    /**
     * This method is the reverse of getPanoramaId's types, mapping a wrapper to a d0, and it is
     * annotated non-null both ways.
     */
    @RecentlyNonNull
    d0 getStreetViewPanoramaOrientation(@RecentlyNonNull IObjectWrapper iObjectWrapper) throws RemoteException;

    boolean isPanningGesturesEnabled() throws RemoteException;

    boolean isStreetNamesEnabled() throws RemoteException;

    boolean isUserNavigationEnabled() throws RemoteException;

    boolean isZoomGesturesEnabled() throws RemoteException;

    /**
     * x0 and z0 listeners may be null, like the click and long-click listeners below.
     */
    void setOnStreetViewPanoramaCameraChangeListener(@Nullable x0 listener) throws RemoteException;

    void setOnStreetViewPanoramaChangeListener(@Nullable z0 listener) throws RemoteException;

    void setOnStreetViewPanoramaClickListener(@Nullable OnStreetViewPanoramaClickListener onStreetViewPanoramaClickListener) throws RemoteException;

    void setOnStreetViewPanoramaLongClickListener(@Nullable OnStreetViewPanoramaLongClickListener onStreetViewPanoramaLongClickListener) throws RemoteException;

    void setPanningGesturesEnabled(boolean z) throws RemoteException;

    /**
     * setPanoramaId takes a plain non-null String, not the IObjectWrapper that getPanoramaId
     * returns.
     */
    void setPanoramaId(@RecentlyNonNull String str) throws RemoteException;

    /**
     * The three variants that follow add a nullable e0, an int, or both to the required LatLng.
     * Callers pick the variant matching the extras they have.
     */
    void setPosition(@RecentlyNonNull LatLng latLng) throws RemoteException;

    void setPositionWithCallback(@RecentlyNonNull LatLng latLng, @Nullable e0 streetViewSource) throws RemoteException;

    void setPositionWithRadius(@RecentlyNonNull LatLng latLng, int i) throws RemoteException;

    void setPositionWithSource(@RecentlyNonNull LatLng latLng, int i, @Nullable e0 streetViewSource) throws RemoteException;

    void setStreetNamesEnabled(boolean z) throws RemoteException;

    void setUserNavigationEnabled(boolean z) throws RemoteException;

    void setZoomGesturesEnabled(boolean z) throws RemoteException;
}
