/*
 * Shows the action tabs (check in, message, share) for one business and runs what each tab
 * triggers. A BusinessDetails read from the fragment arguments, or later replaced through
 * updateTabs, is the shared state that every click handler reads. onCreateView inflates the
 * layout, then onActivityCreated loads the arguments before initView wires the handlers. Messaging
 * opens a dialog only for claimed Everyware businesses. Check-in opens the check-in screen
 * directly for Everyware businesses; for any other business it first adds the business to the
 * consumer's network through WebServiceGateway, tells the optional listener, and only then
 * continues.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.SayInstruction;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

public class BusinessDetailsTabFragment extends CustomFragment {

    /**
     * The constant's toString() is the bundle key under which getIntentData reads the parcelable
     * BusinessDetails.
     */
    public enum Arguments {
        BusinessDetails;
    }

    /**
     * Every tab handler dereferences this, so it must be set by the arguments or by updateTabs
     * before a tab is tapped.
     */
    private BusinessDetails businessDetails;

    private LinearLayout content_layout, checkInLayout, messageLayout, shareLayout;
    private RelativeLayout overlap_layout,fragmentContainer;
    private TextView overlap_textView;
    /**
     * Optional; when non-null it is told the new sales site id and asked to refresh its action
     * menu after a successful add-to-network.
     */
    BusinessDetailsFragment businessDetailsFragmentListener;
    /**
     * Receives onCloseTab when the overlay close button is tapped, but only if it is non-null.
     */
    private SayInstruction sayInstruction;
    private ViewGroup bottomLayout;

    public void setArgumentForBusinessDetailsTabFragment(ViewGroup bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setBusinessDetailsFragmentListener(
            BusinessDetailsFragment businessDetailsFragmentListener) {
        this.businessDetailsFragmentListener = businessDetailsFragmentListener;
    }

    /**
     * Replaces the business that later taps act on; handlers already attached read the field at
     * click time, so no rewiring is needed.
     */
    public void updateTabs(BusinessDetails businessDetails) {
        this.businessDetails = businessDetails;
       manageTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_details_tab_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are loaded before the handlers exist, so no tap can run against an unset
        // business from this path.
        getIntentData();
        initView(getView());
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

    }

    /**
     * Looks up views by id and casts them; a layout whose ids map to other view types fails here
     * with ClassCastException.
     */
    private void initView(View rootView) {

        // overlap view
        overlap_layout = (RelativeLayout) rootView
                .findViewById(R.id.overlay_layout);
        overlap_textView = (TextView) rootView
                .findViewById(R.id.overlay_text);
        TextView overlap_closeBtn = (TextView) rootView
                .findViewById(R.id.overlay_close);

        content_layout = (LinearLayout) rootView
                .findViewById(R.id.content_layout);

        fragmentContainer = (RelativeLayout) rootView.findViewById(R.id.fragmentSearchContainer);

        messageLayout = (LinearLayout) rootView.findViewById(R.id.message_layout);
        messageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Messaging needs Everyware details that report the business as claimed; missing
                // details or an unclaimed business fall through to the apology toast.
                if (businessDetails.getEverywareBusinessDetails() != null && businessDetails.getEverywareBusinessDetails().isClaimed() ) {
                    BusinessMessageDialog businessMessageDialog = new BusinessMessageDialog();
                    businessMessageDialog.showMessageDialog(getActivity(), businessDetails.getBusinessSalesSiteID());
                } else {
                    showToast("We're sorry...", "Business is currently not accepting messages.");
                }
            }
        });

        checkInLayout = (LinearLayout) rootView.findViewById(R.id.check_in_layout);
        checkInLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-Everyware business has no check-in yet, so it is added to the network
                // first and check-in opens only after a non-zero sales site id returns.
                if (businessDetails.isEverywareBusiness()) {
                    startFragment("Check In", getCheckInFragment(businessDetails));
                } else {
                    bgAddToNetwork(false);
                }
            }
        });

        shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay(TabsName.Share);
            }
        });

        overlap_closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sayInstruction != null)
                    sayInstruction.onCloseTab();
                hideOverLay();
            }
        });

        checkInLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
    }

    private void manageTabs() {
    }

    /**
     * Returns true when the sales site id is non-zero, or when both appointment id and appointment
     * status id are non-zero; for example 0, 5, 0 gives false and 0, 5, 2 gives true. With no
     * arguments the field is left as is and false is returned.
     */
    private boolean getIntentData() {
        boolean isMessageTabDataAvailable = false;

        if (getArguments() != null) {
            BusinessDetails businessDetails = getArguments().getParcelable(Arguments.BusinessDetails.toString());
            this.businessDetails = businessDetails;
            int salesSiteId = this.businessDetails.getBusinessSalesSiteID();
            int appointmentId = this.businessDetails.getBusinessAppointmentId();
            int appointmentStatusId = this.businessDetails.getBusinessAppointmentStatusID();
            isMessageTabDataAvailable = salesSiteId != 0 || (appointmentId != 0 && appointmentStatusId != 0);
        }
        return isMessageTabDataAvailable;
    }

    private void showOverlay(TabsName tabsName) {
    }


    private void hideOverLay() {
        content_layout.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the overlay stops taking up layout space while the
        // content is shown again.
        overlap_layout.setVisibility(View.GONE);
    }

    /**
     * Looks the business up by Google id; a sales site id of 0 means the server has no record, so
     * the business is inserted and the returned int is used, otherwise the existing id is added to
     * the consumer network as a string. The gateway return values are used directly, which is why
     * this runs inside bgAddToNetwork's doItBg step.
     */
    private int addToNetwork() {
        WebServiceResponse responseDetails = WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(), businessDetails.getBusinessGoogleID());
        EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) responseDetails.getData();
        int salesSiteId = everywareBusinessDetails.getBusinessSalesSiteID();
        if (salesSiteId == 0) {
            WebServiceResponse responseSaleSiteId = WebServiceGateway.getInstance().insertBusinessFromConsumerWithSalesSiteID(getActivity(), businessDetails);
            salesSiteId = responseSaleSiteId.getIntVal();
        } else {
            WebServiceGateway.getInstance().insertBusinessIntoConsumerNetwork(getActivity(), "" + salesSiteId);
        }
        return salesSiteId;
    }

    /**
     * startShare picks the step after success: true opens the share overlay, false opens check-in.
     */
    private void bgAddToNetwork(final boolean startShare) {
        new BackgroundService() {
            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... params) {
                return addToNetwork();
            }

            @Override
            public void doAfter(Object object) {
                // Hidden before the id is checked, so the progress dialog closes whether or not
                // the add worked.
                hideProgressDialog();
                int salesSiteId = (Integer) object;
                // A sales site id of 0 means the add gave no usable id, and nothing else happens.
                if (salesSiteId != 0) {
                    if (businessDetailsFragmentListener != null) {
                        businessDetailsFragmentListener.businessAdded(salesSiteId);
                        businessDetailsFragmentListener.updateActionMenuList();
                    }
                    if (startShare) {
                        showOverlay(TabsName.Share);
                    } else {
                        startFragment("Check In", getCheckInFragment(businessDetails));
                    }
                }
            }
        }.execute();
    }

    /**
     * Passed to showOverlay to choose which panel the overlay shows.
     */
    private enum TabsName {
        Message, Manage, Share;
    }
}
