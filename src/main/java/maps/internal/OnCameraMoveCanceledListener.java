/*
 * Argument-free callback that CameraMoveCanceledListenerStub invokes for call code 1.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnCameraMoveCanceledListener extends IInterface {
    void onCameraMoveCanceled() throws RemoteException;
}
