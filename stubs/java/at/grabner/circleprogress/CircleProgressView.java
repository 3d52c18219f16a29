// Stand-in for the unserved library CircleProgressView (at.grabner.circleprogress): only the members this app calls.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the rim (full circle), the bar (an arc of value / maxValue of 360 degrees from
 * startAngle, clockwise), thin contour circles on both edges, and the value as text in the middle
 * (hidden with text size 0).
 */
public class CircleProgressView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float value;
    private float maxValue = 100;
    private int startAngle = 270;
    private int textSize;
    private ValueAnimator animator;

    /**
     * Only View's own attributes are read from attrs here, unlike the library, which reads its
     * cpv_ styled attributes (colors, widths, values) from the layout; in this stub such layout
     * attributes have no effect, and only the setters change them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(10 * density);
        barPaint.setColor(0xff5588ff);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(10 * density);
        rimPaint.setColor(0xffdddddd);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(1);
        contourPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textSize = (int) (24 * density);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setRimWidth(int width) {
        rimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
        invalidate();
    }

    /** Degrees clockwise from 3 o'clock where the bar begins. */
    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    /** Text size in pixels; 0 hides the value text. */
    public void setTextSize(int size) {
        textSize = size;
        if (size > 0) {
            textPaint.setTextSize(size);
        }
        invalidate();
    }

    /** Moves the value from one figure to another over duration ms (at once for 0). */
    public void setValueAnimated(float from, float to, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        value = from;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        if (radius <= 0) {
            return;
        }
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, rimPaint);
        float sweep = maxValue > 0 ? 360f * Math.max(0, Math.min(value, maxValue)) / maxValue : 0;
        canvas.drawArc(ring, startAngle, sweep, false, barPaint);
        canvas.drawCircle(cx, cy, radius + stroke / 2f, contourPaint);
        canvas.drawCircle(cx, cy, radius - stroke / 2f, contourPaint);
        if (textSize > 0) {
            canvas.drawText(String.valueOf(Math.round(value)), cx,
                    cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
