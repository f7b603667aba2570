// Stand-in for Google Play services' availability check: the stand-in services in stubs/ are
// always there. An error code gets a plain dialog that names it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * requestCode is unused here, while Play services uses it when its dialog starts a resolving
     * activity.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Google Play services error " + errorCode).setPositiveButton(android.R.string.ok, null).create();
    }
}
