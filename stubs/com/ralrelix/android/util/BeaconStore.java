// Proximity SDK stand-in: the SDK's key-value storage, kept in the app's shared preferences.
package com.ralrelix.android.util;

import android.content.SharedPreferences;

public class BeaconStore {
	protected final SharedPreferences prefs;

	public BeaconStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
