/*
 * Callback interface that receives one key paired with an untyped value per call.
 */
package com.ralrelix.internal.support;

public interface KeyValueListener {
	public void onEntry(String key, Object value);
}
