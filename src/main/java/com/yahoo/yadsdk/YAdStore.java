package com.yahoo.yadsdk;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.TreeSet;

/**
 * <p>
 * This class will be used for storing the unique mapping between an AD call
 * parameter set and the corresponding YADs returned from AD server. This class
 * is also responsible for queuing the ADs as well as the pending AD ready
 * handlers.
 */
public class YAdStore {

	/* Singleton */
	private static YAdStore mInstance = null;

	/* Configuration source */
	public static YConfigurationManager mConfigurationManager = null;

	/* This will serve as the underlying store */
	private Map<AdPrimaryKey, YAdStoreEntry> mAdStore = null;

	/* Protected Constructor */
	protected YAdStore() {
	}

	/**
	 * The class lock guards the check and the creation, so only one store is ever built. The map
	 * is set up before the lock is released. A configuration manager assigned beforehand is kept;
	 * otherwise the shared one is used.
	 */
	public static YAdStore getInstance() {
		synchronized (YAdStore.class) {
			if (mInstance == null) {
				YAdLog.i("yadsdk_log",
						"YAdStore: No instance of AD store has been created...Let's create one...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				mInstance = new YAdStore();
				// Every other method locks on mInstance and reads this map, so both must be set
				// before any of them runs.
				mInstance.mAdStore = new HashMap<AdPrimaryKey, YAdStoreEntry>();
				if (mConfigurationManager == null) {
					mConfigurationManager = YConfigurationManager.getInstance();
				}
				YAdLog.i("yadsdk_log",
						"YAdStore: An empty store instance has been created...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return mInstance;
	}

	/**
	 * This method will create a corresponding Ad Store Entry for the provided
	 * parameters, if no previous entry exists for these exact parameters.
	 * 
	 * @param adCallParameters
	 * @return the corresponding YAdStoreEntry object
	 */
	public YAdStoreEntry createOrGetAdStoreEntry(
			HashMap<String, String> adCallParameters) {
		YAdStoreEntry adStoreEntry;
		// The lookup and the insert run under the same lock, so concurrent callers with equal
		// parameters all get the one shared entry. Like every method that locks on mInstance, this
		// needs getInstance to have run first, since locking on null throws.
		synchronized (mInstance) {
			adStoreEntry = mAdStore
					.get(new AdPrimaryKey(adCallParameters));
			if (adStoreEntry == null) {
				adStoreEntry = new YAdStoreEntry();
				mInstance.mAdStore.put(new AdPrimaryKey(
						adCallParameters), adStoreEntry);
				YAdLog.i("yadsdk_log",
						"YAdStore: An empty store entry has been created for "
								+ adCallParameters.toString(),
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			} 
		}
		return adStoreEntry;
	}

	/**
	 * This method will return the corresponding Ad Store Entry for the provided
	 * parameters, if it exists. Otherwise, return null
	 * 
	 * @param adCallParameters
	 * @return the corresponding YAdStoreEntry object or null
	 */
	public YAdStoreEntry getAdStoreEntry(
			HashMap<String, String> adCallParameters) {
    	// Takes no lock itself; the other methods here call it while already holding the lock on
    	// mInstance.
    	return mAdStore.get(new AdPrimaryKey(adCallParameters));
	}

    /**
     * This method will remove a corresponding Ad Store Entry for the provided
     * parameters.
     * 
     * @param adCallParameters
     */
    public void removeAdStoreEntry(HashMap<String, String> adCallParameters) {
        synchronized (mInstance) {
            YAdLog.i("yadsdk_log",
                    "YAdStore: Removed an ad Store entry...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            // Dropping the entry also drops its queued ads and handlers. Later calls with these
            // parameters see no entry until createOrGetAdStoreEntry runs again.
            mAdStore.remove(new AdPrimaryKey(adCallParameters));
        }
    }
	
	/**
	 * This method will increment the container count for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int incrementAdContainerCount(HashMap<String, String> adCallParameters) {
		int adContainerCount = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				// Returns the new count, which is at least 1 on success, so a return of 0 means no
				// entry exists for these parameters.
				adStoreEntry.mAdContainerCount++;
				adContainerCount = adStoreEntry.mAdContainerCount;
				YAdLog.i("yadsdk_log",
						"YAdStore: Incremented the Container Count for "
								+ adCallParameters.toString() + " to "
								+ adStoreEntry.mAdContainerCount,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to increment the Container Count!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return adContainerCount;
	}

	/**
	 * This method will decrement the container count for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int decrementAdContainerCount(HashMap<String, String> adCallParameters) {
		int adContainerCount = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				// The count is clamped at zero, so extra decrements leave it at 0 instead of going
				// negative.
				if(adStoreEntry.mAdContainerCount > 0)
				{
					adStoreEntry.mAdContainerCount--;
					YAdLog.i("yadsdk_log",
							"YAdStore: Decrementing the Container Count for "
									+ adCallParameters.toString() + " to "
									+ adStoreEntry.mAdContainerCount,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				else {
					YAdLog.i("yadsdk_log",
							"YAdStore: Not decrementing the Container Count for "
									+ adCallParameters.toString() + " because it is already at "
									+ adStoreEntry.mAdContainerCount,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				adContainerCount = adStoreEntry.mAdContainerCount;
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to decrement the Container Count!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return adContainerCount;
	}

	/**
	 * This method will return the container count for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int getAdContainerCount(HashMap<String, String> adCallParameters) {
		// A missing entry reads as a count of 0, the same as an entry with no containers.
		int adContainerCount = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				adContainerCount = adStoreEntry.mAdContainerCount;
			} 
		}
		return adContainerCount;
	}

	/**
	 * This method will set the ad container count value for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public void setAdContainerCount(HashMap<String, String> adCallParameters, int adCount) {
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				YAdLog.i("yadsdk_log",
						"YAdStore: Set the Container Count for "
								+ adCallParameters.toString() + " to "
								+ adCount,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				// No range check is made here, so any int value is stored, negative values
				// included.
				adStoreEntry.mAdContainerCount = adCount;
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to set the Container Count to "+ adCount + "!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return;
	}

	
	/**
	 * This method will return the CSC Ad pool size for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int getCSCAdPoolQueueSize(HashMap<String, String> adCallParameters) {
		int adpoolSize = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				// A missing entry reports a pool size of 0, the same as an empty pool.
				adpoolSize = adStoreEntry.mCSCAdPool.size();
			} 
		}
		return adpoolSize;
	}

	
	/**
	 * This method will return the non-CSC Ad pool size for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int getNonCSCAdPoolQueueSize(HashMap<String, String> adCallParameters) {
		int adpoolSize = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				adpoolSize = adStoreEntry.mNonCSCAdPool.size();
			} 
		}
		return adpoolSize;
	}

	/**
	 * This method will return the pending ad request flag for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public boolean isAdRequestPending(HashMap<String, String> adCallParameters) {
		boolean isAdRequestPending = false;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				// A missing entry reads as no pending request.
				isAdRequestPending = adStoreEntry.mIsAdRequestPending;
			} 
		}
		return isAdRequestPending;
	}

	/**
	 * This method will set the pending ad request flag for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public void setPendingAdRequestFlag(HashMap<String, String> adCallParameters, 
			boolean status) {
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				YAdLog.i("yadsdk_log",
						"YAdStore: Set the pending AD request flag for "
								+ adCallParameters.toString(),
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				adStoreEntry.mIsAdRequestPending = status;
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to set the pending AD request flag!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return;
	}

	/**
	 * This method will increment the ad fetch failure count for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int incrementAdFetchFailureCount(HashMap<String, String> adCallParameters) {
		int adFetchFailureCount = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				YAdLog.i("yadsdk_log",
						"YAdStore: Incrementing AD fetch failure count for "
								+ adCallParameters.toString(),
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				// Returns the new failure count, so 0 means no entry exists for these parameters.
				adFetchFailureCount = adStoreEntry.mAdFetchFailureCount;
				adFetchFailureCount++;
				adStoreEntry.mAdFetchFailureCount = adFetchFailureCount;
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to increment AD fetch failure count!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return adFetchFailureCount;
	}

	/**
	 * This method will return the ad fetch failure count for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public int getAdFetchFailureCount(HashMap<String, String> adCallParameters) {
		int adFetchFailureCount = 0;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				adFetchFailureCount = adStoreEntry.mAdFetchFailureCount;
			} 
		}
		return adFetchFailureCount;
	}

	/**
	 * This method will reset the ad fetch failure count for the corresponding Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store.
	 * 
	 * @param adCallParameters
	 */
	public void resetAdFetchFailureCount(HashMap<String, String> adCallParameters) {
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				YAdLog.i("yadsdk_log",
						"YAdStore: Resetting the AD fetch failure count for "
								+ adCallParameters.toString() + " to 0",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				adStoreEntry.mAdFetchFailureCount = 0;
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to reset the AD fetch failure count!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return;
	}

	/**
	 * This method will enqueue the given handler in the queue for the
	 * corresponding Ad Store Entry specified by the primary key parameters, if
	 * an entry exists for these parameters in the ad store. The callers of this
	 * method should ensure that a mapping entry is always created prior to
	 * calling this method
	 * 
	 * @param adCallParameters
	 * @param yAdReadyCallback
	 *            - AD ready callback handler
	 */
	public void enqueueAdReadyHandler(
			HashMap<String, String> adCallParameters, YAdView.YAdReadyCallback yAdReadyCallback) {
		// Null handlers are rejected before taking the lock, so the handler queue never holds
		// null, and a null from a dequeue always means nothing was found.
		if (yAdReadyCallback == null) {
			YAdLog.w("yadsdk_log",
					"YAdStore: The given handler is null! Not enqueuing the handler...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			synchronized (mInstance) {
				YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
				if (adStoreEntry != null) {
					YAdLog.i("yadsdk_log",
							"YAdStore: Enqueued the handler for "
									+ adCallParameters.toString(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					adStoreEntry.mAdReadyHandlerPool.add(yAdReadyCallback);
				} else {
					YAdLog.w(
							"yadsdk_log",
							"YAdStore: The AD Store Entry for "
									+ adCallParameters.toString()
									+ " does not exist!!! Not able to enqueue the handler!!!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			}
		}
		return;
	}

	/**
	 * This method will dequeue the head handler from the queue for the
	 * corresponding Ad Store Entry specified by the primary key parameters, if
	 * an entry exists for these parameters in the ad store and the queue is
	 * non-empty. The callers of this method should ensure that a mapping entry
	 * is always created prior to calling this method
	 * 
	 * @param adCallParameters
	 * @return a YAdReadyCallback handler dequeued from the pending pool,
	 *         otherwise return null
	 */
	public YAdView.YAdReadyCallback dequeueAdReadyHandler(
			HashMap<String, String> adCallParameters) {
		YAdView.YAdReadyCallback yAdReadyCallback = null;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			// The size check comes first so that remove() is never called on an empty queue, where
			// it would throw.
			if (adStoreEntry != null
					&& adStoreEntry.mAdReadyHandlerPool.size() > 0) {
				YAdLog.i("yadsdk_log",
						"YAdStore: Dequeuing the handler for "
								+ adCallParameters.toString(),
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				yAdReadyCallback = adStoreEntry.mAdReadyHandlerPool
						.remove();
			} else {
				YAdLog.i("yadsdk_log",
						"YAdStore: No handler found for "
								+ adCallParameters.toString(),
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return yAdReadyCallback;
	}

	/**
	 * This method will dequeue the given handler from the queue for the
	 * corresponding Ad Store Entry specified by the primary key parameters, if
	 * an entry exists for these parameters in the ad store and the queue is
	 * non-empty. The callers of this method should ensure that a mapping entry
	 * is always created prior to calling this method
	 * 
	 * @param adCallParameters
	 * @param yAdReadyCallback
	 * @return the same YAdReadyCallback handler, was dequeued from the
	 *         pending pool, otherwise return null
	 */
	public YAdView.YAdReadyCallback dequeueAdReadyHandler(
			HashMap<String, String> adCallParameters,
			YAdView.YAdReadyCallback yAdReadyCallback) {
		if (yAdReadyCallback == null) {
			return null;
		} else {
			synchronized (mInstance) {
				YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);

				if (adStoreEntry != null) {
					Iterator<YAdView.YAdReadyCallback> itr = adStoreEntry.mAdReadyHandlerPool
							.iterator();							
					while (itr.hasNext()) {
						YAdView.YAdReadyCallback adReadyCallback = itr.next();
						// Matches by identity, not equals, and removes only the first match. A
						// null result means the handler was null, the entry is missing, or the
						// handler was not queued.
						if (adReadyCallback == yAdReadyCallback) {
							itr.remove();
							YAdLog.i("yadsdk_log",
									"YAdStore: Found and dequeued the handler for "
											+ adCallParameters.toString(),
									Constants.LogSensitivity.YAHOO_SENSITIVE);
							return adReadyCallback;
						}
					}
				} else {
					YAdLog.d(
							"yadsdk_log",
							"YAdStore: The requested Ad Store Entry doesn't exist anymore!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					return null;
				}
				return null;
			}
		}
	}

	/**
	 * This method will enqueue the CSC YAd object to the pool, the correspond Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store. The callers of this method should
	 * ensure that a mapping entry is always created prior to calling this
	 * method
	 * 
	 * @param adCallParameters
	 * @param yAd
	 */
	public void enqueueCSCAd(HashMap<String, String> adCallParameters,
			YAd yAd){
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				if(yAd != null) {
					adStoreEntry.mCSCAdPool.add(yAd);
					YAdLog.i("yadsdk_log",
							"YAdStore: Enqueued the CSC Ad for "
									+ adCallParameters.toString()
									+ " .Total CSC Ad Count:" + adStoreEntry.mCSCAdPool.size(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				else {
					YAdLog.i("yadsdk_log",
							"YAdStore: The CSC YAD passed for enqueueing is NULL for "
									+ adCallParameters.toString(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);	
				}
			} else {
				YAdLog.i(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to enqueue the CSC Ad!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return;
	}

	/**
	 * This method will dequeue the CSC YAd object from the pool, the correspond Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store and the queue is non-empty. The
	 * callers of this method should ensure that a mapping entry is always
	 * created prior to calling this method
	 * 
	 * @param adCallParameters
	 * @return a YAd object dequeued from the CSC ad pool, otherwise
	 *         return null
	 */
	public YAd dequeueCSCAd(HashMap<String, String> adCallParameters){
		YAd yAd = null;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			try {
				if (adStoreEntry != null) {
					// Queue.remove throws NoSuchElementException on an empty pool; the catch below
					// turns that into a null return. Ads reach this pool only through
					// enqueueCSCAd, which rejects null.
					yAd= adStoreEntry.mCSCAdPool.remove();
					YAdLog.d("yadsdk_log",
							"YAdStore: Returning the CSC Ad: " + yAd.toString(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					YAdLog.d("yadsdk_log",
							"YAdStore: Total CSC Ad Count:" + adStoreEntry.mCSCAdPool.size(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else {
					YAdLog.i(
							"yadsdk_log",
							"YAdStore: The AD Store Entry for "
									+ adCallParameters.toString()
									+ " does not exist!!! Not able to dequeue the CSC Ad!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			} catch (NoSuchElementException e) {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The CSC AD for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to dequeue the CSC Ad!",
								Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}catch (Exception e) {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: Some exception occured for "
								+ adCallParameters.toString()
								+ "!!! Not able to dequeue the CSC Ad!",
								Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
		return yAd;
	}

	/**
	 * This method will enqueue the non-CSC YAd object to the pool, the correspond 
	 * Ad Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store. The callers of this method should
	 * ensure that a mapping entry is always created prior to calling this
	 * method
	 * 
	 * @param adCallParameters
	 * @param yAd
	 */
	public void enqueueNonCSCAd(HashMap<String, String> adCallParameters,
			YAd yAd){
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if (adStoreEntry != null) {
				if(yAd != null) {
					adStoreEntry.mNonCSCAdPool.add(yAd);
					YAdLog.i("yadsdk_log",
							"YAdStore: Enqueued the non-CSC Ad for "
									+ adCallParameters.toString()
									+ " .Total Non-CSC Ad Count:" + adStoreEntry.mNonCSCAdPool.size(),
									Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
				else {
					YAdLog.i("yadsdk_log",
							"YAdStore: The CSC YAD passed for enqueueing is NULL for "
									+ adCallParameters.toString(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);	
				}
			} else {
				YAdLog.i(
						"yadsdk_log",
						"YAdStore: The AD Store Entry for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to enqueue the non-CSC Ad!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return;
	}

	/**
	 * This method will dequeue the non-CSC YAd object from the pool, the correspond Ad
	 * Store Entry specified by the primary key parameters, if an entry exists
	 * for these parameters in the ad store and the queue is non-empty. The
	 * callers of this method should ensure that a mapping entry is always
	 * created prior to calling this method
	 * 
	 * @param adCallParameters
	 * @return a YAd object dequeued from the non-CSC ad pool, otherwise
	 *         return null
	 */
	public YAd dequeueNonCSCAd(HashMap<String, String> adCallParameters){
		YAd yAd = null;
		synchronized (mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			try {
				if (adStoreEntry != null) {
					// Same as the CSC pool: an empty pool throws here, and the catch below makes
					// the method return null.
					yAd= adStoreEntry.mNonCSCAdPool.remove();
					YAdLog.d("yadsdk_log",
							"YAdStore: Returning the non-CSC Ad: " + yAd.toString(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					YAdLog.d("yadsdk_log",
							"YAdStore: Total Non-CSC Ad Count:" + adStoreEntry.mNonCSCAdPool.size(),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else {
					YAdLog.i(
							"yadsdk_log",
							"YAdStore: The AD Store Entry for "
									+ adCallParameters.toString()
									+ " does not exist!!! Not able to dequeue the non-CSC Ad!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			} catch (NoSuchElementException e) {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: The Non-CSC AD for "
								+ adCallParameters.toString()
								+ " does not exist!!! Not able to dequeue the Non-CSC Ad!",
								Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}catch (Exception e) {
				YAdLog.w(
						"yadsdk_log",
						"YAdStore: Some exception occured for "
								+ adCallParameters.toString()
								+ "!!! Not able to dequeue the Non-CSC Ad!",
								Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
		return yAd;
	}
	
	/**
	 * This method will return whether the corresponding Ad Store Entry
	 * specified by the primary key parameters is at its low water mark.
	 * 
	 * @param adCallParameters
	 * @return true if the corresponding mapped ad store entry exists and is at
	 *         its low water mark or else return false
	 */
	public boolean isAtLowWaterMarkOnAdStore(
			HashMap<String, String> adCallParameters) {
		boolean isAtLowWaterMarkOnAdStore = false;
		synchronized(mInstance) {
			YAdStoreEntry adStoreEntry = getAdStoreEntry(adCallParameters);
			if(adStoreEntry != null) { 
				isAtLowWaterMarkOnAdStore = adStoreEntry.checkIfAtLowWaterMark();
			} 
		}
		return isAtLowWaterMarkOnAdStore;
	}

	/**
	 * This method will expire the ads that are listed in the ad store.
	 */
	public void expireAd() {
		synchronized (mInstance) {
			YAdLog.i("yadsdk_log",
					"YAdStore: The expiry thread have been started!!!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			// The walk never adds or removes keys, only ads inside each entry's pools, so
			// iterating the key set is valid here.
			Iterator<AdPrimaryKey> keyIterator = mAdStore.keySet().iterator();
			while (keyIterator.hasNext()) {
				AdPrimaryKey adStoreKey = keyIterator.next();
				processExpiry(adStoreKey);
			}
		}
		// The service handle is cleared after each pass, so the next pass fetches it again through
		// getInstance.
		mYAdService = null;
	}

	/* Handle to YAdService instance */
	public YAdService mYAdService = null;
	/**
	 * This method will be called for expiring CSC ads
	 * @param adStoreKey
	 */
	private void processExpiry(AdPrimaryKey adStoreKey) {
		// The key comes straight from the key set while the lock is held, so the entry is never
		// null.
		YAdStoreEntry adStoreEntry = mAdStore.get(adStoreKey);
		Queue<YAd> adPool = adStoreEntry.mCSCAdPool;
		// Removing through the iterator is what lets expired ads leave the pool during the walk
		// without a ConcurrentModificationException. Only the CSC pool is checked for expiry.
		Iterator<YAd> iterator = adPool.iterator();
		while (iterator.hasNext()) {
			YAd yAd = iterator.next();
			if (isAdExpired(yAd)) {
				iterator.remove();
				if (mYAdService == null) {
					mYAdService = YAdService.getInstance();
				}		
				// Runs once for each expired ad, while the store lock is still held, and is given
				// the key's own copy of the parameters.
				mYAdService.initiateCheckForLowWaterMarkAndRequestAd(
						adStoreKey.mHashAdPrimaryKey, true);
				YAdLog.i("yadsdk_log",
						"YAdStore: Expired the Ad for "
								+ adStoreKey.mHashAdPrimaryKey.toString(),
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
	}
	
    public boolean isAdExpired(YAd yAd) {
	    // A null ad counts as expired. An ad also expires once its served impressions reach
	    // mMaxCount, or once mExpiryTime, in whole seconds, is at or before now. For example, with
	    // an expiry of 1000 and a current time of 1000500 ms, now is 1000, so the ad is expired.
	    if (yAd == null	||(yAd.mMaxCount <= yAd.mNumImpressionsServed) 
	        || (yAd.mExpiryTime <= (System.currentTimeMillis() / 1000)) ) {
	        return true;
	    }else {
	   	   return false;
	    }	
    }
	
	/**
	 * Stops at the first entry with a positive container count. An empty store returns false.
	 */
	public boolean isAnyAdContainerCurrentlyRegistered() {
		boolean haveRegisteredAdContainers = false;
		synchronized (mInstance) {
			if (mAdStore != null) {			
				Iterator<AdPrimaryKey> keyIterator = mAdStore.keySet().iterator();
				while (keyIterator.hasNext()) {
					AdPrimaryKey adStoreKey = keyIterator.next();
					YAdStoreEntry adStoreEntry = mAdStore.get(adStoreKey);
					// Counts come from the entries themselves, which setAdContainerCount can set
					// to any value, negative ones included.
					if(adStoreEntry.mAdContainerCount > 0) {
						haveRegisteredAdContainers = true;
						break;
					}
				}
			}			
		}
		return haveRegisteredAdContainers;
	}

	/**
	 * Keys are inner instances tied to this store, and equals and hashCode include the owner, so a
	 * key only matches keys made by the same store. The constructor copies the parameter map, so a
	 * caller changing its map later does not alter a stored key.
	 */
	public class AdPrimaryKey {

		HashMap<String, String> mHashAdPrimaryKey;

		public AdPrimaryKey(HashMap<String, String> adCallParams) {
			mHashAdPrimaryKey = new HashMap<String, String>(adCallParams);
		}

		/**
		 * Hashes only the values, visited in sorted key order, so two maps with the same entries
		 * hash alike whatever their internal iteration order. For a key with one entry mapping to
		 * value v, the result is 31 * (31 * 1 + owner hash) + v.hashCode(). Every value must be
		 * non-null, or this throws NullPointerException.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOwner().hashCode();
			TreeSet<String> sortedkeys = new TreeSet<String>(mHashAdPrimaryKey.keySet());
			Iterator<String> itr = sortedkeys.iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				result = prime * result
						+ mHashAdPrimaryKey.get(key).hashCode();
			}
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares exact runtime classes, so a subclass key never equals an AdPrimaryKey.
			if (getClass() != obj.getClass())
				return false;
			AdPrimaryKey other = (AdPrimaryKey) obj;
			if (!getOwner().equals(other.getOwner()))
				return false;
			if (mHashAdPrimaryKey == null && other.mHashAdPrimaryKey != null || 
					mHashAdPrimaryKey != null && other.mHashAdPrimaryKey == null) {
				return false;
			} else {
				// Equal sizes plus every key of this map present in the other means both maps hold
				// the same key set. Values are then compared with equals, so a null value here
				// throws NullPointerException.
				if (mHashAdPrimaryKey.size() == other.mHashAdPrimaryKey.size()) {
					Iterator<String> itr = mHashAdPrimaryKey.keySet().iterator();
					while (itr.hasNext()) { 
						String key = itr.next();
						if (other.mHashAdPrimaryKey.containsKey(key)) {
							String valueObj = mHashAdPrimaryKey.get(key);
							String otherObj = other.mHashAdPrimaryKey.get(key);
							if(!valueObj.equals(otherObj)) 
								return false;
						} else 
							return false;
					}
				} else {
					return false;
				}
			}
			return true;
		}

		private YAdStore getOwner() {
			return YAdStore.this;
		}
	}

	
	/**
	 * Counts and flags start at 0 and false, and all three pools start empty. The pools are
	 * LinkedList queues, so ads and handlers leave in the order they arrived.
	 */
	public class YAdStoreEntry {

		int mAdContainerCount;
		boolean mIsAdRequestPending;
		int mAdFetchFailureCount;
		Queue<YAd> mCSCAdPool;
		Queue<YAd> mNonCSCAdPool;
		Queue<YAdView.YAdReadyCallback> mAdReadyHandlerPool;

		public YAdStoreEntry() {
			this.mAdContainerCount = 0;
			this.mIsAdRequestPending = false;
			this.mAdFetchFailureCount = 0;
			this.mCSCAdPool = new LinkedList<YAd>();
			this.mNonCSCAdPool = new LinkedList<YAd>();
			this.mAdReadyHandlerPool = new LinkedList<YAdView.YAdReadyCallback>();
		}

		/**
		 * With CSC ads enabled, an entry is low only when it has containers, no non-CSC ad, and
		 * fewer CSC ads than containers plus one. For example, 2 containers and 2 CSC ads give 2 <
		 * 3, so it is low; a third CSC ad makes it not low. With CSC ads disabled, it is low
		 * whenever a handler is waiting.
		 */
		public boolean checkIfAtLowWaterMark() {
			boolean atLowWaterMark = false;
			if(checkIfCSCAdsAreEnabled()) {
				if(mAdContainerCount != 0) {
					// A single non-CSC ad in the pool is enough to make the entry not low, however
					// few CSC ads it has.
					if(mNonCSCAdPool.size() < 1 && mCSCAdPool.size() < (mAdContainerCount + 1)) {
						atLowWaterMark = true;
					}
				}
			} else{
				if(mAdReadyHandlerPool.size() > 0) {
					atLowWaterMark = true;
				}
			}	

			return atLowWaterMark;
		}
		
		/**
		 * Only a value equal to "true", ignoring case, enables CSC ads; any other string disables
		 * them. The configuration must hold a value for this key, since a null value would throw
		 * here.
		 */
		public boolean checkIfCSCAdsAreEnabled() {
			String cscAdsflag =  mConfigurationManager.
					getConfigurationValue("EnableCSCAds");
			if(cscAdsflag.equalsIgnoreCase("true"))
				return true;
			else
				return false;
		}
	}
	
}
