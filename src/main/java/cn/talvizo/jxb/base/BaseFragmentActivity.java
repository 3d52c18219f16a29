/*
 * Fragment-activity variant of the shared base: from onStart to onStop the injected UI bus holds
 * the activity, an update-event handler and an auth listener, and one progress dialog is shown or
 * hidden by its fixed tag. On create it also starts and enables the Umeng push agent. On API 19
 * and above, each start makes the status and navigation bars translucent. Its auth listener
 * receives AuthErrorEvent but takes no action.
 */
package cn.talvizo.jxb.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.event.auth.AuthErrorEvent;
import cn.talvizo.jxb.update.UpdateEventHandler;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;
import com.umeng.message.PushAgent;

import roboguice.activity.RoboFragmentActivity;

public class BaseFragmentActivity extends RoboFragmentActivity {
	
	private PushAgent mPushAgent;

	@Inject
	protected UiBus uiBus;
	
	private final UpdateEventHandler updateEventHandler = new UpdateEventHandler(this);
	
	private Object authListener = new Object() {
		@SuppressWarnings("unused")
		@Subscribe public void authEvent(AuthErrorEvent event) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// enable() turns push reception on, a step BaseActivity's onCreate does not take.
		mPushAgent.enable();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		uiBus.register(this);
		uiBus.register(updateEventHandler);
		uiBus.register(authListener);
		
		// Both translucent flags exist only from API 19, so older devices skip this; they are
		// re-added on each start, and setting an already-set bit changes nothing.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		uiBus.unregister(this);
		uiBus.unregister(updateEventHandler);
		uiBus.unregister(authListener);
	}


	/**
	 * Tag-keyed single-dialog logic as in BaseActivity, but protected, so only subclasses call it.
	 */
	protected void showLoadingDialog() {
		DialogFragment loadingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading_dialog");
        if (loadingDialog == null) {
            ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setMessage(R.string.loading_dialog_message)
                    .setTag("loading_dialog")
                    .show();
        }
	}
	
	protected void dismissLoadingDialog() {
		DialogFragment loadingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading_dialog");
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
