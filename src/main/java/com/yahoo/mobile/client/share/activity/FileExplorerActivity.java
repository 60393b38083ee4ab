/*
 * Lets the user browse external storage and return one readable file to the caller through
 * setResult. initializeLayout picks the starting directory, either the storage root or a path
 * passed in the intent, and showDirectory fills two parallel lists: display names, where
 * directories end with a separator, and full paths, with the same index for the same entry.
 * onItemClick opens a directory or finishes with the file's name, size, path and file Uri.
 * mNavigationPath is a stack of directories that onBackPressed pops until the storage root is
 * reached, and a touch outside the window closes the activity.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.customviews.R;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.storage.FileStorage;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerActivity extends Activity implements AdapterView.OnItemClickListener {
    // Public constants
    public static final String SELECTED_FILE_NAME = "selected_file_name";
    public static final String SELECTED_FILE_SIZE = "selected_file_size";
    public static final String SELECTED_FILE_ABSOLUTE_PATH = "selected_file_absolute_path";
    public static final String SELECTED_FILE_URI = "selected_file_uri";
    public static final int SELECT_FILE = 1;
    // Private constants
    private static final String SELECTED_DIRECTORY_PATH = "selected_directory_path";
    // Private variables
    private List<String> mDirectoryItemList = null;
    /**
     * Full paths in the same order as mDirectoryItemList, so a list position leads to the clicked
     * entry's path.
     */
    private List<String> mItemPathList = null;
    private String mSelectedDirectoryPath = null;
    private ListView mListView = null;
    private TextView mPathView = null;
    /**
     * Directory currently listed, always ending with a separator once showDirectory succeeds.
     */
    private String mCurrentPath = null;
    private String mPreviousPath = null;
    /**
     * Storage root with a trailing separator; pressing back there, or an empty root, ends the
     * activity.
     */
    private String mStorageRootPath = null;
    /**
     * Stack of directories to return to on back; it starts with the initial directory.
     */
    private ArrayList<String> mNavigationPath = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer_view);

        initializeLayout();
    }

    private void initializeLayout() {
        File externalStorageDirectory = FileStorage.EXTERNAL_STORAGE_DIRECTORY;
        String externalStorageState = Environment.getExternalStorageState();
        // Storage is used when it is mounted, or mounted read-only with a non-empty path;
        // otherwise a toast is shown and the activity finishes.
        if(externalStorageDirectory != null &&
                (Environment.MEDIA_MOUNTED.equals(externalStorageState)
                        || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState) && !Util.isEmpty(externalStorageDirectory.getAbsolutePath())))) {
            mSelectedDirectoryPath = externalStorageDirectory.getAbsolutePath();
            // A trailing separator matters because onBackPressed and showDirectory compare paths
            // against the storage root.
            if(!mSelectedDirectoryPath.endsWith(File.separator)) {
                mSelectedDirectoryPath = mSelectedDirectoryPath + File.separator;
            }
            mStorageRootPath = mSelectedDirectoryPath;
            if(Log.sLogLevel <= Log.DEBUG) {
                Log.d("FileExplorerActivity",mSelectedDirectoryPath);
            }

            // A path passed in the intent replaces the starting directory and is normalised with a
            // trailing separator.
            if(getIntent().hasExtra(SELECTED_DIRECTORY_PATH)){
                // Overrides the storage root as the starting point, but mStorageRootPath stays the
                // real root for the back and empty-folder checks.
                mSelectedDirectoryPath = getIntent().getStringExtra(SELECTED_DIRECTORY_PATH);
                if(!mSelectedDirectoryPath.endsWith(File.separator)) {
                    mSelectedDirectoryPath = mSelectedDirectoryPath + File.separator;
                }
            }

            mListView = (ListView) findViewById(R.id.fList);
            mPathView = (TextView) findViewById(R.id.fPath);
            mCurrentPath = mSelectedDirectoryPath;
            // Pushing the start directory makes the first back press from a subfolder return here.
            mNavigationPath.add(mCurrentPath);

            showDirectory(mSelectedDirectoryPath, true);
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.no_external_storage_directory, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The parameter shadows the field of the same name. The lists, mCurrentPath and the stack
     * change only when at least one visible entry exists, so an empty or unreadable folder keeps
     * the previous listing on screen.
     */
    private void showDirectory(String mSelectedDirectoryPath, boolean forward) {
        File fileItem = new File(mSelectedDirectoryPath);
        // listFiles returns null for a path that is not a directory or cannot be read, which is
        // handled as empty.
        File[] files = (fileItem == null ? null : fileItem.listFiles());

        boolean showedContents = false;
        if(files != null && files.length > 0) {
            for(int i = 0; i < files.length; i++) {
                File file = files[i];
                if(!file.isHidden()){
                    // The lists are created on the first visible entry, so a folder holding only
                    // hidden files counts as empty.
                    if(!showedContents) {
                        showedContents = true;
                        mDirectoryItemList = new ArrayList<String>();
                        mItemPathList = new ArrayList<String>();
                    }

                    mItemPathList.add(file.getPath());
                    if(file.isDirectory()){
                        mDirectoryItemList.add(file.getName() + File.separator);
                    } else{
                        mDirectoryItemList.add(file.getName());
                    }
                }
            }

            if(showedContents) {
                mPreviousPath = mCurrentPath;
                mCurrentPath = mSelectedDirectoryPath;

                // When moving forward, the directory being left is pushed unless it is already on
                // the stack. Example: root /sdcard/ opens /sdcard/DCIM, and /sdcard/ is already
                // present, so the stack stays [/sdcard/]. Opening Camera then pushes
                // /sdcard/DCIM/, giving [/sdcard/, /sdcard/DCIM/].
                if(forward && !mNavigationPath.contains(mPreviousPath)) {
                    mNavigationPath.add(mPreviousPath);
                }

                // Item paths from getPath have no trailing separator; adding one lets mCurrentPath
                // match mStorageRootPath in onBackPressed.
                if(!mCurrentPath.endsWith(File.separator)) {
                    mCurrentPath = mCurrentPath + File.separator;
                }

                mPathView.setText(mCurrentPath);

                DirectoryListAdapter directoryListAdapter = new DirectoryListAdapter(getApplicationContext(), mDirectoryItemList);
                mListView.setAdapter(directoryListAdapter);
                mListView.setOnItemClickListener(this);
            }
        }

        if(!showedContents) {
            // An empty storage root leaves nothing to browse, so the activity closes; an empty
            // subfolder only shows a toast.
            if(mSelectedDirectoryPath.equals(mStorageRootPath)){
                Toast.makeText(getApplicationContext(), R.string.no_files_in_sdcard, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_files_in_folder, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position,
                            long id) {

        // Position indexes mItemPathList, which runs parallel to the names the adapter shows.
        String path = mItemPathList.get(position);
        File fileItem = new File(path);
        if(fileItem.isDirectory()) {
            if(fileItem.canRead()){
                showDirectory(path, true);
            } else{
                Toast.makeText(getApplicationContext(), R.string.read_access_denied_folder, Toast.LENGTH_SHORT).show();
            }
        } else if(fileItem.isFile()) {
            if(fileItem.canRead()) {
                Uri uri = Uri.fromFile(fileItem);

                // The long from length() is boxed to match the Long parameter.
                closeFileBrowserActivity(fileItem.getName(), fileItem.length(), fileItem.getAbsolutePath(), uri);
            } else{
                Toast.makeText(getApplicationContext(), R.string.read_access_denied_file, Toast.LENGTH_SHORT).show();
            }

        } else{
            Toast.makeText(getApplicationContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeFileBrowserActivity(String fileName, Long fileSize, String filePath, Uri fileUri) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_FILE_NAME, fileName);
        intent.putExtra(SELECTED_FILE_SIZE, fileSize);
        intent.putExtra(SELECTED_FILE_ABSOLUTE_PATH, filePath);
        // The Uri goes back as the intent's data rather than as an extra.
        intent.setData(fileUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Example: with stack [/sdcard/, /sdcard/DCIM/] and /sdcard/DCIM/Camera/ shown, back pops
        // /sdcard/DCIM/ and lists it with forward false, so it is not pushed again.
        if(mCurrentPath.equals(mStorageRootPath) || mNavigationPath.isEmpty()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
        else {
            int lastLocation = mNavigationPath.size() - 1;
            mPreviousPath = mNavigationPath.get(lastLocation);
            mNavigationPath.remove(lastLocation);
            showDirectory(mPreviousPath, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window's bounds closes the activity without setting a result.
        boolean retValue = false;
        if(isOutOfBounds(event)) {
            finish();
            retValue = true;
        }
        else {
            retValue = super.onTouchEvent(event);
        }

        return retValue;
    }

    @SuppressWarnings("deprecation")
    private boolean isOutOfBounds(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // The window touch slop lets touches slightly past the edge still count as inside.
        final int slop = ViewConfiguration.get(getApplicationContext()).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();

        // Event coordinates are relative to the window, so anything below zero or past the decor
        // view's size, beyond the slop, lies outside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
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

    /**
     * Shows each name with a folder icon when it ends with the separator and a file icon
     * otherwise.
     */
    private static class DirectoryListAdapter extends BaseAdapter {
        private List<String> mDirectoryList;
        private LayoutInflater mInflater;

        public DirectoryListAdapter(Context context, List<String> directoryList) {
            this.mDirectoryList = directoryList;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDirectoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDirectoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                // Recycles convertView when the list supplies one and inflates a new row only
                // otherwise.
                view = mInflater.inflate(R.layout.file_explorer_view_item, null);
            }

            String directoryPath = mDirectoryList.get(position);
            TextView fTextView = (TextView)view.findViewById(R.id.fName);
            fTextView.setText(directoryPath);

            if(directoryPath.endsWith(File.separator)) {
                ((ImageView)view.findViewById(R.id.fIcon)).setImageResource(R.drawable.main_folder);
            }
            else {
                ((ImageView)view.findViewById(R.id.fIcon)).setImageResource(R.drawable.main_drafts);
            }

            return view;
        }
    }
}
