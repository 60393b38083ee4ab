package com.yahoo.mobile.client.android.fantasybaseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherOpensWithItsLayoutUnderTheAppsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YahooFantasyBaseballApp);

        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).create().get();

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.activity_root);
        assertEquals(activity.getString(R.string.application_name), ((TextView) root.getChildAt(1)).getText().toString());
    }
}
