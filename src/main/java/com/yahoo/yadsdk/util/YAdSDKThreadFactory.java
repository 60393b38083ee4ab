/*
 * Creates threads for executors, naming each one with the factory name plus a counter that starts
 * at 1 (for example "Loader1", then "Loader2"). Each thread gets a handler that logs any throwable
 * it fails to catch.
 */
package com.yahoo.yadsdk.util;

import com.yahoo.yadsdk.Constants;

import java.util.concurrent.ThreadFactory;

public class YAdSDKThreadFactory implements ThreadFactory {

    private String mFactoryName;
    private int mThreadNumber = 0;

    public YAdSDKThreadFactory(String name) {
        mFactoryName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        YAdLog.i("yadsdk_log", "Created Thread: " + mFactoryName, Constants.LogSensitivity.YAHOO_SENSITIVE);
        Thread t = new Thread(r, mFactoryName + ++mThreadNumber);
        t.setUncaughtExceptionHandler(new YAdSDKUncaughtExceptionHandler());
        
        return t;
    }

    private class YAdSDKUncaughtExceptionHandler 
            implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Throwables that are not Exceptions, such as Errors, are wrapped in an Exception
            // because the logger takes an Exception.
            YAdLog.e("yadsdk_log",
                     "Caught Exception: " + e.getMessage(),
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }
}
