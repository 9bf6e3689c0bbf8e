package c.e.a.c.g.b0.k0;

import androidx.annotation.RecentlyNonNull;

@c.e.a.c.g.w.a_2
public interface a_2 {
    /**
     * Receivers compare these action and extra strings by exact text, so keep them unchanged.
     */
    @RecentlyNonNull
    @c.e.a.c.g.w.a_2
    public static final String a = "com.google.android.gms.plus.action.MANAGE_APPS";
    @RecentlyNonNull
    @c.e.a.c.g.w.a_2
    public static final String b = "com.google.android.gms.extras.PRESELECTED_FILTER";
    @c.e.a.c.g.w.a_2
    public static final int c = 2;
}
