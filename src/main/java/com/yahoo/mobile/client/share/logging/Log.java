package com.yahoo.mobile.client.share.logging;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Wrapper around Android {@link android.util.Log} class that only outputs the
 * log message if the log level is appropriate, which is controlled by the
 * {@link Log#sLogLevel}, which is set from the debug-logs preference or the
 * external logging configuration.
 * <p>
 * Single String <code>Log.d(TAG, "String"); </code> <br/>
 * Multiple Strings <code>Log.d(TAG, "String1","String2");</code> <br/>
 * Don't use + to concatenate strings! This is expensive: <code>
 * Log.d(TAG, "String1" + "String2" + object.method())</code> <br/>
 * Prefer putting every object that should be converted to use .toString()
 * automatically: <code> Log.d(TAG, "String1","String2", object.method())</code>
 */

public class Log {

    /**
     * Priority constant for the println method; use Log.v.
     *
     * @see android.util.Log#VERBOSE
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant for the println method; use Log.d.
     *
     * @see android.util.Log#DEBUG
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; use Log.i.
     *
     * @see android.util.Log#INFO
     */
    public static final int INFO = 4;

    /**
     * Priority constant for the println method; use Log.w.
     *
     * @see android.util.Log#WARN
     */
    public static final int WARN = 5;

    /**
     * Priority constant for the println method; use Log.e.
     *
     * @see android.util.Log#ERROR
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for the println method.
     *
     * @see android.util.Log#ASSERT
     */
    public static final int ASSERT = 7;

    /**
     * Priority constant for the println method.
     */
    public static final int ALL = 0;

    /** The current log level. */
    // this value should equal a android.util.Log.* value
    public static int sLogLevel;

    /**
     * When true, both buildString and output prepend "threadId,threadName ", for example "12,main
     * ".
     */
    private static boolean sShowThreadInfo = false;

    /** file logging **/
    private static final int MAX_LOGS = 50; // max number of files

    /** The tag for this class when printing to logs . */
    private static final String TAG = "Log";
    /**
     * When this preference is true the level becomes 0 (ALL), so every level passes the checks;
     * when false the level comes from ExternalConfigLogging.
     */
    public static final String PREFS_ID_DEBUG_LOGS = "pref_DebugLogs";
    /**
     * Created lazily under FILE_LOGGING. It stays null until the first message written with file
     * logging enabled, and again after a failed creation; the next message then retries.
     */
    private static volatile FileHandler sLogFile = null;
    /**
     * Guards both the one-time creation of sLogFile and each publish and flush. This keeps one
     * FileHandler and stops records from different threads interleaving.
     */
    private static Object FILE_LOGGING = new Object();

    /**
     * Kept in a static final field because SharedPreferences holds its change listeners only
     * weakly; a listener with no other reference could be collected and stop firing.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener PREFS_LISTENER =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                    final String key) {
                // Changes to any other key, or a null key, leave the level untouched.
                if (key == null || !key.equals(Log.PREFS_ID_DEBUG_LOGS)) {
                    return;
                }

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                        ApplicationBase.getInstance());

                if (prefs == null) {
                    return;
                }

                // Update the log level based on the preferences value.
                sLogLevel = prefs.getBoolean(Log.PREFS_ID_DEBUG_LOGS, false) ? 0
                        : ExternalConfigLogging.logLevel();
                // Logged at WARN, so the new level is only reported when it is WARN or lower.
                Log.w(Log.TAG, "NEW LOG LEVEL = " + Log.sLogLevel);
            }
        };

    /** Initializes this class. */
    static {
        // Replaced a few lines below by the preference or ExternalConfigLogging value. Any code
        // reading the level while the rest of this initializer runs sees this value.
        sLogLevel = ApplicationBase.getIntConfig("DEBUG_LEVEL");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationBase.getInstance());
        prefs.registerOnSharedPreferenceChangeListener(PREFS_LISTENER);

        // Update the log level based on the preferences value.
        sLogLevel = prefs.getBoolean(Log.PREFS_ID_DEBUG_LOGS, false) ? 0
                : ExternalConfigLogging.logLevel();

        // install the uncaught exception handler
        final Thread.UncaughtExceptionHandler oldHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // Wraps whatever default handler was installed before this class loaded. Every uncaught
        // exception is first written through wtf, then passed on so the previous crash handling
        // still runs.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
                // The tag is the thread name and id, for example "main-1".
                wtf(thread.getName() + "-" + thread.getId(), "UNCAUGHT EXCEPTION", ex);
                oldHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * Returns the current log level. If not defined, the value comes from the
     * app's configuration.
     *
     * @return The current log level.
     */
    public static int getLogLevel() {
        return Log.sLogLevel;
    }

    /**
     * Set the log level. This value will override the app's configured log
     * level.
     *
     * @param level The new log level.
     */
    public static void setLogLevel(final int level) {
        // This override lasts only until the debug-logs preference changes; the listener then
        // recomputes the level.
        Log.sLogLevel = level;
    }

    /**
     * When true, shows the thread ID and thread name in the log message.
     * WARNING: Show Thread Info will add some additional overhead to the logger
     * and should be disabled in production code. Default is disabled.
     *
     * @param bool True to enable the feature, otherwise it is disabled.
     */
    public static void showThreadInfo(final boolean bool) {
        Log.sShowThreadInfo = bool;
    }

    /**
     * Send a {@link #VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(final String tag, final String msg) {
        // A message passes when sLogLevel is at or below its level. With sLogLevel 4 (INFO), i, w
        // and e are output while v and d are dropped; 0 passes everything.
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.output(Log.VERBOSE, tag, msg);
        }
    }

    /**
     * Send a {@link #VERBOSE} log message. This method will convert the throwable to
     * a string and send the string along.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param tr  An exception to log.
     */
    public static void v(final String tag, final Throwable tr) {
        if (Log.sLogLevel <= Log.VERBOSE) {
            // The check is repeated in v(String, String). This outer one avoids building the stack
            // trace string when the message would be dropped anyway.
            Log.v(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link #VERBOSE} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log.
     */
    public static void v(final String tag, final String msg, final Throwable tr) {
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link #DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(final String tag, final String msg) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.output(Log.DEBUG, tag, msg);
        }
    }

    /**
     * Send a {@link #DEBUG} log message. This method will convert the throwable to
     * a string and send the string along.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param tr  An exception to log.
     */
    public static void d(final String tag, final Throwable tr) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log.
     */
    public static void d(final String tag, final String msg, final Throwable tr) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send an {@link #INFO} log message.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(final String tag, final String msg) {
        if (Log.sLogLevel <= Log.INFO) {
            Log.output(Log.INFO, tag, msg);
        }
    }

    /**
     * Send an {@link #INFO} log message. This method will convert the throwable to
     * a string and send the string along.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param tr  An exception to log.
     */
    public static void i(final String tag, final Throwable tr) {
        if (Log.sLogLevel <= Log.INFO) {
            Log.i(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send an {@link #INFO} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log.
     */
    public static void i(final String tag, final String msg, final Throwable tr) {
        if (Log.sLogLevel <= Log.INFO) {
            Log.i(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link #WARN} log message.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(final String tag, final String msg) {
        if (Log.sLogLevel <= Log.WARN) {
            Log.output(Log.WARN, tag, msg);
        }
    }

    /**
     * Send a {@link #WARN} log message. This method will convert the throwable to
     * a string and send the string along.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param tr  An exception to log.
     */
    public static void w(final String tag, final Throwable tr) {
        if (Log.sLogLevel <= Log.WARN) {
            Log.w(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log.
     */
    public static void w(final String tag, final String msg, final Throwable tr) {
        if (Log.sLogLevel <= Log.WARN) {
            Log.w(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send an {@link #ERROR} log message.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(final String tag, final String msg) {
        if (Log.sLogLevel <= Log.ERROR) {
            Log.output(Log.ERROR, tag, msg);
        }
    }

    /**
     * Send an {@link #ERROR} log message. This method will convert the throwable to
     * a string and send the string along.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param tr  An exception to log.
     */
    public static void e(final String tag, final Throwable tr) {
        if (Log.sLogLevel <= Log.ERROR) {
            Log.e(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Send an {@link #ERROR} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log.
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        if (Log.sLogLevel <= Log.ERROR) {
            Log.e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen. The error is
     * always logged at level ERROR, regardless of the current log level.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void wtf(final String tag, final String msg) {
        // No level check: wtf always outputs, at ERROR rather than ASSERT, and so does the
        // uncaught exception handler that uses it.
        Log.output(Log.ERROR, tag, msg);
    }


    /**
     * What a Terrible Failure: Report a condition that should never happen. The error is
     * always logged at level ERROR with the call stack, regardless of the current log level.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param tr An exception to log.
     */
    public static void wtf(final String tag, final Throwable tr) {
        Log.wtf(tag, android.util.Log.getStackTraceString(tr));
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen. The error is
     * always logged at level ERROR with the call stack, regardless of the current log level.
     *
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void wtf(final String tag, final String msg, final Throwable tr) {
        Log.wtf(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }


    /**
     * Low-level logging call.
     *
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    public static int println(final int priority, final String tag, final String msg) {
        // No level check here either. The return value is the byte count from android.util.Log, or
        // from println for levels outside VERBOSE to ERROR.
        return Log.output(priority, tag, msg);
    }

    // ---- Deprecated Methods ------------------------------------------

    /**
     * Send an {@link #DEBUG} log message.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    public static void d(final String pTag, final Object... pMessage) {
        // The level is checked before buildString so dropped messages pay no concatenation cost,
        // which is the point of the varargs form.
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(pTag, Log.buildString(pMessage));
        }
    }

    /**
     * @deprecated Use {@link #d(String, String, Throwable)} instead.
     *
     * Send a {@link #DEBUG} log message and log the exception.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pThrowable An exception to log.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void d(final String pTag, final Throwable pThrowable, final Object... pMessage) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(pTag, Log.buildString(pMessage), pThrowable);
        }
    }

    /**
     * @deprecated Use {@link #i(String, String)} instead.
     *
     * Send a {@link #INFO} log message.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void i(final String pTag, final Object... pMessage) {
        if (Log.sLogLevel <= Log.INFO) {
            Log.i(pTag, Log.buildString(pMessage));
        }
    }

    /**
     * @deprecated Use {@link #i(String, String, Throwable)} instead.
     *
     * Send a {@link #INFO} log message and log the exception.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pThrowable An exception to log.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void i(final String pTag, final Throwable pThrowable, final Object... pMessage) {
        if (Log.sLogLevel <= Log.INFO) {
            Log.i(pTag, Log.buildString(pMessage), pThrowable);
        }
    }

    /**
     * @deprecated Use {@link #e(String, String)} instead.
     *
     * Send an {@link #ERROR} log message.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void e(final String pTag, final Object... pMessage) {
        if (Log.sLogLevel <= Log.ERROR) {
            Log.e(pTag, Log.buildString(pMessage));
        }
    }

    /**
     * @deprecated Use {@link #e(String, String, Throwable)} instead.
     *
     * Send an {@link #ERROR} log message and log the exception.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pThrowable An exception to log.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void e(final String pTag, final Throwable pThrowable, final Object... pMessage) {
        if (Log.sLogLevel <= Log.ERROR) {
            Log.e(pTag, Log.buildString(pMessage), pThrowable);
        }
    }

    /**
     * @deprecated Use {@link #v(String, String)} instead.
     *
     * Send a {@link #VERBOSE} log message.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void v(final String pTag, final Object... pMessage) {
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(pTag, Log.buildString(pMessage));
        }
    }

    /**
     * @deprecated Use {@link #v(String, String, Throwable)} instead.
     *
     * Send a {@link #VERBOSE} log message and log the exception.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pThrowable An exception to log.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void v(final String pTag, final Throwable pThrowable, final Object... pMessage) {
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(pTag, Log.buildString(pMessage), pThrowable);
        }
    }

    /**
     * @deprecated Use {@link #w(String, String)} instead.
     *
     * Send a {@link #WARN} log message.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void w(final String pTag, final Object... pMessage) {
        if (Log.sLogLevel <= Log.WARN) {
            Log.w(pTag, Log.buildString(pMessage));
        }
    }

    /**
     * @deprecated Use {@link #w(String, String, Throwable)} instead.
     *
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param pTag Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param pThrowable An exception to log.
     * @param pMessage Any Object or String messages to output as part of the
     *            log.
     */
    @Deprecated
    public static void w(final String pTag, final Throwable pThrowable, final Object... pMessage) {
        if (Log.sLogLevel <= Log.WARN) {
            Log.w(pTag, Log.buildString(pMessage), pThrowable);
        }
    }

    /**
     * Handy function to get a loggable stack trace from a Throwable
     * 
     * @param pThrowable An exception to log
     */
    public static String getStackTraceString(final Throwable pThrowable) {
        return android.util.Log.getStackTraceString(pThrowable);
    }

    /**
     * Checks to see whether or not a log for the specified tag is loggable at
     * the specified level. The default level of any tag is set to INFO. This
     * means that any level above and including INFO will be logged. Before you
     * make any calls to a logging method you should check to see if your tag
     * should be logged. You can change the default level by setting a system
     * property:
     * 
     * <pre>
     * 'setprop log.tag.&lt;YOUR TAG&gt; &lt;LEVEL&gt;
     * </pre>
     * 
     * Where level is either DEBUG, INFO, WARN, ERROR, ASSERT, or SUPPRESS.
     * SUPPRESS will turn off all logging for your tag. You can also create a
     * local.prop file that with the following in it:
     * 
     * <pre>
     * 'log.tag.&lt;YOUR TAG&gt;=&lt;LEVEL&gt;
     * </pre>
     * and place that in /data/local.prop.
     * 
     * @param pTag The tag to check.
     * @param pLevel The level to check.
     * @return Whether or not that this is allowed to be logged.
     * @exception IllegalArgumentException is thrown if the tag.length() > 23.
     */
    public static boolean isLoggable(final String pTag, final int pLevel) {
        // Asks the platform only and ignores sLogLevel; a message can be loggable here and still
        // be dropped by this class, or the reverse.
        return android.util.Log.isLoggable(pTag, pLevel);
    }

    /**
     * @deprecated Use {@link #println(int, String, String)} instead.
     *
     * Low-level logging call.
     * 
     * @param pPriority The priority/type of this log message
     * @param pTag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param pMessage Any Object or String messages to output as part of the log.
     * @return The number of bytes written.
     */
    @Deprecated
    public static int println(final int pPriority, final String pTag, final Object... pMessage) {
        return Log.println(pPriority, pTag, Log.buildString(pMessage));
    }


    // ---- Private Methods ---------------------------------------------


    private static String buildString(final Object[] pMessages) {
        final StringBuilder lMessageBuilder = new StringBuilder();

        // This prefix is added again in output, so with thread info on, varargs messages carry it
        // twice.
        if (Log.sShowThreadInfo) {
            lMessageBuilder.append(Thread.currentThread().getId()).append(',')
                    .append(Thread.currentThread().getName()).append(' ');
        }

        if (pMessages != null) {
            for (int i = 0; i < pMessages.length; ++i) {
                // Elements are joined with no separator and null elements become "null": ("a", 1,
                // null) gives "a1null". A null array gives an empty message apart from any thread
                // prefix.
                lMessageBuilder.append(pMessages[i] != null ? pMessages[i].toString() : "null");
            }
        }

        return lMessageBuilder.toString();
    }

    private static int output(final int pLevel, final String pTag, final String pMsg) {
        // prepend the log entry with an appID as commonly recommended, as
        // well as TID/TName info if requested
        final StringBuilder lLogMsgBuilder = new StringBuilder();

        if (Log.sShowThreadInfo) {
            lLogMsgBuilder.append(Thread.currentThread().getId()).append(',')
                    .append(Thread.currentThread().getName()).append(' ');
        }

        // The logcat line reads "<prefix>yahoo.log.<APP_ID>: msg", for example "12,main
        // yahoo.log.<APP_ID>: msg" with thread info on.
        lLogMsgBuilder.append("yahoo.log.")
                .append(ApplicationBase.getStringConfig("APP_ID")).append(": ")
                .append(pMsg);

        // if enabled, also output to a log file
        if (ExternalConfigLogging.enableFileLogging()) {
            // File output happens whenever ExternalConfigLogging enables it, independent of
            // sLogLevel. Every message that reached output is also written to the file.
            synchronized (Log.FILE_LOGGING) {
                // lazy, on-demand initialization...we dont want to hammer the
                // disk on app startup even if file logging has been enabled!
                if (Log.sLogFile == null) {
                    try {
                        // create a timestamped folder under the debug path
                        final SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                "MM.dd.yyyy.HH.mm.ss");
                        // The folder is named by the current time to the second, so each creation
                        // makes a new one.
                        final String debugPath = DebugHelperBase.getDebugFilePath() + "/"
                                + dateFormatter.format(new Date());

                        new File(debugPath).mkdirs();

                        // 1MB limit per file, 50 log files max
                        Log.sLogFile = new FileHandler(
                                new StringBuilder(20)
                                .append(debugPath)
                                .append('/').append(ApplicationBase.getStringConfig("APP_ID"))
                                .append(".%g.log")
                                .toString(), 1024 * 1024, Log.MAX_LOGS);
                        // The record limit is ALL so the handler keeps every record published
                        // below, since those records are themselves at Level.ALL. In the name
                        // pattern, %g becomes the generation 0 to 49; rotation happens at
                        // 1,048,576 bytes, so 50 files cap the total near 52,428,800 bytes.
                        Log.sLogFile.setLevel(Level.ALL);
                        Log.sLogFile.setFormatter(new LogTimestampFormatter());
                    } catch (final IOException ioe) {
                        // we don't want a logging failure to kill the app, so
                        // silently fail out
                        android.util.Log.e(Log.TAG, "Failed to create log output file", ioe);

                        // Left null so a later message tries creation again instead of the app
                        // failing on a logging error.
                        Log.sLogFile = null;
                    }
                }

                // The file record is "tag: msg" without the app id or thread prefix. The thread id
                // is added by LogTimestampFormatter from the LogRecord.
                if (Log.sLogFile != null) {
                    // for .log file, format output thusly
                    Log.sLogFile.publish(new LogRecord(Level.ALL, pTag + ": " + pMsg));

                    // autoflush the output
                    Log.sLogFile.flush();
                }
            }
        }

        final String lLogMsg = lLogMsgBuilder.toString();

        // Values outside VERBOSE to ERROR, such as ASSERT (7) or ALL (0), fall through to println
        // with the raw priority.
        switch (pLevel) {
            case Log.VERBOSE:
                return android.util.Log.v(pTag, lLogMsg);

            case Log.DEBUG:
                return android.util.Log.d(pTag, lLogMsg);

            case Log.INFO:
                return android.util.Log.i(pTag, lLogMsg);

            case Log.WARN:
                return android.util.Log.w(pTag, lLogMsg);

            case Log.ERROR:
                return android.util.Log.e(pTag, lLogMsg);

            default:
                return android.util.Log.println(pLevel, pTag, lLogMsg);
        }
    }

    /**
     * Formatter for the log file output that gives the timestamp and thread ID.
     *
     */
    protected static class LogTimestampFormatter extends Formatter {
        /**
         * This SimpleDateFormat is not thread-safe. It is used only from format, which this class
         * reaches only through publish while holding FILE_LOGGING.
         */
        private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");

        @Override
        public String format(final LogRecord r) {
            // Produces "[threadId]<date time zone>:message" with no space after the bracket, for
            // example "[12]<date> <time> <zone>:tag: msg".
            return new StringBuilder(50).append('[').append(r.getThreadID()).append(']')
                    .append(this.dateFormatter.format(new Date(r.getMillis()))).append(':')
                    .append(r.getMessage()).append('\n').toString();
        }
    }
}
