package com.yahoo.yadsdk.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;

import com.yahoo.yadsdk.Constants;

/**
 * Child class of <code>WebChromeClient</code> to support fullscreen video playback
 */
public class VideoCapableWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Simple callback that we proffer up when we are initialized that will allow us to set the mContentView back into
	 * the container once the video playback is finished.
	 */
	public static interface SetContentViewCallback {

		/**
		 * This will be called when we are done with the playback.
		 * 
		 * @param contentView
		 *            the view passed in during initialization.
		 */
		public void setContentView(View contentView);

	}

	/**
	 * mCustomVideoView, mCustomViewContainer and mCustomViewCallback are set while a video is
	 * shown and nulled on restore. resetOriginalContent treats a null in any of them as nothing to
	 * undo.
	 */
	protected VideoView mCustomVideoView = null;
	protected FrameLayout mCustomViewContainer = null;
	protected View mContentView = null;
	protected CustomViewCallback mCustomViewCallback = null;
	protected SetContentViewCallback mSetContentViewCallback = null;
	/**
	 * The poster is decoded lazily and reused once decoding succeeds. If the decode yields null,
	 * it is tried again on the next call.
	 */
	protected Bitmap mDefaultPoster;
	protected View mVideoProgressView;
	protected ProgressDialog mProgressDialog;
	protected boolean mIsProgressDialogRequired = false;

	/**
	 * Constructs an instance.
	 * 
	 * @param contentView
	 *            the view that contains the XML layout
	 * @param swappedCallback
	 *            the callback to call when we're done playing back the video.
	 * @param shouldCreateProgressDialog
	 *            whether a progress dialog is shown while the page loads
	 */
	public VideoCapableWebChromeClient(final View contentView,
			final SetContentViewCallback swappedCallback, boolean shouldCreateProgressDialog) {
		super();

		// contentView must be non-null. onShowCustomView hides it, resetOriginalContent shows it
		// again, and getVideoLoadingProgressView takes its Context.
		this.mContentView = contentView;
		this.mSetContentViewCallback = swappedCallback;
		// check if Progress Dialog needs to be created
		this.mIsProgressDialogRequired = shouldCreateProgressDialog;
	}

	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback) {
		super.onShowCustomView(view, callback);

		// Only a FrameLayout whose focused child is a VideoView is taken over. The container and
		// callback are kept even when that child is something else, but without mCustomVideoView a
		// later restore does nothing.
		if (view instanceof FrameLayout) {
			this.mCustomViewContainer = (FrameLayout) view;
			this.mCustomViewCallback = callback;

			if (this.mCustomViewContainer.getFocusedChild() instanceof VideoView) {
				this.mCustomVideoView = (VideoView) this.mCustomViewContainer.getFocusedChild();

				// create a UI where the content can be shown
				this.mCustomViewContainer.setVisibility(View.VISIBLE);
				// The content is hidden rather than removed, so restoring it is only a visibility
				// flip and a second swap through the callback.
				this.mContentView.setVisibility(View.GONE);
				YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: "
						+ "Saving and removing current content. Setting custom VideoView as contentView..",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(null,
						"VideoCapableWebChromeClient: "
						+ "Saving and removing current content. Setting video as contentView..");
				// The host is asked to show the container as its content. mContentView is handed
				// back the same way when playback ends.
				this.mSetContentViewCallback.setContentView(this.mCustomViewContainer);

				/*
				 * Listen for the end of playback and for playback errors.
				 */
				this.mCustomVideoView.setOnCompletionListener(this);
				this.mCustomVideoView.setOnErrorListener(this);

				this.mCustomVideoView.start();

				/*
				 * NOTE: try and handle the back key to undo all of our work.
				 */
				this.mCustomVideoView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
						// Only the key release restores the content. The press itself returns
						// false and reaches other handlers.
						if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
							YAdLog.i("yadsdk_log",
									"VideoCapableWebChromeClient: " + "Back button pressed...",
									Constants.LogSensitivity.YAHOO_SENSITIVE);
							VideoCapableWebChromeClient.this.resetOriginalContent();
							return true;
						}
						return false;
					}
				});
			} else {
				YAdLog.w("yadsdk_log",
						"VideoCapableWebChromeClient: " + "Child of custom view container is not a VideoView.",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		YAdLog.i("yadsdk_log",
				"VideoCapableWebChromeClient: " + "Received error in media player...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: " + "Received error in media player...");
		// Returning false means MediaPlayer goes on to call onCompletion, which restores the
		// original content.
		return false;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		YAdLog.i("yadsdk_log",
				"VideoCapableWebChromeClient: " + "Video Completed...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: " + "Video Completed...");
		resetOriginalContent();
	}

	/**
	 * Removes and destroys the video view and any resources that are allocated for it, and puts the original app content
	 * back in place of it.
	 */
	protected void resetOriginalContent() {
		/* NOTE: if we already did this for some reason, leave */
		if ((null == this.mCustomVideoView) || (null == this.mCustomViewContainer)
				|| (null == this.mCustomViewCallback)) {
			// This is reached on a repeat call, for example a back press after completion, or when
			// no VideoView was captured. The early return makes restoring idempotent.
			return;
		}

		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: "
				+ "Restoring the original content and removing the VideoView!!!",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: "
				+ "Restoring the original content and removing the Video!!!");
		/* NOTE: stop the video, destroy the UI and re-establish the original layout. */
		this.mCustomVideoView.stopPlayback();
		this.mCustomViewContainer.removeView(this.mCustomVideoView);
		this.mCustomViewContainer.setVisibility(View.GONE);
		// WebView is told only once that the custom view is gone, because the callback reference
		// is cleared just below.
		this.mCustomViewCallback.onCustomViewHidden();
		this.mContentView.setVisibility(View.VISIBLE);

		/* NOTE: null out our variables to release any drawable resources and free up the memory. */
		this.mCustomVideoView = null;
		this.mCustomViewCallback = null;
		// The fields are cleared before the content is handed back, so any restore triggered
		// during that hand-off finds nothing to undo.
		this.mCustomViewContainer = null;

		/*
		 * NOTE: lastly put the regular, original contentView back into the parent.
		 */
		this.mSetContentViewCallback.setContentView(this.mContentView);
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		// The superclass poster wins. The bundled default_video_poster.png is used only when it
		// returns null.
		Bitmap lPoster = super.getDefaultVideoPoster();
		if (lPoster == null) {
			if (null == this.mDefaultPoster) {
				YAdLog.i(
						"yadsdk_log",
						"VideoCapableWebChromeClient: "
								+ "Default poster for the video is not present.. Providing our default one...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(
						null,
						"VideoCapableWebChromeClient: "
								+ "Default poster for the video is not present.. Providing our default one...");
				InputStream lStream = getClass().getResourceAsStream("/default_video_poster.png");
				try {
					this.mDefaultPoster = BitmapFactory.decodeStream(lStream);
				} finally {
					if (lStream != null) {
						try {
							lStream.close();
						} catch (IOException e) {
							// nothing more to do with the stream
						}
					}
				}
			}
			lPoster = this.mDefaultPoster;
		}
		return lPoster;
	}

	@Override
	public View getVideoLoadingProgressView() {

		View lReturnView = super.getVideoLoadingProgressView();

		if (lReturnView == null) {

			if (null == this.mVideoProgressView) {
				// The view is created once per client from the content view's Context and returned
				// on every later call.
				this.mVideoProgressView = new ProgressBar(this.mContentView.getContext());
				((ProgressBar) this.mVideoProgressView).setIndeterminate(true);
				this.mVideoProgressView.setVisibility(View.VISIBLE);
			}

			lReturnView = this.mVideoProgressView;
		}

		return lReturnView;
	}

	@Override
	public boolean onJsTimeout() {
		YAdLog.i("yadsdk_log",
				"VideoCapableWebChromeClient: " + "onJsTimeout Called...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: " + "Js Timeout!!!");
		return super.onJsTimeout();
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		YAdLog.v("yadsdk_log",
				"VideoCapableWebChromeClient: " + "Got Console Message > message:" + message + " lineNumber:" + lineNumber
						+ " sourceID:" + sourceID, Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null,
				"VideoCapableWebChromeClient: " + "Got Console Message > message:" + message + " lineNumber:" + lineNumber
						+ " sourceID:" + sourceID);
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		YAdLog.e("yadsdk_log",
				"VideoCapableWebChromeClient: " + "onReachedMaxAppCacheSize Called...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: " + "Reached Max App Cache Size!!!");
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);

		// check if this adview requested for a Progress Dialog
		if (mIsProgressDialogRequired) {

			// showing the dialog may fail; never let that escape
			try {
				// Create the dialog on the first progress update
				if (null == this.mProgressDialog) {
					// The dialog is created on the first update only and is never recreated after
					// dismissal, so later loads show no dialog. Any exception from building or
					// showing it is logged and swallowed, so loading carries on.
					this.mProgressDialog = new ProgressDialog(view.getContext());
					this.mProgressDialog.setCancelable(true);
					this.mProgressDialog.setMessage("Loading...");
					this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					this.mProgressDialog.setProgress(newProgress);

					// Finally show this dialog
					this.mProgressDialog.show();
				}
				YAdLog.v("yadsdk_log", "VideoCapableWebChromeClient: Ad Loading - Current Progress:"
						+ newProgress, Constants.LogSensitivity.YAHOO_SENSITIVE);
				this.mProgressDialog.setProgress(newProgress);

				// Check if this progress needs to be dismissed
				if (newProgress >= 100) {
					// Dismissal is tried on every update at 100 or above, not only the first. A
					// failure is logged and ignored.
					try {
						this.mProgressDialog.dismiss();
					}
					// The view may not be attached to the window manager anymore
					catch (Exception ex) {
						YAdLog.w("yadsdk_log", "VideoCapableWebChromeClient: "
								+ "View not attached to window manager. Can't dismiss the progress dialog!",
								Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
					}
				}
			} catch (Exception ex) {
				// exiting gracefully!
				YAdLog.w("yadsdk_log", "VideoCapableWebChromeClient: "
						+ "Some problem displaying the progress dialog! Exiting gracefully...",
						Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
			}
		}
	}
}
