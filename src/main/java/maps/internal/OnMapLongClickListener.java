/*
 * Receives a LatLng that MapLongClickListenerStub builds from call code 1's parcel.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapLongClickListener extends IInterface {
    void onMapLongClick(LatLng latLng) throws RemoteException;
}
