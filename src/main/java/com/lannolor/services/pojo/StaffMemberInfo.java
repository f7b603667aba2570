/*
 * A parcelable staff member that adds user id, avatar and profile text to what AddApptCommonData
 * parcels. Both directions run the superclass part first and then these three strings in the same
 * order, so the parent's fields sit at the front of the parcel.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;

/**
 * A staff member who performs a business service: user id, avatar and profile text; the name is
 * kept by AddApptCommonData.
 */
public class StaffMemberInfo extends AddApptCommonData {
	private String userID = "";
	private String avatarImage = "";
	private String profile = "";

	public StaffMemberInfo() {
	}

	/**
	 * super(in) must run first because the parent's fields are at the front of the parcel; reading
	 * these strings earlier would shift every value.
	 */
	public StaffMemberInfo(Parcel in) {
		super(in);
		userID = in.readString();
		avatarImage = in.readString();
		profile = in.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(userID);
		parcel.writeString(avatarImage);
		parcel.writeString(profile);
	}

	/**
	 * Adds no behaviour; forwards straight to the superclass, where the name is parcelled.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	/**
	 * Needed so a parcelled StaffMemberInfo comes back as this subclass and keeps its three extra
	 * strings.
	 */
	public static final Creator<StaffMemberInfo> CREATOR = new Creator<StaffMemberInfo>() {
		public StaffMemberInfo createFromParcel(Parcel in) {
			return new StaffMemberInfo(in);
		}

		public StaffMemberInfo[] newArray(int size) {
			return new StaffMemberInfo[size];
		}
	};
}
