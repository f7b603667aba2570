/*
 * Shows the deals returned by the GetMyDeals request as a list and, when a row is tapped, fetches
 * that deal's details and opens a redeem screen for it. onActivityCreated binds the views,
 * attaches DealsListAdapter to the dealsData list and sends GetMyDeals; every outgoing request
 * passes through startService, which stamps it with this class's simple name.
 * onSuccessDataReceived only handles responses carrying that stamp: GetMyDeals results refill the
 * list or show the empty layout, while GetDailyDealDetails results start a Google place lookup in
 * the background whose non-null result opens the redeem fragment. A row click sends that second
 * request through getBusinessDetails.
 */
package com.lannolor.beveryware.deals;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/*
 * File       : MyDealsFragment.java
 * Description : Displays the deal info to user.
 */

public class MyDealsFragment extends ProcessDealsData {

    /**
     * gotMyDeals toggles this list and emptyDealLayout in opposite directions, so after each
     * GetMyDeals response only one of them is visible.
     */
    private ListView dealsListView;
    private DealsListAdapter dealsListAdapter;
    private LinearLayout emptyDealLayout;

    private CustomProgressDialog customProgressDialog;
    /**
     * Starts as an empty list so the adapter built in onActivityCreated has a list to count before
     * any response arrives; gotMyDeals later replaces this reference with the received list.
     */
    private ArrayList<DailyDeals> dealsData = new ArrayList<DailyDeals>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.deal_fragment,container,false);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here because getView() only returns the inflated layout once
        // onCreateView has returned; the adapter and request setup below rely on these fields.
        init(getView());
        customProgressDialog = new CustomProgressDialog(getActivity());
        // The adapter gets its LayoutInflater from getActivity(), so it has to be built once the
        // fragment is attached, as it is at this point.
        dealsListAdapter = new DealsListAdapter(dealsData);
        dealsListView.setAdapter(dealsListAdapter);
        // The request is sent on every onActivityCreated, so recreating the fragment's view
        // reloads the deals.
        callGetMyDeals();
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.deals.ProcessDealsData#onSuccessDataReceived(
     * com.lannolor.services.service.IntentServiceHelper.Method, com.lannolor.services.service.WebServiceResponse)
     */
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        // Request_from was written into the request by startService below; responses to requests
        // started by other screens carry a different name or none and are ignored.
        String fromName = (String) webServiceResponse.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
        if(fromName != null && fromName.equalsIgnoreCase(MyDealsFragment.class.getSimpleName())) {
            switch (method) {
                case GetMyDeals:
                    gotMyDeals(webServiceResponse.getListData());
                    break;
                case GetDailyDealDetails:
                    // The deal arrives already parsed as DailyDeals and is captured as final so
                    // the anonymous task can read its Google reference.
                    final DailyDeals deals = (DailyDeals) webServiceResponse.getData();
                    // Passing AsyncTask.THREAD_POOL_EXECUTOR lets this lookup run alongside other
                    // AsyncTask work instead of waiting behind it on the default serial executor.
                    new BackgroundService(this) {
                        GoogleBusinessDetails googleBusinessDetails;

                        @Override
                        public Object doItBg(Object... params) {
                            // The place lookup for the business reference runs in doItBg, and what
                            // it returns is handed to doAfter as obj.
                            return new GooglePlaceInfo(getActivity()).getGooglePlace(deals.getBusinessGoogleReference());
                        }

                        @Override
                        public void doAfter(Object obj) {
                            googleBusinessDetails = (GoogleBusinessDetails) obj;
                            // A null lookup result leaves the user on the list; only a non-null
                            // result opens the redeem screen.
                            if (googleBusinessDetails != null) {
                                gotBusinessDetails(deals, googleBusinessDetails);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    }

    /**
     * Looks up place details for the given reference in the background and dismisses the progress
     * dialog when the lookup completes, before the result is checked.
     */
    private void getGooglePlacesData(final Context context, final String googlePhotoReference){
        new BackgroundService(this){
            GoogleBusinessDetails googleBusinessDetails;

            @Override
            public Object doItBg(Object... objs) {
                return new GooglePlaceInfo(context).getGooglePlace(googlePhotoReference);
            }

            @Override
            public void doAfter(Object result) {
                customProgressDialog.dismiss();
                googleBusinessDetails = (GoogleBusinessDetails)result;
                if(googleBusinessDetails != null){

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.deals.ProcessDealsData#onFailureDataReceived(
     * com.lannolor.services.service.IntentServiceHelper.Method, com.lannolor.services.service.WebServiceResponse)
     */
    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.CustomFragment#startService(boolean, com.lannolor.services.service.ServiceIntentData)
     */
    @Override
    protected void startService(boolean startNewTask, ServiceIntentData serviceIntentData) {
        // Tags the request before the base class sends it so onSuccessDataReceived can recognise
        // the response as its own; both callGetMyDeals and getBusinessDetails send their requests
        // through here.
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from, MyDealsFragment.class.getSimpleName());
        super.startService(startNewTask, serviceIntentData);
    }

    /**
     * Used to find the view id of list view.
     * @param view
     */
    private void init(View view){
        dealsListView = (ListView)view.findViewById(R.id.deal_contentList);
        emptyDealLayout = (LinearLayout)view.findViewById(R.id.empty_deal_list_layout);

    }

    /**
     * Used to Invoke the GetMyDeals Method for getting the Deal information
     */
    private void callGetMyDeals(){
        ServiceIntentData data = new ServiceIntentData();
        data.setMethod(IntentServiceHelper.Method.GetMyDeals);
        startService(true, data);
        // The progress dialog is shown after the request is handed off, keyed by the method being
        // called.
        showProgressDialog(IntentServiceHelper.Method.GetMyDeals);
    }

    /**
     * Used to evaluate the deal post.
     * @param arrayList : Contains the deal information.
     */
    private void gotMyDeals(ArrayList<DailyDeals> arrayList){
        // A null list and an empty list both end with the empty-state layout shown; only a
        // non-empty list is handed to the adapter and redrawn.
        if(arrayList != null){
            dealsData = arrayList;
            if(dealsData.size() != 0){
                emptyDealLayout.setVisibility(View.GONE);
                dealsListView.setVisibility(View.VISIBLE);
                // The adapter holds its own list reference, so it has to be pointed at the new
                // list before notifyDataSetChanged for getCount and getView to see the new deals.
                dealsListAdapter.setListContentData(dealsData);
                dealsListAdapter.notifyDataSetChanged();
            }else{
                emptyDealLayout.setVisibility(View.VISIBLE);
                dealsListView.setVisibility(View.GONE);
            }
        }else{
            emptyDealLayout.setVisibility(View.VISIBLE);
            dealsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Used to Invoke the GetDailyDealDetails Method for getting the Business information
     * @param deals
     */
    private void getBusinessDetails(DailyDeals deals) {
        ServiceIntentData data = new ServiceIntentData();
        data.setMethod(IntentServiceHelper.Method.GetDailyDealDetails);
        // The deal ID is the only parameter; the matching response's data is cast to DailyDeals in
        // onSuccessDataReceived.
        data.addProperty(IntentServiceHelper.RequestTag.DealID, deals.getDealID());
        startService(true, data);
        showProgressDialog(IntentServiceHelper.Method.GetDailyDealDetails);
    }

    /**
     * Used to open the Redeem Deal screen.
     * @param deal Contains the Deal Information
     * @param businessDetails Contains current business info.
     */
    private void gotBusinessDetails(DailyDeals deal, GoogleBusinessDetails businessDetails) {
        // The screen title matches the header RedeemCoupon returns from setActionHeader.
        startFragment("Redeem Deal", getRedeemCouponFragment(deal, businessDetails));
    }

    /**
     * Adapter for displaying the deal list information.
     */
    public class DealsListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * The list currently shown; it starts as the fragment's dealsData and is swapped by
         * setListContentData.
         */
        private ArrayList<DailyDeals> dealsData;

        /**
         * Although private, the constructor is reachable from MyDealsFragment because this is an
         * inner class, and it needs the enclosing fragment's activity to create the inflater.
         */
        private DealsListAdapter(ArrayList<DailyDeals> data) {
            mInflater = LayoutInflater.from(getActivity());
            this.dealsData = data;
        }

        public void setListContentData(ArrayList<DailyDeals> listContentData) {
            this.dealsData = listContentData;
        }

        @Override
        public int getCount() {
            return dealsData.size();
        }

        @Override
        public Object getItem(int position) {
            return dealsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertItemView, ViewGroup arg2) {
            ViewHolder viewHolder;
            // Rows are recycled, so child views are looked up only when a row is freshly inflated,
            // and the ViewHolder is cached on the row so reused rows skip findViewById.
            if (convertItemView == null) {
                convertItemView = mInflater.inflate(R.layout.daily_deals_list_item, null);
                viewHolder = new ViewHolder();
                listInit(viewHolder, convertItemView);
                // setTag with a key requires an application resource ID; the layout ID is used as
                // that key and must be the same one passed to getTag below.
                convertItemView.setTag(R.layout.daily_deals_list_item, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertItemView.getTag(R.layout.daily_deals_list_item);
            }
            // Text, image and click listener are rebound on every call, new or recycled, so a
            // reused row never keeps the content or click target of the deal it showed before.
            setValuesListContent(viewHolder,dealsData.get(position));
            setListContentListeners(viewHolder, position, dealsData);
            return convertItemView;
        }

        /**
         * Used to initialize the list item.
         * @param convertItemView Contains the list item.
         */
        private void listInit(ViewHolder viewHolder,View convertItemView) {
            viewHolder.dailyDealsLayout = (LinearLayout) convertItemView.findViewById(R.id.daily_deals_item_layout);
            viewHolder.business_name_txt = (TextView) convertItemView.findViewById(R.id.business_name_txt);
            viewHolder.deal_subject_txt = (TextView) convertItemView.findViewById(R.id.deal_subject_txt);
            viewHolder.profileImage = (ImageView) convertItemView.findViewById(R.id.daily_deals_profile_image);
            viewHolder.dealDistanceTxt = (TextView) convertItemView.findViewById(R.id.deal_distance_txt);
        }

        /**
         * Used to set the values for list item.
         * @param viewHolder Contains the list item.
         * @param dailyDeals Contains the deal information.
         */
        private void setValuesListContent(ViewHolder viewHolder, DailyDeals dailyDeals){
            viewHolder.business_name_txt.setText(dailyDeals.getBusinessName());
            viewHolder.deal_subject_txt.setText(dailyDeals.getDealSubject());
            setMilesDistance(dailyDeals,viewHolder);
            UrlImageViewHelper.setUrlDrawable(viewHolder.profileImage, dailyDeals.getDealImage());
        }

        /**
         * Used to set the distance data to list item.
         * @param dailyDeals Contains the Deal information
         * @param viewHolder Contain the list item.
         */
        private void setMilesDistance(DailyDeals dailyDeals, ViewHolder viewHolder) {
            // MapDistanceUtils turns the business coordinates into a distance, which the next line
            // formats as miles.
            double miles = MapDistanceUtils.distance(getActivity(),dailyDeals.getBusinessLocationLatitude(),dailyDeals.getBusinessLocationLongitude());
            // Rounded to one decimal with a " M" suffix, e.g. 3.46 becomes "3.5 M"; String.format
            // uses the default locale, so the decimal separator can be a comma.
            String miles_str = String.format("%.1f",miles)+" M";
            viewHolder.dealDistanceTxt.setText(miles_str);
        }

        /**
         * Used to set the listeners for individual list item.
         * @param viewHolder Contains the list item.
         * @param position Current list item position.
         * @param dailyDeals Contains the array of daily deals.
         */
        private void setListContentListeners(ViewHolder viewHolder, final int position,final ArrayList<DailyDeals> dailyDeals) {
            // The row position is stored as a string tag on the clickable layout.
            viewHolder.dailyDealsLayout.setTag(""+position);
            viewHolder.dailyDealsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and the list are captured when the row is bound, so the click picks
                    // the deal shown at that moment and sends the GetDailyDealDetails request for
                    // it.
                    getBusinessDetails(dailyDeals.get(position));
                }
            });
        }

        /**
         * ViewHolder for the list item.
         */
        private class ViewHolder {
            /**
             * Holds one row's child views so they are found only once per inflated row.
             */
            LinearLayout dailyDealsLayout;
            TextView business_name_txt;
            TextView deal_subject_txt;
            ImageView profileImage;
            TextView dealDistanceTxt;
        }
    }
    }
