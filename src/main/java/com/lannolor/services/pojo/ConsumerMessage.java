/*
 * Holds one message record (ids, text, a consumer name, two avatar images and a timestamp) and
 * parcels it for passing between Android components. The timestamp is sent as a string from
 * Utils.getStringDate and rebuilt with Utils.convertDate. The other fields are written and read
 * directly in one fixed order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.utils.Utils;

import java.util.Date;

@SuppressWarnings("unused")
public class ConsumerMessage implements Parcelable {

	private int messageID;
	private int salesSiteID;
	private String messageText;
	private Date timeStamp;
	private String consumerName;
	private String avatarImage;
	private String employeeAvatarImage;

	public ConsumerMessage() {
	}

	public ConsumerMessage(Parcel in) {
		readFromParcel(in);
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getSalesSiteID() {
		return salesSiteID;
	}

	public void setSalesSiteID(int salesSiteID) {
		this.salesSiteID = salesSiteID;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public String getEmployeeAvatarImage() {
		return employeeAvatarImage;
	}

	public void setEmployeeAvatarImage(String employeeAvatarImage) {
		this.employeeAvatarImage = employeeAvatarImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is two ints, the timestamp string, then four strings; readFromParcel must consume
	 * them in exactly this sequence.
	 */
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeInt(messageID);
		parcel.writeInt(salesSiteID);
		// The Date is not written directly; it travels as the string Utils.getStringDate produces,
		// so the restored value is only as precise as that string.
		parcel.writeString(Utils.getStringDate(timeStamp));
		parcel.writeString(messageText);
		parcel.writeString(consumerName);
		parcel.writeString(avatarImage);
		parcel.writeString(employeeAvatarImage);
	}

	private void readFromParcel(Parcel in) {

		messageID = in.readInt();
		salesSiteID = in.readInt();
		// Parses the timestamp string written third, before messageText, matching the write order
		// rather than the field declaration order.
		timeStamp = Utils.convertDate(in.readString());
		messageText = in.readString();
		consumerName = in.readString();
		avatarImage = in.readString();
		employeeAvatarImage = in.readString();
	}

	public static final Parcelable.Creator<ConsumerMessage> CREATOR = new Parcelable.Creator<ConsumerMessage>() {
		public ConsumerMessage createFromParcel(Parcel in) {
			return new ConsumerMessage(in);
		}

		public ConsumerMessage[] newArray(int size) {
			return new ConsumerMessage[size];
		}
	};
}
