/*
 * Carries the extra details of one selected business on top of the inherited BusinessDetails
 * fields, and turns the whole object into an Android Parcel and back. writeToParcel writes the
 * parent's fields first, then four strings, then a two-element boolean array. The Parcel
 * constructor reads them back in that same order, through super(in) and then readFromParcel.
 * CREATOR is the static entry point Android uses to rebuild instances. Any field added here must
 * be written and read at the same position on both sides.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedEverywareBusinessDetails extends BusinessDetails implements Parcelable {

    private String profileText;
    private String overrideLogo;
    private String moreInformation;
    private boolean allowCustomerToBook;
    private boolean claimed;
    private String googleID;

    /**
     * Leaves every own field null or false, for objects filled through setters rather than read
     * from a parcel.
     */
    public SelectedEverywareBusinessDetails() {
    }

    /**
     * The inherited BusinessDetails fields come first in the parcel, then this class's own, as
     * writeToParcel writes them.
     */
    public SelectedEverywareBusinessDetails(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    public String getProfileText() {
        return profileText;
    }

    public void setProfileText(String profileText) {
        this.profileText = profileText;
    }

    public String getOverrideLogo() {
        return overrideLogo;
    }

    public void setOverrideLogo(String overrideLogo) {
        this.overrideLogo = overrideLogo;
    }

    /**
     * Returns this class's own field, which is the value this class writes to and reads from the
     * parcel.
     */
    @Override
    public String getMoreInformation() {
        return moreInformation;
    }

    @Override
    public void setMoreInformation(String moreInformation) {
        this.moreInformation = moreInformation;
    }

    public boolean isAllowCustomerToBook() {
        return allowCustomerToBook;
    }

    public void setAllowCustomerToBook(boolean allowCustomerToBook) {
        this.allowCustomerToBook = allowCustomerToBook;
    }

    /**
     * Backed by this class's own field; it travels as the first element of the boolean array in
     * writeToParcel.
     */
    @Override
    public boolean isClaimed() {
        return claimed;
    }

    @Override
    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public String getGoogleID() {
        return googleID;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parent fields must come before this class's fields because the Parcel constructor calls
        // super(in) before readFromParcel.
        super.writeToParcel(parcel, flags);
        parcel.writeString(profileText);
        parcel.writeString(overrideLogo);
        parcel.writeString(moreInformation);
        parcel.writeString(googleID);
        // Both flags travel as one array with claimed first; readFromParcel reads index 0 as
        // claimed and index 1 as allowCustomerToBook.
        parcel.writeBooleanArray(new boolean[] { claimed, allowCustomerToBook });
    }

    private void readFromParcel(Parcel in) {
        profileText = in.readString();
        overrideLogo = in.readString();
        moreInformation = in.readString();
        googleID = in.readString();
        // The array must have length 2 to match what writeToParcel wrote, since readBooleanArray
        // fails when the stored length differs.
        boolean[] myBoolean = new boolean[2];
        in.readBooleanArray(myBoolean);
        claimed = myBoolean[0];
        allowCustomerToBook = myBoolean[1];

    }

    /**
     * Android looks up this static field by name to rebuild the object from a parcel; newArray
     * only allocates an empty typed array.
     */
    public static final Parcelable.Creator<SelectedEverywareBusinessDetails> CREATOR = new Parcelable.Creator<SelectedEverywareBusinessDetails>() {
        public SelectedEverywareBusinessDetails createFromParcel(Parcel in) {
            return new SelectedEverywareBusinessDetails(in);
        }

        public SelectedEverywareBusinessDetails[] newArray(int size) {
            return new SelectedEverywareBusinessDetails[size];
        }
    };
}
