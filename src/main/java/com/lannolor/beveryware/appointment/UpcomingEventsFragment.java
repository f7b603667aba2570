/*
 * Shows the upcoming appointments of a parent AppointmentCalendarFragment as a sectioned,
 * pull-to-refresh list, one section per date group. The list comes from the parent through
 * getAppointmentData(true) or onAppointmentDataReceive. It is shown at once and also sent out as a
 * GoogleAppointmentUpdate request, whose response then replaces it. Row taps open BEDialog menus
 * whose callbacks look the appointment up again by section and position. Those callbacks then send
 * status, running-late or reschedule requests tagged with this class's simple name, and
 * onSuccessDataReceived routes only those replies. The inner adapter runs one countdown thread per
 * row for today's appointments that are about to start, and onDestroyView stops them all.
 */
package com.lannolor.beveryware.appointment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.book_appointment.BookAppointment;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.help.ReturnIconFile;
import com.lannolor.beveryware.listeners.ShareAppointmentData;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.RefreshableListView;
import com.lannolor.beveryware.widget.SectionedBaseAdapter;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.AppointmentFilterDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the listener for its own BEDialog menus: the action menu reports through onItemClick,
 * the confirmation dialog through onCheckIn, onAccept, onReschedule and onCancel, and the
 * running-late dialog through onRunningLateButtonClick.
 */
public class UpcomingEventsFragment extends CustomFragment implements BEDialog.DialogItemClickListener, ShareAppointmentData, BEDialog.AppointmentConformationListeners, BEDialog.RunningLateButtonClickListener {

    private ListContentAdapter contentAdapter;
    private RefreshableListView listContentView;
    private LinearLayout emptyAppointmentLayout;
    private LinearLayout refreshLayout;
    /**
     * One builder, created in onActivityCreated and reused for every Delete confirmation;
     * onItemClick sets its title, buttons and message again before each show.
     */
    private AlertDialog.Builder alertDialog;

    /**
     * Each entry is one list section: a date-format key plus the appointments under it. The
     * section and position numbers the adapter hands to the dialogs index into this list. It is
     * replaced, not edited in place, so a callback sees whatever list is current when it runs.
     */
    private ArrayList<AppointmentFilterDetails> upComingAppointmentDetails = new ArrayList<>();
    /**
     * Set by doAction and read later by onItemClick, because the menu callback only receives a
     * DialogID and not the appointment it was opened for.
     */
    AppointmentDetailsData appointmentDetailsData;

    ReturnIconFile returnIconFile = ReturnIconFile.getInstance();

    /************************************************************************************************************/
    //                          Life Cycle
    /************************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here and not in onCreateView because getView() is only non-null once
        // the inflated layout has been returned.
        listContentView = (RefreshableListView)getView().findViewById(R.id.home_contentList);
        // A pull only asks the parent to reload; this fragment's list changes when new data is
        // later handed to onAppointmentDataReceive or read in getAppointmentDetails.
        listContentView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                pullNewData();
            }
        });
        refreshLayout = (LinearLayout) getView().findViewById(R.id.swipe_container);
        emptyAppointmentLayout = (LinearLayout) getView().findViewById(R.id.empty_appointment_list_layout);
        emptyAppointmentLayout.setVisibility(View.GONE);
        // The adapter starts on the current, usually empty, list and is switched to later lists
        // through setListContentData.
        contentAdapter = new ListContentAdapter(upComingAppointmentDetails);
        alertDialog = new AlertDialog.Builder(getActivity());
        listContentView.setAdapter(contentAdapter);
        // Runs after the adapter is attached because doUIUpdates calls contentAdapter directly
        // without a null check.
        getAppointmentDetails();
    }

    @Override
    public void onDestroyView() {
        // Interrupts every row's countdown thread and clears its reference, so no sleeping thread
        // later posts updates to views that are being torn down.
        if (contentAdapter != null)
            contentAdapter.stopTimers();
        super.onDestroyView();
    }

    /************************************************************************************************************/
    //                          Callbacks
    /************************************************************************************************************/
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // startService stamps every request from this fragment with its class name, so responses
        // to requests sent by other screens through the same service are ignored here.
        String requestFrom = (String) response.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
        if (requestFrom != null && requestFrom.equalsIgnoreCase(UpcomingEventsFragment.class.getSimpleName())) {
            switch (method) {
                case UpdateAppointmentStatusByAppointmentID:
                    acceptedAppointment(response.getBooleanVal());
                    break;
                case UpdateAppointmentStatusByAppointmentID_RunningLate:
                    runningLateFinished(response.getBooleanVal());
                    break;
                case GetAppointmentParameters:
                    // The appointment travels inside the request parameters (added in
                    // getAppointmentParameters) and is read back here, so the reply can be matched
                    // to the row that asked for it.
                    gotAppointmentParameters(response.getListData(), (AppointmentDetailsData) response.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.AppointmentDetails));
                    break;
                case GoogleAppointmentUpdate:
                    afterGoogleListReceived(response.getListData());
                    break;
            }
        }
    }

    /**
     * Failed requests are not handled here, so the list and dialogs stay as they were.
     */
    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void startService(boolean needToClear, ServiceIntentData serviceIntentData) {
        // The tag has to be added before the base class sends the request, otherwise
        // onSuccessDataReceived would drop the reply.
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from, UpcomingEventsFragment.class.getSimpleName());
        super.startService(needToClear, serviceIntentData);
    }


    /************************************************************************************************************/
    //                          Methods
    /************************************************************************************************************/

    private void checkingUpcomingAppointmentListEmpty() {
        // An empty list swaps the list view for the empty-state layout, and a non-empty one swaps
        // them back.
        if (upComingAppointmentDetails.size() == 0) {
            listContentView.setVisibility(View.GONE);
            emptyAppointmentLayout.setVisibility(View.VISIBLE);
        } else {
            listContentView.setVisibility(View.VISIBLE);
            emptyAppointmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only works when hosted inside AppointmentCalendarFragment; under any other parent a refresh,
     * accept or cancel success reloads nothing.
     */
    private void pullNewData() {
        if (getParentFragment() instanceof AppointmentCalendarFragment) {
            AppointmentCalendarFragment listener = (AppointmentCalendarFragment) getParentFragment();
            if (listener != null) {
                listener.getAllAppointments();
            }
        }
    }

    /**
     * Also called from the adapter's timer when a countdown ends. A null result from the parent
     * leaves the list and its visibility untouched.
     */
    private void getAppointmentDetails() {
        if (getParentFragment() instanceof AppointmentCalendarFragment) {
            AppointmentCalendarFragment listener = (AppointmentCalendarFragment) getParentFragment();
            if (listener != null) {
                // The true argument asks the parent for the upcoming set; runningLateFinished calls
                // it the same way after a running-late update.
                ArrayList<AppointmentFilterDetails> appointmentDetails = listener.getAppointmentData(true);
                if (appointmentDetails != null) {
                        upComingAppointmentDetails = appointmentDetails;
                        // The GoogleAppointmentUpdate request is sent first and the unprocessed
                        // list is shown right away. When that request's reply arrives,
                        // afterGoogleListReceived replaces it.
                        if (upComingAppointmentDetails.size() != 0) {
                            listContentView.setVisibility(View.VISIBLE);
                            emptyAppointmentLayout.setVisibility(View.GONE);
                            fillUpAppointmentDetailsData(upComingAppointmentDetails);
                            doUIUpdates(upComingAppointmentDetails);
                        } else {
                            listContentView.setVisibility(View.GONE);
                            emptyAppointmentLayout.setVisibility(View.VISIBLE);
                        }
                }
            }
        }
    }

    @Override
    public void onAppointmentDataReceive(ArrayList<AppointmentFilterDetails> appointmentDetailData) {
        // The same path as getAppointmentDetails, minus the null check and the direct visibility
        // toggling; doUIUpdates still switches between list and empty layout.
        upComingAppointmentDetails = appointmentDetailData;
        fillUpAppointmentDetailsData(upComingAppointmentDetails);
        doUIUpdates(upComingAppointmentDetails);
    }

    /**
     * Sends the whole sectioned list out as one GoogleAppointmentUpdate request with needToClear
     * true, while the status and parameter requests below pass false. The processed list comes
     * back through afterGoogleListReceived.
     */
    private void fillUpAppointmentDetailsData(ArrayList<AppointmentFilterDetails> businessDetails) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GoogleAppointmentUpdate);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentFilterDetails, businessDetails);
        startService(true, serviceIntentData);
    }

    /**
     * The returned list becomes both this fragment's list and the adapter's data, so later
     * section/position lookups use the processed version.
     */
    private void afterGoogleListReceived(ArrayList<AppointmentFilterDetails> response) {
        upComingAppointmentDetails = response;
        checkingUpcomingAppointmentListEmpty();
        if (contentAdapter != null) {
            contentAdapter.setListContentData(response);
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The field is assigned even when data is null, but the adapter is only pointed at non-null
     * data.
     */
    private void doUIUpdates(ArrayList<AppointmentFilterDetails> data) {
        upComingAppointmentDetails = data;
        checkingUpcomingAppointmentListEmpty();
        if (data != null) {
            contentAdapter.setListContentData(data);
            contentAdapter.notifyDataSetChanged();
        }
    }

    // more_txt action
    public void doAction(AppointmentDetailsData appointmentDetailsData) {
        this.appointmentDetailsData = appointmentDetailsData;
        BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(), this);
    }

    /**
     * The menu offers Share, Message, Delete and Cancel. onItemClick has no case for Cancel, so
     * picking it only refreshes the list.
     */
    private ArrayList<BEDialog.DialogID> addItems() {
        ArrayList<BEDialog.DialogID> data = new ArrayList<>();
        data.add(BEDialog.DialogID.Share);
        data.add(BEDialog.DialogID.Message);
        data.add(BEDialog.DialogID.Delete);
        data.add(BEDialog.DialogID.Cancel);
        return data;
    }

    @Override
    public void onItemClick(BEDialog.DialogID id) {
        // Rebinding every row hides more_txt again in setValuesListContent, which closes the
        // swipe-revealed menu whatever item was chosen.
        if (contentAdapter != null)
            contentAdapter.notifyDataSetChanged();
        switch (id) {
            case Share:
                sendSMS(getAppointmentText(appointmentDetailsData));
                break;
            case Message:
                // The numeric sales site ID is turned into a string by concatenation with an empty
                // string.
                startFragment("Messaging" , getMessageChatListFragment(appointmentDetailsData.getBusinessSalesSiteID() + ""));
                break;
            case Delete:
                // Delete only asks for confirmation: OK cancels the appointment stored by
                // doAction, and the Cancel button's empty handler just lets the dialog close.
                alertDialog.setTitle("Whoops!");
                alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doCancelAppointment(appointmentDetailsData);
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.setMessage("Are you sure you want to cancel your appointment?");
                alertDialog.show();
                break;
            case Email:
                sendEmail(getAppointmentText(appointmentDetailsData));
                break;
            case SMS:
                sendSMS(getAppointmentText(appointmentDetailsData));
                break;
        }
    }

    /**
     * Section and position are passed along so the confirmation dialog can hand them back to
     * onCheckIn, onAccept, onReschedule or onCancel, which resolve the appointment again.
     */
    private void showDialog(int section, int position, AppointmentDetailsData appointmentDetailsData) {
        BEDialog.showConfirmationDialog(getActivity(), section, position, appointmentDetailsData, this);
    }

    @Override
    public void onCheckIn(int section, int position) {
        // The indices are those captured when the row was bound; if the list was replaced since,
        // they are resolved against the new list.
        AppointmentDetailsData appointmentDetails = upComingAppointmentDetails.get(section).getAppointmentDetailsData().get(position);
        startFragment("Check In", getCheckInFragment(appointmentDetails));
    }

    @Override
    public void onAccept(int section, int position) {
        AppointmentDetailsData appointmentDetails = upComingAppointmentDetails.get(section).getAppointmentDetailsData().get(position);
        // Status 1 picks the branch: an appointment with any other status, for example 0, gets a
        // request to set status 1, while one already at status 1 gets the running-late choices
        // instead.
        if (appointmentDetails.getBusinessAppointmentStatusID() != 1)
            acceptAppointment(appointmentDetails.getBusinessAppointmentId(), 1);
        else
            BEDialog.showRunningLateDialog(getActivity(), section, position, this);
    }

    /**
     * The reply reaches acceptedAppointment through onSuccessDataReceived.
     */
    private void acceptAppointment(int appointmentID, int appointmentStatusID) {
        final ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateAppointmentStatusByAppointmentID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentID, appointmentID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentStatusID, appointmentStatusID);
        startService(false, serviceIntentData);
    }

    /**
     * Only a true result shows the confirmation popup and asks the parent to reload; false does
     * nothing.
     */
    private void acceptedAppointment(boolean status){
        if (status){
            BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Confirm_Appointment);
            pullNewData();
        }
    }

    @Override
    public void onRunningLateButtonClick(BEDialog.RunningLateTime id, int section, int position) {
        AppointmentDetailsData appointmentDetails = upComingAppointmentDetails.get(section).getAppointmentDetailsData().get(position);
        // The chosen RunningLateTime constant's name, with every underscore stripped, is sent as
        // the ModifyTime value.
        doRunningLate(appointmentDetails.getBusinessAppointmentId(), id.toString().replace("_", ""));
    }

    /**
     * The reply to this request reaches runningLateFinished through onSuccessDataReceived.
     */
    private void doRunningLate(int appointmentID, String modifyTime ) {
        final ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateAppointmentStatusByAppointmentID_RunningLate);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentID, appointmentID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.ModifyTime, modifyTime);
        startService(false, serviceIntentData);
    }

    private void runningLateFinished(boolean status){
        if (status) {
            BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Running_Late_on_Appointment);
            ((AppointmentCalendarFragment) getParentFragment()).getAppointmentData(true);
        }
    }

    @Override
    public void onReschedule(int section, int position) {
        // Rescheduling takes two steps: the business's appointment parameters are fetched first,
        // and the booking screen only opens when that reply reaches gotAppointmentParameters.
        final AppointmentDetailsData appointmentDetails = upComingAppointmentDetails.get(section).getAppointmentDetailsData().get(position);
        getAppointmentParameters(appointmentDetails);
    }

    private void getAppointmentParameters(AppointmentDetailsData appointmentDetails) {
        final ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetAppointmentParameters);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, appointmentDetails.getBusinessSalesSiteID());
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentDetails, appointmentDetails);
        startService(false, serviceIntentData);
    }

    /**
     * The staff member is matched on the appointment's user ID. Without a match, only a toast is
     * shown and no screen opens.
     */
    private void gotAppointmentParameters(ArrayList<AddAppointmentBusinessDetails> businessDetails, AppointmentDetailsData appointmentDetails) {
        StaffMemberInfo staffMemberInfo = pickStaffMemberInfo(businessDetails, appointmentDetails.getUserId());
        if (staffMemberInfo != null)
            startAddAppointmentTimeSlotFragment(appointmentDetails, staffMemberInfo);
        else
            showToast("staff info not found");
    }

    /**
     * Walks every business, each of its services and each service's staff, skipping null lists.
     * The IDs are compared without regard to case, and since the loops never break, the last
     * matching staff member wins. Null is returned when nothing matches or businessDetails is
     * null.
     */
    private StaffMemberInfo pickStaffMemberInfo(ArrayList<AddAppointmentBusinessDetails> businessDetails, String userId) {
        StaffMemberInfo staffMemberInfo = null;
        if (businessDetails != null) {
            for (AddAppointmentBusinessDetails appointmentBusinessDetails : businessDetails) {
                ArrayList<BusinessServiceInfo> serviceInfoList = appointmentBusinessDetails.getBusinessServicesInfo();
                if (serviceInfoList != null) {
                    for (BusinessServiceInfo serviceInfo : serviceInfoList) {
                        ArrayList<StaffMemberInfo> staffInfoList = serviceInfo.getStaffMembersInfo();
                        if (staffInfoList != null) {
                            for (StaffMemberInfo memberInfo : staffInfoList) {
                                if (memberInfo.getUserID().equalsIgnoreCase(userId))
                                    staffMemberInfo = memberInfo;
                            }
                        }
                    }
                }
            }
        }
        return staffMemberInfo;
    }

    /**
     * gotAppointmentParameters passes an AppointmentDetailsData here, so that type is usable as
     * BusinessDetails. The sales site and location service IDs are read from it, and the
     * ForRescheduleAppointment argument tells the booking screen it is a reschedule.
     */
    private void startAddAppointmentTimeSlotFragment(BusinessDetails details, StaffMemberInfo staffMemberInfo) {
        Fragment fragment = getAddAppointmentTimeSlotFragment(BookAppointment.Arguments.ForRescheduleAppointment.toString(), details, staffMemberInfo, details.getBusinessSalesSiteID(), details.getBusinessLocationServiceID());
        startFragment("AddAppointmentTimeSlot" , fragment);
    }

    @Override
    public void onCancel(int section, int position) {
        // From the confirmation dialog the appointment is cancelled right away, with no second
        // prompt like the Delete menu item has.
        AppointmentDetailsData appointmentDetails = upComingAppointmentDetails.get(section).getAppointmentDetailsData().get(position);
        doCancelAppointment(appointmentDetails);
    }

    /**
     * Goes through BackgroundService rather than startService, so the reply never passes through
     * onSuccessDataReceived. Status 2 is sent, and doAfter casts what it receives to
     * WebServiceResponse. A true result shows the cancel popup and asks the parent to reload.
     */
    private void doCancelAppointment(final AppointmentDetailsData appointmentDetails) {
        new BackgroundService(this) {

            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway.getInstance().updateAppointmentStatusByAppointmentID(getActivity(), appointmentDetails.getBusinessAppointmentId(), 2);
            }

            @Override
            public void doAfter(Object obj) {
                WebServiceResponse result = (WebServiceResponse) obj;
                if (result.getBooleanVal()) {
                    BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Cancel_Appointment);
                    pullNewData();
                }
            }
        }.execute();
    }

    /**************************************************************************************/
    //                          Adapter
    /**************************************************************************************/
    public class ListContentAdapter extends SectionedBaseAdapter {

        /**
         * The touch-down and touch-up X positions are kept on the adapter and shared by all rows;
         * swipeListener compares them when a finger lifts.
         */
        private float x1,x2;
        /**
         * Created while the adapter is built in onActivityCreated, so the handler belongs to the
         * main thread and the timer threads use it to touch views.
         */
        private Handler timerHandler = new Handler();
        /**
         * Every ViewHolder ever created, kept so stopTimers can reach each row's thread; it grows
         * only when a new row view is inflated, not on reuse.
         */
        private final ArrayList<ViewHolder> holders = new ArrayList<>();
        private LayoutInflater mInflater;
        private ArrayList<AppointmentFilterDetails> appointmentDetailsData;
        /**
         * Private, so only the enclosing fragment creates the adapter; the inflater comes from the
         * fragment's activity.
         */
        private ListContentAdapter( ArrayList<AppointmentFilterDetails> appointmentDetailsData) {
            mInflater = LayoutInflater.from(getActivity());
            this.appointmentDetailsData = appointmentDetailsData;
        }

        public void setListContentData(ArrayList<AppointmentFilterDetails> listContentData) {
            this.appointmentDetailsData = listContentData;
        }

        @Override
        public Object getItem(int section, int position) {
            // Rows never go through getItem or getItemId; each bind reads straight from
            // appointmentDetailsData.
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }


        @Override
        public int getSectionCount() {
            // One section per AppointmentFilterDetails entry, and that entry's inner appointment
            // list gives the row count.
            return appointmentDetailsData.size();
        }

        @Override
        public int getCountForSection(int section) {
            return appointmentDetailsData.get(section).getAppointmentDetailsData().size();
        }

        /**
         * Row views are recycled, with the holder stored under the layout ID as tag key. Every
         * call rebinds values, listeners and the timer, because a reused view may last have shown
         * a different appointment.
         */
        @Override
        public View getItemView(final int section, final int position, View convertItemView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertItemView == null) {
                convertItemView = mInflater.inflate(R.layout.appointment_calendar_list_item, null);
                holder = new ViewHolder();
                listInit(holder, convertItemView);
                holders.add(holder);
                convertItemView.setTag(R.layout.appointment_calendar_list_item, holder);
            } else {
                holder = (ViewHolder) convertItemView.getTag(R.layout.appointment_calendar_list_item);
            }
            final ArrayList<AppointmentDetailsData> appointmentDetails = appointmentDetailsData.get(section).getAppointmentDetailsData();
            final AppointmentDetails.DATE_FORMAT key = appointmentDetailsData.get(section).getDateFormat();
            setValuesListContent(holder, appointmentDetails.get(position), key);
            setListContentListeners(holder, section, position, appointmentDetails);
            return convertItemView;
        }

        /**
         * The header is built fresh on every call, and convertView is never reused. Its text is
         * the section's DATE_FORMAT name with each underscore turned into a space; the TODAY
         * section gets black text on its own background, and every other section gets gray text.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            LinearLayout header_layout = new LinearLayout(getActivity());
            header_layout.setPadding(2, 0, 2, 0);
            TypefaceTextView textView = new TypefaceTextView(getActivity());
            LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextParams.setMargins(10, 0, 0, 0);
            textView.setDynamicFontStyle("NeoSansStd-Regular.otf");
            textView.setLayoutParams(TextParams);
            header_layout.addView(textView);
            final AppointmentDetails.DATE_FORMAT key = appointmentDetailsData.get(section).getDateFormat();
            textView.setText(key.toString().replace("_", " "));
            if (key == AppointmentDetails.DATE_FORMAT.TODAY) {
                textView.setTextColor(getResources().getColor(R.color.black));
                header_layout.setBackgroundColor(Color.parseColor("#fdcb2c"));
            }
            else{
                textView.setTextColor(getResources().getColor(R.color.gray));
                header_layout.setBackgroundColor(getResources().getColor(R.color.upcoming_date_format_bg));
            }
            return header_layout;
        }


        /**
         * timerThread holds the row's current countdown thread. A worker thread compares itself
         * against this field to tell whether the row has since been rebound or stopped.
         */
        private class ViewHolder {
            LinearLayout dateLayout,
                    image_item_layout,
                    timer_item_layout,
                    layout_timer_and_logo,
                    root_layout;

            TextView more_txt,
                    business_name_txt,
                    distance_txt,
                    appointment_title_txt,
                    appointment_day_txt,
                    appointment_month_txt,
                    appointment_date_txt,
                    appointment_time_txt,
                    timer_txt;
            ImageView appointmentLogo, call_button_layout, map_distance_icon;
            RatingBar appRating;
            Thread timerThread;
        }

        /**
         * The interrupt ends the 30-second sleep in updateTimer, whose catch block lets the thread
         * finish. Clearing the field makes any runnable already posted by that thread fail its
         * holder.timerThread == worker check.
         */
        private void stopTimer(ViewHolder holder) {
            if (holder.timerThread != null) {
                holder.timerThread.interrupt();
                holder.timerThread = null;
            }
        }

        private void stopTimers() {
            for (ViewHolder holder : holders) {
                stopTimer(holder);
            }
        }

        /**
         * Runs once per inflated row; later binds reuse these references.
         */
        private void listInit(ViewHolder holder, View convertView) {
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.appt_calendar_left_side_content);
            holder.image_item_layout = (LinearLayout) convertView.findViewById(R.id.list_image_item_layout);
            holder.more_txt = (TextView) convertView.findViewById(R.id.more_txt);
            holder.root_layout = (LinearLayout) convertView.findViewById(R.id.apt_list_main_layout);

            holder.business_name_txt = (TextView) convertView.findViewById(R.id.business_name_txt);
            holder.appointment_title_txt = (TextView) convertView.findViewById(R.id.appointment_title_txt);
            holder.distance_txt = (TextView) convertView.findViewById(R.id.distance_txt);
            holder.appointment_day_txt = (TextView) convertView.findViewById(R.id.appointment_day_txt);
            holder.appointment_month_txt = (TextView) convertView.findViewById(R.id.appointment_month_txt);
            holder.appointment_date_txt = (TextView) convertView.findViewById(R.id.appointment_date_txt);
            holder.appointment_time_txt = (TextView) convertView.findViewById(R.id.appointment_time_txt);

            holder.timer_item_layout = (LinearLayout) convertView.findViewById(R.id.list_timer_layout);
            holder.timer_txt = (TextView) convertView.findViewById(R.id.timer_txt);
            holder.layout_timer_and_logo = (LinearLayout) convertView.findViewById(R.id.layout_for_log_timer);
            holder.appointmentLogo = (ImageView) convertView.findViewById(R.id.appointment_logo);
            holder.appRating = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.call_button_layout = (ImageView) convertView.findViewById(R.id.call_button);
            holder.map_distance_icon = (ImageView) convertView.findViewById(R.id.map_distance_icon);
        }

        /**
         * Every bind also resets the swipe state: more_txt is hidden and the timer/logo area
         * shown.
         */
        private void setValuesListContent(final ViewHolder holder, final AppointmentDetailsData appointmentDetails, AppointmentDetails.DATE_FORMAT key) {
            holder.business_name_txt.setText(appointmentDetails.getBusinessName());
            holder.appointment_title_txt.setText(appointmentDetails.getService());
            String distance = MapDistanceUtils.distanceByCondition(getActivity(), appointmentDetails.getBusinessLocationLatitude(), appointmentDetails.getBusinessLocationLongitude());
            holder.distance_txt.setText(distance);
            // An empty distance string hides the map pin, so rows with no distance show no icon.
            holder.map_distance_icon.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);
            holder.appointment_day_txt.setText(MapDistanceUtils.getSplitDate(appointmentDetails.getAppointmentDate(), "DAY"));
            holder.appointment_month_txt.setText(MapDistanceUtils.getSplitDate(appointmentDetails.getAppointmentDate(), "MONTH"));
            holder.appointment_date_txt.setText(MapDistanceUtils.getSplitDate(appointmentDetails.getAppointmentDate(), "DATE"));
            Log.d("business name-"+appointmentDetails.getBusinessName()+",appt status id", ""+appointmentDetails.getBusinessAppointmentStatusID());
            // Every capital M is removed from the 12-hour time, so a time ending in AM or PM ends
            // in A or P.
            holder.appointment_time_txt.setText(MapDistanceUtils.getTimeIn12HrFormat(appointmentDetails.getAppointmentStartTime()).replace("M", ""));
            // The row icon is picked from both the appointment's status ID and its business logo.
            holder.appointmentLogo.setImageResource(returnIconFile.getDrawableId(appointmentDetails.getBusinessAppointmentStatusID(),appointmentDetails.getBusinessLogo()));
            holder.more_txt.setVisibility(View.GONE);
            holder.layout_timer_and_logo.setVisibility(View.VISIBLE);
            holder.call_button_layout.setOnClickListener(null);
            holder.appRating.setRating(appointmentDetails.getBusinessRating());
            holder.call_button_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall(appointmentDetails.getBusinessPhoneNumber());
                }
            });
            // Tapping the date block hands the appointment to the device calendar as a new event.
            holder.dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewReminderToCalendar(appointmentDetails);
                }
            });
            // Comes last because it may start a thread that swaps the image area for the
            // countdown.
            manageTimerLayout(holder, appointmentDetails.getAppointmentDate(), appointmentDetails.getAppointmentStartTime(), appointmentDetails.getAppointmentEndTime(), key);
        }

        /**
         * The date and a time are joined with no separator and parsed as MM/dd/yyyyHH:mm:ss, so
         * the date must be in MM/dd/yyyy form and the times in HH:mm:ss. Both calendars start at
         * the current time. If the start fails to parse, both stay there; if only the end fails,
         * the event ends now.
         */
        private void addNewReminderToCalendar(AppointmentDetailsData appointmentDetails) {
            final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
            final Calendar startCalendar = Calendar.getInstance();
            final Calendar endCalendar = Calendar.getInstance();
            String appointmentStartTime = appointmentDetails.getAppointmentDate()+appointmentDetails.getAppointmentStartTime();
            String appointmentEndTime = appointmentDetails.getAppointmentDate()+appointmentDetails.getAppointmentEndTime();
            try {
                startCalendar.setTime(dateTimeFormat.parse(appointmentStartTime));
                endCalendar.setTime(dateTimeFormat.parse(appointmentEndTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // From Ice Cream Sandwich on, the event is inserted through CalendarContract with its
            // title, business name as location and busy availability. Older releases get an edit
            // intent with the legacy extras, marked all-day with a yearly repeat rule.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCalendar.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, appointmentDetails.getService())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, appointmentDetails.getBusinessName())
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);


                startActivity(intent);
            } else {
                final Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", startCalendar.getTimeInMillis());
                intent.putExtra("allDay", true);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", endCalendar.getTimeInMillis());
                intent.putExtra("title", appointmentDetails.getService());
                startActivity(intent);

            }
        }

        /**
         * Dials only when the device has telephony and the number is non-empty. With no telephony
         * the toast says calling is unavailable; with telephony but an empty number it says there
         * is no number. ACTION_CALL places the call directly instead of opening the dialer.
         */
        private void makeCall(String phoneNumber) {
            if ((getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) && !phoneNumber.equalsIgnoreCase("")) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                getActivity().startActivity(intent);
            } else if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                showToast("Call facility not available");
            else
                showToast("Phone number not available !");
        }

        /**
         * A difference of -45 starts a thread, while -90 or 5 shows the image area instead; so
         * does any section other than TODAY.
         */
        private void manageTimerLayout(final ViewHolder holder, final String appDate, final String appStartTime, final String appEndTime, final AppointmentDetails.DATE_FORMAT date_format) {
            stopTimer(holder);
            if (date_format == AppointmentDetails.DATE_FORMAT.TODAY) {
                long timeDiff = Utils.getMinuteDifference(appDate, appStartTime, 0);
                // A countdown thread starts only for today's appointments whose start is between 0
                // and 60 minutes away (difference -60 to 0). Each bind first stops the thread the
                // holder already had.
                if (timeDiff >= -60 && timeDiff <= 0) {
                    holder.timerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer(holder, appDate, appStartTime, appEndTime, date_format);
                        }
                    });
                    holder.timerThread.start();
                } else {
                    holder.image_item_layout.setVisibility(View.VISIBLE);
                    holder.timer_item_layout.setVisibility(View.GONE);
                }
            } else {
                holder.image_item_layout.setVisibility(View.VISIBLE);
                holder.timer_item_layout.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on the worker thread. It computes the minute difference and posts the display step
         * to the main thread, where the count shows as its negation, for example -45 becomes 45,
         * and any positive value shows as 0. It then sleeps 30 seconds and checks again with third
         * argument 1. At -1 or below it repeats; otherwise it posts a reload of the whole list
         * through getAppointmentDetails.
         */
        private void updateTimer(final ViewHolder holder, final String appDate, final String appStartTime, final String appEndTime, final AppointmentDetails.DATE_FORMAT date_format) {
            final long min = Utils.getMinuteDifference(appDate, appStartTime, 0);
            final Thread worker = Thread.currentThread();
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The worker check stops a stale thread from writing its countdown into a
                    // holder that was rebound to another appointment or stopped.
                    if (date_format == AppointmentDetails.DATE_FORMAT.TODAY && holder.timerThread == worker) {
                        holder.timer_item_layout.setVisibility(View.VISIBLE);
                        holder.image_item_layout.setVisibility(View.GONE);
                        holder.timer_txt.setText("" + (min > 0 ? 0 : -min));
                    }
                }
            });
            try {
                Thread.sleep(30000);
                if (Utils.getMinuteDifference(appDate, appStartTime, 1) <= -1) {
                    updateTimer(holder, appDate, appStartTime, appEndTime, date_format);
                } else
                    timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reload only happens if this thread is still the row's current
                            // timer, so a stopped or replaced thread cannot reload the list.
                            if (holder.timerThread == worker)
                                getAppointmentDetails();
                        }
                    });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * The listeners capture the section and position of this bind; because every bind sets
         * them again, a reused view always reports its current row.
         */
        private void setListContentListeners(final ViewHolder holder, final int section, final int position, final ArrayList<AppointmentDetailsData> appointmentDetails) {
            holder.root_layout.setTag(position + "");
            // The image and timer areas both open the same confirmation dialog, so the row can be
            // acted on whichever one is showing.
            holder.image_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(section, position, appointmentDetails.get(position));
                }
            });
            holder.timer_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(section, position, appointmentDetails.get(position));
                }
            });
            holder.more_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAction(appointmentDetails.get(position));
                }
            });

            holder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(appointmentDetails.get(position)));
                }
            });

            // Returning true from the touch listener consumes the finger-up event, so a swipe does
            // not also fire the row's click into the business detail screen.
            holder.root_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return swipeListener(v, event, holder);
                }
            });
        }

        /**
         * A lift more than 20 pixels right of the touch-down hides the menu, and one more than 20
         * pixels left shows it; down at 100 and up at 60 gives 100 > 80, so more_txt appears.
         * Anything within 20 pixels returns false and the tap goes through as a click.
         */
        private boolean swipeListener(View v, MotionEvent event, ViewHolder holder) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    if (x1 < x2 - 20) {
                        holder.more_txt.setVisibility(View.GONE);
                        holder.layout_timer_and_logo.setVisibility(View.VISIBLE);
                        return true;
                    } else if (x1 > x2 + 20) {
                        holder.more_txt.setVisibility(View.VISIBLE);
                        holder.layout_timer_and_logo.setVisibility(View.GONE);
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}
