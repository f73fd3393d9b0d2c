/*
 * Debounces clicks with one static timestamp shared by every caller, so a fast second click on any
 * button counts as a repeat.
 */
package com.elmerex.watch.util;

/**
 * @class: BtnClickUtils
 * @desc: 防止按钮重复点击Utils
 */
public class BtnClickUtils {

	private BtnClickUtils() {
	}

	private static long mLastClickTime = 0;

	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(500);
	}

	/**
	 * 双击间期，毫秒
	 * 
	 * @param timeInterval
	 *            执行一次后又执行了一次的间隔时间，毫秒
	 * @return 是否是连续两次点击，在设定时间内算连续
	 */
	public static boolean isFastDoubleClick(long timeInterval) {
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		// Only accepted clicks move the timestamp, and a zero or negative gap is accepted as a new
		// click.
		if (0 < timeD && timeD < timeInterval) {
			return true;
		} else {
			mLastClickTime = time;
			return false;
		}

	}
}
