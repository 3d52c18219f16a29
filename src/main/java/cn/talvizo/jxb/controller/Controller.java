/*
 * Base for controllers: keeps the application context and the UI bus, and registers the concrete
 * instance on the background bus, so a subclass's @Subscribe methods receive background events
 * from construction on.
 */
package cn.talvizo.jxb.controller;

import android.content.Context;

import cn.talvizo.jxb.bus.BackgroundBus;
import cn.talvizo.jxb.bus.UiBus;

public abstract class Controller {
	final Context context;
	protected final UiBus uiBus;

	public Controller(Context context, UiBus uiBus, BackgroundBus backgroundBus) {
		this.context = context.getApplicationContext();
		this.uiBus = uiBus;
		backgroundBus.register(this);
	}
}
