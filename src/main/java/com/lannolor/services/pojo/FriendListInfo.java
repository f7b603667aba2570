/*
 * Holds a friend's name, profile image address, user id and gender as strings, and parcels them as
 * four strings in that order. Gender is stored as the enum constant's name, so it starts as MALE.
 * The setter accepts only GENDER values, but a parcel can restore any string.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/************************************************************************************************************************************************
 * This class used for storing the friend list information.
 * 
 ***********************************************************************************************************************************************/
public class FriendListInfo implements Parcelable {

	public enum GENDER {
		MALE, FEMALE
	}

	private String friendName;
	private String friendProfileImage;
	private String friendUserId;
	/**
	 * The enum's toString gives the constant name here, so the default is the string MALE.
	 */
	private String gender = GENDER.MALE.toString();

	public FriendListInfo() {

	}

	public FriendListInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(friendName);
		parcel.writeString(friendProfileImage);
		parcel.writeString(friendUserId);
		parcel.writeString(gender);
	}

	private void readFromParcel(Parcel in) {
		friendName = in.readString();
		friendProfileImage = in.readString();
		friendUserId = in.readString();
		gender = in.readString();
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendProfileImage() {
		return friendProfileImage;
	}

	/**
	 * Builds the Graph profile picture address from a numeric id. For example, 12345.0 gives the
	 * picture path for 12345 with type=large. The long cast drops any fraction, so 12345.9 also
	 * gives 12345.
	 */
	public void setFriendProfileImage(double facebookProfileID) {
		// cast keeps the id in plain digits instead of scientific notation
		this.friendProfileImage = "http://graph.facebook.com/"
				+ (long) facebookProfileID + "/picture?type=large";
	}

	public void setFriendProfileImage(String friendProfileImage) {
		this.friendProfileImage = friendProfileImage;
	}

	public String getFriendUserId() {
		return friendUserId;
	}

	public void setFriendUserId(String friendUserId) {
		this.friendUserId = friendUserId;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Stores the constant's name, MALE or FEMALE; a null argument throws NullPointerException.
	 */
	public void setGender(GENDER gender) {
		this.gender = gender.toString();
	}

	public static final Parcelable.Creator<FriendListInfo> CREATOR = new Parcelable.Creator<FriendListInfo>() {
		public FriendListInfo createFromParcel(Parcel in) {
			return new FriendListInfo(in);
		}

		public FriendListInfo[] newArray(int size) {
			return new FriendListInfo[size];
		}
	};
}
