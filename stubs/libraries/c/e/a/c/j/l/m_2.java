// Stand-in for the Maps SDK's internal parcel helpers (an obfuscated internal class, kept under its short name by the
// app's maps.internal stubs and proxy): booleans as ints, parcelables behind a 0/1 presence int, binders of
// interfaces.
package c.e.a.c.j.l;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class m_2 {
    private m_2() {
    }

    public static void b(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /** The parcelable {@link #d} wrote, or null when it wrote none. */
    public static <T extends Parcelable> T c(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void d(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void f(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
