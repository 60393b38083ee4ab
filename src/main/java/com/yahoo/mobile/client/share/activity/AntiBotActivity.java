package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.mobile.client.share.account.CookieJar;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.StringHelper;

import java.util.Locale;

/**
 * The captcha screen that sign-in opens when the login server asks for one (LoginActivity,
 * error 1213/1214). It shows the server's captcha sign-in page (CAPTCHA_URL) in a web view, with
 * the account's B and F cookies (extras intent_para_bcookie, intent_para_fcookie). When the page
 * goes on to CAPTCHA_DONE_URL the user is signed in: the Y, T, B and F cookies the server set
 * are returned as an AntiBotResult in the extra "activity_result" with RESULT_OK; the username is
 * the n field of the Y cookie. Back or a done page without Y and T cookies returns
 * RESULT_CANCELED.
 */
public class AntiBotActivity extends Activity {

    private static final String TAG = "AntiBotActivity";

    public static final String INTENT_PARA_BCOOKIE = "intent_para_bcookie";
    public static final String INTENT_PARA_FCOOKIE = "intent_para_fcookie";
    public static final String ACTIVITY_RESULT = "activity_result";

    private static final String COOKIE_DOMAIN = "yahoo.com";

    /**
     * Cookies of a sign-in that passed the captcha, each as its whole "NAME=value" line (the form
     * AccountManager stores).
     */
    public static class AntiBotResult implements Parcelable {
        public String mUserName;
        public String mYCookie;
        public String mTCookie;
        public String mBCookie;
        public String mFCookie;

        public AntiBotResult() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            pDest.writeString(mUserName);
            pDest.writeString(mYCookie);
            pDest.writeString(mTCookie);
            pDest.writeString(mBCookie);
            pDest.writeString(mFCookie);
        }

        public static final Parcelable.Creator<AntiBotResult> CREATOR = new Parcelable.Creator<AntiBotResult>() {
            @Override
            public AntiBotResult createFromParcel(Parcel pSource) {
                AntiBotResult lResult = new AntiBotResult();
                lResult.mUserName = pSource.readString();
                lResult.mYCookie = pSource.readString();
                lResult.mTCookie = pSource.readString();
                lResult.mBCookie = pSource.readString();
                lResult.mFCookie = pSource.readString();
                return lResult;
            }

            @Override
            public AntiBotResult[] newArray(int pSize) {
                return new AntiBotResult[pSize];
            }
        };

        /** Names which cookies are present, not their values. */
        @Override
        public String toString() {
            return "AntiBotResult[user=" + mUserName + ", Y=" + (mYCookie != null) + ", T=" + (mTCookie != null)
                    + ", B=" + (mBCookie != null) + ", F=" + (mFCookie != null) + "]";
        }
    }

    private String mDoneUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView lWebView = new WebView(this);
        setContentView(lWebView);
        lWebView.getSettings().setJavaScriptEnabled(true);
        lWebView.setWebViewClient(new AntiBotWebViewClient());

        CookieManager lCookieManager = CookieManager.getInstance();
        String lBCookie = getIntent().getStringExtra(INTENT_PARA_BCOOKIE);
        String lFCookie = getIntent().getStringExtra(INTENT_PARA_FCOOKIE);
        if (lBCookie != null) {
            lCookieManager.setCookie(COOKIE_DOMAIN, lBCookie);
        }
        if (lFCookie != null) {
            lCookieManager.setCookie(COOKIE_DOMAIN, lFCookie);
        }

        mDoneUrl = ApplicationBase.getStringConfig(ApplicationBase.KEY_CAPTCHA_DONE_URL);
        Locale lLocale = Locale.getDefault();
        StringBuilder lUrl = new StringBuilder(String.format(
                ApplicationBase.getStringConfig(ApplicationBase.KEY_CAPTCHA_URL),
                lLocale.getCountry().toLowerCase(Locale.US), lLocale.getLanguage()));
        StringHelper.appendURLEncode(lUrl, mDoneUrl, false);
        lWebView.loadUrl(lUrl.toString());
    }

    /** The result from the cookies now held for the login domain, or null without Y and T. */
    private AntiBotResult getResultFromCookies() {
        CookieJar lJar = new CookieJar(CookieManager.getInstance().getCookie(COOKIE_DOMAIN));
        String lY = lJar.getCookie("Y");
        String lT = lJar.getCookie("T");
        if (lY == null || lT == null) {
            return null;
        }
        AntiBotResult lResult = new AntiBotResult();
        for (String lField : lY.split("&")) {
            String[] lPair = lField.split("=", 2);
            if (lPair.length == 2 && "n".equals(lPair[0].trim())) {
                lResult.mUserName = lPair[1].trim();
            }
        }
        lResult.mYCookie = "Y=" + lY;
        lResult.mTCookie = "T=" + lT;
        lResult.mBCookie = lJar.getCookie("B") == null ? null : "B=" + lJar.getCookie("B");
        lResult.mFCookie = lJar.getCookie("F") == null ? null : "F=" + lJar.getCookie("F");
        return lResult;
    }

    private class AntiBotWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView pView, String pUrl, Bitmap pFavicon) {
            if (mDoneUrl == null || !pUrl.startsWith(mDoneUrl)) {
                return;
            }
            pView.stopLoading();
            AntiBotResult lResult = getResultFromCookies();
            if (lResult != null) {
                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "captcha passed: " + lResult);
                }
                setResult(RESULT_OK, new Intent().putExtra(ACTIVITY_RESULT, lResult));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
