// Stand-in for the Maps SDK's internal circle delegate interface (an obfuscated internal type, kept under its short name by
// maps.internal.GoogleMapDelegate): the circle; no call of it is made here.
package c.e.a.c.j.l;

import android.os.IInterface;

public interface h_2 extends IInterface {
}
