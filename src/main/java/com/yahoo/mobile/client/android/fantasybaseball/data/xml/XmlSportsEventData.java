/*
 * Wraps one scheduled game as string fields, keyed by the short names below, which the base class
 * stores and this class reads back through get. Most accessors take a team's editorial key and
 * compare it with team one's key to choose the team-one or team-two fields for score,
 * abbreviation, alignment and outcome. Callers must therefore pass a non-null key. Other methods
 * turn raw strings into display or numeric forms: status text into EVENT_STATUS codes, outcomes
 * into W, L or T, the inning-half value into short labels, and the start time into a Date that
 * beforeGameStarts compares with the current clock.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Sports event data item
 */
public class XmlSportsEventData extends BaseData implements Serializable {
  
  private static final long serialVersionUID = 1L;

  private boolean DO_NOT_OBFUSCATE;
  
  public static final String FF_FANTASY_EVENT_KEY = "ev_key";
  public static final String FF_FANTASY_EVENT_STATUS = "ev_status";
  public static final String FF_FANTASY_EVENT_START_TIME = "ev_s_time";
  public static final String FF_FANTASY_EVENT_COVERAGE_TYPE = "ev_c_type";
  public static final String FF_FANTASY_EVENT_SITE_NAME = "st_name";
  public static final String FF_FANTASY_EVENT_SITE_CITY = "st_city";
  public static final String FF_FANTASY_EVENT_SITE_STATE = "st_stt";
  public static final String FF_FANTASY_EVENT_TEAM1_E_KEY = "t1_e_key";
  public static final String FF_FANTASY_EVENT_TEAM1_ALIGNMENT = "t1_align";
  public static final String FF_FANTASY_EVENT_TEAM1_ABBR = "t1_abbr";
  public static final String FF_FANTASY_EVENT_TEAM1_NAME = "t1_name";
  public static final String FF_FANTASY_EVENT_TEAM2_E_KEY = "t2_e_key";
  public static final String FF_FANTASY_EVENT_TEAM2_ALIGNMENT = "t2_align";
  public static final String FF_FANTASY_EVENT_TEAM2_ABBR = "t2_abbr";
  public static final String FF_FANTASY_EVENT_TEAM2_NAME = "t2_name";
  public static final String FF_FANTASY_EVENT_SITE_ID = "st_id";
  public static final String FF_FANTASY_EVENT_DISPLAY_STATUS = "d_stts";
  public static final String FF_FANTASY_EVENT_PERIOD_VALUE = "prd_val";
  public static final String FF_FANTASY_EVENT_PERIOD_TIME_REMAIN = "prd_tm_rem";

  public static final String FF_FANTASY_EVENT_TEAM1_SCORE = "t1_scr";
  public static final String FF_FANTASY_EVENT_TEAM1_OUTCOME = "t1_otcm";
  public static final String FF_FANTASY_EVENT_TEAM2_SCORE = "t2_scr";
  public static final String FF_FANTASY_EVENT_TEAM2_OUTCOME = "t2_otcm";
  
  /**
   * Raw outcome values that getSelfOutcome reduces to the single letters W, L and T.
   */
  public static final String FF_VALUE_OUTCOME_WIN = "win";
  public static final String FF_VALUE_OUTCOME_LOSS = "loss";
  public static final String FF_VALUE_OUTCOME_TIE = "tie";
  
  /**
   * Codes returned by getEventStatus. A status text that matches none of them gives 0.
   */
  public static final int EVENT_STATUS_PRE_EVENT = 1;
  public static final int EVENT_STATUS_MID_EVENT = 2;
  public static final int EVENT_STATUS_POST_EVENT = 3;
  public static final int EVENT_STATUS_POSTPONED = 4;
  
  private static final String SCHEDULE_PRESEASON = "preseason";
  
  private static LinkedHashMap<String, Integer> s_dataFields;
  
  /**
   * Raw inning-half values read from the period-time-remaining field. getInningHalf maps each to
   * the display label declared below.
   */
  private static final String FB_INNING_HALF_TOP = "top";
  private static final String FB_INNING_HALF_BOTTOM = "bottom";
  private static final String FB_INNING_HALF_MIDDLE = "middle";
  private static final String FB_INNING_HALF_END = "end";
  
  private static final String FB_INNING_HALF_DISP_TOP = "Top";
  private static final String FB_INNING_HALF_DISP_BOTTOM = "Bot";
  private static final String FB_INNING_HALF_DISP_MIDDLE = "Mid";
  private static final String FB_INNING_HALF_DISP_END = "End";
  
  static {
    // The linked map keeps these keys in insertion order for getDataFieldDef. One static map is
    // shared by all instances, so changing it affects every event.
    s_dataFields = new LinkedHashMap<String, Integer>(8);
    s_dataFields.put(FF_FANTASY_EVENT_KEY, 2);
    s_dataFields.put(FF_FANTASY_EVENT_STATUS, 2);
    s_dataFields.put(FF_FANTASY_EVENT_START_TIME, 2);
    s_dataFields.put(FF_FANTASY_EVENT_COVERAGE_TYPE, 2);
    s_dataFields.put(FF_FANTASY_EVENT_SITE_ID, 2);
    s_dataFields.put(FF_FANTASY_EVENT_SITE_NAME, 2);
    s_dataFields.put(FF_FANTASY_EVENT_SITE_CITY, 2);
    s_dataFields.put(FF_FANTASY_EVENT_SITE_STATE, 2);
    s_dataFields.put(FF_FANTASY_EVENT_DISPLAY_STATUS, 2);
    s_dataFields.put(FF_FANTASY_EVENT_PERIOD_VALUE, 2);
    s_dataFields.put(FF_FANTASY_EVENT_PERIOD_TIME_REMAIN, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM1_E_KEY, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM1_ALIGNMENT, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM1_NAME, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM1_ABBR, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM1_SCORE, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM1_OUTCOME, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM2_E_KEY, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM2_ALIGNMENT, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM2_NAME, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM2_ABBR, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM2_SCORE, 2);
    s_dataFields.put(FF_FANTASY_EVENT_TEAM2_OUTCOME, 2);
  }
  
  @Override
  public String getContentType() {
    return CONTENT_TYPE_SPORTS_EVENT;
  }
  
  @Override
  public LinkedHashMap<String, Integer> getDataFieldDef() {
    return s_dataFields;
  }
  
  public String getGameId() {
    return (String)get(FF_FANTASY_EVENT_KEY);
  }

  public String getTeamOneEditorialKey() {
    return (String)get(FF_FANTASY_EVENT_TEAM1_E_KEY);
  }

  public String getTeamTwoEditorialKey() {
    return (String)get(FF_FANTASY_EVENT_TEAM2_E_KEY);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(1024);
    
    sb.append("Sports Event: ");
    sb.append(super.toString());
    
    return sb.toString();
  }
  
  /**
   * Matches the status text against fixed strings, so mid-event yields 2. Both postponed and
   * delayed map to EVENT_STATUS_POSTPONED, and a missing or unrecognized status leaves the result
   * at 0.
   */
  public int getEventStatus() {
    int eventStatusInt = 0;
    String eventStatusStr = (String)get(FF_FANTASY_EVENT_STATUS);
    if ("pre-event".equals(eventStatusStr)) {
      eventStatusInt = EVENT_STATUS_PRE_EVENT;
    } else if ("mid-event".equals(eventStatusStr)) {
      eventStatusInt = EVENT_STATUS_MID_EVENT;
    } else if ("post-event".equals(eventStatusStr)) {
      eventStatusInt = EVENT_STATUS_POST_EVENT;
    } else if ("postponed".equals(eventStatusStr) ||
        "delayed".equals(eventStatusStr)) {
      eventStatusInt = EVENT_STATUS_POSTPONED;
    }
    
    return eventStatusInt;
  }
  
  /**
   * Returns whether the given team's alignment is exactly "home". Only team one's key is checked,
   * so any other key, including one that matches neither team, reads team two's alignment. A null
   * key throws NullPointerException from the equals call.
   */
  public boolean isTeamHome(String editorialKey) {
    if (editorialKey.equals(get(FF_FANTASY_EVENT_TEAM1_E_KEY))) {
      return "home".equals(get(FF_FANTASY_EVENT_TEAM1_ALIGNMENT));
    } else {
      return "home".equals(get(FF_FANTASY_EVENT_TEAM2_ALIGNMENT));
    }
  }
  
  /**
   * Returns the other team's abbreviation as the raw stored object, without the String cast the
   * neighbouring getters apply.
   */
  public Object getOpponentTeamAbbr(String myKey) {
    if (myKey.equals(get(FF_FANTASY_EVENT_TEAM1_E_KEY))) {
      return get(FF_FANTASY_EVENT_TEAM2_ABBR);
    } else {
      return get(FF_FANTASY_EVENT_TEAM1_ABBR);
    }
  }

  /**
   * The empty default is always overwritten by one branch, so a missing abbreviation yields null
   * rather than an empty string.
   */
  public String getTeamAbbr(String editorialKey) {
    String teamAbbr = "";
    
    if (editorialKey.equals(get(FF_FANTASY_EVENT_TEAM1_E_KEY))) {
      teamAbbr = (String)get(FF_FANTASY_EVENT_TEAM1_ABBR);
    } else {
      teamAbbr = (String)get(FF_FANTASY_EVENT_TEAM2_ABBR);
    }
    
    return teamAbbr;
  }

  /**
   * The score is returned in its stored string form. getOpponentScore mirrors this with the two
   * teams swapped.
   */
  public String getSelfScore(String myKey) {
    if (myKey.equals(get(FF_FANTASY_EVENT_TEAM1_E_KEY))) {
      return (String)get(FF_FANTASY_EVENT_TEAM1_SCORE);
    } else {
      return (String)get(FF_FANTASY_EVENT_TEAM2_SCORE);
    }
  }

  public String getOpponentScore(String myKey) {
    if (myKey.equals(get(FF_FANTASY_EVENT_TEAM1_E_KEY))) {
      return (String)get(FF_FANTASY_EVENT_TEAM2_SCORE);
    } else {
      return (String)get(FF_FANTASY_EVENT_TEAM1_SCORE);
    }
  }

  /**
   * First picks the caller's team outcome by key, then reduces it to one letter. For example, team
   * two's key with t2_otcm set to loss yields L. A null or any other value gives an empty string.
   */
  public String getSelfOutcome(String myKey) {
    String outcome = "";
    if (myKey.equals(get(FF_FANTASY_EVENT_TEAM1_E_KEY))) {
      outcome = (String)get(FF_FANTASY_EVENT_TEAM1_OUTCOME);
    } else {
      outcome = (String)get(FF_FANTASY_EVENT_TEAM2_OUTCOME);
    }
    
    if (FF_VALUE_OUTCOME_WIN.equals(outcome)) {
      return "W";
    } else if (FF_VALUE_OUTCOME_LOSS.equals(outcome)) {
      return "L";
    } else if (FF_VALUE_OUTCOME_TIE.equals(outcome)) {
      return "T";
    } else {
      return "";
    }
  }
  
  /**
   * Parses the start-time string with the formatter from UiUtils. The result is null when the
   * field is missing, and also null, after an error is logged, when parsing throws ParseException.
   */
  public Date getGameStartTime() {
    String gameStartTimeStr = (String)get(FF_FANTASY_EVENT_START_TIME);
    Date gameStartTime = null;
    try {
      gameStartTime = gameStartTimeStr == null ? null : UiUtils.getDateFormater().parse(gameStartTimeStr);
    } catch (ParseException pe) {
      Logger.error("Failed to parse event start time, " + gameStartTimeStr);
    }
    return gameStartTime;
  }
  
  /**
   * Compares the coverage type while ignoring case, so Preseason and PRESEASON both count. A
   * missing coverage type gives false.
   */
  public boolean isPreseason() {
    boolean preseason = false;
    String coverType = (String) get(FF_FANTASY_EVENT_COVERAGE_TYPE);
    if (coverType != null && SCHEDULE_PRESEASON.equalsIgnoreCase(coverType)) {
      preseason = true;
    }
    
    return preseason;
  }
  
  /**
   * timeBuffer is in seconds and is scaled to milliseconds in int arithmetic, so it must stay at
   * or below 2,147,483 to avoid wrapping. Example: a start 600,000 ms ahead with timeBuffer 300
   * compares 600,000 > 300,000 and returns true. A missing or unparseable start time also returns
   * true.
   */
  public boolean beforeGameStarts(int timeBuffer) {
    Date eventDate = getGameStartTime();
    if (eventDate != null) {
      long now = System.currentTimeMillis();
      return (eventDate.getTime() - now > timeBuffer * 1000);
    } else {
      return true;
    }
  }
  
  /**
   * Maps top, bottom, middle and end to Top, Bot, Mid and End. A missing value or any other string
   * returns null, so callers must handle a null label.
   */
  public String getInningHalf() {
    String inningHalfDisplay = null;
    String inningHalf = (String)get(FF_FANTASY_EVENT_PERIOD_TIME_REMAIN);
    if (inningHalf != null) {
      if (FB_INNING_HALF_BOTTOM.equals(inningHalf)) {
        inningHalfDisplay = FB_INNING_HALF_DISP_BOTTOM;
      } else if (FB_INNING_HALF_TOP.equals(inningHalf)) {
        inningHalfDisplay = FB_INNING_HALF_DISP_TOP;
      } else if (FB_INNING_HALF_MIDDLE.equals(inningHalf)) {
        inningHalfDisplay = FB_INNING_HALF_DISP_MIDDLE;
      } else if (FB_INNING_HALF_END.equals(inningHalf)) {
        inningHalfDisplay = FB_INNING_HALF_DISP_END;
      }
    }
    return inningHalfDisplay;
  }
}
