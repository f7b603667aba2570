package com.lannolor.services.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.GoogleSearchDetailsInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.AppointmentFilterDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.pojo.NewCreditCard;
import com.lannolor.services.proximity_pojo.ProximityTransmitterAttributes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for the app's web-service IntentService: each callX reads its arguments from a
 * RequestTag-keyed map, calls the WebServiceGateway singleton or the Google helpers synchronously,
 * and returns a WebServiceResponse for the subclass to broadcast.
 */
abstract public class IntentServiceHelper extends IntentService {

  /**
   * All possible server call methods.
   *
   * Every time a new Web Service has been added to client or BEWIntentService, a
   * Method has to be added.
   */
  public enum Method {
    DeleteConsumer,
    SignUpUser,
    SignInUser,
    InsertMessageFromConsumer,
    DeleteConversation,
    GetMessagesForConsumer,
    DeleteMessage,
    UpdateAppointmentStatusByAppointmentID,
    GetAppointmentsByConsumerProfileID,
    RescheduleAppointmentByAppointmentID,
    SelectBusinessDetails,
    GetBusinessDetailsByGoogleID,
    InsertBusinessIntoConsumerNetwork,
    GetBusinessesInConsumerNetwork,
    DeleteBusinessFromConsumerNetwork,
    UpdateAppointmentStatusByAppointmentID_RunningLate,
    GetAvailableAppointments,
    GetAppointmentParameters,
    InsertBusinessFromConsumerWithSalesSiteID,
    InsertBusinessFromConsumer,
    GetDailyDealBySalesSiteID_AllDeals,
    GetTermsAndConditions,
    InsertAppointment,
    GetDailyDeals,
    GetDealCategories,
    GetMyDeals,
    GetDailyDealBySalesSiteID,
    GetNewMessagesForConsumer,
    UpdateMessageAsRead,
    GetMessagesForConsumer_ByBusiness,
    GetConsumerDetails,
    UpdateConsumerProfile,
    UpdateConsumerSettings,
    GetStates,
    GetConsumerCreditCards,
    SaveCreditCard,
    UpdateDefaultCreditCard,
    AddAvatar,
    GetExternalLinksForBusiness,
    GetFreeFormNodesForBusiness,
    GetDailyDealDetails,
    GetConsumerContacts,
    PurchaseDailyDeal,
    GetDailyDealCoupon,
    GetHomeScreenSettings,
    GetAllMessagesForConsumer,
    GetContactsFromBusiness,
    InsertBusinessCheckInFromConsumer,
    UpdateConsumerAvatar,
    GoogleBusinessUpdate,
    GoogleAppointmentUpdate,
    NextPageBusinessList,
    BusinessListByNearBySearch,
    GetBusinessesForConsumerExperience,
    GetUniverseCategoriesByConsumerProfileID,
    GetBusinessesInUniverseCategory,
    InsertNewUniverseCategoryByConsumerProfileID,
    RemoveBusinessFromUniverseCategory,
    RemoveUniverseCategory,
    RenameUniverseCategory,
    ShareUniverseCategory,
    UpdateBusinessToNewUniverseCategory,
    UpdateUniverseCategorySortOrder,
    InsertBusinessesIntoUniverseCategories,
    GetSalesSiteIDByPlaceID, GetSalesSiteByBeacon

  }


  /**
   * Action string shared by every broadcast from sendBroadCastIntent; receivers filter on it.
   */
  public static final String ACTION = "com.lannolor.beveryware.BROADCAST";

  /**
   * Mandatory constructor for the IntentService base class.
   */
  public IntentServiceHelper() {
    // The name is the label IntentService gives its worker thread.
    super("BEWIntentService");
  }

  /**
   * A null response sends nothing, so listeners get no broadcast for that request; otherwise the
   * response is stamped with the originating method and request so receivers can route it.
   */
  protected void sendBroadCastIntent(ServiceIntentData serviceIntentData,
                                     WebServiceResponse webServiceResponse) {
    if (webServiceResponse != null) {
      Intent localIntent = new Intent(IntentServiceHelper.ACTION);
      // These fields are written before putExtra, so the broadcast carries them.
      webServiceResponse.method = serviceIntentData.method;
      webServiceResponse.serviceIntentData = serviceIntentData;
      localIntent.putExtra("data", webServiceResponse);

      // The broadcast is local, so only receivers inside this app registered for ACTION get it.
      LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
  }

  /**
   * Fetches the value of the given key.
   *
   * @param tag     the key of the requested data
   * @param mapData the request map
   * @return the value corresponding to the given RequestTag
   */
  protected Object getHashMapVal(RequestTag tag, HashMap<RequestTag, Object> mapData) {
    // Returns null for a missing tag; the (int) and (boolean) casts in callers then throw a
    // NullPointerException when unboxing, while the "" + concatenations turn a missing value into
    // the text "null".
    return mapData.get(tag);
  }

  /**
   * Fetches info for app settings.
   *
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse callGetHomeScreenSettings() {
    return WebServiceGateway.getInstance().getHomeScreenSettings(this);
  }

  /**
   * Fetches the Consumer Profile data.
   *
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse callGetConsumerProfile() {
    return WebServiceGateway.getInstance().getConsumerProfile(this);
  }

  /**
   * Fetches a list of all exiting credit cards for a consumer profile.
   *
   * @return {@link WebServiceResponse} object with the credit cards
   */
  protected WebServiceResponse callGetConsumerCreditCards() {
    return WebServiceGateway.getInstance().getConsumerCreditCards(this);
  }

  /**
   * Saves a credit card to a consumer's profile.
   *
   * @param map
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callSaveCreditCard(HashMap map) {
    NewCreditCard newCreditCard = (NewCreditCard) getHashMapVal(RequestTag.NewCreditCard, map);
    return WebServiceGateway.getInstance().saveCreditCard(this, newCreditCard);
  }

  /**
   * Updates the default (primary) credit card for a consumer.
   *
   * @param map
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateDefaultCreditCard(HashMap map) {
    // The map value must be a boxed Integer; a String or Long here throws ClassCastException.
    int consumerPaymentTypeID = (int) getHashMapVal(RequestTag.ConsumerPaymentTypeID, map);
    return WebServiceGateway.getInstance().updateDefaultCreditCard(this, consumerPaymentTypeID);
  }

  /**
   * Inserts a business from consumer into a consumer's Every Where Network.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callInsertBusinessFromConsumer(HashMap requestMap) {
    BusinessDetails businessDetailsInput
            = (BusinessDetails) getHashMapVal(RequestTag.BusinessDetails, requestMap);

    // The business is enriched with Google data before it is sent, so the lookup's latency is
    // added to this insert.
    collectGoogleBusinessInfo(businessDetailsInput);
    //TODO: hndle WebServiceResponse here
    return WebServiceGateway.getInstance().insertBusinessFromConsumer(this, businessDetailsInput);
  }

  /**
   * Inserts a business from consumer into a consumer's Every Where Network.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callInsertBusinessFromConsumerWithSalesSiteID(HashMap requestMap) {
    BusinessDetails businessDetailsInput
            = (BusinessDetails)getHashMapVal(RequestTag.BusinessDetails, requestMap);

    // Same enrichment as callInsertBusinessFromConsumer, so the inserted record carries the Google
    // address, rating and IDs when they are found.
    collectGoogleBusinessInfo(businessDetailsInput);
    return WebServiceGateway.getInstance().insertBusinessFromConsumerWithSalesSiteID(this, businessDetailsInput);
  }

  /**
   * Gets a list of all the pending and unexpired appointments for a consumer's profile.
   *
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callGetAppointmentsByConsumerProfileID() {
    return WebServiceGateway.getInstance().getAppointmentsByConsumerProfileID(this);
  }

  /**
   * Adds a specific business to a consumer's profile.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callInsertBusinessIntoConsumerNetwork(HashMap requestMap) {
    // Concatenation accepts the sales site ID as either an Integer or a String, unlike callers
    // that cast to int.
    String salesSiteId = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance()
                 .insertBusinessIntoConsumerNetwork(this, salesSiteId);
  }

  /**
   * Update the statuses of pending appointments or all appointments after they expire.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateAppointmentStatusByAppointmentID(HashMap requestMap) {
    int appointmentID = (int) getHashMapVal(RequestTag.AppointmentID, requestMap);
    int appointmentStatusID = (int) getHashMapVal(RequestTag.AppointmentStatusID, requestMap);
    return WebServiceGateway.getInstance().updateAppointmentStatusByAppointmentID(
        this, appointmentID, appointmentStatusID);
  }

  /**
   * Reschedule a specific appointment.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callRescheduleAppointmentByAppointmentID(HashMap requestMap) {
    int appointmentID = (int) getHashMapVal(RequestTag.AppointmentID, requestMap);
    return WebServiceGateway.getInstance().rescheduleAppointmentByAppointmentID(
        this, appointmentID);
  }

  /**
   * Gets all messages for consumer.
   *
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callGetAllMessagesForConsumer() {
    return WebServiceGateway.getInstance().getAllMessagesForConsumer(this);
  }

  /**
   * Inserts a new message from a consumer.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callInsertMessageFromConsumer(HashMap requestMap) {
    String salesSiteId = "" + getHashMapVal(RequestTag.SalesSiteId,requestMap);
    String message = (String) getHashMapVal(RequestTag.Message, requestMap);
     return WebServiceGateway.getInstance().insertMessageFromConsumer(
         this, message, salesSiteId);
  }

  /**
   * Deletes the parent or child message and updates all messages of the same thread as read.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callDeleteMessage(HashMap requestMap) {
    int messageId = (int) getHashMapVal(RequestTag.MessageId, requestMap);
    return WebServiceGateway.getInstance().deleteMessage(this, messageId);
  }

  /**
   * Deletes parent and all child messages.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callDeleteConversation(HashMap requestMap) {
    int messageId = (int) getHashMapVal(RequestTag.MessageId, requestMap);
    return WebServiceGateway.getInstance().deleteConversation(this, messageId);
  }

  /**
   * Fetches the details of a successfully checked in business.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callSelectBusinessDetails(HashMap requestMap) {
    // Here SalesSiteId must be an Integer, while the string-building callers accept either type,
    // so the caller's choice of type matters per method.
    int salesSiteId = (int) getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getSelectBusinessDetails(this, salesSiteId);
  }

  /**
   * Gets all the open availability time slots for a particular appointment
   * when creating a new appointment.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callGetAvailableAppointments(HashMap requestMap) {
    String AppointmentDate = (String) getHashMapVal(RequestTag.AppointmentDate, requestMap);
    String StaffMemberUserID = (String) getHashMapVal(RequestTag.StaffMemberUserID, requestMap);
    String SalesSiteID = "" +getHashMapVal(RequestTag.SalesSiteId, requestMap);
    String BusinessLocationServiceID = (String) getHashMapVal(RequestTag.BusinessLocationServiceID, requestMap);
    return WebServiceGateway.getInstance().getAvailableAppointments(this, AppointmentDate,
        StaffMemberUserID, SalesSiteID, BusinessLocationServiceID);
  }

  /**
   * Fetches a specific BeveryWare business from a given business google id.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with business details
   */
  protected WebServiceResponse callGetBusinessDetailsByGoogleID(HashMap requestMap) {
    String googlePlaceId = (String) getHashMapVal(RequestTag.GoogleID, requestMap);
    return WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(this, googlePlaceId);
  }

  /**
   * Fetches a list of a specific BeveryWare business' services.
   *
   * <p>This is used on the Request an Appointment screen.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with list of appointment parameters data
   */
  protected WebServiceResponse callGetAppointmentParameters(HashMap requestMap) {
    String salesSiteID = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getAppointmentParameters(this, salesSiteID);
  }

  /**
   * Deletes a business from a consumer's Every Where Network(TM).
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callDeleteBusinessFromConsumerNetwork(HashMap requestMap) {
    String salesSiteID = ""+getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().deleteBusinessFromConsumer(this, salesSiteID);
  }

  /**
   * Gets a list of information (name, lat, lng) and deals available for businesses in the
   * consumer's Everywhere Network(TM).
   *
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callGetBusinessesInConsumerNetwork() {
    return WebServiceGateway.getInstance().getBusinessesInConsumerNetwork(this);
  }

  /**
   * Update the statuses of running late update fon their respective appointments.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateAppointmentStatusByAppointmentID_RunningLate(HashMap requestMap) {
    int appointmentID = (int) getHashMapVal(RequestTag.AppointmentID, requestMap);
    String modifyTime = (String) getHashMapVal(RequestTag.ModifyTime, requestMap);
    return WebServiceGateway.getInstance()
            .updateAppointmentStatusByAppointmentID_RunningLateResponse(this, appointmentID, modifyTime);
  }

  /**
   * Gets the Terms And Conditions (TermsAndConditionsDTO).
   *
   * @return {@link WebServiceResponse} object with TermsAndConditionsDTO data
   */
  protected WebServiceResponse callGetTermsAndConditions() {
    return WebServiceGateway.getInstance().getGetTermsAndConditionsResponse(this);
  }

  /**
   * Gets a list of all the states.
   *
   * @return {@link WebServiceResponse} object with statesdata data
   */
  protected WebServiceResponse callGetStates() {
    return WebServiceGateway.getInstance().getAllStatesInfo(this);
  }

  /**
   * Inserts an appointment for a business location and service that the user has
   * added to their Everywhere Network(TM).
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object wih action status
   */
  protected WebServiceResponse callInsertAppointment(HashMap requestMap) {
    String salesSiteId = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    String staffUserId = (String) getHashMapVal(RequestTag.StaffMemberUserID, requestMap);
    String serviceId = (String) getHashMapVal(RequestTag.BusinessLocationServiceID, requestMap);
    String date = (String) getHashMapVal(RequestTag.AppointmentDate, requestMap);
    String startTime = (String) getHashMapVal(RequestTag.AppointmentStartTime, requestMap);
    String duration = (String) getHashMapVal(RequestTag.AppointmentDuration, requestMap);
    String notes = (String) getHashMapVal(RequestTag.Notes, requestMap);

    return WebServiceGateway.getInstance().setInsertAppointment(
        this, salesSiteId, staffUserId, serviceId, date, startTime, duration, notes);
  }

  /**
   * Update the settings information for a consumer.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateConsumerSettings(HashMap requestMap) {
    ConsumerProfile consumerProfile = (ConsumerProfile) getHashMapVal(RequestTag.ConsumerProfile,
                                                                      requestMap);
    return WebServiceGateway.getInstance().updateConsumerSettings(this, consumerProfile);
  }

  /**
   * Consumer uploads their contacts and we check to see if any of these contacts are consumers.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with list of beveryware consumer contact data
   */
  protected WebServiceResponse callGetConsumerContacts(HashMap requestMap) {
    String phoneList = (String) getHashMapVal(RequestTag.PhoneList, requestMap);
    return WebServiceGateway.getInstance().getBeveryWareContactList(this, phoneList);
  }

  /**
   * Updates the consumer profile information.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateConsumerProfile(HashMap requestMap) {
    ConsumerProfile consumerProfile =
        (ConsumerProfile) getHashMapVal(RequestTag.ConsumerProfile, requestMap);
    return WebServiceGateway.getInstance().updateConsumerProfile(this, consumerProfile);
  }

  /**
   * Gets all of a specific businesses' deals.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with list of business deals data
   */
  protected WebServiceResponse callGetDailyDealBySalesSiteID(HashMap requestMap) {
    int salesSiteID = (int) getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getDailyDealBySalesSiteID(this, salesSiteID);
  }

  /**
   * Gets a list of all of the deals for a specific deal category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with list of deal category data
   */
  protected WebServiceResponse callGetDailyDeals(HashMap requestMap) {
    int dealCategoryID = (int) getHashMapVal(RequestTag.DealCategoryID, requestMap);
    return WebServiceGateway.getInstance().getDailyDeals(this, dealCategoryID);
  }

  /**
   * Gets the details for a specific deal.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with deal data
   */
  protected WebServiceResponse callGetDailyDealBySalesSiteId(HashMap requestMap) {
    int salesSiteId = (int) getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getDailyDealBySalesSiteId(this, salesSiteId);
  }

  /**
   * Gets all of the consumer's purchased deals.
   *
   * @return {@link WebServiceResponse} object with deal data
   */
  protected WebServiceResponse callGetMyDeals() {
    return WebServiceGateway.getInstance().getMyDeals(this);
  }

  /**
   * Fetches the details for a specific deal.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with deal details data
   */
  protected WebServiceResponse callGetDailyDealDetails(HashMap requestMap) {
    int dealID = (int) getHashMapVal(RequestTag.DealID, requestMap);
    return WebServiceGateway.getInstance().getDailyDealDetails(this, dealID);
  }

  /**
   * Gets the coupon details for a purchased deal.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with deal coupon data
   */
  protected WebServiceResponse callGetDailyDealCoupon(HashMap requestMap) {
    int dealID = (int) getHashMapVal(RequestTag.DealID, requestMap);
    return WebServiceGateway.getInstance().getDailyDealCoupon(this, dealID);
  }

  /**
   * Purchases a specific business' deal.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callPurchaseDailyDeal(HashMap requestMap) {
    DailyDeals dailyDeals = (DailyDeals) getHashMapVal(RequestTag.DailyDeals, requestMap);
    String dealClaimedDate = (String) getHashMapVal(RequestTag.DealClaimedDate, requestMap);
    return WebServiceGateway.getInstance()
        .purchaseDailyDeal(this, dailyDeals, dealClaimedDate);
  }

  /**
   * Gets the new messages for a consumer.
   *
   * @return {@link WebServiceResponse} object with list of message data
   */
  protected WebServiceResponse callGetNewMessagesForConsumer() {
    return WebServiceGateway.getInstance().getNewMessagesForConsumer(this);
  }

  /**
   * Updates that a message has been read.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateMessageAsRead(HashMap requestMap) {
    int messageID = (int) getHashMapVal(RequestTag.MessageId, requestMap);
    return WebServiceGateway.getInstance().updateMessageAsRead(this, messageID);
  }

  /**
   * Gets message threads for a particular consumer.
   *
   * @return {@link WebServiceResponse} object with list of message data
   */
  protected WebServiceResponse callGetMessagesForConsumer_ByBusiness(HashMap requestMap) {
    String salesSiteID = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getMessagesForConsumer_ByBusiness(this, salesSiteID);
  }

  /**
   * Gets contacts from a specific business.
   *
   * @return {@link WebServiceResponse} object with list of contact data
   */
  protected WebServiceResponse callGetContactsFromBusiness(HashMap requestMap) {
    // The explicit Integer cast makes a String SalesSiteId throw ClassCastException, even though
    // the result is turned into text.
    String salesSiteID = "" + (Integer) getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getContactsFromBusiness(this, salesSiteID);
  }


  /**
   * Uploads the user's profile image to the beveryware servers.
   *
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse updateConsumerAvatar(HashMap requestMap) {
    String fileName = (String) getHashMapVal(RequestTag.fileName, requestMap);
    String avatarImage = (String) getHashMapVal(RequestTag.AvatarImage, requestMap);

    return WebServiceGateway.getInstance().updateConsumerAvatar(this, fileName, avatarImage);
  }

  /**
   * Checks a consumer into a particular business location.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with checkin detail data
   */
  protected WebServiceResponse callInsertBusinessCheckInFromConsumer(HashMap requestMap) {
    String salesSiteID = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    String notes = (String) getHashMapVal(RequestTag.Notes, requestMap);
    // Both flags must be present as Booleans; a missing one throws a NullPointerException when
    // unboxed.
    boolean isFacebook = (boolean) getHashMapVal(RequestTag.IsFacebook, requestMap);
    boolean isGoogle = (boolean) getHashMapVal(RequestTag.IsGoogle, requestMap);
    return WebServiceGateway.getInstance().insertBusinessCheckInFromConsumer(
        this, salesSiteID, notes, isFacebook, isGoogle);
  }

  /**
   * Gets a list of all of the businesses in the BeveryWare system.
   *
   * <p>
   * This service does not require authentication.
   * </p>
   *
   * The list of business is used to display the "suggest" businesses list on the Universe home
   * screen.
   *
   */
  protected WebServiceResponse callGetBusinessesForConsumerExperience() {
    return WebServiceGateway.getInstance().getBusinessesForConsumerExperience(this);
  }

  /**
   * Get the categories and category share data for a consumer.
   *
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callGetUniverseCategoriesByConsumerProfileID() {
    return WebServiceGateway.getInstance().getUniverseCategoriesByConsumerProfileID(this);
  }

  /**
   * Get the businesses linked to a universe category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callGetBusinessesInUniverseCategory(HashMap requestMap) {
    int universeCategoryID = (int) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    return WebServiceGateway.getInstance().getBusinessesInUniverseCategory(this, universeCategoryID);
  }

  /**
   * Creates a consumer owned universe category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callInsertNewUniverseCategoryByConsumerProfileID(HashMap requestMap) {
    String categoryName = (String) getHashMapVal(RequestTag.CategoryName, requestMap);
    return WebServiceGateway.getInstance().insertNewUniverseCategoryByConsumerProfileID(this, categoryName);
  }

  /**
   * Deletes a business from a universe category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callRemoveBusinessFromUniverseCategory(HashMap requestMap) {
    String salesSiteID = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    // UniverseCategoryID is cast to String here, but other universe-category calls cast it to int,
    // so one map value cannot serve both.
    String universeCategoryID = (String) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    return WebServiceGateway.getInstance().removeBusinessFromUniverseCategory(this, salesSiteID,
            universeCategoryID);
  }

  /**
   * Deletes a universe category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callRemoveUniverseCategory(HashMap requestMap) {
    int universeCategoryID = (int) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    return WebServiceGateway.getInstance().removeUniverseCategory(this, universeCategoryID);
  }

  /**
   * Renames a universe category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callRenameUniverseCategory(HashMap requestMap) {
    String categoryName = (String) getHashMapVal(RequestTag.CategoryName, requestMap);
    int universeCategoryID = (int) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    return WebServiceGateway.getInstance().renameUniverseCategory(this,
            categoryName,
            universeCategoryID);
  }

  /**
   * Shares a universe category.
   *
   * There will be a WebServiceResponse for each consumer that
   * the universe category was shared with.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callShareUniverseCategory(HashMap requestMap) {
    int universeCategoryID = (int) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    int sharedConsumerProfileID = (int) getHashMapVal(RequestTag.SharedConsumerProfileID, requestMap);
    String comments = (String) getHashMapVal(RequestTag.Comments, requestMap);
    return WebServiceGateway.getInstance().shareUniverseCategory(this, universeCategoryID,
            sharedConsumerProfileID, comments);
  }

  /**
   * Updates a specific business to a universe category.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateBusinessToNewUniverseCategory(HashMap requestMap) {
    int universeCategoryID_old = (int) getHashMapVal(RequestTag.UniverseCategoryID_old, requestMap);
    int universeCategoryID = (int) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    String salesSiteID = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().updateBusinessToNewUniverseCategory(this,
            universeCategoryID_old, universeCategoryID, salesSiteID);
  }

  /**
   * Re-orders universe category sort.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object with action status
   */
  protected WebServiceResponse callUpdateUniverseCategorySortOrder(HashMap requestMap) {
    int universeCategoryID = (int) getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    int sortOrder = (int) getHashMapVal(RequestTag.SortOrder, requestMap);
    return WebServiceGateway.getInstance().updateUniverseCategorySortOrder(this, universeCategoryID,
            sortOrder);
  }

  /**
   * Gets all the existing deal categories.
   *
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse callGetDealCategories() {
    return WebServiceGateway.getInstance().getDealCategories(this);
  }

  /**
   * Gets the google info for a rating and phone number.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse fillGoogleInfo(HashMap requestMap) {
    ArrayList<AppointmentFilterDetails> appointmentFilterDetailsArray
            = (ArrayList<AppointmentFilterDetails>) getHashMapVal(RequestTag.AppointmentFilterDetails, requestMap);

    GooglePlaceInfo googleInfo;

    // A missing AppointmentFilterDetails entry makes this loop throw a NullPointerException,
    // unlike fillUPGoogleInfo, which returns an empty response for a missing list.
    for (AppointmentFilterDetails appointmentFilterDetails : appointmentFilterDetailsArray) {
      for (AppointmentDetailsData detail : appointmentFilterDetails.getAppointmentDetailsData()) {
        // Each appointment triggers its own Google place lookup, so the cost grows with the total
        // number of appointments across all filters.
        googleInfo = new GooglePlaceInfo(this);
        GoogleBusinessDetails gbDetails = googleInfo.getGooglePlace(detail.getBusinessGoogleReference());

        // A failed lookup leaves that appointment's rating and phone number as they were, and the
        // loop moves on to the next appointment.
        if (gbDetails != null) {
          detail.setBusinessRating(gbDetails.getBusinessRating());
          detail.setBusinessPhoneNumber(gbDetails.getBusinessPhoneNumber());
        }
      }
    }

    // The same list instance is returned, with its details changed in place.
    return new WebServiceResponse(appointmentFilterDetailsArray);
  }

  /**
   * Fills the google business details for an UP businesses.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse fillUPGoogleInfo(HashMap requestMap) {
    ArrayList<BusinessDetails> businessDetailsList
            = (ArrayList<BusinessDetails>) getHashMapVal(RequestTag.BusinessDetails, requestMap);

    // A missing list gives an empty response instead of an exception.
    if (businessDetailsList == null) {
      return new WebServiceResponse();
    }

    for (int i = 0; i < businessDetailsList.size(); i++) {
      collectGoogleBusinessInfo(businessDetailsList.get(i));
    }

    return new WebServiceResponse(businessDetailsList);
  }

  /**
   * Collects all the google information for a businesses.
   *
   * @param businessDetails
   * @return true if google details were found for the business
   */
  private boolean collectGoogleBusinessInfo(BusinessDetails businessDetails) {
    // Blocking lookup; it is fine here only because IntentService runs each request on its worker
    // thread.
    GooglePlaceInfo googleInfo;

    googleInfo = new GooglePlaceInfo(this);
    GoogleBusinessDetails gbDetails = googleInfo
            .getGooglePlace(
                    businessDetails.getBusinessGoogleReference());
    // When no Google place is found, the business is left untouched and the caller receives false;
    // both insert paths ignore that result and send the business as it is.
    if (gbDetails != null) {
      businessDetails.setBusinessAddress(gbDetails
                                                 .getBusinessAddress());
      businessDetails.setBusinessRating(gbDetails
                                                .getBusinessRating());
      businessDetails.setBusinessPhoneNumber(gbDetails
                                                     .getBusinessPhoneNumber());
      businessDetails.setBusinessGoogleID(gbDetails
                                                  .getBusinessGoogleID());
      businessDetails.setBusinessTypes(gbDetails
                                               .getBusinessTypes());
      businessDetails.setBusinessWebsite(gbDetails
                                                 .getBusinessWebsite());
      businessDetails.setBusinessState(gbDetails
                                               .getBusinessState());
      businessDetails.setBusinessZipCode(gbDetails
                                                 .getBusinessZipCode());

      // Only the first photo entry becomes the logo; a null or empty photo list leaves any
      // existing logo in place.
      if (gbDetails.getBusinessPhotoData() != null) {
        if (gbDetails.getBusinessPhotoData().size() > 0) {
          businessDetails.setBusinessLogo(gbDetails
                                                  .getBusinessPhotoData()
                                                  .get(0));
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Gets the business list for the next page.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse getNextPageBusinessList(HashMap requestMap) {

    GoogleSearchDetailsInfo googleSearchDetailsInfo;
    googleSearchDetailsInfo
            = (GoogleSearchDetailsInfo) getHashMapVal(RequestTag.GoogleSearchDetailsInfo, requestMap);

    GoogleBusiness googleBusiness = GoogleBusiness.getInstance();
    // The incoming paging info is replaced by the result, so the returned object carries the state
    // for the following page; it may come back null.
    googleSearchDetailsInfo = googleBusiness.getNextPageBusinessList(this,
            googleSearchDetailsInfo);

    // The network list is fetched on every page so each page of Google results gets its in-network
    // businesses marked; if that call fails, the page is still returned, just unmarked.
    WebServiceResponse businesses = callGetBusinessesInConsumerNetwork();

    if (businesses.getResponseStatus()) {
      if (googleSearchDetailsInfo != null) {
        updateBusinessDetails(googleSearchDetailsInfo
                                      .getGoogleBusinessDetails(),
                              businesses.getListData());
      }
    }

    return new WebServiceResponse(googleSearchDetailsInfo);
  }

  /**
   * Gets the business list for the search query.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse getBusinessListByNearBySearch(HashMap requestMap) {

    String keyWord
            = (String) getHashMapVal(RequestTag.KeyWord, requestMap);
    String currentLocation
            = (String) getHashMapVal(RequestTag.CurrentLocation, requestMap);
    // valueOf throws IllegalArgumentException when the RankBy entry is absent or its text matches
    // no RankBy constant exactly, including case, so the caller must put the constant's exact name
    // in the map.
    GoogleBusiness.RankBy rankBy = GoogleBusiness.RankBy.valueOf((String) getHashMapVal(RequestTag.RankBy, requestMap));
    String searchTypes
            = (String) getHashMapVal(RequestTag.SearchTypes, requestMap);

    GoogleBusiness googleBusiness = GoogleBusiness.getInstance();

    Log.d("intentservicehelper"," currentLocation- "+currentLocation);

    GoogleSearchDetailsInfo googleSearchDetailsInfo = googleBusiness
            .getBusinessListByNearBySearch(this, keyWord,
                                           currentLocation,
                                           rankBy, searchTypes);

    WebServiceResponse businesses = callGetBusinessesInConsumerNetwork();

    // Unlike the next-page variant, a null search result is not checked here, so a successful
    // network call with a null googleSearchDetailsInfo throws a NullPointerException.
    if (businesses.getResponseStatus()) {
      updateBusinessDetails(googleSearchDetailsInfo.getGoogleBusinessDetails(),
                            businesses.getListData());
    }

    return new WebServiceResponse(googleSearchDetailsInfo);
  }

  /**
   * Marks the google businesses that are also in the consumer's network and sets their sales site id.
   */
  private void updateBusinessDetails(ArrayList<BusinessDetails> businessdetails,
                                     ArrayList<EverywareBusinessDetails> everywareBusinesses) {
    // Either list being null leaves the Google results unchanged.
    if (everywareBusinesses != null) {
      if (businessdetails != null) {
        for (BusinessDetails businessDTO : businessdetails) {
          for (EverywareBusinessDetails everywareBusiness : everywareBusinesses) {
            // Matching is by Google ID, ignoring case; a business whose Google ID is null throws a
            // NullPointerException here, and when several network entries match, the last one's
            // sales site ID wins.
            if (businessDTO.getBusinessGoogleID().equalsIgnoreCase(
                everywareBusiness.getBusinessGoogleID())) {
              businessDTO.setBusinessAsEveryware();
              businessDTO.setBusinessSalesSiteID(everywareBusiness
                                                         .getBusinessSalesSiteID());
            }
          }
        }

      }
    }
  }

  /**
   * Gets the external links for a business.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse callGetExternalLinksForBusiness(HashMap requestMap) {
    int salesSiteID = (int) getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getExternalLinkForBusiness(this, salesSiteID);
  }

  /**
   * Gets the free form nodes for a business.
   *
   * @param requestMap
   * @return {@link WebServiceResponse} object
   */
  protected WebServiceResponse callGetFreeFormNodesForBusiness(HashMap requestMap) {
    int salesSiteID = (int) getHashMapVal(RequestTag.SalesSiteId, requestMap);
    return WebServiceGateway.getInstance().getFreeFormNodesForBusiness(this, salesSiteID);
  }

  protected WebServiceResponse callInsertBusinessesIntoUniverseCategories(HashMap requestMap) {
    String salesSiteID = "" + getHashMapVal(RequestTag.SalesSiteId, requestMap);
    // Concatenation accepts either an Integer or a String category ID.
    String universeCategoryID = "" + getHashMapVal(RequestTag.UniverseCategoryID, requestMap);
    return WebServiceGateway.getInstance().insertBusinessesIntoUniverseCategories(this, salesSiteID,
            universeCategoryID);
  }


  protected WebServiceResponse callGetSalesSiteIDByPlaceID(HashMap requestMap) {
    // A missing name or ID is sent as the text "null" rather than failing.
    String placeName = "" + getHashMapVal(RequestTag.PlaceName, requestMap);
    String placeID = "" + getHashMapVal(RequestTag.PlaceID, requestMap);
    return WebServiceGateway.getInstance().getSalesSiteObjectByPlaceID(this, placeName, placeID);
  }

  protected WebServiceResponse callGetSalesSiteByBeacon(HashMap requestMap){
    ProximityTransmitterAttributes proximityTransmitterAttributes = (ProximityTransmitterAttributes) getHashMapVal(RequestTag.ProximityTransmitterAttributes, requestMap);
    return WebServiceGateway.getInstance().getSalesSiteObjectByBeacon(this, proximityTransmitterAttributes);
  }

  /**
   * All possible Keys (constants) that can be set in the request map.
   *
   */
  public enum RequestTag {
    Request_from,
    SalesSiteId,
    MessageId,
    consumerProfileId,
    ConsumerProfile,
    NewCreditCard,
    ConsumerPaymentTypeID,
    GoogleID,
    ModifyTime,
    BusinessDetails,
    AppointmentID,
    AppointmentStatusID,
    Message,
    AppointmentDate,
    StaffMemberUserID,
    BusinessLocationServiceID,
    AppointmentStartTime,
    AppointmentDuration,
    Notes,
    PhoneList,
    DealID,
    DailyDeals,
    DealClaimedDate,
    PaymentTypeID,
    IsFacebook,
    IsGoogle,
    AppointmentDetails,
    AvatarImage,
    fileName,
    AppointmentFilterDetails,
    DealCategoryID,
    GoogleSearchDetailsInfo,
    KeyWord,
    CurrentLocation,
    RankBy,
    SearchTypes,
    UniverseCategoryID,
    CategoryName,
    SharedConsumerProfileID,
    Comments,
    UniverseCategoryID_old,
    SortOrder,
    PlaceName,
    ProximityTransmitterAttributes, PlaceID
    //TODO: put these alphabetically

  }

}
