/*
 * Mutable value object pairing a left and a right Fragment with a weight and a full-screen flag,
 * with equality and hashing over all four fields.
 */
package com.soltevio.eventapp.utils;

import android.app.Fragment;

public class Configuration {

    private Fragment leftFragment;
    private Fragment rightFragment;
    private float weight;
    private boolean fullScreen;

    public Configuration(Fragment leftFragment, Fragment rightFragment, float weight, boolean fullScreen) {
        this.leftFragment = leftFragment;
        this.rightFragment = rightFragment;
        this.weight = weight;
        this.fullScreen = fullScreen;
    }

    public Fragment getLeftFragment() {
        return leftFragment;
    }

    public void setLeftFragment(Fragment leftFragment) {
        this.leftFragment = leftFragment;
    }

    public Fragment getRightFragment() {
        return rightFragment;
    }

    public void setRightFragment(Fragment rightFragment) {
        this.rightFragment = rightFragment;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Configuration that = (Configuration) object;

        // Weights compare through Float.compare, so -0.0f differs from +0.0f and NaN equals NaN;
        // this object's fragments must be non-null because equals is called on them unchecked.
        return this.fullScreen == that.fullScreen
                && Float.compare(that.weight, this.weight) == 0
                && this.leftFragment.equals(that.leftFragment)
                && this.rightFragment.equals(that.rightFragment);
    }

    @Override
    public int hashCode() {
        // Matches equals: +0.0f hashes to 0 while other weights, -0.0f included, use their bit
        // pattern; both fragments must be non-null here too.
        int result = leftFragment.hashCode();
        result = 31 * result + rightFragment.hashCode();
        result = 31 * result + (weight != +0.0f ? Float.floatToIntBits(weight) : 0);
        result = 31 * result + (fullScreen ? 1 : 0);
        return result;
    }
}
