/*
 * Checks, on an activity launched under Robolectric, that error and loading requests appear as
 * dialogs once the main looper has run. It also checks that the share button sends the scanned
 * property's web address through a chooser. Each test destroys its activity at the end.
 */
package com.dorvaza.dorvaza;

import static com.dorvaza.dorvaza.AppTestSupport.Click;
import static com.dorvaza.dorvaza.AppTestSupport.LatestDialog;
import static com.dorvaza.dorvaza.AppTestSupport.Message;
import static com.dorvaza.dorvaza.AppTestSupport.Scan;
import static com.dorvaza.dorvaza.AppTestSupport.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.dorvaza.dorvaza.ActivityIndicator.LoadingIndicator;

import arengine.AREngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsAndShareTest
{
    @Test
    public void AlertAndLoadingBroadcastsShowTheirDialogs() throws Exception
    {
        ActivityController<MainActivity> controller = AppTestSupport.Launch();
        Helper.ShowErrorMessage("Title here", "Message here");
        // Settle lets the main looper deliver the request and finish the dialog's animation before
        // the dialog is inspected.
        Settle();
        assertEquals("Message here", Message(LatestDialog()));
        assertEquals("Title here", shadowOf(LatestDialog()).getTitle().toString());
        LatestDialog().dismiss();

        LoadingIndicator.StartAsync();
        Settle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        LoadingIndicator.StopAsync();
        Settle();
        assertFalse(loading.isShowing());

        // Two loads that overlap leave no dialog behind once one stops.
        LoadingIndicator.StartAsync();
        Settle();
        Dialog first = ShadowDialog.getLatestDialog();
        // The second start is not settled before the stop, so the stop arrives while both loads
        // are still pending.
        LoadingIndicator.StartAsync();
        LoadingIndicator.StopAsync();
        Settle();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void ShareOffersThePropertysUrlToAChooser() throws Exception
    {
        ActivityController<MainActivity> controller = AppTestSupport.Launch();
        MainActivity activity = controller.get();
        // Scanning this sign loads property 501, whose listing supplies the address that is
        // shared.
        Scan(activity, "partner-sign", 501);
        Click(activity, R.id.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.nz.househunt-partner.example/", share.getStringExtra(Intent.EXTRA_TEXT));
        // The engine's camera is static and outlives the test, so it is pointed at nothing again
        // before later tests run.
        AREngine.pointCameraAt(null);
        controller.pause().stop().destroy();
    }
}
