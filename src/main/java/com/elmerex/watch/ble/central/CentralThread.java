/*
 * Lazily creates and starts one background HandlerThread and exposes a Handler on its looper.
 * CentralService posts its action queue there when ACTION_ON_MAIN is false.
 */
package com.elmerex.watch.ble.central;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CentralThread extends HandlerThread implements android.os.Handler.Callback {
	private Handler handler;
	private static CentralThread centralThread;

	public CentralThread(String name) {
		super(name);
	}
	public static CentralThread getInstance() {
		if (centralThread == null) {
			centralThread = new CentralThread("CentralThread");
			centralThread.start();
			// getLooper blocks until the thread's looper exists, so the handler is ready before
			// getInstance returns.
			centralThread.handler = new Handler(centralThread.getLooper());
		}
		return centralThread;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}
}
