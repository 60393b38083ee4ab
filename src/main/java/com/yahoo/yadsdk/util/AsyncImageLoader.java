package com.yahoo.yadsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.yahoo.yadsdk.Constants.LogSensitivity;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Worker thread that fetches one image URL and hands the result (a bitmap, or null on any failure)
 * to the callback through the given Handler.
 */
public class AsyncImageLoader extends Thread {
	/**
	 * The Handler object that will be used to invoke the callback's
	 * functionality.
	 */
	private Handler mHandler;

	/**
	 * The callback object that needs to be invoked when the image is
	 * available.
	 */
	private AsyncImageCallback mCallback;

	/**
	 * The URL from where the associated image needs to be fetched. Used while
	 * fetchBitmapAndPostResponse().
	 */
	private String mURL;

	/**
	 * The HttpURLConnection used to get an InputStream for building the image
	 * bitmap.
	 */
	protected HttpURLConnection conn;

	public AsyncImageLoader(String url, Handler handler,
			AsyncImageCallback cb) {
		super("AsyncImageLoaderThread");
		mURL = url;
		mHandler = handler;
		mCallback = cb;
		// The fetch starts as soon as the object is constructed, so callers must not call start()
		// again; a second start() throws IllegalThreadStateException.
		start();
	}

	@Override
	public void run() {
		fetchBitmapAndPostResponse();
	}

	protected void fetchBitmapAndPostResponse() {
		try {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

			// Set Bitmap object to be purgeable
			bitmapOptions.inPurgeable = true;

			// Create connection to get input stream for the Bitmap creation
			if (conn == null) {
				// A connection already assigned to conn is reused; only when it is null is a new
				// one opened from mURL.
				conn = (HttpURLConnection) new URL(mURL).openConnection();
			}
			conn.setDoInput(true);
			
            conn.connect();
            
            // Decode bitmap and send it to the callback via handler
			Bitmap bm = BitmapFactory.decodeStream(
					new FlushedInputStream(conn.getInputStream()), null,
					bitmapOptions);
			// decodeStream returns null for data it cannot decode, so the callback also gets null
			// in that case, not only on exceptions.
			postResponse(bm);
		} catch (IOException e) {			
			YAdLog.e("yadsdk_log",
					"AsyncImageLoader: Unable to open connection to the URL for image loading!",
					LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.e("yadsdk_log","AsyncImageLoader: The misbehaving URL is " + mURL,
					LogSensitivity.YAHOO_SENSITIVE);
			// something went wrong, send a null bitmap back
			postResponse(null);
		} catch (OutOfMemoryError e) { 
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to still
			// post a null result.
			YAdLog.w("yadsdk_log",
					"AsyncImageLoader: Bitmap decoding failed because of an OOM error!",LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.w("yadsdk_log","AsyncImageLoader: Decoding failed for the image " + mURL,LogSensitivity.YAHOO_SENSITIVE);
			// Post null response back to SDK
			postResponse(null);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log",
					"AsyncImageLoader: Bitmap decoding failed because of an unknown error!",
					LogSensitivity.YAHOO_SENSITIVE, e);
			// Post null response back to SDK
			postResponse(null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * This method posts the download result to the callback for further
	 * handling.
	 * 
	 * @param bm
	 *            The bitmap to forward to the callback.
	 */
	private void postResponse(final Bitmap bm) {
		// The callback always runs on the Handler's thread, never on this worker thread;
		// exceptions it throws are logged and swallowed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mCallback.onImageReceived(mURL, bm);
				} catch (Exception e) {
					YAdLog.e("yadsdk_log",
							"AsyncImageLoader: Some problem occured while sending the Bitmap object back to the View!",
							LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}
		});
	}

	/**
	 * Callback interface for handling the async image data download.
	 * 
	 */
	public interface AsyncImageCallback {
		public void onImageReceived(String url, Bitmap bm);
	}
	
	/**
	 * A FilterInputStream whose skip() keeps going until the requested number
	 * of bytes is skipped or EOF is reached.
	 * 
	 */
	public static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					// in.skip() may return 0 before the end of the stream; reading one byte tells
					// a stall from EOF, so each pass either advances or stops the loop.
					int myByte = read();
					if (myByte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			// Less than n only when EOF was reached; 0 for n <= 0.
			return totalBytesSkipped;
		}
	}
}
