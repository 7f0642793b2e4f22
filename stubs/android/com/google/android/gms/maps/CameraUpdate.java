/*
 * Stand-in for the Google Maps library, which is not served here: only the members the app's two
 * map fragments call. No tiles are drawn; the map is a plain coloured view that shows its markers'
 * icons, remembers camera, type and padding, and reports taps.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate
{
    /**
     * Google Maps' CameraUpdate has no public target or zoom.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom)
    {
        this.target = target;
        this.zoom = zoom;
    }
}
