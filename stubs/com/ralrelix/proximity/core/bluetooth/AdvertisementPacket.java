// Proximity SDK stand-in: a BLE scan record split into its service UUID, service data and manufacturer data.
package com.ralrelix.proximity.core.bluetooth;

import java.util.Arrays;

public final class AdvertisementPacket {
	private byte[] serviceUuid;
	private byte[] serviceData;
	private byte[] manufacturerData;

	/** Reads the record's length-type-value elements up to the first empty one. */
	public AdvertisementPacket(byte[] scanRecord) {
		for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] > 0; i += scanRecord[i] + 1) {
			int type = scanRecord[i + 1] & 0xFF;
			byte[] data = Arrays.copyOfRange(scanRecord, i + 2, Math.min(scanRecord.length, i + 1 + scanRecord[i]));
			if (type == 0x02 || type == 0x03 || type == 0x06 || type == 0x07) {
				serviceUuid = data;
			} else if (type == 0x16) {
				serviceData = data;
			} else if (type == 0xFF) {
				manufacturerData = data;
			}
		}
	}

	public byte[] getServiceUuid() {
		return serviceUuid;
	}

	/** The packet is its own scan record. */
	public AdvertisementPacket getScanRecord() {
		return this;
	}

	public byte[] getServiceData() {
		return serviceData;
	}

	public byte[] getManufacturerData() {
		return manufacturerData;
	}
}
