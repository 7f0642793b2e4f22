/*
 * Tests the slideshow's rules with no GL device: each test gets a fresh Slideshow3D sized 800 by
 * 600 on an RVRGLView whose renderer does nothing. Frames are driven by calling FrameUpdate and
 * Render directly, and a delegate records every index change and replacement-button press. The
 * slides load their photos from the listing server, so it is started before any slide is made.
 */
package com.dorvaza.rvrgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;

import com.dorvaza.dorvaza.AppTestSupport;
import com.dorvaza.dorvaza.NoEGL;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SlideshowRulesTest
{
    RVRGLView glView;
    Slideshow3D slideshow;
    /**
     * JUnit makes a new instance per test, so this list and the press count start empty each time.
     */
    final ArrayList<Integer> indexChanges = new ArrayList<>();
    int buttonPresses;

    @Before
    public void MakeSlideshow() throws Exception
    {
        AppTestSupport.StartListingServer();
        glView = new RVRGLView(RuntimeEnvironment.getApplication());
        glView.setRenderer(new GLSurfaceView.Renderer()
        {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
            public void onSurfaceChanged(GL10 gl, int width, int height) { }
            public void onDrawFrame(GL10 gl) { }
        });
        // Runs the view's own context factory once with NoEGL and a null display and config, as a
        // GL thread would on start.
        glView.contextFactory.createContext(new NoEGL(), null, null);
        slideshow = new Slideshow3D(RuntimeEnvironment.getApplication(), glView);
        slideshow.setDelegate(new Slideshow3D.Slideshow3DDelegate()
        {
            public void IndexChanged(int index) { indexChanges.add(index); }
            public void ReplacementButtonPressed() { buttonPresses++; }
        });
        slideshow.SetupSlideshow(800f, 600f);
    }

    /**
     * Every item points at the same photo; only the count varies.
     */
    ArrayList<Media> Photos(int count)
    {
        ArrayList<Media> media = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            Media photo = new Media();
            photo.setType("photo");
            photo.setUrl(System.getProperty("listing.server") + "/media/photo1.png");
            media.add(photo);
        }
        return media;
    }

    boolean[] Active()
    {
        boolean[] active = new boolean[slideshow.slides.size()];
        for (int i = 0; i < active.length; i++)
        {
            active[i] = slideshow.slides.get(i).isActive();
        }
        return active;
    }

    @Test
    public void JumpsAreClampedAndOnlyTheCentreAndItsNeighboursStayActive()
    {
        slideshow.SetupWithMedia(Photos(5), 0, false);
        // With five slides the last index is 4, so a jump to 10 lands there; one frame then leaves
        // only 3 and 4 active, since the centre has no right neighbour.
        slideshow.JumpToIndex(10);
        assertEquals(4, slideshow.currentIndex);
        slideshow.FrameUpdate();
        assertArrayEquals(new boolean[]{false, false, false, true, true}, Active());

        slideshow.JumpToIndex(2);
        // At centre 2, exactly 1, 2 and 3 are active and 4 is switched off again.
        slideshow.FrameUpdate();
        assertArrayEquals(new boolean[]{false, true, true, true, false}, Active());

        // An animated move clamps as well, and currentIndex changes at once, before any frame
        // runs.
        slideshow.AnimateToIndex(-3);
        assertEquals(0, slideshow.currentIndex);
        // Each move reports its clamped index once, and setting up at 0 reports nothing.
        assertEquals(java.util.Arrays.asList(4, 2, 0), indexChanges);
    }

    @Test
    public void EachActiveSlideIsUpdatedOnceAndOthersNotAtAll()
    {
        slideshow.SetupWithMedia(Photos(5), 2, false);
        slideshow.FrameUpdate();
        assertEquals(3, slideshow.updateableList.size());
        slideshow.JumpToIndex(0);
        slideshow.FrameUpdate();
        // After the jump to 0, the list holds only slide 1 then slide 0, each once, with 2 and 3
        // dropped; the order is part of the assertion.
        assertEquals(java.util.Arrays.asList(slideshow.slides.get(1), slideshow.slides.get(0)), slideshow.updateableList);

        // Media of a type with no slide take no place on the sign.
        ArrayList<Media> media = Photos(2);
        Media unknown = new Media();
        unknown.setType("panorama");
        media.add(0, unknown);
        slideshow.SetupWithMedia(media, 0, false);
        // The panorama is skipped, so the first photo becomes slide 0 and sits at x 0.
        assertEquals(0f, slideshow.slides.get(0).getSlideNode().getTranslateX(), 0f);
    }

    @Test
    public void OnlyASoldPropertyShowsTheSoldIcon()
    {
        slideshow.SetupWithMedia(Photos(1), 0, true);
        // Three rounds of Settle and FrameUpdate give the icon time to load and its alpha time to
        // finish; reusing the slideshow checks that the icon also fades out for an unsold listing.
        for (int i = 0; i < 3; i++)
        {
            AppTestSupport.Settle();
            slideshow.FrameUpdate();
        }
        assertEquals(1f, slideshow.soldIcon.getCurrentAlpha(), 0f);
        slideshow.SetupWithMedia(Photos(1), 0, false);
        for (int i = 0; i < 3; i++)
        {
            AppTestSupport.Settle();
            slideshow.FrameUpdate();
        }
        assertEquals(0f, slideshow.soldIcon.getCurrentAlpha(), 0f);
    }

    @Test
    public void NodesAndSlidesKeepTheirStateFromFrameToFrame()
    {
        // A root's alpha is its own each frame, not multiplied by the last frame's.
        Node root = new Node();
        root.setCurrentAlpha(0.5f);
        root.RenderAll(AppTestSupport.SignPose(), AppTestSupport.Projection(), null);
        root.RenderAll(AppTestSupport.SignPose(), AppTestSupport.Projection(), null);
        assertEquals(0.5f, (Float) root.merged.get(Node.keyCurrentAlpha), 0f);

        // Replacing a slide with itself keeps it alive.
        PhotoSlide slide = RefCounted.Retain(new PhotoSlide(RuntimeEnvironment.getApplication(), glView, Photos(1).get(0), 800f, 600f));
        slide = RefCounted.Replace(slide, slide);
        assertTrue(slide.getZoomNode() != null);

        // A video slide that is let go lets go of its player.
        String url = System.getProperty("listing.server") + "/media/tour.mp4";
        // The shadow player needs info for each data source; this one is a 10000 ms clip that
        // prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer[] player = {null};
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player[0] = made);
        Media video = new Media();
        video.setType("video");
        video.setUrl(url);
        VideoSlide videoSlide = RefCounted.Retain(new VideoSlide(RuntimeEnvironment.getApplication(), glView, video, 800f, 600f));
        // Made centre before release, so the player the create listener caught is the one whose
        // release is checked.
        videoSlide.BecomeCenter();
        RefCounted.Release(videoSlide);
        // END is the state the shadow player enters once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(player[0]).getState());
    }

    static void assertArrayEquals(boolean[] expected, boolean[] actual)
    {
        // Compares the printed forms, so a failure shows both arrays in full.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }

    @Test
    public void AnimatorsEaseToTheirEnd()
    {
        ValueAnimator value = new ValueAnimator(2f, 0f, 10f);
        // These numbers fit the curve 3t² − 2t³ over 2 seconds: after 0.5 s, t is 0.25, giving
        // 0.1875 − 0.03125 = 0.15625 of 10; after 1 s, t is 0.5, giving exactly half.
        assertEquals(1.5625f, value.Update(0.5f), 1e-5f);
        assertEquals(5f, value.Update(0.5f), 1e-5f);
        assertFalse(value.isFinished());
        // Overshooting the duration lands exactly on the end value and marks the animator
        // finished.
        assertEquals(10f, value.Update(5f), 0f);
        assertTrue(value.isFinished());

        Vector3Animator vector = new Vector3Animator(1f, new Vector3(0f, 0f, 0f), new Vector3(4f, 2f, 0f));
        Vector3 half = vector.Update(0.5f);
        assertEquals(2f, half.x, 1e-5f);
        assertEquals(1f, half.y, 1e-5f);
    }

    @Test
    public void TapsAreProjectedOntoTheTargetPlane()
    {
        float[] projection = AppTestSupport.Projection();
        float[] pose = AppTestSupport.SignPose();

        slideshow.SetupNonInteractive();
        assertEquals(80f, slideshow.replacementButton.getScaleY(), 1e-3f);
        slideshow.Render(pose, projection);

        // Screen points are projected from sign coordinates with the same pose and projection used
        // to render, so the taps test mapping the screen back onto the plane: the centre misses
        // the button, and (100, -150) hits it once.
        float[] centre = AppTestSupport.ScreenPoint(pose, projection, 0f, 0f);
        AppTestSupport.Tap(glView, centre[0], centre[1]);
        assertEquals(0, buttonPresses);
        float[] button = AppTestSupport.ScreenPoint(pose, projection, 100f, -150f);
        AppTestSupport.Tap(glView, button[0], button[1]);
        assertEquals(1, buttonPresses);
    }

    @Test
    public void ZoomSpringsBackIntoItsLimitsAndPanningStaysInBounds()
    {
        Media photo = Photos(1).get(0);
        PhotoSlide slide = new PhotoSlide(RuntimeEnvironment.getApplication(), glView, photo, 800f, 600f);
        slide.BitmapLoaded(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        slide.FrameUpdate(1f);

        slide.Zoom(5f);
        slide.AnimateClampZoom();
        slide.FrameUpdate(1f);
        // Zoom 5 springs back to maximumScale within one second of frames.
        assertEquals(PhotoSlide.maximumScale, slide.getZoom(), 0f);

        // At zoom 3 an 800 wide photo may move 800 either way; the rest is handed back.
        Vector3 unused = slide.PanWhileZoomed(new Vector3(1000f, 0f, 0f));
        assertEquals(800f, slide.getZoomNode().getTranslateX(), 1e-3f);
        assertEquals(200f, unused.x, 1e-3f);

        slide.Zoom(0.5f);
        slide.AnimateClampZoom();
        slide.FrameUpdate(1f);
        // Springing back to the minimum also re-centres the zoomed photo.
        assertEquals(PhotoSlide.minimumScale, slide.getZoom(), 0f);
        assertEquals(0f, slide.getZoomNode().getTranslateX(), 0f);
    }

    @Test
    public void FloorplanPinsSitWhereTheirCoordinatesSay()
    {
        Media floorplan = new Media();
        floorplan.setType("floorplan");
        floorplan.setUrl(System.getProperty("listing.server") + "/media/floorplan1.png");
        floorplan.AddPin(null, null, 150, 100);
        PhotoSlide slide = new PhotoSlide(RuntimeEnvironment.getApplication(), glView, floorplan, 800f, 600f);
        // A 600 x 400 plan shown 800 wide: the pin at a quarter of its width and height lands a
        // quarter in from the top-left corner.
        slide.BitmapLoaded(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        // A 600-by-400 plan shown 800 wide is 533.33 high, so its top edge is at +266.67. The pin
        // at (150, 100) lands at x = −400 + 200 = −200 and y = 266.67 − 133.33 = 133.33, so y
        // grows upward.
        Quad pin = slide.pinButtons.get(0);
        assertEquals(-200f, pin.getTranslateX(), 1e-3f);
        assertEquals(800f / 3f / 2f, pin.getTranslateY(), 1e-3f);

        // A second load of the plan leaves one pin on the slide beside its photo.
        slide.BitmapLoaded(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        assertEquals(2, slide.getSlideNode().children.size());
    }
}
