package maps.internal;

import android.os.IInterface;

/**
 * The callback an {@link ActivatableDelegate} is given; only handed over here.
 */
public interface w extends IInterface {
}
