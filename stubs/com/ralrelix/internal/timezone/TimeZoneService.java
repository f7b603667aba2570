// Proximity SDK stand-in: job that keeps the device's current time zone id.
package com.ralrelix.internal.timezone;

import com.ralrelix.android.retry.PeriodicTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.KeyValueStore;

public final class TimeZoneService extends PeriodicTask {
	private final Clock clock;
	private final KeyValueStore timeZoneStore;

	public TimeZoneService(KeyValueStore store, Clock clock, KeyValueStore timeZoneStore) {
		super(store, clock, "TimeZoneService");
		this.clock = clock;
		this.timeZoneStore = timeZoneStore;
	}

	@Override
	public void doWork() {
		timeZoneStore.putString("time_zone", clock.getTimeZone().getID());
	}
}
