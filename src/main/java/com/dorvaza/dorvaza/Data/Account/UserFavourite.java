/*
 * Maps one favourite record from JSON onto fields whose names differ from the JSON keys, and holds
 * two property ID fields of which the service type picks one. The ForSettings accessors route
 * reads and writes to that ID, so callers need not check the service type themselves.
 */
package com.dorvaza.dorvaza.Data.Account;

import com.google.gson.annotations.SerializedName;

public class UserFavourite
{
    @SerializedName("id")
    Number id;

    @SerializedName("property_id")
    Number propertyID;

    @SerializedName("o2v_property_id") // for open2view
    Number o2vPropertyID;

    @SerializedName("first_thumb_url")
    String thumbnailURLSmall;

    @SerializedName("address")
    String streetAddressString;

    @SerializedName("service_type")
    String serviceType;     // decides which property ID is used

    @SerializedName("o2v_country_code")
    String countryCode;

    public Number getId() { return this.id; }
    public void setId(Number val) { this.id = val; }

    /**
     * Example: with serviceType "open2view" this returns o2vPropertyID; with any other value or
     * null it returns propertyID. The match is exact and case-sensitive.
     */
    public Number getPropertyIDForSettings()
    {
        Number result;
        if (this.serviceType != null && this.serviceType.equals("open2view"))
        {
            result = getO2vPropertyID();
        }
        else
        {
            result = getPropertyID();
        }
        return result;
    }

    /**
     * Routes by the service type at call time, so set the service type first; changing it later
     * leaves the value in the other field.
     */
    public void setPropertyIDForSettings(Number val)
    {
        if (this.serviceType != null && this.serviceType.equals("open2view"))
        {
            setO2vPropertyID(val);
        }
        else
        {
            setPropertyID(val);
        }
    }

    public Number getPropertyID() { return this.propertyID; }
    public void setPropertyID(Number val) { this.propertyID = val; }

    public Number getO2vPropertyID() { return this.o2vPropertyID; }
    public void setO2vPropertyID(Number val) { this.o2vPropertyID = val; }

    public String getThumbnailURLSmall() { return this.thumbnailURLSmall; }
    public void setThumbnailURLSmall(String val) { this.thumbnailURLSmall = val; }

    public String getStreetAddressString() { return this.streetAddressString; }
    public void setStreetAddressString(String val) { this.streetAddressString = val; }

    public String getServiceType() { return this.serviceType; }
    public void setServiceType(String val) { this.serviceType = val; }

    public String getCountryCode() { return this.countryCode; }
    public void setCountryCode(String val) { this.countryCode = val; }
}
