/*
 * Sends a consumer message to sales site 2 through the BEWIntentService request path, then reads
 * that consumer's conversation with the same site and checks the newest entry carries the sent
 * text and that site's business name.
 */
package com.lannolor.beveryware;

import com.lannolor.services.pojo.AppointmentMessage;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessagesTest extends StandInTest {

    @Test
    public void aSentMessageShowsInTheConversationWithTheBusiness() {
        assertTrue(run(Method.InsertMessageFromConsumer, RequestTag.SalesSiteId, 2, RequestTag.Message, "Open on Sunday?").getBooleanVal());

        ArrayList<AppointmentMessage> messages = run(Method.GetMessagesForConsumer_ByBusiness, RequestTag.SalesSiteId, 2).getListData();
        // Takes the newest message as the last one, so the list must come back oldest first; an
        // empty list would throw here instead of failing an assert.
        AppointmentMessage last = messages.get(messages.size() - 1);
        assertEquals("Open on Sunday?", last.getMessageText());
        assertEquals("Bean There Cafe", last.getBusinessName());
    }
}
