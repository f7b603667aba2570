package com.lannolor.beveryware.home.gimbal_proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This {@link BroadcastReceiver} starts the {@link GeofenceAppService} when it receives a broadcast.
 */
public class AutoStartBroadcastReceiver  extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// Whatever broadcast is received, the service is started; starting it again while it runs
		// only delivers another start command.
		context.startService(new Intent(context,GeofenceAppService.class));
	}

}
