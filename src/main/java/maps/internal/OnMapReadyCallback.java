/*
 * Receives the map delegate, which may be null when the incoming binder is null.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnMapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMapDelegate) throws RemoteException;
}
