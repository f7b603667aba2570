/*
 * Builds a two-tab deals screen in code from a FragmentTabHost: the first tab holds
 * CurrentDealsFragment and gets this fragment's own arguments, and the second holds
 * MyDealsFragment with none. Each tab heading is an inflated view. The selected heading is tinted
 * and the others are set back to white. The currentDealsTab flag is set in onStart and on tab
 * changes, and it decides whether touching the first tab or pressing back is passed on to
 * CurrentDealsFragment.reselectedTab(). A bundle stored by newArgumentReceived is checked by
 * getBundleIntentForDeal and handed to the current-deals tab in onStart.
 */
package com.lannolor.beveryware.deals;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.BackPressedListener;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class DailyDealFragment extends ChildFragment implements BackPressedListener {
    private FragmentTabHost mTabHost;
    /**
     * These strings serve as both the visible heading and the tab tag, so
     * findFragmentByTag(TabCurrentDeals) only finds the child fragment while the two stay equal.
     */
    private String TabCurrentDeals = "Current Deals";
    private String TabMyDeals = "My Deals";
    /**
     * True only while the tab tagged TabCurrentDeals is showing; it stays false until onStart or a
     * tab change sets it.
     */
    private boolean currentDealsTab;
    private ArrayList<DailyDeals> dealsArrayList = new ArrayList<DailyDeals>();
    /**
     * Last bundle passed to newArgumentReceived; it stays null until one arrives, and then onStart
     * passes null on to the current-deals tab.
     */
    private Bundle argument;
    private GoogleBusinessDetails googleBusinessDetails = new GoogleBusinessDetails();

    /**
     * The constant names, through toString(), are the bundle keys; for example
     * Argument.DailyDeals.toString() gives "DailyDeals".
     */
    public enum Argument {
        BusinessDetails, DailyDeals, From, SalesSiteId
    }



    public enum DailyDealIntentFrom {
        BusinessDetails, Tab
    }

    public DailyDealFragment() {

    }

    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return null;
    }

    @Override
    protected String setActionHeaderColor() {
        return null;
    }

    @Override
    protected boolean isDefaultHeader() {
        return true;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
        // The bundle is only stored here and is not used until onStart.
        argument = bundle;
    }

    @Override
    public boolean isAllowedToBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabHost = new FragmentTabHost(getActivity());

        mTabHost.setBackgroundColor(Color.BLACK);
        mTabHost.setSelected(false);
        // setup has to run before any addTab call, because it gives the host its child fragment
        // manager.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_home);
        mTabHost.addTab(createTabSpec(mTabHost, TabCurrentDeals), CurrentDealsFragment.class, getArguments());
        mTabHost.addTab(createTabSpec(mTabHost, TabMyDeals), MyDealsFragment.class, null);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {


            @Override
            public void onTabChanged(String tabId) {
                restoreTabColor();
                onTabChange();
            }
        });
        tabReselecting();

        // A TabHost keeps a single change listener, so from this call on, tab changes run the
        // listener installed in onTabChange.
        onTabChange();
        return mTabHost;
    }

    /**
     * Adds a touch listener to the first tab's indicator. If current deals is already showing, a
     * touch calls reselectedTab. Returning false leaves the touch unconsumed, so the tab host
     * still handles the click. The flag is read before any tab switch, so touching the first tab
     * while on My Deals does not reselect it.
     */
    private void tabReselecting() {
        View v = mTabHost.getTabWidget().getChildAt(0);

        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentDealsTab) {
                    CurrentDealsFragment currentDealsFragment = (CurrentDealsFragment) getChildFragmentManager()
                            .findFragmentByTag(TabCurrentDeals);
                    if (currentDealsFragment != null) {
                        currentDealsFragment.reselectedTab();
                    }
                }
                return false;
            }
        });

    }



    private TabHost.TabSpec createTabSpec(View mRoot, String heading) {
        // The tabs widget is passed only for layout params; with attachToRoot false, the tab host
        // adds the view itself.
        View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_heading_layout,
                (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        ((TextView) indicator.findViewById(R.id.tab_heading)).setText(heading);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(heading);
        tabSpec.setIndicator(indicator);
        return tabSpec;
    }


    /**
     * Sets every heading, counted by getTabCount, back to white.
     */
    private void restoreTabColor() {
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView dealsCount = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i)
                    .findViewById(R.id.tab_heading);
            dealsCount.setTextColor(Color.WHITE);
        }
    }


    private void clearTabHostViewTextColor() {
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView txt = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_heading);
            txt.setTextColor(Color.WHITE);
        }
    }

    /**
     * Tints the current heading, then installs the listener that clears all headings, tints the
     * new one and sets currentDealsTab by comparing the tag with TabCurrentDeals, ignoring case.
     */
    private void onTabChange() {
        TextView txt = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading);
        txt.setTextColor(Color.parseColor("#fdcb2c"));
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {


            @Override
            public void onTabChanged(String tabId) {
                clearTabHostViewTextColor();
                TextView txt = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading);
                txt.setTextColor(Color.parseColor("#fdcb2c"));

                if (mTabHost.getCurrentTabTag().equalsIgnoreCase(TabCurrentDeals)) {
                    currentDealsTab = true;
                } else {
                    currentDealsTab = false;
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // If no fragment has that tag yet, the lookup gives null, instanceof is false, and nothing
        // is handed over.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (fragment instanceof CurrentDealsFragment) {
            // receivedIntent gets null whenever argument is missing or incomplete, so
            // CurrentDealsFragment must accept null.
            currentDealsTab = true;
            ((CurrentDealsFragment) fragment).receivedIntent(getBundleIntentForDeal(argument));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns a new bundle with both values, or null if the input is null, has no business
     * details, or has an empty or missing deals list. For example, details together with an empty
     * list gives null. It also overwrites both fields with what it read, even when it returns
     * null.
     */
    private Bundle getBundleIntentForDeal(Bundle bundleReceived) {
        Bundle bundle = new Bundle();
        if (bundleReceived != null) {
            googleBusinessDetails = bundleReceived.getParcelable(Argument.BusinessDetails.toString());
            dealsArrayList = bundleReceived.getParcelableArrayList(Argument.DailyDeals.toString());
            if (dealsArrayList == null || dealsArrayList.size() == 0 || googleBusinessDetails == null) {
                return null;
            } else {
                bundle.putParcelable(Argument.BusinessDetails.toString(), googleBusinessDetails);
                bundle.putParcelableArrayList(Argument.DailyDeals.toString(), dealsArrayList);
            }
        } else {
            return null;
        }
        return bundle;
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDs) {
        // Adds five menu entries, in the order they appear in the menu list.
        dialogIDs.add(BEDialog.DialogID.Book_Appointment);
        dialogIDs.add(BEDialog.DialogID.Businesses_Near_You);
        dialogIDs.add(BEDialog.DialogID.My_Universe);
        dialogIDs.add(BEDialog.DialogID.Daily_Deals);
        dialogIDs.add(BEDialog.DialogID.Messages);
    }

    @Override
    public boolean onBackPressed() {
        // Calls reselectedTab and returns false only when the current-deals tab is showing, its
        // adapter exists, and isFirstList() is false; every other case returns true.
        if (currentDealsTab) {
            CurrentDealsFragment currentDealsFragment = (CurrentDealsFragment) getChildFragmentManager()
                    .findFragmentByTag(TabCurrentDeals);
            if (currentDealsFragment != null && currentDealsFragment.dealsListAdapter != null) {
                if (!currentDealsFragment.dealsListAdapter.isFirstList()) {
                    currentDealsFragment.reselectedTab();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
