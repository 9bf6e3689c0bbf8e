package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import c.e.a.c.j.l.h0;

/**
 * Told when a marker's drag starts (i), moves (m4) and ends (p0); {@link MarkerDragListenerStub}
 * dispatches calls 1, 2 and 3 to them.
 */
public interface i0 extends IInterface {
    void i(h0 marker) throws RemoteException;

    void m4(h0 marker) throws RemoteException;

    void p0(h0 marker) throws RemoteException;
}
