// Stand-in for the Urban Airship push service, which can't be had here. takeOff makes the shared
// instance and calls the ready callback; its push manager hands out a channel id of its own and
// keeps the enabled flags. No message is ever pushed.
package com.urbanairship;

import android.app.Application;

import java.util.UUID;

public class UAirship {

    private static UAirship shared;
    private final PushManager pushManager = new PushManager();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static void takeOff(Application application, OnReadyCallback callback) {
        shared = new UAirship();
        callback.onAirshipReady(shared);
    }

    public static UAirship shared() {
        // Gives null before takeOff, unlike Urban Airship, which throws IllegalStateException when
        // takeOff was never called.
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public static class PushManager {
        private final String channelId = UUID.randomUUID().toString();
        private boolean pushEnabled;
        private boolean userNotificationsEnabled;

        public void setPushEnabled(boolean enabled) {
            pushEnabled = enabled;
        }

        public void setUserNotificationsEnabled(boolean enabled) {
            userNotificationsEnabled = enabled;
        }

        /** The channel id, once push is enabled; null before, as while registration is pending. */
        public String getChannelId() {
            return pushEnabled ? channelId : null;
        }
    }
}
