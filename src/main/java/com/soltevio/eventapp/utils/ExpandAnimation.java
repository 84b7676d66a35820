/*
 * Grows or shrinks a view inside a LinearLayout by rewriting its layout weight on each animation
 * frame.
 */
package com.soltevio.eventapp.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animates the LinearLayout weight of a view from one value to another.
 */
public class ExpandAnimation extends Animation {

    private final float fromWeight;
    private final float toWeight;
    private final View view;

    public ExpandAnimation(float fromWeight, float toWeight, View view) {
        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast needs LinearLayout params, so the view must sit directly in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Linear blend: from 1 to 3 at interpolated time 0.5 gives weight 2.
        params.weight = fromWeight + (toWeight - fromWeight) * interpolatedTime;
        // Changing the params alone does not remeasure; the layout pass is what applies the new
        // weight.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
