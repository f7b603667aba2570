package com.lannolor.beveryware;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lannolor.beveryware.universe.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class UniverseJobsTest extends StandInTest {

    private FragmentActivity home;

    private void openTab(String tab) throws Exception {
        signIn();
        home = (FragmentActivity) startApp(true);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        settle();
    }

    /** Lets background work finish and the main looper run what it posts. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    static <T extends Fragment> T find(android.support.v4.app.FragmentManager fm, Class<T> type) {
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

    @Test
    public void theUniverseTabShowsItsViewsAndItsSearchOpensBusinessesNearYou() throws Exception {
        openTab("UNIVERSE");
        TabHost views = (TabHost) find(home.getSupportFragmentManager(), UniverseTabContainerFragment.class).getView();
        assertEquals("CATEGORY VIEW", views.getCurrentTabTag());
        assertNotNull(find(home.getSupportFragmentManager(), UniverseCategoryViewFragment.class));
        views.setCurrentTabByTag("LIST VIEW");
        settle();
        assertNotNull(find(home.getSupportFragmentManager(), UniverseListViewFragment.class));

        home.findViewById(R.id.business_search_text).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText what = (EditText) search.findViewById(R.id.businesstypeSearch_edt);
        what.setText("coffee");
        what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("BUSINESS_NEAR_YOU", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }
}
