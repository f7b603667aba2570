// Proximity SDK stand-in: this device's receiver id, made once and kept in shared preferences.
package com.ralrelix.internal.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class ReceiverStore {
	private final String receiverUuid;

	public ReceiverStore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("proximity_receiver", Context.MODE_PRIVATE);
		String id = prefs.getString("receiver_uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("receiver_uuid", id).apply();
		}
		receiverUuid = id;
	}

	/** The store stands for this device's single receiver. */
	public ReceiverStore getReceiver() {
		return this;
	}

	public String getReceiverUUID() {
		return receiverUuid;
	}
}
