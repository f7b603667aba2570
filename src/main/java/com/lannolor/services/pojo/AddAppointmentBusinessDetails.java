/*
 * Describes a business category offered when adding an appointment: ID, description, an active
 * flag and a list of BusinessServiceInfo. The category name is kept in the inherited name field of
 * AddApptCommonData. In a Parcel the parent's name and profileImage come first, then ID,
 * description, flag and service list, and the Parcel constructor reads them back in that order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AddAppointmentBusinessDetails extends AddApptCommonData implements Parcelable {


	private String CategoryID;
    private String CategoryDescription;
    private boolean active;
    private ArrayList<BusinessServiceInfo> businessServicesInfo;

	public AddAppointmentBusinessDetails() {}

	public AddAppointmentBusinessDetails(Parcel in) {
		super(in);
		readFromParcel(in);
	}

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}

	/**
	 * The name lives in the parent, so it is parcelled by AddApptCommonData.writeToParcel and not
	 * by this class.
	 */
	public String getCategoryName() {
		return super.getName();
	}

	public void setCategoryName(String categoryName) {
		super.setName(categoryName);
	}

	public String getCategoryDescription() {
		return CategoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		CategoryDescription = categoryDescription;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<BusinessServiceInfo> getBusinessServicesInfo() {
		return businessServicesInfo;
	}

	public void setBusinessServicesInfo(
			ArrayList<BusinessServiceInfo> businessServicesInfo) {
		this.businessServicesInfo = businessServicesInfo;
	}

	public static final Parcelable.Creator<AddAppointmentBusinessDetails> CREATOR = new Parcelable.Creator<AddAppointmentBusinessDetails>() {
		public AddAppointmentBusinessDetails createFromParcel(Parcel in) {
			return new AddAppointmentBusinessDetails(in);
		}

		public AddAppointmentBusinessDetails[] newArray(int size) {
			return new AddAppointmentBusinessDetails[size];
		}

	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The parent must be written first because the Parcel constructor calls super(in) before
		// readFromParcel.
		super.writeToParcel(parcel, i);
		parcel.writeString(CategoryID);
		parcel.writeString(CategoryDescription);
		// The boolean is stored as a one-element array and read back the same way below.
		parcel.writeBooleanArray(new boolean[]{active});
		parcel.writeList(businessServicesInfo);
	}

	private void readFromParcel(Parcel in) {
		CategoryID = in.readString();
		CategoryDescription = in.readString();
		boolean[] myBoolean = new boolean[1];
		in.readBooleanArray(myBoolean);
		active = myBoolean[0];

		// A null service list is written with length -1, which leaves this list empty, so after
		// the round trip businessServicesInfo is never null.
		ArrayList<BusinessServiceInfo> tempList = new ArrayList<>();
		in.readList(tempList,getClass().getClassLoader());
		businessServicesInfo=tempList;
	}
}
