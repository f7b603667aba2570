/*
 * Groups lists of DailyDeals for the deal screens and is the base class MyDealsFragment extends,
 * with empty success and failure callbacks for subclasses to override. doProcess buckets deals by
 * how many days away their start date is, with getDateTag choosing the bucket and addData building
 * one DealsData per DATE_FORMAT in the order buckets are first met. groupCurrentDeal keeps one
 * deal per sales site, while createDealsHolder keeps every deal but gathers them into one
 * DealsHolder per sales site.
 */
package com.lannolor.beveryware.deals;

import android.util.SparseArray;

import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;

/*
 * File       : ProcessDealsData.java
 * Description : Related to process deal data.
 *                  1. Grouping the deals data.
 *                  2. Parse between the from Date and Current Date, derive the DateFormat value from enum class.
 *                  3. Create the Grouping value.
 */

public class ProcessDealsData extends CustomFragment {

    /**
     * Example: day counts 0, 1 and 0 for deals a, b and c give [TODAY: a, c] followed by
     * [TOMORROW: b]; bucket order follows first appearance, not enum order.
     */
    public ArrayList<DealsData> doProcess(ArrayList<DailyDeals> deals){
        ArrayList<DealsData> dealsData = new ArrayList<DealsData>();
        for (DailyDeals dailyDeals : deals) {
            // getDateTag treats a positive count as a future day and a negative count as a past
            // day.
            int count = Utils.daysInBetween(dailyDeals.getDealStartDate());
            addData(dealsData, getDateTag(count), dailyDeals);
        }
        return dealsData;
    }

    /**
     * Adds the deal to the bucket with the same DATE_FORMAT or starts a new one, so each format
     * appears in at most one bucket.
     */
    private void addData(ArrayList<DealsData> appointmentData, DATE_FORMAT dateFormat, DailyDeals dailyDeals) {
        if (appointmentData.size() != 0) {
            boolean isKeyPresent = false;
            for(DealsData loopData : appointmentData){
                if(loopData.getDateFormat() == dateFormat){
                    isKeyPresent = true;
                    // getDailyDeals returns the bucket's own list, so adding to it updates the
                    // bucket in place.
                    loopData.getDailyDeals().add(dailyDeals);
                    break;
                }
            }
            if(!isKeyPresent){
                createNewDataItem(appointmentData, dateFormat, dailyDeals);
            }
        } else {
            createNewDataItem(appointmentData, dateFormat, dailyDeals);
        }
    }

    private void createNewDataItem(ArrayList<DealsData> appointmentData,DATE_FORMAT dateFormat, DailyDeals dailyDeals){
        ArrayList<DailyDeals> listContent = new ArrayList<DailyDeals>();
        listContent.add(dailyDeals);
        DealsData content = new DealsData(dateFormat, listContent);
        appointmentData.add(content);
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
    }

    //Used to get the Date Format.
    private DATE_FORMAT  getDateTag(int dayCount){
        DATE_FORMAT dateFormat;

        // Exact matches cover 0 and ±1 to ±6; the ranges below cover ±7 to ±14, and the sign of
        // the count picks the future or past tag.
        if(dayCount == 0){
            dateFormat = DATE_FORMAT.TODAY;
        }else if(dayCount == 1 || dayCount == -1){
            dateFormat = dayCount > 0 ? DATE_FORMAT.TOMORROW : DATE_FORMAT.YESTERDAY;
        }else if(dayCount == 2 || dayCount == -2){
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_TWO_DAYS : DATE_FORMAT.TWO_DAYS_BEFORE;
        }else if(dayCount == 3 || dayCount == -3){
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_THREE_DAYS : DATE_FORMAT.THREE_DAY_BEFORE;
        }else if(dayCount == 4 || dayCount == -4){
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_FOUR_DAYS : DATE_FORMAT.FOUR_DAY_BEFORE;
        }else if(dayCount == 5 || dayCount == -5){
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_FIVE_DAYS : DATE_FORMAT.FIVE_DAY_BEFORE;
        }else if(dayCount == 6 || dayCount == -6){
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_SIX_DAYS : DATE_FORMAT.SIX_DAY_BEFORE;
        }else if((dayCount >= 7 && dayCount <= 10) || (dayCount <= -7 && dayCount >= -10)){
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_ONE_WEEK : DATE_FORMAT.ONE_WEEK_BEFORE;
        }else if((dayCount >= 11 && dayCount <= 14) || (dayCount <= -11 && dayCount >= -14)) {
            dateFormat = dayCount > 0 ? DATE_FORMAT.IN_TWO_WEEKS : DATE_FORMAT.TWO_WEEKS_BEFORE;
        }else{
            dateFormat = dayCount > 0 ? DATE_FORMAT.AFTER_TWO_WEEKS : DATE_FORMAT.TWO_WEEKS_BEFORE;
        }
        return dateFormat;
    }

    //Used to Group the Current data.
    public ArrayList<DailyDeals> groupCurrentDeal(ArrayList<DailyDeals> plainDealsData){
        // SparseArray.put replaces the value for a repeated key, so for each sales site ID only
        // the last deal in the input survives.
        SparseArray<DailyDeals> dealsSparseArray  = new SparseArray<DailyDeals>();
        for(DailyDeals dailyDeals : plainDealsData){
            dealsSparseArray.put(dailyDeals.getBusinessSalesSiteID(),dailyDeals);
        }
        // SparseArray keeps its keys sorted, so the result is ordered by ascending sales site ID:
        // site IDs 7, 3, 7 for deals a, b, c give [b, c].
        return sparseArrayToArrayList(dealsSparseArray);
    }

    //Used to convert the sparse Array to Array List.
    private ArrayList<DailyDeals> sparseArrayToArrayList(SparseArray<DailyDeals> dealsSparseArray){
        ArrayList<DailyDeals> dealsData = new ArrayList<DailyDeals>();
        for(int i = 0;i<dealsSparseArray.size();i++){
            dealsData.add(dealsSparseArray.valueAt(i));
        }
        return dealsData;
    }

    /**
     * No deal is dropped here: site IDs 7, 3, 7 for deals a, b, c give holders [7: a, c] and [3:
     * b], in first-seen order.
     */
    public ArrayList<DealsHolder> createDealsHolder(ArrayList<DailyDeals> plainDealsData){
        ArrayList<DealsHolder> dealsHolder = new ArrayList<DealsHolder>();
        for(DailyDeals dailyDeals : plainDealsData){
            int arrayPos = getMatchingItemPosition(dealsHolder,dailyDeals.getBusinessSalesSiteID());
            if(arrayPos!=-1){
                dealsHolder.get(arrayPos).addDeal(dailyDeals);
            }else{
                dealsHolder.add(new DealsHolder(dailyDeals));
            }
        }
        return dealsHolder;
    }

    /**
     * Returns -1 when no holder has the sales site ID, which tells createDealsHolder to add a new
     * holder.
     */
    private int getMatchingItemPosition(ArrayList<DealsHolder> dealsHolder,int salesSiteId){
        int matchedPos = -1;
        for(int i=0;i<dealsHolder.size();i++){
            if(dealsHolder.get(i).salesSiteID == salesSiteId){
                matchedPos = i;
                break;
            }
        }
        return matchedPos;
    }

    public static class DealsHolder{
        ArrayList<DailyDeals> dailyDeals = new ArrayList<DailyDeals>();
        /**
         * The key getMatchingItemPosition compares against; setSalesSiteId changes which later
         * deals are matched to this holder.
         */
        int salesSiteID;

        DealsHolder(DailyDeals deals){
            salesSiteID = deals.getBusinessSalesSiteID();
            dailyDeals.add(deals);
        }

        public void setSalesSiteId(int value){
            this.salesSiteID = value;
        }

        public void addDeal(DailyDeals dailyDeals){
            this.dailyDeals.add(dailyDeals);
        }
    }

    /**
     * Enum class for Date Format.
     */
    public enum DATE_FORMAT {
        /**
         * Future and past tags share one enum, and nothing in this class orders buckets by this
         * declaration order.
         */
        TODAY, TOMORROW, IN_TWO_DAYS, IN_THREE_DAYS, IN_FOUR_DAYS, IN_FIVE_DAYS, IN_SIX_DAYS, IN_ONE_WEEK, IN_TWO_WEEKS, AFTER_TWO_WEEKS, YESTERDAY
        ,TWO_DAYS_BEFORE,THREE_DAY_BEFORE,FOUR_DAY_BEFORE,FIVE_DAY_BEFORE,SIX_DAY_BEFORE,ONE_WEEK_BEFORE,TWO_WEEKS_BEFORE;
    }

    /**
     * Holder class for group deal information.
     */
    public static class DealsData {

        /**
         * Owned by this bucket and returned as-is by getDailyDeals, which is how addData appends
         * to it.
         */
        private ArrayList<DailyDeals> dailyDeals;
        private DATE_FORMAT dateFormat;

        DealsData(DATE_FORMAT dateFormat, ArrayList<DailyDeals> list) {
            this.dateFormat = dateFormat;
            this.dailyDeals = list;
        }

        public ArrayList<DailyDeals> getDailyDeals() {
            return dailyDeals;
        }

        public DATE_FORMAT getDateFormat() {
            return dateFormat;
        }
    }
}
