/*
 * Adds a business to the user's network through a chain of service calls. checkGoogleBusiness
 * looks the business up by Google ID and records whether this is a check-in. The reply then either
 * inserts the business with a sales-site id or adds the known id to the network. Either insert
 * reply ends in finishBusinessOperation, which on success may show a confirmation, then calls the
 * subclass's businessAdded and refreshes the action menu.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lannolor.beveryware.checkIn.CheckInFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

public abstract class AddToMyNetwork extends ChildFragment{

	//Set when the operation is part of a check-in; suppresses the confirmation popup
	private boolean isForCheckIn = false;
	/**
	 * True from checkGoogleBusiness until its reply is handled; it is cleared before the follow-up
	 * request, so a later lookup reply is ignored.
	 */
	private boolean isLookupPending = false;
	
	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
		// The Google ID lookup leads to one of the two inserts, which finish the operation: a
		// business the server lacks (sales-site id 0) is inserted, a known one joins the network.
		switch(method)
		{
		case GetBusinessDetailsByGoogleID:	
			// Every screen hears every reply: only the lookup checkGoogleBusiness sent goes on.
			if (!isLookupPending)
				break;
			isLookupPending = false;
			// The same BusinessDetails that checkGoogleBusiness placed in the request comes back
			// with the reply and is reused for the insert.
			BusinessDetails businessDetails = (BusinessDetails)response.getServiceIntentData().getHashMap().get(IntentServiceHelper.RequestTag.BusinessDetails);
			EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails)response.getData();
			// For example, an id of 0 sends the business to insertBusinessWithSalesSiteID, and 42
			// calls addBusinessMyNetwork("42").
			int salesSiteId = everywareBusinessDetails.getBusinessSalesSiteID();
			if (salesSiteId == 0)
				insertBusinessWithSalesSiteID(businessDetails);
			else
				addBusinessMyNetwork(salesSiteId + "");
			break;
		case InsertBusinessIntoConsumerNetwork:
			// addBusinessMyNetwork sent the id as a String, so it is parsed back from the request
			// here.
			int salesSiteID = Integer.parseInt((String)response.getServiceIntentData().getRequestParam(IntentServiceHelper.RequestTag.SalesSiteId));
			finishBusinessOperation(true,response.getBooleanVal(),salesSiteID);
			break;
		case InsertBusinessFromConsumerWithSalesSiteID:
			// Here the sales-site id comes from the reply's int value rather than from the
			// request.
			finishBusinessOperation(true,response.getBooleanVal(),response.getIntVal());
			break;
		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
	}
	
	protected void checkGoogleBusiness(BusinessDetails businessDetails, boolean isForNew)
	{
		// isForNew is what finishBusinessOperation later checks to skip the confirmation popup.
		isForCheckIn = isForNew; 
		isLookupPending = true;
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.GoogleID, businessDetails.getBusinessGoogleID());
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetails);
		startService(true, serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.GetBusinessDetailsByGoogleID);
	}
	
	protected void addBusinessMyNetwork(String salesSiteId)
	{
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
		startService(true,serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.InsertBusinessIntoConsumerNetwork);
	}
	
	protected void insertBusinessWithSalesSiteID(BusinessDetails businessDetails)
	{
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessFromConsumerWithSalesSiteID);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetails);
		startService(true,serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.InsertBusinessFromConsumerWithSalesSiteID);
	}
	
	/**
	 * Unlike the other requests, this passes false to startService and shows no progress dialog;
	 * onSuccessDataReceived has no case for its reply, so it never reaches
	 * finishBusinessOperation.
	 */
	protected void insertBusiness(BusinessDetails businessDetails)
	{
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessFromConsumer);
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.BusinessDetails, businessDetails);
		startService(false,serviceIntentData);
	}
	
	/**
	 * Passes the business under the CheckInFragment argument key and opens that screen with the
	 * tag "Check In".
	 */
	protected void startCheckInFragment(BusinessDetails businessDetail)
	{
		Fragment fragment = new CheckInFragment();
		Bundle informationBundle = new Bundle();
		informationBundle.putParcelable(CheckInFragment.CheckInArgument.BusinessDetails.toString(), businessDetail);
		fragment.setArguments(informationBundle);
		startFragment("Check In", fragment);
	}
	
	/**
	 * A false status does nothing at all: no popup, no businessAdded and no menu refresh.
	 * isAddBusiness only chooses between the add and remove popup texts, and every call shown
	 * passes true.
	 */
	protected void finishBusinessOperation(boolean isAddBusiness,boolean status,int salesSiteId)
	{
		if(status)
		{
			if(!isForCheckIn)
			{
				BEDialog.ActionNames actionNames = isAddBusiness?BEDialog.ActionNames.Add_Business_To_My_Network:BEDialog.ActionNames.Remove_Business_From_My_Network;
				BEDialog.appointmentActionPopup(getActivity(),actionNames);
				Log.d("1. inside business details checkin- "," sales site id- "+salesSiteId );
			}
			businessAdded(salesSiteId);
			updateActionMenuList();
		}
	}
	
	/**
	 * Subclasses react here; it is called only after a successful status, once any popup is shown.
	 */
	protected abstract void businessAdded(int salesSiteId);
	
	 
}
