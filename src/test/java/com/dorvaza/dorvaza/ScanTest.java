/*
 * Robolectric tests of scanning signs through the AR engine. They cover which property a sign
 * loads, and how the 3D slideshow, the labels and the shortcut bar react when a target is found,
 * lost, swapped or unknown. They also check the alert shown when a property download fails. Each
 * test launches a fresh MainActivity and aims the camera with AREngine.pointCameraAt. Frames are
 * then rendered through the Display that Scan returns, so the renderer sees the change. Settle
 * follows each change so posted UI work runs before the assertions. Close always clears the aim
 * and destroys the activity.
 */
package com.dorvaza.dorvaza;

import static com.dorvaza.dorvaza.AppTestSupport.Scan;
import static com.dorvaza.dorvaza.AppTestSupport.Text;
import static com.dorvaza.dorvaza.AppTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.ShortcutBar.ShortcutBarFragment;
import com.dorvaza.dorvaza.ShortcutBar.ShortcutBarProbe;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.dorvaza.rvrgallery.Slideshow3D;
import com.dorvaza.rvrgallery.SlideshowProbe;

import arengine.AREngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest
{
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void Launch() throws Exception
    {
        controller = AppTestSupport.Launch();
        activity = controller.get();
    }

    @After
    public void Close()
    {
        AREngine.pointCameraAt(null);
        controller.pause().stop().destroy();
    }

    ShortcutBarFragment Bar()
    {
        return (ShortcutBarFragment) activity.getFragmentManager().findFragmentById(R.id.shortcutBarFragment);
    }

    Slideshow3D Slideshow()
    {
        // Fetched from the renderer on each call and inspected only through SlideshowProbe.
        return AppTestSupport.Vuforia(activity).getRenderer().getSlideshow();
    }

    @Test
    public void ScanningASignLoadsItsPropertyOntoTheSlideshow() throws Exception
    {
        Scan(activity, "house-sign", 1);

        assertEquals("12 Harbour View Road", Text(activity, R.id.streetAddressLabel));
        assertEquals("Devonport", Text(activity, R.id.cityLabel));
        assertEquals("$1,250,000", Text(activity, R.id.priceLabel));
        // The counter is per section: the first of three images, not the first of all six slides.
        assertEquals("1/3", Text(activity, R.id.imageNumberLabel));
        // Six slides means three images, one video and two floorplans, loaded together onto the 3D
        // slideshow.
        assertEquals(6, SlideshowProbe.SlideCount(Slideshow()));
        assertFalse(SlideshowProbe.SoldIconLoaded(Slideshow()));
        assertTrue(DataManager.getSharedInstance().getTargetOnCamera());
        assertEquals(Bar().getState_Scanning_Images(), ShortcutBarProbe.CurrentState(Bar()));
        assertEquals(1f, ((SlideFromEdgeView) activity.findViewById(R.id.shortcutBarSlider)).getCurrentPresentFraction(), 0f);
        // The newest scan is at the end of the recent-scans list.
        assertEquals("12 Harbour View Road", UserManager.getSharedInstance().getRecentScans().get(UserManager.getSharedInstance().getRecentScans().size() - 1).getStreetAddressString());
    }

    @Test
    public void SoldAndWebsiteSignsGetTheirOwnSlideshows() throws Exception
    {
        AppTestSupport.Display display = Scan(activity, "sold-sign", 2);
        // Extra frames give the renderer time to load the sold icon after the property arrives.
        display.Frames(3);
        assertTrue(SlideshowProbe.SoldIconLoaded(Slideshow()));
        assertEquals(2, SlideshowProbe.SlideCount(Slideshow()));

        AREngine.pointCameraAt("website-sign");
        // One frame lets the renderer see the new sign, and the wait covers the property download
        // before Settle and two more frames apply it.
        display.Frames(1);
        WaitFor("the website property", () -> DataManager.getSharedInstance().getCurrentPropertyModel().getID().intValue() == 3);
        AppTestSupport.Settle();
        display.Frames(2);
        // The website property's slideshow takes no touches; a web view shown over it carries the
        // listing instead.
        assertFalse(SlideshowProbe.IsInteractive(Slideshow()));
        WebView webView = (WebView) activity.findViewById(R.id.replacementWebView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/media/listing.html"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replacementHost).getVisibility());

        // Its button on the sign opens the details panel with the web page.
        float[] button = AppTestSupport.ScreenPoint(AppTestSupport.SignPose(), AppTestSupport.Projection(), 0f, -150f);
        AppTestSupport.Tap(AppTestSupport.GlViewOf(AppTestSupport.Vuforia(activity)), button[0], button[1]);
        AppTestSupport.Settle();
        assertEquals(1f, ((SlideFromEdgeView) activity.findViewById(R.id.propertyDetailsSlider)).getCurrentPresentFraction(), 0f);
    }

    @Test
    public void ScanningTheSamePropertyAgainKeepsItsSlides() throws Exception
    {
        AppTestSupport.Display display = Scan(activity, "house-sign", 1);
        // The count is recorded so the test can check that scanning the same sign again adds no
        // entry.
        int scans = UserManager.getSharedInstance().getRecentScans().size();
        AREngine.pointCameraAt(null);
        // A frame after each change to the aim is needed, or the renderer would never see the
        // target go missing.
        display.Frames(1);
        AREngine.pointCameraAt("house-sign");
        display.Frames(1);
        AppTestSupport.Settle();
        display.Frames(1);
        assertEquals(scans, UserManager.getSharedInstance().getRecentScans().size());
        // The six slides stay in place, so the property was not loaded onto the slideshow again.
        assertEquals(6, SlideshowProbe.SlideCount(Slideshow()));
    }

    @Test
    public void NoMatchTurnsTheTargetOffAndReportsAfterTenSeconds() throws Exception
    {
        AppTestSupport.Display display = Scan(activity, "house-sign", 1);
        final boolean[] couldntScan = {false};
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                couldntScan[0] = true;
            }
        };
        // The receiver is registered for the action named by the RVRARCouldntScan string resource.
        Broadcast.Register(receiver, R.string.RVRARCouldntScan);

        AREngine.pointCameraAt("a-sign-nobody-knows");
        display.Frames(1);
        AppTestSupport.Settle();
        assertFalse(DataManager.getSharedInstance().getTargetOnCamera());
        assertEquals(Bar().getState_Scanning(), ShortcutBarProbe.CurrentState(Bar()));
        // The image counter is made INVISIBLE rather than GONE while no target is on camera.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageNumberLabel).getVisibility());

        // Sleeping just past the ten seconds, then polling, allows for the broadcast arriving a
        // little late.
        Thread.sleep(10500);
        WaitFor("RVRARCouldntScan", () -> couldntScan[0]);
        Broadcast.Unregister(receiver);
    }

    @Test
    public void TheTargetComingBackRestoresTheBarsScanningState() throws Exception
    {
        AppTestSupport.Display display = Scan(activity, "house-sign", 1);
        // The video button picks the video section before the details open, so the bar has a
        // section to remember.
        AppTestSupport.Click(activity, R.id.videoButton);
        AppTestSupport.Click(activity, R.id.infoButton);
        AppTestSupport.Settle();
        assertEquals(Bar().getState_Details_Info(), ShortcutBarProbe.CurrentState(Bar()));

        // With the details open AR is paused and the bar stays; closing them resumes it.
        AREngine.pointCameraAt(null);
        display.Frames(1);
        AppTestSupport.Settle();
        // While the details are open, losing the target leaves the bar in its details state.
        assertEquals(Bar().getState_Details_Info(), ShortcutBarProbe.CurrentState(Bar()));
        AppTestSupport.Click(activity, R.id.arButton);
        AppTestSupport.Settle();
        AREngine.pointCameraAt("house-sign");
        display.Frames(1);
        AppTestSupport.Settle();
        assertEquals(Bar().getState_Scanning_Images(), ShortcutBarProbe.CurrentState(Bar()));
        assertEquals(0f, ((SlideFromEdgeView) activity.findViewById(R.id.propertyDetailsSlider)).getCurrentPresentFraction(), 0f);

        // Losing it while scanning drops the bar and remembers the section for its return.
        AppTestSupport.Click(activity, R.id.videoButton);
        AREngine.pointCameraAt(null);
        display.Frames(1);
        AppTestSupport.Settle();
        assertEquals(Bar().getState_Scanning(), ShortcutBarProbe.CurrentState(Bar()));
        AREngine.pointCameraAt("house-sign");
        display.Frames(1);
        AppTestSupport.Settle();
        // The bar comes back on the video section chosen before the target was lost, not on
        // images.
        assertEquals(Bar().getState_Scanning_Videos(), ShortcutBarProbe.CurrentState(Bar()));
    }

    @Test
    public void SwipingTheSlideshowMovesTheModelAndLabel() throws Exception
    {
        AppTestSupport.Display display = Scan(activity, "house-sign", 1);
        View glView = (View) AppTestSupport.GlViewOf(AppTestSupport.Vuforia(activity));
        int width = glView.getWidth();
        // The swipe runs right to left at mid-height, from 80% to 20% of the width in steps 50 ms
        // apart; on a 1000-pixel view that is 800 to 500 to 200.
        int y = glView.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.5f, y, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width * 0.2f, y, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
        AppTestSupport.Settle();
        display.Frames(2);

        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
        // Index 1 is the second image, which the label shows as 2/3.
        assertEquals(1, model.getCurrentImageIndex());
        assertEquals("2/3", Text(activity, R.id.imageNumberLabel));
    }

    @Test
    public void ShortcutBarButtonsChangeSectionAndRewind() throws Exception
    {
        AppTestSupport.Display display = Scan(activity, "house-sign", 1);
        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();

        AppTestSupport.Click(activity, R.id.floorplanButton);
        AppTestSupport.Settle();
        display.Frames(2);
        assertEquals(PropertyModel.MediaSection_Floorplans, model.getCurrentSection());
        // The label counts within the two floorplans while the slideshow index is global: the
        // first floorplan is 1/2 on the label and slide 4.
        assertEquals("1/2", Text(activity, R.id.imageNumberLabel));
        assertEquals(4, SlideshowProbe.CurrentIndex(Slideshow()));

        // Moving to the second floorplan first shows that pressing the button of the current
        // section rewinds it to 0.
        model.setCurrentFloorplanIndex(1);
        AppTestSupport.Settle();
        AppTestSupport.Click(activity, R.id.floorplanButton);
        AppTestSupport.Settle();
        assertEquals(0, model.getCurrentFloorplanIndex());

        AppTestSupport.Click(activity, R.id.videoButton);
        AppTestSupport.Settle();
        assertEquals(PropertyModel.MediaSection_Videos, model.getCurrentSection());
        assertEquals(Bar().getState_Scanning_Videos(), ShortcutBarProbe.CurrentState(Bar()));
    }

    @Test
    public void ButtonsOfEmptySectionsAreDisabled() throws Exception
    {
        // The sold sign has only photos, so the video and floorplan buttons must be disabled.
        Scan(activity, "sold-sign", 2);
        assertTrue(activity.findViewById(R.id.photoButton).isEnabled());
        assertFalse(activity.findViewById(R.id.videoButton).isEnabled());
        assertFalse(activity.findViewById(R.id.floorplanButton).isEnabled());
    }

    @Test
    public void AnUnknownPropertyShowsThe404Alert() throws Exception
    {
        // 0 means no answer yet; the failure callback stores the HTTP status it is given.
        final int[] status = {0};
        DataManager.getSharedInstance().ChangeToProperty(999, "dorvaza", "", null, code -> status[0] = code);
        WaitFor("the failure", () -> status[0] != 0);
        AppTestSupport.Settle();
        assertEquals(404, status[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The alert's message must be the 404 text from resources.
        assertEquals(activity.getString(R.string.error_message_property_download_404), shadowOf(dialog).getMessage().toString());
    }
}
