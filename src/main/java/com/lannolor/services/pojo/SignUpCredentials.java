/*
 * Holds what a sign-up or sign-in sends and carries it between screens as a Parcelable. The parcel
 * layout is fixed: the method name, then the gender name or null, then twelve strings in one
 * array, then the friend list. The Parcel constructor reads them back in exactly that order, so a
 * new field must go into both at the same position. Text fields start as empty strings and method
 * starts as EVERYWARE, so a fresh instance parcels without null checks; gender alone starts null.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a sign-up or sign-in sends: the method (phone and password, Facebook or Google), the
 * person's details, the social tokens and friends.
 */
public class SignUpCredentials implements Parcelable {
	/**
	 * Parcelled by constant name and read back with valueOf, which throws on a name it does not
	 * know.
	 */
	public enum METHOD {EVERYWARE, FACEBOOK, GOOGLE}

	public enum GENDER {MALE, FEMALE}

	private METHOD method = METHOD.EVERYWARE;
	/**
	 * Left null until set; it is the only field parcelled as a string that may be null.
	 */
	private GENDER gender;
	private String email = "", password = "", phoneNumber = "", firstName = "", lastName = "";
	private String profileImage = "", facebookID = "", facebookToken = "", googleID = "", googleToken = "";
	private String zip_code = "", image_base64 = "";
	/**
	 * Parcelled with writeTypedList, so FriendListInfo must be Parcelable with a CREATOR.
	 */
	private ArrayList<FriendListInfo> friendList = new ArrayList<FriendListInfo>();

	public SignUpCredentials() {
	}

	public SignUpCredentials(Parcel in) {
		// Enum.valueOf throws on null, so this parcel must come from writeToParcel, which always
		// writes a name or fails first.
		method = METHOD.valueOf(in.readString());
		String g = in.readString();
		// Null marks an unset gender, mirroring writeToParcel.
		gender = g == null ? null : GENDER.valueOf(g);
		// Indexes 0 to 11 follow the array order in writeToParcel; e.g. s[6] is facebookID because
		// it is the seventh string written.
		String[] s = in.createStringArray();
		email = s[0]; password = s[1]; phoneNumber = s[2]; firstName = s[3]; lastName = s[4];
		profileImage = s[5]; facebookID = s[6]; facebookToken = s[7]; googleID = s[8]; googleToken = s[9];
		zip_code = s[10]; image_base64 = s[11];
		// Gives null if a null list was written, and getFriendList then returns null.
		friendList = in.createTypedArrayList(FriendListInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Throws NullPointerException if setMethod(null) was called.
		parcel.writeString(method.name());
		parcel.writeString(gender == null ? null : gender.name());
		// Null entries in the array are written and read back as null, unlike the empty-string
		// defaults.
		parcel.writeStringArray(new String[]{email, password, phoneNumber, firstName, lastName, profileImage,
				facebookID, facebookToken, googleID, googleToken, zip_code, image_base64});
		parcel.writeTypedList(friendList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the constant's name, e.g. "FACEBOOK", not the enum, unlike getGender.
	 */
	public String getMethod() { return method.toString(); }
	public void setMethod(METHOD method) { this.method = method; }
	public GENDER getGender() { return gender; }
	public void setGender(GENDER gender) { this.gender = gender; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getProfileImage() { return profileImage; }
	public void setProfileImage(String profileImage) { this.profileImage = profileImage; }
	public String getFacebookID() { return facebookID; }
	public void setFacebookID(String facebookID) { this.facebookID = facebookID; }
	public String getFacebookToken() { return facebookToken; }
	public void setFacebookToken(String facebookToken) { this.facebookToken = facebookToken; }
	public String getGoogleID() { return googleID; }
	public void setGoogleID(String googleID) { this.googleID = googleID; }
	public String getGoogleToken() { return googleToken; }
	public void setGoogleToken(String googleToken) { this.googleToken = googleToken; }
	public String getZip_code() { return zip_code; }
	public void setZip_code(String zip_code) { this.zip_code = zip_code; }
	public String getImage_base64() { return image_base64; }
	public void setImage_base64(String image_base64) { this.image_base64 = image_base64; }
	public ArrayList<FriendListInfo> getFriendList() { return friendList; }
	public void setFriendList(ArrayList<FriendListInfo> friendList) { this.friendList = friendList; }

	public static final Creator<SignUpCredentials> CREATOR = new Creator<SignUpCredentials>() {
		public SignUpCredentials createFromParcel(Parcel in) {
			return new SignUpCredentials(in);
		}

		public SignUpCredentials[] newArray(int size) {
			return new SignUpCredentials[size];
		}
	};
}
