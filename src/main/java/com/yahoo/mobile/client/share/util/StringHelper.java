package com.yahoo.mobile.client.share.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * String helpers: splitting, URL encoding, hex output.
 */
public final class StringHelper {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringHelper() {
    }

    /**
     * Splits at every pSeparator, keeping empty fields: "a;;b" gives {"a", "", "b"}. A null or
     * empty string gives an empty array.
     */
    public static String[] split(final String pValue, final char pSeparator) {
        if (pValue == null || pValue.length() == 0) {
            return new String[0];
        }
        ArrayList<String> lFields = new ArrayList<String>();
        int lStart = 0;
        int lIndex;
        while ((lIndex = pValue.indexOf(pSeparator, lStart)) >= 0) {
            lFields.add(pValue.substring(lStart, lIndex));
            lStart = lIndex + 1;
        }
        lFields.add(pValue.substring(lStart));
        return lFields.toArray(new String[lFields.size()]);
    }

    /** Equal when both are null, or equal ignoring the case of ASCII letters only. */
    public static boolean equalsIgnoreCaseAscii(final String pFirst, final String pSecond) {
        if (pFirst == null || pSecond == null) {
            return pFirst == pSecond;
        }
        if (pFirst.length() != pSecond.length()) {
            return false;
        }
        for (int i = 0; i < pFirst.length(); i++) {
            char a = pFirst.charAt(i);
            char b = pSecond.charAt(i);
            if (a >= 'A' && a <= 'Z') {
                a += 'a' - 'A';
            }
            if (b >= 'A' && b <= 'Z') {
                b += 'a' - 'A';
            }
            if (a != b) {
                return false;
            }
        }
        return true;
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHexString(final byte[] pBytes) {
        StringBuilder lHex = new StringBuilder(pBytes.length * 2);
        for (byte b : pBytes) {
            lHex.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return lHex.toString();
    }

    /**
     * Appends pValue URL-encoded as UTF-8: letters, digits and "-_.~" stay, every other byte
     * becomes %XX (upper-case hex); a space becomes '+' when pSpaceAsPlus, else %20. A null value
     * appends nothing.
     */
    public static void appendURLEncode(final StringBuilder pBuffer, final String pValue, final boolean pSpaceAsPlus) {
        if (pValue == null) {
            return;
        }
        byte[] lBytes;
        try {
            lBytes = pValue.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            lBytes = pValue.getBytes();
        }
        for (byte b : lBytes) {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                pBuffer.append((char) c);
            } else if (c == ' ' && pSpaceAsPlus) {
                pBuffer.append('+');
            } else {
                pBuffer.append('%').append(Character.toUpperCase(HEX_DIGITS[c >> 4]))
                        .append(Character.toUpperCase(HEX_DIGITS[c & 0x0F]));
            }
        }
    }
}
