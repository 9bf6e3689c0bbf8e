// Stand-in for an internal UI settings delegate interface of the Maps SDK (an obfuscated internal type, kept under its short name
// by maps.internal.GoogleMapDelegate): the UI settings delegate the map's UI settings (GoogleMapDelegate.getUiSettings); only passed to the map here.
package c.e.a.c.l.q;

import android.os.IInterface;

public interface j_2 extends IInterface {
}
