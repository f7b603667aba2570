/*
 * Holds one category entry with its ID, name, sort order, business and deal counts, a visible port
 * count and a selection flag. It writes these to a parcel after the fields of ResponseStatus. The
 * Parcel constructor reads the parent part through super(in) and then this class's seven fields,
 * in the order writeToParcel writes them. CREATOR rebuilds instances from a parcel. A separate int
 * constructor fills in sample values derived from one number.
 */
package com.lannolor.services.universe_pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.pojo.ResponseStatus;

public class UniverseCategories extends ResponseStatus implements Parcelable {

    private int UniverseCategoryID;
    private String CategoryName;
    private int SortOrder;
    private int BusinessCount;
    private int DealCount;
    /**
     * Part of the parcel as a one-element boolean array, so the selection survives a round trip
     * through a parcel.
     */
    private boolean isCategorySelected;
    private int visiblePortCount;

    public UniverseCategories(){

    }

    /**
     * The parent part must be read first because writeToParcel calls super.writeToParcel before
     * writing this class's fields.
     */
    public UniverseCategories(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    /**
     * Derives every set value from one number; for example, state 3 gives ID 3, name "Business
     * Name 3", SortOrder 3 and BusinessCount 9, while DealCount and visiblePortCount stay 0 and
     * the flag stays false.
     */
    public UniverseCategories(int state) {
        UniverseCategoryID = state;
        CategoryName = "Business Name "+state;
        SortOrder = state;
        BusinessCount = state*3;
    }

    public int getUniverseCategoryID() {
        return UniverseCategoryID;
    }

    public void setUniverseCategoryID(int universeCategoryID) {
        UniverseCategoryID = universeCategoryID;
    }
    
    public int getVisiblePortCount() {
		return visiblePortCount;
	}
    
    public void setVisiblePortCount(int visiblePortCount) {
		this.visiblePortCount = visiblePortCount;
	}

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(int sortOrder) {
        SortOrder = sortOrder;
    }

    public int getBusinessCount() {
        return BusinessCount;
    }

    public void setBusinessCount(int businessCount) {
        BusinessCount = businessCount;
    }

    public int getDealCount() {
        return DealCount;
    }

    public void setDealCount(int dealCount) {
        DealCount = dealCount;
    }

    public boolean isCategorySelected() {
        return isCategorySelected;
    }

    public void setCategorySelected(boolean isCategorySelected) {
        this.isCategorySelected = isCategorySelected;
    }

    /**
     * Must mirror writeToParcel exactly: an int ID, the name string, four ints (sort order,
     * business count, deal count, visible port count), then the flag array.
     */
    private void readFromParcel(Parcel parcel) {
        UniverseCategoryID = parcel.readInt();
        CategoryName = parcel.readString();
        SortOrder = parcel.readInt();
        BusinessCount = parcel.readInt();
        DealCount = parcel.readInt();
        visiblePortCount = parcel.readInt();
        // A length of 1 matches the single flag that was written; any other length would make
        // readBooleanArray fail.
        boolean[] myBoolean = new boolean[1];
        parcel.readBooleanArray(myBoolean);
        isCategorySelected=myBoolean[0];

    }
    public static final Parcelable.Creator<UniverseCategories> CREATOR = new Parcelable.Creator<UniverseCategories>() {
        public UniverseCategories createFromParcel(Parcel in) {
            return new UniverseCategories(in);
        }

        public UniverseCategories[] newArray(int size) {
            return new UniverseCategories[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor reads them with super(in) before
        // readFromParcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(UniverseCategoryID);
        dest.writeString(CategoryName);
        dest.writeInt(SortOrder);
        dest.writeInt(BusinessCount);
        dest.writeInt(DealCount);
        dest.writeInt(visiblePortCount);
        // The single flag is wrapped in a one-element array so it matches the array that
        // readFromParcel expects.
        dest.writeBooleanArray(new boolean[]{isCategorySelected});
    }
}
