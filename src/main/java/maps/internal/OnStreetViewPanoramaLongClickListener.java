/*
 * Receives a d0 value that StreetViewPanoramaLongClickListenerStub builds from the parcel with
 * d0.CREATOR.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import c.e.a.c.l.r.d0;

public interface OnStreetViewPanoramaLongClickListener extends IInterface {
    void onStreetViewPanoramaLongClick(d0 streetViewPanoramaOrientation) throws RemoteException;
}
