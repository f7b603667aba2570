package com.lannolor.beveryware.home.gimbal_proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lannolor.beveryware.StandInTest;
import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.places.PlaceStore;
import com.ralrelix.internal.places.Transaction;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Issue 13: the app's proximity jobs, from its start signed in, against the stand-in host and servers. */
public class ProximityJobsTest extends StandInTest {

	/** The rows the web service holds in a table once it holds at least count, waiting up to 5 seconds. */
	private static List<Map<String, Object>> await(String table, int count) throws InterruptedException {
		for (int i = 0; i < 50 && service.rows(table).size() < count; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return service.rows(table);
	}

	/** The next start of GeofenceAppService among the services started so far, or null. */
	private static Intent nextGeofenceServiceStart() {
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (next.getComponent().getClassName().equals(GeofenceAppService.class.getName())) return next;
		return null;
	}

	@Test
	public void placeEntryReachesTheServer() throws Exception {
		signIn();
		startApp(true);
		Intent started = nextGeofenceServiceStart();
		assertNotNull(started);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(nextGeofenceServiceStart());
		Robolectric.buildService(GeofenceAppService.class, started).create().startCommand(0, 1);

		PlaceStore store = InternalComponents.getInstance().getPlaceStore();
		Transaction transaction = store.beginTransaction();
		store.save(transaction, new InternalPlace("place-corner-cuts", "Corner Cuts", Arrays.asList("G1")));
		transaction.end();
		int before = service.rows("PlaceEntry").size();
		InternalComponents.getInstance().getGeofenceMonitor()
				.onGeofenceEvent(new GeofenceEvent(GeofenceEvent.Type.ARRIVE_EVENT, "G1", "north", "gps", 1000L));
		List<Map<String, Object>> entries = await("PlaceEntry", before + 1);
		assertEquals("{ConsumerProfileID=1, PlaceID=place-corner-cuts, PlaceName=Corner Cuts}", entries.get(before).toString());
	}
}
