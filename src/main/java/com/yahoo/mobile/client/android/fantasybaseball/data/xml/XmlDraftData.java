/*
 * Holds one draft transaction's fields in the BaseData map: the draft round and a key and name for
 * each of the source, destination and original teams. The static s_dataFields table lists each
 * field name with a type code, and getDataFieldDef returns that shared table. The getters read
 * single fields from the map by the public name constants and cast the stored value.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class XmlDraftData extends BaseData implements Serializable
{
    public static final String FF_FANTASY_TRANSACTION_SOURCE_TEAM_NAME = "draft_source_t_n";
    public static final String FF_FANTASY_TRANSACTION_SOURCE_TEAM_KEY = "draft_source_t_k";
    public static final String FF_FANTASY_TRANSACTION_DEST_TEAM_NAME = "draft_dest_t_n";
    public static final String FF_FANTASY_TRANSACTION_DEST_TEAM_KEY = "draft_dest_t_k";
    public static final String FF_FANTASY_TRANSACTION_ORIG_TEAM_NAME = "draft_orig_t_n";
    public static final String FF_FANTASY_TRANSACTION_ORIG_TEAM_KEY = "draft_orig_t_k";
    public static final String FF_FANTASY_TRANSACTION_DRAFT_ROUND = "draft_round";
    
    // /////////////////////////////////////////////
    // serialization block
    private static final long serialVersionUID = 1L;
    
    private boolean DO_NOT_OBFUSCATE;

    // end serialization block
    // /////////////////////////////////////////////

    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);
    /**
     * Fills the field table once per class load; being a LinkedHashMap, its iteration order is
     * this put order, so moving lines reorders the fields for anything that walks the table.
     */
    static
    {
        s_dataFields.put(FF_FANTASY_TRANSACTION_SOURCE_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_SOURCE_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_DEST_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_DEST_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_ORIG_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_ORIG_TEAM_NAME, 2);
        // The round gets code 1 where every team field has 2, and getDraftRound casts this entry
        // to Integer rather than String.
        s_dataFields.put(FF_FANTASY_TRANSACTION_DRAFT_ROUND, 1);
    }
    
    /**
     * Unboxes the stored Integer, so a round must be present before calling: a null value throws
     * NullPointerException, and a value of another type throws ClassCastException.
     */
    public int getDraftRound()
    {
        return (Integer) get(FF_FANTASY_TRANSACTION_DRAFT_ROUND);
    }
    
    public String getSourceTeamKey()
    {
        return (String) get(FF_FANTASY_TRANSACTION_SOURCE_TEAM_KEY);
    }
    
    public String getSourceTeamName()
    {
        return (String) get(FF_FANTASY_TRANSACTION_SOURCE_TEAM_NAME);
    }
    
    public String getDestinationTeamKey()
    {
        return (String) get(FF_FANTASY_TRANSACTION_DEST_TEAM_KEY);
    }
    
    public String getDestinationTeamName()
    {
        return (String) get(FF_FANTASY_TRANSACTION_DEST_TEAM_NAME);
    }
    
    public String getOriginalTeamKey()
    {
        return (String) get(FF_FANTASY_TRANSACTION_ORIG_TEAM_KEY);
    }
    
    public String getOriginalTeamName()
    {
        return (String) get(FF_FANTASY_TRANSACTION_ORIG_TEAM_NAME);
    }
    
    /**
     * Return the content type of the data type
     * 
     * @return
     */
    @Override
    public String getContentType()
    {
        // Tells callers to treat this object as draft transaction data instead of another BaseData
        // kind.
        return BaseData.CONTENT_TYPE_TRANSACTION_DRAFT_DATA;
    }

    /**
     * Get the data field definition hash map
     * 
     * @return the data field definition
     */
    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef()
    {
        return s_dataFields;
    }

    /**
     * Dump the data structure into a string
     * 
     * @return the string represents the data structure
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("Transaction Draft Data: ");
        // Appends the map contents dumped by BaseData after the label.
        builder.append(super.toString());

        return builder.toString();
    }
}
