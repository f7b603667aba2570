/*
 * Sends UpdateMessageAsRead for message ID 999 and checks that the response has a false status yet
 * still names UpdateMessageAsRead, so a receiver can tell which request failed.
 */
package com.lannolor.beveryware;

import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.WebServiceResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ErrorPathsTest extends StandInTest {

    @Test
    public void aServerFaultComesBackAsAFailureBroadcast() {
        WebServiceResponse response = run(Method.UpdateMessageAsRead, RequestTag.MessageId, 999);

        assertFalse(response.getResponseStatus());
        assertEquals(Method.UpdateMessageAsRead, response.getMethod());
    }
}
