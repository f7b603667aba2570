/*
 * Shows one chosen contact with an avatar, a full name and an editable share message, and sends a
 * business, an appointment or a universe category to that contact. After the activity is created,
 * init binds the views, then processArgumentData reads the contact, business and category from the
 * arguments and fills the screen. The share button picks the share type by the same precedence the
 * message text uses: a category first, then an appointment, then a plain business. The request
 * runs on a BackgroundService; on success a toast is shown and two back stack entries are popped.
 */
package com.lannolor.beveryware.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ContactDetails extends ChildFragment {

    /**
     * Set only when the arguments carry a category. When present it overrides the business for
     * both the message text and the share type.
     */
    private UniverseCategories universeCategories;

    /**
     * Read under ContactFragment's BusinessDetails key. An AppointmentDetailsData instance here
     * turns the share into an appointment share.
     */
    private BusinessDetails businessDetails;

    private ConsumerProfile consumerProfile;

    private ImageView profileImageView;

    private TextView contactNameTxt;

    private EditText commentsTxt;

    /**
     * Selects which gateway call share makes. The name of UniverseCategory also serves as the
     * argument key for the category.
     */
    public enum ShareType {
        Business, Appointment, UniverseCategory;
    }

    /**
     * The enum names are used as argument bundle keys.
     */
    public enum Arguments {
        ConsumerProfile;
    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "Your Contacts";
    }

    @Override
    protected String setActionHeaderColor() {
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
    protected void onSuccessDataReceived(IntentServiceHelper.Method executedMethod, WebServiceResponse data) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method executedMethod, WebServiceResponse data) {

    }

    @Override
    public void newArgumentReceived(boolean newRequest, Bundle args) {

    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.contact_details_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before processArgumentData, because fillUpData writes into the views that
        // init looks up.
        if (continueNext()) {
            init(getView());
            processArgumentData();
        }
    }

    private void init(View view) {
        profileImageView=(ImageView) view.findViewById(R.id.contact_profile_image);
        contactNameTxt=(TextView) view.findViewById(R.id.contact_name);
        commentsTxt=(EditText) view.findViewById(R.id.contact_comments_text);
    }

    /**
     * Fills the views and wires the share button. The click reads commentsTxt when tapped, so
     * whatever the user edited into the suggested text is what gets sent.
     */
    private void fillUpData(final ConsumerProfile consumerProfile,final BusinessDetails businessDetails) {
        // R.drawable.male is the placeholder for the avatar loaded from its URL.
        UrlImageViewHelper.setUrlDrawable(profileImageView,consumerProfile.getAvatarImage(),
                R.drawable.male);

        contactNameTxt.setText(consumerProfile.getFirstName()+" "+consumerProfile.getLastName());
        commentsTxt.setText(getShareSMSContent(consumerProfile,businessDetails));

        TextView share_button=(TextView) getView().findViewById(R.id.share_button);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same precedence as getShareSMSContent, so the type sent matches the
                // text shown.
                if(universeCategories!=null) {
                    share(ShareType.UniverseCategory, consumerProfile.getConsumerProfileID(), commentsTxt.getText().toString());
                } else if(businessDetails instanceof AppointmentDetailsData) {
                    share(ShareType.Appointment, consumerProfile.getConsumerProfileID(), commentsTxt.getText().toString());
                } else {
                    share(ShareType.Business, consumerProfile.getConsumerProfileID(), commentsTxt.getText().toString());
                }
            }
        });
    }

    /**
     * A category wins. Otherwise the business text is built, then replaced when the business is an
     * appointment, giving "Hi, <first name>. Please accept my appointment with <business name> on
     * <date>."
     */
    private String getShareSMSContent(ConsumerProfile consumerProfile,BusinessDetails businessDetails) {
        String smsContent;

        if(universeCategories!=null) {
            smsContent= "Hi, "+consumerProfile.getFirstName()+". I thought you might be interested in my universe category, "+
                    universeCategories.getCategoryName()+".";
        } else {
            smsContent="Hi, "+consumerProfile.getFirstName()+". I thought you might be interested in "+
                    businessDetails.getBusinessName()+".";

            if(businessDetails instanceof AppointmentDetailsData) {
                smsContent="Hi, "+consumerProfile.getFirstName()+". Please accept my appointment with "+businessDetails.getBusinessName();
                AppointmentDetailsData appointmentDetails=(AppointmentDetailsData)businessDetails;
                smsContent+=" on "+appointmentDetails.getAppointmentDate()+".";
            }
        }

        return smsContent;
    }

    /**
     * Runs the share off the main thread between showing and hiding a progress dialog. doItBg
     * returns the gateway's boolean result, and doAfter acts only when it is true.
     */
    private void share(final ShareType shareType,final int sharedConsumerProfileID,final String comments) {
        new BackgroundService(this) {

            @Override
            public void doBefore() {
                showProgressDialog(null);
            }

            @Override
            public Object doItBg(Object... objects) {
                Boolean success=false;

                switch (shareType) {
                    case Business:
                        success= WebServiceGateway.getInstance().shareBusiness(getActivity(),
                                businessDetails.getBusinessSalesSiteID(),sharedConsumerProfileID,
                                comments).getBooleanVal();
                        break;
                    // Appointment shares send only the appointment id and the contact id; the
                    // comments text is not passed.
                    case Appointment:
                        success=WebServiceGateway.getInstance().shareAppointment(getActivity(),
                                businessDetails.getBusinessAppointmentId(), sharedConsumerProfileID).getBooleanVal();
                        break;
                    case UniverseCategory:
                        success=WebServiceGateway.getInstance().shareUniverseCategory(getActivity(),
                                universeCategories.getUniverseCategoryID(), sharedConsumerProfileID,
                                comments).getBooleanVal();
                        break;

                }

                return(success);
            }

            @Override
            public void doAfter(Object result) {
                hideProgressDialog();

                // On false or null the dialog is only hidden and the screen stays open, so the
                // user can share again.
                if (result!=null && (Boolean)result) {
                    switch (shareType) {
                        case Business:
                            showToast("Success!", "Business shared successfully.");
                            break;
                        case Appointment:
                            showToast("Success!","Appointment shared successfully.");
                            break;
                        case UniverseCategory:
                            showToast("Success!","Universe category shared successfully.");
                            break;

                    }
                    // Two pops remove both this detail screen and the entry beneath it.
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                }

            }
        }.execute();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Each value is read only if its key is present, so a missing key leaves the field as it was.
     * The screen is filled only when a contact was passed; otherwise the views stay as inflated.
     */
    private void processArgumentData() {
        if (getArguments() != null) {
            if (getArguments().containsKey(ContactFragment.Argument.BusinessDetails.name())) {
                businessDetails = getArguments().getParcelable(ContactFragment.Argument.BusinessDetails.name());
            }


            if (getArguments().containsKey(Arguments.ConsumerProfile.name())) {
                consumerProfile = getArguments().getParcelable(Arguments.ConsumerProfile.name());
            }

            if (getArguments().containsKey(ShareType.UniverseCategory.name())) {
                universeCategories=getArguments().getParcelable(ShareType.UniverseCategory.name());
            }

            if(consumerProfile!=null) {
                fillUpData(consumerProfile,businessDetails);
            }

        }

    }
}
