/*
 * Follows a tapped banner from MiscUtils.startYAdActivity into YAdActivity. The intent that
 * Robolectric captured is used to build and set up the activity. Its content view must be a
 * WebView that has loaded the ad's target URL with JavaScript enabled, and whose WebViewClient
 * takes further links and loads them in the same view.
 */
package com.yahoo.yadsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YAdActivityTest {

    /** A tapped banner's landing page opens in YAdActivity's WebView, and its links stay in that view. */
    @Test
    public void showsTheLandingPageOfATappedAd() {
        Application app = RuntimeEnvironment.getApplication();
        YImageBannerAd ad = new YImageBannerAd("http://mas.query.yahoo.com/ad/banner.png", "http://mas.query.yahoo.com/ad/landing");
        MiscUtils.startYAdActivity(ad.getTargetUrl(), ad, app);
        // Robolectric records the started activity rather than running it, so the intent is taken
        // from the application shadow and passed to buildActivity.
        Intent started = shadowOf(app).getNextStartedActivity();

        YAdActivity activity = Robolectric.buildActivity(YAdActivity.class, started).setup().get();

        WebView web = (WebView) shadowOf(activity).getContentView();
        assertEquals("http://mas.query.yahoo.com/ad/landing", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A true result means the client handled the link itself, and the next assert shows that
        // it loaded the link in this same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mas.query.yahoo.com/ad/more"));
        assertEquals("http://mas.query.yahoo.com/ad/more", shadowOf(web).getLastLoadedUrl());
    }
}
