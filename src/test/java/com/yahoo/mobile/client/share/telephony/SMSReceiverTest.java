/*
 * Registers an ISMSReceiveListener with SMSReceiver's static registry and broadcasts an
 * SMS_RECEIVED intent carrying one 3GPP PDU. It idles the main looper so the manifest receiver
 * runs, then unregisters in finally and checks that exactly one message reached the listener with
 * its body and sender decoded.
 */
package com.yahoo.mobile.client.share.telephony;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.SmsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

    /** The manifest's receiver decodes an SMS_RECEIVED broadcast and hands its message to the listener. */
    @Test
    public void passesAReceivedMessageToItsListener() {
        final List<SmsMessage> got = new ArrayList<SmsMessage>();
        ISMSReceiveListener listener = new ISMSReceiveListener() {
            @Override
            public void onSMSReceived(List<SmsMessage> pSmsMessages) {
                got.addAll(pSmsMessages);
            }
        };
        // The registry is static and outlives the test, so the finally below always removes the
        // listener.
        SMSReceiver.registerSMSReceiveListener(listener);
        try {
            // GSM SMS-DELIVER from 27838890001, 7-bit text "hellohello" (3GPP TS 23.040).
            byte[] pdu = hex("07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37");
            Intent sms = new Intent(SMSReceiver.ACTION_SMS_RECEIVED);
            sms.putExtra("pdus", new Object[] {pdu});
            sms.putExtra("format", "3gpp");
            RuntimeEnvironment.getApplication().sendBroadcast(sms);
            // Broadcasts are delivered on the main looper, so they reach the listener only after
            // this idle.
            ShadowLooper.idleMainLooper();
        } finally {
            SMSReceiver.unRegisterSMSReceiveListener(listener);
        }

        // One PDU gives exactly one message in the list.
        assertEquals(1, got.size());
        assertEquals("hellohello", got.get(0).getMessageBody());
        assertEquals("27838890001", got.get(0).getOriginatingAddress());
    }

    /**
     * Turns each pair of hex digits into a byte: "F5" parses to 245 and the cast keeps its low 8
     * bits as -11. An odd final digit is dropped by the length/2, and a non-hex digit throws
     * NumberFormatException.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
