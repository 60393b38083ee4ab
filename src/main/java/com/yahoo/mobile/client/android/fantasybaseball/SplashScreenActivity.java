/*
 * Startup screen that sends the user either to login or straight to the home screen. Each resume
 * shows progress dialog 2001 and runs StartupTask, which checks on a worker thread whether
 * NetworkUtils.s_loginUser, or else the last login saved in preferences, still has a logged-in
 * account, and loads MemoryStore for that user. The task's onPostExecute then starts
 * FantasyLoginActivity or HomeActivity for a result. In onActivityResult, a successful login
 * stores the user globally so that the next resume's task opens HomeActivity. An OK or exit result
 * from HomeActivity sets m_activityShouldExit so that later resumes start nothing, and non-release
 * builds first ask which season to use.
 */
package com.yahoo.mobile.client.android.fantasybaseball;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;

import com.yahoo.mobile.client.ShareConstants;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity;
import com.yahoo.mobile.client.android.fantasybaseball.ui.CustomizedProgressDialog;
import com.yahoo.mobile.client.android.fantasybaseball.ui.FantasyLoginActivity;
import com.yahoo.mobile.client.android.fantasybaseball.ui.HomeActivity;
import com.yahoo.mobile.client.android.fantasybaseball.ui.SaveMemoryStoreTask;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.account.UnifiedAccountInterface;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.provider.Share;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a returning login screen from a returning
     * home screen; they only need to differ from each other.
     */
    private static final int          REQUEST_CODE_LOGIN_ACTIVITY = 1001;
    private static final int          REQUEST_CODE_HOME_ACTIVITY  = 1002;

    private static final String       FIELD_SPLASH_YODEL_SOUND_PLAYED = "SplashYodelSoundPlayed";
    private static final String       PREF_SPLASH_YODEL_SOUND = "SplashYodelSound";
    
    /**
     * Set once HomeActivity reports that the app should close. onResume and the season dialog's OK
     * button check it, so a resume that follows finish() starts no new startup task.
     */
    private boolean m_activityShouldExit = false;
    
    private MediaPlayer m_mediaPlayer;
    
    static {
        // Runs once when the class loads, before any instance exists: non-release builds get log
        // level 2 and release builds get level 5.
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            Log.setLogLevel(2);
        } else {
            Log.setLogLevel(5);
        }
    }

    public SplashScreenActivity() {
        super();
        // Clears the base-class flags checkForAppUpdate and exitApp before any lifecycle callback
        // runs; exitApp is checked again when HomeActivity returns.
        super.checkForAppUpdate = false;        
        super.exitApp = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash_screen_activity);
        // Announce app startup
        Intent updateManagerIntent = new Intent(ShareConstants.BROADCAST_INTENT_STARTUP);
        // Sent from onCreate, so each new instance of this activity broadcasts again.
        sendBroadcast(updateManagerIntent);
    }
    
    @Override
    protected void onResume() {
    	// Runs on first start and on every return to the foreground, including after a launched
    	// activity returns. Android delivers onActivityResult before this, so a login stored there
    	// is already visible to the StartupTask started here.
    	super.onResume();
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            // In debug builds give user the fantasy season selection option
            Logger.debug("Showed dialog for testing");
            new AlertDialog.Builder(this)
                    .setTitle("Select a season")
                    .setSingleChoiceItems(
                            new String[]{"2012", "2011"},
                            0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Fires only when the user taps an item, so pressing OK
                                    // without tapping leaves FantasyConsts unchanged, even though
                                    // item 0 is shown checked. Item 1 swaps the two configs:
                                    // picking 2011 makes THIS_YEAR_GAME_CONFIG hold
                                    // LAST_YEAR_GAME.
                                    if (whichButton == 0) {
                                        FantasyConsts.THIS_YEAR_GAME_CONFIG = YahooFantasyBaseballApp.THIS_YEAR_GAME;
                                        FantasyConsts.LAST_YEAR_GAME_CONFIG = YahooFantasyBaseballApp.LAST_YEAR_GAME;
                                    } else {
                                        FantasyConsts.LAST_YEAR_GAME_CONFIG = YahooFantasyBaseballApp.THIS_YEAR_GAME;
                                        FantasyConsts.THIS_YEAR_GAME_CONFIG = YahooFantasyBaseballApp.LAST_YEAR_GAME;
                                    }
                                    Logger.debug("Selected: KEY_THIS_YEAR=" +
                                            FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameKey +
                                            ", FANTASY_SEASON_THIS_YEAR = " +
                                            FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameTitle);
                                }
                            })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // The dialog may be answered after onActivityResult has finished the
                            // activity; returning here keeps a closing activity from starting the
                            // login or home screen again.
                            if (m_activityShouldExit)
                            {
                                return;
                            }
                            
                            try {
                                showDialog(2001);
                            } catch (Throwable t) {
                                // Dialog errors are logged and ignored
                                Logger.error(t);
                            }
                            new StartupTask().execute(null, null, null);
                        }
                    })
                    .show();
        } else {
            // In release builds just start the fantasy app
        	
        	if (m_activityShouldExit)
        	{
        		return;
        	}
        	
            try {
                showDialog(2001);
            } catch (Throwable t) {
                // Dialog errors are logged and ignored
                Logger.error(t);
            }
            
            new StartupTask().execute(null, null, null);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 2001 builds a dialog; any other id returns null, and then no dialog is shown.
        switch (id) {
        case 2001:
            return CustomizedProgressDialog.show(this, null);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("In onActivityResult, requestCode=" + requestCode +
                ", resultCode=" + resultCode);
        // On a successful login, the extras give the username and an account type name, and the
        // type defaults to Y_ACCOUNT when absent. valueOf throws IllegalArgumentException for a
        // name that is not an AccountType constant. Any other login result finishes the activity.
        if (requestCode == REQUEST_CODE_LOGIN_ACTIVITY && resultCode == RESULT_OK) {
            String loginUsername = data.getStringExtra("account_username");
            String strAccountType = data.getStringExtra("ACCOUTN_TYPE");
            Share.AccountType accountType = Share.AccountType.Y_ACCOUNT;
            if (strAccountType != null) {
            	accountType = Share.AccountType.valueOf(strAccountType);
            }

            Logger.debug("UserName=" + loginUsername + " AccountType=" + accountType);
            // Saving the user lets a later cold start find it in StartupTask's preferences branch,
            // while s_loginUser below serves the StartupTask that the next onResume runs.
            UiUtils.setLastLoginUser(getApplicationContext(),
                    loginUsername,
                    accountType);     

            NetworkUtils.s_loginUser = new LoginUser(loginUsername,
                    accountType,
                    getApplicationContext());
            
            // Page tracking counts Yahoo account sign-ins separately; every other account type is
            // tracked as an OpenID sign-in.
            if (accountType == Share.AccountType.Y_ACCOUNT) {
                Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_YAHOO_SIGNIN);
            } else {
                Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_OPENID_SIGNIN);
            }
            
            try {
                showDialog(2001);
            } catch (Throwable t) {
                // Dialog errors are logged and ignored
                Logger.error(t);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_ACTIVITY) {
            // Login cancelled
            finish();
        } else if(requestCode == REQUEST_CODE_HOME_ACTIVITY 
        		&& (resultCode == RESULT_OK || exitApp == true)) {
        	// HomeActivity returned OK or exitApp is set, so the flag stops the following onResume
        	// from starting StartupTask. Any other home result falls through, and that onResume
        	// reruns the startup check.
        	m_activityShouldExit = true;
        	finish();
        }
    }

    /**
     * Decides on a worker thread whether a logged-in account exists, then picks the next screen on
     * the UI thread; the three fields carry the result from doInBackground to onPostExecute.
     */
    private class StartupTask extends AsyncTask<Void, Void, Void> {

        boolean isLoggedIn = false;
        String lastLoginUser = null;
        /**
         * Starts as OPENID_ACCOUNT, so the login screen prefills a username only when a Yahoo
         * account type was actually found.
         */
        Share.AccountType lastLoginUserType = Share.AccountType.OPENID_ACCOUNT;

        @Override
        protected Void doInBackground(Void... arg0) {
            Logger.debug("In StartupTask.doInBackground");
            // A user already set in this process, for example by onActivityResult after a login,
            // takes precedence over the saved preferences.
            if (NetworkUtils.s_loginUser != null) {
                UnifiedAccountInterface account = NetworkUtils.s_loginUser
                        .getAccountManager().getAccountSynchronized(
                                NetworkUtils.s_loginUser.getUsername());
                lastLoginUser = NetworkUtils.s_loginUser.getUsername();
                lastLoginUserType = NetworkUtils.s_loginUser.getAccountType();
                // The account lookup blocks, which is why it runs in doInBackground; a missing
                // account counts as logged out.
                isLoggedIn = account != null && account.isLoggedIn();
            } else {
                SharedPreferences loginConfig = UiUtils
                        .getLastLoginUser(getApplicationContext());
                if (loginConfig != null) {
                    String loginUsername = loginConfig.getString(
                            "UserName", null);
                    String enumStr = loginConfig.getString(
                            "LastLoginType", null);
                    // Both saved values are needed; if either is missing the user is treated as
                    // logged out with no name to prefill. The global user is set only when the
                    // account is logged in, so a saved login that is no longer active never
                    // becomes s_loginUser.
                    if (loginUsername != null && enumStr != null) {
                        lastLoginUser = loginUsername;
                        Share.AccountType accountType = Share.AccountType.valueOf(enumStr);
                        lastLoginUserType = accountType;
                        LoginUser loginUser = new LoginUser(loginUsername,
                                accountType, getApplicationContext());

                        UnifiedAccountInterface account = loginUser
                                .getAccountManager().getAccountSynchronized(
                                        loginUsername);
                        if (account != null && account.isLoggedIn()) {
                            isLoggedIn = true;
                            NetworkUtils.s_loginUser = loginUser;
                        }
                    }
                }
            }
            
            if (isLoggedIn) {
                // Loads the memory store for the logged-in user before onPostExecute starts
                // HomeActivity.
                MemoryStore.initializeInstance(
                        getApplicationContext(),
                        NetworkUtils.s_loginUser.getUsername());
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {

	           // m_activityExited is inherited, not declared here; when it is set, no screen is
	           // started.
	           if (!m_activityExited)
	           {
                // Check if user is already logged in on startup
                // If not, we present the previously loggedin user on the login
                // screen.
                // If so, just go to the HomeActivity.
	        	   if (!isLoggedIn) {
                    Intent login = new Intent(SplashScreenActivity.this,
                            FantasyLoginActivity.class);
                    if (lastLoginUserType == Share.AccountType.Y_ACCOUNT
                            && lastLoginUser != null) {
                        login.putExtra("account_username",
                                lastLoginUser);
                    }
                    login.putExtra(
                            "enable_captcha_login",
                            true);
                    login.putExtra(
                            "enable_login_v2",
                            true);
                    Logger.debug("Started login activity");
                    startActivityForResult(login, REQUEST_CODE_LOGIN_ACTIVITY);
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this,
                            HomeActivity.class);
                    // Reuse a running HomeActivity instead of stacking a new one
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Started for a result, so its return reaches onActivityResult with
                    // REQUEST_CODE_HOME_ACTIVITY.
                    startActivityForResult(intent, REQUEST_CODE_HOME_ACTIVITY);
                }
        	   	try {
        	   		// dismissDialog throws IllegalArgumentException when dialog 2001 was never
        	   		// shown through showDialog, so any failure is caught and logged.
        	   		dismissDialog(2001);
        	   	} catch (Throwable t) {
        	   		// Dialog errors are logged and ignored
        	   		Logger.error(t);
                }
	        }
        }
    }

    @Override
    protected String getActivityTag() {
        return "SplashActivity";
    }

    @Override
    protected void refreshFromApiData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("In SplashScreenActivity.onDestroy()");
        // Save MemoryStore to disk
        MemoryStore memoryStore = MemoryStore.getInstance();
        // Saves the memory store in a background task only when both a store and a user exist; the
        // task is not cancelled when this activity goes away.
        if (memoryStore != null && NetworkUtils.s_loginUser != null) {
            // Save file asynchronously
            SaveMemoryStoreTask task = new SaveMemoryStoreTask(memoryStore);
            task.execute(null, null, null);
        }
        
        // reset media player
        if (m_mediaPlayer != null)
        {
	        m_mediaPlayer.release();
	        m_mediaPlayer = null;
        }
    }
    
    private class StartHomeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            Logger.debug("In StartHomeTask.doInBackground");
            
            MemoryStore.initializeInstance(
                    getApplicationContext(),
                    NetworkUtils.s_loginUser.getUsername());
            Intent i = new Intent(SplashScreenActivity.this, HomeActivity.class);
            startActivityForResult(i, REQUEST_CODE_HOME_ACTIVITY);

            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {
        	try {
        		dismissDialog(2001);
        	} catch (Throwable t) {
        		// Dialog errors are logged and ignored
        		Logger.error(t);
        	}
        }
    }
    
	/**
	 * Opens the splash screen again. With CLEAR_TOP and SINGLE_TOP, an existing instance in the
	 * task has the activities above it closed and receives the intent instead of being recreated,
	 * and its onResume then reruns the startup check.
	 */
	public static void restartSplashScreen(Context context)
	{
		Intent i = new Intent(context, SplashScreenActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
	}
}
