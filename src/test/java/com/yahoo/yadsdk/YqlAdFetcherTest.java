/*
 * Runs YqlAdFetcher.getAdFromYQL on fixed response bodies by overriding fetchAdResponseString, and
 * checks the ads it parses. An image-banner answer yields a YImageBannerAd with the image, landing
 * and pixel URLs and the request's SpaceId. A masyqlerror answer yields a non-transient
 * YInvalidAd. The server name, geo service manager and cookie manager are passed as null because
 * the override never reads them.
 */
package com.yahoo.yadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YqlAdFetcherTest {

    /**
     * The ad markup sits inside content as escaped &lt;…&gt; text. The asserts below show that the
     * fetcher reads image, url and pixel_track out of it.
     */
    static final String IMAGE_BANNER_RESPONSE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<query><results><ad><content>"
            + "&lt;ad&gt;&lt;image&gt;http://mas.query.yahoo.com/ad/banner.png&lt;/image&gt;"
            + "&lt;url&gt;http://mas.query.yahoo.com/ad/landing&lt;/url&gt;"
            + "&lt;pixel_track&gt;http://mas.query.yahoo.com/ad/pixel&lt;/pixel_track&gt;&lt;/ad&gt;"
            + "</content></ad></results></query>";

    /** Serves one fixed body in place of the MAS YQL server. */
    static class FixedResponseFetcher extends YqlAdFetcher {
        final String mBody;

        FixedResponseFetcher(String body) {
            mBody = body;
        }

        @Override
        protected String fetchAdResponseString(HashMap<String, String> adCallParameters, String userAgent,
                String adServerName, YGeoServiceManager geoServiceManager, CookieManager cookieManager, Context context) {
            // Returns the constructor's body whatever parameters, server or managers are passed
            // in.
            return mBody;
        }
    }

    private static YAd fetch(String body) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SpaceId", "954011237");
        params.put("PropertyId", "632");
        params.put("AdFormat", "banner");
        return new FixedResponseFetcher(body).getAdFromYQL(params, "ua", null, null, null,
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void imageBannerResponseGivesImageBannerAd() {
        YAd ad = fetch(IMAGE_BANNER_RESPONSE);

        assertTrue(ad instanceof YImageBannerAd);
        // adInterax_image_banner is the type name the fetcher gives this response shape.
        assertEquals("adInterax_image_banner", ad.mActualAdType);
        assertEquals("http://mas.query.yahoo.com/ad/banner.png", ((YImageBannerAd) ad).getPreviewImage());
        assertEquals("http://mas.query.yahoo.com/ad/landing", ((YImageBannerAd) ad).getTargetUrl());
        assertEquals("http://mas.query.yahoo.com/ad/pixel", ad.mPixelTrackURL);
        // The SpaceId put in fetch() is carried onto the ad.
        assertEquals("954011237", ad.mSpaceId);
    }

    @Test
    public void masErrorResponseGivesNonTransientInvalidAd() {
        YAd ad = fetch("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<query><results><masyqlerror>604</masyqlerror></results></query>");

        assertTrue(ad instanceof YInvalidAd);
        assertFalse(((YInvalidAd) ad).mIsTransientError);
    }
}
