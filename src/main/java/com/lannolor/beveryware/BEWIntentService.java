/*
 * Dispatches each incoming request intent to one web-service helper and broadcasts the outcome.
 * onHandleIntent pulls a ServiceIntentData parcel from the "data" extra. handleServiceIntent
 * switches on the parcel's method and calls the matching helper inherited from
 * IntentServiceHelper, passing the request's intentRequest payload when that operation takes one.
 * It then hands the request and the resulting WebServiceResponse to sendBroadCastIntent. The class
 * has no fields, so nothing carries over from one intent to the next.
 */
package com.lannolor.beveryware;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

public class BEWIntentService extends IntentServiceHelper {

    /**
     * Precondition: the intent must carry extras, and the sender must put the ServiceIntentData
     * under the "data" key, since that is the only extra read.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        ServiceIntentData requestData = bundle.getParcelable("data");
        // Without a parcel nothing is dispatched and no broadcast is sent, so a caller waiting on
        // the reply receives nothing.
        if (requestData != null) {

            handleServiceIntent(requestData);
        }

    }

    /**
     * Maps one request to one helper call, then broadcasts the result whether the helper returned
     * a response, returned null, or no case matched.
     */
    private void handleServiceIntent(ServiceIntentData requestData) {

        // Stays null on the default branch, so an unrecognised method is still broadcast, with a
        // null response.
        WebServiceResponse response = null;

        // getMethod() yields an enum constant and the case labels are its names; a null method
        // would make this switch throw NullPointerException, so every request must set one.
        switch (requestData.getMethod()) {
            // Cases like this one call a helper with no argument, so intentRequest is ignored for
            // them.
            case GetHomeScreenSettings:
                response = callGetHomeScreenSettings();
                break;

            // GetConsumerDetails is answered by callGetConsumerProfile; the request name and the
            // helper name differ.
            case GetConsumerDetails:
                response = callGetConsumerProfile();
                break;

            case GetConsumerCreditCards:
                response = callGetConsumerCreditCards();
                break;

            // Operations that take input, like this one, pass intentRequest to the helper
            // unchanged.
            case SaveCreditCard:
                response = callSaveCreditCard(requestData.intentRequest);
                break;

            case UpdateDefaultCreditCard:
                response = callUpdateDefaultCreditCard(requestData.intentRequest);
                break;

            case InsertBusinessFromConsumer:
                response = callInsertBusinessFromConsumer(requestData.intentRequest);
                break;

            case InsertBusinessFromConsumerWithSalesSiteID:
                response = callInsertBusinessFromConsumerWithSalesSiteID(requestData.intentRequest);
                break;

            case GetAppointmentsByConsumerProfileID:
                response = callGetAppointmentsByConsumerProfileID();
                break;

            case InsertBusinessIntoConsumerNetwork:
                response = callInsertBusinessIntoConsumerNetwork(requestData.intentRequest);
                break;

            case UpdateAppointmentStatusByAppointmentID:
                response = callUpdateAppointmentStatusByAppointmentID(requestData.intentRequest);
                break;

            case RescheduleAppointmentByAppointmentID:
                response = callRescheduleAppointmentByAppointmentID(requestData.intentRequest);
                break;

            case GetAllMessagesForConsumer:
                response = callGetAllMessagesForConsumer();
                break;

            case InsertMessageFromConsumer:
                response = callInsertMessageFromConsumer(requestData.intentRequest);
                break;

            case DeleteMessage:
                response = callDeleteMessage(requestData.intentRequest);
                break;

            case DeleteConversation:
                response = callDeleteConversation(requestData.intentRequest);
                break;

            case SelectBusinessDetails:
                response = callSelectBusinessDetails(requestData.intentRequest);
                break;

            case GetAvailableAppointments:
                response = callGetAvailableAppointments(requestData.intentRequest);
                break;

            case GetBusinessDetailsByGoogleID:
                response = callGetBusinessDetailsByGoogleID(requestData.intentRequest);
                break;

            case GetAppointmentParameters:
                response = callGetAppointmentParameters(requestData.intentRequest);
                break;

            case DeleteBusinessFromConsumerNetwork:
                response = callDeleteBusinessFromConsumerNetwork(requestData.intentRequest);
                break;

            case GetBusinessesInConsumerNetwork:
                response = callGetBusinessesInConsumerNetwork();
                break;

            // The RunningLate variant has its own helper rather than reusing the plain status
            // update above.
            case UpdateAppointmentStatusByAppointmentID_RunningLate:
                response = callUpdateAppointmentStatusByAppointmentID_RunningLate(requestData.intentRequest);
                break;

            case GetTermsAndConditions:
                response = callGetTermsAndConditions();
                break;

            case GetStates:
                response = callGetStates();
                break;

            case InsertAppointment:
                response = callInsertAppointment(requestData.intentRequest);
                break;

            case UpdateConsumerSettings:
                response = callUpdateConsumerSettings(requestData.intentRequest);
                break;

            case GetConsumerContacts:
                response = callGetConsumerContacts(requestData.intentRequest);
                break;

            case UpdateConsumerProfile:
                response = callUpdateConsumerProfile(requestData.intentRequest);
                break;

            case GetDailyDealBySalesSiteID:
                response = callGetDailyDealBySalesSiteID(requestData.intentRequest);
                break;

            case GetDailyDeals:
                response = callGetDailyDeals(requestData.intentRequest);
                break;

            // _AllDeals goes to callGetDailyDealBySalesSiteId, with a lower-case 'd'. That is a
            // different Java method from callGetDailyDealBySalesSiteID used for
            // GetDailyDealBySalesSiteID, so a rename must keep the two apart.
            case GetDailyDealBySalesSiteID_AllDeals:
                response = callGetDailyDealBySalesSiteId(requestData.intentRequest);
                break;

            case GetMyDeals:
                response = callGetMyDeals();
                break;

            case GetDailyDealDetails:
                response = callGetDailyDealDetails(requestData.intentRequest);
                break;

            case GetDailyDealCoupon:
                response = callGetDailyDealCoupon(requestData.intentRequest);
                break;

            case PurchaseDailyDeal:
                response = callPurchaseDailyDeal(requestData.intentRequest);
                break;

            case GetNewMessagesForConsumer:
                response = callGetNewMessagesForConsumer();
                break;

            case UpdateMessageAsRead:
                response = callUpdateMessageAsRead(requestData.intentRequest);
                break;

            case GetMessagesForConsumer_ByBusiness:
                response = callGetMessagesForConsumer_ByBusiness(requestData.intentRequest);
                break;

            case GetContactsFromBusiness:
                response = callGetContactsFromBusiness(requestData.intentRequest);
                break;

            case InsertBusinessCheckInFromConsumer:
                response = callInsertBusinessCheckInFromConsumer(requestData.intentRequest);
                break;

            // From here through BusinessListByNearBySearch the helpers lack the call prefix, but
            // they are dispatched the same way.
            case UpdateConsumerAvatar:
                response = updateConsumerAvatar(requestData.intentRequest);
                break;

            // GoogleBusinessUpdate maps to fillUPGoogleInfo and GoogleAppointmentUpdate to
            // fillGoogleInfo. The names differ only by "UP", so check which one a change targets.
            case GoogleBusinessUpdate:
                response = fillUPGoogleInfo(requestData.intentRequest);
                break;

            case GoogleAppointmentUpdate:
                response = fillGoogleInfo(requestData.intentRequest);
                break;

            case NextPageBusinessList:
                response = getNextPageBusinessList(requestData.intentRequest);
                break;

            case BusinessListByNearBySearch:
                response = getBusinessListByNearBySearch(requestData.intentRequest);
                break;

            case GetExternalLinksForBusiness:
                response = callGetExternalLinksForBusiness(requestData.intentRequest);
                break;

            case GetFreeFormNodesForBusiness:
                response = callGetFreeFormNodesForBusiness(requestData.intentRequest);
                break;

            case GetUniverseCategoriesByConsumerProfileID:
                response = callGetUniverseCategoriesByConsumerProfileID();
                break;

            case GetBusinessesInUniverseCategory:
                response = callGetBusinessesInUniverseCategory(requestData.intentRequest);
                break;

            case InsertNewUniverseCategoryByConsumerProfileID:
                response = callInsertNewUniverseCategoryByConsumerProfileID(requestData.intentRequest);
                break;

            case RemoveBusinessFromUniverseCategory:
                response = callRemoveBusinessFromUniverseCategory(requestData.intentRequest);
                break;

            case RemoveUniverseCategory:
                response = callRemoveUniverseCategory(requestData.intentRequest);
                break;

            case RenameUniverseCategory:
                response = callRenameUniverseCategory(requestData.intentRequest);
                break;

            case ShareUniverseCategory:
                response = callShareUniverseCategory(requestData.intentRequest);
                break;

            case UpdateBusinessToNewUniverseCategory:
                response = callUpdateBusinessToNewUniverseCategory(requestData.intentRequest);
                break;

            case UpdateUniverseCategorySortOrder:
                response = callUpdateUniverseCategorySortOrder(requestData.intentRequest);
                break;

            case GetDealCategories:
                response = callGetDealCategories();
                break;

            case InsertBusinessesIntoUniverseCategories:
                response = callInsertBusinessesIntoUniverseCategories(requestData.intentRequest);
                break;

            case GetSalesSiteIDByPlaceID:
                response = callGetSalesSiteIDByPlaceID(requestData.intentRequest);
                break;

            case GetSalesSiteByBeacon:
                response = callGetSalesSiteByBeacon(requestData.intentRequest);
                break;

            // Any enum constant without a case lands here, including newly added ones. It is only
            // logged at debug level, and the broadcast below then carries a null response.
            default:
                Log.d("INFO : ", "Un-Handle service request for " + requestData.getMethod());
                break;
        }
        // Pairs the reply with the original request. For example, a GetStates request sends
        // callGetStates()'s response together with that same request object.
        sendBroadCastIntent(requestData, response);

    }

}
