package com.yahoo.mobile.client.share.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * Interface to the local database.
 */
public class ShareDb extends SQLiteOpenHelper {

    /**
     * Tag for logging
     */
    private static final String TAG = "ShareDb";
    
    /**
     * Whether the account database is used standalone, read from the APP_ONLY_ACCOUNT_LIB config
     */
    public static final boolean STAND_ALONE_ACCOUNT_DB = ApplicationBase.getBooleanConfig("APP_ONLY_ACCOUNT_LIB");

    /**
     * Name of the database
     */
    private static final String DB_NAME = "share.db";

    /**
     * Database version
     */
    // New features introduced in version 2:
    // sharedCookies table
    private static final int DB_VERSION = 2;

    /**
     * Context
     */
    private Context mContext;

    /**
     * Constructor
     * 
     * @param context
     */
    public ShareDb(final Context context) {
        // Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open. The context
        // is kept only to notify content observers after writes.
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Deletes the database.
     * 
     * @param context
     */
    public void delete(final Context context) {
        // Closes this helper's connection before the file is removed. The next getReadableDatabase
        // or getWritableDatabase call then creates a fresh file and runs onCreate again.
        close();
        context.deleteDatabase(DB_NAME);
    }

    /**
     * Called when the database is created for the first time.
     * 
     * @param database
     */
    @Override
    public void onCreate(final SQLiteDatabase database) {
        if (Log.sLogLevel <= Log.WARN) Log.w(TAG, "Creating new database");
        // username is NOT NULL UNIQUE, so inserting a duplicate or missing username fails.
        // insertAccount turns that failure into an SQLException.
        database.execSQL("CREATE TABLE accounts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT NOT NULL UNIQUE," +
                "token TEXT," +
                "crumb TEXT," +
                "ycookie TEXT," +
                "tcookie TEXT," +
                "appid TEXT" +
                ");");

        // Shared with the version 1 to 2 upgrade path, so new and upgraded databases end up with
        // the same sharedCookies schema.
        createSharedCookiesTable(database);
    }

    /**
     * Upgrades the database from an old version to a newer version.
     * 
     * @param database
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        if (Log.sLogLevel <= Log.WARN) Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");

        // Only the 1 to 2 step keeps existing data. Any other version pair drops both tables and
        // rebuilds them, losing every stored account. A new DB_VERSION needs its own branch here,
        // or upgrading to it wipes the data.
        if (oldVersion == 1 && newVersion == 2) {
            createSharedCookiesTable(database);
        } else {
            // IF EXISTS is needed because a version 1 database has no sharedCookies table.
            database.execSQL("DROP TABLE IF EXISTS accounts");
            database.execSQL("DROP TABLE IF EXISTS sharedCookies");
            onCreate(database);
        }
    }

    /**
     * Gets a list of accounts.
     * 
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return cursor to a list of accounts
     */
    public Cursor listAccounts(final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("accounts");
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller's selection is used as given; a null selection returns every account.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        return c;
    }

    /**
     * Gets a cursor to an account, specified by its ID
     * 
     * @param projection
     * @param account
     * @return cursor to an account
     */
    public Cursor getAccount(final String[] projection, final String account) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("accounts");
        final SQLiteDatabase db = this.getReadableDatabase();
        // A null account id becomes the text "null" through String.valueOf, which matches no row.
        final Cursor c = qb.query(db, projection, "_id=?", new String[] { String.valueOf(account) }, null, null, null);
        return c;
    }
    
    /**
     * Inserts an entry into the table.
     * 
     * @param values
     * @return the URI to the inserted account
     */
    public Uri insertAccount(final ContentValues values) {
        Uri uri = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // If insert fails, the exception skips setTransactionSuccessful, so endTransaction
            // rolls back.
            db.beginTransaction();
            long rowId = db.insert("accounts", null, values);
            // insert returns -1 on a constraint failure, for example a duplicate username.
            if (rowId >= 0) {
                uri = Share.getUri(3, STAND_ALONE_ACCOUNT_DB, String.valueOf(rowId), Share.AccountType.Y_ACCOUNT);
            } else {
                throw new SQLException("Error inserting account");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are notified only after endTransaction has committed, so a re-query sees the
        // new row.
        if (uri != null) {
            // notify observers that the account was inserted
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    /**
     * Updates an account in the database.
     * 
     * @param accountID the ID of the account to update
     * @param values the new values of the account
     * @return number of rows updated
     */
    public int updateAccount(final String accountID, final ContentValues values) {
        String selection = "_id=?";
        return updateAccounts(selection, new String[] { String.valueOf(accountID) }, values);
    }

    /**
     * Updates accounts in the database.
     * 
     * @param selection
     * @param selectionArgs
     * @param values
     * @return number of rows updated
     */
    public int updateAccounts(final String selection, final String[] selectionArgs, final ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        final String table = "accounts";
        final String[] columnsToReturn = new String[] { "_id" };
        int updated = 0;
        String lastId = null;
        Cursor candidates = null;
        try {
            // fetch all candidate rows and update them one at a time
            db.beginTransaction();
            // Matching ids are read first and updated one by one. This gives both the count and,
            // for a single match, the id used for the row-specific notification.
            candidates = db.query(table, columnsToReturn, selection, selectionArgs, null, null, null);
            final int idColumn = candidates.getColumnIndex("_id");
            while (candidates.moveToNext()) {
                lastId = candidates.getString(idColumn);
                // _id is the primary key, so each update adds 0 or 1.
                updated += db.update(table, values, "_id=?", new String[] { lastId });
            }
            // On the normal path the cursor is closed before commit. The finally block closes it
            // only when an exception skipped this line.
            candidates.close();
            db.setTransactionSuccessful();
        } finally {
            if (candidates != null && !candidates.isClosed()) {
                candidates.close();
            }
            // If setTransactionSuccessful was not reached, every update made in this call is
            // rolled back together.
            db.endTransaction();
        }
        
        Uri uri;
        // lastId is meaningful only when exactly one row changed. When nothing changed, no
        // notification is sent.
        if (updated == 1) {
            // one account was updated, we have the ID
            uri = Share.getUri(3, STAND_ALONE_ACCOUNT_DB, String.valueOf(lastId), Share.AccountType.Y_ACCOUNT);
            mContext.getContentResolver().notifyChange(uri, null);
        } else if (updated > 1) {
            // multiple accounts were updated, notify all accounts changed
            uri = Share.getUri(2, STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }

    /**
     * Deletes an account from the database, specified by its ID
     * 
     * @param accountID
     * @return number of rows deleted
     */
    public int deleteAccount(final String accountID) {
        String selection = "_id=?";
        return deleteAccounts(selection, new String[] { String.valueOf(accountID) });
    }

    /**
     * Deletes an entry from the table.
     * 
     * @param selection
     * @param selectionArgs
     */
    public int deleteAccounts(final String selection, final String[] selectionArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted = 0;
        String lastId = null;
        Cursor victims = null;
        try {
            db.beginTransaction();
            final String[] victimID = new String[] { "_id" };
            // Same pattern as updateAccounts: ids are collected and deleted one by one inside one
            // transaction, and all deletions roll back together on failure.
            victims = db.query("accounts", victimID, selection, selectionArgs, null, null, null);
            final int idColumn = victims.getColumnIndex("_id");
            while (victims.moveToNext()) {
                lastId = victims.getString(idColumn);
                deleted += db.delete("accounts", "_id=" + lastId, null);
            }
            db.setTransactionSuccessful();
        } finally {
            if (victims != null && !victims.isClosed()) {
                victims.close();
            }
            db.endTransaction();
        }
        Uri uri;
        if (deleted == 1) {
            // one account was deleted, we have the ID
            uri = Share.getUri(3, STAND_ALONE_ACCOUNT_DB, String.valueOf(lastId), Share.AccountType.Y_ACCOUNT);
            mContext.getContentResolver().notifyChange(uri, null);
        } else if (deleted > 1) {
            // multiple accounts were deleted, notify all accounts changed
            uri = Share.getUri(2, STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return deleted;
    }

    /**
     * Creates the sharedCookies table
     * 
     * @param database
     */
    private void createSharedCookiesTable(final SQLiteDatabase database) {
        // A null database is ignored, leaving the schema unchanged.
        if (database != null) {
            // name is NOT NULL UNIQUE, so inserting a second cookie with an existing name fails.
            database.execSQL("CREATE TABLE sharedCookies (" +
                             "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                             "name TEXT NOT NULL UNIQUE," +
                             "value TEXT" +
                             ");");
        }
    }

    /**
     * Gets a list of shared cookies.
     * 
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return cursor to a list of shared cookies
     */
    public Cursor getSharedCookies(final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("sharedCookies", projection, selection, selectionArgs, null, null, sortOrder);
        return c;
    }

    /**
     * Gets a cursor to a cookie, specified by the shared cookie ID
     * 
     * @param projection
     * @param cookieID
     * @return cursor to a shared cookie
     */
    public Cursor getSharedCookie(final String[] projection, final String cookieID) {
        String selection = BaseColumns._ID + "=?";
        String[] selectionArgs = new String[]{ cookieID };
        return getSharedCookies(projection, selection, selectionArgs, null);
    }

    /**
     * Deletes shared cookies from the database
     * 
     * @param selection
     * @param selectionArgs
     * 
     * @return Number of rows deleted
     */
    public int deleteSharedCookies(final String selection, final String[] selectionArgs) {
        // A single statement with no explicit transaction. A null selection deletes every shared
        // cookie.
        int numRows = this.getWritableDatabase()
                          .delete("sharedCookies", selection, selectionArgs);
        // Observers get one collection-level URI, not per-cookie URIs, and only when at least one
        // row was removed.
        if (numRows > 0) {
            // notify observers that shared cookies were deleted
            Uri sharedCookiesUri = Share.getUri(4,
                    STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);
            if (sharedCookiesUri != null) {
                mContext.getContentResolver().notifyChange(sharedCookiesUri, null);
            }
        }
        return numRows;
    }

    /**
     * Deletes a shared cookie from the database, specified by the shared cookie ID
     * 
     * @param cookieID
     * 
     * @return Number of rows deleted
     */
    public int deleteSharedCookie(final String cookieID) {
        String selection = BaseColumns._ID + "=?";
        String[] selectionArgs = new String[]{ cookieID };
        return deleteSharedCookies(selection, selectionArgs);
    }

    /**
     * Inserts a shared cookie into the database
     * 
     * @param values
     * 
     * @return the URI to the inserted shared cookie
     */
    public Uri insertSharedCookie(final ContentValues values) {
        Uri uri = null;
        // insert returns -1 on failure, for example a duplicate or missing name. That path throws
        // before any notification, so only a null from getUri can skip the notify below.
        long rowId = this.getWritableDatabase().insert("sharedCookies", null, values);
        if (rowId >= 0) {
            uri = Share.getUri(7, STAND_ALONE_ACCOUNT_DB, String.valueOf(rowId), Share.AccountType.Y_ACCOUNT);
        } else {
            throw new SQLException("Error inserting shared cookie");
        }
        if (uri != null) {
            // notify observers if the cookie was inserted
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    /**
     * Updates shared cookies in the database
     * 
     * @param selection
     * @param selectionArgs
     * @param values
     * 
     * @return Number of rows updated
     */
    public int updateSharedCookies(final String selection, final String[] selectionArgs, final ContentValues values) {
        // A null selection updates every shared cookie, and one collection-level notification is
        // sent if any row changed.
        int numRows = this.getWritableDatabase()
                          .update("sharedCookies", values, selection, selectionArgs);
        if (numRows > 0) {
            // notify observers that shared cookies were updated
            Uri sharedCookiesUri = Share.getUri(4,
                    STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);
            if (sharedCookiesUri != null) {
                mContext.getContentResolver().notifyChange(sharedCookiesUri, null);
            }
        }
        return numRows;
    }

    /**
     * Updates a shared cookie in the database, specified by the shared cookie ID
     * 
     * @param cookieID
     * @param values
     * 
     * @return Number of rows updated
     */
    public int updateSharedCookie(final String cookieID, final ContentValues values) {
        String selection = BaseColumns._ID + "=?";
        String[] selectionArgs = new String[]{ cookieID };
        return updateSharedCookies(selection, selectionArgs, values);
    }

}
