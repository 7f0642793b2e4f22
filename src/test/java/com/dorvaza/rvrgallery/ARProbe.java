/*
 * Shares RVRFragment's package so tests can read its engine field directly.
 */
package com.dorvaza.rvrgallery;

/**
 * Tells tests in other packages whether the AR session runs.
 */
public class ARProbe
{
    public static boolean Running(RVRFragment fragment)
    {
        return fragment.engine.isRunning();
    }
}
