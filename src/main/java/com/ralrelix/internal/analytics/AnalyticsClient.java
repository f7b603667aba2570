/*
 * Contract for analytics delivery: send takes one event, and fetchEndpoint reports a string result
 * through a callback.
 */
package com.ralrelix.internal.analytics;

import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;

public interface AnalyticsClient {

    void send(ClientEvent clientEvent);

    void fetchEndpoint(ServiceCallback<String> callback);
}
