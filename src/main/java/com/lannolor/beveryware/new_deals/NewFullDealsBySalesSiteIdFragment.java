/*
 * Shows all deals of one sales site. createFragment stores the site id in the arguments, and
 * onCreateView embeds a plain DailyDealHelperFragment in its layout. onActivityCreated then
 * requests GetDailyDealBySalesSiteID_AllDeals for that id and shows a progress dialog. Each
 * request is tagged with this class's simple name, and onSuccessDataReceived passes a list to the
 * embedded fragment only when the response carries that tag and that method. The header is fixed
 * to "Deals" in a set colour instead of the default.
 */
package com.lannolor.beveryware.new_deals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class NewFullDealsBySalesSiteIdFragment extends ChildFragment {

    DailyDealHelperFragment dailyDealHelperFragment;

    public static Fragment createFragment(int salesSiteId) {
        Fragment fragment = new NewFullDealsBySalesSiteIdFragment();
        Bundle bundle = new Bundle();

        // The site id is stored under the literal key "SalesSiteId", the same key getSalesSiteId
        // reads; for example, createFragment(42) leads to a request for site 42.
        bundle.putInt("SalesSiteId", salesSiteId);


        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deal_container_fragment, null, false);


        // Created before the activity check, so the field is never null when onSuccessDataReceived
        // uses it, even if the transaction below is skipped.
        dailyDealHelperFragment = new DailyDealHelperFragment();


        if (getActivity() == null || getActivity().isFinishing()) return rootView;

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.deal_container, dailyDealHelperFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the add at once, so the helper is attached before onActivityCreated sends the
        // request.
        getChildFragmentManager().executePendingTransactions();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callGetMyDeals();
    }

    private int getSalesSiteId() {

        // Gives -1 when there are no arguments; a bundle without the key makes getInt return 0.
        return getArguments() == null ? -1 : getArguments().getInt("SalesSiteId");
    }


    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "Deals";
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
    public void newArgumentReceived(boolean isNeedToClear, Bundle argument) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDList) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    private void callGetMyDeals() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetDailyDealBySalesSiteID_AllDeals);
        // The id travels as the SalesSiteId request property.
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, getSalesSiteId());
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetDailyDealBySalesSiteID_AllDeals);
    }


    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

        String requestFrom = (String) response.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
        // Responses without a Request_from tag, or tagged by another class, are ignored. So are
        // other methods, even when tagged by this class.
        if (requestFrom != null && requestFrom.equalsIgnoreCase(NewFullDealsBySalesSiteIdFragment.class.getSimpleName())) {
            switch (method) {
                case GetDailyDealBySalesSiteID_AllDeals:
                    dailyDealHelperFragment.updateDealsList(response.getListData());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
    }

    @Override
    protected void startService(boolean needToClear, ServiceIntentData serviceIntentData) {
        // Adds the tag before delegating, so every request matches the check in
        // onSuccessDataReceived.
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from, NewFullDealsBySalesSiteIdFragment.class.getSimpleName());
        super.startService(needToClear, serviceIntentData);
    }
}
