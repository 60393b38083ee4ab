/*
 * Writes a three-byte file in a folder on external storage. It has a plain Activity start
 * FileExplorerActivity for SELECT_FILE, then builds the explorer from the exact intent Robolectric
 * recorded. It clicks the folder's row and then the file's row, found by name with rowOf, and
 * checks the shown path and the result intent's name, size, absolute path and file URI.
 */
package com.yahoo.mobile.client.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.share.storage.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    /** The caller starts it for a result; a folder opens on its row and a file's row returns that file. */
    @Test
    public void browsesIntoAFolderAndReturnsThePickedFile() throws Exception {
        // Storage is marked mounted before anything is written to
        // FileStorage.EXTERNAL_STORAGE_DIRECTORY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(FileStorage.EXTERNAL_STORAGE_DIRECTORY, "photos");
        folder.mkdirs();
        File file = new File(folder, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes, so the SELECTED_FILE_SIZE extra checked below must be 3.
            out.write(new byte[] {1, 2, 3});
        }

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, FileExplorerActivity.class), FileExplorerActivity.SELECT_FILE);
        // Robolectric only records the request, so the explorer is built from that recorded intent
        // to run with what the caller sent.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, started).setup().get();

        ListView list = (ListView) explorer.findViewById(R.id.fList);
        // Folders are listed with a trailing slash, so "photos/" is the folder's row, while files
        // such as "a.jpg" appear bare.
        shadowOf(list).performItemClick(rowOf(list, "photos/"));
        // After entering a folder, the path view shows the folder's full path ending in a slash.
        assertEquals(folder.getPath() + "/", ((TextView) explorer.findViewById(R.id.fPath)).getText().toString());
        shadowOf(list).performItemClick(rowOf(list, "a.jpg"));

        ShadowActivity shadow = shadowOf(explorer);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("a.jpg", shadow.getResultIntent().getStringExtra(FileExplorerActivity.SELECTED_FILE_NAME));
        assertEquals(3L, shadow.getResultIntent().getLongExtra(FileExplorerActivity.SELECTED_FILE_SIZE, 0));
        assertEquals(file.getAbsolutePath(), shadow.getResultIntent().getStringExtra(FileExplorerActivity.SELECTED_FILE_ABSOLUTE_PATH));
        // The result's data is the file scheme followed by the absolute path.
        assertEquals("file://" + file.getAbsolutePath(), shadow.getResultIntent().getData().toString());
    }

    /**
     * Compares each adapter item with equals, so the items must be the plain row strings; the
     * first match wins. A missing name fails the test with an AssertionError instead of clicking a
     * bad position.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
