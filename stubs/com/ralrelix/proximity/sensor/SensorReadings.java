// Proximity SDK stand-in: the last temperature and battery level telemetry reported for each service id.
package com.ralrelix.proximity.sensor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SensorReadings {
	private static final Map<String, Integer[]> readings = new ConcurrentHashMap<String, Integer[]>();

	public static void record(String serviceId, Integer temperature, Integer batteryLevel) {
		readings.put(serviceId, new Integer[] {temperature, batteryLevel});
	}

	public static Integer temperatureFor(String serviceId) {
		Integer[] r = readings.get(serviceId);
		return r == null ? null : r[0];
	}

	public static Integer batteryLevelFor(String serviceId) {
		Integer[] r = readings.get(serviceId);
		return r == null ? null : r[1];
	}
}
