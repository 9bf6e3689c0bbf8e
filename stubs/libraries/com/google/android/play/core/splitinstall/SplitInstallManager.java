// Stand-in for com.google.android.play.core.splitinstall.SplitInstallManager: requests language installs.
package com.google.android.play.core.splitinstall;

import com.google.android.gms.tasks.Task;

public interface SplitInstallManager {
    /** The install session's id; 0 when nothing had to be downloaded. */
    Task<Integer> startInstall(SplitInstallRequest request);
}
