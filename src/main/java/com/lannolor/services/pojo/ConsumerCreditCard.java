/*
 * Holds one stored card entry for a consumer profile and passes it across Android Parcels, on top
 * of ResponseStatus. The entry covers payment type and profile IDs, expiry month and year, a
 * default flag, card type, EVOSnapToken, masked number, holder name and date added. writeToParcel
 * writes the superclass part, then four ints, the flag as a one-element boolean array, four
 * strings and the date as a string. readFromParcel, called after super(in), reads the same
 * sequence back, so any change on one side needs the matching change at the same position on the
 * other.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.utils.Utils;

import java.util.Date;

public class ConsumerCreditCard extends ResponseStatus implements Parcelable {
    private int consumerPaymentTypeID;
    private int consumerProfileID;
    private int CCExpMonth;
    private int CCExpYear;

    private String cardType;
    private String EVOSnapToken;
    private String CCMaskedNumber;
    private String cardHolderName;
    private boolean setAsDefault;

    /**
     * Sent through Parcels as a string rather than as a Date.
     */
    private Date dateAdded;

    /**
     * Leaves every field at its Java default: zero ints, false flag, null strings and date.
     */
    public ConsumerCreditCard(){}

    /**
     * super(in) consumes the ResponseStatus part first, since writeToParcel writes it before this
     * class's fields.
     */
    public ConsumerCreditCard(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    public int getConsumerPaymentTypeID() {
        return consumerPaymentTypeID;
    }

    public void setConsumerPaymentTypeID(int consumerPaymentTypeID) {
        this.consumerPaymentTypeID = consumerPaymentTypeID;
    }

    public int getConsumerProfileID() {
        return consumerProfileID;
    }

    public void setConsumerProfileID(int consumerProfileID) {
        this.consumerProfileID = consumerProfileID;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getEVOSnapToken() {
        return EVOSnapToken;
    }

    public void setEVOSnapToken(String EVOSnapToken) {
        this.EVOSnapToken = EVOSnapToken;
    }

    public String getCCMaskedNumber() {
        return CCMaskedNumber;
    }

    public void setCCMaskedNumber(String CCMaskedNumber) {
        this.CCMaskedNumber = CCMaskedNumber;
    }

    public int getCCExpMonth() {
        return CCExpMonth;
    }

    public void setCCExpMonth(int CCExpMonth) {
        this.CCExpMonth = CCExpMonth;
    }

    public int getCCExpYear() {
        return CCExpYear;
    }

    public void setCCExpYear(int CCExpYear) {
        this.CCExpYear = CCExpYear;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isSetAsDefault() {
        return setAsDefault;
    }

    public void setSetAsDefault(boolean setAsDefault) {
        this.setAsDefault = setAsDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeInt(consumerPaymentTypeID);
        parcel.writeInt(consumerProfileID);
        parcel.writeInt(CCExpMonth);
        parcel.writeInt(CCExpYear);
        // The single flag is written as a one-element array right after the ints, so
        // readFromParcel reads it at that same point.
        parcel.writeBooleanArray(new
                boolean[] {setAsDefault});

        parcel.writeString(cardType);
        parcel.writeString(EVOSnapToken);
        parcel.writeString(CCMaskedNumber);
        parcel.writeString(cardHolderName);
        // Utils.getStringDate turns the Date into the string that readFromParcel later hands to
        // Utils.convertDate.
        parcel.writeString(Utils.getStringDate(dateAdded));
    }

    /**
     * Mirrors writeToParcel value for value: four ints, the flag array, four strings, then the
     * date string.
     */
    private void readFromParcel(Parcel in) {

        consumerPaymentTypeID = in.readInt();
        consumerProfileID = in.readInt();
        CCExpMonth = in.readInt();
        CCExpYear = in.readInt();

        // Length one to match the array written, since readBooleanArray rejects any other length.
        boolean myBoolean[] = new boolean[1];
        in.readBooleanArray(myBoolean);
        setAsDefault = myBoolean[0];

        // Strings written as null come back null.
        cardType = in.readString();
        EVOSnapToken = in.readString();
        CCMaskedNumber = in.readString();
        cardHolderName = in.readString();
        dateAdded = Utils.convertDate(in.readString());
    }

    /**
     * Public static field Android requires for rebuilding instances; createFromParcel simply calls
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ConsumerCreditCard> CREATOR =
            new Parcelable.Creator<ConsumerCreditCard>() {

                public ConsumerCreditCard createFromParcel(Parcel in) {
                    return new ConsumerCreditCard(in);
                }

                // Supplies typed arrays when Parcel reads an array of these; the entries start
                // null.
                public ConsumerCreditCard[] newArray(int size) {
                    return new ConsumerCreditCard[size];
                }
            };
}
