/*
 * Starts and stops the location service, the geofence monitor and an optional beacon monitor so
 * that they run only while the registry reports the controller both enabled and registered. Calls
 * to enable and disable change the enabled flag, and registry entries under
 * "Registration_Properties" arrive through onEntry. Every one of these paths ends in
 * updateServices, which compares the running state with the two flags and starts or stops services
 * to match.
 */
package com.ralrelix.internal.placeevents.visits;

import com.ralrelix.internal.BeaconMonitor;
import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.internal.support.KeyValueListener;
import com.ralrelix.internal.support.PropertyRegistry;
import com.ralrelix.logging.ErrorLog;
import com.ralrelix.logging.Log;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.geofence.GeofenceMonitor;
import com.zalsavo.faar.service.location.LocationClientService;

public class LocationServiceController implements KeyValueListener
{
	static final Log log = LoggerFactory.getLogger(LocationServiceController.class.getName());
	static final ErrorLog errorLog = LoggerFactory.getErrorLogger(LocationServiceController.class.getName());
	private final LocationClientService locationService;
	private final GeofenceMonitor monitor;
	private BeaconMonitor beaconMonitor;
	private final PropertyRegistry registrationState;
	
	public LocationServiceController(LocationClientService inLocationClientService, GeofenceMonitor inMonitor, BeaconMonitor inBeaconMonitor, PropertyRegistry inPropertyRegistry)
	{
		this.locationService = inLocationClientService;
		this.monitor = inMonitor;
		this.beaconMonitor = inBeaconMonitor;
		this.registrationState = inPropertyRegistry;
		// Subscribing here means later registration changes call updateServices through onEntry
		// without any further call from the owner.
		inPropertyRegistry.addListener(this, "Registration_Properties");
	}
	
	public final void refresh()
	{
		updateServices();
	}
	
	public final synchronized void enable()
	{
		registrationState.setEnabled(true);
		updateServices();
	}
	
	public final synchronized void disable()
	{
		registrationState.setEnabled(false);
		updateServices();
	}
	
	/**
	 * Returns only the enabled flag; updateServices also needs the registry's isRegistered before
	 * it starts anything.
	 */
	public final boolean isRegistered()
	{
		return registrationState.isEnabled();
	}
	
	private synchronized void updateServices()
	{
		// Both flags must hold: with enabled true but registered false, the else branch runs and
		// stops any running services.
		boolean enableServices = registrationState.isEnabled() && registrationState.isRegistered();
		if (enableServices)
		{
			// The geofence monitor is started only together with a fresh start of the location
			// service, so its running state follows locationService.isStarted() rather than its
			// own.
			if (!locationService.isStarted())
			{
				locationService.start();
				
				monitor.start(new ServiceCallback() {
					@Override
					public final void success(Object inValue)
					{
						// Nothing to do on success.
					}

					@Override
					public final void failure(int inStatusCode, String inErrorMessage)
					{
						// A monitor start failure is only logged; nothing is retried until the
						// next updateServices call.
						errorLog.e(inErrorMessage);
					}
				});
			}
			
			// The beacon monitor may be null, in which case only location and geofence services
			// are managed.
			if (beaconMonitor != null)
			{
				if (!beaconMonitor.isStarted())
				{
					beaconMonitor.start();
				}
			}
		}
		else
		{
			if (locationService.isStarted())
			{
				locationService.stop();
				monitor.stop();
			}
			
			if (beaconMonitor != null)
			{
				if (beaconMonitor.isStarted())
				{
					beaconMonitor.stop();
				}
			}
		}
	}
	
	@Override
	public final void onEntry(String inPropertyKey, Object inPropertyValue)
	{
		if ("Registration_Properties".equals(inPropertyKey))
		{
			updateServices();
		}
	}
}
