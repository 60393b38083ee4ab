package com.yahoo.mobile.client.share.apps;

import com.yahoo.mobile.client.ApplicationConfig;

/**
 * Test support (not a test): an ApplicationBase holding the app's configuration, set the way
 * the app's Application class sets it, for tests of the library that read the configuration.
 */
public class ConfiguredApplication extends ApplicationBase {
    static {
        setConfig(ApplicationConfig.sAppConfig);
    }
}
