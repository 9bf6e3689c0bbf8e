/*
 * Returns a boolean that MarkerClickListenerStub writes back into the reply.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import c.e.a.c.j.l.h0;

public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(h0 marker) throws RemoteException;
}
