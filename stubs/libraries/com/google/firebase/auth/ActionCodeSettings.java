// Stand-in for com.google.firebase.auth.ActionCodeSettings (+ Builder): where an emailed sign-in link leads. It is the
// app's own app.auth.session.ActionCodeSettings, built through the public builder names.
package com.google.firebase.auth;

/**
 * Here a subclass of the app's own app.auth.session.ActionCodeSettings; the library's class stands
 * alone.
 */
public class ActionCodeSettings extends app.auth.session.ActionCodeSettings {

    private ActionCodeSettings(Builder b) {
        super(b, null);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends app.auth.session.ActionCodeSettings.Builder {
        private Builder() {
            super(null);
        }

        public Builder setUrl(String url) {
            setUrl2(url);
            return this;
        }

        public Builder setHandleCodeInApp(boolean status) {
            setCanHandleCodeInApp(status);
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            setAndroidPackage(packageName, installIfNotAvailable, minimumVersion);
            return this;
        }

        public ActionCodeSettings build() {
            if (getUrlValue() == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            }
            return new ActionCodeSettings(this);
        }
    }
}
