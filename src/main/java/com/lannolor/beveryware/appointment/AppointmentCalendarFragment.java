/*
 * Shows a consumer's appointments in a two-tab view, Upcoming and Past, and passes the data to the
 * child fragment of the selected tab. Once the activity is ready, it highlights the selected tab,
 * requests all appointments through the fragment's service helper and shows two sharing overlays.
 * The response list is cached and sorted by date and start time. It is then split into upcoming
 * and past and bucketed by relative-day tags. Only the bucket list for the selected tab is pushed
 * to that tab's fragment, which is found by the tab tag.
 */
package com.lannolor.beveryware.appointment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.InviteOverlay;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.ShareAppointmentData;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.pojo.AppointmentDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.AppointmentFilterDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppointmentCalendarFragment extends ChildFragment {

    private FragmentTabHost mTabHost;
    /**
     * Used both as the tab tag and as the heading text; receivedAllAppointment compares the
     * current tag to it, ignoring case, to choose which bucket list to send.
     */
    private String TabUpcoming = "Upcoming";
    private String TabPast = "Past";
    /**
     * Holds the last non-null appointment list from the server, kept sorted in place;
     * getAppointmentData regroups from it instead of fetching again.
     */
    private ArrayList<AppointmentDetailsData> holeAppointmentData;
    private CustomProgressDialog customProgressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host is built in code rather than inflated, and it is returned as the fragment's
        // root view.
        mTabHost = new FragmentTabHost(getActivity());
        customProgressDialog = new CustomProgressDialog(getActivity());
        mTabHost.setBackgroundColor(Color.BLACK);
        mTabHost.setSelected(false);
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.appointment_calendar_fragment);

        mTabHost.addTab(createTabSpec(mTabHost, TabUpcoming), UpcomingEventsFragment.class, null);
        mTabHost.addTab(createTabSpec(mTabHost, TabPast), PastEventsFragment.class, null);
        // Every heading is reset to white before the new one is coloured, so only the selected
        // heading stays highlighted; calling them in the other order would leave the new tab
        // white.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                restoreTabColor();
                onTabChange();
            }
        });

        return mTabHost;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // continueNext comes from ChildFragment; when it returns false, no highlight, fetch or
        // overlay happens.
        if (continueNext()) {
            onTabChange();
            getAllAppointments();
            checkShareResponse();
        }
    }

    private void checkShareResponse() {
        // doBefore shows the business sharing overlay when the task starts, and doAfter shows the
        // category overlay when it finishes; the data passed to doAfter is not used.
        new BackgroundService() {

            @Override
            public void doBefore() {
                getShareBusinessOverlay();
            }

            @Override
            public void doAfter(Object data) {
                getShareUniverseOverlay();
            }
        }.execute();
    }

    private void getShareBusinessOverlay() {
        InviteOverlay.getInstance().showSharingOverlay(getActivity(), InviteOverlay.InviteSourceArguments.ForBusiness);
    }

    private void getShareUniverseOverlay() {
        InviteOverlay.getInstance().showSharingOverlay(getActivity(), InviteOverlay.InviteSourceArguments.ForCategory);
    }

    private TabHost.TabSpec createTabSpec(View mRoot, String heading) {
        // The tabs widget is passed as parent only so the inflated view gets matching layout
        // params; attachToRoot false leaves the attaching to setIndicator.
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_heading_layout, (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        // set the title in the custom xml to the heading
        TextView tabHeading = (TextView) tabView.findViewById(R.id.tab_heading);
        tabHeading.setText(heading);
        // The heading doubles as the tab tag, which getCurrentTabTag and findFragmentByTag later
        // match against.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(heading);
        tabSpec.setIndicator(tabView);
        return tabSpec;
    }


    @Override
    protected boolean isNeedActionMenu() {
        return true;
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
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {
        // Entries are appended in this order to the list the caller supplies.
        menuList.add(BEDialog.DialogID.Book_Appointment);
        menuList.add(BEDialog.DialogID.Businesses_Near_You);
        menuList.add(BEDialog.DialogID.My_Universe);
        menuList.add(BEDialog.DialogID.Daily_Deals);
        menuList.add(BEDialog.DialogID.Messages);
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // Only the appointments call is handled; responses for any other method are dropped here.
        switch (method) {
            case GetAppointmentsByConsumerProfileID:
                receivedAllAppointment(response.getListData());
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    public void getAllAppointments() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetAppointmentsByConsumerProfileID);
        // The result arrives later through onSuccessDataReceived, which passes the response list
        // to receivedAllAppointment.
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetAppointmentsByConsumerProfileID);
    }

    private void receivedAllAppointment(ArrayList<AppointmentDetailsData> appointmentDatas) {
        // A null list leaves the cache and the tabs untouched.
        if (appointmentDatas != null) {
            holeAppointmentData = appointmentDatas;
            // Collections.sort works in place and sortArrayList returns the same list, so the
            // cache itself ends up ordered by Utils.compareDate.
            holeAppointmentData = sortArrayList(holeAppointmentData);
            sortArrayList(holeAppointmentData);
            // arrangeAppointmentData returns [upcoming, past]; index 0 is taken when the current
            // tag is Upcoming, else index 1. The same test is passed as the first argument, so on
            // the Upcoming tab each bucket is sorted again, and on the Past tab each bucket's list
            // is replaced by a copy in reverse comparator order.
            sendAppointDetails(reverseAppointmentDetails(mTabHost.getCurrentTabTag().equalsIgnoreCase(TabUpcoming), arrangeAppointmentData(holeAppointmentData).get(mTabHost.getCurrentTabTag().equalsIgnoreCase(TabUpcoming) ? 0 : 1)));
        }
    }

    private void restoreTabColor() {
        // Relies on every tab view containing R.id.tab_heading, as createTabSpec builds them.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_heading);
            tv.setTextColor(Color.WHITE);
        }
    }

    private void onTabChange() {
        TextView txt = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading);
        // Colours only the current tab's heading with the fixed accent colour; the other headings
        // keep whatever colour they already have.
        txt.setTextColor(Color.parseColor("#fdcb2c"));
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Reuses the cached list when one exists and otherwise starts a fetch; in both cases the data
     * reaches the current tab's fragment through sendAppointDetails, and the method itself always
     * returns null.
     */
    public ArrayList<AppointmentFilterDetails> getAppointmentData(boolean isUpcoming) {
        if (holeAppointmentData != null) {
            receivedAllAppointment(holeAppointmentData);
        } else {
            getAllAppointments();
        }
        return null;
    }

    private void sendAppointDetails(ArrayList<AppointmentFilterDetails> data) {
        // The child fragment is looked up by the current tab tag and must implement
        // ShareAppointmentData; if it has not been added yet, the data is not delivered.
        ShareAppointmentData listener = (ShareAppointmentData) getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (listener != null) {
            listener.onAppointmentDataReceive(data);
        }
    }

    private ArrayList<AppointmentFilterDetails> reverseAppointmentDetails(boolean isPastEvent, ArrayList<AppointmentFilterDetails> appointmentFilterDetailsData) {
        // Changes the given buckets in place and returns the same outer list.
        for (AppointmentFilterDetails details : appointmentFilterDetailsData) {
            ArrayList<AppointmentDetailsData> data = details.getAppointmentDetailsData();
            details.setAppointmentDetailsData(isPastEvent ? sortArrayList(data) : reverse(data));
        }
        return appointmentFilterDetailsData;
    }

    /**
     * Builds a new list in back-to-front order and leaves the input unchanged, so [a, b, c] gives
     * [c, b, a].
     */
    private ArrayList reverse(ArrayList appointmentDetailsData) {
        ArrayList temp_details = new ArrayList();
        for (int i = appointmentDetailsData.size() - 1; i >= 0; i--) {
            temp_details.add(appointmentDetailsData.get(i));
        }
        return temp_details;
    }

    private ArrayList<AppointmentDetailsData> sortArrayList(ArrayList<AppointmentDetailsData> data) {
        Collections.sort(data, new Comparator<AppointmentDetailsData>() {
            @Override
            public int compare(AppointmentDetailsData data1, AppointmentDetailsData data2) {
                // The order rests entirely on Utils.compareDate applied to the date plus start
                // time.
                return Utils.compareDate(data1.getAppointmentDate(), data1.getAppointmentStartTime(), data2.getAppointmentDate(), data2.getAppointmentStartTime());
            }
        });
        return data;
    }

    private ArrayList<ArrayList<AppointmentFilterDetails>> arrangeAppointmentData(ArrayList<AppointmentDetailsData> appointmentData) {
        ArrayList<AppointmentFilterDetails> upcomingAppointmentData = new ArrayList<>();
        ArrayList<AppointmentFilterDetails> pastAppointmentData = new ArrayList<>();
        for (AppointmentDetailsData data : appointmentData) {
            // The sign decides the side: negative goes to past, positive to upcoming, and zero is
            // split by Utils.isAfter on the start time.
            int dayDifference = Utils.daysInBetween(data.getAppointmentDate());
            if (dayDifference == 0) {
                if (!Utils.isAfter(data.getAppointmentDate(), data.getAppointmentStartTime())) {
                    addData(upcomingAppointmentData, getDateTag(true, dayDifference), data);
                } else {
                    addData(pastAppointmentData, getDateTag(false, dayDifference), data);
                }
            } else if (dayDifference < 0) {
                // The value is negated so getDateTag receives a non-negative day count; for
                // example, -3 becomes 3.
                addData(pastAppointmentData, getDateTag(false, -dayDifference), data);
            } else {
                addData(upcomingAppointmentData, getDateTag(true, dayDifference), data);

            }
        }
        // The order is fixed, with upcoming at index 0 and past at index 1, and
        // receivedAllAppointment depends on it.
        ArrayList<ArrayList<AppointmentFilterDetails>> holeAppointmentData = new ArrayList<>();
        holeAppointmentData.add(upcomingAppointmentData);
        holeAppointmentData.add(pastAppointmentData);
        return holeAppointmentData;
    }


    private void addData(ArrayList<AppointmentFilterDetails> appointmentData, AppointmentDetails.DATE_FORMAT date_format, AppointmentDetailsData appointmentDetailsData) {
        // Searches the buckets one by one for the same tag. Buckets keep the order in which their
        // tags first appeared, and items inside a bucket keep their input order. The empty-list
        // branch ends the same way as a search that finds nothing.
        if (appointmentData.size() != 0) {
            boolean isKeyPresent = false;
            for (AppointmentFilterDetails loopData : appointmentData) {
                // Enum constants are compared by identity.
                if (loopData.getDateFormat() == date_format) {
                    isKeyPresent = true;
                    loopData.getAppointmentDetailsData().add(appointmentDetailsData);
                    break;
                }
            }
            if (!isKeyPresent) {
                createNewDataItem(appointmentData, date_format, appointmentDetailsData);
            }
        } else {
            createNewDataItem(appointmentData, date_format, appointmentDetailsData);
        }
    }

    private void createNewDataItem(ArrayList<AppointmentFilterDetails> appointmentData, AppointmentDetails.DATE_FORMAT date_format, AppointmentDetailsData appointmentDetailsData) {
        // Each new bucket starts with a one-item mutable list so later addData calls can append to
        // it.
        ArrayList<AppointmentDetailsData> listContent = new ArrayList<>();
        listContent.add(appointmentDetailsData);
        AppointmentFilterDetails content = new AppointmentFilterDetails(date_format, listContent);
        appointmentData.add(content);
    }

    private AppointmentDetails.DATE_FORMAT getDateTag(boolean future, int days) {
        // Future counts map to TODAY, TOMORROW, then IN_TWO_DAYS through IN_SIX_DAYS, then
        // IN_ONE_WEEK for 7 to 10, IN_TWO_WEEKS for 11 to 14 and AFTER_TWO_WEEKS beyond that.
        // Every non-zero past count maps to TWO_WEEKS_BEFORE. For example, (true, 8) gives
        // IN_ONE_WEEK, (true, 15) gives AFTER_TWO_WEEKS, (false, 3) gives TWO_WEEKS_BEFORE and
        // (false, 0) gives TODAY.
        return days == 0 ? AppointmentDetails.DATE_FORMAT.TODAY :
                days == 1 ? (future ? AppointmentDetails.DATE_FORMAT.TOMORROW : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                        days == 2 ? (future ? AppointmentDetails.DATE_FORMAT.IN_TWO_DAYS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                days == 3 ? (future ? AppointmentDetails.DATE_FORMAT.IN_THREE_DAYS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                        days == 4 ? (future ? AppointmentDetails.DATE_FORMAT.IN_FOUR_DAYS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                                days == 5 ? (future ? AppointmentDetails.DATE_FORMAT.IN_FIVE_DAYS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                                        days == 6 ? (future ? AppointmentDetails.DATE_FORMAT.IN_SIX_DAYS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                                                days >= 7 && days <= 10 ? (future ? AppointmentDetails.DATE_FORMAT.IN_ONE_WEEK : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                                                        days >= 11 && days <= 14 ? (future ? AppointmentDetails.DATE_FORMAT.IN_TWO_WEEKS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE) :
                                                                                (future ? AppointmentDetails.DATE_FORMAT.AFTER_TWO_WEEKS : AppointmentDetails.DATE_FORMAT.TWO_WEEKS_BEFORE);
    }
}
