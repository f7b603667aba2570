/*
 * Carries two social-network flags and a string on top of the ResponseStatus fields, parcelled
 * after the superclass's own data.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumerSocialNetworks extends ResponseStatus implements
		Parcelable {

	private boolean IsFacebook;
	private boolean IsGoogle;
	private String testme;

	public ConsumerSocialNetworks() {

	}

	public ConsumerSocialNetworks(Parcel in) {
		// super(in) must run first so the ResponseStatus data is consumed before the flags,
		// matching the order writeToParcel uses.
		super(in);
		readFromParcel(in);
	}

	public boolean isFacebook() {
		return IsFacebook;
	}

	public void setFacebook(boolean isFacebook) {
		IsFacebook = isFacebook;
	}

	public boolean isGoogle() {
		return IsGoogle;
	}

	public void setGoogle(boolean isGoogle) {
		IsGoogle = isGoogle;
	}

	public String getTestme() {
		return testme;
	}

	public void setTestme(String testme) {
		this.testme = testme;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// Both flags travel as one two-element boolean array: index 0 is IsFacebook, index 1 is
		// IsGoogle.
		parcel.writeBooleanArray(new boolean[] { IsFacebook, IsGoogle });
		parcel.writeString(testme);
	}

	private void readFromParcel(Parcel in) {
		// The array length must equal the two written, since readBooleanArray rejects a length
		// mismatch.
		boolean[] myBoolean = new boolean[2];
		in.readBooleanArray(myBoolean);
		IsFacebook = myBoolean[0];
		IsGoogle = myBoolean[1];
		testme = in.readString();
	}

	public static final Parcelable.Creator<ConsumerSocialNetworks> CREATOR = new Parcelable.Creator<ConsumerSocialNetworks>() {
		public ConsumerSocialNetworks createFromParcel(Parcel in) {
			return new ConsumerSocialNetworks(in);
		}

		public ConsumerSocialNetworks[] newArray(int size) {
			return new ConsumerSocialNetworks[size];
		}
	};
}
