/*
 * Runs an account sign-up flow. On creation it holds a dim-screen wake lock, may show an SMS
 * prompt, passes itself to RegistrationManager.startRegistration after one second, and schedules a
 * fallback to a desktop registration URL after 70 seconds. The first URL that reaches
 * onRegistrationURLReceived is loaded once into a JavaScript-enabled web view on the handler's
 * thread. Script injected after each page load reports form state back through JavaScript alerts,
 * which set the created and redirect flags and capture the chosen id and password. On a redirect,
 * or a back press after creation, the activity returns those values as its result and finishes,
 * and onDestroy releases the lock, timers and receivers.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.RegistrationManager;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.customviews.YWebView;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.telephony.IRegistrationURLListener;
import com.yahoo.mobile.client.share.telephony.SMSReceiver;
import com.yahoo.mobile.client.share.telephony.SMSSender;
import com.yahoo.mobile.client.share.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class SignUpActivity extends Activity implements View.OnClickListener, IRegistrationURLListener {
	
	/**
	 * Sent as the trackPage extra of the tracking broadcast in onAccountCreated.
	 */
	public static final String TRACKING_PAGE_PRETTY_NAME = "signUpActivity";
	/**
	 * Initial value of mSignUpFlow; initalizeWebView replaces it with MOBILE or DESKTOP, and the
	 * value goes out as the trackFlow extra.
	 */
	public static final int SIGN_UP_FLOW_NOT_START = 0;
	public static final int SIGN_UP_FLOW_MOBILE = 1;
	public static final int SIGN_UP_FLOW_DESKTOP = 2;
	
	private static final String TAG = SignUpActivity.class.getSimpleName();
	
	/**
	 * Milliseconds before setSMSReceiveTimer falls back to the desktop URL: 70000 ms is 70
	 * seconds.
	 */
	private static final int DEFAULT_SMS_TIMEOUT = 70000;
	/**
	 * Keys for the starting intent's extras: the source value, the SMS parameter bundle and the
	 * flag that turns on the SMS prompt dialog.
	 */
	public static  final String SRC_VALUE = "src_value";
	public static  final String SMS_PARAMETERS = "sms_parameters";
	public static  final String SHOW_AVOID_ABUSE_DLG = "show_avoid_abuse";
	
	private TextView mTitleTextView;
	private TextView mSubTitleTextView;
	private Button mBackNavButton;
	private Button mEditButton;
	private Button mCancelButton;
	private YWebView mWebView;
	private View mLoadingFooter;
	/**
	 * Filled only by onJsAlert from a "id|password" alert and returned by closeSignUpActivity, so
	 * both stay null if no such alert arrived.
	 */
	private String mUsername = null;
	private String mPassword = null;
	/**
	 * Set by the page's 'true' alert; after that, back press closes with a result instead of
	 * navigating back.
	 */
	private boolean mIsAccountCreated = false;
	/**
	 * Set by the page's 'redirect' alert; onJsAlert then closes the activity straight away.
	 */
	private boolean mRedirect = false;
	/**
	 * Guards onRegistrationURLReceived so only the first URL, SMS-based or fallback, is loaded;
	 * later calls only do the cleanup steps.
	 */
	private boolean mSMSReceived = false;
	/**
	 * Read by showProgressIndicator to choose whether the spinner and footer show.
	 */
	private boolean mIsLoading;
	
	private int mSignUpFlow = SIGN_UP_FLOW_NOT_START;
	
	private Timer mIdleTimer = null;
	private Timer mSendTimer = null;
	private BroadcastReceiver mSMSSendReceiver = null;
	private BroadcastReceiver mSMSDeliveryReceiver = null;
	private SMSReceiver smsReceiver = null;
	/**
	 * Created while the activity object is built, so posted Runnables run on that thread's looper
	 * rather than on the Timer threads that call onRegistrationURLReceived.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last alert message received from a page on the registration host.
	 */
	private String mFormData = "";
	private String mSrcValue = null;
	private String mAppId = null;
	private PowerManager.WakeLock mRegistWakeLock = null; 
	private AlertDialog mAlertDlg = null;
	private boolean mbShowAbuseDlg = false;
	private Bundle mSMSParameters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get setting to whether show the signup dialog
		Intent lIntent = getIntent();
		// Read before initializeData, because showAlertDialog checks this flag.
		mbShowAbuseDlg = lIntent.getBooleanExtra(SHOW_AVOID_ABUSE_DLG, false);
		
		initializeLayout();
		initializeData();
		
		// track event for SignUp Process Start
		Intent lTrackingIntent = new Intent("com.yahoo.mobile.android.TRACK.account");
		lTrackingIntent.putExtra("trackAppId", mAppId);
		lTrackingIntent.putExtra("trackEvent", 2);
		
		sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
		
		// Listens for incoming SMS and routes them to RegistrationManager. Any failure is logged,
		// and the flow goes on; the 70-second fallback still supplies a URL.
		if (smsReceiver == null) {
			try{
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				smsReceiver = new SMSReceiver();
				
				// registering the listener						
				SMSReceiver.registerSMSReceiveListener(RegistrationManager.getInstance());
				registerReceiver(smsReceiver, intentFilter);
				
				if(Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "Registered the SMSReceiver.");
			} catch(Exception exception) {
				if(Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Unable to register SMSReceiver: " + exception.getMessage());
			}
		}
	}
	
	/**
	 * Inflates the layout and keeps the header views. Only the back button gets a click listener;
	 * the edit button is hidden and the cancel button removed from the layout.
	 */
	private void initializeLayout() {
		setContentView(R.layout.signup_view);
				
		mTitleTextView = (TextView) findViewById(R.id.headerTitle);
		mSubTitleTextView = (TextView) findViewById(R.id.headerSubTitle);
		mBackNavButton = (Button) findViewById(R.id.leftNavButton);
		mEditButton = (Button) findViewById(R.id.rightNavButton);
		mCancelButton = (Button) findViewById(R.id.rightCancelButton);
		mWebView = (YWebView) findViewById(R.id.signupHTML);
		mLoadingFooter = findViewById(R.id.loadingFooter);
		
		mTitleTextView.setText(R.string.sign_up);		
		mSubTitleTextView.setVisibility(View.GONE);
		
		mBackNavButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0,
				0, 0);
		mBackNavButton.setVisibility(View.VISIBLE);		
		
		mEditButton.setVisibility(View.INVISIBLE);
		mEditButton.setText("");
		mEditButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0,
				0, 0);
		
		mCancelButton.setVisibility(View.GONE);
		
		mBackNavButton.setOnClickListener(this);
	}
	
	/**
	 * Order matters: the intent extras and APP_ID are read first because the timer tasks and the
	 * tracking broadcasts use them.
	 */
	private void initializeData() {

		// get src value and appid
		Intent localIntent = getIntent();
		mSrcValue = localIntent.getStringExtra(SRC_VALUE);
		mAppId = ApplicationBase.getStringConfig("APP_ID");		
		mSMSParameters = getIntent().getBundleExtra(SMS_PARAMETERS);
		
		// wake up the screen to avoid screen fade
		startWakeLock();
		
		// start show send sms alert dlg
		showAlertDialog();
		
		// start sending sms. will need to wait for the RegistratioURL callback
		setSMSInfoRetrieveTimer();		
		// start receiving sms reply. 
		setSMSReceiveTimer();
				
		setSMSBroadcastReceivers();
        
		// start activity indicator 
		mIsLoading = true;
		showProgressIndicator();
		
	}
	
	/*
	 * acquire a wakelock.
	 */
	private void startWakeLock() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mRegistWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "New User Register");
		mRegistWakeLock.acquire();
	}
	
	/**
	 * Safe to call more than once; the field is cleared after release, so the lock is never
	 * released twice.
	 */
	private void stopWakeLock() {
		if (mRegistWakeLock != null) {
			mRegistWakeLock.release();
			mRegistWakeLock = null;
		}
	}
	
	/**********************************************************
	 * show and hide send sms alert dialog
	 ***********************************************************/
	private void showAlertDialog() {
		// The dialog is only built when the starting intent asked for it, and hideAlertDialog
		// checks the same flag.
		if (mbShowAbuseDlg) {
			// create alert dialog
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			mAlertDlg = bld.create();
			mAlertDlg.setCancelable(true);
			
			String msg = getString(R.string.signup_sms_prompt);
			// A null Message means tapping OK posts nothing; the dialog just closes, and
			// setCancelable lets back dismiss it too.
			Message lOnClickListener = null;
			mAlertDlg.setMessage(msg);
			
			String ok = getString(android.R.string.ok);
			mAlertDlg.setButton(AlertDialog.BUTTON_NEUTRAL, ok, lOnClickListener);
			
			mAlertDlg.show();
		}
	}
	
	private void hideAlertDialog() {
		if (mbShowAbuseDlg && mAlertDlg != null) {
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
	}
	
	/*
	 * creates a broadcast receiver for the send status of the send SMS message
	 */
	private void setSMSBroadcastReceivers() {
		// The receivers come from SMSSender and are registered for the SMS_SENT and SMS_DELIVERED
		// actions; cancelBroadcastReceivers unregisters them.
		mSMSSendReceiver = SMSSender.getInstance().getSMSSendReceiver(this, false);
		mSMSDeliveryReceiver = SMSSender.getInstance().getSMSDeliveryReceiver(this, false);
        registerReceiver(mSMSSendReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(mSMSDeliveryReceiver, new IntentFilter("SMS_DELIVERED"));
	}
	
	/**
	 * Releases everything acquired in onCreate, including the static listener registration, so
	 * RegistrationManager stops receiving SMS once this screen is gone.
	 */
	@Override
	protected void onDestroy() {
		stopWakeLock();
		
		hideAlertDialog();
		
		cancelTimers();
				
		cancelBroadcastReceivers();
		
		if (smsReceiver != null) {
			// un-registering the listener						
			SMSReceiver.unRegisterSMSReceiveListener(RegistrationManager.getInstance());
			unregisterReceiver(smsReceiver);
			if(Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "Unregistered the SMSReceiver.");
		} else {
			if(Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "Unable to unregister the SMSReceiver: object is null.");
		}
		
		super.onDestroy();
	}
	
	private void cancelBroadcastReceivers() {
		if(mSMSSendReceiver != null) {
			unregisterReceiver(mSMSSendReceiver);
		}
		
		if(mSMSDeliveryReceiver != null) {
			unregisterReceiver(mSMSDeliveryReceiver);
		}
	}
	
	/**
	 * Cancelling both timers stops their threads; when the URL arrives early, this also keeps the
	 * 70-second fallback from firing.
	 */
	private void cancelTimers() {
		if (mIdleTimer != null) {
			mIdleTimer.cancel();
		}
		
		if (mSendTimer != null) {
			mSendTimer.cancel();
		}
	}
	
	private void setSMSInfoRetrieveTimer() {
		TimerTask retrieveTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, one second after creation, with the source value and
				// SMS bundle taken from the intent.
				RegistrationManager.getInstance().startRegistration(SignUpActivity.this, true, mSrcValue, mSMSParameters);
			}
		};
		
		// start the registration after a short delay
		mSendTimer = new Timer();
		mSendTimer.schedule(retrieveTask, 1000);
	}
	
	private void setSMSReceiveTimer() {
		TimerTask idleTask = new TimerTask() {
			@Override
			public void run() {
				// If no URL has come in after the timeout, the desktop URL is used with status
				// false, so the flow is tracked as DESKTOP.
				if(!mSMSReceived) {

					// fall back to the desktop registration URL
					onRegistrationURLReceived(RegistrationManager.getInstance().getDesktopRegistrationURL(mSrcValue), false);

				}
			}
		};
		
		int timeout = DEFAULT_SMS_TIMEOUT;

		mIdleTimer = new Timer();
		mIdleTimer.schedule(idleTask, timeout);
	}
	
	@Override
	public void onRegistrationURLReceived(String registrationURL, boolean status) {
		
		// The wake lock and dialog are cleared on every call, before the first-call check, and the
		// timers afterwards, so repeat calls only clean up.
		stopWakeLock();
		
		hideAlertDialog();
		
		if (!mSMSReceived) {
			mSMSReceived = true;
			if(Log.sLogLevel <= Log.DEBUG) Log.d(TAG, "Signup: " + registrationURL);
			
			// A null URL from the SMS path also falls back to the desktop registration URL for the
			// same source value.
			if (registrationURL == null) {
				registrationURL = RegistrationManager.getInstance().getDesktopRegistrationURL(mSrcValue);
			}
			
			initalizeWebView(registrationURL, status);

		} 
		
		cancelTimers();

	}
	
	/**
	 * Posts to mHandler because this can run on a Timer thread, and the web view must be set up on
	 * its own thread. An empty URL leaves the page blank.
	 */
	private void initalizeWebView(final String registrationURL, final boolean status) {
		mHandler.post(new Runnable() {
			@SuppressWarnings("unused")
			public void run() {
				
				// Verify that the registration URL is fine
				if (!Util.isEmpty(registrationURL)) {
					
					WebViewClient webViewClient = new WebViewClient() {

						public void onPageFinished(WebView view, String url) {
			            	if(Log.sLogLevel <= Log.DEBUG) Log.d(TAG, "Now loading: " + url);
			            	
							// Hooks forms by element id and reports through alert(): 'true' means
							// an account exists, 'redirect' asks the app to close, and
							// 'id|password' carries the credentials. For WEB_ACCOUNT_CREATED it
							// sends 'true', then 'id|' with an empty password, then 'redirect', in
							// that order.
							view.loadUrl("javascript:"
							+ "var webformAccountCreated=document.getElementById('WEB_ACCOUNT_CREATED');"
							+ "var formError=document.getElementById('ERROR');"
							+ "var formAccountCreated=document.getElementById('ACCOUNT_CREATED');"
							+ "var formCreate=document.getElementById('CREATE_ACCOUNT');"
							+ "if(formError!=null){"
							+ "formError.onsubmit=function(){"
							+ "alert('redirect');"
							+ "return false;"
							+ "};"
							+ "}"
							+ "if(formCreate!=null){"
							+ "formCreate.onsubmit=function(){"
							+ "var selectedId=formCreate['selectedId'];"
							+ "var password=formCreate['password'];"
							+ "var formData=selectedId.value+'|'+password.value;"
							+ "alert(formData);"
							+ "return true;"
							+ "};"
							+ "}"
							+ "if(formAccountCreated!=null){"
							+ "alert('true');"
							+ "formAccountCreated.onsubmit=function(){"
							+ "alert('redirect');"
							+ "return false;"
							+ "};"
							+ "}"
							+ "if(webformAccountCreated!=null){"
							+ "alert('true');"
							+ "var selectedId=webformAccountCreated['selectedId'];"
							+ "var formData=selectedId.value+'|'+'';"
							+ "alert(formData);"
							+ "alert('redirect');"
							+ "webformAccountCreated.onsubmit=function(){"
							+ "alert('redirect');"
							+ "return false;"
							+ "};"
							+ "}"
							
									);
						}

						@Override
						public void onFormResubmission(WebView view, Message dontResend,
								Message resend) {
							resend.sendToTarget();
						}
						
						// Returns true in every case, so the web view never navigates by itself. A
						// URL containing "legal" or "privacy" in any case opens in another app
						// through ACTION_VIEW, and any other URL is reloaded in this view.
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// If this is legal / privacy related, please open a new activity for this.
							if (url.toLowerCase().contains("legal") || url.toLowerCase().contains("privacy")) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} else {
								view.loadUrl(url);
							}
							return true;
						}
					};
					
					
					
					WebChromeClient webChromClient = new WebChromeClient(){
						public boolean onJsAlert(WebView view, String url,
								String message, JsResult result) {
							
							// Alerts from pages whose host differs from the registration URL's
							// host are confirmed and ignored, so they cannot set the flags or
							// credentials.
							if (!isSameHost(url, registrationURL)) {
								result.confirm();
								return true;
							}
							
							mFormData = message;
							
							if(mFormData.equalsIgnoreCase("true")) {
								mIsAccountCreated = true;
							} else if(mFormData.equalsIgnoreCase("redirect")) {
								mRedirect = true;
							} else {
								// Splits at the first '|': for the message "abc|xyz", the index is
								// 3, the username is "abc" and the password "xyz". A message
								// without '|' changes nothing.
								int index = mFormData.indexOf('|');

								if(index > -1) {
									mUsername = mFormData.substring(0, index);
									mPassword = mFormData.substring(index + 1, mFormData.length());
								}
							}
							
							// The alert is confirmed before closing, so the page's script is not
							// left blocked by the alert.
							result.confirm();	
							
							if(mRedirect) {
								closeSignUpActivity();
							}
			                return true;
						}
						
						public void onProgressChanged(WebView view, int progress) {
							// Only a progress of exactly 100 hides the indicator; every other
							// value shows it.
							if (progress == 100) {
								mIsLoading = false;
			                } else {
			                	mIsLoading = true;
			                }
							
							showProgressIndicator();
				         }
					};
					
					mWebView.setWebChromeClient(webChromClient);
					
					mWebView.setWebViewClient(webViewClient);
					final WebSettings settings = mWebView.getSettings();
					settings.setJavaScriptEnabled(true);			// Enable Javascript
					settings.setAllowFileAccess(false);
					settings.setDatabaseEnabled(true);
					settings.setBuiltInZoomControls(true);			// Enable zoom controls
					
					// The cookie sync manager is created before the CookieManager is used. Every
					// cookie is removed so the sign-up page starts with no prior session.
					CookieSyncManager.createInstance(getApplicationContext());
					
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					
					mWebView.loadUrl(registrationURL);
			        
			        // The status flag picks the flow: true (SMS path) is MOBILE, false is DESKTOP,
			        // and each sends its own tracking event code.
			        mSignUpFlow = status ? SIGN_UP_FLOW_MOBILE : SIGN_UP_FLOW_DESKTOP;
			        if(mSignUpFlow == SIGN_UP_FLOW_MOBILE) {
			        	Intent lTrackingIntent = new Intent("com.yahoo.mobile.android.TRACK.account");
						lTrackingIntent.putExtra("trackAppId", mAppId);
						lTrackingIntent.putExtra("trackEvent", 6);
						sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
			        } else {
			        	Intent lTrackingIntent = new Intent("com.yahoo.mobile.android.TRACK.account");
						lTrackingIntent.putExtra("trackAppId", mAppId);
						lTrackingIntent.putExtra("trackEvent", 10);
						sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
			        }
				}  
			}
		});
	}
	
	/**
	 * Returns false if either URL or the first host is null. Otherwise it compares the hosts
	 * case-insensitively and ignores the scheme, port and path.
	 */
	private static boolean isSameHost(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(baseUrl).getHost();
		return host != null && host.equalsIgnoreCase(baseHost);
	}
	
	/**
	 * Sends the completion tracking event and returns the captured id and password as RESULT_OK
	 * extras, which may be null, then finishes.
	 */
	private void closeSignUpActivity() {
		onAccountCreated();
		
		Intent lIntent = new Intent();
		lIntent.putExtra("account_username", mUsername);
		lIntent.putExtra("account_password", mPassword);
	    setResult(RESULT_OK, lIntent);
        finish();
	}
	
	/**
	 * After creation or a redirect, back returns the result. Otherwise it steps back through web
	 * history, and at the first page it asks before cancelling.
	 */
	public void onBackPressed() {
		if(mIsAccountCreated || mRedirect == true) {
			closeSignUpActivity();
		} else {
			if(mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				askCancelConfirmation();
			}
		}
	}
	
	/**
	 * Reports the username and current flow value along with the page name.
	 */
	private void onAccountCreated() {
		
		if(Log.sLogLevel <= Log.DEBUG) Log.d(TAG, "Inside onAccountCreated: IsAccountCreated: " + String.valueOf(mIsAccountCreated));
		
		Intent lTrackingIntent = new Intent("com.yahoo.mobile.android.TRACK.account");
		lTrackingIntent.putExtra("trackAppId", mAppId);
		lTrackingIntent.putExtra("trackEvent", 7);
		lTrackingIntent.putExtra("trackYid", mUsername);
		lTrackingIntent.putExtra("trackFlow", mSignUpFlow);
		lTrackingIntent.putExtra("trackPage", TRACKING_PAGE_PRETTY_NAME);
		sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
	}
	
	/**
	 * Posts to the UI thread because it is called from web view callbacks. The progress bar is
	 * updated only if the layout contains it.
	 */
	public void showProgressIndicator() {
		runOnUiThread(new Runnable() {
			public void run() {
				setProgressBarIndeterminateVisibility(mIsLoading);
				
				ProgressBar lProgress = (ProgressBar) findViewById(R.id.loadProgress);
				
				if (lProgress != null) {
					lProgress.setIndeterminate(true);
					
					if (mIsLoading) {
						lProgress.setVisibility(View.VISIBLE);
						mLoadingFooter.setVisibility(View.VISIBLE);
					} else {
						lProgress.setVisibility(View.INVISIBLE);
						mLoadingFooter.setVisibility(View.GONE);
					}
				}
			}			
		});				
	}
	
	/**
	 * Only the header back button is registered, and it acts like the system back key.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.leftNavButton) {
			onBackPressed();
		}
	}

	/**
	 * Posted to the handler so the dialog is built on its thread. "Yes" sends the cancel event
	 * with the flow and finishes with no result set; "No" only closes the dialog.
	 */
	private void askCancelConfirmation() {
		mHandler.post(new Runnable() {
			
			public void run() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
		        builder.setMessage(getString(R.string.sign_up_cancel_confirmation))
		               .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   Intent lTrackingIntent = new Intent("com.yahoo.mobile.android.TRACK.account");
		                	   lTrackingIntent.putExtra("trackAppId", mAppId);
		                	   lTrackingIntent.putExtra("trackEvent", 9);
		                	   lTrackingIntent.putExtra("trackFlow", mSignUpFlow);
		                	   sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
		                	   
		                	   dialog.dismiss();
		                       finish();
		                   }
		               })
		               .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.dismiss();
		                   }
		               });
		        	AlertDialog cancelConfirmDialog = builder.create();
		        	cancelConfirmDialog.show();
			}
		});
	}
	
	 /**
	  * Consumes the search key on both down and up, so it cannot start a search during sign-up;
	  * all other keys go to the default handling.
	  */
	 public boolean onKeyDown(int aKeyCode, KeyEvent aKeyEvent) {
	        if (aKeyCode == KeyEvent.KEYCODE_SEARCH)
	            return true;
	        else
	            return super.onKeyDown(aKeyCode, aKeyEvent);
	    }
	    
	    public boolean onKeyUp(int aKeyCode, KeyEvent aKeyEvent) {
	        if (aKeyCode == KeyEvent.KEYCODE_SEARCH)
	            return true;
	        else
	            return super.onKeyUp(aKeyCode, aKeyEvent);
	    }
		
	
}
