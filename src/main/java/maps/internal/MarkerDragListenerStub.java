/*
 * Abstract receiver for three marker-drag codes. Codes 1, 2 and 3 each read one strong binder,
 * pass it through g0.X0 and call i, m4 and p0 in that order.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.g0;
import c.e.a.c.j.l.l;
import maps.internal.i0;

public abstract class MarkerDragListenerStub extends l implements i0 {
    public MarkerDragListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        if (code == 1) {
            i(g0.X0(parcel.readStrongBinder()));
        } else if (code == 2) {
            m4(g0.X0(parcel.readStrongBinder()));
        } else {
            // Only code 3 is left at this point, so anything else returns false without a reply.
            if (code != 3) {
                return false;
            }
            p0(g0.X0(parcel.readStrongBinder()));
        }
        // Every matched code shares this header, which is written only after its handler returns.
        parcel2.writeNoException();
        return true;
    }
}
