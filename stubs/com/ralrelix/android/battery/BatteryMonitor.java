// Proximity SDK stand-in: follows the device's battery level once started.
package com.ralrelix.android.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryMonitor extends BroadcastReceiver {
	private final Context context;
	private volatile int level = -1;

	public BatteryMonitor(Context context) {
		this.context = context;
	}

	public void start() {
		Intent last = context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (last != null) {
			onReceive(context, last);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
	}
}
