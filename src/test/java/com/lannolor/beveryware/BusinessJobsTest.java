/*
 * Exercises the app's business screens end to end under Robolectric: the list and map of
 * businesses near you, the search dialog, paging, Book Appointment, the business detail and its
 * reviews, photos and check-in. Each test starts the home activity at fixed coordinates, switches
 * tabs or opens menu items, touches views, and then calls settle, which runs the started intent
 * services by hand and idles the main looper so their results reach the screen. Assertions read
 * visible rows, dialogs and started intents, and query the server side through run with a Method
 * and RequestTag. Tests that add or remove a network business undo that change before they end.
 */
package com.lannolor.beveryware;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.lannolor.beveryware.business.ReviewsFullScreen;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.universe.AddToMyUniverse;
import com.lannolor.beveryware.new_business_near_by.ServiceHelper.BEBusinessDownloadService;

import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends StandInTest, which supplies signIn, startApp, touch, swipe, reveal, run, day,
 * awaitBackground and context as used below.
 */
public class BusinessJobsTest extends StandInTest {

    /** Runs the services the app started and lets its background work and broadcasts land. */
    private void settle() throws Exception {
        // The loop ends only after five passes in a row find no started service; any service found
        // resets the count, so a service that starts another keeps the loop going.
        Application app = RuntimeEnvironment.getApplication();
        for (int quiet = 0; quiet < 5; ) {
            // Each call dequeues one started-service intent, so every intent is looked at once.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                quiet = 0;
                // Only BEWIntentService and BEBusinessDownloadService intents are run; any other
                // started service is dequeued and dropped. onHandleIntent is called on the test
                // thread, so the service's work finishes before the next pass.
                if (started.getComponent().getClassName().equals(BEWIntentService.class.getName()))
                    Robolectric.buildService(BEWIntentService.class, started).create().get().onHandleIntent(started);
                else if (started.getComponent().getClassName().equals(BEBusinessDownloadService.class.getName()))
                    Robolectric.buildService(Downloads.class, started).create().get().onHandleIntent(started);
            } else {
                // An empty pass waits 50 ms and calls awaitBackground, so five quiet passes take
                // at least 250 ms of sleep.
                quiet++;
                Thread.sleep(50);
                awaitBackground();
            }
            // Idling the main looper on every pass delivers broadcasts and posted work that the
            // services produced.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the test run the deal-count service, whose onHandleIntent is protected. */
    public static class Downloads extends BEBusinessDownloadService {
        /**
         * Overriding a protected method with a public one widens its access, which the language
         * allows.
         */
        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }
    }

    private FragmentActivity home() throws Exception {
        // CurrentLocation keeps these as static fields. They are set before sign-in and start-up
        // so that code reading them while the app starts sees this point.
        CurrentLocation.latitude = 39.7990;
        CurrentLocation.longitude = -89.6440;
        signIn();
        // startApp's result is cast because shown and the fragment lookups need the support
        // fragment manager.
        return (FragmentActivity) startApp(true);
    }

    private Fragment shown(FragmentActivity home) {
        // The tab fragment is the one tagged with the TabHost's current tab tag. Its child in
        // R.id.container_fragment is the screen on top in that tab. Navigation replaces that
        // child, so tests call shown again after each step instead of keeping an old reference.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag(((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        return tab.getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private View row(ListView list, int position) {
        // Asks the adapter for a new row with no convertView. The view is never laid out or
        // attached, so it suits reading text only; touches go through swipedRow.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row at the position as the laid-out list shows it, swiped into view as a finger would. */
    private View swipedRow(ListView list, int position) {
        // Idling first lets the list lay out, so the first and last visible positions are current.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop makes at most 30 swipes of 200 px. The vertical offset is +200 when the target
        // is above the first visible row and −200 when it is below it. The loop stops as soon as
        // the target is in view.
        for (int i = 0; i < 30 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); i++) {
            swipe(list, 0, position < list.getFirstVisiblePosition() ? 200 : -200);
            // A second of looper time lets the fling and relayout finish before the visible range
            // is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        // The child index is relative to the first visible row. For example, position 20 with row
        // 15 first visible gives child 5. If 30 swipes do not bring the row into view, the index
        // is out of range and getChildAt returns null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A row's flipper swiped to the left, so its second face (share, add or remove) shows. */
    private void flipRow(ListView list, int position) {
        // A 300 px swipe to the left on the row's flipper shows its other face.
        swipe(swipedRow(list, position).findViewById(R.id.business_view_flipper), -300, 0);
    }

    private int markers(Fragment map) {
        // Counts the markers on the map in R.id.test_map inside the given fragment.
        return ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.test_map)).getMap().getMarkers().size();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void businessesNearYouListWithDealCountsMapFlipAndRowActions() throws Exception {
        FragmentActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("BUSINESS_NEAR_YOU");
        // Settling after the tab switch lets the near-you search and the deal-count service finish
        // before the list is read.
        settle();
        Fragment tabs = shown(home).getChildFragmentManager().findFragmentById(R.id.business_search_tab_container_layout);
        ListView list = (ListView) tabs.getView().findViewById(R.id.business_search_list_view_layout);
        // The footer row is subtracted, which leaves the three listed businesses.
        assertEquals(3, list.getCount() - list.getFooterViewsCount());
        View bean = row(list, 0), grill = row(list, 1);
        assertEquals("1. Bean There Cafe", text(bean, R.id.appointment_title_txt));
        assertEquals("1", text(bean, R.id.business_details_total_deals_count_txt));
        // The first business is already in the consumer's network, so its button offers removal;
        // the second is not, so it offers Add.
        assertEquals("Remove Business", text(bean, R.id.add_business_btn));
        assertEquals("Add Business", text(grill, R.id.add_business_btn));
        Fragment map = tabs.getChildFragmentManager().findFragmentById(R.id.business_search_map_view);
        // One marker for each of the three listed businesses.
        assertEquals(3, markers(map));
        touch(tabs.getView().findViewById(R.id.business_search_map_view_txt));
        // Touching the map label flips the ViewFlipper from the list (child 0) to the map (child
        // 1).
        assertEquals(1, ((android.widget.ViewFlipper) tabs.getView().findViewById(R.id.business_search_map_view_flipper)).getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idle();
        View shownMap = map.getView().findViewById(R.id.test_map);
        // The check follows an idle so that the map has been laid out before its height is read.
        assertTrue(shownMap.isShown() && shownMap.getHeight() > 100); // the map fills its place
        // Flips back to the list so the rows below can be touched.
        touch(tabs.getView().findViewById(R.id.business_search_list_view_txt));

        // The package manager is made to report telephony before the call button is touched. The
        // test then expects an ACTION_CALL to the second business's number.
        shadowOf(home.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        touch(swipedRow(list, 1).findViewById(R.id.call_button));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(217) 555-0144", call.getDataString());

        // The share button sits on the flipped face of the row, so the row is swiped first.
        flipRow(list, 0);
        touch(swipedRow(list, 0).findViewById(R.id.business_share_txt));
        // Share opens a dialog whose list holds the sharing choices; the first one starts an
        // ACTION_SEND.
        ListView shareMenu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListView);
        touch(swipedRow(shareMenu, 0));
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());

        // The row is flipped again before its add/remove button is touched.
        flipRow(list, 0);
        touch(swipedRow(list, 0).findViewById(R.id.add_business_btn));
        // The neutral button of the confirmation dialog removes the business. settle then lets the
        // removal reach the server.
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        settle();
        // The server's network list must no longer hold sales site 2.
        for (Object b : run(Method.GetBusinessesInConsumerNetwork).getListData())
            assertTrue(((EverywareBusinessDetails) b).getBusinessSalesSiteID() != 2);
        // Re-inserts sales site 2 so the network is as it was before the test.
        assertTrue(run(Method.InsertBusinessIntoConsumerNetwork, RequestTag.SalesSiteId, "2").getBooleanVal());

        // The second row is not in the network, so its add button opens the AddToMyUniverse screen
        // rather than a dialog.
        flipRow(list, 1);
        touch(swipedRow(list, 1).findViewById(R.id.add_business_btn));
        assertTrue(shown(home) instanceof AddToMyUniverse);
    }

    @Test
    public void theSearchDialogSuggestsTypesAndPlacesAndRunsTheSearch() throws Exception {
        FragmentActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("BUSINESS_NEAR_YOU");
        settle();
        Fragment search = shown(home);
        // Touching the search strip opens the search dialog with a type field, a place field and a
        // suggestion list.
        touch(search.getView().findViewById(R.id.business_search_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText type = (EditText) dialog.findViewById(R.id.businesstypeSearch_edt), place = (EditText) dialog.findViewById(R.id.businesslocationSearch_edt);
        ListView suggestions = (ListView) dialog.findViewById(R.id.search_listView);
        // Typing into the type field starts a suggestion lookup; settle lets its results fill the
        // list.
        type.setText("grill");
        settle();
        assertEquals("Prairie Grill, 300 Capitol Ave, Springfield", text(row(suggestions, 0), R.id.searchListItemTxt));
        // Focus moves to the place field, so the same list then shows place suggestions for what
        // is typed there.
        place.requestFocus();
        place.setText("Chic");
        settle();
        assertEquals("Chicago, IL, USA", text(row(suggestions, 0), R.id.searchListItemTxt));
        // Picking the suggestion fills the place field.
        touch(swipedRow(suggestions, 0));
        // Back in the place field, the picked place stays and is suggested again, spaces and all.
        type.requestFocus();
        place.requestFocus();
        settle();
        assertEquals("Chicago, IL, USA", place.getText().toString());
        assertEquals("Chicago, IL, USA", text(row(suggestions, 0), R.id.searchListItemTxt));
        type.setText("bistro");
        // The keyboard's search action runs the search with the typed type and the picked place.
        type.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        Fragment tabs = search.getChildFragmentManager().findFragmentById(R.id.business_search_tab_container_layout);
        ListView list = (ListView) tabs.getView().findViewById(R.id.business_search_list_view_layout);
        // One result once the footer is excluded.
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        assertEquals("Harbor Bistro", ((BusinessDetails) list.getItemAtPosition(0)).getBusinessName());
    }

    @Test
    public void loadMoreAppendsGooglesNextPage() throws Exception {
        FragmentActivity home = home();
        ListView list = searchNearYou(home, "bakery");
        View more = list.findViewById(R.id.load_more_btn);
        // The adapter counts the load-more footer as one more row, so 20 results give a count of
        // 21.
        assertEquals(20, list.getAdapter().getCount() - 1);
        assertTrue(more.isShown());
        // The last list position is the footer, which holds the load-more button.
        touch(swipedRow(list, list.getCount() - 1).findViewById(R.id.load_more_btn)); // the footer, below the 20 rows
        settle();
        // The next page adds one result, for 21 in all.
        assertEquals(21, list.getAdapter().getCount() - 1);
        // Row index 20 carries the title number 21, so numbering continues across pages.
        assertEquals("21. Oven 21", text(row(list, 20), R.id.appointment_title_txt));
        // The button is expected to be hidden after this page.
        assertTrue(!more.isShown());
        // The previous dialog is kept so the next assertion can tell whether touching the strip
        // opened a new one.
        Dialog first = ShadowDialog.getLatestDialog();
        touch(shown(home).getView().findViewById(R.id.business_search_text)); // the search strip stays in reach above a long list
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens Businesses near you and searches it for the words typed into its search dialog; returns the list of results. */
    private ListView searchNearYou(FragmentActivity home, String words) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("BUSINESS_NEAR_YOU");
        // Settling after the tab switch lets the first search finish, so the later one replaces
        // its results.
        settle();
        Fragment search = shown(home);
        touch(search.getView().findViewById(R.id.business_search_text));
        EditText type = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.businesstypeSearch_edt);
        type.setText(words);
        // The keyboard's search action runs the search; settle lets its services finish before the
        // list is read.
        type.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The result list sits in the tab container fragment of the shown search screen.
        return (ListView) search.getChildFragmentManager().findFragmentById(R.id.business_search_tab_container_layout).getView().findViewById(R.id.business_search_list_view_layout);
    }

    /** Opens the action bar menu and picks the item, each once its fold animation has run. */
    private void menu(FragmentActivity home, BEDialog.DialogID item) throws Exception {
        // The list icon opens the action bar's menu list.
        touch(home.findViewById(R.id.action_bar_menu_list_icon));
        // Twenty 50 ms sleeps, each followed by an idle, give the menu about a second to unfold.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) home.findViewById(R.id.action_bar_menu_listView);
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getAdapter().getItem(i) == item) touch(swipedRow(menu, i));
        // This wait gives the menu time to fold away after the pick. settle then runs any services
        // the item started.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    @Test
    public void bookAppointmentPicksABusinessFromTheNetworkOrASearch() throws Exception {
        FragmentActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("MAIN_APPOINTMENTS"); // its action bar holds the menu
        settle();
        menu(home, BEDialog.DialogID.Book_Appointment);
        Fragment books = shown(home);
        ListView list = (ListView) books.getView().findViewById(R.id.business_near_you_list);
        // Book Appointment first lists the consumer's network, so the seeded network business
        // comes first.
        assertEquals("1. Bean There Cafe", text(row(list, 0), R.id.appointment_title_txt));

        // This layout opens the same search dialog used for businesses near you.
        touch(books.getView().findViewById(R.id.business_list_search_previous_layout));
        EditText type = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.businesstypeSearch_edt);
        type.setText("grill");
        type.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The search results replace the network rows in the same list; only one business matches.
        assertEquals(1, list.getCount());
        // Tapping the result's image adds it to the network. The server check follows, and then
        // the business is deleted again to restore the network.
        touch(swipedRow(list, 0).findViewById(R.id.list_image_item_layout));
        settle();
        EverywareBusinessDetails grill = (EverywareBusinessDetails) run(Method.GetBusinessDetailsByGoogleID, RequestTag.GoogleID, "g-prairie-grill").getData();
        assertTrue(grill.isBusinessInConsumerNetwork());
        assertTrue(run(Method.DeleteBusinessFromConsumerNetwork, RequestTag.SalesSiteId, grill.getBusinessSalesSiteID()).getBooleanVal());

        // The nav button flips the view to the map (child 1), which shows one marker for the one
        // result. A second touch flips back to the list.
        touch(books.getView().findViewById(R.id.map_list_nav_btn));
        assertEquals(1, ((android.widget.ViewFlipper) books.getView().findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(1, markers(books.getChildFragmentManager().findFragmentById(R.id.card_two)));
        touch(books.getView().findViewById(R.id.map_list_nav_btn));
        // Touching the row's centre opens the business detail.
        touch(swipedRow(list, 0).findViewById(R.id.center_content));
        assertTrue(shown(home) instanceof BusinessDetailsFullFragment);
    }

    /** Opens the detail of the seeded Corner Cuts Salon from the Book Appointment list (the consumer's network). */
    private Fragment cornerCuts(FragmentActivity home) throws Exception {
        // Puts sales site 1 into the network so that it appears in the Book Appointment list.
        assertTrue(run(Method.InsertBusinessIntoConsumerNetwork, RequestTag.SalesSiteId, "1").getBooleanVal());
        try {
            ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("MAIN_APPOINTMENTS"); // its action bar holds the menu
            settle();
            menu(home, BEDialog.DialogID.Book_Appointment);
            ListView list = (ListView) shown(home).getView().findViewById(R.id.business_near_you_list);
            // Each row whose business has sales site ID 1 is touched.
            for (int i = 0; i < list.getCount(); i++)
                if (((BusinessDetails) list.getItemAtPosition(i)).getBusinessSalesSiteID() == 1)
                    touch(swipedRow(list, i).findViewById(R.id.center_content));
            settle();
            return shown(home);
        } finally {
            // Deletion is in finally, so the network goes back to its seeded state even when a
            // step above throws.
            run(Method.DeleteBusinessFromConsumerNetwork, RequestTag.SalesSiteId, 1);
        }
    }

    @Test
    public void theBusinessDetailShowsItsServerAndGoogleDetailsAndOpensItsRows() throws Exception {
        FragmentActivity home = home();
        Fragment detail = cornerCuts(home);
        View v = detail.getView();
        assertEquals("Corner Cuts Salon", text(v, R.id.new_business_details_screen_appointment_heading));
        assertEquals("12 Main St, Springfield, IL 62701", text(v, R.id.new_business_details_screen_appointment_address_name));
        ArrayList<DailyDeals> deals = run(Method.GetDailyDealBySalesSiteID_AllDeals, RequestTag.SalesSiteId, 1).getListData();
        // The expected count and first deal come from the server's list rather than fixed values.
        assertEquals(String.valueOf(deals.size()), text(v, R.id.business_details_total_deals_count_txt));
        assertEquals(deals.get(0).getDealSubject(), text(v, R.id.business_details_deal_header_txt));
        assertEquals("Price list", text(v.findViewById(R.id.business_details_external_layout), R.id.link_title));
        // The detail's arguments are written to a Parcel and read back. The business stored under
        // its simple class name must survive that round trip with its name intact.
        Parcel saved = Parcel.obtain(); // the screen's business as its saved state keeps it
        saved.writeBundle(detail.getArguments());
        saved.setDataPosition(0);
        BusinessDetails kept = saved.readBundle(BusinessDetails.class.getClassLoader()).getParcelable(BusinessDetails.class.getSimpleName());
        assertEquals("Corner Cuts Salon", kept.getEverywareBusinessDetails().getBusinessName());
        // Message shows while the business is in the consumer's network (as it is on opening), Add once it is not.
        int[] rows = {R.id.business_message_layout, R.id.business_details_reviews_layout, R.id.business_details_deals_layout, R.id.business_details_directions_layout,
                R.id.business_details_friends_layout, R.id.business_details_more_information_layout, R.id.business_details_photos_layout,
                R.id.business_details_more_website_layout, R.id.business_details_book_appt_btn, R.id.business_add_business_layout};
        // Each pass touches one row, records the class of the screen it opens, and goes back, so
        // the recorded names follow the order of the rows array.
        String opened = "";
        for (int id : rows) {
            // reveal makes the view reachable before it is touched; shown is called again because
            // going back can give a new detail fragment.
            touch(reveal(shown(home).getView().findViewById(id)));
            settle();
            opened += shown(home).getClass().getSimpleName() + " ";
            home.onBackPressed();
            settle();
        }
        // The deals row opens DealDetails when the server has exactly one deal, and the full deal
        // list otherwise.
        assertEquals("MessagingChatList ReviewsFragment " + (deals.size() == 1 ? "DealDetails" : "NewFullDealsBySalesSiteIdFragment") + " MapViewFragment FriendListFragment MoreInformationFragment AppointmentPhotoFragment "
                + "WebViewFragment AddAppointmentChooseCategory AddToMyUniverse ", opened);
        // The external link row is the parent of its title, and touching it opens the web view.
        touch(reveal((View) shown(home).getView().findViewById(R.id.link_title).getParent()));
        assertEquals("WebViewFragment", shown(home).getClass().getSimpleName());
    }

    private boolean grillInNetwork() {
        return ((EverywareBusinessDetails) run(Method.GetBusinessDetailsByGoogleID, RequestTag.GoogleID, "g-prairie-grill").getData()).isBusinessInConsumerNetwork();
    }

    @Test
    public void addToMyNetworkInsertsABusinessTheServerLacksAndAddsAKnownOne() throws Exception {
        FragmentActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("BUSINESS_NEAR_YOU");
        settle();
        // The two passes run the same steps. The first pass only removes the grill from the
        // network, so its record stays on the server and the second add works on a business
        // already stored there.
        for (int pass = 0; pass < 2; pass++) {
            Fragment tabs = shown(home).getChildFragmentManager().findFragmentById(R.id.business_search_tab_container_layout);
            ListView list = (ListView) tabs.getView().findViewById(R.id.business_search_list_view_layout);
            // Row 1 is the grill; its centre opens its detail, and the menu's Add to My Network
            // item then acts on it.
            touch(swipedRow(list, 1).findViewById(R.id.center_content));
            settle();
            menu(home, BEDialog.DialogID.Add_to_My_Network);
            assertTrue(grillInNetwork());
            EverywareBusinessDetails grill = (EverywareBusinessDetails) run(Method.GetBusinessDetailsByGoogleID, RequestTag.GoogleID, "g-prairie-grill").getData();
            // Removes the grill from the network again so the next pass and later tests start
            // without it.
            assertTrue(run(Method.DeleteBusinessFromConsumerNetwork, RequestTag.SalesSiteId, grill.getBusinessSalesSiteID()).getBooleanVal());
            // Going back returns to the near-you list for the next pass.
            home.onBackPressed();
            settle();
        }
    }

    @Test
    public void checkInAtABusinessWithinReachCountsOnceAndRefusesASecondSoon() throws Exception {
        FragmentActivity home = home();
        Fragment detail = cornerCuts(home);
        touch(reveal(detail.getView().findViewById(R.id.new_business_checkIn_layout)));
        settle();
        Fragment checkIn = shown(home);
        ((EditText) checkIn.getView().findViewById(R.id.check_in_notes_edt)).setText("Trim please");
        touch(checkIn.getView().findViewById(R.id.check_in_btn));
        settle();
        // After the check-in the detail is on top again and shows a count of one.
        assertEquals("1", text(shown(home).getView(), R.id.new_business_detail_check_in_count_txt));
        touch(reveal(shown(home).getView().findViewById(R.id.new_business_checkIn_layout)));
        settle();
        // A second check-in right away leaves the detail in place and shows an alert saying the
        // user has already checked in.
        assertTrue(shown(home) instanceof BusinessDetailsFullFragment);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already checked in"));
    }

    @Test
    public void reviewsShowTheAppsOwnBeforeGooglesAndOpenFullScreen() throws Exception {
        FragmentActivity home = home();
        touch(reveal(cornerCuts(home).getView().findViewById(R.id.business_details_reviews_layout)));
        settle();
        // The reviews screen's root view is the list itself.
        ListView reviews = (ListView) shown(home).getView();
        // Three reviews in all; the app's own review comes before Google's, so rows 1 and 2 hold
        // Google reviews.
        assertEquals(3, reviews.getCount());
        assertEquals("Friendly staff.", text(row(reviews, 1), R.id.reviews_full_author_desc_txt));
        // The date is expected to be 24 days before today, as day formats it with the given
        // pattern.
        assertEquals(day(-24, "MMMM dd, yyyy"), text(row(reviews, 1), R.id.reviews_full_author_date_txt));
        assertEquals("Pat", text(row(reviews, 2), R.id.reviews_full_author_name_txt));
        // Touching a row opens it full screen with that review's author.
        touch(swipedRow(reviews, 1));
        assertTrue(shown(home) instanceof ReviewsFullScreen);
        assertEquals("Lou", text(shown(home).getView(), R.id.reviews_full_author_name_txt));
    }

    @Test
    public void aBusinessFoundNearYouShowsTheAppsOwnReviewsOnce() throws Exception {
        FragmentActivity home = home();
        ListView list = searchNearYou(home, "salon");
        // The salon is the first result for the search.
        assertEquals("Corner Cuts Salon", ((BusinessDetails) list.getItemAtPosition(0)).getBusinessName());
        touch(swipedRow(list, 0).findViewById(R.id.center_content));
        settle();
        for (int open = 0; open < 2; open++) { // the second comes back to the detail first, which asks the server again
            touch(reveal(shown(home).getView().findViewById(R.id.business_details_reviews_layout)));
            settle();
            ListView reviews = (ListView) shown(home).getView();
            // The pass index goes into the message so a failure shows which opening broke. The
            // count must stay three on both openings, so the app's review is not added twice.
            assertEquals("open " + open, 3, reviews.getCount());
            assertEquals("Lou", ((GoogleReviews) reviews.getItemAtPosition(1)).getAuthor_name());
            home.onBackPressed();
            settle();
        }
    }

    @Test
    public void photosShowGooglesAndTheAppsZoomAndUploadAChosenOne() throws Exception {
        FragmentActivity home = home();
        touch(reveal(cornerCuts(home).getView().findViewById(R.id.business_details_photos_layout)));
        settle();
        Fragment photos = shown(home);
        GridView grid = (GridView) photos.getView().findViewById(R.id.appt_grid_view);
        // Two cells: one photo and the camera cell at index 1, which stays last.
        assertEquals(2, grid.getCount());
        View camera = grid.getAdapter().getView(1, null, grid);
        assertEquals(R.drawable.camera_icon, shadowOf(((ImageView) camera.findViewById(R.id.photo_cell_img)).getDrawable()).getCreatedFromResId());

        // Idling lays out the grid so getChildAt returns the camera cell.
        shadowOf(Looper.getMainLooper()).idle();
        touch(grid.getChildAt(1));
        // The first choice in the photo dialog starts an ACTION_PICK for a result.
        touch(swipedRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListView), 0));
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        android.net.Uri chosen = android.net.Uri.parse("content://media/external/images/media/7");
        // The URI is mapped to a file on disk so the content resolver can open the chosen image.
        shadowOf(home.getContentResolver()).registerInputStream(chosen, new java.io.FileInputStream("stubs/standin/photo.png"));
        // Handing back RESULT_OK with the URI lets the screen read and upload the image; settle
        // lets the upload finish.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        settle();
        // The new photo joins the grid ahead of the camera cell.
        assertEquals(3, grid.getCount());
        // The server's photo list for business 1 ends with the newly uploaded photo.
        ArrayList<String> added = WebServiceGateway.getInstance().getPhotosForBusiness(context, 1).getListData();
        java.io.InputStream served = new java.net.URL(added.get(added.size() - 1)).openStream();
        // The first two bytes are combined with the second in the high byte, so FF D8, the JPEG
        // start-of-image marker, reads as 0xd8ff.
        assertEquals(0xd8ff, served.read() | served.read() << 8); // the uploaded JPEG

        shadowOf(Looper.getMainLooper()).idle();
        // Touching the first photo shows the zoom pager, which holds all three photos.
        touch(grid.getChildAt(0));
        ViewPager zoom = (ViewPager) photos.getView().findViewById(R.id.selected_zoom_imageview);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertEquals(3, zoom.getAdapter().getCount());
    }
}
