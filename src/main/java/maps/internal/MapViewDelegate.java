/*
 * Remote contract for a view-hosted map. initialize receives a wrapper, optional GoogleMapOptions
 * and a Bundle. onCreateView returns the view as an IObjectWrapper, and the map is reached through
 * getMap or getMapAsync. Beyond the lifecycle calls it shares with MapFragmentDelegate, it adds
 * initialize, isCreated, onCreateView and onDestroyView.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

public interface MapViewDelegate extends IInterface {
    @RecentlyNonNull
    GoogleMapDelegate getMap() throws RemoteException;

    void initialize(@RecentlyNonNull IObjectWrapper iObjectWrapper, @Nullable GoogleMapOptions googleMapOptions, @RecentlyNonNull Bundle bundle) throws RemoteException;

    /**
     * isCreated reports a boolean that callers can query without changing any state.
     */
    boolean isCreated() throws RemoteException;

    void onCreate(@RecentlyNonNull Bundle bundle) throws RemoteException;

    @RecentlyNonNull
    IObjectWrapper onCreateView(@RecentlyNonNull IObjectWrapper iObjectWrapper, @RecentlyNonNull IObjectWrapper iObjectWrapper2, @RecentlyNonNull Bundle bundle) throws RemoteException;

    /**
     * onDestroyView is separate from onDestroy, so a view can be torn down while the delegate
     * itself remains.
     */
    void onDestroyView() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onEnterAmbient(@RecentlyNonNull Bundle bundle) throws RemoteException;

    void onExitAmbient() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(@RecentlyNonNull Bundle bundle) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
