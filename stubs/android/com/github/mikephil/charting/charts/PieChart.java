// Small stand-in for the MPAndroidChart PieChart, written for this app with only the members it
// calls. It draws plain slices with each slice's x label and value on it, and the description
// in the lower right corner. animateY only redraws; nothing is animated.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;
import java.util.Locale;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {

    private static final int TEXT_COLOR = Color.rgb(33, 33, 33);

    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private String description = "";

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gapPaint.setStyle(Paint.Style.STROKE);
        gapPaint.setColor(Color.WHITE);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data only the description is drawn, whereas MPAndroidChart draws its no-data
        // message instead.
        if (data != null && data.getDataSet() != null) {
            drawSlices(canvas);
        }
        if (!description.isEmpty()) {
            textPaint.setTextSize(dimension(TypedValue.COMPLEX_UNIT_SP, 12));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float pad = dimension(TypedValue.COMPLEX_UNIT_DIP, 8);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void drawSlices(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0;
        for (Entry entry : entries) {
            total += Math.max(0f, entry.getVal());
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f
                - dimension(TypedValue.COMPLEX_UNIT_DIP, 8);
        if (total <= 0 || radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The pie is a full disc, with its radius being half the shorter side less 8 dp;
        // MPAndroidChart's PieChart leaves a hole in the centre by default, which this stub never
        // draws.
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        gapPaint.setStrokeWidth(dimension(TypedValue.COMPLEX_UNIT_DIP, set.getSliceSpace()));

        // Slices start at twelve o'clock and go clockwise; zero and negative values get none.
        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.max(0f, entries.get(i).getVal()) / total;
            if (sweep > 0) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
                if (sweep < 360f && set.getSliceSpace() > 0) {
                    canvas.drawArc(oval, angle, sweep, true, gapPaint);
                }
            }
            angle += sweep;
        }

        // The text goes on in a second pass so that no later slice covers it.
        textPaint.setTextSize(dimension(TypedValue.COMPLEX_UNIT_SP, data.getValueTextSize()));
        float lineHeight = textPaint.getFontSpacing();
        angle = -90f;
        for (Entry entry : entries) {
            float sweep = 360f * Math.max(0f, entry.getVal()) / total;
            if (sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(middle) * radius * 0.6f;
                float y = cy + (float) Math.sin(middle) * radius * 0.6f;
                canvas.drawText(xLabel(entry.getXIndex()), x, y, textPaint);
                canvas.drawText(format(entry.getVal()), x, y + lineHeight, textPaint);
            }
            angle += sweep;
        }
    }

    private String xLabel(int index) {
        List<String> xVals = data.getXVals();
        String label = xVals != null && index >= 0 && index < xVals.size() ? xVals.get(index) : null;
        return label == null ? "" : label;
    }

    private float dimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    static String format(float value) {
        return value == Math.round(value)
                ? String.valueOf(Math.round(value))
                : String.format(Locale.US, "%.1f", value);
    }
}
