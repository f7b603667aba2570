package com.ralrelix.android.retry;

import com.ralrelix.android.util.AsyncTask;
import com.ralrelix.android.util.BeaconStore;
import com.ralrelix.android.util.TimeSource;
import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.logging.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for a task that is run repeatedly and persists its last run,
 * its failure count and its "run now" flag.
 * <p>
 * 
 * Exponential backoff is used to space out tries after failures, up to some
 * maximum value (60s*3^8=~109hrs). Any task that has failed eight or more
 * times in a row uses this maximum period.
 * <p>
 * 
 * 
 */
public abstract class ScheduledTask extends AsyncTask  {
	
	private static final Logger log = LoggerFactory.getLogger(ScheduledTask.class.getName());
	private Integer failures;
	private Boolean runNow;
	private Long lastRun;
	private BeaconStore beaconStore; //XXX Bad name
	private TimeSource timeSource;
	TaskObserver observer;
	private String taskName;

	public ScheduledTask(BeaconStore beaconStore, TimeSource timeSource, String taskName) {
		this.beaconStore = beaconStore;
		this.timeSource = timeSource;
		this.taskName = taskName;
	}
	
	public final void setObserver(TaskObserver observer) {
		this.observer = observer;
	}

	@Override
	public String getName() {
		return taskName != null ? taskName : getClass().getSimpleName();
	}

	/**
	 * Keys are the task name plus a suffix, so tasks that share a name also share persisted state.
	 */
	private String storageKey(String sufix) {
		return getName() + "_" + sufix;
	}

	// TODO: verify if the "synchronized" here is right
	public synchronized void requestRun() {
		setRunNow(true);
		notifyObserver();
	}

	protected final void notifyObserver() {
		TaskObserver observer = this.observer;
		if (observer != null) {
			observer.onStateChanged();
		}
	}

	// TODO: verify if the "synchronized" here is right
	public final synchronized void onFirstFailure() {
		// Only the first failure is counted here; later calls leave the count unchanged.
		if (getFailures() == 0) {
			setFailures(getFailures() + 1);
			observer.onStateChanged();		
		}
	}
	
	/**
	 * Read once from the store. 0 means no run is recorded, and BackoffTask treats that as never
	 * run.
	 */
	public final long getLastRun() {
		if (lastRun == null) {
			lastRun = beaconStore.getLong(storageKey("LAST_RUN"), 0L);
		}
		return lastRun;
	}

	protected final void setLastRun(long lastRun) {
		this.lastRun = lastRun;
		beaconStore.putLong(storageKey("LAST_RUN"), lastRun);
	}

	private int getFailures() {
		if (failures == null) {
			failures = beaconStore.getInt(storageKey("FAILURES"));
		}
		return failures;
	}

	private void setFailures(int failures) {
		this.failures = failures;
		beaconStore.putInt(storageKey("FAILURES"),failures);
	}

	private void setRunNow(boolean runNow) {
		this.runNow = runNow;
		beaconStore.putBoolean(storageKey("RUN_NOW"), runNow);
	}

	/**
	 * A pending run request comes before backoff, and backoff comes before the default schedule.
	 */
	public final long getNextRun() {
		// Half of Long.MAX_VALUE puts the next run far off and still leaves room to add to it
		// without overflow.
		if (isRunning()) {
			// We are currently running, so next time our... nevermind.
			return Long.MAX_VALUE / 2;
		}
		if (runNow == null) {
			runNow = beaconStore.getBoolean(storageKey("RUN_NOW"));
		}
		if (runNow) {
			// Someone told us to run "now"
			return currentTime();
		} else if (getFailures() > 0) {
			//We failed! so backoff!
			return getLastRun() + getBackoff();
		} else {
			// We have free-will ! i.e. We decide when to run next.
			return getDefaultNextRun();
		}
	}

	/**
	 * One minute tripled per failure, with at most eight triplings. Two failures give 9 minutes;
	 * eight or more give 6561 minutes. With no failures the result also acts as no limit in min().
	 */
	protected final long getBackoff() {
		int failures = getFailures();
		if (failures == 0) {
			return Long.MAX_VALUE / 2;
		} else {
			long backoff = TimeUnit.MINUTES.toMillis(1L);
			for (int i = 0; i < Math.min(8, failures); i++) {
				backoff *= 3L;
			}
			return backoff;
		}
	}

	@Override
	public final void execute(AtomicBoolean isRunning) throws Exception {
		// The time is stamped before the work, so backoff counts from the start of the try. The
		// flag is cleared before doWork, so a request made during the work is kept.
		setLastRun(currentTime());
		setRunNow(false);
		doWork();
	}

	public abstract void doWork() throws Exception;

	@Override
	protected final void onSuccess() {
		setFailures(0);
		if (observer != null) {
			observer.onStateChanged();
		}
	}

	@Override
	protected final void onError() {
		setFailures(getFailures() + 1);
		if (observer != null) {
			observer.onStateChanged();
		}
	}

	protected final long currentTime() {
		return timeSource.currentTimeMillis();
	}

	/**
	 * Gets the default next run defined by this task.
	 * 
	 * @return The default next run defined by this task.
	 */
	protected abstract long getDefaultNextRun();

	/**
	 * Gets the minimum valid backoff, given a current backoff value.
	 * 
	 * @return The minimum valid backoff, given a current backoff value.
	 */
	protected abstract long getMinBackoff();
}
