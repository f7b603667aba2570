/*
 * A state's numeric id and name, parcelled as an int followed by a string, read back in the same
 * order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state as GetStates lists it: id and name.
 */
public class State implements Parcelable {
	private int stateId;
	/**
	 * Starts empty rather than null, but a null passed to the setter is parcelled and read back as
	 * null.
	 */
	private String stateName = "";

	public State() {
	}

	public State(Parcel in) {
		stateId = in.readInt();
		stateName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(stateId);
		parcel.writeString(stateName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getStateId() { return stateId; }
	public void setStateId(int stateId) { this.stateId = stateId; }
	public String getStateName() { return stateName; }
	public void setStateName(String stateName) { this.stateName = stateName; }

	/**
	 * Rebuilds through the Parcel constructor, which must read the int before the string.
	 */
	public static final Creator<State> CREATOR = new Creator<State>() {
		public State createFromParcel(Parcel in) {
			return new State(in);
		}

		public State[] newArray(int size) {
			return new State[size];
		}
	};
}
