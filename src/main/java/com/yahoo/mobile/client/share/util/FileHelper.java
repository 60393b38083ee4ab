package com.yahoo.mobile.client.share.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** Copies all of pIn to pOut; closes both afterwards when pClose, even on failure. */
    public static void writeStreamTo(final InputStream pIn, final OutputStream pOut, final boolean pClose) throws IOException {
        try {
            byte[] lBuffer = new byte[8192];
            int lRead;
            while ((lRead = pIn.read(lBuffer)) != -1) {
                pOut.write(lBuffer, 0, lRead);
            }
            pOut.flush();
        } finally {
            if (pClose) {
                try {
                    pIn.close();
                } finally {
                    pOut.close();
                }
            }
        }
    }
}
