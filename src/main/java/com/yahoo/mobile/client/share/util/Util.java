package com.yahoo.mobile.client.share.util;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Static helpers shared by the library and the app.
 */
public final class Util {

    private Util() {
    }

    /** Null or of length zero. */
    public static boolean isEmpty(final CharSequence pValue) {
        return pValue == null || pValue.length() == 0;
    }

    /** Null or without elements. */
    public static boolean isEmpty(final Object[] pValue) {
        return pValue == null || pValue.length == 0;
    }

    public static boolean isEmpty(final Collection<?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(final Map<?, ?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(final JSONObject pValue) {
        return pValue == null || pValue.length() == 0;
    }

    public static boolean isEmpty(final Bundle pValue) {
        return pValue == null || pValue.isEmpty();
    }

    /** Null, closed or without rows. */
    public static boolean isEmpty(final Cursor pCursor) {
        return !isValid(pCursor) || pCursor.getCount() == 0;
    }

    /** Non-null and not closed, so it may still be read and must be closed. */
    public static boolean isValid(final Cursor pCursor) {
        return pCursor != null && !pCursor.isClosed();
    }

    /** Both null, or equal by equals(). */
    public static boolean isEqual(final Object pFirst, final Object pSecond) {
        return pFirst == null ? pSecond == null : pFirst.equals(pSecond);
    }

    /** Dips to pixels at the screen density of the application. */
    public static float convertDipsToPixels(final double pDips) {
        return (float) (pDips * ApplicationBase.getInstance().getResources().getDisplayMetrics().density);
    }

    /** The name of the application's shared preferences file. */
    public static String getSharedPrefsId() {
        return ApplicationBase.getInstance().getPackageName() + "_preferences";
    }

    /** See StringHelper.appendURLEncode. */
    public static void appendURLEncode(final StringBuffer pBuffer, final String pValue, final boolean pSpaceAsPlus) {
        final StringBuilder lEncoded = new StringBuilder();
        StringHelper.appendURLEncode(lEncoded, pValue, pSpaceAsPlus);
        pBuffer.append(lEncoded);
    }

    /**
     * Stores the array (of serializable elements) under pKey as Base64 text; a null array removes
     * the key. The caller commits the editor.
     */
    public static void storeObjectArray(final String pKey, final Object[] pArray, final SharedPreferences.Editor pEditor) {
        if (pArray == null) {
            pEditor.remove(pKey);
            return;
        }
        try {
            ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
            ObjectOutputStream lOut = new ObjectOutputStream(lBytes);
            lOut.writeObject(pArray);
            lOut.close();
            pEditor.putString(pKey, android.util.Base64.encodeToString(lBytes.toByteArray(), android.util.Base64.NO_WRAP));
        } catch (IOException e) {
            pEditor.remove(pKey);
        }
    }

    /** The array stored by storeObjectArray, or null when none is stored or it cannot be read. */
    public static Object[] retrieveObjectArray(final String pKey, final SharedPreferences pPrefs) {
        String lValue = pPrefs.getString(pKey, null);
        if (lValue == null) {
            return null;
        }
        try {
            ObjectInputStream lIn = new ObjectInputStream(new ByteArrayInputStream(android.util.Base64.decode(lValue, android.util.Base64.NO_WRAP)));
            try {
                return (Object[]) lIn.readObject();
            } finally {
                lIn.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
