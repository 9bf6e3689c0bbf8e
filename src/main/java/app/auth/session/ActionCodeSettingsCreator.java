/*
 * Rebuilds an ActionCodeSettings from its safe-parcel form. The object header gives where the
 * object ends, and field headers are then read one by one up to that end, each value stored by its
 * id in whatever order the fields come. The ten values are passed to the constructor only once the
 * end is reached.
 */
package app.auth.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields {@link ActionCodeSettings#writeToParcel} writes, each by its id (1 to 10).
 */
public final class ActionCodeSettingsCreator implements Parcelable.Creator<ActionCodeSettings> {
    @Override
    public ActionCodeSettings createFromParcel(Parcel parcel) {
        // The returned position is where this object's fields stop; anything past it belongs to
        // the rest of the parcel.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each local starts at the value a field takes when the parcel omits it: null for strings,
        // false for flags and 0 for the request type.
        String url = null;
        String iosBundle = null;
        String iosAppStoreId = null;
        String androidPackageName = null;
        boolean androidInstallApp = false;
        String androidMinimumVersion = null;
        boolean canHandleCodeInApp = false;
        String localeHeader = null;
        int requestType = 0;
        String dynamicLinkDomain = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    url = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    iosBundle = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    iosAppStoreId = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    androidPackageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    androidInstallApp = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    androidMinimumVersion = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    canHandleCodeInApp = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    localeHeader = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    requestType = SafeParcelReader.readInt(parcel, header);
                    break;
                case 10:
                    dynamicLinkDomain = SafeParcelReader.createString(parcel, header);
                    break;
                // An id this reader does not know is stepped over by the length in its header, so
                // a parcel with extra fields still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails when reading has gone past the end the object header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActionCodeSettings(url, iosBundle, iosAppStoreId, androidPackageName, androidInstallApp,
                androidMinimumVersion, canHandleCodeInApp, localeHeader, requestType, dynamicLinkDomain);
    }

    @Override
    public ActionCodeSettings[] newArray(int size) {
        return new ActionCodeSettings[size];
    }
}
