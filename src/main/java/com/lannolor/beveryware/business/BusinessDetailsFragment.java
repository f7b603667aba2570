/*
 * Shows the detail screen for one business or appointment passed in as a parcelable argument, then
 * enriches it from the app's web service (business details and daily deals by sales-site id), a
 * Google Places lookup, and, when the argument has no sales-site id, a server lookup by Google id.
 * onActivityCreated drives the flow: it reads the argument, binds views, adds child fragments and
 * the map, fills the address block, then fires requests. Their results come back through
 * onSuccessDataReceived/onFailureDataReceived or background-task callbacks, which update the
 * shared businessDetails object and the views. Menu, share-dialog and tab-icon callbacks all act
 * on that same object. A business that is not yet an app business is first added to the user's
 * network, with isForCheckIn and isShareAppointment carrying the pending choice across that
 * asynchronous step.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.book_appointment.AddAppointmentChooseCategory;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.deals.DailyDealDetailsFragment;
import com.lannolor.beveryware.deals.DailyDealFragment;
import com.lannolor.beveryware.deals.WebViewFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.listeners.ManageBusinessInfo;
import com.lannolor.beveryware.listeners.MessageTabClickListener;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.rateExperience.RateYourExperience;
import com.lannolor.beveryware.widget.AddressLayout;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.pojo.SelectedEverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Receives menu selections from the base class, share-dialog item clicks through
 * BEDialog.DialogItemClickListener, message-tab clicks, and icon callbacks through
 * ManageBusinessInfo from the ManageBusinessDetails child placed in the tab row.
 */
public class BusinessDetailsFragment extends AddToMyNetwork implements BEDialog.DialogItemClickListener, MessageTabClickListener, ManageBusinessInfo {

    /**********************************************************************************************
     * Fields
     **********************************************************************************************/

    public enum Arguments {
        /**
         * Its toString() is the bundle key that getIntentData reads, so a caller must store a
         * BusinessDetails, or its AppointmentDetailsData subtype, under this exact name.
         */
        argBusinessDetailsData
    }


    /**
     * Created with no looper argument, so it posts to the thread that constructs the fragment;
     * createGoogleMap relies on this to run map setup back on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reassigned from the arguments on every getIntentData call, including the calls made by
     * setActionHeader and collectNewMenuList. The Places callback, the sales-site lookup and
     * businessAdded all mutate it in place, so later clicks read the enriched values.
     */
    private BusinessDetails businessDetails;

    /**
     * Both are overwritten from the display metrics on each message-tab click.
     */
    private int height;
    private int width;

    /**
     * Set by doAction just before the share dialog opens and read by doReaction to choose
     * appointment text over business text. onShareIconClicked opens the same dialog without
     * changing it.
     */
    private boolean isShareAppointment;

    private AddressLayout addressLayout;
    private RelativeLayout tabBottomLayout;
    private BusinessDetailsTabFragment businessDetailsTabFragment;
    private SupportMapFragment mapFragment;
    /**
     * Stays null until a GetDailyDealBySalesSiteID request succeeds; the deals row click handler
     * indexes into it.
     */
    private ArrayList<DailyDeals> dailyDeals;
    /**
     * Stays null until the Places lookup returns details; the photo click handler shows a toast
     * while it is null, and reviews and deal details receive it as is.
     */
    private GoogleBusinessDetails googleBusinessDetails = null;
    private LinearLayout yellowLayout;
    /**
     * Holds the first Google photo entry, set on the background thread and applied to the address
     * block in doAfter.
     */
    private String businessLogo;
    private LinearLayout about_us_layout;
    private TextView aboutus_txt;
    private RatingBar appoint_detail_rating_bar;
    private LinearLayout appt_photos_layout;
    private LinearLayout appt_deals_subject_layout;
    private TextView appt_deals_subject_txt;
    private TextView price_level;

    private TextView need_direction_in_miles_txt;
    private LinearLayout more_information_layout;

    private TextView website_txt;
    private LinearLayout book_appt_layout;
    private LinearLayout friend_list_layout;
    /**
     * Kept so that getSalesSiteId can call getFriendList with a sales-site id resolved after the
     * child was created with id 0.
     */
    AppointmentFriendListFragment friendListFragment;
    private TextView bookAppointmentBtn;

    /**
     * Set when check-in is requested for a business the server does not yet hold. businessAdded
     * clears it and opens check-in once the add completes.
     */
    private boolean isForCheckIn;

    /**********************************************************************************************
     * ActionMenu Related Methods/Overridden Methods
     **********************************************************************************************/

    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected String setActionHeader() {
        // The header reads "Appointment Detail" only when the argument is an
        // AppointmentDetailsData; a missing argument also gives "Business Detail".
        return getIntentData() && businessDetails instanceof AppointmentDetailsData ? "Appointment Detail" : "Business Detail";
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
    public void newArgumentReceived(boolean isNextAddingInBackground, Bundle arg) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> data) {
        // Items are added only when the argument holds a business. For example, a Google-only
        // business that is not an app business gets Check_In, Share_Business and
        // Add_to_My_Network, while an appointment also gets Book_Appointment and
        // Share_Appointment.
        if (getIntentData()) {
            data.add(BEDialog.DialogID.Check_In);

            if (businessDetails instanceof AppointmentDetailsData)
                data.add(BEDialog.DialogID.Book_Appointment);
            if (businessDetails instanceof AppointmentDetailsData)
                data.add(BEDialog.DialogID.Share_Appointment);
            data.add(BEDialog.DialogID.Share_Business);
            if (!businessDetails.isEverywareBusiness())
                data.add(BEDialog.DialogID.Add_to_My_Network);
        }
    }

    @Override
    public void OnMenuItemSelected(BEDialog.DialogID selectedDialogId) {
        // Share_Appointment and Share_Business open the same dialog and differ only in the
        // isShareAppointment flag. Book_Appointment books directly only for appointments; for
        // plain businesses it falls through to the superclass, as does any id not listed.
        switch (selectedDialogId) {
            case Share_Appointment:
                doAction(true);
                break;
            case Share_Business:
                doAction(false);
                break;
            case Check_In:
                checkForCheckInCondition(businessDetails);
                break;
            case Book_Appointment:
                if (businessDetails instanceof AppointmentDetailsData)
                    clickOnBookAppointmentButton();
                else
                    super.OnMenuItemSelected(selectedDialogId);
                break;
            case Add_to_My_Network:
                // The second argument matches the isForCheckIn parameter used by the check-in
                // path; here it is false.
                checkGoogleBusiness(businessDetails, false);
                break;
            default:
                super.OnMenuItemSelected(selectedDialogId);
                break;
        }
    }

    /**
     * App businesses open check-in at once. Other businesses set isForCheckIn first, so
     * businessAdded opens check-in only after the business has been added and given a sales-site
     * id.
     */
    private void checkForCheckInCondition(BusinessDetails businessDetails) {
        if (businessDetails.isEverywareBusiness()) {
            startFragment("Check In", getCheckInFragment(businessDetails));
        } else {
            isForCheckIn = true;
            checkGoogleBusiness(businessDetails, isForCheckIn);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, whatever the screen state.
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // Only the two requests this fragment starts are handled here; every other method is
        // passed to the superclass.
        switch (method) {
            case SelectBusinessDetails:
                gotSelectBusinessDetails((SelectedEverywareBusinessDetails) response.getData());
                break;
            case GetDailyDealBySalesSiteID:
                gotDailyDealList(response.getListData());
                break;
            default:
                super.onSuccessDataReceived(method, response);
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // On a failed details request, the tabs and booking button are still refreshed so they do
        // not wait forever. With no app details stored, the booking button falls back to Call.
        switch (method) {
            case SelectBusinessDetails:
                if (businessDetailsTabFragment != null)
                    businessDetailsTabFragment.updateTabs(businessDetails);

                bookAppointmentButtonSelection();
                break;
            default:
                super.onFailureDataReceived(method, response);
                break;
        }
    }

    /**
     * Marking the business as an app business and storing its id makes later onItemClick and
     * check-in calls take the direct path instead of adding it again.
     */
    @Override
    protected void businessAdded(int businessSalesSiteID) {
        businessDetails.setBusinessAsEveryware();
        businessDetails.setBusinessSalesSiteID(businessSalesSiteID);

        if (isForCheckIn) {
            isForCheckIn = false;
            startFragment("Check In", getCheckInFragment(businessDetails));
        }
    }


    /**********************************************************************************************
     * LifeCycle Methods
     **********************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all binding waits for onActivityCreated, where the arguments
        // are read.
        return inflater.inflate(R.layout.business_details_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Nothing is bound unless continueNext allows it and the argument holds a business.
        // scrollView must be set here before messageTabClick can use it, and init must run before
        // any method that touches the bound views.
        if (continueNext() && getIntentData()) {
            scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
            init(getView());
            addSearchLayout();

            if (businessDetails != null) {
                setBusinessDetailsInfo();
                handleTimeLayout(getView(), businessDetails);
                createGoogleMap(businessDetails);
                // A sales-site id of 0 means the server id is unknown, so it is first resolved
                // from the Google id; getSalesSiteId then repeats the details, deals and
                // friend-list requests with the real id.
                if (businessDetails.getBusinessSalesSiteID() != 0) {
                    getSelectBusinessDetails(businessDetails.getBusinessSalesSiteID());
                } else {
                    getSalesSiteId(businessDetails.getBusinessGoogleID());
                }
                // With id 0 this does nothing; deals are fetched later from getSalesSiteId once an
                // id is found.
                getDailyDealList(businessDetails.getBusinessSalesSiteID());
                // Runs alongside the server requests, so its results may arrive before or after
                // them; both paths update the same businessDetails.
                getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());
            }
        }
    }

    /**
     * Only appointments show the yellow banner, with the appointment date and start time formatted
     * by Utils.dateFormat; plain businesses hide it.
     */
    private void handleTimeLayout(View view, BusinessDetails businessDetails) {
        if (businessDetails instanceof AppointmentDetailsData) {
            AppointmentDetailsData appointmentDetailsData = (AppointmentDetailsData) businessDetails;
            yellowLayout.setVisibility(View.VISIBLE);
            TextView timeDurationText = (TextView) view.findViewById(R.id.highlight_remaingDate_textView);
            TextView view1 = (TextView) view.findViewById(R.id.highlight_date_textView);
            timeDurationText.setText(Utils.dateFormat(getActivity(), appointmentDetailsData.getAppointmentDate(), appointmentDetailsData.getAppointmentStartTime()));
        } else
            yellowLayout.setVisibility(View.GONE);

    }

    /**
     * The server call runs in doItBg, and doAfter receives the returned data. A null result
     * changes nothing. A non-zero id is stored and triggers the details, deals and friend-list
     * requests. An id of 0 means the server does not know the business, so the booking button and
     * tabs are settled with what is already known.
     */
    private void getSalesSiteId(final String googleId) {
        new BackgroundService(BusinessDetailsFragment.this) {
            @Override
            public Object doItBg(Object... param) {
                WebServiceResponse response = WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(), googleId);
                return response.getData();
            }

            @Override
            public void doAfter(Object data) {
                if (data != null) {
                    EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) data;
                    int salesSiteId = everywareBusinessDetails.getBusinessSalesSiteID();

                    if (salesSiteId != 0) {
                        businessDetails.setBusinessSalesSiteID(salesSiteId);
                        getSelectBusinessDetails(salesSiteId);
                        getDailyDealList(businessDetails.getBusinessSalesSiteID());
                        if (friendListFragment != null)
                            friendListFragment.getFriendList(salesSiteId);

                    } else {
                        bookAppointmentButtonSelection();
                        if (businessDetailsTabFragment != null)
                            businessDetailsTabFragment.updateTabs(businessDetails);

                    }
                }

            }
        }.execute();
    }


    /**********************************************************************************************
     * Intent Data and Google Places Data
     **********************************************************************************************/

    public boolean getIntentData() {
        // Returns true only when arguments exist and hold a non-null business under the
        // argBusinessDetailsData key; as a side effect it reassigns businessDetails.
        if (getArguments() != null) {
            businessDetails = getArguments().getParcelable(Arguments.argBusinessDetailsData.toString());
            return businessDetails != null;
        }
        return false;
    }

    /**
     * doItBg copies address, zip, state, phone, website, coordinates and rating from the Google
     * result into businessDetails and takes the first photo as the logo; doAfter then redraws the
     * affected views. The task is started with executeOnExecutor on AsyncTask's thread pool rather
     * than execute().
     */
    private void getGooglePlacesData(final Context context, final String googlePlaceReference) {

        new BackgroundService(BusinessDetailsFragment.this) {
            @Override
            public Object doItBg(Object... Params) {
                GooglePlaceInfo googlePlaceInfo = new GooglePlaceInfo(context);
                GoogleBusinessDetails googleDetails = googlePlaceInfo.getGooglePlace(googlePlaceReference);
                if (googleDetails != null) {
                    googleBusinessDetails = googleDetails;

                    businessDetails.setBusinessAddress(googleBusinessDetails.getBusinessAddress());
                    businessDetails.setBusinessZipCode(googleBusinessDetails.getBusinessZipCode());
                    businessDetails.setBusinessState(googleBusinessDetails.getBusinessState());
                    businessDetails.setBusinessPhoneNumber(googleBusinessDetails.getBusinessPhoneNumber());
                    businessDetails.setBusinessWebsite(googleBusinessDetails.getBusinessWebsite());
                    businessDetails.setBusinessLocationLatitude(googleBusinessDetails.getBusinessLocationLatitude());
                    businessDetails.setBusinessLocationLongitude(googleBusinessDetails.getBusinessLocationLongitude());
                    businessDetails.setBusinessRating(googleBusinessDetails.getBusinessRating());

                    if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0)
                        businessLogo = googleBusinessDetails.getBusinessPhotoData().get(0);
                }
                return googleDetails;
            }

            @Override
            public void doAfter(Object googleDetail) {
                // Reassigned from the result, so a null lookup leaves every view untouched.
                googleBusinessDetails = (GoogleBusinessDetails) googleDetail;
                if (googleBusinessDetails != null) {
                    addressLayout.setBusinessLogo(businessLogo);
                    appoint_detail_rating_bar.setRating(googleBusinessDetails.getBusinessRating());
                    // Redrawn because the Google data may have replaced the address, state, zip
                    // and phone shown earlier.
                    setBusinessDetailsInfo();


                    String working_hours = "";
                    if (googleBusinessDetails.getOpenTime() != null) {
                        working_hours = "Today's Hours " + formatWorkingTimeTo12Hours(googleBusinessDetails.getOpenTime());
                    }
                    if (googleBusinessDetails.getCloseTime() != null) {
                        working_hours = working_hours + "-" + formatWorkingTimeTo12Hours(googleBusinessDetails.getCloseTime());
                    }
                    // The hours line is taken from businessDetails.getTodayWorkingHours().
                    addressLayout.setTodayHours(businessDetails.getTodayWorkingHours());


                    // The Google price level arrives as a string and is parsed to an int; for
                    // example, "2" becomes "$$".
                    if (googleBusinessDetails.getPriceLevel() != null)
                        price_level.setText(showPriceSign(Integer.parseInt(googleBusinessDetails.getPriceLevel())));

                    setMilesDistance(businessDetails);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Repeats "$" price times; 0 or a negative value gives an empty string. For example, 3 gives
     * "$$$".
     */
    private String showPriceSign(int price) {
        String priceString = "";
        for (int i = 0; i < price; i++) {
            priceString = priceString + "$";
        }
        return priceString;
    }

    /**
     * Formats the value from MapDistanceUtils.distance to one decimal, so 2.345 becomes "2.3 miles
     * away". String.format uses the default locale, so the decimal separator can be a comma.
     */
    private void setMilesDistance(BusinessDetails business_Details) {
        double distance_bwtn = MapDistanceUtils.distance(getActivity(), business_Details.getBusinessLocationLatitude(), business_Details.getBusinessLocationLongitude());
        String distance = String.format("%.1f", distance_bwtn) + " miles away";
        need_direction_in_miles_txt.setText(distance);

    }

    //formatting google opening time and closing time from 24hours to 12 hours
    private String formatWorkingTimeTo12Hours(String workingTime) {
        // Parses a Google time such as "1730" as 17:30, formats it as "5:30PM", and the replace
        // step below turns that into "5:30P". On a ParseException the method returns an empty
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        String workingTime12hours = "";
        try {
            workingTime12hours = (String) DateFormat.format("h:mma", sdf.parse(workingTime));
            workingTime12hours = workingTime12hours.replace("M", "");//drops the trailing "M" of AM/PM
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return workingTime12hours;
    }


    /**********************************************************************************************
     * Web Service method to get SelectBusinessDetails and Daily Deal List
     **********************************************************************************************/


    //This method is used to get everyware business details which will get appropriate attributes from webservice and which  will be used to design UI for performing various operations
    private void getSelectBusinessDetails(int businessSalesSite) {
        Log.e("business deal server response is", "get business method(), sales site id-" + businessSalesSite);
        ServiceIntentData data = new ServiceIntentData();
        data.setMethod(IntentServiceHelper.Method.SelectBusinessDetails);
        data.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, businessSalesSite);
        // The result comes back under the SelectBusinessDetails method in onSuccessDataReceived or
        // onFailureDataReceived.
        startService(true, data);
    }

    //getting user business details from everyware webserver
    private void gotSelectBusinessDetails(SelectedEverywareBusinessDetails everywareBusinessDetails) {

        // A null result skips storing, but the booking button and tabs are still refreshed, so
        // they are never left unset after a reply.
        if (everywareBusinessDetails != null) {
            businessDetails.setEverywareBusinessDetails(everywareBusinessDetails);
            setBusinessDetailsToUI();
        }

        bookAppointmentButtonSelection();
        if (businessDetailsTabFragment != null)
            businessDetailsTabFragment.updateTabs(businessDetails);
    }

    //this is used to get daily deal list from server
    private void getDailyDealList(int salesSiteId) {
        // Id 0 means no server record, so no request is sent and the deals row keeps its current
        // visibility.
        if (salesSiteId != 0) {
            ServiceIntentData data = new ServiceIntentData();
            data.setMethod(IntentServiceHelper.Method.GetDailyDealBySalesSiteID);
            data.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
            startService(false, data);
        }
    }

    //getting user daily deals list from everyware webserver

    private void gotDailyDealList(final ArrayList<DailyDeals> data) {
        dailyDeals = data;
        setDailyDealsSubjectToUI();
    }

    //checking for daily deals and subject and adding in layout.
    private void setDailyDealsSubjectToUI() {
        // The row is hidden when there are no deals. Otherwise it shows the first deal's subject
        // followed by a prompt built from the total count; for example, three deals give "Tap For
        // 3 More Deals".
        if (dailyDeals == null || dailyDeals.size() == 0) {
            appt_deals_subject_layout.setVisibility(View.GONE);
        } else {
            appt_deals_subject_layout.setVisibility(View.VISIBLE);
            appt_deals_subject_txt.setText(dailyDeals.get(0).getDealSubject() + "\n");
            if (dailyDeals.size() == 1)
                appt_deals_subject_txt.append("Tap To See This Deal");
            else
                appt_deals_subject_txt.append("Tap For " + dailyDeals.size() + " More Deals");
        }
    }

    /**********************************************************************************************
     * Overriden Methods and Methods to set details in particular places
     **********************************************************************************************/

    @Override
    public void onDestroy() {
        // Both teardown callbacks destroy the map view and null the field, so whichever runs first
        // does the work and the other skips it.
        super.onDestroy();
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            mapFragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing mapFragment here lets createMap add a new map fragment when the view is created
        // again.
        super.onDestroyView();
        if (mapFragment != null) {
            mapFragment.onDestroyView();
            mapFragment = null;
        }
    }

    //setting business details
    private void setBusinessDetailsInfo() {
        // For appointments, the title shows the service name and the address gains the business
        // name on its own line. For businesses, the friend list gets 120 px of bottom padding.
        // State and zip are appended only when non-empty, so "1 Main St", "CA" and "90001" give "1
        // Main St, CA, 90001".
        String businessName = "";
        String phone = "";
        String address = "";
        if (businessDetails instanceof AppointmentDetailsData) {
            businessName = ((AppointmentDetailsData) businessDetails).getService();
            address = businessDetails.getBusinessName() + "\n" + businessDetails.getBusinessAddress();
        } else {
            businessName = businessDetails.getBusinessName();
            address = businessDetails.getBusinessAddress();
            friend_list_layout.setPadding(0, 0, 0, 120);
        }
        if (!businessDetails.getBusinessState().isEmpty())
            address += ", " + businessDetails.getBusinessState();
        if (!businessDetails.getBusinessZipCode().isEmpty())
            address += ", " + businessDetails.getBusinessZipCode();
        phone = businessDetails.getBusinessPhoneNumber();

        addressLayout.setAddress(businessName, address);
        addressLayout.setPhone(phone);

        // The phone is captured at this point; each later redraw installs a new listener with the
        // newer number, and an empty number makes the tap do nothing.
        final String finalPhone = phone;
        addressLayout.setPhoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finalPhone.isEmpty())
                    makeCall(finalPhone);
            }
        });

    }

    /**
     * Skipped while the fragment is being removed. The ManageBusinessDetails child goes into the
     * tab_buttons row with this fragment as its ManageBusinessInfo listener, and
     * executePendingTransactions attaches it immediately rather than on a later frame.
     */
    private void addSearchLayout() {
        Log.d("tabs", "level 1");

        if (!isRemoving()) {
            ManageBusinessDetails manageBusinessDetails = new ManageBusinessDetails();
            manageBusinessDetails.setManageBusinessInfoListener(this);
            getChildFragmentManager().beginTransaction().replace(R.id.tab_buttons, manageBusinessDetails).commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    private void init(View view) {

        yellowLayout = (LinearLayout) view.findViewById(R.id.yellow_bg_layout);
        addressLayout = (AddressLayout) view.findViewById(R.id.address_layout);
        price_level = (TextView) view.findViewById(R.id.price_level_txt);
        appt_deals_subject_layout = (LinearLayout) view.findViewById(R.id.appt_deals_subject_layout);
        appt_deals_subject_txt = (TextView) view.findViewById(R.id.appt_deals_subject_txt);
        need_direction_in_miles_txt = (TextView) view.findViewById(R.id.need_direction_in_miles_txt);
        tabBottomLayout = (RelativeLayout) view.findViewById(R.id.tab_bottom_layer);
        more_information_layout = (LinearLayout) view.findViewById(R.id.more_information_layout);
        book_appt_layout = (LinearLayout) view.findViewById(R.id.book_appt_layout);
        friend_list_layout = (LinearLayout) view.findViewById(R.id.friendListLayout);
        bookAppointmentBtn = (TextView) view.findViewById(R.id.book_appt_btn);

        about_us_layout = (LinearLayout) view.findViewById(R.id.about_us_layout);
        website_txt = (TextView) view.findViewById(R.id.website_txt);
        aboutus_txt = (TextView) view.findViewById(R.id.aboutus_txt);
        appoint_detail_rating_bar = (RatingBar) view.findViewById(R.id.appoin_detail_rating_bar);

        // Both children are built from the sales-site id as it is now, which may still be 0. The
        // friend list is refreshed later through friendListFragment, while the external-links
        // fragment keeps the value it received here.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.friendListLayout, getFriendsListFragment())
                .replace(R.id.externalLinksLayoutContainer, ExternalBusinessDetailFragment.createFragment(businessDetails.getBusinessSalesSiteID()))
                .commit();
        getChildFragmentManager().executePendingTransactions();

        // A single deal opens its detail screen directly; any other count opens the deal list for
        // the sales site.
        appt_deals_subject_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyDeals.size() == 1)
                    startDailyDealDetailsFragment();
                else
                    startDailyDealFragment();

            }
        });

        website_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWebViewFragment(businessDetails.getBusinessWebsite());
            }
        });

        // Opens more information only when app details exist and their text is non-empty; both
        // other cases show the same toast.
        more_information_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (businessDetails.getEverywareBusinessDetails() != null) {
                    if (!businessDetails.getEverywareBusinessDetails().getMoreInformation().isEmpty())
                        startMoreInformationFragment(businessDetails.getEverywareBusinessDetails().getMoreInformation());
                    else
                        showToast("No More Information For this Business");
                } else
                    showToast("No More Information For this Business");
            }
        });

        LinearLayout appointment_review_layout = (LinearLayout) view.findViewById(R.id.appointment_review_layout);
        appointment_review_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Google details may still be null here if the Places lookup has not finished or
                // found nothing.
                startFragment("Reviews", getReviewFragment(businessDetails, googleBusinessDetails));
            }
        });

        appt_photos_layout = (LinearLayout) view.findViewById(R.id.appt_photos_layout);
        appt_photos_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (googleBusinessDetails == null)
                    showToast("No Photo Found");
                else {
                    Fragment photoFragement = getPhotoFragment(businessDetails.getBusinessName(), googleBusinessDetails, businessDetails);
                    startFragment("Photos", photoFragement);
                }
            }
        });

    }


    /**********************************************************************************************
     * Book Appointment
     **********************************************************************************************/

    private void bookAppointmentButtonSelection() {
        // Appointments hide the booking row. For businesses, the button becomes Book when the
        // business is claimed and allows customer booking, and Call with the currently stored
        // phone otherwise.
        if (businessDetails instanceof AppointmentDetailsData) {
            book_appt_layout.setVisibility(View.GONE);
        } else {

            book_appt_layout.setVisibility(View.VISIBLE);
            if (checkActionForBookAppointment())
                bookAppointment();
            else
                callToBook(businessDetails.getBusinessPhoneNumber());
        }
    }

    private boolean checkActionForBookAppointment() {
        SelectedEverywareBusinessDetails everywareBusinessDetails = businessDetails.getEverywareBusinessDetails();
        // All three conditions must hold, so a missing app-details object always leads to the Call
        // path.
        return everywareBusinessDetails != null && everywareBusinessDetails.isClaimed() && everywareBusinessDetails.isAllowCustomerToBook();
    }

    private void bookAppointment() {
        bookAppointmentBtn.setText("Book");
        bookAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnBookAppointmentButton();
            }
        });
    }

    /**
     * The phone number is fixed when the listener is set; a later phone update takes effect only
     * when bookAppointmentButtonSelection runs again.
     */
    private void callToBook(final String phoneNumber) {
        bookAppointmentBtn.setText("Call");
        bookAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall(phoneNumber);
            }
        });
    }

    /**
     * Passes both the sales-site id and the whole business, so the booking flow starts from the
     * values held at tap time.
     */
    private void clickOnBookAppointmentButton() {
        AddAppointmentChooseCategory addAppointmentChooseCategory = new AddAppointmentChooseCategory();
        Bundle bundle = new Bundle();
        bundle.putInt(AddAppointmentChooseCategory.Arguments.SalesSiteID.toString(), businessDetails.getBusinessSalesSiteID());
        bundle.putParcelable(AddAppointmentChooseCategory.Arguments.BusinessDetails.toString(), businessDetails);
        addAppointmentChooseCategory.setArguments(bundle);
        startFragment("Choose Options", addAppointmentChooseCategory);
    }


    /**********************************************************************************************
     * Map and child fragments
     **********************************************************************************************/

    //method for creating and calling google map by thread process
    private void createGoogleMap(final BusinessDetails businessDetails) {
        // The new thread only posts back through handler, so createMap runs on the handler's
        // thread after the current lifecycle work. The getView check skips map setup if the view
        // was destroyed in the meantime.
        Thread mapThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //do actual work with the initilizing the map fragment, unless the view is gone
                        if (getView() != null)
                            createMap();
                    }
                });
            }
        });
        mapThread.start();
    }

    /**
     * An existing map fragment is reused, and a new one is added only while the field is null.
     * getMap can return null before the map is ready, in which case no marker or listeners are
     * set. When it is ready, the map shows a pin at zoom 15 with all gestures off, and a tap on
     * the map or the pin opens the full map view.
     */
    private void createMap() {
        LatLng latLng = new LatLng(businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());
        if (mapFragment == null && ((!isRemoving() || !isDetached() || isVisibleFragment()))) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mapLayout, mapFragment);
            fragmentTransaction.commit();
            getChildFragmentManager().executePendingTransactions();
        }
        GoogleMap googleMap = mapFragment.getMap();
        if (googleMap != null) {
            googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            googleMap.moveCamera(cameraUpdate);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    startMapViewFragment(businessDetails);
                }
            });
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker maker) {
                    startMapViewFragment(businessDetails);
                    // Returning true consumes the marker click, so the map's default marker
                    // handling does not run alongside the navigation.
                    return true;
                }
            });
        }
    }

    private void startMapViewFragment(BusinessDetails businessDetails) {
        startFragment("Map View", getMapViewFragment(businessDetails));
    }

    /**
     * Builds a geo query URI, so latitude 40.7, longitude -74.0 and "Cafe" give
     * "geo:0,0?q=40.7,-74.0 (Cafe)", and leaves the choice of handling app to the system.
     */
    private void startDefaultGoogleMapApp(double latitude, double longitude, String location) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + " (" + location + ")"));
        startActivity(intent);
    }

    /**
     * Stores the tab fragment in businessDetailsTabFragment, which is where the updateTabs calls
     * elsewhere are sent when that field is non-null. The tab row layout and this fragment as
     * listener are handed over before the business argument is attached.
     */
    private Fragment getSearchFragment() {
        businessDetailsTabFragment = new BusinessDetailsTabFragment();
        businessDetailsTabFragment.setArgumentForBusinessDetailsTabFragment(tabBottomLayout);
        businessDetailsTabFragment.setBusinessDetailsFragmentListener(this);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BusinessDetailsTabFragment.Arguments.BusinessDetails.toString(), businessDetails);
        businessDetailsTabFragment.setArguments(bundle);
        return businessDetailsTabFragment;
    }

    /**
     * Keeps the instance in friendListFragment so getSalesSiteId can reload friends once the real
     * id is known.
     */
    private Fragment getFriendsListFragment() {
        friendListFragment = new AppointmentFriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AppointmentFriendListFragment.FriendsArgument.SalesSiteId.toString(), businessDetails.getBusinessSalesSiteID());
        bundle.putParcelable(AppointmentFriendListFragment.FriendsArgument.BusinessDetails.name(), businessDetails);
        friendListFragment.setArguments(bundle);
        return friendListFragment;
    }

    /**
     * Only acts when app details exist. Empty profile text hides the About Us block; otherwise the
     * text is shown and a tap opens it in the AboutUs screen.
     */
    private void setBusinessDetailsToUI() {
        if (businessDetails.getEverywareBusinessDetails() != null) {
            if (businessDetails.getEverywareBusinessDetails().getProfileText().isEmpty()) {
                about_us_layout.setVisibility(View.GONE);
            } else {
                aboutus_txt.setText(businessDetails.getEverywareBusinessDetails().getProfileText());
                aboutus_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAboutUsFragment(businessDetails.getEverywareBusinessDetails().getProfileText());
                    }
                });

                about_us_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startAboutUsFragment(String s) {
        AboutUs aboutUs = new AboutUs();
        Bundle bundle = new Bundle();
        bundle.putString("About_us", s);
        aboutUs.setArguments(bundle);
        startFragment("About Us", aboutUs);
    }

    private void startMoreInformationFragment(String moreInformationText) {
        MoreInformationFragment moreInformationFragment = new MoreInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MoreInformationFragment.Arguments.MoreInformationText.toString(), "" + moreInformationText);
        moreInformationFragment.setArguments(bundle);
        startFragment("More Information", moreInformationFragment);
    }

    private void startWebViewFragment(String websiteURL) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.WebViewArgument.URL.toString(), websiteURL);
        webViewFragment.setArguments(bundle);
        startFragment("Web View", webViewFragment);
    }

    //this method open the daily deal details fragment
    private void startDailyDealDetailsFragment() {
        DailyDealDetailsFragment dailyDealDetails = new DailyDealDetailsFragment();
        Bundle bundle = new Bundle();
        // Passes the Google details, which may be null, together with the first deal only.
        bundle.putParcelable(DailyDealDetailsFragment.DealArguments.BusinessDetails.toString(), googleBusinessDetails);
        bundle.putParcelable(DailyDealDetailsFragment.DealArguments.DailyDeals.toString(), dailyDeals.get(0));
        dailyDealDetails.setArguments(bundle);
        startFragment("Daily Deal Detail", dailyDealDetails);
    }

    //this method starts the daily deal fragment
    private void startDailyDealFragment() {
        DailyDealFragment dailyDealFragment = new DailyDealFragment();
        Bundle data = new Bundle();
        // Only the sales-site id is passed, so the deal list fragment loads its own data.
        data.putInt(DailyDealFragment.Argument.SalesSiteId.name(), businessDetails.getBusinessSalesSiteID());
        dailyDealFragment.setArguments(data);
        startFragment("Daily Deal", dailyDealFragment);
    }

    /**
     * App businesses act on the choice at once. Others are first added to the network in the
     * background, and bgAddToNetwork then calls this method again after businessAdded has marked
     * the business, so the second pass reaches doReaction.
     */
    @Override
    public void onItemClick(BEDialog.DialogID selectedDialogID) {
        if (businessDetails.isEverywareBusiness())
            doReaction(selectedDialogID);
        else
            bgAddToNetwork(selectedDialogID);

    }

    /**
     * Email and SMS use the appointment text only when an appointment share was requested and the
     * argument really is an appointment; Your_Contacts opens contacts. Any other id, such as
     * Cancel, matches no case and does nothing.
     */
    private void doReaction(BEDialog.DialogID dialogID) {
        switch (dialogID) {
            case Email:
                if (isShareAppointment && businessDetails instanceof AppointmentDetailsData)
                    sendEmail(getAppointmentText((AppointmentDetailsData) businessDetails));
                else
                    sendEmail(getBusinessText(businessDetails));
                break;

            case SMS:
                if (isShareAppointment && businessDetails instanceof AppointmentDetailsData)
                    sendSMS(getAppointmentText((AppointmentDetailsData) businessDetails));
                else
                    sendSMS(getBusinessText(businessDetails));

                break;

            case Your_Contacts:
                startContactFragment();
                break;
        }
    }

    // this method shows the email / SMS share dialog
    public void doAction(boolean isShareAppointment) {
        this.isShareAppointment = isShareAppointment;
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(false), this);
    }

    /**
     * Items always appear in the order Email, SMS, the optional Your_Contacts, then Cancel.
     */
    private ArrayList<BEDialog.DialogID> addItems(boolean isContactNeed) {
        ArrayList<BEDialog.DialogID> items = new ArrayList<BEDialog.DialogID>();
        items.add(BEDialog.DialogID.Email);
        items.add(BEDialog.DialogID.SMS);
        if (isContactNeed)
            items.add(BEDialog.DialogID.Your_Contacts);
        items.add(BEDialog.DialogID.Cancel);
        return items;
    }

    private void startContactFragment() {
        Fragment contactFragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetails);
        contactFragment.setArguments(bundle);
        startFragment("Contact", contactFragment);
    }

    /**
     * Assigned in onActivityCreated; messageTabClick and findMessageTabScrollAmount read it.
     */
    private ScrollView scrollView;
    private int scrollAmount = 0;

    @Override
    public void messageTabClick(boolean isTabType) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        scrollAmount = 0;
        scrollAmount = findMessageTabScrollAmount();

        if (scrollAmount != 0)
            scrollView.scrollTo(0, findMessageTabScrollAmount());
    }

    /**
     * Adds the tab row's on-screen y to the current scroll, then subtracts the banner height and
     * the status bar height. For example, scrollY 100, y 700, banner 80 and status bar 50 give
     * 670, which puts the row at 700 − 570 = 130 px, just below 50 + 80.
     */
    private int findMessageTabScrollAmount() {
        int locations[] = new int[2];
        LinearLayout tab_buttons = (LinearLayout) getView().findViewById(R.id.tab_buttons);
        tab_buttons.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];

        int scrollAmount = scrollView.getScrollY() + y - yellowLayout.getHeight() - statusBarHeight();

        Log.d("business details height", y + ", scroll amunt - " + scrollAmount);
        return scrollAmount;
    }

    /**
     * Uses the top of the decor view's visible display frame as the status bar height.
     */
    private int statusBarHeight() {
        Rect rectgle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int StatusBarHeight = rectgle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int TitleBarHeight = contentViewTop - StatusBarHeight;
        return StatusBarHeight;
    }

    @Override
    public void onMessageIconClicked() {
        // Messaging opens only for a claimed app business, with the sales-site id passed as a
        // string; every other case shows an apology toast.
        if (businessDetails.getEverywareBusinessDetails() != null && businessDetails.getEverywareBusinessDetails().isClaimed()) {
            MessagingChatList messagingChatList = new MessagingChatList();
            Bundle bundle = new Bundle();
            bundle.putString(MessagingChatList.Arguments.SalesSiteId.toString(), "" + businessDetails.getBusinessSalesSiteID());
            messagingChatList.setArguments(bundle);
            startFragment("Messaging_", messagingChatList);
        } else {
            showToast("We're sorry...", "Business is currently not accepting messages.");
        }
    }

    @Override
    public void onShareIconClicked() {
        // Unlike doAction, this includes Your_Contacts and leaves isShareAppointment as it was.
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(true), this);
    }

    @Override
    public void onReviewIconClicked() {
        RateYourExperience.getInstance().showRateExperienceDialog(getActivity(), this, businessDetails);
    }

    @Override
    public void onCheckInIconClicked() {
        checkForCheckInCondition(businessDetails);
    }

    /**
     * Makes blocking server calls, so it is run from bgAddToNetwork's doItBg. A server id of 0
     * means the business is unknown, so it is inserted and the returned int becomes its id;
     * otherwise the existing id is added to the user's network. A returned 0 makes the caller skip
     * the follow-up steps.
     */
    private int addToNetwork() {
        WebServiceResponse response = WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(), businessDetails.getBusinessGoogleID());
        EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) response.getData();
        int businessSalesSiteID = everywareBusinessDetails.getBusinessSalesSiteID();

        if (businessSalesSiteID == 0) {
            response = WebServiceGateway.getInstance().insertBusinessFromConsumerWithSalesSiteID(getActivity(), businessDetails);
            businessSalesSiteID = response.getIntVal();
        } else {
            WebServiceGateway.getInstance().insertBusinessIntoConsumerNetwork(getActivity(), businessSalesSiteID + "");
        }
        return businessSalesSiteID;
    }

    /**
     * Shows progress while adding. On a non-zero id it records the business, rebuilds the menu so
     * Add_to_My_Network is no longer offered, and replays the chosen item. An id of 0 only hides
     * the progress dialog.
     */
    private void bgAddToNetwork(final BEDialog.DialogID selectedId) {
        new BackgroundService() {
            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... objects) {
                return addToNetwork();
            }

            @Override
            public void doAfter(Object o) {
                hideProgressDialog();
                int businessSalesSiteID = (Integer) o;
                if (businessSalesSiteID != 0) {
                    businessAdded(businessSalesSiteID);
                    updateActionMenuList();
                    onItemClick(selectedId);
                }
            }
        }.execute();
    }
}
