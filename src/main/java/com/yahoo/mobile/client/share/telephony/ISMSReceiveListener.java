package com.yahoo.mobile.client.share.telephony;

import android.telephony.SmsMessage;

import java.util.List;

/**
 * Told the messages of each SMS that SMSReceiver receives.
 */
public interface ISMSReceiveListener {
    void onSMSReceived(List<SmsMessage> pSmsMessages);
}
