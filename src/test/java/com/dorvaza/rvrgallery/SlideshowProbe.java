/*
 * Sits in Slideshow3D's package so these static helpers reach its package-level fields for tests
 * elsewhere.
 */
package com.dorvaza.rvrgallery;

/**
 * Reads the slideshow's package state for tests in other packages.
 */
public class SlideshowProbe
{
    public static int SlideCount(Slideshow3D slideshow)
    {
        return slideshow.slides.size();
    }

    public static int CurrentIndex(Slideshow3D slideshow)
    {
        return slideshow.currentIndex;
    }

    public static boolean IsInteractive(Slideshow3D slideshow)
    {
        return slideshow.replacementButton.getTexture() == null;
    }

    public static boolean SoldIconLoaded(Slideshow3D slideshow)
    {
        return slideshow.soldIcon.getTexture() != null;
    }

    public static boolean FirstSlideLoaded(Slideshow3D slideshow)
    {
        // The size check gives false for an empty slideshow instead of throwing; the cast expects
        // slide 0 to be a PhotoSlide.
        return slideshow.slides.size() > 0 && ((PhotoSlide) slideshow.slides.get(0)).loadFinished;
    }
}
