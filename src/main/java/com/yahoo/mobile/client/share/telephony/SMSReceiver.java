/*
 * Receives SMS-received broadcasts, turns the raw PDUs in the intent extras into SmsMessage
 * objects and hands the whole batch to every listener in a static list. Listeners are added and
 * removed through static synchronized methods that lock on the class. onReceive copies the list
 * under the same lock before calling out, so callbacks run without holding it.
 */
package com.yahoo.mobile.client.share.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class SMSReceiver extends BroadcastReceiver {
    /** Broadcast action indicating that an SMS was just received */
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Extra key under which the broadcast carries the message PDUs as an Object array whose
     * entries are byte arrays.
     */
    private static final String PDUS = "pdus";

    private static final String TAG = SMSReceiver.class.getSimpleName();

    /**
     * Shared by all receiver instances and guarded by the class lock in register, unregister and
     * the copy made in onReceive.
     */
    private static ArrayList<ISMSReceiveListener> sListeners = new ArrayList<ISMSReceiveListener>();

    public static synchronized void registerSMSReceiveListener(final ISMSReceiveListener listener) {
        if (sListeners == null) {
            throw new IllegalArgumentException("sListeners");
        }

        // Don't let the same listener get added multiple times
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unRegisterSMSReceiveListener(final ISMSReceiveListener listener) {
        if (sListeners == null) {
            throw new IllegalArgumentException("sListeners");
        }

        // A null listener is ignored on removal; remove matches by equals, and registration skips
        // duplicates, so one call clears the listener fully.
        if (listener != null) {
            sListeners.remove(listener);
        }
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *              android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // The action is compared ignoring case; a broadcast with a null action throws here and
            // is swallowed by the catch below.
            if (intent.getAction().equalsIgnoreCase(ACTION_SMS_RECEIVED)) {
                SmsMessage[] smsMessages = null;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG, "SMS received");
                    }

                    Object[] pdus = (Object[]) bundle.get(PDUS);
                    if (!Util.isEmpty(pdus)) {
                        smsMessages = new SmsMessage[pdus.length];
                        for (int i = 0; i < smsMessages.length; i++) {
                            // Each entry is cast to byte[] and decoded in order; an entry of
                            // another type throws and ends processing through the catch below.
                            smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                    }
                }

                if (!Util.isEmpty(smsMessages) && !Util.isEmpty(sListeners)) {
                    final ArrayList<ISMSReceiveListener> listeners;
                    synchronized (SMSReceiver.class) {
                        // The copy lets a listener register or unregister from inside its callback
                        // without a ConcurrentModificationException on the shared list.
                        listeners = new ArrayList<ISMSReceiveListener>(sListeners);
                    }
                    for (ISMSReceiveListener smsReceiveListener : listeners) {
                        // Each listener gets its own fixed-size list view over the same message
                        // array.
                        smsReceiveListener.onSMSReceived(Arrays.asList(smsMessages));
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including one thrown by a listener, ends delivery for this broadcast,
            // so later listeners in the copy are not called.
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "An error occurred while processing a received SMS: " + e.getMessage());
            }
        }
    }
}
