// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws its LineData: grid background, axes with labels and grid lines, limit lines, the data sets,
 * the highlighted entry, legend and description. When touch is enabled a tap highlights the
 * nearest entry and tells the listener. It neither drags nor zooms.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;
    private LineData data;
    /**
     * The description starts empty in this stub, so none is drawn until one is set. The library
     * starts with the text "Description" and draws it in the lower right corner.
     */
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean drawGridBackground = true;
    private OnChartValueSelectedListener listener;
    private Entry highlighted;
    private int highlightedSet;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** This chart never drags, so there is nothing to switch. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This chart never scales, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This chart never zooms, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public RectF getContentRect() {
        return content;
    }

    public float toX(int xIndex) {
        int count = data.getXVals().size();
        return count <= 1 ? content.centerX() : content.left + xIndex * content.width() / (count - 1);
    }

    public float toY(float value, YAxis.AxisDependency dependency) {
        YAxis axis = dependency == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
        return content.bottom - (value - axis.getAxisMinimum())
                / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }

    private boolean hasEntries() {
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                if (!set.getEntries().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ranges each axis over the sets drawn against it, or over all sets when it has none. */
    private void calculateAxes() {
        for (YAxis.AxisDependency dependency : YAxis.AxisDependency.values()) {
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, allMin = Float.MAX_VALUE, allMax = -Float.MAX_VALUE;
            for (LineDataSet set : data.getDataSets()) {
                for (Entry entry : set.getEntries()) {
                    allMin = Math.min(allMin, entry.getVal());
                    allMax = Math.max(allMax, entry.getVal());
                    if (set.getAxisDependency() == dependency) {
                        min = Math.min(min, entry.getVal());
                        max = Math.max(max, entry.getVal());
                    }
                }
            }
            YAxis axis = dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            axis.calculate(min <= max ? min : allMin, min <= max ? max : allMax);
        }
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float width = 0;
        for (float value : axis.getLabelValues()) {
            width = Math.max(width, paint.measureText(axis.format(value)));
        }
        return width + 6 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (!hasEntries()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(12 * density);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        calculateAxes();
        float pad = 8 * density;
        paint.setTextSize(xAxis.getTextSize() * density);
        float xLabels = xAxis.isEnabled() ? paint.getFontSpacing() : 0;
        // Half the widest x label is kept free at both ends, so the first and last labels fit.
        float halfLabel = xAxis.isEnabled() ? widestXLabel() / 2 : 0;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float legendHeight = legend.isEnabled() ? legend.getTextSize() * density * 2 : 0;
        content.set(pad + Math.max(labelWidth(axisLeft), halfLabel),
                pad + (xBottom ? axisLeft.getTextSize() * density / 2 : xLabels),
                getWidth() - pad - Math.max(labelWidth(axisRight), halfLabel),
                getHeight() - pad - (xBottom ? xLabels : 0) - legendHeight);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, xBottom);
        drawYAxis(canvas, axisLeft, YAxis.AxisDependency.LEFT);
        drawYAxis(canvas, axisRight, YAxis.AxisDependency.RIGHT);
        for (LineDataSet set : data.getDataSets()) {
            set.draw(canvas, this, paint);
        }
        if (highlighted != null) {
            LineDataSet set = data.getDataSets().get(highlightedSet);
            float x = toX(highlighted.getXIndex());
            float y = toY(highlighted.getVal(), set.getAxisDependency());
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(density);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (legend.isEnabled()) {
            drawLegend(canvas, pad);
        }
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, paint);
        }
    }

    private void drawXAxis(Canvas canvas, boolean bottom) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float lineY = bottom ? content.bottom : content.top;
        int count = data.getXVals().size();
        float widest = widestXLabel();
        // Every step-th label is drawn, so that the labels do not overlap.
        int step = count <= 1 ? 1 : Math.max(1, (int) Math.ceil((widest + 4 * density) * (count - 1) / content.width()));
        paint.setStrokeWidth(density);
        for (int i = 0; i < count; i += step) {
            float x = toX(i);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(data.getXVals().get(i), x,
                    bottom ? lineY - paint.ascent() + 2 * density : lineY - paint.descent() - 2 * density, paint);
        }
        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
        canvas.drawLine(content.left, lineY, content.right, lineY, paint);
    }

    private float widestXLabel() {
        paint.setTextSize(xAxis.getTextSize() * density);
        float widest = 0;
        for (String label : data.getXVals()) {
            widest = Math.max(widest, paint.measureText(label));
        }
        return widest;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, YAxis.AxisDependency dependency) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = dependency == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float lineX = left ? content.left : content.right;
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = lineX + (left == outside ? -4 : 4) * density;
        for (float value : axis.getLabelValues()) {
            float y = toY(value, dependency);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(density);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.format(value), textX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        for (LimitLine limitLine : axis.getLimitLines()) {
            limitLine.draw(canvas, content, toY(limitLine.getLimit(), dependency), density, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(axis.getAxisLineWidth() * density);
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    private void drawLegend(Canvas canvas, float pad) {
        float size = legend.getTextSize() * density;
        float x = pad;
        float y = getHeight() - pad - size / 2;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - size / 2, x + size, y + size / 2, paint);
            x += size * 1.5f;
            paint.setColor(legend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
            x += paint.measureText(label) + size;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    /** Highlights the entry nearest to the tap within 24 dp, or none. */
    private void select(float x, float y) {
        highlighted = null;
        float best = 24 * density;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = data.getDataSets().get(i);
            for (Entry entry : set.getEntries()) {
                float distance = (float) Math.hypot(toX(entry.getXIndex()) - x,
                        toY(entry.getVal(), set.getAxisDependency()) - y);
                if (distance < best) {
                    best = distance;
                    highlighted = entry;
                    highlightedSet = i;
                }
            }
        }
        invalidate();
        if (listener != null) {
            if (highlighted != null) {
                listener.onValueSelected(highlighted, highlightedSet);
            } else {
                listener.onNothingSelected();
            }
        }
    }
}
