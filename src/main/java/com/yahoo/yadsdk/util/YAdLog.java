package com.yahoo.yadsdk.util;

import android.content.Context;
import android.util.Log;

import com.yahoo.yadsdk.Constants;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * All SDK-wide log methods should go in here
 * 
 */
public class YAdLog {

	/**
	 * This prefix starts every logcat line and every line written to the log file.
	 */
	private static final String initialMessage = "[YAdSDK:1.9.0.1] ";

	// Variable shared across all Java files at runtime...
	private static String mAppName = null;

	/**
	 * The app id is looked up again on every call until it comes back non-null, then it is kept
	 * for the process. Messages go out, at WHOLE_WORLD sensitivity, only when that id matches the
	 * name below ignoring case.
	 */
	public static void log_share(Context context, String message) {
		if (mAppName == null) {
			mAppName = (String) MiscUtils.getStringFromManifestMetadata(context, "YAdSdkAppId");
		}
		if (mAppName != null && mAppName.equalsIgnoreCase("YAdVerifierApp")) {
			YAdLog.i("yadsdk_share_log", message, Constants.LogSensitivity.WHOLE_WORLD);
		}
	}

	/**
	 * Log a debug message
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg, Constants.LogSensitivity logSensitivity) {
		// A message passes only if its sensitivity sorts at or before the current level in enum
		// order and logcat allows the tag at this priority. The same gate decides the file copy,
		// which gets the bare message without tag or thread name.
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(tag, Log.DEBUG)) {
			String threadName = Thread.currentThread().getName();
			Log.d(tag, YAdLog.initialMessage + "[" + threadName + "] " + msg);
			threadName = threadName.replaceAll(" ", "");
			YAdLog.dumpLogMessageToFile(msg);
		}
	}

	/**
	 * Log a debug message
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg, Constants.LogSensitivity logSensitivity, Exception ex) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(tag, Log.DEBUG)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			// The exception itself goes to logcat, so its stack trace and any cause are printed.
			Log.d(tag, YAdLog.initialMessage + "[" + threadName + "] " + msg, ex);
			YAdLog.dumpLogMessageToFile(msg);
		}
	}

	/**
	 * Log a warning message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void w(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.WARN)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.w(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log a warning message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void w(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity, Exception ex) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.WARN)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.w(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg, ex);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log an error message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void e(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.ERROR)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.e(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log an error message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void e(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity, Exception ex) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.ERROR)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.e(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg, ex);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log an info message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void i(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.INFO)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.i(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log an info message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void i(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity, Exception ex) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.INFO)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.i(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg, ex);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log an verbose message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void v(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.VERBOSE)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.v(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	/**
	 * Log an verbose message
	 * 
	 * @param log_tag
	 * @param log_msg
	 */
	public static void v(String log_tag, String log_msg, Constants.LogSensitivity logSensitivity, Exception ex) {
		if (logSensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0 && Log.isLoggable(log_tag, Log.VERBOSE)) {
			String threadName = Thread.currentThread().getName().replaceAll(" ", "");
			Log.v(log_tag, YAdLog.initialMessage + "[" + threadName + "] " + log_msg, ex);
			YAdLog.dumpLogMessageToFile(log_msg);
		}
	}

	private static String mLogFileName = null;
	private static FileOutputStream mLogFileStream = null;

	/**
	 * Initialize the log file
	 * 
	 * @param pActivity
	 */
	public static synchronized void initializeLogFile(Context pActivity) {
		// check if the log file name already exists? If yes , then we can go ahead and continue direct logging to that file
		if (YAdLog.mLogFileStream != null) {
			// An open stream is kept. The file is never reopened or renamed until closeLogFile
			// runs.
			YAdLog.v(
					"yadsdk_log",
					"Log file " + YAdLog.mLogFileName
							+ " already exists. Will continue using the same...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			// Initialize the log file name field
			Object lTmpObject = MiscUtils.getStringFromManifestMetadata(pActivity, "YAdSdkLogFile");
			// If the metadata entry is absent, mLogFileName keeps any earlier value. MODE_PRIVATE
			// replaces a file of the same name left from a previous run.
			if (lTmpObject != null) {
				// Get the name of the log file.
				YAdLog.mLogFileName = lTmpObject.toString();
			}

			// Check if log file name is valid
			if (YAdLog.mLogFileName != null && !YAdLog.mLogFileName.equals("")) {
				// Open the log file stream
				try {
					// Open the log file here
					YAdLog.mLogFileStream = pActivity.openFileOutput(YAdLog.mLogFileName, Context.MODE_PRIVATE);
				} catch (FileNotFoundException e) {
					// File not found. Better we bail out!!!
					YAdLog.e("yadsdk_log", "Unable to open the log file "
							+ YAdLog.mLogFileName + "!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			} else {
				// User doesn't want to log into a file. That's ok
				YAdLog.i("yadsdk_log",
						"No log file name provided in the Manifest file. Assuming that this functionality is not needed!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
	}

	/**
	 * Close the log file
	 */
	public static synchronized void closeLogFile() {
		if (YAdLog.mLogFileStream != null) {
			try {
				YAdLog.mLogFileStream.close();
			} catch (IOException e) {
				// Ignore this
			}
			// Both fields are reset, so the next initializeLogFile reads the manifest again.
			YAdLog.mLogFileStream = null;
			YAdLog.mLogFileName = null;
		}
	}

	/**
	 * dump the log message information to the log file. In case the file is not opened, do nothing
	 * 
	 * @param pLogMessage
	 */
	public static synchronized void dumpLogMessageToFile(String pLogMessage) {
		// This is synchronized on the class like init and close, so a write cannot interleave with
		// the stream being closed.
		if (YAdLog.mLogFileStream != null) {

			try {
				// The timestamp fields are not zero-padded, so a minute of 7 is written as "7".
				// Calendar.MONTH counts from 0, hence the +1.
				Calendar lCal = GregorianCalendar.getInstance();
				int date = lCal.get(Calendar.DATE);
				int month = lCal.get(Calendar.MONTH) + 1;
				int year = lCal.get(Calendar.YEAR);
				int hr = lCal.get(Calendar.HOUR_OF_DAY);
				int min = lCal.get(Calendar.MINUTE);
				int sec = lCal.get(Calendar.SECOND);

				// Build the timestamp
				String dt = date + "/" + month + "/" + year + "-" + hr + ":" + min + ":" + sec + " ";
				// Build the final string to be written
				String lFinalMessage = YAdLog.initialMessage + dt + pLogMessage + "\n";
				// First convert to Byte Stream
				byte[] lByteStream = lFinalMessage.getBytes();
				// Write the entire log message
				YAdLog.mLogFileStream.write(lByteStream);
				// Each message is flushed at once so the file stays current. Write failures are
				// silently dropped.
				YAdLog.mLogFileStream.flush();
			} catch (IOException e) {
				// Ignore this
			}
		}
	}
}
