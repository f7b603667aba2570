package com.lannolor.beveryware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.GooglePlacesStandIn;
import standin.ServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Points the app at the stand-in servers and runs requests through BEWIntentService. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    private static String serviceBase, googleBase;
    protected Context context;

    @Before
    public void pointAtStandIns() throws Exception {
        if (serviceBase == null) {
            serviceBase = new ServiceStandIn(new File("stubs/standin/service-data.txt")).start();
            googleBase = new GooglePlacesStandIn(new File("stubs/standin")).start();
        }
        System.setProperty("beveryware.service.base", serviceBase);
        System.setProperty("beveryware.google.base", googleBase);
        context = RuntimeEnvironment.getApplication();
        WebServiceGateway.getInstance().setConsumerProfileID("1");
    }

    /** Sends a Method with its (RequestTag, value) pairs and returns the response broadcast back. */
    protected WebServiceResponse run(IntentServiceHelper.Method method, Object... tagValues) {
        ServiceIntentData data = new ServiceIntentData();
        data.setMethod(method);
        for (int i = 0; i < tagValues.length; i += 2)
            data.addProperty((IntentServiceHelper.RequestTag) tagValues[i], tagValues[i + 1]);
        final WebServiceResponse[] received = new WebServiceResponse[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = intent.getParcelableExtra("data");
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(IntentServiceHelper.ACTION));
        Intent intent = new Intent(context, BEWIntentService.class).putExtra("data", data);
        Robolectric.buildService(BEWIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return received[0];
    }
}
