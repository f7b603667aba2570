/*
 * Drives the signed-in home activity under Robolectric through its tabs, shortcut strip, drawer,
 * action bar menu, message badge and push links, and through the settings, profile, payment,
 * feedback and rating screens. After each action it asserts which tab and fragment are on screen
 * and what the services stored. Every test starts from startHome, which signs in, fixes the
 * location and starts the app. Every user action is followed by pump, which runs each intent
 * started for BEWIntentService, records its method in sent, and idles the main looper so the
 * answers reach the screens. The tab and shown helpers read the selected TabHost tag and the
 * fragment inside that tab's TabFragmentContainer, so the assertions compare tags such as HOME and
 * fragment classes.
 */
package com.lannolor.beveryware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.ToggleButton;
import android.widget.VideoView;
import android.widget.TabWidget;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.appointment.AppointmentCalendarFragment;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.new_deals.DealsHome;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.home.HomeScreenFragment;
import com.lannolor.beveryware.message.MessageList;
import com.lannolor.beveryware.new_business_near_by.BusinessSearch;
import com.lannolor.beveryware.universe.MyUniverse;
import com.lannolor.beveryware.consumerProfile.ConsumerProfileFragment;
import com.lannolor.beveryware.login.SignInActivity;
import com.lannolor.beveryware.login.TermsAndConditions;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.payment.PaymentFragment;
import com.lannolor.beveryware.sendFeedback.Feedback;
import com.lannolor.beveryware.setting.SettingsFragment;
import com.lannolor.beveryware.tutorials.TutorialsActivity;
import com.lannolor.beveryware.widget.MessageNotifyLayout;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.WebServiceGateway;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home activity's jobs, driven through its real screens against the stand-ins. */
public class HomeJobsTest extends StandInTest {
    /**
     * The activity under test. startHome sets it, and two tests replace it with newly built
     * activities, so tab, shown and text always read whichever activity was assigned last.
     */
    private FragmentActivity home;
    /** The methods of the requests the screens sent, in order. */
    private final ArrayList<Method> sent = new ArrayList<>();

    /**
     * Signing in comes before startApp(true) so the app opens on the home activity. The location
     * goes into CurrentLocation's static fields before the activity exists. The final pump runs
     * the requests sent at launch, so each test begins with their answers already shown.
     */
    @Before
    public void startHome() throws Exception {
        signIn();
        CurrentLocation.latitude = 39.8;
        CurrentLocation.longitude = -89.65;
        home = (FragmentActivity) startApp(true);
        pump();
    }

    /** Runs each request the screens have sent to BEWIntentService, and lets their answers arrive. */
    private void pump() throws InterruptedException {
        // Fifteen rounds let chains of requests settle. An answer handled in one round may start
        // further services, and the next round picks those up. Each round drains the queue of
        // started services, sleeps 40 ms of real time, waits for the test base's background work,
        // then advances the main looper by 100 ms.
        for (int i = 0; i < 15; i++) {
            // getNextStartedService removes the intent from the shadow's queue, so each request
            // runs once. Intents for any other service are taken off the queue and dropped.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (BEWIntentService.class.getName().equals(s.getComponent().getClassName())) {
                    // The method is read from the "data" parcelable before the request runs, so
                    // sent lists methods in the order they were sent, across the whole test.
                    sent.add(((ServiceIntentData) s.getParcelableExtra("data")).getMethod());
                    // onHandleIntent is called directly on the test thread, so the request has
                    // finished before the next queued intent is taken.
                    Robolectric.buildService(BEWIntentService.class, s).create().get().onHandleIntent(s);
                }
            Thread.sleep(40);
            awaitBackground();
            // idleFor moves the looper's clock forward 100 ms, running posted tasks and any
            // delayed tasks that fall due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns the selected tab's tag, which the tests compare with names such as "HOME", "DEALS"
     * or "MAIN_APPOINTMENTS".
     */
    private String tab() {
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    private Fragment shown() {
        // Relies on each tab's TabFragmentContainer being registered under that tab's tag; a tab
        // without one makes c null, and the next line throws.
        TabFragmentContainer c = (TabFragmentContainer) home.getSupportFragmentManager().findFragmentByTag(tab());
        return c.getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * performClick calls the click listener without any touch events, unlike tap, which goes
     * through touch.
     */
    private void click(View v) throws InterruptedException {
        v.performClick();
        pump();
    }

    /** A finger's tap on the view where it is laid out in its window, then the screens' work. */
    private void tap(View v) throws InterruptedException {
        touch(v);
        pump();
    }

    /** Taps the drawer's item with that id (see the test base's drawerItem), then the screens' work. */
    private void drawerItem(int id) throws InterruptedException {
        // Delegates to the test base's two-argument drawerItem, passing the current home activity.
        drawerItem(home, id);
        pump();
    }

    /** The last of the home screen's category rows named so that lies wholly inside the rows' scroll view. */
    private View rowOnScreen(String name) {
        // Row tops are measured in the scroll view's content, so subtracting getScrollY gives each
        // row's place in the visible window. For example, a row with top 600 at scrollY 200 sits
        // at 400; if it is 300 high and the scroller is 800 high, 700 ≤ 800 and it counts.
        View scroller = home.findViewById(R.id.vertical_scrollview_id);
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.vertical_outer_layout_id);
        View found = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int top = row.getTop() - scroller.getScrollY();
            if (name.equals(((TextView) row.findViewById(R.id.home_category_name)).getText().toString())
                    && top >= 0 && top + row.getHeight() <= scroller.getHeight())
                found = row;
        }
        // Returns null when no row of that name is wholly visible; callers then fail on
        // findViewById.
        return found;
    }

    /** The shortcut strip's item of that name, swiping the strip leftwards as a finger would until the item is wholly shown. */
    private View stripItem(String name) {
        HListView strip = (HListView) home.findViewById(R.id.horizontal_menu_layout);
        // Each round looks at the laid-out children before swiping, so an item already fully in
        // view is returned without moving the strip. The result of the sixth swipe is never
        // checked before the error is thrown.
        for (int swipes = 0; swipes < 6; swipes++) {
            for (int i = 0; i < strip.getChildCount(); i++) {
                View item = strip.getChildAt(i);
                if (name.equals(((TextView) item.findViewById(R.id.horizontal_menu_name)).getText().toString())
                        && item.getLeft() >= 0 && item.getRight() <= strip.getWidth())
                    return item;
            }
            // Moving by a negative third of the width pulls later items in from the right; a
            // 900-pixel strip moves by -300. The 200 ms idle lets the strip scroll and lay out
            // before the next check.
            swipe(strip, -strip.getWidth() / 3, 0);
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError(name + " is not in the shortcut strip");
    }

    /**
     * Switches tabs through the activity's moveToTab rather than a tab click, so each test step
     * returns to a known tab.
     */
    private void goHome() throws InterruptedException {
        ((BEverywareHomeActivity) home).moveToTab(EverywareMainContainerFragment.Tabs.HOME);
        pump();
    }

    @Test
    public void tabsSwitchAndBackOnHomeAsksToExit() throws Exception {
        // The tab widget's children are assumed to follow the order of the tags and shows arrays.
        TabWidget tabs = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
        Class<?>[] shows = {HomeScreenFragment.class, AppointmentCalendarFragment.class, BusinessSearch.class, DealsHome.class, MyUniverse.class};
        String[] tags = {"HOME", "MAIN_APPOINTMENTS", "BUSINESS_NEAR_YOU", "DEALS", "UNIVERSE"};
        // Clicking from index 4 down means every click changes the tab, since starting at 0 would
        // click HOME, which is already selected. The loop also ends on HOME, the tab where back
        // should ask to exit.
        for (int i = 4; i >= 0; i--) {
            click(tabs.getChildAt(i));
            assertEquals(tags[i], tab());
            assertEquals(shows[i], shown().getClass());
        }
        home.onBackPressed();
        assertEquals("Are you sure you want to leave Everyware?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void homeCategoriesOpenTheSearch() throws Exception {
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.vertical_outer_layout_id);
        // Child 0 holds the search box used further down, and child 1 is the Salons row.
        assertEquals(9, rows.getChildCount());
        View salons = rows.getChildAt(1);
        assertEquals("Salons", ((TextView) salons.findViewById(R.id.home_category_name)).getText().toString());
        // The looper is idled so the rows are laid out before rowOnScreen checks their positions.
        // The Salons row is then looked up again by name, and only a wholly visible row is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        salons = rowOnScreen("Salons");
        // Both taps go through touch and pump, so any request the first tap triggers has run
        // before the second tap.
        tap(salons.findViewById(R.id.home_business_image_layout));
        tap(salons.findViewById(R.id.home_recommended_btn));
        assertEquals("BUSINESS_NEAR_YOU", tab());
        assertEquals("prominence", shown().getArguments().getString("intentSearchRankBy"));
        assertEquals("beauty_salon", shown().getArguments().getString("intentSearchType"));
        goHome();
        EditText search = (EditText) ((ViewGroup) home.findViewById(R.id.vertical_outer_layout_id)).getChildAt(0).findViewById(R.id.home_search_text_box);
        search.setText("grill");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the field's editor-action handling,
        // as the keyboard's search key would. It involves no tap, so pump is called by hand.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pump();
        assertEquals("BUSINESS_NEAR_YOU", tab());
        assertEquals("grill", shown().getArguments().getString("intentSearchTag"));
    }

    @Test
    public void shortcutStripSwitchesTabsOrOpensMessages() throws Exception {
        String[] names = {"Check In", "My Universe", "Search", "Appointments", "Messages", "Deals"};
        // Messages maps to HOME because the message list opens inside the home tab; the check at i
        // == 4 confirms it is a MessageList.
        String[] tags = {"BUSINESS_NEAR_YOU", "UNIVERSE", "BUSINESS_NEAR_YOU", "MAIN_APPOINTMENTS", "HOME", "DEALS"};
        for (int i = 0; i < 6; i++) {
            tap(stripItem(names[i]));
            assertEquals(tags[i], tab());
            if (i == 4) assertTrue(shown() instanceof MessageList);
            goHome();
        }
    }

    @Test
    public void drawerHeaderAndItems() throws Exception {
        // The expected header text is compared exactly, including the double space.
        assertEquals("Dana  Reyes", text(R.id.drawer_menu_layout_profile_name_txt));
        // items and opens are parallel arrays: each drawer item must leave the matching fragment
        // class shown in the current tab.
        int[] items = {R.id.myprofile_btn, R.id.setting_btn, R.id.payment_methods_btn, R.id.feedback_btn, R.id.terms_conditions_btn};
        Class<?>[] opens = {ConsumerProfileFragment.class, SettingsFragment.class, PaymentFragment.class, Feedback.class, TermsAndConditions.class};
        for (int i = 0; i < items.length; i++) {
            drawerItem(items[i]);
            assertEquals(opens[i], shown().getClass());
            goHome();
        }
        // The tutorial opens an activity rather than a fragment, so the check reads the next
        // started activity instead.
        drawerItem(R.id.tutorial_btn);
        assertEquals(TutorialsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // checkActivities(true) makes the shadow throw ActivityNotFoundException for an intent
        // that nothing resolves. The rate-our-app VIEW intent is therefore registered with a
        // ResolveInfo before the item is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.lannolor.beveryware")), new ResolveInfo());
        drawerItem(R.id.rate_our_app_btn);
        assertEquals("https", shadowOf(home).getNextStartedActivity().getData().getScheme());
        drawerItem(R.id.sign_out_btn);
        // Signing out asks for confirmation first. Only after the positive button is tapped must
        // SignInActivity start and the home activity finish.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void actionBarMenuOpensFromItsIconFoldsAwayAndItsRowsWork() throws Exception {
        View icon = home.findViewById(R.id.action_bar_menu_list_icon);
        // On the home tab the action bar menu icon is hidden, so the test first moves to the
        // appointments tab, where it can be tapped.
        assertFalse(icon.isShown());
        ((BEverywareHomeActivity) home).moveToTab(EverywareMainContainerFragment.Tabs.MAIN_APPOINTMENTS);
        pump();
        tap(icon);
        View menu = home.findViewById(R.id.action_bar_fold_layout);
        assertTrue(menu.isShown());
        tap(home.findViewById(R.id.menu_close_icon));
        assertFalse(menu.isShown());
        tap(icon);
        ListView rows = (ListView) home.findViewById(R.id.action_bar_menu_listView);
        // getChildAt counts only the visible children, so subtracting getFirstVisiblePosition
        // turns adapter position 4 into a child index. With position 0 first visible, that is
        // child 4. The same idiom reads rows in the message and card lists.
        assertEquals("Messages", ((TextView) rows.getChildAt(4 - rows.getFirstVisiblePosition()).findViewById(R.id.dialog_text)).getText().toString());
        tap(rows.getChildAt(4 - rows.getFirstVisiblePosition()));
        assertFalse(menu.isShown());
        assertTrue(shown() instanceof MessageList);
        goHome();
        // After returning home, both the icon and the menu's rows are hidden again.
        assertFalse(icon.isShown());
        assertFalse(rows.isShown());
    }

    @Test
    public void newMessagesBadgeAndPopup() throws Exception {
        TextView badge = (TextView) home.findViewById(R.id.action_bar_msg_count_txt);
        // The badge shows one unread message after startup.
        assertEquals("1", badge.getText().toString());
        tap(badge);
        // popupWindow is a static field of MessageNotifyLayout, so the popup's list is reached
        // through the class rather than through the activity's views.
        ListView list = (ListView) MessageNotifyLayout.popupWindow.getContentView().findViewById(R.id.message_listView);
        View row = list.getChildAt(0 - list.getFirstVisiblePosition());
        assertEquals("Your appointment is confirmed.", ((TextView) row.findViewById(R.id.msg_txt)).getText().toString());
        tap(row.findViewById(R.id.message_notify_view));
        assertTrue(shown() instanceof MessagingChatList);
        goHome();
        // Opening the message through the popup brings the count to "0". With nothing new, a tap
        // on the badge then opens the full MessageList instead of the popup.
        assertEquals("0", badge.getText().toString());
        tap(badge);
        assertTrue(shown() instanceof MessageList);
    }

    @Test
    public void pushLinksReachTheHomeActivityAndOpenTheirScreens() throws Exception {
        // The push extras go to SplashActivity. Ending its video by calling the completion
        // listener with null moves it on to MainActivity, which is built from the intent the
        // splash started.
        Intent push = new Intent(context, SplashActivity.class).putExtra("ActionID", "7").putExtra("PlaceAPIID", "g-corner-cuts");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        shadowOf((VideoView) splash.findViewById(R.id.videoview)).getOnCompletionListener().onCompletion(null);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // pump sits in the loop's update clause, so it runs only after a check finds no started
        // activity; there are at most 30 pumps.
        for (int i = 0; i < 30 && next == null; i++, pump())
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BEverywareHomeActivity.class.getName(), next.getComponent().getClassName());
        String[] actions = {"1", "3", "4", "7"}, tags = {"DEALS", "HOME", "MAIN_APPOINTMENTS", "HOME"};
        Class<?>[] shows = {DealsHome.class, MessageList.class, AppointmentCalendarFragment.class, BusinessDetailsFullFragment.class};
        for (int i = 0; i < 4; i++) {
            // new Intent(next) copies next's component and extras, and putExtra then replaces any
            // ActionID it carried. Each pass builds a fresh home activity for one action code.
            home = Robolectric.buildActivity(BEverywareHomeActivity.class, new Intent(next).putExtra("ActionID", actions[i])).setup().get();
            pump();
            assertEquals(tags[i], tab());
            assertEquals(shows[i], shown().getClass());
        }
        // Read from the last activity built, the one for action 7, which shows
        // BusinessDetailsFullFragment.
        assertEquals("Corner Cuts Salon", text(R.id.new_business_details_screen_appointment_heading));
    }

    @Test
    public void settingsChangeIsSentAndKeepsTheDealRange() throws Exception {
        drawerItem(R.id.setting_btn);
        ListView list = (ListView) shown().getView().findViewById(R.id.settings_list);
        // Footer views are left out, so exactly six settings rows are expected.
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        // sent holds every method since startHome, so this shows that neither startup nor opening
        // Settings sent a settings update.
        assertFalse(sent.contains(Method.UpdateConsumerSettings)); // opening Settings changes nothing
        assertEquals("25 miles", dealRange(list).getSelectedItem());
        // With the list at the top, child 0 is the push notifications row, and it starts out on.
        ToggleButton push = (ToggleButton) list.getChildAt(0).findViewById(R.id.settings_toggle_btn);
        assertTrue(push.isChecked());
        tap(push);
        list.setSelection(5); // the rows scrolled in are bound to the views scrolled out
        pump();
        // The profile is read back from the services after the toggle's update has run. The other
        // two flags must stay true and the range must stay "25", so the update does not reset
        // fields it did not change.
        ConsumerProfile saved = (ConsumerProfile) WebServiceGateway.getInstance().getConsumerProfile(context).getData();
        assertFalse(saved.isAllowPushNotifications());
        assertTrue(saved.isAllowEverywareSendEmail() && saved.isAllowBusinessesSeeProfile());
        assertEquals("25", saved.getDealRange());
        // Scrolling back to the top makes child 0 the push row again before it is toggled back on.
        list.setSelection(0);
        pump();
        tap(list.getChildAt(0).findViewById(R.id.settings_toggle_btn));
        assertTrue(((ConsumerProfile) WebServiceGateway.getInstance().getConsumerProfile(context).getData()).isAllowPushNotifications());

        dealRange(list).setSelection(3); // the user picks 10 miles
        pump();
        assertEquals("10", ((ConsumerProfile) WebServiceGateway.getInstance().getConsumerProfile(context).getData()).getDealRange());
        goHome();
        // Clearing sent means the check below sees only requests sent after reopening.
        sent.clear();
        drawerItem(R.id.setting_btn);
        list = (ListView) shown().getView().findViewById(R.id.settings_list);
        // Reopening must show the saved range without sending an update, so binding the stored
        // value to the spinner does not count as a user change.
        assertEquals("10 miles", dealRange(list).getSelectedItem());
        assertFalse(sent.contains(Method.UpdateConsumerSettings));
        assertEquals("10", ((ConsumerProfile) WebServiceGateway.getInstance().getConsumerProfile(context).getData()).getDealRange());
        dealRange(list).setSelection(4); // back to 25 miles for the other tests
        pump();
    }

    /** The deal range row's spinner, the one shown. */
    private static Spinner dealRange(ListView list) {
        // Only the laid-out children are searched. A child that contains the spinner but does not
        // show it is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View spinner = list.getChildAt(i).findViewById(R.id.settings_deal_range_spinner);
            if (spinner != null && spinner.getVisibility() == View.VISIBLE) return (Spinner) spinner;
        }
        throw new AssertionError("no deal range row on screen");
    }

    @Test
    public void profileLoadsAndSaves() throws Exception {
        drawerItem(R.id.myprofile_btn);
        View screen = shown().getView();
        assertEquals(4, ((Spinner) screen.findViewById(R.id.state_spinner)).getAdapter().getCount());
        EditText city = (EditText) screen.findViewById(R.id.city_eText);
        assertEquals("dana@example.com", ((EditText) screen.findViewById(R.id.email_eText)).getText().toString());
        assertEquals("Connect to Facebook", ((TextView) screen.findViewById(R.id.consumer_profile_facebook_txt)).getText().toString());
        city.setText("Springfield");
        ((EditText) screen.findViewById(R.id.cellPhone_eText)).setText("5550100");
        // The image tap opens a choice dialog, and tapping its first row starts an activity for a
        // result.
        tap(screen.findViewById(R.id.profile_image));
        tap(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListView)).getChildAt(0));
        Uri photo = Uri.parse("file:///sdcard/Pictures/dana.jpg");
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = cropper.activityInfo.name = "crop";
        // The crop intent is registered for the picked photo's URI and image type, so the crop the
        // screen starts after the pick has an activity to resolve to.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setDataAndType(photo, "image/*"), cropper);
        // receiveResult answers a given started intent, so the next started activity is read for
        // each result. The first answers the pick with the photo's URI, and the second answers the
        // crop with an 8×8 bitmap under "data".
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)));
        // Saving must store the edited city, keep the loaded first name and record an avatar path
        // ending in the expected file name; the message shows the actual path on failure.
        tap(screen.findViewById(R.id.saveProfileDetails));
        ConsumerProfile saved = (ConsumerProfile) WebServiceGateway.getInstance().getConsumerProfile(context).getData();
        assertEquals("Springfield", saved.getCity());
        assertEquals("Dana", saved.getFirstName());
        assertTrue(saved.getAvatarImage(), saved.getAvatarImage().endsWith("/avatars/1_E.jpg"));
        ScrollView form = (ScrollView) screen.findViewById(R.id.consumer_profile_layout).getParent();
        form.scrollTo(0, form.getChildAt(0).getHeight()); // down to the social rows at the form's foot, as a finger would
        // The account and people are set only around the tap and cleared straight after, so later
        // code does not see them. Connecting must store a Friend row carrying g-lee's social id.
        Plus.setAccount("dana@example.com", new Person("g-dana", "Dana", "Reyes", 1, ""), new Person("g-lee", "Lee", "Park", 0, ""));
        tap(screen.findViewById(R.id.consumer_profile_google_layout));
        Plus.setAccount(null, null);
        assertEquals("Connected to Google+", ((TextView) screen.findViewById(R.id.consumer_profile_google_txt)).getText().toString());
        assertTrue(service.rows("Friend").toString(), service.rows("Friend").toString().contains("FriendSocialID=g-lee"));
        // The Facebook account is likewise set only for the tap, and the label must change to
        // connected.
        Session.setAccount(new GraphUser(Collections.<String, Object>singletonMap("id", "fb-dana")));
        tap(screen.findViewById(R.id.consumer_profile_facebook_layout));
        Session.setAccount(null);
        assertEquals("Connected to Facebook", ((TextView) screen.findViewById(R.id.consumer_profile_facebook_txt)).getText().toString());
    }

    @Test
    public void paymentAddsAValidatedCardAndSetsTheDefault() throws Exception {
        drawerItem(R.id.payment_methods_btn);
        View screen = shown().getView();
        tap(screen.findViewById(R.id.add_payment_method_btn));
        // Tapping add with an empty form shows the holder-name prompt instead of adding a card.
        assertEquals("Please enter the name as it appears on your card.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Two cards are entered with the same holder, type, expiry, CVV and zip, so only the
        // number differs; the list must then hold both.
        for (String number : new String[]{"4111111111111111", "5500000000000004"}) {
            ((EditText) screen.findViewById(R.id.card_holder_name_txt)).setText("Dana Reyes");
            ((Spinner) screen.findViewById(R.id.card_type_spinner)).setSelection(1);
            ((EditText) screen.findViewById(R.id.card_number_txt)).setText(number);
            ((Spinner) screen.findViewById(R.id.payment_exp_month_spinner)).setSelection(3);
            ((Spinner) screen.findViewById(R.id.payment_exp_year_spinner)).setSelection(2);
            ((EditText) screen.findViewById(R.id.payment_cvv_txt)).setText("123");
            ((EditText) screen.findViewById(R.id.payment_zip_txt)).setText("62701");
            tap(screen.findViewById(R.id.add_payment_method_btn));
        }
        ListView cards = (ListView) screen.findViewById(R.id.credit_card_list);
        assertEquals(2, cards.getAdapter().getCount());
        View second = cards.getChildAt(1 - cards.getFirstVisiblePosition());
        // The second card's number is shown masked, keeping only its last four digits.
        assertEquals("XXXX0004", ((TextView) second.findViewById(R.id.card_number_list_item_txt)).getText().toString());
        tap(second.findViewById(R.id.payment_default_card_checkBox));
        // getView(1, null, cards) builds a fresh row from the adapter's data. The check therefore
        // reads the stored default, not the tapped widget's own checked state.
        assertTrue(((RadioButton) cards.getAdapter().getView(1, null, cards).findViewById(R.id.payment_default_card_checkBox)).isChecked());
    }

    @Test
    public void feedbackLoadsWithTheProfileId() throws Exception {
        drawerItem(R.id.feedback_btn);
        WebView page = (WebView) shown().getView().findViewById(R.id.feedback_web_view);
        // The feedback page's URL must end with the signed-in profile's id, 1.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("ConsumerProfileID=1"));
    }

    @Test
    public void rateYourExperienceRatesOneAndSkipsTheNext() throws Exception {
        // Two check-ins at sales site 3 go straight through run, and each must return true.
        // Restarting the app then brings up the rating dialogs at startup.
        for (int i = 0; i < 2; i++)
            assertTrue(run(Method.InsertBusinessCheckInFromConsumer, RequestTag.SalesSiteId, 3, RequestTag.Notes, "",
                    RequestTag.IsFacebook, false, RequestTag.IsGoogle, false).getBooleanVal());
        home = (FragmentActivity) startApp(true);
        pump();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Lakeview Dental", ((TextView) rate.findViewById(R.id.rate_experience_business_name_txt)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.rate_experience_rating_bar)).setRating(4);
        tap(rate.findViewById(R.id.rate_experience_submit_btn));
        Dialog next = ShadowDialog.getLatestDialog();
        // Submitting one rating must show a different dialog for the next business, not leave the
        // first one up.
        assertTrue(next != rate && next.isShowing());
        tap(next.findViewById(R.id.rate_experience_skip_btn));
        // After one rating and one skip, no businesses remain waiting for an experience rating,
        // and site 3 holds exactly one review.
        assertEquals(0, WebServiceGateway.getInstance().getBusinessesForConsumerExperience(context).getListData().size());
        ArrayList<?> reviews = WebServiceGateway.getInstance().getBusinessReview(context, 3).getListData();
        assertEquals(1, reviews.size());
    }
}
