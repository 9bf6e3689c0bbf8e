// Stand-in for com.google.android.play.core.splitinstall.SplitInstallException: why an install request failed.
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends Exception {
    /** The request named nothing to install. */
    public static final int INVALID_REQUEST = -3;

    private final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
