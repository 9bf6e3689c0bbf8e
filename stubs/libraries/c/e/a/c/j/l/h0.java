// Stand-in for the Maps SDK's internal marker delegate interface (an obfuscated internal type, kept under its short
// name by maps.internal's marker listeners and GoogleMapDelegate): one marker on the map; no call of it is made here.
package c.e.a.c.j.l;

import android.os.IInterface;

public interface h0 extends IInterface {
}
