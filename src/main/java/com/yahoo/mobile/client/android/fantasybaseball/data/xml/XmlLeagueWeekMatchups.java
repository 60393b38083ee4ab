package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class holds data for League week matchups. 
 * It has the league metadata information and a list of matchups information for that week.
 */
public class XmlLeagueWeekMatchups extends BaseData implements Serializable {

	// Main part of the league week matchup data 	
    /** Current week the data is requested for */
    public static final String FF_FANTASY_LEAG_MATCHUP_CURRENT_WEEK = "c_wk";
    /** League week start index */
    public static final String FF_FANTASY_LEAG_MATCHUP_START_WEEK = "s_wk";
    /** League week end index */
    public static final String FF_FANTASY_LEAG_MATCHUP_END_WEEK = "e_wk";	
    /** The week's starting date */
    public static final String FF_FANTASY_LEAG_MATCHUP_WEEK_START = "wk_start"; 
    /** The week's ending date */
    public static final String FF_FANTASY_LEAG_MATCHUP_WEEK_END = "wk_end"; 
    /** League update timestamp */
    public static final String FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP = "league_update_timestamp"; 
	/** Week of this matchup data */
    public static final String FF_FANTASY_LEAG_MATCHUP_WEEK = "wk";	
    /** League key */
    public static final String FF_FANTASY_LEAG_MATCHUP_LEAGUE_KEY = "lkey";	
    /** When this data was fetched */
    public static final String FF_FANTASY_LEAG_MATCHUP_LAST_UPDATED = "last_updated";	// Long (milliseconds since epoch)
        
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	// Following data fields to be stored and persisted
	private static LinkedHashMap<String, Integer>   s_dataFields = new LinkedHashMap<String, Integer>(8);
   
	/**
	 * A CopyOnWriteArrayList iterates over a snapshot, so addMatchup during the loops in
	 * getMatchupOpponentKeyAndName or toString does not throw ConcurrentModificationException.
	 */
	private List<XmlMatchupData> m_matchupList = new CopyOnWriteArrayList<XmlMatchupData>();


    private boolean DO_NOT_OBFUSCATE;
    
    public void addMatchup(XmlMatchupData matchupData) 
    {
    	m_matchupList.add(matchupData);
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it change this object.
     */
    public List<XmlMatchupData> getMatchupList() 
    {
    	return m_matchupList;
    }
    
    public String getLeagueKey()
    {
    	return (String)get(FF_FANTASY_LEAG_MATCHUP_LEAGUE_KEY);
    }
	
    /**
     * Returns {opponent key, opponent name} from the first matchup whose team 1 or team 2 key
     * equals teamKey. Team 1 is checked first within each matchup. Returns null when no matchup
     * holds the team, including when the list is empty. teamKey must not be null, because equals
     * is called on it.
     */
    public String[] getMatchupOpponentKeyAndName(String teamKey)
    {
    	for (XmlMatchupData matchupData : m_matchupList)
    	{
    		String teamOneKey = (String)matchupData.get(XmlMatchupData.FF_FANTASY_MATCHUP_TEAM1_KEY);
    		if(teamKey.equals(teamOneKey))
    		{
    			return new String[] {
    						    	(String)matchupData.get(XmlMatchupData.FF_FANTASY_MATCHUP_TEAM2_KEY),
    						    	(String)matchupData.get(XmlMatchupData.FF_FANTASY_MATCHUP_TEAM2_NAME),
    						    };
    		}
    		
    		String teamTwoKey = (String)matchupData.get(XmlMatchupData.FF_FANTASY_MATCHUP_TEAM2_KEY);
    		if(teamKey.equals(teamTwoKey))
    		{
    			return new String[] {
    						    	(String)matchupData.get(XmlMatchupData.FF_FANTASY_MATCHUP_TEAM1_KEY),
    						    	(String)matchupData.get(XmlMatchupData.FF_FANTASY_MATCHUP_TEAM1_NAME),
    						    };
    		}
    	}
    	return null;
    }
    
    // Field types: 1 = integer, 2 = text, 4 = long
    static {
    	// The put order fixes the field order of getDataFieldDef. wk and the three week indexes
    	// are integers, the week dates and league_update_timestamp are text, and last_updated is a
    	// long.
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_LEAGUE_KEY, 			2);		
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_WEEK, 					1);
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_WEEK_START, 			2);
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_WEEK_END, 				2);
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_CURRENT_WEEK, 			1);
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_START_WEEK, 			1);    	
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_END_WEEK, 				1);
    	s_dataFields.put(FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP, 			2);
    	s_dataFields.put(FF_FANTASY_LEAG_MATCHUP_LAST_UPDATED, 			4);    	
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
    	return BaseData.CONTENT_TYPE_LEAG_WEEK_MATCHUPS;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("League Matchups: ");
        builder.append(super.toString());
        builder.append("\n");
        for (XmlMatchupData team : m_matchupList)
        {
        	builder.append(team.toString()).append("\n");
        }
        return builder.toString();
    }


    public void initializeChildren(){
    	// Replaces the list with a new empty CopyOnWriteArrayList, which drops any matchups already added.
    	// Iteration still works on a snapshot after this.
    	m_matchupList = new CopyOnWriteArrayList<XmlMatchupData>();
    }
    
    public void setLastupdated(long timeInMilliSec)
    {
        put(FF_FANTASY_LEAG_MATCHUP_LAST_UPDATED, timeInMilliSec);
    }
    
    /**
     * Returns 0 when last_updated was never set; otherwise it is milliseconds since the epoch.
     */
    public long getLastupdated()
    {
    	Long longValue = (Long)get(FF_FANTASY_LEAG_MATCHUP_LAST_UPDATED);
    	return (longValue == null) ? 0 : longValue;
    }

    /**
     * Returns 0 when the week is missing.
     */
    public int getGameWeek() {
    	Integer week = (Integer)get(FF_FANTASY_LEAG_MATCHUP_WEEK);
        return (week == null) ? 0 : week;
    }
    
    public String getLastUpdatedFromApi() {
        return (String)get(FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP);
    }
    
    public String getMatchupWeekStart() {
        return (String)get(FF_FANTASY_LEAG_MATCHUP_WEEK_START);
    }
    
    public String getMatchupWeekEnd() {
        return (String)get(FF_FANTASY_LEAG_MATCHUP_WEEK_END);
    }
}
