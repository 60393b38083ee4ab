package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * This class holds partial data for League week matchups. 
 */
public class XmlMatchupData extends BaseData implements Serializable {

	// Main part of the matchup data 	
	/** Is this match a tie*/
    public static final String FF_FANTASY_MATCHUP_IS_TIED = "is_td";
    
    /** Who is the winner of the match */
    public static final String FF_FANTASY_MATCHUP_WINNER = "winner";

    /** Team 1 Key */
    public static final String FF_FANTASY_MATCHUP_TEAM1_KEY = "t1k";	
    
    /** Team 1 Name */
    public static final String FF_FANTASY_MATCHUP_TEAM1_NAME = "t1n";	

    /** Team 2 Key */
    public static final String FF_FANTASY_MATCHUP_TEAM2_KEY = "t2k";	
    
    /** Team 2 Name */
    public static final String FF_FANTASY_MATCHUP_TEAM2_NAME = "t2n";	

    /** Team 1 Score */
    public static final String FF_FANTASY_MATCHUP_TEAM1_TOTAL = "t1t";	
    
    /** Team 2 Score */
    public static final String FF_FANTASY_MATCHUP_TEAM2_TOTAL = "t2t";	
    
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
	
	// Following data fields to be stored and persisted
	private static LinkedHashMap<String, Integer>   s_dataFields = new LinkedHashMap<String, Integer>(8);
   
	private boolean DO_NOT_OBFUSCATE;
	
    // Field type 2 = text
    static {
    	// Every field is typed as text, including the tie flag and both totals, so scores come
    	// back as Strings, not numbers. The put order fixes the field order.
    	s_dataFields.put(FF_FANTASY_MATCHUP_IS_TIED, 			2);		
    	s_dataFields.put(FF_FANTASY_MATCHUP_WINNER, 			2);
    	// These team keys are what XmlLeagueWeekMatchups.getMatchupOpponentKeyAndName compares
    	// against teamKey.
    	s_dataFields.put(FF_FANTASY_MATCHUP_TEAM1_KEY, 			2);
    	s_dataFields.put(FF_FANTASY_MATCHUP_TEAM1_NAME, 		2);
    	s_dataFields.put(FF_FANTASY_MATCHUP_TEAM2_KEY, 			2);
    	s_dataFields.put(FF_FANTASY_MATCHUP_TEAM2_NAME, 		2);
    	s_dataFields.put(FF_FANTASY_MATCHUP_TEAM1_TOTAL, 		2);
    	s_dataFields.put(FF_FANTASY_MATCHUP_TEAM2_TOTAL, 		2);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#getDataFieldDef()
     */
    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef() {
        return s_dataFields;
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#getContentType()
     */
    @Override
    public String getContentType() {
    	return BaseData.CONTENT_TYPE_PLAYER_DATA;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("Matchup: ");
        builder.append(super.toString());
        return builder.toString();
    }
}
