/*
 * Adds Facebook and Google sign-in buttons to the login screen inherited from LoginActivity.
 * Tapping either button shows a progress dialog, hides every button and starts LoginInfoTask,
 * which fetches OpenIdInfo on a background thread. Back on the UI thread, the task opens
 * OpenIdWebActivity with that provider's login URL and cookies, using request code 3. When that
 * activity returns RESULT_OK with a username, onActivityResult hands the username, the
 * invisible-sign-in choice and the OpenID account type to this activity's caller and finishes. The
 * pDialog field links the click that opens the dialog to the task that dismisses it; on failure
 * the buttons come back and an error toast is shown.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.OpenIdAccountManager;
import com.yahoo.mobile.client.share.account.UnifiedAccountInterface;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.provider.Share;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class OpenIdLoginActivity extends LoginActivity {

    private static final String TAG = "OpenIdLoginActivity";

    /**
     * Set by onClick and cleared in onPostExecute; it is null whenever no OpenID fetch is pending.
     */
    private ProgressDialog pDialog = null;

    private RelativeLayout btnFacebook;
    private RelativeLayout btnGoogle;

    /**
     * Inflates the OpenID layout and binds the view fields inherited from LoginActivity;
     * initializeLoginFields runs last, once tId and tPwd are bound and watched.
     */
    @Override
    protected void initializeLayout(boolean forgetUser) {
        Log.e(TAG, "calling OpenIdLoginActivity.init layout");

        setContentView(R.layout.openid_signin_view);


        mLoginFieldsContainer = (LinearLayout) findViewById(R.id.ldialog);

        // Set logo resource
        mLogo = (ImageView) findViewById(R.id.splash_logo);

        //Set the invisible check box
        mInvisibleCheckView = (CheckBox) findViewById(R.id.ldialog_invisibleCheck);

        // All four buttons send their clicks to this activity's onClick, which handles the two
        // provider buttons and passes every click on to the parent.
        btnLogin = (Button) findViewById(R.id.ldialog_btn_login);
        btnLogin.setOnClickListener(this);
        btnSignUp = (Button) findViewById(R.id.ldialog_btn_signup);
        btnSignUp.setOnClickListener(this);
        btnGoogle = (RelativeLayout) findViewById(R.id.ldialog_btn_google);
        btnGoogle.setOnClickListener(this);
        btnFacebook = (RelativeLayout) findViewById(R.id.ldialog_btn_facebook);
        btnFacebook.setOnClickListener(this);


        //adjust the layout when the invisible option is shown for this activity
        if (mShowInvisibleOption) {

            // With the invisible option shown, the sign-up button is stretched to full width with
            // no margins, and the container's bottom padding is dropped to make room for the check
            // box.
            LinearLayout.LayoutParams lpSignUp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpSignUp.setMargins(0, 0, 0, 0);

            btnSignUp.setLayoutParams(lpSignUp);
            mLoginFieldsContainer.setPadding(10, 10, 10, 0); //padding for check box

            mInvisibleCheckView.setVisibility(View.VISIBLE);
        }

        // A logo id of -1 means no logo, so the view is removed from the layout (GONE) instead of
        // being left as a blank gap.
        if(mLogoResourceId == -1) {
            mLogo.setVisibility(View.GONE);
        } else {
            mLogo.setBackgroundResource(mLogoResourceId);
            mLogo.setVisibility(View.VISIBLE);
        }

        tId = (EditText) findViewById(R.id.ldialog_box_id);
        tPwd = (EditText) findViewById(R.id.ldialog_box_pwd);
        tId.addTextChangedListener(this);
        tPwd.addTextChangedListener(this);

        // Set focus on the password box
        tPwd.requestFocus();

        initializeLoginFields(forgetUser);
    }

    /**
     * Only the Facebook and Google buttons are handled here; login and sign-up reach only
     * super.onClick, which also receives these two clicks.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ldialog_btn_facebook) {
            // login with facebook id
            pDialog = ProgressDialog.show(OpenIdLoginActivity.this, "",
                    getText(R.string.logging_into_facebook));
            new LoginInfoTask().execute(OpenIdAccountManager.OpenIdType.FACEBOOK);
            // Hiding all buttons right after starting the task stops a second fetch from being
            // launched while the first is running.
            hideButtons();
        }
        else if (vId == R.id.ldialog_btn_google) {
            // login with google id
            pDialog = ProgressDialog.show(OpenIdLoginActivity.this, "",
                    getText(R.string.logging_into_google));
            new LoginInfoTask().execute(OpenIdAccountManager.OpenIdType.GOOGLE);
            hideButtons();
        }
        super.onClick(v);
    }

    /**
     * A button that is still null is skipped, so this does nothing before initializeLayout has
     * bound it.
     */
    @Override
    protected void hideButtons() {
        if (btnGoogle != null) {
            btnGoogle.setVisibility(View.INVISIBLE);
        }
        if (btnFacebook != null) {
            btnFacebook.setVisibility(View.INVISIBLE);
        }
        if (btnLogin != null) {
            btnLogin.setVisibility(View.INVISIBLE);
        }
        if (btnSignUp != null) {
            btnSignUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returning from OpenIdWebActivity, for example after back is pressed, brings back the buttons
     * that onClick hid.
     */
    @Override
    public void onResume() {
            super.onResume();
        showButtons();
    }

    @Override
    protected void showButtons() {
        if (btnGoogle != null) {
            btnGoogle.setVisibility(View.VISIBLE);
        }
        if (btnFacebook != null) {
            btnFacebook.setVisibility(View.VISIBLE);
        }
        if (btnLogin != null) {
            btnLogin.setVisibility(View.VISIBLE);
        }
        if (btnSignUp != null) {
            btnSignUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a successful OpenID web login is handled here; a RESULT_CANCELED from
     * OpenIdWebActivity, and any other request, goes to the parent. The intent data is read
     * without a null check, which matches OpenIdWebActivity always supplying an intent with
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3 is the request code used for the OpenId web login
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

            String username = data.getStringExtra("account_username");
            Intent intent = new Intent();

            intent.putExtra("account_username", username );
            intent.putExtra("sign_in_invisible", mInvisibleCheckView.isChecked());
            intent.putExtra("ACCOUTN_TYPE", Share.AccountType.OPENID_ACCOUNT.name());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True exactly when the account has no crumb.
     */
    private boolean needRelogin(UnifiedAccountInterface account) {
        if (account.getCrumb() == null) {
            return true;
        }
        return false;
    }

    /**
     * A HashMap is returned because an AsyncTask hands one result to onPostExecute, and both the
     * requested provider and the fetched info must reach the UI thread.
     */
    private class LoginInfoTask extends AsyncTask<OpenIdAccountManager.OpenIdType, Void, HashMap> {


        private static final String OPENID_TYPE = "OPENID_TYPE";
        private static final String OPENID_INFO = "OPENID_INFO";

        @Override
        protected HashMap doInBackground(OpenIdAccountManager.OpenIdType... params) {
            try {
                Context context = OpenIdLoginActivity.this.getApplicationContext();
                OpenIdAccountManager manager = OpenIdAccountManager.getInstance(context);
                OpenIdAccountManager.OpenIdInfo openIdInfo = manager.fetchOpenIdInfo();
                HashMap returnData = new HashMap();
                returnData.put(OPENID_TYPE, params[0]);
                returnData.put(OPENID_INFO, openIdInfo);
                return returnData;
            } catch (JSONException e) {
                Log.e(TAG, "caught exception when click on facebook button");
            } catch (IOException e) {
                Log.e(TAG, "caught exception when click on facebook button");
            }
            return null;
        }

        /**
         * The dialog is dismissed on every path. A null map, null info or a type not covered by
         * the switch falls through to showButtons and the error toast. The two handled cases
         * return early with the buttons still hidden; onResume shows them again.
         */
        @Override
        protected void onPostExecute(HashMap returnData) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            if (returnData != null) {
                OpenIdAccountManager.OpenIdType type = (OpenIdAccountManager.OpenIdType) returnData.get(OPENID_TYPE);
                OpenIdAccountManager.OpenIdInfo openIdInfo = (OpenIdAccountManager.OpenIdInfo) returnData.get(OPENID_INFO);
                if (openIdInfo != null) {
                    switch (type) {
                        case FACEBOOK:
                            // Both providers get the same cookie from OpenIdInfo; only the login
                            // URL differs.
                            Intent facebookIntent = new Intent(OpenIdLoginActivity.this, OpenIdWebActivity.class);
                            facebookIntent.putExtra(OpenIdWebActivity.OPENID_URL_KEY,
                                    openIdInfo.getFacebookLogin());
                            facebookIntent.putExtra(OpenIdWebActivity.COOKIE_KEY,
                                    openIdInfo.getCookie());
                            startActivityForResult(facebookIntent, 3);
                            return;
                        case GOOGLE:
                            Intent googleIntent = new Intent(OpenIdLoginActivity.this, OpenIdWebActivity.class);
                            googleIntent.putExtra(OpenIdWebActivity.OPENID_URL_KEY,
                                    openIdInfo.getGoogleLogin());
                            googleIntent.putExtra(OpenIdWebActivity.COOKIE_KEY,
                                    openIdInfo.getCookie());
                            startActivityForResult(googleIntent, 3);
                            return;
                        default:
                            break;
                    }
                }
            }
            showButtons();
            Toast.makeText(OpenIdLoginActivity.this, R.string.openid_connection_error_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
