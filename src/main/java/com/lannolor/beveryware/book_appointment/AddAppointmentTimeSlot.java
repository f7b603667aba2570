/*
 * Shows a staff member's bookable appointment start times for one day as a grid of buttons and
 * opens the booking screen when one is tapped. Arguments from the bundle are read first; then the
 * views are bound, today is made the selected day and slots are requested. Results arrive in
 * onSuccessDataReceived and are cached in availableAppointments. The forward and backward buttons
 * and the date picker all move endDate and selectedDate, and callWebServiceAfterInterval decides
 * whether to filter the cache or request again. startingDate marks the first day of the last
 * requested range.
 */
package com.lannolor.beveryware.book_appointment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.AvailableAppointments;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddAppointmentTimeSlot extends ChildFragment {
	/**
	 * Width of the cache window in days: a day up to this many days after startingDate is served
	 * from availableAppointments instead of a new request.
	 */
	private final int additionalDays = 5;
	/**
	 * startingDate is the day the last request was made for, at midnight once a request has run;
	 * endDate is the day currently on screen.
	 */
	private Calendar startingDate, endDate;

	/**
	 * Each constant's toString() is the bundle key read by processIntentData.
	 */
	public enum Arguments {
		AppointmentPurpose, BusinessDetails, StaffMemberInfo, SalesSiteId, BusinessLocationServiceID
	}

	private String appointmentPurpose;
	private BusinessDetails businessDetails;
	private StaffMemberInfo staffMemberInfo;
	private String salesSiteID, businessLocationServiceId, selectedDate;

	private ImageView time_slot_profile_image, add_appt_backward_day_btn,
			add_appt_forward_day_btn;
	private TextView add_appt_name, add_appt_description, no_appt_message,
			time_slot_date_title;
	private ArrayList<AvailableAppointments> availableAppointments = new ArrayList<AvailableAppointments>();
	private GridView time_slot_view_flipper_button;
	private DatePickerDialog show_calender;
	/**
	 * Screen size in pixels, written by the ButtonAdapter constructor and used to size each time
	 * button.
	 */
	private int height, width;

	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	protected String setActionHeader() {
		return null;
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
	protected boolean needToHideTabHost() {
		return false;
	}

	@Override
	public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {

	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
		switch (method) {
		// Only the available-appointments call is handled; any other method result is ignored.
		case GetAvailableAppointments:
			gotAvailableAppointments(data.<AvailableAppointments> getListData());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

	}

	/**
	 * Returns false when the fragment has no arguments, in which case onActivityCreated skips init
	 * and no request is sent.
	 */
	private boolean processIntentData() {
		Bundle data = getArguments();
		if (data != null) {
			appointmentPurpose = data.getString(Arguments.AppointmentPurpose
					.toString());
			businessDetails = data
					.getParcelable(Arguments.BusinessDetails.toString());
			staffMemberInfo = data
					.getParcelable(Arguments.StaffMemberInfo.toString());
			salesSiteID = data.getString(Arguments.SalesSiteId.toString());
			businessLocationServiceId = data
					.getString(Arguments.BusinessLocationServiceID.toString());
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.add_appt_time_slot, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// processIntentData must succeed before init, because the requests it triggers read
		// staffMemberInfo, salesSiteID and businessLocationServiceId.
		if (continueNext() && processIntentData()) {
			init(getView());
			getAvailableAppointments(selectedDate);

		}
	}

	private void init(View view) {
		startingDate = Calendar.getInstance();
		endDate = Calendar.getInstance();

		time_slot_profile_image = (ImageView) view
				.findViewById(R.id.time_slot_profile_image);
		add_appt_name = (TextView) view.findViewById(R.id.add_appt_name);
		add_appt_description = (TextView) view
				.findViewById(R.id.add_appt_description);
		time_slot_date_title = (TextView) view
				.findViewById(R.id.time_slot_date_title);
		time_slot_view_flipper_button = (GridView) view
				.findViewById(R.id.time_slot_button);
		no_appt_message = (TextView) view.findViewById(R.id.no_appt_message);
		add_appt_backward_day_btn = (ImageView) view
				.findViewById(R.id.add_appt_backward_day_btn);
		add_appt_forward_day_btn = (ImageView) view
				.findViewById(R.id.add_appt_forward_day_btn);
		// The backward button must already be bound here, since currentDateTime runs
		// callWebServiceAfterInterval, which sets its visibility.
		time_slot_date_title.setText(currentDateTime());

		add_appt_forward_day_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickOnForwardBackwardButton(v);
			}
		});
		add_appt_backward_day_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickOnForwardBackwardButton(v);
			}
		});

		time_slot_date_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callCalender(v);
				// callCalender builds a new dialog on every tap, so show_calender is never null
				// when shown here.
				show_calender.show();
			}
		});
	}

	/**
	 * Moves the shown day by one: the backward button gives -1, anything else +1. Calendar.add
	 * carries over month and year ends, so the last day of a month plus one becomes the first of
	 * the next.
	 */
	private void clickOnForwardBackwardButton(View view) {
		int moreDays = 1;
		if (view == add_appt_backward_day_btn)
			moreDays = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If parsing fails, endDate keeps its previous value and the step is applied to that
			// instead.
			endDate.setTime(sdf.parse(selectedDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		endDate.add(Calendar.DAY_OF_MONTH, moreDays);
		selectedDate = sdf.format(endDate.getTime());
		String timeParsed = (String) android.text.format.DateFormat.format(
				"MMMM dd, yyyy", endDate.getTime());
		// Runs after selectedDate is updated, because the cache filter and the today check both
		// read it.
		callWebServiceAfterInterval();
		time_slot_date_title.setText(timeParsed);

	}

	/**
	 * Sends the slot request for the given day with the staff member, sales site and location
	 * service as parameters, and shows a progress dialog until the result arrives.
	 */
	private void getAvailableAppointments(String selectedDate) {
		ServiceIntentData serviceData = new ServiceIntentData();
		serviceData.setMethod(IntentServiceHelper.Method.GetAvailableAppointments);
		serviceData.addProperty(IntentServiceHelper.RequestTag.AppointmentDate, selectedDate);
		serviceData
				.addProperty(IntentServiceHelper.RequestTag.StaffMemberUserID, staffMemberInfo.getUserID());
		serviceData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteID);
		serviceData.addProperty(IntentServiceHelper.RequestTag.BusinessLocationServiceID,
				businessLocationServiceId);
		startService(true, serviceData);
		showProgressDialog(IntentServiceHelper.Method.GetAvailableAppointments);
	}

	/**
	 * Fills the staff header, replaces the cache with the new list and filters it with fromCache
	 * false, so an empty day here does not trigger another request.
	 */
	private void gotAvailableAppointments(
			ArrayList<AvailableAppointments> appointmentsArrayList) {
		UrlImageViewHelper.setUrlDrawable(time_slot_profile_image,
				staffMemberInfo.getAvatarImage(), R.drawable.male);
		add_appt_name.setText("" + staffMemberInfo.getName());
		add_appt_description.setText("" + staffMemberInfo.getProfile());
		availableAppointments = appointmentsArrayList;
		setButtonAdapter(availableAppointments, false);
	}

	private void callWebServiceAfterInterval() {

		// Whole days between the two calendars, truncated by integer division; with startingDate
		// at a day's midnight and endDate three days later, this gives 3, which is inside the
		// window.
		int difference = (int) ((endDate.getTimeInMillis() - startingDate
				.getTimeInMillis()) / (1000 * 60 * 60 * 24));
		add_appt_backward_day_btn.setVisibility(View.VISIBLE);

		// Selected date is today or earlier
		if (selectedDate.compareTo(Utils.formWebServiceDateFormat(new Date())) < 1) {
			add_appt_backward_day_btn.setVisibility(View.INVISIBLE);
			callGetAvailableAppointmentService();
		} else if (difference >= 0 && difference <= additionalDays) {
			if (difference >= 0 && difference <= additionalDays) {
				setButtonAdapter(availableAppointments, true);
			}
		} else {
			callGetAvailableAppointmentService();
		}
	}

	/**
	 * Starts a new cache window: startingDate becomes the selected day, and selectedDate is
	 * rewritten from endDate before the request is sent.
	 */
	private void callGetAvailableAppointmentService() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startingDate.setTime(sdf.parse(selectedDate));
			selectedDate = sdf.format(endDate.getTime());
			String appointmentDate = Utils.formWebServiceDateFormat(endDate
					.getTime());
			// A parse failure skips the request entirely, leaving the cache and screen unchanged.
			getAvailableAppointments(selectedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only slots dated on selectedDate whose start time is later than now, then shows them.
	 * Each slot date is read as MM/dd/yyyy, rewritten through Utils.formWebServiceDateFormat and
	 * joined directly to the start time, so the time pattern expects the date part immediately
	 * followed by a 12-hour time and AM/PM marker.
	 */
	private void setButtonAdapter(
			ArrayList<AvailableAppointments> availableAppointments, boolean fromCache) {
		ArrayList<AvailableAppointments> appointmentsListInner = new ArrayList<AvailableAppointments>();
		SimpleDateFormat parseDate = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat parseTime = new SimpleDateFormat("yyyy-MM-ddhh:mm aa", Locale.US);

		if (!availableAppointments.isEmpty()) {
			for (int i = 0; i < availableAppointments.size(); i++) {
				// Slots with an empty date are skipped; a slot whose date or time does not parse
				// is also skipped, after its stack trace is printed.
				if (!availableAppointments.get(i).getAppointmentDate().isEmpty()) {
					try {
						String appDate = Utils.formWebServiceDateFormat(parseDate
								.parse(availableAppointments.get(i)
										.getAppointmentDate()));
						String appStartTime = appDate
								+ availableAppointments.get(i)
										.getAppointmentStartTime();
						// time to compare with current time
						String currentTime = parseTime.format(new Date());

						Date appTime = parseTime.parse(appStartTime);
						// Now is formatted and parsed back with the same pattern, dropping
						// seconds, so a slot starting in the current minute counts as past and is
						// left out.
						Date currentTimeFormatted = parseTime
								.parse(currentTime);

						if (appDate.equals(selectedDate)) {
							if (appTime.compareTo(currentTimeFormatted) > 0) {
								appointmentsListInner.add(availableAppointments.get(i));
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.d("add appt time slot array list- ",
				"" + appointmentsListInner.size());
		showAppointmentAvailable(appointmentsListInner);

		// When the cached days show nothing, another request is made for endDate's day.
		if (appointmentsListInner.size() < 1 && fromCache)
			callGetAvailableAppointmentService();
	}

	private void showAppointmentAvailable(
			ArrayList<AvailableAppointments> appointmentsList) {
		// A new adapter is built for every refresh, so the grid always reflects exactly the list
		// passed in.
		ButtonAdapter buttonAdapter = new ButtonAdapter(getActivity(),
				appointmentsList);
		no_appt_message.setVisibility(View.GONE);
		if (appointmentsList.size() < 1)
			no_appt_message.setVisibility(View.VISIBLE);
		else
			no_appt_message.setVisibility(View.GONE);

		time_slot_view_flipper_button.setAdapter(buttonAdapter);
		buttonAdapter.notifyDataSetChanged();
	}

	/**
	 * Grid adapter that turns each slot into a sized button showing its start time; tapping one
	 * opens the booking fragment for that slot.
	 */
	private class ButtonAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;
		ArrayList<AvailableAppointments> availableAppointmentsAdapter;

		public ButtonAdapter(Context context,
				ArrayList<AvailableAppointments> availableAppointmentsAdapter) {
			this.context = context;
			this.availableAppointmentsAdapter = availableAppointmentsAdapter;
			this.inflater = LayoutInflater.from(context);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager mWinMgr = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
			// Writes the outer fragment's height and width fields, which getView reads for button
			// sizing.
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;

		}

		@Override
		public int getCount() {
			return availableAppointmentsAdapter.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh view is inflated for every position; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.add_appt_time_button, null);
			Button time_btn = (Button) view
					.findViewById(R.id.add_appt_time_btn);
			// Buttons take 30% of screen width and 5% of height; on a 1080 by 1920 pixel screen
			// that is 324 by 96 pixels.
			time_btn.setLayoutParams(new LinearLayout.LayoutParams(width * 30 / 100, height * 5 / 100));
			time_btn.setText(availableAppointmentsAdapter.get(position).getAppointmentStartTime());
			time_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The slot is looked up by the captured position when tapped and passed with
					// the stored arguments to the booking screen.
					Fragment fragment = getBookAppointmentFragment(
							appointmentPurpose, businessDetails,
							availableAppointmentsAdapter.get(position),
							staffMemberInfo, businessLocationServiceId,
							salesSiteID);
					startFragment("Book Appointment", fragment);
				}
			});
			return view;
		}
	}

	/**
	 * The picker always opens on today's date, not on the day currently shown.
	 */
	private void callCalender(View v) {
		Calendar mcurrentDate = Calendar.getInstance();
		int mYear = mcurrentDate.get(Calendar.YEAR);
		int mMonth = mcurrentDate.get(Calendar.MONTH);
		int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		show_calender = new DatePickerDialog(v.getContext(),
				new PickDate(), mYear, mMonth, mDay);
		show_calender.updateDate(mYear, mMonth, mDay);
	}

	private class PickDate implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			view.updateDate(year, monthOfYear, dayOfMonth);

			// monthOfYear is zero-based, so 1 is added; month and day are not zero-padded here,
			// which the yyyy-MM-dd parse below still accepts.
			selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			try {
				endDate.setTime(sdf.parse(selectedDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Reformatting through Utils gives selectedDate the same form used by the today
			// comparison and the cache filter.
			selectedDate = Utils.formWebServiceDateFormat(endDate.getTime());
			callWebServiceAfterInterval();
			time_slot_date_title.setText(""
					+ getTimeForSetText(selectedDate));
			show_calender.hide();
		}
	}

	/**
	 * Sets the initial state: startingDate to now, selectedDate to today's service-format date,
	 * endDate to today's midnight, then runs the interval check, which for today always sends a
	 * request. Returns the title text for today.
	 */
	private String currentDateTime() {
		Date currentDate = new Date();
		startingDate.setTime(currentDate);
		selectedDate = Utils.formWebServiceDateFormat(currentDate);
		String timeParsed = (String) android.text.format.DateFormat.format("MMMM dd, yyyy",
				currentDate);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			endDate.setTime(sdf.parse(selectedDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		callWebServiceAfterInterval();

		return timeParsed;
	}

	/**
	 * Turns a yyyy-MM-dd date into the long title form; returns an empty string when parsing
	 * fails.
	 */
	private String getTimeForSetText(String selectedTime) {
		String selectedDateParsed = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			selectedDateParsed = (String) android.text.format.DateFormat.format("MMMM dd, yyyy",
					format.parse(selectedTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return selectedDateParsed;
	}
}
