/*
 * Shows a business's appointment categories as a selectable list and, when one is picked, opens
 * ChooseService with that category's services. Once the activity exists, onActivityCreated reads
 * the sales site id and business details from the arguments and wires the views. It then either
 * requests GetAppointmentParameters for the site or reuses categories it already holds. The reply
 * reaches onSuccessDataReceived, which stores the list, fetches the Google place photo for the
 * header in the background and binds a ChooseOptionsBase adapter. That adapter gets this fragment
 * as its ChooseCheckBoxListener, so a row tap comes back to checkBoxClicked.
 */
package com.lannolor.beveryware.book_appointment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class AddAppointmentChooseCategory extends ChildFragment implements ChooseCheckBoxListener {
    private ImageView add_appt_image;
    private TextView add_appt_title_txt, add_appt_select_txt;
    private BusinessDetails businessDetails;
    private int salesSiteId;
    private RelativeLayout slider_layout;
    private ListView listView;
    private CustomProgressDialog customProgressDialog;
    private ChooseOptionsBase chooseOptionsBase;
    private ChooseOptionsBase.ChooseOptionAdapter chooseOptionAdapter;
    /**
     * Raw list of AddAppointmentBusinessDetails categories. It starts empty so the first
     * checkLoadingListData call requests it, is replaced by the reply in gotAppointmentParameters,
     * and is indexed by row position in checkBoxClicked.
     */
    private ArrayList addAppointmentBusinessDetails = new ArrayList();
    private ImageView add_appt_business_icon;

    @Override
    protected boolean isNeedActionMenu () {
        return false;
    }

    @Override
    protected String setActionHeader () {
        return null;
    }

    @Override
    protected String setActionHeaderColor () {
        return null;
    }

    @Override
    protected boolean isDefaultHeader () {
        return true;
    }

    @Override
    protected boolean needToHideTabHost () {
        return false;
    }

    @Override
    public void newArgumentReceived (boolean b, Bundle bundle) {

    }

    @Override
    public void collectNewMenuList (ArrayList<BEDialog.DialogID> dialogList) {

    }

    //Handle back Manually
    @Override
    public boolean onBackPressed () {
        return true;
    }

    /**
     * Only GetAppointmentParameters replies are handled; their list data is cast to category
     * details and passed on, and any other method falls through the switch untouched.
     */
    @Override
    protected void onSuccessDataReceived (IntentServiceHelper.Method method, WebServiceResponse response) {
        switch (method) {
            case GetAppointmentParameters:
                gotAppointmentParameters ((ArrayList<AddAppointmentBusinessDetails>) response.getListData ());

                Log.d ("choose service appt data size ", " level 1 "+ response.getListData().size());

                break;
        }
    }

    @Override
    protected void onFailureDataReceived (IntentServiceHelper.Method method, WebServiceResponse serviceIntentInfo) {

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate (R.layout.add_appt_choose_options_layout, container, false);
    }

    /**
     * The steps run only when continueNext allows and arguments were present; initView must come
     * first because initVariables writes into the found text views and attaches touch handling to
     * slider_layout.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        if (continueNext ()) {
            if (getBundleData ()) {
                initView (getView ());
                initVariables ();
                checkLoadingListData ();
            }
        }
    }

    /**
     * An empty category list triggers a server request whose reply builds the adapter; a non-empty
     * one skips the request and rebinds the adapter built earlier by startInitialAction, still
     * refreshing the header photo.
     */
    private void checkLoadingListData () {
        if (addAppointmentBusinessDetails.size () <= 0) {
            getAppointmentParameters ();
        } else {
            setListData ();
        }
    }

    /**
     * Returns false when no arguments were set, which stops onActivityCreated before any view is
     * touched; a missing SalesSiteID key reads as 0 through Bundle.getInt.
     */
    private boolean getBundleData () {
        boolean isAvailable = false;
        if (getArguments () != null) {
            isAvailable = true;
            salesSiteId = getArguments ().getInt (Arguments.SalesSiteID.toString ());
            businessDetails = getArguments ().getParcelable (Arguments.BusinessDetails.toString ());
        }
        return isAvailable;
    }

    private void initView (View view) {
        add_appt_image = (ImageView) view.findViewById (R.id.add_appt_image);

        slider_layout = (RelativeLayout) view.findViewById (R.id.slide_below_layout);

        add_appt_title_txt = (TextView) view.findViewById (R.id.add_appt_title_txt);

        add_appt_select_txt = (TextView) view.findViewById (R.id.add_appt_select_txt);

        listView = (ListView) view.findViewById (R.id.add_appt_select_type_list);

        add_appt_business_icon = (ImageView) view.findViewById(R.id.add_appt_business_icon);
    }

    private void initVariables () {
        customProgressDialog = new CustomProgressDialog (getActivity ());
        chooseOptionsBase = new ChooseOptionsBase (getActivity ());
        add_appt_title_txt.setText ("" + businessDetails.getBusinessName ());
        // The heading is the enum name with underscores swapped for spaces, so
        // Select_Category_Type shows as "Select Category Type".
        add_appt_select_txt.setText (ChooseOptionsBase.Pages.Select_Category_Type.toString ().replace ("_", " "));
        chooseOptionsBase.manageLayoutTouchEvent (slider_layout);
    }

    //Start all task..  get google details
    private void startInitialAction () {
        getGooglePlacesData (getActivity (), businessDetails.getBusinessGoogleReference ());
        Log.d ("choose service appt data size ", ""+addAppointmentBusinessDetails.size());
        // The adapter is an inner class of ChooseOptionsBase, so it is created through that
        // instance; it receives the freshly loaded category list and this fragment as the click
        // listener.
        chooseOptionAdapter = chooseOptionsBase.new ChooseOptionAdapter (getActivity (), addAppointmentBusinessDetails, this);
        listView.setAdapter (chooseOptionAdapter);
        chooseOptionAdapter.notifyDataSetChanged ();
    }

    private void setListData () {
        getGooglePlacesData (getActivity (), businessDetails.getBusinessGoogleReference ());
        listView.setAdapter (chooseOptionAdapter);
        chooseOptionAdapter.notifyDataSetChanged ();
    }

    //---------------------------- Data Service -------------------------------------//
    private void getAppointmentParameters () {
        // The site id is sent as a string property; the GetAppointmentParameters reply is handled
        // in onSuccessDataReceived.
        ServiceIntentData intentData = new ServiceIntentData ();
        intentData.setMethod (IntentServiceHelper.Method.GetAppointmentParameters);
        intentData.addProperty (IntentServiceHelper.RequestTag.SalesSiteId, "" + salesSiteId);
        startService (true, intentData);
    }

    private void gotAppointmentParameters (ArrayList<AddAppointmentBusinessDetails> addAppointmentBusinessDetailsList) {
        addAppointmentBusinessDetails = addAppointmentBusinessDetailsList;
        startInitialAction ();
    }

    /**
     * The progress dialog is shown before the place lookup and dismissed after it, the lookup runs
     * on the thread pool executor, and the header image is set only when at least one photo URL
     * came back, using the first with slide_banner as placeholder.
     */
    private void getGooglePlacesData (final Context context, final String googlePhotoReference) {
        new BackgroundService (this) {
            GoogleBusinessDetails googleBusinessDetails;

            @Override
            public void doBefore () {
                customProgressDialog.showDialog ();
            }

            @Override
            public Object doItBg (Object... objects) {
                return new GooglePlaceInfo (context).getGooglePlace (googlePhotoReference);
            }

            @Override
            public void doAfter (Object o) {
                customProgressDialog.dismiss ();
                googleBusinessDetails = (GoogleBusinessDetails) o;
                if (googleBusinessDetails != null && googleBusinessDetails.getBusinessPhotoData () != null && googleBusinessDetails.getBusinessPhotoData ().size () > 0) {
                    UrlImageViewHelper.setUrlDrawable (add_appt_image, googleBusinessDetails.getBusinessPhotoData ().get (0), R.drawable.slide_banner);
                }
            }
        }.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keys for this fragment's arguments bundle; values are stored under each constant's name.
     */
    public static enum Arguments {
        SalesSiteID,
        BusinessDetails
    }

    /**
     * The position indexes the same category list handed to the adapter; that category's service
     * list, the business details and the site id are bundled under ChooseService's argument keys
     * before the fragment is started.
     */
    @Override
    public void checkBoxClicked (int position) {
        ChooseService chooseService = new ChooseService ();

        ArrayList<BusinessServiceInfo> addAppointmentBusinessServiceDetails = ((AddAppointmentBusinessDetails) addAppointmentBusinessDetails.get (position)).getBusinessServicesInfo();


        Bundle bundle = new Bundle ();
        bundle.putParcelableArrayList (ChooseService.Arguments.ServiceCategory.toString (), addAppointmentBusinessServiceDetails);
        bundle.putParcelable (ChooseService.Arguments.BusinessDetails.toString (), businessDetails);
        bundle.putInt (ChooseService.Arguments.SalesSiteID.toString (), salesSiteId);
        chooseService.setArguments (bundle);

        startFragment ("Choose Service", chooseService);
    }
}
