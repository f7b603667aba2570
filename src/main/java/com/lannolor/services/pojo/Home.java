/*
 * Holds one home-screen category entry on top of ResponseStatus and parcels it for passing between
 * Android components. The entry holds an id, display and Google category names, search text, an
 * image name, a display order and a search flag. writeToParcel writes the superclass data first
 * and then this class's values. The Parcel constructor calls super(in) before readFromParcel, so
 * both sides walk the same sequence.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/************************************************************************************************************************************************
 * Read category information from service call
 * 
 ***********************************************************************************************************************************************/
public class Home extends ResponseStatus implements Parcelable {

	private int HomeScreenCategoryID;
	private String CategoryName;
	private String SearchText;
	private String ImageName;
	private int DisplayOrder;
	private boolean allowSearch;
	private String googleCategoryName;

	public Home() {

	}

	public Home(Parcel in) {
		// Consumes the ResponseStatus part first; readFromParcel then starts at
		// HomeScreenCategoryID.
		super(in);
		readFromParcel(in);
	}

	public int getHomeScreenCategoryID() {
		return HomeScreenCategoryID;
	}

	public void setHomeScreenCategoryID(int homeScreenCategoryID) {
		HomeScreenCategoryID = homeScreenCategoryID;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getSearchText() {
		return SearchText;
	}

	public void setSearchText(String searchText) {
		SearchText = searchText;
	}

	public String getImageName() {
		return ImageName;
	}

	public void setImageName(String imageName) {
		ImageName = imageName;
	}

	public int getDisplayOrder() {
		return DisplayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		DisplayOrder = displayOrder;
	}

	public boolean isAllowSearch() {
		return allowSearch;
	}

	public void setAllowSearch(boolean allowSearch) {
		this.allowSearch = allowSearch;
	}

	public String getGoogleCategoryName() {
		return googleCategoryName;
	}

	public void setGoogleCategoryName(String googleCategoryName) {
		this.googleCategoryName = googleCategoryName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeInt(HomeScreenCategoryID);
		parcel.writeString(CategoryName);
		// googleCategoryName is written second among the strings, straight after CategoryName, so
		// readFromParcel reads it before SearchText.
		parcel.writeString(googleCategoryName);
		parcel.writeString(SearchText);
		parcel.writeString(ImageName);
		parcel.writeInt(DisplayOrder);
		// The single flag goes through a one-element boolean array, so the reader must allocate
		// exactly one slot.
		parcel.writeBooleanArray(new boolean[] { allowSearch });
	}

	private void readFromParcel(Parcel in) {
		HomeScreenCategoryID = in.readInt();
		CategoryName = in.readString();
		googleCategoryName = in.readString();
		SearchText = in.readString();
		ImageName = in.readString();
		DisplayOrder = in.readInt();

		boolean[] myBooleanArr = new boolean[1];
		in.readBooleanArray(myBooleanArr);
		allowSearch = myBooleanArr[0];
	}

	/**
	 * Android finds this public static field by name to rebuild Home objects and arrays.
	 */
	public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
		public Home createFromParcel(Parcel in) {
			return new Home(in);
		}

		public Home[] newArray(int size) {
			return new Home[size];
		}
	};
}
