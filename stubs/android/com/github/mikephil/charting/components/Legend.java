// Small stand-in for the MPAndroidChart Legend, written for this app. PieChart writes each
// label on its slice instead of drawing a legend, so these settings are accepted and not used.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
