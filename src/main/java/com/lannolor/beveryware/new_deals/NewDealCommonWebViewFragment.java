/*
 * Displays an HTML string, passed in the arguments under the WebViewContentString key, in a
 * WebView. onCreateView inflates the layout and finds the WebView. onActivityCreated then reads
 * the argument and loads it only when it is non-empty. The other overrides give ChildFragment
 * fixed answers: no action menu, default header, tab host kept visible, no menu entries.
 */
package com.lannolor.beveryware.new_deals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class NewDealCommonWebViewFragment extends ChildFragment {

private String dealHighlightsString;

    private WebView highlightsWebView;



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
    public void newArgumentReceived(boolean isNeedToClear, Bundle argument) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDList) {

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.deal_highlights_fragment, container, false);
        // Kept in a field so onActivityCreated, which runs after the view exists, can load into
        // it.
        highlightsWebView= (WebView) layoutView.findViewById(R.id.deal_highlights_web_view);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!getIntentValue()){
            // Loaded as text/html in UTF-8; with a null base URL, relative references in the HTML
            // have no site to resolve against.
            highlightsWebView.loadDataWithBaseURL(null, dealHighlightsString, "text/html", "utf-8", null);
        }

    }


    // Returns true when there is no HTML content to show.
    private boolean getIntentValue() {
        if (getArguments() != null) {
            // The key is the enum constant's name, so callers must build the bundle with
            // Argument.WebViewContentString.toString(). If the key is absent, getString gives
            // null, which counts as no content.
            dealHighlightsString = getArguments().getString(Argument.WebViewContentString.toString());
        }
        return dealHighlightsString == null || dealHighlightsString.isEmpty();
    }

    public enum Argument {
        WebViewContentString
    }

}
