// Small stand-in for the MPAndroidChart PieDataSet, written for this app with only the members
// it calls, plus the getters PieChart reads. Colours are reused in order when slices outnumber
// them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.utils.ColorTemplate;

public class PieDataSet {

    private final List<Entry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        this.entries = yVals;
    }

    // Width in dp of the white gap drawn between slices.
    public void setSliceSpace(float space) {
        this.sliceSpace = space;
    }

    // Slices cannot be selected in this stand-in, so the shift is not used.
    public void setSelectionShift(float shift) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? ColorTemplate.getHoloBlue() : colors.get(index % colors.size());
    }
}
