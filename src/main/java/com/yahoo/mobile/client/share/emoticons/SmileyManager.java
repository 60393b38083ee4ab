package com.yahoo.mobile.client.share.emoticons;

import android.util.SparseArray;

/**
 * The smileys known to the app, by the id of their drawable. This app ships no smiley set, so
 * no drawable id maps to a smiley.
 */
public class SmileyManager {

    private static SmileyManager sInstance;

    private final SparseArray<SmileySpec> mSmileysByDrawableId = new SparseArray<SmileySpec>();

    private SmileyManager() {
    }

    public static synchronized SmileyManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyManager();
        }
        return sInstance;
    }

    /** The smiley drawn by pDrawableId, or null when it is not a smiley. */
    public SmileySpec getSmileyFromDrawableId(int pDrawableId) {
        return mSmileysByDrawableId.get(pDrawableId);
    }
}
