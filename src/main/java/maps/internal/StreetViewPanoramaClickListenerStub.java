/*
 * Abstract receiver that handles call code 1 for panorama clicks. It builds a d0 from the parcel
 * with m_2.c and d0.CREATOR and passes it to onStreetViewPanoramaClick.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.l;
import c.e.a.c.j.l.m_2;
import c.e.a.c.l.r.d0;

public abstract class StreetViewPanoramaClickListenerStub extends l implements OnStreetViewPanoramaClickListener {
    public StreetViewPanoramaClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Other codes return false, and nothing is written to the reply.
        if (code != 1) {
            return false;
        }
        onStreetViewPanoramaClick(m_2.c(parcel, d0.CREATOR));
        // This line runs only when the callback returns normally.
        parcel2.writeNoException();
        return true;
    }
}
