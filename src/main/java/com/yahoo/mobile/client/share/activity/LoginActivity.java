/*
 * Presents a sign-in screen that collects an account id and password, runs the login off the main
 * thread and hands the signed-in username back to the calling activity through setResult. onCreate
 * reads options from the intent or saved state, closes at once when the named account is already
 * logged in, and otherwise builds the layout and prefills the fields from AccountManager. doLogin
 * checks the fields and starts LoginTask, whose result reaches showLoginResult, which either
 * closes the screen, opens AntiBotActivity for a captcha, or shows a retry dialog. The flag
 * useDefaultEmptyPassword is shared by the text watchers, the login and the dialogs; it marks that
 * a stored token stands in for the password, and editing the fields clears it. Sign-up runs
 * SignUpActivity, and onActivityResult feeds the credentials it returns back into the same login
 * path.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.account.UnifiedAccountInterface;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.provider.Share;
import com.yahoo.mobile.client.share.util.Util;

/**
 * The activity is its own click listener for both buttons, its own text watcher for both input
 * fields and the keyboard listener for the root layout, so all of those callbacks share the
 * instance fields below.
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher,
        KeyboardSensingRelativeLayout.Listener
{
    /**
     * Request codes passed to startActivityForResult and compared against requestCode in
     * onActivityResult.
     */
    static final int SIGNUP_ACCOUNT = 1; // request code
    static final int ACTIVITY_REQUEST_CODE_ANTI_BOT = 2;
    static final int OPENID_ACCOUNT = 3;
    /**
     * Placeholder written into the password box when the prefilled account has a stored token.
     * doLogin trims it to an empty string, and an empty password passes validation only while
     * useDefaultEmptyPassword is set.
     */
    static final String DEFAULT_EMPTY_PASSWORD = "        ";

    /**
     * Values returned to the caller under SIGN_UP_MODE: -1 when no sign-up ran, 0 when
     * SignUpActivity returned both id and password, 1 when it returned anything less.
     */
    public static final int SIGNUP_MODE_NO_SIGNUP = -1;
    public static final int SIGNUP_MODE_SMS_MOBILE = 0;
    public static final int SIGNUP_MODE_DESKTOP = 1;

    private static final String TAG = LoginActivity.class.getSimpleName();
    
    /**
     * Views are looked up in initializeLayout, so they stay null when onCreate closes before
     * inflating the layout; showButtons and hideButtons check for that.
     */
    protected Button btnLogin;
    protected View btnSignUp;
    protected View signupLayout;
    
    protected LinearLayout mLoginFieldsContainer;
    protected ImageView mLogo;
    protected int mLogoResourceId;

    protected CheckBox mRememberIdAndPwdCheckView;
    protected CheckBox mInvisibleCheckView;
    
    protected TextView copyright;
    protected TextView version;
    
    /**
     * tId and tPwd are the input boxes. mUsername and mPassword hold the last values taken from
     * them, from saved state or from the intent, and are written out in onSaveInstanceState.
     */
    protected EditText tId;
    protected EditText tPwd;
    protected String mUsername;
    protected String mPassword;
    /**
     * Progress dialog shown while LoginTask runs; it is cancelled when a result arrives and in
     * onPause and onDestroy.
     */
    protected ProgressDialog pDialog;
    /**
     * Stays true until the user presses the login button or sign-up returns; only while it is true
     * does onWindowFocusChanged refill empty fields.
     */
    protected boolean mInitialLogin = true;
    
    /**
     * Feature switches read from intent extras in initializeData; each defaults to false when the
     * extra is absent.
     */
    protected boolean mShowInvisibleOption = false;
    protected boolean mShowRememberIdAndPasswordOption = false;
    protected boolean mEnableCaptchaLogin = false;
    protected boolean mEnableLoginV2API = false;
    
    /**
     * Keys for extras the caller sends in and for the result extras returned in
     * closeLoginActivity.
     */
    public static final String FORGET_USER = "forget_user";
    public static final String ACCOUNT_USERNAME = "account_username";
    public static final String ACCOUNT_PASSWORD = "account_password";
    public static final String SIGN_IN_INVISIBLE = "sign_in_invisible";
    public static final String SIGN_IN_REMEMBER_ID_AND_PASSWORD = "sign_in_remember_id_and_password";
    public static final String SIGN_UP_MODE = "sign_up_mode";
    public static final String ENABLE_CAPTCHA_LOGIN = "enable_captcha_login";
    public static final String ENABLE_LOGIN_V2_API = "enable_login_v2";
    public static final String ACCOUNT_TYPE = "ACCOUTN_TYPE";
    
    // Deprecated
    @Deprecated
    public static final String SPACE_ID_SIGN_IN = "sid_signin";
    @Deprecated
    public static final String SPACE_ID_SIGN_IN_WEB = "sid_signin_web";
    @Deprecated
    public static final String SPACE_ID_SIGN_UP_BP = "sid_signup_bp";
    
    /**
     * Holds the same value as the deprecated SPACE_ID_SIGN_IN.
     */
    public static final String ACTION_ID_SIGN_IN = "sid_signin";
    
    public static final String SHOW_INVISIBLE_OPTION = "show_invisible_option";
    public static final String SHOW_REMEMBER_ID_AND_PASSWORD_OPTION = "show_remember_id_and_password_option";
    public static final String SHOW_COPYRIGHT_VERSION = "show_copyright_version";
    public static final String LOGO_RESOURCE_ID = "logo_resource_id";
    public static final String SMS_PARAMETERS = "sms_parameters";
    
    /**
     * Every tracking broadcast uses this action with the extras below; the TRACKING_ codes go in
     * EXTRA_TRACKING_EVENT.
     */
    public static final String ACTION_TRACK = "com.yahoo.mobile.android.TRACK.account";
    public static final String EXTRA_TRACKING_APPID = "trackAppId";
    public static final String EXTRA_TRACKING_EVENT = "trackEvent";
    public static final String EXTRA_TRACKING_FLOW = "trackFlow";
    public static final String EXTRA_TRACKING_YID = "trackYid";
    public static final String EXTRA_TRACKING_PAGE_PRETTY_NAME = "trackPage";
    public static final String EXTRA_TRACKING_LOGIN_ERROR_CODE = "trackLoginErrCode";
    public static final String TRACKING_PAGE_PRETTY_NAME = "loginActivity";    
        
    public static final int TRACKING_LOGIN_OK                           = 0;
    public static final int TRACKING_LOGIN_FAIL                         = 1;
    public static final int TRACKING_SIGN_UP_START                      = 2;
    public static final int TRACKING_SIGN_UP_SMS_PROMT                  = 3;
    public static final int TRACKING_SIGN_UP_CARRIER_UNSUPPORTED        = 4;
    public static final int TRACKING_SIGN_UP_SEND_SMS                   = 5;
    public static final int TRACKING_SIGN_UP_START_MOBILE_SIGNUP        = 6;    
    public static final int TRACKING_SIGN_UP_SUCESS                     = 7;
    public static final int TRACKING_SIGN_UP_FAIL                       = 8;
    public static final int TRACKING_SIGN_UP_CANCEL                     = 9;
    public static final int TRACKING_SIGN_UP_START_DESKTOP_SIGNUP       = 10;
    
    /**
     * Read from ApplicationBase config in onCreate and attached to every tracking broadcast.
     */
    private String mAppId;
    
    /**
     * mInitialUsername and mInitialPassword record the prefilled account id and placeholder, so
     * the text watchers can tell when the user has replaced them.
     */
    protected String mInitialPassword;
    protected String mInitialUsername = null;
    /**
     * Set only in initializeLoginFields when the prefilled account has a token. It lets doLogin
     * accept an empty password and is passed to createOrUpdateAccount; it is cleared by editing
     * either field and after every login result.
     */
    private boolean useDefaultEmptyPassword = false;
    
    private boolean mShowCopyrightVersion;
    
    /**
     * Reported to the caller in closeLoginActivity; only the sign-up branch of onActivityResult
     * changes it.
     */
    private int mSignupMode = SIGNUP_MODE_NO_SIGNUP;

    /**
     * Created with the activity, so it posts to the main thread; dialogs and field updates are
     * queued through it.
     */
    protected Handler mHandler = new Handler();

    /**
     * Bundle from the caller, passed unchanged to SignUpActivity; null when the extra is absent.
     */
    private Bundle mSMSParameters;

    /**
     * Tracks repeated failures with the same code. In showErrorDialog, codes 5, 5, 5 give counts
     * 1, 2, 3, and the third reaches MAX_LOGIN_ERROR_CODE_COUNT and replaces the message with help
     * text; a different code restarts the count at 1.
     */
    private int mLastLoginErrorCode = 0; 
    private int mLastLoginErrorCodeCount = 0;
    private static final int MAX_LOGIN_ERROR_CODE_COUNT = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Read before initializeData so that a forget request discards both saved state and the
        // intent username.
        boolean forgetUser = shouldForgetUser();
        initializeData(savedInstanceState, forgetUser);

        mAppId = ApplicationBase.getStringConfig ("APP_ID") ;
        
        try {
            // The V2 setting is pushed into the shared AccountManager before any lookup or login
            // in this activity uses it.
            AccountManager accountManager = AccountManager.getInstance(this.getApplicationContext());
            accountManager.setEnableLoginV2API(mEnableLoginV2API);       
     
            // When the requested account is already logged in, the activity returns RESULT_OK
            // straight away and never inflates its layout.
            IAccount account = Util.isEmpty(mUsername) ? null : AccountManager.getInstance(this.getApplicationContext()).getAccount(mUsername);
            if(account != null && account.isLoggedIn())
            {            	
                closeLoginActivity(mUsername);
                return;
            }

            if(!Util.isEmpty(mUsername) && Log.sLogLevel <= Log.DEBUG)
            {
                Log.d(TAG, "Username in Intent:" + mUsername);
            }
            
            initializeLayout(forgetUser);
        }
        catch(Exception ex)
        {
            // Any exception during setup is only logged, and the activity stays open with whatever
            // views were set up before the failure.
            if(Log.sLogLevel <= Log.ERROR)
            {
                Log.e(TAG, ex);
            }
        }
    }
    
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
    
    /**
     * Username and password come from one source: none when forgetting, saved state after
     * recreation (both values), or the launching intent (username only, password left null).
     * Display and feature options are read from the intent in every case.
     */
    private void initializeData(Bundle savedInstanceState, boolean forgetUser)
    {
        if (forgetUser)
        {
            mUsername = null;
            mPassword = null;
        }
        else if (savedInstanceState != null)
        {
            mUsername = savedInstanceState.getString(ACCOUNT_USERNAME);
            mPassword = savedInstanceState.getString(ACCOUNT_PASSWORD);
        }
        else
        {
            mUsername = getIntent().getStringExtra(ACCOUNT_USERNAME);
        }

        mShowInvisibleOption = getIntent().getBooleanExtra(SHOW_INVISIBLE_OPTION, false);
        mShowRememberIdAndPasswordOption = getIntent().getBooleanExtra(SHOW_REMEMBER_ID_AND_PASSWORD_OPTION, false);
        mShowCopyrightVersion = getIntent().getBooleanExtra(SHOW_COPYRIGHT_VERSION, false);
        // -1 means no logo; initializeLayout then leaves the logo view as the layout defines it.
        mLogoResourceId = getIntent().getIntExtra(LOGO_RESOURCE_ID, -1);
        mSMSParameters = getIntent().getBundleExtra(SMS_PARAMETERS);
        mEnableCaptchaLogin = getIntent().getBooleanExtra(ENABLE_CAPTCHA_LOGIN, false);
        mEnableLoginV2API = getIntent().getBooleanExtra(ENABLE_LOGIN_V2_API, false);
    }

    /**
     * Finds the views, applies the intent options and wires the listeners. It must run after
     * initializeData because it reads the option fields, and it ends by filling the input fields.
     */
    protected void initializeLayout(boolean forgetUser)
    {
        setContentView(R.layout.signin_view);

        KeyboardSensingRelativeLayout mainLayout = (KeyboardSensingRelativeLayout) findViewById(R.id.login_lo);
        mainLayout.setListener(this);
        
        mLoginFieldsContainer = (LinearLayout) findViewById(R.id.ldialog);
        
        mLogo = (ImageView) findViewById(R.id.logo);
        
        mInvisibleCheckView = (CheckBox) findViewById(R.id.ldialog_invisibleCheck);

        // The remember-id view id may be missing from the resource class; NoSuchFieldError then
        // leaves the field null, and every later use of it checks for null.
        try {
            mRememberIdAndPwdCheckView = (CheckBox) findViewById(R.id.ldialog_remember_id_and_password_check);
        }
        catch (NoSuchFieldError e) {
            Log.e(TAG, "ldialog_remember_id_and_password_check not defined.", e);
            mRememberIdAndPwdCheckView = null;
        }

        copyright = (TextView) findViewById(R.id.signin_copyright);
        version = (TextView) findViewById(R.id.signin_version);
        
        btnLogin = (Button) findViewById(R.id.ldialog_btn_login);
        btnLogin.setOnClickListener(this);
        
        btnSignUp = (Button) findViewById(R.id.ldialog_btn_signup);
        btnSignUp.setOnClickListener(this);
        signupLayout=findViewById(R.id.ldialog_signup_layout);
        
        // With the invisible option, the sign-up button is stretched to full width with no
        // margins, the container's bottom padding drops to zero, and the checkbox is shown.
        if(mShowInvisibleOption)
        {
            LinearLayout.LayoutParams lpSignUp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            lpSignUp.setMargins(0, 0, 0, 0);
            btnSignUp.setLayoutParams(lpSignUp);
            mLoginFieldsContainer.setPadding(10, 10, 10, 0);
            
            mInvisibleCheckView.setVisibility(View.VISIBLE);
        }
        
        if(mShowCopyrightVersion)
        {
            copyright.setVisibility(View.VISIBLE);
            version.setVisibility(View.VISIBLE);
            
            // The version string is formatted into the splash_version resource;
            // onSoftKeyboardShown repeats this when the keyboard closes.
            version.setText(String.format(getString(R.string.splash_version), 
                ApplicationBase.getInstance().getVersion()));
        }
        
        
        if (mShowRememberIdAndPasswordOption && mRememberIdAndPwdCheckView != null)
        {
            mRememberIdAndPwdCheckView.setVisibility(View.VISIBLE);
        }
        
        if(mLogoResourceId != -1)
        {
            mLogo.setImageResource(mLogoResourceId);
            mLogo.setVisibility(View.VISIBLE);
        }
       
        tId = (EditText) findViewById(R.id.ldialog_box_id);
        tPwd = (EditText) findViewById(R.id.ldialog_box_pwd);
        
        tPwd.setTypeface(Typeface.DEFAULT);
        tPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        // The activity watches both boxes; the callbacks tell them apart by focus or by reading
        // tId directly.
        tId.addTextChangedListener(this);
        tPwd.addTextChangedListener(this);
        tPwd.requestFocus();

        initializeLoginFields(forgetUser);
    }
    
    /**
     * Chooses between auto-login and prefill. With both username and password, restored from saved
     * state, it logs in at once. Otherwise it falls back to the first stored account unless
     * forgetting, and when that account has a token it shows the placeholder password instead of
     * opening the keyboard.
     */
    protected void initializeLoginFields(boolean forgetUser)
    {
        if (!Util.isEmpty(mUsername) && !Util.isEmpty(mPassword))
        {
            tId.setText(mUsername);
            tPwd.setText(mPassword);
            doLogin();
        }
        else
        {
            if(Util.isEmpty(mUsername) && !forgetUser)
            {
                mUsername = AccountManager.getInstance(this.getApplicationContext()).getFirstAccountUserName();
            }
            
            if (mShowRememberIdAndPasswordOption && mRememberIdAndPwdCheckView != null)
            {
                // The remember box starts checked unless the caller asked to forget the user.
                mRememberIdAndPwdCheckView.setChecked(!forgetUser);
            }
            
            if (Util.isEmpty(mUsername))
            {
                tId.requestFocus();
            }
            else
            {
                // Recorded so onTextChanged can detect when the user types a different id.
                mInitialUsername = mUsername;
                IAccount acct = AccountManager.getInstance(this.getApplicationContext()).getAccount(mUsername);
                
                if(Log.sLogLevel <= Log.DEBUG)
                {
                    Log.d(TAG, "Token: " + (Util.isEmpty(acct.getToken()) ? "not available" : "available"));
                }
                
                tId.setText(mUsername);
                // A non-empty stored token switches on token mode, so the user can sign in without
                // retyping the password.
                if (!Util.isEmpty(acct.getToken()))
                {
                    useDefaultEmptyPassword = true;
                }
            }
            
            if (useDefaultEmptyPassword)
            {
                tPwd.setText(DEFAULT_EMPTY_PASSWORD);
                mInitialPassword = DEFAULT_EMPTY_PASSWORD;
            }
            else
            {
                showSoftKeyboard();
            }
        }
    }
    
    /**
     * Returns false when there is no intent or the FORGET_USER extra is absent.
     */
    protected boolean shouldForgetUser()
    {
        Intent i = getIntent();        
        return i != null && i.getBooleanExtra(FORGET_USER, false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Refills the fields whenever the window gains focus while no login has been attempted and
        // both mUsername and the id box are empty.
        if (hasFocus && mInitialLogin && Util.isEmpty(mUsername) && tId != null
                && Util.isEmpty(tId.getText() == null ? null : tId.getText().toString()))
        {
            initializeLoginFields(shouldForgetUser());
        }
        
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Buttons are matched by view id; the login button also ends the initial-login phase used by
     * onWindowFocusChanged.
     */
    public void onClick(View v) 
    {
        int lvID = v.getId();
        if (lvID == R.id.ldialog_btn_login)
        {
            mInitialLogin = false;
            doLogin();
        }
        else if (lvID == R.id.ldialog_btn_signup)
        {
            askSMSApproval();
        }
    }
    
    /**
     * Deletes the stored credentials of the prefilled account and leaves token mode. It acts only
     * while the flag is still set and an initial id exists, and any exception is ignored so a
     * keystroke cannot close the screen.
     */
    private void removeAppIDForOldUserID()
    {
        try
        {
            if (useDefaultEmptyPassword && !Util.isEmpty(mInitialUsername))
            {
                AccountManager.getInstance(this.getApplicationContext()).deleteAccountCredentials(mInitialUsername);
                mInitialUsername = null;
                useDefaultEmptyPassword = false;
            }
        }
        catch(Exception ex)
        {
            // Do nothing, just eat the exception.
        }
    }
    
    /**
     * Sign-up that returns both id and password logs in directly; returning only an id fills it
     * and puts focus on an empty password box. The captcha result builds the account and closes
     * the screen when it is logged in.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SIGNUP_ACCOUNT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String username = data.getStringExtra(ACCOUNT_USERNAME);
                String password = data.getStringExtra(ACCOUNT_PASSWORD);
                
                if(Log.sLogLevel <= Log.DEBUG)
                {
                    Log.d("LoginActivity", "Signedup username: " + username);
                    Log.d("LoginActivity", "Signedup password: " + (Util.isEmpty(password) ? "not available" : "available"));
                }
                // Set for every successful sign-up so a later focus change cannot overwrite what
                // is filled in here.
                mInitialLogin = false;
                if (!Util.isEmpty(username) && !Util.isEmpty(password))
                {
                    mSignupMode = SIGNUP_MODE_SMS_MOBILE;
                    tId.setText(username);
                    tPwd.setText(password);
                    doLogin();
                }
                else
                {
                    mSignupMode = SIGNUP_MODE_DESKTOP;
                    if (!Util.isEmpty(username))
                    {
                        if (tId != null) tId.setText(username);
                        if (tPwd != null)
                        {
                            tPwd.setText("");
                            tPwd.requestFocus();
                            showSoftKeyboard();
                        }
                    }
                }
            }
        }
        else if (requestCode == ACTIVITY_REQUEST_CODE_ANTI_BOT)
        {
        	// doLogin hid the buttons before the captcha started, so they are restored whatever
        	// the result.
        	showButtons();
        	
            if(resultCode == Activity.RESULT_OK)
            {
                if(data != null)
                {
                    AntiBotActivity.AntiBotResult antiBotResult 
                        = (AntiBotActivity.AntiBotResult) data.getParcelableExtra("activity_result");
                    if(antiBotResult != null)
                    {
                        if(Log.sLogLevel <= Log.VERBOSE)
                        {
                            Log.v(TAG, "captcha login result: " + antiBotResult.toString());
                        }
                            
                        try
                        {
                            // The screen closes only when the captcha result yields a logged-in
                            // account with a username; otherwise the user stays on the form.
                            IAccount account = AccountManager.getInstance(getApplicationContext()).createOrUpdateAccount(antiBotResult);
                            if(account != null && !Util.isEmpty(account.getYusername()) && account.isLoggedIn()){
                                if(!needRelogin(account))
                                {
                                    closeLoginActivity(account.getYusername());
                                }
                            }
                        }
                        catch(IllegalArgumentException e)
                        {
                            if(Log.sLogLevel <= Log.ERROR)
                            {
                                Log.e(TAG, "error on createOrUpdateAccount", e);
                            }
                        }
                    }
                    else
                    {
                        if(Log.sLogLevel <= Log.ERROR)
                        {
                            Log.e(TAG, "AntiBotResult is null");
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Always returns false, so every logged-in captcha account closes the screen.
     */
    private boolean needRelogin(UnifiedAccountInterface account)
    {
        return false;
    }

    /**
     * Checks the fields, then starts LoginTask; no task starts when a required field is empty. All
     * whitespace is removed from the id, while the password is only trimmed, so the eight-space
     * placeholder becomes empty and is accepted only in token mode.
     */
    private void doLogin()
    {
        String username = tId.getText().toString().trim().replaceAll("\\s", "");
        String password = tPwd.getText().toString().trim();

        int passwordLength = password.length();
        int usernameLength = username.length();

        if(passwordLength == 0 && usernameLength == 0) 
        {
            Toast.makeText(getApplicationContext(), R.string.enter_username_password, Toast.LENGTH_SHORT).show();
        }
        else if(usernameLength == 0) 
        {
            Toast.makeText(getApplicationContext(), R.string.enter_username, Toast.LENGTH_SHORT).show();
        }
        else if (!useDefaultEmptyPassword && passwordLength == 0)
        {
            Toast.makeText(getApplicationContext(), R.string.enter_password, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Stored before the task runs so that onSaveInstanceState can restore them and
            // initializeLoginFields can log in again after recreation.
            mUsername = username;
            mPassword = password;
            
            // Hidden buttons stop a second login while the task runs; showErrorDialog or the
            // captcha result shows them again.
            hideButtons();
            
            hideSoftKeyboard();
            
            // The dialog title is an empty string; pDialog is dismissed in showLoginResult.
            pDialog = ProgressDialog.show(this, "",
                getString(R.string.logging_into_yahoo));

            (new LoginTask()).execute(mUsername, mPassword);
        }
    }

    protected void showButtons()
    {
        if (btnLogin != null) btnLogin.setVisibility(View.VISIBLE);
        if (btnSignUp != null) btnSignUp.setVisibility(View.VISIBLE);
    }
    
    protected void hideButtons()
    {
        if (btnLogin != null) btnLogin.setVisibility(View.INVISIBLE);
        if (btnSignUp != null) btnSignUp.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Opens the keyboard for whichever box has focus, defaulting to the password box; exceptions
     * are ignored.
     */
    private void showSoftKeyboard()
    {
        try {
            InputMethodManager iMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(tId.hasFocus()) {
                iMgr.toggleSoftInputFromWindow(tId.getWindowToken(), InputMethodManager.SHOW_FORCED, 1);
            } else {
                iMgr.toggleSoftInputFromWindow(tPwd.getWindowToken(), InputMethodManager.SHOW_FORCED, 1);
            }  
        }catch (Exception e) {
            // complete eat the exception, showing soft keyboard is not critical.
        }
    }
        
    /**
     * Hides the keyboard for both boxes, since either may hold it.
     */
    private void hideSoftKeyboard()
    {
        try {
            InputMethodManager iMgr=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            iMgr.hideSoftInputFromWindow(tPwd.getWindowToken(),0); 
            iMgr.hideSoftInputFromWindow(tId.getWindowToken(),0);
        }
        catch (Exception e) {
            // complete eat the exception, hiding soft keyboard is not critical.
        }
    }

    /**
     * Broadcasts a prompt-tracking event, then asks whether to sign up by SMS. Yes hides the
     * keyboard, broadcasts a send event and starts SignUpActivity with the caller's SMS
     * parameters; its result returns under SIGNUP_ACCOUNT. No only closes the dialog.
     */
    private void askSMSApproval()
    {
        Intent lTrackingIntent = new Intent(ACTION_TRACK);

        lTrackingIntent.putExtra(EXTRA_TRACKING_APPID, mAppId);
        lTrackingIntent.putExtra(EXTRA_TRACKING_EVENT, TRACKING_SIGN_UP_SMS_PROMT);
        lTrackingIntent.putExtra(EXTRA_TRACKING_PAGE_PRETTY_NAME, TRACKING_PAGE_PRETTY_NAME);
        
        sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
        
        // The dialog is built inside a posted runnable, so it is created on the main thread after
        // the current click finishes.
        mHandler.post(new Runnable() {
            public void run() {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(getString(R.string.signup_sms_prompt))
                           .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.dismiss();
                                   
                                   hideSoftKeyboard();
                                   
                                   Intent lTrackingIntent1 = new Intent(ACTION_TRACK);
                                   lTrackingIntent1.putExtra(EXTRA_TRACKING_APPID, mAppId);
                                   lTrackingIntent1.putExtra(EXTRA_TRACKING_EVENT, TRACKING_SIGN_UP_SEND_SMS);
                                   lTrackingIntent1.putExtra(EXTRA_TRACKING_PAGE_PRETTY_NAME, TRACKING_PAGE_PRETTY_NAME);
                                   
                                   sendBroadcast(lTrackingIntent1, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
                                 
                                   Intent intent3 = new Intent(getApplicationContext(), SignUpActivity.class);                              
                                   intent3.putExtra(SMS_PARAMETERS, mSMSParameters);
                                   intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                   
                                   startActivityForResult(intent3, SIGNUP_ACCOUNT);
                               }
                           })
                           .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.dismiss();
                               }
                           });
                    
                    AlertDialog smsApprovalDialog = builder.create();
                    smsApprovalDialog.show();
                }
                catch(Exception ex)
                {
                    if (Log.sLogLevel <= Log.ERROR)
                    {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        });
        
    }

    /**
     * Runs on the main thread after LoginTask. It dismisses the progress dialog and leaves token
     * mode. Success closes with the username in message; when captcha login is enabled, either
     * antibot error code opens AntiBotActivity; any other failure shows the error dialog.
     */
    private void showLoginResult(boolean retValue, int errorCode, String message)
    {
        mHandler.post(new Runnable() {
            public void run() {
                if (pDialog != null) {
                    pDialog.cancel();
                    pDialog = null;
                }
            }
        });

        // Cleared after every attempt, so a retry through doLogin needs a real password.
        useDefaultEmptyPassword = false;

        if (retValue) //isLoggedIn
        {
            if (Log.sLogLevel <= Log.DEBUG)
            {
                Log.d(TAG, "Close login on success and return: " + message);
            }
            closeLoginActivity(message);
        }
        else if(mEnableCaptchaLogin && (errorCode == AccountManager.LOGIN_ACCT_ANTIBOT_STATE_ERROR || errorCode == AccountManager.LOGIN_ACCT_ANTIBOT_STATE_MAX_RETRIES_ERROR))
        {
            // The buttons stay hidden while the captcha runs; onActivityResult shows them again.
            Intent intent = new Intent(this, AntiBotActivity.class);
            try
            {
                IAccount account = AccountManager.getInstance(this.getApplicationContext()).getAccount(mUsername);
                if(account != null)
                {
                	//use bcookie/fcookie to create a challenge
                    intent.putExtra("intent_para_bcookie", account.getBCookie());
                    intent.putExtra("intent_para_fcookie", account.getFCookie());
                }
            }
            catch(IllegalArgumentException e)
            {
                if(Log.sLogLevel <= Log.ERROR)
                {
                    Log.e(TAG, "error on getAccount", e);
                }
            }
            // Started even when the account lookup fails, just without the cookie extras.
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ANTI_BOT);
        }
        else
        {
            showErrorDialog(errorCode, message);
        }
    }

    /**
     * Shows the retry dialog after a failed login and broadcasts a login-fail event with the code.
     * errorCode is -1 when LoginTask got no HTTP response code, which changes what Retry resets.
     */
    private void showErrorDialog(final int errorCode, final String message){
        mHandler.post(new Runnable() {
            public void run() {
                try {
                	showButtons();
                	
                    Intent lTrackingIntent = new Intent(ACTION_TRACK);
            
                    lTrackingIntent.putExtra(EXTRA_TRACKING_APPID, mAppId);
                    lTrackingIntent.putExtra(EXTRA_TRACKING_EVENT, TRACKING_LOGIN_FAIL);
    
                    lTrackingIntent.putExtra(EXTRA_TRACKING_PAGE_PRETTY_NAME, TRACKING_PAGE_PRETTY_NAME);
                    lTrackingIntent.putExtra(EXTRA_TRACKING_LOGIN_ERROR_CODE, errorCode);
                    
                    sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
                    
                    // The server or exception message, when present, is appended after a dash.
                    String errMessage = getString(R.string.login_failed) +  ((message == null) ? "" : (" - "+message));
                    boolean showLoginProblemDialog = false;
                    // Code 0 clears the streak; a nonzero code either extends it or starts a new
                    // one at 1.
                    if(errorCode != 0)
                    {	                    	
                        if(mLastLoginErrorCode == errorCode)
                        {
                        	mLastLoginErrorCodeCount ++;
                        	if(mLastLoginErrorCodeCount >= MAX_LOGIN_ERROR_CODE_COUNT)
                        	{
                        		showLoginProblemDialog = true;
                        	}	                    	
                        }
                        else
                        {
                            mLastLoginErrorCode = errorCode;
                            mLastLoginErrorCodeCount = 1;
                        }
                    }
                    else
                    {
                        mLastLoginErrorCode = 0;
                        mLastLoginErrorCodeCount = 0;
                    }
                    
                    View viewShowPasswordInClear = null;
                    // Credential and challenge errors add a checkbox for showing the password in
                    // clear, but not when the help text replaces the message.
                    if(!showLoginProblemDialog && (errorCode == AccountManager.LOGIN_INVALID_CREDENTIALS_ERROR 
                            || errorCode == AccountManager.LOGIN_INVALID_CHALLENGE_ERROR))
                    {
                        Log.w(TAG, "login - password/token invalid" );
                                     
                        LayoutInflater inflater = 
                            (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
                        viewShowPasswordInClear = inflater.inflate(R.layout.show_password_in_clear_view, null);
                    }
    
                    // Copied into a final local so the Retry listener can read the checkbox after
                    // the dialog is built.
                    final View finalViewShowPasswordInClear = viewShowPasswordInClear;
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(errMessage)
                           .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   
                                   boolean showPwdInClear = false;
                                   if(finalViewShowPasswordInClear != null)
                                   {
                                       showPwdInClear = 
                                           ((CheckBox) finalViewShowPasswordInClear.findViewById(R.id.show_password_checkbox)).isChecked();
                                   }
                                   
                                   // Retry keeps the id and passes resetPwd as false only when
                                   // errorCode is -1; the password is still cleared whenever token
                                   // mode is off.
                                   onDismissLoginErrorDialog(false, (errorCode != -1), dialog, showPwdInClear);      
                               }
                           })
                           .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                    // Cancel clears both boxes and moves focus to the id box.
                                    onDismissLoginErrorDialog(true, true, dialog, false);
                               }
                           });
    
                    if(viewShowPasswordInClear != null)
                    {
                        builder.setView(viewShowPasswordInClear);
                    }
    
                    AlertDialog errorDialog = builder.create();
                    // Closing by back or an outside touch runs neither button listener, so the
                    // boxes keep their contents and the password transformation is left unchanged.
                    errorDialog.setCancelable(true);
                    errorDialog.setCanceledOnTouchOutside(true);
                    errorDialog.show();
                    
                    if(showLoginProblemDialog)
                    {
                    	Log.w(TAG, "login - 3 times of error: "+mLastLoginErrorCode+" "+errMessage);
                        // The message view exists only after show(), so the help text is set here.
                        // The URL placeholder in the resource string is replaced by the help URL,
                        // and a link movement method makes the link clickable.
                        TextView textViewMessage = (TextView)errorDialog.findViewById(android.R.id.message);
                        if (textViewMessage != null)
                        {
                            String rawmsg = getResources().getString(R.string.login_issue_dialog_msg);
                            String url = getResources().getString(R.string.login_issue_help_url_no_trans);
                            textViewMessage.setText(
                                Html.fromHtml(rawmsg.replace("$LOGIN_ISSUE_HELP_URL", url)));                       	
                            textViewMessage.setMovementMethod(LinkMovementMethod.getInstance()); 
                        }  
                    }
                    
                }
                catch (Exception ex) {
                    if( Log.sLogLevel <= Log.ERROR )
                    {
                        Log.e(TAG, ex.getMessage());                    
                    }
                }
            }
        });
    }

    /*
     *  Called from showErrorDialog
     */
    private void onDismissLoginErrorDialog(boolean resetId, boolean resetPwd, DialogInterface dialog, final boolean showPwdInClear)
    {
        // Copied into finals for the posted runnable. The password is cleared when asked or when
        // token mode is off, the id only when asked, and the password transformation follows the
        // checkbox from the error dialog.
        final boolean rst = resetId;
        final boolean rst1 = resetPwd;
        final DialogInterface dialog1 = dialog;
        
        mHandler.post(new Runnable(){
            public void run()
            {
                try
                {
                    if (rst1 || !useDefaultEmptyPassword)
                    {
                        mPassword = "";
                        tPwd.setText(mPassword);
                    }

                    if(rst)
                    {
                        mUsername = "";
                        tId.setText(mUsername);
                        tId.requestFocus();
                    }

                    dialog1.dismiss();
                    
                    if(showPwdInClear)
                    {
                        tPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    else
                    {
                        tPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                catch(Exception ex)
                {
                    if (Log.sLogLevel <= Log.ERROR)
                    {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Reports success: broadcasts a login-ok event tracking mUsername, returns the username from
     * message together with the invisible, remember and sign-up mode flags, then finishes. Every
     * caller passes a username as message.
     */
    private void closeLoginActivity(String message)
    {
        hideSoftKeyboard();
        
        if (Log.sLogLevel <= Log.DEBUG)
        {
            Log.d(TAG, "Close LoginActivity with RESULT_OK:" + String.valueOf(Activity.RESULT_OK));
        }
        
        Intent lTrackingIntent = new Intent(ACTION_TRACK);
        lTrackingIntent.putExtra(EXTRA_TRACKING_APPID, mAppId);
        lTrackingIntent.putExtra(EXTRA_TRACKING_EVENT, TRACKING_LOGIN_OK);
        lTrackingIntent.putExtra(EXTRA_TRACKING_YID,mUsername);
        
        lTrackingIntent.putExtra(EXTRA_TRACKING_PAGE_PRETTY_NAME, TRACKING_PAGE_PRETTY_NAME);
        
        sendBroadcast(lTrackingIntent, "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
        
        Intent data = new Intent();
        data.putExtra(ACCOUNT_USERNAME, message);
        // the layout is not inflated yet when closing straight from onCreate
        data.putExtra(SIGN_IN_INVISIBLE, mInvisibleCheckView != null && mInvisibleCheckView.isChecked());
        // The account type is always the Y_ACCOUNT name.
        data.putExtra(ACCOUNT_TYPE, Share.AccountType.Y_ACCOUNT.name());
        
        // The remember flag is returned only when that option was shown; otherwise the caller sees
        // no such extra.
        if (mShowRememberIdAndPasswordOption && mRememberIdAndPwdCheckView != null)
        {
            data.putExtra(SIGN_IN_REMEMBER_ID_AND_PASSWORD, mRememberIdAndPwdCheckView.isChecked());
        }

        data.putExtra(SIGN_UP_MODE, mSignupMode);
        
        setResult(Activity.RESULT_OK, data);
        
        finish();
    }
    
    /**
     * Saving the password lets initializeLoginFields log in automatically when both values come
     * back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString(ACCOUNT_USERNAME, mUsername);
        outState.putString(ACCOUNT_PASSWORD, mPassword);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The dialog is cancelled here. A LoginTask still running will later find pDialog null in
     * showLoginResult and skip the cancel.
     */
    @Override
    protected void onPause()
    {
        if(pDialog != null)
        {
            pDialog.cancel();
            pDialog = null;
        }
        
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        if(pDialog != null)
        {
            pDialog.cancel();
            pDialog = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * The search key is consumed on both down and up, so it does nothing on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : super.onKeyDown(keyCode, event); 
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : super.onKeyUp(keyCode, event); 
    }
    
    /**
     * Calls createOrUpdateAccount off the main thread with the id, password and token flag.
     * errorCode stays -1 unless an HttpConnException supplies a response code; message holds the
     * username on success and the exception text on failure.
     */
    private class LoginTask extends AsyncTask<String, Void, Boolean>
    {
        private String message = null;
        private int errorCode = -1;
        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean retValue = false;
            
            try 
            {
                IAccount acct = AccountManager.getInstance(LoginActivity.this.getApplicationContext()).createOrUpdateAccount(params[0], params[1], useDefaultEmptyPassword);
                retValue = acct.isLoggedIn();
                if (Log.sLogLevel <= Log.DEBUG)
                {
                    Log.d(TAG, "AccountManager returned isLoggedIn: " + String.valueOf(retValue));
                }
                // Set after the call returns, so an account that comes back but is not logged in
                // reaches the error dialog with errorCode -1 and the username as its message.
                message = params[0];
            }
            catch(HttpConnException hce)
            {
                if(Log.sLogLevel <= Log.ERROR)
                {
                	Log.e(TAG, "login - manual login HttpConnException, response body: "+hce.getRespBody(), hce);
                }
                // The HTTP response code becomes the error code that showLoginResult compares
                // against the antibot codes.
                errorCode = hce.getRespCode();
                message = hce.getMessage();    
            }
            catch (Exception ex) {
                if (Log.sLogLevel <= Log.ERROR)
                {
                    Log.e(TAG, "login - LoginTask exception", ex);
                }
                message = ex.getMessage();
            }
            
            if (Log.sLogLevel <= Log.DEBUG)
            {
                Log.d(TAG, "AccountManager returned: " + message);
            }
            return new Boolean(retValue);
        }
        
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the main thread, so runOnUiThread calls
            // showLoginResult straight away.
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoginResult(result, errorCode, message);
                }
            });
        }
    }

    /**
     * While the id box has focus, all whitespace is stripped from it: typing "a b" becomes "ab",
     * with the cursor moved to the end. The setText call fires this watcher again, and the second
     * pass finds the text already clean.
     */
    public void afterTextChanged(Editable editable)
    {
        if (!Util.isEmpty(editable)){

            if (tId != null && tId.getText() != null && tId.isFocused())
            {
                String cleanUsername = editable.toString().trim().replaceAll("\\s", "");
                if (!tId.getText().toString().equals(cleanUsername)) // to avoid recursive call
                {
                    tId.setText(cleanUsername);
                    tId.setSelection(cleanUsername.length());
                }
            }
        }
    }

    /**
     * On the first edit of the placeholder password, token mode ends and the box is replaced with
     * part of the old text, or emptied if taking that part throws. Both fields are cleared before
     * setText so the watcher calls it triggers skip this branch.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if (useDefaultEmptyPassword && tPwd.isFocused() && mInitialPassword != null)
        {
            if (Log.sLogLevel <= Log.DEBUG)
            {
                Log.d(TAG, "Reset InitialPassword");
            }
            useDefaultEmptyPassword = false;
            mInitialPassword = null;
            try
            {
                CharSequence newS = s.subSequence(start, count);
                tPwd.setText(newS);
            }
            catch (Exception e) {
                tPwd.setText("");
            }
        }
    }

    /**
     * In token mode, any change to either box compares the id, with whitespace removed and case
     * ignored, to the prefilled one. A different id deletes the old account's stored credentials
     * and clears the placeholder password.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (useDefaultEmptyPassword && !Util.isEmpty(mInitialUsername))
        {
            String s1 = tId.getText() == null ? "" : tId.getText().toString().trim().replaceAll("\\s", "");
            if (!mInitialUsername.equalsIgnoreCase(s1))
            {

                // the user switched to another account, so drop the stored credentials of the initial one
                if (Log.sLogLevel <= Log.DEBUG)
                {
                    Log.d(TAG, "Reset InitialUsername");
                }

                // Runs before the flag is cleared below, because it acts only while token mode is
                // still on.
                removeAppIDForOldUserID();
                useDefaultEmptyPassword = false;
                mUsername = null;
                mInitialPassword = null;
                tPwd.setText("");
            }
        }

    }

    public void onSoftKeyboardShown(boolean isShowing)
    {
        
        if(isShowing)
        {
            signupLayout.setVisibility(View.GONE);
            copyright.setVisibility(View.GONE);
            version.setVisibility(View.GONE);
            
        }
        else
        {
            signupLayout.setVisibility(View.VISIBLE);
            if(mShowCopyrightVersion)
            {
                copyright.setVisibility(View.VISIBLE);
                version.setVisibility(View.VISIBLE);
                
                version.setText(String.format(getString(R.string.splash_version), 
                    ApplicationBase.getInstance().getVersion()));
            }
        }
    }

    /**
     * Back returns RESULT_CANCELED with no data, unlike the successful close.
     */
    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        finish();
    }
}
