package com.dorvaza.dorvaza.Sidebar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class WeightAnimation extends Animation {
    private float targetWeight;
    private View view;
    
    public WeightAnimation(View view, float targetWeight) {
        this.view = view;
        this.targetWeight = targetWeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The view's parent must be a LinearLayout, or this cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        float currentWeight = params.weight;
        // Each frame moves from the weight reached so far toward the target; at interpolatedTime 1
        // the weight lands exactly on the target.
        if (targetWeight >= currentWeight)
            params.weight = currentWeight + (targetWeight - currentWeight) * interpolatedTime;
        else
            params.weight = currentWeight - (currentWeight - targetWeight) * interpolatedTime;
        // A weight change does not trigger layout by itself.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
