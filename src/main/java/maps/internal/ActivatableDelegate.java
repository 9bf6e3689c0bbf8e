/*
 * Binder-facing interface with two calls: deactivate, and setCallback, which installs a w
 * callback.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import maps.internal.w;

public interface ActivatableDelegate extends IInterface {
    void deactivate() throws RemoteException;

    void setCallback(w activatableCallback) throws RemoteException;
}
