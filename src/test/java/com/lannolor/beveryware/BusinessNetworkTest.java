/*
 * Drives the consumer-network calls through run. A business given only a name and a Google
 * reference is inserted, and its stored entry is checked for the phone number and Google ID filled
 * in from that reference. It is then looked up by that Google ID and deleted. inNetwork fetches
 * the whole network list again on each call, so every lookup sees the latest insert or delete.
 */
package com.lannolor.beveryware;

import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.WebServiceResponse;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BusinessNetworkTest extends StandInTest {

    /**
     * Scans the list for the sales-site ID and returns null when nothing matches, which is how the
     * last assertion proves the delete.
     */
    private EverywareBusinessDetails inNetwork(int salesSiteID) {
        for (Object b : run(Method.GetBusinessesInConsumerNetwork).getListData())
            if (((EverywareBusinessDetails) b).getBusinessSalesSiteID() == salesSiteID) return (EverywareBusinessDetails) b;
        return null;
    }

    @Test
    public void aGoogleBusinessAddedToTheNetworkCarriesItsGoogleDetailsAndCanBeDeleted() {
        BusinessDetails grill = new BusinessDetails();
        grill.setBusinessName("Prairie Grill");
        grill.setBusinessGoogleReference("ref-prairie-grill");

        WebServiceResponse added = run(Method.InsertBusinessFromConsumerWithSalesSiteID, RequestTag.BusinessDetails, grill);
        assertTrue(added.getBooleanVal());
        // The insert's int value is the new sales-site ID, and it keys every later lookup and the
        // delete.
        EverywareBusinessDetails stored = inNetwork(added.getIntVal());
        assertEquals("(217) 555-0144", stored.getBusinessPhoneNumber());
        assertEquals("g-prairie-grill", stored.getBusinessGoogleID());

        EverywareBusinessDetails byGoogleID = (EverywareBusinessDetails) run(Method.GetBusinessDetailsByGoogleID,
                RequestTag.GoogleID, "g-prairie-grill").getData();
        assertEquals(added.getIntVal(), byGoogleID.getBusinessSalesSiteID());

        assertTrue(run(Method.DeleteBusinessFromConsumerNetwork, RequestTag.SalesSiteId, added.getIntVal()).getBooleanVal());
        assertEquals(null, inNetwork(added.getIntVal()));
    }
}
