/*
 * Shows one daily deal and its business in the view built by DealDetailsViewController, and
 * fetches fresh data when the screen starts. After the activity is created, the deal and business
 * passed as fragment arguments are read, and if both are present a deal-details request is sent.
 * Every request started here is stamped with this class's simple name, and only replies carrying
 * that stamp are handled. The deal-details reply replaces the stored deal, fills the view, starts
 * a background review fetch and sends a second request for the friends-go-here count. Clicks and
 * left swipes forwarded by the base class open child fragments built from the two stored objects.
 */
package com.lannolor.beveryware.new_deals;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.FriendListFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class DealDetails extends DealDetailsViewController {

	/**
	 * Starts as the argument copy and is replaced by the server's deal once GetDailyDealDetails
	 * answers; the click handlers read whichever copy is current.
	 */
	private DailyDeals dailyDeals;
	/**
	 * Set only from the fragment arguments and never replaced from the server; the background
	 * review fetch extends its review list in place.
	 */
	private GoogleBusinessDetails businessDetails;

	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	public void collectNewMenuList(
			ArrayList<BEDialog.DialogID> arrayListMenuDialogId) {

	}

	@Override
	protected String setActionHeader() {
		return "Deal Detail";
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
	protected void onSuccessDataReceived(Method method,
			WebServiceResponse response) {
		// Replies to requests not stamped by this class, or with no Request_from value, are
		// dropped. A PurchaseDailyDeal reply falls to the default branch and is also dropped.
		String requestFrom = (String) response.getServiceIntentData()
				.getRequestParam(RequestTag.Request_from);

		if (requestFrom != null
				&& requestFrom.equalsIgnoreCase(DealDetails.class
						.getSimpleName())) {
			switch (method) {
			case GetDailyDealDetails:
				gotDailyDealDetails((DailyDeals) response.getData());
				break;
			case GetBusinessDetailsByGoogleID:
				gotBusinessDetailsByGoogleID((EverywareBusinessDetails) response
						.getData());
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void startService(boolean needToClear,
			ServiceIntentData serviceIntentData) {
		// The stamp added here is what onSuccessDataReceived filters on; without it, every reply
		// to this screen would be ignored.
		serviceIntentData.addProperty(RequestTag.Request_from,
				DealDetails.class.getSimpleName());
		super.startService(needToClear, serviceIntentData);
	}

	@Override
	protected void onFailureDataReceived(Method method,
			WebServiceResponse response) {

	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void reviewsLayoutClicked() {
		startFragment("Reviews", getReviewFragment(businessDetails, businessDetails));
	}

	@Override
	protected void dealHighlightsClicked() {
		if (dailyDeals != null) {
			startFragment("Deal Highlights",
					getNewDealCommonWebViewFragment(dailyDeals.getDealHighlights()));
		}
	}

	@Override
	protected void termsAndConditionsClicked() {
		String dealTermsAndConditions;
		if (dailyDeals != null) {

			dealTermsAndConditions = dailyDeals.getDealTerms();
			
			// Additional terms are appended with no separator, so terms "A" plus additional terms
			// "B" become "AB" in the web view.
			if (!dailyDeals.getDealAdditionalTerms().isEmpty())
				dealTermsAndConditions += dailyDeals.getDealAdditionalTerms();

			startFragment("Terms & Conditions",
					getNewDealCommonWebViewFragment(dealTermsAndConditions));
		}
	}

	@Override
	protected void directionsLayoutClicked() {
		startMapViewFragment(businessDetails);
	}

	@Override
	protected void friendsLayoutClicked() {
		// Only businessDetails is checked here; the friend list is keyed by the deal's sales site
		// ID.
		if (businessDetails != null) {
			// OPEN FRIEND LIST FRAGMENT
			startFragment("FriendList",
					FriendListFragment.createFragment(dailyDeals.getBusinessSalesSiteID(),businessDetails));

		}
	}

	@Override
	protected void websiteClicked() {
		// OPEN WEBSITE IN WEB VIEW
		startFragment("Website", getWebViewFragment(businessDetails.getBusinessWebsite()));
	}

	@Override
	public void newArgumentReceived(boolean isWhenResume, Bundle arguments) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_deal_details, container,
				false);

		initView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (continueNext()) {
			if (getIntentValue()) {
				callGetDailyDealDetails();
				Log.d("deal details google reference - ",
						String.valueOf(businessDetails.getBusinessGoogleReference()));
			}
		}
	}

	private boolean getIntentValue() {
		// Both fields are assigned even when the result is false; true means both parcelables were
		// found.
		businessDetails = getArguments().getParcelable(
				DealArguments.BusinessDetails.toString());

		dailyDeals = getArguments().getParcelable(
				DealArguments.DailyDeals.toString());

		if (businessDetails == null || dailyDeals == null) {
			return false;
		}

		return true;
	}

	private void callGetDailyDealDetails() {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetDailyDealDetails);
		serviceIntentData.addProperty(RequestTag.DealID, dailyDeals.getDealID());

		// This first request passes needToClear true, while the follow-up Google-ID request passes
		// false.
		startService(true, serviceIntentData);
		showProgressDialog(Method.GetDailyDealDetails);
	}

	/**
	 * Order matters: the field must hold the server's deal before fillBusinessDetails reads it,
	 * and the Google-ID request then uses that same refreshed deal.
	 */
	private void gotDailyDealDetails(DailyDeals dailyDeal) {
		dailyDeals = dailyDeal;
		fillBusinessDetails();
		callGetBusinessDetailsByGoogleID(dailyDeals);
	}

	/**
	 * The parameter shadows the field. The only caller passes the refreshed DailyDeals, so the
	 * Google ID comes from the deal and not from the argument business.
	 */
	private void callGetBusinessDetailsByGoogleID(BusinessDetails businessDetails) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetBusinessDetailsByGoogleID);
		serviceIntentData.addProperty(RequestTag.GoogleID,
				businessDetails.getBusinessGoogleID());

		startService(false, serviceIntentData);
	}

	private void gotBusinessDetailsByGoogleID(EverywareBusinessDetails everywareBusinessDetails) {
		checkFriendsGoHereCount(everywareBusinessDetails);
	}

	private void checkFriendsGoHereCount(
			EverywareBusinessDetails everywareBusinessDetails) {
		// A count of 3 appends " (3)"; zero or below leaves the label alone. Each reply appends
		// again rather than replacing the text.
		if (everywareBusinessDetails.getFriendsThatGoHereCount() > 0) {
			setFriendsGoHereTxt(" ("
					+ everywareBusinessDetails.getFriendsThatGoHereCount() + ")");
		}
	}

	/**
	 * Image, title, subject, pricing, check-ins and redeem state come from the refreshed deal,
	 * while phone, address, rating and distance come from the argument business.
	 */
	private void fillBusinessDetails() {
		setDealImage(dailyDeals.getDealImage());
		setDealTitle(dailyDeals.getBusinessName());
		callToBook(businessDetails.getBusinessPhoneNumber());
		redeemDeal();
		showPaymentView(dailyDeals);

		showCheckInsMessage(dailyDeals);

		setDealSubjectTxt(dailyDeals.getDealSubject());

		setDealAddress(getAddressDetails());

		setReviewRatingBar(businessDetails.getBusinessRating());

		setDirectionTxt(getMilesDistance(businessDetails));
		
		getEverywarReviews(dailyDeals.getBusinessSalesSiteID());

	}

	/**
	 * With address A, state S and zip Z this yields "A\nS, Z". An empty state gives "A, Z", and an
	 * empty state and zip give just A.
	 */
	private String getAddressDetails() {
		String addressDetails = businessDetails.getBusinessAddress();
		if (!businessDetails.getBusinessState().isEmpty())
			addressDetails = addressDetails + "\n"
					+ businessDetails.getBusinessState();
		if (!businessDetails.getBusinessZipCode().isEmpty())
			addressDetails = addressDetails + ", "
					+ businessDetails.getBusinessZipCode();
		return addressDetails;
	}

	private String getMilesDistance(BusinessDetails businessDetails) {
		double miles = MapDistanceUtils.distance(getActivity(),
				businessDetails.getBusinessLocationLatitude(),
				businessDetails.getBusinessLocationLongitude());

		// Below one mile the text reads "less than 1"; 3.46 becomes "3.5". It is formatted in the
		// default locale, so the separator may be a comma.
		return (miles < 1) ? "less than 1" : String.format("%.1f", miles);
	}

	private void callToBook(final String phoneNumber) {
		setCallBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makeCall(phoneNumber);
			}
		});
	}

	private void redeemDeal() {

		// The colour is set once from the flag, but each click re-reads the flag from the current
		// dailyDeals field.
		setRedeemDeal(dailyDeals.isConsumerRedeemable());
		setRedeemBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The purchase request and the move to the coupon screen happen together;
				// navigation does not wait for the purchase reply.
				if (dailyDeals.isConsumerRedeemable()) {
					purchaseDailyDeal(dailyDeals);
					moveToRedeemCoupon();
				} else {
					showToast("Awesome!", "You only need "
							+ getNeedMoreCheckInsCount()
							+ " more check-ins to redeem this deal!");
				}

			}

		});

	}

	private int getNeedMoreCheckInsCount() {
		
		// With 5 check-ins required and 2 made, this returns 3 for the toast.
		return dailyDeals.getTotalCheckInCount()-dailyDeals.getCurrentCheckInCount();
	}
	
	
	
	private void purchaseDailyDeal(DailyDeals purchaceDailyDeal) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.PurchaseDailyDeal);

		Log.d("purchase deal redeem coupon ", "deal id- "
				+ purchaceDailyDeal.getDealID() + " ,sales site id- "
				+ purchaceDailyDeal.getBusinessSalesSiteID());

		// The whole deal object is sent as the payload, with the claim date set to now in the
		// web-service date format.
		serviceIntentData.addProperty(RequestTag.DailyDeals, purchaceDailyDeal);

		serviceIntentData.addProperty(RequestTag.DealClaimedDate,
				Utils.formWebServiceDateFormat(new Date()));

		startService(true, serviceIntentData);
		showProgressDialog(Method.PurchaseDailyDeal);

	}

	private void moveToRedeemCoupon() {
		startFragment("Redeem Deal",
				getRedeemCouponFragment(dailyDeals, businessDetails));
		BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Redeem_Daily_Deal);
	}

	private void startMapViewFragment(BusinessDetails businessDetails) {
		startFragment("Map View", getMapViewFragment(businessDetails));
	}
	
	/**
	 * The keys under which callers put the two parcelables; getIntentValue looks them up by
	 * toString(), that is, by the constant names.
	 */
	public enum DealArguments {
		BusinessDetails, DailyDeals
	}
	
	private void getEverywarReviews(final int salesSiteId) {
		// Runs on AsyncTask's shared thread pool rather than the default serial executor. The
		// progress dialog opens before the fetch and closes when it returns.
		new BackgroundService(this) {
			
			@Override
			public void doBefore() {
				showProgressDialog(null);
			}
			
			@Override
			public Object doItBg(Object... params) {
				return WebServiceGateway.getInstance().getBusinessReview(getActivity(),
						salesSiteId);
			}
			
			@Override
			public void doAfter(Object obj) {
				WebServiceResponse response = (WebServiceResponse) obj;
				hideProgressDialog();
				// The response is cast before the null check, which is safe because a cast of null
				// yields null. The list is replaced with the fetched reviews even when the
				// existing list is null; a null fetched list leaves the existing reviews in place.
				if (obj != null && businessDetails!=null) {
					ArrayList<GoogleReviews> reviews;
					reviews = response.getListData();
					
					// Fetched reviews come first and the existing ones follow, so the stored list
					// becomes fetched reviews, then the previous ones.
					if(businessDetails.getBusinessReviewDatas()!=null && reviews!=null)
						reviews.addAll(businessDetails.getBusinessReviewDatas());
					
					if (reviews != null)
						businessDetails.setBusinessReviewDatas(reviews);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
