/*
 * Animates a balance TextView from the number it currently shows to a new number, as a side effect
 * of construction. The constructor parses the shown text, and if it is empty or already equal to
 * the target it just writes the target and returns. Otherwise it restarts the container's frame
 * animation and runs an AnimatorSet that scales the text up (or down when the value falls), steps
 * it through every integer between the two values, then bounces the scale back to 1. For community
 * users the target comes from the stored balance, not the parameter.
 */
package com.soltevio.eventapp.utils;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;

import java.text.DecimalFormatSymbols;

public class AnimationCoins {

    /**
     * This subclass purpose is to wrap around TextView, with an accessible getter and setter for the text property
     */
    private class AnimatedTextView {

        private final TextView textView;

        public AnimatedTextView(TextView textView) {
            this.textView = textView;
        }

        @SuppressWarnings("unused") // called by reflection from the Property Animator
        public String getText() {
            String str = textView.getText().toString();
            // noinspection UnnecessaryLocalVariable
            return str;
        }

        @SuppressWarnings("unused") // called by reflection from the Property Animator
        public void setText(String text) {
            textView.setText(text);
        }

    }

    public AnimationCoins(TextView navigationBarBalanceAmountTextView, ViewGroup containerView, int newValue) {
        Log.i("TAG","Start animation !! New value : " + newValue);

        int oldValue;

        // Check in case there is the coma character and remove it for intValue() to not crash
        CharSequence cs = navigationBarBalanceAmountTextView.getText();
        char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        if (EventAppCustomerSharedPreferences.isCommunityUser()) {

            // The newValue argument is replaced by the stored balance with its separator stripped,
            // and the shown text has the locale's decimal separator removed before parsing, so
            // both are compared as whole numbers.
            newValue = Integer.valueOf(EventAppUtils.convertDoubleToStringWithoutComma(EventAppCustomerSharedPreferences.getBalance()));
            if (!TextUtils.isEmpty(cs) && Integer.valueOf(cs.toString().replace(""+decimalSeparator, "")) != newValue) {
                oldValue = Integer.valueOf(cs.toString().replace(""+decimalSeparator, ""));
            } else {
                // With empty or matching text there is nothing to animate, so the formatted
                // balance is written directly and no animator is built.
                navigationBarBalanceAmountTextView.setText(""+EventAppUtils.addComma(EventAppUtils.convertDoubleToStringWithoutComma(EventAppCustomerSharedPreferences.getBalance())));
                return;
            }

        } else {

            if (!TextUtils.isEmpty(cs) && Double.valueOf(cs.toString()).intValue() != newValue) {
                oldValue = Integer.parseInt(cs.toString());
            } else {
                navigationBarBalanceAmountTextView.setText(""+newValue);
                return;
            }

        }

        AnimatorSet animatorSlot = new AnimatorSet();

        // Start the frame animation
        AnimationDrawable frameAnimation =
                (AnimationDrawable) containerView.getBackground();

        // The container's background must be an AnimationDrawable or the cast throws; one-shot
        // plus stop, selectDrawable(0) and start replays it from the first frame on each update
        // instead of continuing or looping.
        frameAnimation.setOneShot(true);

        frameAnimation.stop();
        frameAnimation.selectDrawable(0);
        frameAnimation.start();

        boolean reversed = false;

        // You can have animations such as scale up - as you increase the value, and then if the value decreases,
        // say from 10 to 5, a scale down.
        Animator scaleX, scaleY;

        // A falling value shrinks the text to 70% and counts down; a rising one grows it to 130%
        // and counts up.
        if (newValue < oldValue) {
            reversed = true;
            scaleX = ObjectAnimator.ofFloat(navigationBarBalanceAmountTextView, "scaleX", .7f);
            scaleY = ObjectAnimator.ofFloat(navigationBarBalanceAmountTextView, "scaleY", .7f);
        } else {
            scaleX = ObjectAnimator.ofFloat(navigationBarBalanceAmountTextView, "scaleX", 1.3f);
            scaleY = ObjectAnimator.ofFloat(navigationBarBalanceAmountTextView, "scaleY", 1.3f);
        }

        // One text value per step between the old and the new value
        int nbVal = Math.round(Math.abs(newValue - oldValue)) + 1;
        // Example: old 10 and new 5 give nbVal 6 and, counting down, vals 10, 9, 8, 7, 6, 5, so
        // the first and last keyframes are the old and new values.
        String[] vals = new String[nbVal];
        for (int i = 0, k = 0; i < nbVal; i++, k++) {
            if (reversed) {
                if (EventAppCustomerSharedPreferences.isCommunityUser()) {
                    vals[k] = EventAppUtils.addComma((oldValue - i) + "");
                } else {
                    vals[k] = (oldValue - i) + "";
                }
            } else {
                if (EventAppCustomerSharedPreferences.isCommunityUser()) {
                    vals[k] = EventAppUtils.addComma((oldValue + i) + "");
                } else {
                    vals[k] = (oldValue + i) + "";
                }
            }
        }

        Animator textChange = ObjectAnimator.ofObject(new AnimatedTextView(navigationBarBalanceAmountTextView), "Text",
                new TypeEvaluator<String>() { // Create an anonymous implementation of TypeEvaluator with the <String> type tag.
                    @Override
                    public String evaluate(float fraction, String startValue, String endValue) {
                        // Strings cannot be interpolated, so between two adjacent keyframes the
                        // text jumps to the next value at the halfway point.
                        return fraction < .5 ? startValue : endValue;
                    }
                }, (Object[]) vals);

        Animator scaleXReverse, scaleYReverse;

        scaleXReverse = ObjectAnimator.ofFloat(navigationBarBalanceAmountTextView, "scaleX", 1.0f);
        scaleXReverse.setInterpolator(new BounceInterpolator());

        scaleYReverse = ObjectAnimator.ofFloat(navigationBarBalanceAmountTextView, "scaleY", 1.0f);
        scaleYReverse.setInterpolator(new BounceInterpolator());

        // After the 1000 ms delay, scale and text change run together, and the bounce back to
        // scale 1.0 starts only when the text change ends; setDuration gives each child 1200 ms.
        animatorSlot.setStartDelay(1000);
        animatorSlot.play(scaleX).with(scaleY).with(textChange);
        animatorSlot.play(textChange).before(scaleXReverse);
        animatorSlot.play(scaleXReverse).with(scaleYReverse);
        animatorSlot.setDuration(1200);
        animatorSlot.start();
    }
}
