/*
 * Sits in the Data package so it can reach DataManager's package-private fields and clear the
 * current property and its target ID together.
 */
package com.dorvaza.dorvaza.Data;

/**
 * The app's singletons outlive a test: this forgets the current property, as a fresh start has
 * none.
 */
public class DataManagerProbe
{
    public static void ForgetCurrentProperty()
    {
        DataManager.getSharedInstance().currentPropertyModel = null;
        DataManager.getSharedInstance().targetIDforCurrent = null;
    }
}
