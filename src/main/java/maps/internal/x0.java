package maps.internal;

import android.os.IInterface;

/**
 * Listener of panorama camera changes, as {@link StreetViewPanoramaDelegate} takes it; only passed
 * to the panorama here.
 */
public interface x0 extends IInterface {
}
