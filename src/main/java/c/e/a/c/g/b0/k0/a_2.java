/*
 * Constant holder for an intent action string, an intent extra key and an integer, kept for SDK
 * callers through @KeepForSdk.
 */
package c.e.a.c.g.b0.k0;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface a_2 {
    @RecentlyNonNull
    @KeepForSdk
    public static final String a = "com.google.android.gms.plus.action.MANAGE_APPS";
    @RecentlyNonNull
    @KeepForSdk
    public static final String b = "com.google.android.gms.extras.PRESELECTED_FILTER";
    @KeepForSdk
    public static final int c = 2;
}
