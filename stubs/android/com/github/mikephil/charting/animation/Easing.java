// Small stand-in for the MPAndroidChart Easing, written for this app. The charts here do not
// animate, so the options only name a curve.
package com.github.mikephil.charting.animation;

public final class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }

    private Easing() {
    }
}
