/*
 * Holds the same data as AppointmentDetails: a DATE_FORMAT bucket taken from that class plus a
 * list of AppointmentDetailsData, as a separate Parcelable type. The bucket is parcelled by enum
 * name and then the list, and reading follows the same order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppointmentFilterDetails implements Parcelable {

    /**
     * Reuses AppointmentDetails' enum, so a change to its constant names affects both classes'
     * parcels.
     */
    private AppointmentDetails.DATE_FORMAT dateFormat;

    private ArrayList<AppointmentDetailsData> appointmentDetailsData;

    public AppointmentFilterDetails() {
    }

    public AppointmentFilterDetails(Parcel in) {
        readFromParcel(in);
    }


    /**
     * The caller's list is stored directly, so later changes the caller makes to it are seen here.
     */
    public AppointmentFilterDetails(AppointmentDetails.DATE_FORMAT dateFormat, ArrayList<AppointmentDetailsData> appointmentDetailsData) {
        this.appointmentDetailsData=appointmentDetailsData;
        this.dateFormat=dateFormat;
    }


    public ArrayList<AppointmentDetailsData> getAppointmentDetailsData() {
        return appointmentDetailsData;
    }

    public void setAppointmentDetailsData(ArrayList<AppointmentDetailsData> appointmentDetailsData) {
        this.appointmentDetailsData = appointmentDetailsData;
    }

    public AppointmentDetails.DATE_FORMAT getDateFormat() {
        return dateFormat;
    }

    public static final Parcelable.Creator<AppointmentFilterDetails> CREATOR = new Parcelable.Creator<AppointmentFilterDetails>() {
        public AppointmentFilterDetails createFromParcel(Parcel in) {
            return new AppointmentFilterDetails(in);
        }

        public AppointmentFilterDetails[] newArray(int size) {
            return new AppointmentFilterDetails[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Requires a non-null dateFormat; objects from the no-argument constructor have none until
        // this constructor's values are supplied.
        parcel.writeString(dateFormat.name());
        parcel.writeList(appointmentDetailsData);
    }

    private void readFromParcel(Parcel in) {
        // valueOf throws IllegalArgumentException if the stored name is not one of the current
        // DATE_FORMAT constants.
        dateFormat = AppointmentDetails.DATE_FORMAT.valueOf(in.readString());
        appointmentDetailsData = new ArrayList<AppointmentDetailsData>();
        // This class's loader is passed so the AppointmentDetailsData entries can be rebuilt.
        in.readList(appointmentDetailsData, getClass().getClassLoader());
    }
}
