package com.yahoo.mobile.client.share.network;

/**
 * Told when an HttpConnInputStream is closed, so the request behind it can be released.
 */
public interface HttpConnInputStreamCloseListener {
    void onClose();
}
