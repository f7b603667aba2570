/*
 * Shows a web page inside a child fragment. The address comes from the fragment's arguments under
 * the key named by WebViewArgument.URL. Once the activity exists, the fragment binds its WebView
 * and progress bar and loads that address. A WebChromeClient drives the progress bar from load
 * progress, and a WebViewClient makes tapped links load in this view. The other overrides return
 * fixed values or do nothing, so the fragment ignores service responses and new arguments.
 */
package com.lannolor.beveryware.deals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class WebViewFragment extends ChildFragment
{
    /**
     * Keys for the arguments Bundle; the key string is the constant's name, so callers put the URL
     * under "URL".
     */
    public enum  WebViewArgument
    {
        URL
    }

    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.web_view_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Short-circuit order matters: the URL is read only when continueNext() returns true, and
        // views are bound and the page loaded only when both checks pass; otherwise the inflated
        // layout stays empty.
        if(continueNext() && getIntentData())
        {
            hideDoneButton(false);
            webView = (WebView)getView().findViewById(R.id.web_view_layout);
            progressBar = (ProgressBar)getView().findViewById(R.id.webView_progressBar);
            openWebView();
        }
    }

    @Override
    protected boolean isDefaultHeader() {
        return true;
    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method requestName, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method requestName, WebServiceResponse response) {

    }

    @Override
    protected String setActionHeader() {
        return null;
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    protected String setActionHeaderColor() {
        return null;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDArrayList)
    {

    }

    @Override
    public boolean onBackPressed()
    {
        return true;
    }

    private boolean getIntentData()
    {
        // getArguments() must be non-null here; a missing key yields null, which the next line
        // treats the same as an empty string.
        url = getArguments().getString(WebViewArgument.URL.toString());
        return url != null && !url.isEmpty();
    }

    private void openWebView()
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress runs 0 to 100: at 100 the bar is removed (GONE), and at any lower
                // value, e.g. 40, it is shown and filled to 40.
                progressBar.setVisibility(newProgress==100?View.GONE:View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
        // Having a WebViewClient set makes links the user taps load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.loadUrl(url);
    }
}
