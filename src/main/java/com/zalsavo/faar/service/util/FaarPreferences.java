package com.zalsavo.faar.service.util;

import android.content.Context;

import com.ralrelix.internal.LoggerFactory;

/**
 * Util class to wrap the context's shared preferences.
 */
public class FaarPreferences {

    /**
     * Preferences are stored in the app-private "FaarPrefs" file.
     */
    public FaarPreferences(Context context) {
        LoggerFactory.getLogger(FaarPreferences.class.getName());
        context.getSharedPreferences("FaarPrefs",
                                     Context.MODE_PRIVATE);
    }
}
