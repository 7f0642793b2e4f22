/*
 * Shows one image or floorplan page of the slideshow: it loads the media's URL with Picasso into
 * an image view and shows a progress bar until a load succeeds. On success it attaches pinch zoom
 * through a PhotoViewAttacher subclass. A tap toggles the slideshow interface, and a pinch that
 * starts fully zoomed out and ends below minimum scale closes the slideshow. The same success path
 * records the drawable's intrinsic size on the media and rebuilds any floorplan pins, which the
 * matrix-change listener moves whenever zoom or pan changes. The adapter must set media and
 * slideshowFragment before onCreateView runs, and the attacher lives only as long as the view.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow;

import android.app.Fragment;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends Fragment implements PagerSubFragment {
    /**
     * Owning slideshow, set by the adapter; used to close it, toggle its interface and anchor the
     * pin popups.
     */
    SlideshowFragment slideshowFragment;
    /**
     * Position of this page in the pager's media list, set by the adapter in getItem.
     */
    public int pageIndex;
    /**
     * Kept on the fragment rather than the view, so a recreated view hides the progress bar at
     * once if an earlier load already succeeded.
     */
    boolean photoLoadFinished;

    RVRMedia media;

    ImageView slideImageView;
    /**
     * Scale at ACTION_DOWN, compared at ACTION_UP to tell whether the gesture began fully zoomed
     * out.
     */
    float startingScale;

    ProgressBar photoLoadProgressBar;

    PhotoViewAttacher attacher;

    RelativeLayout pinHost;
    /**
     * Button i belongs to media.getPins() entry i; the matrix listener pairs them by that index.
     */
    ArrayList<ImageButton> pinButtons = new ArrayList<>();

    /**
     * These four sizes are cached by SetupPins for PositionPin: the floorplan's own coordinate
     * space and the loaded drawable's intrinsic pixels.
     */
    private float floorplanWidth;
    private float floorplanHeight;
    private float imageWidth;
    private float imageHeight;

    /**
     * Runs on every successful load. The attacher is created on the first success for each view;
     * later successes just refresh it.
     */
    Callback imageLoadedCallback = new Callback()
    {
        @Override public void onSuccess()
        {
            // Only the flag and the bar are touched here, so a load that finishes before a view
            // exists leaves photoLoadFinished false.
            if (photoLoadProgressBar != null) {
                photoLoadFinished = true;
                photoLoadProgressBar.setVisibility(View.GONE);
            }

            if (attacher != null) attacher.update();
            else {
                // Hooks touch events only to watch where a gesture starts and ends, then hands
                // every event on to the normal zoom handling.
                class PhotoViewAttacherOverride extends PhotoViewAttacher {
                    public PhotoViewAttacherOverride(ImageView imageView)
                    {
                        super(imageView);
                    }

                    @Override public boolean onTouch(View v, MotionEvent ev) {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                startingScale = getScale();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // For example, with a minimum scale of 1.0, a pinch that starts at
                                // 1.0 and is released at 0.8 closes the slideshow. One that starts
                                // at 2.0 and ends at 0.8 does not.
                                if (getScale() < getMinimumScale() && startingScale == getMinimumScale()) {
                                    Log.v("PHOTO VIEW", "ZOOMED OUT");
                                    slideshowFragment.CloseSlideshow();
                                }
                                break;
                            }
                        }
                        // Returning the base result keeps pinch, pan and tap handling unchanged.
                        return super.onTouch(v, ev);
                    }
                }

                attacher = new PhotoViewAttacherOverride(slideImageView);

                // Fits the whole image in the view at minimum scale.
                attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        slideshowFragment.ShowOrHideInterface();
                    }
                });

                attacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override public void onMatrixChanged(RectF rect) {
                        // rect is the image's current on-screen bounds; each pin is moved to
                        // follow it.
                        if (media.getPins() != null) {
                            for (int i = 0; i < pinButtons.size(); i++) {
                                ImageButton pin = pinButtons.get(i);
                                RVRMedia.FloorplanPin coord = media.getPins().get(i);
                                PositionPin(rect, pin, coord);
                            }
                        }
                    }
                });
            }

            // Read after the load, so these are the real image's pixel dimensions. SetupPins falls
            // back to them when the media has no floorplan size.
            int widthInPixels = slideImageView.getDrawable().getIntrinsicWidth();
            int heightInPixels = slideImageView.getDrawable().getIntrinsicHeight();

            media.setImageWidth(widthInPixels);
            media.setImageHeight(heightInPixels);

            // Runs after the attacher exists, because SetupPins places each new pin using
            // attacher.getDisplayRect().
            SetupPins();
        }

        // On failure nothing changes: the progress bar stays visible and no attacher or pins are
        // created.
        @Override public void onError() {

        }
    };

    public PhotoViewFragment()
    {
        super();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);

        photoLoadProgressBar = (ProgressBar)view.findViewById(R.id.photoLoadProgressBar);
        // A load that finished for an earlier view leaves the flag set, so the bar starts hidden.
        if (photoLoadFinished) photoLoadProgressBar.setVisibility(View.GONE);
        else photoLoadProgressBar.setVisibility(View.VISIBLE);

        slideImageView = (ImageView)view.findViewById(R.id.slideImageView);
        // Found before the load, whose callback runs at once when the photo is already in
        // Picasso's memory cache.
        pinHost = (RelativeLayout)view.findViewById(R.id.pinHost);

        Picasso.with(getActivity()).load(media.getUrl()).placeholder(R.drawable.black).into(slideImageView, imageLoadedCallback);

        return view;
    }

    @Override public void onDestroyView()
    {
        // The attacher belongs to this view's image, so a recreated view gets a new one.
        if (attacher != null) attacher.cleanup();
        // Clearing it makes the next successful load build a fresh attacher for the new image view
        // instead of updating the old one.
        attacher = null;

        super.onDestroyView();
    }

    /**
     * Rebuilds the pin buttons. Only floorplans with a pin list get pins.
     */
    void SetupPins()
    {
        // Clearing first keeps repeated successful loads from stacking duplicate pins.
        if (pinHost != null) pinHost.removeAllViews();
        pinButtons.clear();

        // Non-floorplan media, media without pins, and a detached fragment all stop here with no
        // pins left.
        if (media.getTypeSection() != RVRMedia.MediaSection_Floorplans || media.getPins() == null || getActivity() == null) return;

        // A floorplan size of null falls back to the image size recorded in onSuccess. For
        // example, a null width with a 2000 px image gives 2000.
        floorplanWidth = (media.getFloorplanWidth() != null ? media.getFloorplanWidth() : media.getImageWidth()).floatValue();
        floorplanHeight = (media.getFloorplanHeight() != null ? media.getFloorplanHeight() : media.getImageHeight()).floatValue();

        // Written as a negated "> 0" test so that zero, negative and NaN sizes all leave the page
        // without pins, and PositionPin never divides by zero.
        if (!(floorplanWidth > 0 && floorplanHeight > 0)) return;

        imageWidth = slideImageView.getDrawable().getIntrinsicWidth();
        imageHeight = slideImageView.getDrawable().getIntrinsicHeight();

        if (!(imageWidth > 0 && imageHeight > 0)) return;

        for (int i = 0; i < media.getPins().size(); ++i) {
            final RVRMedia.FloorplanPin coord = media.getPins().get(i);

            // Pins are created in code, with no background, so only the pin drawable shows.
            ImageButton pin = new ImageButton(getActivity());
            pin.setBackground(null);
            pin.setImageResource(R.drawable.floorplanpin);
            pin.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Tapping a pin opens a popup over the slideshow showing the pin's own image,
                    // and a tap anywhere on it dismisses it.
                    final PopupWindow popupWindow = new PopupWindow(getActivity());

                    popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
                    popupWindow.setAnimationStyle(-1);

                    FrameLayout parent = new FrameLayout(getActivity());
                    parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    ImageView floorplanZoom = new ImageView(getActivity());
                    Picasso.with(getActivity()).load(coord.getUrl()).into(floorplanZoom);
                    floorplanZoom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Margins in raw pixels around the zoomed image.
                    params.setMargins(44,44,44,44);
                    floorplanZoom.setLayoutParams(params);
                    parent.addView(floorplanZoom);

                    popupWindow.setContentView(parent);
                    // Centred on the slideshow's view, then resized to this page's view size.
                    popupWindow.showAtLocation(slideshowFragment.getView(), Gravity.CENTER, 0, 0);
                    popupWindow.update(0, 0, getView().getWidth(), getView().getHeight());
                }
            });
            // Until the button is laid out, its width and height read 0. This first placement puts
            // its top-left corner on the point, and later matrix changes centre it.
            pinHost.addView(pin);

            PositionPin(attacher.getDisplayRect(), pin, coord);
            // Added in the same order as getPins(), keeping the index pairing the matrix listener
            // uses.
            pinButtons.add(pin);
        }
    }

    void PositionPin(RectF rect, ImageButton pin, RVRMedia.FloorplanPin coord)
    {
        // Guards the divisions below; the sizes stay at 0 until SetupPins has run for a floorplan.
        if (!(floorplanWidth > 0 && floorplanHeight > 0 && imageWidth > 0 && imageHeight > 0)) return;

        float widthRatio = imageWidth / floorplanWidth;
        float heightRatio = imageHeight / floorplanHeight;
        // Both axes use the larger ratio. For example, a 2000x1000 image over a 1000x400 floorplan
        // gives ratios 2 and 2.5, so 2.5 is used. Pin (100, 100) maps to image pixel (250, 250).
        float ratioToUse = widthRatio > heightRatio ? widthRatio : heightRatio;

        // Starting coordinates on floorplan
        float xOnImage = coord.getX().floatValue() * ratioToUse;
        float yOnImage = coord.getY().floatValue() * ratioToUse;

        // The amount we need to multiply our original coordinates to fit in our rect
        float rectZoomRatio = rect.width() / imageWidth;

        // Deratio to the correct x & y
        float finalXFloat = xOnImage * rectZoomRatio;
        float finalYFloat = yOnImage * rectZoomRatio;

        // rect.left and rect.top shift the point into view coordinates (they are negative when
        // zoomed and panned). Subtracting half the pin size centres the button on the point.
        int finalX = (int)(rect.left + finalXFloat) - pin.getWidth() / 2;
        int finalY = (int)(rect.top + finalYFloat) - pin.getHeight() / 2;

        pin.setX(finalX);
        pin.setY(finalY);
    }

    /**
     * Photo pages do nothing on scrolling, settling or closing; these three bodies are empty.
     */
    @Override
    public void PageIsScrolling()
    {

    }

    @Override
    public void PageFinishedScrolling()
    {

    }

    @Override
    public void SlideshowClosed()
    {

    }
}
