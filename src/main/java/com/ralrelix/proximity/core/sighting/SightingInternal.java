/*
 * Mutable bean for one sighting: payload, signal strength, time, service ID, timezone, a location
 * kept as text, and optional boxed telemetry fields that stay null when absent. Setters store
 * values as given, with no validation. equals and hashCode use the same thirteen fields and leave
 * out gen4PacketVersion, gen4MaskedData and packetFormat, so two objects differing only in those
 * three compare equal and hash alike.
 */
package com.ralrelix.proximity.core.sighting;

import java.util.Date;

public class SightingInternal {
	private String payload;
	/**
	 * A primitive, so an unset value reads as 0 and is compared like any other reading.
	 */
	private int rssi;
	/**
	 * Held by reference; changing the Date after setDate changes this object's hash and equality.
	 */
	private Date date;
	private String serviceId;
	private String timezone;
	/**
	 * Location fields compare as text, so "47.50" and "47.5" make two sightings unequal.
	 */
	private String latitude;
	private String longitude;
	private String accuracy;
	private String fix_time;
	/**
	 * Boxed types let null mean the value was never set; in equals, null matches only null.
	 */
	private Long sequenceNumber;
	private Byte version;
	private Integer temperature;
	private Integer batteryLevel;
	private String gen4PacketVersion;
    private String gen4MaskedData;
	private Byte packetFormat;

	public Byte getPacketFormat() {
		return packetFormat;
	}

	public void setPacketFormat(Byte packetFormat) {
		this.packetFormat = packetFormat;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getServiceId() {
		return serviceId;
	}

	/**
	 * Set the service UUID that this device identifies the beacon as.
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * Set the timezone for this device at the time the sighting was
	 * registered.
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Set the latitude that this beacon was sighted at.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * Set the longitude that this beacon was sighted at.
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAccuracy() {
		return accuracy;
	}

	/**
	 * Set the accuracy of the location this beacon was sighted at.
	 */
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getFix_time() {
		return fix_time;
	}

	/**
	 * Set the fix time of the location when this beacon was sighted.
	 */
	public void setFix_time(String fix_time) {
		this.fix_time = fix_time;
	}

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Byte getVersion() {
		return version;
	}

	public void setVersion(Byte version) {
		this.version = version;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public Integer getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(Integer batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getGen4PacketVersion() {
		return gen4PacketVersion;
	}

	public void setGen4PacketVersion(String gen4PacketVersion) {
		this.gen4PacketVersion = gen4PacketVersion;
	}

	public String getGen4MaskedData() {
		return gen4MaskedData;
	}

	public void setGen4MaskedData(String gen4MaskedData) {
		this.gen4MaskedData = gen4MaskedData;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds fields as result = 31 * result + fieldHash, with null adding 0 and int overflow
		// wrapping. Position sets the weight: rssi has five fields after it, so raising rssi by 1
		// adds 31^5 = 28629151 to the result, modulo int wrapping.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accuracy == null) ? 0 : accuracy.hashCode());
		result = prime * result + ((batteryLevel == null) ? 0 : batteryLevel.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((fix_time == null) ? 0 : fix_time.hashCode());
		result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result + ((payload == null) ? 0 : payload.hashCode());
		// rssi is added directly; a negative reading such as -70 lowers the sum before the next
		// multiply.
		result = prime * result + rssi;
		result = prime * result + ((sequenceNumber == null) ? 0 : sequenceNumber.hashCode());
		result = prime * result + ((serviceId == null) ? 0 : serviceId.hashCode());
		result = prime * result + ((temperature == null) ? 0 : temperature.hashCode());
		result = prime * result + ((timezone == null) ? 0 : timezone.hashCode());
		// version is folded last with weight 1, and Byte's hash is its value, so version 5 and
		// null differ by exactly 5.
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, not instanceof: a subclass instance never equals a plain
		// SightingInternal, even with identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		// The cast cannot fail because the classes matched above.
		SightingInternal other = (SightingInternal) obj;
		// Each nullable field is equal when both sides are null or when equals holds; one null and
		// one set means unequal.
		if (accuracy == null) {
			if (other.accuracy != null) {
				return false;
			}
		} else if (!accuracy.equals(other.accuracy)) {
			return false;
		}
		if (batteryLevel == null) {
			if (other.batteryLevel != null) {
				return false;
			}
		} else if (!batteryLevel.equals(other.batteryLevel)) {
			return false;
		}
		// Date.equals compares millisecond time values, so two Date objects for the same instant
		// match.
		if (date == null) {
			if (other.date != null) {
				return false;
			}
		} else if (!date.equals(other.date)) {
			return false;
		}
		if (fix_time == null) {
			if (other.fix_time != null) {
				return false;
			}
		} else if (!fix_time.equals(other.fix_time)) {
			return false;
		}
		if (latitude == null) {
			if (other.latitude != null) {
				return false;
			}
		} else if (!latitude.equals(other.latitude)) {
			return false;
		}
		if (longitude == null) {
			if (other.longitude != null) {
				return false;
			}
		} else if (!longitude.equals(other.longitude)) {
			return false;
		}
		if (payload == null) {
			if (other.payload != null) {
				return false;
			}
		} else if (!payload.equals(other.payload)) {
			return false;
		}
		// rssi is the one primitive field, compared by value.
		if (rssi != other.rssi) {
			return false;
		}
		if (sequenceNumber == null) {
			if (other.sequenceNumber != null) {
				return false;
			}
		} else if (!sequenceNumber.equals(other.sequenceNumber)) {
			return false;
		}
		if (serviceId == null) {
			if (other.serviceId != null) {
				return false;
			}
		} else if (!serviceId.equals(other.serviceId)) {
			return false;
		}
		if (temperature == null) {
			if (other.temperature != null) {
				return false;
			}
		} else if (!temperature.equals(other.temperature)) {
			return false;
		}
		if (timezone == null) {
			if (other.timezone != null) {
				return false;
			}
		} else if (!timezone.equals(other.timezone)) {
			return false;
		}
		if (version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!version.equals(other.version)) {
			return false;
		}
		// Reached only when all thirteen compared fields match.
		return true;
	}
}
