/*
 * Keeps one day's opening and closing times and moves them through Android parcels. The day is
 * stored as an index into DAYS: getWorkingDay turns it into a name, while setWorkingDay takes the
 * raw index.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a business's opening hours from Google: open and close times "HHmm", and the day as
 * Google numbers it (0 = Sunday), read back as the day's name.
 */
public class OpeningHours implements Parcelable {
	private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	private String openTime;
	private String closeTime;
	/**
	 * The value -1 means no day is set, so getWorkingDay returns "" until setWorkingDay or a
	 * parcel supplies a value from 0 to 6.
	 */
	private int workingDay = -1;

	public OpeningHours() {
	}

	public OpeningHours(Parcel in) {
		openTime = in.readString();
		closeTime = in.readString();
		// The raw index is what gets parcelled, so an out-of-range value survives the round trip
		// and still reads as "".
		workingDay = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(openTime);
		parcel.writeString(closeTime);
		parcel.writeInt(workingDay);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getOpenTime() { return openTime; }
	public void setOpenTime(String openTime) { this.openTime = openTime; }
	public String getCloseTime() { return closeTime; }
	public void setCloseTime(String closeTime) { this.closeTime = closeTime; }

	/** The day's name, or "" when no day (or one out of range) was set. */
	public String getWorkingDay() {
		// For example, 3 gives DAYS[3], "Wednesday", while 7 or -1 fails the bounds check and
		// gives "".
		return workingDay >= 0 && workingDay < DAYS.length ? DAYS[workingDay] : "";
	}

	public void setWorkingDay(int workingDay) { this.workingDay = workingDay; }

	public static final Creator<OpeningHours> CREATOR = new Creator<OpeningHours>() {
		public OpeningHours createFromParcel(Parcel in) {
			return new OpeningHours(in);
		}

		public OpeningHours[] newArray(int size) {
			return new OpeningHours[size];
		}
	};
}
