/*
 * Runs a plain YAdView through YAdViewExtendedTest.show with a SectionId and the interstitial
 * format, waiting for a YInterstitialWebView child. It then checks that child's loaded markup, and
 * that once the page is marked finished the listener gets onViewReadyToSurface and then
 * onAdRendered.
 */
package com.yahoo.yadsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YInterstitialWebViewTest {

    /** An interstitial for an RMX section, from the stand-in, shows in the interstitial web view; once loaded it is reported rendered. */
    @Test
    public void showsTheInterstitialAdAndReportsItRendered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<String>();
        HashMap<String, String> params = new HashMap<String, String>();
        // A SectionId is given instead of adURL, as for the RMX sections in RMXAdFetcherTest.
        params.put("SectionId", "1234567");

        YInterstitialWebView web = YAdViewExtendedTest.show(new YAdView(activity), params, "interstitial", calls,
                YInterstitialWebView.class);

        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stand-in interstitial ad"));
        // onPageFinished is called by hand, and the 2-second looper idle lets the callbacks it
        // posts reach the listener before the check.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[onViewReadyToSurface, onAdRendered]", calls.toString());
    }
}
