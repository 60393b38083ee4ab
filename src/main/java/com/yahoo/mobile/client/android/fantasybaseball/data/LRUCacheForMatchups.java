/*
 * Caches weekly matchup data by string key and can drop every entry except those for one week,
 * relying on keys that end with "@:" followed by the week number.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueWeekMatchups;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.io.Serializable;
import java.util.Set;

public class LRUCacheForMatchups extends LRUCache<String, XmlLeagueWeekMatchups> implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean DO_NOT_OBFUSCATE;

    public LRUCacheForMatchups(int size) {
        super(size);
    }

    /**
     * Iterates a copied key set, so calling remove does not disturb the loop. The "@:" prefix
     * keeps week 5 from matching "x@:15", whose last three characters are ":15", not "@:5".
     */
    public synchronized void retainCurrent(int currentWeek){
        String pattern = "@:" + currentWeek;
        Set<String> keySet = getKeySet();
        for (String key : keySet) {
            if (!key.endsWith(pattern)) {
                remove(key);
            }
        }
        Logger.debug("retained matchups for week " + currentWeek);
    }
}
