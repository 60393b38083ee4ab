/*
 * Hooks a RichEditText up as the click listener of an ImageButton whose id is a smiley drawable.
 * It clicks the button with the caret after "Hi " and checks that the smiley's text code goes in
 * at the caret with a single ImageSpan over it. The checks cover the span's source and its
 * density-scaled width, and that text typed afterwards stays outside the span.
 */
package com.yahoo.mobile.client.share.customviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.style.ImageSpan;
import android.widget.ImageButton;

import com.yahoo.mobile.client.android.fantasybaseball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichEditTextTest {

    /** A smiley button (its id the smiley's drawable) puts the smiley's code in as an image; the text reads as typed. */
    @Test
    public void smileyButtonInsertsItsCodeShownAsItsImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditText edit = new RichEditText(activity);
        ImageButton smiley = new ImageButton(activity);
        // The button's id is what RichEditText uses to pick the smiley.
        smiley.setId(R.drawable.smiley1);
        smiley.setOnClickListener(edit);

        edit.setText("Hi ");
        // Puts the caret at offset 3, after "Hi ", where the code is inserted.
        edit.setSelection(3);
        smiley.performClick();
        // Appended after the click; it must not fall inside the image span.
        edit.getText().append('!');

        assertEquals("Hi :)!", edit.getText().toString());
        ImageSpan[] images = edit.getText().getSpans(0, edit.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(3, edit.getText().getSpanStart(images[0]));
        // The span covers offsets 3 to 5, exactly the two characters ":)".
        assertEquals(5, edit.getText().getSpanEnd(images[0]));
        assertEquals("http://l.yimg.com/emoticons/1.gif", images[0].getSource());
        // 18 dp becomes pixels by density and is rounded: at density 1.5 the width is 27.
        assertEquals(Math.round(18 * activity.getResources().getDisplayMetrics().density), images[0].getDrawable().getBounds().width());
    }
}
