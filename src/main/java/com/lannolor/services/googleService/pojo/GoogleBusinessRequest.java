/*
 * Pairs a GoogleBusiness.ReqParams constant with a string value and sends the pair through a
 * Parcel. The value is written first and the enum's name second, and readFromParcel reads them in
 * that order.
 */
package com.lannolor.services.googleService.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.googleService.GoogleBusiness;

/**
 * holding google request data
 */
public class GoogleBusinessRequest implements Parcelable {
    private String value;
    private GoogleBusiness.ReqParams params;

    /**
     * Leaves params null, so writeToParcel on an object built only by this constructor fails when
     * it calls params.name().
     */
    public GoogleBusinessRequest() {
    }

    public GoogleBusinessRequest(Parcel in) {
        readFromParcel(in);
    }

    public GoogleBusinessRequest(GoogleBusiness.ReqParams params, String value) {
        this.params = params;
        this.value = value;

    }

    public String getValue() {
        return value;
    }

    public GoogleBusiness.ReqParams getParams() {
        return params;
    }

    public static final Parcelable.Creator<GoogleBusinessRequest> CREATOR = new Parcelable.Creator<GoogleBusinessRequest>() {
        public GoogleBusinessRequest createFromParcel(Parcel in) {
            return new GoogleBusinessRequest(in);
        }

        public GoogleBusinessRequest[] newArray(int size) {
            return new GoogleBusinessRequest[size];
        }

    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
        // The enum is stored by its constant name, so renaming a constant breaks parcels written
        // under the old name, while reordering constants does not.
        parcel.writeString(params.name());
    }

    private void readFromParcel(Parcel in) {
        value=in.readString();
        // valueOf throws IllegalArgumentException if the stored name is not a current ReqParams
        // constant.
        params=GoogleBusiness.ReqParams.valueOf(in.readString());
    }
}
