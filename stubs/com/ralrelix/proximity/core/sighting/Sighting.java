// Proximity SDK stand-in: one beacon sighting (the data is SightingInternal's).
package com.ralrelix.proximity.core.sighting;

public class Sighting extends SightingInternal implements Cloneable {
	/** Takes the byte readings of telemetry packets. */
	public void setTemperature(int temperature) {
		setTemperature(Integer.valueOf(temperature));
	}

	public void setBatteryLevel(int batteryLevel) {
		setBatteryLevel(Integer.valueOf(batteryLevel));
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
