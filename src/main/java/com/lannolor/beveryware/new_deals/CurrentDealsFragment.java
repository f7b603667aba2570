/*
 * Shows deal categories in a grid. onActivityCreated requests GetDealCategories, and a successful
 * response is wrapped in DealsListAdapter and bound to the grid. Each cell shows a category name
 * with its deal count. Tapping a cell with a positive count opens CurrentDealsListingFragment for
 * that category, otherwise a toast is shown. The header title and color are fixed and no action
 * menu is used.
 */
package com.lannolor.beveryware.new_deals;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.newdealpojo.CurrentDealPojo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class CurrentDealsFragment extends ChildFragment {

    /**
     * Found in init during onCreateView, which runs before onActivityCreated sends the request, so
     * the grid exists when the response is bound.
     */
    private GridView currentDealList;

    /**
     * Replaced with a new adapter on each non-empty response.
     */
    public DealsListAdapter dealsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_deal_fragment, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs each time the activity is created for this fragment, so a recreated fragment
        // fetches the categories again.
        getCurrentDeal();

    }


    /**
     * initialized UI components. layout and widget
     *
     * @param rootView
     */
    private void init(View rootView) {

        currentDealList = (GridView) rootView.findViewById(R.id.new_deal_contentList);

    }


    private void getCurrentDeal() {

        ServiceIntentData sid = new ServiceIntentData();
        sid.setMethod(IntentServiceHelper.Method.GetDealCategories);
        startService(true, sid);
        showProgressDialog(IntentServiceHelper.Method.GetDealCategories);
    }



    public void receivedIntent(Bundle data) {

    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse wsr) {
        switch (method) {
            case GetDealCategories:

                // The cast is unchecked and the list must be non-null, because size() is called on
                // it next.
                ArrayList<CurrentDealPojo> currentDealDataList = (ArrayList<CurrentDealPojo>) wsr.getListData();

                Log.v("BE Response",""+currentDealDataList.size());
                // An empty result sets no adapter, so the grid keeps whatever it showed before, or
                // stays empty.
                if (currentDealDataList.size() > 0) {
                    dealsListAdapter = new DealsListAdapter(currentDealDataList, true);
                    currentDealList.setAdapter(dealsListAdapter);
                }

                break;


        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse wsr) {
    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "Current Deals";
    }

    @Override
    protected String setActionHeaderColor() {
        // Header color as a hex RGB string, the same value used by CurrentDealsListingFragment.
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

    @Override
    public void newArgumentReceived(boolean isFromNewIntent, Bundle data) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDs) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    public class DealsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private ArrayList<CurrentDealPojo> currentDealArrayList;
        private boolean isFirstList;



        /**
         * Keeps the given list reference and builds the inflater from the fragment's current
         * activity, so it must be created while the fragment is attached.
         */
        public DealsListAdapter(ArrayList<CurrentDealPojo> deals, boolean isFirstList) {
            mInflater = LayoutInflater.from(getActivity());

            this.isFirstList = isFirstList;
            currentDealArrayList = deals;
        }
        public boolean isFirstList() {
            return isFirstList;
        }

        @Override
        public int getCount() {
            return currentDealArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.v("BE Response"," view Start");
            ViewHolder holder;

            // Standard view recycling: a holder is built once per inflated cell and stored as a
            // keyed tag. A recycled cell gets its holder back through the same key, so setTag and
            // getTag must keep using one key.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.new_daily_deals_list_item, null);

                holder = new ViewHolder();
                listInit(holder, convertView);

                convertView.setTag(R.layout.new_daily_deals_list_item, holder);
            } else
                holder = (ViewHolder) convertView.getTag(R.layout.new_daily_deals_list_item);

            // The leading newline pushes the count to a second line, e.g. count 5 shows as an
            // empty line then "5".
            holder.dealCountTxt.setText("\n"+currentDealArrayList.get(position).getDealCount());
            holder.deal_name_txt.setText(""+currentDealArrayList.get(position).getDealCategory());

            // The listener is set again on each bind, so a recycled cell opens the category now at
            // its position, not the one it first showed.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A count of zero or less shows the toast; a count of 3, for example, opens
                    // the listing for that category's ID and name.
                    if (currentDealArrayList.get(position).getDealCount() <= 0) {
                        showToast("We're working on it",
                                "We are adding new deals for your favorite businesses all the time. Check back later to see what's new.");
                    } else {
                        int dealCategoryId = currentDealArrayList.get(position).getDealCategoryID();
                        String dealCategoryName = currentDealArrayList.get(position).getDealCategory();
                        startFragment("Deals Detail Fragment", CurrentDealsListingFragment.createFragment(dealCategoryId,dealCategoryName));
                    }

                }

            });


            return convertView;
        }

        /**
         * list view holder initialization
         *
         * @param holder
         */
        private void listInit(ViewHolder holder, View convertView) {

            holder.dealCountTxt = (TextView) convertView.findViewById(R.id.current_deal_count_txt);

            holder.deal_name_txt = (TextView) convertView.findViewById(R.id.current_deal_name_txt);

            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.current_deal_root_layout);

        }

        // list item holder
        private class ViewHolder {

            /**
             * Cached child views of one grid cell, filled once by listInit.
             */
            LinearLayout rootLayout;
            TextView deal_name_txt,dealCountTxt;
        }


    }

}
