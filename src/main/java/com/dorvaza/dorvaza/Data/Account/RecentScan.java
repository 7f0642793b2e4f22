/*
 * Records one scan of a property as a Gson-serializable value: the constructor copies the
 * property's ID, service type, country code, address and thumbnail from a PropertyModel and stamps
 * the current time. Each field is package-private and keyed in JSON by its own name, and every
 * setter just replaces its field.
 */
package com.dorvaza.dorvaza.Data.Account;

import android.text.format.Time;

import com.google.gson.annotations.SerializedName;
import com.dorvaza.dorvaza.Data.PropertyModel;

public class RecentScan
{
    @SerializedName("propertyID") Number propertyID;

    @SerializedName("scanDate") Time scanDate;

    @SerializedName("thumbnailURLSmall") String thumbnailURLSmall;

    @SerializedName("streetAddressString") String streetAddressString;

    @SerializedName("serviceType") String serviceType;

    @SerializedName("countryCode") String countryCode;

    /**
     * The scan date is taken when the object is built, not when it is saved, so building it early
     * gives an earlier date; a null model throws NullPointerException.
     */
    public RecentScan(PropertyModel model)
    {
        setPropertyID(model.getID());

        Time t = new Time();
        t.setToNow();
        setScanDate(t);

        setServiceType(model.getServiceType());
        setCountryCode(model.getCountryCode());

        setStreetAddressString(model.getStreetAddressString());
        setThumbnailURLSmall(model.getThumbnailURLSmall());
    }

    // getters/setters
    public Number getPropertyID() { return this.propertyID; }
    public void setPropertyID(Number val) { this.propertyID = val; }

    public Time getScanDate() { return this.scanDate; }
    public void setScanDate(Time val) { this.scanDate = val; }

    public String getThumbnailURLSmall() { return this.thumbnailURLSmall; }
    public void setThumbnailURLSmall(String val) { this.thumbnailURLSmall = val; }

    public String getStreetAddressString() { return this.streetAddressString; }
    public void setStreetAddressString(String val) { this.streetAddressString = val; }

    public String getServiceType() { return this.serviceType; }
    public void setServiceType(String val) { this.serviceType = val; }

    public String getCountryCode() { return this.countryCode; }
    public void setCountryCode(String val) { this.countryCode = val; }
}
