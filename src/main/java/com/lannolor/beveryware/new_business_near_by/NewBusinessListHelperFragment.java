/*
 * Abstract base for fragments that list nearby businesses. It builds each web service request as a
 * ServiceIntentData holding a Method and tagged properties, then passes it to the inherited
 * startService, usually with a progress dialog. onSuccessDataReceived routes each successful
 * WebServiceResponse by Method to abstract callbacks that subclasses implement, and insert and
 * delete results all end in finishBusinessOperation. The only shared state is a flag set by
 * getGoogleBusinessInfo, so a GoogleBusinessUpdate response reaches afterGoogleListReceived only
 * once after such a call. Search parameters are kept in the fragment's arguments bundle under the
 * intentSearch keys.
 */
package com.lannolor.beveryware.new_business_near_by;

import android.os.Bundle;
import android.util.Log;

import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.googleService.GoogleSearchDetailsInfo;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public abstract class NewBusinessListHelperFragment extends CustomFragment {

    /**
     * Default place types, joined by '|', that the short saveSearchDetailsInIntent overload stores
     * when the caller gives none.
     */
    protected static final String defaultSearchTypes = "restaurant|bar|cafe";
    protected static final String intentSearchTag = "intentSearchTag";
    protected static final String intentSearchPlace = "intentSearchPlace";
    protected static final String intentSearchRankBy = "intentSearchRankBy";
    protected static final String intentSearchType = "intentSearchType";

    /**
     * Set by getGoogleBusinessInfo and cleared by the first GoogleBusinessUpdate response after
     * it. A response arriving while it is false is dropped.
     */
    private boolean getGoogleBusinessInfoWebServiceHit = false;

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse wsr) {

        switch (method) {
            case NextPageBusinessList:
                // Same callback as the nearby search below. The boolean tells subclasses whether
                // the result is a further page to append or a fresh first page.
                gotGoogleBusinessList(true, (GoogleSearchDetailsInfo) wsr.getData());

                break;
            case BusinessListByNearBySearch:
                gotGoogleBusinessList(false, (GoogleSearchDetailsInfo) wsr.getData());
                break;
            case GoogleBusinessUpdate:
                // Clearing the flag before the callback means a second GoogleBusinessUpdate
                // response to the same request is not delivered again.
                if (getGoogleBusinessInfoWebServiceHit) {
                    getGoogleBusinessInfoWebServiceHit = false;
                    afterGoogleListReceived((ArrayList) wsr.getListData());
                }
                break;
            case GetBusinessesInConsumerNetwork:

                // Subclasses that do not show the consumer-network list return false here and
                // never get gotEverywareBusinessDetails.
                if (isEveryWareBusinessList()) {
                    gotEverywareBusinessDetails((ArrayList<EverywareBusinessDetails>) wsr.getListData());
                }
                break;

            case InsertBusinessIntoConsumerNetwork:
                // Both insert kinds report isInsert true and the delete reports false. The second
                // argument is the service's boolean result.
                finishBusinessOperation(true, wsr.getBooleanVal());
                break;
            case InsertBusinessFromConsumer:
                finishBusinessOperation(true, wsr.getBooleanVal());
                break;
            case DeleteBusinessFromConsumerNetwork:
                finishBusinessOperation(false, wsr.getBooleanVal());
                break;
            case GetBusinessDetailsByGoogleID:
                // The BusinessDetails is read back from the request's own properties, not the
                // response. The sales site ID from the reply is thereby paired with the business
                // it was asked for.
                BusinessDetails businessDetails = (BusinessDetails) wsr.getServiceIntentData().getHashMap().get(IntentServiceHelper.RequestTag.BusinessDetails);
                EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) wsr.getData();
                int bsid = everywareBusinessDetails.getBusinessSalesSiteID();
                gotGoogleBusinessSalesSiteId(bsid, businessDetails);
                break;

            case InsertBusinessesIntoUniverseCategories:
                // Once categories are saved, the screen closes by going back through the host
                // activity.
                getActivity().onBackPressed();
                break;

        }
    }

    protected abstract boolean isEveryWareBusinessList();

    protected abstract void gotEverywareBusinessDetails(ArrayList<EverywareBusinessDetails> bdl);

    protected abstract void gotGoogleBusinessSalesSiteId(int bsid, BusinessDetails businessDetails);

    /**
     * Failed requests get no handling at this level, so subclasses get no callback for them.
     */
    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse wsr) {

    }

    protected abstract void gotGoogleBusinessList(boolean isNextPage, GoogleSearchDetailsInfo googleSearchDetailsInfo);

    protected abstract void afterGoogleListReceived(ArrayList df_bdl);

    protected abstract void finishBusinessOperation(boolean isInsert, boolean status);


    protected void getEverywareBusinessDetails() {

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork);
        // This is the only request here that passes true as the first startService argument; the
        // others pass false.
        startService(true, sid);
        showProgressDialog(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork);

    }


    protected void getNextPageBusinessList(GoogleSearchDetailsInfo googleSearchDetailsInfo) {

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.NextPageBusinessList);
        // The previous GoogleSearchDetailsInfo is passed back whole, so the service can ask for
        // the page after it.
        sid.addProperty(IntentServiceHelper.RequestTag.GoogleSearchDetailsInfo, googleSearchDetailsInfo);
        startService(false, sid);
        showProgressDialog(IntentServiceHelper.Method.NextPageBusinessList);

    }


    protected void getBusinessListByNearBySearch(String searchTagText, String sendLocation, GoogleBusiness.RankBy rankByPro, String categoryItems) {

        Log.d("businesstabcontainerfragment", " getBusinessListByNearBySearch level 1- " + sendLocation);

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.BusinessListByNearBySearch);
        sid.addProperty(IntentServiceHelper.RequestTag.KeyWord, searchTagText);
        // The location is normalised first, so a blank or "Current Location" entry becomes the
        // device's location.
        sid.addProperty(IntentServiceHelper.RequestTag.CurrentLocation, getCurrentLocation(sendLocation));
        sid.addProperty(IntentServiceHelper.RequestTag.SearchTypes, categoryItems);
        // RankBy travels as its enum constant name, e.g. "distance".
        sid.addProperty(IntentServiceHelper.RequestTag.RankBy, rankByPro.name());
        startService(false, sid);
        showProgressDialog(IntentServiceHelper.Method.BusinessListByNearBySearch);
    }

    private String getCurrentLocation(String sendLocation) {

        // sendLocation must be non-null, since trim is called on it. The comparison ignores case
        // and surrounding spaces, so " current location " also uses the no-argument
        // getCurrentLocation(). Any other value, e.g. "  Paris ", is sent trimmed as "Paris".
        if (sendLocation.trim().isEmpty() || sendLocation.trim().equalsIgnoreCase("Current Location")) {
            sendLocation = getCurrentLocation();
        } else {
            sendLocation = sendLocation.trim();
        }
        return sendLocation;
    }


    protected void getGoogleBusinessInfo(ArrayList df_bdl) {
        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.GoogleBusinessUpdate);
        sid.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, df_bdl);
        // The flag must be set before the request starts, or the response could be dropped. This
        // request shows no progress dialog.
        getGoogleBusinessInfoWebServiceHit = true;
        startService(false, sid);

    }

    protected void addBusinessMyNetwork(String bsid) {

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork);
        // The sales site ID is sent as a string here.
        // startInsertBusinessesIntoUniverseCategoryService sends a caller-built string in the same
        // tag.
        sid.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, bsid);
        startService(false, sid);
        showProgressDialog(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork);
    }

    protected void insertBusiness(BusinessDetails businessDetails) {

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.InsertBusinessFromConsumer);
        sid.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetails);
        startService(false, sid);
        showProgressDialog(IntentServiceHelper.Method.InsertBusinessFromConsumer);
    }

    protected void startInsertBusinessesIntoUniverseCategoryService(String salesSiteStr, String categoryItems) {

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.InsertBusinessesIntoUniverseCategories);
        sid.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteStr);
        sid.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, categoryItems);
        startService(false, sid);
        showProgressDialog(IntentServiceHelper.Method.InsertBusinessesIntoUniverseCategories);

    }

    /**
     * Writes into the existing arguments bundle, so the fragment must have been given arguments.
     * The rank is fixed to distance and the type to defaultSearchTypes.
     */
    protected void saveSearchDetailsInIntent(String searchTagText, String searchPlace) {
        Bundle bundle = getArguments();
        bundle.putString(intentSearchTag, searchTagText);
        bundle.putString(intentSearchPlace, searchPlace);
        bundle.putString(intentSearchRankBy, GoogleBusiness.RankBy.distance.name());
        bundle.putString(intentSearchType, defaultSearchTypes);
    }

    /**
     * Same keys as the short overload, with the caller choosing rank and types. rankBy must be
     * non-null because name() is called on it.
     */
    protected void saveSearchDetailsInIntent(String searchTagText, String searchPlace, GoogleBusiness.RankBy rankBy, String searchType) {
        Bundle bundle = getArguments();
        bundle.putString(intentSearchTag, searchTagText);
        bundle.putString(intentSearchPlace, searchPlace);
        bundle.putString(intentSearchRankBy, rankBy.name());
        bundle.putString(intentSearchType, searchType);
    }


}
