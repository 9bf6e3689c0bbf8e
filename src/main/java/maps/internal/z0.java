package maps.internal;

import android.os.IInterface;

/**
 * Listener of panorama changes, as {@link StreetViewPanoramaDelegate} takes it; only passed to the
 * panorama here.
 */
public interface z0 extends IInterface {
}
