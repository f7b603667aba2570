/*
 * Carries the results of a business search (next-page token, location, request type, detail
 * entries and requests) between Android components as a Parcelable. writeToParcel and
 * readFromParcel must keep the same order: the two strings, then the enum name, then the two
 * lists.
 */
package com.lannolor.services.googleService;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleBusinessRequest;

import java.util.ArrayList;

public class GoogleSearchDetailsInfo implements Parcelable {

    public static final Parcelable.Creator<GoogleSearchDetailsInfo> CREATOR
            = new Parcelable.Creator<GoogleSearchDetailsInfo>() {
        public GoogleSearchDetailsInfo createFromParcel(Parcel in) {
            return new GoogleSearchDetailsInfo(in);
        }

        public GoogleSearchDetailsInfo[] newArray(int size) {
            return new GoogleSearchDetailsInfo[size];
        }
    };
    String next_page_token = "";
    String location = "";
    GoogleBusiness.ReqType reqType;
    ArrayList<GoogleBusinessDetails> googleBusinessDetails;
    ArrayList<GoogleBusinessRequest> requests;

    public GoogleSearchDetailsInfo(){}

    public GoogleSearchDetailsInfo(Parcel in) {
        readFromParcel(in);
    }

    public ArrayList<GoogleBusinessRequest> getRequests() {
        return requests;
    }

    public String getNext_page_token() {
        return next_page_token;
    }

    /**
     * Returns the list as a raw ArrayList, so callers must cast its elements to
     * GoogleBusinessDetails.
     */
    public ArrayList getGoogleBusinessDetails() {
        return googleBusinessDetails;
    }

    public String getLocation() {
        return location;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(next_page_token);
        parcel.writeString(location);
        // reqType must be non-null here because name() is called on it. On reading, valueOf
        // restores the enum and throws for a name that is not a constant.
        parcel.writeString(reqType.name());
        parcel.writeList(googleBusinessDetails);
        parcel.writeList(requests);
    }

    private void readFromParcel(Parcel in) {
        next_page_token = in.readString();
        location = in.readString();
        reqType = GoogleBusiness.ReqType.valueOf(in.readString());
        googleBusinessDetails = new ArrayList<>();
        // Elements are rebuilt with this class's class loader, so each element must be a type that
        // Parcel.writeList can write.
        in.readList(googleBusinessDetails, getClass().getClassLoader());
        requests = new ArrayList<>();
        in.readList(requests, getClass().getClassLoader());
    }
}
