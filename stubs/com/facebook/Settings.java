// Stand-in for the Facebook SDK 3.x settings. The stand-in SDK sends nothing, so there is nothing
// to log.
package com.facebook;

public final class Settings {

    private Settings() {
    }

    /**
     * This does nothing here, while the SDK records the behaviour for its logs.
     */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
