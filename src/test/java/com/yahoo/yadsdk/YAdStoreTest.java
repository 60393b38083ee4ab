/*
 * Tests the YAdStore singleton in three cases. First, expireAd drops an expired CSC ad, keeps a
 * fresh one and requests one refill. Second, adReadyHandler given an invalid ad leaves the
 * container count at 1 with no request pending. Third, isAdExpired treats an ad whose served
 * impressions reached mMaxCount as expired. RecordingAdService records refill parameters instead
 * of fetching. Because the store is shared, each test uses its own SpaceId so their entries stay
 * apart.
 */
package com.yahoo.yadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.ads.YInvalidAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YAdStoreTest {

    /** Records the refill requests that expiry makes, instead of fetching. */
    static class RecordingAdService extends YAdService {
        final List<HashMap<String, String>> mRefills = new ArrayList<HashMap<String, String>>();

        @Override
        public boolean initiateCheckForLowWaterMarkAndRequestAd(HashMap<String, String> adCallParameters,
                boolean needToBeAddedToPending) {
            mRefills.add(adCallParameters);
            // Reports the request as made without any fetch, so only the recorded parameters show
            // what was asked.
            return true;
        }
    }

    private static YAd adExpiringAt(long expirySeconds) {
        YAd ad = new YImageBannerAd("http://mas.query.yahoo.com/ad/banner.png", null);
        ad.mExpiryTime = expirySeconds;
        return ad;
    }

    @Test
    public void expiryDropsOnlyExpiredCscAdsAndAsksForARefill() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SpaceId", "954011241");
        params.put("AdFormat", "banner");
        // Seconds since the epoch: one ad expired a second ago, and the other expires 1500 seconds
        // from now.
        long now = System.currentTimeMillis() / 1000;
        YAdStore store = YAdStore.getInstance();
        store.createOrGetAdStoreEntry(params);
        YAd fresh = adExpiringAt(now + 1500);
        store.enqueueCSCAd(params, adExpiringAt(now - 1));
        store.enqueueCSCAd(params, fresh);
        RecordingAdService service = new RecordingAdService();
        // The store sends refill requests to mYAdService, so this captures the one that expireAd
        // makes.
        store.mYAdService = service;

        store.expireAd();

        // Of the two ads only the fresh one remains, and exactly one refill is asked for, with the
        // same parameters.
        assertEquals(1, store.getCSCAdPoolQueueSize(params));
        assertSame(fresh, store.dequeueCSCAd(params));
        assertEquals(1, service.mRefills.size());
        assertEquals(params, service.mRefills.get(0));
    }

    /** An ad server that has no ad for a live view leaves that view's container registered. */
    @Test
    public void givingUpAFetchKeepsTheContainerRegistered() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SpaceId", "954011242");
        params.put("AdFormat", "banner");
        YAdStore store = YAdStore.getInstance();
        store.createOrGetAdStoreEntry(params);
        store.incrementAdContainerCount(params);
        RecordingAdService service = new RecordingAdService();
        service.mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        service.adReadyHandler(params, new YInvalidAd(false));
        // Shutting the executor down and waiting up to 5 seconds lets anything adReadyHandler
        // scheduled finish before the asserts run.
        service.mScheduledExecutor.shutdown();
        service.mScheduledExecutor.awaitTermination(5, TimeUnit.SECONDS);

        assertEquals(1, store.getAdContainerCount(params));
        assertEquals(false, store.isAdRequestPending(params));
    }

    @Test
    public void adIsExpiredOnceItsImpressionsAreServed() {
        YAd ad = adExpiringAt(System.currentTimeMillis() / 1000 + 1500);
        // The expiry is 1500 seconds away, so only the served-impression count can make the ad
        // expired here.
        ad.mNumImpressionsServed = ad.mMaxCount;

        assertEquals(true, YAdStore.getInstance().isAdExpired(ad));
    }
}
