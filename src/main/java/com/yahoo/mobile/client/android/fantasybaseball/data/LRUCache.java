/*
 * A size-bounded map that evicts the least recently used entry, built on an access-ordered
 * LinkedHashMap whose removeEldestEntry drops the eldest entry once the size exceeds the limit.
 * Every method synchronizes on the cache instance, and the view methods return detached copies.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LRUCache<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private static final float LOAD_FACTOR = 0.75f;
    private boolean DO_NOT_OBFUSCATE;
    private int m_cacheSize;
    private LinkedHashMap<K, V> m_dataMap;
    
    public LRUCache(int cacheSize) {
        m_cacheSize = cacheSize;
        // Sized so that cacheSize entries stay under the load factor and never force a rehash: a
        // size of 10 gives ceil(13.33) + 1 = 15.
        int hashTableCapacity = (int)Math.ceil(cacheSize / LOAD_FACTOR) + 1; 
        
        // The true argument orders entries by access, so a get, not only a put, marks an entry as
        // recent.
        m_dataMap = new LinkedHashMap<K, V> (hashTableCapacity, LOAD_FACTOR, true) {
            
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry (Map.Entry<K, V> eldest) {
                // Checked after each insert: with a limit of 3, a fourth distinct key removes the
                // entry read or written longest ago. With a limit of 0, every entry is removed as
                // soon as it is put.
                return size() > m_cacheSize; 
             }
            
        };
    }
    
    public synchronized V get(K key) {
        return m_dataMap.get(key);
    }
    
    public synchronized void put(K key, V value) {
        m_dataMap.put(key, value);
    }
    
    public synchronized void remove(K key) {
        m_dataMap.remove(key);
    }
    
    /**
     * Copies into a HashSet, so callers may remove from the cache while iterating the copy;
     * recency order is lost.
     */
    public synchronized Set<K> getKeySet() {
        Set<K> retSet = new HashSet<K>();
        retSet.addAll(m_dataMap.keySet());
        return retSet;
    }
    
    public synchronized Set<V> getValues() {
        Set<V> retSet = new HashSet<V>();
        retSet.addAll(m_dataMap.values());
        return retSet;
    }
    
    public synchronized Map<K, V> getMap() {
        Map<K, V> retMap = new HashMap<K, V>();
        retMap.putAll(m_dataMap);
        return retMap;
    }
    
    public synchronized void clear() {
        m_dataMap.clear();
    }
}
