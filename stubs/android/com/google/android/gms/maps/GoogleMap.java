/*
 * Stand-in for the Google Maps library, which is not served here: only the members the app's two
 * map fragments call. No tiles are drawn; the map is a plain coloured view that shows its markers'
 * icons, remembers camera, type and padding, and reports taps.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener
    {
        void onMapClick(LatLng latLng);
    }

    public interface SnapshotReadyCallback
    {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;
    private OnMapClickListener clickListener;
    private FrameLayout view;

    void attach(FrameLayout view)
    {
        this.view = view;
        view.setOnClickListener(v -> {
            if (clickListener != null)
            {
                // Reports the camera's target, or null before any moveCamera, instead of the
                // tapped point that Google Maps passes.
                clickListener.onMapClick(camera != null ? camera.target : null);
            }
        });
        showMapType();
        for (Marker marker : markers)
        {
            showMarker(marker);
        }
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        if (view != null)
        {
            // Padding set before attach is dropped and not applied later, while Google Maps keeps
            // it.
            view.setPadding(left, top, right, bottom);
        }
    }

    public void clear()
    {
        markers.clear();
        if (view != null)
        {
            view.removeAllViews();
        }
    }

    public void moveCamera(CameraUpdate update)
    {
        camera = update;
    }

    public CameraUpdate getCamera()
    {
        return camera;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (view != null)
        {
            showMarker(marker);
        }
        return marker;
    }

    public List<Marker> getMarkers()
    {
        return markers;
    }

    public int getMapType()
    {
        return mapType;
    }

    public void setMapType(int mapType)
    {
        this.mapType = mapType;
        if (view != null)
        {
            showMapType();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        clickListener = listener;
    }

    /**
     * Draws the map view into a bitmap and hands it over on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback)
    {
        int width = view != null ? Math.max(view.getWidth(), 1) : 1;
        int height = view != null ? Math.max(view.getHeight(), 1) : 1;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (view != null)
        {
            view.draw(new Canvas(bitmap));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    private void showMapType()
    {
        view.setBackgroundColor(mapType == MAP_TYPE_NORMAL ? Color.rgb(200, 225, 190) : mapType == MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(120, 140, 110));
    }

    private void showMarker(Marker marker)
    {
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(marker.getOptions().getIcon().resourceId);
        // Every icon is centred in the view whatever the marker's position, while Google Maps
        // draws each marker at its LatLng.
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
