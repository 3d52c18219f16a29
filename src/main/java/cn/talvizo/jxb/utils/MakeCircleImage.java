/*
 * Turns a drawable into a round bitmap drawable. Its size in pixels comes from the system display
 * density, and an anti-aliased circle painted with a bitmap shader does the crop.
 */
package cn.talvizo.jxb.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MakeCircleImage {

    /**
     * Diameter of the result in dp, the size of a toolbar navigation icon.
     */
    private static final int SIZE_DP = 36;

    /**
     * The drawable's centre square, scaled into a circle of SIZE_DP.
     */
    public static Drawable circleImage(Drawable drawable) {
        Resources resources = Resources.getSystem();
        // dp to px, rounded to nearest: at density 2.0, 36 * 2 + 0.5 = 72.5, which truncates to
        // 72.
        int size = (int) (SIZE_DP * resources.getDisplayMetrics().density + 0.5f);
        Bitmap source = AddBitMapUtils.drawable2Bitmap(drawable);
        // Scaling by the shorter side makes the image cover the square: a 200x100 source at size
        // 72 gets scale 0.72, becoming 144x72.
        float scale = (float) size / Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image: for 144x72 the x offset is (72 - 144) / 2 = -36, so the circle
        // clips 36 px off each side.
        matrix.postTranslate((size - source.getWidth() * scale) / 2f, (size - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return new BitmapDrawable(resources, circle);
    }
}
