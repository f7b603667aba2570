/*
 * Exercises the deal screens end to end. Each test signs in, starts the home activity, opens the
 * DEALS tab and then taps through the category grid, the grouped deal lists, the map, the deal
 * detail rows and redemption, asserting on views and on what run reports afterwards. Requests the
 * screens start are not sent on their own: idle pulls every started service intent aimed at
 * BEWIntentService and handles it synchronously, then lets the main looper deliver the answers.
 * Every interaction must therefore be followed by idle, which tap and click do. shown searches the
 * nested fragment managers for the resumed screen to assert on.
 */
package com.lannolor.beveryware;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.business.ReviewsFragment;
import com.lannolor.beveryware.business_details.FriendListFragment;
import com.lannolor.beveryware.deals.MapViewFragment;
import com.lannolor.beveryware.deals.RedeemCoupon;
import com.lannolor.beveryware.deals.WebViewFragment;
import com.lannolor.beveryware.new_deals.CurrentDealsListingFragment;
import com.lannolor.beveryware.new_deals.DealDetails;
import com.lannolor.beveryware.new_deals.DealsTabContainer;
import com.lannolor.beveryware.new_deals.MyDealsFragment;
import com.lannolor.beveryware.new_deals.NewDealCommonWebViewFragment;
import com.lannolor.beveryware.new_deals.NewFullDealsBySalesSiteIdFragment;

import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deal jobs, driven through the DEALS tab of the signed-in app against the stand-in servers. */
public class DealJobsTest extends StandInTest {

    /**
     * Set by openDeals, so every helper that reads it needs openDeals to have run earlier in the
     * same test.
     */
    private FragmentActivity home;

    /** Signs in, starts the app and opens the DEALS tab. */
    private void openDeals() throws Exception {
        signIn();
        // startApp's result is the home FragmentActivity. Its tab widget child 3 is DEALS, in the
        // order HOME, MAIN_APPOINTMENTS, BUSINESS_NEAR_YOU, DEALS, UNIVERSE that HomeJobsTest
        // asserts.
        home = (FragmentActivity) startApp(true);
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        idle();
    }

    /** Idles the app, running each request it starts through BEWIntentService, until it settles. */
    private void idle() throws InterruptedException {
        // Ten rounds, because handling an answer on the main looper can start further requests
        // that only the next round drains; a chain of requests deeper than ten rounds would still
        // be pending when idle returns.
        for (int i = 0; i < 10; i++) {
            // getNextStartedService removes each intent from the queue, so intents for any other
            // service are dropped here, not run.
            for (Intent request; (request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (request.getComponent().getClassName().equals(BEWIntentService.class.getName()))
                    Robolectric.buildService(BEWIntentService.class, request).create().get().onHandleIntent(request);
            Thread.sleep(100);
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    /**
     * A finger's tap on the view where it is laid out (a scroll view holding it is first scrolled to
     * it, as a user would); then the app settles.
     */
    private void tap(View view) throws InterruptedException {
        touch(reveal(view));
        idle();
    }

    private void tap(int id) throws InterruptedException {
        tap(home.findViewById(id));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The resumed fragment of the given class on screen, or null. */
    private <T> T shown(Class<T> type) {
        return shown(type, home.getSupportFragmentManager().getFragments());
    }

    /**
     * Works depth first in list order: a resumed fragment is tested before its children. A
     * fragment that is not resumed is skipped along with all its children, so a screen under a
     * paused container is never returned. Null entries in a manager's list are skipped too.
     */
    private <T> T shown(Class<T> type, List<Fragment> fragments) {
        if (fragments != null)
            for (Fragment f : fragments) {
                if (f == null || !f.isResumed()) continue;
                if (type.isInstance(f)) return type.cast(f);
                T child = shown(type, f.getChildFragmentManager().getFragments());
                if (child != null) return child;
            }
        return null;
    }

    private void openCategory(int position) throws InterruptedException {
        // getChildAt counts the grid's laid-out child views, so position equals the adapter
        // position only while the grid is scrolled to its top.
        tap(((GridView) home.findViewById(R.id.new_deal_contentList)).getChildAt(position));
    }

    private ExpandableListView dealList() {
        return (ExpandableListView) home.findViewById(R.id.current_deals_listing_listView);
    }

    /** Opens every business of the deal list and taps the deal row that shows this subject. */
    private void openDeal(String subject) throws InterruptedException {
        ExpandableListView list = dealList();
        // Every business group is expanded so that its deal rows exist as children; idle then lets
        // the list lay them out.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
        idle();
        // Only laid-out rows are searched. Header rows lack the offer view and give null. A
        // matching deal below the visible rows is not found, which ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView offer = (TextView) list.getChildAt(i).findViewById(R.id.my_deals_child_offer_name);
            if (offer != null && subject.equals(offer.getText().toString())) {
                tap(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no deal row " + subject);
    }

    @Test
    public void theDealsTabHoldsCurrentAndMyDealsAndItsSearchOpensBusinessesNearYou() throws Exception {
        openDeals();
        // The deals container's view is itself a TabHost with two tabs, current deals first.
        TabHost tabs = (TabHost) shown(DealsTabContainer.class).getView();
        assertEquals("CURRENT DEALS", tabs.getCurrentTabTag());
        assertEquals(2, tabs.getTabWidget().getTabCount());

        tap(R.id.business_search_text);
        Dialog search = ShadowDialog.getLatestDialog();
        TextView what = (TextView) search.findViewById(R.id.businesstypeSearch_edt);
        what.setText("coffee");
        // Firing the search IME action on the dialog's field stands for the keyboard's search key;
        // it switches the home's outer tab to BUSINESS_NEAR_YOU.
        what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("BUSINESS_NEAR_YOU", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void aCategoryOpensItsDealsGroupedByBusinessWithSortAndMap() throws Exception {
        openDeals();
        GridView grid = (GridView) home.findViewById(R.id.new_deal_contentList);
        assertEquals("Food & Drink", text(grid.getChildAt(0), R.id.current_deal_name_txt));
        assertEquals("Beauty", text(grid.getChildAt(1), R.id.current_deal_name_txt));
        // This category counts 3 deals; further down they split as one under the first business
        // and two under the second.
        assertEquals("3", text(grid.getChildAt(1), R.id.current_deal_count_txt).trim());
        openCategory(2);
        // Tapping the third category only raises the dialog checked here and leaves the deals
        // container as the resumed screen.
        assertEquals("We're working on it", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNotNull(shown(DealsTabContainer.class));

        openCategory(1);
        assertNotNull(shown(CurrentDealsListingFragment.class));
        ExpandableListView list = dealList();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Lakeview Dental", text(list.getChildAt(0), R.id.my_deals_header_businessName));
        View corner = list.getChildAt(1);
        assertEquals("Corner Cuts Salon", text(corner, R.id.my_deals_header_businessName));
        assertEquals("2", text(corner, R.id.my_deals_header_deals_count));
        // Expanding the second group adds its 2 deal rows, so 2 headers + 2 children = 4 laid-out
        // rows. Child 1 is still that group's header because group 0 is collapsed, so tapping it
        // folds the list back to 2.
        tap(corner);
        assertTrue(list.isGroupExpanded(1));
        assertEquals(4, list.getChildCount());
        tap(list.getChildAt(1));
        assertEquals(2, list.getChildCount());

        tap(R.id.current_deals_listing_sort_txt);
        // The alphabetical sort reverses the two groups, so the former second header is now row 0.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_alphabet));
        assertEquals("Corner Cuts Salon", text(dealList().getChildAt(0), R.id.my_deals_header_businessName));

        // The map toggle relabels itself LIST, flips the view flipper to child 1 and shows three
        // markers, the same number as the category's deal count.
        tap(R.id.current_deals_listing__map_txt);
        assertEquals("LIST", text(home.getWindow().getDecorView(), R.id.current_deals_listing__map_txt));
        assertEquals(1, ((ViewFlipper) home.findViewById(R.id.current_deals_listing_viewFlipper)).getDisplayedChild());
        assertEquals(3, shown(SupportMapFragment.class).getMap().getMarkers().size());
    }

    @Test
    public void myDealsListsTheDealsIHaveClaimed() throws Exception {
        DailyDeals blowDry = new DailyDeals();
        blowDry.setDealID(4);
        // The claim is made through run before the app starts, so MY DEALS already holds that deal
        // when its list first loads.
        run(Method.PurchaseDailyDeal, RequestTag.DailyDeals, blowDry, RequestTag.DealClaimedDate, "12/14/2026");
        openDeals();
        TabHost tabs = (TabHost) shown(DealsTabContainer.class).getView();
        tap(tabs.getTabWidget().getChildAt(1));
        assertEquals("MY DEALS", tabs.getCurrentTabTag());
        assertNotNull(shown(MyDealsFragment.class));
        openDeal("Free blow-dry with any cut");
        assertEquals("Free blow-dry with any cut", text(shown(DealDetails.class).getView(), R.id.deal_details_subject_txt));
    }

    @Test
    public void aBusinessDetailOpensAllItsDeals() throws Exception {
        openDeals();
        openCategory(1);
        tap(R.id.current_deals_listing__map_txt);
        GoogleMap map = shown(SupportMapFragment.class).getMap();
        // Marker 1 is taken as the second business's marker; that business's details then list its
        // two deals under a single group.
        Marker corner = map.getMarkers().get(1);
        click(map.clickMarker(corner));
        assertNotNull(shown(BusinessDetailsFullFragment.class));
        tap(R.id.business_details_deals_layout);
        assertNotNull(shown(NewFullDealsBySalesSiteIdFragment.class));
        View group = dealList().getChildAt(0);
        assertEquals("Corner Cuts Salon", text(group, R.id.my_deals_header_businessName));
        assertEquals("2", text(group, R.id.my_deals_header_deals_count));
    }

    /** Taps a row of the deal detail, checks the screen it opens and comes back. */
    private <T> T row(int id, Class<T> opens) throws InterruptedException {
        // By the time it is returned, the screen has been backed out of, so it serves only as
        // proof that the row opened it.
        tap(id);
        T screen = shown(opens);
        assertNotNull(screen);
        home.onBackPressed();
        idle();
        return screen;
    }

    @Test
    public void aDealsDetailShowsTheDealAndOpensEachRow() throws Exception {
        // Telephony is reported before the app starts; the call button is then expected to start
        // an ACTION_CALL whose number ends with the business's phone digits.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        openDeals();
        openCategory(0);
        openDeal("Two lattes for one");
        View detail = shown(DealDetails.class).getView();
        assertEquals("Bean There Cafe", text(detail, R.id.new_deal_details_business_name_txt));
        assertEquals("Two lattes for one", text(detail, R.id.deal_details_subject_txt));
        assertTrue(text(detail, R.id.deal_details_directions_txt).startsWith("Directions ("));
        assertEquals("Friends that go here (1)", text(detail, R.id.deal_details_friends_go_here_count_txt));

        tap(R.id.deal_details_call_btn);
        // getNextStartedActivity pops the earliest unread start, so any earlier activity start
        // would be read here instead of the call.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().endsWith("555-0122"));

        row(R.id.deal_details_reviews_layout, ReviewsFragment.class);
        // The friends screen is opened by hand rather than through row because its count text is
        // read while it is still resumed.
        tap(R.id.deal_details_friends_layout);
        assertEquals("1 Friends Go Here", text(shown(FriendListFragment.class).getView(), R.id.friend_list_count_txt));
        home.onBackPressed();
        idle();
        row(R.id.deal_details_website_layout, WebViewFragment.class);
        row(R.id.deal_details_deal_highlights_layout, NewDealCommonWebViewFragment.class);
        // Terms and conditions reuse the highlights fragment. Its WebView is given the terms as
        // data rather than a URL, so the last loaded data is what gets asserted.
        tap(R.id.deal_details_terms_conditions_layout);
        WebView terms = (WebView) shown(NewDealCommonWebViewFragment.class).getView().findViewById(R.id.deal_highlights_web_view);
        assertEquals("One per visit.", shadowOf(terms).getLastLoadDataWithBaseURL().data);
        home.onBackPressed();
        idle();

        // Directions opens the map screen, whose button starts a navigation intent with a
        // latitude,longitude pair as its query.
        tap(R.id.deal_details_directions_layout);
        assertNotNull(shown(MapViewFragment.class));
        tap(R.id.map_view_directions_btn);
        Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation:q=39.801,-89.647", navigation.getDataString());
    }

    @Test
    public void aDealsDetailReviewsHoldTheAppsOwnReviewsOfItsBusiness() throws Exception {
        openDeals();
        openCategory(1);
        openDeal("Free blow-dry with any cut");
        tap(R.id.deal_details_reviews_layout);
        ListView reviews = (ListView) shown(ReviewsFragment.class).getView();
        List<String> authors = new ArrayList<>();
        // Rows are GoogleReviews items. The authors are gathered so that a failure message lists
        // them, and containsAll lets other reviews be present.
        for (int i = 0; i < reviews.getCount(); i++) authors.add(((GoogleReviews) reviews.getItemAtPosition(i)).getAuthor_name());
        assertTrue(authors.toString(), authors.containsAll(Arrays.asList("Pat", "Lou")));
    }

    @Test
    public void aRedeemableDealIsClaimedAndShowsItsCouponAnOtherTellsTheCheckInsItNeeds() throws Exception {
        openDeals();
        openCategory(1);
        openDeal("20% off highlights");
        tap(R.id.deal_details_redeem_btn);
        View coupon = shown(RedeemCoupon.class).getView();
        assertEquals("20% off highlights", text(coupon, R.id.redeem_deal_subject_txt));
        assertEquals("HIGH-20", text(coupon, R.id.redeem_coupon_code_txt));
        boolean claimed = false;
        // The claim is checked through GetMyDeals; |= keeps the flag true once any entry has deal
        // ID 2.
        for (Object deal : run(Method.GetMyDeals).getListData()) claimed |= ((DailyDeals) deal).getDealID() == 2;
        assertTrue(claimed);

        // Two back presses leave the coupon and then the deal detail, returning to the category's
        // grouped list for the next openDeal.
        home.onBackPressed();
        idle();
        home.onBackPressed();
        idle();
        openDeal("Free whitening on your fifth visit");
        // With 2 of 5 check-ins done, 5 - 2 = 3 more are needed. Redeem shows that count in a
        // dialog instead of opening a coupon, so DealDetails stays resumed.
        assertEquals("2/5 Check-Ins", text(home.getWindow().getDecorView(), R.id.deal_details_check_ins_msg_txt));
        tap(R.id.deal_details_redeem_btn);
        assertEquals("You only need 3 more check-ins to redeem this deal!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNotNull(shown(DealDetails.class));
    }
}
