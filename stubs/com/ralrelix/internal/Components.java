// Proximity SDK stand-in: the session's parts (analytics, battery, stores, push, device info) of the host.
package com.ralrelix.internal;

import android.content.Context;
import android.os.Build;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.util.KeyValueStore;
import com.ralrelix.internal.analytics.AnalyticsClient;
import com.ralrelix.internal.analytics.ClientEventSender;
import com.ralrelix.internal.analytics.EventBatcher;
import com.ralrelix.internal.net.api.ServiceRequester;
import com.ralrelix.internal.receiver.ReceiverStore;
import com.ralrelix.internal.support.PropertyRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class Components {
	protected final Context context;
	protected final PropertyRegistry registry = new PropertyRegistry();
	protected final ServiceRequester requester;
	private final String receiverUuid;
	private final AnalyticsClient analyticsClient;
	private final BatteryMonitor batteryMonitor;
	private KeyValueStore store;
	private LoggerFactory loggerFactory;

	public Components(Context context, ServiceRequester requester) {
		this.context = context;
		this.requester = requester;
		receiverUuid = new ReceiverStore(context).getReceiverUUID();
		analyticsClient = new ClientEventSender(registry, new LoggerFactory(), new EventBatcher(requester), requester, receiverUuid);
		batteryMonitor = new BatteryMonitor(context);
	}

	public void initialize() {
		if (store == null) {
			store = store("proximity_jobs");
			loggerFactory = new LoggerFactory();
		}
	}

	private KeyValueStore store(String name) {
		return new KeyValueStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public Context getContext() {
		return context;
	}

	public String getReceiverUuid() {
		return receiverUuid;
	}

	public PropertyRegistry getPropertyRegistry() {
		return registry;
	}

	public AnalyticsClient getAnalyticsClient() {
		return analyticsClient;
	}

	public BatteryMonitor getBatteryMonitor() {
		return batteryMonitor;
	}

	public KeyValueStore getKeyValueStore() {
		return store;
	}

	public LoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	public KeyValueStore getPushPreferences() {
		return store("proximity_push");
	}

	/** Stand-in for the push service's registration: a new registration id each time. */
	public Callable<String> getPushRegistrar() {
		return () -> UUID.randomUUID().toString();
	}

	public Map<String, String> getDeviceInfo() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("model", Build.MODEL);
		info.put("os", Build.VERSION.RELEASE);
		return info;
	}

	public KeyValueStore getTimeZoneStore() {
		return store("proximity_time_zone");
	}
}
