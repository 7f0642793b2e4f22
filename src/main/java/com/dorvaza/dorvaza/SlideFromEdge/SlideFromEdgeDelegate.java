/*
 * Supplies empty implementations of all four slide callbacks, so a delegate can be set without
 * reacting to any transition.
 */
package com.dorvaza.dorvaza.SlideFromEdge;

public class SlideFromEdgeDelegate implements SlideFromEdgeView.SlideFromEdgeDelegateInterface {
    public void SlideWillShow(SlideFromEdgeView slide) { }
    public void SlideDidShow(SlideFromEdgeView slide) { }
    public void SlideWillHide(SlideFromEdgeView slide) { }
    public void SlideDidHide(SlideFromEdgeView slide) { }
}
