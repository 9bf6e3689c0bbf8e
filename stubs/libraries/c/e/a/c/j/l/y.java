// Stand-in for the Maps SDK's internal marker delegate interface (an obfuscated internal type, kept under its short name by
// maps.internal.GoogleMapDelegate): the marker, as GoogleMapDelegate.addMarker returns it; no call of it is made here.
package c.e.a.c.j.l;

import android.os.IInterface;

public interface y extends IInterface {
}
