/*
 * Holds one league's fields in the BaseData key/value store, together with the league's teams and
 * transaction lists, and derives league settings from those fields. The static s_dataFields table
 * pairs each league key with a type code, which getDataFieldDef hands to BaseData. Teams live in a
 * concurrent map keyed by team key; addTeam fills it and the getters read it back as copied lists.
 * Several settings are packed strings that the getters split on fixed separators into lists and
 * maps. Transactions are gathered in a staging list that initTempTransactionDataList must create
 * before addTransactionData is called.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XmlLeagueData extends BaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String FF_FANTASY_LEAGUE_KEY = "l_key";
    public static final String FF_FANTASY_LEAGUE_NAME = "l_name";
    public static final String FF_FANTASY_LEAGUE_URL = "l_url";
    public static final String FF_FANTASY_LEAGUE_NUM_TEAMS = "num_teams";
    public static final String FF_FANTASY_LEAGUE_CURRENT_WEEK = "current_week";
    public static final String FF_FANTASY_LEAGUE_START_WEEK = "start_week";
    public static final String FF_FANTASY_LEAGUE_END_WEEK = "end_week";
    public static final String FF_FANTASY_LEAGUE_ID = "l_id";
    public static final String FF_FANTASY_LEAGUE_TYPE = "l_type";
    public static final String FF_FANTASY_LEAGUE_EDIT_KEY = "edit_key";
    public static final String FF_FANTASY_LEAGUE_WEEKLY_DEADLINE = "weekly_deadline";
    public static final String FF_FANTASY_LEAGUE_WAIVER_TIME = "wv_time";
    public static final String FF_FANTASY_LEAGUE_IS_FINISHED = "l_finished";

    public static final String FF_FANTASY_LEAGUE_DIVISIONS = "l_divisions";
    public static final String FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP = "league_update_timestamp";
    public static final String FF_FANTASY_LEAGUE_LAST_UPDATED = "last_updated";
    public static final String FF_FANTASY_LEAGUE_SCORING_TYPE = "scoring_type";
    public static final String FF_FANTASY_LEAGUE_ROSTER_POSITIONS = "roster_positions";
    public static final String FF_FANTASY_LEAGUE_STAT_CATEGORIES = "stat_categories";
    public static final String FF_FANTASY_LEAGUE_STAT_MODIFIERS = "stat_modifiers";
    public static final String FF_FANTASY_LEAGUE_DRAFT_STATUS = "draft_status";
    public static final String FF_FANTASY_LEAGUE_USES_PLAYOFF = "u_playoff";
    public static final String FF_FANTASY_LEAGUE_USES_PLAYOFF_LOCK_ELIM = "u_playoff_let";
    public static final String FF_FANTASY_LEAGUE_USES_PLAYOFF_RESEED = "u_playoff_rs";
    public static final String FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK = "playoff_week";
    public static final String FF_FANTASY_LEAGUE_USE_FAAB = "u_faab";
    public static final String FF_FANTASY_LEAGUE_TRADE_END_DATE = "trade_end_date";
    public static final String FF_FANTASY_LEAGUE_TRADE_REJECT_TIME = "trade_reject_time";
    public static final String FF_FANTASY_LEAGUE_TRADE_RATIFY_TYPE = "trade_ratify_type";
    public static final String FF_FANTASY_LEAGUE_CAN_TRADE_DRAFT = "trade_draft_ok";
    public static final String FF_FANTASY_LEAGUE_IS_PRO_LEAGUE = "l_pro";

    public static final String PRIVATE_LEAGUE_TYPE = "private";
    public static final String PUBLIC_LEAGUE_TYPE = "public";

    public static final String FF_VALUE_SCORING_TYPE_HEAD = "head";
    public static final String FF_VALUE_SCORING_TYPE_HEAD_ONE = "headone";
    public static final String FF_VALUE_SCORING_TYPE_HEAD_POINT = "headpoint";
    public static final String FF_VALUE_SCORING_TYPE_POINTS = "point";
    public static final String FF_VALUE_SCORING_TYPE_ROTO = "roto";
    public static final String FF_VALUE_DRAFT_STATUS_PREDRAFT = "predraft";
    public static final String FF_VALUE_DRAFT_STATUS_POSTDRAFT = "postdraft";
    public static final String WEEKLY_DEADLINE_INTRADAY = "intraday";
    public static final String FF_VALUE_TRADE_RATIFY_TYPE_VOTE = "vote";
    public static final String FF_VALUE_TRADE_RATIFY_TYPE_COMMISH = "commish";

    /**
     * Insertion-ordered table shared by every instance: each league field key maps to a type code.
     * getDataFieldDef returns this same map, so any entry added here changes the field definition
     * for all leagues.
     */
    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(
            8);
    static {
        // Map each field to its data type
        s_dataFields.put(FF_FANTASY_LEAGUE_KEY, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_ID, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_NAME, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_URL, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_DRAFT_STATUS, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_NUM_TEAMS, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_EDIT_KEY, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_WEEKLY_DEADLINE, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_CURRENT_WEEK, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_START_WEEK, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_END_WEEK, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_USES_PLAYOFF, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_USES_PLAYOFF_RESEED, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_USES_PLAYOFF_LOCK_ELIM, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_LAST_UPDATED, 4);
        s_dataFields.put(FF_FANTASY_LEAGUE_SCORING_TYPE, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_ROSTER_POSITIONS, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_STAT_CATEGORIES, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_STAT_MODIFIERS, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_DIVISIONS, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_IS_FINISHED, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_USE_FAAB, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_WAIVER_TIME, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_TYPE, 2);

        s_dataFields.put(FF_FANTASY_LEAGUE_TRADE_END_DATE, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_TRADE_RATIFY_TYPE, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_TRADE_REJECT_TIME, 1);
        s_dataFields.put(FF_FANTASY_LEAGUE_CAN_TRADE_DRAFT, 2);
        s_dataFields.put(FF_FANTASY_LEAGUE_IS_PRO_LEAGUE, 1);
    }

    // Private member data fields
    private Map<String, XmlTeamData> m_teamMap = new ConcurrentHashMap<String, XmlTeamData>(3);
    /**
     * Set as a whole through setLeagueTransactionList; stays null until then.
     */
    private List<XmlTransactionData> m_leagueTransactions;
    /**
     * Staging list for transactions added one at a time. It is null until
     * initTempTransactionDataList runs, and addTransactionData dereferences it, so that call must
     * come first.
     */
    private List<XmlTransactionData> m_tempTransactionDataList;

    private boolean DO_NOT_OBFUSCATE;

    @Override
    public String getContentType() {
        return CONTENT_TYPE_LEAGUE_DATA;
    }

    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef() {
        // Returns the shared static table itself rather than a copy, so a caller that modifies it
        // alters the field definition of every instance.
        return s_dataFields;
    }

    /**
     * Exposes the live concurrent map, so entries put through it skip addTeam and its optional
     * merge step.
     */
    public Map<String, XmlTeamData> getTeamMap() {
        return m_teamMap;
    }

    /**
     * Replaces the team map with a new empty one, dropping every team. A map obtained earlier from
     * getTeamMap keeps its old entries and no longer reflects this object.
     */
    public void initializeChildren() {
        m_teamMap = new ConcurrentHashMap<String, XmlTeamData>(3);
    }

    public String getLeagueKey() {
        return (String) getData().get(FF_FANTASY_LEAGUE_KEY);
    }

    public String getLeagueName() {
        return (String) getData().get(FF_FANTASY_LEAGUE_NAME);
    }

    /**
     * A missing team count is reported as 0 rather than null.
     */
    public int getLeagueNumTeams() {
        Integer numTeams = ((Integer) getData().get(FF_FANTASY_LEAGUE_NUM_TEAMS));
        return numTeams == null ? 0 : numTeams;
    }

    public String getTradeRatifyType() {
        return (String) get(FF_FANTASY_LEAGUE_TRADE_RATIFY_TYPE);
    }

    public boolean canTradeDraftPicks() {
        // The flag is stored as text, so only the exact string "1" counts as true; values such as
        // "true" or "01" read as false.
        return "1".equals(get(FF_FANTASY_LEAGUE_CAN_TRADE_DRAFT));
    }

    public boolean isProLeague() {
        // Stored as an Integer: any non-zero value means a pro league, and an absent value means
        // not.
        Integer isProLeague = (Integer) getData().get(FF_FANTASY_LEAGUE_IS_PRO_LEAGUE);
        return isProLeague != null && isProLeague != 0;
    }

    public String getTradeEndDate() {
        return (String) get(FF_FANTASY_LEAGUE_TRADE_END_DATE);
    }

    /**
     * Stores the team under its own team key and returns the team that key held before, or null.
     * With mergeExisting set, the incoming object first merges the stored team for the same key
     * and then replaces it in the map; without it, the old entry is replaced outright. A null team
     * is ignored and yields null. The team key must be non-null because ConcurrentHashMap rejects
     * null keys.
     */
    public XmlTeamData addTeam(XmlTeamData teamData, boolean mergeExisting) {
        if (teamData == null) {
            return null;
        }
        String teamKey = teamData.getTeamKey();
        if (mergeExisting) {
            XmlTeamData oldTeamData = getTeamDataByKey(teamKey);
            teamData.merge(oldTeamData);
        }
        return m_teamMap.put(teamKey, teamData);
    }

    public XmlTeamData getTeamDataByKey(String teamKey) {
        return teamKey == null ? null : m_teamMap.get(teamKey);
    }

    public List<XmlTeamData> getTeams() {
        // Copies the current values into a fresh list, so callers may sort or edit it without
        // touching the map. The order follows the concurrent map's iteration, which is not
        // insertion order.
        List<XmlTeamData> teamList = new LinkedList<XmlTeamData>();
        teamList.addAll(m_teamMap.values());
        return teamList;
    }

    public int getTeamsCount() {
        return m_teamMap.size();
    }

    /**
     * Equality and hash code depend only on the league key. Two instances for the same league
     * therefore compare equal even when their teams or other fields differ, and they collide as
     * map or set keys.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else {
            XmlLeagueData otherData = (XmlLeagueData) other;
            return getLeagueKey().equals(otherData.getLeagueKey());
        }
    }

    @Override
    public int hashCode() {
        return getLeagueKey().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("League: ").append(super.toString()).append("\n");
        for (XmlTeamData team : getTeams()) {
            builder.append(team.toString()).append("\n");
        }
        return builder.toString();
    }

    public String getDivisionNameById(String divisionId) {
        String divisionName = null;

        String divisionsString = (String) get(FF_FANTASY_LEAGUE_DIVISIONS);
        if (divisionsString == null || divisionsString.length() == 0) {
            return divisionName;
        }

        String[] idNames = divisionsString.split("<@_,>");
        for (String idName : idNames) {
            String[] pair = idName.split("<@_:>");
            if (pair.length == 2 && divisionId.equals(pair[0])) {
                divisionName = pair[1];
                break;
            }
        }
        return divisionName;
    }

    /**
     * Uses the same format as getDivisionNameById but builds the whole id-to-name map in setting
     * order. It returns null when the setting is missing or empty, and an empty map when every
     * pair is malformed. Malformed pairs are logged and skipped, and a repeated id keeps the later
     * name.
     */
    public LinkedHashMap<String, String> getDivisionMap() {
        LinkedHashMap<String, String> idToNameMap;

        String divisionsString = (String) get(FF_FANTASY_LEAGUE_DIVISIONS);
        if (divisionsString == null || divisionsString.length() == 0) {
            idToNameMap = null;
        } else {
            idToNameMap = new LinkedHashMap<String, String>();
            String[] idNames = divisionsString.split("<@_,>");
            for (String idName : idNames) {
                String[] pair = idName.split("<@_:>");
                if (pair.length == 2) {
                    idToNameMap.put(pair[0], pair[1]);
                } else {
                    Logger.error("Wrong division setting: " + divisionsString);
                }
            }
        }

        return idToNameMap;
    }

    /**
     * Expands the roster string into one entry per slot, so "C@:1@,OF@:3" yields [C, OF, OF, OF].
     * Entries without exactly one "@:" split or with a non-numeric count are logged and skipped. A
     * count of zero or below adds no slots, and a missing setting gives an empty list.
     */
    public List<String> getRosterPositionsSetting() {
        String positionsString = (String) get(FF_FANTASY_LEAGUE_ROSTER_POSITIONS);

        List<String> positionSlots = new LinkedList<String>();

        if (positionsString != null) {
            String[] positionCounts = positionsString.split("@,");
            for (String positionCount : positionCounts) {
                String[] pair = positionCount.split("@:");
                if (pair.length != 2) {
                    Logger.error("Wrong roster position string: " + positionCount);
                } else {
                    String position = pair[0];
                    String countStr = pair[1];
                    Integer count = null;
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (NumberFormatException e) {
                        Logger.error("Wrong count in roster position string: " + positionsString, e);
                    }
                    if (count != null) {
                        for (int i = 0; i < count; i++) {
                            positionSlots.add(position);
                        }
                    }
                }
            }
        }
        return positionSlots;
    }

    /**
     * Unlike getRosterPositionsSetting, this lists each position once whatever its count and never
     * parses the count. So "C@:1@,OF@:3" yields [C, OF], and "OF@:x" still yields OF.
     */
    public List<String> getLeaguePositionNames() {
        String positionsString = (String) get(FF_FANTASY_LEAGUE_ROSTER_POSITIONS);

        List<String> positionNames = new LinkedList<String>();

        if (positionsString != null) {
            String[] positionCounts = positionsString.split("@,");
            for (String positionCount : positionCounts) {
                String[] pair = positionCount.split("@:");
                if (pair.length != 2) {
                    Logger.error("Wrong roster position string: " + positionsString);
                } else {
                    String position = pair[0];
                    positionNames.add(position);
                }
            }
        }
        return positionNames;
    }

    public boolean isHeadToHeadOneLeague() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_HEAD_ONE.equals(leagueType);
    }

    public boolean isHeadToHeadPointLeague() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_HEAD_POINT.equals(leagueType);
    }

    public boolean isHeadToHeadOnlyLeague() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_HEAD.equals(leagueType);
    }

    /**
     * True for any of the three head-to-head scoring types: "head", "headone" and "headpoint".
     */
    public boolean isHeadToHeadLeague() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_HEAD.equals(leagueType) ||
                FF_VALUE_SCORING_TYPE_HEAD_ONE.equals(leagueType) ||
                FF_VALUE_SCORING_TYPE_HEAD_POINT.equals(leagueType);
    }

    public boolean isPointsLeague() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_POINTS.equals(leagueType);
    }

    public boolean isRotoLeague() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_ROTO.equals(leagueType);
    }

    /**
     * Covers "point", "roto" and "headpoint"; the "head" and "headone" types return false.
     */
    public boolean isLeagueHavingPoints() {
        String leagueType = (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
        return FF_VALUE_SCORING_TYPE_POINTS.equals(leagueType) ||
                FF_VALUE_SCORING_TYPE_ROTO.equals(leagueType) ||
                FF_VALUE_SCORING_TYPE_HEAD_POINT.equals(leagueType);
    }

    public String getLeagueScoringType() {
        return (String) get(FF_FANTASY_LEAGUE_SCORING_TYPE);
    }

    /**
     * A missing week reads as 0, and so do the end and start weeks below.
     */
    public int getCurrentWeek() {
        Integer currentWeek = (Integer) get(FF_FANTASY_LEAGUE_CURRENT_WEEK);
        return currentWeek != null ? currentWeek : 0;

    }

    public int getEndWeek() {
        Integer endWeek = (Integer) get(FF_FANTASY_LEAGUE_END_WEEK);
        return endWeek != null ? endWeek : 0;
    }

    public int getStartWeek() {
        Integer startWeek = (Integer) get(FF_FANTASY_LEAGUE_START_WEEK);
        return startWeek != null ? startWeek : 0;
    }

    /**
     * Returns the playoff week number counted from the stored playoff start, which is week 1. A
     * start of 21 with current week 22 gives 2. Before the playoffs the value is zero or negative:
     * current week 19 gives -1. 0 is also returned when no start week is stored, so 0 alone does
     * not mean the league has no playoffs.
     */
    public int getPlayoffWeek() {
        Integer playoffStartWeek = (Integer) get(FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK);
        return playoffStartWeek == null ? 0 : getCurrentWeek() - playoffStartWeek + 1;
    }

    /**
     * Same arithmetic as the no-argument form, applied to the given week: start 21 and week 23
     * give 3.
     */
    public int getPlayoffWeek(int week) {
        Integer playoffStartWeek = (Integer) get(FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK);
        return playoffStartWeek == null ? 0 : week - playoffStartWeek + 1;
    }

    public Integer getPlayoffStartWeek() {
        return (Integer) get(FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK);
    }

    /**
     * A week counts as playoff from the start week onward; with no stored start week, no week is
     * in the playoffs.
     */
    public boolean isWeekInPlayoff(int week) {
        Integer playoffStartWeek = (Integer) get(FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK);
        return playoffStartWeek != null && week >= playoffStartWeek;
    }

    public boolean inPlayOff() {
        Integer playoffStartWeek = (Integer) get(FF_FANTASY_LEAGUE_PLAYOFF_START_WEEK);
        return playoffStartWeek != null && getCurrentWeek() >= playoffStartWeek;
    }

    public boolean isPostDraft() {
        String draftStatus = (String) get(FF_FANTASY_LEAGUE_DRAFT_STATUS);
        return FF_VALUE_DRAFT_STATUS_POSTDRAFT.equals(draftStatus);
    }

    /**
     * Returns the highest parsable "t_ssn_pts" value among the teams, or null when no team has
     * one. Starting from negative infinity and comparing with >= lets the first parsed value
     * always set foundMax. Empty values are skipped, and unparsable ones are logged and skipped:
     * "10.5", "", "abc", "12" gives 12. A "NaN" value fails every comparison and is ignored.
     */
    public Float getMaxTeamSeasonPoints() {
        float maxSeasonPoints = Float.NEGATIVE_INFINITY;
        boolean foundMax = false;
        for (XmlTeamData data : getTeams()) {
            String seasonPointsStr = (String) data.get("t_ssn_pts");
            if (seasonPointsStr != null && seasonPointsStr.length() > 0) {
                try {
                    float points = Float.parseFloat(seasonPointsStr);
                    if (points >= maxSeasonPoints) {
                        maxSeasonPoints = points;
                        foundMax = true;
                    }
                } catch (NumberFormatException ex) {
                    Logger.error("Failed to parse a float value, " + seasonPointsStr, ex);
                }
            }
        }
        return !foundMax ? null : Float.valueOf(maxSeasonPoints);
    }

    /**
     * Fills the two caller-supplied maps rather than returning a value. divisionMap gets the
     * id-to-name pairs, and divisionTeamsMap gets each team appended to the list under its
     * "div_id". Both maps are left untouched when the league has no divisions. Teams without a
     * division id are skipped, while a team whose id is missing from the division setting still
     * gets its own list. Lists already present are appended to, not cleared.
     */
    public void getDivisionTeamsMap(LinkedHashMap<String, String> divisionMap,
            Map<String, List<XmlTeamData>> divisionTeamsMap) {
        LinkedHashMap<String, String> divisionIdNameMap = getDivisionMap();
        if (divisionIdNameMap == null || divisionIdNameMap.isEmpty()) {
            return;
        }
        divisionMap.putAll(divisionIdNameMap);
        for (XmlTeamData teamData : getTeams()) {
            String divisionId = (String) teamData.get("div_id");
            if (divisionId == null) {
                continue;
            }
            List<XmlTeamData> divisionTeamList = divisionTeamsMap.get(divisionId);
            if (divisionTeamList == null) {
                divisionTeamList = new LinkedList<XmlTeamData>();
                divisionTeamsMap.put(divisionId, divisionTeamList);
            }
            divisionTeamList.add(teamData);
        }
    }

    /**
     * Sums the slot counts across roster positions, leaving out "DL", so "C@:1@,OF@:3@,DL@:2"
     * gives 4. It returns -1 at the first entry that lacks a single "@:" split or has a
     * non-numeric count. An absent setting gives 0.
     */
    public int getPositionCount() {
        int positionCount = 0;
        String positions = (String) get(FF_FANTASY_LEAGUE_ROSTER_POSITIONS);
        if (positions != null) {
            String[] posArray = positions.split("@,");
            for (String posEntry : posArray) {
                String[] pair = posEntry.split("@:");
                if (pair.length != 2) {
                    Logger.error("Invalid roster positions: " + positions);
                    positionCount = -1;
                    break;
                } else {
                    String positionStr = pair[0];
                    String countStr = pair[1];
                    if ("DL".equals(positionStr)) {
                        // Exclude DL position from count
                        continue;
                    }
                    int count = 0;
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (NumberFormatException e) {
                        Logger.error("Failed to parse roster postion count: " + countStr);
                        return -1;
                    }
                    positionCount += count;
                }
            }
        }
        return positionCount;
    }

    /**
     * The long is autoboxed to Long, which is the type getLastupdated casts back to.
     */
    public void setLastupdated(long currentTimeMillis) {
        put(FF_FANTASY_LEAGUE_LAST_UPDATED, currentTimeMillis);
    }

    public long getLastupdated() {
        Long lastupdated = (Long) get(FF_FANTASY_LEAGUE_LAST_UPDATED);
        return lastupdated == null ? 0 : lastupdated;
    }

    /**
     * Collects the stat id before the first "@:" of each "@,"-separated entry, so "7@:1@,12@:1"
     * gives {7, 12}. An entry without "@:" is added whole, and repeated ids collapse into one.
     */
    public Set<String> getEligibleStatIds() {
        String statCategories = (String) get(FF_FANTASY_LEAGUE_STAT_CATEGORIES);
        Set<String> retStatIdSet = new HashSet<String>();
        String[] statsStrings = statCategories.split("@,");
        for (String statEntry : statsStrings) {
            String statId = statEntry.split("@:")[0];
            retStatIdSet.add(statId);
        }

        return retStatIdSet;
    }

    /**
     * Maps each stat id to its point value as text, so "7@:0.5@,12@:2" gives {7=0.5, 12=2}. A
     * repeated id keeps the last value.
     */
    public Map<String, String> getEligibleStatPointValues() {
        String statCategories = (String) get(FF_FANTASY_LEAGUE_STAT_MODIFIERS);
        Map<String, String> retStatIdSet = new HashMap<String, String>();
        String[] statsStrings = statCategories.split("@,");
        for (String statEntry : statsStrings) {
            String[] stat = statEntry.split("@:");
            retStatIdSet.put(stat[0], stat[1]);
        }

        return retStatIdSet;
    }

    /**
     * Parses the league's own roster setting through the static overload below.
     */
    public Map<String, Integer> getPositionToCountMap() {
        String positionsString = (String) get(FF_FANTASY_LEAGUE_ROSTER_POSITIONS);
        return getPositionToCountMap(positionsString);

    }

    /**
     * @param positionsString format: string1@:1@,string2@:1@...
     */
    public static LinkedHashMap<String, Integer> getPositionToCountMap(String positionsString) {
        // Keeps positions in setting order, so "C@:1@,OF@:3" gives {C=1, OF=3}. Malformed entries
        // and non-numeric counts are logged and left out. A repeated position keeps the later
        // count, and null input gives an empty map.
        LinkedHashMap<String, Integer> retMap = new LinkedHashMap<String, Integer>();
        if (positionsString != null) {
            String[] positionCounts = positionsString.split("@,");
            for (String positionCount : positionCounts) {
                String[] pair = positionCount.split("@:");
                if (pair.length != 2) {
                    Logger.error("Wrong roster position string: " + positionCount);
                } else {
                    String position = pair[0];
                    String countStr = pair[1];
                    Integer count = null;
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (NumberFormatException e) {
                        Logger.error("Wrong count in roster position string: " + positionsString, e);
                    }
                    if (count != null) {
                        retMap.put(position, count);
                    }
                }
            }
        }
        return retMap;
    }

    /**
     * @return true if this league is in finished state.
     */
    public boolean isFinished() {
        // Only the exact text "1" marks the league finished; an absent value reads as not
        // finished.
        return "1".equals(get(FF_FANTASY_LEAGUE_IS_FINISHED));
    }

    /**
     * @return the league type, e.g. public or private.
     */
    public String getLeagueType() {
        return (String) get(FF_FANTASY_LEAGUE_TYPE);
    }

    public boolean isPublicLeague() {
        return PUBLIC_LEAGUE_TYPE.equals(getLeagueType());
    }

    public boolean isPrivateLeague() {
        return PRIVATE_LEAGUE_TYPE.equals(getLeagueType());
    }

    /**
     * @return Get the data from the league_update_timestamp key and parse into a date string.
     */
    public String getUpdateDate() {
        // The stored timestamp is text. It is parsed as a long and multiplied by 1000 before
        // formatting, so "1500" reaches UiUtils.getDateString as 1500000. Absent or empty values
        // return null, and non-numeric values return null after a warning.
        String updateDate = null;
        String updateTimestamp = (String) get(FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP);
        if (updateTimestamp == null || updateTimestamp.length() == 0) {
            return updateDate;
        }

        long parseLong;
        try {
            parseLong = Long.parseLong(updateTimestamp);
        } catch (NumberFormatException e) {
            Logger.warn("Fail to parse time stamp: " + updateTimestamp);
            return updateDate;
        }
        updateDate = UiUtils.getDateString(parseLong * 1000);
        return updateDate;
    }

    public String getEditKey() {
        return (String) get(FF_FANTASY_LEAGUE_EDIT_KEY);
    }

    /**
     * @return The timestamp used by the API to check for league update.
     */
    public String getLastUpdatedFromApi() {
        return (String) get(FF_FANTASY_LEAGUE_UPDATE_TIMESTAMP);
    }

    public String getWeekDeadline() {
        return (String) get(FF_FANTASY_LEAGUE_WEEKLY_DEADLINE);
    }

    public List<XmlTransactionData> getLeagueTransactionList() {
        return m_leagueTransactions;
    }

    public void setLeagueTransactionList(List<XmlTransactionData> transactionDataList) {
        m_leagueTransactions = transactionDataList;
    }

    public List<XmlTransactionData> getTempTransactionDataList() {
        return m_tempTransactionDataList;
    }

    /**
     * Drops the staging list, so initTempTransactionDataList must run again before the next
     * addTransactionData.
     */
    public void resetTempTransactionDataList() {
        m_tempTransactionDataList = null;
    }

    /**
     * Appends to the staging list, which must have been created by initTempTransactionDataList
     * since the last reset.
     */
    public void addTransactionData(XmlTransactionData transactionData) {
        m_tempTransactionDataList.add(transactionData);
    }

    /**
     * Creates the empty staging list that addTransactionData appends to; calling it again discards
     * anything already staged.
     */
    public void initTempTransactionDataList() {
        m_tempTransactionDataList = new LinkedList<XmlTransactionData>();
    }

    /**
     * These playoff and FAAB flags are stored as text and are true only for exactly "1".
     */
    public boolean isUsesPlayoff() {
        return "1".equals(get(FF_FANTASY_LEAGUE_USES_PLAYOFF));
    }

    public boolean isUsesPlayoffReseeding() {
        return "1".equals(get(FF_FANTASY_LEAGUE_USES_PLAYOFF_RESEED));
    }

    public boolean isUsesPlayoffLockEliminatedTeams() {
        return "1".equals(get(FF_FANTASY_LEAGUE_USES_PLAYOFF_LOCK_ELIM));
    }

    public boolean isUseFaab() {
        return "1".equals(get(FF_FANTASY_LEAGUE_USE_FAAB));
    }

    /**
     * Returns the raw packed roster string in the "position@:count" form, with entries joined by
     * "@,", that the methods above parse.
     */
    public String getLeagueRosterPositions() {
        return (String) get(FF_FANTASY_LEAGUE_ROSTER_POSITIONS);
    }
}
