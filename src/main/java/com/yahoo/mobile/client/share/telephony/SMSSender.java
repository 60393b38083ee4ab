/*
 * Sends a text message through the default SmsManager and builds broadcast receivers that report
 * the outcome of the send and of delivery with a toast. sendSMS attaches two PendingIntents whose
 * broadcasts carry the SENT and DELIVERED actions, and the receivers from the two getters read the
 * result code of such broadcasts. On a failure each receiver either finishes the calling activity
 * or, when the caller implements IRegistrationURLListener, reports a failed URL with a null value.
 */
package com.yahoo.mobile.client.share.telephony;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.telephony.R;

public class SMSSender {
    /**
     * SENT is the action of the broadcast fired with the send result; DELIVERED is the action
     * fired when the delivery report comes back.
     */
    public static final String SENT = "SMS_SENT";
    public static final String DELIVERED = "SMS_DELIVERED";

    /**
     * Created eagerly; the class holds no state of its own, so every caller shares this one
     * instance.
     */
    private static SMSSender sInstance = new SMSSender();

    private SMSSender() {}

    public static SMSSender getInstance() {
        return sInstance;
    }

    public void sendSMS(final Activity caller, final String destinationAddr,
            final String sourceAddr, final String message) {
        try {
            // Both PendingIntents use request code 0 but differ by action, so they stay distinct;
            // flags 0 means an existing PendingIntent for the same action is reused as is.
            PendingIntent sentPI = PendingIntent.getBroadcast(caller, 0, new Intent(SENT), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(caller, 0, new Intent(DELIVERED),
                    0);

            SmsManager smsMgr = SmsManager.getDefault();
            // sourceAddr goes into the service centre address slot; null there selects the default
            // service centre.
            smsMgr.sendTextMessage(destinationAddr, sourceAddr, message, sentPI, deliveredPI);

        } catch (Throwable e) {
            throw e;
        }
    }

    public BroadcastReceiver getSMSSendReceiver(final Activity caller,
            final boolean closeActivtyOnError) {
        BroadcastReceiver sendReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The result code is set by the platform on the SENT broadcast; codes not listed
                // below produce no toast and no callback.
                switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, context.getString(R.string.sms_sent_successfully),
                            Toast.LENGTH_SHORT).show();
                    break;

                // Generic failure and null PDU share one message, while radio off and no service
                // below share another.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(context,
                            context.getString(R.string.sms_send_failure_generic_error),
                            Toast.LENGTH_SHORT).show();

                    // With closeActivtyOnError false and a caller that is not an
                    // IRegistrationURLListener, the error only shows the toast.
                    if (closeActivtyOnError) {
                        caller.finish();
                    } else {
                        // notify that the URL failed to be obtained
                        if (caller instanceof IRegistrationURLListener) {
                            ((IRegistrationURLListener) caller).onRegistrationURLReceived(null,
                                    false);
                        }
                    }
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(context,
                            context.getString(R.string.sms_send_failure_no_service),
                            Toast.LENGTH_SHORT).show();

                    if (closeActivtyOnError) {
                        caller.finish();
                    } else {
                        // notify that the URL failed to be obtained
                        if (caller instanceof IRegistrationURLListener) {
                            ((IRegistrationURLListener) caller).onRegistrationURLReceived(null,
                                    false);
                        }
                    }
                    break;
                }
            }
        };

        return sendReceiver;
    }

    public BroadcastReceiver getSMSDeliveryReceiver(final Activity caller,
            final boolean closeActivityOnError) {
        BroadcastReceiver deliveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Only RESULT_CANCELED is handled; any other delivery result, success included,
                // produces no toast or callback.
                switch (getResultCode()) {
                case Activity.RESULT_CANCELED:
                    Toast.makeText(context, context.getString(R.string.sms_not_delivered),
                            Toast.LENGTH_SHORT).show();

                    if (closeActivityOnError) {
                        caller.finish();
                    } else {
                        // notify that the URL failed to be obtained
                        if (caller instanceof IRegistrationURLListener) {
                            ((IRegistrationURLListener) caller).onRegistrationURLReceived(null,
                                    false);
                        }
                    }
                    break;
                }
            }
        };

        return deliveryReceiver;
    }
}
