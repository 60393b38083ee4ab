package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.os.AsyncTask;

import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

/**
 * An AsyncTask for saving the provided in memory store to the db.
 * 
 */
public class SaveMemoryStoreTask extends AsyncTask<Void, Void, Void> {
    /**
     * A null store makes the task do nothing; the save runs on the AsyncTask background thread,
     * off the UI thread.
     */
    private MemoryStore mMemoryStore;

    /**
     * Constructor for SaveMemoryStoreTask.
     * 
     * @param memoryStore The MemoryStore instance that should be persisted.
     */
    public SaveMemoryStoreTask(MemoryStore memoryStore) {
        mMemoryStore = memoryStore;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Void doInBackground(Void... params) {
        // Save the MemoryStore instance to the db
        if (mMemoryStore != null) {
            Logger.debug("Saving MemoryStore instance to db.");
            mMemoryStore.saveToDb(YahooFantasyBaseballApp.getInstance());
            Logger.debug("Finished saving MemoryStore instance to db.");
        }
        return null;
    }
}
