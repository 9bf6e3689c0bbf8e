// Stand-in for the Maps SDK's internal ground overlay delegate interface (an obfuscated internal type, kept under its short name by
// maps.internal.GoogleMapDelegate): the ground overlay; no call of it is made here.
package c.e.a.c.j.l;

import android.os.IInterface;

public interface b_2 extends IInterface {
}
