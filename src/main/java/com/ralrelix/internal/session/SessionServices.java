/*
 * Assembles the session's services from a Components instance: an upload-logs job, a push manager,
 * a client service and a time zone service. They share the key-value store and the Components'
 * LoggerFactory. Each getter returns the single instance built in the constructor, so repeated
 * dispatcher submissions reuse the same objects.
 */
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
	
	private AnalyticsClient analyticsClient;
	private BatteryMonitor batteryMonitor;
	private KeyValueStore store;
	/**
	 * Holds the Components' LoggerFactory, which is passed as the second constructor argument of
	 * each service built below.
	 */
	private LoggerFactory clock;
	private UploadClientLogsJob uploadLogsJob;
	private PushManager pushManager;
	private ClientService clientService;
	private TimeZoneService timeZoneService;

	public SessionServices(Components inComponents, ServerProtocol inProtocol, String destination)
	{

		analyticsClient = inComponents.getAnalyticsClient();
		batteryMonitor = inComponents.getBatteryMonitor();
		// The analytics client and battery monitor are fetched before initialize(), while the
		// store and the LoggerFactory are read only after it.
		inComponents.initialize();
		store = inComponents.getKeyValueStore();
		clock = inComponents.getLoggerFactory();

		this.uploadLogsJob = new UploadClientLogsJob(store, clock, analyticsClient);

		// Built before the client service because ClientService takes this push manager as its
		// last argument.
		this.pushManager = new PushManager(store, clock, inComponents.getPushPreferences(), inComponents.getContext(), inComponents.getPushRegistrar());

		this.clientService = new ClientService(inComponents.getContext(), inComponents.getKeyValueStore(), clock, destination, inComponents.getDeviceInfo(), inProtocol, this.pushManager);

		this.timeZoneService = new TimeZoneService(store, clock, inComponents.getTimeZoneStore());
	}

	/**
	 * The constructor does not start the battery monitor; a caller must invoke this method.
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

    public final UploadClientLogsJob getUploadLogsJob()
	{
		return uploadLogsJob;
	}

    public final TimeZoneService getTimeZoneService()
	{
		return timeZoneService;
	}
}
