package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.io.File;

/**
 * Where the library keeps files on external storage.
 */
public final class FileStorage {

    /** The root of external storage (the sdcard). */
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();

    private FileStorage() {
    }

    /**
     * The app's data folder on external storage, yahoo/&lt;APP_ID&gt; under its root. It is not
     * created here. pContext may be null.
     */
    public static File getYahooAppDataFolder(final Context pContext) {
        return new File(EXTERNAL_STORAGE_DIRECTORY, "yahoo/" + ApplicationBase.getStringConfig("APP_ID"));
    }
}
