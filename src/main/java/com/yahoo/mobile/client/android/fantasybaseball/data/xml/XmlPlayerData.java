/*
 * Holds one player's data as keyed values in the map inherited from the base data class, with
 * s_dataFields telling that class which tag keys exist and what type code each value has. Getters
 * cast stored values to String, Long or Integer to match those codes. The stat id/value methods
 * send each parsed stat into a key chosen by a coverage string, and multi-valued fields such as
 * bye weeks and eligible positions are read by splitting one string on "@,". Notes are kept in a
 * separate list, static formatters rewrite note dates, and a static helper builds the request body
 * that adds or removes a watchlist player.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import android.util.Xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Two instances are equal when their player keys match, whatever their other fields hold, and the
 * hash is taken from that key too.
 */
public class XmlPlayerData extends BaseData implements Serializable {
	private static final long serialVersionUID = 0x1L;
	private boolean DO_NOT_OBFUSCATE;
		
	
	// Tag names
	public static final String FF_FANTASY_PLAYER_KEY = "p_key";
    /**
     * Each tag name is both the key for get/put on this object and a key in s_dataFields, so a new
     * field needs a constant here and an entry in the static block.
     */
    public static final String FF_FANTASY_PLAYER_ID = "p_id";
    public static final String FF_FANTASY_PLAYER_IMAGE_URL = "image_url";
    public static final String FF_FANTASY_PLAYER_FULL_NAME = "p_full";
    public static final String FF_FANTASY_PLAYER_FIRST_NAME = "p_first";
    public static final String FF_FANTASY_PLAYER_LAST_NAME = "p_last";
    public static final String FF_FANTASY_PLAYER_ASCII_FIRST = "a_first";
    public static final String FF_FANTASY_PLAYER_ASCII_LAST = "a_last";
    public static final String FF_FANTASY_PLAYER_EDITORIAL_PLAYER_KEY = "ed_p_key";
    public static final String FF_FANTASY_PLAYER_EDITORIAL_TEAM_KEY = "ed_t_key";
    public static final String FF_FANTASY_PLAYER_DISPLAY_POSITION = "disp_pos";
    public static final String FF_FANTASY_PLAYER_POSITION_TYPE = "pos_type";
    public static final String FF_FANTASY_PLAYER_STATS_DATE = "stts_d";
    public static final String FF_FANTASY_PLAYER_IS_UNDROPPABLE = "is_undropbl";
    public static final String FF_FANTASY_PLAYER_ELIGIBLE_POSITIONS = "elig_posns";
    public static final String FF_FANTASY_PLAYER_SELECTED_POSITION = "selted_pos";
    public static final String FF_FANTASY_PLAYER_SELECTED_POSITION_WEEK = "pos_week";
    public static final String FF_FANTASY_PLAYER_TEAM_ABBR = "t_abbr";
    public static final String FF_FANTASY_PLAYER_TEAM_FULL_NAME = "t_f_name";
    public static final String FF_FANTASY_PLAYER_POINTS_WEEK = "pts_week";
    public static final String FF_FANTASY_PLAYER_SEASON_POINTS = "season_pts";
    public static final String FF_FANTASY_PLAYER_SEASON_PROJECTED_POINTS = "s_prj_pts";
    public static final String FF_FANTASY_PLAYER_WEEK_PROJECTED_POINTS = "w_prj_pts";
    public static final String FF_FANTASY_PLAYER_OWNERSHIP_TYPE = "w_type";
    public static final String FF_FANTASY_PLAYER_OWNERSHIP_WAIVER_DATE = "w_date";
    public static final String FF_FANTASY_PLAYER_OWNERSHIP_TEAM_KEY = "o_t_key";
    public static final String FF_FANTASY_PLAYER_OWNERSHIP_TEAM_NAME = "o_t_name";
    public static final String FF_FANTASY_PLAYER_PERCENTAGE_OWNED = "perc_owned";
    public static final String FF_FANTASY_PLAYER_STATUS = "status";
    public static final String FF_FANTASY_PLAYER_PROJECTED_RANK = "p_rank";
    public static final String FF_FANTASY_PLAYER_ACTUAL_RANK = "a_rank";
    public static final String FF_FANTASY_PLAYER_HAS_NOTES = "hs_nts";
    public static final String FF_FANTASY_PLAYER_HAS_RECENT_NOTES = "hs_rc_nts";
    public static final String FF_FANTASY_PLAYER_IS_STARTING = "is_st";
    public static final String FF_FANTASY_PLAYER_LAST_UPDATED = "last_updated";
    public static final String FF_FANTASY_PLAYER_WEEK_PROJ_STATS = "wp_stats";
    public static final String FF_FANTASY_PLAYER_LAST_WEEK_PROJ_STATS = "lwp_stats";
    public static final String FF_FANTASY_PLAYER_LAST_2WEEKS_PROJ_STATS = "l2wp_stats";
    public static final String FF_FANTASY_PLAYER_LAST_MONTH_PROJ_STATS = "lmp_stats";
    public static final String FF_FANTASY_PLAYER_DATE_PROJ_STATS = "dp_stats";
    public static final String FF_FANTASY_PLAYER_SEASON_PROJ_STATS = "sp_stats";
    public static final String FF_FANTASY_PLAYER_WEEK_STATS = "w_stats";
    public static final String FF_FANTASY_PLAYER_DATE_STATS = "d_stats";
    public static final String FF_FANTASY_PLAYER_SEASON_STATS = "s_stats";
    public static final String FF_FANTASY_PLAYER_LAST_WEEK_STATS = "lw_stats";
    public static final String FF_FANTASY_PLAYER_LAST_2WEEKS_STATS = "l2w_stats";
    public static final String FF_FANTASY_PLAYER_LAST_MONTH_STATS = "lm_stats";
    public static final String FF_FANTASY_PLAYER_DATE_POINTS = "d_pts";
    public static final String FF_FANTASY_PLAYER_WEEK_POINTS = "week_pts";
    public static final String FF_FANTASY_PLAYER_LAST_WEEK_POINTS = "l_week_pts";
    public static final String FF_FANTASY_PLAYER_LAST_2WEEKS_POINTS = "l_biweek_pts";
    public static final String FF_FANTASY_PLAYER_LAST_MONTH_POINTS = "l_month_pts";
    public static final String FF_FANTASY_PLAYER_BYE_WEEKS = "bye_weeks";
    public static final String FF_FANTASY_PLAYER_STATS_SEASON = "s_season";
    public static final String FF_FANTASY_PLAYER_UNIFORM_NUMBER = "u_num";
    public static final String FF_FANTASY_PLAYER_IS_ON_WATCHLIST = "watchlist";
    
    // Ownership types
    public static final String FF_OWNERSHIP_TYPE_TEAM = "team";
    /**
     * These are the values expected under the w_type key, and isWaiver compares against the
     * waivers one.
     */
    public static final String FF_OWNERSHIP_TYPE_WAIVERS = "waivers";
    public static final String FF_OWNERSHIP_TYPE_FREEAGENTS = "freeagents";

    // Ownership types for UI
    public static final String FREE_AGENT_TEXT = "Free Agent";
    public static final String WAIVER_TEXT = "Waivers";

    // Selected player status
    public static final String FF_PLAYER_STATUS_IR = "IR";
    public static final String FF_PLAYER_STATUS_O = "O";
    public static final String FF_PLAYER_STATUS_D = "D";
    public static final String FF_PLAYER_STATUS_NA = "NA";

    // Selected positions
    public static final String FF_POSITION_BENCH = "BN";
    /**
     * isStarterPosition rejects only BN and DL, so a player whose selected position is IR counts
     * as a starter there.
     */
    public static final String FF_POSITION_IR = "IR";
    public static final String FF_POSITION_DL = "DL";


    /**
     * The copy-on-write list lets hasNewNotes and getPlayerNoteCount walk the notes while another
     * caller adds one. setPlayerNoteList swaps in the caller's list as is, so that behaviour holds
     * only if the caller passes a list of the same kind. getPlayerNoteList returns the live list,
     * not a copy.
     */
    private List<XmlPlayerNoteData> m_playerNoteList = new CopyOnWriteArrayList<XmlPlayerNoteData>();

    /**
     * Both formatters are built once in the static block and shared by every call to
     * transformDateFormate: the first reads "yyyy-MM-dd" and the second writes a weekday
     * abbreviation, a month abbreviation and a two-digit day.
     */
    private static SimpleDateFormat s_numberDateFormater = null;
    private static SimpleDateFormat s_charDateFormater = null;

	/**
	 * The LinkedHashMap keeps the order of the puts below, so any code that walks the field
	 * definition sees the fields in this order. Capacity 8 is only the starting size and the map
	 * grows as entries are added.
	 */
	private static LinkedHashMap<String, Integer> s_dataFields;
	
	static {		
		s_dataFields = new LinkedHashMap<String, Integer>(8);
		
		// Field type codes: 1 = int, 2 = string, 4 = long
        s_dataFields.put(FF_FANTASY_PLAYER_KEY, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ID, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_FULL_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_FIRST_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ASCII_FIRST, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ASCII_LAST, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_EDITORIAL_PLAYER_KEY, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_EDITORIAL_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_TEAM_FULL_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_TEAM_ABBR, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_UNIFORM_NUMBER, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_DISPLAY_POSITION, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_HAS_NOTES, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_HAS_RECENT_NOTES, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_IMAGE_URL, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_IS_UNDROPPABLE, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ELIGIBLE_POSITIONS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_SELECTED_POSITION, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_SELECTED_POSITION_WEEK, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_WEEK_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_WEEK_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_2WEEKS_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_MONTH_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_DATE_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_WEEK_PROJ_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_WEEK_PROJ_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_2WEEKS_PROJ_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_MONTH_PROJ_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_DATE_PROJ_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_SEASON_PROJ_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_STATS_DATE, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_SEASON_STATS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_STATS_SEASON, 2);
        // "pts_week" (this key, an int) and "week_pts" (the next key, a string read by
        // getWeekPoints) are different keys with different type codes and must not be mixed up.
        s_dataFields.put(FF_FANTASY_PLAYER_POINTS_WEEK, 1);
        s_dataFields.put(FF_FANTASY_PLAYER_WEEK_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_WEEK_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_2WEEKS_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_MONTH_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_BYE_WEEKS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_DATE_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_SEASON_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_WEEK_PROJECTED_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_SEASON_PROJECTED_POINTS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_OWNERSHIP_TYPE, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_OWNERSHIP_WAIVER_DATE, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_OWNERSHIP_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_OWNERSHIP_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_PERCENTAGE_OWNED, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_PROJECTED_RANK, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ACTUAL_RANK, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_STATUS, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_IS_STARTING, 2);
        // Code 4 has to match the Long cast in getLastupdated. setLastupdated autoboxes its long
        // argument to a Long, so the two agree.
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_UPDATED, 4);
        s_dataFields.put(FF_FANTASY_PLAYER_POSITION_TYPE, 2);
        // Code 1 has to match the Integer cast in isOnWatchlist. setIsOnWatchlist stores 1 or 0 as
        // an Integer.
        s_dataFields.put(FF_FANTASY_PLAYER_IS_ON_WATCHLIST, 1);
        
        s_numberDateFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Parsing and formatting use the same fixed zone, so a parsed day keeps the same day of
        // month when written back out, whatever the device's default zone is.
        s_numberDateFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));
        
        s_charDateFormater = new SimpleDateFormat("EEE, MMM dd", Locale.US);
        s_charDateFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));
	}
		
	@Override
	public String getContentType() {
		return CONTENT_TYPE_PLAYER_DATA;
	}

	/**
	 * Every instance gets the same static map back, so changing it changes the field definition
	 * for all players.
	 */
	@Override
	public LinkedHashMap<String, Integer> getDataFieldDef() {
		return s_dataFields;
	}
	
	/**
	 * This reads through getData() and not get(). equals and hashCode call it and then call
	 * methods on the result, so they need a player key to be set.
	 */
	public String getPlayerKey() {
		return (String) getData().get(FF_FANTASY_PLAYER_KEY);
	}

	public String getPlayerFirstName() {
	    
		return (String) get(FF_FANTASY_PLAYER_FIRST_NAME);
		
	}
	
	public String getPlayerLastName() {

	    return (String) get(FF_FANTASY_PLAYER_LAST_NAME);
		
	}
	
    public String getPlayerFullName() {

        return (String) get(FF_FANTASY_PLAYER_FULL_NAME);

    }


	
    public String getTeamAbbr() {
        return (String) get(FF_FANTASY_PLAYER_TEAM_ABBR);
    }

	public String getDisplayPosition() {
	    
		return (String) get(FF_FANTASY_PLAYER_DISPLAY_POSITION);

	}
	
	public String getSelectedPosition() {			

		return (String) get(FF_FANTASY_PLAYER_SELECTED_POSITION);

	}
	
    public void setSelectedPosition(String position) {          
        put(FF_FANTASY_PLAYER_SELECTED_POSITION, position);
    }
	
	@Override
	public boolean equals(Object other) {
	    if (other == null) {
	        return false;
	    }
	    XmlPlayerData otherData = (XmlPlayerData)other;
	    return getPlayerKey().equals(otherData.getPlayerKey());
	}
	
	@Override
	public int hashCode() {
        return getPlayerKey().hashCode();
	}
	
	@Override
	public String toString() {
	    StringBuilder bui = new StringBuilder(1024);
	    bui.append("Player: ");
	    bui.append(super.toString());
	    return bui.toString();
	}

	/**
	 * Coverage "lastweek", "biweekly", "lastmonth", "season" and "week" each pick their own stats
	 * key. Any other string, null included, falls through to the date stats key.
	 * addPlayerStatValue maps coverage the same way, so an id and its value given the same
	 * coverage land under the same key.
	 */
	public void addPlayerStatId(String statId, String coverage) {
	    if ("lastweek".equals(coverage)) {
	        addCompositeFirstField(FF_FANTASY_PLAYER_LAST_WEEK_STATS, statId);

	    } else if ("biweekly".equals(coverage)) {
	        addCompositeFirstField(FF_FANTASY_PLAYER_LAST_2WEEKS_STATS, statId);

	    } else if ("lastmonth".equals(coverage)) {
	        addCompositeFirstField(FF_FANTASY_PLAYER_LAST_MONTH_STATS, statId);
	        
	    } else if ("season".equals(coverage)) {
	        addCompositeFirstField(FF_FANTASY_PLAYER_SEASON_STATS, statId);
	    
	    } else if ("week".equals(coverage)) {
	        addCompositeFirstField(FF_FANTASY_PLAYER_WEEK_STATS, statId);
	    
	    } else {
	        addCompositeFirstField(FF_FANTASY_PLAYER_DATE_STATS, statId);
	    }
	}

    /**
     * Same coverage mapping as addPlayerStatId, but into the projected-stats keys, with the same
     * fallback to the date projection key for unknown or null coverage.
     */
    public void addPlayerProjStatId(String statId, String coverage) {
        if ("lastweek".equals(coverage)) {
            addCompositeFirstField(FF_FANTASY_PLAYER_LAST_WEEK_PROJ_STATS, statId);

        } else if ("biweekly".equals(coverage)) {
            addCompositeFirstField(FF_FANTASY_PLAYER_LAST_2WEEKS_PROJ_STATS, statId);

        } else if ("lastmonth".equals(coverage)) {
            addCompositeFirstField(FF_FANTASY_PLAYER_LAST_MONTH_PROJ_STATS, statId);
            
        } else if ("season".equals(coverage)) {
            addCompositeFirstField(FF_FANTASY_PLAYER_SEASON_PROJ_STATS, statId);
        
        } else if ("week".equals(coverage)) {
            addCompositeFirstField(FF_FANTASY_PLAYER_WEEK_PROJ_STATS, statId);
        
        } else {
            addCompositeFirstField(FF_FANTASY_PLAYER_DATE_PROJ_STATS, statId);
        }
    }
    
    /**
     * Partner of addPlayerProjStatId: values go through addCompositeNonFirstField under the same
     * key the matching coverage chose for the ids.
     */
    public void addPlayerProjStatValue(String statValue, String coverage) {
        if ("lastweek".equals(coverage)) {
            addCompositeNonFirstField(FF_FANTASY_PLAYER_LAST_WEEK_PROJ_STATS, statValue);

        } else if ("biweekly".equals(coverage)) {
            addCompositeNonFirstField(FF_FANTASY_PLAYER_LAST_2WEEKS_PROJ_STATS, statValue);

        } else if ("lastmonth".equals(coverage)) {
            addCompositeNonFirstField(FF_FANTASY_PLAYER_LAST_MONTH_PROJ_STATS, statValue);
            
        } else if ("season".equals(coverage)) {
            addCompositeNonFirstField(FF_FANTASY_PLAYER_SEASON_PROJ_STATS, statValue);
        
        } else if ("week".equals(coverage)) {
            addCompositeNonFirstField(FF_FANTASY_PLAYER_WEEK_PROJ_STATS, statValue);
        
        } else {
            addCompositeNonFirstField(FF_FANTASY_PLAYER_DATE_PROJ_STATS, statValue);
        }
    }

	
	/**
	 * Partner of addPlayerStatId: the same coverage string must be passed so the value joins the
	 * key its stat id went to.
	 */
	public void addPlayerStatValue(String statValue, String coverage) {
	    if ("lastweek".equals(coverage)) {
	        addCompositeNonFirstField(FF_FANTASY_PLAYER_LAST_WEEK_STATS, statValue);

	    } else if ("biweekly".equals(coverage)) {
	        addCompositeNonFirstField(FF_FANTASY_PLAYER_LAST_2WEEKS_STATS, statValue);

	    } else if ("lastmonth".equals(coverage)) {
	        addCompositeNonFirstField(FF_FANTASY_PLAYER_LAST_MONTH_STATS, statValue);
	        
	    } else if ("season".equals(coverage)) {
	        addCompositeNonFirstField(FF_FANTASY_PLAYER_SEASON_STATS, statValue);
	    
	    } else if ("week".equals(coverage)) {
	        addCompositeNonFirstField(FF_FANTASY_PLAYER_WEEK_STATS, statValue);
	    
	    } else {
	        addCompositeNonFirstField(FF_FANTASY_PLAYER_DATE_STATS, statValue);
	    }
	}
	
	public String getPictureUrl() {
	    
	    return (String) get(FF_FANTASY_PLAYER_IMAGE_URL);
	}
	
	/**
	 * The " - " separator is always added, even with no data: a missing team and a position of
	 * "SS" give " - SS", and both missing give " - ".
	 */
	public String getPlayerTeamAndPosition() {
		StringBuilder bui = new StringBuilder(32);
		String team = (String) get(FF_FANTASY_PLAYER_TEAM_FULL_NAME);
		if (team == null) {
		    team = "";
		}
		bui.append(team);
		bui.append(" - ");
		String position = (String) get(FF_FANTASY_PLAYER_DISPLAY_POSITION);
        if (position == null) {
            position = "";
        }
        bui.append(position);
		return bui.toString();
	}
	
	public String getPlayerShortName() {
		return UiUtils.getShortName(getPlayerFirstName(), getPlayerLastName());
	}
		
	/**
	 * Builds "short name (abbr-pos)". The dash is added only when a position exists: with only an
	 * abbreviation you get "name (ABC)", with only a position "name (-SS)", and with neither "name
	 * ()".
	 */
	public String getPlayerBasicString() {
		StringBuilder bui = new StringBuilder(32);				
		bui.append(UiUtils.getShortName(getPlayerFirstName(), getPlayerLastName()));
		bui.append(" (");
		String teamAbbr = (String) get(FF_FANTASY_PLAYER_TEAM_ABBR);
		if (teamAbbr != null) {
			bui.append(teamAbbr);
		}
		String displayPosition = (String) get(FF_FANTASY_PLAYER_DISPLAY_POSITION);
		if (displayPosition != null) {
			bui.append("-");
			bui.append(displayPosition);
		}
		bui.append(")");
		
		return bui.toString();
	}
	

    /**
     * Unlike getPlayerTeamAndPosition, the separator here appears only when a position exists. A
     * team with no position gives just the team name, and a missing team with position "SS" gives
     * " - SS".
     */
    public String getPlayerInfoString() {
        StringBuilder bui = new StringBuilder(32);
        String team = (String) get(FF_FANTASY_PLAYER_TEAM_FULL_NAME);
        if (team != null) {
            bui.append(team);
        }
        String displayPosition = (String) get(FF_FANTASY_PLAYER_DISPLAY_POSITION);
        if (displayPosition != null) {
            bui.append(" - ");
            bui.append(displayPosition);
        }
        return bui.toString();
    }

    
	public String getTeamAndPosition() {
	    return UiUtils.getTeamAndPosition(getTeamAbbr(), getDisplayPosition());
	}

	
	/**
	 * The week is turned into its decimal text and compared exactly with each piece. A stored
	 * "7@,10" splits into "7" and "10", so week 7 and week 10 match and week 1 does not. A stored
	 * "07" would not match week 7. A missing or empty value means no bye weeks.
	 */
	public boolean isWeekInByeWeeks(int weekNumber) {
		boolean isIn = false;		
		String weekStr = "" + weekNumber;				
		String byeWeeks = (String) get(FF_FANTASY_PLAYER_BYE_WEEKS);
		if (byeWeeks == null || byeWeeks.length() == 0) {
			return isIn;
		}
		String[] byeWeeksArray = byeWeeks.split("@,");
		for (String byeWeek : byeWeeksArray) {
			if (weekStr.equals(byeWeek)) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	
	public void addPlayerNote(XmlPlayerNoteData note) {
	    m_playerNoteList.add(note);
	}
	
	public List<XmlPlayerNoteData> getPlayerNoteList() {
	    return m_playerNoteList;
	}
	
	public void setPlayerNoteList(List<XmlPlayerNoteData> playerNoteList) {
	    m_playerNoteList = playerNoteList;
	}
	
	public int getPlayerNoteCount() {
	    return m_playerNoteList.size();
	}
	
	/**
	 * Note times are read as epoch seconds and compared with the current time in seconds. A note
	 * counts as new when the gap is at most 86400. For example, now 1000000 and a note at 950000
	 * give a gap of 50000, so it is new. A note time after now gives a negative gap and also
	 * counts. Notes with no time, or a time that won't parse as a long, are skipped; unparsable
	 * ones are also logged.
	 */
	public boolean hasNewNotes() {
	    boolean hasNew = false;
	    for (XmlPlayerNoteData data : m_playerNoteList) {
	        String noteTimeStr = (String) data.get("time");
	        if (noteTimeStr == null) {
	            continue;
	        }
	        long noteTime;
	        try {
	            noteTime = Long.parseLong(noteTimeStr);
	        } catch (NumberFormatException ex) {
	            Logger.error("Invalid player note time string, " + noteTimeStr, ex);
	            continue;
	        }
	        if ((System.currentTimeMillis() / 1000) - noteTime <= 24 * 3600) {
	            hasNew = true;
	            break;
	        }
	    }
	    return hasNew;
	}
	
	
	/**
	 * Turns the stored separator into display text, so "7@,10" becomes "7, 10". A missing value is
	 * returned as null.
	 */
	public String getByWeek() {
		String bes = (String) get(FF_FANTASY_PLAYER_BYE_WEEKS);
        if (bes != null) {
            bes = bes.replaceAll("@,", ", ");
        }
        return bes;
	}
	
	/**
	 * If the input doesn't parse as yyyy-MM-dd, the error is logged and the input is returned
	 * unchanged, so callers always get something they can show.
	 */
	public static String transformDateFormate(String date) {
        String resultDateStr = null;
        try {
            Date nDate = s_numberDateFormater.parse(date);                      
            resultDateStr = s_charDateFormater.format(nDate);
        } catch (ParseException ex) {
            Logger.error("Invalid date format in player notes: " + date);
        }
        return resultDateStr == null ? date : resultDateStr;
	}

    public String getEditorialTeamKey() {
        return (String) get(FF_FANTASY_PLAYER_EDITORIAL_TEAM_KEY);
    }
    
    /**
     * Only the exact string "1" marks a player undroppable. A missing value, "0" or anything else
     * counts as droppable.
     */
    public boolean isDroppable() {
        String undroppable = (String) get(FF_FANTASY_PLAYER_IS_UNDROPPABLE);
        return !"1".equals(undroppable);
    }
    
    public String getStatsSeason() {
        return (String) get(FF_FANTASY_PLAYER_STATS_SEASON);
    }

    public void setLastupdated(long lastupdated) {
        put(FF_FANTASY_PLAYER_LAST_UPDATED, lastupdated);
    }
    
    /**
     * Returns 0 when the field was never set, which callers can't tell apart from an explicit 0.
     */
    public long getLastupdated() {
        Long lastupdated = (Long) get(FF_FANTASY_PLAYER_LAST_UPDATED);
        return lastupdated == null ? 0 : lastupdated;
    }      
    
    /**
     * Builds a new list on each call, so the caller may change it freely. A missing field gives an
     * empty list, but an empty string splits into one empty element and gives a list holding "".
     */
    public List<String> getEligiblePositions() {
        List<String> resultList = new LinkedList<String>();
        
        String eligPositionsStr = (String) get(FF_FANTASY_PLAYER_ELIGIBLE_POSITIONS);
        if (eligPositionsStr == null) {
            return resultList;
        }
        
        String []positions = eligPositionsStr.split("@,");
        resultList.addAll(Arrays.asList(positions));
            
        return resultList;
    }
    
    /**
     * True only for the exact value "waivers". Missing or other ownership types give false.
     */
    public boolean isWaiver() {
        String ownershipType = (String) get(FF_FANTASY_PLAYER_OWNERSHIP_TYPE);
        return ownershipType != null && FF_OWNERSHIP_TYPE_WAIVERS.equals(ownershipType);
    }
    
    /**
     * The value is split on "-" and pieces 1 and 2 are taken as month and day, with at most one
     * leading zero removed from each: "04" and "07" give "4/7", and "00" becomes "0". A missing
     * value returns null, and a value that doesn't split into exactly three pieces is logged and
     * also returns null.
     */
    public String getShortWaiverDate() {
        String shortDate = null;
        String waiverDateStr = (String) get(FF_FANTASY_PLAYER_OWNERSHIP_WAIVER_DATE);
        if (waiverDateStr != null) {
            String[] dateStrings = waiverDateStr.split("-");
            if (dateStrings.length != 3) {
                Logger.error("Invalid waiver date: " + waiverDateStr);
            } else {
                String month = dateStrings[1];
                String day = dateStrings[2];
                if (month.length() > 0 && '0' == month.charAt(0)) {
                    month = month.substring(1);
                }
                if (day.length() > 0 && '0' == day.charAt(0)) {
                    day = day.substring(1);
                }
                shortDate = month + '/' + day;
            }
        }
        return shortDate;
    }
    
    /**
     * True only when the stored Integer is 1. A missing value or 0 reads as not on the watchlist.
     */
    public boolean isOnWatchlist() {
        Integer isOnWatchlist = (Integer) get(FF_FANTASY_PLAYER_IS_ON_WATCHLIST);
        return isOnWatchlist != null && 1 == isOnWatchlist.intValue();
    }
    
    public void setIsOnWatchlist(boolean isOnWatchlist) {
        put(FF_FANTASY_PLAYER_IS_ON_WATCHLIST, isOnWatchlist ? 1 : 0);
    }
    
    /**
     * Everything except BN and DL counts as a starter position, including null and unknown
     * strings.
     */
    public static boolean isStarterPosition(String positionStr) {
        return !FF_POSITION_BENCH.equals(positionStr) &&
                !FF_POSITION_DL.equals(positionStr);
    }
    
    /**
     * With no selected position stored, the null passes isStarterPosition and the player counts as
     * a starter.
     */
    public boolean isStarter() {        
        return isStarterPosition(getSelectedPosition());
    }
    
    public String getPlayerStatus() {
        return (String) get(FF_FANTASY_PLAYER_STATUS);
    }
    
    
    public String getDatePoints() {        
        return (String) get(FF_FANTASY_PLAYER_DATE_POINTS);
    }
    
    public String getWeekPoints() {        
        return (String) get(FF_FANTASY_PLAYER_WEEK_POINTS);
    }

    public String getLastWeeklyPoints() {        
        return (String) get(FF_FANTASY_PLAYER_LAST_WEEK_POINTS);
    }

    public String getLastBiweeklyPoints() {        
        return (String) get(FF_FANTASY_PLAYER_LAST_2WEEKS_POINTS);
    }    

    public String getLastMonthPoints() {        
        return (String) get(FF_FANTASY_PLAYER_LAST_MONTH_POINTS);
    }

    public String getSeasonPoints() {        
        return (String) get(FF_FANTASY_PLAYER_SEASON_POINTS);
    }
    
    public String getStatsDate() {
        return (String) get(FF_FANTASY_PLAYER_STATS_DATE);
    }
    
    public String getProjectedRank() {
        return (String) get(FF_FANTASY_PLAYER_PROJECTED_RANK);
    }
    
    public String getActualRank() {
        return (String) get(FF_FANTASY_PLAYER_ACTUAL_RANK);
    }  
    
    public String getPercentOwned() {
        return (String) get(FF_FANTASY_PLAYER_PERCENTAGE_OWNED);
    }
        
    /**
     * The stored object is compared with "1" through String.equals, so only the string "1" gives
     * true and a missing value gives false.
     */
    public boolean hasNotes() {
        return "1".equals(get(FF_FANTASY_PLAYER_HAS_NOTES));
    }
    
    public boolean hasRecentNotes() {
        return "1".equals(get(FF_FANTASY_PLAYER_HAS_RECENT_NOTES));
    }
    
    /**
     * Maps "0" to "x" and "1" to "^". A missing value or any other string gives an empty
     * indicator, so the result is never null.
     */
    public String getIsStartingIndicator() {
        String isStarting = (String) get(FF_FANTASY_PLAYER_IS_STARTING);
        return isStarting == null ? "" : "0".equals(isStarting) ? "x" : "1".equals(isStarting) ? "^" : "";
    }
    
    /**
     * Only "1" counts as starting, so a missing value reads as not starting.
     */
    public boolean isStarting() {
        final String isStarting = (String) get(FF_FANTASY_PLAYER_IS_STARTING);
        return "1".equals(isStarting);
    }
    
    public String getOwnershipType() {
        return (String) get(FF_FANTASY_PLAYER_OWNERSHIP_TYPE);
    }
    
    public String getOwnershipTeamName() {
        return (String) get(FF_FANTASY_PLAYER_OWNERSHIP_TEAM_NAME);
    }
    
    public String getOwnershipTeamKey() {
        return (String) get(FF_FANTASY_PLAYER_OWNERSHIP_TEAM_KEY);
    }
    
    /**
     * Only the type, team name and team key are removed; the waiver date stays. Afterwards
     * getOwnershipType returns null and isWaiver returns false.
     */
    public void resetOwnership() {
        remove(FF_FANTASY_PLAYER_OWNERSHIP_TYPE);
        remove(FF_FANTASY_PLAYER_OWNERSHIP_TEAM_NAME);
        remove(FF_FANTASY_PLAYER_OWNERSHIP_TEAM_KEY);
    }
    
    
    // Tag names
    public static final String TAG_FANTASY_CONTENT = "fantasy_content";
    /**
     * These element names describe the watchlist request body, not fields of the player map.
     * TAG_WATCHLIST has the same text as the player's watchlist field key, but the two are used
     * separately.
     */
    public static final String TAG_WATCHLIST = "watchlist";
    public static final String TAG_ACTION = "action";
    public static final String TAG_PLAYERS = "players";
    public static final String TAG_PLAYER = "player";
    public static final String TAG_PLAYER_KEY = "player_key";
    
    // Add or remove values used by add / remove watchlist APIs
    public static final String VALUE_ADD = "add";
    public static final String VALUE_REMOVE = "remove";
        
    /**
     * Writes fantasy_content > watchlist > (action holding "add" or "remove", then players >
     * player > player_key holding the key). Start and end tags are nested by hand, so the end tags
     * must stay in the reverse order of the start tags.
     */
    public static String createXmlAddOrRemoveWatchlistPlayer(String playerKey, boolean add) {
        StringWriter writer = new StringWriter();
        try {            
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            
            // Declares UTF-8 encoding and standalone true in the XML header before the root
            // element is opened.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_FANTASY_CONTENT);
            serializer.startTag("", TAG_WATCHLIST);
            serializer.startTag("", TAG_ACTION);
            serializer.text(add ? VALUE_ADD : VALUE_REMOVE);
            serializer.endTag("", TAG_ACTION);
            serializer.startTag("", TAG_PLAYERS);
            serializer.startTag("", TAG_PLAYER);
            serializer.startTag("", TAG_PLAYER_KEY);
            serializer.text(playerKey);
            serializer.endTag("", TAG_PLAYER_KEY);
            serializer.endTag("", TAG_PLAYER);
            serializer.endTag("", TAG_PLAYERS);
            serializer.endTag("", TAG_WATCHLIST);
            serializer.endTag("", TAG_FANTASY_CONTENT);
            // endDocument closes anything still open and flushes the serializer into the writer.
            // Without it the writer may be missing buffered output.
            serializer.endDocument();
            
        } catch (IOException ex) {
            Logger.error(ex);
        }
        
        // When an IOException is caught, it is logged and whatever had been written so far is
        // returned, possibly an empty string, not null.
        return writer.toString();
    }
    
}
