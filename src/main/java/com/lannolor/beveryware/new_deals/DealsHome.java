/*
 * Hosts the deals screen by inflating a container layout and filling it with two child fragments:
 * a DealsTabContainer for the deal tabs and a NewGoogleBusinessSearchFragment search bar. It
 * registers itself as the search bar's listener, so a submitted search comes back to
 * searchBusiness. That method packs the business name and location into an argument bundle and
 * switches the main container to the business-near-you tab. The other overrides answer the
 * ChildFragment base class with fixed values, and the menu list gets five dialog entries.
 */
package com.lannolor.beveryware.new_deals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.EverywareMainContainerFragment;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_search.NewGoogleBusinessSearchFragment;
import com.lannolor.beveryware.business_search.NewGoogleSearchBusinessDialog;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.new_business_near_by.BusinessTabContainerFragment;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class DealsHome extends ChildFragment implements NewGoogleSearchBusinessDialog.SearchDialogListeners {


    @Override
    protected boolean isNeedActionMenu() {
        return true;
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
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle argument) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDList) {
        // Entries are appended in this order to the caller's list; nothing checks for entries
        // already present.
        dialogIDList.add(BEDialog.DialogID.Book_Appointment);
        dialogIDList.add(BEDialog.DialogID.Businesses_Near_You);
        dialogIDList.add(BEDialog.DialogID.My_Universe);
        dialogIDList.add(BEDialog.DialogID.Daily_Deals);
        dialogIDList.add(BEDialog.DialogID.Messages);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.current_deals_layout_container, container, false);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adds no child fragments when there is no activity or it is finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        NewGoogleBusinessSearchFragment newGoogleBusinessSearchFragment = NewGoogleBusinessSearchFragment.createFragment();
        newGoogleBusinessSearchFragment.setSearchDialogListener(this);
        // Both children go into one transaction. Using replace rather than add means a repeated
        // call swaps in fresh instances instead of stacking a second copy in each container.
        // commitAllowingStateLoss lets the commit proceed even after state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.new_current_deals_tab_container_layout, new DealsTabContainer())
                .replace(R.id.new_current_deals_search_bar_container_layout, newGoogleBusinessSearchFragment).commitAllowingStateLoss();
        // Runs the commit at once, so both children exist by the time this method returns.
        getChildFragmentManager().executePendingTransactions();
    }


    @Override
    public void searchBusiness(String bunessName, String location) {
        // Reached through SearchDialogListeners when the search bar fragment set up in
        // onActivityCreated submits a search. moveToTab from the base class then switches to
        // BUSINESS_NEAR_YOU with this bundle.
        Bundle bundle = BusinessTabContainerFragment.createArgument(bunessName, location);
        moveToTab(EverywareMainContainerFragment.Tabs.BUSINESS_NEAR_YOU, bundle);
    }

    public enum Argument {
        BusinessDetails, DailyDeals, From, SalesSiteId
    }

}
