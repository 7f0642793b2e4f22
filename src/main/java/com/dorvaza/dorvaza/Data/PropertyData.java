/*
 * Holds one property listing as read from JSON by Gson and adds a few derived display values on
 * top of the raw fields. Most members are plain accessors over the serialized fields. The lot-size
 * and floor-space getters build labelled strings: a formatted string from the server is used when
 * present, otherwise one is made from the raw number. getValidOpenhomes filters the open homes
 * against the current time on first use and keeps the result in a local, non-serialized list for
 * later calls.
 */
package com.dorvaza.dorvaza.Data;

import android.text.format.Time;

import com.google.gson.annotations.SerializedName;
import com.dorvaza.dorvaza.Helper;

import java.util.ArrayList;

public class PropertyData
{
    //
    // Constants
    //
    static final float unitConversionThreshold = 4046.8564f;    // SQM in 1 Acre
    /**
     * Equal to the threshold above, so a lot is shown in acres only once it is larger than one
     * acre, and the acre figure is then always above 1.00.
     */
    static final float acreInMeters = 4046.8564f;               // SQM in 1 Acre
    /**
     * Unicode superscript two, appended after "m" to show square metres.
     */
    static final String squaredSymbol = "\u00B2";

    //
    // Serialized Data
    //
    @SerializedName("id")
    protected Number id;
    /**
     * Each field is filled by Gson from the JSON key named in its annotation, so renaming a Java
     * field does not change which key is read, but editing an annotation string does.
     */
    @SerializedName("street")
    protected String street;
    @SerializedName("city")
    protected String city;
    @SerializedName("price")
    protected String price;
    @SerializedName("bedrooms")
    protected Number bedrooms;
    @SerializedName("bathrooms")
    protected Number bathrooms;
    @SerializedName("garages")
    protected String garages;
    @SerializedName("created_at")
    protected Time createdAt;
    @SerializedName("updated_at")
    protected Time updatedAt;
    /**
     * Read from the key sold_on even though the field and its accessors say "At".
     */
    @SerializedName("sold_on")
    protected Time soldAt;
    @SerializedName("expired_at")
    protected Time expiredAt;
    @SerializedName("latitude")
    protected Number latitude;
    @SerializedName("longitude")
    protected Number longitude;
    @SerializedName("lot_size")
    protected Number lotSize;
    @SerializedName("floor_space")
    protected Number floorSpace;
    @SerializedName("formatted_lot_size")
    protected String formattedLotSize;
    @SerializedName("formatted_floor_space")
    protected String formattedFloorSpace;
    @SerializedName("builtin")
    protected String builtin;
    @SerializedName("first_thumb_small")
    protected String firstThumbSmall;
    @SerializedName("first_thumb_large")
    protected String firstThumbLarge;
    @SerializedName("auction_on")
    protected Time auctionDate;
    @SerializedName("auction_time")
    protected String auctionTime;
    @SerializedName("auction_location")
    protected String auctionLocation;
    @SerializedName("tagline")
    protected String tagline;
    /**
     * The JSON key is description; the field name differs so the accessors read
     * getPropertyDescription.
     */
    @SerializedName("description")
    protected String propertyDescription;
    @SerializedName("status")
    protected String status;
    /**
     * Filled from the plain url key.
     */
    @SerializedName("url")
    protected String replacementWebsiteURL;
    /**
     * Stored and settable, but getDisplayAddress below never reads it.
     */
    @SerializedName("display_address")
    protected Boolean displayAddress;
    @SerializedName("media")
    protected ArrayList<RVRMedia> media;
    @SerializedName("agents")
    protected ArrayList<AgentData> agents;
    @SerializedName("openhomes")
    protected ArrayList<Openhome> openhomes;

    //
    // Local Data
    //
    protected ArrayList<Openhome> validOpenhomes;

    // ID
    public Number getId()
    {
        return this.id;
    }
    public void setId(Number id)
    {
        this.id = id;
    }



    // Street Address
    public String getStreet()
    {
        return this.street;
    }
    public void setStreet(String street)
    {
        this.street = street;
    }

    // City
    public String getCity()
    {
        return this.city;
    }
    public void setCity(String city)
    {
        this.city = city;
    }

    // Price
    public String getPrice()
    {
        return this.price;
    }
    public void setPrice(String price)
    {
        this.price = price;
    }

    // Bedrooms
    public Number getBedrooms()
    {
        return this.bedrooms;
    }
    public void setBedrooms(Number bedrooms)
    {
        this.bedrooms = bedrooms;
    }

    // Bathrooms
    public Number getBathrooms()
    {
        return this.bathrooms;
    }
    public void setBathrooms(Number bathrooms)
    {
        this.bathrooms = bathrooms;
    }

    // Garages
    public String getGarages()
    {
        return this.garages;
    }
    public void setGarages(String garages)
    {
        this.garages = garages;
    }

    // Created At
    public Time getCreatedAt()
    {
        return this.createdAt;
    }
    public void setCreatedAt(Time created_at)
    {
        this.createdAt = created_at;
    }

    // Updated At
    public Time getUpdatedAt()
    {
        return this.updatedAt;
    }
    public void setUpdatedAt(Time updated_at)
    {
        this.updatedAt = updated_at;
    }

    // Sold At
    public Time getSoldAt()
    {
        return this.soldAt;
    }
    public void setSoldAt(Time soldAt)
    {
        this.soldAt = soldAt;
    }

    // Expired On
    public Time getExpiredAt()
    {
        return this.expiredAt;
    }
    public void setExpiredAt(Time expired_at)
    {
        this.expiredAt = expired_at;
    }


    // Latitude
    public Number getLatitude()
    {
        return this.latitude;
    }
    public void setLatitude(Number latitude)
    {
        this.latitude = latitude;
    }

    // Longitude
    public Number getLongitude()
    {
        return this.longitude;
    }
    public void setLongitude(Number longitude)
    {
        this.longitude = longitude;
    }

    // Lot size
    public Number getLotSize() { return this.lotSize; }
    public void setLotSize(Number lotSize) { this.lotSize = lotSize; }

    // Floor space
    public Number getFloorSpace() { return this.floorSpace; }
    public void setFloorSpace(Number floorSpace) { this.floorSpace = floorSpace; }

    // Formatted lot size
    public String getFormattedLotSize()
    {
        String returnValue;

        // A server-formatted string takes priority over the raw number, with N/A as the fallback
        // text given to the helper.
        if(this.formattedLotSize != null)
            returnValue = "Land Approx: " + Helper.ValidateDisplayText(this.formattedLotSize, "N/A");
        else
        {
            // A missing lot size goes straight to N/A; otherwise the number's own text is the
            // starting value, in square metres.
            String unitString = (this.lotSize != null) ? Helper.ValidateDisplayText(this.lotSize.toString(), "N/A") : "N/A";
            String postfix = "m" + PropertyData.squaredSymbol;

            // The comparison is strict, so a lot of exactly 4046.8564 m² still shows in square
            // metres.
            if(this.lotSize != null && this.lotSize.floatValue() > PropertyData.unitConversionThreshold)
            {
                // Worked example: a lot size of 8093.7128 divided by 4046.8564 gives 2.0,
                // formatted to two decimals as "2.00", so the result is "Land Approx: 2.00 Acres".
                float inAcres = this.lotSize.floatValue() / PropertyData.acreInMeters;
                unitString = String.format("%.2f", inAcres);
                postfix = " Acres";
            }

            // The unit is left off only when the text is exactly N/A, so a missing size reads
            // "Land Approx: N/A" rather than "N/Am²".
            if(!unitString.equals("N/A"))
                returnValue = "Land Approx: " + unitString + postfix;
            else
                returnValue = "Land Approx: " + unitString;
        }

        return returnValue;
    }
    /**
     * Setting a non-null value here makes getFormattedLotSize use it and ignore the raw lot size.
     */
    public void setFormattedLotSize(String formattedLotSize) { this.formattedLotSize = formattedLotSize; }

    // Formatted Floor Space
    public String getFormattedFloorSpace()
    {
        String returnValue;

        // As with lot size, a server-formatted string wins over the raw number.
        if(this.formattedFloorSpace != null)
            returnValue = "Building Approx: " + Helper.ValidateDisplayText(this.formattedFloorSpace, "N/A");
        else
        {
            // Floor space has no acre conversion; it is always shown in square metres.
            String unitString = (this.floorSpace != null) ? Helper.ValidateDisplayText(this.floorSpace.toString(), "N/A") : "N/A";

            // For example, a raw value whose text is "180" gives "Building Approx: 180m²", while
            // N/A gets no unit appended.
            if(!unitString.equals("N/A"))
                returnValue = "Building Approx: " + unitString + "m" + PropertyData.squaredSymbol;
            else
                returnValue = "Building Approx: " + unitString;
        }

        return returnValue;
    }
    /**
     * Setting a non-null value here makes getFormattedFloorSpace use it and ignore the raw floor
     * space.
     */
    public void setFormattedFloorSpace(String formattedFloorSpace) { this.formattedFloorSpace = formattedFloorSpace; }

    // Built-in
    public String getBuiltin() { return this.builtin; }
    public void setBuiltin(String builtin) { this.builtin = builtin; }

    // First thumbnail small
    public String getFirstThumbSmall() { return this.firstThumbSmall; }
    public void setFirstThumbSmall(String firstThumb) { this.firstThumbSmall = firstThumb; }

    // First thumbnail large
    public String getFirstThumbLarge() { return this.firstThumbLarge; }
    public void setFirstThumbLarge(String firstThumb) { this.firstThumbLarge = firstThumb; }

    // Auction
    public Time getAuctionDate() { return this.auctionDate; }
    public void setAuctionDate(Time auctionDate) { this.auctionDate = auctionDate; }
    public String getAuctionTime() { return this.auctionTime; }
    public void setAuctionTime(String auctionTime) { this.auctionTime = auctionTime; }
    public String getAuctionLocation() { return this.auctionLocation; }
    public void setAuctionLocation(String auctionLocation) { this.auctionLocation = auctionLocation; }

    // Tagline
    public String getTagline() { return this.tagline; }
    public void setTagline(String tagline) { this.tagline = tagline; }

    // Property Description
    public String getPropertyDescription() { return this.propertyDescription; }
    public void setPropertyDescription(String description) { this.propertyDescription = description; }

    // Property status string
    public String getStatus() { return this.status; }
    public void setStatus(String status) { this.status = status; }

    // Replacement website URL
    public String getReplacementWebsiteURL() { return this.replacementWebsiteURL; }
    public void setReplacementWebsiteURL(String replacementWebsiteURL) { this.replacementWebsiteURL = replacementWebsiteURL; }

    // Display address (always shown, regardless of the stored flag)
    public Boolean getDisplayAddress()
    {
        return true;
    }
    public void setDisplayAddress(Boolean displayAddress)
    {
        this.displayAddress = displayAddress;
    }

    // Media
    public ArrayList<RVRMedia> getMedia()
    {
        return this.media;
    }
    public void setMedia(ArrayList<RVRMedia> media)
    {
        this.media = media;
    }

    // Agents
    public ArrayList<AgentData> getAgents()
    {
        return this.agents;
    }
    public void setAgents(ArrayList<AgentData> agents)
    {
        this.agents = agents;
    }

    // Openhomes
    public ArrayList<Openhome> getOpenhomes()
    {
        return this.openhomes;
    }
    public void setOpenhomes(ArrayList<Openhome> openhomes)
    {
        this.openhomes = openhomes;
    }

    /**
     * Open homes whose end time has not yet passed, worked out once and cached in validOpenhomes;
     * later calls, including ones after setOpenhomes, return the same list without filtering
     * again.
     */
    public ArrayList<Openhome> getValidOpenhomes()
    {
        // A null cache means the filter has not run yet; once built, the list stays non-null even
        // if it is empty.
        if(this.validOpenhomes == null)
        {
            this.validOpenhomes = new ArrayList<>();

            // Filter out invalid openhomes here
            Time timeNow = new Time();
            // The cutoff is taken once, when the list is first built, so an open home that ends
            // later stays in the cached list.
            timeNow.setToNow();
            // A listing without open homes leaves the list null, and none are valid then.
            if(this.getOpenhomes() != null)
            for(Openhome openhome: this.getOpenhomes())
            {
                // Ensure openhome end date is in the future
                if(openhome.end != null && openhome.end.after(timeNow))
                    this.validOpenhomes.add(openhome);
            }
        }
        return this.validOpenhomes;
    }
}
