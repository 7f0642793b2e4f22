/*
 * Runs a five-button shortcut bar as a state machine over nine ShortcutBarState objects, split
 * into a scanning mode and a details mode. Each state holds lambdas for the button presses, for
 * entering and leaving the state, and for its look. Button clicks go to currentState, and
 * broadcasts from other screens call ChangeState directly. ChangeState runs the old state's leave
 * hook, then the new state's enter hook, then redraws the buttons. Enter hooks send show or hide
 * details broadcasts and point the current PropertyModel at a media section. previousState lets
 * the bar return to where it was after the camera loses and then finds the target again.
 */
package com.dorvaza.dorvaza.ShortcutBar;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;

/**
 * Fragment that must be hosted by an activity implementing ShortcutBarDelegate, as checked in
 * onAttach, and whose view must sit inside a SlideFromEdgeView, because ShowShortcutBar and
 * HideShortcutBar cast the parent to that type.
 */
public class ShortcutBarFragment extends Fragment {

    public ShortcutBarFragment()
    {
        // The states are built in the constructor, so currentState is non-null before any click or
        // broadcast can arrive. The lambdas read the button fields only when they run, so it does
        // not matter that those fields are still null here.
        SetupStates();
    }

    /**
     * Set in onAttach and cleared in onDetach. The interface has no methods, so the field only
     * enforces the host type.
     */
    private ShortcutBarDelegate delegate;

    /**
     * Always one of the nine states below, starting at state_Scanning. previousState is the state
     * to restore when the target comes back on camera, and it is reset to null whenever a property
     * loads.
     */
    ShortcutBarState currentState;
    ShortcutBarState previousState;

    /**
     * Only state_Scanning and the three state_Scanning_* states have isScanningState set to true.
     * The receivers use that flag to keep the current mode while they switch sections.
     */
    ShortcutBarState state_Scanning;
    ShortcutBarState state_Scanning_Images;
    ShortcutBarState state_Scanning_Videos;
    ShortcutBarState state_Scanning_Floorplans;
    ShortcutBarState state_Details_Gallery;
    ShortcutBarState state_Details_Images;
    ShortcutBarState state_Details_Videos;
    ShortcutBarState state_Details_Floorplans;
    ShortcutBarState state_Details_Info;

    /**
     * Installs the default handlers for the scanning media states. Each state then replaces its
     * own button's block and its ChangedToStateBlock. For example, in state_Scanning_Images the
     * Videos button keeps scanningVideosPressed, while the Images button gets the rewind-or-switch
     * lambda.
     */
    private void SetupScanningBlocks(ShortcutBarState state)
    {
        state.isScanningState = true;
        state.ImagesButtonPressedBlock = () -> scanningImagesPressed();
        state.VideosButtonPressedBlock = () -> scanningVideosPressed();
        state.FloorplansButtonPressedBlock = () -> scanningFloorplansPressed();
        state.InfoButtonPressedBlock = () -> scanningInfoPressed();
        state.ChangedToStateBlock = () -> scanningChangedTo();
    }

    private void scanningImagesPressed()
    {
        ChangeState(state_Scanning_Images);
    }

    private void scanningVideosPressed()
    {
        ChangeState(state_Scanning_Videos);
    }

    private void scanningFloorplansPressed()
    {
        ChangeState(state_Scanning_Floorplans);
    }

    /**
     * Pressing Info while scanning leaves scanning mode and goes straight to the details info
     * page.
     */
    void scanningInfoPressed()
    {
        ChangeState(state_Details_Info);
    }

    void scanningChangedTo()
    {
        HideDetails();
    }

    /**
     * Defaults for the details states. Here the scanner button is wired to ToggleExpand, which
     * moves to the state returned by the current state's ExpandedInverseBlock, such as
     * Details_Videos to Scanning_Videos.
     */
    private void SetupDetailsBlocks(ShortcutBarState state)
    {
        state.isScanningState = false;
        state.ImagesButtonPressedBlock = () -> detailsImagesPressed();
        state.VideosButtonPressedBlock = () -> detailsVideosPressed();
        state.FloorplansButtonPressedBlock = () -> detailsFloorplansPressed();
        state.InfoButtonPressedBlock = () -> detailsInfoPressed();
        state.ScanButtonPressedBlock = () -> detailsTogglePressed();
        state.ChangedToStateBlock = () -> detailsChangedTo();

    }
    void detailsImagesPressed()
    {
        ChangeState(state_Details_Images);
    }

    void detailsVideosPressed()
    {
        ChangeState(state_Details_Videos);
    }

    void detailsFloorplansPressed()
    {
        ChangeState(state_Details_Floorplans);
    }

    /**
     * Unlike state_Details_Info's own Info handler, this path sends no RVRHideFullscreenMap
     * broadcast.
     */
    void detailsInfoPressed()
    {
        ChangeState(state_Details_Info);
    }

    private void detailsTogglePressed()
    {
        ToggleExpand();
    }

    private void detailsChangedTo()
    {
        ShowDetails();
    }

    /**
     * Lambdas look up the state fields when they run, not when they are built. That lets
     * state_Scanning_Images name state_Details_Images in its inverse block before that state
     * exists.
     */
    private void SetupStates()
    {
        state_Scanning = new ShortcutBarState();
        // The bare scanning state hides both the details and the bar itself. It is the only state
        // with a ChangedFromStateBlock, so leaving it for any state slides the bar back in.
        state_Scanning.isScanningState = true;
        state_Scanning.ChangedToStateBlock = () -> {
            HideDetails();
            HideShortcutBar();
            Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Scanning, null);
        };
        state_Scanning.ChangedFromStateBlock = () -> {
            ShowShortcutBar();
        };

        state_Scanning_Images = new ShortcutBarState();
        SetupScanningBlocks(state_Scanning_Images);
        // ExpandedInverseBlock pairs each scanning media state with the details state for the same
        // section. ToggleExpand and receiver_targetOffCamera follow these pairs.
        state_Scanning_Images.ExpandedInverseBlock = () -> {
            return state_Details_Images;
        };
        // Pressing Images while already in this state rewinds the model to the first image, and
        // the ChangeState below does nothing. From any other state it only switches, and
        // ChangedToState sets the images section. The Videos and Floorplans states follow the same
        // pattern with their sections.
        state_Scanning_Images.ImagesButtonPressedBlock = () -> {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (currentState == state_Scanning_Images && model != null)
                model.setSectionAndIndex(PropertyModel.MediaSection_Images, 0);
            ChangeState(state_Scanning_Images);
        };
        state_Scanning_Images.ChangedToStateBlock = () -> {
            HideDetails();
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (model != null)
                model.setCurrentSection(PropertyModel.MediaSection_Images);
        };
        state_Scanning_Images.SelectedAppearanceBlock = () -> {
            imagesButton.setSelected(true);
            // The scanner button is disabled in every scanning media state. It is enabled again
            // only by the details states' selected appearance, so it stays disabled until a
            // details state is selected.
            scannerButton.setEnabled(false);
        };
        state_Scanning_Images.UnselectedAppearanceBlock = () -> {
            imagesButton.setSelected(false);
        };

        state_Scanning_Videos = new ShortcutBarState();
        SetupScanningBlocks(state_Scanning_Videos);
        state_Scanning_Videos.ExpandedInverseBlock = () -> {
            return state_Details_Videos;
        };
        state_Scanning_Videos.VideosButtonPressedBlock = () -> {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (currentState == state_Scanning_Videos && model != null)
                model.setSectionAndIndex(PropertyModel.MediaSection_Videos, 0);
            ChangeState(state_Scanning_Videos);
        };
        state_Scanning_Videos.ChangedToStateBlock = () -> {
            HideDetails();
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (model != null)
                model.setCurrentSection(PropertyModel.MediaSection_Videos);
        };
        state_Scanning_Videos.SelectedAppearanceBlock = () -> {
            videosButton.setSelected(true);
            scannerButton.setEnabled(false);
        };
        state_Scanning_Videos.UnselectedAppearanceBlock = () -> {
            videosButton.setSelected(false);
        };

        // Same setup as the images state, with the floorplans section and the floorplans button.
        state_Scanning_Floorplans = new ShortcutBarState();
        SetupScanningBlocks(state_Scanning_Floorplans);
        state_Scanning_Floorplans.ExpandedInverseBlock = () -> {
            return state_Details_Floorplans;
        };
        state_Scanning_Floorplans.FloorplansButtonPressedBlock = () -> {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (currentState == state_Scanning_Floorplans && model != null)
                model.setSectionAndIndex(PropertyModel.MediaSection_Floorplans, 0);
            ChangeState(state_Scanning_Floorplans);
        };
        state_Scanning_Floorplans.ChangedToStateBlock = () -> {
            HideDetails();
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (model != null)
                model.setCurrentSection(PropertyModel.MediaSection_Floorplans);
        };
        state_Scanning_Floorplans.SelectedAppearanceBlock = () -> {
            floorplansButton.setSelected(true);
            scannerButton.setEnabled(false);
        };
        state_Scanning_Floorplans.UnselectedAppearanceBlock = () -> {
            floorplansButton.setSelected(false);
        };

        // The gallery state marks no media button as selected and sets no
        // UnselectedAppearanceBlock. Its appearance only enables the scanner button.
        state_Details_Gallery = new ShortcutBarState();
        SetupDetailsBlocks(state_Details_Gallery);

        // The gallery, like the info page, has no section of its own, so expanding from it goes to
        // the images scanning state.
        state_Details_Gallery.ExpandedInverseBlock = () -> {
            return state_Scanning_Images;
        };
        state_Details_Gallery.ChangedToStateBlock = () -> {
            ShowDetails();
            Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Details_Gallery, null);
        };
        state_Details_Gallery.SelectedAppearanceBlock = () -> {
            scannerButton.setEnabled(true);
        };

        // Each details media state mirrors its scanning twin. Entering it shows the details and
        // sets the model's section, then broadcasts the state change. Pressing its own button
        // again rewinds that section to index 0.
        state_Details_Images = new ShortcutBarState();
        SetupDetailsBlocks(state_Details_Images);

        state_Details_Images.ExpandedInverseBlock = () -> {
            return state_Scanning_Images;
        };
        state_Details_Images.ImagesButtonPressedBlock = () -> {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (currentState == state_Details_Images && model != null)
                model.setSectionAndIndex(PropertyModel.MediaSection_Images, 0);
            ChangeState(state_Details_Images);
        };
        state_Details_Images.ChangedToStateBlock = () -> {
            ShowDetails();
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (model != null)
                model.setCurrentSection(PropertyModel.MediaSection_Images);
            Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Details_Images, null);
        };
        state_Details_Images.SelectedAppearanceBlock = () -> {
            imagesButton.setSelected(true);
            scannerButton.setEnabled(true);
        };
        state_Details_Images.UnselectedAppearanceBlock = () -> {
            imagesButton.setSelected(false);
        };

        state_Details_Videos = new ShortcutBarState();
        SetupDetailsBlocks(state_Details_Videos);

        state_Details_Videos.ExpandedInverseBlock = () -> {
            return state_Scanning_Videos;
        };
        state_Details_Videos.VideosButtonPressedBlock = () -> {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (currentState == state_Details_Videos && model != null)
                model.setSectionAndIndex(PropertyModel.MediaSection_Videos, 0);
            ChangeState(state_Details_Videos);
        };
        state_Details_Videos.ChangedToStateBlock = () -> {
            ShowDetails();
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (model != null)
                model.setCurrentSection(PropertyModel.MediaSection_Videos);
            Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Details_Videos, null);
        };
        state_Details_Videos.SelectedAppearanceBlock = () -> {
            videosButton.setSelected(true);
            scannerButton.setEnabled(true);
        };
        state_Details_Videos.UnselectedAppearanceBlock = () -> {
            videosButton.setSelected(false);
        };

        state_Details_Floorplans = new ShortcutBarState();
        SetupDetailsBlocks(state_Details_Floorplans);

        state_Details_Floorplans.ExpandedInverseBlock = () -> {
            return state_Scanning_Floorplans;
        };
        state_Details_Floorplans.FloorplansButtonPressedBlock = () -> {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (currentState == state_Details_Floorplans && model != null)
                model.setSectionAndIndex(PropertyModel.MediaSection_Floorplans, 0);
            ChangeState(state_Details_Floorplans);
        };
        state_Details_Floorplans.ChangedToStateBlock = () -> {
            ShowDetails();
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            if (model != null)
                model.setCurrentSection(PropertyModel.MediaSection_Floorplans);
            Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Details_Floorplans, null);
        };
        state_Details_Floorplans.SelectedAppearanceBlock = () -> {
            floorplansButton.setSelected(true);
            scannerButton.setEnabled(true);
        };
        state_Details_Floorplans.UnselectedAppearanceBlock = () -> {
            floorplansButton.setSelected(false);
        };

        // The info state points no section at the model. Its Info handler sends
        // RVRHideFullscreenMap on every press, even when already in this state, where the
        // following ChangeState does nothing.
        state_Details_Info = new ShortcutBarState();
        SetupDetailsBlocks(state_Details_Info);

        state_Details_Info.InfoButtonPressedBlock = () -> {
            Broadcast.SendAsync(R.string.RVRHideFullscreenMap, null);
            ChangeState(state_Details_Info);
        };
        state_Details_Info.ExpandedInverseBlock = () -> {
            return state_Scanning_Images;
        };
        state_Details_Info.ChangedToStateBlock = () -> {
            ShowDetails();
            Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Details_Info, null);
        };
        state_Details_Info.SelectedAppearanceBlock = () -> {
            infoButton.setSelected(true);
            scannerButton.setEnabled(true);
        };
        state_Details_Info.UnselectedAppearanceBlock = () -> {
            infoButton.setSelected(false);
        };

        // Set directly rather than through ChangeState, so state_Scanning's enter hook does not
        // run here. That hook calls getView(), which has no view yet at construction.
        currentState = state_Scanning;
    }

    /**
     * These stay null until onCreateView runs, so ResetBarAppearance and the appearance blocks may
     * only run after the view is inflated.
     */
    ImageButton imagesButton;
    ImageButton videosButton;
    ImageButton floorplansButton;
    ImageButton infoButton;
    ImageButton scannerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, so the container adds the view itself. ShowShortcutBar
        // expects that container to be a SlideFromEdgeView.
        View view = inflater.inflate(R.layout.fragment_shortcut_bar, container, false);

        imagesButton = (ImageButton) view.findViewById(R.id.photoButton);
        // Each click goes through a *ButtonPressed method to currentState, so the same button does
        // different things depending on the state.
        imagesButton.setOnClickListener((View v) -> ImagesButtonPressed(v));

        videosButton = (ImageButton) view.findViewById(R.id.videoButton);
        videosButton.setOnClickListener((View v) -> VideosButtonPressed(v));

        floorplansButton = (ImageButton) view.findViewById(R.id.floorplanButton);
        floorplansButton.setOnClickListener((View v) -> FloorplansButtonPressed(v));

        infoButton = (ImageButton) view.findViewById(R.id.infoButton);
        infoButton.setOnClickListener((View v) -> InfoButtonPressed(v));

        // The view with id arButton is the scanner button. In details states its press toggles to
        // the paired scanning state.
        scannerButton = (ImageButton) view.findViewById(R.id.arButton);
        scannerButton.setOnClickListener((View v) -> ScannerButtonPressed(v));

        return view;
    }

    /**
     * Follows the model's section while keeping the current mode, scanning or details. Sections
     * other than images, videos and floorplans leave the state unchanged.
     */
    private BroadcastReceiver receiver_modelChangedSection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            // Example: in Details_Videos, a switch to the images section calls
            // ChangeState(Details_Images). In Scanning_Videos, the same switch goes to
            // Scanning_Images. An unchanged state is a no-op in ChangeState.
            switch (model.getCurrentSection())
            {
                case PropertyModel.MediaSection_Images: {
                    if (currentState.isScanningState)
                        ChangeState(getState_Scanning_Images());
                    else
                        ChangeState(getState_Details_Images());
                }; break;
                case PropertyModel.MediaSection_Videos:
                    if (currentState.isScanningState)
                        ChangeState(getState_Scanning_Videos());
                    else
                        ChangeState(getState_Details_Videos());
                    break;
                case PropertyModel.MediaSection_Floorplans:
                    if (currentState.isScanningState)
                        ChangeState(getState_Scanning_Floorplans());
                    else
                        ChangeState(getState_Details_Floorplans());
                    break;
            }
        }
    };

    private BroadcastReceiver receiver_changeToGallery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Shared by two broadcasts, the slideshow starting to zoom out and the details pager
           // being swiped to the gallery page.
           ChangeState(getState_Details_Gallery());
        }
    };

    private BroadcastReceiver receiver_changeToInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shared by two broadcasts, the details changing to its info page and an explicit
            // request to open the info page.
            ChangeState(getState_Details_Info());
        }
    };

    /**
     * Zooming in on the gallery always lands in the details state for the model's section.
     * Sections other than images, videos and floorplans are ignored.
     */
    private BroadcastReceiver receiver_galleryZoomedIn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
            // For example, zooming in while the model is on floorplans gives Details_Floorplans,
            // even if the bar was in a scanning state.
            switch (model.getCurrentSection())
            {
                case PropertyModel.MediaSection_Images: {
                    ChangeState(getState_Details_Images());
                }; break;
                case PropertyModel.MediaSection_Videos:
                    ChangeState(getState_Details_Videos());
                    break;
                case PropertyModel.MediaSection_Floorplans:
                    ChangeState(getState_Details_Floorplans());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // receiver_changeToGallery and receiver_changeToInfo are each registered for two actions,
        // and onDestroy unregisters each receiver object once.
        Broadcast.Register(receiver_modelChangedSection, R.string.RVRPropertyMediaModelChangedSection);
        Broadcast.Register(receiver_changeToGallery, R.string.RVRSlideshowStartedZoomingOut);
        Broadcast.Register(receiver_galleryZoomedIn, R.string.RVRSlideshowStartedZoomingIn);
        Broadcast.Register(receiver_changeToGallery, R.string.RVRPropertyDetailsChangedToGalleryPageSwiped);
        Broadcast.Register(receiver_changeToInfo, R.string.RVRPropertyDetailsChangedToInfoPage);
        Broadcast.Register(receiver_loadProperty, R.string.RVRPropertyLoaded);
        Broadcast.Register(receiver_changeToInfo, R.string.RVRPropertyDetailsOpenInfo);

        Broadcast.Register(receiver_targetOnCamera, R.string.RVRTargetOnCamera);
        Broadcast.Register(receiver_targetOffCamera, R.string.RVRTargetOffCamera);

        Broadcast.Register(receiver_detailsHeaderImageTapped, R.string.RVRPropertyDetailsTappedHeaderImage);
    }

    private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears any saved return state so that a target coming back does not restore a state
            // from the previous property.
            previousState = null;
            // A property without a replacement website URL, loaded while the target is on camera,
            // starts scanning on images. A website-replacement property, or a load with the target
            // off camera, opens the details info page.
            if (DataManager.getSharedInstance().getCurrentPropertyModel().getReplacementWebsiteURL() == null && DataManager.getSharedInstance().getTargetOnCamera())
                ChangeState(getState_Scanning_Images());
            else
                ChangeState(getState_Details_Info());
        }
    };

    private BroadcastReceiver receiver_targetOnCamera = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restores the state saved when the target went off camera. A saved bare scanning
            // state becomes Scanning_Images, so the bar comes back showing a section. With no
            // model, or nothing saved, nothing changes.
            if (DataManager.getSharedInstance().getCurrentPropertyModel() != null && previousState != null)
            {
                if (previousState == getState_Scanning())
                    previousState = getState_Scanning_Images();
                ChangeState(previousState);
            }

        }
    };

    private BroadcastReceiver receiver_targetOffCamera = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two cases. Losing the target in a scanning media state, such as Scanning_Videos,
            // saves that state and drops to bare scanning, which hides the bar and details. In any
            // other state nothing changes, but the saved state becomes the current state's
            // inverse. For example, in Details_Floorplans it becomes Scanning_Floorplans, so a
            // returning target switches to scanning that section.
            if (currentState.isScanningState && currentState != getState_Scanning())
            {
                previousState = currentState;
                ChangeState(state_Scanning);
            }
            else
                previousState = currentState.ExpandedInverse();
        }
    };

    private BroadcastReceiver receiver_detailsHeaderImageTapped = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The model is rewound to the first image before the state changes, so the images
            // details page opens at index 0.
            DataManager.getSharedInstance().getCurrentPropertyModel().setSectionAndIndex(PropertyModel.MediaSection_Images, 0);
            ChangeState(getState_Details_Images());
        }
    };

    @Override
    public void onDestroy() {
        // Must match the registrations in onCreate. Each receiver object is removed once, covering
        // every action it was registered for.
        Broadcast.Unregister(receiver_modelChangedSection);
        Broadcast.Unregister(receiver_changeToGallery);
        Broadcast.Unregister(receiver_changeToInfo);
        Broadcast.Unregister(receiver_galleryZoomedIn);
        Broadcast.Unregister(receiver_loadProperty);
        Broadcast.Unregister(receiver_targetOnCamera);
        Broadcast.Unregister(receiver_targetOffCamera);
        Broadcast.Unregister(receiver_detailsHeaderImageTapped);

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Applies the enabled and selected flags again from the current model and currentState
        // each time the fragment resumes.
        ResetBarAppearance();
    }

    public ShortcutBarState getState_Scanning() {
        return state_Scanning;
    }

    public ShortcutBarState getState_Scanning_Images() {
        return state_Scanning_Images;
    }

    public ShortcutBarState getState_Scanning_Videos() {
        return state_Scanning_Videos;
    }

    public ShortcutBarState getState_Scanning_Floorplans() {
        return state_Scanning_Floorplans;
    }

    public ShortcutBarState getState_Details_Gallery() {
        return state_Details_Gallery;
    }

    public ShortcutBarState getState_Details_Images() {
        return state_Details_Images;
    }

    public ShortcutBarState getState_Details_Videos() {
        return state_Details_Videos;
    }

    public ShortcutBarState getState_Details_Floorplans() {
        return state_Details_Floorplans;
    }

    public ShortcutBarState getState_Details_Info() {
        return state_Details_Info;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a ShortcutBarDelegate fails at attach time with a message naming
            // the activity.
            delegate = (ShortcutBarDelegate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ShortcutBarDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    /**
     * Marker interface with no methods. onAttach only uses it to check the host activity's type.
     */
    public interface ShortcutBarDelegate {
    }

    /**
     * Choosing the current state again does nothing, which is why the pressed-again handlers
     * rewind the model before calling this. The leave hook runs while currentState is still the
     * old state, and the enter hook runs after the swap. Example: Scanning to Scanning_Images
     * slides the bar in, hides details, sets the images section, then selects the images button
     * and disables the scanner.
     */
    public void ChangeState(ShortcutBarState newState) {
        if (currentState != newState) {
            currentState.ChangedFromState();
            currentState = newState;
            currentState.ChangedToState();
            ResetBarAppearance();
        }
    }

    void ResetBarAppearance()
    {
        // Each media button is enabled only when its list is non-empty. For example, a model with
        // 0 videos gets a disabled videos button. A replacement website URL disables all three.
        // With no model, the enabled flags are left as they were. The info and scanner buttons are
        // never touched here.
        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
        if (model != null)
        {
            if (model.getReplacementWebsiteURL() == null)
            {
                imagesButton.setEnabled(model.getImages().size() > 0);
                videosButton.setEnabled(model.getVideos().size() > 0);
                floorplansButton.setEnabled(model.getFloorplans().size() > 0);
            }
            else
            {
                imagesButton.setEnabled(false);
                videosButton.setEnabled(false);
                floorplansButton.setEnabled(false);
            }
        }

        // Make sure all buttons are toggled to off, then toggle on the appropriate one
        state_Scanning.UnselectedAppearance();
        state_Scanning_Images.UnselectedAppearance();
        state_Scanning_Videos.UnselectedAppearance();
        state_Scanning_Floorplans.UnselectedAppearance();
        state_Details_Gallery.UnselectedAppearance();
        state_Details_Images.UnselectedAppearance();
        state_Details_Videos.UnselectedAppearance();
        state_Details_Floorplans.UnselectedAppearance();
        state_Details_Info.UnselectedAppearance();

        // Runs last, so the current state's selection wins over the clears above.
        currentState.SelectedAppearance();
    }

    public void ToggleExpand()
    {
        // Moves to the state given by the current state's ExpandedInverse, for example from
        // Scanning_Images to Details_Images.
        ChangeState(currentState.ExpandedInverse());
    }

    void ShowDetails()
    {
        // Both details helpers only send async broadcasts. The details view itself is shown or
        // hidden by whoever receives them.
        Broadcast.SendAsync(R.string.RVRShowPropertyDetails, null);
    }

    void HideDetails()
    {
        Broadcast.SendAsync(R.string.RVRHidePropertyDetails, null);
    }

    /**
     * Called from state_Scanning's hooks. It needs getView() to be non-null and its parent to be a
     * SlideFromEdgeView.
     */
    void ShowShortcutBar()
    {
        ((SlideFromEdgeView)this.getView().getParent()).ShowSlide(true);
    }

    void HideShortcutBar()
    {
        ((SlideFromEdgeView)this.getView().getParent()).HideSlide(true);
    }

    public void ImagesButtonPressed(View v) {
        currentState.ImagesButtonPressed();
    }

    public void VideosButtonPressed(View v) {
        currentState.VideosButtonPressed();
    }

    public void FloorplansButtonPressed(View v) {
        currentState.FloorplansButtonPressed();
    }

    public void InfoButtonPressed(View v) {
        currentState.InfoButtonPressed();
    }

    /**
     * In the details states this toggles expansion through ScanButtonPressedBlock. The scanning
     * media states set no such block and disable this button while selected.
     */
    public void ScannerButtonPressed(View v) {
        currentState.ScanButtonPressed();
    }
}
