/*
 * Holds one media item of a listing as Gson reads it from JSON: its kind, URLs, two size records
 * and, for floorplans, a list of pins. getTypeSection turns the kind string into a section index,
 * so callers can group items as images, videos or floorplans. The thumbnail and URL getters write
 * their adjusted value back into the field, so the first read changes what later reads see.
 */
package com.dorvaza.dorvaza.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RVRMedia {
    /**
     * Section indexes returned by getTypeSection; a result of -1 there means the kind matched none
     * of these.
     */
    public static final int MediaSection_Images = 0;
    public static final int MediaSection_Videos = 1;
    public static final int MediaSection_Floorplans = 2;

    @SerializedName("type") String type;
    /**
     * The floorplan accessors read and write sourceDimensions, and the image accessors use
     * dimensions. Both start as empty records, so code that builds an RVRMedia itself can set
     * widths and heights without creating them first.
     */
    @SerializedName("source_dimensions") Dimensions sourceDimensions = new Dimensions();
    @SerializedName("dimensions") Dimensions dimensions = new Dimensions();
    /**
     * Alternate thumbnail key, used by getThumbnailURL only when "url_thumb" is absent.
     */
    @SerializedName("thumb") private String o2vThumbnailURL;
    @SerializedName("url_thumb") private String thumbnailURL;
    @SerializedName("url") String url;

    /**
     * Has no SerializedName, so Gson matches it to the JSON key "pins" by field name.
     */
    ArrayList<FloorplanPin> pins;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /**
     * When "url_thumb" was absent, the "thumb" value is copied into thumbnailURL and kept there,
     * so a later setO2vThumbnailURL no longer changes this result. If both are null, null is
     * returned.
     */
    public String getThumbnailURL() {
        if (thumbnailURL == null) {
            thumbnailURL = o2vThumbnailURL;
        }
        return thumbnailURL;
    }
    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }

    public String getO2vThumbnailURL() { return o2vThumbnailURL; }
    public void setO2vThumbnailURL(String o2vThumbnailURL) { this.o2vThumbnailURL = o2vThumbnailURL; }

    /**
     * Precondition: url must be set, since replace is called on it. Each occurrence of the
     * development host name becomes a fixed address, and the result is stored back in the field;
     * later calls find nothing left to replace.
     */
    public String getUrl() {
        url = url.replace("devserver.example", "10.10.10.10");
        return url;
    }
    public void setUrl(String url) { this.url = url; }

    public Dimensions getDimensions() {
        return dimensions;
    }
    public void setDimensions(Dimensions dimensions) { this.dimensions = dimensions; }

    public Dimensions getSourceDimensions() {
        return sourceDimensions;
    }
    public void setSourceDimensions(Dimensions sourceDimensions) { this.sourceDimensions = sourceDimensions; }

    /**
     * Image width and height live in dimensions; the floorplan pair below lives in
     * sourceDimensions.
     */
    public Number getImageWidth() {
        return dimensions.width;
    }
    public void setImageWidth(Number imageWidth) {
        dimensions.width = imageWidth;
    }

    public Number getImageHeight() {
        return dimensions.height;
    }
    public void setImageHeight(Number imageHeight) {
        dimensions.height = imageHeight;
    }

    public Number getFloorplanWidth() {
        return sourceDimensions.width;
    }
    public void setFloorplanWidth(Number floorplanWidth) { sourceDimensions.width = floorplanWidth; }

    public Number getFloorplanHeight() { return sourceDimensions.height; }
    public void setFloorplanHeight(Number floorplanHeight) {
        sourceDimensions.height = floorplanHeight;
    }

    public ArrayList<FloorplanPin> getPins() { return pins; }
    public void setPins(ArrayList<FloorplanPin> pins) { this.pins = pins; }

    /**
     * Matching is exact and case sensitive, and "photo" and "image" share one section. A null or
     * unknown kind gives -1; for example, "Video" returns -1.
     */
    public int getTypeSection() {
        if (type != null) {
            if (type.equals("photo") || type.equals("image")) {
                return MediaSection_Images;
            } else if (type.equals("video")) {
                return MediaSection_Videos;
            } else if (type.equals("floorplan")) {
                return MediaSection_Floorplans;
            }
        }
        return -1;
    }

    /**
     * A non-static inner class, so each pin instance is tied to an RVRMedia instance. Coordinates
     * are kept as Number, so the caller chooses the numeric type to read them as.
     */
    public class FloorplanPin {
        @SerializedName("thumb") String thumbnailURL;
        @SerializedName("url") String url;
        @SerializedName("x") Number x;
        @SerializedName("y") Number y;

        public String getThumbnailURL() {
            return thumbnailURL;
        }
        public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }

        public String getUrl() {
            return url;
        }
        public void setUrl(String url) { this.url = url; }

        public Number getX() { return x; }
        public void setX(Number x) { this.x = x; }

        public Number getY() { return y; }
        public void setY(Number y) { this.y = y; }
    }

    /**
     * Values stay as Number, in whatever numeric form the JSON held. Either one is null when its
     * key is missing.
     */
    public class Dimensions {
        @SerializedName("width") Number width;
        @SerializedName("height") Number height;

        public Number getWidth() { return width; }
        public void setWidth(Number width) { this.width = width; }

        public Number getHeight() { return height;}
        public void setHeight(Number height) { this.height = height; }
    }
}
