/*
 * Lazily creates and starts one background HandlerThread and exposes a Handler on its looper.
 * CentralService posts its data I/O queue there when DATA_ON_MAIN is false.
 */
package com.elmerex.watch.ble.central;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class DataIOThread extends HandlerThread implements android.os.Handler.Callback {
	private Handler handler;
	private static DataIOThread dataIOThread;

	public DataIOThread(String name) {
		super(name);
	}

	public static DataIOThread getInstance() {
		if (dataIOThread == null) {
			dataIOThread = new DataIOThread("DataIOThread");
			dataIOThread.start();
			// getLooper waits for the started thread to prepare its looper, so the handler is
			// ready before the method returns.
			dataIOThread.handler = new Handler(dataIOThread.getLooper());
		}
		return dataIOThread;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}
}
