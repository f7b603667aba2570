/*
 * Lists the services a business offers and opens staff selection for the one picked. It reads the
 * service list, business and sales site id from the arguments. Only when arguments exist does it
 * bind the views, set the title and the "Select Service Type" label, attach the drag handler, load
 * the business photo in the background, and fill the list through a ChooseOptionAdapter with
 * itself as the listener. Picking a row passes that service's staff list and service id, along
 * with the business and sales site id, to a new ChooseStaff fragment. Web-service callbacks do
 * nothing here.
 */
package com.lannolor.beveryware.book_appointment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lannolor.beveryware.widget.SvgImageView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ChooseService extends ChildFragment implements ChooseCheckBoxListener {
	private SvgImageView add_appt_business_icon;
	private ImageView add_appt_image;
	private TextView add_appt_title_txt, add_appt_select_txt;
	private ListView listView;
	private RelativeLayout slider_layout;
	private BusinessDetails businessDetails;
	/**
	 * Replaced by the argument list; its items are shown by the adapter and cast to
	 * BusinessServiceInfo when a row is picked.
	 */
	private ArrayList addAppointmentBusinessServiceDetails = new ArrayList();
	private ChooseOptionsBase.ChooseOptionAdapter chooseOptionAdapter;
	private ChooseOptionsBase chooseOptionsBase;
	/**
	 * Received as an int argument and handed on unchanged to the staff screen.
	 */
	private int salesSiteId;
	private CustomProgressDialog customProgressDialog;

	/**
	 * Constant names are the Bundle keys this screen reads.
	 */
	public enum Arguments {
		SalesSiteID, BusinessDetails, ServiceCategory,
	}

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
	public void newArgumentReceived(boolean isNeedToClear, Bundle newArg) {
		
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> id) {
		
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_appt_choose_options_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (continueNext()) {
			// Without arguments, nothing is initialised and the screen stays as inflated.
			if (getBundleData()) {
				// Order matters: initView finds the views that initVariables writes to, and
				// startInitialAction needs the chooseOptionsBase created in initVariables.
				initView(getView());
				initVariables();
				startInitialAction();
			}
		}
	}

	private boolean getBundleData() {
		boolean result = false;
		if (getArguments() != null) {
			result = true;
			addAppointmentBusinessServiceDetails = getArguments().getParcelableArrayList(Arguments.ServiceCategory.toString());
			businessDetails = getArguments().getParcelable(Arguments.BusinessDetails.toString());
			salesSiteId = getArguments().getInt(Arguments.SalesSiteID.toString());
		}
		return result;
	}

	private void initView(View view) {
		add_appt_image = (ImageView) view.findViewById(R.id.add_appt_image);
		slider_layout = (RelativeLayout) view.findViewById(R.id.slide_below_layout);
		add_appt_title_txt = (TextView) view.findViewById(R.id.add_appt_title_txt);
		add_appt_select_txt = (TextView) view.findViewById(R.id.add_appt_select_txt);
		listView = (ListView) view.findViewById(R.id.add_appt_select_type_list);
		add_appt_business_icon = (SvgImageView) view.findViewById(R.id.add_appt_business_icon);
	}

	private void initVariables() {
		customProgressDialog = new CustomProgressDialog(getActivity());
		chooseOptionsBase = new ChooseOptionsBase(getActivity());
		add_appt_title_txt.setText("" + businessDetails.getBusinessName());
		// Turns "Select_Service_Type" into the label "Select Service Type".
		add_appt_select_txt.setText(ChooseOptionsBase.Pages.Select_Service_Type.toString().replace("_", " "));
		chooseOptionsBase.manageLayoutTouchEvent(slider_layout);
	}

	private void startInitialAction() {
		getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());
		// The adapter is an inner class of ChooseOptionsBase, so it is created through that
		// instance; this screen receives the row taps.
		chooseOptionAdapter = chooseOptionsBase.new ChooseOptionAdapter(getActivity(), addAppointmentBusinessServiceDetails, this);
		listView.setAdapter(chooseOptionAdapter);
		chooseOptionAdapter.notifyDataSetChanged();
	}

	private void getGooglePlacesData(final Context context, final String googlePhotoReference) {
		new BackgroundService(this) {
			GoogleBusinessDetails googleBusinessDetails;

			@Override
			public void doBefore() {
				// The progress dialog covers the lookup and is dismissed in doAfter whatever the
				// result.
				customProgressDialog.showDialog();
			}

			@Override
			public Object doItBg(Object... params) {
				return new GooglePlaceInfo(context).getGooglePlace(googlePhotoReference);
			}

			@Override
			public void doAfter(Object obj) {
				customProgressDialog.dismiss();
				googleBusinessDetails = (GoogleBusinessDetails) obj;
				if (googleBusinessDetails != null) {
					if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0) {
						// The same first photo fills both the banner and the business icon, each
						// with its own placeholder if loading fails.
						UrlImageViewHelper.setUrlDrawable(add_appt_image, googleBusinessDetails.getBusinessPhotoData().get(0), R.drawable.slide_banner);
						UrlImageViewHelper.setUrlDrawable(add_appt_business_icon, googleBusinessDetails.getBusinessPhotoData().get(0), R.drawable.everyware_business_logo);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void checkBoxClicked(int position) {
		ChooseStaff chooseStaff = new ChooseStaff();
		ArrayList<StaffMemberInfo> addAppointmentBusinessStaffDetails = ((BusinessServiceInfo)addAppointmentBusinessServiceDetails.get(position)).getStaffMembersInfo();
		String businessLocationServiceId = ((BusinessServiceInfo)addAppointmentBusinessServiceDetails.get(position)).getBusinessServiceID();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(ChooseStaff.Arguments.StaffCategory.toString(), addAppointmentBusinessStaffDetails);
		bundle.putParcelable(ChooseStaff.Arguments.BusinessDetails.toString(), businessDetails);
		bundle.putInt(ChooseStaff.Arguments.SalesSiteID.toString(), salesSiteId);
		// The chosen service's id is sent under the BusinessLocationServiceId key, the name the
		// booking screen uses for it.
		bundle.putString(ChooseStaff.Arguments.BusinessLocationServiceId.toString(), businessLocationServiceId);
		chooseStaff.setArguments(bundle);
		// Opens the staff screen with the title "Choose Staff".
		startFragment("Choose Staff", chooseStaff);
	}
}
