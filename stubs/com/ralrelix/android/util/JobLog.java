// Proximity SDK stand-in: the store in which scheduled jobs keep their run state.
package com.ralrelix.android.util;

import android.content.SharedPreferences;

public class JobLog extends BeaconStore {
	public JobLog(SharedPreferences prefs) {
		super(prefs);
	}
}
