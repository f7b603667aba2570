/*
 * Shows past appointments in a pull-to-refresh list grouped into date sections, with data supplied
 * by the parent AppointmentCalendarFragment. Data arrives either when the activity is created
 * (pulled through getAppointmentData) or when the parent pushes it through
 * onAppointmentDataReceive. Each time, the list is shown at once and also sent in a
 * GoogleAppointmentUpdate service request tagged with this class's simple name. A successful
 * response for that request replaces the list again. The field pastAppointmentDetails and the
 * inner ListContentAdapter hold the same list reference, and every update path sets both before
 * refreshing the view.
 */
package com.lannolor.beveryware.appointment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.help.ReturnIconFile;
import com.lannolor.beveryware.listeners.ShareAppointmentData;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.RefreshableListView;
import com.lannolor.beveryware.widget.SectionedBaseAdapter;
import com.lannolor.services.pojo.AppointmentDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.AppointmentFilterDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class PastEventsFragment extends CustomFragment implements ShareAppointmentData{
    private RefreshableListView listContentView;
    /**
     * Starts as an empty list so the adapter built in onActivityCreated has something to count
     * before any data arrives; later updates swap in the caller's list by reference rather than
     * copying it.
     */
    private ArrayList<AppointmentFilterDetails> pastAppointmentDetails = new ArrayList<>();

    private ListContentAdapter contentAdapter;

    private LinearLayout refreshLayout;

    private LinearLayout emptyAppointmentLayout;

    /**
     * Shared instance used by the row binder to choose the logo drawable from a status id and a
     * logo value.
     */
    ReturnIconFile returnIconFile = ReturnIconFile.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getView(), so this depends on onCreateView having inflated
        // home_fragment first.
        listContentView = (RefreshableListView) getView().findViewById(R.id.home_contentList);
        // Pull-to-refresh does no loading here; it only delegates to the parent fragment through
        // pullNewData.
        listContentView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                pullNewData();
            }
        });
        refreshLayout = (LinearLayout) getView().findViewById(R.id.swipe_container);
        emptyAppointmentLayout = (LinearLayout) getView().findViewById(R.id.empty_appointment_list_layout);
        // Kept hidden until checkingUpcomingAppointmentListEmpty decides between the list and this
        // placeholder.
        emptyAppointmentLayout.setVisibility(View.GONE);

        // The adapter must exist before getAppointmentDetails runs, because doUIUpdates only
        // rebinds the list when contentAdapter is non-null.
        contentAdapter = new ListContentAdapter(pastAppointmentDetails);
        listContentView.setAdapter(contentAdapter);

        getAppointmentDetails();


    }


    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // CustomFragment delivers service responses without regard to which fragment asked, so
        // only responses carrying this class's simple name as Request_from are handled. The name
        // is compared ignoring case and is added to every request by startService below.
        String requestFrom = (String) response.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.Request_from);
        if (requestFrom != null && requestFrom.equalsIgnoreCase(PastEventsFragment.class.getSimpleName())) {
            switch (method) {
                // Only the GoogleAppointmentUpdate result is acted on; any other method that
                // reaches here with this tag is dropped.
                case GoogleAppointmentUpdate: {
                    afterGoogleListReceived(response.getListData());
                    break;
                }
            }
        }
    }

    /**
     * A failed update leaves the list exactly as doUIUpdates last showed it.
     */
    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void startService(boolean needToClear, ServiceIntentData serviceIntentData) {
        // The tag is added before delegating so that onSuccessDataReceived can recognise the reply
        // as this fragment's.
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from, PastEventsFragment.class.getSimpleName());
        super.startService(needToClear, serviceIntentData);
    }

    private void pullNewData() {

        // When the parent is not an AppointmentCalendarFragment, a refresh does nothing.
        if (getParentFragment() instanceof AppointmentCalendarFragment) {
            AppointmentCalendarFragment listener = (AppointmentCalendarFragment) getParentFragment();
            if (listener != null) {
                listener.getAllAppointments();
            }
        }


    }

    private void checkingUpcomingAppointmentListEmpty() {

        // An empty list swaps the list view for the empty-appointment layout; any entries bring
        // the list back and hide the placeholder.
        if (pastAppointmentDetails.size() == 0) {
            listContentView.setVisibility(View.GONE);
            emptyAppointmentLayout.setVisibility(View.VISIBLE);
        } else {
            listContentView.setVisibility(View.VISIBLE);
            emptyAppointmentLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void onAppointmentDataReceive(ArrayList<AppointmentFilterDetails> appointmentDetailData) {
        pastAppointmentDetails = appointmentDetailData;
        fillUpAppointmentDetailsData(pastAppointmentDetails);
        doUIUpdates(pastAppointmentDetails);
    }

    private void getAppointmentDetails() {
        if (getParentFragment() instanceof AppointmentCalendarFragment) {
            AppointmentCalendarFragment listener = (AppointmentCalendarFragment) getParentFragment();
            if (listener != null) {
                // A null result from the parent leaves the initial empty list in place, and the
                // empty-state layout stays hidden because checkingUpcomingAppointmentListEmpty is
                // not reached.
                ArrayList<AppointmentFilterDetails> appointmentDetails = listener.getAppointmentData(false);
                if (appointmentDetails != null) {
                    pastAppointmentDetails = appointmentDetails;
                    fillUpAppointmentDetailsData(pastAppointmentDetails);
                    doUIUpdates(pastAppointmentDetails);
                }
            }
        }


    }


    private void doUIUpdates(ArrayList<AppointmentFilterDetails> data) {
        // The field is reassigned here so the emptiness check reads the same list that the adapter
        // is given next.
        pastAppointmentDetails = data;

        checkingUpcomingAppointmentListEmpty();
        if (contentAdapter != null) {
            contentAdapter.setListContentData(data);
            // The adapter only stores the reference, so this notification is what makes the list
            // re-query sections and rows.
            contentAdapter.notifyDataSetChanged();
        }

    }

    private void fillUpAppointmentDetailsData(ArrayList<AppointmentFilterDetails> businessDetails) {


        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GoogleAppointmentUpdate);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.AppointmentFilterDetails, businessDetails);
        // Passes true as needToClear to CustomFragment.startService, along with the whole
        // date-grouped list as the request payload.
        startService(true, serviceIntentData);


    }

    private void afterGoogleListReceived(ArrayList<AppointmentFilterDetails> response) {

        // The service result replaces the displayed data using the same steps as doUIUpdates.
        pastAppointmentDetails = response;


        checkingUpcomingAppointmentListEmpty();
        if (contentAdapter != null) {
            contentAdapter.setListContentData(response);
            contentAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Maps each AppointmentFilterDetails to one section and each of its AppointmentDetailsData
     * entries to one row. For example, groups holding 3 and 1 appointments give 2 sections, with
     * row positions 0 to 2 in the first and 0 in the second.
     */
    public class ListContentAdapter extends SectionedBaseAdapter {
        private ArrayList<AppointmentFilterDetails> appointmentDetailsData = new ArrayList<>();
        private LayoutInflater mInflater;

        private ListContentAdapter(ArrayList<AppointmentFilterDetails> appointmentDetailsData) {
            this.mInflater = LayoutInflater.from(getActivity());
            this.appointmentDetailsData = appointmentDetailsData;

        }


        public void setListContentData(ArrayList<AppointmentFilterDetails> appointmentDetailsData) {
            this.appointmentDetailsData = appointmentDetailsData;
        }

        /**
         * Rows are bound straight from the nested lists, so getItem and getItemId return
         * placeholder values.
         */
        @Override
        public Object getItem(int section, int position) {


            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return appointmentDetailsData.size();
        }

        @Override
        public int getCountForSection(int section) {
            // Reads the inner list without a null check, so every group is expected to carry a
            // non-null appointment list.
            return appointmentDetailsData.get(section).getAppointmentDetailsData().size();
        }

        @Override
        public View getItemView(int section, final int position, View convertItemView, ViewGroup parent) {
            final ViewHolder holder;

            // A new row view gets a ViewHolder stored under the layout id as the tag key, and
            // recycled views reuse that holder so findViewById runs only once per inflated row.
            if (convertItemView == null) {
                convertItemView = mInflater.inflate(R.layout.appointment_calendar_list_item, null);
                holder = new ViewHolder();
                listInit(holder, convertItemView);
                convertItemView.setTag(R.layout.appointment_calendar_list_item, holder);
            } else {
                holder = (ViewHolder) convertItemView.getTag(R.layout.appointment_calendar_list_item);
            }

            // position is the index within this section's list, not a position across the whole
            // list.
            final ArrayList<AppointmentDetailsData> appointmentDetails = appointmentDetailsData.get(section).getAppointmentDetailsData();
            AppointmentDetails.DATE_FORMAT key = appointmentDetailsData.get(section).getDateFormat();


            setValuesListContent(holder, position, appointmentDetails, key);
            setListContentListeners(holder, section, position, appointmentDetails);


            return convertItemView;
        }

        @SuppressWarnings("MagicConstant")
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

            // A fresh header view is built on every call and convertView is not reused.
            LinearLayout header_layout = new LinearLayout(getActivity());
            header_layout.setPadding(3, 3, 3, 3);
            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            TextParams.setMargins(5, 0, 0, 0);

            textView.setLayoutParams(TextParams);
            header_layout.addView(textView);

            AppointmentDetails.DATE_FORMAT key = appointmentDetailsData.get(section).getDateFormat();


            // Underscores in the enum constant's name become spaces, so a constant named A_B is
            // shown as "A B".
            textView.setText(key.toString().replace("_", " "));
            textView.setTextColor(Color.parseColor("#ffffff"));
            // The TODAY section gets a yellow header; every other key uses the same fixed colour.
            header_layout.setBackgroundColor(key == AppointmentDetails.DATE_FORMAT.TODAY ? Color.YELLOW : Color.parseColor("#847465"));
            return header_layout;
        }


        private class ViewHolder {
            TextView business_name_txt;
            TextView appointment_title_txt;
            TextView distance_txt;
            TextView appointment_day_txt;
            TextView appointment_month_txt;
            TextView appointment_date_txt;
            TextView appointment_time_txt;
            TextView timer_txt;
            TextView more_txt;
            LinearLayout image_item_layout, timer_item_layout, layout_timer_and_logo;
            LinearLayout root_layout;
            ImageView appointmentLogo;
            ImageView call_button_layout;
            RatingBar appRating;
            ImageView map_distance_icon;


        }

        private void listInit(final ViewHolder holder, View convertView) {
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
         * index is the row's position within its section, used for each field read from
         * appointmentDetails.
         */
        private void setValuesListContent(ViewHolder holder, final int index, final ArrayList<AppointmentDetailsData> appointmentDetails, AppointmentDetails.DATE_FORMAT key) {
            holder.business_name_txt.setText(appointmentDetails.get(index).getBusinessName());
            holder.appointment_title_txt.setText(appointmentDetails.get(index).getService());

            String distance = MapDistanceUtils.distanceByCondition(getActivity(), appointmentDetails.get(index).getBusinessLocationLatitude(),
                    appointmentDetails.get(index).getBusinessLocationLongitude());
            holder.distance_txt.setText(distance);
            // An empty distance string hides the map icon, so rows without a distance show neither
            // text nor icon.
            holder.map_distance_icon.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);
            holder.appointment_day_txt.setText(MapDistanceUtils.getSplitDate(appointmentDetails.get(index).getAppointmentDate(), "DAY"));
            holder.appointment_month_txt.setText(MapDistanceUtils.getSplitDate(appointmentDetails.get(index).getAppointmentDate(), "MONTH"));
            holder.appointment_date_txt.setText(MapDistanceUtils.getSplitDate(appointmentDetails.get(index).getAppointmentDate(), "DATE"));
            // Every capital M is removed from the formatted time, so a suffix such as AM or PM
            // would shrink to A or P.
            holder.appointment_time_txt.setText(MapDistanceUtils.getTimeIn12HrFormat(appointmentDetails.get(index).getAppointmentStartTime()).replace("M", ""));

            holder.appointmentLogo.setImageResource(returnIconFile.getDrawableId(appointmentDetails.get(index).getBusinessAppointmentStatusID(), appointmentDetails.get(index).getBusinessLogo()));
            // These visibilities are set on every bind so that recycled rows always show the same
            // layout state.
            holder.more_txt.setVisibility(View.GONE);
            holder.layout_timer_and_logo.setVisibility(View.VISIBLE);
            holder.appRating.setRating(appointmentDetails.get(index).getBusinessRating());

            // A new listener replaces the old one on each bind and captures this row's list and
            // index, so a recycled view dials the number of the appointment it now shows.
            holder.call_button_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    makeCall(appointmentDetails.get(index).getBusinessPhoneNumber());


                }
            });

        }


        private void setListContentListeners(ViewHolder holder, int section, final int position, final ArrayList<AppointmentDetailsData> appointmentDetails) {
            // The row's position within its section is stored as a string tag on the root layout.
            holder.root_layout.setTag("" + position);
            holder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full business details for the tapped appointment through
                    // CustomFragment.startFragment, using a fixed title.
                    startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(appointmentDetails.get(position)));
                }
            });

        }

        private void makeCall(String phoneNumber) {
            // ACTION_CALL places the call directly rather than opening the dialer, and it needs
            // both a telephony-capable device and a non-empty number. Without telephony the first
            // toast is shown; with telephony but an empty number the second one is shown.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !phoneNumber.equalsIgnoreCase("")) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                getActivity().startActivity(intent);
            } else if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                showToast("Call facility not available");
            } else {
                showToast("Phone number not available !");
            }

        }
    }

}
