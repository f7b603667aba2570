/*
 * Reacts to registration and push property changes in the PropertyRegistry. The first time
 * registration is seen, it submits the upload-logs job, the push manager and the time zone service
 * to the dispatcher. When the registration properties report unregistered, it clears the key-value
 * store. Push property changes re-run push registration.
 */
package com.ralrelix.internal.session;

import com.ralrelix.android.jobs.JobDispatcher;
import com.ralrelix.android.util.KeyValueStore;
import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.internal.support.KeyValueListener;
import com.ralrelix.internal.support.PropertyRegistry;
import com.ralrelix.logging.Log;

public class RegistrationHandler implements KeyValueListener
{
	private static final Log log = LoggerFactory.getLogger(RegistrationHandler.class.getName());

	private SessionServices services;
	private JobDispatcher dispatcher;
	private PropertyRegistry propertyRegistry;
	private KeyValueStore store;
	/**
	 * Ensures the initial requests are submitted at most once per instance; it is never reset,
	 * even after an unregister followed by a new registration.
	 */
	private boolean initialized;
	
	public RegistrationHandler(SessionServices inServices, JobDispatcher inDispatcher, PropertyRegistry inPropertyRegistry, KeyValueStore inKeyValueStore)
	{
		this.services = inServices;
		this.dispatcher = inDispatcher;
		this.propertyRegistry = inPropertyRegistry;
		this.store = inKeyValueStore;
		propertyRegistry.addListener(this, "Registration_Properties");
		propertyRegistry.addListener(this, "Push_Properties");
	}
	
	public final void start()
	{
		if (propertyRegistry.isRegistered())
		{
			sendInitialRequests();		
		}

		// The client service is submitted on each start call, whether or not the registry reports
		// registered.
		dispatcher.submit(services.getClientService());
	}
	
	@Override	
	public final void onEntry(String propertyKey, Object propertyValue)
	{
		if ("Registration_Properties".equals(propertyKey))
		{
			// Values that are not RegistrationProperties, including null, are ignored.
			if (propertyValue instanceof RegistrationProperties)
			{
				RegistrationProperties registrationProperties = (RegistrationProperties)propertyValue;
				
				if (registrationProperties.registered())
				{
					sendInitialRequests();
				}
				else
				{
					// Not registered, so the stored state is cleared.
					store.clear();
				}			
			}
		}
		else if ("Push_Properties".equals(propertyKey))
		{
			services.getPushManager().register();
		}
	}
	
	private void sendInitialRequests()
	{
		if (!initialized)
		{
			initialized = true;
			dispatcher.submit(services.getUploadLogsJob());
			dispatcher.submit(services.getPushManager());
			dispatcher.submit(services.getTimeZoneService());
		}
	}
}
