package com.yahoo.mobile.client.share.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 * PopupBase makes a few minor changes on Android Popup:
 * it shows an optional title above the content and dismisses on touch outside.
 * 
 * It is possible to overwrite title using setTitle method.
 *
 */
public class PopupBase extends PopupWindow {

    public static final String TAG = "PopupBase";  ///< Logging tag

    public enum LOCATION {
        BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT, TOP, BOTTOM
    };
    
    private String _title = null;
    /**
     * The caller's view is nested inside the PopupContent frame of the popupbase layout. super
     * holds that wrapper layout, not this view.
     */
    private View _actualContent = null;  // Reference to the _actualContent. Content in Android popup is not reachable
    private Runnable _showAsDropDown = null;
    
    // Listener interface definition
    public interface OnShownListener {
        /**
         * This method will be invoked when the popup window is shown
         */
        void onShown();
    }
    private OnShownListener _onShownListener = null;
    //  Public access to PopupWindow constructors

    public PopupBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PopupBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
  
    /**
     * init must run before setContentView. updateContent looks for the PopupContent frame in the
     * wrapper that init installs, and without it the content would be stored but never added.
     */
    public PopupBase(View contentView, int width, int height, boolean focusable) {
        super(width, height);
        setFocusable(focusable);
        init();
        setContentView(contentView);
    }
    
    /**
     * Every shorter constructor chains down to the four-argument one, which sets focusable to
     * false.
     */
    public PopupBase() {
        this(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    public PopupBase(Context context) {
        this(context, null);
    }

    public PopupBase(View contentView) {
        this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PopupBase(int width, int height) {
        this(null, width, height);
    }

    public PopupBase(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    /**
    * Changes base method implementations to incorporate
    * this popup only content view related changes
    *
    ***********************************  INTERNAL PopupBase *****************************************/
    @Override
    public View getContentView() {
        // This returns the caller's view, not the wrapper, so measuring and sizing below use the
        // real content's dimensions.
        return _actualContent;
    }

    @Override
    public void setContentView(View contentView) {
        _actualContent = contentView;
        updateContent();
    }
    
    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
        updateTitleText();  // This will update popup title if available
    }
    
    public void setTitle(int id) {
        setTitle(ApplicationBase.getInstance().getResources().getString(id)); // Use updated setTitle method.
    }
        
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The listener fires only after the super call returns, so it sees the popup already
        // showing.
        onShown(); // this will trigger registered onShow listener
    }
    
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        onShown(); // this will trigger registered onShow listener
    }
    
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        onShown(); // this will trigger registered onShow listener
    }
    
    public void showAtLocation(View anchor, LOCATION loc) {
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the content reports its natural
        // size. A content view must be set before this call.
        getContentView().measure(0, 0);
        
        int anchorWidth = 0;
        int anchorHeight = 0;
        
        // Width and height both 0 means the anchor has not been laid out yet, so it is measured to
        // get a size.
        if(anchor.getWidth() == 0 && anchor.getHeight() == 0) {
            anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            anchorWidth = anchor.getMeasuredWidth();
            anchorHeight = anchor.getMeasuredHeight();
        }
        else {
            anchorWidth = anchor.getWidth();
            anchorHeight = anchor.getHeight();
        }
        
        int xoff = 0;
        int yoff = 0;
        // Offsets are relative to the anchor's bottom-left corner, which is where showAsDropDown
        // places the popup. For example, with an anchor of 100x40 and content of 60x30, TOP gives
        // xoff (100-60)/2 = 20 and yoff -(40+30) = -70. That centers the popup above the anchor.
        switch(loc) {
            case BOTTOM_LEFT:
                xoff -= getContentView().getMeasuredWidth();
                break;
            case BOTTOM_RIGHT:
                xoff += anchorWidth;
                break;
            case TOP_LEFT:
                xoff -= getContentView().getMeasuredWidth();
                yoff -= anchorHeight + getContentView().getMeasuredHeight();
                break;
            case TOP_RIGHT:
                xoff += anchorWidth;
                yoff -= anchorHeight + getContentView().getMeasuredHeight();
                break;
            case TOP:
                xoff += (anchorWidth - getContentView().getMeasuredWidth()) / 2;
                yoff -= anchorHeight + getContentView().getMeasuredHeight();
                break;
            case BOTTOM:
                xoff += (anchorWidth - getContentView().getMeasuredWidth()) / 2;
                break;
        }
        
        final int xoffset = xoff;
        final int yoffset = yoff;
        final View anch = anchor;
        
        // Showing is posted rather than done directly, because the anchor may not be attached to a
        // window yet.
        postShowAsDropDown(anch, xoffset, yoffset);
    }
    
    /**
     * To remove _showAsDropDown runnable if pending, otherwise popup may be shown even your Fragment is dismissed.
     * @param anchor
     */
    public void removePostedShowAsDropDown(final View anchor) {
        // Pass the same anchor that was given to showAtLocation, since the runnable was posted to
        // that view.
        if (_showAsDropDown != null) {
            anchor.removeCallbacks(_showAsDropDown);
            // Reset variable
            _showAsDropDown = null;
        }
    }

    
    /**
     * post showAsDropDown method to the view's message queue as it may no longer/not yet attached to a window.
     * @param anchor
     * @param xoffset
     * @param yoffset
     */
    private void postShowAsDropDown(final View anchor, final int xoffset,
            final int yoffset) {
        // Use a instance variable so that we can clean this in removePostedShowAsDropDown
        _showAsDropDown = new Runnable() {
            @Override
            public void run() {
                try {
                    // The anchor is checked again when the runnable runs. Any RuntimeException
                    // from showing is logged and not rethrown.
                    if(anchor.isShown()) { // Skip showing if the anchor is no longer shown
                        showAsDropDown(anchor, xoffset, yoffset);
                    }            
                } catch(RuntimeException e) {
                    Log.e(TAG, "postShowAsDropDown:", e); 
                }
                
                // Reset variable
                _showAsDropDown = null;
            }
        };
        
        // Post to the view's message queue as this method may be called when anchor is no longer/not attached to a window, 
        if (!anchor.post(_showAsDropDown)) {
            // if the Runnable failed to post, set the variable to null
            _showAsDropDown = null;
        }
    } 
    
    /***********************************  Popup specific method implementation *****************************************/
    private void onShown() {
        if (_onShownListener != null) {
            _onShownListener.onShown();
        }
    }
    
    public void setOnShownListener(OnShownListener listener) {
        _onShownListener = listener;
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) ApplicationBase.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupBase = inflater.inflate(
                com.yahoo.mobile.client.android.libs.customviews.R.layout.popupbase, null, false);
        super.setContentView(popupBase);
        
        updateTitleText();

        // A background, together with setOutsideTouchable, lets the popup window receive touches
        // outside its bounds.
        setBackgroundDrawable(new BitmapDrawable());
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true); 

        // Dismiss popup on touch outside the content
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                boolean consumed = false;

                switch (eventAction) {

                // Only ACTION_OUTSIDE is consumed. All other events return false and reach the
                // popup as usual.
                case MotionEvent.ACTION_OUTSIDE:
                    dismiss();
                    consumed = true;
                }

                return consumed;
            }
        });
    }
    
    ////////////////////////////////////////////
    //
    // View Updates
    //
    ////////////////////////////////////////////

    /**
     * Update title text from a private method from constructor
     */
    void updateTitleText() {
        if (super.getContentView() != null) {
            TextView titleView = (TextView) super.getContentView().findViewById(
                    com.yahoo.mobile.client.android.libs.customviews.R.id.PopupTitle);
            if (titleView != null) {
                // An empty title hides the title view, so no blank row takes up space above the
                // content.
                if (Util.isEmpty(getTitle())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(getTitle());
                }
            }
        }
    }
    
    /**
     * Update popup content after someone calls this class's setContentView method.
     */
    void updateContent() {
        if (super.getContentView() != null) {
            FrameLayout content = (FrameLayout) super.getContentView().findViewById(
                    com.yahoo.mobile.client.android.libs.customviews.R.id.PopupContent);
            if (content != null) {
                // Old children are removed first, so calling setContentView again replaces the
                // content instead of stacking it.
                content.removeAllViews();
                if (_actualContent != null) {
                    content.addView(_actualContent);
                }
            }
        }
    }
}
