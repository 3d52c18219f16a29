/*
 * Draws a horizontal progress bar as three rounded rectangles: a teal frame, a white area inset by
 * 6 px, and a gradient bar that fills currentCount / maxCount of that area. setCurrentCount clamps
 * the value, rebuilds the gradient colors from psyValue and invalidates the view, and onDraw reads
 * those lists on the next frame. onMeasure sets the width and height that onDraw draws into.
 */
package cn.talvizo.jxb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpringProgressView extends View {

    /**
     * Fifty colors, indexed by setCurrentCount from psyValue; any psyValue up to 100 stays within
     * range.
     */
    private static final int[] SECTION_COLORS = { -2543872, -2541568, -2538752, -2535936, -2533120,
            -2530048, -2526976, -2521088, -2515712, -2511104, -2506752, -2503424, -2501120, -3090942,
            -3746301, -4532731, -5515770, -6565112, -7680502, -8730611, -9781234, -10568688, -11290862,
            -12078315, -12800489, -13522662, -14178787, -14769632, -15360476, -15819737, -16213461,
            -16606927, -16737994, -16737731, -16736955, -16736434, -16735399, -16734365, -16733074,
            -16732039, -16731003, -16729456, -16728420, -16727129, -16726350, -16726084, -16726075,
            -16726069, -16726062, -16726058 };

    private int mHeight;

    private Paint mPaint;

    private int mWidth;

    List<Integer> colorList = new ArrayList<Integer>();
    List<Float> positionList = new ArrayList<Float>();

    private float maxCount = 100;

    private float currentCount = 0;

    public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpringProgressView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both lists start with two transparent entries at positions 0 and 1. setCurrentCount keeps
     * only the last entry and puts its color and white before it.
     */
    private void initView(Context context) {
        colorList.add(Color.TRANSPARENT);
        positionList.add(0f);
        colorList.add(Color.TRANSPARENT);
        positionList.add(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint is made each frame, so a shader set for the progress bar never carries
        // over to the next frame's background.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // The corner radius is a quarter of the height; for example, a height of 40 px gives 10
        // for the frame and 7 for the two inset layers.
        int round = mHeight / 4;
        System.out.println("max=" + maxCount + "  current=" + currentCount);

        // 底层
        mPaint.setColor(Color.rgb(0x4a, 0x8c, 0xa5));
        RectF rectBg = new RectF(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(rectBg, round, round, mPaint);

        // 白色底层
        mPaint.setColor(0xffffffff);
        RectF rectWhiteBg = new RectF(6, 6, mWidth - 6, mHeight - 6);
        canvas.drawRoundRect(rectWhiteBg, round - 3, round - 3, mPaint);

        float section = currentCount / maxCount;

        // 进度
        RectF rectProgressBg = new RectF(6, 6, (mWidth - 6) * section, mHeight - 6);
        // Below 1% the bar is painted transparent, so a zero or very small value shows nothing.
        // The right edge is (mWidth - 6) * section; for example, width 206 at 0.5 gives 100.
        if (section < 0.01) {
            mPaint.setColor(0x00000000);
        } else {
            Integer[] colors = colorList.toArray(new Integer[colorList.size()]);
            // The gradient runs from the left inset to the bar's right edge. Because no positions
            // are passed, its colors are spread evenly; after setCurrentCount these are the
            // section color, white and transparent.
            LinearGradient shader = new LinearGradient(6, 6, (mWidth - 6) * section, 6,
                    toPrimitive(colors), null, Shader.TileMode.MIRROR);

            mPaint.setShader(shader);
        }

        canvas.drawRoundRect(rectProgressBg, round - 3, round - 3, mPaint);

    }

    private int dipToPx(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero; for example, 20 dip at density 1.33 gives 26.6 + 0.5, which
        // truncates to 27.
        return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float currentCount, int psyValue) {
        this.currentCount = currentCount > this.maxCount ? this.maxCount : currentCount;
        // Clearing everything except the last entry keeps the trailing transparent color at
        // position 1 that initView added. Each call then inserts before that entry, so both lists
        // stay at three entries.
        colorList.subList(0, colorList.size() - 1).clear();
        positionList.subList(0, positionList.size() - 1).clear();
        // Pairs of psyValue share a color: 3 and 4 map to index 1, 7 and 8 map to index 3, and any
        // value below 3 maps to index 0.
        if (psyValue < 3) {
            colorList.add(colorList.size() - 1, SECTION_COLORS[0]);
        } else if (psyValue % 2 == 0) {
            colorList.add(colorList.size() - 1, SECTION_COLORS[psyValue / 2 - 1]);
        } else {
            colorList.add(colorList.size() - 1, SECTION_COLORS[psyValue / 2]);
        }
        // The color ends at the progress fraction and white begins 0.01 after it; for example, 30
        // of 100 gives 0.30 and 0.31.
        positionList.add(positionList.size() - 1, currentCount / maxCount);
        colorList.add(colorList.size() - 1, Color.WHITE);
        positionList.add(positionList.size() - 1, currentCount / maxCount + 0.01f);
        invalidate();
    }

    public float getMaxCount() {
        return this.maxCount;
    }

    public float getCurrentCount() {
        return this.currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width gives 0, so the view only gets a width from a parent that sets a
        // bound.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize;
        } else {
            mWidth = 0;
        }

        // Only an EXACTLY height is kept; in every other mode the bar is 20 dp tall.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(20);
        } else {
            mHeight = heightSpecSize;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * A null array stays null and an empty array gives an empty one, but a null element fails on
     * unboxing.
     */
    private int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new int[0];
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    private float[] toPrimitive(Float[] array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new float[0];
        }
        float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
