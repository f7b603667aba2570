// Proximity SDK stand-in: runs each submitted task at the time it asks for, again after each change.
package com.ralrelix.android.jobs;

import com.ralrelix.android.retry.ScheduledTask;
import com.ralrelix.android.retry.TaskObserver;
import com.ralrelix.android.util.TimeSource;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class JobDispatcher {
	private final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
	private final TimeSource timeSource;
	private final Random random = new Random();

	public JobDispatcher(TimeSource timeSource) {
		this.timeSource = timeSource;
	}

	public final void submit(ScheduledTask task) {
		Job job = new Job(task, random.nextFloat());
		task.setObserver(job);
		job.onStateChanged();
	}

	private final class Job implements TaskObserver, Runnable {
		private final ScheduledTask task;
		private final float ratio;
		private ScheduledFuture<?> next;

		Job(ScheduledTask task, float ratio) {
			this.task = task;
			this.ratio = ratio;
		}

		@Override
		public float getRatio() {
			return ratio;
		}

		@Override
		public synchronized void onStateChanged() {
			if (next != null) {
				next.cancel(false);
			}
			long delay = Math.max(0L, task.getNextRun() - timeSource.currentTimeMillis());
			next = pool.schedule(this, delay, TimeUnit.MILLISECONDS);
		}

		@Override
		public void run() {
			task.run();
			onStateChanged();
		}
	}
}
