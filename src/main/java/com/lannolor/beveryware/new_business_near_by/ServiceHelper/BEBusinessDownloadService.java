/*
 * IntentService that looks up each BusinessDetails from the "data" extra by its Google ID through
 * WebServiceGateway. Progress is reported to the ResultReceiver in the "receiver" extra:
 * STATUS_RUNNING before each lookup, STATUS_FINISHED with "position" and "result" when details
 * come back, and STATUS_ERROR with the exception text when a lookup throws. Lookups run one after
 * another on the service's worker thread, so results arrive in list order.
 */
package com.lannolor.beveryware.new_business_near_by.ServiceHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;

import java.util.ArrayList;

public class BEBusinessDownloadService extends IntentService {

    private static final String TAG = "BEBusinessDownloadService";

    /**
     * Result codes given to ResultReceiver.send. The receiver tells progress, success and failure
     * apart by these values.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    public BEBusinessDownloadService() {
        super(BEBusinessDownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Service Started!");

        // The caller must supply "receiver", since every item reports to it.
        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        ArrayList<BusinessDetails> businessDetailsArrayList = intent.getParcelableArrayListExtra("data");

        if (businessDetailsArrayList != null) {
            if(businessDetailsArrayList.size() > 0){

                for (int i = 0; i < businessDetailsArrayList.size(); i++) {
                    Log.v("MyTest", "" + i);
                    // A fresh bundle per item keeps one item's position or error text from leaking
                    // into the next item's message.
                    Bundle bundle = new Bundle();
                    // One STATUS_RUNNING with an empty bundle precedes each lookup, so a list of
                    // three items yields three RUNNING messages.
                    receiver.send(STATUS_RUNNING, Bundle.EMPTY);

                    try {
                        EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) WebServiceGateway.getInstance().
                                getBusinessDetailsByGoogleID(getBaseContext(), businessDetailsArrayList.get(i).getBusinessGoogleID()).getData();
                        // When the lookup returns no details, nothing follows that item's RUNNING
                        // message, and the receiver gets no FINISHED for that position.
                        if (everywareBusinessDetails != null) {
                            bundle.putInt("position", i);
                            bundle.putParcelable("result", everywareBusinessDetails);
                            receiver.send(STATUS_FINISHED, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bundle.putString(Intent.EXTRA_TEXT, e.toString());
                        receiver.send(STATUS_ERROR, bundle);
                    }
                }
                Log.d(TAG, "Service Stopping!");
                this.stopSelf();
            }
        } else {
            Log.d(TAG, "Service Stopping!");
            this.stopSelf();
        }
    }

    public class DownloadException extends Exception {

        public DownloadException(String message) {
            super(message);
        }

        public DownloadException(String message, Throwable cause) {
            super(message, cause);
        }

    }
}
