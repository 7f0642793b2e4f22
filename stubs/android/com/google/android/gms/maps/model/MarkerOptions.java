/*
 * Stand-in for the Google Maps library, which is not served here: only the members the app's two
 * map fragments call. No tiles are drawn; the map is a plain coloured view that shows its markers'
 * icons, remembers camera, type and padding, and reports taps.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions
{
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public BitmapDescriptor getIcon()
    {
        return icon;
    }
}
