package com.yahoo.mobile.client.android.fantasybaseball.config;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yahoo.mobile.client.android.fantasybaseball.SplashScreenActivity;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The config check at start: config.xml from CONFIG_URL replaces the stored config. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDataManagerTest {

    @Test
    public void configXmlFromTheServerIsApplied() throws Exception {
        StandIn.ensureStarted();
        // A config stored by an earlier run turned the ads off; the sample config.xml has no disableads.
        new ConfigData(new Object[] { Boolean.TRUE }).persist();
        ConfigDataManager.getInstance();
        ConfigDataManager.deleteInstance();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        for (int i = 0; i < 400 && ConfigDataManager.getInstance().getLastDataUpdateTS() < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(ConfigDataManager.getInstance().isAdsDisabled());
    }
}
