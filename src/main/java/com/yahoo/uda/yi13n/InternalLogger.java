package com.yahoo.uda.yi13n;

import android.util.Log;

/**
 * The library's own log output; off until YI13N.start() is given LIB_LOG_OUTPUT "on".
 */
public final class InternalLogger {
	private static boolean logOn = false;

	/**
	 * @param level
	 *            one of LibLogSetting's values: "on" or "off"
	 */
	public static void setLogLevel(String level) {
		logOn = YI13N.LibLogSetting.ON.toString().equalsIgnoreCase(level);
	}

	public static void log(String msg) {
		if (logOn) {
			Log.d(YI13N.TAG, msg);
		}
	}
}
