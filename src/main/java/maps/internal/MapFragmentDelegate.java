/*
 * Remote contract for a fragment-hosted map. It offers the GoogleMapDelegate at once through
 * getMap or later through getMapAsync, the view as an IObjectWrapper, and lifecycle calls that
 * mirror GoogleMapDelegate's.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapFragmentDelegate extends IInterface {
    @RecentlyNonNull
    GoogleMapDelegate getMap() throws RemoteException;

    /**
     * The view crosses this interface as an opaque non-null wrapper rather than a typed view.
     */
    @RecentlyNonNull
    IObjectWrapper getView() throws RemoteException;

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

    /**
     * The callback here is unannotated, unlike the lifecycle Bundles.
     */
    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
