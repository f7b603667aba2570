// Stand-in for Urban Airship's Play services helper. This host has no Play Store app, so there is
// no Play services error to resolve.
package com.urbanairship.google;

import android.app.Activity;

public final class PlayServicesUtils {

    private PlayServicesUtils() {
    }

    public static boolean isGooglePlayStoreAvailable() {
        // Always false; Urban Airship checks whether the Play Store is installed.
        return false;
    }

    public static void handleAnyPlayServicesError(Activity activity) {
    }
}
