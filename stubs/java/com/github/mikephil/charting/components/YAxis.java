// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A value axis (left or right). Its range starts at zero (or the lowest value below it) and ends at
 * the highest value or the set maximum. Labels: labelCount evenly spaced ones when forced, else
 * round steps (1, 2 or 5 times a power of ten) giving at most labelCount labels.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final List<LimitLine> limitLines = new ArrayList<>();
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMaxValue = Float.NaN;
    private float minimum;
    private float maximum = 1;

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** Sets the axis range from the lowest and highest value drawn against it. */
    public void calculate(float dataMin, float dataMax) {
        minimum = Math.min(0, dataMin);
        maximum = Float.isNaN(axisMaxValue) ? dataMax : axisMaxValue;
        if (maximum <= minimum) {
            maximum = minimum + 1;
        }
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    public List<Float> getLabelValues() {
        List<Float> values = new ArrayList<>();
        float range = maximum - minimum;
        if (forceLabels) {
            for (int i = 0; i < labelCount; i++) {
                values.add(minimum + range * i / (labelCount - 1));
            }
            return values;
        }
        double raw = range / (labelCount - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        for (double v = Math.ceil(minimum / step) * step; v <= maximum + step / 1000; v += step) {
            values.add((float) v);
        }
        return values;
    }

    public String format(float value) {
        return value == Math.rint(value) ? String.valueOf((int) value)
                : String.format(Locale.US, "%.1f", value);
    }
}
