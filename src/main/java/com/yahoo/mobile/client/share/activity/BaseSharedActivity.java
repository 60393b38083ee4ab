/*
 * Base activity for screens that share a navigation header: back, left-cancel, edit and
 * right-cancel buttons, a title with left and right images, a subtitle and a spinner, each looked
 * up by view id on every call. onStart caches the header root and wires each button that exists to
 * an overridable hook. Subclasses then drive the header through show, hide and set helpers that do
 * nothing when the layout lacks that view; most of them also ask the root for a new layout. The
 * class also records whether it is between onResume and onPause, swallows the search key, and
 * keeps one static toast that every instance reuses.
 */
package com.yahoo.mobile.client.share.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.yapps.R;

public class BaseSharedActivity extends FragmentActivity {

    /**
     * Shared by every instance and subclass and created lazily by showToast, so a new message
     * replaces the one on screen instead of queueing behind it.
     */
    protected static Toast sDialog = null;
    /**
     * Set in onStart; while it is null, before onStart or when the layout has no HeaderRoot,
     * invalidateLayout does nothing.
     */
    protected View _root = null;
    /**
     * True only between onResume and onPause; isVisible returns it.
     */
    private boolean mIsVisible = false;
    /**
     * The title view's typeface as it was on the first setTitleText call; initHeaderTypefaces
     * captures it once and never refreshes it.
     */
    private Typeface initialHeaderTypeface;
    /**
     * Derived from initialHeaderTypeface with the style forced to NORMAL; only SpannableString
     * titles use it.
     */
    private Typeface defaultHeaderTypeface;

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs after the subclass's onCreate has set the content view, so the header views can be
        // found here. Listeners are attached again on each start, and any button missing from the
        // layout is skipped.
        _root = findViewById(R.id.HeaderRoot);
        invalidateLayout();
        Button backBtn = getBackButton();
        if (backBtn != null) {
            backBtn.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    onUpPressed();
                }
            });
        }
        // The left and right cancel buttons both lead to onCancelPressed, which finishes the
        // activity unless overridden.
        Button cancelLButton = getLeftCancelButton();
        if (cancelLButton != null) {
            cancelLButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }


        // Edit button click listener

        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    onEditPressed();
                }
            });
        }

        // Cancel button click listener
        Button cancelBtn = getCancelButton();
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v)
                {
                    onCancelPressed();
                }
            });
        }
    }

    /**
     * Wires headerImage, the view returned by getTitleImageView, to onHeaderRightImageClicked;
     * does nothing if the layout lacks it.
     */
    protected void makeHeaderRightImageClickable() {
        ImageView leftImageView = getTitleImageView();
        if(leftImageView!=null) {

            leftImageView.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     onHeaderRightImageClicked();
                 }
             });
        }
    }

    protected void makeHeaderLeftImageClickable() {
        ImageView leftImageView = getLeftTitleImageView();
        if(leftImageView!=null) {

            leftImageView.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     onHeaderLeftImageClicked();
                 }
             });
        }
    }

	/**
	 * Besides the click hook, adds a touch listener that shows a highlighted style while the title
	 * is pressed and restores the normal style on release.
	 */
	protected void makeHeaderClickable() {
		final TextView titleTextView = getTitleTextView();
		if (titleTextView != null) {
			titleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onHeaderClicked();
				}
			});

			titleTextView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Only DOWN and UP restyle the title; other actions, such as MOVE, leave the
					// current colours in place.
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

						int style = event.getAction() == MotionEvent.ACTION_DOWN ? R.style.NavHeaderTitleHighlightedStyle : R.style.NavHeaderTitleStyle;
						// The order of this attribute array fixes the indices read below: 0
						// textColor, 1 shadowColor, 2 shadowDx, 3 shadowDy, 4 shadowRadius.
						// setShadowLayer takes them as radius, dx, dy, colour.
						TypedArray typedArray = obtainStyledAttributes(style, new int[] { android.R.attr.textColor,
								android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius });

						titleTextView.setTextColor(typedArray.getColor(0, android.R.color.primary_text_dark));
						titleTextView.setShadowLayer(typedArray.getFloat(4, 0), typedArray.getFloat(2, 0), typedArray.getFloat(3, 0), typedArray.getColor(
								1, android.R.color.black));
						// Returns the TypedArray to the system; it must come after every value has
						// been read.
						typedArray.recycle();
					}

					// Returning false leaves the touch unconsumed, so the click listener still
					// receives it and calls onHeaderClicked.
					return false;
				}
			});
		}
	}

	/**
	 * Empty hook; it runs only after makeHeaderClickable has attached the listener.
	 */
	protected void onHeaderClicked() {
		/* When header is clicked */
	}

	protected void onHeaderLeftImageClicked() {
		/* When left image is clicked */
	}

    protected void onHeaderRightImageClicked() {
        /* When right image is clicked */
    }

    public Button getBackButton() {
        return (Button) findViewById(R.id.leftNavButton);
    }

    /**
     * Sets the drawable through the overridable setupBackButtonImage before making the button
     * visible.
     */
    public void showBackButton() {
        Button backBtn = getBackButton();
        if (backBtn != null) {
            setupBackButtonImage(backBtn);
            backBtn.setVisibility(View.VISIBLE);

            invalidateLayout();
        }
    }

    public Button getLeftCancelButton() {
        return (Button) findViewById(R.id.leftCancelButton);
    }

    // Show the Cancel button on the left side
    public void showLeftCancelButton() {
        Button cancelBtn = getLeftCancelButton();
        if (cancelBtn != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * By default the header back button acts like the system back key.
     */
    protected void onUpPressed() {
        onBackPressed();
    }

    // Handy method you can override to give specific instructions for how the back button should be created.
    public void setupBackButtonImage(Button backBtn) {
        // Puts the arrow on the left at its intrinsic size; passing 0 clears the top, right and
        // bottom drawables.
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0, 0, 0);
    }

    public void hideBackButton() {
        Button backBtn = getBackButton();
        if (backBtn != null) {
            backBtn.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    public Button getEditButton() {
        return (Button) findViewById(R.id.rightNavButton);
    }

    public void setEditButtonText(CharSequence text) {
        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setText(text);
            invalidateLayout();
        }
    }

    public void setEditButtonText(int resourceId) {
        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setText(resourceId);
            invalidateLayout();
        }
    }

    /**
     * Resets the text to the default edit string and re-enables the button, which reverses
     * disableEditButton.
     */
    public void showEditButton() {
        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setText(R.string.edit);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setFocusable(true);
            editBtn.setEnabled(true);
            invalidateLayout();
        }
    }

    public void showEditButton(int resourceId) {
        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setText(resourceId);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setFocusable(true);
            editBtn.setEnabled(true);
            invalidateLayout();
        }
    }

    public void hideEditButton() {
        hideEditButton(View.GONE);
    }

    /**
     * Accepts any visibility constant, so INVISIBLE keeps the button's space in the header while
     * GONE removes it.
     */
    public void hideEditButton(int visibility) {
        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setVisibility(visibility);
            invalidateLayout();
        }
    }

    /**
     * Leaves the button visible but disabled and unfocusable; showEditButton turns it back on.
     */
    public void disableEditButton() {
        Button editBtn = getEditButton();
        if (editBtn != null) {
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setFocusable(false);
            editBtn.setEnabled(false);
            invalidateLayout();
        }
    }

    protected void onEditPressed() {
        /* Override in subclass when edit button tapped */
    }

    public Button getCancelButton() {
        return (Button) findViewById(R.id.rightCancelButton);
    }

    public void setCancelButtonText(String text) {
        Button cancelBtn = getCancelButton();
        if (cancelBtn != null) {
            cancelBtn.setText(text);
            invalidateLayout();
        }
    }

    public void setCancelButtonText(int resId) {
        Button cancelBtn = getCancelButton();
        if (cancelBtn != null) {
            cancelBtn.setText(resId);
            invalidateLayout();
        }
    }

    /**
     * Overwrites any text set earlier through setCancelButtonText with the default cancel string.
     */
    public void showCancelButton() {
        Button cancelBtn = getCancelButton();
        if (cancelBtn != null) {
            cancelBtn.setText(R.string.cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public void hideCancelButton() {
        Button cancelBtn = getCancelButton();
        if (cancelBtn != null) {
            cancelBtn.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * Default for both cancel buttons is to close the activity without setting a result.
     */
    protected void onCancelPressed() {
        finish();
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.headerTitle);
    }

    public ImageView getTitleImageView() {
        return (ImageView) findViewById(R.id.headerImage);
    }

    public ImageView getLeftTitleImageView() {
        return (ImageView) findViewById(R.id.headerImageLeft);
    }
    

    /**
     * Captures the layout's typeface first, so it is read before any setTypeface call here. If the
     * title view starts out bold, a plain String stays bold, while a SpannableString is shown in
     * the NORMAL form with its own spans.
     */
    public void setTitleText(CharSequence title) {
        TextView title_tv = getTitleTextView();
        if(title_tv != null) {
            initHeaderTypefaces(title_tv);


            // Only SpannableString and its subclasses take this branch; other Spanned types, such
            // as SpannedString, keep the initial typeface.
            if(title instanceof SpannableString) {
                title_tv.setTypeface(defaultHeaderTypeface); // Use the normal-style typeface for SpannableStrings
            }
            else {
                title_tv.setTypeface(initialHeaderTypeface); // Keep the set Typeface always
            }

            title_tv.setText(title);

        }
    }

    public void setTitleText(int resourceId) {
        TextView title_tv = getTitleTextView();
        if(title_tv != null) {
            initHeaderTypefaces(title_tv);

            title_tv.setTypeface(initialHeaderTypeface); // Keep the set Typeface always
            title_tv.setText(resourceId);
        }
    }

    private void initHeaderTypefaces(TextView title_tv) {
        // The null check makes the capture happen once per activity, so typeface changes made
        // directly on the view later are not picked up.
        if(initialHeaderTypeface == null) {
            initialHeaderTypeface = title_tv.getTypeface();
            defaultHeaderTypeface = Typeface.create(initialHeaderTypeface, Typeface.NORMAL);
        }
    }

    /**
     * Arguments are drawable resource ids around the title text, with 0 for no drawable; no
     * relayout is requested.
     */
    public void setTitleImages(int left, int top, int right, int bottom) {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Unlike the show and hide helpers, changing the image does not call invalidateLayout.
     */
    public void setLeftTitleImage(int resourceId) {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setImageResource(resourceId);
        }
    }
    public void showLeftTitleImage() {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }
    public void hideLeftTitleImage() {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    public void setTitleImage(int resourceId) {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setImageResource(resourceId);
        }
    }
    public void showTitleImage() {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }
    public void hideTitleImage() {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    public void showTitle() {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }
    public void hideTitle() {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    public TextView getSubtitleTextView() {
        return (TextView) findViewById(R.id.headerSubTitle);
    }

    public void setSubtitleText(String title) {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setText(title);
        }
    }
    public void setSubtitleText(int resId) {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setText(resId);
        }
    }

    public void showSubtitle() {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }
    public void hideSubtitle() {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * Asks the header root to re-measure after a child's visibility or text changes, so
     * neighbouring header views can shift into freed or taken space.
     */
    private void invalidateLayout() {
        if (_root != null) {
            _root.requestLayout();
        }
    }

    // The search key is swallowed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming both the down and up events keeps the framework from handling the search key
        // for this activity.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    protected static final void showToast(Context context, String text, boolean isShort) {
        // The first call creates the shared toast on the application context. Later calls only
        // change its text.
        if (sDialog == null) {
            // The application context keeps the static toast from holding on to a destroyed
            // activity.
            sDialog = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        else {
            sDialog.setText(text);
        }
        // Set on every call because the toast is always created with LENGTH_SHORT.
        sDialog.setDuration(isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        sDialog.show();
    }

    protected static final void showToast(Context context, int resId, boolean isShort) {
        // -1 selects the default loading text
        if (resId == View.NO_ID) {
            resId = R.string.loading;
        }
        // getString throws if resId is not a string resource.
        showToast(context, context.getString(resId), isShort);
    }

    /**
     * Affects only the shared toast; does nothing if no toast has been shown yet.
     */
    protected static final void cancelToast() {
        if (sDialog != null) {
            sDialog.cancel();
        }
    }

    /**
     * Reflects the resume and pause lifecycle only, not whether the window is actually on screen.
     */
    public boolean isVisible() {
        return mIsVisible;
    }



    public ProgressBar getSpinner() {
        return (ProgressBar)findViewById(R.id.spinner);
    }

    /**
     * Unlike the header helpers, the spinner methods do not request a relayout.
     */
    public void showSpinner() {
        ProgressBar pb = getSpinner();
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }
    public void hideSpinner() {
        ProgressBar pb = getSpinner();
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }

}
