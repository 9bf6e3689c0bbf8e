/*
 * Receives the panorama delegate, which is null when StreetViewPanoramaReadyCallbackStub reads a
 * null binder.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnStreetViewPanoramaReadyCallback extends IInterface {
    void onStreetViewPanoramaReady(StreetViewPanoramaDelegate streetViewPanoramaDelegate) throws RemoteException;
}
