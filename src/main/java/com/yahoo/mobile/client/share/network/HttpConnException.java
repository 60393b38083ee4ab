package com.yahoo.mobile.client.share.network;

import java.io.IOException;

/**
 * An HTTP request that failed: the response code, a message for the user and, when the server
 * sent one, the body of the error response.
 */
public class HttpConnException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int mRespCode;
    private final String mRespBody;
    private int mErrorCode;

    public HttpConnException(int pRespCode, String pMessage, String pRespBody) {
        this(pRespCode, pMessage, null, pRespBody);
    }

    /** pErrorCode: a code of this library's own (HttpConnector.ERR_*), for a failure without a response. */
    public HttpConnException(int pRespCode, String pMessage, int pErrorCode) {
        this(pRespCode, pMessage, null, null);
        mErrorCode = pErrorCode;
    }

    public HttpConnException(int pRespCode, String pMessage, String pContentType, String pRespBody) {
        super(pMessage);
        mRespCode = pRespCode;
        mRespBody = pRespBody;
    }

    public int getRespCode() {
        return mRespCode;
    }

    public String getRespBody() {
        return mRespBody;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
