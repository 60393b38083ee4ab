package com.yahoo.mobile.client.share.telephony;

/**
 * The device's telephony state.
 */
public interface ITelephonyWrapper {
    /** Mobile country code of the network the device is registered on, or -1 when unknown. */
    int getMCCInt();
}
