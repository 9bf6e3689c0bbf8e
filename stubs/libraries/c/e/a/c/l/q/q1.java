// Stand-in for an internal callback interface of the Maps SDK (an obfuscated internal type, kept under its short name
// by maps.internal.GoogleMapDelegate): the callback told when a camera animation finishes or is cancelled (GoogleMapDelegate.animateCamera*); only passed to the map here.
package c.e.a.c.l.q;

import android.os.IInterface;

public interface q1 extends IInterface {
}
