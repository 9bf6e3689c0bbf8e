// Stand-in for com.google.android.play.core.splitinstall.SplitInstallManagerFactory. The app is installed as one
// APK holding every language, so a language request has nothing to download: it succeeds at once with session
// id 0, and a request naming no language fails with INVALID_REQUEST.
package com.google.android.play.core.splitinstall;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class SplitInstallManagerFactory {
    private SplitInstallManagerFactory() {
    }

    public static SplitInstallManager create(Context context) {
        return request -> request.getLanguages().isEmpty()
                ? Tasks.forException(new SplitInstallException(SplitInstallException.INVALID_REQUEST))
                : Tasks.forResult(0);
    }
}
