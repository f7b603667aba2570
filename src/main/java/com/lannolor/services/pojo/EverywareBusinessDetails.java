/*
 * Extends the business listing with location, the date it was added and the booking flag, and
 * carries all of it through Android parcels. The parent's fields are written and read first, then
 * city, state code, date and flag, in that order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;

import java.util.Date;

/**
 * A business as the web service holds it: the listing plus its city, state code, date added and
 * whether customers may book appointments.
 */
public class EverywareBusinessDetails extends BusinessDetails {
	private String city = "";
	private String stateCode = "";
	private Date dateAdded;
	private boolean allowCustToBook;

	public EverywareBusinessDetails() {
	}

	public EverywareBusinessDetails(Parcel in) {
		super(in);
		city = in.readString();
		stateCode = in.readString();
		long added = in.readLong();
		// The value -1 stands for no date, matching writeToParcel, which writes -1 when dateAdded
		// is null.
		dateAdded = added == -1 ? null : new Date(added);
		// The flag travels as an int, and only 1 reads back as true; writeToParcel writes 1 for
		// true.
		allowCustToBook = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The parent is written first so that the constructor's super(in) finds its data at the
		// start of the parcel.
		super.writeToParcel(parcel, flags);
		parcel.writeString(city);
		parcel.writeString(stateCode);
		parcel.writeLong(dateAdded == null ? -1 : dateAdded.getTime());
		parcel.writeInt(allowCustToBook ? 1 : 0);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public boolean isAllowCustToBook() {
		return allowCustToBook;
	}

	public void setAllowCustToBook(boolean allowCustToBook) {
		this.allowCustToBook = allowCustToBook;
	}

	public static final Creator<EverywareBusinessDetails> CREATOR = new Creator<EverywareBusinessDetails>() {
		public EverywareBusinessDetails createFromParcel(Parcel in) {
			return new EverywareBusinessDetails(in);
		}

		public EverywareBusinessDetails[] newArray(int size) {
			return new EverywareBusinessDetails[size];
		}
	};
}
