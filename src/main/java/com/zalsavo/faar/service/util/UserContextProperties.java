/*
 * Loads user-context settings once, from an app asset properties file, and exposes each setting
 * through a getter with a fixed default. All getters read the one shared Properties object, so
 * they need it non-null and should be called only before clear().
 */
package com.zalsavo.faar.service.util;

import android.content.Context;

import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Wrapper around Java Properties object.
 */
public class UserContextProperties {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserContextProperties.class.getName());

    private Properties properties;

    public UserContextProperties(Context context) {
        this(loadProperties(context));
    }

    public UserContextProperties(Properties properties) {
        this.properties = properties;
    }

    public void clear() {
        this.properties = null;
    }

    public boolean isCustomOptIn() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
        // such as "yes", reads as false.
        return Boolean.parseBoolean(properties.getProperty("custom.opt.in.flow", "false"));
    }

    public boolean isCommunicationsDisabled() {
        return Boolean.parseBoolean(properties.getProperty("communications.disabled", "false"));
    }

    public boolean isPlaceStateAvailableOnServer() {
        return Boolean.parseBoolean(properties.getProperty("place.state.available.on.server", "false"));
    }

    public boolean isBackgroundGeofencingDisabled() {
        return Boolean.parseBoolean(properties.getProperty("background.geofencing.disabled", "false"));
    }

    public String getUserCredentialEmailDomain() {
        return properties.getProperty("user.credential.email.domain", "@users.example");
    }

    public boolean hasExtraExitDelay() {
        // Only checks that the key exists, so a non-numeric value still returns true here while
        // getExtraExitDelay falls back to 900.
        return properties.getProperty("extra.exit.delay") != null;
    }

    public boolean isLiberalPlaceEventsAllowedWhenWifiOff() {
        return Boolean.parseBoolean(properties.getProperty("allow.liberal.place.events.when.wifi.off", "false"));
    }

    public long getExtraExitDelay() {
        String property = properties.getProperty("extra.exit.delay", "900");
        long result = 900;
        try {
            // A missing key yields "900" and so 900; a value like "abc" throws, leaving result at
            // 900.
            result = Long.valueOf(property);
        }
        catch(NumberFormatException nfe) {
            // Ignoring since we provided default value
        }
        return result;
    }

    private static Properties loadProperties(Context context) {
        Properties properties = new Properties();
        try{
            // fall back to local.properties if usercontext.properties isn't present
            String fileToLoad = "properties/usercontext.properties";
            InputStream stream;
            try {
                stream = context.getAssets().open(fileToLoad);
            }
            catch(IOException ioe) {
                // Only an IOException from opening the first asset leads here.
                stream = context.getAssets().open("properties/local.properties");
            }
            // If both assets fail to open or loading fails, the empty Properties is returned and
            // every getter yields its default.
            properties.load(stream);
        } catch (Exception e) {
            // unreadable properties leave the defaults in place
        }
        return properties;
    }
}
