/*
 * Shows the information page of the current property: a header image with a sold marker, plus
 * data, description and map child fragments placed in a GridLayout whose cells depend on
 * orientation and screen width. When the property-loaded broadcast arrives, the data list is
 * measured at its natural height and every part reloads from DataManager's current model; the
 * list's layout callback then reruns Configure so the details cell is at least as tall as the
 * list. Map broadcasts open or close a fullscreen map fragment in fullscreenMapHost, animating the
 * host between the small map's rectangle and this fragment's whole view while a snapshot of the
 * small map covers the change. currentAnimator is shared by both map animations, so each new one
 * cancels the one in progress.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.PropertyDetails.Info.Description.PropertyDetailsInfoDescriptionFragment;
import com.dorvaza.dorvaza.PropertyDetails.Info.Details.PropertyDetailsInfoDataFragment;
import com.dorvaza.dorvaza.PropertyDetails.Info.Map.FullscreenMapFragment;
import com.dorvaza.dorvaza.PropertyDetails.Info.Map.PropertyDetailsMapFragment;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;

public class PropertyDetailsInfoFragment extends Fragment {

    ViewGroup details;
    ViewGroup map;
    ViewGroup description;
    GridLayout gridLayout;
    PropertyDetailsInfoDataFragment dataFragment;
    PropertyDetailsInfoDescriptionFragment descriptionFragment;
    PropertyDetailsMapFragment mapFragment;
    FullscreenMapFragment fullscreenMapFragment;
    ImageView infoHeaderImageView;
    ImageView soldIcon;

    FrameLayout fullscreenMapHost;
    /**
     * The one open or close map animation in progress; cleared on end or cancel so it only ever
     * refers to a live animation.
     */
    Animator currentAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Broadcast.Register(receiver_loadProperty, R.string.RVRPropertyLoaded);
        Broadcast.Register(receiver_showFullscreenMap, R.string.RVRShowFullscreenMap);
        Broadcast.Register(receiver_hideFullscreenMap, R.string.RVRHideFullscreenMap);
    }

    @Override
    public void onDestroy() {
        Broadcast.Unregister(receiver_loadProperty);
        Broadcast.Unregister(receiver_showFullscreenMap);
        Broadcast.Unregister(receiver_hideFullscreenMap);
        super.onDestroy();
    }

    private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            // A null model means nothing is loaded yet, and the broadcast is ignored.
            if (model != null) {

                // Expand the details area so the list can be measured at its full height
                details.setMinimumHeight(99999);
                // The list reports its unconstrained height. Configure later reads that height
                // through getMeasuredHeight.
                dataFragment.listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                dataFragment.ListenForLayout();

                // The header image and sold marker are refreshed here, and each child fragment
                // then reloads its own part from the same model.
                LoadProperty();
                descriptionFragment.LoadProperty();
                dataFragment.LoadProperty();
                mapFragment.LoadProperty();
            }
        }
    };

    /**
     * Reads the model itself rather than taking it as an argument, so it serves both the broadcast
     * and onCreateView when a property was already loaded.
     */
    void LoadProperty() {

        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
        if (model != null) {

            // Picasso shows the placeholder in the header until the large thumbnail arrives.
            Picasso.with(getActivity()).load(model.getThumbnailURLLarge()).placeholder(R.drawable.placeholder_image_xlarge).into(infoHeaderImageView);
            // A non-null sold date shows the sold icon; otherwise it is GONE so it takes no space
            // in the layout.
            if (model.getSoldAt() != null) {
                soldIcon.setVisibility(View.VISIBLE);
            } else {
                soldIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_property_details_info, container, false);

        gridLayout = (GridLayout) view.findViewById(R.id.gridLayout);
        details = (ViewGroup) view.findViewById(R.id.details);
        map = (ViewGroup) view.findViewById(R.id.map);
        description = (ViewGroup) view.findViewById(R.id.description);

        // These child fragments come from this layout and must already exist here, since
        // dataFragment is dereferenced just below.
        descriptionFragment = (PropertyDetailsInfoDescriptionFragment) getChildFragmentManager().findFragmentById(R.id.descriptionFragment);
        dataFragment = (PropertyDetailsInfoDataFragment) getChildFragmentManager().findFragmentById(R.id.dataFragment);
        mapFragment = (PropertyDetailsMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);

        // Once the list has laid out, Configure runs again and replaces the 99999 minimum set by
        // the load receiver with the list's measured height.
        dataFragment.listLayoutFinished = new Blocks.Operation() {

            @Override
            public void operation() {
                Configure(getResources().getConfiguration());
            }
        };

        infoHeaderImageView = (ImageView) view.findViewById(R.id.infoHeaderImageView);
        infoHeaderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is only broadcast; other components decide what it opens.
                Broadcast.SendAsync(R.string.RVRPropertyDetailsTappedHeaderImage, null);
            }
        });
        soldIcon = (ImageView) view.findViewById(R.id.soldIcon);
        fullscreenMapHost = (FrameLayout) view.findViewById(R.id.fullscreenMapHost);

        // Loading here covers a property that was loaded before this view existed, since the load
        // broadcast may already have passed.
        LoadProperty();
        Configure(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Configure(newConfig);
    }

    /**
     * Places the three cells in the grid: landscape puts details in column 0 across two rows with
     * map above description in column 1; portrait at 760 dp or wider spans the map over both
     * columns in row 0 with details and description side by side in row 1; narrower screens stack
     * map, details and description in full-width rows. Orientation is tested first, so any
     * landscape screen gets the landscape layout regardless of width.
     */
    void Configure(Configuration config) {

        GridLayout.LayoutParams detailsParams = (GridLayout.LayoutParams) details.getLayoutParams();
        GridLayout.LayoutParams mapParams = (GridLayout.LayoutParams) map.getLayoutParams();
        GridLayout.LayoutParams descriptionParams = (GridLayout.LayoutParams) description.getLayoutParams();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            detailsParams.columnSpec = GridLayout.spec(0, 1, GridLayout.FILL);
            detailsParams.rowSpec = GridLayout.spec(0, 2, GridLayout.FILL);
            mapParams.columnSpec = GridLayout.spec(1, 1, GridLayout.FILL);
            mapParams.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
            descriptionParams.columnSpec = GridLayout.spec(1, 1, GridLayout.FILL);
            descriptionParams.rowSpec = GridLayout.spec(1, 1, GridLayout.FILL);

        } else if (config.screenWidthDp >= 760) {

            detailsParams.columnSpec = GridLayout.spec(0, 1, GridLayout.FILL);
            detailsParams.rowSpec = GridLayout.spec(1, 1, GridLayout.FILL);
            mapParams.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL);
            mapParams.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
            descriptionParams.columnSpec = GridLayout.spec(1, 1, GridLayout.FILL);
            descriptionParams.rowSpec = GridLayout.spec(1, 1, GridLayout.FILL);

        } else {

            detailsParams.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL);
            detailsParams.rowSpec = GridLayout.spec(1, 1, GridLayout.FILL);
            mapParams.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL);
            mapParams.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
            descriptionParams.columnSpec = GridLayout.spec(0, 2, GridLayout.FILL);
            descriptionParams.rowSpec = GridLayout.spec(2, 1, GridLayout.FILL);
        }

        // The details cell is kept at least as tall as the list's last measured height so the list
        // is never squeezed; a list not yet measured gives 0.
        details.setMinimumHeight(dataFragment.listView.getMeasuredHeight());
        // The edited params are set back on each view so the grid takes the new specs, and
        // requestLayout then lays the grid out again.
        details.setLayoutParams(detailsParams);
        map.setLayoutParams(mapParams);
        description.setLayoutParams(descriptionParams);
        gridLayout.requestLayout();
    }

    private BroadcastReceiver receiver_showFullscreenMap = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            OpenFullscreenMap();
        }
    };

    private BroadcastReceiver receiver_hideFullscreenMap = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CloseFullscreenMap();
        }
    };

    /**
     * Zooms the fullscreen map host from the small map's rectangle up to this fragment's whole
     * view.
     */
    void OpenFullscreenMap() {

        View view  = mapFragment.getView();
        Rect startFrame = new Rect();
        view.getGlobalVisibleRect(startFrame);
        Rect endFrame = new Rect();
        Point globalOffset = new Point();
        getView().getGlobalVisibleRect(endFrame, globalOffset);

        // Both rectangles are made relative to this fragment's view; for example, a map at global
        // (40, 600) in a view whose origin is at (0, 120) starts at (40, 480).
        startFrame.offset(-globalOffset.x, -globalOffset.y);
        endFrame.offset(-globalOffset.x, -globalOffset.y);

        // The fullscreen fragment is created on the first open and reused afterwards.
        if (fullscreenMapFragment == null) {
            fullscreenMapFragment = new FullscreenMapFragment();
        }

        if (fullscreenMapFragment.isAdded() == false) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fullscreenMapHost, fullscreenMapFragment);
            ft.commit();

            // The add is run at once so the fragment's view, including zoomPlaceholder, exists
            // before it is used below.
            getFragmentManager().executePendingTransactions();
        }
        fullscreenMapFragment.LoadProperty();

        // A top-left pivot makes scaling grow out from the X/Y corner, keeping the host's corner
        // on the small map's corner throughout.
        fullscreenMapHost.setPivotX(0f);
        fullscreenMapHost.setPivotY(0f);
        // The snapshot of the small map covers the fullscreen map and fades from opaque to clear
        // as the host grows.
        fullscreenMapFragment.zoomPlaceholder.setImageBitmap(mapFragment.getSnapshot());

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Visibility is set after the cancel because a cancelled close runs its listener, which
        // would set the host GONE.
        fullscreenMapHost.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        // The starting scale is the small map's size over this view's size; a 1080x600 map in a
        // 1080x1800 view starts at 1.0 by 0.333 and grows to 1 in both axes.
        set
            .play(ObjectAnimator.ofFloat(fullscreenMapHost, View.X, startFrame.left, 0f))
            .with(ObjectAnimator.ofFloat(fullscreenMapHost, View.Y, startFrame.top, 0f))
            .with(ObjectAnimator.ofFloat(fullscreenMapHost, View.SCALE_X, (float) view.getWidth() / getView().getWidth(), 1f))
            .with(ObjectAnimator.ofFloat(fullscreenMapHost, View.SCALE_Y, (float) view.getHeight() / getView().getHeight(), 1f))
            .with(ObjectAnimator.ofFloat(fullscreenMapFragment.zoomPlaceholder, View.ALPHA, 1f, 0f));

        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        currentAnimator = set;
        set.start();
    }

    /**
     * Reverses the open zoom: the host shrinks back onto the small map's rectangle while the
     * snapshot fades in, and the host is hidden at the end.
     */
    void CloseFullscreenMap() {

        View view  = mapFragment.getView();
        Rect startFrame = new Rect();
        view.getGlobalVisibleRect(startFrame);
        Rect endFrame = new Rect();
        Point globalOffset = new Point();
        getView().getGlobalVisibleRect(endFrame, globalOffset);

        startFrame.offset(-globalOffset.x, -globalOffset.y);
        endFrame.offset(-globalOffset.x, -globalOffset.y);

        // Closing does nothing when the fullscreen fragment was never created or is not attached.
        if (fullscreenMapFragment == null || fullscreenMapFragment.isAdded() == false) {
            return;
        }

        fullscreenMapHost.setPivotX(0f);
        fullscreenMapHost.setPivotY(0f);
        fullscreenMapFragment.zoomPlaceholder.setImageBitmap(mapFragment.getSnapshot());

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        // Giving only end values animates from the host's current position and scale, so a close
        // that interrupts an opening zoom starts from wherever that zoom stopped.
        set
            .play(ObjectAnimator.ofFloat(fullscreenMapHost, View.X, startFrame.left))
            .with(ObjectAnimator.ofFloat(fullscreenMapHost, View.Y, startFrame.top))
            .with(ObjectAnimator.ofFloat(fullscreenMapHost, View.SCALE_X, (float) view.getWidth() / getView().getWidth()))
            .with(ObjectAnimator.ofFloat(fullscreenMapHost, View.SCALE_Y, (float) view.getHeight() / getView().getHeight()))
            .with(ObjectAnimator.ofFloat(fullscreenMapFragment.zoomPlaceholder, View.ALPHA, 1f));

        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                // The host is hidden on both end and cancel, so a close never leaves the shrunken
                // host on screen.
                fullscreenMapHost.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
                fullscreenMapHost.setVisibility(View.GONE);
            }
        });
        currentAnimator = set;
        set.start();
    }
}
