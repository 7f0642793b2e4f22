/*
 * Helpers the Robolectric tests share. Every start of MainActivity resets the clock, the current
 * property and the media player's entry for the tour video. WaitFor and Settle move the main
 * looper's simulated time forward. Display does the GL view's work by hand on the test thread.
 * Scan joins these up: it points the engine's camera at a sign, draws frames, and waits until
 * DataManager holds the matching property.
 */
package com.dorvaza.dorvaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.DataManagerProbe;

import com.dorvaza.dorvaza.Vuforia.VuforiaFragment;
import com.dorvaza.rvrgallery.RVRRenderer;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import arengine.AREngine;


import listing.ListingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests share: the listing server stand-in, the launched activity, a looper that is let
 * run until something has happened, and the display's part in driving the GL view.
 */
public class AppTestSupport
{
    /**
     * Base address of the started listing server, kept across tests and null until the first
     * start.
     */
    static String listingServer;

    /**
     * Starts the listing stand-in once and points the app at it, before any Server is made.
     */
    public static synchronized void StartListingServer() throws Exception
    {
        if (listingServer == null)
        {
            listingServer = new ListingServer().start();
            // The app's Server reads this system property. PropertyModelTest swaps it briefly and
            // then restores it.
            System.setProperty("listing.server", listingServer);
        }
    }

    /**
     * The host's clock starts at 1970; a device's shows the date.
     */
    public static void ClockAtNow()
    {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    /**
     * A first start: no property and nobody signed in.
     */
    public static ActivityController<MainActivity> Launch() throws Exception
    {
        StartListingServer();
        UserManager.getSharedInstance().SignOut();
        return Relaunch();
    }

    /**
     * A start that keeps what the app saved before.
     */
    public static ActivityController<MainActivity> Relaunch() throws Exception
    {
        StartListingServer();
        ClockAtNow();
        DataManagerProbe.ForgetCurrentProperty();
        // The host's media player knows the stand-in's video as a ten second clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(listingServer + "/media/tour.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Lets the main looper run until the condition holds, failing after ten seconds.
     */
    public static void WaitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        WaitFor(what, 10000, condition);
    }

    public static void WaitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException
    {
        // The deadline is in real time, while each pass moves the looper's simulated clock forward
        // by 50 ms. The real 10 ms sleep gives background threads, such as network requests, time
        // to finish.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
            {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    public static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass, so that animations end.
     */
    public static void Settle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static VuforiaFragment Vuforia(MainActivity activity)
    {
        return (VuforiaFragment) activity.getFragmentManager().findFragmentById(R.id.vuforiaFragment);
    }

    /**
     * Points the camera at the named sign and lets the frames run until its property is loaded.
     */
    public static Display Scan(MainActivity activity, String sign, int propertyID) throws InterruptedException
    {
        // The display is made before the camera is pointed, so the fragment's surface and texture
        // loader exist for the first frame.
        Display display = new Display(Vuforia(activity));
        AREngine.pointCameraAt(sign);
        // One frame calls UpdateTracking, so the engine can report the sign to the listener.
        // Frames then idles the looper for 20 ms so the UI-thread work the listener posts can run.
        display.Frames(1);
        WaitFor("property " + propertyID, () -> DataManager.getSharedInstance().getCurrentPropertyModel() != null
                && DataManager.getSharedInstance().getCurrentPropertyModel().getID().intValue() == propertyID);
        Settle();
        // Slideshow calls queued while the property loaded only run at the start of a frame. Two
        // more frames run them and then draw with the result.
        display.Frames(2);
        return display;
    }

    public static AlertDialog LatestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String Message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void SignIn(MainActivity activity, String email, String password) throws InterruptedException
    {
        UserManager.getSharedInstance().SignInWithUsername(activity, email, password, null, null);
        WaitFor("signing in", () -> UserManager.getSharedInstance().getCurrentUser() != null);
        Settle();
    }

    /**
     * A finger down and up again at one point of the view, then time for a tap to be confirmed.
     */
    public static void Tap(View view, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t. The up event comes 50 ms later at the same point,
        // with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The AR stand-in's pose of an 800 wide sign.
     */
    public static float[] SignPose()
    {
        float[] pose = new float[16];
        Matrix.setIdentityM(pose, 0);
        // The sign sits 800 units straight ahead along the camera's -z axis, with no rotation.
        // With the 60 degree field of view, that distance shows about 924 units vertically (2 x
        // 800 x tan 30).
        Matrix.translateM(pose, 0, 0f, 0f, -800f);
        return pose;
    }

    /**
     * Where a point on the target plane shows on the screen, for the given pose and projection.
     */
    public static float[] ScreenPoint(float[] modelView, float[] projection, float x, float y)
    {
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[]{x, y, 0f, 1f}, 0);
        Point size = new Point();
        RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        // Divides by w, then maps -1..1 to pixels, flipping y because screen rows run downward.
        // With SignPose, the target's centre (0, 0) lands in the middle of the screen.
        return new float[]{(clip[0] / clip[3] + 1f) * size.x / 2f, (1f - clip[1] / clip[3]) * size.y / 2f};
    }

    /**
     * The renderer's projection for this screen.
     */
    public static float[] Projection()
    {
        Point size = new Point();
        RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        float[] projection = new float[16];
        // Must match the field of view, aspect and planes in RVRRenderer.onSurfaceChanged, or
        // ScreenPoint will disagree with what is drawn.
        Matrix.perspectiveM(projection, 0, 60f, (float) size.x / size.y, 10f, 10000f);
        return projection;
    }

    public static String Text(MainActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void Click(MainActivity activity, int id)
    {
        View view = activity.findViewById(id);
        view.performClick();
        Idle();
    }

    /**
     * Does what the display does for the AR view: makes the GL context, reports the surface and
     * draws frames.
     */
    public static class Display
    {
        final RVRRenderer renderer;

        public Display(VuforiaFragment fragment)
        {
            Point size = new Point();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            renderer = fragment.getRenderer();
            // The context comes first because GLSurfaceView makes it before onSurfaceCreated.
            // Making it also starts the texture loader and waits until the loader's handler
            // exists. Display and config are passed as null.
            GlViewOf(fragment).contextFactory.createContext(new NoEGL(), null, null);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, size.x, size.y);
        }

        public void Frames(int count)
        {
            for (int i = 0; i < count; i++)
            {
                renderer.onDrawFrame(null);
                // Gives the UI-thread work posted during the frame 20 ms of simulated time to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }

    static com.dorvaza.rvrgallery.RVRGLView GlViewOf(VuforiaFragment fragment)
    {
        // Child 0 is the GL view because RVRFragment.onViewCreated inserts it at index 0.
        return (com.dorvaza.rvrgallery.RVRGLView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
    }
}
