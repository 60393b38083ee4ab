package com.yahoo.mobile.client.share.util;

import java.io.IOException;

/**
 * Base64 with the Y64 option: the URL-safe alphabet the image URL signature and the gateway
 * hashes use. The RFC 1521 encoding itself is com.yahoo.yadsdk.util.Base64's.
 */
public final class Base64 {

    /** Y64: '+' becomes '.', '/' becomes '_' and the '=' padding becomes '-'. */
    public static final int Y64 = 64;

    private Base64() {
    }

    /** pBytes Base64-encoded on one line; with Y64 in pOptions in the Y64 alphabet. */
    public static String encodeBytes(final byte[] pBytes, final int pOptions) throws IOException {
        String lEncoded = com.yahoo.yadsdk.util.Base64.encode(pBytes);
        if ((pOptions & Y64) != 0) {
            lEncoded = lEncoded.replace('+', '.').replace('/', '_').replace('=', '-');
        }
        return lEncoded;
    }
}
