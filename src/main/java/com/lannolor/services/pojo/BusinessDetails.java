/*
 * Holds one business record and carries it between Android components as a Parcelable: name,
 * address, coordinates, rating, contact details, counts, flags, type tags, opening hours and an
 * attached SelectedEverywareBusinessDetails. Plain getters and setters read and write the fields
 * directly, and one boolean backs both the Everyware and the Google view of the record's source.
 * Parcelling runs in a fixed order: the ResponseStatus part first, then this class's ints, the
 * date as a string, doubles, float, strings, a four-flag boolean array, two lists and the nested
 * parcelable. readFromParcel must consume these in exactly that order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Extends ResponseStatus, so every instance also carries the inherited status fields, and its
 * parcel begins with them.
 */
public class BusinessDetails extends ResponseStatus implements Parcelable
{
    /**
     * String fields with an empty-string default read as empty rather than null on a new instance.
     * businessTitle, businessLocationServiceID, businessLogo, priceLevel, openTime and closeTime
     * have no default and start null.
     */
    private String                    businessName                     = "";
    private String                    businessAddress                  = "";
    private String                    businessTitle;
    private String                    businessGoogleReference          = "";
    private double                    businessLocationLongitude;
    private double                    businessLocationLatitude;
    private float                     businessRating                   = 0;
    private String                    businessLocationServiceID;
    private String                    businessLogo;
    private String                    businessPhoneNumber              = "";
    private String                    businessGoogleID                 = "";
    private String                    businessGooglePhotoReference     = "";
    private String                    businessWebsite                  = "";
    /**
     * Unlike businessTypes, this list starts null, so callers reading a freshly constructed
     * instance must check for null. After readFromParcel it holds a non-null list.
     */
    private ArrayList<OpeningHours>   openingHoursArrayList;
    private String                    businessState                    = "";
    private String                    businessZipCode                  = "";
    private String                    todayWorkingHours                = "";
    private String                    UniverseCategoryID               = "";
    private String                    businessCity                     = "";
    private String                    MoreInformation                  = "";
    /**
     * Starts as an empty list, and readFromParcel replaces it with a fresh list, so it is non-null
     * unless a caller passes null to setBusinessTypes.
     */
    private ArrayList<String>         businessTypes                    = new ArrayList<>();
    /**
     * Single flag behind isEverywareBusiness and isGoogleBusiness: true means Everyware and false
     * means Google. Since false is the default, a new instance reports as a Google business.
     */
    private boolean                   businessForEveryWare;
    private boolean                   businessSelected;
    private boolean                   IsBusinessInConsumerNetwork;
    private boolean                   Claimed;
    private String                    priceLevel;
    private String                    openTime;
    private String                    closeTime;
    private int                       businessID;
    private int                       businessReviewCount;
    private int                       businessSalesSiteID;
    private int                       businessAppointmentStatusID;
    private int                       businessAppointmentId;
    private SelectedEverywareBusinessDetails everywareBusinessDetails;
    private int                       CheckInCount;
    private int                       FriendsThatGoHereCount;
    private int                       DealCount                        = 0;
    /**
     * Parcelled as a string via Utils.getStringDate and restored with Utils.convertDate, so what
     * survives a round trip depends on the string form those helpers use.
     */
    private Date                      MaxCheckIn;
    private String                    PlaceAPIID                       = "";

    /**
     * Leaves every field at its declared default, for building a record in code rather than from a
     * Parcel.
     */
    public BusinessDetails() {}

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; CREATOR calls it.
     */
    public BusinessDetails(Parcel in)
    {
        // Must run first, because it consumes the ResponseStatus part that writeToParcel writes
        // before this class's fields.
        super(in);

        // Reads the remaining fields in the order they were written. Any mismatch shifts every
        // later read onto the wrong value.
        readFromParcel(in);
    }
    public String getBusinessName()
    {
        return businessName;
    }
    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }
    public String getBusinessAddress()
    {
        return businessAddress;
    }
    public void setBusinessAddress(String businessAddress)
    {
        this.businessAddress = businessAddress;
    }
    public String getBusinessTitle()
    {
        return businessTitle;
    }
    public void setBusinessTitle(String businessTitle)
    {
        this.businessTitle = businessTitle;
    }
    public String getBusinessGoogleReference()
    {
        return businessGoogleReference;
    }
    public void setBusinessGoogleReference(String businessGoogleReference)
    {
        this.businessGoogleReference = businessGoogleReference;
    }
    public double getBusinessLocationLongitude()
    {
        return businessLocationLongitude;
    }
    public void setBusinessLocationLongitude(double businessLocationLongitude)
    {
        this.businessLocationLongitude = businessLocationLongitude;
    }
    public double getBusinessLocationLatitude()
    {
        return businessLocationLatitude;
    }
    public void setBusinessLocationLatitude(double businessLocationLatitude)
    {
        this.businessLocationLatitude = businessLocationLatitude;
    }
    public int getBusinessSalesSiteID()
    {
        return businessSalesSiteID;
    }
    public String getBusinessLocationServiceID()
    {
        return businessLocationServiceID;
    }
    public void setBusinessLocationServiceID(String businessLocationServiceID)
    {
        this.businessLocationServiceID = businessLocationServiceID;
    }
    public void setBusinessSalesSiteID(int businessSalesSiteID)
    {
        this.businessSalesSiteID = businessSalesSiteID;
    }
    public int getBusinessAppointmentStatusID()
    {
        return businessAppointmentStatusID;
    }
    public void setBusinessAppointmentStatusID(int businessAppointmentStatusID)
    {
        this.businessAppointmentStatusID = businessAppointmentStatusID;
    }
    public int getBusinessAppointmentId()
    {
        return businessAppointmentId;
    }
    public void setBusinessAppointmentId(int businessAppointmentId)
    {
        this.businessAppointmentId = businessAppointmentId;
    }
    public int getBusinessID()
    {
        return businessID;
    }
    public void setBusinessID(int businessID)
    {
        this.businessID = businessID;
    }
    public String getBusinessGoogleID()
    {
        return businessGoogleID;
    }
    public void setBusinessGoogleID(String businessGoogleID)
    {
        this.businessGoogleID = businessGoogleID;
    }
    public float getBusinessRating()
    {
        return businessRating;
    }
    public void setBusinessRating(float businessRating)
    {
        this.businessRating = businessRating;
    }
    public String getBusinessLogo()
    {
        return businessLogo;
    }
    public void setBusinessLogo(String businessLogo)
    {
        this.businessLogo = businessLogo;
    }
    public String getBusinessPhoneNumber()
    {
        return businessPhoneNumber;
    }
    public void setBusinessPhoneNumber(String businessPhoneNumber)
    {
        this.businessPhoneNumber = businessPhoneNumber;
    }
    public String getBusinessWebsite()
    {
        return businessWebsite;
    }
    public void setBusinessWebsite(String businessWebsite)
    {
        this.businessWebsite = businessWebsite;
    }
    /**
     * Returns the stored list itself, so changes the caller makes to it alter this record.
     */
    public ArrayList<String> getBusinessTypes()
    {
        return businessTypes;
    }
    public void setBusinessTypes(ArrayList<String> businessTypes)
    {
        this.businessTypes = businessTypes;
    }
    /**
     * Returns the stored list itself, which is null until a setter or readFromParcel supplies one.
     */
    public ArrayList<OpeningHours> getOpeningHoursArrayList()
    {
        return openingHoursArrayList;
    }
    public void setOpeningHoursArrayList(ArrayList<OpeningHours> openingHoursArrayList)
    {
        this.openingHoursArrayList = openingHoursArrayList;
    }
    public String getBusinessGooglePhotoReference()
    {
        return businessGooglePhotoReference;
    }
    public void setBusinessGooglePhotoReference(String businessGooglePhotoReference)
    {
        this.businessGooglePhotoReference = businessGooglePhotoReference;
    }
    /**
     * Marks the record as Everyware, after which isGoogleBusiness returns false.
     */
    public void setBusinessAsEveryware() {
        businessForEveryWare = true;
    }
    /**
     * Clears the same flag, so a record is always exactly one of Everyware or Google.
     */
    public void setBusinessAsGoogle() {
        businessForEveryWare = false;
    }
    public boolean isEverywareBusiness() {
        return businessForEveryWare;
    }
    /**
     * Derived as the negation of businessForEveryWare rather than stored separately.
     */
    public boolean isGoogleBusiness() {
        return !businessForEveryWare;
    }
    public boolean isBusinessSelected()
    {
        return businessSelected;
    }
    public void setBusinessSelected(boolean businessSelected)
    {
        this.businessSelected = businessSelected;
    }
    public boolean isBusinessInConsumerNetwork()
    {
        return IsBusinessInConsumerNetwork;
    }
    public void setBusinessInConsumerNetwork(boolean isBusinessInConsumerNetwork)
    {
        IsBusinessInConsumerNetwork = isBusinessInConsumerNetwork;
    }
    public boolean isClaimed()
    {
        return Claimed;
    }
    public void setClaimed(boolean claimed)
    {
        Claimed = claimed;
    }
    public int getBusinessReviewCount()
    {
        return businessReviewCount;
    }
    public void setBusinessReviewCount(int businessReviewCount)
    {
        this.businessReviewCount = businessReviewCount;
    }
    public String getTodayWorkingHours()
    {
        return todayWorkingHours;
    }
    public void setTodayWorkingHours(String todayWorkingHours)
    {
        this.todayWorkingHours = todayWorkingHours;
    }
    public String getUniverseCategoryID()
    {
        return UniverseCategoryID;
    }
    public void setUniverseCategoryID(String universeCategoryID)
    {
        UniverseCategoryID = universeCategoryID;
    }
    public String getBusinessZipCode()
    {
        return businessZipCode;
    }
    public void setBusinessZipCode(String businessZipCode)
    {
        this.businessZipCode = businessZipCode;
    }
    public String getBusinessState()
    {
        return businessState;
    }
    public void setBusinessState(String businessState)
    {
        this.businessState = businessState;
    }
    public String getPriceLevel()
    {
        return priceLevel;
    }
    public void setPriceLevel(String priceLevel)
    {
        this.priceLevel = priceLevel;
    }
    public String getOpenTime()
    {
        return openTime;
    }
    public void setOpenTime(String openTime)
    {
        this.openTime = openTime;
    }
    public String getCloseTime()
    {
        return closeTime;
    }
    public void setCloseTime(String closeTime)
    {
        this.closeTime = closeTime;
    }
    public SelectedEverywareBusinessDetails getEverywareBusinessDetails()
    {
        return everywareBusinessDetails;
    }
    public void setEverywareBusinessDetails(
            SelectedEverywareBusinessDetails everywareBusinessDetails)
    {
        this.everywareBusinessDetails = everywareBusinessDetails;
    }
    public int getCheckInCount()
    {
        return CheckInCount;
    }
    public void setCheckInCount(int checkInCount)
    {
        CheckInCount = checkInCount;
    }
    public int getFriendsThatGoHereCount()
    {
        return FriendsThatGoHereCount;
    }
    public void setFriendsThatGoHereCount(int friendsThatGoHereCount)
    {
        FriendsThatGoHereCount = friendsThatGoHereCount;
    }
    public int getDealCount()
    {
        return DealCount;
    }
    public void setDealCount(int dealCount)
    {
        DealCount = dealCount;
    }
    public Date getMaxCheckIn()
    {
        return MaxCheckIn;
    }
    public void setMaxCheckIn(Date maxCheckIn)
    {
        MaxCheckIn = maxCheckIn;
    }
    public String getBusinessCity()
    {
        return businessCity;
    }
    public void setBusinessCity(String businessCity)
    {
        this.businessCity = businessCity;
    }
    public String getMoreInformation()
    {
        return MoreInformation;
    }
    public void setMoreInformation(String moreInformation)
    {
        MoreInformation = moreInformation;
    }
    public String getPlaceAPIID()
    {
        return PlaceAPIID;
    }
    public void setPlaceAPIID(String placeAPIID)
    {
        PlaceAPIID = placeAPIID;
    }

    /**
     * Returns 0, since none of the written values is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the ResponseStatus part, then this class's fields in a fixed order that
     * readFromParcel mirrors. Adding a field means adding it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(businessID);
        parcel.writeInt(businessReviewCount);
        parcel.writeInt(businessSalesSiteID);
        parcel.writeInt(businessAppointmentStatusID);
        parcel.writeInt(businessAppointmentId);
        parcel.writeInt(CheckInCount);
        parcel.writeInt(FriendsThatGoHereCount);
        parcel.writeInt(DealCount);
        // The Date is written as a string from Utils.getStringDate, in the slot right after the
        // eight ints.
        parcel.writeString(Utils.getStringDate(MaxCheckIn));
        parcel.writeDouble(businessLocationLongitude);
        parcel.writeDouble(businessLocationLatitude);
        parcel.writeFloat(businessRating);
        parcel.writeString(businessName);
        parcel.writeString(businessAddress);
        parcel.writeString(businessTitle);
        parcel.writeString(priceLevel);
        parcel.writeString(openTime);
        parcel.writeString(closeTime);
        parcel.writeString(businessLocationServiceID);
        parcel.writeString(businessLogo);
        parcel.writeString(businessPhoneNumber);
        parcel.writeString(businessGoogleID);
        parcel.writeString(businessGoogleReference);
        parcel.writeString(businessGooglePhotoReference);
        parcel.writeString(businessWebsite);
        parcel.writeString(businessState);
        parcel.writeString(businessZipCode);
        parcel.writeString(todayWorkingHours);
        parcel.writeString(UniverseCategoryID);
        parcel.writeString(businessCity);
        parcel.writeString(MoreInformation);
        parcel.writeString(PlaceAPIID);
        
        // The four flags go into one array in the order Everyware, selected, in consumer network,
        // claimed. readFromParcel reads them back as indexes 0 to 3 in that same order.
        parcel.writeBooleanArray(new
               boolean[] {businessForEveryWare,
                businessSelected,
                IsBusinessInConsumerNetwork,
                Claimed});

        // writeList passes each element through Parcel's generic value writer, so every
        // OpeningHours entry must be a type Parcel can write, such as a Parcelable.
        parcel.writeList(businessTypes);
        parcel.writeList(openingHoursArrayList);
        // Written last. A null everywareBusinessDetails is written as a null marker and comes back
        // as null.
        parcel.writeParcelable(everywareBusinessDetails, flags);
    }

    /**
     * Reads this class's part of the Parcel after the superclass constructor has consumed its own,
     * matching writeToParcel value for value: eight ints, date string, two doubles, float, twenty
     * strings, flags, two lists, nested parcelable.
     */
    private void readFromParcel(Parcel in)
    {
        businessID = in.readInt();
        businessReviewCount = in.readInt();
        businessSalesSiteID = in.readInt();
        businessAppointmentStatusID = in.readInt();
        businessAppointmentId = in.readInt();
        CheckInCount = in.readInt();
        FriendsThatGoHereCount = in.readInt();
        DealCount = in.readInt();
        // Reads the date string from the ninth slot and turns it back into a Date with
        // Utils.convertDate.
        MaxCheckIn = Utils.convertDate(in.readString());
        businessLocationLongitude = in.readDouble();
        businessLocationLatitude = in.readDouble();
        businessRating = in.readFloat();
        // Strings written as null come back null here, replacing the empty-string field defaults.
        businessName = in.readString();
        businessAddress = in.readString();
        businessTitle = in.readString();
        priceLevel = in.readString();
        openTime = in.readString();
        closeTime = in.readString();
        businessLocationServiceID = in.readString();
        businessLogo = in.readString();
        businessPhoneNumber = in.readString();
        businessGoogleID = in.readString();
        businessGoogleReference = in.readString();
        businessGooglePhotoReference = in.readString();
        businessWebsite = in.readString();
        businessState = in.readString();
        businessZipCode = in.readString();
        todayWorkingHours = in.readString();
        UniverseCategoryID = in.readString();
        businessCity = in.readString();
        MoreInformation = in.readString();
        PlaceAPIID = in.readString();

        // Sized to four because readBooleanArray requires the array length to match the length
        // written, and throws on any other size.
        boolean myBoolean[] = new boolean[4];
        in.readBooleanArray(myBoolean);
        businessForEveryWare = myBoolean[0];
        businessSelected = myBoolean[1];
        IsBusinessInConsumerNetwork = myBoolean[2];
        Claimed = myBoolean[3];

        // A fresh list is filled and then assigned, so businessTypes is non-null after reading.
        ArrayList<String> tempList = new ArrayList<>();
        // The class loader is what readList uses to resolve any Parcelable elements it meets.
        in.readList(tempList, getClass().getClassLoader());
        businessTypes = tempList;

        // Same pattern for opening hours, so openingHoursArrayList is non-null after reading.
        ArrayList<OpeningHours> hoursList = new ArrayList<>();
        in.readList(hoursList, getClass().getClassLoader());
        openingHoursArrayList = hoursList;

        // Uses this class's loader to find the nested type's CREATOR; a null marker yields null.
        everywareBusinessDetails = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild a BusinessDetails from a
     * Parcel, including when it is nested inside another parcel.
     */
    public static final Creator<BusinessDetails> CREATOR = new Creator<BusinessDetails>()
    {

        @Override
        public BusinessDetails createFromParcel(Parcel in)
        {
            return new BusinessDetails(in);
        }

        // Supplies typed arrays when Parcel reads an array of these; the entries start null.
        @Override
        public BusinessDetails[] newArray(int size)
        {
            return new BusinessDetails[size];
        }
    };
}
