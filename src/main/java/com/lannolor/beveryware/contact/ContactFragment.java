/*
 * Hosts two tabs, Everyware and All Contacts, in a FragmentTabHost built in code. Each tab is a
 * child fragment that receives this fragment's own arguments bundle. The selected tab's heading is
 * drawn in yellow and all the others in white; the colors are set once after activity creation and
 * again on every tab change. The BusinessDetails argument is also read into a field here.
 */
package com.lannolor.beveryware.contact;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/**
 * Contact fragments tab host contains two other fragments, one for Everyware Contact & Other for All Contacts
 */
public class ContactFragment extends ChildFragment   {
    private FragmentTabHost mTabHost;
    /**
     * The tab headings double as tab tags, because createTabSpec passes the heading to newTabSpec.
     */
    private String TabEverywareContact="Everyware";
    private String TabAllContact="All Contacts";

    private BusinessDetails businessDetails;

    /**
     * Its name is the argument key for the business, and ContactDetails reads the same key.
     */
    public enum Argument {
        BusinessDetails;
    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "Your Contacts";
    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
    }

    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean newRequest, Bundle args) {

    }

    /**
     * Adds five entries, in this order, to the menu list supplied by the caller.
     */
    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {
        menuList.add(BEDialog.DialogID.Book_Appointment);
        menuList.add(BEDialog.DialogID.Businesses_Near_You);
        menuList.add(BEDialog.DialogID.My_Universe);
        menuList.add(BEDialog.DialogID.Daily_Deals);
        menuList.add(BEDialog.DialogID.Messages);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method executedMethod, WebServiceResponse data) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method executedMethod, WebServiceResponse data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setBackgroundColor(Color.BLACK);
        mTabHost.setSelected(false);
        // Child tabs go through getChildFragmentManager, so they belong to this fragment rather
        // than to the activity.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_home);

        // Both tabs get the same arguments bundle, so a BusinessDetails passed here reaches either
        // list.
        mTabHost.addTab(createTabSpec(mTabHost,TabEverywareContact), EverywareContactList.class, getArguments());
        mTabHost.addTab(createTabSpec(mTabHost,TabAllContact), AllContact.class, getArguments());

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // All headings are reset to white before the current one is colored. Without the
                // reset, the previously selected tab would stay highlighted.
                restoreTabColor();
                onTabChange();
            }
        });

        return mTabHost;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (continueNext()) {
            processIntentData();
            // The change listener fires only on a switch, so the tab shown first is colored here.
            onTabChange();
        }

    }

    private TabHost.TabSpec createTabSpec(View mRoot,String heading) {
        // The tabs widget is passed as the parent only to supply layout params. With attachToRoot
        // false, adding the view is left to the tab host.
        View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_heading_layout, (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        ((TextView) indicator.findViewById(R.id.tab_heading)).setText(heading);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(heading);
        tabSpec.setIndicator(indicator);

        return tabSpec;
    }

    private void restoreTabColor()  {
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView txt = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_heading);
            txt.setTextColor(Color.WHITE);
        }
    }

    private void onTabChange() {
        TextView txt = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading);
        txt.setTextColor(Color.parseColor("#fdcb2c"));
    }

    private void processIntentData() {

        if(getArguments()!=null) {
            if(getArguments().containsKey(Argument.BusinessDetails.name())) {
                businessDetails=getArguments().getParcelable(Argument.BusinessDetails.name());
            }
        }
    }

}
