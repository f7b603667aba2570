package com.lannolor.beveryware;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannolor.beveryware.new_deals.CurrentDealsListingFragment;
import com.lannolor.beveryware.new_deals.DealDetails;
import com.lannolor.beveryware.new_deals.DealsTabContainer;
import com.lannolor.beveryware.new_deals.NewFullDealsBySalesSiteIdFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deal jobs, driven through the DEALS tab of the signed-in app against the stand-in servers. */
@Config(qualifiers = "w400dp-h1200dp")
public class DealJobsTest extends StandInTest {

    private FragmentActivity home;

    /** Signs in, starts the app at Lakeview Dental and opens the DEALS tab. */
    private void openDeals() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7701);
        here.setLongitude(-89.6801);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn();
        home = (FragmentActivity) startApp(true);
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        idle();
    }

    /** Idles the app, running each request it starts through BEWIntentService, until it settles. */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            for (Intent request; (request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (request.getComponent().getClassName().equals(BEWIntentService.class.getName()))
                    Robolectric.buildService(BEWIntentService.class, request).create().get().onHandleIntent(request);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    private void click(int id) throws InterruptedException {
        click(home.findViewById(id));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The resumed fragment of the given class on screen, or null. */
    private <T> T shown(Class<T> type) {
        return shown(type, home.getSupportFragmentManager().getFragments());
    }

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
        click(((GridView) home.findViewById(R.id.new_deal_contentList)).getChildAt(position));
    }

    private ExpandableListView dealList() {
        return (ExpandableListView) home.findViewById(R.id.current_deals_listing_listView);
    }

    /** Taps the deal row that shows this subject. */
    private void openDeal(String subject) throws InterruptedException {
        ExpandableListView list = dealList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView offer = (TextView) list.getChildAt(i).findViewById(R.id.my_deals_child_offer_name);
            if (offer != null && subject.equals(offer.getText().toString())) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no deal row " + subject);
    }

    @Test
    public void theDealsTabHoldsCurrentAndMyDealsAndItsSearchOpensBusinessesNearYou() throws Exception {
        openDeals();
        TabHost tabs = (TabHost) shown(DealsTabContainer.class).getView();
        assertEquals("CURRENT DEALS", tabs.getCurrentTabTag());
        assertEquals(2, tabs.getTabWidget().getTabCount());

        click(R.id.business_search_text);
        Dialog search = ShadowDialog.getLatestDialog();
        TextView what = (TextView) search.findViewById(R.id.businesstypeSearch_edt);
        what.setText("coffee");
        what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("BUSINESS_NEAR_YOU", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }
}
