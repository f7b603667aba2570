// Stand-in for Splunk Mint crash reporting, which can't be had here: it records that a session
// started and reports nothing anywhere.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        // Only logs, and ignores the API key; Mint starts crash reporting.
        Log.i("Mint", "session started (stand-in, nothing is reported)");
    }
}
