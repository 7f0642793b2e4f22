/*
 * Maps a note record from JSON, with its text under "content" and a creation time under
 * "created_at", alongside the same property reference fields a favourite carries. The service type
 * picks which of two property ID fields the ForSettings accessors read and write.
 */
package com.dorvaza.dorvaza.Data.Account;

import android.text.format.Time;

import com.google.gson.annotations.SerializedName;

// A user's note on a property
public class UserNote
{
    @SerializedName("id")
    Number id;

    @SerializedName("content")
    String noteText;

    @SerializedName("created_at")
    Time createdAt;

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
     * Returns o2vPropertyID only when serviceType equals "open2view" exactly; a null or any other
     * service type gives propertyID, even if that field is null.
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
     * Which field receives the value depends on serviceType when this runs, so set the service
     * type first: with serviceType null the value goes to propertyID and stays there if the type
     * later becomes open2view.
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

    public String getNoteText() { return this.noteText; }
    public void setNoteText(String val) { this.noteText = val; }

    /**
     * Returns the stored Time object itself, so changes a caller makes to it also change this
     * note.
     */
    public Time getCreatedAt() { return this.createdAt; }
    public void setCreatedAt(Time val) { this.createdAt = val; }
}
