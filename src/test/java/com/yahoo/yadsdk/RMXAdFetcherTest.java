/*
 * Feeds RMXAdFetcher.getAdFromRMX a fixed response body by overriding fetchAdResponseString, so no
 * request is made, and checks the ad it builds. An HTML body gives a YCustomBannerAd typed
 * rmx_custom_banner that carries the request's SectionId. An invalid entity-site-section comment
 * gives a YInvalidAd that is not transient.
 */
package com.yahoo.yadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YInvalidAd;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RMXAdFetcherTest {

    /** Serves one fixed body in place of the RMX server. */
    static class FixedResponseFetcher extends RMXAdFetcher {
        final String mBody;

        FixedResponseFetcher(String body) {
            mBody = body;
        }

        @Override
        protected String fetchAdResponseString(HashMap<String, String> adCallParameters, String ua, Context ctx) {
            // Ignores the parameters, user agent and context and returns the body given to the
            // constructor, so every call sees the same response.
            return mBody;
        }
    }

    private static YAd fetch(String body) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SectionId", "2601941");
        params.put("AdFormat", "banner");
        // Each call builds its own fetcher, so the two tests share no fetcher state.
        return new FixedResponseFetcher(body).getAdFromRMX(params, "ua", RuntimeEnvironment.getApplication());
    }

    @Test
    public void htmlResponseGivesCustomBannerAd() {
        YAd ad = fetch("<html><body><a href=\"http://ad.yieldmanager.com/landing\">"
                + "<img src=\"http://ad.yieldmanager.com/banner.png\"></a></body></html>");

        assertTrue(ad instanceof YCustomBannerAd);
        assertEquals("rmx_custom_banner", ad.mActualAdType);
        // The SectionId put in fetch() is copied onto the ad.
        assertEquals("2601941", ad.mSectionId);
    }

    @Test
    public void invalidSectionResponseGivesNonTransientInvalidAd() {
        YAd ad = fetch("<!-- Invalid tag - code 1: Invalid entity-site-section -->");

        assertTrue(ad instanceof YInvalidAd);
        assertFalse(((YInvalidAd) ad).mIsTransientError);
    }
}
