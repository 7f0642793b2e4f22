/*
 * Callbacks the slideshow sends to each live page as the pager scrolls, settles on a page, or
 * closes.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow;

public interface PagerSubFragment {
    void PageIsScrolling();
    void PageFinishedScrolling();
    void SlideshowClosed();
}
