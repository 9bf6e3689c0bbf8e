/*
 * Client-side ProjectionDelegate that forwards each method over the IBinder given to its
 * constructor. Each method takes a Parcel from X0, writes any argument into it, passes it with a
 * numeric code to L0, and reads the result from the Parcel that L0 returns.
 */
package maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import c.e.a.c.j.l.a_2;
import c.e.a.c.j.l.m_2;
import c.e.a.c.l.r.k0;

import com.google.android.gms.maps.model.LatLng;

public final class ProjectionDelegateProxy extends a_2 implements ProjectionDelegate {
    public ProjectionDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel data = X0();
        m_2.d(data, latLng);
        // Codes are 2 here, 1 in fromScreenLocation and 3 in getVisibleRegion. Each must match the
        // code the remote side dispatches on.
        Parcel reply = L0(2, data);
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The wrapper is extracted before recycle, since a recycled Parcel must not be read.
        reply.recycle();
        return wrapper;
    }

    @Override
    public final LatLng fromScreenLocation(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel data = X0();
        m_2.f(data, iObjectWrapper);
        Parcel reply = L0(1, data);
        LatLng latLng = m_2.c(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final k0 getVisibleRegion() throws RemoteException {
        // getVisibleRegion sends no argument, so the fresh Parcel from X0 goes straight to L0.
        Parcel reply = L0(3, X0());
        k0 visibleRegion = m_2.c(reply, k0.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
