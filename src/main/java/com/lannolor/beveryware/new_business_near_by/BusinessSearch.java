/*
 * Hosts a search bar and a business tab container as child fragments and passes search requests
 * from the search side to the container. initView builds both children fresh, puts them in their
 * layouts and commits at once. newArgumentReceived calls initView and then forwards the new
 * arguments to the newly built container. searchBusiness, the search dialog's callback, sends the
 * search terms to that container, so it depends on initView having run first.
 */
package com.lannolor.beveryware.new_business_near_by;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_search.NewGoogleBusinessSearchFragment;
import com.lannolor.beveryware.business_search.NewGoogleSearchBusinessDialog;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class BusinessSearch extends ChildFragment implements NewGoogleSearchBusinessDialog.SearchDialogListeners {

    private NewGoogleBusinessSearchFragment searchFragment;

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "Search";
    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
    }

    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    /**
     * Every new argument set rebuilds both children before the arguments are forwarded, so the
     * container receiving them is always the newly built one.
     */
    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
        initView();
        if (businessListFragment != null) {
            businessListFragment.updateNewIntent(isNeedToClear, bundle);
        }
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> data) {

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
        return inflater.inflate(R.layout.new_business_search,container,false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set only by initView. It is null until initView has built the children.
     */
    private BusinessTabContainerFragment businessListFragment;

    /**
     * Does nothing while the activity is missing or finishing. In that case businessListFragment
     * can stay null, and searchBusiness would then fail on it.
     */
    public void initView() {

        if(getActivity() != null && !getActivity().isFinishing()) {
            searchFragment = NewGoogleBusinessSearchFragment.createFragment();
            businessListFragment = new BusinessTabContainerFragment();
            // The container receives this fragment's own arguments unchanged.
            businessListFragment.setArguments(getArguments());
            searchFragment.setSearchDialogListener(this);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.business_search_tab_container_layout, businessListFragment)
                    .replace(R.id.new_business_search_container_layout, searchFragment)
                    .commitAllowingStateLoss();

            // Runs the replacements at once so both children are attached before
            // newArgumentReceived forwards arguments to the container.
            getChildFragmentManager().executePendingTransactions();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public enum BusinessSearchSourceArgument {
        AddToUniverseOverlay
    }
    public static final String TO_BUSINESS_SEARCH_FROM = "BusinessSearchSource";
    @Override
    public void searchBusiness(String searchTag, String searchPlace) {
        // The search goes to the container that the latest initView created.
        businessListFragment.startSearch(searchTag,searchPlace);
    }
}
