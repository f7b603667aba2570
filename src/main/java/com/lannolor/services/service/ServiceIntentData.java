/*
 * Bundles a service Method with a map of tagged request parameters and makes the bundle parcelable
 * so it can travel between components. Callers set the method and add properties. The receiver
 * reads them back by tag. writeToParcel and readFromParcel move the method's enum name first and
 * then the whole map.
 */
package com.lannolor.services.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ServiceIntentData implements Parcelable{
	
	IntentServiceHelper.Method method;
	/**
	 * Holds one value per tag, so adding the same tag twice keeps only the latest value; each
	 * value must be a type that Parcel.writeMap can write.
	 */
	public HashMap<IntentServiceHelper.RequestTag,Object> intentRequest=new HashMap();
	public ServiceIntentData(){
		
	}
	
	public ServiceIntentData(Parcel in)
	{
		readFromParcel(in);
	}
	
	public void setMethod(IntentServiceHelper.Method m){
		this.method=m;
	}

	public void addProperty(IntentServiceHelper.RequestTag tag, Object value) {
		intentRequest.put(tag, value);
	}
	public Object getRequestParam(IntentServiceHelper.RequestTag tag){
		return intentRequest.get(tag);
	}

	public IntentServiceHelper.Method getMethod() {
		return method;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it show up in later
	 * getRequestParam calls and in what gets written to a parcel.
	 */
	public HashMap getHashMap(){
		return intentRequest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(method.name());
		parcel.writeMap(intentRequest);
	}
	
	public void readFromParcel(Parcel in)
	{
		// Restores the enum from the name that writeToParcel stored; valueOf throws if the name is
		// not a constant of Method.
		method = IntentServiceHelper.Method.valueOf(in.readString());
		// Replaces the map created at construction; this class's loader is used to rebuild any
		// custom Parcelable values in the map.
		intentRequest = in.readHashMap(this.getClass().getClassLoader());
	}
	
	public static final Parcelable.Creator<ServiceIntentData> CREATOR
	= new Parcelable.Creator<ServiceIntentData>() {
		public ServiceIntentData createFromParcel(Parcel in) {
		    return new ServiceIntentData(in);
		}

		public ServiceIntentData[] newArray(int size) {
		    return new ServiceIntentData[size];
		}
	};
}
