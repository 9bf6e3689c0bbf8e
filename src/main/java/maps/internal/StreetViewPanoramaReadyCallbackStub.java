/*
 * Receives the panorama-ready call. For code 1 it reads a strong binder, turns it into a
 * StreetViewPanoramaDelegate and passes that delegate to onStreetViewPanoramaReady, which
 * subclasses implement.
 */
package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.l;
import maps.internal.j1;

public abstract class StreetViewPanoramaReadyCallbackStub extends l implements OnStreetViewPanoramaReadyCallback {
    public StreetViewPanoramaReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Codes other than 1 return false before anything is read.
        if (code != 1) {
            return false;
        }
        IBinder binder = parcel.readStrongBinder();
        StreetViewPanoramaDelegate streetViewPanoramaDelegate;
        // A null binder yields a null delegate, so onStreetViewPanoramaReady must accept null.
        if (binder == null) {
            streetViewPanoramaDelegate = null;
        } else {
            // Use the local implementation if there is one, otherwise wrap the remote binder
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            // A local object that is not a StreetViewPanoramaDelegate fails the instanceof test,
            // so its binder is wrapped in j1 like a remote binder.
            streetViewPanoramaDelegate = localInterface instanceof StreetViewPanoramaDelegate ? (StreetViewPanoramaDelegate) localInterface : new j1(binder);
        }
        onStreetViewPanoramaReady(streetViewPanoramaDelegate);
        // The success header follows the callback, so an exception from onStreetViewPanoramaReady
        // is never reported as success.
        parcel2.writeNoException();
        return true;
    }
}
