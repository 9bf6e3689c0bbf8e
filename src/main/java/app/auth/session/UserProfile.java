/*
 * Keeps seven constructor values unchanged and writes them into a parcel as one safe-parcel
 * object. Strings and flags are interleaved, and the constructor takes them in id order 1 to 7.
 */
package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Seven values kept for parceling: strings at ids 1, 2, 4, 6 and 7 and flags at ids 3 and 5, in
 * the order {@link UserProfileCreator} reads them and hands them to the constructor.
 */
public class UserProfile extends c.e.a.c.g.b0.l0.a_2 {

    /**
     * Android looks up this static CREATOR by name when it rebuilds the object from a parcel.
     */
    @NonNull
    public static final Parcelable.Creator<UserProfile> CREATOR = new UserProfileCreator();

    private final String firstString;
    private final String secondString;
    private final boolean firstFlag;
    private final String thirdString;
    private final boolean secondFlag;
    private final String fourthString;
    private final String fifthString;

    public UserProfile(@Nullable String firstString, @Nullable String secondString, boolean firstFlag,
                       @Nullable String thirdString, boolean secondFlag, @Nullable String fourthString,
                       @Nullable String fifthString) {
        this.firstString = firstString;
        this.secondString = secondString;
        this.firstFlag = firstFlag;
        this.thirdString = thirdString;
        this.secondFlag = secondFlag;
        this.fourthString = fourthString;
        this.fifthString = fifthString;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The start is kept so that finishObjectHeader can go back and fill in the object's length
        // once every field is written; a reader uses that length to know where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // A null string is left out of the parcel, so it reads back as null.
        SafeParcelWriter.writeString(parcel, 1, firstString, false);
        SafeParcelWriter.writeString(parcel, 2, secondString, false);
        // Flags are always written, false included.
        SafeParcelWriter.writeBoolean(parcel, 3, firstFlag);
        SafeParcelWriter.writeString(parcel, 4, thirdString, false);
        SafeParcelWriter.writeBoolean(parcel, 5, secondFlag);
        SafeParcelWriter.writeString(parcel, 6, fourthString, false);
        SafeParcelWriter.writeString(parcel, 7, fifthString, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
