package com.ralrelix.android.retry;

import com.ralrelix.android.util.BeaconStore;
import com.ralrelix.android.util.TimeSource;

/**
 * In normal operation many clients are operating at regular intervals. We want
 * to spread out the load to prevent unrealistic spikes.
 * <p>
 * The "interval" is the normal period at which you repeat this operation. The
 * time between runs is the interval plus the jitter step scaled by the
 * observer's ratio, capped by the current backoff.
 * 
 */
public abstract class BackoffTask extends ScheduledTask {

	/**
	 * Constructs a new instance of the {@link BackoffTask} class witht the given parameters.
	 * 
	 * @param beaconStore The beacon store to persist the task's state.
	 * @param timeSource The {@link TimeSource} object used to have the current time.
	 * @param taskName The name of the task.
	 */
	public BackoffTask(BeaconStore beaconStore, TimeSource timeSource, String taskName) {
		super(beaconStore, timeSource, taskName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected long getDefaultNextRun() {
		long lastRun = getLastRun();
		// When called from getNextRun there are no failures, so the backoff cap on each delay is
		// Long.MAX_VALUE / 2.
		if (lastRun == 0L) {
			// No run yet: offset the start by the difference of two jittered delays
			long now = currentTime();
			long delay1 = getJitteredDelay();
			long delay2 = getJitteredDelay();
			// The intervals cancel, which leaves the step times the difference of two ratio
			// samples. The result is stored, so later calls reuse this start.
			lastRun = now + delay1 - delay2;
			setLastRun(lastRun);
		}

		return lastRun + getJitteredDelay();
	}

	private long getJitteredDelay() {
		long interval = getInterval();
		long step = getJitterStep();
		final float sample = observer.getRatio();	
		// Example: a 25-hour interval, a 125-minute step and a ratio of 0.5 give 25 hours 62.5
		// minutes before the backoff cap.
		long delay = (long) (interval + step * sample);
		delay = Math.min(delay, getBackoff());
		return delay;
	}

	/**
	 * Gets the time interval of the task. This is the normal period at which a
	 * task is performed. For invariant t, the next run happens in time
	 * t+interval.
	 * 
	 * @return The time interval of the task.
	 */
	protected abstract long getInterval();

	/**
	 * Gets the jitter step of the task. This value is used to spread out requests
	 * among applications.
	 * 
	 * @return The jitter step of the task.
	 */
	protected abstract long getJitterStep();
}
