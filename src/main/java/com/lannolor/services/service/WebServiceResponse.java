/*
 * Wraps the result of a web service call in one parcelable object. It can hold a boolean, int,
 * string, list or Parcelable payload, together with the Method it answers and the request data it
 * came from. Each payload constructor sets responseStatus to true, while the no-argument
 * constructor leaves it false, so callers check getResponseStatus before reading a payload.
 * writeToParcel and readFromParcel must move the fields in the same fixed order.
 */
package com.lannolor.services.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WebServiceResponse implements Parcelable {

	private ArrayList listData=null;

	public WebServiceResponse(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Represents a failed response: responseStatus is false and every payload stays at its
	 * default.
	 */
	public WebServiceResponse(){
		responseStatus = false;
	}

	public WebServiceResponse(boolean booleanVal){
		responseStatus = true;
		this.booleanVal = booleanVal;
	}
	
	/**
	 * Delegates to the boolean constructor, which sets responseStatus, then adds the int; for
	 * example, (true, 5) yields status true, booleanVal true and intVal 5.
	 */
	public WebServiceResponse(boolean booleanVal, int intVal){
		this(booleanVal);
		this.intVal = intVal;
	}

	public WebServiceResponse(String stringVal){
		responseStatus = true;
		this.stringVal = stringVal;
	}
	
	public WebServiceResponse(int intVal){
		responseStatus = true;
		this.intVal = intVal;
	}

	public WebServiceResponse(ArrayList listData){
		responseStatus = true;
		this.listData = listData;
	}
	
	public WebServiceResponse(Parcelable data){
		responseStatus = true;
		this.data = data;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(method.name());
		parcel.writeInt(intVal);
		parcel.writeString(stringVal);
		// Both flags share one array with responseStatus first, so the reader must use an array of
		// length 2 and the same index order.
		parcel.writeBooleanArray(new boolean[]{responseStatus,booleanVal});
		parcel.writeParcelable(data, flags);
		parcel.writeList(listData);
		parcel.writeParcelable(serviceIntentData, flags);
	}

	private void readFromParcel(Parcel in)
	{
		method = IntentServiceHelper.Method.valueOf(in.readString());
		intVal=in.readInt();
		stringVal = in.readString();
		boolean[] myBoolean=new boolean[2];
		in.readBooleanArray(myBoolean);
		responseStatus = myBoolean[0];
		booleanVal = myBoolean[1];
		data=in.readParcelable(this.getClass().getClassLoader());
		// readList appends into the list it is given, so a fresh list is supplied; after reading,
		// listData is an empty list rather than null even when no list was written.
		listData = new ArrayList();
		in.readList(listData,this.getClass().getClassLoader());
		// Read last because it was written last; readParcelable rebuilds it through the CREATOR of
		// the class that was stored.
		serviceIntentData = in.readParcelable(this.getClass().getClassLoader());
	}

	public boolean getResponseStatus() {
		return responseStatus;
	}

	public String getStringVal() {
		return stringVal;
	}

	public int getIntVal() {
		return intVal;
	}

	public boolean getBooleanVal() {
		return booleanVal;
	}

	public ArrayList getListData() {
		return listData;
	}

	public IntentServiceHelper.Method getMethod() {
		return method;
	}

	public Parcelable getData() {
		return data;
	}
	
	public ServiceIntentData getServiceIntentData() {
		return serviceIntentData;
	}

	/**
	 * These fields are declared after the methods; any field a constructor does not set keeps its
	 * Java default, such as 0 for intVal or null for stringVal.
	 */
	private boolean responseStatus;
	private String stringVal;
	private int intVal;
	private boolean booleanVal;
	private Parcelable data=null;
	IntentServiceHelper.Method method;
	ServiceIntentData serviceIntentData;

	/**
	 * Although the Creator type is raw, both methods return WebServiceResponse, which Android uses
	 * when it reads this class from a parcel.
	 */
	public static final Parcelable.Creator CREATOR	= new Parcelable.Creator() {

		@Override
		public WebServiceResponse createFromParcel(Parcel in) {
			return new WebServiceResponse(in);
		}

		@Override
		public WebServiceResponse[] newArray(int size) {
			return new WebServiceResponse[size];
		}
	};

}
