/*
 * Checks the Google Places path in two ways. A nearby search goes through run, and its results are
 * marked by whether each place belongs to the network. A place-details lookup is made directly
 * with GooglePlaceInfo for one reference.
 */
package com.lannolor.beveryware;

import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.GoogleSearchDetailsInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GooglePlacesTest extends StandInTest {

    @Test
    public void aNearbySearchFindsThePlacesAroundTheTownAndMarksThoseInTheNetwork() {
        GoogleSearchDetailsInfo found = (GoogleSearchDetailsInfo) run(Method.BusinessListByNearBySearch,
                RequestTag.KeyWord, "", RequestTag.CurrentLocation, "Springfield",
                RequestTag.RankBy, GoogleBusiness.RankBy.prominence.name(), RequestTag.SearchTypes, "restaurant|cafe").getData();

        Map<String, BusinessDetails> byName = new HashMap<>();
        // Results are keyed by name, so places sharing a name would collapse; the size check, with
        // the names as its message, fails on those too.
        for (Object b : found.getGoogleBusinessDetails()) byName.put(((BusinessDetails) b).getBusinessName(), (BusinessDetails) b);
        assertEquals(byName.keySet().toString(), 2, byName.size());
        // A network member carries isEverywareBusiness set and its sales-site ID; a place outside
        // the network has the flag false.
        assertTrue(byName.get("Bean There Cafe").isEverywareBusiness());
        assertEquals(2, byName.get("Bean There Cafe").getBusinessSalesSiteID());
        assertFalse(byName.get("Prairie Grill").isEverywareBusiness());
    }

    @Test
    public void placeDetailsCarryPhoneWebsiteRatingStateAndHours() {
        // getGooglePlace is called directly with the test context, not through BEWIntentService.
        GoogleBusinessDetails details = new GooglePlaceInfo(context).getGooglePlace("ref-corner-cuts");

        assertEquals("(217) 555-0111", details.getBusinessPhoneNumber());
        assertEquals("http://cornercuts.example", details.getBusinessWebsite());
        // The rating is a float, so it is compared within 0.001.
        assertEquals(4.6f, details.getBusinessRating(), 0.001f);
        assertEquals("IL", details.getBusinessState());
        assertEquals("62701", details.getBusinessZipCode());
        assertFalse(details.getOpeningHoursArrayList().isEmpty());
    }
}
