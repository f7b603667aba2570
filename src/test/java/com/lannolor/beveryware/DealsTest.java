/*
 * Runs the deal calls directly. The category list reports one deal under its first category, the
 * first deal of category ID 1 is purchased twice, and GetMyDeals is then scanned for that deal's
 * subject.
 */
package com.lannolor.beveryware;

import com.lannolor.services.newdealpojo.CurrentDealPojo;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DealsTest extends StandInTest {

    @Test
    public void aPurchasedDealShowsInMyDealsOnce() {
        ArrayList<CurrentDealPojo> categories = run(Method.GetDealCategories).getListData();
        assertEquals("Food & Drink", categories.get(0).getDealCategory());
        assertEquals(1, categories.get(0).getDealCount());

        DailyDeals deal = (DailyDeals) run(Method.GetDailyDeals, RequestTag.DealCategoryID, 1).getListData().get(0);
        assertEquals("Bean There Cafe", deal.getBusinessName());
        assertTrue(run(Method.PurchaseDailyDeal, RequestTag.DailyDeals, deal, RequestTag.DealClaimedDate, "12/14/2026").getBooleanVal());
        // A repeat purchase of the same deal answers false, and the count below shows that it adds
        // no second entry.
        assertFalse(run(Method.PurchaseDailyDeal, RequestTag.DailyDeals, deal, RequestTag.DealClaimedDate, "12/14/2026").getBooleanVal());

        ArrayList<DailyDeals> mine = run(Method.GetMyDeals).getListData();
        // Counted by subject rather than by ID, so any duplicate entry for the deal raises the
        // count above 1.
        int lattes = 0;
        for (DailyDeals claimed : mine) if (claimed.getDealSubject().equals("Two lattes for one")) lattes++;
        assertEquals(1, lattes);
    }
}
