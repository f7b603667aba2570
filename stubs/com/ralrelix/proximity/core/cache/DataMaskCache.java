// Proximity SDK stand-in: the sensor-data mask the SDK cloud gave for each payload.
package com.ralrelix.proximity.core.cache;

import com.ralrelix.internal.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataMaskCache {
	private static final DataMaskCache instance = new DataMaskCache();
	private final Map<String, byte[]> masks = new ConcurrentHashMap<String, byte[]>();

	public static DataMaskCache getInstance() {
		return instance;
	}

	public void putMask(String maskHex, String payload) {
		masks.put(payload, Utils.fromHex(maskHex));
	}

	public byte[] getMask(String payload) {
		return masks.get(payload);
	}
}
