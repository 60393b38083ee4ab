/*
 * Runs PhotoOperationDialog against a plain Activity that reports a camera. The take-photo test
 * picks row 1 and finds the camera intent with its output file. It writes a real JPEG there
 * itself, then calls finishOperation from a second Activity instance. It expects a gallery URI
 * whose image decodes at the written width, with the temporary file gone. The choose-photo test
 * picks row 0 and checks that the picker opens on the external images URI.
 */
package com.yahoo.mobile.client.share.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoOperationDialogTest {

    /** "Take photo" starts the camera on a file; once it has written there, finishOperation gives the gallery's uri, also to a recreated caller. */
    @Test
    public void takePhotoRunsTheCameraAndPutsThePictureInTheGallery() throws Exception {
        // Storage is marked mounted so the camera's output file can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With the camera feature reported, the dialog lists three operations, with take photo at
        // row 1.
        shadowOf(caller.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        PhotoOperationDialog.show(caller);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.itemList);
        assertEquals(3, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals(caller.getString(R.string.photo_operation_take_photo_text), row.getText().toString());
        shadowOf(list).performItemClick(1);
        // Choosing an operation also dismisses the dialog.
        assertFalse(dialog.isShowing());

        ShadowActivity.IntentForResult camera = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(PhotoOperationDialog.OPERATION_TAKE_PHOTO, camera.requestCode);
        // The file the camera intent was told to write to is where the test writes its picture.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // 40×30 pixels, so the decoded gallery image is expected to be 40 wide.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // the phone was turned while the camera ran, so a new instance of the caller gets the result
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // A different Activity instance and null data are passed, so the pending file cannot be
        // tied to the first caller.
        Uri picture = PhotoOperationDialog.finishOperation(recreated, null, camera.requestCode);

        // The inserted row's URI is EXTERNAL_CONTENT_URI followed by a numeric id; stripping the
        // id leaves the base to compare.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), picture.toString().replaceAll("/\\d+$", ""));
        // The caller's resolver is the application's resolver, so it reads the image that was
        // inserted through the other instance.
        try (InputStream in = caller.getContentResolver().openInputStream(picture)) {
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
        // Once the picture is in the gallery, the temporary camera file is deleted.
        assertFalse(shot.exists());
    }

    /** "Choose photo" opens the picker on the gallery's photos in shared storage. */
    @Test
    public void choosePhotoPicksFromTheGallery() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(caller.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true); // the operations list is made once

        PhotoOperationDialog.show(caller);
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.itemList);
        // Row 0 is choose photo.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(caller.getString(R.string.photo_operation_choose_photo_text), row.getText().toString());
        shadowOf(list).performItemClick(0);

        ShadowActivity.IntentForResult picker = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PhotoOperationDialog.OPERATION_CHOOSE_PHOTO, picker.requestCode);
        // The picker is pointed at the external images collection, not at a file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
    }
}
