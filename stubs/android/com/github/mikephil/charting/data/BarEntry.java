// Small stand-in for the MPAndroidChart BarEntry, written for this app: an Entry drawn as a bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
