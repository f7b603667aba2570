// Proximity SDK stand-in: turns a hex service UUID (16 or 128 bits) into its UUID string.
package com.ralrelix.proximity.core.bluetooth;

public final class BluetoothIdCodec {
	public static String decode(String hex) {
		String h = hex.toLowerCase();
		if (h.length() == 4) {
			h = "0000" + h + "00001000800000805f9b34fb";
		}
		if (h.length() != 32) {
			return h;
		}
		return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-"
				+ h.substring(20);
	}
}
