/*
 * Stand-in for the Google Maps library, which is not served here: only the members the app's two
 * map fragments call. No tiles are drawn; the map is a plain coloured view that shows its markers'
 * icons, remembers camera, type and padding, and reports taps.
 */
package com.google.android.gms.maps;

public class UiSettings
{
    boolean allGesturesEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setAllGesturesEnabled(boolean enabled)
    {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        zoomControlsEnabled = enabled;
    }
}
