/*
 * Robolectric tests of the property details panel that opens once the house sign has been scanned:
 * the info page, the gallery grid, the slideshow of photos, video and floorplans, floorplan pins,
 * and the map. Every test starts from a freshly launched MainActivity with the sign already
 * scanned in LaunchAndScan, and Close tears that down again. Tests act through Click and then call
 * Settle so posted work finishes before they assert. They read state through probes
 * (ShortcutBarProbe, ARProbe, SlideshowProbe) and through the DataManager singleton. PageAt finds
 * slideshow pages by each fragment's own pageIndex, so tests can reach a page's view by its
 * position in the slideshow.
 */
package com.dorvaza.dorvaza;

import static com.dorvaza.dorvaza.AppTestSupport.Click;
import static com.dorvaza.dorvaza.AppTestSupport.Scan;
import static com.dorvaza.dorvaza.AppTestSupport.Settle;
import static com.dorvaza.dorvaza.AppTestSupport.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow.PhotoViewFragment;
import com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow.SlideshowFragment;
import com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow.VideoPlayerFragment;
import com.dorvaza.dorvaza.PropertyDetails.Info.Map.PropertyDetailsMapFragment;
import com.dorvaza.dorvaza.PropertyDetails.PropertyDetailsFragment;
import com.dorvaza.dorvaza.ShortcutBar.ShortcutBarFragment;
import com.dorvaza.dorvaza.ShortcutBar.ShortcutBarProbe;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.dorvaza.rvrgallery.ARProbe;
import com.dorvaza.rvrgallery.SlideshowProbe;
import com.google.android.gms.maps.MapFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Arrays;

import arengine.AREngine;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest
{
    /**
     * Kept so the teardown can run the activity's lifecycle down after each test.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Returned by Scan; a test calls Frames on it to render frames while it waits for the sign's
     * first slide to load.
     */
    AppTestSupport.Display display;

    @Before
    public void LaunchAndScan() throws Exception
    {
        controller = AppTestSupport.Launch();
        activity = controller.get();
        // Each test begins with the house sign on camera, so its property is the current one in
        // DataManager.
        display = Scan(activity, "house-sign", 1);
    }

    @After
    public void Close()
    {
        // The camera's aim is set through a static call, so it is cleared here to keep a sign from
        // showing in the next test.
        AREngine.pointCameraAt(null);
        // TheGalleryHearsNothingOnceItsActivityIsGone destroys the activity itself, so the
        // teardown is skipped then and the lifecycle is not run down twice.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    float DetailsShown()
    {
        // Reads how far the details slider is open; the tests expect exactly 1 after infoButton
        // and exactly 0 after arButton.
        return ((SlideFromEdgeView) activity.findViewById(R.id.propertyDetailsSlider)).getCurrentPresentFraction();
    }

    ShortcutBarFragment Bar()
    {
        // Looked up on every call rather than cached, so it always answers for the bar fragment of
        // the current activity.
        return (ShortcutBarFragment) activity.getFragmentManager().findFragmentById(R.id.shortcutBarFragment);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose whole text equals the given string, newlines included; it returns null when
     * nothing in the tree matches.
     */
    static TextView FindText(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = FindText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void InfoButtonOpensTheInfoPageAndPausesARUntilClosed() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        // A delta of 0 demands that the slide has fully finished, which Settle must have allowed.
        assertEquals(1f, DetailsShown(), 0f);
        assertFalse(ARProbe.Running(AppTestSupport.Vuforia(activity)));
        // Item 1 of the pager is the info page; the gallery tests move it to item 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("A family home with harbour views, a large garden and a double garage.", Text(activity, R.id.descriptionLabel));
        assertEquals("Sun, sea and space", Text(activity, R.id.taglineLabel));
        // Fixtures and sizes, the auction, the open home still to come and two agents.
        assertEquals(6, ((StickyListHeadersListView) activity.findViewById(R.id.dataFragment)).getAdapter().getCount());
        // getView with a null convertView builds a fresh row for any position, whether or not it
        // is laid out on screen.
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.dataFragment);
        // Row 1 is the sizes row; its text is several lines joined by newlines, with the
        // square-metre sign written as a unicode escape.
        assertNotNull(FindText(list.getAdapter().getView(1, null, list.getWrappedList()), "Building Approx: 220m\u00b2\nLand Approx: 2.00 Acres\nBuilt in: 1998"));
        assertNotNull(FindText(list.getAdapter().getView(4, null, list.getWrappedList()), "Sam Seller"));

        // Closing the details resumes AR, and because the sign is still on camera the bar goes
        // back to scanning images rather than plain scanning.
        Click(activity, R.id.arButton);
        Settle();
        assertEquals(0f, DetailsShown(), 0f);
        assertTrue(ARProbe.Running(AppTestSupport.Vuforia(activity)));
        assertEquals(Bar().getState_Scanning_Images(), ShortcutBarProbe.CurrentState(Bar()));
    }

    @Test
    public void SwipingToTheGalleryShowsSectionsAndSwitchesTheBar() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        Settle();
        assertEquals(Bar().getState_Details_Gallery(), ShortcutBarProbe.CurrentState(Bar()));
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gridView);
        ArrayList<String> headers = new ArrayList<>();
        // Sections span several cells, so a header may come back more than once and some positions
        // have none; only the first sighting of each title is kept, in order.
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            View header = grid.getHeaderAt(i);
            if (header != null && !headers.contains(((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString()))
            {
                headers.add(((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString());
            }
        }
        // Three images, one video and two floorplans make the six slides the scan tests count.
        assertEquals(Arrays.asList("3 Images", "1 Video", "2 Floorplans"), headers);
    }

    @Test
    public void AGridCellOpensTheSlideshowAtItsItem() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        Settle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The tag is the autoboxed Integer 1, which picks the second image's cell; its adapter
        // position is what performItemClick needs.
        View cell = grid.findViewWithTag(1);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Settle();

        ViewPager slides = (ViewPager) activity.findViewById(R.id.slideshowViewPager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slideshowHost).getVisibility());
        assertEquals(1, slides.getCurrentItem());
        // Both the slideshow pager and the property model must move to the tapped item.
        assertEquals(1, DataManager.getSharedInstance().getCurrentPropertyModel().getCurrentImageIndex());
        assertEquals(Bar().getState_Details_Images(), ShortcutBarProbe.CurrentState(Bar()));
        assertTrue(PageAt(slides, 1) instanceof PhotoViewFragment);

        // Slides run images 0 to 2, then the video at 3 and the floorplans from 4, so the video
        // button lands on page 3.
        Click(activity, R.id.videoButton);
        Settle();
        assertEquals(3, slides.getCurrentItem());
        assertTrue(PageAt(slides, 3) instanceof VideoPlayerFragment);
        VideoView video = (VideoView) PageAt(slides, 3).getView().findViewById(R.id.videoPlayer);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/media/tour.mp4"));
        // A tap plays it; a slight swipe that settles back on it plays on.
        VideoPlayerFragment videoPage = (VideoPlayerFragment) PageAt(slides, 3);
        videoPage.getView().performClick();
        videoPage.PageIsScrolling();
        videoPage.PageFinishedScrolling();
        assertTrue(video.isPlaying());

        // The slideshow fragment is found in its host container through the page's fragment
        // manager.
        SlideshowFragment slideshow = (SlideshowFragment) PageAt(slides, 3).getFragmentManager().findFragmentById(R.id.slideshowHost);
        // Closed by a direct call rather than through a button; the bar must fall back to the
        // gallery state and the host must be hidden.
        slideshow.CloseSlideshow();
        Settle();
        assertEquals(Bar().getState_Details_Gallery(), ShortcutBarProbe.CurrentState(Bar()));
        assertEquals(View.GONE, activity.findViewById(R.id.slideshowHost).getVisibility());
    }

    @Test
    public void TheGalleryHearsNothingOnceItsActivityIsGone() throws Exception
    {
        // The activity is destroyed first and the log cleared after that, so only entries written
        // after destruction count.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        Broadcast.SendAsync(R.string.RVRShortcutBarChangedToState_Details_Images, null);
        Broadcast.SendAsync(R.string.RVRShortcutBarCloseDetails, null);
        // An empty GALLERY log after Settle means no gallery code handled either broadcast.
        Settle();
        assertTrue(ShadowLog.getLogsForTag("GALLERY").isEmpty());
    }

    @Test
    public void TheSignsSlidesLeaveTheInfoHeadersPictureShowing() throws Exception
    {
        Click(activity, R.id.infoButton);
        ImageView header = (ImageView) activity.findViewById(R.id.infoHeaderImageView);
        // WaitFor polls the condition; the header shows a BitmapDrawable only once its picture has
        // loaded.
        AppTestSupport.WaitFor("the header's picture", () -> header.getDrawable() instanceof BitmapDrawable);
        // The first slide is the same photo; its frames load it while the panel shows it.
        AppTestSupport.WaitFor("the first slide", () -> {
            // A frame is rendered on every poll, since rendering frames is what drives the first
            // slide to load.
            display.Frames(1);
            return SlideshowProbe.FirstSlideLoaded(AppTestSupport.Vuforia(activity).getRenderer().getSlideshow());
        });
        // The slide's thread lets go of its bitmap just after handing it to the quad.
        Thread.sleep(500);
        // The header's bitmap must still be usable after the slide thread has let go of its copy.
        assertFalse(((BitmapDrawable) header.getDrawable()).getBitmap().isRecycled());
    }

    /**
     * Searches every fragment in the activity's manager for a photo or video page whose pageIndex
     * matches, and returns the first one or null; floorplan pages are found the same way.
     */
    Fragment PageAt(ViewPager pager, int position)
    {
        for (Fragment fragment : activity.getFragmentManager().getFragments())
        {
            if ((fragment instanceof PhotoViewFragment && ((PhotoViewFragment) fragment).pageIndex == position)
                    || (fragment instanceof VideoPlayerFragment && ((VideoPlayerFragment) fragment).pageIndex == position))
            {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void AFloorplanPinOpensItsPicture() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        Click(activity, R.id.floorplanButton);
        Settle();
        ViewPager slides = (ViewPager) activity.findViewById(R.id.slideshowViewPager);
        // The first floorplan follows the three images and the video, so it sits at index 4.
        assertEquals(4, slides.getCurrentItem());
        ViewGroup pins = (ViewGroup) PageAt(slides, 4).getView().findViewById(R.id.pinHost);
        // Pins are added only after the floorplan image loads, so the test waits for exactly one.
        AppTestSupport.WaitFor("the floorplan's pin", () -> pins.getChildCount() == 1);
        pins.getChildAt(0).performClick();
        Settle();
        // Tapping the pin must leave a popup window showing.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }

    @Test
    public void APageWhoseViewIsMadeAgainZoomsAndGetsItsPin() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        Click(activity, R.id.floorplanButton);
        Settle();
        Fragment page = PageAt((ViewPager) activity.findViewById(R.id.slideshowViewPager), 4);
        AppTestSupport.WaitFor("the floorplan's pin", () -> ((ViewGroup) page.getView().findViewById(R.id.pinHost)).getChildCount() == 1);
        // Detaching and reattaching the page, with each transaction run at once, destroys its view
        // and builds a new one synchronously.
        page.getFragmentManager().beginTransaction().detach(page).commit();
        page.getFragmentManager().executePendingTransactions();
        page.getFragmentManager().beginTransaction().attach(page).commit();
        page.getFragmentManager().executePendingTransactions();
        // The pin host is looked up again because the earlier reference belongs to the view that
        // was thrown away.
        ViewGroup pins = (ViewGroup) page.getView().findViewById(R.id.pinHost);
        AppTestSupport.WaitFor("the pin again", () -> pins.getChildCount() == 1);
        // A MATRIX scale type shows that the zoom setup ran again on the rebuilt view.
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) page.getView().findViewById(R.id.slideImageView)).getScaleType());
    }

    @Test
    public void AFloorplanAlreadyInPicassosMemoryCacheGetsItsPin() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        // As an earlier look at it in this process would have left it.
        boolean[] cached = {false};
        // fetch loads the image into Picasso's cache without any target, and onSuccess flips the
        // flag once it is there.
        Picasso.with(activity).load(DataManager.getSharedInstance().getCurrentPropertyModel().getFloorplans().get(0).getUrl()).fetch(new Callback.EmptyCallback()
        {
            @Override
            public void onSuccess()
            {
                cached[0] = true;
            }
        });
        AppTestSupport.WaitFor("the floorplan in the cache", () -> cached[0]);
        Click(activity, R.id.floorplanButton);
        Settle();
        ViewGroup pins = (ViewGroup) PageAt((ViewPager) activity.findViewById(R.id.slideshowViewPager), 4).getView().findViewById(R.id.pinHost);
        // The check comes straight after Settle with no WaitFor, so the pin must already be placed
        // when the image is served from memory.
        assertEquals(1, pins.getChildCount());
    }

    @Test
    public void TheMapMarksThePropertyAndExpands() throws Exception
    {
        Click(activity, R.id.infoButton);
        Settle();
        // The map fragment is nested in the info page's child fragment manager inside the details
        // fragment.
        PropertyDetailsMapFragment map = (PropertyDetailsMapFragment) ((PropertyDetailsFragment) activity.getFragmentManager().findFragmentById(R.id.propertyDetailsFragment)).getInfoFragment().getChildFragmentManager().findFragmentById(R.id.mapFragment);
        MapFragment googleMap = map.mapFragment;
        assertEquals(1, googleMap.getMap().getMarkers().size());
        // A tolerance of 1e-9 requires the marker to sit at exactly the property's coordinates.
        assertEquals(-36.8290, googleMap.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(174.7960, googleMap.getMap().getMarkers().get(0).getPosition().longitude, 1e-9);

        Click(activity, R.id.expandButton);
        Settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullscreenMapHost).getVisibility());
        assertNotNull(activity.findViewById(R.id.fullscreenGoogleMapFragment));

        // Pressing the info button while the map is fullscreen must hide the fullscreen host
        // again.
        Click(activity, R.id.infoButton);
        Settle();
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreenMapHost).getVisibility());
    }
}
