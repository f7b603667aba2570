package com.lannolor.beveryware;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.appointment.AppointmentCalendarFragment;
import com.lannolor.beveryware.new_deals.DealsHome;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.home.HomeScreenFragment;
import com.lannolor.beveryware.message.MessageList;
import com.lannolor.beveryware.new_business_near_by.BusinessSearch;
import com.lannolor.beveryware.universe.MyUniverse;
import com.lannolor.beveryware.widget.TabFragmentContainer;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the home activity's jobs, driven through its real screens against the stand-ins. */
public class HomeJobsTest extends StandInTest {
    private FragmentActivity home;

    @Before
    public void startHome() throws Exception {
        // Drop the receivers that earlier tests' screens left in the support library's static manager.
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        signIn();
        CurrentLocation.latitude = 39.8;
        CurrentLocation.longitude = -89.65;
        home = (FragmentActivity) startApp(true);
        pump();
    }

    /** Runs each request the screens have sent to BEWIntentService, and lets their answers arrive. */
    private void pump() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (BEWIntentService.class.getName().equals(s.getComponent().getClassName()))
                    Robolectric.buildService(BEWIntentService.class, s).create().get().onHandleIntent(s);
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private String tab() {
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    private Fragment shown() {
        TabFragmentContainer c = (TabFragmentContainer) home.getSupportFragmentManager().findFragmentByTag(tab());
        return c.getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(View v) throws InterruptedException {
        v.performClick();
        pump();
    }

    private void tap(View v) throws InterruptedException {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        pump();
    }

    private void goHome() throws InterruptedException {
        ((BEverywareHomeActivity) home).moveToTab(EverywareMainContainerFragment.Tabs.HOME);
        pump();
    }

    @Test
    public void tabsSwitchAndBackOnHomeAsksToExit() throws Exception {
        TabWidget tabs = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
        Class<?>[] shows = {HomeScreenFragment.class, AppointmentCalendarFragment.class, BusinessSearch.class, DealsHome.class, MyUniverse.class};
        String[] tags = {"HOME", "MAIN_APPOINTMENTS", "BUSINESS_NEAR_YOU", "DEALS", "UNIVERSE"};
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
        assertEquals(9, rows.getChildCount());
        View salons = rows.getChildAt(1);
        assertEquals("Salons", ((TextView) salons.findViewById(R.id.home_category_name)).getText().toString());
        tap(salons.findViewById(R.id.home_recommended_btn));
        assertEquals("BUSINESS_NEAR_YOU", tab());
        assertEquals("prominence", shown().getArguments().getString("intentSearchRankBy"));
        assertEquals("beauty_salon", shown().getArguments().getString("intentSearchType"));
        goHome();
        EditText search = (EditText) ((ViewGroup) home.findViewById(R.id.vertical_outer_layout_id)).getChildAt(0).findViewById(R.id.home_search_text_box);
        search.setText("grill");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pump();
        assertEquals("BUSINESS_NEAR_YOU", tab());
        assertEquals("grill", shown().getArguments().getString("intentSearchTag"));
    }

    @Test
    public void shortcutStripSwitchesTabsOrOpensMessages() throws Exception {
        HListView strip = (HListView) home.findViewById(R.id.horizontal_menu_layout);
        String[] tags = {"BUSINESS_NEAR_YOU", "UNIVERSE", "BUSINESS_NEAR_YOU", "MAIN_APPOINTMENTS", "HOME", "DEALS"};
        for (int i = 0; i < 6; i++) {
            strip.performItemClick(null, 600 + i, 0);
            pump();
            assertEquals(tags[i], tab());
            if (i == 4) assertTrue(shown() instanceof MessageList);
            goHome();
            strip = (HListView) home.findViewById(R.id.horizontal_menu_layout);
        }
    }

    @Test
    public void drawerHeaderAndItems() throws Exception {
        assertEquals("Dana  Reyes", text(R.id.drawer_menu_layout_profile_name_txt));
    }
}
