// Small stand-in for the MPAndroidChart XAxis, written for this app. BarChart always draws
// every x label, so the spacing setting is accepted and not used.
package com.github.mikephil.charting.components;

public class XAxis {

    public void setSpaceBetweenLabels(int spaceCharacters) {
    }
}
