/*
 * Starts the application under Robolectric and checks two start-up effects. The push channel ID
 * must become the app ID in both a static field and shared preferences. A simulated GPS location
 * must then reach the static location holder.
 */
package com.lannolor.beveryware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.services.SharedPreferenceData;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BEveryWareAppTest {

    @Test
    public void startUpRegistersForPushAndTracksTheGpsFix() {
        BEveryWareApp app = (BEveryWareApp) RuntimeEnvironment.getApplication();
        String channel = UAirship.shared().getPushManager().getChannelId();
        assertNotNull(channel);
        // All three values must match, so the channel ID is stored both on the application class
        // and in preferences.
        assertEquals(channel, BEveryWareApp.APP_ID);
        assertEquals(channel, SharedPreferenceData.getInstance(app).getApp_ID());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Location updates are delivered through the main looper, so it must run before the stored
        // latitude is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.7128, CurrentLocation.gpsLocation.getLatitude(), 1e-9);
        // A zero longitude would show that no location had been stored.
        assertFalse(CurrentLocation.gpsLocation.getLongitude() == 0);
    }
}
