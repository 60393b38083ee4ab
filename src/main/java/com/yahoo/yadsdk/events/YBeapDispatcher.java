/*
 * Builds one tracking URL per event and fetches it over HTTP on the single background thread that
 * YDispatcher supplies. sendEvent initializes the singleton when needed, stores the event as the
 * current one and queues a delivery. deliverEventAndAcknowledge then builds a parenthesised
 * key-value payload from configuration, device values and the event's pairs, Base64-encodes it,
 * appends it to the configured host and plugin path, and fetches it. A response clears the current
 * event and acknowledges it to the event manager. A null response either waits for the network or
 * schedules a delayed retry, up to a failure limit.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.Base64;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * This class creates the Beap URI using the given parameters (which represents one event), and invokes the
 * appropriate methods for dispatching them to Napmon/Beap.
 * 
 * 
 */
public class YBeapDispatcher extends YDispatcher {

	private static final String BEAP_VERSION = "bv";
	private static final String COMMA = ",";
	private static final String EQUAL_TO = "=";
	private static final String FORWARD_SLASH = "/";
	private static final String AMPERSAND = "&";
	private static final String OPEN_PARANTHESIS = "(";
	private static final String CLOSE_PARANTHESIS = ")";
	private static final String DOLLAR = "$";
	private static final String DASH = "-";
	private static final String ENCODING = "UTF-8";
	
	/**
	 * Shared by every caller; created lazily under the class lock in getInstance.
	 */
	private static YBeapDispatcher mInstance = null;

	/**
	 * Device Name.
	 */
	protected String mDeviceName = "";

	/**
	 * Android release version.
	 */
	protected String mAndroidReleaseVersion = "";

	/**
	 * App Code Version.
	 */
	protected String mAppVersionCode = "";
	
	/**
	 * Counts consecutive delivery failures that happened while the network was up; a successful
	 * response resets it to zero, and at five no further retry is scheduled.
	 */
	protected int mErrorCount = 0;

	/**
	 * Maps short event type codes to the component names written into the payload; filled once in
	 * initialize, so it stays null until initialization succeeds.
	 */
	HashMap<String, String> mEventTypeToBeapEventIdentifier = null;
	/**
	 * Maps generic event keys to payload keys; keys that map to "value" or "label" have their
	 * values Base64-encoded before they are appended.
	 */
	HashMap<String, String> mGenericToBeapKeyMapping = null;

	/**
	 * Constructs a YBeapDispatcher.
	 */
	protected YBeapDispatcher() {

	}

	/**
	 * Gets an instance of this class. If there is no instance found, this method creates the instance.
	 * 
	 * @return the singleton instance
	 */
	protected static YBeapDispatcher getInstance() {
		synchronized (YBeapDispatcher.class) {
			if (null == mInstance) {
				YAdLog.i("yadsdk_log", "No instance of YBeapDispatcher found. Creating one...", LogSensitivity.YAHOO_SENSITIVE);
				mInstance = new YBeapDispatcher();
			}
		}
		return mInstance;
	}

	/**
	 * Initialize the dispatcher.
	 */
	@Override
	protected boolean initialize(Context applicationContext, String dispatcherName) {
		// The base class returns false when the app id, device id hash or user agent is missing;
		// the maps and device values are then left unset and mIsInitialized stays false, so the
		// next sendEvent tries again.
		boolean isInitializationSuccess = super.initialize(applicationContext, dispatcherName);

		if (!isInitializationSuccess) {
			isInitializationSuccess = false;
		}

		else {
			if (null == mEventTypeToBeapEventIdentifier) {
				mEventTypeToBeapEventIdentifier = new HashMap<String, String>();
				mEventTypeToBeapEventIdentifier.put("adc", "adCall");
				mEventTypeToBeapEventIdentifier.put("ade", "adError");
				mEventTypeToBeapEventIdentifier.put("adi", "adImpression");
				mEventTypeToBeapEventIdentifier.put("adexp", "adExpand");
				mEventTypeToBeapEventIdentifier.put("adlp", "adLandingPage");
				mEventTypeToBeapEventIdentifier.put("apd", "appDownload");
				mEventTypeToBeapEventIdentifier.put("apf", "firstLaunch");
				mEventTypeToBeapEventIdentifier.put("appd", "appEvent");
			}

			if (null == mGenericToBeapKeyMapping) {
				mGenericToBeapKeyMapping = new HashMap<String, String>();
				mGenericToBeapKeyMapping.put("dts", "time");
				mGenericToBeapKeyMapping.put("srcId", "value");
				mGenericToBeapKeyMapping.put("tarId", "label");
				mGenericToBeapKeyMapping.put("adType", "type");
				mGenericToBeapKeyMapping.put("pdEvId", "seq");
			}

			// Each device value is fetched only while it is null or empty, so repeated
			// initialization after a shutdown reuses the cached values.
			if (null == mDeviceName || mDeviceName.equals("")) {
				mDeviceName = MiscUtils.getDeviceName();
			}

			if (null == mAndroidReleaseVersion || mAndroidReleaseVersion.equals("")) {
				mAndroidReleaseVersion = MiscUtils.getAndroidReleaseVersion();
			}

			if (null == mAppVersionCode || mAppVersionCode.equals("")) {
				mAppVersionCode = MiscUtils.getAppVersionCode(mApplicationContext);
			}

			// Only this subclass sets the flag, and YDispatcher.shutdown does nothing unless it is
			// set.
			mIsInitialized = true;
		}

		return isInitializationSuccess;
	}

	/**
	 * Returns the "Initial" Beap URL.
	 * 
	 * @return the Beap host and plugin, each followed by a slash
	 */
	private String getInitialBeapUrl() {
		// For example, host "h" and plugin "p" give "h/p/", to which the encoded payload and its
		// padding count are appended.
		String beapHost = this.mConfigurationManager.getConfigurationValue("NapmonBeapHost");
		String beapPlugin = this.mConfigurationManager.getConfigurationValue("NapmonBeapPlugin");

		StringBuilder initialBeapUrlBuilder = new StringBuilder();
		initialBeapUrlBuilder.append(beapHost).append(FORWARD_SLASH).append(beapPlugin).append(FORWARD_SLASH);

		return initialBeapUrlBuilder.toString();
	}

	/**
	 * Initializes the dispatcher if needed and queues the given event for dispatching.
	 */
	protected void sendEvent(Context applicationContext, YEventData dataObject) {
		// Initialization runs on the caller's thread before the event is queued, because
		// submitEventDispatchRunnable needs the executor that initialize creates.
		if (!mIsInitialized) {
			this.initialize(applicationContext, "YBeapDispatcher");
		}

		YAdLog.v("yadsdk_log", "YBeapDispatcher: Received a request for dispatching a Beap event!", LogSensitivity.YAHOO_SENSITIVE);

		// Only one event is held at a time; a new call replaces any event that has not yet been
		// delivered.
		mCurrentEvent = dataObject;
		this.submitEventDispatchRunnable(false);

	}

	/**
	 * Returns the input unchanged, with a warning logged, if UTF-8 encoding is reported as
	 * unsupported.
	 */
	private String encodeValue(String input) {
		String encodedInput = input;

		try {
			encodedInput = URLEncoder.encode(input, ENCODING);
		} catch (UnsupportedEncodingException e) {
			YAdLog.w("yadsdk_log", "YBeapDispatcher: Unable to encode the value : " + input, LogSensitivity.YAHOO_SENSITIVE, e);
		}

		return encodedInput;
	}

	@Override
	protected synchronized void deliverEventAndAcknowledge() {
		// With no current event, the waiting flag is set, so the next network-up notification only
		// queues a run that finds nothing to send.
		if (mCurrentEvent != null) {
			boolean isNetworkConnectionAvailable = this.mNotificationReceiver.isNetworkConnectionAvailableNow(this.mApplicationContext);

			// If network connection is available, then try sending the event
			// right away.
			if (isNetworkConnectionAvailable) {

				StringBuilder keyValueStringBuilder = new StringBuilder();
				String beapVersion = this.mConfigurationManager.getConfigurationValue("NapmonBeapVersion");
				keyValueStringBuilder.append(BEAP_VERSION).append(EQUAL_TO).append(beapVersion).append(AMPERSAND).append("al").append(EQUAL_TO).append(OPEN_PARANTHESIS);
				keyValueStringBuilder.append("aid").append(DOLLAR).append("napmon").append(FORWARD_SLASH).append(mAndroidReleaseVersion);
				keyValueStringBuilder.append(FORWARD_SLASH).append(mDeviceName).append(COMMA).append("dt").append(OPEN_PARANTHESIS);
				keyValueStringBuilder.append("ci").append(OPEN_PARANTHESIS);
				keyValueStringBuilder.append("pid").append(DOLLAR).append(mYAppId).append(FORWARD_SLASH).append(mAppVersionCode);
				keyValueStringBuilder.append(COMMA).append("cid").append(DOLLAR).append(mDeviceIdHash);
				keyValueStringBuilder.append(COMMA).append("cmpid").append(DOLLAR).append("1.9.0.1");
				keyValueStringBuilder.append(COMMA).append("kid").append(DOLLAR).append("1");
				keyValueStringBuilder.append(CLOSE_PARANTHESIS).append(COMMA).append("cd");
				keyValueStringBuilder.append(OPEN_PARANTHESIS);

				String eventType = mCurrentEvent.getEventType();
				// Known codes are translated, for example "adi" becomes "adImpression"; unknown
				// types are written unchanged.
				if(mEventTypeToBeapEventIdentifier.get(eventType) != null)
					eventType = mEventTypeToBeapEventIdentifier.get(eventType);
				
				keyValueStringBuilder.append("component").append(DOLLAR).append(eventType);

				HashMap<String, String> kvPairs = mCurrentEvent.getEventDataHashMap();

				String eventURLStringFinal = "";
				try {
					// Each pair is written as ",key$value" in HashMap iteration order, so the
					// order of the pairs in the payload is not fixed.
					for (String key : kvPairs.keySet()) {
						String mappedKey = mGenericToBeapKeyMapping.get(key);
						if(mappedKey == null)
							mappedKey = key;
						
						keyValueStringBuilder.append(COMMA).append(encodeValue(mappedKey)).append(DOLLAR);
						// For example, "srcId" maps to "value", so its value is Base64-encoded and
						// any '=' padding is replaced by '-'; a key such as "dts" maps to "time"
						// and its value is appended raw.
						if(mappedKey.equals("value") || mappedKey.equals("label"))
							keyValueStringBuilder.append(Base64.encode(kvPairs.get(key)).replaceAll(EQUAL_TO, DASH));
						else
							keyValueStringBuilder.append(kvPairs.get(key));
					}
					
					keyValueStringBuilder.append(CLOSE_PARANTHESIS).append(CLOSE_PARANTHESIS).append(CLOSE_PARANTHESIS);
					YAdLog.v("yadsdk_log", "YBeapDispatcher: Event URL Before Base 64 encoding:" + keyValueStringBuilder.toString(), LogSensitivity.YAHOO_SENSITIVE);
					eventURLStringFinal = Base64.encode(keyValueStringBuilder.toString());
					YAdLog.v("yadsdk_log", "YBeapDispatcher: Event URL After Base 64 encoding:" + eventURLStringFinal, LogSensitivity.YAHOO_SENSITIVE);

					short equalToCountInTheURLEnd = 0;
					// Trailing '=' padding is removed and counted; for example, "QUJD==" becomes
					// "QUJD/2", so the count of removed characters travels with the payload.
					while(eventURLStringFinal.endsWith(EQUAL_TO)){
						eventURLStringFinal = eventURLStringFinal.substring(0, eventURLStringFinal.length()-1);
						equalToCountInTheURLEnd += 1;
					}

					eventURLStringFinal = eventURLStringFinal.concat(FORWARD_SLASH).concat(Short.toString(equalToCountInTheURLEnd));
					
					
				} catch (Exception e) {
					YAdLog.e("yadsdk_log", "YBeapDispatcher: Some problem occured while creating Event URL:" + keyValueStringBuilder, LogSensitivity.YAHOO_SENSITIVE, e);
				}

				String eventURLString = this.getInitialBeapUrl().concat(eventURLStringFinal);

				YAdLog.v("yadsdk_log", "YBeapDispatcher: Final Event URL:" + eventURLString, LogSensitivity.YAHOO_SENSITIVE);

				URI eventURI;

				try {
					// If the URI cannot be parsed, the event stays current and no retry or wait is
					// set up.
					eventURI = new URI(eventURLString);
				} catch (URISyntaxException e) {
					YAdLog.e("yadsdk_log", "YBeapDispatcher: Unable to create a well-formed URI for the Event dispatching using the given parameters! The url is " + eventURLString, LogSensitivity.YAHOO_SENSITIVE, e);
					return;
				}

				YAdLog.i("yadsdk_log", "YBeapDispatcher: Dispatching the event : " + eventURI.toASCIIString() + " at time:" + System.currentTimeMillis() / 1000, LogSensitivity.YAHOO_SENSITIVE);

				// Send the event and acknowledge the event submitted if it is
				// successful.

				HashMap<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("User-Agent", this.mUserAgent);

				if(mHttpHandler == null)
					mHttpHandler = new YAdSDKHTTPHandler();

				// Blocking network call on the executor thread; a null result means the request
				// failed.
				String responseData = mHttpHandler.fetchResponseFromURL(eventURI, this.mUserAgent, headerMap, null, this.mApplicationContext, false);

				YAdLog.v("yadsdk_log", "YBeapDispatcher: Http response received at time:" + System.currentTimeMillis() / 1000 + " and the thread is interrupted: " + Thread.currentThread().isInterrupted(),
						LogSensitivity.YAHOO_SENSITIVE);

				// shutdownNow interrupts this thread; the result is then ignored and the event
				// stays current.
				if (!Thread.currentThread().isInterrupted()) {

					// The connectivity check is repeated to tell a lost network, which waits for
					// the receiver to resubmit, apart from a failure while the network is up,
					// which counts toward the retry limit.
					if (null == responseData && !this.mNotificationReceiver.isNetworkConnectionAvailableNow(this.mApplicationContext)) {
						YAdLog.w("yadsdk_log", "YBeapDispatcher: Unable to send the current event! May be connection is lost. Would retry when the network is available...", LogSensitivity.YAHOO_SENSITIVE);
						mIsWaitingForNetwork = true;
					} else if (null == responseData) {
						mErrorCount++;
						YAdLog.e("yadsdk_log", "YBeapDispatcher: Unable to send the current event because of an unknown issue. Error Count: " + mErrorCount, LogSensitivity.YAHOO_SENSITIVE);
						
						// Failures one to four each schedule a retry after 15 seconds; the fifth
						// stops retries until a later successful send resets the count.
						if(mErrorCount < 5)
						{
							this.submitEventDispatchRunnable(true);
							YAdLog.i("yadsdk_log", "YBeapDispatcher: Would retry after a while!", LogSensitivity.YAHOO_SENSITIVE);
						}
						else
							YAdLog.i("yadsdk_log", "YBeapDispatcher: Would not send any more event!", LogSensitivity.YAHOO_SENSITIVE);		
					} else {
						mErrorCount = 0;
						YAdLog.i("yadsdk_log", "YBeapDispatcher: Event sent with a response:" + responseData, LogSensitivity.YAHOO_SENSITIVE);

						// Set the current event to null as it has been sent.
						mCurrentEvent = null;

						YAdLog.v("yadsdk_log", "YBeapDispatcher: Current event is sent successfully! Sending an event acknowledgement to EventManager...", LogSensitivity.YAHOO_SENSITIVE);
						// Only a successful response reaches this point, so an event is
						// acknowledged only after a response was received for it.
						mEventManager.acknowledgeEvent();
					}

				} else {
					YAdLog.v("yadsdk_log", "YBeapDispatcher: The last thread for the BeapDispatcher was interuppted...Exiting Gracefully...", LogSensitivity.YAHOO_SENSITIVE);
				}
			}

			else {
				// The network receiver clears this flag and resubmits the delivery when
				// connectivity returns.
				mIsWaitingForNetwork = true;
			}
		}

		else {
			mIsWaitingForNetwork = true;
		}
	}
}
