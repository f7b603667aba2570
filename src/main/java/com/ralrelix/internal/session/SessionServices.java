package com.ralrelix.internal.session;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.util.KeyValueStore;
import com.ralrelix.internal.Components;
import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.internal.analytics.AnalyticsClient;
import com.ralrelix.internal.analytics.UploadClientLogsJob;
import com.ralrelix.internal.client.ClientService;
import com.ralrelix.internal.push.PushManager;
import com.ralrelix.internal.rest.api.ServerProtocol;
import com.ralrelix.internal.timezone.TimeZoneService;

public final class SessionServices
{	
	
	private AnalyticsClient storage;
	private BatteryMonitor batteryMonitor;
	private KeyValueStore executor;
	private LoggerFactory config;
	private UploadClientLogsJob cache;
	private PushManager pushManager;
	private ClientService clientService;
	private TimeZoneService timeZoneService;

	public SessionServices(Components inComponents, ServerProtocol inProtocol, String destination)
	{

		storage = inComponents.getAnalyticsClient();
		batteryMonitor = inComponents.getBatteryMonitor();
		// initialize() runs after the analytics client and battery monitor are fetched and before
		// the store and logger factory used by every service below. Keep that order.
		inComponents.initialize();
		executor = inComponents.getKeyValueStore();
		config = inComponents.getLoggerFactory();

		this.cache = new UploadClientLogsJob(executor, config, storage);

		// PushManager must be built before ClientService, which takes it as its last argument.
		this.pushManager = new PushManager(executor, config, inComponents.getPushPreferences(), inComponents.getContext(), inComponents.getPushRegistrar());

		this.clientService = new ClientService(inComponents.getContext(), inComponents.getKeyValueStore(), config, destination, inComponents.getDeviceInfo(), inProtocol, this.pushManager);

		this.timeZoneService = new TimeZoneService(executor, config, inComponents.getTimeZoneStore());
	}

	/**
	 * The battery monitor is never started by the constructor, only here.
	 */
	public final void startBatteryMonitor() {
		batteryMonitor.start();
	}

	public final PushManager getPushManager()
	{
		return pushManager;
	}

    public final ClientService getClientService()
	{
		return clientService;
	}

    public final UploadClientLogsJob getCache()
	{
		return cache;
	}

    public final TimeZoneService getTimeZoneService()
	{
		return timeZoneService;
	}
}
