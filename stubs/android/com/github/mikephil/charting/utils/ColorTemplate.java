// Small stand-in for the MPAndroidChart ColorTemplate, written for this app: a few palettes of
// its own light and medium colours, so dark text on them stays readable.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(170, 220, 150), Color.rgb(250, 235, 150), Color.rgb(250, 200, 140),
            Color.rgb(160, 210, 235), Color.rgb(245, 165, 165)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 110, 140), Color.rgb(255, 190, 90), Color.rgb(245, 225, 110),
            Color.rgb(120, 200, 140), Color.rgb(100, 170, 220)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 70, 60), Color.rgb(240, 160, 40), Color.rgb(240, 210, 60),
            Color.rgb(90, 170, 90), Color.rgb(60, 140, 200)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(210, 240, 245), Color.rgb(150, 205, 215), Color.rgb(115, 175, 185),
            Color.rgb(120, 160, 150), Color.rgb(170, 200, 190)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(200, 180, 230), Color.rgb(180, 225, 210), Color.rgb(255, 210, 200),
            Color.rgb(230, 230, 180), Color.rgb(200, 215, 240)
    };

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
