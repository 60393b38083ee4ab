/*
 * Keeps a message board's thread count in the BaseData field store and the parsed thread objects
 * in a separate in-memory list. The count is read through the single entry of s_dataFields.
 * Threads arrive one at a time through addThread and are read back as that same list from
 * getThreadList.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class XmlMsgBoardData extends BaseData implements Serializable {
    
    /** number of threads */
    public static final String FF_FANTASY_NUM_THREAD = "num_threads";
    
    private static final long serialVersionUID = 1L;
    private static LinkedHashMap<String, Integer>   s_dataFields = new LinkedHashMap<String, Integer>(8);
    
    /**
     * Marked transient, so Java serialization leaves the threads out and writes only what the
     * object stores elsewhere.
     */
    private transient ArrayList<XmlMsgBoardThreadData> m_threadList = new ArrayList<XmlMsgBoardThreadData>();
    
    private boolean DO_NOT_OBFUSCATE;    
    
    // Field type 1 = integer
    static {
        s_dataFields.put(FF_FANTASY_NUM_THREAD,      1);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#getContentType()
     */
    @Override
    public String getContentType() {
        return BaseData.CONTENT_TYPE_MESSAGE_BOARD_DATA;
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#getDataFieldDef()
     */
    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef() {
        return s_dataFields;
    }
    
    public int getNumThread() {
    	// Unboxes the stored Integer directly, so the count must have been stored before this is
    	// called.
    	return (Integer)get(FF_FANTASY_NUM_THREAD);
    }
    
    
    public ArrayList<XmlMsgBoardThreadData> getThreadList() {
        // Returns the live list rather than a copy, so changes the caller makes show up in this
        // object.
        return m_threadList;
    }
    
    public void addThread(XmlMsgBoardThreadData threadData) {
        m_threadList.add(threadData);
    }
    
    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("Blog data: ");
        builder.append(super.toString());
        return builder.toString();
    }
}
