package com.yahoo.mobile.client.share.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.network.HttpConnector;
import com.yahoo.mobile.client.share.network.INetworkApi;
import com.yahoo.mobile.client.share.telephony.IMCCIsoMapper;
import com.yahoo.mobile.client.share.telephony.IRegistrationURLListener;
import com.yahoo.mobile.client.share.telephony.ISMSReceiveListener;
import com.yahoo.mobile.client.share.telephony.ITelephonyWrapper;
import com.yahoo.mobile.client.share.telephony.MCCIsoMapper;
import com.yahoo.mobile.client.share.telephony.SMSSender;
import com.yahoo.mobile.client.share.telephony.TelephonyWrapper;
import com.yahoo.mobile.client.share.util.StringHelper;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that manages the registration flow.
 * The registration URL is delivered to the calling activity through {@link IRegistrationURLListener}.
 */
public class RegistrationManager implements ISMSReceiveListener {
    private static final String TAG = RegistrationManager.class.getSimpleName();

    /**
     * A received SMS body counts as a registration reply only if it contains this token anywhere;
     * errorInRegistration tests for it.
     */
    public static final String REGISTRATION_SMS_VALID_RESPONSE_TOKEN = "/reg/";

    public static final String LEGAL = "legal";
    public static final String PRIVACY = "privacy";

    /**
     * These keys describe the expected response shape: a top-level registration_sms object holding
     * shortcode and command strings, both optional in parsing but both required to send an SMS.
     */
    static final String JSON_KEY_REGISTRATION_SMS = "registration_sms";
    static final String JSON_KEY_COMMAND = "command";
    static final String JSON_KEY_SHORT_CODE = "shortcode";

    static final boolean REGISTRATION_BYPASS_SMS = true;
    /**
     * This is matched anywhere inside a space-separated token of the reply, not only at its start.
     */
    static final String HTTP_PREFIX = "http://";

    static final String REGISTRATION_URL_HEADER_AUTHORIZATION = "Authorization";

    static final String REGISTRATION_URL_AUTH_TYPE = "Basic ";
    private static final String ISO_CC_US = "us";

    /**
     * These suffixes are appended to built URLs; the %s ones are always formatted with Locale.US.
     */
    static final String REGISTRATION_SEP = "&.sep=msgrone&embedded=true";
    static final String REGISTRATION_TSRC = "&.tsrc=%s";
    static final String REGISTRATION_APPID = "&appId=%s";
    static final String REGISTRATION_DONE = "&done=%s";
    static final String REGISTRATION_APPSRC = "&.src=%s";

    /**
     * Index positions in the short code and message array.
     */
    static final int IDX_SMS_SHORT_CODE = 0;
    static final int IDX_SMS_MESSAGE = 1;

    private static RegistrationManager sInstance = null;

    /**
     * Per-flow state written by startRegistration and read later by onSMSReceived and
     * notifyURLForRegistration; starting a new flow overwrites it.
     */
    private String mSMSShortCode = null;
    private String mSMSMessage = null;
    private String mURLForRegistration = null;
    /**
     * This buffer is reused across lookups and emptied before each response is read into it.
     */
    private StringBuffer mResponse = null;

    /**
     * The caller gets the result callback only if it implements IRegistrationURLListener;
     * otherwise the URL is built but nobody is told.
     */
    private Activity mCaller = null;
    private String mSRCValue = null;

    private String mAppId = null;
    private String mRegAppId = null;

    private INetworkApi mNetworkApi = null;

    /**
     * Registration manager should be used as singleton - use getInstance() method to get it.
     */
    private RegistrationManager() {
        // Read once at construction. mRegAppId is the default tracking source and the appId query
        // value, while mAppId is only sent in the tracking broadcast.
        mRegAppId = ApplicationBase.getStringConfig("APP_ID_REGISTRATION");
        mAppId = ApplicationBase.getStringConfig("APP_ID");
    }

    /**
     * Get registration manager instance
     */
    synchronized public static RegistrationManager getInstance() {
        // The synchronized method ensures concurrent first calls still create a single instance.
        if (null == sInstance)
            sInstance = new RegistrationManager();
        return sInstance;
    }

    /**
     * The url used in desktop registration
     *
     * @param srcValue the origin of the registration to include in tracking code.
     */
    public String getDesktopRegistrationURL(final String srcValue) {
        // The Object[] from getIntlLang is spread as varargs, so a configured format can use the
        // country as the first %s and the language tag as the second. For example, fr_CA gives
        // "ca" and "fr-CA".
        String doneURL = String.format(Locale.US, ApplicationBase.getStringConfig("REGISTRATION_DESKTOP_DONE_URL"),
                this.getIntlLang());
        doneURL += String.format(Locale.US, REGISTRATION_APPSRC, mRegAppId);
        String urlForRegistration = String.format(Locale.US,
                ApplicationBase.getStringConfig("REGISTRATION_DESKTOP_URL"), this.getIntlLang());
        // An empty or null srcValue falls back to the registration app id, so .src is always
        // present.
        if (Util.isEmpty(srcValue)) {
            urlForRegistration += String.format(Locale.US, REGISTRATION_APPSRC, mRegAppId);
        } else {
            urlForRegistration += String.format(Locale.US, REGISTRATION_APPSRC, srcValue);
        }
        // The done URL is URL-encoded, so its own &.src parameter stays inside the done value
        // instead of becoming a top-level parameter.
        urlForRegistration += String.format(Locale.US, REGISTRATION_DONE, URLEncoder.encode(doneURL));
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "URL for registration: " + urlForRegistration);
        }
        return urlForRegistration;
    }

    /**
     * Maps the default locale to coded values.
     *
     * @return array of size 2 with: <br />
     *         - [0] is country - type ISO 3166-1 alpha-2 country codes <br />
     *         - [1] is language and country, e.g. "en-US", or empty if no language is set
     */
    private Object[] getIntlLang() {
        // For example, en_US gives {"us","en-US"}, a locale with language "de" and no country
        // gives {"us","de-US"}, and one with a country but no language gives that country with an
        // empty tag.
        final Locale lCurrentLocale = Locale.getDefault();

        // mapping defaults
        Object[] extractedLoc;

        if (null == lCurrentLocale) {
            extractedLoc = new Object[] {ISO_CC_US, "en-US"};
            /* "en-US" is default language */
        } else {
            // country code and language code
            String lCountry = lCurrentLocale.getCountry();
            String lLanguage = lCurrentLocale.getLanguage();
            lCountry = Util.isEmpty(lCountry) ? ISO_CC_US : lCountry;
            lLanguage = Util.isEmpty(lLanguage) ? null : lLanguage; // null =
                                                                    // default
                                                                    // language
            extractedLoc = new Object[] {lCountry.toLowerCase(),
                    (lLanguage == null) ? "" : lLanguage.toLowerCase() + "-"
                            + lCountry.toUpperCase()};
        }

        return extractedLoc;
    }

    /**
     * Start registration flow. This will take care of sending and receiving the SMS. The call
     * execution will be continued in a callback
     *
     * @param caller - the activity calling this method
     * @param closeActivityOnSMSError - should close the activity if sms fails to be send. will send the user to the
     *            desktop reg url.
     * @param srcValue - the origin of the registration to include in tracking code.
     * @param smsParameters - optional parameters that needs ot be encoded in the sms message. null if nothing needs to
     *            be sent.
     */
    public void startRegistration(final Activity caller, final boolean closeActivityOnSMSError,
            final String srcValue, final Bundle smsParameters) {
        // This starts as true and is cleared only after sendSMS returns with both parts non-empty,
        // so every other outcome falls back to the desktop flow.
        boolean hasError = true;

        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "Start registration");
        }

        // With a null caller nothing happens at all, not even a fallback callback.
        if (caller != null) {

            try {
                // mCaller and mNetworkApi must be set before getSMSShortCodeAndMessage, which
                // reads the caller's application context and builds its HttpConnector from
                // mNetworkApi.
                this.mCaller = caller;
                mSRCValue = srcValue;
                // The URL is reset so a URL left by an earlier flow is not delivered for this one.
                mURLForRegistration = null;

                // get network connection
                mNetworkApi = new DefaultNetworkApi();

                final String[] smsShortCodeAndMessage = getSMSShortCodeAndMessage(caller, smsParameters);

                if (Util.isEmpty(smsShortCodeAndMessage)) {
                    if (Log.sLogLevel <= Log.ERROR) {
                        Log.d(TAG, "no short code and message!");
                    }
                }

                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "Got short code and message");
                }

                // A successful lookup always returns exactly two elements; null means no
                // telephony, an unusable response or an empty field.
                if (smsShortCodeAndMessage != null
                        && smsShortCodeAndMessage.length == 2) {
                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG,
                                "Short code: " + smsShortCodeAndMessage[IDX_SMS_SHORT_CODE]
                                        + " message: " + smsShortCodeAndMessage[IDX_SMS_MESSAGE]);
                    }

                    mSMSShortCode = smsShortCodeAndMessage[IDX_SMS_SHORT_CODE];
                    mSMSMessage = smsShortCodeAndMessage[IDX_SMS_MESSAGE];
                    if (!Util.isEmpty(mSMSShortCode) && !Util.isEmpty(mSMSMessage)) {
                        // Sending only starts the mobile flow; the URL is delivered later when
                        // onSMSReceived sees the reply.
                        SMSSender.getInstance().sendSMS(mCaller, mSMSShortCode, null, mSMSMessage);
                        hasError = false;
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "SMS sent");
                        }
                    } else {
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "SMS failed to be sent");
                        }
                    }
                }

            } catch (final Exception ex) {
                // Any exception, including the HttpConnException(503) thrown by the lookup, leaves
                // hasError true, so the desktop fallback below still runs.
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(RegistrationManager.TAG, "Error sending reg SMS.", ex);
                }
            }

            // The fallback callback is made synchronously, before startRegistration returns.
            if (hasError) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Error sending SMS.");
                }
                mURLForRegistration = null;
                this.notifyURLForRegistration(srcValue);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.yahoo.mobile.client.share.telephony.ISMSReceiveListener#onSMSReceived
     * (java.util.List)
     */
    @Override
    public void onSMSReceived(final List<SmsMessage> smsMessages) {
        // Messages from other senders are ignored, and if several valid replies arrive the last
        // one wins. The caller is notified once per call after the loop, with the desktop URL if
        // nothing matched.
        for (final SmsMessage msg : smsMessages) {
            // If no short code was stored, equalsIgnoreCase(null) is false, so no message matches.
            if (msg.getOriginatingAddress().equalsIgnoreCase(mSMSShortCode)) {
                final String receivedSMS = msg.getMessageBody();
                if (!errorInRegistration(receivedSMS)) {
                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG, "SMS received");
                    }
                    mURLForRegistration = parseURLForRegistration(receivedSMS);
                }
            }
        }

        // will be null if we didn't get it here
        this.notifyURLForRegistration(mSRCValue);
    }

    /**
     * Notify the calling activity on with the registration url.
     *
     * @param srcValue the origin of the registration to include in tracking code.
     */
    private void notifyURLForRegistration(final String srcValue) {
        // true if SMS, false if desktop
        boolean lMobileFlow = true;
        if (Util.isEmpty(mURLForRegistration)) {
            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "using desktop flow");
            }
            mURLForRegistration = getDesktopRegistrationURL(srcValue);
            // desktop flow
            lMobileFlow = false;
        }

        // The flag is true only when the URL came from the SMS reply.
        if (mCaller instanceof IRegistrationURLListener) {
            ((IRegistrationURLListener) mCaller).onRegistrationURLReceived(mURLForRegistration,
                    lMobileFlow);
        } else {
            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "no registered RegistrationURLListener");
            }
        }
    }

    /**
     * Returns true when the body lacks "/reg/", so such a reply is skipped rather than parsed.
     */
    private boolean errorInRegistration(final String receivedSMS) {
        return receivedSMS.indexOf(REGISTRATION_SMS_VALID_RESPONSE_TOKEN) < 0;
    }

    private String parseURLForRegistration(final String stringWithTheURL) {

        String urlForRegistration = "";
        final String strings[] = StringHelper.split(stringWithTheURL, ' ');
        if ((strings != null) && (strings.length > 0)) {
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].indexOf(HTTP_PREFIX) >= 0) {
                    urlForRegistration = strings[i];
                    // The tracking source falls back to the registration app id, as in the desktop
                    // URL.
                    if (Util.isEmpty(mSRCValue)) {
                        urlForRegistration += String.format(Locale.US, REGISTRATION_TSRC,
                                mRegAppId);
                    } else {
                        urlForRegistration += String.format(Locale.US, REGISTRATION_TSRC,
                                mSRCValue);
                    }
                    urlForRegistration += REGISTRATION_SEP;
                    break;
                }
            }
        }
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "Registration URL recieved: " + urlForRegistration);
        }
        return urlForRegistration;
    }

    /**
     * User ISO country code that the network provider is under.
     */
    private String getNetworkIso(final Context pContext) {

        // ISO CC of telecommunication service
        final ITelephonyWrapper lTelephoneWrapper = new TelephonyWrapper(pContext);
        final IMCCIsoMapper lMccIsoMapper = new MCCIsoMapper();
        // The network's MCC is mapped to an ISO country, defaulting to "us" when the mapper gives
        // nothing, so the info URL always gets a country.
        String lIsoCC = lMccIsoMapper.mapMMCToIso(lTelephoneWrapper.getMCCInt());
        if (Util.isEmpty(lIsoCC)) {
            lIsoCC = ISO_CC_US;
        }

        return lIsoCC;
    }

    /**
     * Obtain SMS short code and message.
     * Returns null if telephony is not available or the response holds no usable short code and message.
     *
     * @throws HttpConnException with status 503 if the request or the JSON parsing fails.
     */
    private String[] getSMSShortCodeAndMessage(final Context pAppContext, Bundle pParameters) throws HttpConnException {
        // network info
        InputStream lIStream = null;
        BufferedReader lBReader = null;
        HttpConnector lHttpCon = null;

        try {
            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "getSMSShortCodeAndMessage");
            }
            // telephony info
            // check if telephony available first
            final TelephonyManager lTMgr = (TelephonyManager) mCaller.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            
            // Without a device id or with network type 0 (unknown), no request is made and the
            // method ends in the tracking broadcast and returns null.
            final String devId = lTMgr.getDeviceId();
            String[] lHeaders = null;

            if (devId == null || lTMgr.getNetworkType() == 0) {
                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "failed to get Telephony Mgr : devID:" + (devId == null ? "nodevid" : devId) + " netType:" + lTMgr.getNetworkType());
                }

            } else {
                                
                // The configured format takes the network ISO country, and &appId=<registration
                // app id> is appended.
                String lUrlForRegistration = String.format(Locale.US,
                                ApplicationBase.getStringConfig("REGISTRATION_SMS_INFO_URL"), this.getNetworkIso(pAppContext));

                lUrlForRegistration += String.format(Locale.US, REGISTRATION_APPID, mRegAppId);

                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "requesting " + lUrlForRegistration);
                }
                lHttpCon = new HttpConnector(mCaller.getApplicationContext(), mNetworkApi);
                lIStream = lHttpCon.doHttpGetRequest(lUrlForRegistration, lHeaders);


                lBReader = new BufferedReader(new InputStreamReader(lIStream,
                        Charset.defaultCharset()));

                if (mResponse == null) {
                    mResponse = new StringBuffer();
                } else {
                    mResponse.delete(0, mResponse.length());
                }

                String lLine = null;
                // Lines are concatenated without separators, which is enough for JSON parsing.
                while ((lLine = lBReader.readLine()) != null) {
                    mResponse.append(lLine);
                }

                // JSON parsing
                final JSONObject lJResponse = new JSONObject(mResponse.toString());
                // A response without registration_sms is logged as bogus and, like other failures,
                // returns null after the broadcast.
                if (!Util.isEmpty(lJResponse) && lJResponse.has(JSON_KEY_REGISTRATION_SMS)) {
                    final JSONObject lJRegistration = lJResponse
                            .getJSONObject(JSON_KEY_REGISTRATION_SMS);
                    String lSmsShortCode;
                    if (lJRegistration.has(JSON_KEY_SHORT_CODE)) {
                        lSmsShortCode = lJRegistration
                                .getString(JSON_KEY_SHORT_CODE);
                    }
                    else {
                        lSmsShortCode = null;
                    }

                    String lSmsMessage = null;
                    if (lJRegistration.has(JSON_KEY_COMMAND)) {
                        lSmsMessage = lJRegistration.getString(JSON_KEY_COMMAND);
                    }


                    // hack to override sms message
                    if (!Util.isEmpty(ApplicationBase
                            .getStringConfig("SMS_MESSAGE_OVERRIDE"))) {
                        // The configured override replaces the command even when the response had
                        // none, but the short code must still come from the response.
                        lSmsMessage = ApplicationBase.getStringConfig(
                                "SMS_MESSAGE_OVERRIDE");
                    }

                    if (Util.isEmpty(lSmsShortCode) || Util.isEmpty(lSmsMessage)) {
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "empty shortcode or message in resp: " + mResponse.toString());
                        }
                    } else {

                        // append parameters, if any
                        StringBuilder lMessage = new StringBuilder();
                        lMessage.append(lSmsMessage);
                        // Parameters follow the command after one space as key=value pairs joined
                        // by '&'. For example, command "REG" with {a=1, b=x} becomes "REG
                        // a=1&b=x", with pairs in the bundle's key iteration order.
                        if (!Util.isEmpty(pParameters)) {
                            lMessage.append(' ');
                            Iterator<String> lParamKeyIterator = pParameters.keySet().iterator();
                            while (lParamKeyIterator.hasNext()) {
                                String lKey = lParamKeyIterator.next();
                                lMessage.append(lKey).append('=')
                                        .append(pParameters.get(lKey));
                                if (lParamKeyIterator.hasNext()) {
                                    lMessage.append('&');
                                }
                            }
                        }

                        // The successful return skips the tracking broadcast below.
                        return new String[] {
                                lSmsShortCode, lMessage.toString()
                        };
                    }
                }
                else {
                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG, "Bogus JSON in resp: " + mResponse.toString());
                    }
                }
            }
        } catch (final IOException e) {
            // I/O and JSON failures both become HttpConnException(503), which also skips the
            // broadcast; startRegistration's catch turns this into the desktop fallback.
            throw new HttpConnException(503, null, null);
        } catch (final JSONException e) {
            throw new HttpConnException(503, null, null);
        } finally {

            // The stream is closed on every path; a failure while closing is ignored.
            if (lIStream != null) {
                try {
                    lIStream.close();
                } catch (final IOException e) {
                    // do nothing
                }
            }
        }

        // tracking
        final Intent lTrackingIntent = new Intent("com.yahoo.mobile.android.TRACK.account");
        // This broadcast is reached only on the null-return paths: no telephony, bogus JSON, or an
        // empty short code or message.
        lTrackingIntent.putExtra("trackAppId", mAppId);
        lTrackingIntent.putExtra("trackEvent", 4);
        // Only receivers holding this permission get the tracking broadcast.
        pAppContext.sendBroadcast(lTrackingIntent,
                "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");

        return null;
    }
}
