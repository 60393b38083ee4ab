package com.yahoo.mobile.client.share.emoticons;

import android.util.SparseArray;

import com.yahoo.mobile.client.android.libs.customviews.R;

/**
 * The smileys known to the app, by the id of their drawable (smiley1, smiley2...): the code typed
 * for each and the URL of its image, which RichEditText attaches to the image it shows.
 */
public class SmileyManager {

    /** Drawable, typed code. */
    private static final Object[][] SMILEYS = {
        {R.drawable.smiley1, ":)"},
        {R.drawable.smiley2, ":("},
        {R.drawable.smiley3, ";)"},
        {R.drawable.smiley4, ":D"},
    };

    private static SmileyManager sInstance;

    private final SparseArray<SmileySpec> mSmileysByDrawableId = new SparseArray<SmileySpec>();

    private SmileyManager() {
        for (int i = 0; i < SMILEYS.length; i++) {
            mSmileysByDrawableId.put((Integer) SMILEYS[i][0],
                    new SmileySpec((String) SMILEYS[i][1], "http://l.yimg.com/emoticons/" + (i + 1) + ".gif"));
        }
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
