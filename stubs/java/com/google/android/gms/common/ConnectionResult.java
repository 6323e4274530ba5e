/*
 * Stand-in for Play services base: why a GoogleApiClient failed to connect. Without the Play
 * services app, the answer is always SERVICE_MISSING.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
