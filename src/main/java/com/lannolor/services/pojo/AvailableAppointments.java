/*
 * Holds one open slot as three strings and moves it between Android components as a Parcelable;
 * CREATOR rebuilds it through the Parcel constructor, which reads the strings in the order
 * writeToParcel writes them.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One open appointment slot: its date, start time and duration in minutes.
 */
public class AvailableAppointments implements Parcelable {
	private String appointmentDate = "";
	private String appointmentStartTime = "";
	/**
	 * The duration is kept as text like the other fields, so callers parse it themselves; all
	 * three default to "" for objects built without a parcel.
	 */
	private String appointmentDuration = "";

	public AvailableAppointments() {
	}

	public AvailableAppointments(Parcel in) {
		appointmentDate = in.readString();
		appointmentStartTime = in.readString();
		appointmentDuration = in.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order is date, start time, duration, and the Parcel constructor reads in this same
		// order, so the two must change together.
		parcel.writeString(appointmentDate);
		parcel.writeString(appointmentStartTime);
		parcel.writeString(appointmentDuration);
	}

	@Override
	public int describeContents() {
		// Nothing written here is a file descriptor, so no content flags are reported.
		return 0;
	}

	public String getAppointmentDate() { return appointmentDate; }
	public void setAppointmentDate(String appointmentDate) { this.appointmentDate = appointmentDate; }
	public String getAppointmentStartTime() { return appointmentStartTime; }
	public void setAppointmentStartTime(String startTime) { appointmentStartTime = startTime; }
	public String getAppointmentDuration() { return appointmentDuration; }
	public void setAppointmentDuration(String duration) { appointmentDuration = duration; }

	public static final Creator<AvailableAppointments> CREATOR = new Creator<AvailableAppointments>() {
		public AvailableAppointments createFromParcel(Parcel in) {
			return new AvailableAppointments(in);
		}

		public AvailableAppointments[] newArray(int size) {
			return new AvailableAppointments[size];
		}
	};
}
