/*
 * Receives marker clicks. For code 1 it converts the incoming strong binder with g0.X0, asks
 * onMarkerClick for a boolean, and writes that boolean into the reply.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.g0;
import c.e.a.c.j.l.l;
import c.e.a.c.j.l.m_2;

public abstract class MarkerClickListenerStub extends l implements OnMarkerClickListener {
    public MarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Any other code returns false and leaves the reply empty.
        if (code != 1) {
            return false;
        }
        boolean handled = onMarkerClick(g0.X0(parcel.readStrongBinder()));
        parcel2.writeNoException();
        // The boolean follows writeNoException, so the caller reads the exception header before
        // the result. Reversing the two writes would misalign the reply.
        m_2.b(parcel2, handled);
        return true;
    }
}
