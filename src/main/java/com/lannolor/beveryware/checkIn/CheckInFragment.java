/*
 * Lets the consumer check in at the business passed as the BusinessDetails argument.
 * onActivityCreated reads the business and binds its name, the notes field and the two share
 * checkboxes. The button sends InsertBusinessCheckInFromConsumer through startService with the
 * sales site id, the trimmed notes and both flags. The answer comes back through the success or
 * failure callback: a true result shows a toast and goes back, and anything else shows the failure
 * toast.
 */
package com.lannolor.beveryware.checkIn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/**
 * Checks the consumer in at a business that is in Everyware, with optional notes and whether to
 * share the check-in on Facebook and Google.
 */
public class CheckInFragment extends ChildFragment implements View.OnClickListener {

	/**
	 * Its toString is the bundle key for the BusinessDetails parcel.
	 */
	public static enum CheckInArgument {
		BusinessDetails
	}

	/**
	 * Set in onActivityCreated and read again for the success toast; it stays null when the
	 * argument is missing.
	 */
	private BusinessDetails businessDetails;
	private EditText notesEdit;
	private CheckBox facebookCheck;
	private CheckBox googleCheck;

	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	protected String setActionHeader() {
		return "Check In";
	}

	@Override
	protected String setActionHeaderColor() {
		return YELLOW;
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
	public void newArgumentReceived(boolean isNeedToClear, Bundle data) {
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.check_in, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null)
			businessDetails = getArguments().getParcelable(CheckInArgument.BusinessDetails.toString());
		// The button gets its listener only here, so onClick never runs without businessDetails
		// and the bound view fields.
		if (continueNext() && businessDetails != null) {
			View view = getView();
			((TextView) view.findViewById(R.id.check_in_business_name_txt)).setText(businessDetails.getBusinessName());
			notesEdit = (EditText) view.findViewById(R.id.check_in_notes_edt);
			facebookCheck = (CheckBox) view.findViewById(R.id.check_in_facebook_chk);
			googleCheck = (CheckBox) view.findViewById(R.id.check_in_google_chk);
			view.findViewById(R.id.check_in_btn).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// The keyboard is closed before the request goes out and the progress dialog appears.
		hideSoftKeyboard(notesEdit);
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessCheckInFromConsumer);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, businessDetails.getBusinessSalesSiteID());
		// Notes are trimmed, so a field of only spaces sends an empty string.
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Notes, notesEdit.getText().toString().trim());
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.IsFacebook, facebookCheck.isChecked());
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.IsGoogle, googleCheck.isChecked());
		startService(true, serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.InsertBusinessCheckInFromConsumer);
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
		// Only the check-in result is handled; results of other methods fall through with no
		// effect.
		if (method == IntentServiceHelper.Method.InsertBusinessCheckInFromConsumer) {
			if (response.getBooleanVal()) {
				showToast("You're checked in!", "Thanks for checking in at " + businessDetails.getBusinessName() + ".");
				// The screen closes only after a confirmed check-in. On failure the user stays on
				// it and can try again.
				transitBack(getActivity());
			} else {
				// A false answer from the server is treated like a failed call, so the user sees
				// the same toast.
				onFailureDataReceived(method, response);
			}
		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
		if (method == IntentServiceHelper.Method.InsertBusinessCheckInFromConsumer)
			showToast("Sorry about that...", "We couldn't check you in.");
	}
}
