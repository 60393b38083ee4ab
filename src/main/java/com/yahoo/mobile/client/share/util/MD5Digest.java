package com.yahoo.mobile.client.share.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 over strings (as UTF-8) and single bytes, fed in turn.
 */
public class MD5Digest {

    private final MessageDigest mDigest;

    public MD5Digest() {
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void updateString(final String pValue) {
        try {
            mDigest.update(pValue.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            mDigest.update(pValue.getBytes());
        }
    }

    public void updateByte(final byte pValue) {
        mDigest.update(pValue);
    }

    /** The 16-byte hash of everything fed since creation or the last reset; then resets. */
    public byte[] digest() {
        return mDigest.digest();
    }

    public void reset() {
        mDigest.reset();
    }
}
