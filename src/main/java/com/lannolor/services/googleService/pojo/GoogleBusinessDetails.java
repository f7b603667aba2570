/*
 * Holds a business's details together with Google reviews and photo strings, and passes them
 * between Android components as a Parcel. writeToParcel first lets the parent BusinessDetails
 * write its own fields, then writes the review list and the photo list. The Parcel constructor
 * reads them back in that same order: parent first, then reviews, then photos.
 */
package com.lannolor.services.googleService.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.pojo.BusinessDetails;

import java.util.ArrayList;

/**
 * holding google details
 */
public class GoogleBusinessDetails extends BusinessDetails implements Parcelable {
    private ArrayList<GoogleReviews> businessReviewDatas;
    private ArrayList<String> businessPhotoData;

    public GoogleBusinessDetails(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    public GoogleBusinessDetails() {
        // Only the no-argument constructor calls setBusinessAsGoogle; the Parcel constructor
        // relies on super(in) for the parent's state.
        setBusinessAsGoogle();
    }

    public ArrayList<GoogleReviews> getBusinessReviewDatas() {
        return businessReviewDatas;
    }

    public ArrayList<String> getBusinessPhotoData() {
        return businessPhotoData;
    }

    public void setBusinessPhotoData(ArrayList<String> businessPhotoData) {
        this.businessPhotoData = businessPhotoData;
    }

    public void setBusinessReviewDatas(ArrayList<GoogleReviews> businessReviewDatas) {
        this.businessReviewDatas = businessReviewDatas;
    }

    public static final Parcelable.Creator<GoogleBusinessDetails> CREATOR = new Parcelable.Creator<GoogleBusinessDetails>() {
        public GoogleBusinessDetails createFromParcel(Parcel in) {
            return new GoogleBusinessDetails(in);
        }

        public GoogleBusinessDetails[] newArray(int size) {
            return new GoogleBusinessDetails[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // A null list is written as a length marker of -1, so readList adds nothing and the field
        // comes back as an empty list rather than null.
        parcel.writeList(businessReviewDatas);
        parcel.writeList(businessPhotoData);
    }

    private void readFromParcel(Parcel in) {
        businessReviewDatas = new ArrayList<GoogleReviews>();
        // This class's loader is passed so readList can rebuild the GoogleReviews entries stored
        // in the list.
        in.readList(businessReviewDatas, getClass().getClassLoader());

        businessPhotoData = new ArrayList<String>();
        in.readList(businessPhotoData, getClass().getClassLoader());
    }
}
