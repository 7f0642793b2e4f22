/*
 * Wraps LocalBroadcastManager so that callers pass string resource IDs. Each ID is resolved
 * through the application context into the action string used both as the Intent action and as the
 * filter, so a sender and a receiver match only when they use the same resource. Broadcasts stay
 * inside the app process.
 */
package com.dorvaza.dorvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class Broadcast
{
    public static void SendAsync(int action, Bundle extra)
    {
        Context context = RVRApplication.getAppContext();
        Intent intent = new Intent(context.getString(action));

        if (extra != null)
        {
            intent.putExtras(extra);
        }

        // Queued: receivers run later on the main thread, not inside this call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void SendSync(int action, Bundle extra)
    {
        Context context = RVRApplication.getAppContext();
        Intent intent = new Intent(context.getString(action));

        if (extra != null)
        {
            intent.putExtras(extra);
        }

        // If any receivers match, they run on the calling thread before this returns.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    public static void Register(BroadcastReceiver receiver, int action)
    {
        Context context = RVRApplication.getAppContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(context.getString(action)));
    }

    /**
     * Removes the receiver from every action it was registered for.
     */
    public static void Unregister(BroadcastReceiver receiver)
    {
        Context context = RVRApplication.getAppContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
