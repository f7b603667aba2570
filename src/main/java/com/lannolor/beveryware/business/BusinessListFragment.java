/*
 * Shows a searchable list of businesses, filled either from the app's own Everyware business
 * service or from a Google nearby search, with a child map fragment on the other side of a
 * ViewFlipper. newArgumentReceived is the entry point. It binds the views through init, lets
 * processIntentData pick the IntentFor mode from the bundle, and then calls getBusinessDetails,
 * whose result callbacks replace or extend the businessDetails list. That same list is read by
 * ListContentAdapter, pushed to the map fragment and filled in place by fillUPGoogleInfo on a
 * background thread. The last search of each mode is stored in shared preferences under the mode's
 * name, then restored or cleared as the fragment is shown or destroyed.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.contact.InviteOverlay;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.help.PlacesAutoCompleteAdapter;
import com.lannolor.beveryware.listeners.BusinessMapListListener;
import com.lannolor.beveryware.widget.AnimationFactory;
import com.lannolor.beveryware.widget.CustomAutoCompleteTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.GoogleSearchDetailsInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class BusinessListFragment extends BusinessListHelperFragment implements BusinessMapListListener {
    /**
     * Pipe-separated business types used whenever no type comes from the bundle or from
     * searchBusiness. The same literal is reassigned in several places to reset it.
     */
    private String defaultBusinessType = "restaurant|bar|cafe";
    /**
     * Accepts a location that starts with a word character, has a letter somewhere after it and
     * ends with one or more word characters, so it needs at least three characters. "Paris"
     * matches; "ab" and "" do not.
     */
    private final String locationRegEx = "^(\\w)(.*[a-zA-Z])(\\w)+$";
    private View footerLayout;
    private LinearLayout listView_hider, searchLayout, businessLocationSearchLayout;

    private CustomAutoCompleteTextView businessLocationSearch_edit;
    private CustomAutoCompleteTextView businessTypeSearch_edit;
    private TextView businessSearchPreviousLayout;

    private String searchLocation;
    private String searchText;
    private ListContentAdapter adapter;
    private ListView businessListView;
    private boolean everyWareBusinessList;
    /**
     * Mode of this list. Its name tags outgoing requests, filters incoming responses and keys the
     * stored last search, so it must be set before any of those happen.
     */
    private IntentFor intentFor = IntentFor.EverywareBusinessList;
    private boolean needClearBookAppointmentSearchHistory;
    /**
     * Starts true so that leaving the Everyware list without any other action wipes its stored
     * search. newArgumentReceived sets it back to true every time.
     */
    private boolean needClearEverywareBusinessListSearchHistory = true;
    /**
     * Raw list that holds either EverywareBusinessDetails or Google results. The adapter reads it
     * by reference, and fillUPGoogleInfo compares against it by identity, so replacing the
     * reference makes older background work stop publishing.
     */
    private ArrayList businessDetails = new ArrayList<>();
    /**
     * Result of the latest Google search. Its next-page token decides whether the load-more footer
     * shows, and the footer's button pages from it; it is null while an Everyware list is shown.
     */
    private GoogleSearchDetailsInfo googleSearchDetailsInfo;
    private GoogleBusiness.RankBy searchBy;



    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
        // Views are looked up again on each new argument, so every view field below refers to the
        // current root view before anything writes to it.
        init(getView());
        // The footer is set up before setAdapter is called on the list.
        createFooterView();
        // Without a clear, the list kept from an earlier call stays. The footer is then restored
        // from the saved Google result: shown only while a next-page token remains.
        if(isNeedToClear) {
            businessDetails.clear();
        }
        else if(googleSearchDetailsInfo != null)
            manageListViewFooter(!googleSearchDetailsInfo.getNext_page_token().isEmpty());

        adapter = new ListContentAdapter(businessDetails);
        // Wraps the content adapter with empty header and footer sets before handing it to the
        // ListView.
        HeaderViewListAdapter headerAdapter = new Adapter(null,null, adapter);
        businessListView.setAdapter(headerAdapter);
        // Back navigation turns these flags on; a fresh argument resets them so that only the
        // Everyware list's stored search gets wiped when the view is destroyed.
        needClearBookAppointmentSearchHistory(false);
        needClearEverywareBusinessListSearchHistory(true);

        // A kept, non-empty Google list is shown again without a new search: only the search
        // fields are refilled from preferences and the place details refreshed. Every other case
        // reads the bundle and fetches anew.
        if (businessDetails.size() != 0 && !isEveryWareBusinessList()) {
            retrieveLastSearch();
            fillUPGoogleInfo(businessDetails);
        }
        else {
            processIntentData(isNeedToClear,bundle);
            getBusinessDetails(defaultBusinessType);
        }
        // init looked up the flipper again, so a list that was on the map side when last shown is
        // flipped back to the map here.
        if (map_list_button_bool) {
            map_list_button.setText("List");
            AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
        }

    }

    @Override
    public String whoIAm() {
        return intentFor.name();
    }

    @Override
    protected String setActionHeaderColor() {
        return null;
    }

    @Override
    public ArrayList getBusinessArrayList() {
        return businessDetails;
    }

    public BusinessListFragment() {
    }

    /**
     * Copies the search text, ranking and business type from the given bundle into this fragment's
     * own arguments. It therefore requires that the fragment was created with an arguments bundle.
     */
    public void setBundle(Bundle bd){
        String sText = bd.getString(Arguments.SearchText.toString());
        String bType = bd.getString(Arguments.BusinessType.toString());
        String rBy = bd.getString(Arguments.SearchBy.toString());
        this.getArguments().putString(Arguments.SearchText.toString(),sText);
        this.getArguments().putString(Arguments.SearchBy.toString(),rBy);
        this.getArguments().putString(Arguments.BusinessType.toString(),bType);

    }

    public enum Arguments{
        IntentFor,
        SearchText,
        SearchBy,
        BusinessType
    }

    public enum SearchByArguments{
        distance,
        prominence
    }

    @Override
    public void OnMenuItemSelected(BEDialog.DialogID dialogID) {
        /* On the book appointment list, the Book_Appointment menu item is ignored */
        if(intentFor == IntentFor.BookAppointment) {
            if (dialogID != BEDialog.DialogID.Book_Appointment) {
                super.OnMenuItemSelected(dialogID);
            }
        }
        else
            super.OnMenuItemSelected(dialogID);
    }


    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // Only responses whose Request_from tag equals the current mode name (ignoring case) reach
        // the base handler. startService below adds that tag, so replies to requests made under
        // another mode are dropped.
        String locallyPassedData = (String) response.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
        if(locallyPassedData != null && locallyPassedData.equalsIgnoreCase(intentFor.name()))
            super.onSuccessDataReceived(method, response);
    }

    @Override
    protected void startService(boolean synchronize, ServiceIntentData intentData) {
        // Stamps every request with the mode name so onSuccessDataReceived can match the reply to
        // this list.
        intentData.addProperty(IntentServiceHelper.RequestTag.Request_from,intentFor.name());
        super.startService(synchronize, intentData);
    }

    public enum IntentFor{
        BookAppointment,
        GoogleBusinessList,
        EverywareBusinessList
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_list, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Both flags are raised so onDestroyView wipes the stored search for whichever mode is
        // active.
        needClearBookAppointmentSearchHistory(true);
        needClearEverywareBusinessListSearchHistory(true);
        return true;
    }

    ViewFlipper viewFlipper;

    private MapBusinessListFragment mapBusinessListFragment;
    TextView map_list_button;
    /**
     * True while the flipper has been turned to the map side. The button then reads "List", naming
     * the side a tap would return to.
     */
    private boolean map_list_button_bool = false;


    /**
     * Does nothing for a null bundle. Otherwise it sets the mode first, because the preference key
     * used below is the mode name, and then fills the search fields and ranking either from the
     * bundle or from the stored last search.
     */
    private void processIntentData(boolean isNeedToClear, Bundle bundle) {
        if(bundle != null){
            if(bundle.containsKey(Arguments.IntentFor.name())) {
                // IntentFor.valueOf throws IllegalArgumentException for a name that is not one of
                // the three constants.
                switch (IntentFor.valueOf(bundle.getString(Arguments.IntentFor.name()))){
                    case BookAppointment:{
                        intentFor = IntentFor.BookAppointment;
                        setBusinessListType(true);
                        break;
                    }
                    case EverywareBusinessList:{
                        intentFor = IntentFor.EverywareBusinessList;
                        setBusinessListType(true);

                        // Entering the Everyware list asks the invite overlay to show twice, once
                        // for the business source and once for the category source.
                        InviteOverlay.getInstance().showSharingOverlay(getActivity(), InviteOverlay.InviteSourceArguments.ForBusiness);
                        InviteOverlay.getInstance().showSharingOverlay(getActivity(), InviteOverlay.InviteSourceArguments.ForCategory);
                        break;
                    }
                    case GoogleBusinessList:{
                        intentFor = IntentFor.GoogleBusinessList;
                        setBusinessListType(false);
                        break;
                    }
                }
            }
          else{
                intentFor = IntentFor.GoogleBusinessList;
                setBusinessListType(false);

            }
            // A clearing call discards the stored search for this mode. The search is then taken
            // whole from the bundle when it carries a SearchText, and reset to the defaults
            // otherwise.
            if(isNeedToClear) {
                getSharedPreference().clearLastSearch(intentFor.name());
               if(bundle.containsKey(Arguments.SearchText.name())){
                   setSearchText(bundle.getString(Arguments.SearchText.toString()));
                setSearchLocation("");
                   defaultBusinessType = bundle.getString(Arguments.BusinessType.toString());
                   // RankBy.valueOf throws if SearchBy is missing or unknown, so a bundle carrying
                   // SearchText must also carry a valid SearchBy.
                   searchBy = GoogleBusiness.RankBy.valueOf(bundle.getString(Arguments.SearchBy.toString()));
                   // Writes the values back into this fragment's arguments, where
                   // getBusinessDetails later updates BusinessType.
                   this.setBundle(bundle);
                }
                else{
                   defaultBusinessType = "restaurant|bar|cafe";
                   searchBy = GoogleBusiness.RankBy.distance;
                    setSearchText("");
                    setSearchLocation("");
               }

            }
            else {
               if(bundle.containsKey(Arguments.BusinessType.name()))
                   defaultBusinessType = bundle.getString(Arguments.BusinessType.name());
                else
                   defaultBusinessType = "restaurant|bar|cafe";

               if(bundle.containsKey(Arguments.SearchBy.name()))
                   searchBy = GoogleBusiness.RankBy.valueOf(bundle.getString(Arguments.SearchBy.name()));
                    else
                   searchBy = GoogleBusiness.RankBy.distance;

                retrieveLastSearch();
            }

        }
    }

    /**
     * The stored string is split on "#". One part is taken as the location with empty text, two
     * parts as text then location, and anything else resets both. Example: "pizza#Boston" gives
     * text "pizza" and location "Boston", while "#Boston" gives empty text and "Boston".
     */
    private void retrieveLastSearch() {
        String last_search = getSharedPreference().getLastSearch(intentFor.name());
        Log.d("last Search :",last_search);
        // setSearchText and setSearchLocation also write into the edit views, so init must have
        // run before this.
        if (last_search.isEmpty()) {
            setSearchText("");
            setSearchLocation("");
        } else {
            String[] splitLastSearch = last_search.split("#");
            if (splitLastSearch.length == 1) {
                setSearchText("");
                setSearchLocation(splitLastSearch[0]);
            } else if (splitLastSearch.length == 2) {
                setSearchText(splitLastSearch[0]);
                setSearchLocation(splitLastSearch[1]);
            } else {
                setSearchText("");
                setSearchLocation("");
            }
        }

    }

    private void onPreKeyEventListener(CustomAutoCompleteTextView businessNameSearch_edit) {

        // The IME key callback from the custom text view only dismisses the keyboard and collapses
        // the search row.
        businessNameSearch_edit.setKeyImeChangeListener(new CustomAutoCompleteTextView.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                hideSoftKeyboard();
            }
        });
    }


    /**
     * Records the type in the arguments, so the fragment must have an arguments bundle. A
     * Google-mode list always saves and runs a nearby search; the other modes go through
     * collectBusinessDetails, which picks between Everyware and Google.
     */
    private void getBusinessDetails(String businessType) {
        getArguments().putString(Arguments.BusinessType.toString(),businessType);
        if(intentFor == IntentFor.GoogleBusinessList) {
            setBusinessListType(false);
            // saveLastSearch receives the resolved location, so a blank or "Current Location"
            // entry is stored as whatever getCurrentLocation returns.
            saveLastSearch(getSearchText(), getSearchLocation());
            getBusinessListByNearBySearch(getSearchText(), getSearchLocation(),searchBy,businessType);
        }
        else{
            setBusinessListType(true);
            collectBusinessDetails(businessType);
        }

    }

    /**
     * Saves text and location only when the location passes locationRegEx. Otherwise a non-empty
     * text is saved with a single-space location, and nothing is saved when both fail.
     */
    private void saveLastSearch(String text, String location) {
        if (location.matches(locationRegEx)) {
            getSharedPreference().saveLastSearch(intentFor.name(),text, location.isEmpty() ? " " : location);
        } else if (!text.isEmpty()) {
            getSharedPreference().saveLastSearch(intentFor.name(),text, " ");
        }

    }

    /**
     * With blank text and location, the Everyware list is loaded and the stored search cleared.
     * With any search input, it runs a Google nearby search, marks the list as not Everyware and
     * adds a well-formed location to the search history.
     */
    private void collectBusinessDetails(String businessType) {
        if (searchLocation.trim().isEmpty() && searchText.trim().isEmpty()) {
            setBusinessListType(true);
            getSharedPreference().clearLastSearch(intentFor.name());
            getEverywareBusinessDetails();
        } else {
            if (!searchLocation.isEmpty() && searchLocation.matches(locationRegEx)) {
                SharedPreferenceData.getInstance(getActivity()).addSearchHistory(searchLocation);
            }

            setBusinessListType(false);
            getBusinessListByNearBySearch(getSearchText(), getSearchLocation(),searchBy,businessType);
        }
    }

    private String getSearchText() {
        return searchText;
    }

    private void setSearchText(String str) {
        this.searchText = str;
        // Stored text may hold "%20" for spaces; only the displayed copies are decoded, e.g.
        // "coffee%20shop" is shown as "coffee shop".
        businessTypeSearch_edit.setText(searchText.replace("%20", " "));
        // The collapsed summary reads "Search" when there is no text.
        businessSearchPreviousLayout.setText(searchText.isEmpty() ? "Search" : searchText.replace("%20", " "));
    }

    private void setSearchLocation(String searchLocation) {
        this.searchLocation = searchLocation;
        businessLocationSearch_edit.setText(searchLocation);
    }

    public String getSearchLocation() {
        // A blank location or the literal "Current Location" (any case) resolves to
        // getCurrentLocation(); anything else is used trimmed.
        return !searchLocation.trim().isEmpty() && !searchLocation.trim().equalsIgnoreCase("Current Location") ? searchLocation.trim() : getCurrentLocation();
    }


    private void changeVisibleListHider(boolean isVisible) {
        listView_hider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the fields directly without refreshing the edit views and always ranks by distance. The
     * first argument becomes the search text, while the type actually fetched is
     * defaultBusinessType, which is reset to the default only when both arguments are empty.
     */
    public void searchBusiness(String businessType, String location) {
        this.searchText = businessType;
        this.searchLocation = location;
        saveLastSearch(businessType, location);
        searchBy = GoogleBusiness.RankBy.distance;
        if(location.isEmpty() && businessType.isEmpty()) {
            defaultBusinessType = "restaurant|bar|cafe";
        }
        getBusinessDetails(defaultBusinessType);

    }

    private void init(View rootView) {
        BusinessListFragment instance = BusinessListFragment.this;
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);
        businessListView = (ListView) rootView.findViewById(R.id.business_near_you_list);
        // The scroll listener keeps scrollState current so background updates can hold off
        // redrawing during a scroll.
        setOnScrollListener(businessListView);
        businessListView.setScrollingCacheEnabled(false);
        listView_hider = (LinearLayout) rootView.findViewById(R.id.list_hider);
        businessSearchPreviousLayout = (TextView) rootView.findViewById(R.id.business_list_search_previous_layout);
        businessLocationSearchLayout = (LinearLayout) rootView.findViewById(R.id.business_search_list_after_tapping_layout);
        businessLocationSearch_edit = (CustomAutoCompleteTextView) rootView.findViewById(R.id.businesslocationSearch_edt);
        // The expanded location row starts hidden; hideSoftKeyboard collapses it the same way.
        businessLocationSearchLayout.setVisibility(View.GONE);
        onPreKeyEventListener(businessLocationSearch_edit);
        businessTypeSearch_edit = (CustomAutoCompleteTextView) rootView.findViewById(R.id.businesstypeSearch_edt);
        businessLocationSearch_edit.setText("  ");
        onPreKeyEventListener(businessTypeSearch_edit);
        // Both search boxes get place autocomplete, one for locations and one for types, each
        // given this fragment as the fourth constructor argument.
        businessLocationSearch_edit.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), R.layout.list_item, PlacesAutoCompleteAdapter.SearchType.location, instance));
        businessTypeSearch_edit.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), R.layout.list_item, PlacesAutoCompleteAdapter.SearchType.type, instance));
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        businessSearchPreviousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the summary opens the search dialog with the raw stored text and
                // location, not the decoded display text.
                GoogleBusinessSearchDialog.getInstance().showMessageDialog(BusinessListFragment.this, searchText, searchLocation);
            }
        });
        listView_hider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        /* Map Section*/
        map_list_button = (TextView) rootView.findViewById(R.id.map_list_nav_btn);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        // The map child has to exist before any result callback calls updateMap on it.
        startMapBusinessListFragment();
        map_list_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapListFragment();
            }
        });

    }

    /**
     * Bails out when there is no activity or it is finishing, leaving mapBusinessListFragment
     * unchanged. Otherwise it puts a new map fragment in card_two and registers this fragment as
     * its listener.
     */
    private void startMapBusinessListFragment(){
        if(getActivity() == null || getActivity().isFinishing())
            return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mapBusinessListFragment = new MapBusinessListFragment();
        mapBusinessListFragment.setBusinessMapListListener(BusinessListFragment.this);
        transaction.replace(R.id.card_two,mapBusinessListFragment);
        // commitAllowingStateLoss keeps the commit from throwing after the activity saved its
        // state. executePendingTransactions then adds the child at once instead of on a later loop
        // pass.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Flips the text and flag together and animates one flip, keeping map_list_button_bool in step
     * with the flipper's side.
     */
    private void showMapListFragment() {
        if (map_list_button_bool) {
            map_list_button.setText("Map");
            map_list_button_bool = false;
        } else {
            map_list_button.setText("List");
            map_list_button_bool = true;
        }
        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
    }

    /**
     * Shows the no-results popup and blanks the fields and both edit views. The collapsed summary
     * label is left as it was until hideSoftKeyboard refreshes it.
     */
    public void showEmptyItemAlert() {

                BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.No_Business_Found);
                searchText = "";
                businessLocationSearch_edit.setText("");
                searchLocation = "";
                businessTypeSearch_edit.setText("");
    }

    @Override
    protected void gotEverywareBusinessDetails(ArrayList<EverywareBusinessDetails> listEverywareBusinessDetails) {

        // The received list replaces the shared one by reference. googleSearchDetailsInfo is
        // nulled so the load-more button no longer pages an old Google search.
        businessDetails = listEverywareBusinessDetails;
        if (businessDetails.size() == 0) {
            BEDialog.appointmentActionPopup(getActivity(),BEDialog.ActionNames.No_Business_Found);
        }
        googleSearchDetailsInfo = null;
        manageListViewFooter(false);
        // Google details for the Everyware entries are filled in the background; the map and
        // adapter are updated right away with what is already known.
        fillUPGoogleInfo(businessDetails);
        mapBusinessListFragment.updateMap(listEverywareBusinessDetails);
        hideSoftKeyboard();
        adapter.setListContentData(businessDetails);
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void gotGoogleBusinessList(boolean next, GoogleSearchDetailsInfo googleSearchDetailsInfo) {
        hideSoftKeyboard();
        // A null result leaves the current list untouched. The result is stored before the
        // location check, so a result with no usable location still becomes the page source for
        // load more.
        if (googleSearchDetailsInfo == null)
            return;
        this.googleSearchDetailsInfo = googleSearchDetailsInfo;
        // An empty location, the location "0.0,0.0" or missing details means nothing is shown or
        // changed.
        if (googleSearchDetailsInfo.getLocation().isEmpty() || googleSearchDetailsInfo.getLocation().equalsIgnoreCase("0.0,0.0") || googleSearchDetailsInfo.getGoogleBusinessDetails() == null) {
            return;
        }
        // A next-page result is appended to the current list in place. A fresh search replaces the
        // reference, which stops any earlier fillUPGoogleInfo task from publishing.
        if(next)
            businessDetails.addAll(googleSearchDetailsInfo.getGoogleBusinessDetails());
        else
            businessDetails = googleSearchDetailsInfo.getGoogleBusinessDetails();
        if (businessDetails.size() > 0) {
            mapBusinessListFragment.updateMap(businessDetails);
            // The footer shows only while Google reports another page.
            manageListViewFooter(!googleSearchDetailsInfo.getNext_page_token().isEmpty());
            adapter.setListContentData(businessDetails);
            adapter.notifyDataSetChanged();
            fillUPGoogleInfo(businessDetails);
        } else {
            showEmptyItemAlert();
        }
    }

    @Override
    protected void gotGoogleBusinessSalesSiteId(int salesSiteId,BusinessDetails businessDetails) {
        // A zero id sends the business to insertBusiness. Any other id adds it to the network by
        // its decimal string, e.g. 42 becomes "42".
        if (salesSiteId == 0) {
            insertBusiness(businessDetails);
        } else {
            addBusinessMyNetwork(salesSiteId + "");
        }
    }

    @Override
    protected void finishBusinessOperation(boolean addBusiness, boolean isSuccess) {
        // Nothing happens on failure. On success it shows a popup naming the action and reloads:
        // an Everyware list clears its stored search and refetches, any other list reruns the
        // search with the current type.
        if (isSuccess) {
            BEDialog.ActionNames action;
            if (addBusiness) {
                action = BEDialog.ActionNames.Add_Business_To_My_Network;
            } else
                action = BEDialog.ActionNames.Remove_Business_From_My_Network;

            BEDialog.appointmentActionPopup(getActivity(), action);
            if (isEveryWareBusinessList()) {
                getSharedPreference().clearLastSearch(intentFor.name());
                getEverywareBusinessDetails();
            } else {
                getBusinessDetails(defaultBusinessType);
            }
        }
    }

    @Override
    protected void afterGoogleListReceived(ArrayList response) {
        businessDetails = response;
        // The adapter exists only after newArgumentReceived; before that the list reference is
        // replaced but nothing is drawn.
        if (adapter != null) {
            adapter.setListContentData(businessDetails);
            mapBusinessListFragment.updateMap(businessDetails);
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * For each entry it calls collectGoogleBusinessInfo on a pool thread, which writes the place
     * details into that same object, and publishes whether the entry changed. The loop stops with
     * false as soon as the fragment is no longer visible.
     */
    protected void fillUPGoogleInfo(final ArrayList businessList) {
        new BackgroundService(this) {
            @Override
            public Object doItBg(Object... params) {
                if (businessList != null) {
                    for (int i = 0; i < businessList.size(); i++) {
                        publishProgress(collectGoogleBusinessInfo((BusinessDetails) businessList.get(i)));
                        if (!isVisibleFragment()) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void doProgressUpdate(Object... values) {
                // Redraws only for an entry that was updated, and only while businessList is still
                // the shown list. The identity check drops results meant for a list that has since
                // been replaced.
                if (((Boolean) values[0]) == true && adapter != null && businessList == businessDetails) {
                    adapter.setListContentData(businessList);

                    // Notifying during a scroll is skipped; the changed objects are still redrawn
                    // on the next notify.
                    if (isVisibleFragment() && ! isListScrolling()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void doAfter(Object result) {
                // A task that stopped early returns false, so the map is not refreshed from a
                // partly filled list.
                if (((Boolean) result) == true && adapter != null && businessList == businessDetails) {
                    adapter.setListContentData(businessList);
                    if (isVisibleFragment()) {
                        mapBusinessListFragment.updateMap(businessList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isListScrolling(){
        // Any state other than SCROLL_STATE_IDLE, such as a fling or touch scroll, counts as
        // scrolling.
        return (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) ? true : false;
    }

    private int scrollState;

    private void setOnScrollListener(ListView businessListView){
        businessListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BusinessListFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Looks up the place by the entry's Google reference and copies address, rating, phone, id,
     * types, website, state and zip into the entry. The first photo becomes the logo only when
     * photos exist. It returns false when the lookup yields null, and it runs on a background
     * thread against the same objects the adapter reads.
     */
    private boolean collectGoogleBusinessInfo(BusinessDetails businessDetails) {
        boolean isUpdated = false;
        GooglePlaceInfo googlePlaceInfo = new GooglePlaceInfo(getActivity());
        GoogleBusinessDetails googleBusinessDetails = googlePlaceInfo.getGooglePlace(businessDetails.getBusinessGoogleReference());
        if (googleBusinessDetails != null) {
            businessDetails.setBusinessAddress(googleBusinessDetails.getBusinessAddress());
            businessDetails.setBusinessRating(googleBusinessDetails.getBusinessRating());
            businessDetails.setBusinessPhoneNumber(googleBusinessDetails.getBusinessPhoneNumber());
            businessDetails.setBusinessGoogleID(googleBusinessDetails.getBusinessGoogleID());
            businessDetails.setBusinessTypes(googleBusinessDetails.getBusinessTypes());
            businessDetails.setBusinessWebsite(googleBusinessDetails.getBusinessWebsite());
            businessDetails.setBusinessState(googleBusinessDetails.getBusinessState());
            businessDetails.setBusinessZipCode(googleBusinessDetails.getBusinessZipCode());
            if (googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0) {
                businessDetails.setBusinessLogo(googleBusinessDetails.getBusinessPhotoData().get(0));
            }
            isUpdated = true;
        }
        return isUpdated;
    }



    private void hideSoftKeyboard() {
        // Needs an attached activity for the input method service. Besides hiding the keyboard for
        // both boxes, it hides the list overlay and the expanded search row and shows the summary
        // label again.
        if(getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(businessTypeSearch_edit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(businessLocationSearch_edit.getWindowToken(), 0);
            changeVisibleListHider(false);
            businessSearchPreviousLayout.setVisibility(View.VISIBLE);
            businessSearchPreviousLayout.setText(searchText.isEmpty() ? "Search" : searchText.replace("%20"," "));
            businessLocationSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the footer only when the list has none. Its button pages the stored Google result and
     * does nothing while that result is null. The footer is added hidden, and manageListViewFooter
     * decides later whether it shows.
     */
    private void createFooterView() {
        // Once manageListViewFooter has removed the footer, the count is zero again, so the next
        // call inflates a new footer and replaces footerLayout.
        if (businessListView.getFooterViewsCount() < 1) {
            footerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.business_list_footer_view, null);
            Button loadMoreBtn = (Button) footerLayout.findViewById(R.id.load_more_btn);
            loadMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(googleSearchDetailsInfo != null)
                        getNextPageBusinessList(googleSearchDetailsInfo);
                }
            });
            businessListView.addFooterView(footerLayout);
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing re-adds the footer if it was removed; hiding removes it from the list as well.
     * Requires footerLayout to have been built by createFooterView.
     */
    private void manageListViewFooter(boolean needToShow) {
        if (needToShow) {
            if (businessListView.getFooterViewsCount() < 1)
                businessListView.addFooterView(footerLayout);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
            businessListView.removeFooterView(footerLayout);
        }
    }

    private void needClearBookAppointmentSearchHistory(boolean need) {
        this.needClearBookAppointmentSearchHistory = need;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The book-appointment search is wiped only after a back press, because
        // newArgumentReceived leaves its flag false.
        if (needClearBookAppointmentSearchHistory && intentFor == IntentFor.BookAppointment) {
            getSharedPreference().clearLastSearch(intentFor.name());
        }
        // The Everyware search is wiped by default and the shared list emptied. A later
        // newArgumentReceived then sees an empty list and fetches again.
        if(needClearEverywareBusinessListSearchHistory && intentFor == IntentFor.EverywareBusinessList){
            getSharedPreference().clearLastSearch(intentFor.name());
            businessDetails.clear();
        }

    }

    private void needClearEverywareBusinessListSearchHistory(boolean need) {
        this.needClearEverywareBusinessListSearchHistory = need;
    }


    @Override
    protected boolean isEveryWareBusinessList() {
        return everyWareBusinessList;
    }

    private void setBusinessListType(boolean everywareBusinessList) {
        this.everyWareBusinessList = everywareBusinessList;
    }

    /**
     * Reads rows from its own list reference instead of ArrayAdapter's storage, which is why
     * getCount and getItem are overridden. The list is the fragment's businessDetails passed by
     * reference, so it must be rebound with setListContentData whenever the fragment replaces that
     * list.
     */
    public class ListContentAdapter extends ArrayAdapter {
        private ArrayList businessDetails;
        private LayoutInflater mInflater;

        private ListContentAdapter(ArrayList appointmentDetailsData) {
            super(getActivity(), R.layout.business_list_item);
            this.mInflater = LayoutInflater.from(getActivity());
            setListContentData(appointmentDetailsData);
        }

        public void setListContentData(ArrayList<BusinessDetails> appointmentDetailsData) {
            this.businessDetails = appointmentDetailsData;
        }

        public int getCount() {
            return businessDetails.size();
        }

        public Object getItem(int position) {
            return businessDetails.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and its holder only when there is no recycled view, and otherwise reuses
         * the holder stored in the tag. Values and listeners are set on every call because a
         * recycled row may have shown another business.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.business_list_item, null);
                holder = new ViewHolder();
                listInit(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                setValuesListContent(holder, (BusinessDetails) businessDetails.get(position), position);
                setListContentListeners(holder, (BusinessDetails) businessDetails.get(position));
            }
            return convertView;
        }

        private void listInit(ViewHolder holder, View rootView) {
            holder.root_layout = (LinearLayout) rootView.findViewById(R.id.apt_list_main_layout);
            holder.center_content = (RelativeLayout) rootView.findViewById(R.id.center_content);
            holder.appointment_title_txt = (TextView) rootView.findViewById(R.id.appointment_title_txt);
            holder.appointment_address_txt = (TextView) rootView.findViewById(R.id.appointment_address_txt);
            holder.distance_txt = (TextView) rootView.findViewById(R.id.distance_txt);
            holder.appointmentLogo = (ImageView) rootView.findViewById(R.id.appointment_logo);
            holder.appointment_status_logo = (ImageView) rootView.findViewById(R.id.appointment_status_logo);
            holder.appRating = (RatingBar) rootView.findViewById(R.id.ratingBar);
            holder.list_image_item_layout = (LinearLayout) rootView.findViewById(R.id.list_image_item_layout);
            holder.call_button_layout = (ImageView) rootView.findViewById(R.id.call_button);
            holder.map_distance_icon = (ImageView) rootView.findViewById(R.id.map_distance_icon);
            rootView.setTag(holder);
        }

        private void setValuesListContent(ViewHolder holder, final BusinessDetails businessDetails, int position) {
            if (businessDetails != null) {
                // Numbering starts at one: position 0 shows as "1. " before the name.
                holder.appointment_title_txt.setText((position + 1) + ". " + businessDetails.getBusinessName());
                holder.appointment_title_txt.setText((position + 1) + ". " + businessDetails.getBusinessName());
                String  distance = MapDistanceUtils.distanceByCondition(getActivity(),businessDetails.getBusinessLocationLatitude(),businessDetails.getBusinessLocationLongitude());

                holder.distance_txt.setText(distance);
                // MapDistanceUtils gives an empty string when it has no distance to show; the map
                // icon is hidden in that case.
                holder.map_distance_icon.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);

                // The logo is loaded from its URL, with the Everyware logo drawable shown as the
                // default.
                UrlImageViewHelper.setUrlDrawable(holder.appointmentLogo, businessDetails.getBusinessLogo(), R.drawable.everyware_business_logo, 10000L);
                holder.appointment_address_txt.setText(businessDetails.getBusinessAddress().toUpperCase());
                holder.appRating.setRating(businessDetails.getBusinessRating());
                showBusinessStatusLogo(holder, businessDetails);
                // Click handlers capture this row's business and are set again on each bind, so a
                // recycled row never acts on its previous item.
                holder.call_button_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makeCall(businessDetails.getBusinessPhoneNumber());
                    }
                });
                holder.list_image_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOnBusinessStatusImage(businessDetails);
                    }
                });
            }

        }

        private void showBusinessStatusLogo(ViewHolder holder, BusinessDetails businessDetails) {
            holder.appointment_status_logo.setImageResource(businessDetails.isEverywareBusiness() ? R.drawable.universe_on : R.drawable.universe_off);
        }

        /**
         * For a business already in the network it asks for confirmation and then deletes by sales
         * site id. Any other business is passed to checkGoogleBusiness.
         */
        private void clickOnBusinessStatusImage(final BusinessDetails businessDetails) {
            if (businessDetails.isEverywareBusiness()) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteBusiness(businessDetails.getBusinessSalesSiteID() + "");
                    }
                };

                showToast("Are You Sure?", "You're about to remove a business from your network. Are you sure?", onClickListener);
            } else {
                checkGoogleBusiness(businessDetails);
            }
        }

        private void setListContentListeners(ViewHolder holder, final BusinessDetails businessData) {
            if (businessData != null) {
                holder.center_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(businessData));
                    }
                });
            }
        }

        /**
         * Places the call with ACTION_CALL, which dials directly and needs the CALL_PHONE
         * permission, only when the device has telephony and the number is non-empty. Otherwise a
         * toast says whether the device cannot call or the number is missing.
         */
        private void makeCall(String number) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !number.equalsIgnoreCase("")) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                getActivity().startActivity(callIntent);
            } else if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                showToast("Call facility not available");
            else
                showToast("Phone number not available !");


        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            LinearLayout root_layout;
            RelativeLayout center_content;
            LinearLayout list_image_item_layout;
            TextView appointment_title_txt;
            TextView appointment_address_txt;
            TextView distance_txt;
             ImageView appointmentLogo;
            ImageView appointment_status_logo;
            RatingBar appRating;
            ImageView call_button_layout;
            ImageView map_distance_icon;
        }
    }

    /**
     * Thin HeaderViewListAdapter subclass; the nulls passed for header and footer infos mean it
     * adds no views of its own around the content adapter.
     */
    private class Adapter extends HeaderViewListAdapter {
        public Adapter(ArrayList<ListView.FixedViewInfo> headerViewInfos,
                ArrayList<ListView.FixedViewInfo> footerViewInfos, ListAdapter adapter) {
            super(headerViewInfos, footerViewInfos, adapter);
        }
    }

}
