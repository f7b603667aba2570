/*
 * Shows the detail screen for one business or appointment, taken from the fragment arguments, and
 * keeps it current from three sources. Data from the arguments is drawn at once. Google Places
 * data (address, hours, photos, rating) is merged into businessDetails on a background thread. A
 * lookup by Google ID brings the app's own data (sales site id, claimed state, check-in count),
 * and a non-zero sales site id from it starts the requests for selected details, daily deals,
 * external links and the app's own reviews. Service results come back through
 * onSuccessDataReceived. The flags isForCheckIn and isShareAppointment carry a pending check-in or
 * share choice from one callback to the next.
 */
package com.lannolor.beveryware.business_details;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.new_deals.NewFullDealsBySalesSiteIdFragment;
import com.lannolor.beveryware.rateExperience.RateYourExperience;
import com.lannolor.beveryware.universe.AddToMyUniverse;
import com.lannolor.beveryware.universe.UniverseListViewFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.pojo.OpeningHours;
import com.lannolor.services.pojo.SelectedEverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Fills the inherited screen through its setter and hide methods and answers its click hooks; as
 * the BEDialog listener it also receives the share-sheet choices.
 */
public class BusinessDetailsFullFragment extends BusinessDetailScreenViewController implements BEDialog.DialogItemClickListener{

    /**
     * The business on screen. getIntentData reassigns it from the arguments each time it runs,
     * Google Places data and the lookup by Google ID write into it, and assignToViewsAfterPush
     * replaces it outright.
     */
    private BusinessDetails businessDetails = null;
    /**
     * Stays null until Google Places answers, and a null answer resets it to null; photos and the
     * merging of reviews depend on it.
     */
    private GoogleBusinessDetails googleBusinessDetails = null;
    /**
     * Stays null until the deal list arrives, so taps on the deals row do nothing before then.
     */
    private ArrayList<DailyDeals> dailyDeals;
    /**
     * Set only when a check-in has to wait for the lookup by Google ID to learn the sales site id;
     * whichever callback acts on it clears it first.
     */
    private boolean isForCheckIn;
    /**
     * Read by doReaction to pick appointment text or business text for Email and SMS.
     */
    private boolean isShareAppointment;

    /**
     * The key is the simple class name, the same key getIntentData reads back.
     */
    public static Fragment createFragment(BusinessDetails businessDetails) {
        Fragment fragment = new BusinessDetailsFullFragment();
        Bundle args = new Bundle();
        args.putParcelable(BusinessDetails.class.getSimpleName(), businessDetails);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected String setActionHeader() {
        // getIntentData runs first and reloads businessDetails as a side effect, so the
        // appointment title appears only when the arguments hold an AppointmentDetailsData.
        return getIntentData() && businessDetails instanceof AppointmentDetailsData ?
                "Appointment Detail" : "Business Detail";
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
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        // Handles the three methods this screen requests through the service; every other method,
        // and a lookup by Google ID with no check-in pending, goes to the superclass.
        switch (method) {
            case SelectBusinessDetails:
                gotSelectBusinessDetails((SelectedEverywareBusinessDetails) webServiceResponse.getData());
                break;

            case GetDailyDealBySalesSiteID_AllDeals:
                gotDailyDealList((ArrayList<DailyDeals>) webServiceResponse.getListData());
                break;

            // The sales site id from this lookup continues the pending check-in, or else the add
            // to the network.
            case GetBusinessDetailsByGoogleID:
                if (!isForCheckIn) {
                    super.onSuccessDataReceived(method, webServiceResponse);
                    break;
                }
                // Cleared before continuing so that later results of the same lookup go back to
                // the superclass.
                isForCheckIn = false;
                EverywareBusinessDetails gotEverywareBusinessDetails =  (EverywareBusinessDetails) webServiceResponse.getData();
                // A sales site id of 0 means the backend does not know the business;
                // gotBusinessDetailsByGoogleID then inserts it.
                gotBusinessDetailsByGoogleID(gotEverywareBusinessDetails.getBusinessSalesSiteID());
                break;

            default:
                super.onSuccessDataReceived(method, webServiceResponse);
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        switch (method) {
            // Failures of SelectBusinessDetails are ignored, so the screen keeps the data it
            // already has.
            case SelectBusinessDetails:
                break;
            default:
                super.onFailureDataReceived(method, webServiceResponse);
                break;
        }
    }

    @Override
    public void newArgumentReceived(boolean b, Bundle bundle) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_business_details_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the lookup each time the screen comes back, so check-in count, claimed state and
        // deals refresh. On first show it runs alongside the call from onActivityCreated, and each
        // result is applied as it arrives.
        callGetBusinessDetailsByGoogleID();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (continueNext()) {
            // Nothing is drawn or requested unless the arguments hold a business.
            if (getIntentData()) {
                initView(getView());
                if (businessDetails != null) {
                    callGetBusinessDetailsByGoogleID();
                    // Draws title, address and phone from the arguments right away; the Google
                    // Places result draws them again later.
                    setBusinessDetailsInfo();

                    getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());
                }
            }
        }
    }

    /**
     * Returns true only when arguments exist and hold a non-null BusinessDetails; as a side effect
     * it sets the field, to null when the key is missing.
     */
    private boolean getIntentData() {
        if(getArguments() != null) {
            businessDetails = getArguments().getParcelable(BusinessDetails.class.getSimpleName());
            return businessDetails != null;
        }

        return false;
    }

    private void getGooglePlacesData(final Context context, final String googlePlaceReference) {
        // doItBg fetches the place and copies its address, contact, location and rating into
        // businessDetails off the UI thread, before doAfter redraws on the UI thread.
        new BackgroundService(this) {

            private String businessLogo;

            @Override
            public Object doItBg(Object... params) {
                GoogleBusinessDetails googleBusinessDetailss = new GooglePlaceInfo(context).getGooglePlace(googlePlaceReference);
                if (googleBusinessDetailss != null) {
                    googleBusinessDetails = googleBusinessDetailss;
                    businessDetails.setBusinessAddress(googleBusinessDetails.getBusinessAddress());
                    businessDetails.setBusinessZipCode(googleBusinessDetails.getBusinessZipCode());
                    businessDetails.setBusinessState(googleBusinessDetails.getBusinessState());
                    businessDetails.setBusinessPhoneNumber(googleBusinessDetails.getBusinessPhoneNumber());
                    businessDetails.setBusinessWebsite(googleBusinessDetails.getBusinessWebsite());
                    businessDetails.setBusinessLocationLatitude(googleBusinessDetails.getBusinessLocationLatitude());
                    businessDetails.setBusinessLocationLongitude(googleBusinessDetails.getBusinessLocationLongitude());
                    businessDetails.setBusinessRating(googleBusinessDetails.getBusinessRating());

                }
                return googleBusinessDetailss;
            }

            @Override
            public void doAfter(Object response) {
                // Taking the result again means a null answer clears any Google details loaded
                // earlier.
                googleBusinessDetails = (GoogleBusinessDetails)response;
                if (googleBusinessDetails != null){
                    setBusinessUIDetails(googleBusinessDetails);
                    setBusinessDetailsInfo();
                    // The review request may also be waiting on the sales site id; this call and
                    // the one after the lookup by Google ID together make sure it is sent once.
                    getEverywareReviewsOnceKnown();
                }

                // Runs even when Google returned nothing, so the website row follows whatever
                // website businessDetails holds.
                checkWebsiteInfo();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The Google details the app's own reviews were last asked for, to be merged into. */
    private GoogleBusinessDetails everywareReviewsAskedFor;

    /**
     * Asks for the app's own reviews once for each Google details, when both those details and the
     * sales site id are known: either may arrive last.
     */
    private void getEverywareReviewsOnceKnown() {
        // Compares by identity, so a new Google details object, for example after a push reload,
        // asks again, while the same object never asks twice. A sales site id of 0 means it is not
        // known yet. Example: Places returns first with id 0 and is skipped; the lookup later sets
        // id 42 and calls again, which sends the request.
        if (googleBusinessDetails != null && googleBusinessDetails != everywareReviewsAskedFor && businessDetails.getBusinessSalesSiteID() != 0) {
            everywareReviewsAskedFor = googleBusinessDetails;
            getEverywareReviews(businessDetails.getBusinessSalesSiteID());
        }
    }

    private void getEverywareReviews(final int salesSiteId) {
        // Shows the progress dialog before the request and hides it when the result arrives.
        new BackgroundService(this){

            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway.getInstance().getBusinessReview(getActivity(), salesSiteId);
            }

            @Override
            public void doAfter(Object response) {
                WebServiceResponse webServiceResponse = (WebServiceResponse) response;
                hideProgressDialog();
                // Merges into whatever googleBusinessDetails holds when the answer arrives, which
                // can be a newer object than the one the request was made for.
                if (response != null && googleBusinessDetails != null){
                    ArrayList<GoogleReviews> googleReviews = (ArrayList<GoogleReviews>) webServiceResponse.getListData();
                    if (googleReviews != null) {
                        if (googleBusinessDetails.getBusinessReviewDatas() != null)
                            googleReviews.addAll(googleBusinessDetails.getBusinessReviewDatas());
                        googleBusinessDetails.setBusinessReviewDatas(googleReviews);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void reviewsLayoutClicked() {
        // googleBusinessDetails may still be null here if Google Places has not answered.
        startFragment("Reviews", getReviewFragment(businessDetails, googleBusinessDetails));
    }

    @Override
    protected void dealsLayoutClicked() {
        if(dailyDeals != null) {
            // Exactly one deal opens its detail screen; an empty list or two or more deals open
            // the list for the sales site id.
            if (dailyDeals.size() == 1)
                startFragment("Deal Detail", getDailyDealDetailsFragment(googleBusinessDetails, dailyDeals.get(0)));
            else startFragment("Daily deal list", NewFullDealsBySalesSiteIdFragment.createFragment(businessDetails.getBusinessSalesSiteID()));
        }
    }

    @Override
    protected void directionsLayoutClicked() {
        startMapViewFragment(businessDetails);
    }

    @Override
    protected void friendsLayoutClicked() {
        if (businessDetails != null) {
            startFragment("FriendList", FriendListFragment.createFragment(businessDetails.getBusinessSalesSiteID(), businessDetails));
        }
    }

    @Override
    protected void moreInformationClicked() {
        startFragment("More Information", getMoreInformationFragment(businessDetails.getMoreInformation()));
    }

    @Override
    protected void photosClicked() {
        // Photos come only from Google data, so a toast is shown until that data has arrived.
        if (googleBusinessDetails == null) {
            showToast("Whoops!", "No Photo Found.");
        } else{
            Fragment fragment = getPhotoFragment(businessDetails.getBusinessName(), googleBusinessDetails, businessDetails);
            startFragment("Photos", fragment);
        }
    }

    @Override
    protected void websiteClicked() {
        startFragment("Website Fragment", getWebViewFragment(businessDetails.getBusinessWebsite()));
    }

    private void checkWebsiteInfo(){
        if (businessDetails != null){
            // The website row is hidden when the website is null or empty and shown otherwise.
            if (businessDetails.getBusinessWebsite() != null && !businessDetails.getBusinessWebsite().isEmpty())
                hideWebsiteLayout(false);
            else hideWebsiteLayout(true);
        }
    }

    private void checkMoreInformationInfo(EverywareBusinessDetails everywareBusinessDetails){
        // Hides the More Information row when the text is empty; the text must not be null here.
        if (everywareBusinessDetails.getMoreInformation().isEmpty())
            hideMoreInformationLayout(true);
        else hideMoreInformationLayout(false);

    }

    private void checkFriendsGoHereCount(EverywareBusinessDetails everywareBusinessDetails){

        // A count of zero or less leaves the friends text as it already is.
        if (everywareBusinessDetails.getFriendsThatGoHereCount() > 0)
            setFriendsGoHereTxt(everywareBusinessDetails.getFriendsThatGoHereCount());

    }

    private void setBusinessUIDetails(GoogleBusinessDetails googleBusinessDetails) {
        // Uses the first Google photo as the header image when there is at least one.
        if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0)
            setBusinessImage(googleBusinessDetails.getBusinessPhotoData().get(0));
        setWorkingHourTxt(googleBusinessDetails.getTodayWorkingHours());
        setTotalWorkingTimeString(googleBusinessDetails);
        // setPriceSign
        if (googleBusinessDetails.getPriceLevel() != null)
            setBusinessPriceSignTxt(showPriceSign(Integer.parseInt(googleBusinessDetails.getPriceLevel())));
        //get the rating
        setReviewRatingBar(googleBusinessDetails.getBusinessRating());

        // The distance uses the Google coordinates, which doItBg also copied into businessDetails.
        setDirectionTxt(getMilesDistance(googleBusinessDetails));

    }

    private String getWorkingHour(GoogleBusinessDetails googleBusinessDetails){
        // Gives "Today's Hours 9:00A - 5:00P" for open "0900" and close "1700". With no open time
        // the result starts at " - ".
        String workingHour = "";

        if (googleBusinessDetails.getOpenTime() != null)
            workingHour = "Today's Hours " + formatWorkingTimeTo12Hours(googleBusinessDetails.getOpenTime());

        if (googleBusinessDetails.getCloseTime() != null)
            workingHour += " - " + formatWorkingTimeTo12Hours(googleBusinessDetails.getCloseTime());

        return workingHour;
    }

    private void setTotalWorkingTimeString(GoogleBusinessDetails googleBusinessDetails) {

        String totalWorkingTimeSheet = "";

        // One line per day that has a non-empty day name, such as "Monday 9:00A - 5:00P\n". A
        // missing time prints as 12:00A, because the formatter reads null as "0000".
        if (googleBusinessDetails.getOpeningHoursArrayList() != null) {

            for (int i = 0; i < googleBusinessDetails.getOpeningHoursArrayList().size(); i++) {
                OpeningHours openingHours = googleBusinessDetails.getOpeningHoursArrayList().get(i);
                if(openingHours.getWorkingDay() != null &&!openingHours.getWorkingDay().isEmpty()) {
                    totalWorkingTimeSheet += openingHours.getWorkingDay() + " " + formatWorkingTimeTo12Hours(openingHours.getOpenTime()) + " - "
                            + formatWorkingTimeTo12Hours(openingHours.getCloseTime()) + "\n";

                }
            }
        }

        setTotalWorkingHourTxt(totalWorkingTimeSheet);
    }

    private String getMilesDistance(BusinessDetails businessDetails) {
        // Below 1.00 the text is "less than 1"; otherwise it has one decimal, so 3.46 gives "3.5".
        // String.format uses the default locale, so the decimal mark can be a comma.
        double milesDestance = MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(),
                businessDetails.getBusinessLocationLongitude());
        if (milesDestance < 1.00)
            return "less than 1";
        else return String.format("%.1f", milesDestance);
    }

    private void setBusinessDetailsInfo(){

        String businessTitle;
        String businessAddress;
        String businessPhoneNumber;

        // An appointment shows its service as the title and puts the business name on its own line
        // above the address.
        if (businessDetails instanceof AppointmentDetailsData) {
            AppointmentDetailsData data= (AppointmentDetailsData) businessDetails;
            businessTitle = data.getService();
            businessAddress = businessDetails.getBusinessName() + "\n" + businessDetails.getBusinessAddress();
        } else {
            businessTitle = businessDetails.getBusinessName();
            businessAddress = businessDetails.getBusinessAddress();
        }

        // State and zip are appended only when non-empty, and neither may be null: "1 Main St"
        // with "CA" and "90001" gives "1 Main St, CA 90001".
        if (!businessDetails.getBusinessState().isEmpty())
            businessAddress = businessAddress + ", " +businessDetails.getBusinessState();
        if (!businessDetails.getBusinessZipCode().isEmpty())
            businessAddress = businessAddress +" "+businessDetails.getBusinessZipCode();

        businessPhoneNumber = businessDetails.getBusinessPhoneNumber();

        setBusinessTitle(businessTitle);
        setBusinessAddress(businessAddress);
        setBusinessPhoneNumberTxt(businessPhoneNumber);
    }

    private String formatWorkingTimeTo12Hours(String workingTimeIn24Hours) {

        String  timeIn12HoursFormat = "";

        if(workingTimeIn24Hours == null)
            workingTimeIn24Hours = "0000";

        // Parses the time as "HHmm", formats it as "h:mma", then drops the "M", so "1730" becomes
        // "5:30PM" and then "5:30P". An empty string, or one that fails to parse, returns "" after
        // the stack trace is printed.
        if(!workingTimeIn24Hours.isEmpty()) {
            SimpleDateFormat fm = new SimpleDateFormat("HHmm");
            try {
                timeIn12HoursFormat = (String) DateFormat.format("h:mma",fm.parse(workingTimeIn24Hours));
                    timeIn12HoursFormat = timeIn12HoursFormat.replace("M","");

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timeIn12HoursFormat;
    }


    private String showPriceSign(int priceLevel){
        String priceSign = "";
        // A level of zero or less gives an empty string.
        for (int i = 0; i<priceLevel; i++)
            priceSign += "$";

        return priceSign;
    }

    private void getSelectBusinessDetails(int salesSiteId) {
        // The result comes back to the SelectBusinessDetails case in onSuccessDataReceived, and a
        // failure is ignored there.
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method .SelectBusinessDetails);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
        startService(true,serviceIntentData);
    }

    private void gotSelectBusinessDetails(SelectedEverywareBusinessDetails selectEverywareBusinessDetails){
        // A null result keeps whatever selected details the business already had.
        if (selectEverywareBusinessDetails != null) {
            businessDetails.setEverywareBusinessDetails(selectEverywareBusinessDetails);
        }
    }

    private void bookAppointmentButtonSelection(EverywareBusinessDetails everywareBusinessDetails){
        // Appointments always get Call. Other businesses get Book only when they are claimed and
        // allow customers to book, and Call otherwise.
        if (businessDetails instanceof AppointmentDetailsData) {
            callToBook(businessDetails.getBusinessPhoneNumber());
        } else if (checkActionForBookAppointment(everywareBusinessDetails)){
            bookAppointment();
        } else callToBook(businessDetails.getBusinessPhoneNumber());
    }

    private boolean checkActionForBookAppointment(EverywareBusinessDetails everywareBusinessDetails){
        return everywareBusinessDetails != null && everywareBusinessDetails.isClaimed() && everywareBusinessDetails.isAllowCustToBook();
    }

    private void bookAppointment(){
        setCallOrBookBtn("Book");
        setCallOrBookBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment("Choose Options", getAddAppointmentChooseCategoryFragment(businessDetails.getBusinessSalesSiteID(), businessDetails));
            }
        });
    }

    private void callToBook(final String phoneNumber){
        setCallOrBookBtn("Call");
        // The number is taken when the button is set, so a later change to the business phone does
        // not reach this listener.
        setCallOrBookBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall(phoneNumber);
            }
        });
    }

    protected void checkGoogleBusiness(BusinessDetails businessDetails){
        // This one-argument form is the one the check-in path uses. Its result comes back to the
        // GetBusinessDetailsByGoogleID case in onSuccessDataReceived, which reads isForCheckIn.
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.GoogleID, businessDetails.getBusinessGoogleID());
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetails);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
    }

    private void getDailyDealList(int salesSiteId) {
        // A sales site id of 0 means the business is not in the backend, so no deals are
        // requested.
        if(salesSiteId != 0) {
            ServiceIntentData serviceIntentData = new ServiceIntentData();
            serviceIntentData.setMethod(IntentServiceHelper.Method.GetDailyDealBySalesSiteID_AllDeals);
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
            startService(false, serviceIntentData);
        }
    }

    private void gotDailyDealList(ArrayList<DailyDeals> dailyDeals){
        // The list must not be null, since its size is read at once.
        this.dailyDeals = dailyDeals;
        setDealTotalCountTxt(dailyDeals.size());
        setDailyDealsSubjectToUI(dailyDeals);
    }

    private void setDailyDealsSubjectToUI(ArrayList<DailyDeals> dailyDeals){
        // Only the first deal's subject is shown, as a summary.
        if(!dailyDeals.isEmpty()) {
            DailyDeals deals = dailyDeals.get(0);
            setDealSubjectTxt(deals.getDealSubject());
        }
    }

    public void doAction() {
        // Offers Email and SMS without the contacts option and marks the share as appointment
        // text.
        isShareAppointment = true;
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(false), this);
    }

    @Override
    public void onItemClick(BEDialog.DialogID id) {
        doReaction(id);
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDArr) {
        // getIntentData reloads businessDetails. Check In and Share Business are added whenever a
        // business is present; Book Appointment and Share Appointment only for appointments; Add
        // to My Network only when isEverywareBusiness() is false.
        if (getIntentData()) {
            dialogIDArr.add(BEDialog.DialogID.Check_In);
            if (businessDetails instanceof AppointmentDetailsData)
                dialogIDArr.add(BEDialog.DialogID.Book_Appointment);
            if (businessDetails instanceof AppointmentDetailsData)
                dialogIDArr.add(BEDialog.DialogID.Share_Appointment);
            dialogIDArr.add(BEDialog.DialogID.Share_Business);
            if (!businessDetails.isEverywareBusiness())
                dialogIDArr.add(BEDialog.DialogID.Add_to_My_Network);
        }
    }

    @Override
    public void OnMenuItemSelected(BEDialog.DialogID dialogID) {
        switch (dialogID){
            case Check_In:
                checkForCheckInCondition(businessDetails);
                break;
            case Share_Appointment:
                doAction(true);
                break;
            case Share_Business:
                doAction(false);
                break;
            case Book_Appointment:
                // Only appointments are routed to the booking flow here; otherwise the superclass
                // handles the item.
                if (businessDetails instanceof AppointmentDetailsData)
                    startFragment("Choose Options", getAddAppointmentChooseCategoryFragment(businessDetails.getBusinessSalesSiteID(), businessDetails));
                else super.OnMenuItemSelected(dialogID);
                break;
            case Add_to_My_Network:
                // Calls the two-argument form from the superclass, not the one-argument method
                // below, so isForCheckIn stays false and businessAdded opens no check-in.
                checkGoogleBusiness(businessDetails, false);
                break;
            default:super.OnMenuItemSelected(dialogID);
                break;
        }
    }

    /**
     * Email and SMS send appointment text when an appointment is being shared and business text
     * otherwise. Cancel does nothing.
     */
    private void doReaction(BEDialog.DialogID id) {
        switch (id){
            case Email:
                // Both the flag and the appointment type are needed. A plain business shared
                // through onShareClicked, which sets the flag, still sends business text.
                if (isShareAppointment && businessDetails instanceof AppointmentDetailsData){
                    sendEmail(getAppointmentText((AppointmentDetailsData) businessDetails));
                } else {
                    sendEmail(getBusinessText(businessDetails));
                }
                break;
            case SMS:
                if (isShareAppointment && businessDetails instanceof AppointmentDetailsData){
                    sendSMS(getAppointmentText((AppointmentDetailsData) businessDetails));
                } else {
                    sendSMS(getBusinessText(businessDetails));
                }
                break;
            case Your_Contacts:
                startContactFragment();
                break;
            case Cancel:
                break;
        }
    }

    public void doAction(boolean isShareAppointment) {
        // Offers Email and SMS without the contacts option; the flag decides which text doReaction
        // sends.
        this.isShareAppointment = isShareAppointment;
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(false),this);
    }

    private void startContactFragment(){
        Fragment fragment = new ContactFragment();
        Bundle arg = new Bundle();
        arg.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetails);
        fragment.setArguments(arg);
        startFragment("Contact", fragment);
    }

    private void startMapViewFragment(BusinessDetails businessDetails){
        startFragment("Map View", getMapViewFragment(businessDetails));
    }

    @Override
    protected void onCheckInClicked() {
        checkForCheckInCondition(businessDetails);
    }

    @Override
    protected void onShareClicked() {
        // Unlike the menu share, this sheet also offers the contacts picker.
        isShareAppointment = true;
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(true), this);
    }

    @Override
    protected void onReviewClicked() {
        RateYourExperience.getInstance().showRateExperienceDialog(getActivity(), this, businessDetails);
    }

    @Override
    protected void onAddBusinessClicked() {
        startFragment("Add To My Universe", getAddToMyUniverse(businessDetails));
    }

    private Fragment getAddToMyUniverse(BusinessDetails businessDetails){
        Fragment fragment = new AddToMyUniverse();
        Bundle arg = new Bundle();
        arg.putParcelable(AddToMyUniverse.AddToMyUniverseArgument.BusinessDetails.toString(), businessDetails);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected void onMessageClicked() {
        showMessage();
    }


    private void showMessage(){
        // The claimed flag comes from the lookup by Google ID; until that arrives, the value from
        // the arguments decides. The sales site id is passed as a string.
        if (businessDetails.isClaimed()) {
            MessagingChatList fragment = new MessagingChatList();
            Bundle arg = new Bundle();
            arg.putString(MessagingChatList.Arguments.SalesSiteId.toString(),
                    "" + businessDetails.getBusinessSalesSiteID());
            fragment.setArguments(arg);
            startFragment("Messaging_", fragment);
        } else showToast("We're sorry...","Business is currently not accepting messages.");
    }

    private ArrayList<BEDialog.DialogID> addItems(boolean contact) {
        // Items appear in a fixed order: Email, SMS, Your Contacts if asked for, then Cancel.
        ArrayList<BEDialog.DialogID> data = new ArrayList<>();
        data.add(BEDialog.DialogID.Email);
        data.add(BEDialog.DialogID.SMS);
        if (contact)
            data.add(BEDialog.DialogID.Your_Contacts);
        data.add(BEDialog.DialogID.Cancel);

        return data;
    }


    private void checkForCheckInCondition(BusinessDetails businessDetails) {

        // Both callers pass the field itself, so the parameter and this.businessDetails are the
        // same object. A business in the consumer network checks in straight away, one with a
        // known sales site id is inserted first, and one with neither waits for the lookup by
        // Google ID.
        if(isBusinessForCheckIn(businessDetails)) {
            if(businessDetails.isBusinessInConsumerNetwork()){
                startCheckInFragment(this.businessDetails);
            }
            else if(businessDetails.getBusinessSalesSiteID() != 0){
                insertBusiness(businessDetails);
                // The check-in opens without waiting for businessAdded; isForCheckIn is false on
                // this path, so businessAdded does not open a second one.
                startCheckInFragment(businessDetails);
            }
            else{
                // The flag has to be set before the request so that the response is sent to
                // gotBusinessDetailsByGoogleID.
                isForCheckIn = true;
                checkGoogleBusiness(businessDetails);
            }
        }
    }

    private void gotBusinessDetailsByGoogleID(int salesSiteId){
        // A sales site id of 0 inserts the business, and the check-in opens at once either way,
        // since isForCheckIn was already cleared.
        if (salesSiteId == 0)
            insertBusiness(businessDetails);
        else
            businessDetails.setBusinessSalesSiteID(salesSiteId);
        startCheckInFragment(businessDetails);
    }

    private boolean isBusinessForCheckIn(BusinessDetails businessDetails){
        // Returns false for a null business, a distance above 5.00, an hours difference below 8
        // from the last check-in, or any exception (whose stack trace is printed). Example:
        // distance 4.9 and difference 3 are refused; difference 9 is allowed. The time check is
        // skipped while the selected details have not arrived.
        boolean isBusinessForCheckIn = false;
        if (businessDetails != null) {
            try{
                if (MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(),
                        businessDetails.getBusinessLocationLongitude()) > 5.00) {
                    showToast("Close, but no cigar...", "You're not close enough to your destination to check in.");
                } else{
                    if (businessDetails.getEverywareBusinessDetails() != null) {
                        Log.d("inside check in condition ", "nulll-dif-" + Utils.getHoursDifference(businessDetails.getEverywareBusinessDetails().getMaxCheckIn()));

                        if (Utils.getHoursDifference(businessDetails.getEverywareBusinessDetails().getMaxCheckIn()) < 8) {
                            showToast("Hang on a sec...", "It looks like you're already checked in here. You can check in again next time you come back.");
                            return isBusinessForCheckIn;
                        }
                    }
                    isBusinessForCheckIn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isBusinessForCheckIn;
    }

    @Override
    protected void businessAdded(int salesSiteId) {
        // Called after an insert. It marks the business, stores its new id and shows the message
        // layout, and opens a check-in only when one is still pending.
        businessDetails.setBusinessAsEveryware();
        businessDetails.setBusinessSalesSiteID(salesSiteId);
        showMessageLayout();
        if(isForCheckIn){
            isForCheckIn = false;
            startFragment("Check In", getCheckInFragment(businessDetails));
        }
    }


    private void callGetBusinessDetailsByGoogleID(){
        // Calls the gateway directly instead of the service, so the result never passes through
        // onSuccessDataReceived. It returns null when the fragment has no activity.
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                return getActivity() != null ? WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(), businessDetails.getBusinessGoogleID()).getData() : null;
            }

            @Override
            public void doAfter(Object response) {
                if (response != null){
                    EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails)response;

                    setBusinessDetailsFromGetBusinessDetailsByGoogleID(everywareBusinessDetails);
                    // The friends count is stored on the business after the screen has already
                    // shown it.
                    businessDetails.setFriendsThatGoHereCount(everywareBusinessDetails.getFriendsThatGoHereCount());

                    // The push flag is static and shared with UniverseListViewFragment; only the
                    // first lookup after a push acts on it.
                    if(isFromPushNotification())
                         assignToViewsAfterPush(everywareBusinessDetails);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isFromPushNotification(){
        return UniverseListViewFragment.isFromPush;
    }

    private void assignToViewsAfterPush(EverywareBusinessDetails everywareBusinessDetails){
        // Clears the shared flag so later lookups do not replace the business again. The
        // replacement is the lookup result itself, so the values copied a moment earlier went to
        // the previous object. The screen is then redrawn and Google data is fetched for the new
        // business.
        UniverseListViewFragment.isFromPush = false;
        businessDetails  = everywareBusinessDetails;

        setBusinessDetailsInfo();
        getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());
    }

    private void setBusinessDetailsFromGetBusinessDetailsByGoogleID(EverywareBusinessDetails everywareBusinessDetails){
        // The views update from every lookup result. Requests that need the sales site id run only
        // when it is non-zero and repeat on each lookup, while the reviews still go out only once
        // per Google details object.
        enableAddBusinessLayout(everywareBusinessDetails.isBusinessInConsumerNetwork());
        checkFriendsGoHereCount(everywareBusinessDetails);
        checkMoreInformationInfo(everywareBusinessDetails);
        bookAppointmentButtonSelection(everywareBusinessDetails);
        setCheckInCountTxt(""+everywareBusinessDetails.getCheckInCount());
        businessDetails.setMoreInformation(everywareBusinessDetails.getMoreInformation());
        businessDetails.setClaimed(everywareBusinessDetails.isClaimed());
        int salesSiteId = everywareBusinessDetails.getBusinessSalesSiteID();
        if (salesSiteId != 0) {
            businessDetails.setBusinessSalesSiteID(salesSiteId);
            businessDetails.setBusinessInConsumerNetwork(everywareBusinessDetails.isBusinessInConsumerNetwork());
            getSelectBusinessDetails(salesSiteId);
            getDailyDealList(salesSiteId);
            addExternalLinkFragment(salesSiteId);
            getEverywareReviewsOnceKnown();
        }
    }
}
