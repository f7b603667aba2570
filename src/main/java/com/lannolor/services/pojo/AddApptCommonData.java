/*
 * Holds a name and a profile image for appointment-related objects and parcels them in that order.
 * Subclasses such as AddAppointmentBusinessDetails write these two fields first and then add their
 * own.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class AddApptCommonData implements Parcelable {
	private String name;
	/**
	 * Stays null until a subclass or a parcel sets it.
	 */
	private String profileImage = null;

	public AddApptCommonData() {
	}

	public AddApptCommonData(Parcel in) {
		readFromParcel(in);
	}

	public String getProfileImage() {
		return profileImage;
	}

	/**
	 * The setters are protected, so code outside the package can change these fields only through
	 * a subclass.
	 */
	protected void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public static final Creator<AddApptCommonData> CREATOR = new Creator<AddApptCommonData>() {
		public AddApptCommonData createFromParcel(Parcel in) {
			return new AddApptCommonData(in);
		}

		public AddApptCommonData[] newArray(int size) {
			return new AddApptCommonData[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(name);
		parcel.writeString(profileImage);
	}

	/**
	 * Called from the Parcel constructor, so a subclass's super(in) reads these two strings before
	 * its own fields.
	 */
	private void readFromParcel(Parcel in) {
		name = in.readString();
		profileImage = in.readString();
	}
}
