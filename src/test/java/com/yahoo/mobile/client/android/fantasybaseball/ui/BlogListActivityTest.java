/*
 * Opens the blog list as a signed-in user and waits until the list holds the posts. It checks the
 * first row's title, clicks that row, and builds the article screen from the intent the list
 * started. The article screen is recreated once, as when the phone is turned. The test passes only
 * if the article text still loads after that recreation.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fantasy blog's posts and an article. */
@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

    @Test
    public void postsAreListedAndAPostOpensItsArticle() throws Exception {
        LeagueActivityTest.signInAtHome();
        Activity blogs = Robolectric.buildActivity(BlogListActivity.class).setup().get();
        ListView list = blogs.findViewById(R.id.blog_list);
        // ten posts and the paging row
        waitFor(() -> list.getAdapter().getCount() == 11);
        // getView without a recycled view builds the row afresh, so texts() sees only the first
        // post's own views.
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(texts(first).contains("Closer report: Saves on the move"));

        first.performClick();
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is replayed into a new controller.
        Activity article = Robolectric.buildActivity(BlogArticleActivity.class,
                shadowOf(blogs).getNextStartedActivity()).setup()
                .recreate().get(); // the phone is turned
        TextView text = article.findViewById(R.id.article_content);
        waitFor(() -> text.getText().toString().startsWith("Three bullpens changed hands this week"));
    }
}
