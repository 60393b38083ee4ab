package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * YConfigurationManager is a singleton class responsible for fetching/refreshing the overridable configuration
 * from the server. It also contains the logic to load local copy of the configuration at start.
 *
 */
public class YConfigurationManager {

	/**
	 * An enum to help manage the states possible with this class
	 *
	 */
	public enum configManagerState{
		INVALID,
		NOT_INITIALIZED,
		INITIALIZING,
		INITIALIZED
	}

	public static final String MRAID_FILE = "ymraid.js";
	private static final String CONFIGURATION_MRAID_FILE = "mraid.js";
	private final String CONFIGURATION_HOST = "config-host.example";
	private final String CONFIGURATION_ROOT = "/yadsdk";
	private final String CONFIGURATION_VERSION = "/v1";
	private final String CONFIGURATION_OS = "/android";
	private long CONFIGURATION_UPDATE_INTERVAL = 14400000; //4 Hours
	private final String SHARED_PREFS_FILE = "YAdSdkConfigurations.dat";
	private final String SHARED_PREFS_PERSISTED_KEY = "isPersisted";
	private final String SHARED_PREFS_TIME_KEY = "updatedOn";
	private static YConfigurationManager mInstance = null;
	private ExecutorService mExecutor = null;

	/**
	 * The initialization state of the configuration manager
	 */
	protected volatile configManagerState mInitializationState = configManagerState.NOT_INITIALIZED;

	/**
	 * Application context needed for information exchange between the activity managers and the SDK 
	 */
	protected Context mApplicationContext;

	/**
	 * Handler used to schedule the configuration refresh
	 */
	protected Handler mUiHandler;

	/**
	 * The app token required for fetching the configuration
	 */
	protected String mYAppId;

	/**
	 * The map of configurations for access by other methods
	 */
	protected Map<String, ?> mConfiguration;

	/**
	 * HTTP Handler used to fetch the configuration files
	 */
	protected YAdSDKHTTPHandler mHttpHandler = null;

	/**
	 * Used for handling notifications internally
	 */
	protected YNotificationReceiver mNotificationReceiver;

	/**
	 * Internal flag used for fetching the configuration file when network is available back
	 */
	protected boolean mIsWaitingForNetwork;

	/**
	 * Internal flag used for fetching the configuration file when phone later gets unlocked
	 */
	protected boolean mIsWaitingForPhoneUnlock;

	/**
	 * Runnable in charge of fetching configuration at intervals
	 */
	protected Runnable mRefreshTask;

	/**
	 * Handle to a list of objects which need to know when configurations are ready
	 */
	protected Queue<ConfigurationReadyReceiver> mConfigReadyReceivers;

	/**
	 * An interface any class can implement if it is interested in knowing when a
	 * particular instance of YConfigurationManager is initialized
	 */
	public interface ConfigurationReadyReceiver
	{
		/**
		 * status is true once a configuration is loaded, false when a fetch failed while the
		 * network was up.
		 */
		public void onConfigurationManagerInitialized(boolean status);
	}

	protected YConfigurationManager() {
		//Singleton so we need to prevent instantiation outside here
	}

	/**
	 * Returns the single instance of configuration manager to be used by everyone
	 * @return Singleton instance of Y Configuration manager
	 */
	public static YConfigurationManager getInstance()
	{
		// Lazy creation under the class lock, so concurrent first callers share one instance.
		synchronized (YConfigurationManager.class) {
			if (mInstance == null)
			{
				YAdLog.i("yadsdk_log", "No instance of Configuration Manager is available...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				mInstance = new YConfigurationManager();
			}
		}
		return mInstance;
	}

	/**
	 * A simple method to return the state of the instance of configuration manager
	 * @return true only if the instance is initialized correctly, else false
	 */
	public boolean isConfigurationManagerInitialized() {
		// Reads the volatile state without the lock; the fetcher thread may change it at any time.
		return (mInitializationState == configManagerState.INITIALIZED);
	}

	/**
	 * Caller should initialize configuration manager with his appID and context and get a notification when initialization is complete.
	 * @param yAppId Your assigned ID for the app using the library
	 * @param context Your app's context, from which a persistent store can be obtained to read the last fetched configuration
	 * @param configReceiver Provide a class implementing {@link ConfigurationReadyReceiver} and receive notification when configuration is read
	 * @return <b>true</b>: Successfully initiated; <b>false</b>: Not initiated because the manager is in an invalid state
	 */
	public synchronized boolean initialize(String yAppId, Context context, ConfigurationReadyReceiver configReceiver) {

		boolean isInitiated = Boolean.FALSE;
		//For debugging purposes connect and get the config files every 5 minutes
		if (Constants.LogSensitivity.getCurrentLogSensitivity().equals(Constants.LogSensitivity.YAHOO_SENSITIVE)) {
			YAdLog.d("yadsdk_log", "YConfigurationManager: Debug Mode - Setting update interval to 5 minutes", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// The shorter interval stays for the life of the instance; shutdown does not restore 4
			// hours.
			CONFIGURATION_UPDATE_INTERVAL = 300000;
		}

		if(mInitializationState == configManagerState.INVALID){
			YAdLog.d("yadsdk_log", "YConfigurationManager: Currently in an INVALID state. Please check all the parameters again before retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		else if(mInitializationState == configManagerState.INITIALIZED){
			YAdLog.d("yadsdk_log", "YConfigurationManager: Initialized & in ready to use state! Ignoring this request...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			isInitiated = Boolean.TRUE;
		}
		else if(mInitializationState == configManagerState.INITIALIZING){
			YAdLog.d("yadsdk_log", "YConfigurationManager: Already started an initialization process. Recording the receiver for notification",
					 Constants.LogSensitivity.YAHOO_SENSITIVE);
			addReceiver(configReceiver);
			isInitiated = Boolean.TRUE;
		}
		else if(mInitializationState == configManagerState.NOT_INITIALIZED){
			YAdLog.d("yadsdk_log", "YConfigurationManager: Not initialized. Triggering an " +
					"initialization & recording the receiver for notification", Constants.LogSensitivity.YAHOO_SENSITIVE);
			isInitiated = Boolean.TRUE;
			mYAppId = yAppId;
			mApplicationContext = context;
			// Set before any work, so calls arriving while the fetch runs take the INITIALIZING
			// branch and only queue their receiver.
			mInitializationState = configManagerState.INITIALIZING;
			if (mNotificationReceiver == null) {
				// Each callback clears its flag before refetching, so a repeated event does not
				// submit a second fetch.
				mNotificationReceiver = new YNotificationReceiver("YConfigurationManagerReceiver", mApplicationContext, new YNotificationListener() {
					@Override
					public void onPhoneLockStateChanged(boolean locked) {
						if(!locked && mIsWaitingForPhoneUnlock) {
							mIsWaitingForPhoneUnlock = Boolean.FALSE;
							fetchConfiguration();
						}
					}
					@Override
					public void onNetworkStateChanged(boolean networkOn) {
						if(networkOn && mIsWaitingForNetwork) {
							mIsWaitingForNetwork = Boolean.FALSE;
							fetchConfiguration();
						}
					}
				});
				// Registered once per initialize cycle; shutdown unregisters it and nulls the
				// field so the next initialize registers again.
				mApplicationContext.registerReceiver(mNotificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			if (isPersistedConfigurationAvailable())
			{
				YAdLog.d("yadsdk_log", "YConfigurationManager: A persisted copy exists. Reusing the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				readPersistedConfiguration();
				mInitializationState = configManagerState.INITIALIZED;
				// Unlike the fetch path, this receiver is called directly on the caller's thread;
				// a null one is skipped, as addReceiver would skip it.
				if (configReceiver != null) {
					configReceiver.onConfigurationManagerInitialized(Boolean.TRUE);
				}
			}
			else {
				YAdLog.d("yadsdk_log", "YConfigurationManager: No persisted copy exists. Fetching a new configuration...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				addReceiver(configReceiver);
				fetchConfiguration();
			}
		}
		return isInitiated;
	}

	/**
	 * Returns the fetched configuration value
	 * @param key Key as saved in our servers
	 * @return Current value if found, empty string if it can't be found.
	 */
	public String getConfigurationValue(String key)
	{
		String val = "";
		// Returns the empty string both for an unknown key and before any configuration is loaded.
		// A non-String value throws ClassCastException.
		if(mConfiguration != null && mConfiguration.get(key) != null) {
			val = (String) mConfiguration.get(key);
		}
		else {
			YAdLog.w("yadsdk_log", "YConfigurationManager: No valid instance found! Please recheck your initialization part!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return val;
	}

	/**
	 * Stops the periodic fetch operation if any
	 */
	public synchronized void shutdown() {

		if (mNotificationReceiver != null && mApplicationContext != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, which is tolerated here.
				mApplicationContext.unregisterReceiver(mNotificationReceiver);
			}
			catch(IllegalArgumentException ex) {
				YAdLog.w("yadsdk_log", "YConfigurationManager: Notification receiver is not registered...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		if (mConfigReadyReceivers != null){
			mConfigReadyReceivers.clear();
			mConfigReadyReceivers = null;
		}

		if(mRefreshTask != null && mUiHandler != null) {
			mUiHandler.removeCallbacks(mRefreshTask);
		}
		if(mExecutor != null) {
			// shutdownNow interrupts a running fetch, which then stops before persisting or
			// changing state. The next fetchConfiguration creates a new executor.
			mExecutor.shutdownNow();
		}

		//Clean-up of objects not required
		mExecutor = null;
		mUiHandler = null;
		mRefreshTask = null;
		mIsWaitingForNetwork = Boolean.FALSE;
		mIsWaitingForPhoneUnlock = Boolean.FALSE;
		// Back to NOT_INITIALIZED so initialize can run again. mConfiguration and mYAppId are
		// kept, so getConfigurationValue still returns the last values after shutdown.
		mInitializationState = configManagerState.NOT_INITIALIZED;
		mNotificationReceiver = null;
		mApplicationContext = null;
	}

	protected SharedPreferences getPersistedObject() {
		// Needs mApplicationContext, so this is only usable between initialize and shutdown.
		return mApplicationContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Used to determine if a persisted copy exists which is usable
	 * @return True if a version of the settings file can be found in persistent storage else false
	 */
	protected synchronized boolean isPersistedConfigurationAvailable() {
		SharedPreferences store = getPersistedObject();
		return (store != null && store.getBoolean(SHARED_PREFS_PERSISTED_KEY, Boolean.FALSE));
	}

	/**
	 * Loads the persisted configuration into memory and schedules a refresh
	 */
	protected synchronized void readPersistedConfiguration() {
		SharedPreferences store = getPersistedObject();
		// getAll also returns the Long timestamp and the Boolean flag written by
		// persistConfigurations, and startRefreshTimer reads the timestamp from this map. Asking
		// getConfigurationValue for either key fails on its String cast.
		mConfiguration = store.getAll();
		startRefreshTimer(Boolean.FALSE);
 	}

	/**
	 * Persist the configurations so that it can be reused next time without network access
	 */
	protected synchronized void persistConfigurations() {
		SharedPreferences store = getPersistedObject();
		if (store == null) {
			YAdLog.w("yadsdk_log", "YConfigurationManager: Something's terribly wrong with persisting the configurations. Can't proceed with that!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		else
		{
			SharedPreferences.Editor editor = store.edit();
			if(editor != null){
				String val = "";
				for(String key: mConfiguration.keySet())
				{
					val = (String) mConfiguration.get(key);
					editor.putString(key, val);
				}
				editor.putLong(SHARED_PREFS_TIME_KEY, System.currentTimeMillis());
				// Written in the same commit as the values, so the flag never marks a store that
				// lacks them.
				editor.putBoolean(SHARED_PREFS_PERSISTED_KEY, Boolean.TRUE);
				editor.commit();
			}
			else {
				YAdLog.w("yadsdk_log", "YConfigurationManager: Not able to get Shared Preferences editor...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			// If the fetched map has no updatedOn entry, the next refresh waits the full interval.
			startRefreshTimer(Boolean.FALSE);
		}
	}

	/**
	 * Starts the internal timer responsible for fetching the configuration after specified amount of time has elapsed
	 * @param fetchFailed Whether the fetch has just failed or not
	 */
	protected synchronized void startRefreshTimer(boolean fetchFailed) {

		if(mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper()); //The main UI thread - used by the timer
		}
		long updateTime = 0;
		if(mConfiguration == null || mConfiguration.get(SHARED_PREFS_TIME_KEY) == null || fetchFailed) {

			//Ideally this would mean that this is the first time that the SDK is initialized. A persisted config from a previous runtime doesn't exist
			YAdLog.v("yadsdk_log", "YConfigurationManager: First time persistence. So, post a default refresh interval task...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			updateTime = CONFIGURATION_UPDATE_INTERVAL;
		}
		else
		{
			//A previous persistence exists. So, post a refresh task with appropriate delay
			long lastUpdatedTime = (Long) mConfiguration.get(SHARED_PREFS_TIME_KEY);
			long currentTime = System.currentTimeMillis();
			// Worked example with the default 14400000 ms interval: a copy persisted 1 hour ago
			// gives diff 3600000 and a delay of 10800000 ms (3 hours). One persisted 5 hours ago
			// exceeds the interval and refreshes at once. If the clock moved back since
			// persisting, diff is negative and the delay is longer than the interval.
			long diff = currentTime - lastUpdatedTime;
			if(diff > CONFIGURATION_UPDATE_INTERVAL) {
				YAdLog.v("yadsdk_log", "YConfigurationManager: The persisted configuration is stale! Will post a task for immediate refresh", Constants.LogSensitivity.YAHOO_SENSITIVE);
				updateTime = 0;
			}
			else
			{
				updateTime = CONFIGURATION_UPDATE_INTERVAL - diff;
				YAdLog.v("yadsdk_log", "YConfigurationManager: The persisted configuration is still usable! " +
						"Will post a task for refresh after " + updateTime + " milliseconds!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		// Only one refresh is ever pending; each call reschedules rather than adds.
		if(mRefreshTask != null) {
			mUiHandler.removeCallbacks(mRefreshTask); //Removing any currently scheduled run for this runnable
		}
		mRefreshTask = new Runnable() {
			@Override
			public void run() {
				fetchConfiguration();
			}
		};
		// Posted to the main looper, but the runnable only submits to the executor, so no network
		// work runs on the UI thread.
		mUiHandler.postDelayed(mRefreshTask, updateTime);
	}

	/**
	 * Adds a Configuration Ready Receiver to the list
	 * @param receiver Receivers which implement {@link ConfigurationReadyReceiver} for notification
	 */
	protected synchronized void addReceiver(ConfigurationReadyReceiver receiver) {

		if (mConfigReadyReceivers == null){
			mConfigReadyReceivers = new LinkedList<ConfigurationReadyReceiver>();
		}
		if (receiver != null) {
			mConfigReadyReceivers.add(receiver);
		}
	}

	/**
	 * This is a wrapper function to take care of all the exceptions possible with Executor classes
	 */
	protected synchronized void fetchConfiguration() {

		if(mExecutor == null) {
			// One worker thread, so fetches run one at a time in submission order and overlapping
			// triggers never fetch in parallel.
			mExecutor = Executors.newFixedThreadPool(1,new YAdSDKThreadFactory("YConfigurationManagerThreadPool"));
		}
		try {
			mExecutor.submit(new FetchConfigRunnable());
		}
		catch(RejectedExecutionException e) {
			YAdLog.e("yadsdk_log", "YConfigurationManager: Unable to submit config fetch task!!! " + e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		catch(NullPointerException e) {
			YAdLog.e("yadsdk_log", "YConfigurationManager: Null task passed to fetch config!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		catch(Exception e) {
			YAdLog.e("yadsdk_log", "YConfigurationManager: Some problem occured while submitting config fetch task!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * Runs fetchConfig on the executor thread without holding the manager's lock.
	 */
	class FetchConfigRunnable implements Runnable {
		@Override
		public void run() {
			fetchConfig();
		}
	}

	/**
	 * This function gets invoked when it is a good time to fetch the configuration
	 * from our servers and update the values now.
	 */
	protected void fetchConfig() {

		//Before getting the configuration, check if there is a phone/network that can receive this info
		if (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext)) {
			YAdLog.i("yadsdk_log", "YConfigurationManager: Not fetching anything because of no network. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// No timer is armed here. The next attempt comes only from the connectivity callback,
			// and initialization stays pending until then.
			mIsWaitingForNetwork = Boolean.TRUE;
		}
		else if(mNotificationReceiver.isPhoneLocked()) {
			YAdLog.i("yadsdk_log", "YConfigurationManager: Not fetching anything because phone is locked. Will retry once phone is unlocked...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsWaitingForPhoneUnlock = Boolean.TRUE;
		}
		else {

			//First get the MRAID.js file
			URI configurationUrl = null;
			try {
				configurationUrl = new URI("https", CONFIGURATION_HOST, CONFIGURATION_ROOT + CONFIGURATION_OS + "/" + "1.9.0.1" + "/" + CONFIGURATION_MRAID_FILE, null, null);
				YAdLog.v("yadsdk_log", "YConfigurationManager: Hitting the url " + configurationUrl.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			catch (URISyntaxException e) {
				YAdLog.w("yadsdk_log", "YConfigurationManager: Unable to construct the URI for getting MRAID javascript!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
			// The MRAID result is ignored, so its failure never stops the settings fetch.
			fetchAndStoreMraidFile(configurationUrl);

			//Get the XML settings for all the configurations
			try {
				// The multi-argument URI constructor quotes characters that are illegal in a path,
				// so mYAppId is embedded as given.
				configurationUrl = new URI("https", CONFIGURATION_HOST , CONFIGURATION_ROOT + CONFIGURATION_VERSION + CONFIGURATION_OS + "/" + mYAppId + "/" + "Settings.xml", null, null);
				YAdLog.v("yadsdk_log", "YConfigurationManager: Hitting the url " + configurationUrl.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			catch (URISyntaxException e) {
				YAdLog.e("yadsdk_log", "YConfigurationManager: Unable to construct the URI for getting global configurations!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				completeInitialization(Boolean.FALSE);
				return;
			}
			if (queryUrlAndParseResponse(configurationUrl)){

				// shutdownNow interrupts this thread. Checking here keeps a fetch that outlived
				// shutdown from writing the store or changing the state.
				if(!Thread.currentThread().isInterrupted()) {
					persistConfigurations();
					completeInitialization(Boolean.TRUE);
				}
				else {
					YAdLog.w("yadsdk_log", "YConfigurationManager: The fetcher thread is interrupted by a shutdown while fetching configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					return;
				}
			}
			else {
				// If the network dropped during the fetch, the state stays INITIALIZING and the
				// receivers stay queued until the connectivity callback resubmits. Only a failure
				// with the network still up arms the retry timer and reports false.
				if(!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext)) {
					YAdLog.i("yadsdk_log", "YConfigurationManager: Unable to fetch the configuration instance right now because of network unavailability. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					mIsWaitingForNetwork = Boolean.TRUE;
				}
				else {
					startRefreshTimer(Boolean.TRUE);
					completeInitialization(Boolean.FALSE);
				}
			}
		}
	}

	/**
	 * Creates a local file on the application's internal storage with the MRAID file that we should be dealing with
	 * @param uri The location to download the MRAID file from
	 * @return Returns true if the file was successfully created, otherwise returns false
	 */
	protected boolean fetchAndStoreMraidFile(URI uri){

		String response = fetchResponseFromURI(uri);
		boolean valid = Boolean.FALSE;
		if (response == null) {
			YAdLog.i("yadsdk_log","YConfigurationManager: Unable to get the MRAID file from the configuration URL even after retries!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		else
		{
			FileOutputStream fis = null;
			try {
				fis = mApplicationContext.openFileOutput(MRAID_FILE, 0);
				fis.write(response.getBytes());
				fis.close();
				valid = Boolean.TRUE;
			} catch (FileNotFoundException e) {
				YAdLog.e("yadsdk_log","YConfigurationManager: FileNotFoundException while opening the MRAID file!" + e.getMessage(),  Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			} catch (IOException e) {
				YAdLog.e("yadsdk_log","YConfigurationManager: IOException while opening the MRAID file!" + e.getMessage(),  Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			} catch (Exception e) {
				YAdLog.e("yadsdk_log","YConfigurationManager: Exception while storing the MRAID file!" + e.getMessage(),  Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						YAdLog.e("yadsdk_log","YConfigurationManager: IOException while closing the MRAID file!" + e.getMessage(),  Constants.LogSensitivity.YAHOO_SENSITIVE, e);
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Fetches the response from a particular URL and returns it as string
	 * @param uri Can be used to get all the information required
	 * @return All the details as a string, else null
	 */
	protected String fetchResponseFromURI(URI uri) {

		String response = null;
		// Counts attempts, not retries: at most 2 requests, and the second is made only if the
		// network is still reported up after the first one fails.
		int numberOfRetriesAllowed = 0;
		if (mHttpHandler == null) {
			mHttpHandler = new YAdSDKHTTPHandler();
		}
		//Try to fetch it a number of times and try giving up if you get the same failure too many times in a row.
		do {
			response = mHttpHandler.fetchResponseFromURL(uri, null, null, null, mApplicationContext, Boolean.FALSE);
			numberOfRetriesAllowed++;
		} while(response == null && numberOfRetriesAllowed < 2
				&& mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext));
		return response;
	}

	/**
	 * MRAID file if present is already downloaded by this point of time
	 * This method is responsible for starting the URL connection, get a response, parse it and set the configuration object
	 * @return Returns true if configuration was successfully fetched, otherwise returns false 
	 */
	protected boolean queryUrlAndParseResponse(URI uri) {

		String response = fetchResponseFromURI(uri);
		boolean valid = Boolean.FALSE;
		if (response == null) {
			YAdLog.i("yadsdk_log","YConfigurationManager: Unable to get the valid response from the configuration URL even after retries!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		else{
			YSimpleDOMParser parser = new YSimpleDOMParser();
			parser.parse(response);
			// The map is replaced only on a valid parse, so a bad response keeps the previous
			// values readable.
			if (parser.isConfigurationValid()){
				mConfiguration = parser.getConfiguration();
				YAdLog.i("yadsdk_log","YConfigurationManager: Got the updated configuration!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				valid = Boolean.TRUE;
			}
			else {
				YAdLog.i("yadsdk_log","YConfigurationManager: Unable to get the updated configuration!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return valid;
	}

	/**
	 * Notifies all the possible recievers when we're done initializing the configuration manager
	 * @param status Can help notify others when it is done
	 */
	protected synchronized void completeInitialization(boolean status)
	{
		// Receivers are notified before the interrupt check, so they hear the result even when a
		// shutdown interrupted the fetcher. On the fetch path this runs on the executor thread,
		// not the caller's.
		notifyConfigReadyReceivers(status);
		if(!Thread.currentThread().isInterrupted()) // Skip the state update if a shutdown interrupted the fetcher thread
		{
			if (mConfigReadyReceivers != null) {
				mConfigReadyReceivers.clear();
				mConfigReadyReceivers = null; // Now that all the receivers have been notified, DS handle is removed
			}
			if(status) {
				mInitializationState = configManagerState.INITIALIZED;
			}
			else if (mInitializationState != configManagerState.INITIALIZED) {
				// A failed periodic refresh keeps the configuration already loaded, and so its
				// INITIALIZED state. Otherwise INVALID makes later initialize calls return false
				// without queuing or notifying their receiver. Only shutdown, or a later successful
				// run of the already armed retry timer, leaves this state.
				mInitializationState = configManagerState.INVALID;
			}
		}
		else
		{
			YAdLog.w("yadsdk_log", "YConfigurationManager: The fetcher thread is interrupted by a shutdown while persisting configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	/**
	 * This function is used to notify all the entities that have registered for config manager's initialization
	 * Status here refers to the result of the initialization.
	 * @param status True if status was fetched correctly else False
	 */
	protected void notifyConfigReadyReceivers(boolean status) {

		if(mConfigReadyReceivers == null) {
			YAdLog.d("yadsdk_log", "YConfigurationManager: There's nobody listening to the configuration manager!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		else {
			for(ConfigurationReadyReceiver receiver: mConfigReadyReceivers) {

				try{
					// Each call is guarded so one failing receiver does not stop the others from
					// being notified.
					receiver.onConfigurationManagerInitialized(status);
				}
				catch(Exception e)
				{
					YAdLog.d("yadsdk_log", "YConfigurationManager: The listener doesn't exist anymore!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}
		}
	}

	//Intentionally not implemented because this class is a singleton
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone throws CloneNotSupportedException since this class is not Cloneable; the
		// explicit throw also covers subclasses that are.
		super.clone();
		throw new CloneNotSupportedException();
	}
}
