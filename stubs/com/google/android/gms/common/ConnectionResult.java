package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services (not on this device): the result of a failed connection.
 * The stand-in client never fails, so there is nothing to resolve.
 */
public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
