/*
 * Stand-in for the Google Maps library, which is not served here: only the members the app's two
 * map fragments call. No tiles are drawn; the map is a plain coloured view that shows its markers'
 * icons, remembers camera, type and padding, and reports taps.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment
{
    private GoogleMap map;

    /**
     * The map exists from the start, so callers may set it up before the view is made.
     */
    public GoogleMap getMap()
    {
        // Google Maps returns null until the fragment's view is ready; this stub makes the map at
        // once.
        if (map == null)
        {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(inflater.getContext());
        getMap().attach(view);
        return view;
    }
}
