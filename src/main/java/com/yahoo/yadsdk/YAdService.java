package com.yahoo.yadsdk;

import android.content.Context;
import android.content.IntentFilter;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The Ad service for Ad refill and house keeping */
public class YAdService  {
    /**
     * Shared by the expiry sweep, getAd, release, low water mark checks and delayed fetches;
     * shutdownNow on it ends all of them at once.
     */
    protected ScheduledExecutorService mScheduledExecutor = null;
    protected Context mApplicationContext = null;
    protected YNotificationReceiver mNotificationReceiver = null;
    /**
     * Volatile because it is written from the notification callbacks and read on pool threads
     * without a common lock.
     */
    protected volatile boolean mIsPhoneLocked = false;
    /**
     * LinkedList is not thread-safe, so every access synchronizes on this queue. The same key can
     * be queued more than once.
     */
    protected Queue<YAdStore.AdPrimaryKey> mPendingAdCalls = null;
    protected YAdFetcher mAdFetcher = null;
    protected YAdStore mAdStore = null;
    /**
     * Reset to null by shutdown(), so the next getInstance builds a new instance with a new thread
     * pool.
     */
    private static YAdService mInstance = null;
    
    protected YAdService() {
        mPendingAdCalls = new LinkedList<YAdStore.AdPrimaryKey>();
    }
    
    /**
     * Method that returns the single instance of YAdService.
     * 
     * @return The single instance of YAdService.
     */
    public static YAdService getInstance() {
        // Creation and pool setup happen under the class lock, so concurrent first callers never
        // create two pools.
        synchronized (YAdService.class) {
            if (null == mInstance) {
            	YAdLog.i("yadsdk_log", "YAdService: No instance of YAdService is available...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            	mInstance = new YAdService();
            	YAdLog.i("yadsdk_log", "YAdService: Creating ThreadPool...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            	mInstance.initializeThreadPool();
            	YAdLog.i("yadsdk_log", "YAdService: An instance has been created & initialized...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        return mInstance;
    }

    /**
     * Method that schedules a thread to expire stale Ads from Ad store.
     */
    private synchronized void initializeThreadPool() {
        // Three threads serve every task this service runs, so a long fetchAd holding the store
        // lock can delay the others.
        mScheduledExecutor = Executors.newScheduledThreadPool(3,
                                                              new YAdSDKThreadFactory("YAdServiceScheduledThreadPool"));
        try {
            // First sweep runs 600 s (10 min) after creation, then every 600 s. It is skipped
            // while the screen is off. If expireAd throws, the executor cancels all later sweeps.
            mScheduledExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPhoneLocked) {
                    	if (mAdStore == null) {
                        	mAdStore = YAdStore.getInstance();
                        }
                        mAdStore.expireAd();
                    }
                }
            }, 600L, 600L, TimeUnit.SECONDS);
        } catch (RejectedExecutionException ex) {
        	YAdLog.e("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } catch (NullPointerException ex) {
        	YAdLog.e("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } catch (Exception e) {
        	YAdLog.i("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Method that initializes the notification receiver.
     * 
     * @param context
     *            The application context.
     */
    private void initializeNotificationReceiver(Context context) {
        // Registers only once per receiver lifetime. A null context leaves the receiver null.
        if ((mNotificationReceiver == null) && (context != null)) {
            mNotificationReceiver = new YNotificationReceiver("YAdServiceNotifier", context, 
                                                              new YNotificationListener() {
                @Override
                public void onNetworkStateChanged(boolean isConnected) {
                    if (isConnected) {
                        honorPendingAdRequests();
                    }
                }

                @Override
                public void onPhoneLockStateChanged(boolean isLocked) {
                    // Locking only sets the flag. Unlocking also replays requests queued while the
                    // screen was off or the network was down.
                    if (isLocked) {
                        mIsPhoneLocked = true;
                    } else {
                        mIsPhoneLocked = false;
                        honorPendingAdRequests();
                    }
                }

            });
            YAdLog.i("yadsdk_log", "YAdService: Registering for network and phone lock state changes...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // One receiver is registered three times. The single unregisterReceiver in shutdown()
            // removes all three registrations.
            context.registerReceiver(mNotificationReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            context.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
            context.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
        }
    }
    
    /**
     * Main method to be called at init time of the Ad View.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param context
     *            The Ad view Context.
     * @param handler
     *            The callee's handler to process Ad response.
     */
    public void initializeAdContainer(final HashMap<String, String> adCallParameters,
                                      Context context, YAdView.YAdReadyCallback handler) {
        if (adCallParameters == null) {
            YAdLog.w("yadsdk_log", "YAdService: The Ad view must have been released. Received a null set of Ad call parameters", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else if (handler == null) {
            YAdLog.w("yadsdk_log", "YAdService: Passed handler is NULL...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            // The first non-null context is kept for the life of this instance. Contexts passed
            // later are ignored.
            if ((mApplicationContext == null) && (context != null)) {
                mApplicationContext = context;
            }
            if (mNotificationReceiver == null) {
                initializeNotificationReceiver(mApplicationContext);
            }
            if (mAdStore == null) {
            	mAdStore = YAdStore.getInstance();
        	}
            // Holding the store lock keeps entry creation, the container count and the handler
            // queue consistent with _getAd and adReadyHandler.
            synchronized (mAdStore) { 
                YAdStore.YAdStoreEntry yAdStoreEntry = mAdStore.createOrGetAdStoreEntry(adCallParameters);
                if (yAdStoreEntry != null) {
                    mAdStore.incrementAdContainerCount(adCallParameters);
                    // Above low water mark an Ad is already pooled, so the handler is told "ready"
                    // with a null Ad and is expected to call getAd. Otherwise it waits in the
                    // store until adReadyHandler delivers.
                    if (!isAtLowWaterMark(adCallParameters, mAdStore)) {
                    	YAdLog.i("yadsdk_log", "YAdService: Using an existing Ad from AdPool & initiating low water mark check...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        handler.onAdReady(true, null);
                    } else {
                    	YAdLog.i("yadsdk_log", "YAdService: Initialize YAdService triggered. Queueing the callback to YAdView...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    	mAdStore.enqueueAdReadyHandler(adCallParameters, handler);
                    }
                    // Regardless of the caller's callback, check whether the Ad pool needs refilling.
                    initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
                } else {
                	YAdLog.e("yadsdk_log", "YAdService: Unable to create an Ad store entry for " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                	// Entry creation failed, so the caller is told at once that no Ad is possible.
                	handler.onAdReady(false, null);
                }
            }
        }
    }
    
    /**
     * The getAd interface to be called on instance of YAdService
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param context
     *            The Ad view Context.
     * @param handler
     *            The callee's handler to process Ad response.
     */
    public void getAd(final HashMap<String, String> adCallParameters, 
            final YAdView.YAdReadyCallback handler, final Context context) {
    	Runnable getAdRunnable = new Runnable() {
            @Override
            public void run() {
            	_getAd(adCallParameters, handler, context);
            }
    		
    	};
    	// _getAd runs on a pool thread, so the handler is called there and not on the caller's
    	// thread.
    	mScheduledExecutor.execute(getAdRunnable);
    }
    
    /**
     * Main method to be called at the time of each Ad refresh.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param context
     *            The Ad view Context.
     * @param handler
     *            The callee's handler to process Ad response.
     */
    protected void _getAd(final HashMap<String, String> adCallParameters, 
                          final YAdView.YAdReadyCallback handler, final Context context) { 
        YAd yAd = null;
        if (mAdStore == null) {
        	mAdStore = YAdStore.getInstance();
        }
        synchronized (mAdStore) {
            // initializeAdContainer is entered while this thread already holds the store lock.
            // Java monitors are reentrant, so this does not block. It also increments the
            // container count.
            if (mAdStore.getAdStoreEntry(adCallParameters) == null) {
                YAdLog.v("yadsdk_log", "YAdService: The Ad Store entry for parameters " + adCallParameters.toString() + 
                        " doesn't exists!!! Need to create one!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // No Ad store entry exists yet, so create one through the regular initialization.
                initializeAdContainer(adCallParameters, context, handler);
            } else {
                // Non-CSC Ads are preferred and are handed out without an expiry check here. CSC
                // Ads are checked one by one, and expired ones are dequeued and dropped.
                if (mAdStore.getNonCSCAdPoolQueueSize(adCallParameters) > 0) {
                	YAdLog.v("yadsdk_log", "YAdService: Found a valid non-csc Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    yAd = mAdStore.dequeueNonCSCAd(adCallParameters);
                } else if (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0) {
                    // Take only from csc Ad pool if non-csc has been exhausted!!!
                    while (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0) {
                        // Don't use any csc Ad which is expired!
                        yAd = mAdStore.dequeueCSCAd(adCallParameters);
                        if (!mAdStore.isAdExpired(yAd)) {
                            YAdLog.v("yadsdk_log", "YAdService: Found a valid csc Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            break;
                        } else {
                            // Cleared so that an expired last CSC Ad is never handed to the
                            // handler.
                            yAd = null;
                        }
                    }
                }
                
                if (yAd != null) {
                   	handler.onAdReady(true, yAd);
                } else {
                	YAdLog.i("yadsdk_log", "YAdService: No valid Ad found in both Ad pools. Storing the handler for later notification...", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // The handler stays queued until adReadyHandler dequeues it with a fetched Ad.
                    mAdStore.enqueueAdReadyHandler(adCallParameters, handler);
                }
                // Invoked whether or not an Ad was found, so that the Ad pool gets refilled and any
                // waiting handler is notified once an Ad is fetched.
                initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
            }
        }
    }

    /**
     * Method to be called at the time of Ad view destruction, to remove the access of the corresponding
     * handler from Ad store.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param handler
     *            The callee's handler to process Ad response.
     */
    public void releaseAdContainer(final HashMap<String, String> adCallParameters, final YAdView.YAdReadyCallback handler) {
    	Runnable releaseRunnable = new Runnable() {
            @Override
            public void run() {
            	_releaseAdContainer(adCallParameters, handler);
            }
    		
    	};
    	// The release runs on a pool thread, not on the caller's thread.
    	mScheduledExecutor.execute(releaseRunnable);
    }
    
    /**
     * Method to be called at the time of Ad view destruction, to remove the access of the corresponding
     * handler from Ad store.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param handler
     *            The callee's handler to process Ad response.
     */
    protected void _releaseAdContainer(final HashMap<String, String> adCallParameters, final YAdView.YAdReadyCallback handler) {
        if (mAdStore == null) {
        	mAdStore = YAdStore.getInstance();
        }
        synchronized (mAdStore) {
        	mAdStore.dequeueAdReadyHandler(adCallParameters, handler);
        	mAdStore.decrementAdContainerCount(adCallParameters);
        	// Clearing the flag lets a later container with the same parameters start a fetch
        	// again.
        	mAdStore.setPendingAdRequestFlag(adCallParameters, false);
        	mAdStore.resetAdFetchFailureCount(adCallParameters);
        	
        	synchronized (mPendingAdCalls) {
        	    Iterator<YAdStore.AdPrimaryKey> iterator = mPendingAdCalls.iterator();
                while (iterator.hasNext()) {
                    YAdStore.AdPrimaryKey pendingAdCall = iterator.next();
                    // Only the first matching pending call is removed. Duplicates with the same
                    // key stay queued.
                    if (pendingAdCall.equals(YAdStore.getInstance().new AdPrimaryKey(adCallParameters))) {
                    	YAdLog.d("yadsdk_log", "YAdService: Removing the pending Ad call request as well!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        iterator.remove();
                        break;
                    }
                }
	        }
	        
	        // Shutdown is delayed 15 s. shutDownEveryThing checks again, so a container registered
	        // during the wait keeps the pools alive.
	        if (!mAdStore.isAnyAdContainerCurrentlyRegistered()) {
	        	Thread shutDownThread = new Thread(new ShutDownThreadPools());
	        	shutDownThread.setName("ThreadPoolsShutDownThread");
	        	YAdLog.i("yadsdk_log", "YAdService: Started an independent thread to shut down thread-pools after 15 seconds!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
	        	shutDownThread.start();
	        }
        }
    }
    
    /**
     * Runs on its own thread rather than the pool, because shutdownNow on the pool would otherwise
     * interrupt the thread doing the shutdown.
     */
    public class ShutDownThreadPools implements Runnable {

		@Override
		public void run() {
			try {
				TimeUnit.SECONDS.sleep(15L);
			} catch (InterruptedException e) {
				YAdLog.d("yadsdk_log", "YAdService: The sleeping thread for shutting down thread-pools have been interrupted!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				// The interrupt status is restored, but the shutdown still proceeds immediately.
				Thread.currentThread().interrupt();
			}
			// Even if the thread gets interrupted before this, just shut down
			shutDownEveryThing();
		}    	
    }
    
    /**
     * Method to shut down both the YAdService and the YAdFetcher thread pools, if the Ad store doesn't
     * have any registered containers.
     */
    protected void shutDownEveryThing() {
		// The count can change during the 15 s delay, so it is checked again here.
		synchronized (mAdStore) {
		if (!mAdStore.isAnyAdContainerCurrentlyRegistered()) {
        	if (mAdFetcher == null) {
            	mAdFetcher = YAdFetcher.getInstance();
            }
    		YAdLog.i("yadsdk_log", "YAdService: Shutting down AdFetcher thread-pool!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		    // The fetcher pool is stopped before this service's own pool and receiver.
		    mAdFetcher.shutdown();
	        shutdown();
		} else {
			YAdLog.i("yadsdk_log", "YAdService: Looks like some ad containers have been registered||| Not shutting down thread-pools!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		}
    }
    
    /**
     * Method to shut down the YAdService thread pool & stop receiving notifications from the OS.
     */
    protected void shutdown() {
        try {
            if (mScheduledExecutor != null) {
            	YAdLog.i("yadsdk_log", "YAdService: Shutting down AdService thread-pool!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // shutdownNow interrupts running tasks and drops queued ones, including the expiry
                // sweep and any delayed fetch.
                mScheduledExecutor.shutdownNow();
            }
            if ((mApplicationContext != null) && (mNotificationReceiver != null)) {
            	YAdLog.i("yadsdk_log", "YAdService: Unregistering the notification receiver!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                mApplicationContext.unregisterReceiver(mNotificationReceiver);
            }
            // Cleared so the next initializeAdContainer registers a new receiver. This is skipped
            // if unregisterReceiver throws.
            mNotificationReceiver = null;
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "Some problem occured while shutting down the YAdService!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
        // This is to ensure that the next instance creation will create a thread-pool.
        synchronized (YAdService.class) {
            mInstance = null;
        }
    }

    /**
     * Method to be invoked when an Ad Response has been received.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param yAd
     *            The generic Ad object, of run-time type YAd or YInvalidAd.
     */
    public void adReadyHandler(final HashMap<String, String> adCallParameters, YAd yAd) {
        if (mAdStore == null) {
        	mAdStore = YAdStore.getInstance();
        }
        synchronized (mAdStore) {
            // An Ad counts as failed when its type is null or "invalid". The cast to YInvalidAd
            // below relies on that.
            if ((yAd.mActualAdType == null) || (yAd.mActualAdType.equalsIgnoreCase("invalid"))) {
            	mAdStore.incrementAdFetchFailureCount(adCallParameters);
                // The fetch is given up after the 4th consecutive failure or on any non-transient
                // error. With the 30 s step in checkForLowWaterMarkAndRequestAd, retries after
                // failures 1, 2 and 3 wait 0, 30 and 60 s. When the count is above 3,
                // short-circuiting skips the cast.
                if ((mAdStore.getAdFetchFailureCount(adCallParameters) > 3) || 
                        !((YInvalidAd)yAd).mIsTransientError) {
                    YAdView.YAdReadyCallback handler = mAdStore.dequeueAdReadyHandler(adCallParameters);
                    if (handler != null) {
                    	YAdLog.e("yadsdk_log", "YAdService: Notifying the waiting handler that there's no Ad possible for this request...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    	handler.onAdReady(false, null);
                    }
                    mAdStore.resetAdFetchFailureCount(adCallParameters);
                    // The container stays registered until its own view releases it. Only the
                    // pending flag is cleared here.
                    mAdStore.setPendingAdRequestFlag(adCallParameters, false);
                    // Returning skips the refill check below.
                    return;
                } else {
                	YAdLog.i("yadsdk_log", "YAdService: A transient error occurred while fetching the Ad. Incrementing the failure count & retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else {
                // If Ad is valid, Ad fetch failure count needs to be reset for upcoming fetch operations.
            	mAdStore.resetAdFetchFailureCount(adCallParameters);
                YAdView.YAdReadyCallback handler = mAdStore.dequeueAdReadyHandler(adCallParameters);
                // A handler that wants the Ad receives it directly, and that Ad is not pooled.
                // Only one waiting handler is dequeued per fetched Ad.
                if ((handler != null) && handler.isAdRequired()) {
                	YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for an Ad. Posting the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                	handler.onAdReady(true, yAd);
                } else {
                    if (handler != null) {
                    	YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for the notification. Calling the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        handler.onAdReady(true, null);
                    }
                    
                    // A CSC beacon URL is what marks an Ad as CSC. It decides which pool the Ad
                    // joins.
                    if (yAd.mCscBeaconURL != null) {
                        mAdStore.enqueueCSCAd(adCallParameters, yAd);
                    } else {
                        mAdStore.enqueueNonCSCAd(adCallParameters, yAd);
                    }
                }
            }
            
            // The Ad request is no longer pending, so reset the flag and check whether another
            // Ad fetch is needed.
            YAdLog.i("yadsdk_log", "YAdService: Setting pending request flag to false for " + adCallParameters.toString() + " AD Format:" + yAd.mFormat, Constants.LogSensitivity.YAHOO_SENSITIVE);
            mAdStore.setPendingAdRequestFlag(adCallParameters, false);
            // Passing true means a follow-up fetch is queued, not dropped, while offline or
            // locked. A transient failure reaches here and retries this way.
            initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
        }
    }
    
    /**
     * Method that returns whether an Ad container is at low water mark or not.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param yAdStore
     *            The Ad store reference to be used for access to Ad pools. 
     * @return true, if the Ad pool is at low water mark & false otherwise.
     */
    private boolean isAtLowWaterMark(final HashMap<String, String> adCallParameters, YAdStore yAdStore) {
        return yAdStore.isAtLowWaterMarkOnAdStore(adCallParameters);
    }
    
    /**
     * Method that triggers a request for an Ad refresh, if not already pending.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     * @param needToBeAddedToPending
     *            Whether the request is queued as pending when it can't be submitted now.
     * @return true, if the Ad fetch request was submitted & false otherwise.
     */
    public boolean initiateCheckForLowWaterMarkAndRequestAd(final HashMap<String, String> adCallParameters, boolean needToBeAddedToPending) {
        boolean result = true;

        // Requires the notification receiver set up by initializeAdContainer. The first check is
        // unlocked as a fast path.
        if (mNotificationReceiver.isNetworkConnectionAvailable() && !mIsPhoneLocked) {
            submitAdFetchRequest(adCallParameters);
        } else {
            synchronized (mPendingAdCalls) {
                // Doing the checks again as the conditions might have changed
                if (mNotificationReceiver.isNetworkConnectionAvailable() && !mIsPhoneLocked) {
                    submitAdFetchRequest(adCallParameters);
                } else {
                    if (needToBeAddedToPending) {
                        YAdLog.i("yadsdk_log", "YAdService: Added " + adCallParameters.toString() + " to the pending ad calls...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        mPendingAdCalls.add(YAdStore.getInstance().new AdPrimaryKey(adCallParameters));
                    }
                    // False means nothing was submitted: the request was either queued or dropped.
                    // True is returned even when submitAdFetchRequest ignores the request as
                    // already pending.
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Method that submits the Ad request to be refreshed from the server.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     */
    protected void submitAdFetchRequest(final HashMap<String, String> adCallParameters) {
        if (mAdStore == null) {
        	mAdStore = YAdStore.getInstance();
        }
    	// The pending flag is only set later in fetchAd, so several tasks may be submitted before
    	// it is set. fetchAd checks again under the store lock.
    	if (!mAdStore.isAdRequestPending(adCallParameters)) {
            Runnable lowWaterMarkTask = new Runnable() {
                @Override
                public void run() {
                    checkForLowWaterMarkAndRequestAd(adCallParameters);
                }
            };
            YAdLog.v("yadsdk_log", "YAdService: Submitting a runnable for low water mark check for " + adCallParameters.toString(), 
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            try {
                mScheduledExecutor.submit(lowWaterMarkTask);
            } catch (RejectedExecutionException ex) {
                YAdLog.e("yadsdk_log", "YAdService: Not able to submit task to check for low water mark and request ad for " + adCallParameters.toString(), 
                        Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
            } catch (NullPointerException ex) {
                YAdLog.e("yadsdk_log", "YAdService: Not able to submit task to check for low water mark and request ad for " + adCallParameters.toString(), 
                        Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
            } catch (Exception e) {
                YAdLog.i("yadsdk_log", "YAdService: Not able to submit task to check for low water mark and request ad for " + adCallParameters.toString(), 
                        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        } else {
        	YAdLog.i("yadsdk_log", "YAdService: An Ad fetch is already underway for " + adCallParameters.toString() +
                    ". Ignoring this request...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * Method to initiate Ad refresh that was requested, but couldn't be processed
     * because of no Internet or screen locked or both.
     */
    protected void honorPendingAdRequests() {
        if (mAdStore == null) {
        	mAdStore = YAdStore.getInstance();
        }
        // Lock order is store, then pending queue, matching _releaseAdContainer and
        // initializeAdContainer. Reversing it anywhere risks deadlock.
        synchronized (mAdStore) { 
            synchronized (mPendingAdCalls) {
                Iterator<YAdStore.AdPrimaryKey> iterAdPrimaryKey = mPendingAdCalls.iterator();
                while(iterAdPrimaryKey.hasNext()) {
                    YAdStore.AdPrimaryKey pendingAdCall = iterAdPrimaryKey.next();
                    // Passing false keeps the request from being queued again while iterating.
                    if (!initiateCheckForLowWaterMarkAndRequestAd(pendingAdCall.mHashAdPrimaryKey, false)) {
                        // Network and lock state apply to every entry, so the first refusal stops
                        // the loop. The rest stay queued in order.
                        break;
                    }
                    // An entry is removed only after its request was submitted.
                    iterAdPrimaryKey.remove();
                }
            }
        }
    }
    
    /**
     * Method that takes care of low water mark check, delaying the Ad fetch according to the
     * number of failed fetches.
     * 
     * @param adCallParameters
     *            The set of Ad call parameters to be used to make Ad call requests.
     */
    protected void checkForLowWaterMarkAndRequestAd(final HashMap<String, String> adCallParameters) {
        int failureCount;
        
        if (mAdStore == null) {
        	mAdStore = YAdStore.getInstance();
        }
    	synchronized (mAdStore) {
            // Delay is (failureCount - 1) * 30 s. A count of 0 gives -30 s, which the executor
            // treats as "run now". Counts of 2 and 3 give 30 s and 60 s.
            failureCount = mAdStore.getAdFetchFailureCount(adCallParameters);
        }
        try {
            mScheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                	synchronized (mAdStore) {
	                    // The fetch runs under the store lock, so the low water mark check and
	                    // setting the pending flag happen as one step.
	                    fetchAd(adCallParameters);
                	}
                }
            }, (failureCount - 1) * 30, TimeUnit.SECONDS);
        } catch (RejectedExecutionException ex) {
        	YAdLog.e("yadsdk_log", "YAdService: Not able to schedule ad fetch thread for " + adCallParameters.toString(), 
        	        Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } catch (NullPointerException ex) {
        	YAdLog.e("yadsdk_log", "YAdService: Not able to schedule ad fetch thread for " + adCallParameters.toString(), 
        	        Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        } catch (Exception e) {
        	YAdLog.i("yadsdk_log", "YAdService: Not able to schedule ad fetch thread for " + adCallParameters.toString(), 
        	        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Method that helps in Ad refresh.
     * 
     * @param adCallParameters
     *            The call parameters that the Ad container had earlier requested for.
     */
    protected void fetchAd(HashMap<String, String> adCallParameters) {
        // The caller must hold the store lock. The flag set here stays true until adReadyHandler
        // or _releaseAdContainer clears it.
        if (mAdStore.isAtLowWaterMarkOnAdStore(adCallParameters) && !mAdStore.isAdRequestPending(adCallParameters)) {
            mAdStore.setPendingAdRequestFlag(adCallParameters, true);
            if (mAdFetcher == null) {
            	mAdFetcher = YAdFetcher.getInstance();
            }
            mAdFetcher.fetchAd(adCallParameters, mApplicationContext);
            YAdLog.i("yadsdk_log", "YAdService: Initiated a request to fetch Ad for " + adCallParameters.toString(), 
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
}
