/*
 * Shows the current property on a full-screen map with map, hybrid and satellite mode buttons, and
 * places the mode buttons and map padding according to device type and screen width. onCreateView
 * builds the UI, loads the property and calls Configure, and Configure runs again on each
 * configuration change. An RVRPropertyLoaded broadcast, registered in onCreate and unregistered in
 * onDestroy, reloads the marker. Each load resets the map to normal mode, and ModeSelect keeps the
 * three buttons' selected state in line with the map type.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.InfoPanel.InfoPanelFragment;
import com.dorvaza.dorvaza.R;

public class FullscreenMapFragment extends Fragment
{
    public FullscreenMapFragment()
    {
    }
    

    // ui
    MapFragment mapFragment;
    Button mapModeButton, satelliteModeButton, hybridModeButton;
    LinearLayout modeButtonHost;

    /**
     * Full-size image layer added after the inflated children, so it draws above them; this class
     * never sets its bitmap.
     */
    public ImageView zoomPlaceholder;


    // UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_fullscreen_map, container, false);


        // placeholder
        zoomPlaceholder = new ImageView(getActivity());
        zoomPlaceholder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        zoomPlaceholder.setScaleType(ImageView.ScaleType.FIT_XY);
        rootView.addView(zoomPlaceholder);


        // map
        mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.fullscreenGoogleMapFragment);
        // Configure, called at the end of onCreateView, replaces this padding, so on phones the
        // 55dp right inset does not last.
        mapFragment.getMap().setPadding(0, 0, Helper.GetPixelsFromDP(55), 0);


        // top right buttons
        mapModeButton = (Button) rootView.findViewById(R.id.mapModeButton);
        mapModeButton.setOnClickListener(v -> ModeSelect(v));
          
        hybridModeButton = (Button) rootView.findViewById(R.id.hybridModeButton);
        hybridModeButton.setOnClickListener(v -> ModeSelect(v));
          
        satelliteModeButton = (Button) rootView.findViewById(R.id.satelliteModeButton);
        satelliteModeButton.setOnClickListener(v -> ModeSelect(v));

        modeButtonHost = (LinearLayout) rootView.findViewById(R.id.modeButtonHost);


        // info panel
        if( Helper.IsPhone() == false )
        {
            // Tablets only; the panel is added through the outer fragment manager, not the child
            // manager that holds the map.
            InfoPanelFragment infoPanelFragment = new InfoPanelFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fullscreenMapInfoPanelHost, infoPanelFragment);
            ft.commit();
        }

        LoadProperty();


        Configure(getResources().getConfiguration());

        return rootView;
    }



    // ui
    public void LoadProperty()
    {
        // Switching to normal mode on every load discards the mode the user picked for the
        // previous property.
        ModeSelect(mapModeButton);

        // model
        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
        // With no current model the map is not cleared, so the previous marker stays.
        if( model != null )
        {
            // Clearing first leaves exactly one marker after each load that has coordinates.
            mapFragment.getMap().clear();

            if( model.getLatitude() != null && model.getLongitude() != null )
            {
                LatLng coordinate = new LatLng(model.getLatitude().doubleValue(), model.getLongitude().doubleValue());
                // Zoom 17 is one level closer than the 16 used by the small details map.
                mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 17));
                mapFragment.getMap().addMarker(new MarkerOptions().position(coordinate).icon(BitmapDescriptorFactory.fromResource(R.drawable.mapicons_mapiconlarge)));
            }
        }
    }

    /**
     * Buttons are matched by identity; any other view leaves the map type unchanged but still
     * re-syncs the buttons' selected state, so exactly one button ends up selected.
     */
    void ModeSelect(View view)
    {
        if( view == mapModeButton )
        {
            if( mapFragment.getMap().getMapType() != GoogleMap.MAP_TYPE_NORMAL )
                mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        else if( view == hybridModeButton)
        {
            if( mapFragment.getMap().getMapType() != GoogleMap.MAP_TYPE_HYBRID )
                mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        else if( view == satelliteModeButton )
        {
            if( mapFragment.getMap().getMapType() != GoogleMap.MAP_TYPE_SATELLITE )
                mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }


        // state
        mapModeButton.setSelected(mapFragment.getMap().getMapType() == GoogleMap.MAP_TYPE_NORMAL);
        hybridModeButton.setSelected(mapFragment.getMap().getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        satelliteModeButton.setSelected(mapFragment.getMap().getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
    }



    // lifecycle
    @Override public void onCreate(Bundle savedInstanceState)
    {
        // Registration here and removal in onDestroy keep the receiver live for the fragment's
        // whole lifetime, including before the view exists.
        super.onCreate(savedInstanceState);

        // register for broadcasts
        Broadcast.Register(receiver_loadProperty, R.string.RVRPropertyLoaded);
    }

    @Override public void onDestroy()
    {
        // unregister for broadcasts
        Broadcast.Unregister(receiver_loadProperty);

        super.onDestroy();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-runs the layout rules so a change in screen width moves the buttons without
        // rebuilding the view.
        Configure(newConfig);
    }

    /**
     * Example: a tablet 800dp wide gets a 30dp bottom margin and a 55dp right map inset, while a
     * 700dp tablet gets a 90dp bottom margin plus 90dp bottom and 55dp right inset; phones get a
     * 10dp left margin, 70dp bottom margin and only a 70dp bottom inset. The left margin is set
     * only on phones, so tablets keep the layout's value.
     */
    void Configure(Configuration config)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) modeButtonHost.getLayoutParams();

        // phones
        if( Helper.IsPhone() )
        {
            layoutParams.leftMargin = Helper.GetPixelsFromDP(10);
            layoutParams.bottomMargin = Helper.GetPixelsFromDP(70);
            mapFragment.getMap().setPadding(0, 0, 0, Helper.GetPixelsFromDP(70));
        }

        // tablets
        else
        {
            // big tablets
            if( config.screenWidthDp >= 760 )
            {
                layoutParams.bottomMargin = Helper.GetPixelsFromDP(30);
                mapFragment.getMap().setPadding(0, 0, Helper.GetPixelsFromDP(55), 0);
            }

            // little tablets
            else
            {
                layoutParams.bottomMargin = Helper.GetPixelsFromDP(90);
                mapFragment.getMap().setPadding(0, 0, Helper.GetPixelsFromDP(55), Helper.GetPixelsFromDP(90));
            }
        }

        // Setting the params back makes the view lay out again with the changed margins.
        modeButtonHost.setLayoutParams(layoutParams);
    }



    // broadcasts
    private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            // Re-reads the shared model on each broadcast, so the marker follows whichever
            // property DataManager holds now.
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();

            if( model != null )
                LoadProperty();
        }
    };
}
