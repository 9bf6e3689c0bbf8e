/*
 * Abstract SafeParcelable base whose final describeContents returns 0, meaning no file
 * descriptors, for every subclass.
 */
package c.e.a.c.g.b0.l0;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public abstract class a_2 implements SafeParcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
