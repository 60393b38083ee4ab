package com.yahoo.yadsdk.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;

/**
 * Static helpers that attach ad-specific handlers to a WebView. Each call replaces whatever client
 * or listener the view had before.
 */
public class WebViewUtils {

	/**
	 * Helper method to set a WebViewClient to this webview
	 * 
	 * @param webview
	 *            View to attach the WebViewClient to
	 * @param context
	 *            Context to start a new activity in when appropriate
	 * @param ad
	 *            YAd the view is rendering. Used to fire apd events when user clicks on a link
	 */
	public static void setWebViewClient(WebView webview, final Context context, final YAd ad) {
		// Attach a webclient to handle Url clicks
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView webView, String url) {
				YAdLog.log_share(null, "Landing Page: Loading Resource: " + url);
				super.onLoadResource(webView, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {

				YAdLog.log_share(null, "YMRAIDWebView: Received Click URL: " + pUrl);
				YAdLog.i("yadsdk_log", "YMRAIDWebView: " + "Received Click URL: " + pUrl,
						Constants.LogSensitivity.YAHOO_SENSITIVE);

				// Every URL is consumed here, because true is always returned. Video links open in
				// an external player, store links open externally, and anything else loads in the
				// same view.
				if (MiscUtils.isUrlAVideoFileLink(pUrl)) {
					MiscUtils.startActivity(pUrl, "video/*", context);
				} else {
					String marketId = MiscUtils.getAppIdIfMarketURL(pUrl);
					if (marketId != null) {
						// The apd event is sent with the application context before the store
						// activity starts.
						MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "apd", ad, marketId);
						MiscUtils.startActivity(pUrl, null, context);
					} else {
						pView.loadUrl(pUrl);
					}
				}

				return true;
			}
		});
	}

	/**
	 * Helper method to set a DownloadListener to this webview
	 * 
	 * @param webview
	 *            View to attach the DownloadListener to
	 * @param context
	 *            Context to start a new activity in when appropriate
	 */
	public static void setDownloadListener(WebView webview, final Context context) {

		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {

				if (mimetype.contains("video")) {
					YAdLog.i("yadsdk_log", "WebViewUtils: Got mime type as video for the object...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.startActivity(url, "video/*", context);
				} else {
					YAdLog.i("yadsdk_log", "WebViewUtils: Mime type of the object:" + mimetype,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.startActivity(url, mimetype, context);
				}
			}
		});
	}

	/**
	 * @NOTE this is just a patch to handle back key presses better on display adviews!
	 * 
	 * @param webview
	 */
	public static void trapOnBack(final WebView webview) {
		// On back key release, remove the webview from its parent
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View pView, int pKeyCode, KeyEvent pEvent) {
				// Both press and release of back are consumed, so the host never sees them. Only
				// the release detaches the webview.
				if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_UP)) {
					// The webview must still be attached to a ViewGroup parent when back is
					// released.
					ViewGroup vg = (ViewGroup) webview.getParent();
					vg.removeView(webview);

					YAdLog.v(
							"yadsdk_log",
							"WebViewUtils: "
									+ "Handled back key press on Display adview's target URL view!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					return true;
				} else if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					YAdLog.v(
							"yadsdk_log",
							"WebViewUtils: "
									+ "Handling back key press on Display adview's target URL view!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					return true;
				}
				return false;
			}
		});
	}
}
