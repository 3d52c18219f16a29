/*
 * Full-screen, non-cancellable dialog that plays an animation for its EngineActivity host's
 * current exception. newInstance hands out one static instance, so callers can check whether it is
 * added and swap the animation through setException. onCreateDialog reads the host's exceptionId
 * when the dialog is built. Pressing back twice within two seconds stops the engine, removes its
 * listener and finishes the host.
 */
package cn.talvizo.jxb;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.view.GifView;

public class ExceptionDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int BT_EXCEPTION = 0;
    public static final int DEVICE_DISCONNECT = 1;
    public static final int DEVICE_INIT = 2;

    /**
     * Time of the previous back press. A second press must come within 2000 ms of it.
     */
    long preTime;
    GifView exception;
    private static ExceptionDialogFragment fragment;
    EngineActivity activity;

    /**
     * Creates the shared instance on first use. Every later call returns that same object,
     * including after a dismiss.
     */
    public static ExceptionDialogFragment newInstance() {
        if (fragment == null) {
            fragment = new ExceptionDialogFragment();
        }
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // Each time the dialog starts, its window is set to full-screen and sized to the display's
        // full pixel width and height.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (EngineActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The static instance outlives its host, so it lets go of the host and its views.
        activity = null;
        exception = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog) {
            @Override
            public void onBackPressed() {
                long curTime = System.currentTimeMillis();
                // A first press, or a press more than 2000 ms after the last one, only shows a
                // warning and records its time.
                if (curTime - preTime > 2000) {
                    ToastUtils.showShort(getActivity(),
                            "再按一次退出检测");
                    preTime = curTime;
                } else {
                    Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
                    Engine.getInstance().setListener(null);
                    // Clears the host's shouldStopEngine flag before finishing it; the engine was
                    // already stopped two lines above.
                    activity.shouldStopEngine = false;
                    activity.finish();
                }
            }
        };
        View view = getActivity().getLayoutInflater().inflate(R.layout.exception_layout, null);
        view.findViewById(R.id.layout).setOnClickListener(this);
        exception = (GifView) view.findViewById(R.id.exception);
        // exception must be assigned before setException runs, because setException writes into
        // that view.
        setException(activity.exceptionId);
        dialog.setContentView(view);
        dialog.setCancelable(false); // 点击返回键、或者周围空白部分不会自动结束对话框
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * An id other than the three constants leaves the current animation unchanged. The view exists
     * only once onCreateDialog has run.
     */
    public void setException(int id) {
        switch (id) {
            case BT_EXCEPTION:
                exception.setMovieResource(R.raw.bt_exception);
                break;
            case DEVICE_DISCONNECT:
                exception.setMovieResource(R.raw.disconnect);
                break;
            case DEVICE_INIT:
                exception.setMovieResource(R.raw.engine_init);
                break;
        }
    }
}
