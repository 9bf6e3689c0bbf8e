/*
 * Receives the map-ready call. For code 1 it reads a strong binder, turns it into a
 * GoogleMapDelegate and passes that delegate to onMapReady, which subclasses implement.
 */
package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.l;
import maps.internal.t1;

public abstract class MapReadyCallbackStub extends l implements OnMapReadyCallback {
    public MapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        IBinder binder = parcel.readStrongBinder();
        GoogleMapDelegate googleMapDelegate;
        // A null binder yields a null delegate, so onMapReady implementations must accept null.
        if (binder == null) {
            googleMapDelegate = null;
        } else {
            // Use the local implementation if there is one, otherwise wrap the remote binder
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            // A local object under this descriptor that is not a GoogleMapDelegate fails the
            // instanceof test, so its binder is wrapped in t1 like a remote one.
            googleMapDelegate = localInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) localInterface : new t1(binder);
        }
        onMapReady(googleMapDelegate);
        // The success header follows onMapReady, so an exception thrown by the callback is never
        // reported as success.
        parcel2.writeNoException();
        return true;
    }
}
