/*
 * Holds one external link entry and moves it across Android Parcels: a description, URL, icon and
 * sort order, on top of ResponseStatus. writeToParcel writes the superclass part first, then the
 * three strings and the int. The private Parcel constructor, reached only through CREATOR, lets
 * super(in) consume the superclass part before readFromParcel reads the rest in the same order.
 */
package com.lannolor.services.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessExternalInfo extends ResponseStatus implements Parcelable
{
    private String externalLinkDescription;
    private String externalUrl;
    private String nodeIcon;
    private int    sortOrder;

    public BusinessExternalInfo() {}

    /**
     * Private, so rebuilding from a Parcel goes through CREATOR.
     */
    private BusinessExternalInfo(Parcel in)
    {
        super(in);
        readFromParcel(in);
    }

    public String getExternalLinkDescription()
    {
        return externalLinkDescription;
    }
    public void setExternalLinkDescription(String externalLinkDescription)
    {
        this.externalLinkDescription = externalLinkDescription;
    }
    public String getExternalUrl()
    {
        return externalUrl;
    }
    public void setExternalUrl(String externalUrl)
    {
        this.externalUrl = externalUrl;
    }
    public String getNodeIcon()
    {
        return nodeIcon;
    }
    public void setNodeIcon(String nodeIcon)
    {
        this.nodeIcon = nodeIcon;
    }
    public int getSortOrder()
    {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(externalLinkDescription);
        dest.writeString(externalUrl);
        dest.writeString(nodeIcon);
        dest.writeInt(sortOrder);
    }

    /**
     * Order must match writeToParcel exactly: three strings, then sortOrder. Strings written as
     * null come back null.
     */
    private void readFromParcel(Parcel in)
    {
        externalLinkDescription = in.readString();
        externalUrl = in.readString();
        nodeIcon = in.readString();
        sortOrder = in.readInt();
    }

    /**
     * Public static field Android requires for rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator<BusinessExternalInfo> CREATOR =
            new Parcelable.Creator<BusinessExternalInfo>()
            {

                @Override
                public BusinessExternalInfo createFromParcel(Parcel in)
                {
                    return new BusinessExternalInfo(in);
                }

                @Override
                public BusinessExternalInfo[] newArray(int size)
                {
                    return new BusinessExternalInfo[size];
                }
            };

}
