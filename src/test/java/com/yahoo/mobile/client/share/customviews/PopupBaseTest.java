/*
 * Sets a Button as an Activity's content and wraps a TextView in a PopupBase with a title and a
 * shown listener. It shows the popup below the button and checks that the content and title sit in
 * the popup's own view tree, attached to the button's window. It then checks that an outside touch
 * closes the popup.
 */
package com.yahoo.mobile.client.share.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupBaseTest {

    /** Shown below its anchor with title and content in the popupbase frame; a touch outside closes it. */
    @Test
    public void showsItsContentAtTheAnchorAndClosesOnATouchOutside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        // Idling lets the button attach to the window, so it has a window token before the popup
        // is anchored to it.
        ShadowLooper.idleMainLooper();
        TextView content = new TextView(activity);
        content.setText("content");

        PopupBase popup = new PopupBase(content);
        popup.setTitle("Title");
        // A one-element array lets the anonymous listener record the call, since a captured local
        // must be effectively final.
        final boolean[] shown = new boolean[1];
        popup.setOnShownListener(new PopupBase.OnShownListener() {
            @Override
            public void onShown() {
                shown[0] = true;
            }
        });
        popup.showAtLocation(anchor, PopupBase.LOCATION.BOTTOM);
        // The show and the listener call are checked only after idling, so the listener may run
        // from a posted message.
        ShadowLooper.idleMainLooper();

        assertTrue(popup.isShowing());
        assertTrue(shown[0]);
        // The content's root is the popup window's root, not the activity's.
        View root = content.getRootView();
        assertSame(content, ((FrameLayout) root.findViewById(R.id.PopupContent)).getChildAt(0));
        assertEquals("Title", ((TextView) root.findViewById(R.id.PopupTitle)).getText().toString());
        // The popup's window has the anchor's window as its application token.
        assertSame(anchor.getWindowToken(), root.getApplicationWindowToken());

        // obtain takes downTime, eventTime, action, x, y and metaState; an ACTION_OUTSIDE event at
        // the root alone must dismiss the popup.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup.isShowing());
    }
}
