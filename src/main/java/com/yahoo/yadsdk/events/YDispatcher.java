/*
 * Holds the shared setup for event dispatchers: a network-state receiver, the event and
 * configuration managers, the app id, the device id hash, the user agent and a one-thread
 * scheduled executor. initialize must succeed before submitEventDispatchRunnable, which queues a
 * DeliverEventRunnable that calls the subclass's deliverEventAndAcknowledge on the executor
 * thread. When a subclass sets mIsWaitingForNetwork, the receiver's callback clears it and queues
 * a delivery as soon as the network is reported available. shutdown stops the executor,
 * unregisters the receiver and clears them, so a later initialize creates both again.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.YNotificationListener;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class acts as an interface for the dispatcher to implement and provides basic services like a global Executor ThreadPool for the dispatchers to use.
 * 
 */
public abstract class YDispatcher {

	protected ScheduledExecutorService mExecutor = null;
	protected Context mApplicationContext = null;
	protected YNotificationReceiver mNotificationReceiver = null;
	protected YConfigurationManager mConfigurationManager = null;
	protected YEventManager mEventManager = null;
	
	protected String mYAppId = null;
	protected String mDeviceIdHash = null;
	protected String mUserAgent = null;
	protected String mDispatcherName = null;
		
	protected YAdSDKHTTPHandler mHttpHandler = null;
	
	/**
	 * Volatile because the caller's thread, the executor thread and the receiver callback all read
	 * and write these two fields.
	 */
	protected volatile YEventData mCurrentEvent = null;
	protected volatile boolean mIsWaitingForNetwork = false;
	
	protected boolean mIsInitialized;

	
	/**
	 * Initialize the dispatcher with the application context and the dispatcher's name.
	 * 
	 * @param applicationContext
	 * @param dispatcherName
	 * @return Returns true if the initialization is successful.
	 */
	protected boolean initialize(Context applicationContext, String dispatcherName) {
		boolean isInitializationSuccess = true;
		
		mDispatcherName = dispatcherName;
	
		if (null == mNotificationReceiver) {
			// The receiver is named after the dispatcher and created only once per initialization
			// cycle; shutdown nulls it so the next initialize registers a fresh one.
			mNotificationReceiver = new YNotificationReceiver(mDispatcherName + "Notifier", applicationContext, new YNotificationListener() {

				@Override
				public void onPhoneLockStateChanged(boolean isPhoneLocked) {
					// No implementation.
				}

				@Override
				public void onNetworkStateChanged(boolean isNetworkAvailable) {
					// The flag is cleared before resubmitting, so a repeated connectivity
					// broadcast does not queue a second delivery.
					if (isNetworkAvailable && mIsWaitingForNetwork) {
						mIsWaitingForNetwork = false;
						submitEventDispatchRunnable(false);
					}
				}
			});

			// Register the notification receiver for receiving the network events.
			applicationContext.registerReceiver(mNotificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		if (null == mEventManager) {
			mEventManager = YEventManager.getInstance();
		}

		if(null == mConfigurationManager) {
			  mConfigurationManager = YConfigurationManager.getInstance();
		  }
		
		// The app id is read from the manifest metadata key "YAdSdkAppId"; a missing or empty
		// entry fails initialization and the id is not cached.
		if(null == mYAppId){
			Object appId = MiscUtils.getStringFromManifestMetadata(applicationContext, "YAdSdkAppId");
			if(null == appId || appId.equals(""))
			{
				YAdLog.e("yadsdk_log", "No valid application Id found!", LogSensitivity.WHOLE_WORLD);
				return false;
			}
			else
				mYAppId = appId.toString();
		}
		
		// Checks the stored value too, so a cached empty id also fails initialization.
		if(null == mYAppId || mYAppId.equals("")){
			YAdLog.e("yadsdk_log", "No valid application Id found!", LogSensitivity.WHOLE_WORLD);
			return false;
		}
		
		if(null == mDeviceIdHash)
			mDeviceIdHash = MiscUtils.getUniqueIdentifierForDevice(applicationContext);
		
		if(null == mDeviceIdHash || mDeviceIdHash.equals("")){
			YAdLog.e("yadsdk_log", "Unable to obtain a unique identifier for the device!", LogSensitivity.YAHOO_SENSITIVE);
			return false;
		}
			
		mApplicationContext = applicationContext;
		// One thread means deliveries run one at a time in the order they are submitted, apart
		// from delayed retries.
		if (null == mExecutor)
			mExecutor = Executors.newScheduledThreadPool(1, new YAdSDKThreadFactory(mDispatcherName + "ScheduledThreadPool"));
		
		if(null == mUserAgent)
			mUserAgent = MiscUtils.getUserAgentString(applicationContext);
		
		if(null == mUserAgent || mUserAgent.equals("")){
			YAdLog.e("yadsdk_log", "Unable to obtain a user agent from the device!", LogSensitivity.YAHOO_SENSITIVE);
			return false;
		}
	
		return isInitializationSuccess;
	}

	/**
	 * Submit the dispatch runnable to the executor.
	 */
	protected void submitEventDispatchRunnable(boolean isRetry) {
		try {
			// A retry runs after 15 seconds; a first attempt is queued to run as soon as the
			// thread is free.
			if(isRetry)
				mExecutor.schedule(new DeliverEventRunnable(), 15L, TimeUnit.SECONDS);
			else 
				mExecutor.submit(new DeliverEventRunnable());
		}

		catch (RejectedExecutionException e) {
			YAdLog.e("yadsdk_log", "Unable to submit to the dispatcher! " + e.getMessage(), LogSensitivity.YAHOO_SENSITIVE, e);
			return;
		}

		catch (NullPointerException e) {
			YAdLog.e("yadsdk_log", "Null task passed to the dispatcher!", LogSensitivity.YAHOO_SENSITIVE, e);
			return;
		}

		catch (Exception e) {
			YAdLog.e("yadsdk_log", "Some problem occured while passing event to the dispatcher!", LogSensitivity.YAHOO_SENSITIVE, e);
			return;
		}
	}

	/**
	 * Shutdown the dispatcher.
	 */
	protected void shutdown() {
		// mIsInitialized is set only by the subclass, so shutdown does nothing until a subclass
		// initialize has completed.
		if (mIsInitialized)
		{
			if (null != mExecutor) {
				// Interrupts a running delivery; the delivery method checks the interrupt flag and
				// skips handling the response.
				mExecutor.shutdownNow();
			}
	
			if(null != mApplicationContext && null != mNotificationReceiver) {
				try {
					mApplicationContext.unregisterReceiver(mNotificationReceiver);
				}
				
				catch(IllegalArgumentException ex){
					YAdLog.w("yadsdk_log", "Notification receiver is not registered...", LogSensitivity.YAHOO_SENSITIVE, ex);
				}
				
				catch(Exception ex){
					YAdLog.w("yadsdk_log", "Notification receiver is not registered...", LogSensitivity.YAHOO_SENSITIVE, ex);
				}
			}
	
			mApplicationContext = null;
			mExecutor = null;
			mNotificationReceiver = null;
			
			this.mIsInitialized = false;
		}
	}
	
	protected abstract void deliverEventAndAcknowledge();
	protected abstract void sendEvent(Context applicationContext, YEventData dataObject);
	
	/**
	 * Non-static, so each run calls deliverEventAndAcknowledge on the dispatcher that submitted
	 * it.
	 */
	class DeliverEventRunnable implements Runnable {

		/**
		 * Calls the dispatcher's method for dispatching the event.
		 */
		@Override
		public void run() {
			deliverEventAndAcknowledge();
		}
	}
}
