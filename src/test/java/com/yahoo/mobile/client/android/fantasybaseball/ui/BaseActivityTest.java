/*
 * Signs in at home, opens HomeActivity and draws its window until the server log shows the
 * banner's impression beacon. It then checks the ad query, the decoded banner's width and that the
 * banner is shown. GraphicsMode NATIVE gives real bitmap drawing, which this needs because the ad
 * view fetches when it is drawn. The log mark taken before the screen is built limits every log
 * search to this test's requests.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.yadsdk.view.YAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The ad slot of a page (startAd with the page's space id, WP and MEDIALETS). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseActivityTest {

    @Test
    public void homeScreenFetchesItsBannerShowsItAndSendsTheViewBeacon() throws Exception {
        LeagueActivityTest.signInAtHome();
        long mark = StandIn.mark();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        YAdView slot = home.findViewById(R.id.ad_view);
        View screen = home.getWindow().getDecorView();

        // the ad view fetches and shows when it is drawn, as a phone's display draws it
        waitFor(() -> {
            // Each poll draws the whole window into a new bitmap the size of the decor view, which
            // runs the ad view's draw path.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            return logged(mark, "component$adImpression,type$banner-MAS-954011237");
        });

        // The query names space id 954011237, the same id as in the beacon awaited above.
        assertTrue(logged(mark, "GET https://mas.query.yahoo.com/v1/public/yql?q=select * from mas.yql where adtype = 'display' and f='954011237'"));
        // Reads the bitmap actually shown in the slot's first child, so the check covers the
        // decoded image and not just an added view.
        Bitmap banner = ((BitmapDrawable) ((ImageView) slot.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(320, banner.getWidth());
        assertEquals(View.VISIBLE, slot.getChildAt(0).getVisibility());
    }

    /**
     * Whether text appears anywhere in the log after mark. The lines are joined again with
     * newlines so that one search covers them all. A read error is rethrown unchecked, so callers,
     * the waitFor lambda included, need not declare it.
     */
    private static boolean logged(long mark, String text) {
        try {
            return String.join("\n", StandIn.logSince(mark)).contains(text);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
