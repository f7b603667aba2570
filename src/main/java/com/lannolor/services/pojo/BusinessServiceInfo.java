/*
 * Describes one bookable service: its ID, description, cost, duration, active flag and its staff
 * members. It builds on AddApptCommonData, which holds the service name. The name accessors pass
 * through to the inherited getName and setName instead of keeping a field here. Parcelling writes
 * the superclass part, four strings, a one-element boolean array and the staff list, and the
 * Parcel constructor reads them back in that order after super(in).
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BusinessServiceInfo extends AddApptCommonData implements Parcelable
{
    private String businessServiceID;
    private String businessServiceDescription;
    private String cost;
    private String duration;
    private boolean active;

    /**
     * Null until set; after reading from a Parcel it is a fresh, non-null list.
     */
    private ArrayList<StaffMemberInfo> staffMembersInfo;

    public BusinessServiceInfo(){}

    public BusinessServiceInfo(Parcel in)
    {
        super(in);
        readFromParcel(in);
    }

    public String getBusinessServiceID()
    {
        return businessServiceID;
    }

    public void setBusinessServiceID(String businessServiceID)
    {
        this.businessServiceID = businessServiceID;
    }

    /**
     * Has no field of its own, since the service name is the inherited name. setName and
     * setBusinessServiceName therefore change the same value.
     */
    public String getBusinessServiceName()
    {
        return getName();
    }

    public void setBusinessServiceName(String businessServiceName)
    {
        setName(businessServiceName);
    }

    public String getBusinessServiceDescription()
    {
        return businessServiceDescription;
    }

    public void setBusinessServiceDescription(String businessServiceDescription)
    {
        this.businessServiceDescription = businessServiceDescription;
    }

    public String getCost()
    {
        return cost;
    }

    public void setCost(String cost)
    {
        this.cost = cost;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    /**
     * getActive and isActive both read the same field.
     */
    public boolean getActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    public ArrayList<StaffMemberInfo> getStaffMembersInfo()
    {
        return staffMembersInfo;
    }

    public void setStaffMembersInfo(ArrayList<StaffMemberInfo> staffMembersInfo)
    {
        this.staffMembersInfo = staffMembersInfo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        parcel.writeString(businessServiceID);
        parcel.writeString(businessServiceDescription);
        parcel.writeString(cost);
        parcel.writeString(duration);
        // The flag travels as a one-element boolean array, so readFromParcel must size its array
        // to one or readBooleanArray throws.
        parcel.writeBooleanArray(new
                boolean[] {active});
        // Each StaffMemberInfo element goes through Parcel's generic value writer, so it must be a
        // type Parcel can write.
        parcel.writeList(staffMembersInfo);
    }

    /**
     * Reads back in write order: four strings, the flag array, then the staff list.
     */
    private void readFromParcel(Parcel in)
    {
        businessServiceID = in.readString();
        businessServiceDescription = in.readString();
        cost = in.readString();
        duration = in.readString();

        boolean myBoolean[] = new boolean[1];
        in.readBooleanArray(myBoolean);
        active = myBoolean[0];

        ArrayList<StaffMemberInfo> tempList = new ArrayList<>();
        // The class loader lets readList rebuild the StaffMemberInfo elements.
        in.readList(tempList, getClass().getClassLoader());
        staffMembersInfo = tempList;
    }

    /**
     * Public static field Android requires to rebuild instances from a Parcel; createFromParcel
     * calls the Parcel constructor.
     */
    public static final Parcelable.Creator<BusinessServiceInfo> CREATOR =
            new Parcelable.Creator<BusinessServiceInfo>()
            {

                @Override
                public BusinessServiceInfo createFromParcel(Parcel in)
                {
                    return new BusinessServiceInfo(in);
                }

                @Override
                public BusinessServiceInfo[] newArray(int size)
                {
                    return new BusinessServiceInfo[size];
                }
            };
}
