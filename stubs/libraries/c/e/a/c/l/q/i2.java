// Stand-in for an internal callback interface of the Maps SDK (an obfuscated internal type, kept under its short name
// by maps.internal.GoogleMapDelegate): the callback told when the map has loaded; only passed to the map here.
package c.e.a.c.l.q;

import android.os.IInterface;

public interface i2 extends IInterface {
}
