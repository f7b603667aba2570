/*
 * Feeds three BLE advertisements of different formats to the beacon monitor four times over and
 * checks that VisitManagerHandler reports each resolved transmitter exactly once, with the RSSI
 * from the second round. The cloud maps each packet's key to a transmitter. Only T3 has a place,
 * so its report carries place ID P3, while T4 and T2 are reported under their own IDs.
 */
package com.lannolor.beveryware.home.gimbal_proximity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lannolor.services.proximity_pojo.ProximityTransmitterAttributes;
import com.ralrelix.android.Gimbal;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.internal.BeaconMonitor;
import com.ralrelix.internal.InternalComponents;
import com.ralrelix.services.ProximityCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VisitManagerHandlerTest {
	/**
	 * Lets the packets be written as ints, since values above 0x7F such as 0xFF and 0xC5 are not
	 * byte literals in Java; the cast keeps the low eight bits.
	 */
	private static byte[] record(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) bytes[i];
		}
		return b;
	}

	@Test
	public void beaconOfEachFormatReachesListenerOnceWithinThreeHours() throws Exception {
		ProximityCloud cloud = new ProximityCloud(0);
		System.setProperty("proximity.cloud.url", cloud.url());
		byte[][] packets = {
				// 128-bit service UUID with 11 bytes of service data
				record(17, 0x07, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 12, 0x16, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26,
						0x27, 0x28, 0x29, 0x2A, 0x2B),
				// 16-bit service UUID with 25 bytes of service data
				record(3, 0x03, 0x12, 0x34, 26, 0x16, 0x12, 0x34, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B,
						0x3C, 0x3D, 0x3E, 0x3F, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49),
				// telemetry in manufacturer data
				record(3, 0x03, 0x12, 0x35, 8, 0xFF, 0x00, 0x01, 0x02, 0x05, 0x07, 0x5A, 0xC5)};
		// Each key is made of bytes taken from the matching packet above.
		cloud.transmitters.put("2122232425262728292a2b", "{\"uuid\":\"T3\",\"name\":\"Door\",\"places\":[{\"uuid\":\"P3\",\"name\":\"Front\"}]}");
		cloud.transmitters.put("3132333435363738393a3b3c3d3e3f4041424344454647", "{\"uuid\":\"T4\",\"name\":\"Desk\",\"places\":[]}");
		cloud.transmitters.put("020507", "{\"uuid\":\"T2\",\"name\":\"Shelf\",\"places\":[]}");
		Application app = RuntimeEnvironment.getApplication();
		Gimbal.setApiKey(app, "key");
		PlaceManager.getInstance().startMonitoring();
		// The handler's callback fills this list while this thread polls its size, so a concurrent
		// list is used.
		List<ProximityTransmitterAttributes> reported = new CopyOnWriteArrayList<ProximityTransmitterAttributes>();
		VisitManagerHandler handler = new VisitManagerHandler();
		handler.startScanning(app, reported::add);

		BeaconMonitor monitor = InternalComponents.getInstance().getBeaconMonitor();
		for (int round = 0; round < 4; round++) {
			for (byte[] packet : packets) {
				// The RSSI drops by one each round (-60, -61, -62, -63); the expected -61 shows
				// that reports carry round 1's reading.
				monitor.onScan(packet, -60 - round);
			}
			// The test waits, for up to 5 s, only after round 1, so rounds 2 and 3 arrive after
			// the lookups and must be held back as repeats.
			for (int i = 0; i < 100 && round == 1 && reported.size() < 3; i++) {
				Thread.sleep(50);
			}
		}
		Set<String> ids = new TreeSet<String>();
		for (ProximityTransmitterAttributes a : reported) {
			ids.add(a.getIdentifier() + " " + a.getRssi());
		}
		assertEquals("[P3 -61, T2 -61, T4 -61]", ids.toString());
		// The set would hide two reports with the same text, so the list's size checks that
		// nothing was reported twice.
		assertEquals(3, reported.size());
	}
}
