/*
 * Shows one photo as a slide: the image is fetched on a background thread and placed on a quad
 * inside a zoom node under the slide's node. The quad's width or height is then animated to the
 * image's aspect. Pinch, pan and double-tap change the zoom node's scale and translation, which
 * stay within bounds derived from the fitted size and the zoom. FrameUpdate advances pending
 * animators each frame and repositions floorplan pins so they follow zoom and pan. Tapping a pin
 * opens a popup quad whose image is fetched on its own thread, and a further tap fades it out.
 */
package com.dorvaza.rvrgallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class PhotoSlide extends Slide {

    /**
     * Zoom range enforced by AnimateClampZoom; at 1 the pan bounds are zero.
     */
    static final float minimumScale = 1f;
    static final float maximumScale = 3f;

    Context context;
    Media photoMedia;
    /**
     * Pixel size of the loaded photo, used to map floorplan pin coordinates.
     */
    float bitmapWidth, bitmapHeight;
    /**
     * Size of the quad after fitting the photo inside the target box; pan bounds and pin positions
     * are based on it.
     */
    float resizedWidth, resizedHeight;

    /**
     * Parent of the photo quad: its scale is the zoom and its translation the pan, while pins and
     * popup sit beside it on slideNode.
     */
    Node zoomNode;
    Quad quad;
    Quad pinPopupQuad;
    /** The latest pin tap's loader; an earlier one that finishes later leaves the popup alone. */
    volatile Thread pinPopupLoadThread;
    /**
     * Pin quads in the same order as photoMedia's pins, which FrameUpdate relies on when pairing
     * them by index.
     */
    RefCountedArrayList<Quad> pinButtons = new RefCountedArrayList<Quad>();

    ValueAnimator widthAnimator;
    ValueAnimator heightAnimator;
    ValueAnimator scaleAnimator;
    Vector3Animator zoomToPosAnimator;
    ValueAnimator pinPopupAlphaAnimator;

    /**
     * loadStarted keeps LoadContent from starting a second fetch; loadFinished tells CancelLoad
     * whether anything is left to cancel.
     */
    boolean loadStarted = false;
    boolean loadFinished = false;

    private float floorplanHeight;
    private float floorplanWidth;
    private RVRGLView glSurfaceView;

    public PhotoSlide(Context context, RVRGLView glSurfaceView, Media photoMedia, float width, float height)
    {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        this.photoMedia = photoMedia;
        this.targetWidth = width;
        this.targetHeight = height;

        slideNode = RefCounted.Replace(slideNode, new Node());

        zoomNode = RefCounted.Replace(zoomNode, new Node());
        // slideNode holds zoomNode, which holds the quad, so zooming scales the photo but not the
        // pins later added to slideNode.
        slideNode.AddChild(zoomNode);

        // The quad starts at the full target size until the photo's aspect is known.
        quad = RefCounted.Replace(quad, new Quad());
        quad.setScaleX(width);
        quad.setScaleY(height);
        zoomNode.AddChild(quad);
    }

    void Dispose() {
        super.Dispose();
        zoomNode = RefCounted.Replace(zoomNode, null);
        quad = RefCounted.Replace(quad, null);
        pinPopupQuad = RefCounted.Replace(pinPopupQuad, null);
    }

    @Override
    void LoadContent() {
        if (!loadStarted) {
            loadStarted = true;
            loadFinished = false;

            // Runs off the calling thread; the result reaches the quad through BitmapLoaded,
            // called from this thread.
            Thread loadThread = new Thread() {
                @Override
                public void run() {
                    // Load resources
                    try {
                        // Get the image from the internet
                        try {
                            // Picasso's get() blocks until the image loads, which is why this runs
                            // on its own thread. Skipping the memory cache gives the slide its own
                            // bitmap, not the one an ImageView may be showing.
                            Bitmap bitmap = Picasso.with(context).load(photoMedia.getUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).get();
                            // The bitmap is recycled right after BitmapLoaded returns, so anything
                            // needing its pixels or size must happen inside that call.
                            BitmapLoaded(bitmap);
                            bitmap.recycle();
                        }
                        catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            // Clearing the flag lets a later LoadContent call try the fetch again.
                            loadStarted = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        loadStarted = false;
                    }
                }
            };
            loadThread.start();
        }
    }

    @Override
    void CancelLoad() {
        // Only an unfinished load is cancelled; resetting loadStarted lets LoadContent start over
        // later.
        if (!loadFinished) {
            loadStarted = false;
            if (quad.getTexture() != null) {
                quad.getTexture().AbortLoading();
            }
        }
    }

    public Node getZoomNode() {
        return zoomNode;
    }

    public Quad getQuad() {
        return quad;
    }

    /**
     * dt advances each pending animator, and each finished one is dropped so it stops driving its
     * value.
     */
    public void FrameUpdate(float dt) {
        if (heightAnimator != null && quad != null) {
            quad.setScaleY(heightAnimator.Update(dt));
            if (heightAnimator.isFinished()) {
                heightAnimator = null;
            }
        }
        if (widthAnimator != null && quad != null) {
            quad.setScaleX(widthAnimator.Update(dt));
            if (widthAnimator.isFinished()) {
                widthAnimator = null;
            }
        }

        // Zoom also clamps the pan, so shrinking the scale pulls the photo back inside the new
        // bounds.
        if (scaleAnimator != null && zoomNode != null) {
            Zoom(scaleAnimator.Update(dt));
            if (scaleAnimator.isFinished()) {
                scaleAnimator = null;
            }
        }

        if (zoomToPosAnimator != null && zoomNode != null) {
            zoomNode.setTranslation(zoomToPosAnimator.Update(dt));
            // Clamped on each step because the double-tap target position may lie outside what the
            // current scale allows.
            ClampPosition();
            if (zoomToPosAnimator.isFinished()) {
                zoomToPosAnimator = null;
            }
        }

        if (pinPopupAlphaAnimator != null && pinPopupQuad != null) {
            pinPopupQuad.setCurrentAlpha(pinPopupAlphaAnimator.Update(dt));
            if (pinPopupAlphaAnimator.isFinished()) {
                pinPopupAlphaAnimator = null;
                // Only a completed fade-out removes the popup from the slide; a finished fade-in
                // leaves it shown.
                if (pinPopupQuad.getCurrentAlpha() == 0) {
                    slideNode.RemoveChild(pinPopupQuad);
                }
            }
        }

        // Locked like SetupPins, which the loader thread runs while the list is rebuilt.
        if (pinButtons != null) synchronized (this) {
            // Pins are recomputed each frame so they stay on the same spot of the photo as it is
            // zoomed or panned.
            for (int i=0; i<pinButtons.size(); i++) {
                PositionPin(pinButtons.get(i), photoMedia.getPins().get(i));
            }
        }
    }

    /**
     * Animates back inside [1, 3] over 0.3 s; for example a scale of 3.6 eases to 3, while a scale
     * of 2 starts nothing.
     */
    public void AnimateClampZoom() {
        if (zoomNode.getScaleX() > maximumScale) {
            scaleAnimator = new ValueAnimator(0.3f, zoomNode.getScaleX(), maximumScale);
        }
        else if (zoomNode.getScaleX() < minimumScale) {
            scaleAnimator = new ValueAnimator(0.3f, zoomNode.getScaleX(), minimumScale);
        }
    }

    public void CancelZoomAnimation() {
        scaleAnimator = null;
    }

    /**
     * Starts a 0.3 s animation back to scale 1 unless the zoom is already there.
     */
    public void ZoomToMinimum() {
        if (zoomNode.getScaleX() != minimumScale) {
            scaleAnimator = new ValueAnimator(0.3f, zoomNode.getScaleX(), minimumScale);
        }
    }

    /**
     * Applies delta to the pan and returns the part that the bounds swallowed. Example:
     * resizedWidth 800 at scale 2 gives xMax 400; translateX 350 with delta.x 100 stops at 400 and
     * returns 50 in x. At scale 1 the delta object itself comes back untouched.
     */
    public Vector3 PanWhileZoomed(Vector3 delta) {
        Vector3 unusedTransform = delta;

        float currentScale = zoomNode.getScaleX();
        if (currentScale != minimumScale) {

            float xMin = -resizedWidth * .5f * (Math.max(currentScale, minimumScale) - minimumScale);
            float xMax = resizedWidth * .5f * (Math.max(currentScale, minimumScale) - minimumScale);
            float yMin = -resizedHeight * .5f * (Math.max(currentScale, minimumScale) - minimumScale);
            float yMax = resizedHeight * .5f * (Math.max(currentScale, minimumScale) - minimumScale);

            // Z is never clamped, so its unused part stays 0.
            unusedTransform = new Vector3(0f, 0f, 0f);
            zoomNode.Move(delta);
            if (zoomNode.getTranslateX() > xMax) {
                unusedTransform.x = zoomNode.getTranslateX() - xMax;
                zoomNode.setTranslateX(xMax);
            }
            if (zoomNode.getTranslateX() < xMin) {
                unusedTransform.x = zoomNode.getTranslateX() - xMin;
                zoomNode.setTranslateX(xMin);
            }
            if (zoomNode.getTranslateY() > yMax) {
                unusedTransform.y = zoomNode.getTranslateY() - yMax;
                zoomNode.setTranslateY(yMax);
            }
            if (zoomNode.getTranslateY() < yMin) {
                unusedTransform.y = zoomNode.getTranslateY() - yMin;
                zoomNode.setTranslateY(yMin);
            }
        }
        return unusedTransform;
    }

    public void Zoom(float scale) {
        zoomNode.setScaleX(scale);
        zoomNode.setScaleY(scale);
        ClampPosition();
    }

    /**
     * Keeps the pan within half the extra size the zoom adds; at scale 1 or below both bounds are
     * 0, which recentres the photo.
     */
    void ClampPosition() {
        float xMax = resizedWidth * .5f * (Math.max(getZoom(), minimumScale) - minimumScale);
        float yMax = resizedHeight * .5f * (Math.max(getZoom(),  minimumScale) - minimumScale);
        if (zoomNode.getTranslateX() > xMax) {
            zoomNode.setTranslateX(xMax);
        }
        if (zoomNode.getTranslateX() < -xMax) {
            zoomNode.setTranslateX(-xMax);
        }
        if (zoomNode.getTranslateY() > yMax) {
            zoomNode.setTranslateY(yMax);
        }
        if (zoomNode.getTranslateY() < -yMax) {
            zoomNode.setTranslateY(-yMax);
        }
    }

    /*
    * Zooms to the given scale while nudging the slide towards the given position
    */
    public void ZoomToPosition(float scaleMultiplier, Vector3 tappedScreenPosition) {
        // Example: zooming from 1 to 1.5 gives zoomChange -0.5 and a factor of 0.25. From
        // translation (0,0) with a tap at (100,40), the node moves by (-25,-10) before Zoom clamps
        // it.
        float zoomChange = getZoom()-scaleMultiplier;

        Vector3 dPos = Vector3.subtract(zoomNode.getTranslation(), tappedScreenPosition);
        dPos.multiply(-zoomChange * .5f); // Take half

        // Nudge the slide a little bit towards the point you pinched
        zoomNode.Move(dPos);

        Zoom(scaleMultiplier);
    }

    public float getZoom() {
        return zoomNode.getScaleX();
    }

    /**
     * At scale 1 this animates to 2× while moving the translation towards the negated tap
     * position. At any other scale it animates back to 1.
     */
    public void DoubleTap(Vector3 tapPos) {
        float currentScale = getZoom();
        if (currentScale == minimumScale) {
            float targetScale = 2f;
            scaleAnimator = new ValueAnimator(0.3f, getZoom(), targetScale);
            zoomToPosAnimator = new Vector3Animator(0.3f,
                    zoomNode.getTranslation(),
                    Vector3.subtract(Vector3.ZERO, tapPos)
                    );
        }
        else {
            scaleAnimator = new ValueAnimator(0.3f, getZoom(), minimumScale);
        }
    }

    /**
     * loadFinished is set even for a null bitmap, so CancelLoad then does nothing.
     */
    void BitmapLoaded(Bitmap bitmap) {
        loadFinished = true;
        if (bitmap != null && quad != null) {
            quad.LoadBitmap(bitmap);
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();

            photoMedia.setImageWidth(bitmapWidth);
            photoMedia.setImageHeight(bitmapHeight);

            // Fits the photo inside the target box and animates only the side that shrinks.
            // Example: target 1000×600 (1.67) and image 800×800 (1.0) give height 600 and width
            // 600, so the width animates from 1000 to 600.
            float targetAspect = targetWidth / targetHeight;
            float imageAspect = (float)bitmap.getWidth() / (float)bitmap.getHeight();

            if (targetAspect > imageAspect) {
                resizedHeight = targetHeight;
                resizedWidth = targetHeight * imageAspect;
                widthAnimator = new ValueAnimator(0.3f, quad.getScaleX(), resizedWidth);
            }
            else {
                resizedWidth = targetWidth;
                resizedHeight = targetWidth / imageAspect;
                heightAnimator = new ValueAnimator(0.3f, quad.getScaleY(), resizedHeight);
            }

            // Pins depend on the bitmap size and the resized size, so they are built only after
            // both are set.
            SetupPins();
        }
    }

    @Override
    public void SetAlpha(float alpha) {
        // Clamped to [0, 1] before it becomes the slide node's own alpha.
        alpha = Math.max(Math.min(alpha, 1f), 0f);
        slideNode.setCurrentAlpha(alpha);
    }

    @Override
    public void SetSlidePosition(float position) {
        // Clamped to [-1, 1]; Quad.Render skips drawing at ±1, so the ends mean fully off screen.
        position = Math.max(Math.min(position, 1f), -1f);
        slideNode.setCurrentSlidePosition(position);
    }

    /**
     * Synchronized with the pin loop in FrameUpdate because BitmapLoaded calls this from the
     * loader thread.
     */
    synchronized void SetupPins() {
        // Pins are rebuilt from photoMedia each time a bitmap loads; the old ones leave the slide.
        for (Quad pin : pinButtons) slideNode.RemoveChild(pin);
        pinButtons.clear();
        // Pins are built only when the type section is 2 and a pin list exists; otherwise the list
        // stays empty.
        if (photoMedia.getTypeSection() == 2 && photoMedia.getPins() != null) {
            // A missing floorplan size falls back to the photo's pixel size, making the mapping
            // 1:1.
            this.floorplanWidth = photoMedia.getFloorplanWidth() != null ? photoMedia.getFloorplanWidth().floatValue() : this.bitmapWidth;
            this.floorplanHeight = photoMedia.getFloorplanHeight() != null ? photoMedia.getFloorplanHeight().floatValue() : this.bitmapHeight;

            if (floorplanWidth > 0 && floorplanHeight > 0 && bitmapWidth > 0 && bitmapWidth > 0) {
                for (int i=0; i<photoMedia.getPins().size(); i++) {
                    Media.FloorplanPin coord = photoMedia.getPins().get(i);

                    // Each pin is 40 units wide with its height taken from the drawable's aspect,
                    // and z 5 puts it in front of the photo.
                    Quad pin = new Quad();
                    pin.LoadResource(glSurfaceView, R.drawable.floorplanpin);
                    pin.setScaleX(40.0f);
                    pin.setTranslateZ(5.0f);
                    pin.ResizeFitHeightToAspect();

                    slideNode.AddChild(pin);
                    pinButtons.add(pin);

                    PositionPin(pin, coord);
                }
            }
        }
    }

    /**
     * Maps floorplan units to bitmap pixels, pixels to quad units, shifts the origin to the
     * centre, then applies zoom and pan. Example: bitmap 2000×1000 on floorplan 1000×1000 gives
     * useScale 2, and resizedWidth 600 gives resizeScale 0.3. Pin (100,50) then becomes (60,-30),
     * and with a 600×300 quad (-240,120) before zoom.
     */
    void PositionPin(Quad pin, Media.FloorplanPin coord) {
        if (floorplanWidth > 0 && floorplanHeight > 0 && bitmapWidth > 0 && bitmapHeight > 0) {
            float scaleX = (bitmapWidth / floorplanWidth);
            float scaleY = (bitmapHeight / floorplanHeight);
            float useScale = scaleX>scaleY ? scaleX : scaleY;
            float resizeScale = (resizedWidth / bitmapWidth);
            float xPos = (coord.getX().floatValue() * useScale * resizeScale);
            // Y is negated because pin Y counts down from the top edge while slide Y grows
            // upwards.
            float yPos = (-coord.getY().floatValue() * useScale * resizeScale);
            // Pin coordinates start at the image's top-left corner, the quad is centred
            xPos -= (resizedWidth * .5f);
            yPos += (resizedHeight * .5f);
            xPos *= getZoom();
            yPos *= getZoom();
            xPos += zoomNode.getTranslateX();
            yPos += zoomNode.getTranslateY();
            pin.setTranslateX(xPos);
            pin.setTranslateY(yPos);
        }
    }

    void HidePinPopup() {
        // Starts a 0.3 s fade-out only when the popup is visible and no popup fade, including a
        // fade-in, is running.
        if (pinPopupQuad != null && pinPopupQuad.getCurrentAlpha() > 0 && pinPopupAlphaAnimator == null) {
            pinPopupAlphaAnimator = new ValueAnimator(0.3f, pinPopupQuad.getCurrentAlpha(), 0f);
        }
    }

    @Override
    public void SingleTap(Vector3 worldPos) {
        // While the popup shows, any tap only hides it; pins are hit-tested only when it is
        // hidden.
        if (pinPopupQuad != null && pinPopupQuad.getCurrentAlpha() > 0) {
            HidePinPopup();
        }
        else if (photoMedia.getPins() != null) {
            // The popup is 100 units smaller than the slide in each dimension.
            final float popupWidth = targetWidth - 100f;
            final float popupHeight = targetHeight - 100f;

            for (int i=0; i<pinButtons.size(); i++) {
                final Quad pin = pinButtons.get(i);
                // worldPos is compared with pin translations in slideNode space; the break makes
                // the first hit win.
                if (pin.isPointInBounds(worldPos)) {
                    if (pinPopupQuad == null) {
                        pinPopupQuad = RefCounted.Replace(pinPopupQuad, new Quad());
                    }
                    pinPopupQuad.setScaleX(popupWidth);
                    pinPopupQuad.setScaleY(popupHeight);
                    // z 10 draws the popup in front of the pins at z 5.
                    pinPopupQuad.setTranslateZ(10f);
                    pinPopupAlphaAnimator = new ValueAnimator(0.3f, 0f, 1f);
                    slideNode.AddChild(pinPopupQuad);

                    // Clearing the texture keeps an earlier pin's image from showing until the new
                    // one arrives.
                    pinPopupQuad.setTexture(null);
                    final int finalI = i;
                    Thread loadThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = Picasso.with(context).load(photoMedia.getPins().get(finalI).getUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).get();
                                // pinPopupQuad is checked again because Dispose may have cleared
                                // it while the fetch ran.
                                if (bitmap != null && pinPopupQuad != null && pinPopupLoadThread == this) {
                                    pinPopupQuad.LoadBitmap(bitmap);
                                    float targetAspect = popupWidth/popupHeight;
                                    float imageAspect = (float)bitmap.getWidth() / (float)bitmap.getHeight();

                                    // A box wider than the image keeps the height and derives the
                                    // width; otherwise the width stays and the height is derived,
                                    // so the image fits inside.
                                    if (targetAspect>imageAspect) {
                                        pinPopupQuad.ResizeFitWidthToAspect();
                                    }
                                    else {
                                        pinPopupQuad.ResizeFitHeightToAspect();
                                    }
                                    bitmap.recycle();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Recorded before starting, so the thread's own check sees itself as the
                    // latest loader.
                    pinPopupLoadThread = loadThread;
                    loadThread.start();
                    break;
                }
            }
        }
    }

    /**
     * Resetting the zoom when a slide becomes centre means each photo arrives unzoomed.
     */
    @Override
    public void BecomeCenter() {
        ZoomToMinimum();
    }

    /**
     * Leaving the centre also fades out any open pin popup.
     */
    @Override
    public void LeftCenter() {
        ZoomToMinimum();
        HidePinPopup();
    }
}
