/*
 * Registers SMSSender's sent-report receiver for SENT on a plain Activity and sends a text through
 * SMSSender. It checks the address and text that SmsManager recorded, then fires the recorded sent
 * intent with RESULT_OK and expects the sent toast.
 */
package com.yahoo.mobile.client.share.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSSenderTest {

    /** As sign-up sends it: the text goes to SmsManager, and the sent report shows its toast. */
    @Test
    public void sendsTheMessageAndToastsItsSentReport() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver must be registered before the report is fired, or the broadcast has no one
        // to show the toast.
        caller.registerReceiver(SMSSender.getInstance().getSMSSendReceiver(caller, false), new IntentFilter(SMSSender.SENT));

        SMSSender.getInstance().sendSMS(caller, "92500", null, "START");

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("92500", sent.getDestinationAddress());
        assertEquals("START", sent.getText());
        // Fires the PendingIntent that SmsManager was handed, with RESULT_OK as the result code,
        // which is the report the receiver turns into the toast.
        sent.getSentIntent().send(caller, Activity.RESULT_OK, null);
        // The report broadcast is delivered only when the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("Text message sent.", ShadowToast.getTextOfLatestToast());
    }
}
