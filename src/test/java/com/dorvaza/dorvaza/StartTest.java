/*
 * Drives MainActivity through whole launches to check what survives a restart. The first test
 * checks the scanner's starting state and that dismissing the tutorial on its last page keeps it
 * gone on the next launch. The second signs in, drops the in-memory auth header, and checks that a
 * relaunch restores the same account with working credentials, and that after sign-out none is
 * restored. Each controller is destroyed before the next Relaunch, so only one activity is alive
 * at a time.
 */
package com.dorvaza.dorvaza;

import static com.dorvaza.dorvaza.AppTestSupport.Settle;
import static com.dorvaza.dorvaza.AppTestSupport.SignIn;
import static com.dorvaza.dorvaza.AppTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvaza.dorvaza.Data.Account.User;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void StartShowsTheScannerWithTheTutorialOnTopUntilItsLastPage() throws Exception
    {
        ActivityController<MainActivity> controller = AppTestSupport.Launch();
        MainActivity activity = controller.get();

        assertNotNull(AppTestSupport.Vuforia(activity).getView());
        assertNotNull(activity.findViewById(R.id.streetAddressLabel));
        // A delta of 0 means each slider must be fully hidden, not merely almost.
        assertEquals(0f, ((SlideFromEdgeView) activity.findViewById(R.id.sidebarSlider)).getCurrentPresentFraction(), 0f);
        assertEquals(0f, ((SlideFromEdgeView) activity.findViewById(R.id.propertyDetailsSlider)).getCurrentPresentFraction(), 0f);
        assertEquals(0f, ((SlideFromEdgeView) activity.findViewById(R.id.shortcutBarSlider)).getCurrentPresentFraction(), 0f);
        // The silent Facebook check has handed UserManager this activity.
        assertTrue(UserManager.getSharedInstance().getCurrentUser() == null && Session.getActiveSession() == null);

        ViewPager tutorial = (ViewPager) activity.findViewById(R.id.tutorialPager);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(5, tutorial.getAdapter().getCount());
        tutorial.setCurrentItem(4);
        Settle();
        // The last page is taken to be the child without a TutorialImage; if no such child is laid
        // out after Settle, lastPage stays null and the click throws.
        View lastPage = null;
        for (int i = 0; i < tutorial.getChildCount(); i++)
        {
            if (tutorial.getChildAt(i).findViewById(R.id.TutorialImage) == null)
            {
                lastPage = tutorial.getChildAt(i);
            }
        }
        lastPage.performClick();
        // The pager is hidden within the click itself, with no Settle in between.
        assertEquals(View.GONE, tutorial.getVisibility());
        controller.pause().stop().destroy();

        controller = AppTestSupport.Relaunch();
        // Still GONE in a new activity, so the dismissal is kept somewhere outside the activity
        // instance.
        assertEquals(View.GONE, controller.get().findViewById(R.id.tutorialPager).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void ASignedInUserIsSignedInAgainAfterARestart() throws Exception
    {
        ActivityController<MainActivity> controller = AppTestSupport.Launch();
        SignIn(controller.get(), "jane@example.com", "secret123");
        User before = UserManager.getSharedInstance().getCurrentUser();
        controller.pause().stop().destroy();
        // A new process has no credentials in memory.
        DataManager.getSharedInstance().getRVRServer().clearAuthHeader();

        controller = AppTestSupport.Relaunch();
        User after = UserManager.getSharedInstance().getCurrentUser();
        // A different object with the same email shows the user was rebuilt at launch, not carried
        // over.
        assertNotSame(before, after);
        assertEquals("jane@example.com", after.getEmail());
        // The one-slot array lets the lambdas write back; 0 means no answer yet, success writes
        // 200 and failure its code, so a refused restored session fails the assert with the
        // server's code.
        final int[] answer = {0};
        DataManager.getSharedInstance().getRVRServer().GetUserFavourites(list -> answer[0] = 200, code -> answer[0] = code);
        WaitFor("the favourites", () -> answer[0] != 0);
        assertEquals(200, answer[0]);

        UserManager.getSharedInstance().SignOut();
        // Settle lets the sign-out work finish before the activity is torn down and relaunched.
        Settle();
        controller.pause().stop().destroy();
        controller = AppTestSupport.Relaunch();
        assertNull(UserManager.getSharedInstance().getCurrentUser());
        controller.pause().stop().destroy();
    }
}
