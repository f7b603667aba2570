/*
 * Shows the daily deals of one category. createFragment stores the category ID and name in the
 * arguments, and onActivityCreated places a DailyDealHelperFragment in the deal_container view.
 * Each onResume requests GetDailyDeals for the stored ID. The overridden startService tags every
 * request with this class's simple name under Request_from, and onSuccessDataReceived acts only on
 * responses bearing that tag, handing the deal list to the helper fragment.
 */
package com.lannolor.beveryware.new_deals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class CurrentDealsListingFragment extends ChildFragment {


    /**
     * Assigned in onActivityCreated only when the activity is not finishing, otherwise it stays
     * null. onSuccessDataReceived calls into it.
     */
    DailyDealHelperFragment dailyDealHelperFragment;

    public static Fragment createFragment(int dealCategoryId, String dealCategoryName) {

        Fragment childFragment = new CurrentDealsListingFragment();

        Bundle data = new Bundle();

        data.putInt("dealCategoryId", dealCategoryId);
        data.putString("dealCategoryName", dealCategoryName);

        childFragment.setArguments(data);

        return childFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deal_container_fragment, container, false);
        return rootView;
    }

    private int getDealCategoryId() {
        // Gives -1 without arguments. With arguments but no stored ID, Bundle.getInt gives 0.
        return getArguments() == null ? -1 : getArguments().getInt("dealCategoryId");
    }

    private String getDealCategoryName() {
        // Gives "" without arguments. With arguments but no stored name, Bundle.getString gives
        // null, which then becomes the header.
        return getArguments() == null ? "" : getArguments().getString("dealCategoryName");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("level in state", " onActivityCreated");

        if (getActivity() != null && !getActivity().isFinishing()) {
            dailyDealHelperFragment = new DailyDealHelperFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.deal_container, dailyDealHelperFragment);
            // commitAllowingStateLoss lets the commit go ahead after state is saved.
            // executePendingTransactions runs it at once, so the helper is attached before
            // onResume starts the request.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onResume() {
        Log.d("level in state", " onResume");
        super.onResume();
        // onResume runs on every return to the foreground, so the deals are fetched again each
        // time, e.g. after leaving a detail screen.
        callGetMyDeals();

    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return getDealCategoryName();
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
    public void newArgumentReceived(boolean isFromNewIntent, Bundle data) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDs) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void callGetMyDeals() {
        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.GetDailyDeals);
        sid.addProperty(IntentServiceHelper.RequestTag.DealCategoryID, getDealCategoryId());
        startService(true, sid);
        showProgressDialog(IntentServiceHelper.Method.GetDailyDeals);
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse wsr) {

        Log.d("level in state", " onSuccessDataReceived " + method.name());
        // The tag comes from the request data echoed in the response. Responses with no
        // Request_from, or another value, are ignored; the comparison ignores case.
        String request_from = (String) wsr.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
        if (request_from != null && request_from.equalsIgnoreCase(CurrentDealsListingFragment.class.getSimpleName())) {
            switch (method) {
                case GetDailyDeals:
                    dailyDealHelperFragment.updateDealsList(wsr.getListData());
                    break;
            }
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse wsr) {
    }

    @Override
    protected void startService(boolean needToClear, ServiceIntentData sid) {
        // Every request sent by this fragment, including callGetMyDeals, is tagged here before
        // being handed to the parent.
        sid.addProperty(IntentServiceHelper.RequestTag.Request_from, CurrentDealsListingFragment.class.getSimpleName());
        super.startService(needToClear, sid);
    }
}
