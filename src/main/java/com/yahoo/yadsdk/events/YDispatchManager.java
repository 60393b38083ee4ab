package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

/**
 * 
 * This class manages the Beap event dispatcher. It is a singleton.
 * 
 */
public class YDispatchManager {

	/**
	 * Instance of the dispatch manager.
	 */
	private static YDispatchManager mInstance;
	
	/**
	 * All three are set in initialize(), which must run before sendEvent(), isEventDispatchable()
	 * or shutdown().
	 */
	protected Context mApplicationContext;
	protected YConfigurationManager mConfigurationManager;
    protected YBeapDispatcher mBeapDispatcher;
	
	/**
	 * Constructs a YDispatchManager that is obtained through its static method getInstance.
	 */
	protected YDispatchManager() {

	}

	/**
	 * Gets an instance of this class. If there is no instance found, this method creates the instance.
	 * 
	 * @return the singleton instance
	 */
	protected static YDispatchManager getInstance() {
		synchronized (YDispatchManager.class) {
			if (null == mInstance) {
				YAdLog.i("yadsdk_log", "No instance of YDispatchManager found. Creating one...", LogSensitivity.YAHOO_SENSITIVE);
				mInstance = new YDispatchManager();
			}
		}
		return mInstance;
	}

	/**
	 * The context is replaced on every call. The dispatcher and configuration manager are fetched
	 * only once. This always returns true.
	 */
	protected synchronized boolean initialize(Context applicationContext) {
		mApplicationContext = applicationContext;
		
		if(null == mBeapDispatcher)
			mBeapDispatcher = YBeapDispatcher.getInstance();
		
		if(null == mConfigurationManager)
			mConfigurationManager = YConfigurationManager.getInstance();
		
		return true;
	}

	protected void sendEvent(YEventData dataObject)
	{
		mBeapDispatcher.sendEvent(mApplicationContext, dataObject);
	}
	
	protected boolean isEventDispatchable(){
		  // Exact, case-sensitive match against "true". The configuration value must not be null.
		  return mConfigurationManager.getConfigurationValue("EnableNapmonBeapEvents").equals("true");
	  }
	
	protected void shutdown(){
		// The dispatcher's shutdown does nothing unless it was initialized.
		mBeapDispatcher.shutdown();
	}
}
