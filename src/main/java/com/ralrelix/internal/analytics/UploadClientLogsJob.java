/*
 * Periodic task named UploadClientLogsJob whose work is a single fetchEndpoint call on the
 * analytics client; it blocks the worker thread until the callback delivers a result.
 */
package com.ralrelix.internal.analytics;

import com.ralrelix.android.retry.PeriodicTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.JobLog;
import com.ralrelix.internal.session.BlockingCallback;

public final class UploadClientLogsJob extends PeriodicTask {
  private final AnalyticsClient analyticsClient;
  
  public UploadClientLogsJob(JobLog log, Clock clock, AnalyticsClient analyticsClient)
  {
    super(log, clock, "UploadClientLogsJob");
  
    this.analyticsClient = analyticsClient;
  }
  
  @Override
  public final void doWork()
    throws Exception
  {
    BlockingCallback<String> callback = new BlockingCallback<String>();
    analyticsClient.fetchEndpoint(callback);
    // Waiting here keeps doWork from returning before the request finishes; the returned string is
    // discarded.
    callback.getResult();
  }
}
