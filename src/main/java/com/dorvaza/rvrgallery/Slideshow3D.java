/*
 * Scrolls a row of photo and video slides sideways in a 3D scene graph and shows loading, sold and
 * non-interactive states over it. SetupWithMedia and SetupNonInteractive rebuild the graph while
 * holding a one-permit semaphore that FrameUpdate also takes, so a rebuild and a frame update
 * never run at the same time. Each FrameUpdate advances timed animators by the elapsed seconds,
 * then attaches only the centre slide and its two neighbours. Touches are projected from screen
 * pixels onto the z = 0 plane using the matrices last passed to Render. They then either drive the
 * centre slide's own handling or drag the slide root, which snaps to a slot on release and reports
 * index changes to the delegate.
 */
package com.dorvaza.rvrgallery;

import android.content.Context;
import android.graphics.Point;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

/**
 * Serves as its own view touch listener, set in the constructor, and as the listener for the
 * gesture and scale detectors created in SetupSlideshow.
 */
public class Slideshow3D implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{

    /**
     * Gap added to the target width to give the spacing between slide slots; fixed at 100 by the
     * constructor.
     */
    final float slideMargin;
    /**
     * Zero until SetupSlideshow runs; while it is zero, UpdateVisibleSlides clears centerSlide
     * instead of dividing by it.
     */
    float slideDistance; // spacing between neighbouring slides
    /**
     * X offset last applied to slideRoot during a drag; its sign and size at release choose
     * previous, next or closest slot.
     */
    float currentSlideDelta;

    /**
     * Identity until Render first runs; after that, Render replaces it with the caller's array,
     * which touch projection then reads.
     */
    float[] currentProjectionMatrix = new float[16];
    float[] currentModelViewMatrix = new float[16];

    /**
     * Fair, single-permit semaphore used as a lock between the setup methods and FrameUpdate.
     */
    private final Semaphore dataSourceAvailable = new Semaphore(1, true);


    {
        Matrix.setIdentityM(currentProjectionMatrix, 0);
        Matrix.setIdentityM(currentModelViewMatrix, 0);
    }

    /**
     * Uptime in milliseconds at the last FrameUpdate; it starts at 0, so the first frame measures
     * elapsedTime from uptime zero.
     */
    long previousTime;
    /**
     * Seconds between the last two FrameUpdate calls, fed to every animator and updateable.
     */
    float elapsedTime;
    /**
     * May be null; every call through it is guarded.
     */
    Slideshow3DDelegate delegate;

    /**
     * Rendered by Render; Reset replaces it and everything under it.
     */
    Node sceneGraphRoot;
    /**
     * Parent of all slide nodes; its x translation is the scroll position, with slot i at -i *
     * slideDistance.
     */
    Node slideRoot;

    public interface Slideshow3DDelegate
    {
        /**
         * Receives the clamped index whenever AnimateToIndex or JumpToIndex changes currentIndex.
         */
        void IndexChanged(final int index);

        /**
         * Fired in non-interactive mode when a confirmed single tap lands inside the replacement
         * button.
         */
        void ReplacementButtonPressed();

    }

    /**
     * Size of the last drag step above which a release moves to the previous or next slide instead
     * of the closest one.
     */
    final float slideDeltaThreshold;
    /**
     * Ordered slides; slide i's node sits at x = i * (targetWidth + slideMargin) inside slideRoot.
     */
    RefCountedArrayList<Slide> slides;
    /**
     * Receives FrameUpdate each frame; ActivateSlide and DeactivateSlide add and remove slides so
     * that only attached slides tick.
     */
    RefCountedArrayList<FrameUpdateable> updateableList;

    // index of the slide currently in the centre
    int currentIndex;

    /**
     * Drives slideRoot's x toward a slot; FrameUpdate clears it when finished, and a drag move
     * clears it at once.
     */
    ValueAnimator slideAnimator;

    Context context;
    private RVRGLView glSurfaceView;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleGestureDetector;

    /**
     * Raw screen coordinates of the previous touch event, used to turn each move into a plane
     * offset.
     */
    float previousTouchX;
    float previousTouchY;
    boolean movedThisTouch;

    /**
     * Set by SetupSlideshow and zero before it; all slot positions and overlay sizes scale from
     * these two fields.
     */
    float targetWidth;
    float targetHeight;

    /**
     * Sized to the target in Reset; SetupNonInteractive gives it an image and also adds it under
     * slideRoot.
     */
    Quad targetCover;
    /**
     * Created once in the constructor and re-added to each new root by Reset, so it outlives
     * rebuilds.
     */
    Quad soldIcon;
    /**
     * Decided on each single-pointer down by the centre slide; while true, moves and release go to
     * that slide instead of scrolling.
     */
    boolean centerHasExclusiveTouch;
    /**
     * Slide nearest the scroll position, set by UpdateVisibleSlides; null after Reset until the
     * next frame picks one.
     */
    Slide centerSlide;
    private boolean isInteractive;

    Quad replacementButton;

    /**
     * Creates the loading quads once, so Reset never recreates them, then builds an empty graph
     * with Reset. The detectors stay null until SetupSlideshow, which onTouch checks for.
     */
    public Slideshow3D(Context context, RVRGLView glSurfaceView)
    {
        slideMargin = 100f;

        slideDeltaThreshold = 12f;
        slides = new RefCountedArrayList<Slide>();
        updateableList = new RefCountedArrayList<FrameUpdateable>();

        currentIndex = 0;

        previousTime = 0;

        centerHasExclusiveTouch = false;

        this.context = context;

        this.glSurfaceView = glSurfaceView;

        loadingBackground = RefCounted.Replace(loadingBackground, new Quad());
        loadingBackground.LoadResource(glSurfaceView, R.drawable.rvrloadingicon_rvrloadingoverlay);
        // Depth order: slideRoot at 10, sold icon at 15, loading background at 20, loading icon
        // and spinner at 30.
        loadingBackground.setTranslateZ(20f);

        loadingIcon = RefCounted.Replace(loadingIcon, new Quad());
        loadingIcon.LoadResource(glSurfaceView, R.drawable.rvrloadingicon_rvrloadinghouse);
        loadingIcon.setTranslateZ(30f);

        loadingSpinner = RefCounted.Replace(loadingSpinner, new Quad());
        loadingSpinner.LoadResource(glSurfaceView, R.drawable.rvrloadingicon_movingarrows);
        loadingSpinner.setTranslateZ(30f);

        soldIcon = RefCounted.Replace(soldIcon, new Quad());

        glSurfaceView.setOnTouchListener(this);

        // create empty scene graph
        Reset();
    }

    /**
     * Builds a fresh root holding the target cover, slideRoot at z 10 and the sold icon. The
     * loading quads are not re-added, so an overlay added by ShowLoading leaves the graph on
     * rebuild.
     */
    void Reset()
    {
        sceneGraphRoot = RefCounted.Replace(sceneGraphRoot, new Node());

        targetCover = RefCounted.Replace(targetCover, new Quad());
        // Uses the current target size, which is zero if SetupSlideshow has not run yet.
        targetCover.setScaleX(targetWidth);
        targetCover.setScaleY(targetHeight);

        sceneGraphRoot.AddChild(targetCover);

        slideRoot = RefCounted.Replace(slideRoot, new Node());
        slideRoot.setTranslateZ(10f);
        sceneGraphRoot.AddChild(slideRoot);

        sceneGraphRoot.AddChild(soldIcon);

        // Recreated here but attached only by SetupNonInteractive, so interactive mode has no
        // button in the graph.
        replacementButton = RefCounted.Replace(replacementButton, new Quad());

        centerSlide = null;
    }


    /**
     * Acts only when the size changes. For example, a width of 800 gives slideDistance 900.
     * Unchanged sizes keep the existing detectors and spacing.
     */
    public void SetupSlideshow(final float targetWidth, final float targetHeight)
    {
        if (targetWidth != this.targetWidth || targetHeight != this.targetHeight)
        {
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            slideDistance = targetWidth + slideMargin;

            // The detectors are recreated only here, so taps and pinches do nothing until this has
            // been called once.
            gestureDetector = new GestureDetector(context, this);
            scaleGestureDetector = new ScaleGestureDetector(context, this);
        }
    }


    Quad loadingBackground;
    Quad loadingIcon;
    Quad loadingSpinner;

    ValueAnimator loadingAlphaAnimator;

    /**
     * Puts the three loading quads on the current root at full alpha and hides slides and cover by
     * setting their alpha to zero; HideLoading later reverses this through FrameUpdate.
     */
    public void ShowLoading()
    {

        loadingBackground.setCurrentAlpha(1f);
        loadingBackground.setScaleX(targetWidth);
        loadingBackground.setScaleY(targetHeight);
        sceneGraphRoot.AddChild(loadingBackground);

        loadingIcon.setCurrentAlpha(1f);
        // The icon is 106 units wide and its height follows the texture's aspect; the spinner
        // below is 247 wide.
        loadingIcon.setScaleX(106f);
        loadingIcon.ResizeFitHeightToAspect();
        sceneGraphRoot.AddChild(loadingIcon);

        loadingSpinner.setCurrentAlpha(1f);
        loadingSpinner.setScaleX(247f);
        loadingSpinner.ResizeFitHeightToAspect();
        sceneGraphRoot.AddChild(loadingSpinner);

        if (slideRoot != null)
        {
            slideRoot.setCurrentAlpha(0f);
        }

        if (targetCover != null)
        {
            targetCover.setCurrentAlpha(0f);
        }
    }

    /**
     * Starts a fade from the background's current alpha to 0; FrameUpdate applies it to all three
     * loading quads and the inverse to the slides.
     */
    public void HideLoading()
    {
        if (loadingBackground != null)
        {
            loadingAlphaAnimator = new ValueAnimator(1f, loadingBackground.getCurrentAlpha(), 0f);
        }
    }

    /**
     * Blocks until the permit is free; each caller pairs it with UnlockDataSource at the end of
     * its work.
     */
    void LockDataSource()
    {
        try
        {
            dataSourceAvailable.acquire();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    void UnlockDataSource()
    {
        dataSourceAvailable.release();
    }

    /**
     * Rebuilds the slideshow from a media list under the lock: new graph, overlay fade-out, old
     * slides detached and dropped, new slides placed in slots, sold state set, then a jump to the
     * start slide.
     */
    public void SetupWithMedia(ArrayList<Media> media, final int startIndex, boolean sold)
    {
        LockDataSource();

        Reset();

        HideLoading(); // fades the loading overlay out and the slides in

        isInteractive = true;

        updateableList.clear();

        //lazy load where the whole slideshow gets reinited whenever the data source resets
        for (int i = 0; i < slides.size(); i++)
        {
            DeactivateSlide(i);
        }

        slides.clear();

        // create a photo or video slide for each media item
        for (int i = 0; i < media.size(); i++)
        {
            Media item = media.get(i);
            // Type sections 0 and 2 become photo slides and 1 becomes a video slide; media items
            // of any other type get no slide.
            if (item.getTypeSection() == 0 || item.getTypeSection() == 2)
            {
                PhotoSlide photoSlide = new PhotoSlide(context, glSurfaceView, item, targetWidth, targetHeight);
                // Slides sit slideDistance apart along x, so slide 3 with width 800 and margin 100
                // lies at 2700. Media that get no slide take no place.
                photoSlide.getSlideNode().setTranslateX(slides.size() * (targetWidth + slideMargin));

                slides.add(photoSlide);
            } else if (item.getTypeSection() == 1)
            {
                VideoSlide videoSlide = new VideoSlide(context, glSurfaceView, item, targetWidth, targetHeight);
                videoSlide.getSlideNode().setTranslateX(slides.size() * (targetWidth + slideMargin));
                slides.add(videoSlide);
            }
        }

        // FrameUpdate reads isSold every frame to fade the sold icon in or out.
        isSold = sold;
        if (sold)
        {
            soldIcon.LoadResource(glSurfaceView, R.drawable.sold_icon_large);
            soldIcon.setScaleX(200f);
            soldIcon.ResizeFitHeightToAspect();
            soldIcon.setCurrentAlpha(1f);
            // With a target width of 800 and an icon width of 200, the icon's x is -400 + 100 =
            // -300; y works the same way from the height.
            soldIcon.setTranslateX((-0.5f * targetWidth) + (0.5f * soldIcon.getScaleX()));
            soldIcon.setTranslateY((0.5f * targetHeight) - (0.5f * soldIcon.getScaleY()));
            soldIcon.setTranslateZ(15f);
        } else
        {
            soldIcon.setCurrentAlpha(0f);
        }

        // Reset to 0 first, so a start index of 0 causes no jump and no IndexChanged, while a
        // start index of 3 moves the root to -3 * slideDistance and reports 3.
        currentIndex = 0;

        // With a start index at or beyond the slide count, including an empty list, no slide is
        // attached here and the root stays at 0.
        if (slides.size() > startIndex)
        {
            JumpToIndex(startIndex);

            // Attaches and centres the start slide now, so it starts loading before the first
            // frame.
            ActivateSlide(startIndex);
            slides.get(startIndex).BecomeCenter();
            slides.get(startIndex).setActive(true);

        }

        UnlockDataSource();
    }


    /**
     * Switches to a static layout under the lock: no slides, the cover image and a button under
     * slideRoot, and taps routed to the delegate instead of to a slide.
     */
    public void SetupNonInteractive()
    {
        LockDataSource();

        Reset();

        HideLoading();

        isInteractive = false;
        isSold = false;

        updateableList.clear();

        slides.clear();

        // The cover takes the full target width, with its height following the image's aspect.
        targetCover.LoadResource(glSurfaceView, R.drawable.viewlisting_realviewrbox);
        targetCover.setScaleX(targetWidth);
        targetCover.ResizeFitHeightToAspect();

        slideRoot.AddChild(targetCover);

        replacementButton.LoadResource(glSurfaceView, R.drawable.viewlisting_viewlisting);
        replacementButton.setScaleX(275f);
        replacementButton.ResizeFitHeightToAspect();
        // The button is 275 units wide and sits 150 units below the centre.
        replacementButton.setTranslateY(-150f);
        replacementButton.setTranslateZ(10f);

        slideRoot.AddChild(replacementButton);

        UnlockDataSource();

    }


    /**
     * Runs once per frame under the lock. The order is updateables, slide scroll, loading fade,
     * spinner spin, sold-icon fade, and last the choice of attached slides from the new scroll
     * position.
     */
    public void FrameUpdate()
    {

        LockDataSource();

        // A 16 ms gap gives elapsedTime 0.016.
        elapsedTime = (SystemClock.uptimeMillis() - previousTime) / 1000f;
        previousTime = SystemClock.uptimeMillis();

        for (FrameUpdateable fp : updateableList)
        {
            fp.FrameUpdate(elapsedTime);
        }

        // Read once: a drag on the UI thread may clear the field meanwhile.
        final ValueAnimator slideAnimator = this.slideAnimator;
        if (slideAnimator != null)
        {
            // Update returns the animated x for this frame; it moves the whole row of slides at
            // once.
            slideRoot.setTranslateX(slideAnimator.Update(elapsedTime));


            if (slideAnimator.isFinished())
            {
                this.slideAnimator = null;
            }
        }

        // The same value a fades the overlay out and 1 - a fades the slides in; at a = 0.25 the
        // overlay has alpha 0.25 and the slides 0.75.
        if (loadingAlphaAnimator != null)
        {
            if (loadingBackground != null)
            {
                if (loadingIcon != null)
                {
                    if (loadingSpinner != null)
                    {
                        float a = loadingAlphaAnimator.Update(elapsedTime);

                        loadingBackground.setCurrentAlpha(a);

                        loadingIcon.setCurrentAlpha(a);

                        loadingSpinner.setCurrentAlpha(a);

                        if (slideRoot != null)
                        {
                            slideRoot.setCurrentAlpha(1f - a);
                        }

                        if (targetCover != null)
                        {
                            targetCover.setCurrentAlpha(1f - a);
                        }

                        // When the fade ends, the quads leave the graph and the slides and cover
                        // are forced to full alpha.
                        if (loadingAlphaAnimator.isFinished())
                        {
                            loadingAlphaAnimator = null;

                            sceneGraphRoot.RemoveChild(loadingBackground);
                            sceneGraphRoot.RemoveChild(loadingIcon);
                            sceneGraphRoot.RemoveChild(loadingSpinner);

                            slideRoot.setCurrentAlpha(1f);

                            targetCover.setCurrentAlpha(1f);
                        }
                    }
                }
            }
        }

        // The spinner turns -120 degrees per second about z; a 0.5 second frame turns it -60
        // degrees.
        if (loadingSpinner != null)
        {
            float[] r = loadingSpinner.getOrientation();


            // rotateM rotates the stored orientation in place, so the angle builds up from frame
            // to frame.
            Matrix.rotateM(r, 0, -120f * elapsedTime, 0f, 0f, 1f);

            loadingSpinner.setOrientation(r);
        }


        // A sold property's icon shows unless the centre is a PhotoSlide zoomed away from exactly 1.
        if (isSold && (centerSlide == null || !(centerSlide instanceof PhotoSlide) || ((PhotoSlide) (centerSlide)).getZoom() == 1f))
        {
            ShowSoldIcon();
        } else
        {
            HideSoldIcon();
        }


        // Show and hide start a fade only when none is running, so a reversal waits until the
        // current 0.3 fade ends and starts on a later frame.
        if (soldIconAlphaAnimator != null)
        {
            if (soldIcon != null)
            {
                float a = soldIconAlphaAnimator.Update(elapsedTime);

                soldIcon.setCurrentAlpha(a);

                if (soldIconAlphaAnimator.isFinished())
                {
                    soldIconAlphaAnimator = null;
                }
            }
        }


        // Runs after the scroll animator has moved slideRoot this frame, so the attached slides
        // match the new position.
        UpdateVisibleSlides();

        UnlockDataSource();
    }

    /**
     * Keeps references to both matrices so later touch projection unprojects with the same
     * transforms the frame was drawn with.
     */
    public void Render(float[] mvm, float[] pm)
    {
        currentProjectionMatrix = pm;
        currentModelViewMatrix = mvm;

        sceneGraphRoot.RenderAll(mvm, pm, null);
    }

    ValueAnimator soldIconAlphaAnimator;
    boolean isSold;

    /**
     * Fades from the current alpha to 1 only if no sold-icon fade is running.
     */
    void ShowSoldIcon()
    {
        if (soldIcon != null)
        {
            if (soldIconAlphaAnimator == null)
            {
                soldIconAlphaAnimator = new ValueAnimator(.3f, soldIcon.getCurrentAlpha(), 1f);
            }
        }
    }

    /**
     * Same as ShowSoldIcon, but toward alpha 0.
     */
    void HideSoldIcon()
    {
        if (soldIcon != null)
        {
            if (soldIconAlphaAnimator == null)
            {
                soldIconAlphaAnimator = new ValueAnimator(.3f, soldIcon.getCurrentAlpha(), 0f);
            }
        }
    }

    /**
     * Picks the slot nearest the scroll position and keeps only that slide and its two neighbours
     * attached. For example, with x = -2000 and distance 900, -x/d is 2.22, so slide 2 is centre
     * and 1 and 3 are attached. If no slide has the nearest slot's index, centerSlide keeps its
     * old value.
     */
    void UpdateVisibleSlides()
    {

        if (slideDistance > 0f)
        {
            int cs = Math.round(-slideRoot.getTranslateX() / slideDistance);


            for (int i = 0; i < slides.size(); i++)
            {
                if (i == cs - 1)
                {
                    ActivateSlide(i);
                    slides.get(i).SetSlidePosition(SlidePositionForIndex(i));
                } else if (i == cs)
                {
                    ActivateSlide(i);
                    slides.get(i).SetSlidePosition(SlidePositionForIndex(i));
                    centerSlide = slides.get(i);
                } else if (i == cs + 1)
                {
                    ActivateSlide(i);
                    slides.get(i).SetSlidePosition(SlidePositionForIndex(i));
                } else
                {
                    DeactivateSlide(i);
                }
            }
        } else
        {
            centerSlide = null;
        }
    }

    // cubed offset of the slide from the centre, measured in slide distances
    float SlidePositionForIndex(final int i)
    {
        float y = (i * slideDistance + slideRoot.getTranslateX()) / slideDistance;
        return y * y * y;
    }

    /**
     * A position of 0.5 cubes to 0.125, giving alpha 0.875; a full slot away gives 0, and further
     * away goes negative.
     */
    float AlphaForIndex(final int i)
    {
        return 1f - Math.abs(SlidePositionForIndex(i));
    }

    /**
     * Does nothing if the slide is already active. Otherwise it registers the slide for frame
     * updates, attaches its node and starts loading its content.
     */
    void ActivateSlide(int i)
    {
        Slide s = slides.get(i);

        if (!s.isActive)
        {
            updateableList.add(s);
            slideRoot.AddChild(s.getSlideNode());

            s.LoadContent();
            s.setActive(true);
        }
    }

    /**
     * Reverses ActivateSlide for an active slide: it unregisters the slide, detaches the node and
     * cancels loading.
     */
    void DeactivateSlide(int i)
    {
        Slide s = slides.get(i);

        if (s.isActive)
        {
            updateableList.remove(s);
            slideRoot.RemoveChild(s.getSlideNode());

            s.CancelLoad();
            s.setActive(false);
        }
    }


    /**
     * Rounds to the nearest slot; x = -2000 with distance 900 snaps to slot 2.
     */
    void AnimateToClosestSlidePosition()
    {
        int cs = Math.round(-slideRoot.getTranslateX() / slideDistance);
        AnimateToIndex(cs);
    }

    /**
     * Ceiling picks the next slot: -x/d of 2.22 goes to 3, while a root exactly on slot 2 stays at
     * 2.
     */
    void AnimateToNext()
    {
        int cs = (int) Math.ceil(-slideRoot.getTranslateX() / slideDistance);
        AnimateToIndex(cs);
    }

    /**
     * Floor picks the previous slot: 2.22 goes to 2.
     */
    void AnimateToPrevious()
    {
        int cs = (int) Math.floor(-slideRoot.getTranslateX() / slideDistance);
        AnimateToIndex(cs);
    }

    /**
     * Clamps to the valid slots; an empty list gives min(i, -1) = -1 and then 0. Animates from the
     * current x to that slot over 0.3. ResetAllSlides runs before the next frame updates
     * centerSlide, so BecomeCenter goes to the slide that was nearest before the animation.
     */
    public void AnimateToIndex(final int i)
    {
        int cs = Math.max(Math.min(i, slides.size() - 1), 0);
        slideAnimator = new ValueAnimator(.3f, slideRoot.getTranslateX(), cs * -(targetWidth + slideMargin));

        if (cs != currentIndex)
        {
            ResetAllSlides();

            if (delegate != null)
            {
                delegate.IndexChanged(cs);
            }
        }

        currentIndex = cs;
    }

    /**
     * Clamps like AnimateToIndex but moves the root at once, and only when the index actually
     * changes.
     */
    public void JumpToIndex(final int i)
    {
        int cs = Math.max(Math.min(i, slides.size() - 1), 0);

        if (cs != currentIndex)
        {
            slideRoot.setTranslateX(cs * -(targetWidth + slideMargin));

            ResetAllSlides();

            if (delegate != null)
            {
                delegate.IndexChanged(cs);
            }
        }

        currentIndex = cs;
    }

    /**
     * Signed distance from the root to its nearest slot: x = -2000 with distance 900 gives -1800 +
     * 2000 = 200, so the slot lies toward +x.
     */
    float SlideDistanceFromClosestPosition()
    {
        int cs = Math.round(-slideRoot.getTranslateX() / slideDistance);
        return cs * -(targetWidth + slideMargin) - slideRoot.getTranslateX();
    }

    /**
     * Calls BecomeCenter on centerSlide and LeftCenter on every other slide.
     */
    void ResetAllSlides()
    {
        for (Iterator<Slide> sit = slides.iterator(); sit.hasNext(); )
        {
            Slide s = sit.next();

            if (s == centerSlide)
            {
                s.BecomeCenter();
            } else
            {
                s.LeftCenter();
            }

        }
    }

    /**
     * Feeds every event to both detectors first. Then, in interactive mode, handles single-pointer
     * down, move, up and cancel itself, and reports the event handled whatever the pointer count.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean handled = false;
        int action = MotionEventCompat.getActionMasked(event);


        handled = (gestureDetector != null) && gestureDetector.onTouchEvent(event);
        if (scaleGestureDetector != null)
        {
            handled = scaleGestureDetector.onTouchEvent(event) || handled;
        }


        if (isInteractive)
        {

            // Multi-pointer events skip dragging, leaving pinches to the scale detector.
            if (event.getPointerCount() == 1)
            {
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:


                        previousTouchX = event.getRawX();
                        previousTouchY = event.getRawY();
                        movedThisTouch = false;

                        // Exclusive touch is decided once, from where the finger lands on the z =
                        // 0 plane.
                        Vector3 downLocation = projectScreenPointToPlane(currentModelViewMatrix, previousTouchX, previousTouchY, planeOrigin, planeNormal);

                        if (centerSlide != null && downLocation != null)
                        {
                            centerHasExclusiveTouch = centerSlide.ShouldHaveExclusiveTouch(downLocation);
                        }


                        break;
                    case MotionEvent.ACTION_MOVE:


                        // Dropping the snap animation hands the position to the finger.
                        slideAnimator = null;

                        if (!movedThisTouch)
                        {
                            movedThisTouch = true;
                        }

                        float currentTouchX = event.getRawX();
                        float currentTouchY = event.getRawY();

                        // Both points are projected on each move, so the offset is in scene units,
                        // not pixels.
                        Vector3 previousLocation = projectScreenPointToPlane(currentModelViewMatrix, previousTouchX, previousTouchY, planeOrigin, planeNormal);

                        Vector3 currentLocation = projectScreenPointToPlane(currentModelViewMatrix, currentTouchX, currentTouchY, planeOrigin, planeNormal);

                        if (previousLocation != null && currentLocation != null)
                        {

                            Vector3 currentOffset = Vector3.subtract(currentLocation, previousLocation);

                            // While the centre slide holds the touch, the row does not scroll.
                            if (centerHasExclusiveTouch)
                            {
                                if (centerSlide != null)
                                {
                                    centerSlide.ExclusiveTouch(currentOffset);
                                }
                            } else
                            {

                                // movement back towards the closest slide position bypasses zoomed panning
                                float correctiveoffset = 0f;
                                float dtc = SlideDistanceFromClosestPosition();
                                if ((dtc > 0f && currentOffset.x > 0f) ||
                                        (dtc < 0f && currentOffset.x < 0f))
                                {
                                    correctiveoffset = currentOffset.x;
                                    currentOffset.x = 0f;
                                }


                                Vector3 finaloffset;

                                // Slides other than photos pass the offset through unchanged.
                                if (centerSlide == null || !(centerSlide instanceof PhotoSlide))
                                {
                                    finaloffset = new Vector3(currentOffset);
                                } else
                                {
                                    // The x of what PanWhileZoomed returns is how far the row
                                    // itself moves.
                                    finaloffset = ((PhotoSlide) (centerSlide)).PanWhileZoomed(currentOffset);
                                }

                                currentSlideDelta = finaloffset.x + correctiveoffset;
                                slideRoot.Move(currentSlideDelta, 0f, 0f);
                            }
                        }

                        // Stored raw, so the next move projects both points afresh.
                        previousTouchX = currentTouchX;
                        previousTouchY = currentTouchY;

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // A touch that never moved does not snap here; taps are handled by the
                        // gesture detector callbacks.
                        if (movedThisTouch)
                        {
                            if (centerHasExclusiveTouch)
                            {
                                if (centerSlide != null)
                                {
                                    centerSlide.ExclusiveTouchEnded();
                                }
                            } else if (currentSlideDelta > slideDeltaThreshold)
                            {
                                AnimateToPrevious();
                            } else if (currentSlideDelta < -slideDeltaThreshold)
                            {
                                AnimateToNext();
                            } else
                            {
                                AnimateToClosestSlidePosition();
                            }
                        }

                        break;
                }
            }
            handled = true;

        }


        return handled;
    }

    /*****
     *
     * scale gesture events
     *
     * ****/

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // Stops any running zoom animation, then multiplies the current zoom by this step's
        // factor; for example 1.5 times 1.1 gives 1.65. The result is applied about the pinch
        // focus projected onto the plane, and a focus with no plane hit skips the step.
        if (centerSlide != null && centerSlide instanceof PhotoSlide)
        {
            ((PhotoSlide) (centerSlide)).CancelZoomAnimation();

            PhotoSlide s = (PhotoSlide) centerSlide;

            float newscale = s.getZoom() * detector.getScaleFactor();

            Vector3 focus = projectScreenPointToPlane(currentModelViewMatrix, detector.getFocusX(), detector.getFocusY(), planeOrigin, planeNormal);

            if (focus != null)
            {
                s.ZoomToPosition(newscale, focus);
            }

        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        // When the pinch ends, the photo animates its zoom back into range.
        if (centerSlide != null && centerSlide instanceof PhotoSlide)
        {
            PhotoSlide s = (PhotoSlide) centerSlide;
            s.AnimateClampZoom();
        }
    }



    /*****
     *
     * touch projection
     *
     * ****/



    private Vector3 linePlaneIntersection(Vector3 pl1, Vector3 pl2, Vector3 pPM, Vector3 pPN)
    {

        // Finds where the line through pl1 and pl2 meets the plane through pPM with normal pPN, as
        // pl1 + R * u with u of unit length. For a line from (0,0,5) to (0,0,-5), u is (0,0,-1), t
        // is -5, v is -1 and R is 5, so the result is the origin.
        Vector3 u = Vector3.subtract(pl2, pl1);
        u.normalize();
        Vector3 w = Vector3.subtract(pPM, pl1);

        float t = Vector3.dot(pPN, w);
        float v = Vector3.dot(pPN, u);

        // A near-zero denominator means the line runs along the plane; callers treat null as no
        // hit.
        if (Math.abs(v) < 0.00001)
        {
            return null; // line is parallel to the plane
        }
        float R = t / v;

        return Vector3.add(pl1, Vector3.multiply(u, R));
    }

    /**
     * The plane z = 0 facing +z, onto which every touch is projected.
     */
    private static final Vector3 planeOrigin = new Vector3(0f, 0f, 0f);
    private static final Vector3 planeNormal = new Vector3(0f, 0f, 1f);

    /**
     * Static scratch buffers shared by every instance and call, reused on each projection.
     */
    private static float inverseProjMatrix[] = new float[16];
    private static float pointOnNearPlane[] = new float[16];
    private static float pointOnFarPlane[] = new float[16];
    private static float inverseModelViewMatrix[] = new float[16];
    private static float nearWorld[] = new float[4];
    private static float farWorld[] = new float[4];
    private static Point size = new Point();
    private static Vector3 ndcNear = new Vector3();
    private static Vector3 ndcFar = new Vector3();
    private static Vector3 LineStart = new Vector3();
    private static Vector3 LineEnd = new Vector3();


    private Vector3 projectScreenPointToPlane(final float[] modelViewMatrix, float screenPointX, float screenPointY, Vector3 planeCenter, Vector3 planeNormal)
    {
        // Invert the projection matrix
        Matrix.invertM(inverseProjMatrix, 0, currentProjectionMatrix, 0);

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Maps pixels to normalised device coordinates using the default display size, matching
        // the raw screen coordinates used by callers. On a 1080-wide display, x = 540 gives 0; y
        // is flipped, so the top row gives 1.
        float ndc_x = (2f * screenPointX) / size.x - 1f;
        float ndc_y = 1f - (2f * screenPointY) / size.y;

        // Depth -1 and 1 are the near and far clip planes, giving two points on the touch ray.
        ndcNear.set(ndc_x, ndc_y, -1f);
        ndcFar.set(ndc_x, ndc_y, 1f);

        // The inverse projection takes both points from clip space to eye space.
        Matrix.multiplyMV(pointOnNearPlane, 0, inverseProjMatrix, 0, ndcNear.getData4(), 0);
        Matrix.multiplyMV(pointOnFarPlane, 0, inverseProjMatrix, 0, ndcFar.getData4(), 0);

        pointOnNearPlane = Vector3.homogenize(pointOnNearPlane).getData4();
        pointOnFarPlane = Vector3.homogenize(pointOnFarPlane).getData4();


        // Transform the eye-space points back into model space
        Matrix.invertM(inverseModelViewMatrix, 0, modelViewMatrix, 0);
        // The inverse model-view from Render takes the ray into the slides' model space.
        Matrix.multiplyMV(nearWorld, 0, inverseModelViewMatrix, 0, pointOnNearPlane, 0);
        Matrix.multiplyMV(farWorld, 0, inverseModelViewMatrix, 0, pointOnFarPlane, 0);

        // Find the intersection point between the plane and the line
        LineStart.set(nearWorld);
        // The near-to-far segment is intersected with the plane.
        LineEnd.set(farWorld);

        Vector3 Intersection = linePlaneIntersection(LineStart, LineEnd, planeCenter, planeNormal);

        // Logs the miss and returns null; every caller checks for null before using the result.
        if (Intersection == null)
        {
            Log.e("VUFORIA TOUCH", "No intersection with the plane");
        }

        return Intersection;
    }

    /**************
     *
     * gesture listener for taps
     *
     * ******/

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // Called once no double tap follows, with the down event, so only the down case does work.
        // In interactive mode the centre slide gets the tap; otherwise only a hit on the
        // replacement button reaches the delegate.
        if (e.getPointerCount() == 1)
        {
            switch (e.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    Vector3 tapLocation = projectScreenPointToPlane(currentModelViewMatrix, e.getRawX(), e.getRawY(), planeOrigin, planeNormal);


                    if (tapLocation != null)
                    {

                        if (isInteractive)
                        {
                            if (centerSlide != null)
                            {
                                centerSlide.SingleTap(tapLocation);
                            }
                        } else
                        {
                            if (replacementButton != null && replacementButton.isPointInBounds(tapLocation))
                            {
                                if (delegate != null)
                                {
                                    delegate.ReplacementButtonPressed();
                                }
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    break;
            }
            return true;
        }
        // The tap is reported consumed whatever the pointer count.
        return true;
    }

    /**
     * Double taps are handled in onDoubleTapEvent instead.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        // Receives the second tap's down, moves and up; only the down acts, so each double tap
        // reaches the centre slide once.
        if (e.getPointerCount() == 1)
        {
            switch (e.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    Vector3 tapLocation = projectScreenPointToPlane(currentModelViewMatrix, e.getRawX(), e.getRawY(), planeOrigin, planeNormal);

                    if (centerSlide != null && tapLocation != null)
                    {
                        centerSlide.DoubleTap(tapLocation);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:

                    break;
            }
            return true;
        }
        return true;
    }

    /**
     * Returning true from the down keeps the detector tracking the gesture, so the tap callbacks
     * can follow.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    /**
     * Replaces any earlier delegate; null turns off the callbacks.
     */
    public void setDelegate(Slideshow3DDelegate newDelegate)
    {
        delegate = newDelegate;
    }
}
