/*
 * Stores the application context in a static field during onCreate, so classes without a context
 * can reach it or read string resources.
 */
package com.dorvaza.dorvaza;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context where the classes without one of their own can reach it.
 */
public class RVRApplication extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return context;
    }

    public static String GetString(int resourceID)
    {
        // Throws NullPointerException if called before onCreate has stored the context.
        return context.getString(resourceID);
    }
}
