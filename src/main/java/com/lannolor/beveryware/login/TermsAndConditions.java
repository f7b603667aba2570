/*
 * Shows terms-and-conditions text fetched through a service request and renders the returned HTML
 * string into a TextView. onActivityCreated adjusts the host's action bar, reads the
 * isAlreadyLoggedIn argument, wires the views and then starts the request. The reply reaches
 * onSuccessDataReceived, which passes its string to gotTermsAndConditions. While canPopFragment is
 * still true, pausing the fragment makes a TabFragmentContainer parent pop all its fragments;
 * stopPopFragment turns that off.
 */
package com.lannolor.beveryware.login;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.HomeActivityInstructor;
import com.lannolor.beveryware.listeners.NotifySlidePanelFragment;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

public class TermsAndConditions extends CustomFragment implements NotifySlidePanelFragment {
	
	private RelativeLayout terms_and_conditions_header_layout ;
	private ImageView back_btn_layout;
	private TextView terms_and_conditions;
	private boolean canPopFragment;
	private boolean isAlreadyLoggedIn = false;

	/**
	 * The constant's toString() is used as the Bundle key, so a caller must put a boolean under
	 * that name in the fragment's arguments.
	 */
	public static enum Arguments{
		isAlreadyLoggedIn
	}
	
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.terms_and_conditions, null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set to true on every onActivityCreated, so popping on pause is the default until
		// stopPopFragment is called.
		canPopFragment = true;
		updateActionBar();
		// This is read before init because init hides the header from it; getArguments() must have
		// been set by whoever created the fragment.
		isAlreadyLoggedIn = getArguments().getBoolean(Arguments.isAlreadyLoggedIn.toString());
		init(getView());
		getTermsAndConditions();
	}
	
	public void onResume(){
		super.onResume();
		hideMessageCounter();
	}
	
	public void stopPopFragment(){
		canPopFragment = false;
	}
	
	public void onPause(){
		// While canPopFragment is true, any pause of this fragment clears the parent container's
		// whole stack, not just this fragment.
		if(canPopFragment){
			if(getParentFragment() instanceof TabFragmentContainer){
				((TabFragmentContainer) getParentFragment()).popAllFragment();
			}
		}
		super.onPause();
	}
	
	private void updateActionBar() {
		// Only a HomeActivityInstructor host is adjusted; under any other activity the action bar
		// is left as it is.
		if(getActivity() instanceof HomeActivityInstructor){
			HomeActivityInstructor homeActivityListener = (HomeActivityInstructor) getActivity();
			homeActivityListener.hideTabHost(false);
			homeActivityListener.setActionBarHeader(true, null,null);
			homeActivityListener.setVisibleActionMenu(false);
		}
	}


	private void init(View view) {
		terms_and_conditions = (TextView) view.findViewById(R.id.terms_and_conditions);
		terms_and_conditions_header_layout = (RelativeLayout) view.findViewById(R.id.terms_and_conditions_header_layout);
		// Already logged-in users see the text without the header layout.
		if(isAlreadyLoggedIn){
			terms_and_conditions_header_layout.setVisibility(View.GONE);
		}
		back_btn_layout = (ImageView) view.findViewById(R.id.terms_and_conditions_back_btn);
		
		back_btn_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});
		
	}
	
	@Override
	protected void onSuccessDataReceived(Method method,WebServiceResponse object) {
		// Only the GetTermsAndConditions reply is handled; replies for other methods are ignored.
		switch(method){
			case GetTermsAndConditions:
				gotTermsAndConditions(object.getStringVal());
				break;
		}
	}
	
	@Override
	protected void onFailureDataReceived(Method method,WebServiceResponse object) {

	}
	
	private void getTermsAndConditions(){
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetTermsAndConditions);
		startService(true, serviceIntentData);
		// The progress dialog is keyed by the same Method as the request it waits for.
		showProgressDialog(Method.GetTermsAndConditions);
	}
	
	private void gotTermsAndConditions(String termsAndConditionsString){
		// Html.fromHtml turns the server string's HTML tags into styled text, so markup in the
		// reply is rendered rather than shown raw.
		terms_and_conditions.setText(Html.fromHtml(termsAndConditionsString));
	}
	
}
