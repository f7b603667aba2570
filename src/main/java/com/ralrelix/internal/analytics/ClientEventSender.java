/*
 * Fills in the user, timestamp, time-zone offset and an identifier attribute on each client event,
 * serializes it to JSON and hands the string to an EventBatcher, but only while the session holds
 * a user. fetchEndpoint builds the client-logs URL through the ServiceRequester and passes it,
 * with the caller's callback, to the batcher's fetch. The constructor supplies the session, clock,
 * batcher and requester; only the JSON mapper is created here.
 */
package com.ralrelix.internal.analytics;

import com.ralrelix.android.util.Clock;
import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.internal.net.api.Endpoints;
import com.ralrelix.internal.net.api.ServiceRequester;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.support.PropertyRegistry;
import com.ralrelix.logging.ErrorLogger;
import com.zalsavo.faar.protocol.analytics.AttributeType;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.Map;
import java.util.TimeZone;

public class ClientEventSender implements AnalyticsClient {

    private static final ErrorLogger errorLog = LoggerFactory.getErrorLogger(ClientEventSender.class.getName());
    private final EventBatcher batcher;
    private final JsonMapper mapper;
    private final ServiceRequester requester;
    private final Clock clock;
    private PropertyRegistry session;
    private final String userId;

    public ClientEventSender(PropertyRegistry session, Clock clock, EventBatcher batcher, ServiceRequester requester, String userId) {
        super();
        this.session = session;
        this.batcher = batcher;
        this.requester = requester;
        this.mapper = new JsonMapper();
        this.clock = clock;
        this.userId = userId;
    }

    @Override
    public final void fetchEndpoint(ServiceCallback<String> callback) {
        // The URL is built from the single CLIENT_LOGS path segment, and the batcher reports the
        // outcome through the given callback.
        String url = requester.buildUrl(new String[]{Endpoints.CLIENT_LOGS});
        batcher.fetch(url, callback);
    }

    @Override
    public final void send(ClientEvent clientEvent) {
        // Events that arrive without a session user are dropped silently, not queued.
        if(session.hasUser()) {
            clientEvent.setUserId(session.getUser().getUserName());
            String timestamp;
            // A caller-supplied timestamp is kept only if it parses as a long: "1700" is kept,
            // while "17.5" or "" falls back to the clock's current millis.
            if(clientEvent.getTimestamp() != null && (clientEvent.getTimestamp().length() != 0 && isNumeric(clientEvent.getTimestamp()))) {
                timestamp = clientEvent.getTimestamp();
            } else {
                timestamp = String.valueOf(clock.currentTimeMillis());
            }

            clientEvent.setTimestamp(timestamp);
            TimeZone timeZone = clock.getTimeZone();
            // This parse cannot fail, because the timestamp was either checked or produced as a
            // long above; the offset uses the clock's zone at that instant.
            Long time = Long.valueOf(timestamp);
            clientEvent.setTimeZoneOffset(timeZone.getOffset(time.longValue()));
            String key = AttributeType.USER_CONTEXT.IDENTIFIER.name();
            String value = this.userId;
            Map<String, String> attributes = clientEvent.getAttributes();
            // When the event has no attribute map, the identifier is not added at all, because no
            // new map is created.
            if(attributes != null) {
                attributes.put(key, value);
                clientEvent.setAttributes(attributes);
            }

            // If serialization fails, the error is logged and null is passed to enqueue.
            String json = this.serialize(clientEvent);
            batcher.enqueue(json);
        }
    }

    /**
     * Accepts anything Long.parseLong accepts, including a leading sign; values outside the long
     * range return false.
     */
    private static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String serialize(ClientEvent clientEvent) {
        String json = null;

        try {
            json = mapper.writeValueAsString(clientEvent);
        } catch (Exception e) {
            errorLog.e("Unable to convert event to JSON", e);
        }

        return json;
    }
}
