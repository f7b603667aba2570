/*
 * Shows a business's staff members, passed in through the fragment arguments, as a list, and opens
 * the appointment time-slot screen for the member the user taps. onActivityCreated goes on only
 * when continueNext() allows it and arguments exist, then looks up the views, builds the helpers
 * and starts the screen, in that order. While the list adapter is bound, a background task fetches
 * Google place data and puts the first photo into the header image. The adapter reports a tap back
 * through checkBoxClicked with a position that indexes the same list the adapter was given.
 */
package com.lannolor.beveryware.book_appointment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ChooseStaff extends ChildFragment implements ChooseCheckBoxListener
{
	private ListView listView;
	private CustomProgressDialog customProgressDialog;

	private RelativeLayout slider_layout;

	private ImageView add_appt_image;
	private TextView add_appt_title_txt, add_appt_select_txt;

	/**
	 * The list is raw, and the arguments replace it, but checkBoxClicked casts each element to
	 * StaffMemberInfo, so it must hold only those.
	 */
	private ArrayList addAppointmentBusinessStaffDetails = new ArrayList<StaffMemberInfo>();
	private BusinessDetails businessDetails;
	private String businessLocationServiceId;
	private int salesSiteId;

	private ChooseOptionsBase chooseOptionsBase;

	private ChooseOptionsBase.ChooseOptionAdapter chooseOptionAdapter;

	/**
	 * Each constant's toString() is a bundle key, so callers must fill the arguments with these
	 * same names.
	 */
	public enum Arguments
	{
		SalesSiteID, BusinessDetails, StaffCategory, BusinessLocationServiceId
	}

	@Override
	protected boolean isNeedActionMenu()
	{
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
	protected boolean isDefaultHeader()
	{
		return true;
	}

	@Override
	protected boolean needToHideTabHost()
	{
		return false;
	}

	public void newArgumentReceived(boolean isNeedToClear, Bundle bundle)
	{
	}

	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuItemList)
	{
	}

	@Override
	public boolean onBackPressed()
	{
		return true;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
	{
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.add_appt_choose_options_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The order matters: initVariables writes into the text views found by initView, and
		// startInitialAction uses the dialog and chooseOptionsBase that initVariables creates.
		if (continueNext())
		{
			if (getBundleData())
			{
				initView(getView());
				initVariables();
				startInitialAction();
			}
		}
	}

	/**
	 * Returns false only when there are no arguments at all; a missing key leaves a field null, or
	 * 0 for salesSiteId, and setup still goes ahead.
	 */
	private boolean getBundleData()
	{
		if (getArguments() != null)
		{
			addAppointmentBusinessStaffDetails = getArguments().getParcelableArrayList(Arguments.StaffCategory.toString());
			businessDetails = getArguments().getParcelable(Arguments.BusinessDetails.toString());
			salesSiteId = getArguments().getInt(Arguments.SalesSiteID.toString());
			businessLocationServiceId = getArguments().getString(Arguments.BusinessLocationServiceId.toString());
			return true;
		}
		return false;
	}

	private void initView(View view)
	{
		add_appt_image = (ImageView) view.findViewById(R.id.add_appt_image);
		slider_layout = (RelativeLayout) view.findViewById(R.id.slide_below_layout);
		add_appt_title_txt = (TextView) view.findViewById(R.id.add_appt_title_txt);
		add_appt_select_txt = (TextView) view.findViewById(R.id.add_appt_select_txt);
		listView = (ListView) view.findViewById(R.id.add_appt_select_type_list);
	}

	private void initVariables()
	{
		customProgressDialog = new CustomProgressDialog(getActivity());
		chooseOptionsBase = new ChooseOptionsBase(getActivity());

		// Concatenating with "" turns a null business name into the text "null" instead of
		// throwing.
		add_appt_title_txt.setText("" + businessDetails.getBusinessName());
		// For example, Select_Staff is shown as "Select Staff".
		add_appt_select_txt.setText(ChooseOptionsBase.Pages.Select_Staff.toString().replace("_", " "));

		chooseOptionsBase.manageLayoutTouchEvent(slider_layout);
	}

	private void startInitialAction()
	{
		// The photo fetch runs in parallel, so the list is bound without waiting for it.
		getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());
		// The adapter is an inner class, so it needs the chooseOptionsBase instance; passing this
		// routes row taps to checkBoxClicked.
		chooseOptionAdapter = chooseOptionsBase.new ChooseOptionAdapter(getActivity(), addAppointmentBusinessStaffDetails, this);
		listView.setAdapter(chooseOptionAdapter);
		chooseOptionAdapter.notifyDataSetChanged();
	}

	private void getGooglePlacesData(final Context context, final String googlePhotoReference)
	{

		// doBefore shows the dialog, doItBg does the lookup off the main thread, and doAfter
		// dismisses the dialog and sets the image; the thread-pool executor lets this run
		// alongside other AsyncTasks instead of queuing serially.
		new BackgroundService(this)
		{
			GoogleBusinessDetails googleBusinessDetails;

			@Override
			public void doBefore()
			{
				customProgressDialog.showDialog();
			}

			@Override
			public Object doItBg(Object... params)
			{
				return new GooglePlaceInfo(context).getGooglePlace(googlePhotoReference);
			}

			@Override
			public void doAfter(Object obj)
			{
				customProgressDialog.dismiss();
				googleBusinessDetails = (GoogleBusinessDetails) obj;
				// A null result or an empty photo list leaves the header image unchanged.
				if (googleBusinessDetails != null)
				{
					if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0)
					{
						// Only the first photo is used; slide_banner is the placeholder while it
						// loads.
						UrlImageViewHelper.setUrlDrawable(add_appt_image, googleBusinessDetails.getBusinessPhotoData().get(0), R.drawable.slide_banner);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void checkBoxClicked(int position)
	{
		// The position indexes the same list that startInitialAction handed to the adapter.
		StaffMemberInfo staffMemberInfo = (StaffMemberInfo) addAppointmentBusinessStaffDetails.get(position);
		Fragment fragment = getAddAppointmentTimeSlotFragment(BookAppointment.Arguments.ForBookAppointment.toString(), businessDetails, staffMemberInfo, salesSiteId, businessLocationServiceId);
		startFragment("AddAppointmentTimeSlot", fragment);

	}
}
