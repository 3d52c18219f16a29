// Stand-in for the unserved library MaterialShowcaseView (uk.co.deanwild.materialshowcaseview): only the members this app calls.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A mask over the whole window with a round hole around the target and a text beside it. Shown
 * once per singleUse key (remembered in SharedPreferences); a tap dismisses it when dismissOnTouch.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS = "material_showcase_shown";

    private final TextView contentText;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private View target;
    private boolean dismissOnTouch;
    private float holeX, holeY, holeRadius;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(0xe0000000);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentText.setPadding(padding, padding, padding, padding);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void locateHole() {
        holeX = getWidth() / 2f;
        holeY = getHeight() / 2f;
        holeRadius = 0;
        if (target != null) {
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            holeX = targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
            holeY = targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;
            holeRadius = Math.max(target.getWidth(), target.getHeight()) / 2f + contentText.getPaddingTop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateHole();
        // The text goes below a target in the upper half of the window, above one in the lower half.
        contentText.setY(holeY < getHeight() / 2f ? holeY + holeRadius
                : holeY - holeRadius - contentText.getHeight());
        mask.reset();
        mask.setFillType(Path.FillType.INVERSE_WINDING);
        if (holeRadius > 0) {
            mask.addCircle(holeX, holeY, holeRadius, Path.Direction.CW);
        }
        canvas.drawPath(mask, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;
        private String singleUseKey;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(int resId) {
            view.contentText.setText(resId);
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskPaint.setColor(colour);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder singleUse(String key) {
            singleUseKey = key;
            return this;
        }

        /** Adds the view over the activity's window, unless its singleUse key was shown before. */
        public MaterialShowcaseView show() {
            if (singleUseKey != null) {
                SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                if (prefs.getBoolean(singleUseKey, false)) {
                    return view;
                }
                prefs.edit().putBoolean(singleUseKey, true).apply();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The view is added fully visible at once, with no fade; the library fades the
            // showcase in by default.
            return view;
        }
    }
}
