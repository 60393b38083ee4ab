/*
 * Wraps a scrollable view so that dragging down while it sits at its top reveals a header box
 * whose height follows the finger, and releasing past the header's full measured height starts a
 * refresh. Construction moves the view out of its parent into an inflated wrapper that holds the
 * header above a frame containing both the view and a snapshot image. Touches on either the live
 * view or the snapshot reach onTouch, which tracks a per-gesture Mode and a RefreshMode that lasts
 * across gestures. While pulling, a bitmap of the view is shown in its place; once the header
 * slides back up, restoreOrigViews shows the live view again. On release the listener given to
 * setOnRefreshListener is asked to refresh, and its completion call through onPullDownRefreshDone
 * resets the header on the UI thread.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

public class PullDownRefresh implements View.OnTouchListener,
        PullDownRefreshDoneListener {
    /**
     * Per-gesture state: DETECT until the first non-zero move decides, SHOW once the pull has
     * taken over the gesture, NO_SHOW when the rest of the gesture belongs to the wrapped view.
     */
    private enum Mode {
        NO_SHOW, SHOW, DETECT
    }

    /**
     * Outlives single gestures: REFRESHING is entered on a release past the threshold and left
     * only through pullDownUiPullRefresh, normally via onPullDownRefreshDone.
     */
    private enum RefreshMode {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private Mode mMode = Mode.DETECT;
    private RefreshMode mRefreshMode = RefreshMode.PULL_TO_REFRESH;

    private static int UNDEFINED = -1;
    /**
     * Raw screen Y where the gesture began; reset to UNDEFINED after each up or cancel.
     */
    private int mInitDownY = UNDEFINED;
    /**
     * Header height at the moment a pull takes over, usually 0 but the full header height when a
     * refresh is already showing, so the drag continues from what is visible.
     */
    private int mInitPullDownViewHeight = UNDEFINED;
    /**
     * Full natural height of the header, used both as the release-to-refresh threshold and as the
     * height held while refreshing.
     */
    private int mPullDownViewHeight;
    
    private Activity mActivity;
    private View mView;
    private ViewGroup mViewParent;
    /**
     * View height captured with the snapshot so the snapshot frame keeps the view's size while the
     * live view is hidden.
     */
    private int mViewHeight = -1;
    private int mViewInitHeight = UNDEFINED;
    private int mViewInitWidth = UNDEFINED;

    private FrameLayout mSnapshotLayout;
    private LinearLayout mPullDownBox;
    private TextView mPullDownText;
    private TextView mPullDownLasUpdate;
    private ProgressBar mPullDownProgress;
    private ImageView mPullDownImage;
    private Animation mFlipAnimation;
    private Animation mReverseFlipAnimation;
    private DetectTopOfView mDetectTop;
    private PullDownRefreshListener mPullDownListener;
    /**
     * Cached bitmap of the view, reused across pulls and recycled by destroy.
     */
    private Bitmap mSnapshot;

    /**
     * Supplied by the caller to report whether the wrapped view is scrolled to its top; a pull can
     * only start when it returns true.
     */
    public interface DetectTopOfView {
        public boolean isTopOfView();
    }
    
    /**
     * The view must already be attached to a ViewGroup parent, because initPullDownUi removes it
     * from that parent and reinserts the wrapper in its slot.
     */
    public PullDownRefresh(View view, DetectTopOfView tested, Activity activity) {
        mView = view;
        mDetectTop = tested;
        mActivity = activity;

        // Get the view's parent
        ViewParent parent = mView.getParent();
        mViewParent = (ViewGroup) parent;
        // Enables the drawing cache so updateViewSnapshot can usually copy from getDrawingCache
        // instead of redrawing the view.
        mView.setDrawingCacheEnabled(true);

        initPullDownUi();

        mView.setOnTouchListener(this);
    }

    /**
     * Releases the cached snapshot; a second call does nothing because the field is cleared.
     */
    public void destroy() {
        if (mSnapshot != null) {
            mSnapshot.recycle();
            mSnapshot = null;
        }
    }

    private void initPullDownUi() {

        // Get the activity's layout inflater
        LayoutInflater inflater = mActivity.getLayoutInflater();

        // Get the pull down refresh layout
        LinearLayout pullToRefresh = (LinearLayout) inflater.inflate(
                R.layout.pull_to_refresh_layout, mViewParent, false);
        
        // Match the layout params of listview
        pullToRefresh.setLayoutParams(mView.getLayoutParams());
        
        // Keep track of the views we need
        mPullDownBox = (LinearLayout) pullToRefresh.findViewById(R.id.pull_down_container);
        mPullDownText = (TextView) mPullDownBox.findViewById(R.id.pull_to_refresh_text);
        mPullDownImage = (ImageView) mPullDownBox.findViewById(R.id.pull_to_refresh_image);
        mPullDownProgress = (ProgressBar) mPullDownBox.findViewById(R.id.pull_to_refresh_progress);
        mPullDownLasUpdate = (TextView) mPullDownBox.findViewById(R.id.pull_to_refresh_updated_at);
        
        // Measured before the wrapper is attached, so the header's natural height is known before
        // any layout pass.
        measureView(mPullDownBox);
        // Save height of pull down view fully displayed
        mPullDownViewHeight = mPullDownBox.getMeasuredHeight();
        // Save height and width to restore view to its original state
        mViewInitHeight = mView.getLayoutParams().height;
        mViewInitWidth = mView.getLayoutParams().width;

        // Initialize animations for arrow rotation
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        // Retrieve the index of the listview
        int listviewIndex = mViewParent.indexOfChild(mView);

        // Remove listview from parent
        mViewParent.removeViewAt(listviewIndex);

        // Add pull down refresh
        mViewParent.addView(pullToRefresh, listviewIndex);

        mSnapshotLayout = (FrameLayout) pullToRefresh.findViewById(R.id.snapshot_layout);

        // Add listview inside pull down refresh
        mSnapshotLayout.addView(mView);
        
        // Listen to touches on the snapshot image inside pull down refresh
        ImageView imageView = (ImageView) mSnapshotLayout.findViewById(R.id.snapshot_image);
        // While a pull is shown the live view is invisible and the snapshot image receives the
        // touches, so both feed the same state machine.
        imageView.setOnTouchListener(this);       
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the header growing shifts the view, which would
        // distort view-relative Y values.
        int rawY = (int) event.getRawY();
        // Kept so the up or cancel branch can report whether this gesture was a pull after mMode
        // has been reset.
        final Mode startMode = mMode;

        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            Logger.debug("ACTION_DOWN event mMode: " + mMode + " refreshMode: " + mRefreshMode + " eventTime: " + event.getEventTime());
            mInitDownY = rawY;

            Logger.debug("ACTION_DOWN rawY: " + rawY + " mInitDownY: " + mInitDownY);
            mMode = Mode.DETECT;
            // For the live view, returning false skips the forwarding at the end, so the view
            // receives the down event exactly once, through its normal dispatch. The snapshot
            // image consumes the down so that later moves reach this listener.
            return v.getId() == R.id.snapshot_image;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (action == MotionEvent.ACTION_UP) {
                Logger.debug("ACTION_UP event mMode: " + mMode + " refreshMode: " + mRefreshMode + " eventTime: " + event.getEventTime());
            } else {
                Logger.debug("ACTION_CANCEL event mMode: " + mMode + " refreshMode: " + mRefreshMode + " eventTime: " + event.getEventTime());
            }

            // we are showing pull down so we have to handle the way we will collapse
            if (mRefreshMode == RefreshMode.RELEASE_TO_REFRESH) {
                pullDownUiRefresh();
                onRefresh();
            } else if (mRefreshMode == RefreshMode.PULL_TO_REFRESH) {
                // reset to collapsing
                pullDownUiPullRefresh();
            }

            // slideUpAnimation targets the full header height when REFRESHING, so the progress row
            // stays visible, and 0 otherwise.
            if (mMode == Mode.SHOW) {
                slideUpAnimation();
            }

            mInitDownY = UNDEFINED;
            mMode = Mode.DETECT;
            // Returning false for a non-pull lets the live view handle the up itself; for a pull
            // the view already got a cancel.
            return (startMode == Mode.SHOW);

        case MotionEvent.ACTION_MOVE:
            Logger.debug("ACTION_MOVE event mMode: " + mMode + " refreshMode: " + mRefreshMode + " rawY: " + rawY
                         + " mInitDownY: " + mInitDownY + " eventTime: " + event.getEventTime());
            switch (mMode) {
            case DETECT:
                mPullDownBox.clearAnimation();
                // A move without a recorded down, for example when the down went elsewhere, treats
                // this move as the gesture start.
                if (mInitDownY == UNDEFINED) {
                    mInitDownY = rawY;
                    mPullDownBox.clearAnimation();
                } else if ((rawY - mInitDownY) == 0) {
                    mMode = Mode.DETECT;
                } else if ((rawY - mInitDownY) > 0 && mDetectTop.isTopOfView()) {
                    mMode = Mode.SHOW;

                    // cancel the view's own touch handling since the pull down takes over
                    MotionEvent eventCancel = MotionEvent.obtain(event
                            .getDownTime(), event.getEventTime(),
                            MotionEvent.ACTION_CANCEL, event.getX(),
                            event.getY(), event.getMetaState());
                    v.onTouchEvent(eventCancel);
                    mInitPullDownViewHeight = mPullDownBox.getHeight();
                    // Swapped after the cancel so the image is captured without a pressed
                    // highlight on the view.
                    swapImageSnapshot();
                } else {
                    mMode = Mode.NO_SHOW;
                }
                break;
                
            case SHOW:
                // change the height of the pull down layout
                ViewGroup.LayoutParams lp = mPullDownBox.getLayoutParams();

                // While refreshing the header may not be pushed above its full height; otherwise
                // it may close to 0.
                int minHeight = 0;
                if (mRefreshMode == RefreshMode.REFRESHING) {
                    minHeight = mInitPullDownViewHeight;
                }
                // Example: down at 300, now at 420, header 0 gives 120. While refreshing with
                // header 80, dragging up to 250 gives -50 + 80 = 30, clamped to 80.
                int offset = rawY - mInitDownY + mInitPullDownViewHeight;

                // don't shrink the pull down below the minimum height
                if (offset <= minHeight) {
                    offset = minHeight;
                }
                    
                lp.height = offset;
                mPullDownBox.setLayoutParams(lp);
                mPullDownBox.invalidate();
                Logger.debug("SHOW: height " + lp.height + " mPullDownViewHeight: " + mPullDownViewHeight);
        
                // The state setters return early when already in the target state, so repeated
                // moves do not restart the arrow animation; while REFRESHING neither branch
                // matches.
                if (lp.height > mPullDownViewHeight && mRefreshMode == RefreshMode.PULL_TO_REFRESH) {
                    // Release to refresh threshold
                    pullDownUiReleaseRefresh();
                } else if (lp.height < mPullDownViewHeight && mRefreshMode == RefreshMode.RELEASE_TO_REFRESH) {
                    // Exiting release to refresh threshold
                    pullDownUiPullRefresh();
                }
            }
            break;

        default:
            Logger.error("Unknown action type: " + event.getAction() + " eventTime: " + event.getEventTime());
            break;
        }
        
        // During a pull every event is consumed; otherwise the snapshot image swallows it and the
        // live view gets it through its own onTouchEvent, whose result is returned.
        if (mMode == Mode.SHOW) {
            return true;
        } else {
            if (v.getId() == R.id.snapshot_image)
                return true; // consume the event for the snapshot image
            else 
                return v.onTouchEvent(event);
        }
    }

    /**
     * If no bitmap can be produced the live view simply stays visible and the header grows above
     * it.
     */
    private void swapImageSnapshot() {
        Logger.debug("calling swapImageSnapshot");
        Bitmap snapshot = updateViewSnapshot();
        if (snapshot != null) {
            ImageView imageView = (ImageView)mSnapshotLayout.findViewById(R.id.snapshot_image);
            imageView.setImageBitmap(snapshot);
            ViewGroup.LayoutParams lp = mSnapshotLayout.getLayoutParams();
            lp.height = mViewHeight;
            Logger.debug("swapImageSnapshot: the height: " + mView.getHeight() + " width: " + mView.getWidth());
            mSnapshotLayout.setLayoutParams(lp);
            imageView.setVisibility(View.VISIBLE);
            mView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new bitmap is made only when none is cached or the header is fully collapsed; while the
     * header is still open, as during a refresh, the cached one is reused.
     */
    private Bitmap updateViewSnapshot() {
        if (mSnapshot == null || mPullDownBox.getHeight() == 0) {
            Bitmap img = mView.getDrawingCache();
            if (mSnapshot != null) {
                mSnapshot.recycle();
                mSnapshot = null;
            }
            if (img == null) {
                mSnapshot = createSnapshot(mView);
            } else {
                mSnapshot = Bitmap.createBitmap(img);
            }
            mViewHeight = mView.getHeight();
        }
        return mSnapshot;
    }
    
    /**
     * Draws the view into a new RGB_565 bitmap of its current size; on OutOfMemoryError it
     * requests garbage collection and retries once, returning null if that also fails.
     */
    private Bitmap createSnapshot(View v) { 
        Bitmap b = null; 
        try { 
              b = Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.RGB_565); 
        } catch (OutOfMemoryError e1) { 
              // try to free memory and then create it again 
              System.gc();
              try {
                  b = Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.RGB_565);
              } catch (OutOfMemoryError e2) {
                  Logger.error(e2);
              }
        } 
          
        if (b != null) {
            Canvas canvas = new Canvas(b);          
            v.draw(canvas);
        }
        return b;

    }

    /**
     * Undoes swapImageSnapshot: frame back to FILL_PARENT, image hidden, live view shown; does
     * nothing before any snapshot exists. The bitmap itself is kept for reuse.
     */
    private void restoreOrigViews() {
        // restore original layout params
        if (mSnapshot != null) {
            ViewGroup.LayoutParams lp = mSnapshotLayout.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            mSnapshotLayout.setLayoutParams(lp);
            mViewParent.findViewById(R.id.snapshot_image).setVisibility(View.INVISIBLE);
            mView.setVisibility(View.VISIBLE);
            // Requests layout on the wrapper so the frame's restored height takes effect.
            mSnapshotLayout.getParent().requestLayout();
            Logger.debug("restoreOrigViews: the height: " + lp.height + " width: " + lp.width);
        }
    }

    /**
     * Registers this object back on the listener so the listener can report completion through
     * onPullDownRefreshDone.
     */
    public void setOnRefreshListener(PullDownRefreshListener pullDownListener) {
        mPullDownListener = pullDownListener;
        mPullDownListener.setPullDownRefreshDoneListener(this);
    }

    private void onRefresh() {
        mPullDownListener.pulldownRefresh();
    }

    @Override
    public void onPullDownRefreshDone(Activity activity) {
        pullDownUiRefreshDone(activity);
    }

    /**
     * A null value hides the last-updated line entirely rather than showing empty text.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            mPullDownLasUpdate.setVisibility(View.VISIBLE);
            mPullDownLasUpdate.setText(lastUpdated);
        } else {
            mPullDownLasUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to the pull label and arrow; the reverse flip plays only when leaving
     * RELEASE_TO_REFRESH, so coming from REFRESHING shows the arrow unrotated.
     */
    private void pullDownUiPullRefresh() {
        if (mRefreshMode != RefreshMode.PULL_TO_REFRESH) {
            mPullDownImage.setVisibility(View.VISIBLE);
            mPullDownText.setText(R.string.pull_to_refresh_pull_label);
            mPullDownImage.setImageResource(R.drawable.ptr_arrow);
            mPullDownImage.clearAnimation();
            mPullDownProgress.setVisibility(View.GONE);

            if (mRefreshMode == RefreshMode.RELEASE_TO_REFRESH) {
                mPullDownImage.startAnimation(mReverseFlipAnimation);
            }

            mRefreshMode = RefreshMode.PULL_TO_REFRESH;
        }
    }

    /**
     * The flip to the release arrow plays only when coming from PULL_TO_REFRESH.
     */
    private void pullDownUiReleaseRefresh() {
        if (mRefreshMode != RefreshMode.RELEASE_TO_REFRESH) {
            mPullDownImage.setVisibility(View.VISIBLE);
            mPullDownText.setText(R.string.pull_to_refresh_release_label);
            mPullDownImage.setImageResource(R.drawable.ptr_arrow);
            mPullDownImage.clearAnimation();
            mPullDownProgress.setVisibility(View.GONE);

            if (mRefreshMode == RefreshMode.PULL_TO_REFRESH) {
                mPullDownImage.startAnimation(mFlipAnimation);
            }

            mRefreshMode = RefreshMode.RELEASE_TO_REFRESH;
        }
    }

    /**
     * Hides the arrow and shows the progress bar; the arrow drawable is set again so it is ready
     * when pullDownUiPullRefresh shows it.
     */
    private void pullDownUiRefresh() {
        if (mRefreshMode != RefreshMode.REFRESHING) {
            mPullDownImage.setVisibility(View.GONE);
            mPullDownImage.setImageDrawable(null);
            mPullDownProgress.setVisibility(View.VISIBLE);

            mPullDownImage.clearAnimation();
            mPullDownImage.setImageResource(R.drawable.ptr_arrow);
            mPullDownText.setText(R.string.pull_to_refresh_refreshing_label);

            mRefreshMode = RefreshMode.REFRESHING;
        }
    }

    private void pullDownUiRefreshDone(Activity activity) {
        Logger.debug("PullDownRefresh - calling pullDownUiRefreshDone");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // While the user is mid-pull only the labels reset and the header stays under the
                // finger; the later up collapses it to 0 since the mode is no longer REFRESHING.
                if (mMode == Mode.SHOW) {
                    pullDownUiPullRefresh();
                } else {
                    pullDownUiPullRefresh();
                    slideUpAnimation();
                }
            }
        });
    }

    /**
     * Measures the header before layout: width spec comes from getChildMeasureSpec with parent
     * size 0, a positive height is measured exactly, and any other height is unspecified so
     * WRAP_CONTENT yields the natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Shrinks a view's layout height linearly from a start to a target height; for example 200 to
     * 80 at interpolated time 0.5 gives 200 - 120 * 0.5 = 140.
     */
    private class PullupAnimation extends Animation {
        private View mView;
        private int mHeight = 0;
        private int mTargetHeight = 0;

        public PullupAnimation(View view, int height, int tHeight) {
            mView = view;
            mHeight = height;
            mTargetHeight = tHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mView.getLayoutParams().height = (int) (mHeight - (mHeight - mTargetHeight)
                    * interpolatedTime);
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Reports that bounds change, since the animation resizes the header through layout
            // rather than a drawing transform.
            return true;
        }
    }

    /**
     * Collapses the header to 0, or to its full height while refreshing, then restores the live
     * view.
     */
    public void slideUpAnimation() {
        int targetHeight; 
        if (mRefreshMode == RefreshMode.REFRESHING) {
            targetHeight = mPullDownViewHeight;
        } else {
            targetHeight = 0;
        }
        ViewGroup.LayoutParams lp = mPullDownBox.getLayoutParams();
        Logger.debug("in sliderAnimation with height: " 
                   + mPullDownBox.getHeight() + " measuredHeight " + mPullDownBox.getMeasuredHeight()
                   + " LayoutParamsHeight " + lp.height + " target: " + targetHeight);
        // animate only if the current height is larger than the target height
        if (lp.height > targetHeight) {
            final int animationTargetHeight = targetHeight;
            Animation slideUpAnim = null;
            slideUpAnim = new PullupAnimation(mPullDownBox, lp.height, targetHeight);
            slideUpAnim.setDuration(500);
            slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                private ViewGroup view;
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d("PullDownRefresh", "in the onAnimationEnd: target animation is " + animationTargetHeight);
                    // Restoring only after the animation ends keeps the snapshot on screen while
                    // the header shrinks.
                    restoreOrigViews();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            mPullDownBox.startAnimation(slideUpAnim);
        } else {
            restoreOrigViews();
        }
    }
}
