/*
 * Shows a confirmation screen for one chosen appointment slot and sends the booking request. When
 * the activity is created, it reads the business, slot, staff member and ids from the fragment
 * arguments. It then fills the address header, starts a background lookup of the business photo,
 * and turns the slot's date and 12-hour start time into the request values and a readable "when"
 * line. Tapping the request button captures the notes and sends an InsertAppointment call. The
 * result arrives in onSuccessDataReceived, which either finishes a new booking or, for a
 * reschedule, follows with a second call for the existing appointment.
 */
package com.lannolor.beveryware.book_appointment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.AddressLayout;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.AvailableAppointments;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BookAppointment extends ChildFragment {
	
	AddressLayout book_appt_address_header_layout;
	private BusinessDetails businessDetails;
	/**
	 * Chosen slot from the arguments; it supplies the start time, date and duration used both for
	 * display and for the insert request.
	 */
	private AvailableAppointments availableAppointments;
	/**
	 * Matched against the names ForBookAppointment and ForRescheduleAppointment to decide what
	 * happens after a successful insert.
	 */
	private String appointmentPurpose;
	private String businessLocationServiceId;
	private String salesSiteID;
	private String notes = "";
	private StaffMemberInfo staffMemberInfo;
	private TextView when_time_details;
	private TextView book_appt_person_name;
	private Button book_appt_request_button;
	private EditText book_appt_notes;
	private int consumerProfileId;
	/**
	 * Start time as 24-hour "HH:mm", filled in init; it stays null if the slot's time string fails
	 * to parse.
	 */
	private String timeParsed;
	/**
	 * Slot date in the form Utils.formWebServiceDateFormat gives, filled in init; it stays null if
	 * the slot's date string fails to parse.
	 */
	private String dateParsed;
	private CustomProgressDialog customProgressDialog;
	
	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	protected String setActionHeader() {
		return null;
	}

	@Override
	public void newArgumentReceived(boolean isNeedToclear, Bundle newArg) {
		
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> id) {
		
	}

	@Override
	protected String setActionHeaderColor() {		
		return null;
	}

	@Override
	protected boolean isDefaultHeader() {
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.book_appointment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only when the base class's continueNext() allows it; otherwise every field
		// here stays unset.
		if (continueNext()) {
			customProgressDialog = new CustomProgressDialog(getActivity());
			// Must come before init, which reads businessDetails, availableAppointments and
			// staffMemberInfo straight away.
			getIntentData();
			init(getView());
		}
	}
	
	/**
	 * Each constant's name is used as a Bundle key; ForBookAppointment and
	 * ForRescheduleAppointment are instead the values expected under AppointmentPurpose.
	 */
	public enum Arguments {
		BusinessDetails, argBookAppointmentDetail, StaffMemberInfo, BusinessLocationServiceID, SalesSiteId, AppointmentPurpose, ForBookAppointment, ForRescheduleAppointment,
	}
	
	/**
	 * Without arguments, all these fields stay null; each value is read under the matching enum
	 * constant's name.
	 */
	private void getIntentData() {
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			appointmentPurpose = bundle.getString(Arguments.AppointmentPurpose.toString());
			businessDetails = bundle.getParcelable(Arguments.BusinessDetails.toString());
			availableAppointments = bundle.getParcelable(Arguments.argBookAppointmentDetail.toString());
			staffMemberInfo = bundle.getParcelable(Arguments.StaffMemberInfo.toString());
			businessLocationServiceId = bundle.getString(Arguments.BusinessLocationServiceID.toString());
			salesSiteID = bundle.getString(Arguments.SalesSiteId.toString());			
		}
	}
	
	private void init(View view) {
		book_appt_address_header_layout = (AddressLayout) view.findViewById(R.id.book_appt_address_header_layout);		
		String heading = businessDetails.getBusinessName();
		String address = businessDetails.getBusinessAddress();
		// State and zip code are each appended after ", " only when non-empty, so an empty state
		// gives "street, zip" with no doubled comma.
		if(!businessDetails.getBusinessState().isEmpty()){
			address += ", "+businessDetails.getBusinessState();	
		}
		if(!businessDetails.getBusinessZipCode().isEmpty()){
			address += ", "+businessDetails.getBusinessZipCode();
		}
		final String phone = businessDetails.getBusinessPhoneNumber();	
				
		book_appt_address_header_layout.setAddress(heading, address);
		book_appt_address_header_layout.setPhone(phone);
		book_appt_address_header_layout.setPhoneClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With an empty phone number the tap does nothing.
				if (!phone.isEmpty()) {
					makeCall(phone);
				}
			}
		});
		// Runs in the background, so the header shows without a logo until the lookup returns.
		getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());

		when_time_details = (TextView) view.findViewById(R.id.when_time_details);
		book_appt_person_name = (TextView) view.findViewById(R.id.book_appt_person_name);
		book_appt_request_button = (Button) view.findViewById(R.id.book_appt_request_button);
		book_appt_notes = (EditText) view.findViewById(R.id.book_appt_notes);
		
		// The stored profile id is a string; a non-numeric value makes parseInt throw
		// NumberFormatException here.
		consumerProfileId = Integer.parseInt(SharedPreferenceData.getInstance(getActivity()).getConsumerProfileID());
		
		// Parses the date and time joined with no separator, so the pattern expects the date part
		// in yyyy-MM-dd form followed by HH:mm.
		SimpleDateFormat whenTimeFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		// Locale.US lets the AM/PM marker parse whatever the device language is; the other formats
		// use the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat parseDate = new SimpleDateFormat("MM/dd/yyyy");
		try {
			// For example, "02:05 PM" parses and is rewritten as "14:05" by the HH:mm format.
			Date appTime = dateFormat.parse(availableAppointments.getAppointmentStartTime());
			timeParsed = dateFormat2.format(appTime);
			// The slot date arrives as MM/dd/yyyy, for example "03/04/2015", and is reformatted
			// for the web service.
			Date appDate = parseDate.parse(availableAppointments.getAppointmentDate());
			dateParsed = Utils.formWebServiceDateFormat(appDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// With a date of "2015-03-04" and time "14:05", this gives "2015-03-0414:05", which
		// whenTimeFormat parses back.
		String whenTimingDetails = dateParsed + timeParsed;	
		try {
			// Display form, e.g. "Wednesday Mar 4, 2015 2:05PM".
			whenTimingDetails = (String) DateFormat.format("EEEE MMM d, yyyy h:mmaa", whenTimeFormat.parse(whenTimingDetails));
			when_time_details.setText(whenTimingDetails);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		book_appt_person_name.setText(""+staffMemberInfo.getName());
		book_appt_request_button.setOnClickListener(bookApptLis);
	}
	
	/**
	 * Notes are read when the button is tapped, so all edits made up to that moment are sent.
	 */
	private View.OnClickListener bookApptLis = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			notes = book_appt_notes.getText().toString();
			setInsertAppointment();
		}
	};
	
	private void getGooglePlacesData(final Context context, final String googlePlaceReference) {		
		// getGooglePlace runs in doItBg on the thread pool executor, and doAfter receives its
		// return value.
		new BackgroundService(this) {	
				
			@Override
			public Object doItBg(Object... params) {
				return new GooglePlaceInfo(context).getGooglePlace(googlePlaceReference);
			}

			@Override
			public void doAfter(Object obj) {
				GoogleBusinessDetails googleBusinessDetails = (GoogleBusinessDetails) obj; 
				// The first photo entry is used as the logo, and an empty string is used when
				// there are none; a null lookup result leaves the header unchanged.
				String businessLogo = "";
				if(googleBusinessDetails != null){
					if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0) {
						businessLogo = googleBusinessDetails.getBusinessPhotoData().get(0);
					}
					book_appt_address_header_layout.setBusinessLogo(businessLogo);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
		// Booking is two steps when rescheduling: the insert succeeds first, then the reschedule
		// call is made for the existing appointment. A false insert (the slot is taken) stays here.
		switch (method) {
			case InsertAppointment:
				if (data.getBooleanVal())
					insertAppointmentSuccess();
			break;
			case RescheduleAppointmentByAppointmentID:
				// A false result shows nothing and leaves the user on this screen.
				rescheduleAppointmentByAppointmentIDSuccess(data.getBooleanVal());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
	}
	
	@Override
	protected boolean needToHideTabHost() {
		return false;		
	}
	
	/**
	 * Builds the InsertAppointment request from the argument values and the parsed date and time,
	 * then shows the progress dialog for that method.
	 */
	private void setInsertAppointment(){
		
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.InsertAppointment);	
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteID);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.StaffMemberUserID, staffMemberInfo.getUserID());
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessLocationServiceID, businessLocationServiceId);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentDate, dateParsed);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentStartTime, timeParsed);
		// The duration is passed through from the slot unchanged.
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentDuration, availableAppointments.getAppointmentDuration());
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Notes, notes);
		startService(true, serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.InsertAppointment);
	}	
		
	private void insertAppointmentSuccess(){
		// Comparison ignores case; a purpose matching neither name does nothing after a successful
		// insert.
		if (appointmentPurpose.equalsIgnoreCase(Arguments.ForBookAppointment.toString())){
			BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Add_Appointment_Completion);
			moveToFirstFragment();
		}else if(appointmentPurpose.equalsIgnoreCase(Arguments.ForRescheduleAppointment.toString())){
			rescheduleAppointmentByAppointmentID();
		}
	}
	
	private void rescheduleAppointmentByAppointmentID(){
		
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.RescheduleAppointmentByAppointmentID);	
		// The id of the appointment being moved is carried in businessDetails by the screen that
		// opened this one.
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentID, businessDetails.getBusinessAppointmentId());
		startService(true, serviceIntentData);
	}
	
	private void rescheduleAppointmentByAppointmentIDSuccess(boolean isSuccess){
		// On success, the reschedule popup is shown and navigation returns to the first fragment,
		// as for a new booking.
		if(isSuccess){
			BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Reschedule_Appointment);
			moveToFirstFragment();
		}
	}

}
