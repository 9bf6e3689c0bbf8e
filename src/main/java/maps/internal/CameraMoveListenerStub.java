/*
 * Abstract receiver whose L0 turns call code 1 into onCameraMove, a method that subclasses
 * implement.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import c.e.a.c.j.l.l;

public abstract class CameraMoveListenerStub extends l implements OnCameraMoveListener {
    public CameraMoveListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    public final boolean L0(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Unknown codes return false and nothing is written to the reply.
        if (code != 1) {
            return false;
        }
        onCameraMove();
        // The no-exception header is written only after onCameraMove returns, so a throwing
        // callback never produces a success reply.
        parcel2.writeNoException();
        return true;
    }
}
