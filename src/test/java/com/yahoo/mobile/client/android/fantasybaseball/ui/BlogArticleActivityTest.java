package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.provider.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ticket path of a screen's data: an error answer from the server ends in the screen's error message. */
@RunWith(RobolectricTestRunner.class)
public class BlogArticleActivityTest {

    @Test
    public void aServerErrorReachesTheScreen() throws Exception {
        StandIn.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, app);
        MemoryStore.initializeInstance(app, "alice");
        // An article the stand-in has no file for: it answers with YQL's error (400), which the OAuth path reports as 500.
        XmlBlogData blog = new XmlBlogData();
        blog.put(XmlBlogData.FF_FANTASY_BLOG_URN, "no-such-article");
        BlogArticleActivity.s_passedInBlogData = blog;

        Robolectric.buildActivity(BlogArticleActivity.class, new Intent(app, BlogArticleActivity.class)).setup();
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Network unavailable or server error: Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
