package com.yahoo.mobile.client.share.telephony;

/**
 * Told the URL that sign-up continues at: pMobileFlow true when it came by SMS, false for the
 * desktop registration URL; a null URL means none was obtained.
 */
public interface IRegistrationURLListener {
    void onRegistrationURLReceived(String pRegistrationURL, boolean pMobileFlow);
}
