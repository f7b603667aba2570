// Proximity SDK stand-in: entry point; setting the API key starts the stand-in host and registers the device.
package com.ralrelix.android;

import android.app.Application;

import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.proximity.core.app.ProximityAppContext;

public final class Gimbal {
	public static void setApiKey(Application application, String apiKey) {
		ProximityAppContext.getInstance().setContext(application);
		InternalComponents components = InternalComponents.start(application);
		components.getPropertyRegistry().put("Registration_Properties",
				new RegistrationProperties(components.getReceiverUuid(), apiKey != null && apiKey.length() > 0));
	}
}
