/*
 * Base class for the app's screens: it tracks whether the fragment is on screen and routes web
 * service results to subclasses, and it gathers shared UI and navigation helpers. A subclass sends
 * a request with startService, which hands a ServiceIntentData to BEWIntentService, and usually
 * calls showProgressDialog with the same Method. The service's local broadcast reaches
 * ToastReceiver, which passes the WebServiceResponse to onSuccessDataReceived or
 * onFailureDataReceived and hides the dialog when the Method matches. Results are delivered only
 * between onStart and onStop, the span in which the receiver is registered and the visibility flag
 * is set. The rest builds argument bundles for destination fragments that startFragment hands to
 * the host, and formats, checks and uses phone numbers, SMS, email and calls.
 */
package com.lannolor.beveryware.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lannolor.beveryware.BEWIntentService;
import com.lannolor.beveryware.SlidePaneFragment;
import com.lannolor.beveryware.book_appointment.AddAppointmentChooseCategory;
import com.lannolor.beveryware.book_appointment.AddAppointmentTimeSlot;
import com.lannolor.beveryware.book_appointment.BookAppointment;
import com.lannolor.beveryware.business.AppointmentPhotoFragment;
import com.lannolor.beveryware.business.BusinessListFragment;
import com.lannolor.beveryware.business.ManageAppointmentFragment;
import com.lannolor.beveryware.business.MessageAppointmentFragment;
import com.lannolor.beveryware.business.MoreInformationFragment;
import com.lannolor.beveryware.business.ReviewsFragment;
import com.lannolor.beveryware.business.ReviewsFullScreen;
import com.lannolor.beveryware.checkIn.CheckInFragment;
import com.lannolor.beveryware.consumerProfile.ConsumerProfileFragment;
import com.lannolor.beveryware.deals.ConfirmPayment;
import com.lannolor.beveryware.deals.DailyDealFragment;
import com.lannolor.beveryware.deals.MapViewFragment;
import com.lannolor.beveryware.deals.RedeemCoupon;
import com.lannolor.beveryware.deals.WebViewFragment;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.listeners.HomeActivityInstructor;
import com.lannolor.beveryware.login.TermsAndConditions;
import com.lannolor.beveryware.message.MessageList;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.new_deals.DealDetails;
import com.lannolor.beveryware.new_deals.NewDealCommonWebViewFragment;
import com.lannolor.beveryware.payment.PaymentFragment;
import com.lannolor.beveryware.sendFeedback.Feedback;
import com.lannolor.beveryware.setting.SettingsFragment;
import com.lannolor.services.ActionListeners;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.AvailableAppointments;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CustomFragment extends Fragment implements ActionListeners.FragmentStatus {


	/**
	 * This one receiver instance is registered in onStart and unregistered in onStop.
	 * Responses that arrive outside that window are not delivered.
	 */
	private BroadcastReceiver broadCastReceiver = new ToastReceiver();
	/**
	 * Method most recently passed to showProgressDialog, null until then. ToastReceiver compares
	 * each response's method with this field using == and hides the dialog only on a match.
	 */
	private Method method;

	/**
	 * Set in onAttach only when the host activity implements HomeActivityInstructor. Otherwise it
	 * stays null, and startFragment and hideMessageCounter then do nothing.
	 */
	private HomeActivityInstructor homeActivityInstructor;
	/**
	 * Null until onActivityCreated runs, so showProgressDialog and hideProgressDialog both check
	 * for null before touching it.
	 */
	private CustomProgressDialog customProgressDialog;
	/**
	 * True from onStart until onStop or onDetach. ToastReceiver drops every response that arrives
	 * while it is false.
	 */
	private boolean isVisibleFragment;

	/**
	 * Accepts an optional leading plus followed by 10 to 13 digits and nothing else. For example,
	 * "1234567890" matches, but "(123) 456-7890" does not because of the brackets, space and dash.
	 */
	private final Pattern GLOBAL_PHONE_NUMBER_PATTERN = Pattern.compile("^[+]?[0-9]{10,13}$");

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement the interface is accepted silently; navigation and the
		// message counter are then simply unavailable.
		if (activity instanceof HomeActivityInstructor){
			homeActivityInstructor = (HomeActivityInstructor) activity;
		}

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here rather than at construction because the dialog needs the attached activity as
		// its context.
		customProgressDialog = new CustomProgressDialog(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();

		// The receiver is registered before the flag is set, so no response can arrive during a
		// window in which the flag is true but nothing is listening.
		registerBroadcastReceiver();
		// Responses count as visible from this point until onStop or onDetach.
		isVisibleFragment = true;
	}

	@Override
	public void onStop() {
		// The flag is cleared first so a broadcast handled during teardown is ignored. The dialog
		// is then dismissed so it does not stay up over a screen that is no longer visible.
		isVisibleFragment = false;
		unRegisterBroadcastReceiver();
		hideProgressDialog();
		super.onStop();
	}

	@Override
	public boolean isVisibleFragment() {
		return isVisibleFragment;
	}

	@Override
	public void onDetach() {
		isVisibleFragment = false;
		super.onDetach();

		// Resets the support Fragment's private child fragment manager to null after detach, so
		// the fragment keeps no reference to the manager it had while attached. This is skipped
		// when the lookup in the static block failed, and reflection errors are logged and
		// ignored.
		if (sChildFragmentManagerField != null) {
			try {
				sChildFragmentManagerField.set(this, null);

			} catch (Exception e) {
				Log.e("Error in Fragment",  "Error setting mChildFragmentManager field", e);
			}
		}
	}

	protected void hideMessageCounter(){
		if (homeActivityInstructor != null){
			homeActivityInstructor.dismissMessageCount(true);
		}
  }

	/**
	 * Joins latitude and longitude with a comma and no space. For example, 40.5 and -74.2 give
	 * "40.5,-74.2".
	 */
	public String getCurrentLocation(){
		CurrentLocation currentLocation = CurrentLocation.getInstance(getActivity());
		return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
	}

	/**
	 * Despite the name, each showToast overload opens an AlertDialog through showDialog, not a
	 * Toast. The one-argument form uses an empty title.
	 */
	public void showToast(String message){
		showDialog("", message, null);
	}

	public void showToast(String title, String message){
		showDialog(title, message, null);
	}

	public void showToast(String title, String message, DialogInterface.OnClickListener onClickListener){
		showDialog(title, message, onClickListener);
	}

	/**
	 * Does nothing once the fragment is detached. With no listener, the dialog has a single OK
	 * button that only closes it. With a listener, it adds a Cancel button that just closes, and
	 * the listener is attached to the "OK " button.
	 */
	private void showDialog(String title, String message, DialogInterface.OnClickListener onClickListener ){
		if (getActivity() != null){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			if (onClickListener == null){
				alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}
			else{
				alertDialog.setNegativeButton("Cancel", null);
				alertDialog.setNeutralButton("OK " , onClickListener);

			}
			// Skips showing while the activity is finishing, so no dialog is attached to a closing
			// window.
			if (!getActivity().isFinishing()){
				alertDialog.show();
			}
		}
	}

	protected SharedPreferenceData getSharedPreference(){
		return SharedPreferenceData.getInstance(getActivity());
	}



	protected void showSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the current state, so calling this while the keyboard is
		// already showing hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * A null view is ignored. The keyboard is hidden for the window that the given view belongs
	 * to.
	 */
	protected void hideSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void startFragment(String tagName, Fragment fragment){
		// A null fragment or a host without the interface makes this a no-op. This covers the null
		// that getCheckInFragment returns for an ineligible business.
		if (fragment != null & homeActivityInstructor != null){
			homeActivityInstructor.replaceFragment(true, tagName, fragment);
		}

	}


	protected void startService(boolean needToClear, ServiceIntentData serviceIntentData){
		if(getActivity() != null){
			// The action string set here is the same one registerBroadcastReceiver filters on, and
			// the request travels under the "data" extra.
			Intent intent = new Intent(getActivity(), BEWIntentService.class);
			intent.setAction("com.lannolor.beveryware.BROADCAST");
			intent.putExtra("data", serviceIntentData);
			// When needToClear is true, any running instance of the service is stopped before the
			// new request is started.
			if (needToClear){
				getActivity().stopService(intent);
			}
			getActivity().startService(intent);
		}
	}

	protected void registerBroadcastReceiver(){
		IntentFilter statusIntentFilter = new IntentFilter("com.lannolor.beveryware.BROADCAST");
		// LocalBroadcastManager keeps delivery inside this app's process. It calls the receiver on
		// the main thread, so the callbacks below may touch views.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadCastReceiver, statusIntentFilter);
	}

	protected void unRegisterBroadcastReceiver(){
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadCastReceiver);
	}

	/**
	 * Called only while the fragment is visible, for a response whose status is true. The Method
	 * tells subclasses which request is being answered.
	 */
	protected abstract void onSuccessDataReceived(Method method, WebServiceResponse webServiceResponse);

	/**
	 * Counterpart of onSuccessDataReceived for a response whose status is false. It is called
	 * under the same visibility rule.
	 */
	protected abstract void onFailureDataReceived(Method method, WebServiceResponse webServiceResponse);

	public class ToastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the intent to carry extras holding a WebServiceResponse under "data". The
			// same key startService uses for the request.
			WebServiceResponse receivedData = intent.getExtras().getParcelable("data");

			if (receivedData != null && isVisibleFragment()){


					// The subclass callback runs before the dialog is hidden, so a callback that
					// starts another request and calls showProgressDialog changes the method
					// compared just below.
					if (receivedData.getResponseStatus()){
						onSuccessDataReceived(receivedData.getMethod(), receivedData);
					}
					else{
						onFailureDataReceived(receivedData.getMethod(), receivedData);
					}

					// A response for a request other than the last one shown leaves the dialog on
					// screen.
					if (receivedData.getMethod() == method){
						hideProgressDialog();
					}
			}

		}
	}

	protected void showProgressDialog(Method method){
			// The method is recorded even when the dialog is already showing, so the latest call
			// decides which response dismisses it. For example, show(A) followed by show(B) means
			// a response for A leaves the dialog up and a response for B hides it.
			this.method = method;
			if (customProgressDialog != null && !customProgressDialog.isShowing()){
				customProgressDialog.showDialog();
			}
	}

	protected void hideProgressDialog(){
		if (customProgressDialog != null && customProgressDialog.isShowing()){
			customProgressDialog.dismiss();
		}


	}

	/**
	 * Like the other getXFragment builders, this puts its values under keys taken from the target
	 * class's own argument enum. The returned fragment is meant to be passed to startFragment.
	 */
	protected Fragment getReviewFragment(BusinessDetails businessDetails, GoogleBusinessDetails googleBusinessDetails){
		Fragment fragment = new ReviewsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ReviewsFragment.Arguments.BusinessDetails.name(), businessDetails);
		bundle.putParcelable(ReviewsFragment.Arguments.googlePlaceDTO.name(), googleBusinessDetails);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getPhotoFragment(String BusinessName, GoogleBusinessDetails googleBusinessDetails, BusinessDetails businessDetails){
		Fragment fragment = new AppointmentPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString(AppointmentPhotoFragment.Arguments.businessName.toString(), BusinessName);
		bundle.putParcelable(AppointmentPhotoFragment.Arguments.googlePlaceDTO.toString(), googleBusinessDetails);
		bundle.putParcelable(AppointmentPhotoFragment.Arguments.BusinessDetails.toString(), businessDetails);
		fragment.setArguments(bundle);
		return fragment;
  }

	protected Fragment getMessageFragment(int salesSiteID){
		Fragment fragment = new MessageAppointmentFragment();
		Bundle bundle = new Bundle();
		// The int id is stored as a string; for example, 42 becomes "42".
		bundle.putString(MessageAppointmentFragment.Arguments.SalesSiteId.toString(), "" + salesSiteID);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getManageFragment(BusinessDetails businessDetails){
		Fragment fragment = new ManageAppointmentFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ManageAppointmentFragment.Arguments.BusinessDetails.toString(), businessDetails);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getBookAppointmentFragment(String appointmentPurpose, BusinessDetails businessDetails, AvailableAppointments availableAppointments, StaffMemberInfo staffMemberInfo, String businessLocationServiceId, String salesSiteID){
		Fragment fragment = new BookAppointment();
		Bundle arguments = new Bundle();
		arguments.putString(BookAppointment.Arguments.AppointmentPurpose.toString(), appointmentPurpose);
		arguments.putParcelable(BookAppointment.Arguments.BusinessDetails.toString(), businessDetails);
		arguments.putParcelable(BookAppointment.Arguments.argBookAppointmentDetail.toString(), availableAppointments);
		arguments.putParcelable(BookAppointment.Arguments.StaffMemberInfo.toString(), staffMemberInfo);
		arguments.putString(BookAppointment.Arguments.BusinessLocationServiceID.toString(), businessLocationServiceId);
		arguments.putString(BookAppointment.Arguments.SalesSiteId.toString(), salesSiteID);
		fragment.setArguments(arguments);
		return fragment;
	}

	protected Fragment getAddAppointmentTimeSlotFragment(String appointmentPurpose, BusinessDetails businessDetails, StaffMemberInfo staffMemberInfo, int salesSiteId, String businessLocationServiceId){
		Fragment fragment = new AddAppointmentTimeSlot();
		Bundle bundle = new Bundle();
		bundle.putString(AddAppointmentTimeSlot.Arguments.AppointmentPurpose.toString(), appointmentPurpose);
		bundle.putParcelable(AddAppointmentTimeSlot.Arguments.BusinessDetails.toString(), businessDetails);
		bundle.putParcelable(AddAppointmentTimeSlot.Arguments.StaffMemberInfo.toString(), staffMemberInfo);
		// Stored as a string here, while getAddAppointmentChooseCategoryFragment stores the sales
		// site id with putInt.
		bundle.putString(AddAppointmentTimeSlot.Arguments.SalesSiteId.toString(), "" + salesSiteId);
		bundle.putString(AddAppointmentTimeSlot.Arguments.BusinessLocationServiceID.toString(), businessLocationServiceId);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getAddAppointmentChooseCategoryFragment(int SalesSiteID, BusinessDetails businessDetails){
			Fragment fragment = new AddAppointmentChooseCategory();
			Bundle arguments = new Bundle();
			arguments.putInt(AddAppointmentChooseCategory.Arguments.SalesSiteID.toString(), SalesSiteID);
			arguments.putParcelable(AddAppointmentChooseCategory.Arguments.BusinessDetails.toString(), businessDetails);
			fragment.setArguments(arguments);
			return fragment;
		}

	protected Fragment getDailyDealFragment(){
		return new DailyDealFragment();
	}

	protected Fragment getDailyDealDetailsFragment(GoogleBusinessDetails googleBusinessDetails, DailyDeals dailyDeals){
			Fragment fragment = new DealDetails();
			Bundle bundle = new Bundle();
			// The GoogleBusinessDetails object goes under the key named BusinessDetails.
			bundle.putParcelable(DealDetails.DealArguments.BusinessDetails.toString(), googleBusinessDetails);
			bundle.putParcelable(DealDetails.DealArguments.DailyDeals.toString(), dailyDeals);
			fragment.setArguments(bundle);
			return fragment;
		}

	protected Fragment getRedeemCouponFragment(DailyDeals dailyDeals, GoogleBusinessDetails googleBusinessDetails){
		Fragment fragment = new RedeemCoupon();
		Bundle bundle = new Bundle();
		bundle.putParcelable(RedeemCoupon.CouponArgument.DailyDeal.toString(), dailyDeals);
		bundle.putParcelable(RedeemCoupon.CouponArgument.GoogleBusinessDetails.toString(), googleBusinessDetails);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getConfirmPaymentFragment(DailyDeals dailyDeals, GoogleBusinessDetails googleBusinessDetails){
		Fragment fragment = new ConfirmPayment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ConfirmPayment.PaymentArgument.DailyDeal.toString(), dailyDeals);
		bundle.putParcelable(ConfirmPayment.PaymentArgument.GoogleBusinessDetails.toString(), googleBusinessDetails);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getMapViewFragment(BusinessDetails businessDetails){
		Fragment fragment = new MapViewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(MapViewFragment.MapViewArgument.BusinessDetails.toString(), businessDetails);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns true only when the business is within 5 distance units of the user and the last
	 * check-in was at least 8 hours ago. Each rejection shows its own dialog, so callers only need
	 * the boolean. Any exception, for example from the distance or hours calculation, is printed
	 * and gives false.
	 */
	protected boolean isBusinessEligibleForCheckIn(BusinessDetails businessDetails){

		boolean isEligible = false;

		if (businessDetails != null){
			try {
				double distanceInMiles = MapDistanceUtils.distance(getActivity(), businessDetails.getBusinessLocationLatitude(), businessDetails.getBusinessLocationLongitude());

				// Exactly 5 still passes; only a value strictly greater than 5 is rejected.
				if (distanceInMiles > 5){
					showToast("Close, but no cigar...", "You're not close enough to your destination to check in.");
				}
				else {

					if (businessDetails.getEverywareBusinessDetails() == null) {

							// A null last check-in counts as never checked in. Otherwise, 7 hours
							// since the last check-in is rejected with a dialog, and 8 is
							// accepted.
							if (businessDetails.getMaxCheckIn() == null || Utils.getHoursDifference(businessDetails.getMaxCheckIn()) >= 8){
								isEligible = true;
							}
							else {
								showToast("Hang on a sec...", "It looks like you're already checked in here. You can check in again next time you come back.");
							}
					} else {

						// With Everyware details present, that record's time is passed straight to
						// getHoursDifference. Anything it throws lands in the catch below and
						// yields false.
						if (Utils.getHoursDifference(businessDetails.getEverywareBusinessDetails().getMaxCheckIn()) >= 8) {
							isEligible = true;
						} else {
							showToast("Hang on a sec...", "It looks like you're already checked in here. You can check in again next time you come back.");
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}


		return isEligible;

	}

	/**
	 * Returns null when the details are null or the business fails the eligibility check. The user
	 * has already seen the reason in a dialog.
	 */
	public Fragment getCheckInFragment(BusinessDetails businessDetails){

		Fragment fragment = null;
		if (businessDetails != null){

			if (isBusinessEligibleForCheckIn(businessDetails)){
				fragment = new CheckInFragment();
				Bundle arguments = new Bundle();
				arguments.putParcelable(CheckInFragment.CheckInArgument.BusinessDetails.toString(), businessDetails);
				fragment.setArguments(arguments);
			}
		}
		return fragment;
	}

	protected Fragment getWebViewFragment(String url){
		Fragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(WebViewFragment.WebViewArgument.URL.toString(), url);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getMoreInformationFragment(String moreInformationText){
		Fragment fragment = new MoreInformationFragment();
		Bundle bundle = new Bundle();
		// Concatenating with "" turns a null text into the string "null".
		bundle.putString(MoreInformationFragment.Arguments.MoreInformationText.toString(), "" + moreInformationText);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * This overload takes no arguments and opens the business list in BookAppointment mode, not
	 * the BookAppointment screen. It also clears the saved last search for that mode so the list
	 * starts without it.
	 */
	protected Fragment getBookAppointmentFragment(){
		Fragment fragment = new BusinessListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BusinessListFragment.Arguments.IntentFor.toString(), BusinessListFragment.IntentFor.BookAppointment.toString());
		fragment.setArguments(bundle);
		getSharedPreference().clearLastSearch(BusinessListFragment.IntentFor.BookAppointment.name());
		return fragment;
	}

	protected Fragment getMessageListFragment(){
		return new MessageList();
	}

	protected Fragment getMessageChatListFragment(String salesSiteId){
		Fragment fragment = new MessagingChatList();
		Bundle bundle = new Bundle();
		bundle.putString(MessagingChatList.Arguments.SalesSiteId.toString(), salesSiteId);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected Fragment getTermsAndConditionsFragment(boolean isLogIN){
		Fragment fragment = new TermsAndConditions();
		Bundle arguments = new Bundle();
		arguments.putBoolean(TermsAndConditions.Arguments.isAlreadyLoggedIn.toString(), isLogIN);
		fragment.setArguments(arguments);
		return fragment;
	}

	protected Fragment getNewDealCommonWebViewFragment(String webViewContentString){
		Fragment fragment = new NewDealCommonWebViewFragment();
		Bundle arguments = new Bundle();
		arguments.putString(NewDealCommonWebViewFragment.Argument.WebViewContentString.toString(), webViewContentString);
		fragment.setArguments(arguments);
		return fragment;
	}

	protected Fragment getReviewsFullScreen(GoogleReviews googleReviews){
		Fragment reviewsFullScreen = new ReviewsFullScreen();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ReviewsFullScreen.ReviewsIntent.GoogleReviews.toString(), googleReviews);
		reviewsFullScreen.setArguments(bundle);
		return reviewsFullScreen;
	}

	/**
	 * Returns only the bundle, for a BusinessListFragment created elsewhere; this one selects the
	 * Everyware list mode.
	 */
	protected Bundle getEverywareBusinessListBundle(){
		Bundle bundle = new Bundle();
		bundle.putString(BusinessListFragment.Arguments.IntentFor.toString(), BusinessListFragment.IntentFor.EverywareBusinessList.toString());
		return bundle;
	}

	/**
	 * Same as above, but selects the Google list mode.
	 */
	protected Bundle getGoogleBusinessListBundle(){
		Bundle bundle = new Bundle();
		bundle.putString(BusinessListFragment.Arguments.IntentFor.toString(), BusinessListFragment.IntentFor.GoogleBusinessList.toString());
		return bundle;
	}

	protected Fragment getSendFeedbackFragment(){
		return new Feedback();
	}

	protected Fragment getProfileFragment(SlidePaneFragment fragment){
		return ConsumerProfileFragment.newInstance(fragment);
	}

	protected Fragment getSettingsFragment(){
		return new SettingsFragment();
	}

	protected Fragment getPaymentFragment(){
		return new PaymentFragment();
	}

	/**
	 * Shares text with no recipient set. On devices without telephony it shows a short Toast
	 * instead.
	 */
	protected void sendSMS(String sms){
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
		{

			// From KitKat on, this sends plain text and pins the intent to the default SMS app
			// when one exists. Older versions open an "sms:" view with the body in the sms_body
			// extra.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, sms);

				if (defaultSmsPackageName != null)//Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
				{
					sendIntent.setPackage(defaultSmsPackageName);
				}
				startActivity(sendIntent);


			}
			else //For early versions
			{
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", sms);
				startActivity(sendIntent);
			}


		}
		else{
			Toast.makeText(getActivity(), "SMS service not available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a message to the given number with the body prefilled. Uri.encode escapes characters
	 * such as '+' and spaces, so "+12 34" becomes "%2B12%2034" inside the smsto URI.
	 */
	protected void sendSMS(String phoneNumber, String sms){
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
		{
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
			intent.putExtra("sms_body", sms );
			startActivity(intent);
		}
		else{
			Toast.makeText(getActivity(), "SMS service not available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns an empty string for null details. The consumer name comes from shared preferences,
	 * and any null part is concatenated as "null".
	 */
	protected String getBusinessText(BusinessDetails businessDetails){
		if(businessDetails == null){
			return "";
		}else {
			String userName = getSharedPreference().getConsumerName();
			String businessName = businessDetails.getBusinessName();
			String businessAddress = businessDetails.getBusinessAddress();
			return userName + " has shared " + businessName + " located at " + businessAddress + ".\n\nDownload Everyware today to manage all your local businesses.\nhttp://shareapp.example/download";
		}
	}

	/**
	 * Same pattern as getBusinessText, built from the appointment's business name, date and start
	 * time.
	 */
	protected String getAppointmentText(AppointmentDetailsData appointmentData){

		if (appointmentData == null){
			return "";
		}
		else {

			String userName = getSharedPreference().getConsumerName();
			String businessName = appointmentData.getBusinessName();
			String businessDate = appointmentData.getAppointmentDate();
			String businessTime = appointmentData.getAppointmentStartTime();

			return userName + " has shared their appointment at " + businessName + " on " + businessDate + " at " + businessTime + " with you. Manage all your appointments with the B Everyware app (http://shareapp.example)";

		}
	}

	protected void sendEmail(String mailBody){
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, "subject");
		email.putExtra(Intent.EXTRA_TEXT, mailBody);
		// The message/rfc822 type makes the chooser list email-capable apps. The subject is the
		// fixed literal "subject".
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	/**
	 * Formats input as "(XXX) XXX-XXXX" while the user types. Each setText inside the watcher
	 * re-enters onTextChanged with count equal to the new full length, which normally falls into
	 * the else branch and changes nothing.
	 */
	protected void phoneTextListener(final EditText phone_edit){
		phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("beforeTextChanged ", "s" + s + "start" + start + "count " + count + "after " + after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("onTextChanged ", "s" + s + "start" + start + "count " + count + "length " + phone_edit.getText().length());
				int length = phone_edit.getText().length();
				// A count of 1 means one character was typed. For example, typing 5 gives "(5",
				// and 555 then becomes "(555) ". At length 9, "(555) 123" becomes "(555) 123-". A
				// 15th character is cut off, which keeps "(555) 123-4567" at 14 characters.
				if(count == 1){
					if(length == 1 && !s.toString().equalsIgnoreCase("(")){
						phone_edit.setText("(" + s);
					}
					if(length == 4 && !s.toString().contains(")")) {
						phone_edit.setText(s + ") ");
					}

					if(length == 9 && !s.toString().contains("-")) {
						phone_edit.setText(s + "-");
					}
					if(length == 15){
						phone_edit.setText(s.subSequence(0, length-1));
					}
				}else {
					if(length == 1 && s.toString().equalsIgnoreCase("(")){
						phone_edit.setText("");
					}
					if(length == 5){
						phone_edit.setText(s.subSequence(0, length - 2));
					}
					if(length == 9){
						phone_edit.setText(s.subSequence(0, length - 1));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cursor is moved to the end after every change, including the watcher's own
				// rewrites, because setText would otherwise leave it at the start.
				phone_edit.setSelection(phone_edit.getText().length());
			}
		});
	}

	/**
	 * Caps typed input at 5 characters. Typing a sixth character one at a time is cut back to the
	 * first five, but a multi-character paste (count above 1) is not trimmed.
	 */
	protected void zipTextListener(final EditText zip_edit){
		zip_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = zip_edit.getText().length();
				if(count == 1){
					if(length == 6){
						zip_edit.setText(s.subSequence(0, length-1));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				zip_edit.setSelection(zip_edit.getText().length());
			}
		});
	}

	/**
	 * Reverses the phoneTextListener format. For example, "(555) 123-4567" becomes "5551234567".
	 * ") " is removed before ")" so the space after the bracket goes too, while any other spaces
	 * remain.
	 */
	protected String getPhoneNumber(EditText phone_edit) {
		String str = phone_edit.getText().toString().trim()
				.replace("(", "")
				.replace(") ", "")
				.replace(")", "")
				.replace("-", "")
				.trim();
		return str;
	}

	public void makeCall(String phoneNumber) {
		// ACTION_CALL dials directly instead of opening the dialer. An empty number shows a "not
		// available" dialog. A missing telephony feature takes priority and shows its own message.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !phoneNumber.equalsIgnoreCase("")) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			getActivity().startActivity(intent);
		} else if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			showToast("Call facility not available");
		} else {
			showToast("Phone number not available !");
		}
	}


	protected boolean validatePhone(String phoneNumber) {
		Matcher matchPhone = GLOBAL_PHONE_NUMBER_PATTERN.matcher(phoneNumber);
		// matches() requires the whole string to fit the pattern, not just a substring.
		return matchPhone.matches();
	}

	protected void setPhoneNumber(EditText phoneEdit, String phoneNumber){

		// A valid number is split after its 3rd and 6th characters. For example, "1234567890"
		// becomes "(123) 456-7890". That is 14 characters, so an attached phoneTextListener leaves
		// it unchanged. Invalid input clears the field.
		if(validatePhone(phoneNumber)){

			Log.d("phone no: ", phoneNumber);

			phoneEdit.setText("("+phoneNumber.substring(0,3)+") "+phoneNumber.substring(3,6)+"-"+phoneNumber.substring(6,phoneNumber.length()));

		}else{
			phoneEdit.setText("");
		}

	}

	/**
	 * Reflective handle to the support Fragment's private mChildFragmentManager field, resolved
	 * once when the class loads. It stays null if the lookup fails, and onDetach then skips the
	 * reset.
	 */
	private static final Field sChildFragmentManagerField;

	static {
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Log.e("Error in Fragment", "Error getting mChildFragmentManager field", e);
		}
		sChildFragmentManagerField = f;
	}

	/**
	 * Each coordinate stays 0.0 unless reading it succeeds. If the location lookup throws, the
	 * result is (0.0, 0.0) rather than an exception.
	 */
	protected LatLng getCurrentPosition(Context context){

		LatLng latLng;
		double currentLat = 0.0;
		double currentLon = 0.0;

		try{

			CurrentLocation currentLocation = CurrentLocation.getInstance(context);

			currentLat = currentLocation.getLatitude();
			currentLon = currentLocation.getLongitude();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		latLng = new LatLng(currentLat, currentLon);

		return latLng;
	}

	/**
	 * Acts as if the user pressed back on the given activity; a null activity is ignored.
	 */
	protected void transitBack(Activity activity){
		Log.d("inside transit back", " level 1");
		if(activity != null){
			activity.onBackPressed();
		}

	}
}
