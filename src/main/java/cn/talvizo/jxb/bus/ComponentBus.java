/*
 * Otto bus whose post hands each event to one background thread, so subscribers run off the
 * caller's thread, one event at a time in posting order.
 */
package cn.talvizo.jxb.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ComponentBus extends Bus {

	private final Executor EXECUTORBUS = Executors.newSingleThreadExecutor();

	public ComponentBus() {
		// ThreadEnforcer.ANY lets register, unregister and post run on any thread, including the
		// executor thread that performs the real post.
		super(ThreadEnforcer.ANY);
	}

	@Override
	public void post(final Object event) {
		EXECUTORBUS.execute(new Runnable() {

			@Override
			public void run() {
				ComponentBus.super.post(event);
			}
		});
	}
}
