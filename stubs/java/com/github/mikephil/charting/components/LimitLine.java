// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/** A horizontal line at one value of a y axis, solid or dashed, with an optional label. */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition {
        LEFT_TOP, RIGHT_TOP
    }

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private float[] dash;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    /** Dashes of lineLength with spaceLength gaps, in dp, starting phase dp into the pattern. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength, phase};
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public float getLimit() {
        return limit;
    }

    /** Draws the line at height y across the content area. */
    public void draw(Canvas canvas, RectF content, float y, float density, Paint paint) {
        Path path = new Path();
        path.moveTo(content.left, y);
        path.lineTo(content.right, y);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth * density);
        paint.setPathEffect(dash == null ? null : new DashPathEffect(
                new float[] {dash[0] * density, dash[1] * density}, dash[2] * density));
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        if (label != null && !label.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getTextColor());
            paint.setTextSize(getTextSize() * density);
            boolean right = labelPosition == LimitLabelPosition.RIGHT_TOP;
            paint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(label, right ? content.right - 4 * density : content.left + 4 * density,
                    y - lineWidth * density - 2 * density, paint);
        }
    }
}
