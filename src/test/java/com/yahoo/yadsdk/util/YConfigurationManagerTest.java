/*
 * Checks YConfigurationManager after a refresh fails. Saved preferences let initialize succeed,
 * and with both network steps overridden to fail, fetchConfig still leaves
 * isConfigurationManagerInitialized true.
 */
package com.yahoo.yadsdk.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YConfigurationManagerTest {

    /** A periodic refresh that gets no answer, with the network up, keeps the loaded configuration usable. */
    @Test
    public void aFailedRefreshKeepsTheManagerInitialized() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes a configuration marked persisted and updated now into the
        // YAdSdkConfigurations.dat preferences, so initialize finds a saved configuration.
        context.getSharedPreferences("YAdSdkConfigurations.dat", Context.MODE_PRIVATE).edit()
                .putString("EnableEvents", "true").putLong("updatedOn", System.currentTimeMillis())
                .putBoolean("isPersisted", true).commit();
        YConfigurationManager manager = new YConfigurationManager() {
            @Override
            protected boolean fetchAndStoreMraidFile(URI uri) {
                return false;
            }

            @Override
            protected boolean queryUrlAndParseResponse(URI uri) {
                return false;
            }
        };
        assertTrue(manager.initialize("app", context, null));

        manager.fetchConfig();

        // The configuration loaded by initialize must stay usable even though the refresh got no
        // answer.
        assertTrue(manager.isConfigurationManagerInitialized());
        manager.shutdown();
    }
}
