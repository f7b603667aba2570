/*
 * Hosts the universe screen. Once its activity exists, it puts a UniverseTabContainerFragment and
 * a NewGoogleBusinessSearchFragment into two child containers. It listens to the search fragment,
 * and a searchBusiness callback switches to the Business Near You tab with the entered term and
 * place. Arguments passed at creation and through newArgumentReceived are merged into bundleTotal,
 * which the tab container receives. The other overrides supply the base ChildFragment with the
 * header title, colour and menu entries.
 */
package com.lannolor.beveryware.universe;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannolor.beveryware.EverywareMainContainerFragment;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_search.NewGoogleBusinessSearchFragment;
import com.lannolor.beveryware.business_search.NewGoogleSearchBusinessDialog;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.new_business_near_by.BusinessTabContainerFragment;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class MyUniverse extends ChildFragment implements NewGoogleSearchBusinessDialog.SearchDialogListeners {
    /**
     * Collects arguments from newArgumentReceived and getArguments; putAll overwrites matching
     * keys, so whichever is added later wins.
     */
    private Bundle bundleTotal = new Bundle();

    /**
     * Constant names serve as Bundle keys through name(); in this class only
     * AddBusinessToUniverseOverlay is read.
     */
    public enum MyUniverseArgument {
        From,
        AddBusinessToUniverseOverlay,
        UniverseCategoryIds,
        SalesSiteIdFromPushNotification
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_universe, null);
    }

    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    @Override
    protected String setActionHeader() {
        return "My Universe";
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
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
        // Each key is logged through getString, so a value that is not a String is logged as null.
        if (null != bundle) {
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.d("Inside My universe new argument received- ", "Key- " + key + " ,Value- " + bundle.getString(key));
            }
            bundleTotal.putAll(bundle);
        }
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> arrayList) {
        arrayList.add(BEDialog.DialogID.Book_Appointment);
        arrayList.add(BEDialog.DialogID.Businesses_Near_You);
        arrayList.add(BEDialog.DialogID.My_Universe);
        arrayList.add(BEDialog.DialogID.Daily_Deals);
        arrayList.add(BEDialog.DialogID.Messages);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NewGoogleBusinessSearchFragment businessSearchFragment = NewGoogleBusinessSearchFragment.createFragment();
        businessSearchFragment.setSearchDialogListener(this);
        Log.d("2. coming from", "" + isSourceUniverseOverlay());
        // The transaction is committed allowing state loss and executed at once, so both children
        // are attached before initView runs; it is skipped when there is no activity or the
        // activity is finishing.
        if (null != getActivity() && !getActivity().isFinishing()) {
            getChildFragmentManager().beginTransaction().replace(R.id.universeContentListView, getUniverseTabViewFragment())
                    .replace(R.id.business_google_search_layout_container, businessSearchFragment)
                    .commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        initView(getView());
    }

    private void initView(View view) {
        ((ListView) view.findViewById(R.id.business_search_listView)).setVisibility(View.GONE);
        // When opened as the add-business overlay, the search container is made non-clickable.
        if (isSourceUniverseOverlay()) {
            ((LinearLayout) view.findViewById(R.id.business_google_search_layout_container)).setClickable(false);
        }
    }

    private boolean isSourceUniverseOverlay() {
        // Returns false when there are no arguments or the overlay flag is absent.
        if (getArguments() != null) {
            return getArguments().getBoolean(MyUniverseArgument.AddBusinessToUniverseOverlay.name(), false);
        }
        return false;
    }

    private UniverseTabContainerFragment getUniverseTabViewFragment() {
        // A new container is built on each call and given bundleTotal itself, after the creation
        // arguments have been merged into it.
        UniverseTabContainerFragment universeTabViewFragment = new UniverseTabContainerFragment();
        if (null != getArguments()) {
            bundleTotal.putAll(getArguments());
        }
        universeTabViewFragment.setArguments(bundleTotal);
        return universeTabViewFragment;
    }

    @Override
    public void searchBusiness(String searchText, String searchPlace) {
        Bundle businessArg = BusinessTabContainerFragment.createArgument(searchText, searchPlace);
        moveToTab(EverywareMainContainerFragment.Tabs.BUSINESS_NEAR_YOU, businessArg);
    }
}
