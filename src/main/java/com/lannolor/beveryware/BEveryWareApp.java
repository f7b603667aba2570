/*
 * Application subclass that, at process start, starts crash reporting, location tracking and push
 * notifications, and records the push channel ID in shared preferences as the app ID.
 */
package com.lannolor.beveryware;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.help.location.GPSTracker;
import com.lannolor.services.SharedPreferenceData;
import com.splunk.mint.Mint;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;

public class BEveryWareApp extends Application {

    /**
     * Holds the push channel ID. It is written in the UAirship ready callback and again at the end
     * of onCreate, and both places store it in preferences.
     */
    public static String APP_ID = "";
    /**
     * True only on API 16 exactly, not on later releases.
     */
    public static final boolean IS_JELLY_BEAN = (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN);

    @Override
    public void onCreate() {

        super.onCreate();

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        CurrentLocation.getInstance(this);
        new GPSTracker(this);

        UAirship.takeOff(this, new UAirship.OnReadyCallback() {

            @Override
            public void onAirshipReady(UAirship airship) {

                airship.getPushManager().setPushEnabled(true);
                APP_ID = airship.getPushManager().getChannelId();
                if(APP_ID != null) {
                    SharedPreferenceData.getInstance(BEveryWareApp.this).setApp_ID(APP_ID);
                }

            }

        });

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // Null guard, so preferences and the log get an empty string rather than null.
        if(APP_ID == null) {
            APP_ID = "";
        }

        SharedPreferenceData.getInstance(this).setApp_ID(APP_ID);

        Logger.info("My Application onCreate - App APID: " + APP_ID);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }
}
