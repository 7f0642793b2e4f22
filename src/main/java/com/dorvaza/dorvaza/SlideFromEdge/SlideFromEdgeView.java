/*
 * Slides its children in from one edge by a present fraction, from 0 (dismissed, with
 * dismissedPresentOffset pixels still showing) to 1 (at their layout position), by setting each
 * child's translation. ShowSlide, HideSlide and PresentPartial set the fraction at once or through
 * a 300 ms ObjectAnimator driving setCurrentPresentFraction, telling the delegate Will before and
 * Did after a move between 0 and non-zero. Touches on children reach onTouch both from
 * dispatchTouchEvent and from listeners PositionSlide attaches; a drag turns pixel deltas into
 * fraction deltas and on release flings or snaps to an end. With tapOutsideToClose, a tint behind
 * the children darkens with the fraction and hides the slide when tapped.
 */
package com.dorvaza.dorvaza.SlideFromEdge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvaza.dorvaza.R;

public class SlideFromEdgeView extends RelativeLayout implements View.OnTouchListener {
    /**
     * One of LEFT_EDGE, RIGHT_EDGE, TOP_EDGE or BOTTOM_EDGE; any other value leaves children's
     * translation unchanged and makes drags change nothing.
     */
    public int presentFromSide;
    /**
     * Pixels of each child left visible at the chosen edge when the fraction is 0.
     */
    public float dismissedPresentOffset;
    /**
     * setCurrentPresentFraction clamps it to [0, 1]; it starts at 0, so children start dismissed.
     */
    public float currentPresentFraction;
    public boolean tapOutsideToClose;
    public boolean enableDragging;

    public SlideFromEdgeDelegateInterface delegate;

    /**
     * Minimum fraction change of the last drag move that counts as a fling in that direction on
     * release; smaller final moves snap to the nearer end instead.
     */
    public float fractionDeltaThreshold = 0.02f;

    /**
     * Raw screen coordinates of the last drag point, unaffected by the translation the drag itself
     * applies to the child.
     */
    float previousTouchX;
    float previousTouchY;

    /**
     * Fraction change from the most recent drag move, read on release to choose the direction.
     */
    private float fractionDelta;

    public final static int LEFT_EDGE = 0;
    public final static int RIGHT_EDGE = 1;
    public final static int TOP_EDGE = 2;
    public final static int BOTTOM_EDGE = 3;

    /**
     * The running or last show/hide animation, replaced whenever a new animated change starts.
     */
    ObjectAnimator animator;
    /**
     * Created lazily by setCurrentPresentFraction when tapOutsideToClose is set; skipped by
     * sliding, drag measuring and touch forwarding.
     */
    View backgroundTap;

    /**
     * True while an animation runs; drags are ignored until the end listener clears it.
     */
    boolean transitioning;

    public SlideFromEdgeView(Context context) {
        super(context);
        init(null, 0);
    }

    public SlideFromEdgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SlideFromEdgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Defaults are the left edge, no visible offset, and both tap-to-close and dragging off; the
     * TypedArray is recycled once read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes (indices into R.styleable.SlideFromEdgeView)
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SlideFromEdgeView, defStyle, 0);

        presentFromSide = a.getInt(R.styleable.SlideFromEdgeView_presentFromSide, LEFT_EDGE);
        dismissedPresentOffset = a.getDimension(R.styleable.SlideFromEdgeView_dismissedPresentOffset, 0);

        tapOutsideToClose = a.getBoolean(R.styleable.SlideFromEdgeView_tapOutsideToClose, false);
        enableDragging = a.getBoolean(R.styleable.SlideFromEdgeView_enableDragging, false);

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Translations depend on measured sizes and layout positions, so they are recomputed after
        // every layout.
        PositionSlide();
    }

    /**
     * Also the setter ObjectAnimator reaches through the property name "currentPresentFraction" on
     * each animation frame.
     */
    public void setCurrentPresentFraction(float currentPresentFraction) {
        // Clamps the input, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        this.currentPresentFraction = Math.max(Math.min(1, currentPresentFraction), 0);

        if (tapOutsideToClose) {
            if (backgroundTap == null) {
                backgroundTap = new View(getContext());
                backgroundTap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Index 0 puts the tint behind every slide child.
                addView(backgroundTap, 0);

                backgroundTap.setOnTouchListener(this);
            }
            // Alpha scales from 0 to 0x66 with the fraction over black; at 0.5 it is 0x33, giving
            // colour 0x33000000.
            int alphaComponent = (int)(0x66 * this.currentPresentFraction);
            backgroundTap.setBackgroundColor(alphaComponent << 24);

            // GONE at 0, so the invisible tint takes no taps while the slide is dismissed.
            if (this.currentPresentFraction <= 0) {
                backgroundTap.setVisibility(GONE);
            }
            else {
                backgroundTap.setVisibility(VISIBLE);
            }
        }
        PositionSlide();
    }

    /**
     * For each non-tint child, scales the span between its shown and dismissed positions by
     * (fraction - 1), so 1 gives translation 0 and 0 gives the full span.
     */
    private void PositionSlide() {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);

            if (child == backgroundTap) {
                continue;
            }

            // Reattached on every pass, so children added later also get drag handling.
            child.setOnTouchListener(this);

            float variableCurrentPresentFraction = currentPresentFraction - 1;
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Left-edge span: a child at left 0, width 300, offset 40 gives 260; at fraction 0.25
            // it moves by 260 * -0.75 = -195, and at 0 its right edge sits at x = 40.
            int variableHorizontalPresentOffset = child.getLeft() + width - (int)dismissedPresentOffset;
            int variableVerticalPresentOffset = child.getTop() + height - (int)dismissedPresentOffset;
            // For a child inside the parent these spans are negative, e.g. left 100, parent width
            // 400, offset 40 gives -260, so at fraction 0 the child moves by +260 and its left
            // edge sits at 360, leaving 40 pixels showing.
            int horizontalPresentOffsetFromRight = child.getLeft() - getMeasuredWidth() + (int)dismissedPresentOffset;
            int verticalPresentOffsetFromBottom = child.getTop() - getMeasuredHeight() + (int)dismissedPresentOffset;

            switch (presentFromSide) {
                case LEFT_EDGE:
                    child.setTranslationX(variableHorizontalPresentOffset * variableCurrentPresentFraction);
                    break;
                case RIGHT_EDGE:
                    child.setTranslationX(horizontalPresentOffsetFromRight * variableCurrentPresentFraction);
                    break;
                case TOP_EDGE:
                    child.setTranslationY(variableVerticalPresentOffset * variableCurrentPresentFraction);
                    break;
                case BOTTOM_EDGE:
                    child.setTranslationY(verticalPresentOffsetFromBottom * variableCurrentPresentFraction);
                    break;
            }
        }
    }

    public float getCurrentPresentFraction() {
        return currentPresentFraction;
    }

    public void ShowSlide(boolean animated) {
        PresentPartial(1, animated);
    }
    public void HideSlide(boolean animated) {
        PresentPartial(0, animated);
    }
    /**
     * Changes to presentFraction immediately or over 300 ms; Will/Did pairs are sent only for a
     * change from exactly 0 to above 0, or from above 0 to 0 or below, so moves between partial
     * values report nothing.
     */
    public void PresentPartial(final float presentFraction, boolean animated) {
        // Captured before the change so the Did callback matches the Will sent here.
        final boolean willShow = delegate != null && currentPresentFraction == 0 && presentFraction > 0;
        final boolean willHide = delegate != null && currentPresentFraction > 0 && presentFraction <= 0;

        if (willShow) {
            delegate.SlideWillShow(this);
        }
        else if (willHide) {
            delegate.SlideWillHide(this);
        }

        if (animated) {
            transitioning = true;

            // The replaced animation's end listener is dropped before cancelling, so it neither
            // snaps to its own target nor reports Did.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
            // With a single value, ObjectAnimator starts from getCurrentPresentFraction and calls
            // setCurrentPresentFraction on each frame.
            animator = ObjectAnimator.ofFloat(this, "currentPresentFraction", presentFraction);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    transitioning = false;
                    // Sets the exact target, so the slide lands on it whatever the last frame
                    // reached.
                    setCurrentPresentFraction(presentFraction);
                    if (delegate != null) {
                        if (willShow) {
                            delegate.SlideDidShow(SlideFromEdgeView.this);
                        } else if (willHide) {
                            delegate.SlideDidHide(SlideFromEdgeView.this);
                        }
                    }
                }
            });
            animator.setDuration(300);
            animator.start();
        }
        else {
            // Drag moves come through here, so one drag can send Will and Did for showing and then
            // hiding as it crosses 0.
            setCurrentPresentFraction(presentFraction);

            if (delegate != null) {
                if (willShow) {
                    delegate.SlideDidShow(SlideFromEdgeView.this);
                } else if (willHide) {
                    delegate.SlideDidHide(SlideFromEdgeView.this);
                }
            }
        }
    }

    /**
     * Divides a pixel drag by the same span PositionSlide uses, so dragging the full span changes
     * the fraction by 1; e.g. deltaX 26 over a left-edge span of 260 gives 0.1. Only the first
     * non-tint child is measured, and with none the result is 0.
     */
    public float PresentFractionFromOffset(float deltaX, float deltaY) {
        // Local, separate from the field of the same name, which onTouch sets from the return
        // value.
        float fractionDelta = 0;

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            if (child == backgroundTap) {
                continue;
            }

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int variableHorizontalPresentOffset = child.getLeft() + width - (int)dismissedPresentOffset;
            int variableVerticalPresentOffset = child.getTop() + height - (int)dismissedPresentOffset;
            int horizontalPresentOffsetFromRight = child.getLeft() - getMeasuredWidth() + (int)dismissedPresentOffset;
            int verticalPresentOffsetFromBottom = child.getTop() - getMeasuredHeight() + (int)dismissedPresentOffset;

            switch (presentFromSide) {
                case LEFT_EDGE:
                    fractionDelta = deltaX/ variableHorizontalPresentOffset;
                    break;
                // The right- and bottom-edge spans are negative for a child inside the parent, so
                // a leftward or upward drag gives a positive change, towards shown.
                case RIGHT_EDGE:
                    fractionDelta = deltaX/ horizontalPresentOffsetFromRight;
                    break;
                case TOP_EDGE:
                    fractionDelta = deltaY/ variableVerticalPresentOffset;
                    break;
                case BOTTOM_EDGE:
                    fractionDelta = deltaY/ verticalPresentOffsetFromBottom;
                    break;
            }
            break;
        }
        return fractionDelta;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Offers each event to onTouch for every non-tint child whose layout bounds contain it,
        // before normal dispatch, so dragging also sees events the child's descendants take.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);

            if (child == backgroundTap) {
                continue;
            }

            Rect rect = new Rect(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom());

            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                onTouch(child, ev);
            }
        }
        // An IllegalArgumentException from dispatch to children is printed and the event counted
        // as unhandled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set by a drag move; a touch that ends without one, a plain tap, leaves the fraction alone.
     */
    private boolean movedThisTouch;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the tint, returning true for ACTION_DOWN is what lets the later ACTION_UP arrive
        // here, which then hides the slide with animation.
        if (v == backgroundTap) {
            if (tapOutsideToClose) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    HideSlide(true);
                    return true;
                }
            }
            return false;
        }

        // Drags are ignored while an animation runs so they do not fight the animator.
        if (!enableDragging || transitioning) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, since the child's own coordinates shift as the drag translates
                // it.
                previousTouchX = event.getRawX();
                previousTouchY = event.getRawY();
                movedThisTouch = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                movedThisTouch = true;

                float xMoved = event.getRawX();
                float yMoved = event.getRawY();
                // A child's own listener hands on the same event that dispatchTouchEvent already
                // gave; the repeat has not moved and keeps the last move's delta.
                if (xMoved == previousTouchX && yMoved == previousTouchY) {
                    return true;
                }
                float deltaX = xMoved - previousTouchX;
                float deltaY = yMoved - previousTouchY;

                previousTouchX = xMoved;
                previousTouchY = yMoved;

                // Kept in the field so the release can read the last move's direction.
                fractionDelta = PresentFractionFromOffset(deltaX, deltaY);
                PresentPartial(currentPresentFraction + fractionDelta, false);

                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A last move beyond the threshold flings that way, e.g. +0.03 shows even at
                // fraction 0.2; otherwise the slide snaps to the nearer end, e.g. 0.6 shows while
                // 0.4 and exactly 0.5 hide.
                if (movedThisTouch) {
                    if (fractionDelta > fractionDeltaThreshold) {
                        ShowSlide(true);
                    } else if (fractionDelta < -fractionDeltaThreshold) {
                        HideSlide(true);
                    } else {
                        if (currentPresentFraction > 0.5f) {
                            ShowSlide(true);
                        } else {
                            HideSlide(true);
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Will callbacks come before a show or hide is applied and Did after it lands; an animation
     * replaced before its end sends no Did.
     */
    public interface SlideFromEdgeDelegateInterface {
        void SlideWillShow(SlideFromEdgeView slide);
        void SlideDidShow(SlideFromEdgeView slide);
        void SlideWillHide(SlideFromEdgeView slide);
        void SlideDidHide(SlideFromEdgeView slide);
    }

}
