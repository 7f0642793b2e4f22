/*
 * Keeps a small, fixed preview map of the current property and turns a tap on the map or the
 * expand button into a request for the full-screen map. expandMap takes a map snapshot, draws the
 * expand button onto a copy, stores the result and then sends RVRShowFullscreenMap, so the image
 * is in place before the request goes out. Other code reads that image through getSnapshot.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Map;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.R;

// Small, non-interactive map showing the current property's location
public class PropertyDetailsMapFragment extends Fragment
{
    public PropertyDetailsMapFragment()
    {

    }
    


    // ui
    public MapFragment mapFragment;
    Button expandButton;



    // UX
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_property_details_map, container, false);
        rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // Hardware accelerate the layer


        // map
        mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapFragment);
        // With gestures off the map cannot be panned or zoomed, but map clicks still reach the
        // listener below.
        mapFragment.getMap().getUiSettings().setAllGesturesEnabled(false);
        mapFragment.getMap().getUiSettings().setZoomControlsEnabled(false);

        expandButton = (Button) rootView.findViewById(R.id.expandButton);
        expandButton.setOnClickListener(v -> expandMap(v));

        mapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override public void onMapClick(LatLng latLng)
            {
                // expandMap never reads its argument, so null is passed.
                expandMap(null);
            }
        });


        // model
        LoadProperty();



        return rootView;
    }

    void expandMap(View view)
    {
        mapFragment.getMap().snapshot(new GoogleMap.SnapshotReadyCallback()
        {
            @Override
            public void onSnapshotReady(Bitmap bitmap)
            {
                // Canvas needs a mutable bitmap, so the snapshot is copied into a mutable
                // ARGB_8888 bitmap before drawing on it.
                Bitmap temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(temp);

                // getX and getY are the button's offsets within its parent, so the button is
                // painted at that offset in the image.
                canvas.translate(expandButton.getX(), expandButton.getY());
                expandButton.draw(canvas);

                // Stored before the broadcast so that anyone handling RVRShowFullscreenMap and
                // calling getSnapshot gets this image.
                snapshot = temp;
                Broadcast.SendAsync(R.string.RVRShowFullscreenMap, null);
            }
        });
    }



    public void LoadProperty()
    {
        // model
        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
        if( model != null )
        {
            mapFragment.getMap().clear();

            if( model.getLatitude() != null && model.getLongitude() != null )
            {
                LatLng coordinate = new LatLng(model.getLatitude().doubleValue(), model.getLongitude().doubleValue());
                // Zoom 16 shows a slightly wider area than the full-screen map's 17.
                mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16));
                mapFragment.getMap().addMarker(new MarkerOptions().position(coordinate).icon(BitmapDescriptorFactory.fromResource(R.drawable.mapicons_mapiconlarge)));
            }
        }
    }

    public Bitmap getSnapshot()
    {
        // Null until the first snapshot callback has run; each expand replaces the previous image.
        return snapshot;
    }

    Bitmap snapshot;
}
