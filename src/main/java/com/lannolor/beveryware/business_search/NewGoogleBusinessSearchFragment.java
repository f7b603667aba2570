/*
 * Shows the current search as a tappable line of text, and tapping it opens a
 * NewGoogleSearchBusinessDialog prefilled from the fragment arguments. When the dialog reports a
 * search, the fragment updates that text and passes the term and place on to the listener given
 * through setSearchDialogListener. That listener must be set before a search is run, because
 * searchBusiness calls it directly.
 */
package com.lannolor.beveryware.business_search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

public class NewGoogleBusinessSearchFragment extends CustomFragment implements NewGoogleSearchBusinessDialog.SearchDialogListeners {
    private TextView searchText;
    NewGoogleSearchBusinessDialog newGoogleSearchBusinessDialog;
    private NewGoogleSearchBusinessDialog.SearchDialogListeners searchDialogListeners;

    /**
     * Stores both values under the keys "searchTag" and "searchPlace", which the two getters below
     * read back.
     */
    public static NewGoogleBusinessSearchFragment createFragment(String searchTextTag, String searchPlace) {
        NewGoogleBusinessSearchFragment googleBusinessSearchFragment = new NewGoogleBusinessSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchTag", searchTextTag);
        bundle.putString("searchPlace", searchPlace);
        googleBusinessSearchFragment.setArguments(bundle);
        return googleBusinessSearchFragment;
    }

    /**
     * With no arguments, both getters fall back to an empty string.
     */
    public static NewGoogleBusinessSearchFragment createFragment() {
        return new NewGoogleBusinessSearchFragment();
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {

    }

    public void setSearchDialogListener(NewGoogleSearchBusinessDialog.SearchDialogListeners searchDialogListeners) {
        this.searchDialogListeners = searchDialogListeners;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_google_business_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is built here because it needs the activity as its context. initView must
        // come after this, since it reads getView() and hands the dialog to the click handler.
        newGoogleSearchBusinessDialog = new NewGoogleSearchBusinessDialog(getActivity());
        initView();
    }

    private void initView() {
        searchText = (TextView) getView().findViewById(R.id.business_search_text);
        searchText.setText(getIntentSearchTagText());
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the arguments on every tap, so the dialog is always prefilled with the
                // values the fragment was created with, not the last search.
                newGoogleSearchBusinessDialog.showMessageDialog(NewGoogleBusinessSearchFragment.this, getIntentSearchTagText(), getIntentSearchPlaceText());
            }
        });
    }

    private String getIntentSearchTagText() {
        // The empty string covers a fragment with no arguments at all. If arguments exist but the
        // key is missing, getString returns null instead.
        return getArguments() != null ? getArguments().getString("searchTag") : "";
    }

    private String getIntentSearchPlaceText() {
        return getArguments() != null ? getArguments().getString("searchPlace") : "";
    }

    @Override
    public void searchBusiness(String searchTag, String searchPlace) {
        searchText.setText(searchTag + " " + searchPlace);
        searchDialogListeners.searchBusiness(searchTag, searchPlace);
    }
}
