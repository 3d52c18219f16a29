package cn.talvizo.jxb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource in a loop, scaled to fit the view and centred. Where Movie
 * cannot decode it (it returns null, as under Robolectric), the GIF's first frame is shown still.
 */
public class GifView extends View {

    private Movie movie;
    private Bitmap frame;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Replaces the GIF being played and starts it from its first frame.
     */
    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
        frame = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else if (frame != null) {
            setMeasuredDimension(resolveSize(frame.getWidth(), widthMeasureSpec),
                    resolveSize(frame.getHeight(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            if (frame != null) {
                fitCentre(canvas, frame.getWidth(), frame.getHeight());
                canvas.drawBitmap(frame, 0, 0, null);
                canvas.restore();
            }
            return;
        }
        if (movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        fitCentre(canvas, movie.width(), movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Only an animated GIF needs the next frame.
        if (movie.duration() > 0) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Saves the canvas and maps a width x height picture onto the view, scaled to fit and centred.
     */
    private void fitCentre(Canvas canvas, int width, int height) {
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        canvas.scale(scale, scale);
    }
}
