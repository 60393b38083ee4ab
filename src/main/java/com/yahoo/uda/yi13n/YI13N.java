package com.yahoo.uda.yi13n;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;

/**
 * Singleton class.  Please call YI13N.getInstance() to obtain reference.
 * Clients of this library should expect uncaught exceptions at any time so
 * don't forget to protect your code accordingly for errors.
 */
public final class YI13N {
	public static final String TAG = "YI13N";
	/**
	 * Created lazily by getInstance().
	 */
	private static YI13N _instance = null;
	/**
	 * SQLiteEventBuffer's constructor reads this directly, so it must be set before that buffer is
	 * built.
	 */
	public Context parentActivity = null;
	private EventBuffer buffer = null;
	private Properties config = null;
	private YQLProxy yqlProxy = null;
	private TelephonyManager telephonyManager = null;
	private HashMap<String, String> cookieJar = null;
	/**
	 * Makes a second start() throw; reset() clears it, so start() can be called again after
	 * shutdown().
	 */
	private boolean startCalled = false;
	/**
	 * The background loop checks this before each iteration; shutdown() sets it false to end the
	 * loop.
	 */
	private boolean bgThreadShouldRun = false;
	/**
	 * The background thread most recently started; an older thread ends its loop once it is
	 * replaced.
	 */
	private volatile Thread bgThread = null;

	// events
	private static final String EVENT_BACKGROUND = "app.state.enterbackground";
	private static final String EVENT_FOREGROUND = "app.state.enterforeground";
	private static final String EVENT_TERMINATE = "app.state.terminate";

	// configuration options and values
	public static final String DEV_MODE = "devmode";
	public static final String YWA_PROJECT_ID = "ywaprjid";
	public static final String APP_NAME = "appname";
	public static final String APP_LEVEL_SPACEID = "appspid";
	public static final String APP_VERSION = "appvers";
	public static final String FLUSH_FREQUENCY = "flushfreq";
	public static final String LIB_LOG_OUTPUT = "liblogout";
	public static final String COMPRESS_DATA = "compress";
	public static final String COMPRESSION_LEVEL = "complev";
	public static final String SQLITE_MAX_EVENTS = "sqlite_max_evs";
	public static final String MEMORYBUFFER_MAX_BYTES = "membuf_max_bytes";
	public static final String OVERRIDABLE_TIMESTAMP = "_______ts";
	public static final String ENABLE_BACKGROUND_THREAD = "enbgthread";

	/**
	 * Various possible dev modes YI13N accepts as a property
	 * 
	 * @value debug
	 * @value prod
	 * @value staging
	 */
	public enum DevMode {
		/**
		 * toString gives the lowercase names used as property values.
		 */
		DEBUG, PROD, STAGING;

		/**
		 * String representation of the enum
		 * 
		 * @return { debug | prod | staging }
		 */
		public String toString() {
			String retVal = "";
			switch (this) {
			case DEBUG:
				retVal = "debug";
				break;
			case PROD:
				retVal = "prod";
				break;
			case STAGING:
				retVal = "staging";
				break;
			}
			return retVal;
		}
	};

	/**
	 * Library output values
	 * 
	 * @value OFF turn off library logging
	 * @value ON turn on library logging
	 */
	public enum LibLogSetting {
		OFF, ON;

		/**
		 * String representation of the enum
		 * 
		 * @return { off | on }
		 */
		public String toString() {
			String retVal = "";
			switch (this) {
			case OFF:
				retVal = "off";
				break;
			case ON:
				retVal = "on";
				break;
			}
			return retVal;
		}
	};

	/**
	 * Internal configuration values; not meant for users to mess with
	 * 
	 * @value COMPRESSION_DEFAULT default compression level.
	 * @value COMPRESSION_BEST best compression
	 * @value COMPRESSION_FAST quick compression
	 */
	public class ConfigValues {
		public static final String COMPRESSION_DEFAULT = "comp_def";
		public static final String COMPRESSION_BEST = "comp_best";
		public static final String COMPRESSION_FAST = "comp_fast";
	}

	/**
	 * @value INMEMORY event data is kept in memory
	 * @value SQLITE event data is kept in SQLite DB
	 * @value LOGFILE event data is kept in a log file (not supported)
	 */
	public enum BufferType {
		INMEMORY, SQLITE, LOGFILE
	};

	/**
	 * Levels for event priority
	 * 
	 * @value INTERNAL indicates an event that is for internal YI13N usage
	 * @value ERROR for any errors detected
	 * @value WARN for any warnings you want to send to YQL
	 * @value INFO for any information YQL should view
	 * @value DEBUG for any debug information you want YQL to see
	 * @value TRACE
	 */
	public enum EventPriority {
		/**
		 * Ordinals are stored in the SQLite LOGLEVEL column, so reordering or inserting values
		 * changes the meaning of buffered rows.
		 */
		INTERNAL, ERROR, WARN, INFO, DEBUG, TRACE
	};

	/**
	 * Empty private constructor; reinforce singleton pattern
	 */
	private YI13N() {
		super();
	}

	/**
	 * override default clone method to prevent copying our instance;
	 * reinforcing singleton pattern
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException(); // do not allow copying of
												// singleton.
	}

	/**
	 * Utilize lazy loading/instantiation of static var
	 * 
	 * @return Current or newly created instance of the singleton
	 */
	public static synchronized YI13N getInstance() {
		// The method is synchronized so concurrent first calls cannot create two instances.
		if (_instance == null) {
			_instance = new YI13N();
		}
		return _instance;
	}

	/**
	 * Check current connectivity to determine whether logs should be flushed
	 * 
	 * @return boolean
	 */
	private boolean okToFlush() {
		// Any connected network is enough; Wi-Fi is not required.
		return hasConnectivity();
	}

	/**
	 * Return a string value of the given config key
	 * 
	 * @param key
	 *            constant defined as instance constant
	 * @return value for the specified config key
	 */
	public String getConfigValue(String key) {
		// config is null until start() runs, so calling this earlier throws NullPointerException.
		return config.getProperty(key);
	}

	/**
	 * Flush current data to YQL(Yahoo! Query Language) which will process ULTs
	 *
	 * @return void
	 */
	public synchronized void flush() {
		if (okToFlush()) {
			JSONArray rows = new JSONArray();
			// prepareToFlush removes the rows from the buffer as it fills the array. An empty
			// batch is not sent.
			buffer.prepareToFlush(rows, 3000);

			InternalLogger.log("got " + rows.length() + " rows to flush");
			if (rows.length() != 0) {
				yqlProxy.sendToYQL(rows);
			}
		}
	}

	/**
	 * Start YI13N; provide user configuration and other internal configuration
	 * options
	 * 
	 * @param bufferType
	 *            type of buffer YI13N will use. <br>
	 *            InMemoryEventBuffer (use by specifying BufferType.INMEMORY as param to 'start()')<br>
	 *            SQLiteEventBuffer (use by specifying BufferType.SQLITE) <br>
	 *            LOGFILE (not supported)
	 * @param config
	 *            parameters the client wants to configure; a numeric spaceid
	 *            must be set with APP_LEVEL_SPACEID; see other config options
	 *            for details on usage and default setting
	 * @param activity
	 *            a reference to the parent activity utilizing YI13N (required)
	 * @return true or false indicating start was successful or failed
	 * @throws InvalidConfigurationException
	 *             when start() was already called, the LOGFILE buffer type is
	 *             requested, the activity is null or the spaceid is not a number
	 */
	public synchronized boolean start(BufferType bufferType, Properties config,
			Context activity) throws InvalidConfigurationException {

		// This stays true until shutdown() resets it.
		if (startCalled) {
			throw new InvalidConfigurationException(
					"The YI13N instance already had the start() method called on it.");
		}

		// use default properties if no config options specified by client
		this.config = (config != null ? config : new Properties());
		// This must come before the switch, because the SQLite buffer's constructor reads
		// parentActivity.
		parentActivity = activity;
		cookieJar = new HashMap<String, String>();

		// construct a buffer of the type specified
		switch (bufferType) {
		case INMEMORY:
			buffer = new InMemoryEventBuffer();
			break;

		case SQLITE:
			// If SQLITE_MAX_EVENTS is not set, the buffer keeps at most 256 events before flushing
			// or trimming.
			int maxRows = ULTUtils.getIntFromProps(SQLITE_MAX_EVENTS, this.config,
					256);
			buffer = new SQLiteEventBuffer(maxRows);
			break;

		case LOGFILE:
			throw new InvalidConfigurationException(
					"LOGFILE bufferType is not supported in this release.");
		default:
			// Only reached for an enum value not listed above; a null bufferType throws
			// NullPointerException at the switch instead.
			System.err.println("Erroneous buffer type!!!");
			return false;
		}

		if (activity == null) {
			throw new InvalidConfigurationException(
					"YI13N requires a valid Activity for retrieving device information.");
		}

		// make sure spaceid in some form exists
		String app_spaceid = this.config.getProperty(APP_LEVEL_SPACEID);
		// The log methods without a spaceid call Integer.parseInt on this value, so it is checked
		// here once.
		if (ULTUtils.isNumber(app_spaceid) == false) {
			throw new InvalidConfigurationException(
					"YI13N requires a valid spaceid.  Set this using APP_LEVEL_SPACEID.");
		}

		// enable log file output if config option set
		String loglevel = config.getProperty(LIB_LOG_OUTPUT);
		if (loglevel != null) {
			InternalLogger.setLogLevel(loglevel);
		}

		// get the telephony manager from the parent activity
		telephonyManager = (TelephonyManager) parentActivity.getSystemService(Context.TELEPHONY_SERVICE);

		// setup proxy to send data to YQL
		yqlProxy = YQLProxy.getInstance();

		// setup background thread to perform flush() periodically
		boolean enbgthread = ULTUtils.getBooleanFromProps(
				ENABLE_BACKGROUND_THREAD, config, true);
		if (enbgthread) {
			// set the flag before the thread starts so its loop does not exit at once
			bgThreadShouldRun = true;
			// The thread is started only when ENABLE_BACKGROUND_THREAD is true, which is the
			// default.
			startBackgroundThread();
		}

		// Set last, so a start() that throws leaves this false and can be retried, though fields
		// set earlier keep their new values.
		startCalled = true;
		return true;
	}

	/**
	 * Start the background thread to execute flush()
	 */
	private void startBackgroundThread() {
		// The flush period is in seconds with a floor of 30; a configured 10 becomes 30, while 60
		// stays 60.
		int sleep = ULTUtils.getIntFromProps(FLUSH_FREQUENCY, config, 30);
		if (sleep < 30) {
			sleep = 30;
		}
		final int sleeptime_final = sleep;
		InternalLogger.log("freq: " + sleep);

		// flush() synchronizes on this same singleton, so background flushes serialize with
		// basicLog and shutdown.
		final YI13N n = YI13N.this;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (bgThreadShouldRun && Thread.currentThread() == bgThread) {
					InternalLogger.log("in background thread");
					try {
						// The thread sleeps before flushing, so the first flush comes one full
						// period after start; for example, 30 seconds becomes 30000 ms.
						Thread.sleep(sleeptime_final * 1000);
						n.flush();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		bgThread = t;
		t.start();
	}


	/**
	 * Shutdown the singleton YI13N completely; most values are cleared
	 */
	public synchronized void shutdown() {
		InternalLogger.log("***** SHUTDOWN CALLED?");
		// The thread checks this flag only between iterations, so a thread that is already
		// sleeping may still call flush once more.
		bgThreadShouldRun = false;
		if (buffer != null) {
			// The buffer is cleaned up before reset() drops the reference to it.
			buffer.cleanup();
		}

		reset();
	}

	/**
	 * Reset the state of the singleton rather than destroying it; internal use only
	 */
	private void reset() {
		// Only the start flag, the buffer and the cookies are cleared; config, parentActivity and
		// the proxy keep their values.
		startCalled = false;
		buffer = null;
		if (cookieJar != null) {
			cookieJar.clear();
		}
	}
	
	/**
	 * Set cookie jar starting values.
	 * @param jar HashMap of values to use
	 */
	public void setCookieJar(HashMap<String, String> jar) {
	    // A null jar is ignored and the current contents are kept. Contents are replaced in place,
	    // so a map obtained earlier from getCookieJar sees the new values.
	    if (jar != null) {
	        cookieJar.clear();
	        cookieJar.putAll(jar);
	    }
	}

	/**
	 * Returns the cookie jar
	 * 
	 * @return HashMap<String, String> cookie jar
	 */
	protected HashMap<String, String> getCookieJar() {
		// Returns the live map, so changes made by callers affect the jar.
		return cookieJar;
	}

	/**
	 * Checks whether there is any connectivity for the current app
	 * 
	 * @return boolean
	 */
	private boolean hasConnectivity() {
		ConnectivityManager conManager = (ConnectivityManager) (parentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		boolean hascon = false;
		if (conManager != null) {
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			// Both no active network and a disconnected one count as no connectivity.
			if (netInfo != null && netInfo.isConnected()) {
				hascon = true;
			}
		}
		return hascon;
	}

	/**
	 * checks whether the active network is a connected wifi network
	 * 
	 * @return boolean
	 */
	private boolean hasWifi() {
		ConnectivityManager conManager = (ConnectivityManager) (parentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		boolean hasWifi = false;
		if (conManager != null) {
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			// True only when the active network is Wi-Fi and connected; a connected mobile network
			// gives false.
			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				hasWifi = netInfo.isConnected();
			}
		}
		return hasWifi;
	}

	/**
	 * Add information about device orientation to any given ULT
	 * 
	 * @param ult
	 *            reference to a created ULT; job to add orientation
	 *            (landscape/portrait)
	 */
	private void addOrientation(ULTContext ult) {
		int orientation = parentActivity.getResources().getConfiguration().orientation;
		// Codes: portrait 0, landscape 1, square 2, and any other value stays 9.
		String orient_str = "9"; // unknown

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			orient_str = "0";
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			orient_str = "1";
			break;
		case Configuration.ORIENTATION_SQUARE:
			orient_str = "2";
			break;
		}

		ult.pp.addPair("_do", orient_str);
	}

	/**
	 * Build a ULT, add it to the buffer and flush or trim the buffer when
	 * needed; users really shouldn't see this
	 * 
	 * @param type
	 *            type of the event
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param eventName
	 *            name of the event (can be null)
	 * @param pri
	 *            priority of the event
	 * @param pp
	 *            pageparams object (can be null)
	 * @param lv
	 *            linkviews object (can be null)
	 * @param ci
	 *            clickinfo object (can be null)
	 */
	private synchronized void basicLog(Event.EventType type, int spaceid,
			String eventName, EventPriority pri, PageParams pp, LinkViews lv,
			ClickInfo ci) {
		ULTContext ult = new ULTContext(pp, lv, ci);
		// "_E" is added only for a non-empty name; pageviews and clicks pass null and so carry no
		// "_E".
		if (eventName != null && eventName.length() > 0) {
			ult.pp.addPair("_E", eventName);

		}
		// 1 for connectivity, 0 for not
		ult.pp.addPair("_o", hasConnectivity() ? "1" : "0");
		addOrientation(ult);

		// add Event
		Event e = new Event(type, spaceid, pri, ult);
		buffer.addEvent(e);
		// Once the buffer is over its limit, it is flushed when online and otherwise trimmed back
		// to the limit by dropping the oldest events. For example, with SQLite and a maximum of
		// 256, the 257th event triggers this step.
		if (buffer.needsToFlush()) {
			// flush() checks connectivity again through okToFlush.
			if (hasConnectivity()) {
				flush();
			}
			else {
				buffer.trim();
			}
		}
	}

	/**
	 * Creates and logs an event_foreground ULT
	 */
	public void logEventForeground() {
		// Uses the app-level spaceid that start() checked with isNumber.
		basicLog(Event.EventType.EVENT, Integer.parseInt(config
				.getProperty(APP_LEVEL_SPACEID)), EVENT_FOREGROUND,
				EventPriority.INFO, null, null, null);
	}

	/**
	 * Creates and logs an event_background ULT
	 */
	public void logEventBackground() {
		basicLog(Event.EventType.EVENT, Integer.parseInt(config
				.getProperty(APP_LEVEL_SPACEID)), EVENT_BACKGROUND,
				EventPriority.INFO, null, null, null);
	}

	/**
	 * Creates and logs an event_terminate ULT
	 */
	public void logEventTerminate() {
		basicLog(Event.EventType.EVENT, Integer.parseInt(config
				.getProperty(APP_LEVEL_SPACEID)), EVENT_TERMINATE,
				EventPriority.INFO, null, null, null);
	}

	/**
	 * Creates and logs an event_foreground ULT
	 * 
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 */
	public void logEventForeground(PageParams pageParams) {
		basicLog(Event.EventType.EVENT, Integer.parseInt(config
				.getProperty(APP_LEVEL_SPACEID)), EVENT_FOREGROUND,
				EventPriority.INFO, pageParams, null, null);
	}

	/**
	 * Creates and logs an event_background ULT
	 * 
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 */
	public void logEventBackground(PageParams pageParams) {
		basicLog(Event.EventType.EVENT, Integer.parseInt(config
				.getProperty(APP_LEVEL_SPACEID)), EVENT_BACKGROUND,
				EventPriority.INFO, pageParams, null, null);
	}

	/**
	 * Creates and logs an event_terminate ULT
	 * 
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 */
	public void logEventTerminate(PageParams pageParams) {
		basicLog(Event.EventType.EVENT, Integer.parseInt(config
				.getProperty(APP_LEVEL_SPACEID)), EVENT_TERMINATE,
				EventPriority.INFO, pageParams, null, null);
	}

	/**
	 * Creates and logs a pageview ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 */
	public void logPageview(int spaceid, PageParams pageParams) {
		basicLog(Event.EventType.PAGEVIEW, spaceid, null, EventPriority.INFO,
				pageParams, null, null);
	}

	/**
	 * Creates and logs a pageview ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 * @param priority
	 *            one of EventPriority values: Internal, Error, Warn, Info,
	 *            Debug, TRACE
	 */
	public void logPageview(int spaceid, PageParams pageParams,
			EventPriority priority) {
		basicLog(Event.EventType.PAGEVIEW, spaceid, null, priority, pageParams,
				null, null);
	}

	/**
	 * Creates and logs a pageview ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 * @param linkViews
	 *            a LinkViews object holding linkpos visible KV pairs
	 */
	public void logPageview(int spaceid, PageParams pageParams, LinkViews linkViews) {
		basicLog(Event.EventType.PAGEVIEW, spaceid, null, EventPriority.INFO,
				pageParams, linkViews, null);
	}

	/**
	 * Creates and logs a pageview ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 * @param priority
	 *            one of EventPriority values: Internal, Error, Warn, Info,
	 *            Debug, TRACE
	 * @param linkViews
	 *            a LinkViews object holding linkpos visible KV pairs
	 */
	public void logPageview(int spaceid, PageParams pageParams,
			EventPriority priority, LinkViews linkViews) {
		basicLog(Event.EventType.PAGEVIEW, spaceid, null, priority, pageParams,
				linkViews, null);
	}

	/**
	 * Creates and logs a generic event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param eventName
	 *            name of event
	 */
	public void logEvent(int spaceid, String eventName) {
		basicLog(Event.EventType.EVENT, spaceid, eventName, EventPriority.INFO,
				null, null, null);
	}

	/**
	 * Creates and logs a generic event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param eventName
	 *            name of event
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 */
	public void logEvent(int spaceid, String eventName, PageParams pageParams) {
		basicLog(Event.EventType.EVENT, spaceid, eventName, EventPriority.INFO,
				pageParams, null, null);
	}

	/**
	 * Creates and logs a generic event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param eventName
	 *            name of event
	 * @param priority
	 *            one of EventPriority values: Internal, Error, Warn, Info,
	 *            Debug, TRACE
	 */
	public void logEvent(int spaceid, String eventName, EventPriority priority) {
		basicLog(Event.EventType.EVENT, spaceid, eventName, priority, null,
				null, null);
	}

	/**
	 * Creates and logs a generic event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param eventName
	 *            name of event
	 * @param priority
	 *            one of EventPriority values: Internal, Error, Warn, Info,
	 *            Debug, TRACE
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 */
	public void logEvent(int spaceid, String eventName, EventPriority priority,
			PageParams pageParams) {
		basicLog(Event.EventType.EVENT, spaceid, eventName, priority,
				pageParams, null, null);
	}

	/**
	 * 
	 * Creates and logs a click event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 * @param priority
	 *            one of EventPriority values: Internal, Error, Warn, Info,
	 *            Debug, TRACE
	 */
	public void logClick(int spaceid, PageParams pageParams,
			EventPriority priority) {
		basicLog(Event.EventType.CLICK, spaceid, null, priority, pageParams,
				null, null);
	}

	/**
	 * Creates and logs a click event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 * @param clickInfo
	 *            a ClickInfo object holding clickinfo KV pairs
	 */
	public void logClick(int spaceid, PageParams pageParams, ClickInfo clickInfo) {
		basicLog(Event.EventType.CLICK, spaceid, null, EventPriority.INFO,
				pageParams, null, clickInfo);
	}

	/**
	 * 
	 * Creates and logs a click event ULT
	 * 
	 * @param spaceid
	 *            spaceid representing log (can be unique to the batch)
	 * @param pageParams
	 *            a PageParams object holding page parameter KV pairs
	 * @param clickInfo
	 *            a ClickInfo object holding clickinfo KV pairs
	 * @param priority
	 *            one of EventPriority values: Internal, Error, Warn, Info,
	 *            Debug, TRACE
	 */
	public void logClick(int spaceid, PageParams pageParams,
			ClickInfo clickInfo, EventPriority priority) {
		basicLog(Event.EventType.CLICK, spaceid, null, priority, pageParams,
				null, clickInfo);
	}
	
	/**
	 * Sets a batch param that will be added to logged pages
	 * @param key
	 * @param value
	 */
	public void setBatchParam(String key, String value) {
		YQLProxy.setBatchParam(key, value);
	}
	
	/**
	 * Sets a batch param that will be added to logged pages
	 * @param key
	 * @param value
	 */
	public void setBatchParam(String key, Integer value) {
		YQLProxy.setBatchParam(key, value);
	}
	
	/**
	 * Sets the "prop" batch param to the given property id
	 * @param propertyId
	 */
	public void setOneTrackProperty(int propertyId) {
		// The property id is boxed so the Integer overload of setBatchParam is used.
		YQLProxy.setBatchParam("prop", Integer.valueOf(propertyId));
	}
}
