/*
 * Exercises the universe-category calls end to end through the run helper: it creates a category
 * named Weekend, finds it in the consumer's category list, puts sales site 2's businesses into it
 * by its ID, and reads the category's businesses back.
 */
package com.lannolor.beveryware;

import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.universe_pojo.UniverseCategories;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UniverseTest extends StandInTest {

    @Test
    public void aNewCategoryHoldsTheBusinessesPutIntoIt() {
        assertTrue(run(Method.InsertNewUniverseCategoryByConsumerProfileID, RequestTag.CategoryName, "Weekend").getBooleanVal());
        ArrayList<UniverseCategories> categories = run(Method.GetUniverseCategoriesByConsumerProfileID).getListData();
        // Relies on the new category being listed last; with an empty list, size() - 1 is -1 and
        // get throws.
        UniverseCategories weekend = categories.get(categories.size() - 1);
        assertEquals("Weekend", weekend.getCategoryName());

        // The category is linked to the insert and to the later read by the ID taken from the
        // listing, not by its name.
        assertTrue(run(Method.InsertBusinessesIntoUniverseCategories, RequestTag.SalesSiteId, 2,
                RequestTag.UniverseCategoryID, weekend.getUniverseCategoryID()).getBooleanVal());

        ArrayList<EverywareBusinessDetails> businesses = run(Method.GetBusinessesInUniverseCategory,
                RequestTag.UniverseCategoryID, weekend.getUniverseCategoryID()).getListData();
        assertEquals(1, businesses.size());
        assertEquals("Bean There Cafe", businesses.get(0).getBusinessName());
        assertEquals("Springfield", businesses.get(0).getCity());
    }
}
