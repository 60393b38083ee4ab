package com.yahoo.mobile.client.share.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.storage.FileStorage;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Helps with capturing pictures and videos. 
 */
public class CameraHelper {
	
	public final static String TAG = "CameraHelper";
	
	/**
	 * Maps each Context's class name to the absolute path of its pending capture. The class name
	 * is the key, so the results can be read by the instance that the system creates in place of
	 * the one that prepared the intent, for example after a rotation while the camera ran. A second
	 * prepare for the same class overwrites the earlier path.
	 */
	private static Hashtable<String, String> sUsingFilenames = new Hashtable<String, String>();

	/**
	 * Maps each Context's class name to the gallery Uri created before its pending capture, if any.
	 */
	private static Hashtable<String, Uri> sGalleryUris = new Hashtable<String, Uri>();
	
	/**
	 * Prepares an intent that launches the camera to take a picture into a temporary file.
	 * 
	 * Example:
	 * 	Intent i = CameraHelper.prepareIntentToTakePicture(getActivity(), LAUNCH_PHOTO_CAPTURE, true);
	 *  startActivityForResult(i, LAUNCH_PHOTO_CAPTURE);
	 * 
	 * @param context Your activity or context, used to remember the file that is written.
	 * @param code Just a code you need to remember. This will affect the name of the 
	 *  temporary file.
	 * @return the capture intent, or null if no file could be created
	 */
	public static Intent prepareIntentToTakePicture(Context context, int code) {

		if(Log.sLogLevel <= Log.DEBUG) {
			Log.d(TAG, "takePicture");
		}
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The returned file has already been deleted. Only its unique path is reserved, for the
		// camera to write to.
		File file = getFileForCapture(context, code);
		if (file == null) {
			if(Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, "Unable to get a file for capture!");
			}
			i = null;
		} else {
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			sUsingFilenames.put(context.getClass().getName(), file.getAbsolutePath());
			sGalleryUris.remove(context.getClass().getName());
		}
		return i;

	}

	/**
	 * This method does the same thing as
	 * {@link #prepareIntentToTakePicture(Context, int)}, but gives you the
	 * option of registering the picture's final location in the gallery first.
	 * 
	 * If storeInGallery is false, this falls back on the vanilla version of 
	 * prepareIntentToTakePicture. 
	 */
	public static Intent prepareIntentToTakePicture(Context context, int code, boolean storeInGallery) {

			if( !storeInGallery ) {
				return prepareIntentToTakePicture(context, code);
			}
			else {
				if(Log.sLogLevel <= Log.DEBUG) {
					Log.d(TAG, "takePicture");
				}
				Intent i = null;
				File file = getFileForCapture(context, code);
						
				if (file == null) {
					if(Log.sLogLevel <= Log.ERROR) {
						Log.e(TAG, "Unable to get a file for capture!");
					}
					i = null;
				}
				else {
					i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri u = null;

					if( storeInGallery ) {

						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, file.getName());
						// The bucket id is derived from the file path through File.hashCode().
						values.put(MediaStore.Images.Media.BUCKET_ID, file.hashCode());
						values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName());
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						values.put(MediaStore.Images.Media.DESCRIPTION, "");
						values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
						// The gallery row is created before the capture, and the camera is told to
						// write to its content Uri.
						u = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					}
					else {
						u = Uri.fromFile(file);
					}

					i.putExtra(MediaStore.EXTRA_OUTPUT, u);
					sUsingFilenames.put(context.getClass().getName(), file.getAbsolutePath());
					if (storeInGallery && u != null) {
						sGalleryUris.put(context.getClass().getName(), u);
					} else {
						sGalleryUris.remove(context.getClass().getName());
					}
				}
				return i;

		}
	}

	/**
	 * Legacy, do not use (getActivity.startActivityForResult instead!!)
	 * 
	 * Launches the camera to take a picture into a temporary file.
	 * @param context Your activity, used to remember the file that is written.
	 * @param code Just a code you need to remember. This will affect the name of the 
	 *  temporary file.
	 */
	public static void takePicture(Activity context, int code) {

		if(Log.sLogLevel <= Log.DEBUG) {
			Log.d(TAG, "takePicture");
		}
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = getFileForCapture(context, code);
		if (file == null) {
			if(Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, "Unable to get a file for capture!");
			}
		} else {
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			sUsingFilenames.put(context.getClass().getName(), file.getAbsolutePath());
			sGalleryUris.remove(context.getClass().getName());
			context.startActivityForResult(i, code);
		}

	}

	/**
	 * Launches the camera to take a video.
	 */
	public static void takeVideo(Activity context, int code) {
		if(Log.sLogLevel <= Log.DEBUG) {
			Log.d(TAG, "takeVideo");
		}
		Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 requests the low-quality video setting.
		i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		context.startActivityForResult(i, code);		
	}
	
	/**
	 * Call this after when the camera intent is finished.
	 * Will not resize the image.
	 * 
	 * @param activityContext Your activity or context, used to remember the file that is written.
	 *  Use the same context as you called prepareIntentToTakePicture.
	 * @param data
	 * @return Uri to the image.
	 */
	public static Uri getImageUriFromIntent(Context activityContext, Intent data) {
		return getImageUriFromIntent(activityContext, data, 0);
	}
	
	/**
	 * Call this after when the camera intent is finished. 
	 * @param context used to remember the file that is written.
	 * @param pictureMaxSize the maximum length of a side. 0 means no resize.
	 * @return Uri to the image inserted into the gallery, or null
	 */
	public static Uri getImageUriFromIntent(Context context, Intent data, int pictureMaxSize) {
			
		Uri uri = null;
		if (context == null) {
			if(Log.sLogLevel <= Log.ERROR)
			{
				Log.e(TAG, "getImageUriFromIntent - context is null");
			}
		}
		else {
			// Must run before the map entry is removed. getImageBitmapFromContext finds the file
			// through that entry and would return null without it.
			Bitmap resized = getImageBitmapFromContext(context, pictureMaxSize);
			String path = sUsingFilenames.get(context.getClass().getName());
			// Removed on every path, so a capture can be collected only once. A second call finds
			// no path and returns null.
			sUsingFilenames.remove(context.getClass().getName());
			Uri galleryUri = sGalleryUris.remove(context.getClass().getName());
	
			try {
				if (resized != null) {
					uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), resized, null, null));
					if(Log.sLogLevel <= Log.DEBUG) {
						Log.d(TAG, "  --> After insertion into gallery,  resized uri = " + uri.toString());
					}
					if (galleryUri == null && !Util.isEmpty(path) && !new File(path).delete() && Log.sLogLevel <= Log.WARN) {
						Log.w(TAG, "  --> Failed to delete " + path);
					}
				}
				else if( galleryUri != null && new File(path).exists() ) {
					uri = galleryUri;
				}
				else if( !Util.isEmpty(path) ) {

					final File fi = new File(path);
					uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), path, null, null));
					
					/* Delete file */
					if (fi != null)
					{
						// Runs only after insertImage has read the file into the gallery, in the
						// branch that inserts the original capture.
						boolean deleted = fi.delete();
						
						if(!deleted && Log.sLogLevel <= Log.WARN) {
							Log.w(TAG,"  --> Failed to delete " + fi);
						}
					}
					if(Log.sLogLevel <= Log.DEBUG) {
						Log.d(TAG, "  --> After insertion into gallery, uri = " + uri.toString());
					}
				}
				else {
					if(Log.sLogLevel <= Log.ERROR) {
						Log.e(TAG,"getImageUriFromIntent - path empty, no uri");
					}
				}
			} catch (FileNotFoundException e) {
				if(Log.sLogLevel <= Log.ERROR) {
					Log.e(TAG, e);
				}
				uri = null;
			} catch (Exception e) {
				if (Log.sLogLevel <= Log.ERROR) {
					Log.e(TAG, e);
				}
				uri = null;
			} catch (OutOfMemoryError e) {
				if (Log.sLogLevel <= Log.ERROR) {
					Log.e(TAG, "Image too big?", e);
				}
				uri = null;
			}
		}
		return uri;
	}
	
	/**
	 * Call this after when the camera intent is finished. 
	 * @param activityContext used to remember the file that was written.
	 * @return the captured file, or null if none is known
	 */
	public static File getImagePathForContext(Context activityContext) {
		File file = null;
		if (!sUsingFilenames.containsKey(activityContext.getClass().getName())) {
			if(Log.sLogLevel <= Log.DEBUG) { 
				Log.d(TAG, "  --> can't find filename, bail");
			}
			file = null;
		} else {
			String path = sUsingFilenames.get(activityContext.getClass().getName());
			if(Log.sLogLevel <= Log.DEBUG) { 
				Log.d(TAG, "  --> use file at " + path);
			}
			if (TextUtils.isEmpty(path)) {
				if(Log.sLogLevel <= Log.DEBUG) { 
					Log.d(TAG, "  --> file name is empty, bail out");
				}
				file = null;
			} else {
				file = new File(path); 
			}
		}
		return file;
	}
	
	/**
	 * Call this after the camera intent is finished. 
	 * Resizes and rotates the current picture based on pictureMaxSize and EXIF data,
	 * then center-crops it to a square.
	 * @param activityContext used to remember the file that was written.
	 * @param pictureMaxSize the maximum length of a side. 0 means no resize.
	 * @return the resized bitmap, or null
	 */
	public static Bitmap getImageBitmapFromContext(Context activityContext, int pictureMaxSize) {
		
		if( Log.sLogLevel <= Log.DEBUG ) {
			Log.d(TAG, "getImageUriFromIntent");
		}
	
		Bitmap resized = null;
		
		final File fi = getImagePathForContext(activityContext);

		if (fi != null && fi.exists()) {

			// With pictureMaxSize 0 or less nothing is decoded here. The result stays null and no
			// crop is made, so the caller inserts the original file instead, or returns the gallery
			// row made for it before the capture.
			if( pictureMaxSize > 0) {
				resized = resizeRotatePicture(fi.getAbsolutePath(), pictureMaxSize);
			}
			
			if (resized != null) {
				int lWidth = resized.getWidth();
				int lHeight = resized.getHeight();
				
				if (lWidth != lHeight) {
					if (lWidth > lHeight) {
						// Example: 1200x800 gives a start X of 200 and an 800x800 crop from the
						// middle.
						int lCropStartX = (lWidth - lHeight) / 2;
						resized = Bitmap.createBitmap(resized, lCropStartX, 0, lHeight, lHeight);
					} else {
						int lCropStartY = (lHeight - lWidth) / 2;
						resized = Bitmap.createBitmap(resized, 0, lCropStartY, lWidth, lWidth);
					}
				}
			}

		} else {
			if(Log.sLogLevel <= Log.DEBUG) {
				Log.d(TAG, "  --> file does not exist, capture failed, was looking for " + fi);
			}
		}
		
		return resized;
	}
	
	/**
	 * Resizes and rotates a picture as specified in the file's EXIF data.
	 * @param path The file's full path
	 * @param maxDimension The maximum length of a side of the output, in pixels. 0 won't do any resizing.
	 * @return the resulting bitmap, or null on error
	 */
	public static Bitmap resizeRotatePicture(String path, int maxDimension) {
		return resizeRotatePicture(path, maxDimension, maxDimension);
	}
	
	/**
	 * Resizes and rotates a picture as specified in the file's EXIF data.
	 * @param path The file's full path
	 * @param maxWidth The maximum image width, in pixels. 0 won't do any resizing.
	 * @param maxHeight The maximum image height, in pixels. 0 won't do any resizing.
	 * @return the resulting bitmap, or null on error
	 */
	public static Bitmap resizeRotatePicture(String path, int maxWidth, int maxHeight) {
		int rotateBy = 0;
		Bitmap bitmap = null;
		
		try {
			ExifInterface exif = null;
			
			try {
				exif = new ExifInterface(path);
			} catch (IOException e) {
				if(Log.sLogLevel <= Log.WARN) {
					Log.w(TAG, "Unable to read EXIF information out of " + path);
				}
			}
			
			/* Find rotation metadata */
			if (exif != null) {
				try {
					String val = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					// A missing orientation tag gives parseInt(null), which throws
					// NumberFormatException. Orientations other than 90, 180 and 270 leave
					// rotateBy at 0.
					switch (Integer.parseInt(val)) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotateBy = 90; break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotateBy = 180; break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotateBy = 270; break;
					}
				} catch (NumberFormatException e) {
					if(Log.sLogLevel <= Log.WARN) {
						Log.w(TAG, "EXIF orientation attribute is not readable");
					}
				}
			}
			
			/* Decode bounds, then use that information to scale to the right size for output */
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled in; no pixels are allocated.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(path);				
			try {
				BitmapFactory.decodeStream(fis, null, o);
			} finally {
				fis.close();
			}

			int scale = 1;
			int maxNonNegHeight = Math.max(0, maxHeight);
			int maxNonNegWidth = Math.max(0, maxWidth);

			int outputWidth = o.outWidth;
			int outputHeight = o.outHeight;
			
			// Rotation is applied after decoding, so for 90 or 270 degrees the limits are compared
			// against the swapped dimensions.
			if (rotateBy%180 == 90) {
				outputWidth = o.outHeight;
				outputHeight = o.outWidth;
			}

			if (((maxNonNegHeight > 0) && (outputHeight > maxNonNegHeight)) || 
				((maxNonNegWidth > 0) && (outputWidth > maxNonNegWidth))
			) {	
				/* Let's calculate 2^n */
				double s = 0;

				/* Which one gonna dominate? */
				int dominateDimension = outputWidth;
				int dominateMaxLength = maxNonNegWidth;
				
				// Height governs when there is no width limit, or when its ratio is
				// smaller. Otherwise width governs.
				if (maxNonNegWidth == 0 || (maxNonNegHeight > 0 && ((double)maxNonNegHeight / outputHeight < (double)maxNonNegWidth / outputWidth))) {
					dominateDimension = outputHeight;
					dominateMaxLength = maxNonNegHeight;
				}

				/* Calculate scale using SUBSAMPLING */
				s = Math.log((double)dominateMaxLength / dominateDimension) / Math.log(0.5);
				scale = (int)Math.pow(2.0, (int)Math.round(s));
				
			}
			
			if(Log.sLogLevel <= Log.INFO) {
				Log.i(TAG, "Picture scaled to 1/"+scale);
			}
			
			FileInputStream fis2 = null;
				
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Decodes one pixel out of every scale in each direction. With scale 1 the full image
			// is decoded.
			o2.inSampleSize = scale;
			o2.inDither = false;
			o2.inScaled = false;
			
			/* Prefer decoding in 4 byte unscaled format, reducing processing */
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
	
			fis2 = new FileInputStream(path);
			
			try {
				bitmap = BitmapFactory.decodeStream(fis2, null, o2);
			} finally {
				fis2.close();
			}
			
			/* Found Meta Data | Need to rotate */
			if (rotateBy != 0)  {
				if(Log.sLogLevel <= Log.INFO) {
					Log.i(TAG, "Will rotate picture by "+rotateBy+" degrees");
				}
				Matrix mtx = new Matrix();
				mtx.postRotate(rotateBy);
				// The original is recycled only after the rotated copy exists, and callers get the
				// rotated bitmap.
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
				bitmap.recycle();
				bitmap = rotatedBitmap;
			}
			
		} catch (IOException e) {
			if(Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, "An error occurred when resizing/rotating the picture", e);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Crops a bitmap to a square, snipping off either the top/bottom or the left/right side.
	 */
	public static Bitmap centerCropBitmap(Bitmap pInput) {
		    if (pInput == null) return null;
		    // Example: 300x200 starts at x = 150 - 100 = 50 and takes a 200x200 square.
		    return pInput.getWidth() >= pInput.getHeight() ?
		      Bitmap.createBitmap(	pInput, 
		    		  				pInput.getWidth()/2 - pInput.getHeight()/2,
		        					0,
		        					pInput.getHeight(),
		        					pInput.getHeight()
		    		  				) :		    
		      Bitmap.createBitmap(	pInput, 
		    		  				0, 
		    		  				pInput.getHeight()/2 - pInput.getWidth()/2,
		        					pInput.getWidth(),
		        					pInput.getWidth()
		    		  				);
	}
		
	/**
	 * Generates a file in the app data folder available for taking a high resolution photo.
	 * @param context
	 * @return the file, or null if it could not be created
	 */
	private static File getFileForCapture(Context context, int code) {
		if(Log.sLogLevel <= Log.DEBUG) { 
			Log.d(TAG, String.format("getFileForCapture, context=%s, code=%d", context, code));
		}
		File result = null;
		try {
			// Temporary captures are kept in one subfolder of the app data folder.
			File dir = new File(FileStorage.getYahooAppDataFolder(context), "/temp-images");
			if (!dir.exists() && !dir.mkdirs()) {
				if(Log.sLogLevel <= Log.ERROR) {
					Log.e(TAG, "Unable to make directory " + dir.getAbsolutePath());
				}
				result = null;
			} else {
				// Example prefix: "yimg-<context hash>-<code>-". createTempFile appends random
				// digits, and a null suffix becomes ".tmp".
				result = File.createTempFile(String.format("yimg-%d-%d-", context.hashCode(), code), null, dir);
				// Deleted at once, so only the unique name remains and the camera creates the file
				// itself.
				result.delete();
				if(Log.sLogLevel <= Log.DEBUG) { 
					Log.d(TAG, "  --> create file " + result.getAbsolutePath());
				}
			}
		} catch (IOException e) {
			if(Log.sLogLevel <= Log.ERROR) { 
				Log.e(TAG, e);
			}
		}
		
		return result;
	}
	
	private static boolean hasImageCaptureBug() {
		// devices known for an image capture bug; the check itself is disabled
		
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		
		return false;
	}
}
