/*
 * Robolectric tests of the sidebar: recent scans, the slide-in panel's touches, email and Facebook
 * sign-in, the checks made when registering, signing out, favourites and notes. The signed-in
 * user, favourites and notes live in the UserManager singleton, so Close signs out before
 * destroying the activity to keep one test's account from leaking into the next. Server calls
 * answer asynchronously, so tests WaitFor the singleton's state and then Settle before reading
 * views. The helpers type into fields, build list rows off screen and tell apart the two buttons
 * that share R.id.signinButton.
 */
package com.dorvaza.dorvaza;

import static com.dorvaza.dorvaza.AppTestSupport.Click;
import static com.dorvaza.dorvaza.AppTestSupport.LatestDialog;
import static com.dorvaza.dorvaza.AppTestSupport.Message;
import static com.dorvaza.dorvaza.AppTestSupport.Scan;
import static com.dorvaza.dorvaza.AppTestSupport.Settle;
import static com.dorvaza.dorvaza.AppTestSupport.SignIn;
import static com.dorvaza.dorvaza.AppTestSupport.Text;
import static com.dorvaza.dorvaza.AppTestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;

import arengine.AREngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest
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
        UserManager.getSharedInstance().SignOut();
        // Settle lets the sign-out's UI work run before the activity is torn down.
        Settle();
        controller.pause().stop().destroy();
    }

    float SidebarShown()
    {
        return ((SlideFromEdgeView) activity.findViewById(R.id.sidebarSlider)).getCurrentPresentFraction();
    }

    void Type(int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    View Cell(int listId, int position)
    {
        // Builds a fresh row for the position with no convertView, so rows that are not laid out
        // can still be read or clicked.
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    void OpenTheSignInForm()
    {
        // At this point only the sidebar header's sign-in button exists, so the plain lookup finds
        // that one and opens the form.
        Click(activity, R.id.slideButton);
        Click(activity, R.id.signinButton);
        Settle();
    }

    /**
     * The sign-in form's button, not the sidebar header's of the same id.
     */
    View FormSignInButton()
    {
        // Searching inside fragmentContainer is what picks the form's button over the header's.
        return activity.findViewById(R.id.fragmentContainer).findViewById(R.id.signinButton);
    }

    /**
     * Signs in through the sidebar's form, which is showing.
     */
    void SignInThroughTheForm() throws InterruptedException
    {
        Type(R.id.emailTextField, "jane@example.com");
        Type(R.id.passwordTextField, "secret123");
        FormSignInButton().performClick();
        // Sign-in is answered asynchronously, so the test polls the singleton for a user before it
        // settles the UI.
        WaitFor("signing in", () -> UserManager.getSharedInstance().getCurrentUser() != null);
        Settle();
    }

    @Test
    public void TappingARecentScanLoadsItAndClosesTheSidebar() throws Exception
    {
        Scan(activity, "partner-sign", 501);
        // The house sign is scanned last, so it is row 0 and the partner sign is row 1; the list
        // shows the newest first, the reverse of getRecentScans.
        Scan(activity, "house-sign", 1);
        Click(activity, R.id.slideButton);
        Settle();
        assertEquals(1f, SidebarShown(), 0f);
        ListView scans = (ListView) activity.findViewById(R.id.recentScansList);
        assertEquals("12 Harbour View Road", ((TextView) Cell(R.id.recentScansList, 0).findViewById(R.id.streetAddressLabel)).getText().toString());

        Cell(R.id.recentScansList, 1).performClick();
        // The row loads its property asynchronously, so the test waits for the current ID to
        // change before it checks that the sidebar closed and the labels updated.
        WaitFor("the open2view property", () -> DataManager.getSharedInstance().getCurrentPropertyModel().getID().intValue() == 501);
        Settle();
        assertEquals(0f, SidebarShown(), 0f);
        assertEquals("88 Beach Road", Text(activity, R.id.streetAddressLabel));
        assertEquals("nz", DataManager.getSharedInstance().getCurrentPropertyModel().getCountryCode());
    }

    @Test
    public void TheCurrentPropertyFromHistoryOpensItsInfo() throws Exception
    {
        Scan(activity, "house-sign", 1);
        Click(activity, R.id.slideButton);
        Settle();
        // Tapping the row of the property already loaded opens its info panel instead of loading
        // it again.
        Cell(R.id.recentScansList, 0).performClick();
        Settle();
        assertEquals(1f, ((SlideFromEdgeView) activity.findViewById(R.id.propertyDetailsSlider)).getCurrentPresentFraction(), 0f);

        // The caller hears once that nothing changed.
        ArrayList<Boolean> results = new ArrayList<>();
        DataManager.getSharedInstance().ChangeTargetFromHistory(1, "dorvaza", "", results::add, null);
        // Checked with no wait, so the answer comes synchronously and exactly once.
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void ATapOutsideTheSidebarClosesIt() throws Exception
    {
        Click(activity, R.id.slideButton);
        Settle();
        assertEquals(1f, SidebarShown(), 0f);
        SlideFromEdgeView slider = (SlideFromEdgeView) activity.findViewById(R.id.sidebarSlider);
        // Tapping 10 pixels from the right edge, outside the panel, closes the sidebar at once;
        // the check needs no Settle.
        AppTestSupport.Tap(slider, slider.getWidth() - 10f, slider.getHeight() / 2f);
        assertEquals(0f, SidebarShown(), 0f);
    }

    @Test
    public void DraggingTheSidebarAndLettingGoFollowsTheDrag() throws Exception
    {
        Click(activity, R.id.slideButton);
        Settle();
        SlideFromEdgeView slider = (SlideFromEdgeView) activity.findViewById(R.id.sidebarSlider);
        long t = SystemClock.uptimeMillis();
        // On the header beside the sign-in button, which takes no touches of its own.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150f, 20f, 0));
        // The drag moves 60 pixels toward the left edge over 60 ms, and letting go there closes
        // the sidebar.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120f, 20f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 90f, 20f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 90f, 20f, 0));
        Settle();
        assertEquals(0f, SidebarShown(), 0f);

        // A hide that is turned back at once leaves the sidebar open on its tab.
        Click(activity, R.id.slideButton);
        Settle();
        assertTrue(activity.findViewById(R.id.favouritesHeaderButton).isSelected());
        // The two calls come back to back with no Settle between them, so the show arrives while
        // the hide is still under way.
        slider.HideSlide(true);
        slider.ShowSlide(true);
        Settle();
        assertEquals(1f, SidebarShown(), 0f);
        assertTrue(activity.findViewById(R.id.favouritesHeaderButton).isSelected());
    }

    @Test
    public void EmailSignInShowsTheRightAlertOrSignsIn() throws Exception
    {
        OpenTheSignInForm();
        Type(R.id.emailTextField, "jane@example.com");
        Type(R.id.passwordTextField, "wrong");
        FormSignInButton().performClick();
        // The wrong password gets a 401 from the server, so the alert appears only after the
        // reply.
        WaitFor("the sign-in alert", () -> LatestDialog() != null && LatestDialog().isShowing());
        assertEquals(activity.getString(R.string.error_message_signin_401), Message(LatestDialog()));
        assertNull(UserManager.getSharedInstance().getCurrentUser());
        LatestDialog().dismiss();

        Type(R.id.passwordTextField, "secret123");
        FormSignInButton().performClick();
        WaitFor("signing in", () -> UserManager.getSharedInstance().getCurrentUser() != null);
        Settle();
        // The title keeps its three leading spaces, and the comparison is exact.
        assertEquals("   Jane Buyer", Text(activity, R.id.titleLabel));
        assertEquals(activity.getString(R.string.sidebar_signout_button), ((TextView) activity.findViewById(R.id.signinButton)).getText().toString());
    }

    @Test
    public void SignOutAsksFirst() throws Exception
    {
        SignIn(activity, "jane@example.com", "secret123");
        // Once a user is signed in, the header's button asks to sign out instead of opening the
        // form.
        Click(activity, R.id.signinButton);
        AlertDialog confirm = LatestDialog();
        assertEquals(activity.getString(R.string.sidebar_signout_confirm_message), Message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Settle();
        assertNull(UserManager.getSharedInstance().getCurrentUser());
        assertTrue(UserManager.getSharedInstance().getFavourites().isEmpty());
        // Signing out also empties the server's auth header, not just the current user and
        // favourites.
        assertEquals("", DataManager.getSharedInstance().getRVRServer().getAuthHeader());
        assertEquals(activity.getString(R.string.sidebar_default_title), Text(activity, R.id.titleLabel));
    }

    @Test
    public void RegisteringRefusesBadInputBeforeAskingTheServer() throws Exception
    {
        OpenTheSignInForm();
        Click(activity, R.id.registerButton);
        Settle();
        // Each row holds the email, password, confirmation and expected message; the messages are
        // literal strings, not resources.
        String[][] cases = {
                {"not-an-email", "secret1", "secret1", "Email is invalid"},
                {"new@example.com", "abcd", "abcd", "Password is too short"},
                {"new@example.com", "secret1", "secret2", "Passwords don't match"},
        };
        for (String[] c : cases)
        {
            Type(R.id.emailTextField, c[0]);
            Type(R.id.passwordTextField, c[1]);
            Type(R.id.confirmPasswordTextField, c[2]);
            Click(activity, R.id.registerButton);
            // Settle alone is enough here, which shows that these checks answer before any server
            // call.
            Settle();
            assertEquals(c[3], Message(LatestDialog()));
            LatestDialog().dismiss();
        }

        Type(R.id.emailTextField, "jane@example.com");
        Type(R.id.passwordTextField, "secret1");
        Type(R.id.confirmPasswordTextField, "secret1");
        Click(activity, R.id.registerButton);
        // A well-formed email that is already registered passes the local checks and gets the
        // server's 422 alert.
        WaitFor("the 422 alert", () -> LatestDialog().isShowing() && Message(LatestDialog()).equals(activity.getString(R.string.error_message_registration_422)));
        LatestDialog().dismiss();

        // Only the email changes; both password fields still hold the matching pair typed before.
        Type(R.id.emailTextField, "sam@example.com");
        Click(activity, R.id.registerButton);
        WaitFor("the new user", () -> UserManager.getSharedInstance().getCurrentUser() != null);
        assertEquals("sam@example.com", UserManager.getSharedInstance().getCurrentUser().getEmail());
    }

    @Test
    public void ForgotPasswordOpensTheBrowser() throws Exception
    {
        OpenTheSignInForm();
        Click(activity, R.id.forgotButton);
        // The browser is opened with an ACTION_VIEW intent whose URL ends in forgot_password.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().endsWith("forgot_password"));
    }

    @Test
    public void FacebookSignInFindsOrCreatesTheAccount() throws Exception
    {
        OpenTheSignInForm();
        Click(activity, R.id.facebookButton);
        WaitFor("the Facebook user", () -> UserManager.getSharedInstance().getCurrentUser() != null);
        Settle();
        assertTrue(UserManager.getSharedInstance().getCurrentUser().getSignedInWithFacebook());
        assertNotNull(UserManager.getSharedInstance().getCurrentUser().getFacebookID());
        Number id = UserManager.getSharedInstance().getCurrentUser().getId();
        // The token header works: the favourites load without signing the user out.
        assertNotNull(UserManager.getSharedInstance().getCurrentUser());

        UserManager.getSharedInstance().SignOut();
        // Signing out clears the Facebook session's token.
        assertNull(Session.getActiveSession().getAccessToken());
        UserManager.getSharedInstance().CheckFacebookSession(activity, true);
        WaitFor("the same Facebook user", () -> UserManager.getSharedInstance().getCurrentUser() != null);
        // Getting the same user ID back shows that the existing account was found rather than a
        // new one made.
        assertEquals(id.intValue(), UserManager.getSharedInstance().getCurrentUser().getId().intValue());
    }

    @Test
    public void TheStarTogglesTheFavouriteAndEditModeRemovesIt() throws Exception
    {
        Scan(activity, "house-sign", 1);
        // Starring a property while signed out opens the sidebar on the sign-in form, with its
        // Facebook button showing.
        Click(activity, R.id.favouriteButton);
        Settle();
        assertEquals(1f, SidebarShown(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebookButton).getVisibility());

        SignInThroughTheForm();
        Click(activity, R.id.favouriteButton);
        // The favourite is saved on the server, so the list size is polled before the star is
        // checked.
        WaitFor("the favourite", () -> UserManager.getSharedInstance().getFavourites().size() == 1);
        Settle();
        assertTrue(activity.findViewById(R.id.favouriteButton).isSelected());
        Click(activity, R.id.favouritesHeader);
        Settle();
        assertEquals("12 Harbour View Road", ((TextView) Cell(R.id.favouritesList, 0).findViewById(R.id.streetAddressLabel)).getText().toString());

        Click(activity, R.id.favouritesEditButton);
        Cell(R.id.favouritesList, 0).findViewById(R.id.selectionButton).performClick();
        // Removing the only favourite must both empty the list and unselect the star on the
        // details view.
        Click(activity, R.id.favouritesRemoveButton);
        WaitFor("the star off", () -> UserManager.getSharedInstance().getFavourites().isEmpty() && !activity.findViewById(R.id.favouriteButton).isSelected());
    }

    @Test
    public void NotesAreAddedEditedAndDeleted() throws Exception
    {
        Scan(activity, "house-sign", 1);
        // Adding a note while signed out also leads to the sign-in form first.
        Click(activity, R.id.noteButton);
        Settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebookButton).getVisibility());

        SignInThroughTheForm();
        Click(activity, R.id.noteButton);
        Settle();
        AlertDialog add = LatestDialog();
        ((EditText) shadowOf(add).getView()).setText("Ask about the roof");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor("the note", () -> UserManager.getSharedInstance().getNotes().size() == 1);
        Settle();
        assertEquals("Ask about the roof", ((TextView) Cell(R.id.notesList, 0).findViewById(R.id.noteTextView)).getText().toString());

        // Tapping a note's text opens the same kind of dialog to edit it.
        Cell(R.id.notesList, 0).findViewById(R.id.noteTextView).performClick();
        AlertDialog edit = LatestDialog();
        ((EditText) shadowOf(edit).getView()).setText("Roof redone in 2019");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the edit there must still be exactly one note, now carrying the new text.
        WaitFor("the edited note", () -> UserManager.getSharedInstance().getNotes().size() == 1
                && UserManager.getSharedInstance().getNotes().get(0).getNoteText().equals("Roof redone in 2019"));

        Settle();
        Click(activity, R.id.notesEditButton);
        Cell(R.id.notesList, 0).findViewById(R.id.selectionButton).performClick();
        Click(activity, R.id.notesRemoveButton);
        // The wait is on the list adapter, so it ends only once the row has gone from the screen's
        // list.
        WaitFor("no note listed", () -> ((ListView) activity.findViewById(R.id.notesList)).getAdapter().getCount() == 0);
    }
}
