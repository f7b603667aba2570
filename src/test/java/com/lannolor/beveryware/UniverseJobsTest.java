/*
 * Drives the app's universe, contact-sharing, push-answering and messaging screens end to end
 * under Robolectric by touching real views. After each action it checks both what the lists show
 * and what the server returns through run or WebServiceGateway. Each test signs in and starts the
 * app, or opens it from a push, and keeps the activity in home; fragments are then located by a
 * depth-first search through nested fragment managers. After every user action, settle hands each
 * started IntentService request to its onHandleIntent and advances the main looper, so responses
 * reach the screens before the next assertion. Rows are read by asking the adapter for a fresh
 * view per position, so items out of sight still count. Consumer 1 is the profile the gateway
 * returns to; some steps switch it to consumer 2 to share, or to read what Lee Park received.
 */
package com.lannolor.beveryware;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.contact.AllContact;
import com.lannolor.beveryware.contact.ContactDetails;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.contact.EverywareContactList;
import com.lannolor.beveryware.message.MessageList;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.new_business_near_by.BusinessSearch;
import com.lannolor.beveryware.universe.AddToMyUniverse;
import com.lannolor.beveryware.universe.CustomDialogFragment;
import com.lannolor.beveryware.universe.MyUniverse;
import com.lannolor.beveryware.universe.UniverseCategoryViewFragment;
import com.lannolor.beveryware.universe.UniverseListViewFragment;
import com.lannolor.beveryware.universe.UniverseTabContainerFragment;
import com.lannolor.beveryware.universe.category_list.UniverseCategoryListFragment;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.ConsumerExperience;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.universe_pojo.UniverseCategories;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The universe, contact, sharing and message jobs through the real screens. */
public class UniverseJobsTest extends StandInTest {

    /**
     * The activity the current test drives; openTab, openFromPush and the message tests set it,
     * and find searches its support fragment manager.
     */
    private FragmentActivity home;

    /**
     * Signs in, starts the app and switches the home TabHost straight to the given tag, bypassing
     * the tab row's touch handling; settle then lets that tab's screens load their data before the
     * caller inspects them.
     */
    private void openTab(String tab) throws Exception {
        signIn();
        home = (FragmentActivity) startApp(true);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        settle();
    }

    /** Lets the app's timed popups close, so no later test hears them. */
    @After
    public void closeScreens() throws Exception {
        // Sleeps in real time rather than only idling the looper, since the popups close on a
        // timer; the main looper is then idled so their closing runs here and not during the next
        // test's setup.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the requests the screens start through BEWIntentService and lets the main looper run what follows. */
    static void settle() throws Exception {
        // Eight rounds allow chains in which a handled response starts a further request, which
        // the next round then runs; a chain longer than eight rounds is left unfinished.
        for (int i = 0; i < 8; i++) {
            // Drains the application's queue of started services; each getNextStartedService call
            // removes the intent, so intents for anything other than an IntentService are consumed
            // without running.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // onHandleIntent is protected, so it is fetched from IntentService by
                    // reflection and made accessible; invoking it directly runs the request
                    // synchronously on the test thread instead of on the service's worker thread.
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    // A fresh service is built and created for each intent, with that intent
                    // attached, so no service state carries over between requests.
                    handle.invoke(Robolectric.buildService(type.asSubclass(IntentService.class), next).create().get(), next);
                }
            }
            // The short real sleep and awaitBackground give work started off the main thread a
            // chance to finish. idleFor then moves the main looper's clock 100 ms forward, running
            // the posted and delayed callbacks due in that span.
            Thread.sleep(30);
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Depth-first over fm's fragments and, recursively, their child managers; returns the first
     * instance of type in that order, or null when none matches. Null entries and fragments with
     * no host are not descended into.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        if (fm.getFragments() != null)
            for (Fragment f : fm.getFragments()) {
                if (type.isInstance(f)) return type.cast(f);
                if (f != null && f.getHost() != null) {
                    T inner = find(f.getChildFragmentManager(), type);
                    if (inner != null) return inner;
                }
            }
        return null;
    }

    /** A finger on the tab's heading in the tab row. */
    private static void touchTab(TabHost tabs, String tag) throws Exception {
        // Matches the heading text exactly, case included, and touches the tab view itself so the
        // app's own tab click handling runs, unlike setCurrentTabByTag.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            TextView heading = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_heading);
            if (heading.getText().toString().equals(tag)) {
                touch(tabs.getTabWidget().getChildTabViewAt(i));
                settle();
                return;
            }
        }
        // Reached only when no heading matched, so a renamed tab fails at once instead of leaving
        // the test on the wrong screen.
        throw new AssertionError("no tab " + tag);
    }

    /** Swipes the row's flipper to the left, as a finger does to show the row's actions. */
    private static void showActions(View row, int flipper) {
        // A 300-pixel leftward drag with no vertical movement; flipper is the id of the flipping
        // view inside the row, which differs between list types.
        swipe(row.findViewById(flipper), -300, 0);
    }

    @Test
    public void theUniverseTabShowsItsViewsAndItsSearchOpensBusinessesNearYou() throws Exception {
        openTab("UNIVERSE");
        TabHost views = (TabHost) find(home.getSupportFragmentManager(), UniverseTabContainerFragment.class).getView();
        // The category view is the default inner tab before any touch.
        assertEquals("CATEGORY VIEW", views.getCurrentTabTag());
        assertNotNull(find(home.getSupportFragmentManager(), UniverseCategoryViewFragment.class));
        // Switching by touch must both move the tab and attach the list-view fragment.
        touchTab(views, "LIST VIEW");
        assertEquals("LIST VIEW", views.getCurrentTabTag());
        assertNotNull(find(home.getSupportFragmentManager(), UniverseListViewFragment.class));

        // The search field belongs to MyUniverse, not to the inner tabs; touching it opens a
        // dialog, taken as the most recent one shown.
        touch(find(home.getSupportFragmentManager(), MyUniverse.class).getView().findViewById(R.id.business_search_text));
        Dialog search = ShadowDialog.getLatestDialog();
        EditText what = (EditText) search.findViewById(R.id.businesstypeSearch_edt);
        what.setText("coffee");
        // After settle handles the request, the search action must move the outer home tabs to the
        // nearby-businesses tab.
        what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("BUSINESS_NEAR_YOU", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    private ArrayList<UniverseCategories> categories() {
        // Asks the server synchronously for the current profile's categories, so assertions check
        // stored state rather than what the screen shows.
        return run(IntentServiceHelper.Method.GetUniverseCategoriesByConsumerProfileID).getListData();
    }

    /** This consumer's category of that name on the server; fails when there is none. */
    private UniverseCategories category(String name) {
        // Returns the first category whose name matches exactly; any later duplicate is never
        // seen.
        for (UniverseCategories c : categories()) if (c.getCategoryName().equals(name)) return c;
        throw new AssertionError("no category " + name);
    }

    private static int indexOf(ListView list, String name) {
        // Builds each row afresh with getView(i, null, list), so off-screen rows count; returns
        // the first match or -1. Example: with rows Lunch spots, Pampering, looking up Pampering
        // gives 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.universe_category_name_textView)).getText().toString().equals(name)) return i;
        return -1;
    }

    @Test
    public void categoriesAreCreatedRenamedReorderedAndRemoved() throws Exception {
        openTab("UNIVERSE");
        View screen = find(home.getSupportFragmentManager(), UniverseCategoryViewFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.category_list_view);
        // Each category is created through the on-screen create row, confirmed with the done
        // action and settled before the next, so the second lands after the first.
        for (String name : new String[]{"Lunch spots", "Pampering"}) {
            touch(screen.findViewById(R.id.fragment_universe_category_create_category_layout));
            EditText edit = (EditText) screen.findViewById(R.id.create_category_editView);
            edit.setText(name);
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            settle();
        }
        int lunch = indexOf(list, "Lunch spots");
        // New categories are appended in creation order, so Pampering sits directly below Lunch
        // spots.
        assertEquals(lunch + 1, indexOf(list, "Pampering"));

        // The rename action is reachable only after the row's flipper has been swiped to its
        // action side.
        showActions(shownRow(list, lunch), R.id.universe_viewFlipper);
        touch(shownRow(list, lunch).findViewById(R.id.universe_rename_textView));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Lunch places");
        // The rename dialog's custom view is the EditText; the positive button saves, and the row
        // must keep its position under the new name.
        touch(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertEquals(lunch, indexOf(list, "Lunch places"));

        // Pampering's row rearranged: its drag handle drawn up onto the row above it.
        showActions(shownRow(list, lunch + 1), R.id.universe_viewFlipper);
        touch(shownRow(list, lunch + 1).findViewById(R.id.universe_rearrange_textView));
        // Drags the handle up by exactly one row height, so the row crosses into the slot above.
        // Example: with lunch 0, Pampering moves from index 1 to 0.
        swipe(shownRow(list, lunch + 1).findViewById(R.id.drag_row_btn), 0, -shownRow(list, lunch + 1).getHeight());
        settle();
        assertEquals(lunch, indexOf(list, "Pampering"));
        // The server's sort order is one-based: Pampering, now at index lunch, must carry lunch +
        // 1, so with lunch 0 it is 1.
        assertEquals(lunch + 1, category("Pampering").getSortOrder());

        showActions(shownRow(list, lunch + 1), R.id.universe_viewFlipper);
        touch(shownRow(list, lunch + 1).findViewById(R.id.universe_remove_textView));
        // The removal dialog confirms with its neutral button; the category must leave both the
        // list and the server.
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        settle();
        assertEquals(-1, indexOf(list, "Lunch places"));
        for (UniverseCategories c : categories()) assertNotEquals("Lunch places", c.getCategoryName());

        // Rearrange chosen but no row dragged: a tap on the row ends it, and the next opens the category.
        int pampering = indexOf(list, "Pampering");
        showActions(shownRow(list, pampering), R.id.universe_viewFlipper);
        touch(shownRow(list, pampering).findViewById(R.id.universe_rearrange_textView));
        // While rearrange is active, the first tap only ends it, so no category overlay opens yet.
        touch(shownRow(list, pampering).findViewById(R.id.category_main_layout));
        settle();
        assertNull(find(home.getSupportFragmentManager(), CustomDialogFragment.class));
        // With rearrange ended, a tap on the same row opens the empty category's
        // CustomDialogFragment.
        touch(shownRow(list, pampering).findViewById(R.id.category_main_layout));
        settle();
        assertNotNull(find(home.getSupportFragmentManager(), CustomDialogFragment.class));
    }

    /** Creates a category through the category view and returns its row's index in the list. */
    private int create(String name) throws Exception {
        // Same steps as the loop in the rename test; returns -1 when the name is not in the list
        // after settling.
        View screen = find(home.getSupportFragmentManager(), UniverseCategoryViewFragment.class).getView();
        touch(screen.findViewById(R.id.fragment_universe_category_create_category_layout));
        EditText edit = (EditText) screen.findViewById(R.id.create_category_editView);
        edit.setText(name);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        return indexOf((ListView) screen.findViewById(R.id.category_list_view), name);
    }

    /** Opens the start-adding overlay of a new, empty category. */
    private CustomDialogFragment overlay(String name) throws Exception {
        // Calls openTab, which signs in again and replaces home, so every caller starts from a
        // freshly opened Universe tab.
        openTab("UNIVERSE");
        int row = create(name);
        ListView list = (ListView) home.findViewById(R.id.category_list_view);
        // A new category holds no businesses, so tapping it shows the start-adding overlay; the
        // returned fragment is null if the overlay did not appear.
        touch(shownRow(list, row).findViewById(R.id.category_main_layout));
        settle();
        return find(home.getSupportFragmentManager(), CustomDialogFragment.class);
    }

    @Test
    public void anEmptyCategoryOffersToPickFromTheUniverse() throws Exception {
        CustomDialogFragment overlay = overlay("Brunch");
        EditText what = (EditText) overlay.getView().findViewById(R.id.businesstypeSearch_edt);
        // Text is set with no search action and only settle follows, so results must appear from
        // typing alone.
        what.setText("caf");
        settle();
        assertTrue(((ListView) overlay.getView().findViewById(R.id.search_listView)).getAdapter().getCount() > 0);

        // The your-universe button leads to picking from the network. MyUniverse is found by its
        // tags in the Universe tab's child manager, and its inner tabs must open on the list view.
        touch(overlay.getView().findViewById(R.id.my_universe_start_adding_overlay_your_universe_btn));
        settle();
        MyUniverse pick = (MyUniverse) home.getSupportFragmentManager().findFragmentByTag("UNIVERSE").getChildFragmentManager().findFragmentByTag("My Universe");
        assertEquals("LIST VIEW", ((TabHost) find(pick.getChildFragmentManager(), UniverseTabContainerFragment.class).getView()).getCurrentTabTag());
    }

    @Test
    public void aCategoryListsItsBusinessesWithGoogleDetailsOnANumberedMap() throws Exception {
        // The category and its two businesses go to the server before the app starts, so the
        // Universe tab loads them on opening; site ids travel as one comma-separated string and
        // the category id as a string.
        run(IntentServiceHelper.Method.InsertNewUniverseCategoryByConsumerProfileID, IntentServiceHelper.RequestTag.CategoryName, "Errands");
        int id = category("Errands").getUniverseCategoryID();
        run(IntentServiceHelper.Method.InsertBusinessesIntoUniverseCategories, IntentServiceHelper.RequestTag.SalesSiteId, "3,1",
                IntentServiceHelper.RequestTag.UniverseCategoryID, "" + id);
        openTab("UNIVERSE");
        ListView categories = (ListView) home.findViewById(R.id.category_list_view);
        touch(shownRow(categories, indexOf(categories, "Errands")).findViewById(R.id.category_main_layout));
        settle();

        UniverseCategoryListFragment category = find(home.getSupportFragmentManager(), UniverseCategoryListFragment.class);
        ListView list = (ListView) category.getView().findViewById(R.id.my_universe_category_list);
        // Business names carry their one-based position as a prefix, which rowOf relies on.
        assertEquals("1. Lakeview Dental", rowText(list, 0, R.id.universe_category_list_item_business_name_txt));
        assertEquals("Springfield IL", rowText(list, 0, R.id.universe_category_list_item_address_txt));
        GoogleMap map = find(category.getChildFragmentManager(), SupportMapFragment.class).getMap();
        // The map has one marker per business in the category: two sites were inserted, so two
        // markers.
        assertEquals(2, map.getMarkers().size());

        touch(category.getView().findViewById(R.id.my_universe_category_sort_txt));
        // The sort dialog is the latest one shown; choosing alphabetical re-sorts and renumbers
        // the list, so Corner Cuts Salon becomes 1.
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_alphabet));
        settle();
        assertEquals("1. Corner Cuts Salon", rowText(list, 0, R.id.universe_category_list_item_business_name_txt));

        showActions(shownRow(list, 1), R.id.universe_category_list_item_viewFlipper);
        touch(shownRow(list, 1).findViewById(R.id.universe_category_list_item_back_remove_txt));
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        settle();
        // Removing one of the two businesses must leave one on the server; here id is passed as an
        // int, not as the string used when inserting.
        assertEquals(1, ((ArrayList<?>) run(IntentServiceHelper.Method.GetBusinessesInUniverseCategory, IntentServiceHelper.RequestTag.UniverseCategoryID, id).getListData()).size());

        // Tapping the remaining row's body opens the full business details.
        touch(shownRow(list, 0).findViewById(R.id.universe_category_list_item_layout));
        settle();
        assertNotNull(find(home.getSupportFragmentManager(), BusinessDetailsFullFragment.class));
    }

    /**
     * Reads one view's text from a freshly built row at the given position, so the row need not be
     * on screen.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Names are shown with an "n. " prefix, so rows match by suffix: "2. Bean There Cafe" ends
     * with ". Bean There Cafe". Returns the first match or -1.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (rowText(list, i, R.id.universe_category_list_item_business_name_txt).endsWith(". " + name)) return i;
        return -1;
    }

    @Test
    public void theNetworkListAddsCheckedBusinessesToACategoryAndRemovesFromTheNetwork() throws Exception {
        // Site 3 is put in the consumer's network first, so the pick list has a business to check.
        run(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork, IntentServiceHelper.RequestTag.SalesSiteId, 3);
        touch(overlay("Coffee runs").getView().findViewById(R.id.my_universe_start_adding_overlay_your_universe_btn));
        settle();
        MyUniverse pick = (MyUniverse) home.getSupportFragmentManager().findFragmentByTag("UNIVERSE").getChildFragmentManager().findFragmentByTag("My Universe");
        View screen = find(pick.getChildFragmentManager(), UniverseListViewFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.universe_business_list_view);
        CheckBox bean = (CheckBox) shownRow(list, rowOf(list, "Bean There Cafe")).findViewById(R.id.universe_category_list_item_radio_btn);
        touch(bean);
        // Touching the checkbox selects the business; add selected then sends every checked
        // business to the category.
        assertTrue(bean.isChecked());
        touch(screen.findViewById(R.id.universe_list_view_add_selected_btn));
        settle();
        // Checks the server's business count for the category, not the screen.
        assertEquals(1, category("Coffee runs").getBusinessCount());

        // Browsing the network: remove a business, or add a category.
        TabHost views = (TabHost) find(home.getSupportFragmentManager(), UniverseTabContainerFragment.class).getView();
        touchTab(views, "LIST VIEW");
        screen = find(home.getSupportFragmentManager(), UniverseListViewFragment.class).getView();
        list = (ListView) screen.findViewById(R.id.universe_business_list_view);
        // Outside pick mode the add-selected button must be hidden.
        assertFalse(screen.findViewById(R.id.universe_list_view_add_selected_btn).isShown());
        showActions(shownRow(list, rowOf(list, "Lakeview Dental")), R.id.universe_category_list_item_viewFlipper);
        touch(shownRow(list, rowOf(list, "Lakeview Dental")).findViewById(R.id.universe_category_list_item_back_remove_txt));
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        settle();
        // The removal from the network must show both in the list and on the server.
        assertEquals(-1, rowOf(list, "Lakeview Dental"));
        for (Object b : run(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork).getListData())
            assertNotEquals("Lakeview Dental", ((EverywareBusinessDetails) b).getBusinessName());
        // The add-category row opens AddToMyUniverse.
        touch(screen.findViewById(R.id.universe_add_category_layout));
        settle();
        assertNotNull(find(home.getSupportFragmentManager(), AddToMyUniverse.class));
    }

    @Test
    public void aSearchFromAnEmptyCategoryAddsTheCheckedBusinessesToIt() throws Exception {
        CustomDialogFragment overlay = overlay("Dinner");
        EditText what = (EditText) overlay.getView().findViewById(R.id.businesstypeSearch_edt);
        what.setText("grill");
        // The search action from the overlay opens a BusinessSearch fragment with numbered
        // results.
        what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        View search = find(home.getSupportFragmentManager(), BusinessSearch.class).getView();
        ListView list = (ListView) search.findViewById(R.id.business_search_list_view_layout);
        View row = shownRow(list, 0);
        assertEquals("1. Prairie Grill", ((TextView) row.findViewById(R.id.appointment_title_txt)).getText().toString());
        // Checks the first result and adds it; the server must then list it first in the Dinner
        // category.
        touch(row.findViewById(R.id.business_search_list_item_radio_btn));
        touch(search.findViewById(R.id.business_search_list_add_selected_btn));
        settle();
        assertEquals("Prairie Grill", ((EverywareBusinessDetails) run(IntentServiceHelper.Method.GetBusinessesInUniverseCategory,
                IntentServiceHelper.RequestTag.UniverseCategoryID, category("Dinner").getUniverseCategoryID()).getListData().get(0)).getBusinessName());
    }

    /** The device's address book: contacts with one number each, as ContactsContract serves them. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each entry is a contact id, a display name and a phone number; each person has exactly
         * one number.
         */
        static final String[][] PEOPLE = {{"1", "Lee Park", "555-0111"}, {"2", "Ann Other", "555-0177"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries are recognised by the Phone content URI prefix; every other URI is
            // answered as a contacts query.
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            // data1 and contact_id are the column names behind Phone.NUMBER and Phone.CONTACT_ID.
            // The other four are the ContactsContract names for _ID, DISPLAY_NAME,
            // PHOTO_THUMBNAIL_URI and HAS_PHONE_NUMBER.
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{"contact_id", "data1"}
                    : new String[]{"_id", "display_name", "photo_thumb_uri", "has_phone_number"});
            // Contacts queries return every person with no photo and has_phone_number set. Phone
            // queries return all numbers when no arguments come, otherwise only numbers whose
            // contact id equals args[0], ignoring the selection text. Example: args {"2"} yields
            // the single row 2, 555-0177.
            for (String[] p : PEOPLE)
                if (!phones) cursor.addRow(new Object[]{p[0], p[1], null, "1"});
                else if (args == null || args[0].equals(p[0])) cursor.addRow(new Object[]{p[0], p[2]});
            return cursor;
        }

        /**
         * Writes are ignored and report nothing changed; onCreate returns true so the provider
         * counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the contacts to share the network's Bean There Cafe with. */
    private ContactFragment contactsForBusiness() throws Exception {
        // Registers AddressBook under the contacts authority, so the app's ContactsContract
        // queries reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Marks the telephony feature present for any PackageManager check the screens make.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        openTab("UNIVERSE");
        touchTab((TabHost) find(home.getSupportFragmentManager(), UniverseTabContainerFragment.class).getView(), "LIST VIEW");
        ListView list = (ListView) find(home.getSupportFragmentManager(), UniverseListViewFragment.class).getView().findViewById(R.id.universe_business_list_view);
        showActions(shownRow(list, rowOf(list, "Bean There Cafe")), R.id.universe_category_list_item_viewFlipper);
        touch(shownRow(list, rowOf(list, "Bean There Cafe")).findViewById(R.id.universe_category_list_item_back_share_txt));
        // Row 2 of the share dialog's list is touched; after settling, the ContactFragment it
        // opened is returned, or null.
        touch(shownRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListView), 2));
        settle();
        return find(home.getSupportFragmentManager(), ContactFragment.class);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without a user_name view are skipped, and runs of whitespace collapse to one
            // space, so names split over lines still compare equal.
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.user_name);
            if (name != null) names.add(name.getText().toString().replaceAll("\\s+", " ").trim());
        }
        return names;
    }

    @Test
    public void contactsShowTheMembersAmongTheAddressBookAndInviteTheOthersBySms() throws Exception {
        ContactFragment contacts = contactsForBusiness();
        ListView members = (ListView) find(contacts.getChildFragmentManager(), EverywareContactList.class).getView().findViewById(R.id.contact_list);
        // Of the two address-book people, only Lee Park is shown as a member.
        assertEquals(Arrays.asList("Lee Park"), names(members));

        touchTab((TabHost) contacts.getView(), "All Contacts");
        ListView all = (ListView) find(contacts.getChildFragmentManager(), AllContact.class).getView().findViewById(R.id.contact_list);
        // All contacts lists both people, with Ann Other before Lee Park.
        assertEquals(Arrays.asList("Ann Other", "Lee Park"), names(all));
        // The SMS goes to 555-0177, Ann Other's number in PEOPLE, so adapter row 1 is her row;
        // touching a non-member invites by SMS with the business name in the body.
        touch(shownRow(all, 1).findViewById(R.id.contact_list_container));
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:555-0177", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Bean There Cafe"));
    }

    /** Shares through the contact screen: picks the member, edits the message and sends it. */
    private void shareWithLee(ContactFragment contacts, String message) throws Exception {
        ListView members = (ListView) find(contacts.getChildFragmentManager(), EverywareContactList.class).getView().findViewById(R.id.contact_list);
        // Row 1 of the member list opens ContactDetails for Lee Park; the comments field is
        // replaced with message before Share is touched.
        touch(shownRow(members, 1).findViewById(R.id.contact_list_container));
        settle();
        View details = find(home.getSupportFragmentManager(), ContactDetails.class).getView();
        assertEquals("Lee Park", ((TextView) details.findViewById(R.id.contact_name)).getText().toString());
        ((EditText) details.findViewById(R.id.contact_comments_text)).setText(message);
        touch(details.findViewById(R.id.share_button));
        settle();
    }

    /** What was shared with Lee (consumer 2): (business or category name, comments). */
    private List<String> sharedWithLee(boolean categories) {
        // Reads as consumer 2, then restores consumer 1 for the rest of the test.
        WebServiceGateway.getInstance().setConsumerProfileID("2");
        List<String> shared = sharedWithMe(categories);
        WebServiceGateway.getInstance().setConsumerProfileID("1");
        return shared;
    }

    private List<String> sharedWithMe(boolean categories) {
        WebServiceGateway gateway = WebServiceGateway.getInstance();
        List<String> shared = new ArrayList<>();
        for (Object o : (categories ? gateway.getSharedUniverseCategories(context) : gateway.getSharedBusinesses(context)).getListData()) {
            ConsumerExperience e = (ConsumerExperience) o;
            // An empty category name marks a business share, so the business name is used instead.
            // Example: "Bean There Cafe: Try the cold brew".
            shared.add((e.getCategoryName().isEmpty() ? e.getBusinessName() : e.getCategoryName()) + ": " + e.getComments());
        }
        return shared;
    }

    @Test
    public void aBusinessAndACategoryAreSharedWithAMemberWithTheEditedMessage() throws Exception {
        shareWithLee(contactsForBusiness(), "Try the cold brew");
        // The read is made as the receiving consumer, so a match shows the share reached the
        // server with the edited text.
        assertTrue(sharedWithLee(false).contains("Bean There Cafe: Try the cold brew"));

        // Back on the category view, a new category is shared the same way, through row 2 of the
        // share dialog.
        touchTab((TabHost) find(home.getSupportFragmentManager(), UniverseTabContainerFragment.class).getView(), "CATEGORY VIEW");
        ListView list = (ListView) home.findViewById(R.id.category_list_view);
        int dateNight = create("Date night");
        showActions(shownRow(list, dateNight), R.id.universe_viewFlipper);
        touch(shownRow(list, dateNight).findViewById(R.id.universe_share_textView));
        touch(shownRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListView), 2));
        settle();
        shareWithLee(find(home.getSupportFragmentManager(), ContactFragment.class), "Ideas for Friday");
        assertTrue(sharedWithLee(true).contains("Date night: Ideas for Friday"));
    }

    /** A tapped push with this action: MainActivity with the push's extras, followed to the screen it opens. */
    private void openFromPush(String action) throws Exception {
        // PlaceAPIID is set empty and ActionID selects the push; setup runs the activity through
        // create, start, resume and visible before follow takes over.
        home = (FragmentActivity) follow(Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra("ActionID", action).putExtra("PlaceAPIID", "")).setup().get());
        settle();
    }

    /** The share overlay on top of the others still showing, or null. */
    private static Dialog shownOverlay() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans newest first and skips dialogs already dismissed; the presence of the submit
        // button marks a share overlay.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.invite_overlay_submit_btn) != null) return dialogs.get(i);
        return null;
    }

    /** Fails unless each text in the view breaks its lines only between words, so that it reads in full. */
    private static void readsInFull(View view) {
        // Descends through every child; views that are neither groups nor TextViews are ignored.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) readsInFull(((ViewGroup) view).getChildAt(i));
        else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            Layout lines = ((TextView) view).getLayout();
            // Every line but the last must end in whitespace, so each break falls between words.
            // Example: "Corner Cuts Salon" split after "Cuts " passes, while a split after "Cu"
            // fails and reports the break position.
            for (int line = 0; line + 1 < lines.getLineCount(); line++)
                assertTrue(text + " is cut at " + lines.getLineEnd(line), Character.isWhitespace(text.charAt(lines.getLineEnd(line) - 1)));
        }
    }

    /**
     * Answers each share overlay as a user does, until none is left: checks that it reads in full, with the
     * shared business's or category's name and the address its place lookup gives, then touches Accept for
     * the accepted names and No thanks for the others. Returns the names read.
     */
    private static List<String> answerOverlays(Map<String, String> addresses, List<String> accepted) throws Exception {
        List<String> read = new ArrayList<>();
        // Stops when no share overlay is showing or after 12, so an overlay that keeps reappearing
        // cannot loop forever; settle runs after each touch so the next overlay can appear.
        for (Dialog invite; (invite = shownOverlay()) != null && read.size() < 12; settle()) {
            String name = ((TextView) invite.findViewById(R.id.invite_overlay_business_name)).getText().toString();
            // Each overlay must be for a name in addresses; categories map to an empty address.
            assertTrue("overlay of " + name, addresses.containsKey(name));
            assertEquals(addresses.get(name), ((TextView) invite.findViewById(R.id.invite_overlay_business_address)).getText().toString());
            assertEquals("Shared by Lee Park", ((TextView) invite.findViewById(R.id.invite_overlay_business_shared_by)).getText().toString());
            readsInFull(invite.getWindow().getDecorView());
            read.add(name);
            // Accept for the names in accepted, No thanks for all others.
            touch(invite.findViewById(accepted.contains(name) ? R.id.invite_overlay_submit_btn : R.id.invite_overlay_no_thanks_btn));
        }
        return read;
    }

    /**
     * Native graphics mode gives TextViews real text layout, which readsInFull measures line
     * breaks against.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedBusinessesAndCategoriesAreAcceptedOrSkipped() throws Exception {
        signIn();
        startApp(true);
        settle();
        // Site 3 leaves consumer 1's network first, so accepting its share later has to add it
        // back.
        run(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork, IntentServiceHelper.RequestTag.SalesSiteId, 3);
        // Until the reset below, everything runs as consumer 2, Lee Park: two business shares and
        // two categories, each holding site 3 and shared with consumer 1 with a comment.
        WebServiceGateway.getInstance().setConsumerProfileID("2");
        for (int site : new int[]{3, 1})
            WebServiceGateway.getInstance().shareBusiness(context, site, 1, "Worth a visit");
        for (String name : new String[]{"Gym Days", "Lunch Spots"}) {
            run(IntentServiceHelper.Method.InsertNewUniverseCategoryByConsumerProfileID, IntentServiceHelper.RequestTag.CategoryName, name);
            // category looks the name up as consumer 2, since the gateway's profile is still 2
            // here.
            int id = category(name).getUniverseCategoryID();
            run(IntentServiceHelper.Method.InsertBusinessesIntoUniverseCategories, IntentServiceHelper.RequestTag.SalesSiteId, "3",
                    IntentServiceHelper.RequestTag.UniverseCategoryID, "" + id);
            run(IntentServiceHelper.Method.ShareUniverseCategory, IntentServiceHelper.RequestTag.UniverseCategoryID, id,
                    IntentServiceHelper.RequestTag.SharedConsumerProfileID, 1, IntentServiceHelper.RequestTag.Comments, "Try these");
        }
        WebServiceGateway.getInstance().setConsumerProfileID("1");

        // Expected address for each overlay name; the two categories have none, so their overlays
        // must show an empty address.
        Map<String, String> addresses = new HashMap<>();
        addresses.put("Corner Cuts Salon", "12 Main St, Springfield, IL, 62701");
        addresses.put("Lakeview Dental", "7 Lake Rd, Springfield, IL, 62704");
        addresses.put("Gym Days", "");
        addresses.put("Lunch Spots", "");
        // One business and one category are accepted; the other two are declined.
        List<String> accepted = Arrays.asList("Lakeview Dental", "Gym Days");
        // The category push opens home, whose own business overlay starts as well.
        openFromPush("6");
        List<String> read = answerOverlays(addresses, accepted);
        // The push with action 5 is then opened and its overlays answered the same way; the two
        // passes together must have read all four names.
        openFromPush("5");
        read.addAll(answerOverlays(addresses, accepted));
        settle();
        assertTrue(read.containsAll(addresses.keySet()));

        // Every share was answered, so none remain pending for consumer 1.
        assertTrue(sharedWithMe(false).isEmpty());
        assertTrue(sharedWithMe(true).isEmpty());
        boolean joined = false;
        // The accepted business must have joined the network and the accepted category must have
        // been copied with its one business, while the declined category is absent.
        for (Object b : run(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork).getListData())
            joined |= ((EverywareBusinessDetails) b).getBusinessName().equals("Lakeview Dental");
        assertTrue(joined);
        assertEquals(1, category("Gym Days").getBusinessCount());
        for (UniverseCategories c : categories()) assertNotEquals("Lunch Spots", c.getCategoryName());
    }

    private static List<String> conversations(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter null check gives an empty list before the list has been filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.business_name_txt)).getText() + ": " + ((TextView) row.findViewById(R.id.last_msg_txt)).getText());
        }
        return rows;
    }

    @Test
    public void conversationsAreListedRefreshedAndDeleted() throws Exception {
        // The message list is opened by calling showMessageList on the home activity directly, not
        // through navigation.
        signIn();
        home = (FragmentActivity) startApp(true);
        ((BEverywareHomeActivity) home).showMessageList();
        settle();
        ListView list = (ListView) find(home.getSupportFragmentManager(), MessageList.class).getView().findViewById(R.id.messaging_list_view);
        assertTrue(conversations(list).contains("Corner Cuts Salon: Your appointment is confirmed."));

        // A new message for site 3 is put on the server behind the screen's back; the downward
        // swipe on the list then refreshes it.
        run(IntentServiceHelper.Method.InsertMessageFromConsumer, IntentServiceHelper.RequestTag.SalesSiteId, 3, IntentServiceHelper.RequestTag.Message, "Do you take walk-ins?");
        swipe(list, 0, 300);
        settle();
        int row = conversations(list).indexOf("Lakeview Dental: Do you take walk-ins?");
        assertTrue(row >= 0);

        View item = shownRow(list, row);
        // A 150-pixel left swipe on the row reveals its delete label, which must be visible before
        // it is touched.
        swipe(item.findViewById(R.id.messaging_list_item), -150, 0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.delete_txt).getVisibility());
        touch(item.findViewById(R.id.delete_txt));
        settle();
        for (String c : conversations(list)) assertFalse(c.startsWith("Lakeview Dental"));
    }

    /** The chat's rows as the list shows them: "sent: text" or "received: text". */
    private static List<String> chat(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row shows either the sent or the received layout; the visible one decides both
            // the prefix and which text view is read.
            boolean sent = row.findViewById(R.id.sent_msg_layout).getVisibility() == View.VISIBLE;
            rows.add((sent ? "sent: " : "received: ") + ((TextView) row.findViewById(sent ? R.id.sent_message_txt : R.id.received_message_txt)).getText());
        }
        return rows;
    }

    @Test
    public void aChatWithABusinessSendsAndDeletesMessages() throws Exception {
        signIn();
        home = (FragmentActivity) startApp(true);
        ((BEverywareHomeActivity) home).showMessageList();
        settle();
        ListView conversations = (ListView) find(home.getSupportFragmentManager(), MessageList.class).getView().findViewById(R.id.messaging_list_view);
        // Opens the conversation found by its listed text.
        touch(shownRow(conversations, conversations(conversations).indexOf("Corner Cuts Salon: Your appointment is confirmed.")).findViewById(R.id.messaging_list_item));
        settle();
        View screen = find(home.getSupportFragmentManager(), MessagingChatList.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.messaging_chat_list_view);
        assertEquals("received: Your appointment is confirmed.", chat(list).get(0));

        ((EditText) screen.findViewById(R.id.messaging_chat_list_message_compose_text)).setText("Can I come at ten?");
        touch(screen.findViewById(R.id.send_button));
        settle();
        int sent = chat(list).indexOf("sent: Can I come at ten?");
        // The sent message must come after index 0, which holds the received confirmation.
        assertTrue(sent > 0);

        // A long press on the sent bubble asks whether to delete; the positive button confirms,
        // and the message must leave the chat.
        longTouch(shownRow(list, sent).findViewById(R.id.sent_msg_layout));
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertFalse(chat(list).contains("sent: Can I come at ten?"));
    }
}
