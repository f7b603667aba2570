/*
 * Shows a feedback web page inside this tab child fragment. onCreateView inflates the layout.
 * onActivityCreated then finds the WebView and configures it with JavaScript and zoom controls
 * enabled, but only when continueNext() allows. Finally it loads a page whose query carries the
 * consumer profile ID read from SharedPreferenceData. The header, menu and back-press overrides
 * return fixed values, and both web-service callbacks are empty, so this screen makes no service
 * requests.
 */
package com.lannolor.beveryware.sendFeedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class Feedback extends ChildFragment {

	/**
	 * Set in onActivityCreated and null before then; openFeedbackWebView dereferences it, so it
	 * must run only after the lookup.
	 */
	private WebView feedbackWebView;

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
	public void newArgumentReceived(final boolean changeTab, final Bundle args) {
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> newList) {}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.feedback, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView returned an inflated view, so the
		// WebView lookup can run.
		if (continueNext()) {
			feedbackWebView = (WebView) getView().findViewById(R.id.feedback_web_view);
			openFeedbackWebView();
		}
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {}
	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {}

	private void openFeedbackWebView() {
		feedbackWebView.getSettings().setJavaScriptEnabled(true);
		feedbackWebView.getSettings().setBuiltInZoomControls(true);

		// Both client overrides have empty bodies, so load progress and load errors are ignored
		// and no error is shown to the user.
		feedbackWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

		});

		feedbackWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

		// SharedPreferenceData needs the activity as its context; a detached fragment skips the
		// load and leaves the WebView blank.
		if(getActivity() != null){

			// The profile ID is appended by plain string concatenation with no URL encoding.
			String url = "https://feedback.example/feedback.aspx?ConsumerProfileID=" + SharedPreferenceData.getInstance(getActivity()).getConsumerProfileID();
			feedbackWebView.loadUrl(url);
		}
	}
}
