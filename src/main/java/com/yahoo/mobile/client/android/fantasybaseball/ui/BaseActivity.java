/*
 * Abstract activity base that the app's screens extend, bundling a timed data refresh, ad setup,
 * update prompts, an options menu, font and title-bar helpers, and builders for player and draft
 * rows. Subclasses supply refreshFromApiData and getActivityTag. startRefreshTask creates a
 * Handler that reposts m_refreshTask, which calls refreshFromApiData when isTimeToUpdate allows.
 * manualRefresh runs the same refresh on demand, but only if enough time has passed and the
 * live-request counter kept by executeTicket is zero. onResume and onPause maintain the static
 * visibleActivity and restart or stop the refresh cycle; onResume also shows update dialogs and
 * reads the ads config, and onDestroy stops the cycle, releases ads, unbinds views and recycles
 * cached bitmaps. The static exitApp and mDisableAds flags are shared by every instance, so a
 * choice made in one activity changes how the others behave on resume.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.SplashScreenActivity;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.config.ConfigDataManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlDraftData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.externalApp.Sportacular;
import com.yahoo.mobile.client.android.fantasybaseball.job.FantasyThreadPool;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.update.SoftwareUpdateManager;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.view.YAdView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base class for all Activities
 * 
 */
public abstract class BaseActivity extends Activity {
    // Fonts
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    /**
     * Public so classes outside this one can put and read the intent extra under the same key.
     */
    final static public String EXTRA_TARGET_DATE = "targetDate";
    private final static String POSITION_SLOT_UTIL = "Util";
    protected static final int LINE_STATS_COUNT = 6;
    /**
     * Period of the automatic refresh cycle in milliseconds; isTimeToUpdate accepts a refresh
     * 10000 ms early (at 110000 ms), and getTimeToNextUpdate never returns more than this value.
     */
    private final static int REFRESH_INTERNAL = 120000; // 120000 2 minutes
    /**
     * Minimum gap in milliseconds between a recorded update and a manual refresh, checked by
     * isTimeSinceLastRefresh.
     */
    protected final static int THRESHOLD_MANUAL_REFRESH = 30000; // 30 seconds
    protected final static int THRESHOLD_LIVE_REQUESTS = 3;
    
    /**
     * isTimeToSaveMemoryStore treats a save as due 30000 ms before this interval ends, at 1770000
     * ms (29.5 minutes) since the last save.
     */
    private final static long SAVE_MEMORYSTORE_INTERVAL = 1800000; // half an hour

    protected static final int ID_DIALOG_PROGRESS = 2001;
    protected static final int ID_DIALOG_ADD_PLAYER_PROGRESS = 2002;
    protected static final int ID_DIALOG_DROP_PLAYER_PROGRESS = 2003;
    protected static final int ID_DIALOG_REPLACE_PLAYER_PROGRESS = 2004;
    protected static final int ID_DIALOG_ROSTER_ONLY_ADD_PLAYER_PROGRESS = 2005;
    protected static final int ID_DIALOG_CLAIM_WAIVER_PROGRESS = 2007;
    protected static final int ID_DIALOG_REPORT_ABUSE = 2008;
    protected static final int ID_DIALOG_TRADE_SUBMISSION = 2009;
    
    private static String YQL_TIMEOUT_STR = "q=";
    private static String YQL_TIMEOUT_DISPLAY_STR = "Network Error: Try again later";
    
    /**
     * Static, so processConfig in any activity sets it for all of them; while it is true, startAd
     * hides the ad view and onResume skips resuming medialet ads.
     */
    protected static boolean mDisableAds = false;
    
    protected LinearLayout m_loadingHeader;
    protected ProgressBar m_progressBar;
    protected FantasyThreadPool m_threadPool;
    protected Resources m_resources;

    /**
     * Created only by startRefreshTask; while it is null, onResume, manualRefresh and onPause skip
     * all scheduling of m_refreshTask.
     */
    private Handler m_refreshHandler;
    /**
     * Number of tickets submitted through executeTicket and not yet matched by
     * decreaseNumLiveRequests; manualRefresh only proceeds when it is zero.
     */
    protected int m_liveRequestCount = 0;
    /**
     * Holds -1 until the first recorded update, which isTimeToUpdate treats as due because it
     * tests 0 >= m_lastUpdated.
     */
    private long m_lastUpdated = -1;
    /**
     * False until an update is recorded; while it is false, isTimeSinceLastRefresh lets a manual
     * refresh through regardless of elapsed time.
     */
    private boolean m_lastUpdateSucceeded = false;
    /**
     * Set in onPause when the activity is finishing and in onDestroy; once it is true,
     * m_refreshTask and manualRefresh return at once.
     */
    protected boolean m_activityExited = false;

    /**
     * Keeps displayUpdateMessageDialog from stacking another dialog on each onResume while one is
     * open; every dialog button handler and the BadTokenException path reset it.
     */
    private boolean mUpdateDialogShowing = false;
    
    /**
     * Subclasses can clear this to skip both the update dialog and the exitApp finish in onResume.
     */
    protected boolean checkForAppUpdate = true;
    
    /**
     * Set when startAd runs with the MEDIALETS type, so that onResume and onDestroy call the
     * matching resume and stop methods.
     */
    private boolean isMedialets = false;
    
    protected YAdView m_adView;
    
    protected Sportacular mSportacular;

    /* Animators */
    private RotateAnimation mRotateAnimation = null;
    /**
     * True from animateRefreshOnTitleBar until stopAnimateRefreshOnTitleBar;
     * fakeRefreshAnimationOnTitleBar does nothing while it is true and the looping animation
     * exists.
     */
    private boolean mIsReloadAnimating = false;

    private RotateAnimation mFakeRotateAnimation = null;
    
    /**
     * Bitmaps keyed by image URL; setImageView fills it and onDestroy recycles every entry, so
     * this map owns the bitmaps it holds.
     */
    protected Hashtable<String,Bitmap> imageHashtable = new Hashtable<String, Bitmap>();
    
    /** The last displayable activity to be put in focus */
    private static BaseActivity visibleActivity = null;
    
    
    /** Set when the user chooses to exit from an update dialog. */
	protected static boolean exitApp = false;
	
	/**
	 * Static readings from the previous checkNativeHeapSize call in any activity, used to log
	 * deltas; they are zero before the first call, so the first deltas equal the absolute sizes.
	 */
	private static long lastNativeAllocatedSize = 0;
	private static long lastNativeFreeSize = 0;
	private static long lastNativeHeapSize = 0;
	
	/**
	 * Cache lookup only: on a hit the stored bitmap is set on imageView and true is returned; on a
	 * miss the view is left untouched and false is returned.
	 */
	protected boolean setImageView(ImageView imageView, String imageUrl) {
		
		boolean result = imageHashtable.containsKey(imageUrl);
    
		if (result){
			imageView.setImageBitmap(imageHashtable.get(imageUrl));
			return true;
		}
		
		else{
			return false;
		}
		
	}
	
	/**
	 * Tries the cache first and decodes imageByte through UiUtils.updateImageView only on a miss.
	 * A null decode result returns false and caches nothing, so a later call retries the decode; a
	 * non-null bitmap is stored under imageUrl, so the next call with that URL skips decoding.
	 */
	protected boolean setImageView(ImageView imageView, String imageUrl,byte[] imageByte){
	
		if (!setImageView(imageView,imageUrl)) {
			
			Bitmap retImage = UiUtils.updateImageView(imageView,imageByte);
			if (retImage == null){
				return false;
			}
			
			imageHashtable.put(imageUrl,  retImage);
			
		}
		
		return true;
	
	}
	

    /**
     * Loads each font asset once per process after it first succeeds. The whole check, create and
     * store sequence runs under the cache's lock, so two threads can't create the same typeface
     * twice. On failure the error is logged, null is returned and nothing is cached, so the next
     * call tries again.
     */
    public static Typeface getTypeface(Context c, String asset) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(asset)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), asset);
                    typefaceCache.put(asset, t);
                } catch (Exception e) {
                    Logger.error("Could not get typeface '" + asset
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(asset);
        }
    }
    
    /**
     * Gets the currently visible activity
     * @return The current activity or null if there are none visible
     */
    public static BaseActivity getVisibleActivity() {
    	return visibleActivity;
    }
    

    /**
     * Periodic refresh cycle run on m_refreshHandler. Each run first removes any other pending
     * copy of itself, then either refreshes and schedules the next run a full REFRESH_INTERNAL
     * later, or, if the last update is too recent, waits only the remainder given by
     * getTimeToNextUpdate.
     */
    private Runnable m_refreshTask = new Runnable() {
        public void run() {
            Logger.debug("In m_freshTask for " + getActivityTag());

            // Covers a run that was already queued when the activity finished.
            if (m_activityExited) {
                return;
            }

            // Locks the same monitor as manualRefresh and the synchronized live-request methods,
            // so an automatic and a manual refresh can't both pass their checks at the same time.
            synchronized (BaseActivity.this) {
                m_refreshHandler.removeCallbacks(m_refreshTask);

                if (isTimeToUpdate()) {
                    // The timestamp is recorded before refreshFromApiData starts, so the next
                    // interval is measured from the start of the request, not from its completion.
                    setLastUpdatedFromApi();

                    refreshFromApiData();
                    // Set next cycle
                    m_refreshHandler.postDelayed(this, REFRESH_INTERNAL);
                } else {
                    // Example: an update 100 s ago is not yet due (100000 is not above 110000), so
                    // the task waits 20000 ms and then refreshes.
                    m_refreshHandler
                            .postDelayed(this, getTimeToNextUpdate());
                }
            }
        }
    };

    /**
     * Returns the time left until the next update, kept within 0..REFRESH_INTERNAL. A negative
     * difference (clock set back) gives the full 120000 ms. Example: a last update 40 s ago
     * gives an 80000 ms delay, so the task next runs and refreshes at 120 s elapsed.
     */
    private long getTimeToNextUpdate() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - this.m_lastUpdated;
        if (diff > REFRESH_INTERNAL) {
            diff = REFRESH_INTERNAL;
        } else if (diff < 0) { // time might have been turned back.
            diff = 0;
        }

        return REFRESH_INTERNAL - diff;
    }

    /**
     * Subclasses start their data fetch here; both m_refreshTask and manualRefresh call it while
     * holding the activity's monitor.
     */
    abstract protected void refreshFromApiData();

    /**
     * Returns true only when a refresh was started. It requires isTimeSinceLastRefresh to pass and
     * zero live requests; on success it also restarts the periodic cycle, so the next automatic
     * refresh comes REFRESH_INTERNAL after this one instead of shortly after it.
     */
    protected boolean manualRefresh() {
        Logger.debug("In manualRefresh for activity " + getActivityTag());

        if (m_activityExited) {
            return false;
        }

        synchronized (BaseActivity.this) {
            if (isTimeSinceLastRefresh()) {

                // Perform the refresh only if there are no other
                // live request
                int currentLiveRequest = getNumLiveRequests();

                // A refresh skipped because requests are still pending does not call
                // manualRefreshCancelled; only the too-recent branch does.
                if (0 == currentLiveRequest) {
                    setLastUpdatedFromApi();
                    
                    refreshFromApiData();
                                                
                    // m_refreshHandler is null until startRefreshTask runs, so screens without the
                    // periodic cycle still get the manual refresh.
                    if (m_refreshHandler != null) {
                        m_refreshHandler.removeCallbacks(m_refreshTask);
                        m_refreshHandler.postDelayed(m_refreshTask,
                                REFRESH_INTERNAL);
                    }
                    
                    return true;

                } else {
                    Logger.debug("Skipped manual refresh becuase the number of current live request is "
                            + currentLiveRequest);
                }
            } else {
            	manualRefreshCancelled();
                Logger.debug("Skipped manual refresh because refreshed too recently");
            }
        }
        
        return false;
    }
    
    protected void manualRefreshCancelled(){
    	// Empty by default; subclasses may react to a skipped manual refresh.
    }

    /**
     * Synchronized on the activity, so calls from any thread and the read in manualRefresh see a
     * consistent count.
     */
    protected synchronized void increaseNumLiveRequests(String ticketName) {
        m_liveRequestCount++;
        Logger.debug("IncreaseNumLiveRequests: " + m_liveRequestCount + " for "
                + ticketName + " in " + getActivityTag());
    }

    /**
     * Must be called once for every increaseNumLiveRequests, including when a request fails;
     * otherwise the count stays above zero and manualRefresh keeps skipping.
     */
    protected synchronized void decreaseNumLiveRequests(String ticketName) {
        m_liveRequestCount--;
        Logger.debug("DecreaseNumLiveRequests: " + m_liveRequestCount + " for "
                + ticketName + " in " + getActivityTag());
    }

    protected synchronized int getNumLiveRequests() {
        Logger.debug("GetNumLiveRequests: " + m_liveRequestCount + " in "
                + getActivityTag());
        return m_liveRequestCount;
    }

    /**
     * Must run on a thread with a Looper, normally the UI thread, because new Handler() binds to
     * the calling thread's looper and m_refreshTask then runs there.
     */
    protected void startRefreshTask() {
        m_refreshHandler = new Handler();
        m_refreshHandler.removeCallbacks(m_refreshTask);
        m_refreshHandler.post(m_refreshTask);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any setContentView, so subclasses have to call
        // super.onCreate before inflating their layout.
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate for " + getActivityTag());

        // no window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // get the threadpool instance
        m_threadPool = FantasyThreadPool.getInstance();

        // init the resources
        m_resources = getResources();
        
        // Read by onPrepareOptionsMenu to title the toggle item and changed by the
        // sportacular_state menu item.
        mSportacular = Sportacular.getInstance(getApplicationContext());
    }
    /**
     * Start the Yahoo ad. 
     * @param pAdsInfo String Array for yahoo ads info in the order of spaceid,position,adstype
     */
    protected void startAd(String[] pAdsInfo) {
    	
    	// An array that is empty, or that doesn't have exactly three entries, starts no ad.
    	if (!Util.isEmpty(pAdsInfo) && pAdsInfo.length == 3) {
    		startAd(pAdsInfo[0],pAdsInfo[1],pAdsInfo[2]);
    	}
    	
    }
    
    /**
     * Start the Yahoo ad. 
     * @param pSpaceId String for yahoo ad SpaceId
     * @param pPostion String for yahoo ad position
     * @param pAdsType String for what kind of ads to be displayed; MEDIALETS also starts Medialets
     */
    protected void startAd(String pSpaceId, String pPostion,String pAdsType) {
    	
        // Layouts without an ad_view get no ad; m_adView then stays null and onDestroy skips
        // releasing it.
        m_adView = (YAdView) findViewById(R.id.ad_view);
		if (m_adView != null) {
			if (mDisableAds) {
				m_adView.setVisibility(View.GONE);
			}
			else {
				// FantasyBaseballManager.isCookieLoaded is static, so the cookie sync runs once
				// per process, before the first ad request, not once per activity.
				if (!FantasyBaseballManager.isCookieLoaded){
					CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
					cookieSyncManager.sync();
					FantasyBaseballManager.isCookieLoaded = true;
					
					String cookie = CookieManager.getInstance().getCookie("yahoo.com");
					Logger.debug("Raw cookie during ads call is: "+ cookie + "for activity " + this.getActivityTag());
				}
				// Only the ready-to-surface callback changes the view, making it visible; every
				// other callback just logs, so on failure the view keeps the visibility its layout
				// gave it.
				YAdViewListener listener = new YAdViewListener() {

					public void onViewReadyToSurface(YAdView yAdView) {
						Logger.debug("YAdSDK:In onViewReadyToSurface");
						yAdView.setVisibility(View.VISIBLE);
					}
					
					public void onAdNotAvailable(YAdView yAdView,
							YAdError yadError) {
						Logger.debug("YAdSDK:In onAdNotAvailable");
					}

					
					public void onViewDismissed(YAdView yAdView, ReturnCode reason) {
						Logger.debug("YAdSDK:In onViewDismissed");
					}

					public void onAdRendered(YAdView yAdView) {
						Logger.debug("YAdSDK:In onAdRendered");
						
					}

					

					public void onAdRefreshSuccessful(YAdView yAdView) {
						Logger.debug("YAdSDK:In onAdRefreshSuccessful");					
						
					}

					public void onAdRefreshFailed(YAdView yAdView,
							YAdError yadError) {
						Logger.debug("YAdSDK:In onAdRefreshFailed");					
						
					}
				
				};
				
				// pAdsType must be non-null, because equals is called on it.
				if (pAdsType.equals("MEDIALETS")) {
					medialetAdsInit();
					isMedialets = true;
				}
				
				// Ad request parameters: SpaceId and AdPosition come from the caller, and the
				// other two entries are constants.
				HashMap<String, String> mAdCallParameters = new HashMap<String, String>();
			    mAdCallParameters.put("PartnerName", "YOUR_AD_PARTNER_NAME");
			    mAdCallParameters.put("PropertyId", "YOUR_AD_PROPERTY_ID");
			    mAdCallParameters.put("SpaceId", pSpaceId);
			    mAdCallParameters.put("AdPosition", pPostion);
				
				m_adView.initialize(mAdCallParameters,"banner",this,listener);
			
			}
		}
	
    }

    /**
     * Each of these six getters resolves one font asset through the static cache, so repeated
     * calls reuse the loaded Typeface; each can return null if the asset fails to load.
     */
    private Typeface getGothaBolTf() {
        return (getTypeface(this, "fonts/DEFAULTBOLD.TTF"));
    }

    private Typeface getGothaBokTf() {
        return (getTypeface(this, "fonts/DEFAULTBOK.TTF"));
    }

    private Typeface getGothaMedTf() {
        return (getTypeface(this, "fonts/DEFAULTMED.TTF"));
    }

    private Typeface getGothaMitTf() {
        return (getTypeface(this, "fonts/DEFAULTMEDIT.TTF"));
    }

    private Typeface getVitesseBlackTf() {
        return (getTypeface(this, "fonts/HEADERBLACK.OTF"));
    }

    private Typeface getVitesseBoldTf() {
        return (getTypeface(this, "fonts/HEADERBOLD.OTF"));
    }

    /**
     * Each set*Typeface helper ignores a null TextView, so callers can pass findViewById results
     * for views a layout may lack.
     */
    protected void setBokTypeface(TextView tv) {
        if (null != tv) {
            tv.setTypeface(getGothaBokTf());
        }
    }

    protected void setBolTypeface(TextView tv) {
        if (null != tv) {
            tv.setTypeface(getGothaBolTf());
        }
    }

    public void setMedTypeface(TextView tv) {
        if (null != tv) {
            tv.setTypeface(getGothaMedTf());
        }
    }

    protected void setMitTypeface(TextView tv) {
        if (null != tv) {
            tv.setTypeface(getGothaMitTf());
        }
    }

    protected void setVitBlackTypeface(TextView tv) {
        if (null != tv) {
            tv.setTypeface(getVitesseBlackTf());
        }
    }

    protected void setVitBoldTypeface(TextView tv) {
        if (null != tv) {
            tv.setTypeface(getVitesseBoldTf());
        }
    }

    /**
     * Applies the bold font to the five navigation labels; setBolTypeface's null check skips any
     * label missing from the current layout.
     */
    protected void setNavigationFonts() {
        TextView leagueButton = (TextView) this
                .findViewById(R.id.league_button_text);
        TextView myTeamButton = (TextView) this
                .findViewById(R.id.my_team_button_text);
        TextView matchupsButton = (TextView) this
                .findViewById(R.id.matchups_button_text);
        TextView playersButton = (TextView) this
                .findViewById(R.id.players_button_text);
        TextView msgBoardButton = (TextView) this
                .findViewById(R.id.message_board_button_text);
        setBolTypeface(leagueButton);
        setBolTypeface(myTeamButton);
        setBolTypeface(matchupsButton);
        setBolTypeface(playersButton);
        setBolTypeface(msgBoardButton);
    }

    /**
     * Clears the visible activity, removes the refresh callbacks and marks the
     * activity as exited when it is finishing. Each 'child' of base activity
     * must also call super or else the visible activity will not be kept track
     * of correctly.
     */
    @Override
    protected void onPause() {
        // Clears visibleActivity only if it still points at this instance, so another activity's
        // registration is left alone.
        super.onPause();
        Logger.debug("onPause for " + getActivityTag());
        if (BaseActivity.visibleActivity == this) {
        	BaseActivity.visibleActivity = null;
        }
        // Stops the periodic cycle while paused; onResume reposts it.
        if (m_refreshHandler != null) {
            m_refreshHandler.removeCallbacks(m_refreshTask);
        }
        // Only a finishing activity is marked exited; an activity that is merely paused keeps
        // accepting manual refreshes after it resumes.
        if (this.isFinishing()) {
            Logger.debug("onPause, activity is finishing, " + getActivityTag());
            m_activityExited = true;
        }
    }
    
    /**
     * Check if the MemoryStore is due to be saved
     */
    private boolean isTimeToSaveMemoryStore() {
        // Example: a last save 1,780,000 ms ago exceeds 1,770,000, so a save is due; a stored time
        // later than the current time also counts as due.
        long lastSave = UiUtils.getLastTimeSaveMemoryStore(getApplicationContext());
        long currentTime = System.currentTimeMillis();
        Logger.debug("isTimeToSaveMemoryStore: lastSave=" + lastSave
                + ", currentTime=" + currentTime + ", diff="
                + (currentTime - lastSave));
        if (((currentTime - lastSave) > (SAVE_MEMORYSTORE_INTERVAL - 30000))
                || (currentTime < lastSave)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume for " + getActivityTag());
        
        // The memory dump runs only when the IS_RELEASE config flag is false.
        if(!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
        	debugMemInfo();
        }
        
        // exitApp is static and an update dialog's exit button sets it; every activity with
        // checkForAppUpdate set then finishes itself when it resumes, so the back stack unwinds
        // one screen at a time.
        if (exitApp && checkForAppUpdate) {
	    	finish();
	    }
	    else {
	        // now the activity is visible, define it globally
	        BaseActivity.visibleActivity = this;
	
	        // check if we need to commit MemoryStore
	        if ((this instanceof LeagueActivity) || (this instanceof MatchupsActivity)
	                || (this instanceof PlayersActivity)) {
	            // Only three screen types trigger the save. The timestamp is written before the
	            // task starts, so another resume within the interval won't start a second save
	            // even if the first one is still running.
	            if (isTimeToSaveMemoryStore()) {
	                UiUtils.setLastTimeSaveMemoryStore(getApplicationContext());
	                MemoryStore memoryStore = MemoryStore.getInstance();
	                // When MemoryStore.getInstance returns null the save is skipped, but the
	                // timestamp has already been advanced.
	                if(memoryStore != null) {
		                SaveMemoryStoreTask task = new SaveMemoryStoreTask(
		                        memoryStore);
		                task.execute(null, null, null);
	                }
	            }
	        }
	
	        // Posting right away lets m_refreshTask decide: if the last update is older than
	        // 110000 ms it refreshes at once, otherwise it waits the remaining time.
	        if (m_refreshHandler != null) {
	            m_refreshHandler.removeCallbacks(m_refreshTask);
	            m_refreshHandler.post(m_refreshTask);
	        }
	        if (checkForAppUpdate)
	        	displayUpdateMessageDialog();
	        
	        // Reads the ads switch on every resume into the static mDisableAds, which the medialet
	        // check just below uses.
	        processConfig();
			
			if(isMedialets && !mDisableAds) {
				medialetAdsResume();
			}
    	}
    	
    	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy for " + getActivityTag());
        
        if(!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
        	debugMemInfo();
        }
        
        // Stops medialet ads only if startAd enabled them for this activity.
        if (isMedialets) {
			medialetAdsDestroy();
		}
        
        if (m_refreshHandler != null) {
            m_refreshHandler.removeCallbacks(m_refreshTask);
        }
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.INVISIBLE);
        }

        // Shuts down the pool obtained from FantasyThreadPool.getInstance in onCreate, the same
        // pool that executeTicket submits to.
        if (m_threadPool != null) {
            m_threadPool.shutdown();
        }
        
        if (m_adView != null)
        	m_adView.release();
        
        // After these assignments m_refreshTask is null and m_activityExited is true, so nothing
        // can reschedule the cycle and manualRefresh returns false at once.
        m_activityExited = true;
        m_refreshHandler = null;
        m_resources = null;
        m_refreshTask = null;
        
        // Every subclass layout must contain a view with id activity_root; without one, onDestroy
        // ends with a RuntimeException before the bitmaps are recycled.
        View root = findViewById(R.id.activity_root);
		if(root == null){
			throw new RuntimeException("Unable to find root view: activity_root");
		}
		
		// Unbinding first detaches the views from the tree, so no attached view still draws a
		// bitmap when the loop below recycles it.
		unbindDrawables(root);
		
		Iterator<Bitmap> imageHashtableIterator = imageHashtable.values().iterator();
		while(imageHashtableIterator.hasNext()){
			Bitmap bitmapElem = imageHashtableIterator.next();
			bitmapElem.recycle();
		}
		imageHashtable.clear();
		// imageHashtable is null from here on, so setImageView must not be called after the
		// activity is destroyed.
		imageHashtable = null;
		
		System.gc();
    }
    
    /**
     * Records a successful update at the current time
     */
    protected void setLastUpdatedFromApi() {
        // Success is marked as soon as a refresh starts; a subclass whose fetch fails can call
        // setLastUpdateSucceeded(false), which lets the next manual refresh through at once.
        m_lastUpdated = System.currentTimeMillis();
        setLastUpdateSucceeded(true);
    }

    /**
     * Lets a subclass record a time taken from the data instead of the current time; a future
     * value makes isTimeToUpdate and isTimeSinceLastRefresh treat the clock as turned back and
     * report due.
     */
    protected void setLastUpdatedFromApi(long lastupdated) {
        m_lastUpdated = lastupdated;
        setLastUpdateSucceeded(true);
    }

    protected void setLastUpdateSucceeded(boolean succeeded) {
        m_lastUpdateSucceeded = succeeded;
    }

    /**
     * Due when no update was ever recorded (m_lastUpdated <= 0, which includes the initial -1),
     * when more than 110000 ms have passed, or when the clock reads earlier than the last update.
     * Example: an update 115 s ago is due; one 105 s ago is not.
     */
    protected boolean isTimeToUpdate() {
    	long currentTime = System.currentTimeMillis();
        Logger.debug("lastUpdateTime=" + m_lastUpdated + ", currentTime="
                + currentTime + ", diff=" + (currentTime - m_lastUpdated));

        if ( (0 >= m_lastUpdated) || 
        		((currentTime - m_lastUpdated) > (REFRESH_INTERNAL - 10000))
        		|| (currentTime < m_lastUpdated)) { // time might have been turned back.
        	return true;
        }
        return false;
    }

    /**
     * Gate for manual refreshes with a 30000 ms threshold. Example: an update recorded 20 s ago
     * blocks a manual refresh unless it was marked failed; at 31 s it passes. The initial -1
     * passes by the elapsed-time test, and a state that never succeeded passes by the first test.
     */
    protected boolean isTimeSinceLastRefresh() {
    	long currentTime = System.currentTimeMillis();
        Logger.debug("lastUpdateTime=" + m_lastUpdated + ", currentTime="
                + currentTime + ", diff=" + (currentTime - m_lastUpdated));
        
        if (!m_lastUpdateSucceeded || (0 == m_lastUpdated) ||
        		(currentTime - m_lastUpdated) > THRESHOLD_MANUAL_REFRESH
        		|| (currentTime < m_lastUpdated)) { // time might have been turned back.
        	return true;
        }
        return false;
    }

    
    
    /**
     * Counts the ticket as live before handing it to the pool, so manualRefresh sees it even
     * before it starts running; the ticket's toString is used only for logging.
     */
    protected void executeTicket(Ticket ticket) {
    	
        increaseNumLiveRequests(ticket.toString());
        m_threadPool.execute(ticket);

    }
    
    
    /**
     * When errorCode equals the single code checked here, this signs out, restarts the splash
     * screen, finishes and returns true, so callers should stop handling the response. Any other
     * code returns false and has no effect.
     */
    protected boolean checkRelogin(int errorCode) {
        if (123456 == errorCode) {
        	signOut();
        	
        	SplashScreenActivity.restartSplashScreen(this);

            finish();
            return true;
        }
        return false;

    }
    
    /**
     * NetworkUtils.s_loginUser is static; clearing it means checkRestart in any later activity
     * finds no user and sends the app back to the splash screen.
     */
    protected void signOut() {
    	Logger.warn("SignOut, user=" + 
        		(NetworkUtils.s_loginUser == null ? "null" : 
        			NetworkUtils.s_loginUser.getUsername()));
    	if (NetworkUtils.s_loginUser != null) {
    		NetworkUtils.s_loginUser.getAccountManager().signOut(NetworkUtils.s_loginUser.getUsername());
            NetworkUtils.s_loginUser = null;
        }
    }
    
    /**
     * Compares the heap in use (totalMemory minus freeMemory) with 10,000,000 bytes. Example: a
     * total of 16,000,000 and free of 4,000,000 give 12,000,000 used, so the MemoryStore is
     * cleaned and a GC requested; if there is no MemoryStore, nothing happens.
     */
    protected void checkOutOfMemory() {
    	Long totalMemory = Runtime.getRuntime().totalMemory();
    	Long freeMemory = Runtime.getRuntime().freeMemory();
    	
    	long usedMemory = totalMemory - freeMemory;
    	
    	if (usedMemory > 10000000L) {
    		Logger.debug("Cleaned up memory store because totalMemory=" + totalMemory + ", freeMemory=" + freeMemory
    	    		+ ", usedMemory=" + usedMemory);
    		MemoryStore memoryStore = MemoryStore.getInstance();
    		
    		if (memoryStore != null) {
    			memoryStore.cleanup();
    			System.gc();
    		}
    	}
    }
    
    /**
     * Returns true when any of the three is missing, after restarting the splash screen and
     * finishing this activity; callers must return from their setup at once in that case. Each
     * missing item is logged separately before the restart.
     */
    protected boolean checkRestart(MemoryStore memoryStore, Object objectToCheck) {
    	boolean willRestart;
    	if (null == memoryStore || 
            	NetworkUtils.s_loginUser == null ||
            	objectToCheck == null) {
    		willRestart = true;
            if (memoryStore == null) {
    		Logger.warn("App restarted due to null MemoryStore" + this.getActivityTag());
    	}

    	if (NetworkUtils.s_loginUser == null) {
    		Logger.warn("App restarted due to null login user" + this.getActivityTag());
    	}

    	if (objectToCheck == null) {
                Logger.warn("App restarted due to null objectToCheck in " + this.getActivityTag());
    	}
            
            SplashScreenActivity.restartSplashScreen(this);
            finish();
    	} else {
    		willRestart = false;
    	}

    	return willRestart;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false for the splash screen means no options menu is shown there.
        if (!(this instanceof SplashScreenActivity)) {
        	MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.home_menu, menu);
            
            if (this instanceof HomeActivity 
            		|| this instanceof TradePlayersActivity
            		|| this instanceof TradeDropPlayersActivity
                    || this instanceof LineupEditActivity
                    || this instanceof LineupInstructionActivity
            		|| this instanceof MessageBoardComposeActivity) {
        		
                // Items are hidden by position in home_menu, index 0 here and index 2 below, so
                // reordering that menu resource changes which items these screen lists hide.
                MenuItem item = menu.getItem(0);
                item.setVisible(false);
        	}
            
            if (this instanceof LineupInstructionActivity
                    || this instanceof PlayersActivity 
                    || this instanceof ReplacePlayerActivity
                    || this instanceof SearchFilterActivity
                    || this instanceof BlogArticleActivity 
                    || this instanceof BlogListActivity
                    || this instanceof FilterPlayersActivity
                    || this instanceof FilterPositionsActivity
                    || this instanceof FilterSortbyActivity
                    || this instanceof FilterStatsActivity
                    || this instanceof TransactionWaiverDetailActivity
                    || this instanceof TransactionTradeDetailActivity
                    || this instanceof TradePlayersActivity
                    || this instanceof TradeDropPlayersActivity
                    || this instanceof MessageBoardComposeActivity
                    || this instanceof LineupEditActivity) {
        		
                MenuItem item = menu.getItem(2); 
                item.setVisible(false);
        	}
            
        }
        else {
        	return false;
        }

        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if( menu != null ) {
    		try {
        		// Index 3 must hold the submenu whose first item toggles the Sportacular state; a
        		// menu with fewer items throws IndexOutOfBoundsException, which is logged, and the
        		// menu is still shown.
        		SubMenu subMenu = menu.getItem( 3 ).getSubMenu();
        		
        		if( subMenu != null ) {
        			MenuItem sMenuItem = subMenu.getItem( 0 );
        			
        			if( mSportacular != null && sMenuItem != null ) {
        				// The title offers the opposite of the current state;
        				// onOptionsItemSelected reads this title back to decide which state to
        				// set.
        				switch( mSportacular.getSportacularState( ) ) {
	                        case DISABLED:
	                        	sMenuItem.setTitle( getString( R.string.enable_sportacular ) );
	                        	break;
	                        default:
	                        	sMenuItem.setTitle( getString( R.string.disable_sportacular ) );
	                            break;
        				}
        			}
        		}
        	}
        	catch( IndexOutOfBoundsException ex ) {
        		Logger.error( ex );
        	}
    	}
    	
    	return true;
    }
    
    protected void gotoHomePage(){
    	// CLEAR_TOP together with SINGLE_TOP reuses an existing HomeActivity in the task and
    	// removes the activities above it, instead of stacking a new one.
    	Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.home:
        	finish();
        	gotoHomePage();
            break;
        case R.id.sign_out:
        	// Sign out asks for confirmation first; only Yes records tracking, clears the login,
        	// finishes and restarts the splash screen.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		builder.setTitle("Sign out")
    	        .setMessage("Are you sure you want to sign out?")
    	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int id) {
    	            		
    	            		Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_SIGNOUT);
    	            		
    	            		dialog.dismiss();
    	            		
    	            		// Sign out the user
    	            		signOut();
    	            		
    	            		finish();
        	            	SplashScreenActivity.restartSplashScreen(BaseActivity.this);
        	            	
    	            }
    	        })
    	        .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	            }
    	        });
    		builder.show();
            break;
        case R.id.refresh:

            // The result is ignored here; when the refresh is skipped, only manualRefreshCancelled
            // reacts, and only in the too-recent case.
            manualRefresh();

            break;
        case R.id.sportacular_state:
        {
        	// Chooses the new state from the title text that onPrepareOptionsMenu set: a title
        	// equal to disable_sportacular disables it, and any other title enables it.
        	String itemStr = item.getTitle( ).toString( );
        	
        	if( getString( R.string.disable_sportacular ).equals( itemStr ) ) {
        		Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_DISABLE_SPORTACULAR);
        		mSportacular.setSportacularState(Sportacular.SportacularState.DISABLED);
        	}
        	else {
        		Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ENABLE_SPORTACULAR);
        		mSportacular.setSportacularState(Sportacular.SportacularState.ENABLED);
        	}
        	
        	break;
        }
        case R.id.privacy_policy: {
	        	// WebViewActivity gets REQUEST_TYPE_KEY 2 with a raw resource id here, while
	        	// customer care below passes type 1 with an external URL from config.
	        	Intent i = new Intent(this, WebViewActivity.class);
	        	i.putExtra("REQUEST_TYPE_KEY", 2);
	        	i.putExtra("RESOURCE_ID_RES", R.raw.privacy);
	        	i.putExtra("PAGE_TITLE_KEY", getResources().getString(R.string.privacy_policy));
	        	startActivity(i);
        	}
            break;
        case R.id.terms_of_service: {
	        	Intent i = new Intent(this, WebViewActivity.class);
	        	i.putExtra("REQUEST_TYPE_KEY", 2);
	        	i.putExtra("RESOURCE_ID_RES", R.raw.tos);
	        	i.putExtra("PAGE_TITLE_KEY", getResources().getString(R.string.terms_of_service));
	        	startActivity(i);
        	}
            break;
        case R.id.contact_customer_care: {
        		Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_CUSTOMER_CARE);
        		
    			Intent i = new Intent(this, WebViewActivity.class);
    			i.putExtra("REQUEST_TYPE_KEY", 1);
    			i.putExtra("EXTERNAL_URL_RES", ApplicationBase.getStringConfig("APP_FANTASYBASEBALL_CUSTOMER_CARE"));
    			i.putExtra("PAGE_TITLE_KEY", getResources().getString(R.string.customer_care));
    			startActivity(i);
    		}
    		break;
        case R.id.other_yahoo_apps:
        	{
        		Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_OTHER_YAHOO_APPS);
        		
        		// If no app can handle the market link, ActivityNotFoundException is swallowed and
        		// nothing happens.
        		String marketUrl = "market://search?q=pub:\"Yahoo! Inc.\"";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(marketUrl));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {

                }
			}
			break;
        case R.id.about:
    		/*
    		 * pop up a dialog
    		 */
            UiUtils.showAbout(this);
    		break;
        }

        // Returns true for every item, including ids not handled above, so the menu event is
        // consumed here in every case.
        return true;
    }

    /**
     * Subclasses that support a chosen date must override this; the base version throws.
     */
    public String getChosenDate() {
        throw new RuntimeException(
                "getChosenDate needs to be overwriten by subclass.");
    }


    /**
     * Appends a full-width divider 2 dip tall, converted to pixels with Util.convertDipsToPixels.
     */
    protected void addDivider(LinearLayout layout) {
        // create a divider between players
        View separatorVw = new View(this);
        separatorVw.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (int) Util.convertDipsToPixels(2)));
        separatorVw.setBackgroundResource(R.drawable.row_divider);
        layout.addView(separatorVw);
    }

    protected boolean isActivityExited() {
        return m_activityExited;
    }

    /**
     * Sorts in place by short name with String.compareTo, so the ordering is case-sensitive; a
     * null or empty list is left as is, and every player needs a non-null short name.
     */
    protected void sortPlayersByName(List<XmlPlayerData> playerList) {

        if (null == playerList || playerList.isEmpty()) {
            return;
        }

        Collections.sort(playerList, new Comparator<XmlPlayerData>() {
            public int compare(XmlPlayerData object1, XmlPlayerData object2) {
                return object1.getPlayerShortName().compareTo(
                        object2.getPlayerShortName());
            }
        });
    }
    
    
    /**
     * Populate player simple module layout with Player information.
     * @param pPlayerItemLo
     * @param pPlayerData
     */
    protected void populatePlayerSimpleModuleItemWithPlayer(final RelativeLayout pPlayerItemLo, final XmlPlayerData pPlayerData) {
        
        // player_icon, item_title and item_detail must exist in the row layout; only item_status
        // is checked for null, and a null status becomes an empty string before setText.
        TextView playerIcon= (TextView) pPlayerItemLo.findViewById(R.id.player_icon);
        TextView itemTitle = (TextView) pPlayerItemLo.findViewById(R.id.item_title);
        TextView itemDesc = (TextView) pPlayerItemLo.findViewById(R.id.item_detail);
        TextView itemStatus = (TextView)pPlayerItemLo.findViewById(R.id.item_status);
        setBolTypeface(playerIcon); 
        setMedTypeface(itemTitle);
        setMedTypeface(itemDesc);
        
        if (null != itemStatus) {
            setMedTypeface(itemStatus);
            String playerStatus = pPlayerData.getPlayerStatus();
            if (null == playerStatus) {
                playerStatus = "";
            }
            itemStatus.setText(playerStatus);
        }
        
        itemTitle.setText(pPlayerData.getPlayerShortName());
        
        itemDesc.setText(pPlayerData.getTeamAndPosition());
        playerIcon.setText(pPlayerData.getSelectedPosition());
        playerIcon.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * Populate player simple module layout with Player position information.
     * @param pPlayerItemLo
     * @param playerPosition
     */
    protected void populatePlayerSimpleModuleItemWithPlayer(final RelativeLayout pPlayerItemLo, final String playerPosition) {
        // Renders an empty roster slot: the title shows the empty_string resource in grey, the
        // detail line is hidden, and the icon shows the position, or nothing when it is null, on
        // the rectangular background.
        TextView playerIcon = (TextView) pPlayerItemLo.findViewById(R.id.player_icon);
        TextView itemTitle = (TextView) pPlayerItemLo.findViewById(R.id.item_title);
        TextView itemDesc = (TextView) pPlayerItemLo.findViewById(R.id.item_detail);
        
        setBolTypeface(playerIcon); 
        setMedTypeface(itemTitle);
        setMedTypeface(itemDesc);
        
        itemTitle.setText(getResources().getString(R.string.empty_string));
        itemTitle.setTextColor(getResources().getColor(R.color.f_grey_82));
        itemDesc.setVisibility(View.GONE);
        playerIcon.setText(playerPosition == null ? "" : playerPosition);
        playerIcon.setTextColor(getResources().getColor(R.color.f_grey_81));
        playerIcon.setBackgroundResource(R.drawable.background_rectangular_ba_shape);
        playerIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * Populate player simple module layout with transaction player information.
     * It is called in UI thread.
     * @param pPlayerItemLo 
     * @param pPlayerData
     */
    protected void populatePlayerSimpleModuleItemWithPlayer(final RelativeLayout pPlayerItemLo, 
            final XmlTransactionPlayerData pPlayerData) {
          
        // Transaction rows show only name and team/position; the position icon is hidden.
        TextView playerIcon= (TextView) pPlayerItemLo.findViewById(R.id.player_icon);
        TextView itemTitle = (TextView) pPlayerItemLo.findViewById(R.id.item_title);
        TextView itemDesc = (TextView) pPlayerItemLo.findViewById(R.id.item_detail);
        
        setBolTypeface(playerIcon); 
        setMedTypeface(itemTitle);
        setMedTypeface(itemDesc);
        
        itemTitle.setText(pPlayerData.getPlayerShortName());
        itemDesc.setText(pPlayerData.getTeamAndPosition());
        playerIcon.setVisibility(View.GONE);
    }
    
    /**
     * Common Player Simple Module item layout. It can be populated with pPlayerData or
     * pPlayerTransactionData. It is called in UI thread.
     * @param pParentLo
     * @param pPlayerData
     * @param pPlayerTransactionData
     */
    protected void addPlayerSimpleModuleItemOnUi(final LinearLayout pParentLo, final XmlPlayerData pPlayerData, 
            final XmlTransactionPlayerData pPlayerTransactionData) {

        // Inflating with attachToRoot false gives the row layout params from pParentLo without
        // adding it; addView below appends it once it is filled.
        RelativeLayout playerItemLayout = (RelativeLayout) this
        .getLayoutInflater().inflate(R.layout.player_simple_module_item, pParentLo, false);
        
        // pPlayerData takes precedence; when it is null, pPlayerTransactionData must be non-null,
        // because its getters are called.
        if ( null != pPlayerData ) {
            populatePlayerSimpleModuleItemWithPlayer(playerItemLayout, pPlayerData);
        } else {
            populatePlayerSimpleModuleItemWithPlayer(playerItemLayout, pPlayerTransactionData);
        }
        
        pParentLo.addView(playerItemLayout);
    }
    
    /**
     * Common Player Simple Module item with check box layout. It is populated
     * with pPlayerData or, if that is null, with playerPosition. It is called
     * in UI thread.
     * 
     * @param pListener
     * @param pParentLo
     * @param pPlayerData
     * @param playerPosition
     * @param pIsClickable
     * @param pIsSelected
     * @return PlayerItemLo
     */
    protected RelativeLayout addPlayerSimpleModuleItemCheckboxOnUi(final OnClickListener pListener, 
            final LinearLayout pParentLo, final XmlPlayerData pPlayerData,
            final String playerPosition, final boolean pIsClickable, final boolean pIsSelected) {
        RelativeLayout playerItemLayout = (RelativeLayout) this.getLayoutInflater()
                .inflate(R.layout.player_simple_module_item_checkbox, pParentLo, false);

        // The checkbox is shown for both clickable and locked rows; only its drawable, listener
        // and tags differ.
        CheckBox checkbox = (CheckBox) playerItemLayout.findViewById(R.id.player_item_checkbox);
        checkbox.setVisibility(View.VISIBLE);

        // The row's tag carries the PlayerSimpleModuleItem and the checkbox's tag carries the row,
        // so one listener reaches the same data whether the row or the box was tapped. Locked rows
        // get the lock icon and no listener or tags.
        if (pIsClickable) {
            playerItemLayout.setTag(new PlayerSimpleModuleItem(pPlayerData, playerPosition));
            playerItemLayout.setOnClickListener(pListener);
            checkbox.setTag(playerItemLayout);
            if (pIsSelected) {
                checkbox.setChecked(true);
            }
            checkbox.setOnClickListener(pListener);
        } else {
            checkbox.setButtonDrawable(R.drawable.locked_icon);
        }

        // With no player, the row renders as an empty slot labelled with playerPosition.
        if (null != pPlayerData) {
            populatePlayerSimpleModuleItemWithPlayer(playerItemLayout, pPlayerData);
        } else {
            populatePlayerSimpleModuleItemWithPlayer(playerItemLayout, playerPosition);
        }

        pParentLo.addView(playerItemLayout);
        
        return playerItemLayout;
    }

    /**
     * Helper class for hold player data and position data.
     */
    static class PlayerSimpleModuleItem {
        /**
         * No constructor sets both mPlayerData and mTransactionPlayerData; each instance holds at
         * most one of them.
         */
        private XmlPlayerData mPlayerData;
        private XmlTransactionPlayerData mTransactionPlayerData;
        private String mPlayerPosition;
        
        public PlayerSimpleModuleItem(String playerPosition) {
            mPlayerPosition = playerPosition;
        }
        /**
         * Takes the position from the player's selected position, so playerData must be non-null.
         */
        public PlayerSimpleModuleItem(XmlPlayerData playerData) {
            mPlayerData = playerData;
            mPlayerPosition = playerData.getSelectedPosition();
        }
        public PlayerSimpleModuleItem(XmlTransactionPlayerData pPlayerData) {
            mTransactionPlayerData = pPlayerData;
        }
        /**
         * Stores playerPosition in both branches and keeps the player only when it is non-null, so
         * a null player yields an empty-slot item.
         */
        public PlayerSimpleModuleItem(XmlPlayerData playerData, String playerPosition) {
            if (playerData == null) {
                mPlayerPosition = playerPosition;
            } else {
                mPlayerData = playerData;
                mPlayerPosition = playerPosition;
            }
        }
        public XmlPlayerData getPlayerData() {
            return mPlayerData;
        }
        public String getPlayerPosition() {
            return mPlayerPosition;
        }
        public XmlTransactionPlayerData getTransactionPlayerData() {
            return mTransactionPlayerData;
        }
        /**
         * True whenever no XmlPlayerData is held, which includes items built only from transaction
         * data.
         */
        public boolean isEmptyPosition() {
            return mPlayerData == null;
        }
    }

    /**
     * Populate Draft simple module item with pDraftData. It is called in UI thread.
     * @param pDraftItemLo
     * @param pDraftData
     * @param pOriginalTeamName
     */
    protected void populatePlayerSimpleModuleItemWithDraft(final RelativeLayout pDraftItemLo, 
                final XmlDraftData pDraftData, final String pOriginalTeamName) {
          
        // Only item_title and item_detail get the medium font; the position icon is hidden and the
        // draft icon is shown in its place.
        TextView playerIcon = (TextView) pDraftItemLo.findViewById(R.id.player_icon);
        ImageView draftIcon = (ImageView) pDraftItemLo.findViewById(R.id.draft_icon);
        TextView itemTitle = (TextView) pDraftItemLo.findViewById(R.id.item_title);
        TextView itemDesc = (TextView) pDraftItemLo.findViewById(R.id.item_detail);
        
        setMedTypeface(itemTitle);
        setMedTypeface(itemDesc);
        
        // Example: a draft round of 3 gives the title "Round 3 Draft Pick".
        itemTitle.setText("Round " + pDraftData.getDraftRound() + " Draft Pick");
        
        // A non-empty pOriginalTeamName fills the detail line and reveals the draft_item_from
        // label; a null or empty one hides the detail line instead.
        if (null != pOriginalTeamName && pOriginalTeamName.length() > 0) {
            itemDesc.setText(pOriginalTeamName);
            TextView tradedFrom = (TextView) pDraftItemLo.findViewById(R.id.draft_item_from);
            tradedFrom.setVisibility(View.VISIBLE);
        }
        else {
            itemDesc.setVisibility(View.GONE);
        }

        playerIcon.setVisibility(View.GONE);
        draftIcon.setVisibility(View.VISIBLE);
    	
    }
    
    /**
     * Common Draft Simple Module item layout. It can be populated with pDraftData.
     * @param pParentLo
     * @param pDraftData
     * @param pOriginalTeamName
     * @return the added item layout
     */
    protected RelativeLayout addDraftSimpleModuleItemOnUi(final LinearLayout pParentLo,
            final XmlDraftData pDraftData, final String pOriginalTeamName) {

        // Uses the plain row layout, inflated without attaching, then filled and appended to
        // pParentLo.
        RelativeLayout playerItemLayout = (RelativeLayout) this.getLayoutInflater()
                .inflate(R.layout.player_simple_module_item, pParentLo, false);
        
        populatePlayerSimpleModuleItemWithDraft(playerItemLayout, pDraftData, pOriginalTeamName);
        
        pParentLo.addView(playerItemLayout);
        
        return playerItemLayout;
    }

    /**
     * Draft Simple Module item with check box layout, populated with pDraftData.
     * It is called in UI thread.
     * 
     * @param pListener
     * @param pParentLo
     * @param pDraftData
     * @param pIsClickable
     * @param pIsSelected
     * @param pOriginalTeamName
     * @return the added item layout
     */
    protected RelativeLayout addDraftSimpleModuleItemCheckboxOnUi(final OnClickListener pListener, 
            final LinearLayout pParentLo, final XmlDraftData pDraftData,
            final boolean pIsClickable, final boolean pIsSelected, final String pOriginalTeamName) {
        RelativeLayout playerItemLayout = (RelativeLayout) this.getLayoutInflater()
                .inflate(R.layout.player_simple_module_item_checkbox, pParentLo, false);
            
        CheckBox checkbox = (CheckBox) playerItemLayout.findViewById(R.id.player_item_checkbox);
        checkbox.setVisibility(View.VISIBLE);

        if (pIsClickable) {
            // Unlike the player checkbox row, the tag here is the XmlDraftData itself, so a shared
            // click listener has to check the tag's type.
            playerItemLayout.setTag(pDraftData);
            playerItemLayout.setOnClickListener(pListener);
            checkbox.setTag(playerItemLayout);
            if (pIsSelected) {
                checkbox.setChecked(true);
            }
            checkbox.setOnClickListener(pListener);
        } else {
            checkbox.setButtonDrawable(R.drawable.locked_icon);
        }

        populatePlayerSimpleModuleItemWithDraft(playerItemLayout, pDraftData, pOriginalTeamName);

        pParentLo.addView(playerItemLayout);

        return playerItemLayout;
    }

    /**
     * All five navigation containers must exist in the layout, because none is null-checked before
     * being hidden.
     */
    protected void removeBarsActions() {
        FrameLayout leagueButton  = (FrameLayout) findViewById(R.id.league_button);
        FrameLayout myTeamButton = (FrameLayout) findViewById(R.id.my_team_button);
        FrameLayout matchupsButton = (FrameLayout) findViewById(R.id.matchups_button);
        FrameLayout playersButton = (FrameLayout) findViewById(R.id.players_button);
        FrameLayout messageBoardButton = (FrameLayout) findViewById(R.id.message_board_button);

        leagueButton.setVisibility(View.GONE);
        myTeamButton.setVisibility(View.GONE);
        matchupsButton.setVisibility(View.GONE);
        playersButton.setVisibility(View.GONE);
        messageBoardButton.setVisibility(View.GONE);
    }
    
    protected abstract String getActivityTag();
    
    /**
     * Copies the config's ads switch into the static mDisableAds; if BadTokenException is thrown,
     * the previous value stays.
     */
    public void processConfig() {
    	try {
	    	ConfigDataManager configDM = ConfigDataManager.getInstance();
	    	mDisableAds = configDM.isAdsDisabled();
    	} catch (android.view.WindowManager.BadTokenException e) {
        	
        }
    }
	
	/**
	 * Shows at most one update dialog, chosen in priority order: mandatory update,
	 * security-disabled notice, dependency update, then optional update. Nothing is shown when no
	 * update or dependency is pending, or while a dialog from this activity is already open.
	 */
	public void displayUpdateMessageDialog() {
    	try {
	    	SoftwareUpdateManager lManager = SoftwareUpdateManager.getInstance();
			Vector<Object[]> lDependencies = lManager.isDependencyUpdateRequired();
			
			if (( lManager.isUpdateAvailable() || !Util.isEmpty(lDependencies) ) && !mUpdateDialogShowing) {
				
				if (lManager.isUpdateMandatory()) {
					
					// Mandatory Update
					AlertDialog.Builder lMandatoryUpdateBuilder = new AlertDialog.Builder(this);
					// Not cancelable, so the user must pick install or exit; exit sets the static
					// exitApp, which onResume acts on in every activity.
					lMandatoryUpdateBuilder.setCancelable(false);
					lMandatoryUpdateBuilder.setMessage(
							String.format(getString(R.string.update_mandatory_msg), 
									getString(R.string.application_name),
									lManager.getUpdateVersionName())
					);
					lMandatoryUpdateBuilder.setPositiveButton(getString(R.string.update_button_label_install),
							new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   // Opens the update URL and finishes only this activity; install does
						   // not set exitApp.
						   Intent lUpdateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lManager.getUpdateURL()));
						   startActivity(lUpdateIntent);
						   mUpdateDialogShowing = false;
						   finish();
					   }
					});
					lMandatoryUpdateBuilder.setNegativeButton(getString(R.string.update_button_label_exit),
							new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   mUpdateDialogShowing = false;
						   exitApp = true;
						   finish();
					   }
					});

					mUpdateDialogShowing = true;
					lMandatoryUpdateBuilder.create().show();
					
				} else if (lManager.isSecurityDisabled()) {
					
					// Security Disabled Notification
					AlertDialog.Builder lSecurityDisabledBuilder = new AlertDialog.Builder(this);
					// The security notice cannot be cancelled, and its only button sets exitApp
					// and finishes.
					lSecurityDisabledBuilder.setCancelable(false);
					lSecurityDisabledBuilder.setMessage(
							String.format(getString(R.string.update_security_disabled_msg),
									getString(R.string.application_name))
					);
					lSecurityDisabledBuilder.setNegativeButton(getString(R.string.update_button_label_exit),
							new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   mUpdateDialogShowing = false;
						   exitApp = true;
						   finish();
					   }
					});

					mUpdateDialogShowing = true;
					lSecurityDisabledBuilder.create().show();
					
				} else if (!Util.isEmpty(lDependencies)) {
					
					// Dependency Update
					final Object[] lDependency = lDependencies.firstElement();
					AlertDialog.Builder lDependencyUpdateBuilder = new AlertDialog.Builder(this);
					String lThisName 	= getString(R.string.application_name_long);
					String lDepName 	= (String)lDependency[1];
					String lDepVer 		= (String)lDependency[2];
					
					lDependencyUpdateBuilder.setMessage(
							String.format(getString(R.string.dependency_update_msg),
									lThisName,
									lDepName,
									lThisName,
									lDepName,
									lDepVer)
					);
					lDependencyUpdateBuilder.setPositiveButton(getString(R.string.update_button_label_install),
							new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   Intent lUpdateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)lDependency[4]));
								   startActivity(lUpdateIntent);
								   mUpdateDialogShowing = false;
								   finish();
							   }
							}
					);
					// Exit here finishes only this activity and leaves exitApp unset, unlike the
					// mandatory and security dialogs.
					lDependencyUpdateBuilder.setNegativeButton(getString(R.string.update_button_label_exit),
							new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   mUpdateDialogShowing = false;
						   finish();
					   }
					});

					mUpdateDialogShowing = true;
					lDependencyUpdateBuilder.create().show();
					
				} else {
					
					// Optional Update
					AlertDialog.Builder lRegularUpdateBuilder = new AlertDialog.Builder(this);
					lRegularUpdateBuilder.setMessage(
							String.format(getString(R.string.update_normal_msg), 
									getString(R.string.application_name),
									lManager.getUpdateVersionName())
					);
					lRegularUpdateBuilder.setPositiveButton(getString(R.string.update_button_label_install),
							new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   Intent lUpdateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SoftwareUpdateManager.getInstance().getUpdateURL()));
								   startActivity(lUpdateIntent);
								   
								   mUpdateDialogShowing = false;
								   finish();
							   }
							}
					);
					// Dismiss reports the choice to the manager through dismissUpdate and leaves
					// the activity open.
					lRegularUpdateBuilder.setNegativeButton(getString(R.string.update_button_label_dismiss),
							 new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   SoftwareUpdateManager.getInstance().dismissUpdate();
						   mUpdateDialogShowing = false;
					   }
					});

					mUpdateDialogShowing = true;
					lRegularUpdateBuilder.create().show();
				}
				
			}
	    } catch (android.view.WindowManager.BadTokenException e) {
	    	// Showing a dialog can throw BadTokenException when the window is gone; clearing the
	    	// flag lets the next resume try again.
	    	mUpdateDialogShowing = false;
	    }
	}

    
    /**
     * Thin wrappers over YAdView's static medialet calls; startAd, onResume and onDestroy call
     * them in start, resume and stop order.
     */
    protected void medialetAdsInit() {
		YAdView.startMedialets(this);
	}

	protected void medialetAdsResume() {
		YAdView.resumeMedialets(this);
	}
	
	protected void medialetAdsDestroy() {
		YAdView.stopMedialets(this);
	}
	
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback so the
	 * drawables no longer reference their views, then empties each ViewGroup. AdapterView is left
	 * out of removeAllViews because AdapterView throws UnsupportedOperationException on that call,
	 * but its children are still unbound.
	 */
	protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        
        if (view instanceof ViewGroup) {
        	

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
                
            }
            
            if (!(view instanceof AdapterView)) {
            	((ViewGroup) view).removeAllViews();
            }
            
        }
    }
	
	/**
	 * Destroys every WebView in the tree. A WebView child is removed from its parent and the index
	 * stepped back, so the child that shifts into its slot is not skipped; the recursive call on
	 * the removed view then destroys it.
	 */
	protected void cleanupWebview(View view){
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
        	ViewGroup vg = (ViewGroup)view;

            for (int i = 0; i < vg.getChildCount(); i++) {
            	
            	View elem = vg.getChildAt(i);
            	if (elem instanceof WebView) {
            		((ViewGroup) view).removeView(elem);
            		i--;
            	}
                cleanupWebview(elem);
            	
            }
		}
		else if (view instanceof WebView) {
			((WebView)view).destroy();
		}
	}
	
	/**
	 * Logs the native heap's allocated, free and total sizes and their change since the previous
	 * call, then stores the readings in the static fields for the next call.
	 */
	protected void checkNativeHeapSize() {
		long na = Debug.getNativeHeapAllocatedSize();
		long nf = Debug.getNativeHeapFreeSize();
		long nh = Debug.getNativeHeapSize();

		Logger.debug("since last allocated delta: " + (na - lastNativeAllocatedSize));
		Logger.debug("since last free delta: " + (nf - lastNativeFreeSize));
		Logger.debug("since laste total delta: " + (nh - lastNativeHeapSize));
		
		Logger.debug("Native: [a:"+ na + " f: "  + nf + " t: " + nh + "]");
		
		lastNativeAllocatedSize = na;
		lastNativeFreeSize = nf;
		lastNativeHeapSize = nh;
	}
	/**
     * Initialize the header title bar.
     * @param pListerner OnClickListener
     */
    protected void initializeHomeTitleBar(final OnClickListener pListerner, String pCaption) {

        // left_button is shown with pListerner attached; a null pCaption leaves title_caption as
        // the layout defines it.
        View titleLeftButton = findViewById(R.id.left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(pListerner);
        
        if (pCaption != null){
        	TextView captionTv = (TextView) findViewById(R.id.title_caption);
            captionTv.setText(pCaption);
            setVitBlackTypeface(captionTv);
        }
    }
    
    /**
     * Initialize the header title bar.
     * @param pListerner OnClickListener
     */
    protected void initializeBackTitleBar(final OnClickListener pListerner, String pCaption) {

        // Same wiring as initializeHomeTitleBar plus the back-button background; left_button must
        // be a TextView here because of the cast.
        TextView titleLeftButton = (TextView)findViewById(R.id.left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setBackgroundResource(R.drawable.btn_back_selector);
        titleLeftButton.setOnClickListener(pListerner);
        
        if (pCaption != null){
        	TextView captionTv = (TextView) findViewById(R.id.title_caption);
            captionTv.setText(pCaption);
            setVitBlackTypeface(captionTv);
        }
    }
    
    /**
     * Initialize the header title bar.
     * @param pListerner OnClickListener
     */
    protected void initializeCloseTitleBar(final OnClickListener pListerner, String pCaption) {

        // Close variant: the same wiring with the close-button background.
        View titleLeftButton = findViewById(R.id.left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setBackgroundResource(R.drawable.btn_close_selector);
        titleLeftButton.setOnClickListener(pListerner);
        
        if (pCaption != null){
        	TextView captionTv = (TextView) findViewById(R.id.title_caption);
            captionTv.setText(pCaption);
            setVitBlackTypeface(captionTv);
        }
    }

    /**
     * Initialize the header title bar.
     * @param pListerner OnClickListener
     */
    protected void initializeTitleBar(final OnClickListener pListerner, String pCaption, String pLeftButton) {
        
        // A non-null pLeftButton turns left_button into a text button with the nav background;
        // with null, it keeps its layout background and text but still gets the listener.
        TextView titleLeftButton = (TextView)findViewById(R.id.left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        if (pLeftButton != null) {
            titleLeftButton.setBackgroundResource(R.drawable.btn_nav_selector);
            titleLeftButton.setText(pLeftButton);
        }
        titleLeftButton.setOnClickListener(pListerner);

        if (pCaption != null) {
            TextView captionTv = (TextView) findViewById(R.id.title_caption);
            captionTv.setText(pCaption);
            setVitBlackTypeface(captionTv);
        }

    }
    
    protected void enableRefreshOnTitleBar(final OnClickListener pListerner) {
        
        // Each call appends another ImageView with id refresh, so this should run once per layout.
        // The click listener goes on the right_navigation container, not on the image.
        LinearLayout refreshLayout = (LinearLayout)findViewById(R.id.right_navigation);
        
        ImageView refreshImage = new ImageView(this);
        refreshImage.setImageResource(R.drawable.btn_refresh_selector);
        refreshImage.setId(R.id.refresh);
        
        refreshLayout.addView(refreshImage);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setOnClickListener(pListerner);      
        
    }
    
    /**
     * Starts an endless spin around the center at 1500 ms per turn, built once and reused; nothing
     * happens while right_navigation is hidden.
     */
    protected void animateRefreshOnTitleBar() {
        LinearLayout refreshLayout = (LinearLayout) findViewById(R.id.right_navigation);

        if (refreshLayout.getVisibility() == View.VISIBLE) {
            if (null == mRotateAnimation) {
                mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mRotateAnimation.setInterpolator(new LinearInterpolator());
                mRotateAnimation.setDuration(1500);
                mRotateAnimation.setFillAfter(true);
                mRotateAnimation.setRepeatCount(Animation.INFINITE);
                mRotateAnimation.setRepeatMode(Animation.RESTART);
            }
    
            refreshLayout.startAnimation(mRotateAnimation);
        
            mIsReloadAnimating = true;
        }

    }
    
    protected void fakeRefreshAnimationOnTitleBar() {
        // Plays a short spin only when the real one isn't running: a repeat count of 1 gives two
        // turns, 3000 ms in all. It also runs if the real animation was never created.
        if (null == mRotateAnimation || !mIsReloadAnimating) {
            LinearLayout refreshLayout = (LinearLayout) findViewById(R.id.right_navigation);
    
            if (refreshLayout.getVisibility() == View.VISIBLE) {
                if (null == mFakeRotateAnimation) {
                    mFakeRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    mFakeRotateAnimation.setInterpolator(new LinearInterpolator());
                    mFakeRotateAnimation.setDuration(1500);
                    mFakeRotateAnimation.setFillAfter(true);
                    mFakeRotateAnimation.setRepeatCount(1);
                    mFakeRotateAnimation.setRepeatMode(Animation.RESTART);
                }
    
                refreshLayout.startAnimation(mFakeRotateAnimation);
            }
        }
    }
    
    /**
     * Clears whichever animation is on the container, the short one included, and lets
     * fakeRefreshAnimationOnTitleBar run again; nothing changes while the container is hidden.
     */
    protected void stopAnimateRefreshOnTitleBar() {
        LinearLayout refreshLayout = (LinearLayout)findViewById(R.id.right_navigation);
        
        if (refreshLayout.getVisibility() == View.VISIBLE) {
            refreshLayout.clearAnimation();
            mIsReloadAnimating = false;
        }
    }
    
    protected void setSubTitleOnTitleBar(String pSubTitle) {
    	TextView subCaption = (TextView)findViewById(R.id.title_sub_caption);
        subCaption.setText(pSubTitle);
        setVitBlackTypeface(subCaption);
        subCaption.setVisibility(View.VISIBLE);
    }
    
    protected void setTitleBarBlue(){
    	RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundResource(R.drawable.head_bg_blue);
    	
    }
    
    /**
     * A null caption hides the button and attaches no listener; the button is returned in both
     * cases so callers can adjust it further.
     */
    protected TextView enableRightButtonOnTitleBar(final OnClickListener pListerner, final String pCaption) {
        TextView button = (TextView)findViewById(R.id.right_button);
        
        if (pCaption != null) {
            button.setText(pCaption);
            setVitBoldTypeface(button);
            button.setOnClickListener(pListerner);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        return button;
    }
    
    /**
     * Secondary-primary style: white text on the nav background on the left, black text on the
     * primary background on the right; a null caption hides that button.
     */
    protected void initializeActionBarSecondaryPrimary(final OnClickListener pListener,
            String pLeftButtonCaption, String pRightButtonCaption) {

        
        TextView actionRightButton = (TextView) findViewById(R.id.right_action_button);
        TextView actionLeftButton = (TextView)findViewById(R.id.left_action_button);
        if (pLeftButtonCaption != null) {
            actionLeftButton.setText(pLeftButtonCaption);
            actionLeftButton.setOnClickListener(pListener);
            actionLeftButton.setTextColor(getResources().getColor(R.color.ff_white));
            actionLeftButton.setBackgroundResource(R.drawable.btn_nav_selector);
            setVitBoldTypeface(actionLeftButton);
        } else {
            actionLeftButton.setVisibility(View.GONE);
        }
        
        if (pRightButtonCaption != null) {
            actionRightButton.setText(pRightButtonCaption);
            actionRightButton.setOnClickListener(pListener);
            actionRightButton.setTextColor(getResources().getColor(R.color.ff_black));
            actionRightButton.setBackgroundResource(R.drawable.btn_primary_selector);
            setVitBoldTypeface(actionRightButton);
        } else {
            actionRightButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Primary-destructive style: the left button gets the primary look, the right button white
     * text on the destructive background; a null caption hides that button.
     */
    protected void initializeActionBarPrimaryDestructive(final OnClickListener pListener,
            String pLeftButtonCaption, String pRightButtonCaption) {
        
        TextView actionRightButton = (TextView) findViewById(R.id.right_action_button);
        TextView actionLeftButton = (TextView)findViewById(R.id.left_action_button);
        if (pLeftButtonCaption != null) {
            actionLeftButton.setText(pLeftButtonCaption);
            actionLeftButton.setOnClickListener(pListener);
            actionLeftButton.setTextColor(getResources().getColor(R.color.ff_black));
            actionLeftButton.setBackgroundResource(R.drawable.btn_primary_selector);
            setVitBoldTypeface(actionLeftButton);
        } else {
            actionLeftButton.setVisibility(View.GONE);
        }
        
        if (pRightButtonCaption != null) {
            actionRightButton.setText(pRightButtonCaption);
            actionRightButton.setOnClickListener(pListener);
            actionRightButton.setTextColor(getResources().getColor(R.color.ff_white));
            actionRightButton.setBackgroundResource(R.drawable.btn_destructive_selector);
            setVitBoldTypeface(actionRightButton);
        } else {
            actionRightButton.setVisibility(View.GONE);
        }
        
    }
    

    /**
     * Enables or disables the container, its image and its label together so all three show the
     * same state, and all three views must exist; the four setters below follow the same pattern
     * for their own buttons.
     */
    protected void setLeagueButtonEnabled (final boolean enabled) {
        View leaueButton = findViewById(R.id.league_button);
        View leagueButtonImg = findViewById(R.id.league_button_img);
        View leagueButtonText = findViewById(R.id.league_button_text);
        if (enabled) {
           leaueButton.setEnabled(true);
           leagueButtonImg.setEnabled(true);
           leagueButtonText.setEnabled(true);
        } else {
            leaueButton.setEnabled(false);
            leagueButtonImg.setEnabled(false);
            leagueButtonText.setEnabled(false);
        }
    }
    
    protected void setMyTeamButtonEnabled (final boolean enabled) {
        View myTeamButton = findViewById(R.id.my_team_button);
        View myTeamButtonImg = findViewById(R.id.my_team_button_img);
        View myTeamButtonText = findViewById(R.id.my_team_button_text);
        if (enabled) {
           myTeamButton.setEnabled(true);
           myTeamButtonImg.setEnabled(true);
           myTeamButtonText.setEnabled(true);
        } else {
            myTeamButton.setEnabled(false);
            myTeamButtonImg.setEnabled(false);
            myTeamButtonText.setEnabled(false);
        }
    }
    
    protected void setMatchupsButtonEnabled (final boolean enabled) {
        View matchusButton = findViewById(R.id.matchups_button);
        View matchusButtonImg = findViewById(R.id.matchups_button_img);
        View matchusButtonText = findViewById(R.id.matchups_button_text);
        if (enabled) {
           matchusButton.setEnabled(true);
           matchusButtonImg.setEnabled(true);
           matchusButtonText.setEnabled(true);
        } else {
            matchusButton.setEnabled(false);
            matchusButtonImg.setEnabled(false);
            matchusButtonText.setEnabled(false);
        }
    }
    
    protected void setPlayersButtonEnabled (final boolean enabled) {
        View playersButton = findViewById(R.id.players_button);
        View playersButtonImg = findViewById(R.id.players_button_img);
        View playersButtonText = findViewById(R.id.players_button_text);
        if (enabled) {
           playersButton.setEnabled(true);
           playersButtonImg.setEnabled(true);
           playersButtonText.setEnabled(true);
        } else {
            playersButton.setEnabled(false);
            playersButtonImg.setEnabled(false);
            playersButtonText.setEnabled(false);
        }
    }
    
    protected void setMessageBoardButtonEnabled (final boolean enabled) {
        View button = findViewById(R.id.message_board_button);
        View buttonImg = findViewById(R.id.message_board_button_img);
        View buttonText = findViewById(R.id.message_board_button_text);
        if (enabled) {
           button.setEnabled(true);
           buttonImg.setEnabled(true);
           buttonText.setEnabled(true);
        } else {
            button.setEnabled(false);
            buttonImg.setEnabled(false);
            buttonText.setEnabled(false);
        }
    }

    /**
     * Disables the button whose id equals selectedButton and enables the rest. A container missing
     * from the layout skips its setter, but its image and label must exist whenever the container
     * does; an id matching none enables all five.
     */
    protected void selectNavigationButton(int selectedButton) {

        // Disables the selected navigation button and enables the others.
        ViewGroup leagueButton = (ViewGroup) findViewById(R.id.league_button);
        ViewGroup myTeamButton = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup matchupsButton = (ViewGroup) findViewById(R.id.matchups_button);
        ViewGroup playersButton = (ViewGroup) findViewById(R.id.players_button);
        ViewGroup messageboardButton = (ViewGroup) findViewById(R.id.message_board_button);
  
        if (leagueButton != null) {
            if (selectedButton == R.id.league_button) {
                setLeagueButtonEnabled(false);
            }
            else {
                setLeagueButtonEnabled(true);
            }
        }
        if (myTeamButton != null) {
            if (selectedButton == R.id.my_team_button) {
                setMyTeamButtonEnabled(false);
            }
            else {
                setMyTeamButtonEnabled(true);
            }
        }
        if (matchupsButton != null) {
            if (selectedButton == R.id.matchups_button) {
                setMatchupsButtonEnabled(false);
            }
            else {
                setMatchupsButtonEnabled(true);
            }
        }
        if (playersButton != null) {
            if (selectedButton == R.id.players_button) {
                setPlayersButtonEnabled(false);
            }
            else {
                setPlayersButtonEnabled(true);
            }
        }
        if (messageboardButton != null) {
            if (selectedButton == R.id.message_board_button) {
                setMessageBoardButtonEnabled (false);
            }
            else {
                setMessageBoardButtonEnabled(true);
            }
        }

    }
    
    /**
     * pagination_bar and its four children must exist; prev and next share pListener, which can
     * tell them apart by view id, and page_next must be a LinearLayout because of the cast.
     */
    protected void initializePaginationBar(OnClickListener pListener) {
        View paginationBar = findViewById(R.id.pagination_bar);

        View prev = paginationBar.findViewById(R.id.page_prev);
        View next = (LinearLayout) paginationBar.findViewById(R.id.page_next);
        TextView prevButtonText = (TextView) paginationBar.findViewById(R.id.btn_prev_text);
        TextView nextButtonText = (TextView) paginationBar.findViewById(R.id.btn_next_text);
        

        prev.setOnClickListener(pListener);
        next.setOnClickListener(pListener);
        setMedTypeface(prevButtonText);
        setMedTypeface(nextButtonText);
        TextView paginationLabel = (TextView)findViewById(R.id.pagination_label);
        setMedTypeface(paginationLabel);
    }
    
    /**
     * Enables or disables the prev container, image and text together;
     * setPaginationBarNextButtonEnabled does the same for next.
     */
    protected void setPaginationBarPrevButtonEnabled( boolean pEnable) {
        
        View prev = findViewById(R.id.page_prev);
        View prevButtonImage = findViewById(R.id.btn_prev);
        View prevButtonText = findViewById(R.id.btn_prev_text);
        
        prev.setEnabled(pEnable);
        prevButtonImage.setEnabled(pEnable);
        prevButtonText.setEnabled(pEnable);
        
    }
    
    protected void setPaginationBarNextButtonEnabled( boolean pEnable) {

        View next = findViewById(R.id.page_next);
        View nextButtonImage = findViewById(R.id.btn_next);
        View nextButtonText = findViewById(R.id.btn_next_text);
        
        next.setEnabled(pEnable);
        nextButtonImage.setEnabled(pEnable);
        nextButtonText.setEnabled(pEnable);

    }
    
    /**
     * Logs Java heap figures, the system's available memory and low-memory flag, and native heap
     * sizes; this class calls it only when IS_RELEASE is false.
     */
    protected void debugMemInfo() {
    	Logger.debug("Total memory is " + Runtime.getRuntime().totalMemory() +", free memory is " + Runtime.getRuntime().freeMemory()+", max memory is " +Runtime.getRuntime().maxMemory());
    	
    	 //Get the Activity Manager
        ActivityManager activityManager = (ActivityManager) this.getSystemService(
                ACTIVITY_SERVICE);
    	
    	ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Logger.debug("memoryInfo.availMem " + memoryInfo.availMem);
        Logger.debug(" memoryInfo.lowMemory " + memoryInfo.lowMemory);
        Logger.debug(" memoryInfo.threshold " + memoryInfo.threshold);
        Logger.debug("memory getGlobalAllocSize "+ Debug.getGlobalAllocSize());
        Logger.debug("memory getGlobalExternalAllocSize() "+Debug.getGlobalExternalAllocSize());
        Logger.debug("memory getNativeHeapSize "+Debug.getNativeHeapSize());
        Logger.debug("memory getNativeHeapFreeSize "+Debug.getNativeHeapFreeSize());
        Logger.debug("memory   getNativeHeapAllocatedSize " + Debug.getNativeHeapAllocatedSize());
    }
    
    /**
     * Replaces any message containing YQL_TIMEOUT_STR with the fixed network error text; other
     * messages, and null, pass through unchanged.
     */
    protected String errorMsgFilter(String pMsg) {
    	if (pMsg != null && pMsg.contains(YQL_TIMEOUT_STR)) return YQL_TIMEOUT_DISPLAY_STR;
    	else return pMsg;
    }
}
