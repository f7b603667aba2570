/*
 * Holds one consumer-experience record (business, Google, category and sharing fields with plain
 * getters and setters) and carries it between Android components as a Parcelable. writeToParcel
 * writes the seven strings and then the seven ints. The Parcel constructor rebuilds an object by
 * reading them back through readFromSelectBusinessDetailsParcel in that same order. CREATOR is the
 * entry point Android uses to unparcel, and it delegates to that constructor.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/************************************************************************************************************************************************
 * This class is used for getting consumer experience data from the server.
 * 
 ***********************************************************************************************************************************************/
public class ConsumerExperience extends ResponseStatus implements Parcelable {

	private String businessName;
	private String GoogleID;
	private String GoogleReference;
	private String OverrideLogo;
	private String Comments;
	private String SharedBy;
	private String CategoryName;
	/**
	 * The int ids default to 0 when never set, and 0 is what gets parcelled in that case.
	 */
	private int SalesSiteID;
	private int BusinessID;
	private int PendingConsumerExperienceID;
	private int BusinessLocationServiceID;
	private int SalesSiteSharedID;
	private int SharedUniverseCategoryID;
	private int UniverseCategoryID;

	/**
	 * Restores an instance from a parcel produced by writeToParcel; the parcel must be positioned
	 * at the first string this class wrote.
	 */
	public ConsumerExperience(Parcel in) {
		readFromSelectBusinessDetailsParcel(in);
	}

	/**
	 * Leaves every String null and every int 0 until setters are called.
	 */
	public ConsumerExperience() {

	}

	public int getSalesSiteID() {
		return SalesSiteID;
	}

	public void setSalesSiteID(int salesSiteID) {
		SalesSiteID = salesSiteID;
	}

	public int getBusinessID() {
		return BusinessID;
	}

	public void setBusinessID(int businessID) {
		BusinessID = businessID;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String name) {
		businessName = name;
	}

	public String getGoogleID() {
		return GoogleID;
	}

	public void setGoogleID(String googleID) {
		GoogleID = googleID;
	}

	public String getGoogleReference() {
		return GoogleReference;
	}

	public void setGoogleReference(String googleReference) {
		GoogleReference = googleReference;
	}

	public String getOverrideLogo() {
		return OverrideLogo;
	}

	public void setOverrideLogo(String overrideLogo) {
		OverrideLogo = overrideLogo;
	}

	public String getSharedBy() {
		return SharedBy;
	}

	public void setSharedBy(String sharedBy) {
		SharedBy = sharedBy;
	}

	public int getPendingConsumerExperienceID() {
		return PendingConsumerExperienceID;
	}

	public void setPendingConsumerExperienceID(int pendingConsumerExperienceID) {
		PendingConsumerExperienceID = pendingConsumerExperienceID;
	}

	public int getBusinessLocationServiceID() {
		return BusinessLocationServiceID;
	}

	public void setBusinessLocationServiceID(int businessLocationServiceID) {
		BusinessLocationServiceID = businessLocationServiceID;
	}

	public int getSalesSiteSharedID() {
		return SalesSiteSharedID;
	}

	public void setSalesSiteSharedID(int salesSiteSharedID) {
		SalesSiteSharedID = salesSiteSharedID;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public int getSharedUniverseCategoryID() {
		return SharedUniverseCategoryID;
	}

	public void setSharedUniverseCategoryID(int sharedUniverseCategoryID) {
		SharedUniverseCategoryID = sharedUniverseCategoryID;
	}

	public int getUniverseCategoryID() {
		return UniverseCategoryID;
	}

	public void setUniverseCategoryID(int universeCategoryID) {
		UniverseCategoryID = universeCategoryID;
	}

	@Override
	public int describeContents() {
		// Returning 0 tells Android the parcel holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * Strings go first, in declaration order, then ints; writeString accepts null, and readString
	 * returns it as null.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(businessName);
		parcel.writeString(GoogleID);
		parcel.writeString(GoogleReference);
		parcel.writeString(OverrideLogo);
		parcel.writeString(Comments);
		parcel.writeString(SharedBy);
		parcel.writeString(CategoryName);

		// Any new field must be written here and read at the matching position in
		// readFromSelectBusinessDetailsParcel, or every field after it is read from the wrong
		// slot.
		parcel.writeInt(SalesSiteID);
		parcel.writeInt(BusinessID);
		parcel.writeInt(PendingConsumerExperienceID);
		parcel.writeInt(BusinessLocationServiceID);
		parcel.writeInt(SalesSiteSharedID);
		parcel.writeInt(SharedUniverseCategoryID);
		parcel.writeInt(UniverseCategoryID);
	}

	/**
	 * Mirrors writeToParcel exactly: for example, the third readString returns what was written
	 * from GoogleReference, and the first readInt returns SalesSiteID.
	 */
	private void readFromSelectBusinessDetailsParcel(Parcel in) {
		businessName = in.readString();
		GoogleID = in.readString();
		GoogleReference = in.readString();
		OverrideLogo = in.readString();
		Comments = in.readString();
		SharedBy = in.readString();
		CategoryName = in.readString();

		SalesSiteID = in.readInt();
		BusinessID = in.readInt();
		PendingConsumerExperienceID = in.readInt();
		BusinessLocationServiceID = in.readInt();
		SalesSiteSharedID = in.readInt();
		SharedUniverseCategoryID = in.readInt();
		UniverseCategoryID = in.readInt();
	}

	/**
	 * Android looks up this public static field by name to rebuild objects and arrays from
	 * parcels.
	 */
	public static final Parcelable.Creator<ConsumerExperience> CREATOR = new Parcelable.Creator<ConsumerExperience>() {
		public ConsumerExperience createFromParcel(Parcel in) {
			return new ConsumerExperience(in);
		}

		// Returns an array of null slots of the requested size, used when a typed array is
		// unparcelled.
		public ConsumerExperience[] newArray(int size) {
			return new ConsumerExperience[size];
		}
	};
}
