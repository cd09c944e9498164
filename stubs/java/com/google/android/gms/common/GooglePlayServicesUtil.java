package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (Play services live on the device and
 * are served only as an AAR that cannot run here), with just the member that Util calls.
 */
public class GooglePlayServicesUtil {

    /**
     * A plain dialog naming the problem; it can be cancelled.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                message = "Google Play Services non installato";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Google Play Services da aggiornare";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "Google Play Services disattivato";
                break;
            default:
                message = "Google Play Services non disponibile (" + errorCode + ")";
                break;
        }
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(true).create();
    }
}
