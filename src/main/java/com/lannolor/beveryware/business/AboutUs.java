/*
 * Displays the text passed in the fragment arguments under the key "About_us" in a single text
 * view; the other overrides return fixed values or do nothing.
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

public class AboutUs extends ChildFragment
{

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

	public void newArgumentReceived(boolean isNeedToClear, Bundle bundle)
	{
	}

	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuItemList)
	{
	}

	public boolean onBackPressed()
	{
		return true;
	}

	protected boolean isDefaultHeader()
	{
		return true;
	}

	protected boolean needToHideTabHost()
	{
		return false;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
	{
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
	{
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated with no parent, so the root's layout parameters from XML are not
		// applied.
		View v = inflater.inflate(R.layout.about_us, null);
		TextView aboutUs = (TextView) v.findViewById(R.id.about_us_txt);
		aboutUs.setText(getAboutUsText());
		return v;
	}

	private String getAboutUsText()
	{
		// The arguments must be set before the view is created, since the key is read directly
		// from getArguments().
		return getArguments().getString("About_us");
	}

}
