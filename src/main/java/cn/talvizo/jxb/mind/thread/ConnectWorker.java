/*
 * Runs posted Runnables in order, immediately or after a delay, on one background HandlerThread
 * shared through getInstance(). When the handler refuses a post, the worker quits its looper,
 * waits for the thread to end and starts a fresh thread; the refused task is not posted again.
 */
package cn.talvizo.jxb.mind.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ConnectWorker {
	public static final int 	TASK_PRIORITY_NORMAL 	= 0;
	public static final int 	TASK_PRIORITY_LOW		= 1;
	public static final int 	TASK_PRIORITY_HIGH	 	= 2;
	
	private static ConnectWorker sInstance 	= null;
	private	HandlerThread	mThread			= null;
	private	Looper			mLooper			= null;
	private	Handler			mHandler		= null;
	
	private ConnectWorker (){
		init();
	}
	
	public static ConnectWorker getInstance(){
		if(null == sInstance){
			sInstance	= new ConnectWorker();
		}
		return sInstance;
	}
	
	public void post( Runnable task){
		if (!mHandler.post(task)) { 
			release();
			init();
		}
	}
	
	public void post(Runnable task, int millsec) {
		if (!mHandler.postDelayed(task, millsec)) {
			release();
			init();
		}
	}
	
	public void cancel(Runnable task){
		mHandler.removeCallbacks(task);
	}
	
	/**
	 * Quits the looper and waits up to about 2 seconds, checking 100 times at 20 ms intervals, for
	 * the thread to stop, then clears the shared instance so the next getInstance() builds a new
	 * worker. Does nothing once already released.
	 */
	public void release(){
		if(null != mLooper && null != mThread && null != mHandler){
			mLooper.quit();
			for (int i = 0; i < 100; i++) {
				if (!mThread.isAlive()) {
					break;
				}
				sleep(20);
			}
			sInstance	= null;
			mThread 	= null;
			mLooper		= null;
			mHandler 	= null;
		}
	}
	
	private void init(){
		// A worker rebuilt after a rejected post is the shared one again.
		sInstance	= this;
		mThread = new HandlerThread("ConnectWorker");
		mThread.start();
		mLooper = mThread.getLooper();
		mHandler = new Handler(mLooper);
	}
	
	private void sleep(int millsecs) {
		try {
			// Interruption is ignored; the caller simply checks the thread again.
			Thread.sleep(millsecs);
		} catch (Exception e) {
		}
	}
	

}
