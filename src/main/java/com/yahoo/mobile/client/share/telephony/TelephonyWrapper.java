/*
 * Reads the mobile country code from the network operator string. A missing telephony service, a
 * string shorter than three characters or non-digit leading characters all give -1 instead of an
 * exception.
 */
package com.yahoo.mobile.client.share.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * ITelephonyWrapper over the TelephonyManager.
 */
public class TelephonyWrapper implements ITelephonyWrapper {

    private final TelephonyManager mTelephonyManager;

    public TelephonyWrapper(final Context pContext) {
        mTelephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The first three digits of the network operator (MCC + MNC). */
    @Override
    public int getMCCInt() {
        // Example: an operator of "310260" gives 310, while an empty string gives -1.
        String lOperator = mTelephonyManager == null ? null : mTelephonyManager.getNetworkOperator();
        if (lOperator == null || lOperator.length() < 3) {
            return -1;
        }
        try {
            return Integer.parseInt(lOperator.substring(0, 3));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
