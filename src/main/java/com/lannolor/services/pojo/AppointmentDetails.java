/*
 * Groups a list of AppointmentDetailsData under one DATE_FORMAT bucket, such as TODAY or
 * ONE_WEEK_BEFORE. In a Parcel the bucket is stored by its enum name, followed by the list. The
 * Parcel constructor reads both back in that order, rebuilding the list with this class's loader.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * appointments grouped under a relative date
 */
public class AppointmentDetails implements Parcelable {
	/**
	 * relative date of the appointments
	 */
	private DATE_FORMAT dateFormat;
	/**
	 * appointment data container
	 */
	private ArrayList<AppointmentDetailsData> appointmentDetailsData;

	public AppointmentDetails() {
	}

	public AppointmentDetails(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The list comes second in the arguments, but it is assigned first; the order has no effect.
	 */
	public AppointmentDetails(DATE_FORMAT dateFormat,
			ArrayList<AppointmentDetailsData> appointmentDetailsData) {
		this.appointmentDetailsData = appointmentDetailsData;
		this.dateFormat = dateFormat;
	}

	public ArrayList<AppointmentDetailsData> getAppointmentDetailsData() {
		return appointmentDetailsData;
	}

	public void setAppointmentDetailsData(
			ArrayList<AppointmentDetailsData> appointmentDetailsData) {
		this.appointmentDetailsData = appointmentDetailsData;
	}

	public DATE_FORMAT getDateFormat() {
		return dateFormat;
	}

	public static final Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
		public AppointmentDetails createFromParcel(Parcel in) {
			return new AppointmentDetails(in);
		}

		public AppointmentDetails[] newArray(int size) {
			return new AppointmentDetails[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// dateFormat must be set before parceling, because calling name() on null throws; the
		// no-argument constructor leaves it null.
		parcel.writeString(dateFormat.name());
		parcel.writeList(appointmentDetailsData);
	}

	/**
	 * Constants are parcelled by name, so adding or reordering them is harmless to parcels, but
	 * renaming one makes valueOf fail on data written earlier.
	 */
	public enum DATE_FORMAT {
		TODAY, TOMORROW, IN_TWO_DAYS, IN_THREE_DAYS, IN_FOUR_DAYS, IN_FIVE_DAYS, IN_SIX_DAYS, IN_ONE_WEEK, IN_TWO_WEEKS, AFTER_TWO_WEEKS,

		YESTERDAY, TWO_DAYS_BEFORE, THREE_DAY_BEFORE, FOUR_DAY_BEFORE, FIVE_DAY_BEFORE, SIX_DAY_BEFORE, ONE_WEEK_BEFORE, TWO_WEEKS_BEFORE;
	}

	private void readFromParcel(Parcel in) {
		dateFormat = DATE_FORMAT.valueOf(in.readString());
		appointmentDetailsData = new ArrayList<AppointmentDetailsData>();
		// A null list written by writeList comes back here as an empty list.
		in.readList(appointmentDetailsData, getClass().getClassLoader());
	}
}
