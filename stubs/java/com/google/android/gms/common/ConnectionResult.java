package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services live on the device and are
 * served only as an AAR that cannot run here), with just the members that Util calls.
 */
public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    /**
     * Starts the given resolution; without one, the device's account settings, where the user
     * can sign in or fix the account.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        } else {
            Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
            intent.putExtra("statusCode", statusCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
