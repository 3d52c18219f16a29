/*
 * Shared base activity that links each screen to the injected UI bus from onStart to onStop, shows
 * or hides one progress dialog found by its tag, and can ask the user to turn Bluetooth on. While
 * the activity is started, three objects are registered on the bus: the activity itself, an
 * update-event handler and an anonymous listener. The listener shows a toast for authentication
 * errors and passes device-binding responses to handleDeviceBindingResponse. That handler closes
 * the dialog that showLoadingDialog opened, then stores or toasts the result.
 */
package cn.talvizo.jxb.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.event.auth.AuthErrorEvent;
import cn.talvizo.jxb.network.request.DeviceBindingResponse;
import cn.talvizo.jxb.update.UpdateEventHandler;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.jxb.utils.ToastUtils;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;
import com.umeng.message.PushAgent;

public class BaseActivity extends RoboAppCompatActivity {
	/**
	 * Request code for the Bluetooth prompt started by btEnable; the prompt's result comes back to
	 * onActivityResult with this value, 2.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final long SCAN_PERIOD = 10000; 
	private static final int UART_PROFILE_CONNECTED = 20;
	private static final int UART_PROFILE_DISCONNECTED = 21;
	private int mState = UART_PROFILE_DISCONNECTED;
	private PushAgent mPushAgent;
	@Inject
	protected  UiBus uiBus;
	private final UpdateEventHandler updateEventHandler = new UpdateEventHandler(this);
	
	
	/**
	 * Separate subscriber registered next to the activity; authEvent shows a long toast with the
	 * auth-failure string for each AuthErrorEvent posted while the activity is started.
	 */
	private Object authListener = new Object() {
		@SuppressWarnings("unused")
		@Subscribe public void authEvent(AuthErrorEvent event) {
			ToastUtils.showLong(BaseActivity.this,R.string.network_authfailureerror);
		}
		// Otto looks for @Subscribe on the registered object's own class only, not on BaseActivity's.
		@SuppressWarnings("unused")
		@Subscribe public void bindingEvent(DeviceBindingResponse response) {
			handleDeviceBindingResponse(response);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports each creation of this activity to the Umeng push agent.
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration happens here and ends in onStop, so bus events reach the screen only while
		// it is visible; these three register calls must stay matched by the three unregister
		// calls in onStop.
		uiBus.register(this);
		uiBus.register(updateEventHandler);
		uiBus.register(authListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		uiBus.unregister(this);
		uiBus.unregister(updateEventHandler);
		uiBus.unregister(authListener);
	}
	
	
	protected void btEnable() {
        // ACTION_REQUEST_ENABLE opens the system prompt asking the user to switch Bluetooth on.
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}

	public void showLoadingDialog() {
		// The fixed tag "loading_dialog" is the lookup key shared with dismissLoadingDialog; if a
		// dialog with that tag exists, nothing new is shown, so repeated calls leave one dialog.
		DialogFragment loadingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading_dialog");
        if (loadingDialog == null) {
            ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setMessage(R.string.loading_dialog_message)
                    .setTag("loading_dialog")
                    .show();
        }
	}
	
	public void dismissLoadingDialog() {
		DialogFragment loadingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading_dialog");
		// The null check turns dismissal into a no-op when no dialog is shown, for example when a
		// binding response arrives without a prior showLoadingDialog.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Error code 200 is success. The device id and VIP flag are then kept both in TalvizoContext and
	 * through SPUtil. Any other code toasts the server message. The dialog is closed in both
	 * cases.
	 */
	@Subscribe
	public void handleDeviceBindingResponse(DeviceBindingResponse response) {
		dismissLoadingDialog();
		// Only 200 touches stored device state; a code such as 401 leaves the previous device id
		// and VIP flag as they were.
		if(response.errorCode == 200) {
			TalvizoContext.getInstance().setDeviceId(response.deviceId);
			TalvizoContext.getInstance().setVip(response.isVip);
			SPUtil.setVip(BaseActivity.this, response.isVip);
			SPUtil.setDeviceId(BaseActivity.this, response.deviceId);
		} else {
			ToastUtils.showLong(BaseActivity.this, response.errorMessage);
		}
	}
}
