/*
 * Resets the SoftwareUpdateManager singleton by reflection before each test and resumes
 * WebViewActivity to trigger an update check. promptAfterCheck polls StandIn's log until the
 * update.xml path for the current version code appears, then idles the main looper until a dialog
 * shows or the wait runs out. With version code 0 a prompt naming version 1.0 is expected; with
 * the version left as it is, no prompt is expected.
 */
package com.yahoo.mobile.client.share.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.ui.WebViewActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check behind every screen: update.xml against the app's version code. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateManagerTest {

    @Before
    public void freshCheck() throws Exception {
        StandIn.ensureStarted();
        // The manager is a process-wide singleton that checks once a day; each test is a new start.
        Field instance = SoftwareUpdateManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Resumes a screen and waits until update.xml has been read, then returns the prompt shown, if any. */
    private AlertDialog promptAfterCheck(String updateXmlPath) throws Exception {
        long mark = StandIn.mark();
        Robolectric.buildActivity(WebViewActivity.class).setup();
        for (int i = 0; i < 400 && !StandIn.logSince(mark).toString().contains(updateXmlPath); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the version code to 0 makes the served version newer; the code also appears in
        // the path requested below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;

        AlertDialog prompt = promptAfterCheck("/0/update/prod/update.xml");

        assertNotNull(prompt);
        assertTrue(shadowOf(prompt).getMessage().toString().contains("(1.0) is available"));
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // With the version code left unchanged, the request path carries 1 and no prompt is
        // expected.
        assertNull(promptAfterCheck("/1/update/prod/update.xml"));
    }
}
