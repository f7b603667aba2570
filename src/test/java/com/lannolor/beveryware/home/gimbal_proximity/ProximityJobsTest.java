/*
 * Tests, under Robolectric, that the app's proximity work reaches the web service or the app's
 * log: a geofence arrival at a saved place, beacon sightings fed to the scanner, a request to turn
 * Bluetooth on when the service fails to start, and a failed sightings upload. Each test calls
 * signIn and startApp from the base class, then finds the start of GeofenceAppService among the
 * recorded service starts and builds that service from it. Results are read back from the web
 * service's tables through await, which polls while idling the main looper. freshScanner runs
 * before each test and empties the scanner's static listener list, which would otherwise carry
 * over from one test's app to the next.
 */
package com.lannolor.beveryware.home.gimbal_proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.StandInTest;
import com.ralrelix.internal.BeaconMonitor;
import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.support.WeakList;
import com.ralrelix.proximity.ProximityError;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.internal.places.PlaceStore;
import com.ralrelix.internal.places.Transaction;
import com.ralrelix.services.ProximityCloud;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The app's proximity jobs, from its start signed in, against the stand-in host and servers. */
public class ProximityJobsTest extends StandInTest {

	/** The rows the web service holds in a table once it holds at least count, waiting up to 5 seconds. */
	private static List<Map<String, Object>> await(String table, int count) throws InterruptedException {
		// Up to 50 rounds of 100 ms, about 5 seconds, and each round idles the main looper so that
		// work posted there runs during the wait. The rows are returned whether or not count was
		// reached. A caller that expects more rows than arrive gets the shorter list after the
		// full wait and fails on its own assertion.
		for (int i = 0; i < 50 && service.rows(table).size() < count; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return service.rows(table);
	}

	/** A fresh process: the scanner holds no visit listener of an earlier test's app. */
	@Before
	@SuppressWarnings("unchecked")
	public void freshScanner() throws Exception {
		// appListeners is a private static field, so it lives as long as the class does and
		// outlasts a single test; because it is static, it is read with a null target.
		Field field = BeaconMonitor.class.getDeclaredField("appListeners");
		field.setAccessible(true);
		WeakList<VisitListener> listeners = (WeakList<VisitListener>) field.get(null);
		// The listeners are copied out first and then removed, so the list is not changed while it
		// is being iterated.
		List<VisitListener> earlier = new ArrayList<VisitListener>();
		for (VisitListener listener : listeners) earlier.add(listener);
		for (VisitListener listener : earlier) listeners.remove(listener);
	}

	/** The next start of GeofenceAppService among the services started so far, or null. */
	private static Intent nextGeofenceServiceStart() {
		// Each call to getNextStartedService takes one start off Robolectric's queue. Starts of
		// other services are dropped here, and a second call finds the next GeofenceAppService
		// start after the one already returned.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (next.getComponent().getClassName().equals(GeofenceAppService.class.getName())) return next;
		return null;
	}

	/**
	 * Checks that GeofenceAppService is started both on launch and on boot, and that a geofence
	 * arrival at a saved place becomes exactly one new PlaceEntry row on the web service.
	 */
	@Test
	public void placeEntryReachesTheServer() throws Exception {
		signIn();
		startApp(true);
		Intent started = nextGeofenceServiceStart();
		assertNotNull(started);
		// The launch start was taken off the queue above, so the assertion after this broadcast
		// needs a second, new start caused by the boot.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(nextGeofenceServiceStart());
		// The service is built from the launch intent and taken through create and onStartCommand,
		// with flags 0 and start id 1.
		Robolectric.buildService(GeofenceAppService.class, started).create().startCommand(0, 1);

		// The place lists geofence id G1, the id the arrival event below carries; its transaction
		// is ended before that event is sent.
		PlaceStore store = InternalComponents.getInstance().getPlaceStore();
		Transaction transaction = store.beginTransaction();
		store.save(transaction, new InternalPlace("place-corner-cuts", "Corner Cuts", Arrays.asList("G1")));
		transaction.end();
		// Counting first lets the check read only the row this test adds, whatever the table held
		// before.
		int before = service.rows("PlaceEntry").size();
		InternalComponents.getInstance().getGeofenceMonitor()
				.onGeofenceEvent(new GeofenceEvent(GeofenceEvent.Type.ARRIVE_EVENT, "G1", "north", "gps", 1000L));
		List<Map<String, Object>> entries = await("PlaceEntry", before + 1);
		// The new row sits at index before, and its fields come in the order the server's
		// PlaceEntry insert gives them: consumer, place id, then place name.
		assertEquals("{ConsumerProfileID=1, PlaceID=place-corner-cuts, PlaceName=Corner Cuts}", entries.get(before).toString());
	}

	/**
	 * Checks that a seen beacon is reported once, with the strength of the sighting that follows
	 * its caching, and that a beacon first seen after the home screen is destroyed is not
	 * reported.
	 */
	@Test
	public void beaconSightingReachesTheServerOncePerBeacon() throws Exception {
		ProximityCloud cloud = new ProximityCloud(0);
		// Set before sign-in and app start, so whatever they create and read from this property
		// gets this cloud's URL.
		System.setProperty("proximity.cloud.url", cloud.url());
		// Transmitters are keyed by payload hex: the first belongs to place beacon-bean-there, the
		// second to beacon-corner-cuts.
		cloud.transmitters.put("5152535455565758595a5b", "{\"uuid\":\"T1\",\"name\":\"Door\",\"places\":[{\"uuid\":\"beacon-bean-there\",\"name\":\"Bean There\"}]}");
		cloud.transmitters.put("5152535455565758595a5c", "{\"uuid\":\"T2\",\"name\":\"Till\",\"places\":[{\"uuid\":\"beacon-corner-cuts\",\"name\":\"Corner Cuts\"}]}");
		signIn();
		startApp(true);
		Robolectric.buildService(GeofenceAppService.class, nextGeofenceServiceStart()).create();
		// The last eleven bytes, 0x51 to 0x5B, equal the first transmitter's key.
		byte[] packet = {17, 0x07, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
				12, 0x16, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x5B};
		int before = service.rows("BeaconSighting").size();
		BeaconMonitor scanner = InternalComponents.getInstance().getBeaconMonitor();
		scanner.onScan(packet, -58); // cached: the next sighting of it is looked up
		// The report expected below carries RSSI -56, the strength of this second sighting, not
		// the -58 of the first.
		scanner.onScan(packet, -56);
		await("BeaconSighting", before + 1);
		// These are two more sightings of the same beacon, and the final assertion allows no
		// second row for them.
		scanner.onScan(packet, -50);
		scanner.onScan(packet, -52);
		lastScreen.pause().stop().destroy(); // the home is closed: a beacon seen from now on is not reported
		// Index 30 is the packet's last byte, and 0x5C turns the payload into the second
		// transmitter's key.
		packet[30] = 0x5C;
		scanner.onScan(packet, -50);
		scanner.onScan(packet, -52);
		List<Map<String, Object>> sightings = await("BeaconSighting", before + 2); // waits in vain for a second
		// Only the rows added since the test began are compared. There must be exactly one, for
		// the first beacon's place, and its BeaconName holds the transmitter uuid T1 rather than
		// its name Door.
		assertEquals("[{ConsumerProfileID=1, Identifier=beacon-bean-there, BeaconName=T1, RSSI=-56}]",
				sightings.subList(before, sightings.size()).toString());
	}

	/** How many requests to turn Bluetooth on the activity made since last asked. */
	private static int bluetoothRequests(Activity activity) {
		// Drains the activity's queue of activities started for result. Intents other than enable
		// requests are thrown away, and the next call counts only later starts.
		int asked = 0;
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
			if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())) asked++;
		return asked;
	}

	/**
	 * Checks that, of the two failure codes tried, only the Bluetooth-off code leads to a request
	 * to turn Bluetooth on.
	 */
	@Test
	public void bluetoothOffAsksToTurnItOn() throws Exception {
		signIn();
		BEverywareHomeActivity home = (BEverywareHomeActivity) startApp(true);
		// Starting the app must by itself make exactly one request; this count also empties the
		// queue for the checks below.
		assertEquals(1, bluetoothRequests(home));
		// A failure with the unknown-type code must ask for nothing.
		home.startServiceFailed(ProximityError.PROXIMITY_UNKNOWN_TYPE.getCode(), "unknown");
		assertEquals(0, bluetoothRequests(home));
		home.startServiceFailed(ProximityError.PROXIMITY_BLUETOOTH_IS_OFF.getCode(), "Bluetooth is off");
		assertEquals(1, bluetoothRequests(home));
	}

	/**
	 * Checks that a failed sightings upload is written to proximity.log in the app's files
	 * directory.
	 */
	@Test
	public void proximityErrorsAreLoggedToTheAppsFile() throws Exception {
		// A loopback socket is opened on an ephemeral port only to learn a free port. It is closed
		// right after, so the cloud URL points where nothing listens and uploads to it fail.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("proximity.cloud.url", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		signIn();
		Activity home = startApp(true);
		Robolectric.buildService(GeofenceAppService.class, nextGeofenceServiceStart()).create();
		// BeaconMonitor.onSightingStored starts an upload for each stored sighting, so a stored
		// sighting from this record leads to an upload against the closed port.
		InternalComponents.getInstance().getBeaconMonitor().onScan(new byte[] {3, 0x03, 0x12, 0x35, 8, (byte) 0xFF, 0, 1, 2, 5, 7, 0x5A, (byte) 0xC5}, -60);
		File log = new File(home.getFilesDir(), "proximity.log");
		// Polls for up to about 5 seconds until the log has content. File.length gives 0 for a
		// missing file, so the wait also covers the file's creation.
		for (int i = 0; i < 50 && log.length() == 0; i++) Thread.sleep(100);
		// If the file never appeared, readAllBytes throws and the test errors out instead of
		// failing this assertion.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Sightings upload failure"));
	}
}
