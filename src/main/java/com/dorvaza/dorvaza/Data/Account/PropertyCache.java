/*
 * Gson-serializable snapshot of a property's small thumbnail URL and street address, copied from a
 * PropertyModel under JSON keys that equal the field names.
 */
package com.dorvaza.dorvaza.Data.Account;

import com.google.gson.annotations.SerializedName;
import com.dorvaza.dorvaza.Data.PropertyModel;

public class PropertyCache
{
    @SerializedName("thumbnailURLSmall")
    public String thumbnailURLSmall;
    @SerializedName("streetAddressString")
    public String streetAddressString;

    /**
     * Reads both values once from the model, so later changes to it are not reflected here; a null
     * property throws NullPointerException.
     */
    public PropertyCache(PropertyModel property)
    {
        this.thumbnailURLSmall = property.getThumbnailURLSmall();
        this.streetAddressString = property.getStreetAddressString();
    }

    // getters/setters
    public String getThumbnailURLSmall() { return this.thumbnailURLSmall; }
    public void setThumbnailURLSmall(String val) { this.thumbnailURLSmall = val; }

    public String getStreetAddressString() { return this.streetAddressString; }
    public void setStreetAddressString(String val) { this.streetAddressString = val; }

}
