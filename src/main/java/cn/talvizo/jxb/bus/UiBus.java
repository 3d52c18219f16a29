package cn.talvizo.jxb.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Subscribers are always called on the main thread: a post from any other thread is handed to the
 * main looper and delivered there in post order.
 */
public class UiBus extends Bus {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UiBus() {
		super(ThreadEnforcer.ANY);
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					UiBus.super.post(event);
				}
			});
		}
	}
}
