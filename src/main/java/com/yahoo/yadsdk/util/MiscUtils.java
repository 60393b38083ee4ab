package com.yahoo.yadsdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.activity.YAdActivity;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.events.YEventManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers for the ad SDK. Most methods catch every exception, log it and return a fallback
 * value ("", 0, null or false) instead of throwing, so callers check the return value rather than
 * catching.
 */
public class MiscUtils {

    /**
     * Reads a value from the Android Manifest.xml meta data information.
     *
     * @param ctx Application context.
     * @param key Key.
     * @return Value for the key or null.
     */
    public static Object getStringFromManifestMetadata(Context ctx, String key) {
        Object value;
        try {
            ApplicationInfo appInfo;
            if (ctx == null) {
                return null;
            }

            appInfo = ctx
                    .getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // The value is returned as stored in the manifest (String, Integer, Boolean, ...), not
            // always a String. metaData is null when the application declares no meta-data. That
            // NullPointerException is caught below, and the method returns null.
            value = appInfo.metaData.get(key);

        } catch (PackageManager.NameNotFoundException e) {
            value = null;
            YAdLog.e("yadsdk_log",
                     "MiscUtils: Key '" + key + "' is not found in the application's manifest file!",
                     Constants.LogSensitivity.WHOLE_WORLD,
                     e);
        } catch (Exception e) {
            value = null;
            YAdLog.e("yadsdk_log",
                     "MiscUtils: No metadata information is available in the manifest file!",
                     Constants.LogSensitivity.WHOLE_WORLD,
                     e);
        }

        return value;
    }

    /**
     * Converts given dip value to pixels corresponding to the current density settings present in the device.
     *
     * @param dips    Dip.
     * @param context Application context.
     * @return Return the dip to Pixel conversion.
     */
    public static int convertDipToPixels(int dips, Context context) {
        int dipToPixel;
        try {
            DisplayMetrics dm;
            float scale;
            Resources r;

            r = context.getResources();
            dm = r.getDisplayMetrics();
            scale = dm.density;
            // The 0.5f rounds half up for non-negative values before the int cast truncates. For
            // example, 3 dips at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px. Any
            // failure yields 0.
            dipToPixel = (int) ((dips * scale) + 0.5f);
        } catch (Exception e) {
            dipToPixel = 0;
            YAdLog.e("yadsdk_log",
                     "MiscUtils: Some problem occured while converting dips to Pixel!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }

        return dipToPixel;
    }

    /**
     * Returns the unique id corresponding to device, to uniquely identify the device.
     *
     * @param ctx Application context.
     * @return Empty string or the UUID.
     */
    public static String getUniqueIdentifierForDevice(Context ctx) {
        UUID uuid = null;

        try {
            String anroidId;
            anroidId = Settings.Secure
                    .getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            // A null ANDROID_ID, or one equal to this fixed value, is not used as a device key.
            // The telephony device id is hashed instead, and a random UUID is the last resort.
            if (anroidId == null || "9774d56d682e549c".equals(anroidId)) {
                TelephonyManager tManager;
                String telephonyId;
                tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyId = tManager.getDeviceId();

                // A name-based UUID gives the same result for the same id on every call. The
                // random UUID below differs on each call, so the returned value is only stable
                // when one of the two ids is available.
                if (telephonyId != null) {
                    uuid = UUID.nameUUIDFromBytes(telephonyId.getBytes("utf8"));
                } else {
                    uuid = UUID.randomUUID();
                }
            } else {
                uuid = UUID.nameUUIDFromBytes(anroidId.getBytes("utf8"));
            }
        } catch (UnsupportedEncodingException e) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The encoding is not supported while getting UUID!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        } catch (Exception e) {
            // This also catches a missing telephony service (tManager null) and a
            // SecurityException from getDeviceId. In both cases uuid stays null and the method
            // returns "".
            YAdLog.e("yadsdk_log",
                     "MiscUtils: Some problem occured while getting UUID!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }

        return uuid == null ? "" : uuid.toString();
    }

    /**
     * Extracts the application id out of the url if it is a valid android market place url.
     *
     * @param urlString App url.
     * @return Returns the application id when url is valid or else null.
     */
    public static String getAppIdIfMarketURL(String urlString) {
        String appID;

        appID = null;

        // urlString must not be null, since startsWith would throw. A market URL that is not a
        // details page still returns null; it is only logged.
        if (urlString.startsWith("market://")
                || urlString.startsWith("http://market.android.com/")
                || urlString.startsWith("https://market.android.com/")) {
            YAdLog.i("yadsdk_log",
                     "MiscUtils: Detected a market place URL: " + urlString,
                     Constants.LogSensitivity.YAHOO_SENSITIVE);

            if (urlString.startsWith("market://details?id=")) {
                appID = urlString.substring("market://details?id=".length());
                YAdLog.i("yadsdk_log",
                         "MiscUtils: Download initiated for the application:" + appID + "!",
                         Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else if (urlString.startsWith("http://market.android.com/details?id=")) {
                appID = urlString.substring("http://market.android.com/details?id=".length());
                YAdLog.i("yadsdk_log",
                         "MiscUtils: Download initiated for the application:" + appID + "!",
                         Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else if (urlString.startsWith("https://market.android.com/details?id=")) {
                appID = urlString.substring("https://market.android.com/details?id=".length());
                YAdLog.i("yadsdk_log",
                         "MiscUtils: Download initiated for the application:" + appID + "!",
                         Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
            if (appID != null && appID.indexOf('&') >= 0) {
                appID = appID.substring(0, appID.indexOf('&'));
            }
        }

        return appID;
    }

    /**
     * Checks whether the given url is pointing to a video file or not.
     *
     * @param urlString String.
     * @return boolean Whether the url is a video file link or not.
     */
    public static boolean isUrlAVideoFileLink(String urlString) {
        // The match is case-insensitive and on the suffix only. "A.MP4" matches, but "a.mp4?x=1"
        // does not.
        return (urlString != null && !urlString.equalsIgnoreCase("")
                && (urlString.toLowerCase().endsWith(".mp4")
                || urlString.toLowerCase().endsWith(".m4v")
                || urlString.toLowerCase().endsWith(".3gp")));
    }

    /**
     * Tries to open the default viewer for the given url.
     *
     * @param url     Url.
     * @param mime    Mime type.
     * @param context Application context.
     */
    public static void startActivity(String url, String mime, Context context) {
        Intent i;
        YAdLog.i("yadsdk_log",
                 "MiscUtils: Trying to open the default viewer for the given url " + url,
                 Constants.LogSensitivity.YAHOO_SENSITIVE);

        i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may be an application or service context. Starting an
        // activity from a non-Activity context without it throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no MIME type, only the data is set and the system resolves the viewer from the URI
        // itself.
        if (mime != null) {
            i.setDataAndType(Uri.parse(url), mime);
        } else {
            i.setData(Uri.parse(url));
        }

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            YAdLog.w("yadsdk_log",
                     "MiscUtils: There's no default matching activity for viewing the given URL!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        } catch (Exception e) {
            YAdLog.w("yadsdk_log",
                     "MiscUtils: Some problem occured while starting activity!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }
    }


    /**
     * Starts the YAdActivity with the given landing page url and ad.
     *
     * @param urlString String.
     * @param yAd       YAd.
     * @param context   Application context.
     */
    public static void startYAdActivity(String urlString, YAd yAd, Context context) {
        if (urlString == null || urlString.equalsIgnoreCase("")) {
            YAdLog.w("yadsdk_log",
                     "MiscUtils: Not able to load the landing page since url passed is null or empty!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE);

            return;
        }

        YAdLog.i("yadsdk_log",
                 "MiscUtils: Got URL for starting YAdActivity:" + urlString,
                 Constants.LogSensitivity.YAHOO_SENSITIVE);

        // Creating a bundle of the landing page url and the ad.
        Bundle b = new Bundle();
        // "URL" and "YAd" are the extras keys. Any reader of this intent must use the same names.
        // yAd may be null.
        b.putString("URL", urlString);
        b.putSerializable("YAd", yAd);

        Intent i;
        i = new Intent(context, YAdActivity.class);
        i.putExtras(b);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (Exception e) {
            YAdLog.w("yadsdk_log",
                     "MiscUtils: Some problem occured while starting YAdActivity!!!", Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }
    }

    /**
     * Checks the type of event, adds necessary info and passes it to the event handler to send the event. This API
     * invokes the internal equivalent API with "_send" prefixed.
     *
     * @param context   Application context.
     * @param eventType Event Type.
     * @param yAd       YAd.
     * @param TargetId  Target App Id.
     */
    public static void sendEventBasedOnType(Context context, String eventType, YAd yAd, String TargetId) {
        HashMap<String, String> eventParamaterMap;
        eventParamaterMap = new HashMap<String, String>();

        if (eventParamaterMap == null) {
            return;
        }

        _sendEventBasedOnType(context, eventType, yAd, TargetId, null, eventParamaterMap);
    }

    /**
     * Checks the type of event, adds necessary info and passes it to the event handler to send the event, using passed
     * event manager and event data.
     *
     * @param context   Application context.
     * @param eventType Event type.
     * @param yAd       YAd.
     * @param TargetId  Target id.
     * @param evManager Event Manager.
     * @param em        Event Map.
     */
    public static void _sendEventBasedOnType(Context context, String eventType, YAd yAd, String TargetId, YEventManager evManager,
                                             HashMap<String, String> em) {
        // em is filled in place, so the caller's map ends up holding the added keys. Any
        // exception, such as a null context or eventType, is logged and the event is dropped.
        try {
            if (evManager == null) {
                evManager = YEventManager.getInstance();
            }

            // "apf" and "internal" do not need an ad. Every other type is sent only when yAd is
            // non-null; otherwise it falls through to the warning.
            if (eventType.equals("apf")) {
                String srcId;
                srcId = context.getPackageName();

                if (srcId != null && !srcId.equalsIgnoreCase("")) {
                    // For "apf" the app's own package name is sent under "tarId". An empty package
                    // name means nothing is sent.
                    em.put("tarId", srcId);
                    evManager.sendEvent(context, null, eventType, em);
                } else {
                    YAdLog.w("yadsdk_log",
                             "MiscUtils: Unable to send first launch event because not able to extract package name\t!!!"
                             , Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else if (eventType.equals("internal")) {
                em.put("usage", "rel");
                evManager.sendEvent(context, null, "internal", em);
            } else if (eventType.equals("ade")
                    && yAd != null) {
                em.put("adType", yAd.getAdTypeUniqueId());
                evManager.sendEvent(context, null, "ade", em);
            } else if (eventType.equals("adi")
                    && yAd != null) {
                em.put("adType", yAd.getAdTypeUniqueId());
                evManager.sendEvent(context, null, "adi", em);
            } else if (eventType.equals("adc")
                    && yAd != null) {
                em.put("adType", yAd.getAdTypeUniqueId());
                evManager.sendEvent(context, null, "adc", em);
            } else if (eventType.equals("apd")
                    && yAd != null) {
                em.put("adType", yAd.getAdTypeUniqueId());
                em.put("srcId", context.getPackageName());
                // TargetId is put as given and may be null.
                em.put("tarId", TargetId);
                evManager.sendEvent(context, null, "apd", em);
            } else if (eventType.equals("adlp")
                    && yAd != null) {
                em.put("adType", yAd.getAdTypeUniqueId());
                evManager.sendEvent(context, null, "adlp", em);
            } else {
                YAdLog.w("yadsdk_log",
                         "MiscUtils: Unable to send the current event due to unknown event type or passed yAd is null!!!",
                         Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } catch (Exception e) {
            YAdLog.w("yadsdk_log",
                     "MiscUtils: Unable to send the current event to the event manager!" + e.getStackTrace(),
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }
    }

    /**
     * Extracts and returns the unique ad type id from the given ad call parameters.
     *
     * @param adCallParameters Ad call parameters.
     * @return Returns the unique ad type id.
     */
    public static String getAdTypeUniqueId(HashMap<String, String> adCallParameters) {
        String adTypeUniqueId;

        // SpaceId takes precedence over SectionId. For example, AdFormat "banner" with SpaceId
        // "12" gives "banner-MAS-12". A missing AdFormat is concatenated as the text "null".
        if (adCallParameters.get("SpaceId") != null
                && !adCallParameters.get("SpaceId").equalsIgnoreCase("")) {
            adTypeUniqueId =
                    adCallParameters.get("AdFormat") + "-MAS-" + adCallParameters.get("SpaceId");
        } else if (adCallParameters.get("SectionId") != null
                && !adCallParameters.get("SectionId").equalsIgnoreCase("")) {
            adTypeUniqueId =
                    adCallParameters.get("AdFormat") + "-RMX-" + adCallParameters.get("SectionId");
        } else {
            adTypeUniqueId = adCallParameters.get("AdFormat") + "-UNKNOWN";
        }

        return adTypeUniqueId;
    }

    /**
     * Reads a given file and returns a string formed by concatenating all the lines in the file.
     *
     * @param context  Application context.
     * @param fileName Name of the file.
     * @return Returns a string formed by concatenating all the lines in the file.
     */
    public static String readFileAsString(Context context, String fileName) {
        String currentLine;
        StringBuilder fileContents;
        BufferedReader reader;
        FileInputStream fileInputStream;
        reader = null;
        fileInputStream = null;
        fileContents = new StringBuilder();
        try {
            fileInputStream = context.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(fileInputStream,
                                                              "UTF-8"));
            // readLine strips each line ending, and the platform separator is appended after every
            // line, including the last. "a\r\nb" therefore becomes "a\nb\n" on Android. On
            // failure, whatever was read so far (possibly "") is returned.
            while ((currentLine = reader.readLine()) != null) {
                fileContents.append(currentLine).append(
                        System.getProperty("line.separator"));
            }
        } catch (FileNotFoundException ex) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The given file " + fileName + " is not present!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     ex);
        } catch (UnsupportedEncodingException ex) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The given file " + fileName + " is not properly encoded!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } catch (IOException ex) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The given file " + fileName + " reading encountered an IO excpetion!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } catch (Exception ex) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The given file " + fileName + " reading encountered an excpetion!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } finally {
            // Closing the reader also closes the wrapped stream. The second close below only
            // matters when the reader was never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ex) {
                    YAdLog.w("yadsdk_log",
                             "MiscUtils: Encountered an IOException while closing the buffered reader connection",
                             Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (final IOException ex) {
                    YAdLog.w("yadsdk_log",
                             "MiscUtils: Encountered an IOException while closing the file input stream connection",
                             Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
                }
            }
        }

        return fileContents.toString();
    }

    /**
     * Creates drawable from the given input stream containing the image.
     *
     * @param is Input Stream.
     * @return Drawable.
     */
    public static Drawable LoadImageFromInputStream(InputStream is) {
        Drawable drawable = null;

        try {
            // Returns null when the stream cannot be decoded as an image. The second argument is
            // only the source name createFromStream takes. The stream is not closed here; the
            // caller keeps ownership of it.
            drawable = Drawable.createFromStream(is, "xyz");
        } catch (Exception e) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: Unable to open drawable from the given input stream!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }

        return drawable;
    }

    /**
     * Returns the user agent of the platform.
     *
     * @param context application or activity context
     * @return user agent string
     */
    public static String getUserAgentString(Context context) {
        StringBuffer buffer;
        Locale defLocale;
        String ua;

        try {
            defLocale = Locale.getDefault();
            buffer = new StringBuffer();

            // Add version
            final String version = Build.VERSION.RELEASE;
            // The buffer takes the form "<release>; <lang>-<country>[; <MANUFACTURER model>][
            // Build/<id>]", e.g. "4.0.3; en-us; ACME X1 Build/ABC12".
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                // default to "1.0"
                buffer.append("1.0");
            }
            buffer.append("; ");

            final String language = defLocale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                final String country = defLocale.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                // default to "en"
                buffer.append("en");
            }

            // add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                final String model = getDeviceName();

                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }

            final String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }

            final int resId;
            resId = android.content.res.Resources
                    .getSystem()
                    .getIdentifier("web_user_agent", "string", "android");

            final String systemUserAgent = android.content.res.Resources
                    .getSystem()
                    .getString(resId);

            // The system "web_user_agent" resource is used as a format template, and the buffer
            // fills its %s. If the identifier is not found, getIdentifier returns 0 and getString
            // throws, which leads to the hand-built fallback below.
            ua = String.format(systemUserAgent, buffer);
        } catch (Exception e) {
            // Fallback user agent. Its Build/ part holds the release name from versionCodeForSDK,
            // not Build.ID.
            ua = "Mozilla/5.0(YAdSDK; 1.9.0.1); (Linux; U; Android "
                    + Build.VERSION.RELEASE
                    + "; "
                    + getDeviceName() + " Build/" + versionCodeForSDK(Build.VERSION.SDK_INT) + ");";

            YAdLog.v("yadsdk_log",
                     "MiscUtils: Constructed User Agent:" + ua,
                     Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        return ua;
    }

    /**
     * Returns the version code of the passed android Sdk level.
     *
     * @param sdk SDK version.
     * @return Human readable version.
     */
    public static String versionCodeForSDK(int sdk) {
        String versionCode;
        // Only the levels listed here are named. Any other SDK level returns "Unknown".
        switch (sdk) {
            case android.os.Build.VERSION_CODES.BASE:
                versionCode = "BASE";
                break;
            case android.os.Build.VERSION_CODES.BASE_1_1:
                versionCode = "BASE_1_1";
                break;
            case android.os.Build.VERSION_CODES.CUPCAKE:
                versionCode = "CUPCAKE";
                break;
            case android.os.Build.VERSION_CODES.CUR_DEVELOPMENT:
                versionCode = "CUR_DEVELOPMENT";
                break;
            case android.os.Build.VERSION_CODES.DONUT:
                versionCode = "DONUT";
                break;
            case android.os.Build.VERSION_CODES.ECLAIR:
                versionCode = "ECLAIR";
                break;
            case android.os.Build.VERSION_CODES.ECLAIR_0_1:
                versionCode = "ECLAIR_0_1";
                break;
            case android.os.Build.VERSION_CODES.ECLAIR_MR1:
                versionCode = "ECLAIR_MR1";
                break;
            case android.os.Build.VERSION_CODES.FROYO:
                versionCode = "FROYO";
                break;
            case android.os.Build.VERSION_CODES.GINGERBREAD:
                versionCode = "GINGERBREAD";
                break;
            case android.os.Build.VERSION_CODES.GINGERBREAD_MR1:
                versionCode = "GINGERBREAD_MR1";
                break;
            case android.os.Build.VERSION_CODES.HONEYCOMB:
                versionCode = "HONEYCOMB";
                break;
            case android.os.Build.VERSION_CODES.HONEYCOMB_MR1:
                versionCode = "HONEYCOMB_MR1";
                break;
            case android.os.Build.VERSION_CODES.HONEYCOMB_MR2:
                versionCode = "HONEYCOMB_MR2";
                break;
            case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                versionCode = "ICE_CREAM_SANDWICH";
                break;
            case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                versionCode = "ICE_CREAM_SANDWICH_MR1";
                break;
            default:
                versionCode = "Unknown";
                break;
        }

        return versionCode;
    }

    /**
     * Returns whether device is using wimax on the Verizon Wireless network.
     *
     * @param ctx Application context.
     * @return boolean returns whether device is using verizon 4g LTE or not.
     */
    public static boolean isVerizon4gLTE(Context ctx) {
        boolean is4gLTE = false;

        // Both checks must hold: a WiMAX active network and an operator name equal, ignoring case
        // and surrounding spaces, to "Verizon Wireless".
        if (MiscUtils.isWimaxActive(ctx) && MiscUtils.getOperatorName(ctx).trim().equalsIgnoreCase("Verizon Wireless")) {
            is4gLTE = true;
        }

        return is4gLTE;
    }

    /**
     * Returns whether device is using wimax or not.
     *
     * @param ctx Application context.
     * @return boolean Wimax availability.
     */
    public static boolean isWimaxActive(Context ctx) {
        boolean wimaxActive = false;
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service or no active network.
        if (connectivity != null) {
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
                    wimaxActive = true;
                } else {
                    wimaxActive = false;
                }
            }
        }

        return wimaxActive;
    }

    /**
     * Returns the current network operator name.
     *
     * @param ctx Application context.
     * @return String Operator name.
     */
    public static String getOperatorName(Context ctx) {
        // Stays "" when ctx or the telephony service is null.
        String operatorName = "";
        if (ctx != null) {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                operatorName = telManager.getNetworkOperatorName();
            }
        }

        return operatorName;
    }

    /**
     * Returns the version name of this application present in the manifest.xml.
     *
     * @param ctx Application context.
     * @return App version name.
     */
    public static String getAppVersionCode(Context ctx) {
        String versionCode;
        PackageManager pm;
        PackageInfo pi;

        versionCode = "";
        try {
            pm = ctx.getPackageManager();

            pi = pm.getPackageInfo(ctx.getPackageName(), 0);

            if (pi != null) {
                YAdLog.v("yadsdk_log",
                         "MiscUtils: PackageName = " + pi.packageName + " VersionCode = " + pi.versionCode + "\nVersionName = "
                                 + pi.versionName,
                         Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Despite the method name, this returns versionName, not versionCode. The result
                // is "" when the package info cannot be read.
                versionCode = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The package info is not retrievable!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        } catch (Exception e) {
            YAdLog.e("yadsdk_log",
                     "MiscUtils: The package info is not retrievable!!!",
                     Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }

        return versionCode;
    }

    /**
     * Returns the Android OS version.
     *
     * @return OS Version.
     */
    public static String getAndroidReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the current device name or model.
     *
     * @return Device Name.
     */
    public static String getDeviceName() {
        String deviceName = "";

        try {
            // The manufacturer is upper-cased and the model is kept as is, e.g. "ACME X1".
            deviceName = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
        } catch (Exception e) {
            deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        }

        return deviceName;
    }

    /**
     * Adds necessary tags to be able to display in the WebView properly.
     *
     * @param adScript Ad Script.
     * @return String newScript.
     */
    public static String addNecessaryTags(String adScript) {
        String newAdScript;
        newAdScript = "";

        // null, empty or whitespace-only scripts return "".
        if (adScript != null && !adScript.trim().equalsIgnoreCase("")) {
            // A script counts as already wrapped if it either starts or ends with the tag, since
            // both conditions must fail before wrapping. For example, "<p>x</p>" becomes
            // "<html><body><p>x</p></body></html>", while "<body>x</body>" only gets the html
            // tags.
            if (!adScript.startsWith("<html>") && !adScript.endsWith("</html>")) {
                if (!adScript.startsWith("<body") && !adScript.endsWith("</body>")) {
                    newAdScript = "<html><body>" + adScript + "</body></html>";
                } else {
                    newAdScript = "<html>" + adScript + "</html>";
                }
            } else {
                newAdScript = adScript;
            }
        }

        return newAdScript;
    }
}
