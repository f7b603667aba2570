/*
 * Builds a two-tab deals view in code as a FragmentTabHost. The "CURRENT DEALS" tab shows
 * CurrentDealsFragment with this fragment's own arguments, and the "MY DEALS" tab shows
 * MyDealsFragment with none. Each tab indicator is inflated from a heading layout; the selected
 * heading is painted white and the rest gray. onCreateView first sets one tab-change listener,
 * then onTabChange paints the current heading and replaces that listener with one that repaints
 * all headings and records in currentDealsTab whether CURRENT DEALS is selected. The touch
 * listener on the first tab reads that flag but always lets the touch pass through.
 */
package com.lannolor.beveryware.new_deals;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.BackPressedListener;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class DealsTabContainer extends CustomFragment implements BackPressedListener {
    public enum NewDailyDealIntentFrom {
        BusinessDetails, Tab
    }

    /**
     * Set only by the tab-change listener installed in onTabChange, so it stays false until the
     * first tab change.
     */
    private boolean currentDealsTab;
    private FragmentTabHost mTabHost;
    /**
     * These strings serve as both the visible heading and the tab tag, which findFragmentByTag and
     * getCurrentTabTag compare against.
     */
    private String TabCurrentDeals = "CURRENT DEALS";
    private String TabMyDeals = "MY DEALS";

    private ArrayList<DailyDeals> dealsArrayList = new ArrayList<>();


    private GoogleBusinessDetails googleBusinessDetails = new GoogleBusinessDetails();


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {


    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    public boolean isAllowedToBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setSelected(false);
        // Passing the child fragment manager makes the tab fragments children of this fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_home);

        // Tab index 0 is CURRENT DEALS, the first tab added, so it is the initial current tab and
        // the one tabReselecting hooks.
        mTabHost.addTab(
                createTabSpec(mTabHost, TabCurrentDeals),
                CurrentDealsFragment.class, getArguments());
        mTabHost.addTab(
                createTabSpec(mTabHost, TabMyDeals),
                MyDealsFragment.class, null);

        // Active only briefly, because onTabChange at the end of onCreateView replaces it.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                restoreTabColor();
                onTabChange();
            }
        });

        // Must run after addTab, because it reads child 0 of the tab widget, which exists only
        // once a tab has been added.
        tabReselecting();

        // Paints the initial tab white and installs the lasting tab-change listener.
        onTabChange();
        return mTabHost;
    }

    private void tabReselecting() {
        View v = mTabHost.getTabWidget().getChildAt(0);

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both branches return false, so the touch is never consumed and the tab widget
                // still handles selection normally.
                if (currentDealsTab) {
                    CurrentDealsFragment currentDealsFragment = (CurrentDealsFragment) getChildFragmentManager().findFragmentByTag(TabCurrentDeals);
                    return false;
                }
                return false;
            }
        });
    }

    private TabHost.TabSpec createTabSpec(View mRoot, String heading) {

        // The tab container is passed only as the parent for layout params; attach is false
        // because setIndicator attaches the view later.
        View indicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab_heading_layout,
                (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        TextView heading1 = (TextView) indicator.findViewById(R.id.tab_heading);
        heading1.setText(heading);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(heading);
        tabSpec.setIndicator(indicator);
        return tabSpec;
    }

    private void restoreTabColor() {
        // Paints every heading gray; onTabChange, called right after, paints the current one
        // white.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_heading);
            tv.setTextColor(Color.GRAY);
        }
    }

    private void clearTabHostViewTextColor() {
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView textView = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_heading);
            textView.setTextColor(Color.GRAY);
        }
    }

    private void onTabChange() {
        // Assumes each tab view contains R.id.tab_heading, which every indicator made by
        // createTabSpec does.
        TextView tv = ((TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading));
        tv.setTextColor(Color.WHITE);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                clearTabHostViewTextColor();
                TextView selectedTab = ((TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading));
                selectedTab.setTextColor(Color.WHITE);

                // Matches the tag case-insensitively against the CURRENT DEALS heading string,
                // which is also the tag.
                if (mTabHost.getCurrentTabTag().equalsIgnoreCase(TabCurrentDeals)) {
                    currentDealsTab = true;
                } else
                    currentDealsTab = false;
            }
        });

    }


}
