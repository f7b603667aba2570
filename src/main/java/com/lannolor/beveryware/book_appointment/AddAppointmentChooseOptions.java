/*
 * Drives a three-level appointment picker inside one list: categories, then the chosen category's
 * services, then that service's staff, and a staff pick opens the time-slot booking fragment.
 * onActivityCreated reads the sales site id and business details, wires the views, and starts both
 * a background Google place lookup for the header photo and a GetAppointmentParameters request
 * whose reply fills the list. Each checkbox tap goes to onItemClick, which uses the pageInfo stack
 * to tell which level is on screen, swaps the adapter's data with a slide-in animation and
 * relabels the heading. A touch listener lets the panel below the header be dragged down and snaps
 * it back on release.
 */
package com.lannolor.beveryware.book_appointment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.AddApptCommonData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Stack;

public class AddAppointmentChooseOptions extends ChildFragment {
    private ImageView add_appt_image;
    private TextView add_appt_title_txt, add_appt_select_txt;
    private ListView listView;
    private BusinessDetails businessDetails;
    private int salesSiteId;
    private CustomProgressDialog customProgressDialog;
    private RelativeLayout slider_layout;
    /**
     * Levels already passed: empty while categories show, Select_Category_Type on top while
     * services show, Select_Service_Type on top while staff show. It holds at most two entries, so
     * Select_Staff serves only as a heading label.
     */
    private Stack<PageInfo> pageInfo = new Stack<PageInfo>();
    private ChooseOptionAdapter chooseOptionAdapter;

    /**
     * Raw lists per level; the category list is replaced by the server reply, and the service and
     * staff lists by the tapped row's children, so a tapped position indexes the list on screen.
     */
    ArrayList addAppointmentBusinessDetails = new ArrayList();
    ArrayList addAppointmentBusinessServiceDetails = new ArrayList();
    ArrayList addAppointmentBusinessStaffDetails = new ArrayList();
    /**
     * Service id of the last tapped service row, passed with the staff choice to the time-slot
     * fragment.
     */
    private String businessLocationServiceId;


    @Override
    protected boolean isNeedActionMenu() {
        return false;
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
    public void newArgumentReceived(boolean b, Bundle bundle) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogList) {

    }

    //Handle back Manually
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
        switch (method) {
            case GetAppointmentParameters:
                gotAppointmentParameters((ArrayList<AddAppointmentBusinessDetails>) data.getListData());
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse serviceIntentInfo) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_appt_choose_options_layout, container, false);
    }

    /**
     * startInitialAction binds an adapter over the still-empty category list and then fires the
     * data request, so the list starts empty and fills when the reply reaches
     * gotAppointmentParameters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (continueNext()) {
            if (getBundleData()) {
                initView(getView());
                initVariables();
                startInitialAction();
            }
        }
    }

    private void initView(View view) {
        add_appt_image = (ImageView) view.findViewById(R.id.add_appt_image);

        slider_layout = (RelativeLayout) view.findViewById(R.id.slide_below_layout);

        add_appt_title_txt = (TextView) view.findViewById(R.id.add_appt_title_txt);

        add_appt_select_txt = (TextView) view.findViewById(R.id.add_appt_select_txt);

        listView = (ListView) view.findViewById(R.id.add_appt_select_type_list);
    }

    private void initVariables() {
        customProgressDialog = new CustomProgressDialog(getActivity());

        // A fresh stack on each view setup puts navigation back at the category level.
        pageInfo = new Stack<PageInfo>();
        add_appt_title_txt.setText("" + businessDetails.getBusinessName());
        add_appt_select_txt.setText(Pages.Select_Category_Type.toString().replace("_", " "));

        manageLayoutTouchEvent();
    }

    //Start all task..  get google details
    private void startInitialAction() {
        getGooglePlacesData(getActivity(), businessDetails.getBusinessGoogleReference());
        chooseOptionAdapter = new ChooseOptionAdapter(getActivity(), addAppointmentBusinessDetails);
        listView.setAdapter(chooseOptionAdapter);
        getAppointmentParameters();
    }

    private boolean getBundleData() {
        boolean isAvailable = false;
        if (getArguments() != null) {
            isAvailable = true;
            salesSiteId = getArguments().getInt(Arguments.SalesSiteID.toString());
            businessDetails = getArguments().getParcelable(Arguments.BusinessDetails.toString());
        }
        return isAvailable;
    }

    /**
     * Drag handling for slider_layout: the panel's top margin follows the finger offset plus a
     * resting 50 and returns to 50 on release. Multi-touch events are consumed without moving it,
     * and actions other than down, up and move are reported unhandled.
     */
    private void manageLayoutTouchEvent() {
        slider_layout.setOnTouchListener(new View.OnTouchListener() {
            float startingYPoint = 0, difference = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retVal = true;
                if (event.getPointerCount() > 1) {
                    System.out.println("Multitouch detected!");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startingYPoint = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setMargin(slider_layout, 50);
                    startingYPoint = 0;
                    difference = 0;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentYPoint = event.getY();
                    float currentDiff = currentYPoint - startingYPoint;
                    // Example with a press at y=100: a move to 130 gives a change of 30, more than
                    // 20 past the last applied 0, so difference becomes 30 and the margin 80. A
                    // move to 140 is only 10 past 30 and is ignored, and a move to 60 gives -40,
                    // below -30, and is ignored.
                    if (currentYPoint - startingYPoint > -30 && ((currentDiff - difference > 20) || (currentDiff - difference < -20))) {
                        difference = currentDiff;
                        setMargin(slider_layout, (int) (currentYPoint - startingYPoint) + 50);
                    }

                } else {
                    retVal = false;
                }
                return retVal;
            }

        });

    }

    /**
     * New params replace the old ones on each call, so the width is match-parent, the height
     * wrap-content, and only the top margin varies.
     */
    private void setMargin(RelativeLayout layout, int margin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, margin, 0, 0);
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Points the shared adapter at the given list, plays the in_from_right animation only while
     * the fragment is attached to an activity, then refreshes the rows.
     */
    private void setupAdapterData(ArrayList addAppointmentBusinessDetails) {
        chooseOptionAdapter.setListContentData(addAppointmentBusinessDetails);
        if (getActivity() != null) {
            listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right));
        }
        chooseOptionAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is shown before and dismissed after the place lookup, which runs on the thread
     * pool executor; the first photo URL, if any, is loaded into the header with slide_banner as
     * placeholder.
     */
    private void getGooglePlacesData(final Context context, final String googlePhotoReference) {
        new BackgroundService(this) {
            GoogleBusinessDetails googleBusinessDetails;

            @Override
            public void doBefore() {
                customProgressDialog.showDialog();
            }

            @Override
            public Object doItBg(Object... objects) {
                return new GooglePlaceInfo(context).getGooglePlace(googlePhotoReference);
            }

            @Override
            public void doAfter(Object o) {
                customProgressDialog.dismiss();
                googleBusinessDetails = (GoogleBusinessDetails) o;
                if (googleBusinessDetails != null && googleBusinessDetails.getBusinessPhotoData() != null && googleBusinessDetails.getBusinessPhotoData().size() > 0) {
                    UrlImageViewHelper.setUrlDrawable(add_appt_image, googleBusinessDetails.getBusinessPhotoData().get(0), R.drawable.slide_banner);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from each row's checkbox click with that row's position; the stack decides whether
     * the position indexes categories, services or staff.
     */
    public void onItemClick(int position) {
        // Empty stack means a category row was tapped; load its services and record the level.
        // Without a service list the category rows stay, and so does the level.
        if (pageInfo.size() == 0) {
            addAppointmentBusinessServiceDetails = ((AddAppointmentBusinessDetails) addAppointmentBusinessDetails.get(position)).getBusinessServicesInfo();
            if (addAppointmentBusinessServiceDetails != null) {
                pageInfo.push(new PageInfo(Pages.Select_Category_Type, position));
                add_appt_select_txt.setText(Pages.Select_Service_Type.toString().replace("_", " "));
                setupAdapterData(addAppointmentBusinessServiceDetails);
            }
        } else {
            // Pop followed by push reads the top entry without removing it.
            PageInfo previousPageInfo = pageInfo.pop();
            pageInfo.push(previousPageInfo);
            switch (previousPageInfo.page) {
                // Top entry Select_Category_Type means the tapped row is a service. Its staff list
                // and service id are kept for the booking step; without a staff list the service
                // rows and the level stay.
                case Select_Category_Type:
                    addAppointmentBusinessStaffDetails = ((BusinessServiceInfo) addAppointmentBusinessServiceDetails.get(position)).getStaffMembersInfo();
                    businessLocationServiceId = ((BusinessServiceInfo) addAppointmentBusinessServiceDetails.get(position)).getBusinessServiceID();
                    if (addAppointmentBusinessStaffDetails != null) {
                        pageInfo.push(new PageInfo(Pages.Select_Service_Type, position));
                        add_appt_select_txt.setText(Pages.Select_Staff.toString().replace("_", " "));
                        setupAdapterData(addAppointmentBusinessStaffDetails);
                    }
                    break;
                // A top entry of Select_Service_Type means staff rows are shown. The tapped staff
                // member, business details, site id and stored service id go to the time-slot
                // fragment, and the stack is left as it is.
                case Select_Service_Type:
                    StaffMemberInfo staffMemberDetails = (StaffMemberInfo) addAppointmentBusinessStaffDetails.get(position);
                    Fragment fragment = getAddAppointmentTimeSlotFragment(BookAppointment.Arguments.ForBookAppointment.toString (), businessDetails, staffMemberDetails, salesSiteId, businessLocationServiceId);
                    startFragment("AddAppointmentTimeSlot", fragment);
                    break;
            }
        }
    }

    /**
     * Levels of the picker; the names double as headings with underscores turned into spaces, so
     * Select_Service_Type shows as "Select Service Type".
     */
    private enum Pages {
        Select_Category_Type,
        Select_Service_Type,
        Select_Staff
    }


    /**
     * One stack entry: the level that was on screen and the row position tapped on it.
     */
    private class PageInfo {
        private Pages page;
        private int position;

        PageInfo(Pages pages, int position) {
            this.page = pages;
            this.position = position;
        }
    }


    //---------------------------- Data Service -------------------------------------//
    private void getAppointmentParameters() {
        // Asks for the site's categories with the site id sent as a string property; the reply
        // reaches onSuccessDataReceived.
        ServiceIntentData intentData = new ServiceIntentData();
        intentData.setMethod(IntentServiceHelper.Method.GetAppointmentParameters);
        intentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, "" + salesSiteId);
        startService(true, intentData);
    }

    /**
     * Stores the reply as the category list and shows it through the adapter.
     */
    private void gotAppointmentParameters(ArrayList<AddAppointmentBusinessDetails> addAppointmentBusinessDetailsList) {
        addAppointmentBusinessDetails = addAppointmentBusinessDetailsList;
        setupAdapterData(addAppointmentBusinessDetails);
    }

    public static enum Arguments {
        SalesSiteID,
        BusinessDetails
    }


    /**
     * One adapter serves all three levels; rows show an AddApptCommonData name and optional
     * profile image, so category, service and staff elements are all used through that type.
     */
    private class ChooseOptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<AddApptCommonData> commonBusinessList;

        public ChooseOptionAdapter(Context context, ArrayList<AddApptCommonData> commonBusinessList) {
            this.commonBusinessList = commonBusinessList;
            inflater = LayoutInflater.from(context);
        }

        public void setListContentData(ArrayList<AddApptCommonData> commonBusinessList) {
            this.commonBusinessList = commonBusinessList;
        }

        @Override
        public int getCount() {
            // Follows the list last set, so the row count changes with each level.
            return commonBusinessList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.add_appt_select_type_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.add_appt_select_type_list_item_layout);

                viewHolder.profileImage = (ImageView) view.findViewById(R.id.add_appt_profile_image);

                viewHolder.category_name = (TextView) view.findViewById(R.id.category_name);

                viewHolder.selectorCheckBox = (CheckBox) view.findViewById(R.id.add_appt_select_type_checkBox);
                view.setTag(R.layout.add_appt_select_type_list_item, viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag(R.layout.add_appt_select_type_list_item);
            }

            viewHolder.selectorCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position);
                }
            });

            fillUpValues(viewHolder, commonBusinessList.get(position));

            return view;
        }

        /**
         * The checkbox is cleared on each bind so a recycled row does not keep the tick from its
         * previous use; a null image URL hides the image, otherwise it loads with the male
         * drawable as placeholder.
         */
        private void fillUpValues(ViewHolder viewHolder, AddApptCommonData addApptCommonData) {
            viewHolder.selectorCheckBox.setChecked(false);
            viewHolder.category_name.setText(addApptCommonData.getName());
            if (addApptCommonData.getProfileImage() == null) {
                viewHolder.profileImage.setVisibility(View.GONE);
            } else {
                viewHolder.profileImage.setVisibility(View.VISIBLE);
                UrlImageViewHelper.setUrlDrawable(viewHolder.profileImage, addApptCommonData.getProfileImage(), R.drawable.male);
            }
        }

        private class ViewHolder {
            private TextView category_name;
            private CheckBox selectorCheckBox;
            private LinearLayout itemLayout;
            private ImageView profileImage;
        }
    }
}
