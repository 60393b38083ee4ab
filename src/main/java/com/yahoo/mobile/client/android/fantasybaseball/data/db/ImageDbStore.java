package com.yahoo.mobile.client.android.fantasybaseball.data.db;

import android.content.Context;

import com.yahoo.mobile.client.android.fantasybaseball.data.db.common.DBTableRow;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.common.DataStore;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.util.List;

/**
 * This class provides implementation for caching an image to local DB, keyed
 * by its url. Only a limited number of images is kept; the least recently
 * accessed ones are removed first.
 * 
 */
public class ImageDbStore {

    /**
     * Only saveToDb passes this limit to DataStore; reads pass -1.
     */
    public static final int MAX_ROW_COUNTS = 50;

    public static final String TABLE_NAME = "image";

    public static final String TABLE_FIELD_IMAGE_URL = "url";
    public static final String TABLE_FIELD_IMAGE_DATA = "data";
    public static final String TABLE_FIELD_LAST_ACCESS = "last_access";

    /**
     * Save a image to local db
     * 
     * @param context
     * @param imageUrl
     * @param imageData
     */
    public static synchronized void saveToDb(Context context, String imageUrl,
            byte[] imageData) {

        // imageData.length is read before the try block, so a null image throws to the caller
        // instead of being logged.
        Logger.debug("Starting to save image for " + imageUrl
                + ". Size of image: " + imageData.length);

        DataStore dataStore = null;
        try {
            dataStore = new DataStore(context, DbConfig.DB_NAME,
                    MAX_ROW_COUNTS, DbConfig.s_imageTableDef,
                    DbConfig.s_tableDefinitionList, DbConfig.DB_VERSION);
            dataStore.openDB();
            // Delete, insert and keepFit share one transaction. If any step throws,
            // setTransactionSuccessful is skipped before endTransaction runs.
            dataStore.beginTransaction();
            try {
                // do not keep duplicate rows. First delete images with the
                // same url, and then insert the new one
                dataStore.delete(TABLE_FIELD_IMAGE_URL + "=?",
                        new String[] { imageUrl });

                DBTableRow row = new DBTableRow();
                row.addData(TABLE_FIELD_IMAGE_URL, imageUrl);
                row.addData(TABLE_FIELD_IMAGE_DATA, imageData);
                row.addData(TABLE_FIELD_LAST_ACCESS,
                        System.currentTimeMillis());

                dataStore.insertRow(row);

                // clean up images which are not accessed for a while
                dataStore.keepFit(TABLE_FIELD_LAST_ACCESS);

                dataStore.setTransactionSuccessful();
            } finally {
                dataStore.endTransaction();
            }
        } catch (Throwable e) {
            // Failures are only logged, so the caller cannot tell whether the image was stored.
            Logger.error(e);
        } finally {
            if (dataStore != null) {
                dataStore.close();
            }
        }

        Logger.debug("Finish saving image to db.");
    }

    /**
     * Read a image from local db
     * 
     * @param context
     * @param imageUrl
     * @return
     */
    public static synchronized byte[] getImageFromDb(Context context,
            String imageUrl) {
        // A null url returns null without opening the database.
        if (imageUrl == null) {
            return null;
        }

        DataStore dataStore = null;
        byte[] imageData = null;
        try {
            dataStore = new DataStore(context, DbConfig.DB_NAME, -1,
                    DbConfig.s_imageTableDef, DbConfig.s_tableDefinitionList,
                    DbConfig.DB_VERSION);
            dataStore.openDB();
            // use selectionSql to specify url
            List<DBTableRow> rows = dataStore.selectRows(
                    new String[] { TABLE_FIELD_IMAGE_DATA }, TABLE_FIELD_IMAGE_URL + "=?",
                    null, 1, new String[] { imageUrl });
            // Refreshing last_access on every hit marks the image as recently used for keepFit,
            // which saveToDb runs over this column.
            if (rows.size() > 0) {

                // update the last access time
                StringBuilder updateSql = new StringBuilder(64);
                // Builds "UPDATE image SET last_access=? WHERE url=?".
                updateSql.append("UPDATE ").append(TABLE_NAME).append(" SET ")
                        .append(TABLE_FIELD_LAST_ACCESS).append("=? WHERE ")
                        .append(TABLE_FIELD_IMAGE_URL).append("=?");
                // The select and this update are not in one transaction. Both methods are
                // synchronized on the class, so saveToDb cannot run between them.
                dataStore.exeSQL(updateSql.toString(),
                        new Object[] { System.currentTimeMillis(), imageUrl });

                imageData = (byte[]) rows.get(0).getData(TABLE_FIELD_IMAGE_DATA);
            }

        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (dataStore != null) {
                dataStore.close();
            }
        }
        // Null on a miss, a null url, or any error.
        return imageData;
    }
}
