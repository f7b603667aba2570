/*
 * Runs on IntentService's single worker thread, which handles start intents one after another
 * through onHandleIntent. Each run walks the business list in order and asks GooglePlaceInfo for
 * each place by its Google reference. Every outcome goes back through the ResultReceiver carried
 * in the intent. onDestroy sets the volatile stopped flag from the main thread, and the loop
 * checks it before each lookup, so a run ends early once the service is torn down.
 */
package com.lannolor.beveryware.universe;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;

import java.util.ArrayList;

/**
 * Looks up the Google place of each business, one at a time, and reports each one to the caller's
 * ResultReceiver: code 1 with "position" and "result", code 2 with Intent.EXTRA_TEXT on an error.
 */
public class DownloadService extends IntentService {

    private static final int STATUS_FINISHED = 1;
    private static final int STATUS_ERROR = 2;

    // Set when the service is stopped, so a run in progress stops posting results.
    private volatile boolean stopped;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    /**
     * Expects the extras "receiver" (a ResultReceiver) and "data" (a list of BusinessDetails).
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        ArrayList<BusinessDetails> businessDetailsArrayList = intent.getParcelableArrayListExtra("data");
        // If either extra is missing, the run ends with nothing sent, not even an error.
        if (receiver == null || businessDetailsArrayList == null) return;

        GooglePlaceInfo googlePlaceInfo = new GooglePlaceInfo(this);
        // A lookup already running when stopped is set still finishes, and may still send its
        // result.
        for (int i = 0; i < businessDetailsArrayList.size() && !stopped; i++) {
            Bundle bundle = new Bundle();
            try {
                GoogleBusinessDetails googleBusinessDetails = googlePlaceInfo.getGooglePlace(businessDetailsArrayList.get(i).getBusinessGoogleReference());
                // A place that is not found sends nothing for its position.
                if (googleBusinessDetails != null) {
                    bundle.putInt("position", i);
                    bundle.putParcelable("result", googleBusinessDetails);
                    receiver.send(STATUS_FINISHED, bundle);
                }
            } catch (Exception e) {
                // An exception on one business sends an error for that business only, and the loop
                // goes on to the next one, so one failure does not end the run.
                bundle.putString(Intent.EXTRA_TEXT, e.toString());
                receiver.send(STATUS_ERROR, bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
