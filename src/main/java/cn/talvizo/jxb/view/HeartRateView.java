package cn.talvizo.jxb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows the pulse line: a strip of line segments that the caller rebuilds and hands to
 * draw(Bitmap) on every scroll step. The strip is stretched across the view's width and centred
 * vertically at the height that keeps its proportions.
 */
public class HeartRateView extends View {

    private Bitmap line;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public HeartRateView(Context context, Bitmap line) {
        super(context);
        this.line = line;
    }

    /**
     * Shows a new strip. Call on the UI thread.
     */
    public void draw(Bitmap line) {
        this.line = line;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (line == null || getWidth() == 0) {
            return;
        }
        float height = (float) getWidth() * line.getHeight() / line.getWidth();
        src.set(0, 0, line.getWidth(), line.getHeight());
        dst.set(0, (getHeight() - height) / 2f, getWidth(), (getHeight() + height) / 2f);
        canvas.drawBitmap(line, src, dst, null);
    }
}
