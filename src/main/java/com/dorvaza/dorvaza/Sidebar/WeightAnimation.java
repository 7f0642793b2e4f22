package com.dorvaza.dorvaza.Sidebar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class WeightAnimation extends Animation {
    private float targetWeight;
    private float startWeight;
    private View view;
    
    public WeightAnimation(View view, float targetWeight) {
        this.view = view;
        this.targetWeight = targetWeight;
        this.startWeight = ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The view's parent must be a LinearLayout, or this cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Each frame places the weight along the way from the starting weight to the target; at
        // interpolatedTime 1 the weight lands exactly on the target.
        if (targetWeight >= startWeight)
            params.weight = startWeight + (targetWeight - startWeight) * interpolatedTime;
        else
            params.weight = startWeight - (startWeight - targetWeight) * interpolatedTime;
        // A weight change does not trigger layout by itself.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
