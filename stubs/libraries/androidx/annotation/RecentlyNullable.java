// Stand-in for androidx.annotation.RecentlyNullable (from the Android SDK's platform stubs, not served as a library):
// marks a value that may be null, for source readers only.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
