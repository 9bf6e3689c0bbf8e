/*
 * Abstract receiver that handles call code 1 for long clicks. It passes the incoming parcel and
 * LatLng.CREATOR to m_2.c and hands the result to onMapLongClick.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.l;
import c.e.a.c.j.l.m_2;

import com.google.android.gms.maps.model.LatLng;

public abstract class MapLongClickListenerStub extends l implements OnMapLongClickListener {
    public MapLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Other codes return false with no reply written.
        if (code != 1) {
            return false;
        }
        onMapLongClick(m_2.c(parcel, LatLng.CREATOR));
        // This line is reached only when onMapLongClick returns normally.
        parcel2.writeNoException();
        return true;
    }
}
