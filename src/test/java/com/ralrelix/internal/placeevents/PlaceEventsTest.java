/*
 * Checks that geofence events reach a PlaceEventListener as place visits. One stored place, P1,
 * covers geofences G1 and G2, and arrivals and departures at both must give exactly one entry and
 * one exit.
 */
package com.ralrelix.internal.placeevents;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrelix.android.Gimbal;
import com.ralrelix.android.Place;
import com.ralrelix.android.PlaceEventListener;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.places.PlaceStore;
import com.ralrelix.internal.places.Transaction;
import com.zalsavo.faar.service.geofence.GeofenceMonitor;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceEventsTest {
	@Test
	public void geofenceVisitReachesPlaceEventListener() throws Exception {
		Gimbal.setApiKey(RuntimeEnvironment.getApplication(), "key");
		PlaceStore store = InternalComponents.getInstance().getPlaceStore();
		Transaction transaction = store.beginTransaction();
		// The place is saved and committed before any event, so that G1 and G2 map to P1.
		store.save(transaction, new InternalPlace("P1", "Cafe", Arrays.asList("G1", "G2")));
		transaction.end();
		final List<String> events = new ArrayList<String>();
		PlaceEventListener listener = new PlaceEventListener() {
			@Override
			public void onEntry(Place place, long entryTime) {
				events.add("entry " + place.getName() + " " + place.getIdentifier() + " " + entryTime);
			}

			@Override
			public void onExit(Place place, long entryTime, long exitTime) {
				events.add("exit " + place.getIdentifier() + " " + exitTime);
			}
		};
		PlaceManager.getInstance().addPlaceEventListener(listener);
		PlaceManager.getInstance().startMonitoring();

		GeofenceMonitor device = InternalComponents.getInstance().getGeofenceMonitor();
		// The visits overlap. Entry is reported at the first arrival (1000) and exit only at the
		// last departure (4000); G2's arrival and G1's departure give no event, because the device
		// is still inside another geofence of the same place.
		device.onGeofenceEvent(new GeofenceEvent(GeofenceEvent.Type.ARRIVE_EVENT, "G1", "north", "gps", 1000L));
		device.onGeofenceEvent(new GeofenceEvent(GeofenceEvent.Type.ARRIVE_EVENT, "G2", "south", "gps", 2000L));
		device.onGeofenceEvent(new GeofenceEvent(GeofenceEvent.Type.DEPART_EVENT, "G1", "north", "gps", 3000L));
		device.onGeofenceEvent(new GeofenceEvent(GeofenceEvent.Type.DEPART_EVENT, "G2", "south", "gps", 4000L));
		// The list is checked with no wait, so the events must have been delivered within the
		// onGeofenceEvent calls.
		PlaceManager.getInstance().removePlaceEventListener(listener);

		assertEquals(Arrays.asList("entry Cafe P1 1000", "exit P1 4000"), events);
		// After the final departure the visit listener holds no active place.
		assertEquals(0, InternalComponents.getInstance().getPlaceVisitListener().getActivePlaces().size());
	}
}
