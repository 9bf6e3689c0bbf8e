// Stand-in for the Maps SDK's internal base of its binder stubs (an obfuscated internal class, kept under its short
// name by the app's maps.internal listener stubs): a Binder under one interface descriptor that hands each call,
// after checking the caller's interface token, to L0.
package c.e.a.c.j.l;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class l extends Binder implements IInterface {

    protected l(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return L0(code, data, reply, flags);
    }

    /** Runs call {@code code}; false when this interface has no such call. */
    public abstract boolean L0(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
