/*
 * Registers the Share provider under the authority of its account URI and runs the queries that
 * AccountManager and OpenIdAccountManager make through a ContentResolver. Share.getUri's first
 * argument picks the operation: 0 to query, 2 to insert, 3 to update by id. One test inserts a Y
 * account, reads it back by username, updates its token by id and checks that the other columns
 * are kept. The other inserts an OpenID account and checks that its id is in the second path
 * segment of the returned URI.
 */
package com.yahoo.mobile.client.share.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.OpenIdAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Application resolver; after setUp it routes the Share URIs to the provider built there.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Uri lUri = Share.getUri(0, ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);
        // The provider is registered under the authority taken from a real Share URI, so every
        // getUri call below resolves to it.
        Robolectric.buildContentProvider(Share.class).create(lUri.getAuthority());
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Uses a bound "username=?" argument, so a name containing quotes cannot break the selection.
     */
    private Cursor selectYAccount(String pUsername) {
        return mResolver.query(Share.getUri(0, ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT),
                AccountManager.PROJECTION, "username=?", new String[] { pUsername }, null);
    }

    /** AccountManager's calls: insert at type 2, read by username at type 0, update by id at type 3. */
    @Test
    public void accountIsStoredReadBackAndUpdated() {
        ContentValues lValues = new ContentValues();
        lValues.put("username", "alice");
        lValues.put("token", "t1");
        lValues.put("appid", "fantasybaseball");
        Uri lInserted = mResolver.insert(
                Share.getUri(2, ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT), lValues);

        Cursor lCursor = selectYAccount("alice");
        assertTrue(lCursor.moveToFirst());
        String lId = lCursor.getString(AccountManager.COLUMN_INDEX_ID);
        // For a Y account, the inserted row's id is the URI's last path segment.
        assertEquals(lInserted.getLastPathSegment(), lId);
        assertEquals("t1", lCursor.getString(AccountManager.COLUMN_INDEX_TOKEN));
        lCursor.close();

        ContentValues lUpdate = new ContentValues();
        lUpdate.put("token", "t2");
        // Update by id with no selection must report exactly one changed row.
        assertEquals(1, mResolver.update(
                Share.getUri(3, ShareDb.STAND_ALONE_ACCOUNT_DB, lId, Share.AccountType.Y_ACCOUNT), lUpdate, null, null));

        lCursor = selectYAccount("alice");
        assertTrue(lCursor.moveToFirst());
        assertEquals("t2", lCursor.getString(AccountManager.COLUMN_INDEX_TOKEN));
        // Columns left out of the update keep their values.
        assertEquals("fantasybaseball", lCursor.getString(AccountManager.COLUMN_INDEX_APPID));
        lCursor.close();
    }

    /** OpenIdAccountManager reads the new row's id from the second path segment of the insert's URI. */
    @Test
    public void openIdAccountInsertAnswersItsIdInTheSecondSegment() {
        ContentValues lValues = new ContentValues();
        lValues.put("username", "bob");
        lValues.put("ymcookie", "YM=1");
        Uri lInserted = mResolver.insert(
                Share.getUri(2, ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.OPENID_ACCOUNT), lValues);

        Cursor lCursor = mResolver.query(
                Share.getUri(0, ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.OPENID_ACCOUNT),
                OpenIdAccountManager.PROJECTION, "username='bob'", null, null);
        assertTrue(lCursor.moveToFirst());
        // For an OpenID account the id is at path index 1 rather than at the end, so reading the
        // last segment would give the wrong value.
        assertEquals(lCursor.getString(OpenIdAccountManager.OPEN_ID_COLUMN_INDEX_ID), lInserted.getPathSegments().get(1));
        assertEquals("YM=1", lCursor.getString(OpenIdAccountManager.OPEN_ID_COLUMN_INDEX_YMCOOKIE));
        lCursor.close();
    }
}
