package app.auth.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The field ids here (1 to 10) must match the ids in writeToParcel and on the annotated
 * constructor's parameters, or a written value is read back into the wrong field.
 */
@SafeParcelable.Class(creator = "ActionCodeSettingsCreator")
public class ActionCodeSettings extends c.e.a.c.g.b0.l0.a_2 {
    @NonNull
    public static final Parcelable.Creator<ActionCodeSettings> CREATOR = new ActionCodeSettingsCreator();

    @SafeParcelable.Field(getter = "getUrl", id = 1)
    private final String url;

    @SafeParcelable.Field(getter = "getIOSBundle", id = 2)
    private final String iosBundle;

    @SafeParcelable.Field(getter = "getIOSAppStoreId", id = 3)
    private final String iosAppStoreId;

    @SafeParcelable.Field(getter = "getAndroidPackageName", id = 4)
    private final String androidPackageName;

    @SafeParcelable.Field(getter = "getAndroidInstallApp", id = 5)
    private final boolean androidInstallApp;

    @Nullable
    @SafeParcelable.Field(getter = "getAndroidMinimumVersion", id = 6)
    private final String androidMinimumVersion;

    @SafeParcelable.Field(getter = "canHandleCodeInApp", id = 7)
    private final boolean canHandleCodeInApp;

    /**
     * Not final: a builder-built instance starts with null here, and only setLocaleHeader changes
     * it afterwards.
     */
    @SafeParcelable.Field(getter = "getLocaleHeader", id = 8)
    private String localeHeader;

    /**
     * Not final: a builder-built instance starts at 0, and only setRequestType changes it
     * afterwards.
     */
    @SafeParcelable.Field(getter = "getRequestType", id = 9)
    private int requestType;

    @SafeParcelable.Field(getter = "getDynamicLinkDomain", id = 10)
    private String dynamicLinkDomain;

    /**
     * A {@link Builder} to help construct an instance of {@link ActionCodeSettings}.
     */
    public static class Builder {
        private String url;
        private String iosBundle;
        private String androidPackageName;
        private boolean androidInstallApp;
        @Nullable
        private String androidMinimumVersion;
        /**
         * Explicit default, so an unset builder never allows in-app handling.
         */
        private boolean canHandleCodeInApp = false;
        private String dynamicLinkDomain;

        private Builder() {
        }

        /**
         * The token is ignored; builder() and createDefault pass null.
         */
        public Builder(BuilderAccessToken token) {
        }

        /**
         * These static extractors are how the private ActionCodeSettings constructor reads the
         * builder's private fields.
         */
        public static String extractUrl(Builder builder) {
            return builder.url;
        }

        public static String extractIosBundle(Builder builder) {
            return builder.iosBundle;
        }

        public static String extractPackageName(Builder builder) {
            return builder.androidPackageName;
        }

        public static String extractMinimumVersion(Builder builder) {
            return builder.androidMinimumVersion;
        }

        public static String extractDynamicLinkDomain(Builder builder) {
            return builder.dynamicLinkDomain;
        }

        public static boolean extractInstallApp(Builder builder) {
            return builder.androidInstallApp;
        }

        public static boolean extractCanHandleCodeInApp(Builder builder) {
            return builder.canHandleCodeInApp;
        }

        /**
         * Sets the continue URL.
         *
         * @param url the continue URL.
         * @return this builder.
         */
        @NonNull
        public Builder setUrl2(@NonNull String url) {
            this.url = url;
            return this;
        }

        /**
         * Sets Android package information.
         *
         * @param packageName          The Android package name.
         * @param installIfNotAvailable {@code true} if the app should be installed if it is
         *                             unavailable.
         * @param minimumVersion       The minimum version of the package.
         * @return this builder.
         */
        @NonNull
        public Builder setAndroidPackage(@NonNull String packageName, boolean installIfNotAvailable,
                                         @Nullable String minimumVersion) {
            androidPackageName = packageName;
            androidInstallApp = installIfNotAvailable;
            androidMinimumVersion = minimumVersion;
            return this;
        }

        /**
         * Sets the iOS bundle ID.
         *
         * @param bundleId The iOS bundle ID.
         * @return this builder.
         */
        @NonNull
        public Builder setIosBundle(@NonNull String bundleId) {
            iosBundle = bundleId;
            return this;
        }

        /**
         * Sets whether the code is to be handled in the app.
         * <p>
         * By default, this is set to false.
         *
         * @param canHandleInApp {@code true} if the code should be handled in-app, {@code false} otherwise.
         * @return this builder.
         */
        @NonNull
        public Builder setCanHandleCodeInApp(boolean canHandleInApp) {
            canHandleCodeInApp = canHandleInApp;
            return this;
        }

        /**
         * Sets the dynamic link domain to use for the link.
         *
         * @param dynamicDomain the dynamic link domain.
         * @return this builder.
         */
        @NonNull
        public Builder setDynamicLinkDomain(@NonNull String dynamicDomain) {
            dynamicLinkDomain = dynamicDomain;
            return this;
        }

        /**
         * Builds and returns an {@link ActionCodeSettings} instance.
         *
         * @return the ActionCodeSettings.
         */
        @NonNull
        public ActionCodeSettings build2() {
            // Only the URL is required. Every other field may stay null or false.
            if (url == null) {
                throw new IllegalArgumentException(
                        "Cannot build ActionCodeSettings with null URL. Call #setUrl(String) "
                                + "before calling build()");
            }
            // The token argument is never read, so null is accepted.
            return new ActionCodeSettings(this, null);
        }

        /**
         * Returns the dynamic link domain.
         */
        @NonNull
        @KeepForSdk
        public String getDynamicLinkDomainValue() {
            return dynamicLinkDomain;
        }

        /**
         * Returns whether the code is to be handled in the app.
         */
        @KeepForSdk
        public boolean isCanHandleCodeInApp() {
            return canHandleCodeInApp;
        }

        /**
         * Returns the iOS bundle ID.
         */
        @Nullable
        @KeepForSdk
        public String getIosBundleValue() {
            return iosBundle;
        }

        /**
         * Returns the continue URL.
         */
        @NonNull
        @KeepForSdk
        public String getUrlValue() {
            return url;
        }
    }

    /**
     * Creates a builder to help construct an {@link ActionCodeSettings} instance.
     *
     * @return an instance of the {@link Builder} class.
     */
    @NonNull
    public static Builder builder() {
        return new Builder(null);
    }

    /**
     * Creates {@link ActionCodeSettings} with default values.
     */
    @NonNull
    public static ActionCodeSettings createDefault() {
        // This goes straight to the constructor, so build2's null-URL check is skipped and every
        // field keeps the Builder's default, url included.
        return new ActionCodeSettings(new Builder(null));
    }

    /**
     * On this path iosAppStoreId is always null, while localeHeader and requestType keep their
     * defaults of null and 0.
     */
    private ActionCodeSettings(Builder builder) {
        url = Builder.extractUrl(builder);
        iosBundle = Builder.extractIosBundle(builder);
        iosAppStoreId = null;
        androidPackageName = Builder.extractPackageName(builder);
        androidInstallApp = Builder.extractInstallApp(builder);
        androidMinimumVersion = Builder.extractMinimumVersion(builder);
        canHandleCodeInApp = Builder.extractCanHandleCodeInApp(builder);
        dynamicLinkDomain = Builder.extractDynamicLinkDomain(builder);
    }

    public ActionCodeSettings(Builder builder, BuilderAccessToken token) {
        this(builder);
    }

    /**
     * Arguments arrive in field-id order 1 to 10, and every field is taken as given with no
     * checks.
     */
    @SafeParcelable.Constructor
    public ActionCodeSettings(
            @SafeParcelable.Param(id = 1) String url,
            @SafeParcelable.Param(id = 2) String iosBundle,
            @SafeParcelable.Param(id = 3) String iosAppStoreId,
            @SafeParcelable.Param(id = 4) String androidPackageName,
            @SafeParcelable.Param(id = 5) boolean androidInstallApp,
            @SafeParcelable.Param(id = 6) String androidMinimumVersion,
            @SafeParcelable.Param(id = 7) boolean canHandleCodeInApp,
            @SafeParcelable.Param(id = 8) String localeHeader,
            @SafeParcelable.Param(id = 9) int requestType,
            @SafeParcelable.Param(id = 10) String dynamicLinkDomain) {
        this.url = url;
        this.iosBundle = iosBundle;
        this.iosAppStoreId = iosAppStoreId;
        this.androidPackageName = androidPackageName;
        this.androidInstallApp = androidInstallApp;
        this.androidMinimumVersion = androidMinimumVersion;
        this.canHandleCodeInApp = canHandleCodeInApp;
        this.localeHeader = localeHeader;
        this.requestType = requestType;
        this.dynamicLinkDomain = dynamicLinkDomain;
    }

    /**
     * Returns whether the code is to be handled in the app.
     */
    public boolean canHandleCodeInApp() {
        return canHandleCodeInApp;
    }

    /**
     * Returns whether the app should be installed if it is not already.
     */
    public boolean isAndroidInstallApp() {
        return androidInstallApp;
    }

    /**
     * Returns the minimum supported version.
     */
    @Nullable
    public String getAndroidMinimumVersion() {
        return androidMinimumVersion;
    }

    /**
     * Returns the Android package name.
     */
    @Nullable
    public String getAndroidPackageName() {
        return androidPackageName;
    }

    /**
     * Returns the iOS bundle ID.
     */
    @Nullable
    public String getIosBundle() {
        return iosBundle;
    }

    /**
     * Returns the continue URL.
     */
    @NonNull
    public String getUrl() {
        return url;
    }

    /**
     * Returns the request type.
     */
    public final int getRequestType() {
        return requestType;
    }

    /**
     * Returns the dynamic link domain.
     */
    @NonNull
    public final String getDynamicLinkDomain() {
        return dynamicLinkDomain;
    }

    /**
     * Returns the iOS App Store ID.
     */
    @Nullable
    public final String getIosAppStoreId() {
        return iosAppStoreId;
    }

    /**
     * Returns the locale header.
     */
    @NonNull
    public final String getLocaleHeader() {
        return localeHeader;
    }

    /**
     * Sets the locale header.
     *
     * @param localeHeader the locale header.
     */
    public final void setLocaleHeader(@NonNull String localeHeader) {
        this.localeHeader = localeHeader;
    }

    /**
     * Sets the request type.
     *
     * @param requestType the request type.
     */
    public final void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * The writes keep id order 1 to 10 to mirror the field annotations; the start value is handed
     * to the closing call after the last field.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, getUrl(), false);
        SafeParcelWriter.writeString(parcel, 2, getIosBundle(), false);
        // iosAppStoreId, localeHeader and dynamicLinkDomain are written from the fields directly;
        // the rest go through their getters.
        SafeParcelWriter.writeString(parcel, 3, iosAppStoreId, false);
        SafeParcelWriter.writeString(parcel, 4, getAndroidPackageName(), false);
        SafeParcelWriter.writeBoolean(parcel, 5, isAndroidInstallApp());
        SafeParcelWriter.writeString(parcel, 6, getAndroidMinimumVersion(), false);
        SafeParcelWriter.writeBoolean(parcel, 7, canHandleCodeInApp());
        SafeParcelWriter.writeString(parcel, 8, localeHeader, false);
        SafeParcelWriter.writeInt(parcel, 9, requestType);
        SafeParcelWriter.writeString(parcel, 10, dynamicLinkDomain, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
