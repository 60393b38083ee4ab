/*
 * Routes ad requests to one of two backends on a shared three-thread pool and hands each result to
 * YAdService.adReadyHandler. getInstance lazily builds the process-wide instance and its pool.
 * fetchAd picks the backend with getAdFetcherType, fills cached settings under the instance lock,
 * then submits a task that does the network fetch off the caller's thread. Those cached fields are
 * read by the pool threads when each task runs. After shutdown, the next getInstance call builds a
 * new instance with a fresh pool.
 */
package com.yahoo.yadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.yahoo.yadsdk.Constants.AdFetcherType;
import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Class responsible for fetching Ads by invoking RMX or YQL fetchers based on the Ad call parameters. 
 */
public class YAdFetcher {

  /**
   * Cleared by shutdown, so getInstance can build a replacement.
   */
  private static YAdFetcher mInstance = null;
  /**
   * Created once per instance in getInstance; fixed at three threads, so a fourth concurrent fetch
   * waits in the pool's queue.
   */
  protected ExecutorService mExecutor = null;

  protected RMXAdFetcher mRMXAdFetcher = null;
  protected YAdService mYAdService = null;

  private String mAdServerDomainName = null;
  protected String mUserAgentString = null;

  private YGeoServiceManager mGeoServiceManager = null;

  private CookieSyncManager mCookieSyncManager = null;
  private CookieManager mCookieManager = null;


  protected YAdFetcher() {
  }

  /**
   * Locks on the class so two first callers cannot each create an instance and pool.
   */
  public static YAdFetcher getInstance() {
    synchronized (YAdFetcher.class) {
      if (mInstance == null) {
        YAdLog.i("yadsdk_log", "No instance of YAdFetcher found. Creating one...", LogSensitivity.YAHOO_SENSITIVE);
        mInstance = new YAdFetcher();
        mInstance.initializeThreadPool();

        YAdLog.i("yadsdk_log", "YAdFetcher: An instance has been created & initialized...", LogSensitivity.YAHOO_SENSITIVE);
      }
      return mInstance;
    }
  }

  private synchronized void initializeThreadPool() {
    mExecutor = Executors.newFixedThreadPool(3, new YAdSDKThreadFactory("YAdFetcherThreadPool"));
  }

  /**
   * Callers still holding the old instance get a RejectedExecutionException on their next submit,
   * which fetchAd catches and logs.
   */
  public synchronized void shutdown() {
    mExecutor.shutdown();
    synchronized (YAdFetcher.class) {
      mInstance = null;
    }
  }

  public synchronized void fetchAd(final HashMap<String, String> adCallParameters, final Context context) {   

    // Computed once from the first non-null context and reused by every later fetch on this
    // instance.
    if (mUserAgentString == null && context != null) {
      mUserAgentString = MiscUtils.getUserAgentString(context);
    }

    AdFetcherType adFetcherType = getAdFetcherType(adCallParameters);

    YAdLog.v("yadsdk_log", "YAdFetcher: Placing a request to fetch an Ad!", LogSensitivity.YAHOO_SENSITIVE);

    if (adFetcherType.equals(AdFetcherType.THROUGH_YQL)) {

      // The manager is built by a task posted to the main thread, so fetches submitted before that
      // task runs pass a null geo manager. Until it runs, each YQL call re-reads the manifest flag
      // and may post another task.
      if (mGeoServiceManager == null) {
        //Check whether Geo-tracking is enabled or not. If enabled, start Geo requests Service Manager....
        Object geoEnabled = MiscUtils.getStringFromManifestMetadata(context, "YAdSdkGeoTrackingEnabled");
        if (geoEnabled != null ? geoEnabled.toString().equalsIgnoreCase("true") : false) {
          Handler mainThreadHandler = new Handler(Looper.getMainLooper());
          mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
              mGeoServiceManager = new YGeoServiceManager(context);
            }
          });
        }
      }

      // Only a non-null manifest value is cached; if the key is absent, the lookup repeats on
      // every YQL call.
      if (mAdServerDomainName == null  && context != null) {
        Object tempObj = MiscUtils.getStringFromManifestMetadata(context, "YAdSdkAdServer");
        if (tempObj != null) {
          mAdServerDomainName = tempObj.toString();
          YAdLog.v("yadsdk_log", "YAdFetcher: Using the Ad server " + mAdServerDomainName, LogSensitivity.YAHOO_SENSITIVE);
        }
      }

      // getInstance can throw when the WebView cookie machinery has not been set up. The failure
      // is logged and the fields stay null, so the sync below is skipped and the YQL fetch gets a
      // null cookie manager.
      if (mCookieSyncManager == null || mCookieManager == null) {
        try {
          mCookieSyncManager = CookieSyncManager.getInstance();
          mCookieManager = CookieManager.getInstance();
        } catch (Exception e) {
          YAdLog.w("yadsdk_log", "YAdFetcher: No existing instance of cookie sync manager exists. No point in creating one!", LogSensitivity.YAHOO_SENSITIVE, e);
        }
      }
      if (mCookieSyncManager != null) {
        mCookieSyncManager.sync();
      }

      // Runs on a pool thread; it reads the cached fields when it runs, not when it is created.
      Runnable adFetcherRunnable = new Runnable() {

        @Override
        public void run() {
          YAd yAd = YqlAdFetcher.getInstance().getAdFromYQL(adCallParameters, mUserAgentString, mAdServerDomainName, mGeoServiceManager, mCookieManager, context);
          YAdService.getInstance().adReadyHandler(adCallParameters, yAd);
        }
      };

      YAdLog.i("yadsdk_log", "YAdFetcher: Initiating a request to fetch an Ad from MAS YQL server...", LogSensitivity.YAHOO_SENSITIVE);
      // Submission failures are only logged, so the caller gets no ad and no exception.
      try {
        mExecutor.submit(adFetcherRunnable);
      } catch (RejectedExecutionException e) {
        YAdLog.e("yadsdk_log", "YAdFetcher: Unable to submit a request to fetch an ad from MAS YQL Server!!! " + e.getMessage(), LogSensitivity.YAHOO_SENSITIVE, e);
      } catch (NullPointerException e) {
        YAdLog.e("yadsdk_log", "YAdFetcher: Null task passed to fetch ad from MAS YQL Server!!!", LogSensitivity.YAHOO_SENSITIVE, e);
      } catch (Exception e) {
        YAdLog.e("yadsdk_log", "YAdFetcher: Not able to submit a request to fetch an ad from MAS YQL Server!!!", LogSensitivity.YAHOO_SENSITIVE, e);
      }

    } else if (adFetcherType.equals(AdFetcherType.THROUGH_RMX)) {

      Runnable adFetcherRunnable = new Runnable() {

        @Override
        public void run() {
          // Both singletons are fetched lazily on the pool thread and cached in fields shared with
          // other pool threads.
          if (mRMXAdFetcher == null) {
            mRMXAdFetcher = RMXAdFetcher.getInstance();
          }
          if (mYAdService == null) {
            mYAdService = YAdService.getInstance();
          }
          YAd yAd = mRMXAdFetcher.getAdFromRMX(adCallParameters, mUserAgentString, context);
          mYAdService.adReadyHandler(adCallParameters, yAd);
        }
      };

      YAdLog.i("yadsdk_log", "YAdFetcher: Initiating a request to fetch an Ad from RMX...", LogSensitivity.YAHOO_SENSITIVE);
      try {
        mExecutor.submit(adFetcherRunnable);
      } catch (RejectedExecutionException e) {
        YAdLog.e("yadsdk_log", "YAdFetcher: Unable to submit a request to fetch an ad from RMX!!! " + e.getMessage(), LogSensitivity.YAHOO_SENSITIVE, e);
      } catch (NullPointerException e) {
        YAdLog.e("yadsdk_log", "YAdFetcher: Null task passed to fetch ad from RMX!!!", LogSensitivity.YAHOO_SENSITIVE, e);
      } catch (Exception e) {
        YAdLog.e("yadsdk_log", "YAdFetcher: Not able to submit a request to fetch an ad from RMX!!!", LogSensitivity.YAHOO_SENSITIVE, e);
      }
    } else if (adFetcherType.equals(AdFetcherType.UNKNOWN)) {
      YAdLog.w("yadsdk_log", "YAdFetcher: Not able to fetch ad: Unknown Ad Type!!!", LogSensitivity.WHOLE_WORLD);
    }
  }

  public static AdFetcherType getAdFetcherType(HashMap<String, String> adCallParameters) {
    // SpaceId wins over SectionId; a value that is only whitespace counts as absent. For example,
    // SpaceId " " with SectionId "42" trims to empty, so the result is THROUGH_RMX. With neither
    // key set, the result is UNKNOWN.
    return ((adCallParameters.get("SpaceId") != null) && (!(adCallParameters.get("SpaceId").trim().equalsIgnoreCase(""))) ? AdFetcherType.THROUGH_YQL : 
      ((adCallParameters.get("SectionId") != null) && (!(adCallParameters.get("SectionId").trim().equalsIgnoreCase(""))) ? AdFetcherType.THROUGH_RMX : 
        AdFetcherType.UNKNOWN));
  }
}
