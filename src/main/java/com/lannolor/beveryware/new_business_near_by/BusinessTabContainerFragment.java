/*
 * Searches nearby places from values kept in the fragment's arguments, shows the results in a list
 * with a load-more footer and on a child map fragment, and can add selected entries to a universe
 * category. onCreateView builds the list and adapter. onActivityCreated then binds the views,
 * attaches the map and starts the search. The parent helper answers through gotGoogleBusinessList,
 * which stores the page, refreshes map and adapter, and starts a background pass that fills each
 * entry with place details. Adding selected entries sends entries that already have a sales site
 * id in one batch, inserts the others one by one in background tasks, and closes the screen when a
 * task's count matches the selection size.
 */
package com.lannolor.beveryware.new_business_near_by;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.BusinessMapListListener;
import com.lannolor.beveryware.universe.category_list.MapUniverseBusinessListFragment;
import com.lannolor.beveryware.widget.AnimationFactory;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.GoogleSearchDetailsInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;

import java.util.ArrayList;

public class BusinessTabContainerFragment extends NewBusinessListHelperFragment implements BusinessMapListListener, BusinessListAdapter.BusinessListener {
    public static double LATITUDE = 0.0, LONGITUDE = 0.0;
    private BusinessListAdapter businessListAdapter;
    private MapUniverseBusinessListFragment mapBusinessListFragment;
    private ViewFlipper viewFlipper;
    private TextView listViewTxt, mapViewTxt;
    /**
     * Tracks which flipper child is on screen; false means the list. It starts false, which
     * matches resetTabView marking the list tab active.
     */
    private boolean isMapViewActive;
    private TextView categoryName;
    private LinearLayout addSelectedBtnLayout;
    private LinearLayout tabContainerLayout;
    private TextView addSelectedBtn;
    /**
     * Last state reported by the list's scroll listener, read by isListScrolling.
     */
    private int scrollState;
    private View footerLayout;
    private UniverseCategories universeCategories;
    /**
     * Number of single-entry background inserts started in the current add-selected round, reset
     * at the start of each round.
     */
    private int businessCount = 0;
    /**
     * Rows currently shown. A first page replaces this reference with the result's own list, and a
     * next page appends to it. The map reads the same list through getBusinessArrayList.
     */
    private ArrayList<BusinessDetails> businessDetailsArrayList = new ArrayList<>();
    /**
     * Selected entries that already carry a positive sales site id; they are inserted together in
     * one call.
     */
    private ArrayList<BusinessDetails> selectedDetailsListWithSalesSiteIDs = new ArrayList<>();
    /**
     * Always the same list instance, filled in place, because the adapter is handed this
     * reference.
     */
    private ArrayList<EverywareBusinessDetails> everywareBusinessDetails = new ArrayList<>();
    /**
     * Last search result, kept for its next-page token; the load-more button does nothing while
     * this is still null.
     */
    GoogleSearchDetailsInfo googleSearchDetailsInfo;
    private Context context;
    /**
     * Builds default arguments around one place: empty tag, ranking by distance and the
     * pipe-separated type string "restaurant|bar|cafe". showEmptyItemAlert uses it to reset the
     * search.
     */
    public static Bundle createArgument(String CurrentPlace) {

        Bundle bundle = new Bundle();
        bundle.putString("intentSearchTag", "");
        bundle.putString("intentSearchPlace", CurrentPlace);
        bundle.putString("intentSearchRankBy", GoogleBusiness.RankBy.distance.name());
        bundle.putString("intentSearchType", "restaurant|bar|cafe");
        return bundle;
    }

    /**
     * Uses the same ranking and type defaults as the single-argument version.
     */
    public static Bundle createArgument(String searchText, String searchPlace) {
        return createArgument(searchText, searchPlace, GoogleBusiness.RankBy.distance, "restaurant|bar|cafe");
    }

    /**
     * Stores the ranking as its enum name so startSearchBusiness can turn it back with
     * RankBy.valueOf.
     */
    public static Bundle createArgument(String searchTagText, String currentLocation, GoogleBusiness.RankBy rankBy, String searchType) {

        Bundle bundle = new Bundle();
        bundle.putString("intentSearchTag", searchTagText);
        bundle.putString("intentSearchPlace", currentLocation);
        bundle.putString("intentSearchRankBy", rankBy.name());
        bundle.putString("intentSearchType", searchType);
        return bundle;
    }

    /**
     * Acts only when isNeedToClear is set and a bundle is given. It copies the four search keys
     * into the existing arguments, so the fragment must already have arguments. Missing tag, rank
     * and type fall back to defaults, while a missing place is copied as null. It does not start a
     * search.
     */
    public void updateNewIntent(boolean isNeedToClear, Bundle bundle) {
        if (isNeedToClear) {
            if (bundle != null) {
                getArguments().putString("intentSearchTag", getOptString(bundle, "intentSearchTag", ""));
                String searchRankBy = getOptString(bundle, "intentSearchRankBy", GoogleBusiness.RankBy.distance.name());
                String searchTypes = getOptString(bundle, "intentSearchType", "restaurant|bar|cafe");
                getArguments().putString("intentSearchPlace", bundle.getString("intentSearchPlace"));
                getArguments().putString("intentSearchRankBy", searchRankBy);
                getArguments().putString("intentSearchType", searchTypes);
            }
        }
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        super.onSuccessDataReceived(method, webServiceResponse);
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        super.onFailureDataReceived(method, webServiceResponse);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.business_search_list_view, container, false);
        ListView businessListView = (ListView) contentView.findViewById(R.id.business_search_list_view_layout);
        // The footer is added before setAdapter, which older Android list views require for
        // footers to show.
        setOnScrollListener(businessListView);
        createFooterView(businessListView);
        // Kept so the background insert in callInsertBusinessFromConsumer can reach the service
        // gateway.
        context = getActivity();
        businessListAdapter = new BusinessListAdapter(BusinessTabContainerFragment.this, getActivity());
        businessListView.setAdapter(businessListAdapter);
        return contentView;

    }

    //Create list footer view helper method
    private void createFooterView(ListView businessListView) {
        // The guard keeps a second footer from being added if the list already has one. The footer
        // starts hidden until a result has a next-page token.
        if (businessListView.getFooterViewsCount() < 1) {
            footerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.business_list_footer_view, null);
            TextView loadMoreBtn = (TextView) footerLayout.findViewById(R.id.load_more_btn);
            loadMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (googleSearchDetailsInfo != null) {
                        getNextPageBusinessList(googleSearchDetailsInfo);
                    }
                }
            });
            businessListView.addFooterView(footerLayout);
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes createFooterView has already run; footerLayout is null before onCreateView.
     */
    private void manageListViewFooter(boolean needToShow) {
        if (needToShow) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * False when there are no arguments or the key is absent, since Bundle.getBoolean defaults to
     * false.
     */
    private boolean isSourceUniverseOverlay() {
        boolean isFromUniverseOverlay = false;
        if (getArguments() != null) {
            isFromUniverseOverlay = getArguments().getBoolean("BusinessSearchSource");
        }
        return isFromUniverseOverlay;
    }


    /**
     * Loads the category from the arguments into the field as a side effect and reports whether
     * one was found. The add-selected click calls it again so the field is set before it is used.
     */
    private boolean getUniverseCategory() {
        if (getArguments() != null) {
            universeCategories = getArguments().getParcelable(UniverseCategories.class.getSimpleName());
        }
        return universeCategories != null;
    }


    //----------------------------------------------------------------------------------------------
    //Activity Creation
    //----------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters. initView needs the view from onCreateView. addGoogleMap must attach the
        // map before any result arrives, because gotGoogleBusinessList calls
        // mapBusinessListFragment.updateMap. The search therefore starts last.
        super.onActivityCreated(savedInstanceState);
        Log.d("businesstabcontainer onactivitycreated", " level 1 test");
        initView();
        addGoogleMap();
        startSearchBusiness();
    }

    /**
     * Reads the saved search with defaults. For example, arguments from createArgument("Paris")
     * give tag "", place "Paris", distance ranking and "restaurant|bar|cafe". RankBy.valueOf
     * throws if the stored name is not an enum constant.
     */
    private void startSearchBusiness() {
        String searchTagText = getOptString(getArguments(), "intentSearchTag", "");
        String searchRankBy = getOptString(getArguments(), "intentSearchRankBy", GoogleBusiness.RankBy.distance.name());
        String searchTypes = getOptString(getArguments(), "intentSearchType", "restaurant|bar|cafe");
        getBusinessListByNearBySearch(searchTagText, getArguments().getString("intentSearchPlace"),
                GoogleBusiness.RankBy.valueOf(searchRankBy), searchTypes);
    }

    /**
     * The default applies only when the bundle is null or lacks the key; a key stored with a null
     * value returns null.
     */
    private String getOptString(Bundle bundle, String key, String defValue) {
        return (bundle != null && bundle.containsKey(key)) ? bundle.getString(key) : defValue;
    }

    /**
     * Hides the keyboard, searches by distance over the default types, then saves the search
     * through the parent helper.
     */
    public void startSearch(String searchText, String serchPlace) {
        hideSoftKeyboard(getView());
        getBusinessListByNearBySearch(searchText, serchPlace, GoogleBusiness.RankBy.distance, "restaurant|bar|cafe");
        saveSearchDetailsInIntent(searchText, serchPlace);
    }

    @Override
    protected void gotEverywareBusinessDetails(ArrayList<EverywareBusinessDetails> everywareBusinessDetails) {
        // Filled in place: the adapter holds this list and redraws the rows' network state.
        this.everywareBusinessDetails.clear();
        this.everywareBusinessDetails.addAll(everywareBusinessDetails);
        businessListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void afterGoogleListReceived(ArrayList googleBusinessDetail) {
    }


    // Parent Class Abstract methods
    @Override
    protected void gotGoogleBusinessList(boolean isNextPageLoded, GoogleSearchDetailsInfo googleSearchDetailsInfo) {
        // Runs on every callback, even when the result is null.
        getEverywareBusinessDetails();
        if (googleSearchDetailsInfo != null) {
            this.googleSearchDetailsInfo = googleSearchDetailsInfo;
            if (googleSearchDetailsInfo.getGoogleBusinessDetails() != null) {
                Log.d("businesstabcontainerfragment", " gotGoogleBusinessList level 1- " + googleSearchDetailsInfo.getGoogleBusinessDetails().size());
                // A next page grows the current list. A first page swaps in the result's list, so
                // old rows are dropped.
                if (isNextPageLoded) {
                    businessDetailsArrayList.addAll(googleSearchDetailsInfo.getGoogleBusinessDetails());
                } else {
                    businessDetailsArrayList = googleSearchDetailsInfo.getGoogleBusinessDetails();
                }
                if (businessDetailsArrayList.size() > 0) {
                    mapBusinessListFragment.updateMap(businessDetailsArrayList);
                    // The footer is shown only when the result carries a non-empty next-page
                    // token.
                    manageListViewFooter(!googleSearchDetailsInfo.getNext_page_token().isEmpty());
                    businessListAdapter.setListContentData(businessDetailsArrayList, everywareBusinessDetails, BusinessTabContainerFragment.this, isSourceUniverseOverlay());
                    businessListAdapter.notifyDataSetChanged();
                    // Passes the same list reference that is now held in businessDetailsArrayList;
                    // the identity check in fillUPGoogleInfo's doAfter depends on this.
                    fillUPGoogleInfo(businessDetailsArrayList);
                } else {
                    // The empty list is still handed to the adapter so rows from an earlier search
                    // disappear before the alert shows.
                    businessListAdapter.setListContentData(businessDetailsArrayList, everywareBusinessDetails, BusinessTabContainerFragment.this, isSourceUniverseOverlay());
                    showEmptyItemAlert();
                }
            }
        }

    }


    @Override
    protected void gotGoogleBusinessSalesSiteId(int salesSiteID, BusinessDetails businessDetails) {

    }

    @Override
    protected void finishBusinessOperation(boolean isAddBusiness, boolean status) {
        // Empties the list whatever the operation kind or status.
        businessListAdapter.clear();
        businessListAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isEveryWareBusinessList() {
        return true;
    }

    //-------------------------------------------------------------------------------------------------------------------------
    //Utlity Methods
    //-------------------------------------------------------------------------------------------------------------------------

    private void showEmptyItemAlert() {
        // Besides the dialog, this overwrites the arguments with the defaults around the current
        // location, so a later startSearchBusiness searches there. It also hides the load-more
        // footer.
        BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.No_Business_Found);
        getArguments().putAll(createArgument(getCurrentLocation()));
        footerLayout.setVisibility(View.GONE);
    }


    //-------------------------------------------------------------------------------------------------------------------------
    //UI Initilization
    //-------------------------------------------------------------------------------------------------------------------------
    private void initView() {
        View contentView = getView();
        if (contentView != null) {
            viewFlipper = (ViewFlipper) contentView.findViewById(R.id.business_search_map_view_flipper);
            listViewTxt = (TextView) contentView.findViewById(R.id.business_search_list_view_txt);
            mapViewTxt = (TextView) contentView.findViewById(R.id.business_search_map_view_txt);
            addSelectedBtn = (TextView) contentView.findViewById(R.id.business_search_list_add_selected_btn);
            addSelectedBtnLayout = (LinearLayout) contentView.findViewById(R.id.universe_list_view_add_selected_layout);
            categoryName = (TextView) contentView.findViewById(R.id.universe_list_view_category_name_txt);
            tabContainerLayout = (LinearLayout) contentView.findViewById(R.id.business_search_list_tab_layout);
            // In overlay mode only the list is usable: the add-selected bar replaces the tab bar,
            // and flipping is stopped.
            if (isSourceUniverseOverlay()) {
                addSelectedBtnLayout.setVisibility(View.VISIBLE);
                tabContainerLayout.setVisibility(View.GONE);
                viewFlipper.stopFlipping();
            } else {
                addSelectedBtnLayout.setVisibility(View.GONE);
                tabContainerLayout.setVisibility(View.VISIBLE);
            }
            if (getUniverseCategory()) {
                categoryName.setText(universeCategories.getCategoryName());
            }
            addSelectedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection shows a toast. A selection without a category in the
                    // arguments does nothing. Otherwise the inserts start and the confirmation
                    // popup opens.
                    if (businessListAdapter.getSelectedSalesSiteIds().isEmpty()) {
                        showToast("Whoops!", "Please select at least one business.");
                    } else if (getUniverseCategory()) {
                        getSelectedBusinessesDetails();
                        BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Add_Business_To_My_Category);
                    }
                }
            });
            listViewTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the map is showing, so repeated taps on the active tab do not
                    // flip again.
                    if (isMapViewActive) {
                        isMapViewActive = false;
                        makeInActiveTextView(mapViewTxt);
                        makeActiveTextView(listViewTxt);
                        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
                    }
                }
            });
            mapViewTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //map view is not available when opened from the universe overlay
                    if (!isMapViewActive && !isSourceUniverseOverlay()) {
                        isMapViewActive = true;
                        makeInActiveTextView(listViewTxt);
                        makeActiveTextView(mapViewTxt);
                        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
                    }
                }
            });
            // Marks the list tab active to match isMapViewActive starting false.
            resetTabView();
        }

    }

    //------------------------------------------------------------------------------------------
    //Add selected businesses into the universe category
    //------------------------------------------------------------------------------------------

    private String getSelectedSalesSiteIdsFromBusiness(ArrayList<BusinessDetails> businessDetailses) {
        // Joins positive sales site ids with commas and drops the trailing comma. For example, ids
        // 12, 0 and 45 build "12,45," and return "12,45". A null list or no positive ids gives an
        // empty string.
        String salesSiteIDs = "";
        if (businessDetailses != null) {
            for (BusinessDetails detail : businessDetailses) {
                if (detail.getBusinessSalesSiteID() > 0) {
                    salesSiteIDs += detail.getBusinessSalesSiteID();
                    salesSiteIDs += ",";
                }
            }
            if (!salesSiteIDs.isEmpty()) {
                salesSiteIDs = salesSiteIDs.substring(0, salesSiteIDs.length() - 1);
            }
        }
        return salesSiteIDs;
    }

    private void getSelectedBusinessesDetails() {
        // Both counters are reset before any background insert of this round can increment
        // businessCount.
        businessCount = 0;
        selectedDetailsListWithSalesSiteIDs.clear();
        for (BusinessDetails businessDetails : businessListAdapter.getSelectedBusinesses()) {
            if (businessDetails != null) {
                Log.i("selected business dump",businessDetails.getBusinessName()+" size- "+businessListAdapter.getCount());
                // Entries with a positive id go into the batch. Others are tagged with the
                // category id and inserted one by one. universeCategories is set here because the
                // click handler checked getUniverseCategory first.
                if (businessDetails.getBusinessSalesSiteID() > 0) {
                    selectedDetailsListWithSalesSiteIDs.add(businessDetails);
                } else {
                    businessDetails.setUniverseCategoryID("" + universeCategories.getUniverseCategoryID());
                    callInsertBusinessFromConsumer(businessDetails);
                }
            }
        }
        // The batch call runs only if some entry has an id. When every selected entry had one, no
        // background insert will close the screen, so it closes here. For example, with 3 selected
        // and 2 batched, the screen stays open and the one single insert closes it.
        if (!selectedDetailsListWithSalesSiteIDs.isEmpty()) {
            startInsertBusinessesIntoUniverseCategoryService(getSelectedSalesSiteIdsFromBusiness(selectedDetailsListWithSalesSiteIDs), "" + universeCategories.getUniverseCategoryID());
            Log.i("selected business selectedDetailsListWithSalesSiteIDs dump",businessListAdapter.getSelectedBusinesses().size()+" size- "+selectedDetailsListWithSalesSiteIDs.size());
            if(businessListAdapter.getSelectedBusinesses().size()==selectedDetailsListWithSalesSiteIDs.size()){
                transitBack(getActivity());
            }
        }
    }

    /**
     * Synchronized because the insert tasks run on the thread pool executor and may increment at
     * the same time; each task gets its own count.
     */
    private synchronized int incrementBusinessCount() {
        return ++businessCount;
    }

    private void callInsertBusinessFromConsumer(final BusinessDetails businessDetails) {
        new BackgroundService() {
            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... objects) {
                // The task's count plus the batch size gives the number of selected entries
                // covered. Continuing the example of 3 selected with 2 batched, the single task
                // gets 1, returns 1 + 2 = 3, and that matches the selection.
                int count = incrementBusinessCount();
                Log.i("total size of businesses in business list- ","total timing- "+businessListAdapter.getSelectedBusinesses().size()+" no salessiteis count- "+businessCount+" ,salessiteid count- "+selectedDetailsListWithSalesSiteIDs.size()+" , sum- "+(businessCount+selectedDetailsListWithSalesSiteIDs.size()));
                int timesOperation = count + selectedDetailsListWithSalesSiteIDs.size();
                // With no context the insert is skipped, but the count is still returned and can
                // still close the screen.
                if (context != null) {
                    WebServiceGateway.getInstance().insertBusinessFromConsumer(context, businessDetails);
                }
                return timesOperation;
            }

            @Override
            public void doAfter(Object o) {
                // Only a task whose returned sum equals the selection size hides the progress
                // dialog and goes back. The activity check skips this when the fragment has been
                // detached.
                boolean isDetailedBusinessServiceClosed = (businessListAdapter.getSelectedBusinesses().size() == (int) o);
                Log.d("add business search from universe list- ",""+isDetailedBusinessServiceClosed);
                if (isDetailedBusinessServiceClosed) {
                    if (getActivity() != null) {
                        hideProgressDialog();
                        getActivity().onBackPressed();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //-------------------------------------------------------------------------------------------------------------------------
    //UI Initilization Helper methods
    //-------------------------------------------------------------------------------------------------------------------------
    private void resetTabView() {
        makeActiveTextView(listViewTxt);
        makeInActiveTextView(mapViewTxt);
    }

    private void makeInActiveTextView(TextView txtView) {
        txtView.setTextColor(Color.GRAY);
        txtView.setBackgroundResource(R.drawable.business_details_screen_bg);
    }

    private void makeActiveTextView(TextView txtView) {
        txtView.setTextColor(Color.WHITE);
        txtView.setBackgroundResource(R.drawable.category_group_header_black_bg);
    }

    private void addGoogleMap() {
        // The map is added only while the activity is alive. replace keeps one map fragment in the
        // container, and commitAllowingStateLoss lets the commit go through after state is saved.
        // executePendingTransactions runs it at once so the map exists before results arrive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentManager f = getChildFragmentManager();
            FragmentTransaction ft = f.beginTransaction();
            mapBusinessListFragment = new MapUniverseBusinessListFragment();
            mapBusinessListFragment.setBusinessMapListListener(this);
            ft.replace(R.id.business_search_map_view, mapBusinessListFragment);
            ft.commitAllowingStateLoss();
            f.executePendingTransactions();
        }
    }


//----------------------------------------------------------------------------------------------------------
//BusinessMapListListener implementation methods
//----------------------------------------------------------------------------------------------------------

    @Override
    public ArrayList getBusinessArrayList() {
        // Returns the live list, which changes whenever gotGoogleBusinessList stores a page.
        return businessDetailsArrayList;
    }


//----------------------------------------------------------------------------------------------------------
//Google Business Details Fetching methods and helper methods
//----------------------------------------------------------------------------------------------------------


    //Fetch more Google details for each business in the background
    protected void fillUPGoogleInfo(final ArrayList<BusinessDetails> businessDetailses) {
        // Walks the entries in order with one place-details lookup each, publishing every lookup's
        // success. After each entry it stops with false once the fragment is no longer visible. A
        // null list also returns false.
        new BackgroundService(this) {
            @Override
            public Object doItBg(Object... objects) {

                if (businessDetailses != null) {
                    for (int i = 0; i < businessDetailses.size(); i++) {
                        publishProgress(collectGoogleBusinessInfo(businessDetailses.get(i)));
                        if (!isVisibleFragment()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void doAfter(Object o) {
                // Only a full pass (true) over the list still shown refreshes the adapter. Early
                // stops and null input return false.
                if ((boolean) o && businessDetailses == businessDetailsArrayList) {
                    //Done with all business UPDATE
                    if (businessListAdapter != null) {
                        // Rows are rebound even when hidden, but the map and the redraw wait until
                        // the fragment is visible.
                        businessListAdapter.setListContentData(businessDetailses, everywareBusinessDetails, BusinessTabContainerFragment.this, isSourceUniverseOverlay());
                        if (isVisibleFragment()) {
                            mapBusinessListFragment.updateMap(businessDetailses);
                            businessListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs on the background thread from fillUPGoogleInfo. It looks up details by the entry's
     * Google reference and writes them onto that same object, so the adapter's rows change in
     * place. The first photo becomes the logo, and the result is true only when details came back.
     */
    private boolean collectGoogleBusinessInfo(BusinessDetails businessDetail) {
        boolean isDone = false;
        GooglePlaceInfo googlePlaceInfo = new GooglePlaceInfo(getActivity());
        GoogleBusinessDetails googleBusinessDetails = googlePlaceInfo.getGooglePlace(businessDetail.getBusinessGoogleReference());
        if (googleBusinessDetails != null) {
            businessDetail.setBusinessAddress(googleBusinessDetails.getBusinessAddress());
            businessDetail.setBusinessRating(googleBusinessDetails.getBusinessRating());
            businessDetail.setBusinessPhoneNumber(googleBusinessDetails.getBusinessPhoneNumber());
            businessDetail.setBusinessGoogleID(googleBusinessDetails.getBusinessGoogleID());
            businessDetail.setBusinessTypes(googleBusinessDetails.getBusinessTypes());
            businessDetail.setBusinessWebsite(googleBusinessDetails.getBusinessWebsite());
            businessDetail.setBusinessState(googleBusinessDetails.getBusinessState());
            businessDetail.setBusinessZipCode(googleBusinessDetails.getBusinessZipCode());
            if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0) {
                businessDetail.setBusinessLogo(googleBusinessDetails.getBusinessPhotoData().get(0));
            }
            isDone = true;
        }
        return isDone;
    }


    /**
     * Sends the delete request through the parent's service helper and shows a progress dialog
     * tied to that method.
     */
    @Override
    public void deleteBusiness(String salesSiteID) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteID);
        startService(false, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork);
    }

    /**
     * Requests a lookup by Google id and passes the entry along with it. Unlike deleteBusiness, it
     * shows no progress dialog.
     */
    @Override
    public void checkGoogleBusiness(BusinessDetails businessDetails) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.GoogleID, businessDetails.getBusinessGoogleID());
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetails);
        startService(false, serviceIntentData);
    }

    /**
     * True for every state but idle, covering both touch scrolling and flings.
     */
    private boolean isListScrolling() {
        return scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * The listener only records the state; onScroll does nothing.
     */
    private void setOnScrollListener(ListView businessListView) {
        businessListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BusinessTabContainerFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

}
