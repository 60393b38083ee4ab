/*
 * Saves and loads two kinds of data in the shared database: one memory-store byte array per user
 * name, and a cached blog listing with article text. Each public method builds its own DataStore
 * over the matching table definition from DbConfig, opens it, and closes it in a finally block.
 * saveToDb replaces a user's row inside one transaction, and loadFromDb reads the data column
 * back. The blog listing is replaced as a whole (every row deleted, then each item inserted with
 * its list index as _ID), and loadBlogListingFromDb reads all rows back. saveToDb and both load
 * methods log any Throwable, and the load methods then return null, while the two blog save
 * methods let exceptions reach the caller.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import com.yahoo.mobile.client.android.fantasybaseball.data.db.common.DBTableRow;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.common.DataStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.util.List;

public class MemDbStore {

    /**
     * DbConfig builds the memory store table definition under this name.
     */
    public static final String TABLE_NAME = "memorystore";
    /**
     * DbConfig builds the blog listing table definition under this name.
     */
    public static final String BLOG_TABLE_NAME = "blog_store";

    /**
     * Set to the current time in milliseconds on every successful save.
     */
    public static final String TABLE_FIELD_LAST_MODIFIED = "last_modified";
    public static final String TABLE_FIELD_USER_NAME = "username";
    public static final String TABLE_FIELD_DATA = "data";

    // fields used by the blog table
    public static final String TABLE_FIELD_BLOG_TITLE = "blog_title";
    public static final String TABLE_FIELD_BLOG_SOURCE = "blog_source";
    public static final String TABLE_FIELD_BLOG_URN = "blog_urn";
    public static final String TABLE_FIELD_BLOG_SUMMARY = "blog_summary";
    /**
     * Declared INTEGER in DbConfig, unlike the other blog columns, which are TEXT.
     */
    public static final String TABLE_FIELD_BLOG_TIMESTAMP = "blog_timestamp";
    public static final String TABLE_FIELD_BLOG_PICTURL = "blog_picturl";
    public static final String TABLE_FIELD_BLOG_ARTICLE = "blog_article";

    /**
     * Memory stores of this size (350 KB) or larger are not saved to the db.
     */
    private static final int MAX_MEMORY_STORE_SIZE = 350 * 1024;

    /**
     * Save memoryStore to local db
     * 
     * @param context
     * @param data
     * @param userName
     */
    public static void saveToDb(Context context, byte[] data, String userName) {

        // The null check inside the message avoids a NullPointerException, because data is only
        // checked for null further down.
        Logger.info("Starting to save memory store to db for user " + userName
                + ". Size of MemoryStore: "
                + ((data == null) ? "null" : data.length));

        // Declared outside the try so the finally block can close it; it stays null if the
        // constructor throws, and the null check there covers that.
        DataStore dataStore = null;
        try {
            // The delete and the insert share one transaction. Too-large or null data leave the
            // user with no row; a failed insert rolls the delete back.
            dataStore = new DataStore(context, DbConfig.DB_NAME, -1,
                    DbConfig.s_memoryStoreTableDef, DbConfig.s_tableDefinitionList,
                    DbConfig.DB_VERSION);
            // The database has to be open before a transaction can begin.
            dataStore.openDB();
            // beginTransaction sits before the inner try, so endTransaction is only called for a
            // transaction that was actually started.
            dataStore.beginTransaction();
            try {
                // use selectionSql to specify user
                dataStore.delete(TABLE_FIELD_USER_NAME + "=?",
                        new String[] { userName });

                // store data in memory store only when it is less than
                // MAX_MEMORY_STORE_SIZE; otherwise the user's row stays deleted
                if (data == null || data.length >= MAX_MEMORY_STORE_SIZE) {
                    Logger.info("The memory store is deleted from database. for user " + userName);
                    // Marking success here commits only the delete. For example, a 400 KB array is
                    // 409,600 bytes, which is at least 358,400 (350 * 1024), so the user ends up
                    // with no row and loadFromDb then returns null.
                    dataStore.setTransactionSuccessful();
                } else {
                    // _ID is not put into the row; only the time, the user name and the data are
                    // set.
                    DBTableRow row = new DBTableRow();
                    row.addData(TABLE_FIELD_LAST_MODIFIED,
                            System.currentTimeMillis());
                    row.addData(TABLE_FIELD_USER_NAME, userName);
                    row.addData(TABLE_FIELD_DATA, data);
                    try {
                        // insertRow only logs a failed insert, so the row count shows whether it
                        // went in. Otherwise the transaction is not marked successful, and the
                        // earlier delete is rolled back.
                        int rowsBefore = dataStore.rowCount();
                        dataStore.insertRow(row);
                        if (dataStore.rowCount() > rowsBefore) {
                            dataStore.setTransactionSuccessful();
                        }
                    } catch (Exception e) {
                        // The failure is logged, not rethrown, so the finally below still ends the
                        // transaction without marking it successful.
                        Logger.error(e);
                    }
                }
            } finally {
                // Runs before the outer finally closes the store, so the transaction is always
                // ended before close.
                dataStore.endTransaction();
            }
        } catch (Throwable e) {
            // Failures while constructing, opening or deleting are only logged, and the caller
            // gets no signal that the save did not happen.
            Logger.error(e);
        } finally {
            if (dataStore != null) {
                dataStore.close();
            }
        }

        // Logged even when the save failed, because every error is caught above.
        Logger.debug("Finish saving MemoryStore to db.");
    }

    /**
     * Read memoryStore from local db
     * 
     * @param context
     * @param userName
     * @return
     */
    public static byte[] loadFromDb(Context context, String userName) {
        DataStore dataStore = null;
        byte[] memoryStore = null;
        try {
            dataStore = new DataStore(context, DbConfig.DB_NAME, -1,
                    DbConfig.s_memoryStoreTableDef, DbConfig.s_tableDefinitionList,
                    DbConfig.DB_VERSION);
            dataStore.openDB();
            // use selectionSql to specify user
            List<DBTableRow> rows = dataStore.selectRows(
                    new String[] { TABLE_FIELD_DATA }, TABLE_FIELD_USER_NAME
                            + "=?", null, 1, new String[] { userName });
            // Only the first row is used; an empty result (never saved, or removed for being too
            // large or null) leaves memoryStore null.
            if (rows.size() > 0) {
                // The cast matches the data column, which DbConfig declares as BLOB.
                memoryStore = (byte[]) rows.get(0).getData(TABLE_FIELD_DATA);
            }

        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (dataStore != null) {
                dataStore.close();
            }
        }
        // A missing row and an error both give null, so the caller can't tell them apart.
        return memoryStore;
    }

    /**
     * Save the blog article to db
     * 
     * @param context
     * @param blogData
     */
    public static void saveBlogArticleToDb(Context context,
            XmlBlogData blogData) {

        DataStore dataStore = null;

        long startTime = 0;
        // Timing is measured only when the IS_RELEASE config is false; the same check in the
        // finally decides whether it is logged.
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            startTime = System.nanoTime();
        }

        try {

            dataStore = new DataStore(context, DbConfig.DB_NAME, -1,
                    DbConfig.s_bloglistingStoreTableDef,
                    DbConfig.s_tableDefinitionList, DbConfig.DB_VERSION);

            if (dataStore != null) {
                dataStore.openDB();
                // There is no catch block here, so any exception from opening or updating reaches
                // the caller, after the finally has closed the store and logged the time.
                dataStore.updateBlogArticle(blogData);
            }

        } finally {
            if (dataStore != null) {
                dataStore.close();
            }

            // The config is read again here, so startTime is only used when it was set above.
            if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
                long finishTime = System.nanoTime();
                Logger.debug("Elapsed time for saving the whole article is "
                        + (finishTime - startTime) + "ns");
            }
        }
    }

    /**
     * Save the blog listing to db, the way we save the blog is that we first
     * just completely delete all the item which are already saved in the
     * database, then we insert all the given blogs into the database
     * 
     * @param context
     * @param blogListing
     */
    public static void saveBlogsListingToDb(Context context,
            List<XmlBlogData> blogListing) {

        // No catch follows, so an exception from opening, deleting or inserting propagates after
        // the store is closed.
        Logger.info("Starting to save blog listing into db using blog technique");

        long startTime = 0;
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            startTime = System.nanoTime();
        }

        DataStore dataStore = null;
        try {
            dataStore = new DataStore(context, DbConfig.DB_NAME, -1,
                    DbConfig.s_bloglistingStoreTableDef,
                    DbConfig.s_tableDefinitionList, DbConfig.DB_VERSION);
            if (dataStore != null) {
                dataStore.openDB();
                try {
                    dataStore.beginTransaction();

                    // completely delete all item
                    dataStore.delete(null, null);

                    // With a null listing, the delete is still committed, so the table is left
                    // empty; an empty list has the same effect.
                    if (blogListing != null) {

                        for (int i = 0; i < blogListing.size(); ++i) {
                            XmlBlogData elem = blogListing.get(i);
                            ContentValues contentVal = new ContentValues();
                            // The list index is used as _ID, so three items get 0, 1 and 2;
                            // deleting every row first keeps these from clashing with earlier
                            // ones.
                            contentVal.put(BaseColumns._ID, i);
                            contentVal.put(TABLE_FIELD_BLOG_URN,
                                    elem.getBlogUrn());
                            contentVal.put(TABLE_FIELD_BLOG_TITLE,
                                    elem.getBlogTitle());
                            contentVal.put(TABLE_FIELD_BLOG_SOURCE,
                                    elem.getBlogSource());
                            contentVal.put(TABLE_FIELD_BLOG_SUMMARY,
                                    elem.getSummary());
                            contentVal.put(TABLE_FIELD_BLOG_TIMESTAMP,
                                    elem.getBlogTimestamp());
                            contentVal.put(TABLE_FIELD_BLOG_PICTURL,
                                    elem.getPictureUrl());
                            contentVal.put(TABLE_FIELD_BLOG_ARTICLE,
                                    elem.getArticle());
                            dataStore.insertBlogListing(contentVal);
                        }
                    }

                    // Marked successful only after every item is inserted; an exception from any
                    // insert skips this, so endTransaction ends an unmarked transaction.
                    dataStore.setTransactionSuccessful();
                } finally {
                    dataStore.endTransaction();
                }
            }
        } finally {
            if (dataStore != null) {
                dataStore.close();
            }

            if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
                long finishTime = System.nanoTime();
                Logger.debug("Elapsed time for saving blog list is "
                        + (finishTime - startTime) + "ns");
            }
        }
    }

    /**
     * Read the blog listing from db
     * 
     * @param context
     * @return
     */
    public static List<DBTableRow> loadBlogListingFromDb(
            Context context) {
        DataStore dataStore = null;
        List<DBTableRow> rows = null;
        try {
            dataStore = new DataStore(context, DbConfig.DB_NAME, -1,
                    DbConfig.s_bloglistingStoreTableDef,
                    DbConfig.s_tableDefinitionList, DbConfig.DB_VERSION);

            if (dataStore != null) {
                dataStore.openDB();

                // _ID is not requested, so the returned rows hold only these seven blog columns.
                String[] columns = { TABLE_FIELD_BLOG_URN,
                        TABLE_FIELD_BLOG_TITLE, TABLE_FIELD_BLOG_SOURCE,
                        TABLE_FIELD_BLOG_SUMMARY,
                        TABLE_FIELD_BLOG_TIMESTAMP, TABLE_FIELD_BLOG_PICTURL, TABLE_FIELD_BLOG_ARTICLE };

                // The null selection and null arguments select every row in the blog table.
                rows = dataStore.selectRows(columns, null, null, -1, null);

            }
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (dataStore != null) {
                dataStore.close();
            }
        }
        // Null if constructing, opening or selecting failed; otherwise the list returned by
        // selectRows.
        return rows;
    }
}
