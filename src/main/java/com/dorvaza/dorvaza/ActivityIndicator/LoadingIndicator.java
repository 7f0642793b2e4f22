/*
 * Shows one modal spinner dialog, either directly on an Activity or through local broadcasts that
 * carry start and stop actions for a listener to act on. The dialog lives in the shared instance,
 * so Start and Stop must go through that instance for Stop to find the dialog.
 */
package com.dorvaza.dorvaza.ActivityIndicator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ProgressBar;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.R;

public class LoadingIndicator
{
    /**
     * Lazy holder idiom: the JVM creates the instance when Singleton is first loaded, which is
     * thread-safe without locking.
     */
    public static LoadingIndicator getSharedInstance()
    {
        return Singleton.sharedInstance;
    }

    private static class Singleton
    {
        private static final LoadingIndicator sharedInstance = new LoadingIndicator();
    }

    ProgressDialog progressDialog;

    /**
     * Needs no Activity and returns before any dialog appears, because the broadcast is queued.
     */
    public static void StartAsync ()
    {
        Broadcast.SendAsync(R.string.LoadingIndicator_Start, null);
    }

    /**
     * One dialog at a time: a dialog that is still showing is dismissed before the new one shows.
     */
    public void Start (Activity activity)
    {
        Stop();
        // Title and message are empty, and the content view is replaced straight after with a bare
        // ProgressBar, so only the spinner shows.
        progressDialog = ProgressDialog.show(activity, null, null);
        progressDialog.setContentView(new ProgressBar(activity));
    }

    public static void StopAsync ()
    {
        Broadcast.SendAsync(R.string.LoadingIndicator_Stop, null);
    }

    public void Stop ()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
