/*
 * Shows a business's more-information text on a screen of its own, under a yellow "More
 * Information" header, with the tab bar kept and no action menu. The text comes only from the
 * fragment's arguments. The service callbacks and the argument updates are left empty, so nothing
 * is fetched or refreshed after the view is made.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/**
 * Shows a business's "more information" text, passed in the MoreInformationText argument.
 */
public class MoreInformationFragment extends ChildFragment
{
	/**
	 * The constant's name, through toString, is the bundle key under which the caller must put the
	 * text.
	 */
	public static enum Arguments {
		MoreInformationText
	}

	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	protected String setActionHeader() {
		return "More Information";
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
	public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuItemList) {
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The plain text layout of the About Us screen serves here too.
		View v = inflater.inflate(R.layout.about_us, container, false);
		TextView moreInformation = (TextView) v.findViewById(R.id.about_us_txt);
		// Without arguments the text view keeps whatever the reused layout gives it.
		if (getArguments() != null)
			moreInformation.setText(getArguments().getString(Arguments.MoreInformationText.toString()));
		return v;
	}
}
