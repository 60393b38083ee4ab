package com.yahoo.mobile.client.share.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an HTTP response. Closing it tells the listener (the connector), which releases
 * the request and its stream; without a listener it closes the wrapped stream itself. A null
 * stream reads as empty.
 */
public class HttpConnInputStream extends FilterInputStream {

    private HttpConnInputStreamCloseListener mCloseListener;

    public HttpConnInputStream(InputStream pStream) {
        super(pStream);
    }

    public void setHttpConnInputStreamCloseListener(HttpConnInputStreamCloseListener pListener) {
        mCloseListener = pListener;
    }

    public void resetHttpConnInputStreamCloseListener() {
        mCloseListener = null;
    }

    @Override
    public int read() throws IOException {
        return in == null ? -1 : in.read();
    }

    @Override
    public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
        return in == null ? -1 : in.read(pBuffer, pOffset, pLength);
    }

    @Override
    public int available() throws IOException {
        return in == null ? 0 : in.available();
    }

    @Override
    public void close() throws IOException {
        HttpConnInputStreamCloseListener lListener = mCloseListener;
        mCloseListener = null;
        if (lListener != null) {
            lListener.onClose();
        } else if (in != null) {
            in.close();
        }
    }
}
