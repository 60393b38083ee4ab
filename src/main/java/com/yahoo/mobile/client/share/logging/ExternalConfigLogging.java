package com.yahoo.mobile.client.share.logging;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

/**
 * Logging settings that config.properties in the debug folder (ExternalConfigBase) may
 * override: "logLevel" (else the app's DEBUG_LEVEL) and "enableFileLogging" (else false).
 */
public final class ExternalConfigLogging {

    private ExternalConfigLogging() {
    }

    public static int logLevel() {
        return ExternalConfigBase.getIntValue("logLevel", ApplicationBase.getIntConfig("DEBUG_LEVEL"));
    }

    public static boolean enableFileLogging() {
        return Boolean.parseBoolean(ExternalConfigBase.getProperty("enableFileLogging", "false"));
    }
}
