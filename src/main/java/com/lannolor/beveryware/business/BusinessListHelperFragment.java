/*
 * Base for business list screens: it sends web service requests and routes their successful
 * replies to abstract callbacks that a subclass implements. Each request builds a
 * ServiceIntentData tagged with an IntentServiceHelper.Method, adds its inputs under RequestTag
 * keys, calls startService, and most show a progress dialog keyed by that method. Replies come
 * back through onSuccessDataReceived, which switches on the same method to choose the callback, so
 * request methods and switch cases must stay paired. The only state kept here is a flag that pairs
 * each Google business update reply with a request this fragment sent; the action menu settings
 * are fixed by the overrides.
 */
package com.lannolor.beveryware.business;

import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.googleService.GoogleSearchDetailsInfo;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/**
 *  do the helps regarding google and consumer's network business working.
 *
 */

public abstract class BusinessListHelperFragment extends  ChildFragment{
    /**
     * Set when getGoogleBusinessInfo sends a request and cleared by the first matching reply, so
     * an update reply that arrives with no pending request is ignored.
     */
    private boolean getGoogleBusinessInfoWebServiceHit = false;

    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected String setActionHeader() {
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

    /**
     * Appends these five entries in this order to the caller's list; it does not check for entries
     * already present.
     */
    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDsList) {
        dialogIDsList.add(BEDialog.DialogID.Book_Appointment);
        dialogIDsList.add(BEDialog.DialogID.Businesses_Near_You);
        dialogIDsList.add(BEDialog.DialogID.My_Universe);
        dialogIDsList.add(BEDialog.DialogID.Daily_Deals);
        dialogIDsList.add(BEDialog.DialogID.Messages);
    }

    /**
     * Failed replies go to onFailureDataReceived instead and reach none of these callbacks.
     */
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse serviceResponse) {
        switch (method) {
            case GetBusinessesInConsumerNetwork:
                // The consumer network list reaches the subclass only when it reports that it
                // shows an Everyware list; otherwise the reply is dropped.
                if(isEveryWareBusinessList()) {
                    ArrayList<EverywareBusinessDetails> listData = serviceResponse.getListData();
                    gotEverywareBusinessDetails(listData);
                }
                break;
            case GoogleBusinessUpdate:
                if (getGoogleBusinessInfoWebServiceHit) {
                    // Cleared before the callback runs, so a second reply for the same request is
                    // ignored.
                    getGoogleBusinessInfoWebServiceHit = false;
                    ArrayList listData = serviceResponse.getListData();
                    afterGoogleListReceived(listData);
                }
                break;
            case NextPageBusinessList:
                // Both search paths use one callback; the flag tells the subclass whether the
                // result is a next page (true) or a fresh nearby search (false).
                gotGoogleBusinessList(true, (GoogleSearchDetailsInfo) serviceResponse.getData());
                break;
            case BusinessListByNearBySearch:
                gotGoogleBusinessList(false, (GoogleSearchDetailsInfo) serviceResponse.getData());
                break;
            case InsertBusinessIntoConsumerNetwork:
                // Both insert methods report as add operations (true), with the server's boolean
                // result.
                finishBusinessOperation(true,serviceResponse.getBooleanVal());
                break;
            case InsertBusinessFromConsumer:
                finishBusinessOperation(true,serviceResponse.getBooleanVal());
                break;
            case GetBusinessDetailsByGoogleID:
                ServiceIntentData serviceIntentData = serviceResponse.getServiceIntentData();
                // The BusinessDetails sent with checkGoogleBusiness comes back in the echoed
                // ServiceIntentData under the same RequestTag, pairing the looked-up sales site id
                // with the business it belongs to.
                BusinessDetails businessDetails = (BusinessDetails) serviceIntentData.getHashMap().get(IntentServiceHelper.RequestTag.BusinessDetails);

                EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) serviceResponse.getData();
                // A sales site id of 0 is passed through unchanged; the subclass decides what it
                // means.
                int salesSiteId = everywareBusinessDetails.getBusinessSalesSiteID();
                gotGoogleBusinessSalesSiteId(salesSiteId,businessDetails);
                break;
            case DeleteBusinessFromConsumerNetwork:
                // Delete reports false as the operation kind so the subclass can tell it apart
                // from both inserts.
                finishBusinessOperation(false,serviceResponse.getBooleanVal());
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse serviceResponse) {
    }

    protected void getEverywareBusinessDetails() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork);
        // Only this request passes true to startService; every other request here passes false.
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork);
    }

    protected void getNextPageBusinessList(GoogleSearchDetailsInfo googleSearchDetailsInfo) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.NextPageBusinessList);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.GoogleSearchDetailsInfo, googleSearchDetailsInfo);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.NextPageBusinessList);
    }

    /**
     * rankBy is sent by its enum name, and the coordinates travel as one pre-formatted string.
     */
    protected void getBusinessListByNearBySearch(String searchString, String longitude_latitude, GoogleBusiness.RankBy  rankBy, String searchTypes) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.BusinessListByNearBySearch);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.KeyWord, searchString);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.CurrentLocation, longitude_latitude);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SearchTypes, searchTypes);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.RankBy, rankBy.name());
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.BusinessListByNearBySearch);
    }

    /**
     * Unlike the other requests, no progress dialog is shown; the flag is set before the service
     * starts so the reply cannot arrive ahead of it.
     */
    protected void getGoogleBusinessInfo(ArrayList listData) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GoogleBusinessUpdate);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, listData);
        getGoogleBusinessInfoWebServiceHit = true;
        startService(false, serviceIntentData);
    }

    /**
     * Both the Google id and the whole object are sent, so the object can be recovered from the
     * reply.
     */
    protected void checkGoogleBusiness(BusinessDetails businessDetailsObj) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.GoogleID, businessDetailsObj.getBusinessGoogleID());
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetailsObj);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
    }

    /**
     * The sales site id is sent as a string.
     */
    protected void addBusinessMyNetwork(String salesSiteId) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork);
    }

    protected void insertBusiness(BusinessDetails businessDetailsObj) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessFromConsumer);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetailsObj);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.InsertBusinessFromConsumer);
    }

    /**
     * Takes the sales site id as a string, like addBusinessMyNetwork; the reply arrives as
     * finishBusinessOperation with isAddOperation false.
     */
    protected void deleteBusiness(String salesSiteId) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork);
    }

    /**
     * Controls whether consumer network replies are forwarded to gotEverywareBusinessDetails.
     */
    protected abstract boolean isEveryWareBusinessList();
    protected abstract void afterGoogleListReceived(ArrayList myListData);
    protected abstract void gotEverywareBusinessDetails(ArrayList<EverywareBusinessDetails> businessDetailsList);
    protected abstract void gotGoogleBusinessList(boolean isNextPage, GoogleSearchDetailsInfo searchDetailsInfo);
    protected abstract void gotGoogleBusinessSalesSiteId(int salesSiteId, BusinessDetails businessDetails);
    /**
     * isAddOperation is true for both inserts and false for delete; isOperation carries the
     * server's boolean result.
     */
    protected abstract void finishBusinessOperation(boolean isAddOperation, boolean isOperation);
}
