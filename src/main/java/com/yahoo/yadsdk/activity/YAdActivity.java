/*
 * Shows an ad in a full-screen activity by loading a URL into a configured WebView. onCreate reads
 * the URL string and the serialized ad object from the launching intent's extras, and
 * createDisplayView builds the view. The chrome client's callback can later replace the activity's
 * content, for example with a video view.
 */
package com.yahoo.yadsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.WebViewUtils;

public class YAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extract what is to be displayed and display it.
        Bundle extras = getIntent().getExtras();
        // Extras must be present; if the intent has none, getExtras returns null and this line
        // throws.
        String adScript = extras.getString("URL");
        YAd ad = (YAd) extras.getSerializable("YAd");
        WebView viewContent = (WebView) createDisplayView(this, adScript, ad);
        setContentView(viewContent);
    }

    protected View createDisplayView(Context context, String adScript, YAd ad) {
        WebView webView = new WebView(context);

        // Lets the chrome client replace the activity's whole content view, for example with a
        // view supplied during video playback.
        VideoCapableWebChromeClient.SetContentViewCallback contentViewCallback = new VideoCapableWebChromeClient.SetContentViewCallback() {
            @Override
            public void setContentView(View view) {
                YAdActivity.this.setContentView(view);
            }
        };
        WebViewUtils.setWebViewClient(webView, context, ad);
        WebViewUtils.setDownloadListener(webView, context);
        // Set the VideoCapableWebChromeClient as the default one
        webView.setWebChromeClient(new VideoCapableWebChromeClient(webView, contentViewCallback, true));
        // JavaScript and plugins are enabled before loadUrl, so they are already in effect when
        // the ad page first loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.setFocusable(true);
        webView.loadUrl(adScript);
        return webView;
    }

}
