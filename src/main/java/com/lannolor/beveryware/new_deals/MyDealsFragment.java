/*
 * Shows the user's own deals using the list handling inherited from DailyDealHelperFragment. Once
 * the activity is created, it requests GetMyDeals with a progress dialog and hands a successful
 * response's list to updateDealsList. Other methods fall through to the base class. Every request
 * it starts is tagged with this class's simple name as Request_from.
 */
package com.lannolor.beveryware.new_deals;

import android.os.Bundle;
import android.util.Log;

import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

public class MyDealsFragment extends DailyDealHelperFragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callGetMyDeals();

    }

    private void callGetMyDeals() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetMyDeals);
        startService(true, serviceIntentData);
        // The dialog is keyed by method, the same method the request carries.
        showProgressDialog(IntentServiceHelper.Method.GetMyDeals);
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        switch (method) {
            case GetMyDeals:
                updateDealsList(response.getListData());
                Log.d("my deals response size- ", "" + response.getListData().size());
                break;

            default:
                super.onSuccessDataReceived(method, response);
                break;
        }
    }

    @Override
    protected void startService(boolean needToClear, ServiceIntentData serviceIntentData) {
        // Because the tag is added in the override, every request this fragment starts carries it,
        // including any started by base-class code through startService.
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from, MyDealsFragment.class.getSimpleName());
        super.startService(needToClear, serviceIntentData);
    }
}
