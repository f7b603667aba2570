package com.ralrelix.android.retry;

import com.ralrelix.android.util.BeaconStore;
import com.ralrelix.android.util.TimeSource;

/**
 * A task that runs again after a fixed "interval". The "jitter step" is a
 * twelfth of the interval and is used to spread out the runs.
 * <p>
 * 
 * The <tt>PeriodicTask</tt> supplies the interval, the jitter step and the
 * minimum backoff used by {@link BackoffTask}.
 * 
 */
public abstract class PeriodicTask extends BackoffTask {

	private long intervalMillis;

	/**
	 * The default interval is 25 hours, which gives a jitter step of 125 minutes.
	 */
	public PeriodicTask(BeaconStore beaconStore, TimeSource timeSource, String taskName) {
		// default 25 hrs
		this(beaconStore, timeSource, taskName, 25 * 60 * 60 * 1000L);
	}
	
	public PeriodicTask(BeaconStore beaconStore, TimeSource timeSource, String taskName, long intervalMillis) {
		super(beaconStore, timeSource, taskName);
		this.intervalMillis = intervalMillis;
	}

	@Override
	protected final long getInterval() {
		return intervalMillis;
	}

	@Override
	protected final long getJitterStep() {
		return intervalMillis / 12L;
	}

	/**
	 * With no failures the backoff is Long.MAX_VALUE / 2, so this yields interval/25. For 25 hours
	 * that is 60 minutes.
	 */
	@Override
	protected final long getMinBackoff() {
		// Either the backoff or 4% of the interval.
		return Math.min(getBackoff(), intervalMillis / 25L);
	}

}
