/*
 * Holds one gallery item's type, url, thumbnail, sizes and floorplan pins, filled through the
 * setters and AddPin, and turns the type string into a section number.
 */
package com.dorvaza.rvrgallery;

import java.util.ArrayList;

/**
 * One slideshow item: a photo, video or floorplan with its url, thumbnail and floorplan pins.
 * getTypeSection gives 0 for images, 1 for videos, 2 for floorplans and -1 for anything else.
 */
public class Media
{
    /**
     * getTypeSection compares this case-sensitively, so "Photo" or "VIDEO" fall into section -1.
     */
    String type;
    String url;
    String thumbnailURL;
    Number imageWidth;
    Number imageHeight;
    Number floorplanWidth;
    Number floorplanHeight;
    /**
     * Stays null until the first AddPin, so getPins returns null, not an empty list, for an item
     * without pins.
     */
    ArrayList<FloorplanPin> pins;

    public void setType(String type) { this.type = type; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }

    public void setImageWidth(Number imageWidth) { this.imageWidth = imageWidth; }
    public void setImageHeight(Number imageHeight) { this.imageHeight = imageHeight; }

    /**
     * The floorplan's own size is not handed on from the listing, so these are null and the
     * slide reads pin coordinates against the bitmap.
     */
    public Number getFloorplanWidth() { return floorplanWidth; }
    public Number getFloorplanHeight() { return floorplanHeight; }

    /**
     * Returns the live list, so a caller's changes show up in this Media.
     */
    public ArrayList<FloorplanPin> getPins() { return pins; }

    /**
     * x and y are in floorplan pixels, from the top-left corner.
     */
    public void AddPin(String thumbnailURL, String url, Number x, Number y)
    {
        // The list is created on the first pin; pins keep the order they were added in, and
        // duplicates are kept.
        if (pins == null)
        {
            pins = new ArrayList<>();
        }
        pins.add(new FloorplanPin(thumbnailURL, url, x, y));
    }

    public int getTypeSection()
    {
        // A null type, like any unknown string, falls through to -1.
        if (type != null)
        {
            if (type.equals("photo") || type.equals("image"))
            {
                return 0;
            }
            else if (type.equals("video"))
            {
                return 1;
            }
            else if (type.equals("floorplan"))
            {
                return 2;
            }
        }
        return -1;
    }

    public static class FloorplanPin
    {
        String thumbnailURL;
        String url;
        Number x;
        Number y;

        /**
         * Package-private, so outside this package pins are made only through Media.AddPin.
         */
        FloorplanPin(String thumbnailURL, String url, Number x, Number y)
        {
            this.thumbnailURL = thumbnailURL;
            this.url = url;
            this.x = x;
            this.y = y;
        }

        public String getUrl() { return url; }
        public Number getX() { return x; }
        public Number getY() { return y; }
    }
}
