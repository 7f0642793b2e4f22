/*
 * Lives in the bar's package so it can read the non-private currentState field directly.
 */
package com.dorvaza.dorvaza.ShortcutBar;

/**
 * Reads the shortcut bar's current state for tests in other packages.
 */
public class ShortcutBarProbe
{
    public static ShortcutBarState CurrentState(ShortcutBarFragment fragment)
    {
        return fragment.currentState;
    }
}
