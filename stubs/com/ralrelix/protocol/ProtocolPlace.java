// Proximity SDK stand-in: a place as the SDK cloud sends it in a transmitter lookup.
package com.ralrelix.protocol;

public final class ProtocolPlace {
	public static final class BeaconSettings {
		private Integer arrivalRssi;
		private Integer departureRssi;
		private Integer departureInterval;

		public Integer getArrivalRssi() {
			return arrivalRssi;
		}

		public Integer getDepartureRssi() {
			return departureRssi;
		}

		public Integer getDepartureInterval() {
			return departureInterval;
		}
	}

	private String id;
	private String uuid;
	private String name;
	private BeaconSettings beaconSettings;

	public String getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public BeaconSettings getBeaconSettings() {
		return beaconSettings;
	}
}
