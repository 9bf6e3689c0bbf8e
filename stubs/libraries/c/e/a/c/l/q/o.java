// Stand-in for an internal listener interface of the Maps SDK (an obfuscated internal type, kept under its short name
// by maps.internal.GoogleMapDelegate): the listener of indoor state changes; only passed to the map here.
package c.e.a.c.l.q;

import android.os.IInterface;

public interface o extends IInterface {
}
