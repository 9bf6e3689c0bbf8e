// Stand-in for the Maps SDK's internal map centre delegate interface (an obfuscated internal type, kept under its short name by
// maps.internal.GoogleMapDelegate): the map centre (GoogleMapDelegate.getMapCenter); no call of it is made here.
package c.e.a.c.j.l;

import android.os.IInterface;

public interface b0 extends IInterface {
}
