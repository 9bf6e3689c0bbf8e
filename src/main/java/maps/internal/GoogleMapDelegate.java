/*
 * Remote contract for a single map. It covers overlay creation, camera control, state reads and
 * toggles, lifecycle forwarding, listener registration and snapshots, and every call can fail with
 * RemoteException. Camera moves accept the IObjectWrapper values that CameraUpdateFactoryDelegate
 * produces. getProjection hands out a ProjectionDelegate for converting between screen and
 * coordinate forms. The lifecycle methods share their names and Bundle parameters with
 * MapFragmentDelegate and MapViewDelegate, so a host can forward each event to whichever delegate
 * it holds.
 */
package maps.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import javax.annotation.Nullable;

public interface GoogleMapDelegate extends IInterface {
    /**
     * Each add method takes one options value and returns a handle of a different type, and the
     * handle types are not interchangeable.
     */
    c.e.a.c.j.l.h_2 addCircle(c.e.a.c.l.r.h0 circleOptions) throws RemoteException;

    c.e.a.c.j.l.b_2 addGroundOverlay(c.e.a.c.l.r.v groundOverlayOptions) throws RemoteException;

    c.e.a.c.j.l.y addMarker(MarkerOptions markerOptions) throws RemoteException;

    c.e.a.c.j.l.e_2 addPolygon(c.e.a.c.l.r.x polygonOptions) throws RemoteException;

    c.e.a.c.j.l.h0 addPolyline(c.e.a.c.l.r.r polylineOptions) throws RemoteException;

    c.e.a.c.j.l.v addTileOverlay(c.e.a.c.l.r.f_2 tileOverlayOptions) throws RemoteException;

    void animateCamera(@RecentlyNonNull IObjectWrapper cameraUpdate) throws RemoteException;

    void animateCameraWithCallback(IObjectWrapper cameraUpdate, @Nullable c.e.a.c.l.q.q1 callback) throws RemoteException;

    /**
     * This variant puts an int between the update and the callback, and the argument order must
     * stay as declared.
     */
    void animateCameraWithDuration(IObjectWrapper cameraUpdate, int i, @Nullable c.e.a.c.l.q.q1 callback) throws RemoteException;

    /**
     * clear and clearOverlays are both parameterless removals that differ only in name, so callers
     * must choose deliberately.
     */
    void clear() throws RemoteException;

    void clearOverlays() throws RemoteException;

    /**
     * getCameraPosition is annotated non-null, so callers need no null check on the returned
     * position.
     */
    @RecentlyNonNull
    CameraPosition getCameraPosition() throws RemoteException;

    c.e.a.c.j.l.b0 getMapCenter() throws RemoteException;

    int getMapType() throws RemoteException;

    /**
     * getMaxZoomLevel and getMinZoomLevel read floats, while the writers are named
     * setMaxZoomPreference and setMinZoomPreference. Because the names differ, these are not plain
     * getter and setter pairs.
     */
    float getMaxZoomLevel() throws RemoteException;

    float getMinZoomLevel() throws RemoteException;

    @RecentlyNonNull
    Location getMyLocation() throws RemoteException;

    @RecentlyNonNull
    ProjectionDelegate getProjection() throws RemoteException;

    @RecentlyNonNull
    c.e.a.c.l.q.j_2 getUiSettings() throws RemoteException;

    /**
     * Unlike getMap on the fragment and view delegates, this call hands the map over later through
     * OnMapReadyCallback. MapReadyCallbackStub implements that callback and passes null there when
     * it reads a null binder.
     */
    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;

    boolean isBuildingsEnabled() throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    boolean isIndoorEnabled() throws RemoteException;

    boolean isMyLocationEnabled() throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    /**
     * moveCamera accepts the same non-null IObjectWrapper as animateCamera, so one update value
     * can go to either method.
     */
    void moveCamera(@RecentlyNonNull IObjectWrapper cameraUpdate) throws RemoteException;

    /**
     * Like the other lifecycle methods, onCreate, onEnterAmbient and onSaveInstanceState require a
     * non-null Bundle.
     */
    void onCreate(@RecentlyNonNull Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onEnterAmbient(@RecentlyNonNull Bundle bundle) throws RemoteException;

    void onExitAmbient() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(@RecentlyNonNull Bundle bundle) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void setBuildingsEnabled(boolean z) throws RemoteException;

    void setCameraTargetBounds(@Nullable LatLngBounds latLngBounds) throws RemoteException;

    void setCompassEnabled(boolean z) throws RemoteException;

    void setContentDescription(@Nullable String description) throws RemoteException;

    /**
     * setIndoorEnabled and setMapStyle return a boolean, unlike the other setters, so their result
     * is worth checking.
     */
    boolean setIndoorEnabled(boolean z) throws RemoteException;

    boolean setMapStyle(@Nullable c.e.a.c.l.r.p mapStyleOptions) throws RemoteException;

    /**
     * setMapType takes the same int type that getMapType returns.
     */
    void setMapType(int i) throws RemoteException;

    void setMaxZoomPreference(float f) throws RemoteException;

    void setMinZoomPreference(float f) throws RemoteException;

    void setMyLocationEnabled(boolean z) throws RemoteException;

    void setOnCameraChangeListener(@Nullable OnCameraChangeListener onCameraChangeListener) throws RemoteException;

    /**
     * OnCameraIdleListener is implemented by CameraIdleListenerStub, which delivers call code 1 as
     * onCameraIdle.
     */
    void setOnCameraIdleListener(@Nullable OnCameraIdleListener onCameraIdleListener) throws RemoteException;

    void setOnCameraMoveStartedListener(@Nullable OnCameraMoveStartedListener onCameraMoveStartedListener) throws RemoteException;

    void setOnCircleClickListener(@Nullable c.e.a.c.l.q.k2 listener) throws RemoteException;

    void setOnGroundOverlayClickListener(@Nullable c.e.a.c.l.q.m2 listener) throws RemoteException;

    void setOnIndoorStateChangeListener(@Nullable c.e.a.c.l.q.o listener) throws RemoteException;

    void setOnInfoWindowClickListener(@Nullable c.e.a.c.l.q.q listener) throws RemoteException;

    void setOnInfoWindowCloseListener(@Nullable c.e.a.c.l.q.s listener) throws RemoteException;

    void setOnInfoWindowLongClickListener(@Nullable c.e.a.c.l.q.u listener) throws RemoteException;

    void setOnMapClickListener(@Nullable c.e.a.c.l.q.y listener) throws RemoteException;

    /**
     * This setter takes an ActivatableDelegate rather than a listener interface, unlike its
     * neighbours.
     */
    void setOnMapDoubleTapListener(@Nullable ActivatableDelegate activatableDelegate) throws RemoteException;

    void setOnMapLoadedCallback(@Nullable c.e.a.c.l.q.i2 callback) throws RemoteException;

    void setOnMapLongClickListener(@Nullable OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    /**
     * OnMarkerClickListener returns a boolean, which MarkerClickListenerStub writes back into its
     * reply.
     */
    void setOnMarkerClickListener(@Nullable OnMarkerClickListener onMarkerClickListener) throws RemoteException;

    void setOnMarkerDragListener(@Nullable c.e.a.c.l.q.i0 listener) throws RemoteException;

    void setOnMarkerInfoWindowListener(@Nullable c.e.a.c.l.q.v1 listener) throws RemoteException;

    void setOnMyLocationButtonClickListener(@Nullable c.e.a.c.l.q.k0 listener) throws RemoteException;

    void setOnMyLocationClickListener(@Nullable c.e.a.c.l.q.p0 listener) throws RemoteException;

    void setOnMyLocationListener(@Nullable c.e.a.c.l.q.m0 listener) throws RemoteException;

    void setOnPoiClickListener(@Nullable c.e.a.c.l.q.r0 listener) throws RemoteException;

    void setOnPolygonClickListener(@Nullable c.e.a.c.l.q.t0 listener) throws RemoteException;

    void setOnPolylineClickListener(@Nullable c.e.a.c.l.q.v0 listener) throws RemoteException;

    /**
     * The four ints carry no names, so their order must be kept exactly as declared.
     */
    void setPadding(int i, int i2, int i3, int i4) throws RemoteException;

    void setTrafficEnabled(boolean z) throws RemoteException;

    void snapshot(c.e.a.c.l.q.i1 callback) throws RemoteException;

    void snapshotWithBitmap(c.e.a.c.l.q.i1 callback, @Nullable IObjectWrapper bitmap) throws RemoteException;

    void stopAnimation() throws RemoteException;

    /**
     * Despite the on prefix, this method and onCameraMoveCanceledListener are setters. Each takes
     * a nullable listener and returns nothing.
     */
    void onCameraMoveListener(@Nullable OnCameraMoveListener cameraMoveListener) throws RemoteException;

    void onCameraMoveCanceledListener(@Nullable OnCameraMoveCanceledListener cameraMoveCanceledListener) throws RemoteException;
}
