package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.YAdLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <code>YEventDataFileAccessLayer</code>, a singleton class whose single instance<br/>
 * is responsible for control the Data Access Layer which deal with the serialization/de-serialization<br/>
 * of Events record information on the file system.<br/>
 */
public class YEventDataFileAccessLayer implements YEventDataAccessLayer {
	
	/**
	 * A field 'mInstance' holding instance of the YEventDataFileAccessLayer class. 
	 */
	private static YEventDataFileAccessLayer mInstance = null;
	
	/**
	 * The File name with which the data is dumped
	 */
	private final String mEventsDataFileName = "YEventsData.dat";
	
	/**
	 * Set while the events are being loaded, so that clearData does not delete the file meanwhile
	 */
	private volatile boolean mIsEventsGettingLoaded = false;
	
	/**
	 * Application Context 
	 */	
	private Context mApplicationContext = null;
	
	/**
	 * Protected constructor to disallow anyone creating an 
	 * instance of this class other than itself i.e. singleton.
	 */
	protected YEventDataFileAccessLayer() {
		
	}
	
	/**
	 * Returns an instance of {@link YEventDataFileAccessLayer}
	 * @return mInstance
	 */
	public static YEventDataFileAccessLayer getInstance() {

		// Locking on the class lets only the first caller create the instance.
		synchronized (YEventDataFileAccessLayer.class) {
			if (mInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of YEventsDataFileAccessLayer is available...Let's create one...", LogSensitivity.YAHOO_SENSITIVE);
				mInstance = new YEventDataFileAccessLayer();
				YAdLog.i("yadsdk_log", "YEventsDataFileAccessLayer has been created & initialized...", LogSensitivity.YAHOO_SENSITIVE);
			}
		}

		return mInstance;
	}
	
	/**
     * API to append the data to the file.
     * This method opens the file in append mode and dumps the events data into it.
     *
     * @param context {@link Context} used to access the file.
     * @param eventDataList Events to be dumped on the file.
     */
    @SuppressWarnings("resource")
	@Override
	public synchronized void appendData(Context context, Queue<YEventData> eventDataList) {
    	
    	if (!checkAndSetContext(context)) {
    		return;
    	}
    	
    	try
		{
    		// A null or empty queue opens no file, so an absent file stays absent.
    		if(eventDataList == null)
    		{
    			YAdLog.v("yadsdk_log", "No events to save. Skipping the file creation!", LogSensitivity.YAHOO_SENSITIVE);
    		}
    		else if(eventDataList.size()	<=	0)
    		{
    			YAdLog.v("yadsdk_log", "No events to save. Skipping the file creation!", LogSensitivity.YAHOO_SENSITIVE);
    		}
	    	else
	    	{
		    	// Open the ObjectOutputStream to call writeObject. A file that already holds events
		    	// has its stream header, so the appended part writes a reset in place of a second one
		    	// and the whole file reads as one stream.
		    	boolean isFileStarted = mApplicationContext.getFileStreamPath(mEventsDataFileName).length() > 0;
				FileOutputStream fstream = mApplicationContext.openFileOutput(mEventsDataFileName, Context.MODE_APPEND);
				ObjectOutputStream ostream = isFileStarted ? new ObjectOutputStream(fstream) {
					@Override
					protected void writeStreamHeader() throws IOException {
						reset();
					}
				} : new ObjectOutputStream(fstream);
		    	
		        // Dump the data
				for(YEventData eventData : eventDataList)
				{
					YAdLog.v("yadsdk_log", "Dumping serialized event data: " + eventData.toString(), LogSensitivity.YAHOO_SENSITIVE);
					ostream.writeObject(eventData);
				}
				
				// Flush and close the streams
				ostream.close();
				// Closing the object stream already closes this file stream.
				fstream.close();
	    	}
		}
		catch(FileNotFoundException ex)
		{
			// Here - File access error. Abort
			YAdLog.w("yadsdk_log", "File " + mEventsDataFileName + " not found. Exiting Gracefully...", LogSensitivity.YAHOO_SENSITIVE, ex);	
		}
		catch(IOException ex)
		{
			// Here, an exception occurred while writing the file
			YAdLog.w("yadsdk_log", "An IO error occurred while dumping the data. Exiting Gracefully...", LogSensitivity.YAHOO_SENSITIVE, ex);
		}
		catch(Exception ex)
		{
			// Here - unknown exception occurred while writing the file
			YAdLog.w("yadsdk_log", "Some unknown error while dumping the data. Exiting Gracefully...", LogSensitivity.YAHOO_SENSITIVE, ex);
		}
    }

	@Override
	public synchronized void extractData(Context context, YEventManager.EventLoadedCallback handler) {
		
		// With a null context the handler is never called.
		if(!checkAndSetContext(context))
		{
			return;
		}
		
		// Loading runs on its own thread, and the lock is released as soon as it starts, so the
		// handler is called later on that thread. It receives null when the file is missing or
		// cannot be read.
		Thread eventsThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.onEventLoaded(extractAndLoadEvents());
			}
		}, "EventExtractionThread");
		
		eventsThread.start();
	}

	@Override
	public void clearData(Context context) {
		if(!checkAndSetContext(context))
		{
			return;
		}
		
		// A load in progress makes this call do nothing rather than wait; the loading thread
		// deletes the file itself once it has read it.
		if(!mIsEventsGettingLoaded)
		{
			deleteEventsFile();
		}
	}

	/** This is the method to read the dumped result from file.
     * If reading fails the method returns null. It deletes the file after reading the data.
     * It holds the lock that appendData takes, so no events are appended to the file between
     * the read and the delete.
     *
     * @return {@link Queue<YEventData>} data read from the file
     */
	protected synchronized Queue<YEventData> extractAndLoadEvents() {
		
		FileInputStream fstream;
		ObjectInputStream istream;
		Queue<YEventData> eventDataQueue = null;
		try
		{
			// The flag is set before the file is opened, so clearData cannot delete it mid-read.
			// Every exit path below clears it again.
			mIsEventsGettingLoaded = true;
			fstream = mApplicationContext.openFileInput(mEventsDataFileName);
			istream = new ObjectInputStream(fstream);
			
			YAdLog.v("yadsdk_log", "Started Extracting the data...", LogSensitivity.YAHOO_SENSITIVE);
			YEventData oEvent = null;
			eventDataQueue = new LinkedList<YEventData>();
			// readObject returns null only for a null that was written, so this loop normally ends
			// by throwing EOFException at the end of the file, and the EOFException handler below
			// is the usual way events get returned.
			while((oEvent = (YEventData) istream.readObject()) != null)
			{
				eventDataQueue.add(oEvent);
			}
			
			istream.close();
			fstream.close();
		}
		catch(FileNotFoundException ex)
		{
			// Here - File access error. Abort
			YAdLog.i("yadsdk_log", "File " + this.mEventsDataFileName + " does not exist!", LogSensitivity.YAHOO_SENSITIVE, ex);
			// Nothing is deleted here because no file exists.
			mIsEventsGettingLoaded = false;
			return null;
		}
		catch(EOFException ex)
		{
			// Here, we will be hitting an EOFException while reading the object stream.
			// This means - all the data has been read from the file. So we can safely
			// return all the data that we have processed back to the method
			deleteEventsFile();
			mIsEventsGettingLoaded = false;
			YAdLog.v("yadsdk_log", "Loaded and returning the data", LogSensitivity.YAHOO_SENSITIVE, ex);
			return eventDataQueue;
		}
		catch(IOException ex)
		{
			// Here, an exception occurred while reading the file. This is an IO error
			YAdLog.i("yadsdk_log", "File " + this.mEventsDataFileName + " can't be read because of IOException!", LogSensitivity.YAHOO_SENSITIVE, ex);
			mIsEventsGettingLoaded = false;
			// Unreadable data is discarded, not kept for a later attempt.
			deleteEventsFile();
			return null;
		}
		catch(Exception ex)
		{
			// Here - unknown exception occurred while reading the file
			YAdLog.i("yadsdk_log", "File " + this.mEventsDataFileName + " can't be read because of some unknown error!", LogSensitivity.YAHOO_SENSITIVE, ex);
			mIsEventsGettingLoaded = false;
			deleteEventsFile();
			return null;
		}
		
		// Reached only when the stream yields a null object before its end.
		deleteEventsFile();
		mIsEventsGettingLoaded = false;
		YAdLog.v("yadsdk_log", "Loaded and returning the data", LogSensitivity.YAHOO_SENSITIVE);
		return eventDataQueue;
	}
	
	/**
     * Method responsible for deleting the file
     */
    protected void deleteEventsFile() {
        try
        {
            // The name is resolved inside the application's private files directory, the same
            // place openFileOutput writes.
            File filePath = this.mApplicationContext.getFileStreamPath(this.mEventsDataFileName);

            // Check that the file exists
            if (filePath != null && filePath.exists())
            {
                // Delete the file
                if(mApplicationContext.deleteFile(this.mEventsDataFileName))
                {
                    // Here the file was successfully deleted
                    YAdLog.v("yadsdk_log", "Successfully read and deleted event data file " + this.mEventsDataFileName, LogSensitivity.YAHOO_SENSITIVE);
                }
                else
                {
                    // Here the file could not be deleted
                    YAdLog.w("yadsdk_log", "Error in deleting the events file " + this.mEventsDataFileName, LogSensitivity.YAHOO_SENSITIVE);
                }
            }
            else
            {
                YAdLog.v("yadsdk_log", "YEventDataFileAccessLayer: The events file does not exist. Not deleting...", LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        catch (Exception e)
        {
        	YAdLog.w("yadsdk_log", "Exception while deleting the events file " + this.mEventsDataFileName, LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * API to check the Context State.
     * This method checks whether the passed context is not <code>null</code> and sets it to <code>mApplicationContext</code> 
     * @param context {@link Context}
     * @return boolean
     */
    protected boolean checkAndSetContext(Context context) {
    	if (context == null) {
    		YAdLog.e("yadsdk_log", "The passed context is null. Can't proceed with dumping events to a file!", LogSensitivity.YAHOO_SENSITIVE);
    		return false;
    	}
    	else {
            // The most recent non-null context replaces the stored one and is used by every later
            // file operation, including a load already running.
            if (mApplicationContext == null || mApplicationContext != context) {
                mApplicationContext = context;
            }
    		return true;
    	}
    }
}
