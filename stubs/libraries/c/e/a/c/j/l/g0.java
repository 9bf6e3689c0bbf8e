// Stand-in for the Maps SDK's internal marker delegate stub (an obfuscated internal class, kept under its short name
// by maps.internal's marker listener stubs): X0 turns a received binder into the marker delegate, the local object
// when the binder is one, else a proxy to the remote one.
package c.e.a.c.j.l;

import android.os.IBinder;
import android.os.IInterface;

public abstract class g0 extends l implements h0 {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IMarkerDelegate";

    protected g0() {
        super(DESCRIPTOR);
    }

    public static h0 X0(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof h0 ? (h0) local : new Proxy(binder);
    }

    private static final class Proxy extends a_2 implements h0 {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
