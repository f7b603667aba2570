/*
 * Carries a consumer's personal details, contact preferences and consent flags between Android
 * components as a Parcelable. The parcel layout is two ints, then one array of twelve strings,
 * then the birth date as a long, then one array of five booleans. The Parcel constructor unpacks
 * both arrays by position, so the index order in writeToParcel and in the constructor must match
 * exactly. CREATOR builds instances through that constructor, and getName derives a display name
 * from the first and last names.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A consumer's profile and settings as GetConsumerDetails returns them, and as
 * UpdateConsumerProfile / UpdateConsumerSettings send them back.
 */
public class ConsumerProfile implements Parcelable {
	/**
	 * Both ints are 0 and all five flags false for a profile built with the no-argument
	 * constructor.
	 */
	private int consumerProfileID;
	private int stateID;
	/**
	 * Every string starts as "", so getName and the parcelled array see no null from a freshly
	 * built profile.
	 */
	private String firstName = "", middleName = "", lastName = "", email = "", mobilePhone = "";
	private String address1 = "", address2 = "", city = "", zipCode = "", gender = "";
	private String avatarImage = "", dealRange = "";
	private Date birthDate;
	private boolean allowPushNotifications, allowBusinessesSeeProfile, allowEverywareSendEmail;
	private boolean allowBusinessesSendEmail, allowBusinessesSendSMS;

	public ConsumerProfile() {
	}

	public ConsumerProfile(Parcel in) {
		consumerProfileID = in.readInt();
		stateID = in.readInt();
		// Positions 0 to 11 are the twelve strings in the exact order writeToParcel lists them; an
		// array shorter than twelve throws ArrayIndexOutOfBoundsException here.
		String[] s = in.createStringArray();
		firstName = s[0]; middleName = s[1]; lastName = s[2]; email = s[3]; mobilePhone = s[4];
		address1 = s[5]; address2 = s[6]; city = s[7]; zipCode = s[8]; gender = s[9];
		avatarImage = s[10]; dealRange = s[11];
		long birth = in.readLong();
		// The value -1 marks a missing birth date, because writeToParcel writes -1 for null; any
		// other value is milliseconds since the epoch and becomes a Date again.
		birthDate = birth == -1 ? null : new Date(birth);
		// The flags follow the same positional rule, from index 0 (push notifications) to index 4
		// (SMS), matching the write order.
		boolean[] b = in.createBooleanArray();
		allowPushNotifications = b[0]; allowBusinessesSeeProfile = b[1]; allowEverywareSendEmail = b[2];
		allowBusinessesSendEmail = b[3]; allowBusinessesSendSMS = b[4];
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(consumerProfileID);
		parcel.writeInt(stateID);
		parcel.writeStringArray(new String[]{firstName, middleName, lastName, email, mobilePhone,
				address1, address2, city, zipCode, gender, avatarImage, dealRange});
		// Date is not written to the parcel directly, so it travels as its millisecond value, with
		// -1 standing for null.
		parcel.writeLong(birthDate == null ? -1 : birthDate.getTime());
		parcel.writeBooleanArray(new boolean[]{allowPushNotifications, allowBusinessesSeeProfile,
				allowEverywareSendEmail, allowBusinessesSendEmail, allowBusinessesSendSMS});
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/** First and last name joined, as lists and contacts show them. */
	public String getName() {
		// Trimming removes the joining space when one name is empty: first "Ann" and last "" give
		// "Ann ", which trims to "Ann"; two empty names give "".
		return (firstName + " " + lastName).trim();
	}

	public int getConsumerProfileID() { return consumerProfileID; }
	public void setConsumerProfileID(int consumerProfileID) { this.consumerProfileID = consumerProfileID; }
	public int getStateID() { return stateID; }
	public void setStateID(int stateID) { this.stateID = stateID; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getMiddleName() { return middleName; }
	public void setMiddleName(String middleName) { this.middleName = middleName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobilePhone() { return mobilePhone; }
	public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getAvatarImage() { return avatarImage; }
	public void setAvatarImage(String avatarImage) { this.avatarImage = avatarImage; }
	public String getDealRange() { return dealRange; }
	public void setDealRange(String dealRange) { this.dealRange = dealRange; }
	public Date getBirthDate() { return birthDate; }
	public void setBirthDate(Date birthDate) { this.birthDate = birthDate; }
	public boolean isAllowPushNotifications() { return allowPushNotifications; }
	public void setAllowPushNotifications(boolean allow) { allowPushNotifications = allow; }
	public boolean isAllowBusinessesSeeProfile() { return allowBusinessesSeeProfile; }
	public void setAllowBusinessesSeeProfile(boolean allow) { allowBusinessesSeeProfile = allow; }
	public boolean isAllowEverywareSendEmail() { return allowEverywareSendEmail; }
	public void setAllowEverywareSendEmail(boolean allow) { allowEverywareSendEmail = allow; }
	public boolean isAllowBusinessesSendEmail() { return allowBusinessesSendEmail; }
	public void setAllowBusinessesSendEmail(boolean allow) { allowBusinessesSendEmail = allow; }
	public boolean isAllowBusinessesSendSMS() { return allowBusinessesSendSMS; }
	public void setAllowBusinessesSendSMS(boolean allow) { allowBusinessesSendSMS = allow; }

	public static final Creator<ConsumerProfile> CREATOR = new Creator<ConsumerProfile>() {
		public ConsumerProfile createFromParcel(Parcel in) {
			return new ConsumerProfile(in);
		}

		public ConsumerProfile[] newArray(int size) {
			return new ConsumerProfile[size];
		}
	};
}
