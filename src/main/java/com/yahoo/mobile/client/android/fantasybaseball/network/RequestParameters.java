/*
 * Collects request parameters in a key-sorted TreeMap, turning ints into decimal text. A repeated
 * key replaces the earlier value, and getSortedParaMap() returns the live map, not a copy.
 */
package com.yahoo.mobile.client.android.fantasybaseball.network;

import java.util.SortedMap;
import java.util.TreeMap;

public class RequestParameters {
    private SortedMap<String, String> mParaMap = new TreeMap<>();
    
    public void addPara(String key, String vlaue) {
        this.mParaMap.put(key, vlaue);
    }
    
    public void addPara(String key, int vlaue) {
        String ts = String.valueOf(vlaue);
        this.mParaMap.put(key, ts);
    }
    
    public String getPara(String key) {
        return this.mParaMap.get(key);
    }
    
    public SortedMap<String, String> getSortedParaMap() {
        return this.mParaMap;
    }
}
