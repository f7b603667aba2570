// Proximity SDK stand-in: service UUIDs this host's beacons use (values of this stand-in, not the vendor's).
package com.ralrelix.proximity.core.bluetooth;

public final class BluetoothUuids {
	/** Beacons under this service broadcast their identifier itself as the payload. */
	public static final byte[] IDENTIFIER_SERVICE_UUID = {(byte) 0xAB, (byte) 0xCD};
	/** Beacons under this service are looked up at the alternate resolve URL. */
	public static final String ALTERNATE_SERVICE_ID = BluetoothIdCodec.decode("abce");
}
