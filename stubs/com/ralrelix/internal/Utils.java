// Proximity SDK stand-in: hex and UUID helpers and logger access.
package com.ralrelix.internal;

import com.ralrelix.logging.ErrorLogger;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.core.bluetooth.BluetoothIdCodec;

public final class Utils {
	public static String toHex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xFF));
		}
		return b.toString();
	}

	public static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String toUuidString(byte[] uuid) {
		return BluetoothIdCodec.decode(toHex(uuid));
	}

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}

	public static ErrorLogger getErrorLogger(String name) {
		return LoggerFactory.getErrorLogger(name);
	}
}
