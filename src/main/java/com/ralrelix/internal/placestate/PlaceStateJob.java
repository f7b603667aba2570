/*
 * Periodic task that reads the currently active places from the visit listener and uploads them.
 * It waits synchronously for the uploader's callback before doWork returns.
 */
package com.ralrelix.internal.placestate;

import com.ralrelix.android.retry.PeriodicTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.JobLog;
import com.ralrelix.internal.placeevents.visits.PlaceState;
import com.ralrelix.internal.placeevents.visits.PlaceVisitListener;
import com.ralrelix.internal.session.BlockingCallback;

import java.util.List;

public final class PlaceStateJob extends PeriodicTask {
    private PlaceStateUploader uploader;
    private PlaceVisitListener visits;

    public PlaceStateJob(JobLog log, Clock clock, PlaceVisitListener visits,
                         PlaceStateUploader uploader) {
        // The extra constructor argument of 2592000000 milliseconds equals 30 days.
        super(log, clock, "PlaceStateJob", 2592000000L);
        this.uploader = uploader;
        this.visits = visits;
    }

    @Override
    public final void doWork() throws Exception {
        List<PlaceState> places = visits.getActivePlaces();
        BlockingCallback<Void> callback = new BlockingCallback<Void>();
        uploader.upload(places, callback);
        // Blocking keeps the task from finishing before the upload reports back; the list is
        // passed on exactly as returned, even if empty.
        callback.getResult();
    }
}
