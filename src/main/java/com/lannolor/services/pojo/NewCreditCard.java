/*
 * Holds the six text fields of a card entry and moves them between Android components as one
 * parcelled string array; CREATOR rebuilds a card through the Parcel constructor, which unpacks
 * that array by position.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A credit card the consumer enters, sent with SaveCreditCard.
 */
public class NewCreditCard implements Parcelable {
	/**
	 * All six fields start as "", so a card built with the no-argument constructor writes empty
	 * strings rather than nulls.
	 */
	private String cardType = "", cardNumber = "", expirationDate = "", cardHolderName = "", cvv = "", zip = "";

	public NewCreditCard() {
	}

	public NewCreditCard(Parcel in) {
		// Positions follow the write order: type, number, expiration, holder name, cvv, zip. An
		// array shorter than six throws ArrayIndexOutOfBoundsException.
		String[] s = in.createStringArray();
		cardType = s[0]; cardNumber = s[1]; expirationDate = s[2]; cardHolderName = s[3]; cvv = s[4]; zip = s[5];
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Adding a field means extending this array and the constructor's index reads together.
		parcel.writeStringArray(new String[]{cardType, cardNumber, expirationDate, cardHolderName, cvv, zip});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCardType() { return cardType; }
	public void setCardType(String cardType) { this.cardType = cardType; }
	public String getCardNumber() { return cardNumber; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public String getExpirationDate() { return expirationDate; }
	public void setExpirationDate(String expirationDate) { this.expirationDate = expirationDate; }
	public String getCardHolderName() { return cardHolderName; }
	public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
	public String getCvv() { return cvv; }
	public void setCvv(String cvv) { this.cvv = cvv; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }

	public static final Creator<NewCreditCard> CREATOR = new Creator<NewCreditCard>() {
		public NewCreditCard createFromParcel(Parcel in) {
			return new NewCreditCard(in);
		}

		public NewCreditCard[] newArray(int size) {
			return new NewCreditCard[size];
		}
	};
}
