/*
 * Holds one appointment message: IDs, text, timestamp, business, consumer and employee names with
 * their avatar images, and whether it came from the mobile app. It adds these to the
 * ResponseStatus fields it inherits. In a Parcel the parent's fields come first, then the two
 * ints, six strings, the timestamp as a string and the direction flag; readFromParcel reads them
 * in the same order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.utils.Utils;

import java.util.Date;

public class AppointmentMessage extends ResponseStatus implements Parcelable {

	private int messageID;

	private String messageText;

	private Date timeStamp;

	private int salesSiteID;

	private String businessName;

	private String consumerName;

	private String avatarImage;

	private String employeeName;

	private String employeeAvatarImage;

	private boolean isFromMobileApp;

	/**
	 * Leaves every field at its default; isFromMobileApp stays false until setDirection is called.
	 */
	public AppointmentMessage() {
	}
	public AppointmentMessage(Parcel in) {
		super(in);
		readFromParcel(in);
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setSalesSiteID(int salesSiteID) {
		this.salesSiteID = salesSiteID;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public int getMessageID() {
		return messageID;
	}

	public String getMessageText() {
		return messageText;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public int getSalesSiteID() {
		return salesSiteID;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeAvatarImage() {
		return employeeAvatarImage;
	}

	public void setEmployeeAvatarImage(String employeeAvatarImage) {
		this.employeeAvatarImage = employeeAvatarImage;
	}

	public boolean isFromMobileApp() {
		return isFromMobileApp;
	}

	/**
	 * Only a direction equal to "TO MOBILE APP", ignoring case, gives false. For example "to
	 * mobile app" gives false, while "FROM MOBILE APP" or any other text gives true. direction
	 * must not be null, because equalsIgnoreCase is called on it.
	 */
	public void setDirection(String direction) {
		if (direction.equalsIgnoreCase("TO MOBILE APP"))
			isFromMobileApp = false;
		else
			isFromMobileApp = true;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public static final Creator<AppointmentMessage> CREATOR = new Creator<AppointmentMessage>() {
		public AppointmentMessage createFromParcel(Parcel in) {
			return new AppointmentMessage(in);
		}

		public AppointmentMessage[] newArray(int size) {
			return new AppointmentMessage[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel,int i) {
		// The parent's fields go first because the Parcel constructor calls super(in) before
		// readFromParcel.
		super.writeToParcel(parcel,i);
		// The write order differs from the field declaration order (ints before messageText), and
		// readFromParcel depends on exactly this order.
		parcel.writeInt(messageID);
		parcel.writeInt(salesSiteID);
		parcel.writeString(messageText);
		parcel.writeString(businessName);
		parcel.writeString(consumerName);
		parcel.writeString(avatarImage);
		parcel.writeString(employeeName);
		parcel.writeString(employeeAvatarImage);
		// The Date is turned into a string with Utils.getStringDate. The round trip therefore
		// keeps only what that string holds and what Utils.convertDate can parse back.
		parcel.writeString(Utils.getStringDate(timeStamp));
		// The flag is written as a one-element array, matching the one-element read at the end of
		// readFromParcel.
		parcel.writeBooleanArray(new boolean[]{isFromMobileApp});
	}

	private void readFromParcel(Parcel in) {
		messageID=in.readInt();
		salesSiteID=in.readInt();
		messageText=in.readString();
		businessName=in.readString();
		consumerName=in.readString();
		avatarImage=in.readString();
		employeeName=in.readString();
		employeeAvatarImage=in.readString();
		// Parses the string written by Utils.getStringDate back into a Date; the two helpers must
		// use matching formats.
		timeStamp = Utils.convertDate(in.readString());
		boolean[] myBoolean = new boolean[1];
		in.readBooleanArray(myBoolean);
		isFromMobileApp=myBoolean[0];
	}
}
