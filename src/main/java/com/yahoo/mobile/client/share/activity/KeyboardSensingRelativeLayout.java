package com.yahoo.mobile.client.share.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard shows or hides, seen as the
 * window resizing the layout: a shrinking height means the keyboard came up, a growing one that
 * it went away.
 */
public class KeyboardSensingRelativeLayout extends RelativeLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    private Listener mListener;

    public KeyboardSensingRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardSensingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardSensingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        if (mListener != null && actualHeight > 0 && actualHeight != proposedHeight) {
            mListener.onSoftKeyboardShown(actualHeight > proposedHeight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
