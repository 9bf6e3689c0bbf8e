// Stand-in for the Maps SDK's internal base of its binder proxies (an obfuscated internal class, kept under its short
// name by maps.internal.ProjectionDelegateProxy): X0 starts a call's parcel with the interface token, L0 sends it
// and gives back the reply.
package c.e.a.c.j.l;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected a_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel X0() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends call {@code code} with {@code data} (recycled here); the caller recycles the reply. */
    protected final Parcel L0(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
