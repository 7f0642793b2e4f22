package com.dorvaza.dorvaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dorvaza.dorvaza.Vuforia.VuforiaFragment;
import com.dorvaza.rvrgallery.RVRRenderer;

import java.util.function.BooleanSupplier;


import listing.ListingServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the listing server stand-in, the launched activity, a looper that is let
 * run until something has happened, and the display's part in driving the GL view.
 */
public class AppTestSupport
{
    static String listingServer;

    /**
     * Starts the listing stand-in once and points the app at it, before any Server is made.
     */
    public static synchronized void StartListingServer() throws Exception
    {
        if (listingServer == null)
        {
            listingServer = new ListingServer().start();
            System.setProperty("listing.server", listingServer);
        }
    }

    public static ActivityController<MainActivity> Launch() throws Exception
    {
        StartListingServer();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Lets the main looper run until the condition holds, failing after ten seconds.
     */
    public static void WaitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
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

        public Display(VuforiaFragment fragment, int width, int height)
        {
            renderer = fragment.getRenderer();
            GlViewOf(fragment).contextFactory.createContext(new NoEGL(), null, null);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        }

        public void Frames(int count)
        {
            for (int i = 0; i < count; i++)
            {
                renderer.onDrawFrame(null);
                Idle();
            }
        }
    }

    static com.dorvaza.rvrgallery.RVRGLView GlViewOf(VuforiaFragment fragment)
    {
        return (com.dorvaza.rvrgallery.RVRGLView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
    }
}
