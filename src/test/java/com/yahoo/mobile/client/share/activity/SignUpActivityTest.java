/*
 * Opens SignUpActivity with SMS parameters and a fake phone identity. It waits until the
 * registration SMS has gone through SmsManager and checks its address and text. It then broadcasts
 * a 3GPP reply PDU from the activity and waits for the sign-up WebView to load the link from the
 * reply with extra parameters appended. The controller is torn down at the end.
 */
package com.yahoo.mobile.client.share.activity;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.telephony.SMSReceiver;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

/** The shared library's SMS sign-up, which LoginActivity's Sign Up opens after its SMS prompt. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Test
    public void registrationSmsLoadsItsAddress() throws Exception {
        StandIn.ensureStarted(); // the short code and command come from mlogin.yahoo.com's reg_sms_info
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Device id and network type are set before the activity is built, since setup runs its
        // whole start-up at once.
        shadowOf(phone).setDeviceId("353918050000001");
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        Bundle sms = new Bundle();
        sms.putString("lang", "en-US");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class);
        intent.putExtra(LoginActivity.SMS_PARAMETERS, sms);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class, intent).setup();
        SignUpActivity signUp = controller.get();

        // Sending is not done by the time setup returns, so the test polls.
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("92466", sent.getDestinationAddress());
        // The text is the command followed by the lang value from the SMS_PARAMETERS bundle.
        assertEquals("yahoo lang=en-US", sent.getText());

        // the reply from 92466, GSM 7-bit: "Yahoo! sign-up: http://mlogin.yahoo.com/reg/4f2a9c"
        Intent reply = new Intent(SMSReceiver.ACTION_SMS_RECEIVED);
        reply.putExtra("pdus", new Object[] {HexFormat.of().parseHex("000405812964F600002160022100000032D930FAFD0E81E6E9B3BB5587"
                + "EB40683A1DAE7BBDDAECF739ED76E5C3E8F7DB357EB75FF2F2F94533CBC2B931")});
        // The format tells the platform's PDU parser to read GSM encoding.
        reply.putExtra("format", "3gpp");
        // Sent from the activity's own context, so the broadcast reaches the SMS listener it
        // registered.
        signUp.sendBroadcast(reply);
        WebView page = signUp.findViewById(R.id.signupHTML);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The loaded URL is the link from the reply with &.tsrc=&.sep=msgrone&embedded=true
        // appended.
        assertEquals("http://mlogin.yahoo.com/reg/4f2a9c&.tsrc=&.sep=msgrone&embedded=true", shadowOf(page).getLastLoadedUrl());
        controller.pause().stop().destroy(); // lets go of the SMS listener and the timers
    }
}
