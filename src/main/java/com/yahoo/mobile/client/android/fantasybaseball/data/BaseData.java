/*
 * Stores a record's fields in a map keyed by field name, where each subclass supplies a content
 * type name and an ordered map from allowed field names to the type codes in DataFieldDef. Writes
 * through put are checked against that map, while the two merge methods copy whole maps in without
 * those checks. Composite string fields pack a list of name/value pairs into one string with
 * separator tokens, built by calling addCompositeFirstField and then addCompositeNonFirstField,
 * and read back as pairs by getStats.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for typed key/value data records.
 */
public abstract class BaseData implements Serializable {
    @SuppressWarnings("unused")
    private static final String TAG = "BaseData";
    private static final long serialVersionUID = 1L;

    public static String CONTENT_TYPE_GAME_DATA = "Game Data";
    public static String CONTENT_TYPE_LEAGUE_DATA = "League Data";
    public static String CONTENT_TYPE_TEAM_DATA = "Team Data";
    public static String CONTENT_TYPE_PLAYER_DATA = "Player Data";
    public static String CONTENT_TYPE_MATCHUP_DATA = "Matchup Data";
    public static String CONTENT_TYPE_LEAG_WEEK_MATCHUPS = "League Week Matchups";
    public static String CONTENT_TYPE_PLAYER_NOTE_DATA = "Player Note Data";
    public static String CONTENT_TYPE_SPORTS_EVENT = "Sports Event";
    public static String CONTENT_TYPE_GAME_SCHEDULE = "Game Schedule";
    public static String CONTENT_TYPE_BLOG_DATA = "Blog Data";
    public static String CONTENT_TYPE_TRANSACTION_DATA = "Transaction Data";
    public static String CONTENT_TYPE_TRANSACTION_PLAYER_DATA = "Transaction Player Data";
    public static String CONTENT_TYPE_TRANSACTION_DRAFT_DATA = "Transaction Draft Data";
    public static String CONTENT_TYPE_MESSAGE_BOARD_DATA = "Message Board";
    public static String CONTENT_TYPE_MESSAGE_BOARD_THREAD_DATA = "Message Board Thread";
    public static String CONTENT_TYPE_MESSAGE_BOARD_THREAD_MSG_DATA = "Message Board Thread Msg";

    private boolean DO_NOT_OBFUSCATE; // don't obfuscate - used in ProGuard to determine which class not to obfuscate in the lib project

    /**
     * Starts as a ConcurrentHashMap, which cannot hold null keys or values; merge replaces it with
     * a HashMap.
     */
    private Map<String, Object> m_data;

    public abstract String getContentType();

    /**
     * Must map every field name that put may accept to a DataFieldDef type code; toString also
     * walks it in its key order.
     */
    public abstract LinkedHashMap<String, Integer> getDataFieldDef();

    public BaseData() {
        m_data = new ConcurrentHashMap<String, Object>(10);
    }

    /**
     * Returns the live map itself, so changes made through it skip the type checks in put.
     */
    public Map<String, Object> getData() {
        return m_data;
    }

    /**
     * Rejects any key missing from getDataFieldDef with a RuntimeException, then checks a non-null
     * value against the declared type code; a null value is dropped without error and leaves any
     * existing value in place. A type code other than the four checked ones stores the value
     * unchecked. For example, putting Integer 5 under a field declared DATA_TYPE_LONG throws,
     * because the value must be a Long.
     */
    public void put(String key, Object value) {
        Integer valueType = getDataFieldDef().get(key);
        if (valueType == null) {
            throw new RuntimeException("Invalid field name " + key + " for content type " + getContentType());
        }
        if (value != null) {
            if ((DataFieldDef.DATA_TYPE_INT == valueType) && !(value instanceof Integer)) {
                Logger.error("INVALID VALUE TYPE. Key: " + key + " value type is: " + value.getClass().toString());
                throw new RuntimeException("Invalid filed data type of value " + value + ": expecting integer data type ");
            } else if ((DataFieldDef.DATA_TYPE_LONG == valueType) && !(value instanceof Long)) {
                Logger.error("INVALID VALUE TYPE. Key: " + key + " value type is: " + value.getClass().toString());
                throw new RuntimeException("Invalid filed data type of value " + value + ": expecting long data type ");
            } else if ((DataFieldDef.DATA_TYPE_STRING == valueType) && !(value instanceof String)) {
                Logger.error("INVALID VALUE TYPE. Key: " + key + " value type is: " + value.getClass().toString());
                throw new RuntimeException("Invalid filed data type of value " + value + ": expecting string data type ");
            } else if ((DataFieldDef.DATA_TYPE_BYTEARRAY == valueType) && !(value instanceof byte[])) {
                Logger.error("INVALID VALUE TYPE. Key: " + key + " value type is: " + value.getClass().toString());
                throw new RuntimeException("Invalid filed data type of value " + value + ": expecting byte[] data type ");
            } else {
                m_data.put(key, value);
            }
        }
    }

    public Object get(String key) {
        return m_data.get(key);
    }

    public Object remove(String key) {
        return m_data.remove(key);
    }

    @Override
    public String toString() {
        // Lists every declared field in declared order and prints null for fields with no value,
        // e.g. {id=7, note=null}.
        StringBuilder builder = new StringBuilder(256);
        builder.append("{");
        int count = 0;
        for (String fieldName : getDataFieldDef().keySet()) {
            if (count++ > 0) {
                builder.append(", ");
            }
            Object value = m_data.get(fieldName);
            builder.append(fieldName).append("=").append(value);
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Merge current values with old values; cached values are the backup
     * plans--only if current values not available, do we use cached values.
     * Current values has higher priority
     * 
     * @param oldData
     */
    public void merge(BaseData oldData) {
        if (oldData != null) {
            // Starts from a copy of the old values and overlays the current ones, so current
            // values win on shared keys: old {a=1, b=2} merged under current {b=3} gives {a=1,
            // b=3}.
            Map<String, Object> tempMap = new HashMap<String, Object>(oldData.getData());
            tempMap.putAll(m_data); //override the old ones, leaving only the new ones. if not found in new data, put in old data
            // From here on the data is held in a HashMap rather than the constructor's
            // ConcurrentHashMap.
            m_data = tempMap;
        }
    }

    /**
     * Merge the values of the given data into my data; values of the given
     * data override my current values for the same keys.
     * 
     * @param newData
     */
    public void mergeNew(BaseData newData) {
        if (newData != null) {
            // The given data's values overwrite mine on shared keys: mine {a=1, b=2} with new
            // {b=3, c=4} gives {a=1, b=3, c=4}; a null newData changes nothing.
            m_data.putAll(newData.getData());
        }
    }

    public void addCompositeFirstField(String compositeFieldName, String value) {
        addCompositeFirstField(compositeFieldName, value, false);
    }
    
    public void addCompositeFirstField(String compositeFieldName, String value, boolean isDivision) {
        String existing = (String) get(compositeFieldName);
        StringBuilder builder = new StringBuilder(128);
        if (existing == null) {
            builder.append(value);
        } else {
            builder.append(existing);
            if (isDivision) {
                builder.append("<@_,>");
            } else {
                builder.append("@,");
            }
            builder.append(value);
        }
        put(compositeFieldName, builder.toString());
    }

    public void addCompositeNonFirstField(String compositeFieldName, String value) {
        addCompositeNonFirstField(compositeFieldName, value, false);
    }
    
    public void addCompositeNonFirstField(String compositeFieldName, String value, boolean isDivision) {
        String existing = (String) get(compositeFieldName);
        StringBuilder builder = new StringBuilder(existing);
        if (isDivision) {
            builder.append("<@_:>");
        } else {
            builder.append("@:");
        }
        builder.append(value);
        put(compositeFieldName, builder.toString());
    }

    /**
     * Splits the field on "@," into pairs and each pair on "@:", so "HR@:12@,AVG" yields [HR, 12]
     * and [AVG, ""]; a pair containing more than one "@:" is logged and skipped, and an unset
     * field gives an empty list. The division separators are not split on here.
     */
    public List<String[]> getStats(String statField) {
        List<String[]> statsList = new LinkedList<String[]>();
        String statsStr = (String) get(statField);
        if (statsStr != null) {
            String[] statPairs = statsStr.split("@,");
            for (String statPair : statPairs) {
                String[] stat = statPair.split("@:");
                if (stat.length == 1) {
                    String[] newStat = { stat[0], "" };
                    statsList.add(newStat);
                } else if (stat.length == 2) {
                    statsList.add(stat);
                } else {
                    Logger.error("Invalid stats: " + statsStr);
                }
            }
        }
        return statsList;
    }

}
