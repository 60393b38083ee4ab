/*
 * Renders a YAdViewExtended in a Robolectric activity and checks the ad fetched from adURL. It
 * must end up in a YMRAIDWebView whose loaded markup holds the expected text, and once the page
 * finishes, the listener must see onViewReadyToSurface and then onAdRendered. The show helper,
 * which YInterstitialWebViewTest also uses, starts StandIn, sets the default TLS socket factory,
 * places the view in its activity at 320×50, initializes it with a recording Listener, and draws
 * it until the wanted child appears. Listener appends one string per callback, so the call order
 * can be compared as a single string.
 */
package com.yahoo.yadsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class YAdViewExtendedTest {

    /** The ad markup at adURL, from the stand-in, shows in an MRAID web view; once it has loaded the view reports it rendered. */
    @Test
    public void showsTheAdAtItsUrlInAnMraidWebView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YAdViewExtended adView = new YAdViewExtended(activity);
        List<String> calls = new ArrayList<String>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("adURL", "http://mi.adinterax.com/yadsdk/mraid-banner");

        YMRAIDWebView web = show(adView, params, "banner", calls, YMRAIDWebView.class);

        // The markup was loaded as data rather than by URL. The assert message prints the markup
        // if the text is missing.
        String markup = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(markup, markup.contains("Stand-in MRAID ad"));
        // Robolectric does not finish page loads on its own, so the test calls onPageFinished
        // itself. Idling the main looper for 2 seconds then runs the work this posts, up to
        // onAdRendered.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[onViewReadyToSurface, onAdRendered]", calls.toString());
    }

    /**
     * Initializes the ad view in its activity against the stand-in, then draws it as the screen
     * would (drawing is what makes it fetch and build its ad) until it holds a view of that class.
     */
    static <T extends View> T show(YAdView adView, HashMap<String, String> params, String format, List<String> calls,
            Class<T> viewClass) throws Exception {
        StandIn.ensureStarted();
        // As on a phone, https goes through the platform's TLS (Conscrypt), not the JDK's.
        SSLContext tls = SSLContext.getInstance("TLS");
        // Passing nulls to init uses the default key managers, trust managers and random source.
        tls.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        Activity activity = (Activity) adView.getContext();
        activity.setContentView(adView, new FrameLayout.LayoutParams(320, 50));

        assertTrue(adView.initialize(params, format, activity, new Listener(calls)));
        // Up to 100 rounds with a 100 ms sleep each, about 10 seconds, give background fetches
        // time to land. The main looper is idled first so that results posted to it are applied
        // before the draw.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            adView.draw(new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888)));
            // Only the first child is checked, and it counts only once it has the requested class;
            // a child of another class keeps the loop going.
            if (adView.getChildCount() > 0 && viewClass.isInstance(adView.getChildAt(0))) {
                return viewClass.cast(adView.getChildAt(0));
            }
            Thread.sleep(100);
        }
        // The message lists the callbacks seen so far, such as onAdNotAvailable with its error, to
        // show how far the ad got.
        throw new AssertionError("no " + viewClass.getSimpleName() + " in the ad view; calls " + calls);
    }

    static class Listener implements YAdViewListener {
        final List<String> mCalls;

        Listener(List<String> calls) {
            mCalls = calls;
        }

        public void onViewReadyToSurface(YAdView yAdView) {
            mCalls.add("onViewReadyToSurface");
            // Makes the ad view visible as soon as it reports ready.
            yAdView.setVisibility(View.VISIBLE);
        }

        public void onAdNotAvailable(YAdView yAdView, YAdError yAdError) {
            // Keeps the error in the string so that a failed run's message shows why no ad came.
            mCalls.add("onAdNotAvailable " + yAdError);
        }

        public void onAdRefreshSuccessful(YAdView yAdView) {
            mCalls.add("onAdRefreshSuccessful");
        }

        public void onAdRefreshFailed(YAdView yAdView, YAdError yAdError) {
            mCalls.add("onAdRefreshFailed");
        }

        public void onAdRendered(YAdView yAdView) {
            mCalls.add("onAdRendered");
        }

        public void onViewDismissed(YAdView yAdView, ReturnCode returnCode) {
            mCalls.add("onViewDismissed");
        }
    }
}
