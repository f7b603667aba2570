// Proximity SDK stand-in: the SDK's general key-value store, which can be wiped.
package com.ralrelix.android.util;

import android.content.SharedPreferences;

public class KeyValueStore extends JobLog {
	public KeyValueStore(SharedPreferences prefs) {
		super(prefs);
	}

	public void clear() {
		prefs.edit().clear().apply();
	}
}
