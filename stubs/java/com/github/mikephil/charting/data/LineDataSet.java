// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Entries drawn as one line, with its look. Widths and sizes are in dp. */
public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = ColorTemplate.getHoloBlue();
    private int circleColor = ColorTemplate.getHoloBlue();
    private int fillColor = ColorTemplate.getHoloBlue();
    private int fillAlpha = 85;
    private int highLightColor = 0xffbb7777;
    private int valueTextColor = 0xff000000;
    private float lineWidth = 1f;
    private float circleSize = 3f;
    private float valueTextSize = 9f;
    private boolean drawCubic;
    private boolean drawFilled;
    private boolean drawValues = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    /** Draws the fill, the line (straight or cubic) through the entries, their circles and values. */
    public void draw(Canvas canvas, LineChart chart, Paint paint) {
        // MPAndroidChart's data sets only hold entries and their look, and its line renderer draws
        // them; in this stub the set draws itself when the chart asks.
        if (entries.isEmpty()) {
            return;
        }
        float density = chart.getResources().getDisplayMetrics().density;
        Path path = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = chart.toX(entries.get(i).getXIndex());
            float y = chart.toY(entries.get(i).getVal(), axisDependency);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (drawCubic) {
                float midX = (prevX + x) / 2;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (drawFilled) {
            Path fill = new Path(path);
            float bottom = chart.getContentRect().bottom;
            fill.lineTo(prevX, bottom);
            fill.lineTo(chart.toX(entries.get(0).getXIndex()), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize * density);
        for (Entry entry : entries) {
            float x = chart.toX(entry.getXIndex());
            float y = chart.toY(entry.getVal(), axisDependency);
            paint.setColor(circleColor);
            canvas.drawCircle(x, y, circleSize * density, paint);
            if (drawValues) {
                paint.setColor(valueTextColor);
                // Values always show one decimal here, while the library's default formatter takes
                // its digit count from the chart's value range.
                canvas.drawText(String.format(Locale.US, "%.1f", entry.getVal()), x,
                        y - (circleSize + 2) * density, paint);
            }
        }
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /**
     * Any width is kept as given, while the library clamps a line width to between 0.2 and 10 dp.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
