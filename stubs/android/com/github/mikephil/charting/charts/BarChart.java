// Small stand-in for the MPAndroidChart BarChart, written for this app with only the members it
// calls. It draws the data-set label as a legend line, then plain bars from a zero line (so
// negative values such as RSSI in dBm hang down from it), each with its value and x label.
// animateY only redraws; nothing is animated.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private static final int TEXT_COLOR = Color.rgb(33, 33, 33);

    private final XAxis xAxis = new XAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        axisPaint.setColor(Color.GRAY);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(dimension(TypedValue.COMPLEX_UNIT_SP, 12));
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no data set this stub draws nothing, whereas MPAndroidChart charts draw
        // a no-data message in this case.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float pad = dimension(TypedValue.COMPLEX_UNIT_DIP, 8);
        float lineHeight = textPaint.getFontSpacing();
        float top = pad;

        String label = set.getLabel();
        // The legend swatch and label go above the bars here, while MPAndroidChart places its
        // legend below the chart by default.
        if (label != null && !label.isEmpty()) {
            float box = textPaint.getTextSize();
            barPaint.setColor(set.getColor(0));
            canvas.drawRect(pad, top, pad + box, top + box, barPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, pad + box * 1.5f, top + box - textPaint.descent(), textPaint);
            top += lineHeight + pad;
        }
        if (entries.isEmpty()) {
            return;
        }

        // One text line above and below the bars holds the values, one more at the bottom the
        // x labels.
        top += lineHeight;
        float bottom = getHeight() - pad - 2 * lineHeight;
        if (bottom <= top) {
            return;
        }
        float min = 0;
        float max = 0;
        for (BarEntry entry : entries) {
            min = Math.min(min, entry.getVal());
            max = Math.max(max, entry.getVal());
        }
        float range = max - min == 0 ? 1 : max - min;
        float scale = (bottom - top) / range;
        float zeroY = top + max * scale;
        float slot = (getWidth() - 2 * pad) / entries.size();

        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float cx = pad + slot * (i + 0.5f);
            float y = zeroY - entry.getVal() * scale;
            barPaint.setColor(set.getColor(i));
            canvas.drawRect(cx - slot * 0.35f, Math.min(y, zeroY), cx + slot * 0.35f,
                    Math.max(y, zeroY), barPaint);
            float valueY = entry.getVal() >= 0
                    ? y - textPaint.descent()
                    : y - textPaint.ascent();
            canvas.drawText(PieChart.format(entry.getVal()), cx, valueY, textPaint);
            CharSequence name = TextUtils.ellipsize(xLabel(entry.getXIndex()), textPaint, slot,
                    TextUtils.TruncateAt.END);
            canvas.drawText(name, 0, name.length(), cx, getHeight() - pad - textPaint.descent(),
                    textPaint);
        }
        // This zero line is the only axis drawn: this stub has no y-axis labels or grid lines,
        // which MPAndroidChart's BarChart draws by default.
        canvas.drawLine(pad, zeroY, getWidth() - pad, zeroY, axisPaint);
    }

    private String xLabel(int index) {
        List<String> xVals = data.getXVals();
        String label = xVals != null && index >= 0 && index < xVals.size() ? xVals.get(index) : null;
        return label == null ? "" : label;
    }

    private float dimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
