/*
 * Wraps one PropertyData with its service type and country code and turns its raw values into
 * display text for the listing screens. It also acts as the media gallery model: media are split
 * by type into images, videos and floorplans, each list built once on first use. The model tracks
 * a current section plus a separate current index for each section, and it broadcasts a message
 * whenever either of them changes. Positions can be given either as an IndexPath of section and
 * row, or as one contiguous index that runs through images, then videos, then floorplans; the
 * conversion methods map between the two forms.
 */
package com.dorvaza.dorvaza.Data;

import android.text.format.Time;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.IndexPath;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.RVRApplication;
import com.dorvaza.dorvaza.Settings;

import java.util.ArrayList;

public class PropertyModel
{
    /**
     * These values are matched against RVRMedia.getTypeSection, and their numeric order (images,
     * videos, floorplans) is also the order used by getSortedMedia and the contiguous-index
     * conversions.
     */
    public static final int MediaSection_Images  = 0;
    public static final int MediaSection_Videos  = 1;
    public static final int MediaSection_Floorplans = 2;

    /**
     * Holds one of the MediaSection constants; it starts at images.
     */
    private int currentSection;
    /**
     * Each section keeps its own index, so moving back to a section returns to the item last
     * selected there.
     */
    private int currentImageIndex;
    private int currentVideoIndex;
    private int currentFloorplanIndex;

    /**
     * Caches filled by the getters below on first use and never rebuilt, so they reflect the media
     * list as it was at that moment.
     */
    ArrayList<RVRMedia> images;
    ArrayList<RVRMedia> videos;
    ArrayList<RVRMedia> floorplans;
    ArrayList<RVRMedia> sortedMedia;
    ArrayList<AgentModel> agents;

    PropertyData propertyData;
    String serviceType;
    String countryCode;

    /**
     * Only stores its arguments and resets the gallery position to the first image; media are not
     * read until a media getter is called.
     */
    public PropertyModel(PropertyData propertyData, String serviceType, String countryCode)
    {
        this.propertyData = propertyData;
        this.serviceType = serviceType;
        this.countryCode = countryCode;

        this.currentSection = 0;
        this.currentImageIndex = 0;
        this.currentVideoIndex = 0;
        this.currentFloorplanIndex = 0;
    }

    public String getServiceType()
    {
        return this.serviceType;
    }
    public String getCountryCode()
    {
        return this.countryCode;
    }

    public Number getID()
    {
        return this.propertyData.getId();
    }
    public String getThumbnailURLSmall()
    {
        return this.propertyData.getFirstThumbSmall();
    }
    public String getThumbnailURLLarge()
    {
        return this.propertyData.getFirstThumbLarge();
    }
    public String getStreetAddressString()
    {
        return Helper.ValidateDisplayText(this.propertyData.getStreet());
    }
    public String getCityString()
    {
        return Helper.ValidateDisplayText(this.propertyData.getCity());
    }
    public String getPrice()
    {
        return Helper.ValidateDisplayText(this.propertyData.getPrice());
    }
    /**
     * Unboxes the Boolean from PropertyData, whose getter always returns true.
     */
    public boolean getDisplayAddress()
    {
        return this.propertyData.getDisplayAddress();
    }
    public Number getBedrooms()
    {
        return this.propertyData.getBedrooms();
    }
    public Number getBathrooms()
    {
        return this.propertyData.getBathrooms();
    }
    public String getGarages()
    {
        // Some properties have decimal numbers of garages, which makes displaying the
        //  garage number ugly, so the last ".0" is stripped.
        String rawGarageNumber = Helper.ValidateDisplayText(this.propertyData.getGarages());
        StringBuilder normalGarageNumber = new StringBuilder(rawGarageNumber);
        // lastIndexOf finds the final ".0" occurrence; for example, "2.0" gives index 1, and
        // removing two characters leaves "2", while "1.5" has no match and is returned unchanged.
        int indexOfDecimal = rawGarageNumber.lastIndexOf(".0");

        if(indexOfDecimal != -1)
            normalGarageNumber.replace(indexOfDecimal, indexOfDecimal + 2, "");

        return normalGarageNumber.toString();
    }
    public String getTagline()
    {
        return Helper.ValidateDisplayText(this.propertyData.getTagline());
    }
    public String getPropertyDescription()
    {
        return Helper.ValidateDisplayText(this.propertyData.getPropertyDescription());
    }
    public Number getLatitude()
    {
        return this.propertyData.getLatitude();
    }
    public Number getLongitude()
    {
        return this.propertyData.getLongitude();
    }
    public String getLotSize()
    {
        // PropertyData has already added the "Land Approx:" label and any unit, so this only
        // passes the text through the helper.
        return Helper.ValidateDisplayText(this.propertyData.getFormattedLotSize());
    }
    public String getFloorSpace()
    {
        return Helper.ValidateDisplayText(this.propertyData.getFormattedFloorSpace());
    }
    public String getBuiltIn()
    {
        // A missing build year shows as "Built in: N/A".
        String builtInValue = Helper.ValidateDisplayText(this.propertyData.getBuiltin(), "N/A");
        return "Built in: " + builtInValue;
    }
    public String getBrandingImageURL()
    {
        // Always null.
        return null;
    }
    public Time getAuctionDate()        { return this.propertyData.getAuctionDate();       }
    public String getAuctionDateString()
    {
        // The pattern prints the weekday name, the day of the month, the suffix Helper derives
        // from that day, then the month name; the suffix is placed into the pattern as literal
        // text.
        return "Date: " + this.propertyData.getAuctionDate().format("%A %e" + Helper.getDayOfMonthSuffix(this.propertyData.getAuctionDate().monthDay) + " %B");
    }
    public String getAuctionTime()      { return "Time: " + Helper.ValidateDisplayText(this.propertyData.getAuctionTime());       }
    public String getAuctionLocation()  { return "Venue: " + Helper.ValidateDisplayText(this.propertyData.getAuctionLocation());     }
    public Time getSoldAt()             { return this.propertyData.getSoldAt();                                               }

    public String getSharingURL()
    {
        // Built from the service type and country code only; the property id plays no part in it.
        return Settings.getWebsiteURL(this.serviceType, this.countryCode);
    }

    public String getReplacementWebsiteURL()
    {
        // An empty URL is treated as no URL
        return (this.propertyData.getReplacementWebsiteURL() != null && this.propertyData.getReplacementWebsiteURL().equals("")) ? null : this.propertyData.getReplacementWebsiteURL();
    }

    public ArrayList<RVRMedia> getSortedMedia()
    {
        // Concatenates the three section lists in the order images, videos, floorplans, which is
        // the same order the contiguous-index methods assume; the result is built once and then
        // reused.
        if(sortedMedia == null)
        {
            sortedMedia = new ArrayList<>();
            sortedMedia.addAll(this.getImages());
            sortedMedia.addAll(this.getVideos());
            sortedMedia.addAll(this.getFloorplans());
        }
        return sortedMedia;
    }

    public ArrayList<RVRMedia> getImages()
    {
        if(images == null)
        {
            images = new ArrayList<>();

            // Any media item whose type section is not one of the three constants ends up in none
            // of the lists.
            for(RVRMedia curMedia: this.propertyData.getMedia())
            {
                if(curMedia.getTypeSection() == PropertyModel.MediaSection_Images)
                    images.add(curMedia);
            }
        }

        return images;
    }

    public ArrayList<RVRMedia> getVideos()
    {
        if(videos == null)
        {
            videos = new ArrayList<>();

            for(RVRMedia curMedia: this.propertyData.getMedia())
            {
                if(curMedia.getTypeSection() == PropertyModel.MediaSection_Videos)
                    videos.add(curMedia);
            }
        }

        return videos;
    }

    public ArrayList<RVRMedia> getFloorplans()
    {
        if(floorplans == null)
        {
            floorplans = new ArrayList<>();

            for(RVRMedia curMedia: this.propertyData.getMedia())
            {
                if(curMedia.getTypeSection() == PropertyModel.MediaSection_Floorplans)
                    floorplans.add(curMedia);
            }
        }

        return floorplans;
    }

    public  ArrayList<AgentModel>  getAgents()
    {
        // Builds a new AgentModel for each AgentData on every call, so callers receive a fresh
        // list each time.
        ArrayList<AgentModel> agents = new ArrayList<>();

        for(AgentData curAgent: this.propertyData.getAgents())
        {
            AgentModel theAgent = new AgentModel(curAgent);
            agents.add(theAgent);
        }

        return agents;
    }

    public ArrayList<Openhome> getOpenhomes()
    {
        // Returns the filtered, cached list from PropertyData rather than the raw open homes.
        return this.propertyData.getValidOpenhomes();
    }

    public ArrayList<RVRMedia> getMediaArrayForSection(int section)
    {
        // A section value outside the three constants leaves this null.
        ArrayList<RVRMedia> relevantArray = null;

        switch(section) {
            case PropertyModel.MediaSection_Images:
                relevantArray = this.getImages();
                break;

            case PropertyModel.MediaSection_Videos:
                relevantArray = this.getVideos();
                break;

            case PropertyModel.MediaSection_Floorplans:
                relevantArray = this.getFloorplans();
                break;
        }

        return relevantArray;
    }

    public int getCurrentIndexForSection(int section)
    {
        // An unknown section reports index 0.
        int currentIndex = 0;
        switch(section) {
            case PropertyModel.MediaSection_Images:
                currentIndex = this.currentImageIndex;
                break;
            case PropertyModel.MediaSection_Videos:
                currentIndex = this.currentVideoIndex;
                break;
            case PropertyModel.MediaSection_Floorplans:
                currentIndex = this.currentFloorplanIndex;
                break;
        }
        return currentIndex;
    }

    public IndexPath getCurrentIndexPath()
    {
        // IndexPath.Create takes the row first and the section second.
        return IndexPath.Create(this.getCurrentIndexForSection(this.currentSection), this.currentSection);
    }

    public IndexPath getIndexPathFromContiguousIndex(int index)
    {
        IndexPath returnIndexPath;

        // Worked example with 3 images and 2 videos: index 4 becomes 4-3=1, which is below 2, so
        // the result is video row 1; index 5 becomes 2, then 2-2=0, so the result is floorplan row
        // 0. Indexes past the end map to a floorplan row that is out of range.
        if(index >= this.getImages().size())
        {
            index -= this.getImages().size();
            if(index >= this.getVideos().size())
            {
                index -= this.getVideos().size();
                returnIndexPath = IndexPath.Create(index, PropertyModel.MediaSection_Floorplans);
            }
            else
                returnIndexPath = IndexPath.Create(index, PropertyModel.MediaSection_Videos);
        }
        else
            returnIndexPath = IndexPath.Create(index, PropertyModel.MediaSection_Images);

        return returnIndexPath;
    }

    public int getCurrentContiguousIndex()
    {
        return this.getContiguousIndexFromIndexPath(this.getCurrentIndexPath());
    }

    public int getContiguousIndexFromIndexPath(IndexPath indexPath)
    {
        // This is the inverse of the method above. With 3 images and 2 videos, video row 1 maps to
        // 1+3=4 and floorplan row 0 maps to 0+3+2=5.
        int index = indexPath.row;

        if(indexPath.section >= PropertyModel.MediaSection_Videos)
            index += this.getImages().size();

        if(indexPath.section >= PropertyModel.MediaSection_Floorplans)
            index += this.getVideos().size();

        return index;
    }

    public RVRMedia getMediaForIndexPath(IndexPath indexPath)
    {
        ArrayList<RVRMedia> mediaArray = this.getMediaArrayForSection(indexPath.section);

        // An unknown section or an out-of-range row returns null instead of throwing, which also
        // covers contiguous indexes past the end.
        if(mediaArray == null || indexPath.row < 0 || indexPath.row >= mediaArray.size())
            return null;

        return mediaArray.get(indexPath.row);
    }

    public RVRMedia getMediaForContiguousIndex(int index)
    {
        IndexPath indexPath = this.getIndexPathFromContiguousIndex(index);
        return this.getMediaForIndexPath(indexPath);
    }

    public String headerTitleForSection(int section)
    {
        String returnVal = null;
        // The text is the count, then the section's title resource, then the plural resource
        // unless the count is exactly one; a count of zero takes the plural.
        String inflectionStr = RVRApplication.GetString(R.string.gallery_section_title_plural);

        switch(section) {
            case PropertyModel.MediaSection_Images:
                returnVal = this.getImages().size()
                        + RVRApplication.GetString(R.string.gallery_section_title_images)
                        + ((this.getImages().size() == 1) ? "" : inflectionStr);
                break;
            case PropertyModel.MediaSection_Videos:
                returnVal = this.getVideos().size()
                        + RVRApplication.GetString(R.string.gallery_section_title_videos)
                        + ((this.getVideos().size() == 1) ? "" : inflectionStr);
                break;
            case PropertyModel.MediaSection_Floorplans:
                returnVal = this.getFloorplans().size()
                        + RVRApplication.GetString(R.string.gallery_section_title_floorplans)
                        + ((this.getFloorplans().size() == 1) ? "" : inflectionStr);
                break;
        }

        return returnVal;
    }

    public int getCurrentSection()
    {
        return this.currentSection;
    }
    public int getCurrentImageIndex()
    {
        return this.currentImageIndex;
    }
    public int getCurrentVideoIndex()
    {
        return this.currentVideoIndex;
    }
    public int getCurrentFloorplanIndex()
    {
        return this.currentFloorplanIndex;
    }

    public void setCurrentSection(int currentSection)
    {
        // Choosing the section that is already current does nothing and sends no broadcasts.
        if(this.currentSection != currentSection)
        {
            // Check before triggering this change
            if(this.getMediaArrayForSection(currentSection).size() > 0)
            {
                // Both messages are sent because the current index path changes along with the
                // section, even though no stored per-section index changes.
                this.currentSection = currentSection;
                Broadcast.SendAsync(R.string.RVRPropertyMediaModelChangedSection, null);
                Broadcast.SendAsync(R.string.RVRPropertyMediaModelChangedIndex, null);
            }
            else
            {
                // The current section is left as it was; listeners only learn that the request was
                // refused.
                Broadcast.SendAsync(R.string.RVRPropertyMediaModelInvalidSection, null);
            }
        }
    }

    public void setCurrentImageIndex(int currentImageIndex)
    {
        // The value is stored without any check against the section's list size; isIndexPathValid
        // can check it. The broadcast is sent only when the value actually changes.
        if(this.currentImageIndex != currentImageIndex)
        {
            this.currentImageIndex = currentImageIndex;
            Broadcast.SendAsync(R.string.RVRPropertyMediaModelChangedIndex, null);
        }
    }

    public void setCurrentVideoIndex(int currentVideoIndex)
    {
        if(this.currentVideoIndex != currentVideoIndex)
        {
            this.currentVideoIndex = currentVideoIndex;
            Broadcast.SendAsync(R.string.RVRPropertyMediaModelChangedIndex, null);
        }
    }

    public void setCurrentFloorplanIndex(int currentFloorplanIndex)
    {
        if(this.currentFloorplanIndex != currentFloorplanIndex)
        {
            this.currentFloorplanIndex = currentFloorplanIndex;
            Broadcast.SendAsync(R.string.RVRPropertyMediaModelChangedIndex, null);
        }
    }

    public void setCurrentIndexForSection(int section, int index)
    {
        // A section outside the three constants is ignored.
        switch(section) {
            case PropertyModel.MediaSection_Images:
                this.setCurrentImageIndex(index);
                break;
            case PropertyModel.MediaSection_Videos:
                this.setCurrentVideoIndex(index);
                break;
            case PropertyModel.MediaSection_Floorplans:
                this.setCurrentFloorplanIndex(index);
                break;
        }
    }

    /**
     * Unlike setCurrentSection, a section change here sends only the section message; an index
     * message follows only if the section's stored index also changes.
     */
    public void setSectionAndIndex(int section, int index)
    {
        // Check before triggering this change
        if(this.currentSection != section)
        {
            if(this.getMediaArrayForSection(section).size() > 0)
            {
                this.currentSection = section;
                Broadcast.SendAsync(R.string.RVRPropertyMediaModelChangedSection, null);
            }
            else
            {
                Broadcast.SendAsync(R.string.RVRPropertyMediaModelInvalidSection, null);
            }
        }

        // Update appropriate index
        switch(section) {
            case PropertyModel.MediaSection_Images:
                this.setCurrentImageIndex(index);
                break;
            case PropertyModel.MediaSection_Videos:
                this.setCurrentVideoIndex(index);
                break;
            case PropertyModel.MediaSection_Floorplans:
                this.setCurrentFloorplanIndex(index);
                break;
        }
    }

    public boolean isIndexPathValid(IndexPath indexPath)
    {
        // A row counts as valid when it is below the size of its section's list.
        return (indexPath.row < this.getMediaArrayForSection(indexPath.section).size());
    }

    public boolean isCurrentIndexPathValid()
    {
        return this.isIndexPathValid(this.getCurrentIndexPath());
    }

    public String UniqueKey()
    {
        String key = null;

        // Without an id there is no key, and null is returned.
        if(this.getID() != null)
        {
            // The id text is followed by the service type and the country code, each passed
            // through the helper and joined with no separator, so the same id under another
            // service or country gives a different key.
            key = this.getID().toString() + Helper.ValidateDisplayText(this.getServiceType()) + Helper.ValidateDisplayText(this.getCountryCode());
        }

        return key;
    }
}
