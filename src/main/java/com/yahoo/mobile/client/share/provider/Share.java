/*
 * Each operation first checks the URI with table() and takes an optional row id with id().
 * Accounts and sharedCookies are handed whole to ShareDb. openIdAccounts is handled here with
 * plain SQLite calls on ShareDb's writable database. The openIdAccounts table is created on demand
 * by openIdDb() before each such call. Change notifications in this class are sent only for the
 * OpenID writes; the ShareDb branches return its result directly.
 */
package com.yahoo.mobile.client.share.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.util.List;

/**
 * The accounts ContentProvider over ShareDb. Yahoo accounts live in ShareDb's accounts table,
 * shared cookies in its sharedCookies table, OpenID accounts (which also carry a YM cookie) in
 * an openIdAccounts table of the same database.
 *
 * URIs (see getUri): content://AUTHORITY/accounts, .../accounts/ID, .../sharedCookies,
 * .../sharedCookies/ID, .../openIdAccounts, .../openIdAccounts/ID. AUTHORITY is the app's
 * package name + ".share" for a stand-alone account database, else SHARED_AUTHORITY.
 */
public class Share extends ContentProvider {

    public enum AccountType {
        Y_ACCOUNT, OPENID_ACCOUNT
    }

    /** Authority of the account database shared between apps. */
    public static final String SHARED_AUTHORITY = "com.yahoo.mobile.client.share.provider";
    /** Suffix to the package name of the authority of an app's own account database. */
    public static final String STAND_ALONE_AUTHORITY_SUFFIX = ".share";

    private static final String ACCOUNTS = "accounts";
    private static final String SHARED_COOKIES = "sharedCookies";
    private static final String OPEN_ID_ACCOUNTS = "openIdAccounts";

    /**
     * Set in onCreate; every operation, including those on the OpenID table, goes through it.
     */
    private ShareDb mShareDb;

    /**
     * The URI of: 0 or 2 all accounts, 3 the account pId, 4 all shared cookies, 7 the shared
     * cookie pId; the accounts are those of pAccountType (shared cookies are Y_ACCOUNT only).
     * Null for any other type.
     */
    public static Uri getUri(final int pType, final boolean pStandAlone, final String pId, final AccountType pAccountType) {
        // Any type other than OPENID_ACCOUNT, null included, selects the Yahoo accounts table.
        final String lAccounts = pAccountType == AccountType.OPENID_ACCOUNT ? OPEN_ID_ACCOUNTS : ACCOUNTS;
        String lPath;
        switch (pType) {
            case 0:
            case 2:
                lPath = lAccounts;
                break;
            case 3:
                // pId is appended as it stands, so a null pId gives the path accounts/null.
                lPath = lAccounts + "/" + pId;
                break;
            case 4:
                lPath = pAccountType == AccountType.Y_ACCOUNT ? SHARED_COOKIES : null;
                break;
            case 7:
                lPath = pAccountType == AccountType.Y_ACCOUNT ? SHARED_COOKIES + "/" + pId : null;
                break;
            default:
                lPath = null;
        }
        if (lPath == null) {
            return null;
        }
        final String lAuthority = pStandAlone
                ? ApplicationBase.getInstance().getPackageName() + STAND_ALONE_AUTHORITY_SUFFIX
                : SHARED_AUTHORITY;
        return Uri.parse("content://" + lAuthority + "/" + lPath);
    }

    @Override
    public boolean onCreate() {
        mShareDb = new ShareDb(getContext());
        return true;
    }

    /** The table a URI names, checked; ShareDb's own tables or openIdAccounts. */
    private static String table(final Uri pUri) {
        final List<String> lSegments = pUri.getPathSegments();
        if (lSegments.size() >= 1 && lSegments.size() <= 2) {
            final String lTable = lSegments.get(0);
            if (ACCOUNTS.equals(lTable) || SHARED_COOKIES.equals(lTable) || OPEN_ID_ACCOUNTS.equals(lTable)) {
                return lTable;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + pUri);
    }

    /** The row id a URI names, or null for a whole table. */
    private static String id(final Uri pUri) {
        final List<String> lSegments = pUri.getPathSegments();
        // The id is not checked to be a number; for OpenID rows it is bound as the argument of
        // _id=?.
        return lSegments.size() == 2 ? lSegments.get(1) : null;
    }

    private SQLiteDatabase openIdDb() {
        final SQLiteDatabase lDb = mShareDb.getWritableDatabase();
        // Runs on every OpenID operation; IF NOT EXISTS makes the repeat harmless, so the table
        // appears on first use. Because username is UNIQUE, a second row with the same username
        // fails to insert.
        lDb.execSQL("CREATE TABLE IF NOT EXISTS openIdAccounts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT NOT NULL UNIQUE," +
                "crumb TEXT," +
                "ycookie TEXT," +
                "tcookie TEXT," +
                "ymcookie TEXT," +
                "appid TEXT" +
                ");");
        return lDb;
    }

    @Override
    public Cursor query(final Uri pUri, final String[] pProjection, final String pSelection, final String[] pSelectionArgs, final String pSortOrder) {
        final String lTable = table(pUri);
        final String lId = id(pUri);
        if (ACCOUNTS.equals(lTable)) {
            return lId == null ? mShareDb.listAccounts(pProjection, pSelection, pSelectionArgs, pSortOrder)
                    : mShareDb.getAccount(pProjection, lId);
        } else if (SHARED_COOKIES.equals(lTable)) {
            return lId == null ? mShareDb.getSharedCookies(pProjection, pSelection, pSelectionArgs, pSortOrder)
                    : mShareDb.getSharedCookie(pProjection, lId);
        }
        // A row query ignores pSelection, pSelectionArgs and pSortOrder and selects by _id alone.
        return lId == null ? openIdDb().query(OPEN_ID_ACCOUNTS, pProjection, pSelection, pSelectionArgs, null, null, pSortOrder)
                : openIdDb().query(OPEN_ID_ACCOUNTS, pProjection, "_id=?", new String[] { lId }, null, null, null);
    }

    @Override
    public Uri insert(final Uri pUri, final ContentValues pValues) {
        final String lTable = table(pUri);
        if (ACCOUNTS.equals(lTable)) {
            // ShareDb builds and returns the new row's URI itself.
            return mShareDb.insertAccount(pValues);
        } else if (SHARED_COOKIES.equals(lTable)) {
            return mShareDb.insertSharedCookie(pValues);
        }
        final long lRowId = openIdDb().insert(OPEN_ID_ACCOUNTS, null, pValues);
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate username, and that is
        // turned into an SQLException.
        if (lRowId < 0) {
            throw new SQLException("Error inserting OpenID account");
        }
        final Uri lUri = ContentUris.withAppendedId(pUri, lRowId);
        getContext().getContentResolver().notifyChange(lUri, null);
        return lUri;
    }

    @Override
    public int update(final Uri pUri, final ContentValues pValues, final String pSelection, final String[] pSelectionArgs) {
        final String lTable = table(pUri);
        final String lId = id(pUri);
        // Assigned only on the OpenID paths; the two ShareDb branches return early and skip the
        // notification below.
        int lCount;
        if (ACCOUNTS.equals(lTable)) {
            return lId == null ? mShareDb.updateAccounts(pSelection, pSelectionArgs, pValues)
                    : mShareDb.updateAccount(lId, pValues);
        } else if (SHARED_COOKIES.equals(lTable)) {
            return lId == null ? mShareDb.updateSharedCookies(pSelection, pSelectionArgs, pValues)
                    : mShareDb.updateSharedCookie(lId, pValues);
        } else if (lId == null) {
            lCount = openIdDb().update(OPEN_ID_ACCOUNTS, pValues, pSelection, pSelectionArgs);
        } else {
            lCount = openIdDb().update(OPEN_ID_ACCOUNTS, pValues, "_id=?", new String[] { lId });
        }
        // Observers hear of a change only when at least one row was touched, on the URI as given,
        // whether it names a table or a row.
        if (lCount > 0) {
            getContext().getContentResolver().notifyChange(pUri, null);
        }
        return lCount;
    }

    @Override
    public int delete(final Uri pUri, final String pSelection, final String[] pSelectionArgs) {
        final String lTable = table(pUri);
        final String lId = id(pUri);
        int lCount;
        if (ACCOUNTS.equals(lTable)) {
            return lId == null ? mShareDb.deleteAccounts(pSelection, pSelectionArgs) : mShareDb.deleteAccount(lId);
        } else if (SHARED_COOKIES.equals(lTable)) {
            return lId == null ? mShareDb.deleteSharedCookies(pSelection, pSelectionArgs)
                    : mShareDb.deleteSharedCookie(lId);
        } else if (lId == null) {
            lCount = openIdDb().delete(OPEN_ID_ACCOUNTS, pSelection, pSelectionArgs);
        } else {
            lCount = openIdDb().delete(OPEN_ID_ACCOUNTS, "_id=?", new String[] { lId });
        }
        if (lCount > 0) {
            getContext().getContentResolver().notifyChange(pUri, null);
        }
        return lCount;
    }

    @Override
    public String getType(final Uri pUri) {
        // table() is not called here, so even an unknown URI gets null instead of an exception.
        return null;
    }
}
