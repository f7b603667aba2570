/*
 * Carries one booked appointment through Android parcels, on top of the business listing it
 * belongs to. The parcel holds the parent's fields first and this class's five strings after them.
 * The Parcel constructor must read back exactly what writeToParcel wrote, in the same order,
 * because CREATOR rebuilds instances through that constructor.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;

/**
 * One appointment of the consumer at a business: date "MM/dd/yyyy", start and end "HH:mm:ss",
 * the service booked and the staff member's user id.
 */
public class AppointmentDetailsData extends BusinessDetails {
	/**
	 * All five strings start as "", so an object built with the no-argument constructor returns no
	 * null from its getters until a setter or a parcel supplies one.
	 */
	private String appointmentDate = "";
	private String appointmentStartTime = "";
	private String appointmentEndTime = "";
	private String service = "";
	private String userId = "";

	public AppointmentDetailsData() {
	}

	public AppointmentDetailsData(Parcel in) {
		// The parent reads its part first because writeToParcel writes the parent's fields before
		// these; the five reads below then follow the write order one for one.
		super(in);
		appointmentDate = in.readString();
		appointmentStartTime = in.readString();
		appointmentEndTime = in.readString();
		service = in.readString();
		userId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writing the parent first matches the constructor's super(in) call, so any field added,
		// removed or reordered here needs the same change in the constructor.
		super.writeToParcel(parcel, flags);
		parcel.writeString(appointmentDate);
		parcel.writeString(appointmentStartTime);
		parcel.writeString(appointmentEndTime);
		parcel.writeString(service);
		parcel.writeString(userId);
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public String getAppointmentStartTime() {
		return appointmentStartTime;
	}

	public void setAppointmentStartTime(String appointmentStartTime) {
		this.appointmentStartTime = appointmentStartTime;
	}

	public String getAppointmentEndTime() {
		return appointmentEndTime;
	}

	public void setAppointmentEndTime(String appointmentEndTime) {
		this.appointmentEndTime = appointmentEndTime;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public static final Creator<AppointmentDetailsData> CREATOR = new Creator<AppointmentDetailsData>() {
		public AppointmentDetailsData createFromParcel(Parcel in) {
			return new AppointmentDetailsData(in);
		}

		public AppointmentDetailsData[] newArray(int size) {
			return new AppointmentDetailsData[size];
		}
	};
}
