/*
 * Shows a coupon screen for one deal: its subject, coupon code and the business's logo, address
 * and phone, built from a DailyDeals and a GoogleBusinessDetails passed as fragment arguments.
 * onActivityCreated binds the views only when continueNext() allows it and both arguments are
 * present. The remaining overrides supply ChildFragment with the header title and colour, the
 * action menu entries and the back-press result. Tapping the phone starts a call only when a
 * number is present.
 */
package com.lannolor.beveryware.deals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.AddressLayout;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/*
 * File       : RedeemCoupon.java
 * Description : Display the Coupon UI for users to scanning the coupon in biz site.
 */

public class RedeemCoupon extends ChildFragment {

    private TextView dealSubject,dealCouponCode;
    private AddressLayout addressLayout;

    private GoogleBusinessDetails businessDetails;
    private DailyDeals deals;
    private CustomProgressDialog customProgressDialog;

    /**
     * Each constant's name, via toString(), is used as the Bundle key, so the parcelables must be
     * stored under "DailyDeal" and "GoogleBusinessDetails".
     */
    public enum CouponArgument{
        DailyDeal,GoogleBusinessDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container as parent, so the view is not attached here and its root
        // layout params are not taken from the container.
        return LayoutInflater.from(getActivity()).inflate(R.layout.redeem_deal, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // continueNext() comes from ChildFragment; when it returns false nothing on this screen is
        // set up.
        if(continueNext()) {
            customProgressDialog = new CustomProgressDialog(getActivity());
            // With either argument missing the views stay unbound, so setDealCouponUI never runs
            // without a deal and a business.
            boolean isValidated = getIntentData();
            if(isValidated) {
                init(getView());
                setDealCouponUI();
            }

        }
    }

    /**
     * Get the New Argument Data
     * @return boolean
     */
    private boolean getIntentData(){
        businessDetails = getArguments().getParcelable(CouponArgument.GoogleBusinessDetails.toString());
        deals = getArguments().getParcelable(CouponArgument.DailyDeal.toString());
        // True only when both parcelables were found in the arguments.
        return deals != null && businessDetails != null;
    }

    /**
     * Used to initializing the variables.
     * @param view
     */
    private void init(View view){
        addressLayout = (AddressLayout)view.findViewById(R.id.redeem_address_layout);
        dealSubject = (TextView)view.findViewById(R.id.redeem_deal_subject_txt);
        dealCouponCode = (TextView)view.findViewById(R.id.redeem_coupon_code_txt);
    }

    /**
     * Deal information setting
     */
    private void setDealCouponUI(){
        setAddressDetails();
        dealSubject.setText(deals.getDealSubject());
        // An empty coupon code is shown as "N/A" rather than a blank field.
        if(!deals.getCouponCode().isEmpty()) {
            dealCouponCode.setText(deals.getCouponCode());
        }else{
            dealCouponCode.setText("N/A");
        }
    }

    /**
     * Address Layout values setting.
     */
    private void setAddressDetails(){
        String businessLogo = "";
        // The first photo entry becomes the logo; with no photo list or an empty one the logo is
        // set to an empty string.
        if(businessDetails.getBusinessPhotoData()!=null&&businessDetails.getBusinessPhotoData().size()>0) {
            businessLogo = businessDetails.getBusinessPhotoData().get(0);
        }
        addressLayout.setBusinessLogo(businessLogo);
        String heading = deals.getBusinessName();
        String address = businessDetails.getBusinessAddress();

        // State and zip are each appended after a comma only when non-empty: address "A" with
        // state "S" and zip "Z" gives "A, S, Z", and with an empty state gives "A, Z".
        if(!businessDetails.getBusinessState().isEmpty()) {
            address += ", "+businessDetails.getBusinessState();
        }

        if(!businessDetails.getBusinessZipCode().isEmpty()) {
            address += ", "+businessDetails.getBusinessZipCode();
        }
        // Declared final so the click listener can read it; the check inside the listener makes a
        // tap do nothing when the number is empty.
        final String phone = businessDetails.getBusinessPhoneNumber();
        addressLayout.setAddress(heading, address);
        addressLayout.setPhone(phone);
        addressLayout.setPhoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!phone.isEmpty()) {
                    makeCall(phone);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#newArgumentReceived(boolean, android.os.Bundle)
     */
    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#setActionHeader()
     */
    @Override
    protected String setActionHeader() {
        // The same title MyDealsFragment passes to startFragment when it opens this screen.
        return "Redeem Deal";
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#setActionHeaderColor()
     */
    @Override
    protected String setActionHeaderColor() {
        // Header colour as a hex colour string.
        return "#f8be06";
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#isDefaultHeader()
     */
    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#needToHideTabHost()
     */
    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#isNeedActionMenu()
     */
    @Override
    protected boolean isNeedActionMenu() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#collectNewMenuList(java.util.ArrayList)
     */
    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDArrayList) {
        // Appends five menu entries to the list ChildFragment passes in.
        dialogIDArrayList.add(BEDialog.DialogID.Book_Appointment);
        dialogIDArrayList.add(BEDialog.DialogID.Businesses_Near_You);
        dialogIDArrayList.add(BEDialog.DialogID.My_Universe);
        dialogIDArrayList.add(BEDialog.DialogID.Daily_Deals);
        dialogIDArrayList.add(BEDialog.DialogID.Messages);
    }

    /*
     * (non-Javadoc)
     * @see com.lannolor.beveryware.widget.ChildFragment#onBackPressed()
     */
    @Override
    public boolean onBackPressed() {
        // Returns true for every back press; what true means is decided by ChildFragment.
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse webServiceResponse) {

    }
}
