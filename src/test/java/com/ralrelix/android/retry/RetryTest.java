/*
 * Checks that a PlaceStateJob whose upload fails is given a next run three minutes after its last
 * run.
 */
package com.ralrelix.android.retry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrelix.android.Gimbal;
import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.net.api.ServiceRequester;
import com.ralrelix.internal.placestate.PlaceStateJob;
import com.ralrelix.internal.placestate.PlaceStateUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {
	@Test
	public void failedJobBacksOffThreeMinutes() throws Exception {
		Gimbal.setApiKey(RuntimeEnvironment.getApplication(), "key");
		InternalComponents host = InternalComponents.getInstance();
		// nothing listens on port 1, so the upload fails
		PlaceStateJob job = new PlaceStateJob(host.getKeyValueStore(), host.getLoggerFactory(), host.getPlaceVisitListener(),
				new PlaceStateUploader(new ServiceRequester("http://127.0.0.1:1")));
		host.getJobDispatcher().submit(job);
		job.requestRun();
		// 180000 ms is three minutes. The loop polls every 50 ms for up to 10 s until the gap
		// between the next and last run reaches it; if it never does, the assertion reports the
		// actual gap.
		for (int i = 0; i < 200 && job.getNextRun() - job.getLastRun() != 180000L; i++) {
			Thread.sleep(50);
		}
		assertEquals(180000L, job.getNextRun() - job.getLastRun());
	}
}
