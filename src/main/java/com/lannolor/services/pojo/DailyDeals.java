/*
 * Holds one deal or coupon record layered on BusinessDetails and parcels it for passing between
 * Android components. The record holds ids, coupon and deal text, prices and savings as strings,
 * location, check-in counts, display flags, and start and end dates. writeToParcel lets the
 * superclass write first and then appends this class's fields. The Parcel constructor calls
 * super(in) and then readFromParcel, which reads the same sequence: four ints, twenty-one strings,
 * a four-element boolean array and two date strings. getBusinessName and setBusinessName are
 * overridden to use the businessName field declared here.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.utils.Utils;

import java.util.Date;

public class DailyDeals extends BusinessDetails implements Parcelable {

	private int dealID; // to uniquely identify the deal
	private int couponID;
	private String couponGUID;
	private String couponImageSrc;
	private String dealSubject;
	private String dealDetails;
	/**
	 * The dates are parcelled last, as strings made by Utils.getStringDate and parsed back by
	 * Utils.convertDate.
	 */
	private Date dealStartDate;
	private Date dealEndDate;
	private String dealType;
	/**
	 * This class's own name field; the overridden getter and setter below read and write it, and
	 * it is parcelled with this class's strings.
	 */
	private String businessName;
	private String dealImage;
	private String couponCode;
	private String couponImage;
	private String dealTerms;
	private String url;
	private String dealHighlights;
	/**
	 * Prices and savings are kept as strings and passed through unchanged; nothing here parses or
	 * computes them.
	 */
	private String originalPrice;
	private String salePrice;
	private String savingsPercentage;
	private String savingsAmount;
	private boolean showPaymentView;
	private boolean ShowPricing;
	private String duration;
	private String dealAdditionalTerms;
	private String City;
	private String State;
	private String StateCode;
	/**
	 * The check-in counts default to 0 and are parcelled straight after couponID.
	 */
	private int CurrentCheckInCount;
	private int TotalCheckInCount;
	private boolean IsConsumerRedeemable;
	private boolean ShowCheckIns;

	/**
	 * Leaves every reference field null, every int 0 and every flag false until setters run.
	 */
	public DailyDeals() {

	}

	/**
	 * super(in) consumes the BusinessDetails part of the parcel first, so readFromParcel starts
	 * exactly where this class's writes began.
	 */
	public DailyDeals(Parcel in) {
		super(in);
		readFromParcel(in);
	}

	public int getDealID() {
		return dealID;
	}

	public void setDealID(int dealID) {
		this.dealID = dealID;
	}

	public int getCouponID() {
		return couponID;
	}

	public void setCouponID(int couponID) {
		this.couponID = couponID;
	}

	public String getCouponGUID() {
		return couponGUID;
	}

	public void setCouponGUID(String couponGUID) {
		this.couponGUID = couponGUID;
	}

	public String getCouponImageSrc() {
		return couponImageSrc;
	}

	public void setCouponImageSrc(String couponImageSrc) {
		this.couponImageSrc = couponImageSrc;
	}

	public String getDealSubject() {
		return dealSubject;
	}

	public void setDealSubject(String dealSubject) {
		this.dealSubject = dealSubject;
	}

	public String getDealDetails() {
		return dealDetails;
	}

	public void setDealDetails(String dealDetails) {
		this.dealDetails = dealDetails;
	}

	public Date getDealStartDate() {
		return dealStartDate;
	}

	public void setDealStartDate(Date dealStartDate) {
		this.dealStartDate = dealStartDate;
	}

	public Date getDealEndDate() {
		return dealEndDate;
	}

	public void setDealEndDate(Date dealEndDate) {
		this.dealEndDate = dealEndDate;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	/**
	 * Overrides the BusinessDetails accessor so any caller, including code written against the
	 * superclass type, gets this class's businessName field.
	 */
	@Override
	public String getBusinessName() {
		return businessName;
	}

	@Override
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getDealImage() {
		return dealImage;
	}

	public void setDealImage(String dealImage) {
		this.dealImage = dealImage;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponImage() {
		return couponImage;
	}

	public void setCouponImage(String couponImage) {
		this.couponImage = couponImage;
	}

	public String getDealTerms() {
		return dealTerms;
	}

	public void setDealTerms(String dealTerms) {
		this.dealTerms = dealTerms;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDealHighlights() {
		return dealHighlights;
	}

	public void setDealHighlights(String dealHighlights) {
		this.dealHighlights = dealHighlights;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getSavingsPercentage() {
		return savingsPercentage;
	}

	public void setSavingsPercentage(String savingsPercentage) {
		this.savingsPercentage = savingsPercentage;
	}

	public String getSavingsAmount() {
		return savingsAmount;
	}

	public void setSavingsAmount(String savingsAmount) {
		this.savingsAmount = savingsAmount;
	}

	public boolean isShowPaymentView() {
		return showPaymentView;
	}

	public void setShowPaymentView(boolean showPaymentView) {
		this.showPaymentView = showPaymentView;
	}

	public boolean isShowPricing() {
		return ShowPricing;
	}

	public void setShowPricing(boolean showPricing) {
		ShowPricing = showPricing;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDealAdditionalTerms() {
		return dealAdditionalTerms;
	}

	public void setDealAdditionalTerms(String dealAdditionalTerms) {
		this.dealAdditionalTerms = dealAdditionalTerms;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getStateCode() {
		return StateCode;
	}

	public void setStateCode(String stateCode) {
		StateCode = stateCode;
	}

	public int getCurrentCheckInCount() {
		return CurrentCheckInCount;
	}

	public void setCurrentCheckInCount(int currentCheckInCount) {
		CurrentCheckInCount = currentCheckInCount;
	}

	public int getTotalCheckInCount() {
		return TotalCheckInCount;
	}

	public void setTotalCheckInCount(int totalCheckInCount) {
		TotalCheckInCount = totalCheckInCount;
	}

	public boolean isConsumerRedeemable() {
		return IsConsumerRedeemable;
	}

	public void setConsumerRedeemable(boolean isConsumerRedeemable) {
		IsConsumerRedeemable = isConsumerRedeemable;
	}

	public boolean isShowCheckIns() {
		return ShowCheckIns;
	}

	public void setShowCheckIns(boolean showCheckIns) {
		ShowCheckIns = showCheckIns;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Calling super.writeToParcel first is what lets the constructor call super(in) before
	 * readFromParcel; swapping the order on either side would misalign every field.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeInt(dealID);
		parcel.writeInt(couponID);
		// The counts are written right after the ids, not where they are declared, so
		// readFromParcel reads them third and fourth.
		parcel.writeInt(CurrentCheckInCount);
		parcel.writeInt(TotalCheckInCount);
		parcel.writeString(couponGUID);
		parcel.writeString(couponImageSrc);
		parcel.writeString(dealSubject);
		parcel.writeString(dealDetails);
		parcel.writeString(dealType);
		parcel.writeString(businessName);
		parcel.writeString(dealImage);
		parcel.writeString(couponCode);
		parcel.writeString(couponImage);
		parcel.writeString(dealTerms);
		parcel.writeString(url);
		parcel.writeString(dealHighlights);
		parcel.writeString(originalPrice);
		parcel.writeString(salePrice);
		parcel.writeString(savingsPercentage);
		parcel.writeString(savingsAmount);
		parcel.writeString(duration);
		parcel.writeString(dealAdditionalTerms);
		parcel.writeString(City);
		parcel.writeString(State);
		parcel.writeString(StateCode);

		// The four flags go in one array: index 0 is showPaymentView, 1 is ShowPricing, 2 is
		// IsConsumerRedeemable and 3 is ShowCheckIns.
		parcel.writeBooleanArray(new boolean[] { showPaymentView, ShowPricing,
				IsConsumerRedeemable, ShowCheckIns });

		// Start date then end date, each as a string; they are the final two values in the parcel.
		parcel.writeString(Utils.getStringDate(dealStartDate));
		parcel.writeString(Utils.getStringDate(dealEndDate));
	}

	/**
	 * Reads in write order; for example, the fifth readString after the ints is dealType and the
	 * twenty-first is StateCode.
	 */
	private void readFromParcel(Parcel in) {

		dealID = in.readInt();
		couponID = in.readInt();
		CurrentCheckInCount = in.readInt();
		TotalCheckInCount = in.readInt();
		couponGUID = in.readString();
		couponImageSrc = in.readString();
		dealSubject = in.readString();
		dealDetails = in.readString();
		dealType = in.readString();
		businessName = in.readString();
		dealImage = in.readString();
		couponCode = in.readString();
		couponImage = in.readString();
		dealTerms = in.readString();
		url = in.readString();
		dealHighlights = in.readString();
		originalPrice = in.readString();
		salePrice = in.readString();
		savingsPercentage = in.readString();
		savingsAmount = in.readString();
		duration = in.readString();
		dealAdditionalTerms = in.readString();
		City = in.readString();
		State = in.readString();
		StateCode = in.readString();

		// Must be length four to match the array written; readBooleanArray rejects a different
		// length.
		boolean[] myBoolean = new boolean[4];
		in.readBooleanArray(myBoolean);
		showPaymentView = myBoolean[0];
		ShowPricing = myBoolean[1];
		IsConsumerRedeemable = myBoolean[2];
		ShowCheckIns = myBoolean[3];

		dealStartDate = Utils.convertDate(in.readString());
		dealEndDate = Utils.convertDate(in.readString());
	}

	/**
	 * Android finds this public static CREATOR by name when unparcelling; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<DailyDeals> CREATOR = new Parcelable.Creator<DailyDeals>() {
		public DailyDeals createFromParcel(Parcel in) {
			return new DailyDeals(in);
		}

		public DailyDeals[] newArray(int size) {
			return new DailyDeals[size];
		}
	};
}
