/*
 * Hosts one tab's stack of child fragments inside its own container view. On first creation it
 * reads the tab name from its arguments, builds that tab's root fragment and places it without a
 * back stack entry. Later screens are pushed with replaceFragment and removed with popFragment,
 * popAllFragment or checkSession. innerFragmentCount tracks the child back stack depth, is rebuilt
 * from the back stack after a state restore, and drives isFirstFragment. Each transaction is
 * executed at once, so a back stack count read right after a push already includes it.
 */
package com.lannolor.beveryware.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.EverywareMainContainerFragment;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.appointment.AppointmentCalendarFragment;
import com.lannolor.beveryware.business.BusinessListFragment;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.home.HomeScreenFragment;
import com.lannolor.beveryware.new_business_near_by.BusinessSearch;
import com.lannolor.beveryware.new_business_near_by.BusinessTabContainerFragment;
import com.lannolor.beveryware.new_deals.DealsHome;
import com.lannolor.beveryware.universe.MyUniverse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class TabFragmentContainer extends Fragment {
    /**
     * Number of pushed screens above the root; 0 means the root is showing.
     */
    private int innerFragmentCount = 0;
    public enum ARG {FragmentTabTagName}
    /**
     * Keeps setup from running again if onActivityCreated is called more than once for this
     * instance.
     */
    private boolean mIsViewInit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_container_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!this.mIsViewInit) {
            this.mIsViewInit = true;
            // A fresh start builds the root screen; after a restore the fragment manager brings
            // back the children itself, so only the counter is rebuilt.
            if (savedInstanceState == null) {
                this.init();
            } else {
                innerFragmentCount = getChildFragmentManager().getBackStackEntryCount();
            }
        }
    }

    /**
     * Returns true when nothing was popped; with moveToFirst set and screens pushed, it goes back
     * to the root and returns false.
     */
    public boolean checkSession(boolean moveToFirst) {
        boolean result = true;
        if (moveToFirst && getChildFragmentManager().getBackStackEntryCount() > 0) {
            if (getChildFragmentManager().getBackStackEntryCount() == 1) {
                popFragment();
            } else {
                popAllFragment();
            }
            result = false;
        }
        return result;
    }

    public boolean isFirstFragment() {
        return innerFragmentCount == 0;
    }

    public void replaceFragment(boolean isNormalAnimation, String fragmentTagName, Fragment fragment) {
        // The counter rises by one per pushed screen; the root placed by init is not counted.
        ++innerFragmentCount;
        replaceFragment(isNormalAnimation, fragmentTagName, fragment, true);
    }

    public boolean popFragment() {
        boolean isPop = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
            getChildFragmentManager().popBackStack();
            // popBackStack is asynchronous, so the counter drops before the fragment manager
            // actually removes the entry.
            --innerFragmentCount;
        }
        return isPop;
    }

    private void init() {
        // Java assertions are usually disabled at run time, so missing arguments would surface as
        // a null pointer on the next line instead.
        assert getArguments() != null;
        String tagName = getArguments().getString(ARG.FragmentTabTagName.toString());
        replaceFragment(true, tagName, getFragmentForTabTag(tagName), false);
    }


    private void replaceFragment(boolean isNormalAnimation, String fragmentTagName, Fragment fragment, boolean addToBackStack) {
        // Nothing is committed once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (addToBackStack) {
                // Slide animations for normal navigation, card flips otherwise; animations are set
                // only for transactions that enter the back stack.
                if (isNormalAnimation) {
                    transaction.setCustomAnimations(R.anim.in_from_right,
                            R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                } else {
                    transaction.setCustomAnimations(R.anim.card_flip_left_in, R.anim.card_flip_left_out, R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                }
                transaction.addToBackStack(null);
            }
            transaction.replace(R.id.container_fragment, fragment, fragmentTagName);
            // Allows a commit after state has been saved, accepting that this change may be lost;
            // the next line then runs it right away.
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    private Fragment getFragmentForTabTag(String tabName) {
        Fragment fragment;
        // valueOf throws for a name that is not a Tabs constant, and constants without a case here
        // fall to the home screen.
        switch (EverywareMainContainerFragment.Tabs.valueOf(tabName)) {
            case MAIN_APPOINTMENTS:
                fragment = new AppointmentCalendarFragment();
                break;

            case HOME:
                fragment = new HomeScreenFragment();
                break;

            case BUSINESS_NEAR_YOU:
                fragment = new BusinessSearch();
                // The business search receives the current position as "latitude,longitude".
                fragment.setArguments(BusinessTabContainerFragment.createArgument(getCurrentLocation()));
                break;

            case UNIVERSE:
                fragment = new MyUniverse();
                break;

            case DEALS:
                fragment = getDailyDealFragment();
                break;

            default:
                fragment = new HomeScreenFragment();
                break;
        }
        return fragment;
    }


    public String getCurrentLocation() {
        CurrentLocation currentLocation = CurrentLocation.getInstance(getActivity());
        return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
    }

    private Fragment getDailyDealFragment() {
        Fragment fragment = new DealsHome();
        Bundle bundle = new Bundle();
        // The deals screen is given -1 as its sales site id.
        bundle.putInt(DealsHome.Argument.SalesSiteId.name(), -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void popAllFragment() {
        Log.d("remove fragment ","level 1");

        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            UrlImageViewHelper.cleanup(getActivity());
            // Pops inclusive of the first entry, so every pushed screen goes while the root,
            // placed without a back stack entry, stays.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            innerFragmentCount = 0;
        }
    }

    /**
     * Builds a business list fragment whose IntentFor argument is the GoogleBusinessList value;
     * the next method differs only in that value.
     */
    private Fragment getGoogleBusinessList() {
        Fragment fragment = new BusinessListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BusinessListFragment.Arguments.IntentFor.toString(), BusinessListFragment.IntentFor.GoogleBusinessList.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment getEverywareBusinessList() {
        Fragment fragment = new BusinessListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BusinessListFragment.Arguments.IntentFor.toString(), BusinessListFragment.IntentFor.EverywareBusinessList.toString());
        fragment.setArguments(bundle);
        return fragment;
    }
}
