/*
 * Shows a list of daily deals. Each resume asks the service for the deals and drops those farther
 * than the saved deal range. It then shows either the top-level grouped list or, when a sales site
 * id is stored in the arguments, only that site's deals. Tapping a top-level row whose sales site
 * has several deals swaps in that site's list; any other tap fetches the deal's business details,
 * looks up its Google place in the background and opens a detail fragment. Requests carry this
 * class's simple name, so only its own responses are handled. The arguments Bundle holds the sales
 * site id, where -1 means the top-level list.
 */
package com.lannolor.beveryware.deals;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class CurrentDealsFragment extends ProcessDealsData {

        private ListView dealsListView;
        public  DealsListAdapter dealsListAdapter;

        private CustomProgressDialog customProgressDialog;

        private LinearLayout emptyDealLayout;
        private boolean calledBusinessDetails;

        /**
         * Rows shown by the top-level adapter, as returned by groupCurrentDeal.
         */
        private ArrayList<DailyDeals> dealsData = new ArrayList<DailyDeals>();
        /**
         * The list that groupMultipleDealsForArrayList scans. It holds the whole response until
         * setDealsAdapter narrows it.
         */
        private ArrayList<DailyDeals> dealsArrayListOriginal = new ArrayList<DailyDeals>();
        /**
         * The last range-filtered response, kept so reselectedTab can rebuild the top-level list
         * without a new request.
         */
        private ArrayList<DailyDeals> dealsOriginalFullList = new ArrayList<DailyDeals>();

        /**
         * Static, so every instance shares it. Each new adapter sets it back to true, and drilling
         * into one sales site sets it to false.
         */
        public static boolean allowDefaultBackButton = true;
        private boolean fromBusinessDetails = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.deal_fragment, container, false);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            customProgressDialog = new CustomProgressDialog(getActivity());
            init(getView());
        }

        @Override
        public void onResume() {
            // The deals are requested again on every resume, not only on first creation.
            super.onResume();
            getDailyDeals();
        }

        public void receivedIntent(Bundle bundle) {
        }

        /**
         * Writes into the existing arguments Bundle, so the fragment must have been given one. The
         * stored id decides which list gotDailyDeals shows next time.
         */
        private void updateSalesSiteId(int salesSiteId){
            getArguments().putInt(DailyDealFragment.Argument.SalesSiteId.name(), salesSiteId);
        }

        /**
         * Returns -1 when no id is stored, which gotDailyDeals treats as the top-level list.
         */
        private int getSalesSiteID(){
            return getArguments().containsKey(DailyDealFragment.Argument.SalesSiteId.name()) ? getArguments().getInt(DailyDealFragment.Argument.SalesSiteId.name()) : -1;
        }

        @Override
        protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
            // Other screens may share the same service callbacks. Responses whose Request_from
            // tag, compared ignoring case, does not name this class are ignored.
            String requestFrom = (String)webServiceResponse.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
            if(requestFrom != null && requestFrom.equalsIgnoreCase(CurrentDealsFragment.class.getSimpleName())){
                switch (method) {
                    case GetDailyDeals :
                        gotDailyDeals(filterDealsData(webServiceResponse.getListData()));
                    break;
                    case GetDailyDealDetails :
                        // The flag is cleared before the response is handled, so a second details
                        // response for the same request is dropped. The DailyDeals object read
                        // back here is the one getBusinessDetails attached to the request.
                        if(calledBusinessDetails){
                            calledBusinessDetails =false;
                            gotBusinessDetails((BusinessDetails)webServiceResponse.getData(), (DailyDeals)webServiceResponse.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.DailyDeals));
                        }
                    break;
                }
            }
        }

        @Override
        protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
        }

        @Override
        protected void startService(boolean required, ServiceIntentData serviceIntentData) {
            // The tag is added to every request this fragment sends, and onSuccessDataReceived
            // relies on it to recognise the replies.
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from, CurrentDealsFragment.class.getSimpleName());
            super.startService(required, serviceIntentData);
        }

        private void getBusinessDetails(DailyDeals deals){
            // Must be set before the request goes out, otherwise onSuccessDataReceived ignores the
            // reply.
            calledBusinessDetails = true;
            ServiceIntentData serviceIntentData = new ServiceIntentData();
            serviceIntentData.setMethod(IntentServiceHelper.Method.GetDailyDealDetails);
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DealID, deals.getDealID());
            // The whole deal travels with the request so the reply handler can pass it on to the
            // detail fragment.
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DailyDeals, deals);
            startService(true, serviceIntentData);
            showProgressDialog(IntentServiceHelper.Method.GetDailyDealDetails);
        }

        private void gotBusinessDetails(final BusinessDetails businessDetails, final DailyDeals deals){
            getGoogleBusinessDetail(getActivity(), businessDetails, deals);
        }

        private void getGoogleBusinessDetail(final Context context, final BusinessDetails businessDetails, final DailyDeals deals){
            // The Google lookup for the business reference runs in doItBg. doAfter closes
            // customProgressDialog in every case and opens the detail fragment only when the
            // lookup returned something.
            BackgroundService backgroundService = new BackgroundService(){

                @Override
                public Object doItBg(Object... args) {
                    return new GooglePlaceInfo(context).getGooglePlace(businessDetails.getBusinessGoogleReference());
                }

                @Override
                public void doAfter(Object obj) {
                    customProgressDialog.dismiss();
                    if(obj != null) {
                        Fragment fragment = getDailyDealDetailsFragment((GoogleBusinessDetails)obj, deals);
                        startFragment("Daily Deal Detail", fragment);
                    }
                }
            };
            // Runs on AsyncTask's thread pool, so it can overlap other background tasks instead of
            // queuing behind them on the serial executor.
            backgroundService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void init(View view) {
            dealsListView = (ListView) view.findViewById(R.id.deal_contentList);
            emptyDealLayout = (LinearLayout)view.findViewById(R.id.empty_deal_list_layout);
        }

        /**
         * Copies the sales site id from the bundle into the arguments when present. It returns
         * true for any non-null bundle, even one without the key.
         */
        private boolean getIntentValue(Bundle bundle) {
            boolean intentValue = false;
            if (bundle != null) {
                if (bundle.containsKey(DailyDealFragment.Argument.SalesSiteId.name())) {
                    updateSalesSiteId(bundle.getInt(DailyDealFragment.Argument.SalesSiteId.name()));
                }
                intentValue = true;
            }
            return intentValue;
        }

        public void getDailyDeals() {
            ServiceIntentData serviceIntentData = new ServiceIntentData();
            serviceIntentData.setMethod(IntentServiceHelper.Method.GetDailyDeals);
            startService(true, serviceIntentData);
            showProgressDialog(IntentServiceHelper.Method.GetDailyDeals);
        }

        public void reselectedTab(){
            // The list is reused as it was last received, without asking the service again.
            if(dealsOriginalFullList != null){
                // Resetting to -1 makes gotDailyDeals take the top-level branch.
                updateSalesSiteId(-1);
                gotDailyDeals(dealsOriginalFullList);
            }
        }

        /**
         * Works on the given list in place and returns that same list.
         */
        private ArrayList<DailyDeals> filterDealsData(ArrayList<DailyDeals> dailyDealsArrayList){
            if(dailyDealsArrayList != null){
                int dealRange = SharedPreferenceData.getInstance(getActivity()).getDealRange();
                // A range of 0 keeps every deal
                if(dealRange != 0) {
                    for (int i = 0; i < dailyDealsArrayList.size(); i++) {
                        DailyDeals dailyDeals = dailyDealsArrayList.get(i);
                        double distance = MapDistanceUtils.distance(getActivity(), dailyDeals.getBusinessLocationLatitude(), dailyDeals.getBusinessLocationLongitude());
                        if (distance > dealRange) {
                            // Removing shifts the later items one place left, so i-- makes the
                            // loop check the item that moved into slot i. With range 5 and
                            // distances [2, 9, 3], B is removed at i=1, i goes back to 0, and the
                            // loop then checks C at 1.
                            dailyDealsArrayList.remove(i);
                            i--;
                        }
                    }
                }
            }
            return dailyDealsArrayList;
        }

        private void gotDailyDeals(ArrayList<DailyDeals> dailyDeals){

            // Both fields point at the same list object here; setDealsAdapter can later point
            // dealsArrayListOriginal elsewhere.
            dealsOriginalFullList = dailyDeals;
            dealsArrayListOriginal = dailyDeals;
            if(dealsArrayListOriginal != null) {
                if(getSalesSiteID() == -1) {
                    dealsData = groupCurrentDeal(dealsArrayListOriginal);

                    // An empty grouped result swaps the list for the empty-deal layout, just like
                    // a null response.
                    if (dealsData.size() > 0) {
                        emptyDealLayout.setVisibility(View.GONE);
                        dealsListView.setVisibility(View.VISIBLE);
                        fromBusinessDetails = false;
                        dealsListAdapter = new DealsListAdapter(dealsData, true);
                        dealsListView.setAdapter(dealsListAdapter);
                        dealsListAdapter.notifyDataSetChanged();
                    } else {
                        emptyDealLayout.setVisibility(View.VISIBLE);
                        dealsListView.setVisibility(View.GONE);
                    }
                }else {
                    dealsListView.setVisibility(View.VISIBLE);
                    emptyDealLayout.setVisibility(View.GONE);
                    // The site's deals are picked from the full list here, and setDealsAdapter
                    // picks them again for its adapter.
                    setDealsAdapter(groupMultipleDealsForArrayList(getSalesSiteID()), getSalesSiteID());
                }
            }else{
                emptyDealLayout.setVisibility(View.VISIBLE);
                dealsListView.setVisibility(View.GONE);
            }
        }


    /**
     * The adapter is built from the deals matching salesSiteId in dealsArrayListOriginal as it
     * stands before this call. Only afterwards is dealsArrayListOriginal replaced by deals, so
     * later counts and filtering run over deals.
     */
    private void setDealsAdapter(ArrayList<DailyDeals> deals, int salesSiteId){
        updateSalesSiteId(salesSiteId);
        dealsListAdapter = new DealsListAdapter(groupMultipleDealsForArrayList(salesSiteId), false);
        dealsArrayListOriginal = deals;
        dealsListView.setAdapter(dealsListAdapter);
        dealsListAdapter.notifyDataSetChanged();
    }

    private void printArrayList(ArrayList<DailyDeals> deals){
        for(DailyDeals dailyDeals : deals){
            Log.d("current multiple print deal", ""+dailyDeals.getDealSubject());
        }
    }

   /**
    * Linear scan that keeps the original order and returns an empty list when nothing matches.
    * dealsArrayListOriginal must not be null.
    */
   private ArrayList<DailyDeals> groupMultipleDealsForArrayList(int salesSiteId){
       ArrayList<DailyDeals> dailyDealsList = new ArrayList<DailyDeals>();
       for(int i=0; i < dealsArrayListOriginal.size(); i++) {
           if(dealsArrayListOriginal.get(i).getBusinessSalesSiteID() == salesSiteId){
               dailyDealsList.add(dealsArrayListOriginal.get(i));
           }
       }
       return dailyDealsList;
   }

    /**
     * isFirstList marks the top-level list, where rows with several deals drill down instead of
     * opening details.
     */
    public class DealsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<DailyDeals> dealsArrayList;
        private boolean isFirstList;
        public DealsListAdapter(ArrayList<DailyDeals> dealsArrayList, boolean isFirstList) {
            mInflater = LayoutInflater.from(getActivity());
            this.dealsArrayList = dealsArrayList;
            this.isFirstList = isFirstList;
            allowDefaultBackButton = true;
            notifyDataSetChanged();
        }

        public boolean isFirstList(){
            return isFirstList;
        }
        @Override
        public int getCount() {
            return dealsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dealsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are reached by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The holder is stored under a resource-id tag key, so the view's plain tag stays
                // free.
                convertView = mInflater.inflate(R.layout.daily_deals_list_item, null);
                holder = new ViewHolder();
                listInit(holder, convertView);
                convertView.setTag(R.layout.daily_deals_list_item, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.layout.daily_deals_list_item);
            }

            printArrayList(dealsArrayList);

            setValuesListContent(holder, dealsArrayList, dealsArrayList.get(position));
            setListContentListeners(holder, position, dealsArrayList);
            return convertView;
        }

        private void listInit(ViewHolder holder, View view) {
            holder.dailyDealsLayout = (LinearLayout) view.findViewById(R.id.daily_deals_item_layout);
            holder.dealCountLayout = (LinearLayout) view.findViewById(R.id.deal_count_layout);
            holder.dealCountTxt = (TextView) view.findViewById(R.id.deal_total_msg_txt);
            holder.business_name_txt = (TextView) view.findViewById(R.id.business_name_txt);
            holder.deal_subject_txt = (TextView) view.findViewById(R.id.deal_subject_txt);
            holder.profileImage = (ImageView) view.findViewById(R.id.daily_deals_profile_image);
            holder.dealDistanceTxt = (TextView) view.findViewById(R.id.deal_distance_txt);
        }

        private void setValuesListContent(ViewHolder holder, ArrayList<DailyDeals> dailyDealsArrayList, DailyDeals dailyDeals) {
            holder.dealCountLayout.setVisibility(View.VISIBLE);
            holder.business_name_txt.setText(dailyDeals.getBusinessName());
            holder.deal_subject_txt.setText(dailyDeals.getDealSubject());
            UrlImageViewHelper.setUrlDrawable(holder.profileImage, dailyDeals.getDealImage(), R.drawable.everyware_business_logo);
            setMilesDistance(dailyDeals, holder);
            printArrayList(dailyDealsArrayList);
            // Counts the deals of this row's sales site in dealsArrayListOriginal. A site with 3
            // deals on the top-level list reads "Tap For 3 More Deals". A single deal, or any row
            // in a site's list, reads "Tap To See This Deal".
            if (groupMultipleDealsForArrayList(dailyDeals.getBusinessSalesSiteID()).size() != 1) {
                if(isFirstList){
                    holder.dealCountTxt.setText("Tap For " + groupMultipleDealsForArrayList(dailyDeals.getBusinessSalesSiteID()).size() + " More Deals");
                }else{
                    holder.dealCountTxt.setText("Tap To See This Deal");
                }
            } else {
                holder.dealCountTxt.setText("Tap To See This Deal");
            }
        }

        private void setMilesDistance(DailyDeals dailyDeals, ViewHolder viewHolder){
            double distance = MapDistanceUtils.distance(getActivity(), dailyDeals.getBusinessLocationLatitude(), dailyDeals.getBusinessLocationLongitude());
            // Formats with one decimal in the default locale, so 3.46 becomes "3.5 M".
            String distanceInteger = String.format("%.1f", distance) + " M";
            viewHolder.dealDistanceTxt.setText(distanceInteger);
        }

        private void setListContentListeners(ViewHolder holder, final int position, final ArrayList<DailyDeals> dailyDeals) {
            holder.dailyDealsLayout.setTag("" + position);
            printArrayList(dailyDeals);
            holder.dailyDealsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count comes from dealsArrayListOriginal at click time, not from the
                    // adapter's own list. Drilling down only happens from the top-level adapter.
                    if ((groupMultipleDealsForArrayList(dailyDeals.get(position).getBusinessSalesSiteID()).size() != 1) && isFirstList) {
                        emptyDealLayout.setVisibility(View.GONE);
                        dealsListView.setVisibility(View.VISIBLE);
                        fromBusinessDetails = false;
                        // Shows only this site's deals. Setting the flag to false afterwards
                        // overrides the true that the new adapter's constructor just set.
                        setDealsAdapter(dailyDeals, dailyDeals.get(position).getBusinessSalesSiteID());
                        allowDefaultBackButton = false;
                    } else {
                        // A single-deal site, or any row in a site's list, goes straight to the
                        // business-details request.
                        getBusinessDetails(dailyDeals.get(position));
                    }
                }
            });
        }

        private class ViewHolder {
            TextView business_name_txt;
            TextView deal_subject_txt;
            ImageView profileImage;
            LinearLayout dailyDealsLayout;
            LinearLayout dealCountLayout;
            TextView dealCountTxt;
            TextView dealDistanceTxt;
        }
    }
}
