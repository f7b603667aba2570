// Stand-in for Urban Airship's logger: writes to the Android log.
package com.urbanairship;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void info(String message) {
        Log.i("UALib", message);
    }
}
