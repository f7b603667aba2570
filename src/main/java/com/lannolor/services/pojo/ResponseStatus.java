/*
 * Writes and reads nothing itself, so a subclass's parcel holds only the subclass's fields, in the
 * order its own writeToParcel puts them.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common Parcelable base of the web-service result pojos; subclasses write their own fields after
 * super.writeToParcel and read them after super(in).
 */
public class ResponseStatus implements Parcelable {

	public ResponseStatus() {
	}

	/**
	 * Reads nothing, matching writeToParcel, so the parcel position stays where a subclass
	 * constructor starts reading after super(in).
	 */
	public ResponseStatus(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}

	/**
	 * Builds only a plain ResponseStatus, so each subclass needs its own CREATOR to come back as
	 * itself.
	 */
	public static final Creator<ResponseStatus> CREATOR = new Creator<ResponseStatus>() {
		public ResponseStatus createFromParcel(Parcel in) {
			return new ResponseStatus(in);
		}

		public ResponseStatus[] newArray(int size) {
			return new ResponseStatus[size];
		}
	};
}
