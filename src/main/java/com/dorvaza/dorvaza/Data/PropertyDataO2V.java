package com.dorvaza.dorvaza.Data;

/**
 * The open2view record. It shares PropertyData's keys; its media give their thumbnails under
 * "thumb", which RVRMedia reads, and its agents their first and last names.
 */
public class PropertyDataO2V extends PropertyData
{
}
