package com.yahoo.mobile.client.share.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.camera.R;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * Dialog for letting user select a photo operation (i.e., take new one or
 * choose from gallery).  Use the static "show" method.
 *
 */
public class PhotoOperationDialog {

   
    private static final String TAG = "PhotoOperationDialog";

    
    /** Choose a photo from the photo gallery. */
    public static final int OPERATION_CHOOSE_PHOTO = 100;
    
    /** Take a new photo using the camera. */
    public static final int OPERATION_TAKE_PHOTO   = 101;
    
    /** Take a new video using the camera. */
    public static final int OPERATION_TAKE_VIDEO   = 102;
    
    /** Array of supported photo operations. */
    private static Integer[] OPERATIONS = null;
    
    /**
     * Shows the PhotoOperation dialog using the given Activity.
     * @param caller Caller activity.
     */
    public static void show(final Activity caller) {
        // Only create supported operations list once
        // Check if device has a camera
        if (OPERATIONS == null)
        {
            // OPERATIONS is static, so the camera check runs only on the first call, using that
            // caller's PackageManager. Every later dialog in the process reuses the same list.
            final PackageManager pm = caller.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                OPERATIONS = new Integer[] {
                    OPERATION_CHOOSE_PHOTO, OPERATION_TAKE_PHOTO, OPERATION_TAKE_VIDEO
                };
            } else {
                OPERATIONS = new Integer[] {
                    OPERATION_CHOOSE_PHOTO
                };
            }
        }
        
        // Create list adapter to show operations
        final ArrayAdapter<Integer> newAdapter =
            new ArrayAdapter<Integer>(caller, R.layout.photo_operations_list_entry,
                                      OPERATIONS)
        {
            // Both arrays are indexed by list position, not by operation constant. They line up
            // only because OPERATIONS lists the operations in this same order, and the no-camera
            // list keeps just the first entry. Reordering OPERATIONS would give rows the wrong
            // text and icon.
            final int[] buttonStringIds = new int[] {
                    R.string.photo_operation_choose_photo_text,
                    R.string.photo_operation_take_photo_text,
                    R.string.photo_operation_take_video_text
                };

            final int[] imageIds = new int[] {
                    R.drawable.icn_dialog_glyph_media_60x60,
                    R.drawable.glyph_camera_default,
                    R.drawable.icn_dialog_glyph_webcam_60x60
                };
                
            @Override
            public View getView(final int position,
                                final View convertView,
                                final ViewGroup parent) {
                final TextView tv =
                    (TextView)super.getView(position, convertView, parent);

                tv.setText(caller.getResources()
                           .getString(buttonStringIds[position]));
                tv.setCompoundDrawablesWithIntrinsicBounds(imageIds[position], 0, 0, 0);
                                           
                return tv;
            }

            // The operation constant is returned as the item id, so onItemClick receives it as its
            // id argument and can switch on it directly.
            @Override
            public long getItemId(final int position) {
                // Just use operation constants as item ID
                return OPERATIONS[position];
            }
            
            @Override
            public boolean isEnabled(final int position) {
                // Non-separator buttons are the operation constants
                // and are always enabled.  If that
                // changes, we'll need to update this code.
                
                boolean result;
                
                // Every id here is 100 to 102, so the cast to int loses nothing.
                switch ((int)getItemId(position)) {
                    case OPERATION_CHOOSE_PHOTO:
                    case OPERATION_TAKE_PHOTO:
                    case OPERATION_TAKE_VIDEO:
                        result = true;
                        break;
                        
                    default:
                        result = false;
                        break;
                }
                
                return result;
            }
        };
        
        // Create dialog
        final LayoutInflater inf = (LayoutInflater)caller.getSystemService(
            Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inf.inflate(R.layout.photo_operations_dialog_view, null);
        
        final AlertDialog dialog = new AlertDialog.Builder(caller)
            .setCancelable(true)
            .setView(view)
            .create();
        
        // Set up operations list
        final ListView lv = (ListView)view.findViewById(R.id.itemList);
        lv.setAdapter(newAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View itemView,
                                    final int pos,
                                    final long id) {
                // Do based on item ID and then dismiss dialog after
                switch((int)id) {
                    case OPERATION_CHOOSE_PHOTO:
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "  --> choose photo from gallery");
                        }
                        // The operation constant doubles as the request code, so the requestCode
                        // the caller receives with the result can be passed straight to
                        // finishOperation.
                        caller.startActivityForResult(
                            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            PhotoOperationDialog.OPERATION_CHOOSE_PHOTO);
                        break;
                        
                    case OPERATION_TAKE_PHOTO:
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "  --> take new photo");
                        }
                        CameraHelper.takePicture(caller,
                                                 PhotoOperationDialog.OPERATION_TAKE_PHOTO);
                        break;

                    case OPERATION_TAKE_VIDEO:
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "  --> take new video");
                        }
                        CameraHelper.takeVideo(caller,
                                                PhotoOperationDialog.OPERATION_TAKE_VIDEO);
                        break;
                    }
            
                // The dialog is dismissed after every click, including an id that matches no case.
                dialog.dismiss();
            }
        });
        
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "Showing photo operation dialog");
        }
        
        // Show it
        dialog.show();
    }
    
    /**
     * Gets the intent data returned by a photo operation.
     * 
     * @param context Context to obtian the content resolver from.
     * @param data Intent data to extract the URI from.
     * @param request The photo operation request code.
     * @return null if operation was cancelled or failed.
     */
    public static Uri finishOperation(final Context context,
                                      final Intent data,
                                      final int request) {
        /**
         * Default return_ is null, and it's up to the subcase to return something else.
         */
        Uri return_ = null;
        
        // data must be non-null for the choose-photo and take-video cases, which call getData on
        // it. Any request code other than the three constants returns null.
        switch (request) {
            case OPERATION_CHOOSE_PHOTO:
                return_ = data.getData();
                break;
                
            case OPERATION_TAKE_PHOTO:
                return_ = CameraHelper.getImageUriFromIntent(context, data);
                break;

            case OPERATION_TAKE_VIDEO:
                return_ = data.getData();
                break;
            default:
                break;
        }
        
        return return_;
    }
}
