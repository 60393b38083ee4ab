package com.yahoo.mobile.client.android.fantasybaseball.util;

import android.util.Log;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger
 * Utility class for logging.
 * Debug and info messages are only printed if the "IS_RELEASE" flag is false. 
 *
 */
public class Logger
{

    /**
     * Current log level
     */
    public static int s_logLevel;

    /**
     * Higher numbers are more verbose. A message is logged when s_logLevel is at least its level,
     * so DEBUG logs everything and ERROR logs only errors.
     */
    private static final int LOG_LEVEL_DEBUG = 4;
    private static final int LOG_LEVEL_INFO = 3;
    private static final int LOG_LEVEL_WARN = 2;
    private static final int LOG_LEVEL_ERROR = 1;

    /**
     * Read from app config once, at class load.
     */
    private static final String TAG = ApplicationBase.getStringConfig("APP_ID");
    private static SimpleDateFormat s_formatter = new SimpleDateFormat("MM.dd HH:mm:ss.SSS");

    /**
     * Release builds start at WARN, so info and debug calls print nothing. s_logLevel is public
     * and can be changed at run time.
     */
    static
    {
        // The default level depends on the 'IS_RELEASE' flag.
        s_logLevel = ApplicationBase.getBooleanConfig("IS_RELEASE") ? LOG_LEVEL_WARN : LOG_LEVEL_DEBUG;
    }


    /**
     * Returns the part of the given class name after the last dot, or the full name if it has none. 
     *  @param name
     * @return short class name
     */
    private static String shortName(String name)
    {
        int classnameIdx = name.lastIndexOf(".");

        // For "com.a.B" this returns "B".
        return classnameIdx != -1 ? name.substring(classnameIdx + 1, name.length())
                : name;
    }


    /**
     * Logs error message.
     *  @param message string to log
      */
    public static void error(String message)
    {
        if (isError())
        {
            // Index 3 skips the stack-walk frames and this method, so the tag names the caller of
            // Logger. Calling through another helper method would shift it by one.
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            // The tag takes the form "MM.dd HH:mm:ss.SSS <app id>, Class::method".
            Log.e(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), message);
        }
    }

    /**
     * Prints error with stack trace.
     *  @param message string to log
     *  @param e exception
       */
    public static void error(String message, Throwable e)
    {
        if (isError())
        {
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            Log.e(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), message, e);
        }
    }

    /**
     * Logs a exception with stack trace.
     *  @param e exception
       */
    public static void error(Throwable e)
    {
        if (isError())
        {
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            Log.e(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), "Exception caught", e);
        }
    }

    /**
     * Whether the message at the log level "Error"
     *  @return false if this message will not be logged, true otherwise
      */
    public static boolean isError()
    {
        return s_logLevel >= LOG_LEVEL_ERROR;
    }

    /**
     * Prints warning with stack trace.
     *  @param message string to log
     *  @param e exception
       */
    public static void warn(String message, Throwable e)
    {
        if (isWarn())
        {
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            Log.w(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), message, e);
        }
    }

    /**
     * Prints warning string.
     *  @param message string to log
      */
    public static void warn(String message)
    {
        if (isWarn())
        {
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            Log.w(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), message);
        }
    }

    /**
     * Prints warning with stack trace.
     *  @param e throwable
       */
    public static void warn(Throwable e)
    {
        if (isWarn())
        {
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            Log.w(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), "Exception caught", e);
        }
    }

    /**
     * An Error argument picks this overload over warn(String, Throwable), because it is the more
     * specific type.
     */
    public static void warn(String message, Error e)
    {
        if (isWarn())
         {
            StackTraceElement info = Thread.currentThread().getStackTrace()[3];
            Log.w(currentDate() + " " + TAG + ", " + shortName(info.getClassName()) + "::" + info.getMethodName(), message, e);
        }
    }

    /**
     * Whether the message at the log level "Warning" 
     *  @return false if this message will not be logged, true otherwise
      */
    public static boolean isWarn()
    {
        return s_logLevel >= LOG_LEVEL_WARN;
    }

    /**
     * Prints information string.
     *  @param info string to log
      */
    public static void info(String info)
    {
        if (isInfo())
        {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            Log.i(currentDate() + " " + TAG + ", " + shortName(element.getClassName()) + "::" + element.getMethodName(), info);
        }
    }

    /**
     * Whether the message at the log level "Info" 
     *  @return false if this message will not be logged, true otherwise
      */
    public static boolean isInfo()
    {
        return s_logLevel >= LOG_LEVEL_INFO;
    }

    /**
     * Prints debug string. 
     *  @param debug string to log
      */
    public static void debug(String debug)
    {
        if (isDebug())
        {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            Log.d(currentDate() + " " + TAG + ", " + shortName(element.getClassName()) + "::" + element.getMethodName(), debug);
        }
    }

    /**
     * Formats the current time for each call using the shared formatter.
     */
    private static synchronized String currentDate() {

        Date todaysDate = new Date();
        String formattedDate = s_formatter.format(todaysDate);

        return formattedDate;

    }

    /**
     * Whether the message at the log level "Debug" 
     *  @return false if this message will not be logged, true otherwise
      */
    public static boolean isDebug()
    {
        return s_logLevel >= LOG_LEVEL_DEBUG;
    }

}
