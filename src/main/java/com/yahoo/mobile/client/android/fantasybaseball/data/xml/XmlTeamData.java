/*
 * Holds one fantasy team: scalar fields in the inherited field store, typed by the static field
 * table, plus a concurrent map of players keyed by player key and lists of roster alerts,
 * transactions and draft records. Parsers fill it through addPlayer, addPlayers and the team stat
 * id and value methods. Readers call getters that take a snapshot of the player map and then
 * filter it by selected position, eligibility, pitcher or batter rules, or position type. Static
 * and instance builders turn roster, add, drop and replace requests into XML strings with
 * Android's XmlSerializer. Equality and hashing use the team key alone, and deepClone copies the
 * whole object through Java serialization.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import android.util.Xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerPositionRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML Team data structure.
 */
public class XmlTeamData extends BaseData implements Serializable {

    /**
     * Every instance shares this table, and as a static field it is never serialized. The
     * LinkedHashMap keeps fields in the order they are put below, and the capacity of 8 is only a
     * starting size that grows as the 33 entries are added.
     */
    private static LinkedHashMap<String, Integer> s_dataFields;

    /**
     * Keys into the inherited field store. Each one has a type code in s_dataFields, and the
     * getters below cast by that code, so rank is read as an Integer and wins as a String.
     */
    public static final String FF_FANTASY_TEAM_KEY = "t_key";
    public static final String FF_FANTASY_TEAM_ID = "t_id";
    public static final String FF_FANTASY_TEAM_NAME = "t_name";
    public static final String FF_FANTASY_TEAM_URL = "t_url";
    public static final String FF_FANTASY_TEAM_RANK = "rank";
    public static final String FF_FANTASY_TEAM_WINS = "wins";
    public static final String FF_FANTASY_TEAM_LOSSES = "losses";
    public static final String FF_FANTASY_TEAM_TIES = "ties";
    public static final String FF_FANTASY_TEAM_PERCENTAGE = "percentage";
    public static final String FF_FANTASY_TEAM_GAMES_BACK = "gms_bk";
    public static final String FF_FANTASY_TEAM_DIVISIONAL_WINS = "div_wins";
    public static final String FF_FANTASY_TEAM_DIVISIONAL_LOSSES = "div_losses";
    public static final String FF_FANTASY_TEAM_DIVISIONAL_TIES = "div_ties";
    public static final String FF_FANTASY_TEAM_IS_MY_TEAM = "is_my_team";
    public static final String FF_FANTASY_TEAM_IS_COMMISSIONER = "is_commissioner";
    public static final String FF_FANTASY_TEAM_ROSTER_WEEK = "r_week";
    public static final String FF_FANTASY_TEAM_ROSTER_DATE = "r_date";
    public static final String FF_FANTASY_TEAM_POINTS_WEEK = "t_pts_wk";
    public static final String FF_FANTASY_TEAM_WEEK_POINTS = "t_wk_pts";
    public static final String FF_FANTASY_TEAM_DATE_POINTS = "t_date_pts";
    public static final String FF_FANTASY_TEAM_WEEK_PROJ_POINTS = "t_wk_pj_pts";
    public static final String FF_FANTASY_TEAM_SEASON_POINTS = "t_ssn_pts";
    public static final String FF_FANTASY_TEAM_DIVISION_ID = "div_id";
    public static final String FF_FANTASY_TEAM_LOGO_URL = "t_logo";
    public static final String FF_FANTASY_TEAM_CLINCHED_PLAYOFF = "c_playoffs";
    public static final String FF_FANTASY_TEAM_POINTS_CHANGE = "pts_chg";
    public static final String FF_FANTASY_TEAM_WEEK_STATS = "tw_stats";
    public static final String FF_FANTASY_TEAM_DATE_STATS = "td_stats";
    public static final String FF_FANTASY_TEAM_POINTS_BACK = "pts_bk";
    public static final String FF_FANTASY_TEAM_SEASON_STATS = "ts_stats";
    public static final String FF_FANTASY_TEAM_FAAB_BALANCE = "f_bl";
    public static final String FF_FANTASY_TEAM_LAST_UPDATED = "last_updated";
    public static final String FF_FANTASY_TEAM_NICKNAME = "nickname";

    /**
     * Keyed by each player's own key. Being a ConcurrentHashMap, it rejects null keys and values,
     * and iterating it while another thread updates it does not throw
     * ConcurrentModificationException.
     */
    private Map<String, XmlPlayerData> m_playerMap;
    private List<XmlTransactionData> m_transactionDataList;
    private List<XmlDraftData> m_DraftDataList;
    /**
     * Zero until setRosterAlertWeek is called; this class only stores and returns the value.
     */
    private int m_rosterAlertsWeek;
    private List<String> m_rosterAlerts;

    /**
     * Java serialization compares this value when reading, so a stream written under a different
     * value fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private boolean DO_NOT_OBFUSCATE; // Stub to prevent obfuscation

    // Field formats: 1 = int, 2 = string, 4 = long
    static {
        s_dataFields = new LinkedHashMap<String, Integer>(8);
        s_dataFields.put(FF_FANTASY_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TEAM_ID, 2);
        s_dataFields.put(FF_FANTASY_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_TEAM_URL, 2);
        // The int-coded fields (rank, is_my_team, is_commissioner, r_week, t_pts_wk) are read back
        // with Integer casts in getRank, isMyTeam, isCommissioner and getPointsWeek.
        s_dataFields.put(FF_FANTASY_TEAM_RANK, 1);
        s_dataFields.put(FF_FANTASY_TEAM_WINS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_LOSSES, 2);
        s_dataFields.put(FF_FANTASY_TEAM_TIES, 2);
        s_dataFields.put(FF_FANTASY_TEAM_PERCENTAGE, 2);
        s_dataFields.put(FF_FANTASY_TEAM_GAMES_BACK, 2);
        s_dataFields.put(FF_FANTASY_TEAM_DIVISIONAL_WINS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_DIVISIONAL_LOSSES, 2);
        s_dataFields.put(FF_FANTASY_TEAM_DIVISIONAL_TIES, 2);
        s_dataFields.put(FF_FANTASY_TEAM_IS_MY_TEAM, 1);
        s_dataFields.put(FF_FANTASY_TEAM_IS_COMMISSIONER, 1);
        s_dataFields.put(FF_FANTASY_TEAM_ROSTER_WEEK, 1);
        s_dataFields.put(FF_FANTASY_TEAM_ROSTER_DATE, 2);
        s_dataFields.put(FF_FANTASY_TEAM_POINTS_WEEK, 1);
        s_dataFields.put(FF_FANTASY_TEAM_WEEK_POINTS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_DATE_POINTS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_WEEK_PROJ_POINTS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_SEASON_POINTS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_DIVISION_ID, 2);
        s_dataFields.put(FF_FANTASY_TEAM_LOGO_URL, 2);
        s_dataFields.put(FF_FANTASY_TEAM_CLINCHED_PLAYOFF, 2);
        s_dataFields.put(FF_FANTASY_TEAM_POINTS_CHANGE, 2);

        s_dataFields.put(FF_FANTASY_TEAM_DATE_STATS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_POINTS_BACK, 2);
        s_dataFields.put(FF_FANTASY_TEAM_WEEK_STATS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_SEASON_STATS, 2);
        s_dataFields.put(FF_FANTASY_TEAM_FAAB_BALANCE, 2);
        // last_updated is the only long field. setLastupdated stores a boxed Long and
        // getLastupdated casts back to Long, so a value of another type here would throw
        // ClassCastException on read.
        s_dataFields.put(FF_FANTASY_TEAM_LAST_UPDATED, 4);
        s_dataFields.put(FF_FANTASY_TEAM_NICKNAME, 2);
    }

    public XmlTeamData() {
        m_playerMap = new ConcurrentHashMap<String, XmlPlayerData>(15);
        m_transactionDataList = new LinkedList<XmlTransactionData>();
        m_DraftDataList = new LinkedList<XmlDraftData>();
        m_rosterAlertsWeek = 0;
        m_rosterAlerts = new LinkedList<String>();

        // Seeds both flags with 0, so isMyTeam and isCommissioner answer false before server data
        // sets them to 1.
        put(FF_FANTASY_TEAM_IS_MY_TEAM, 0);
        put(FF_FANTASY_TEAM_IS_COMMISSIONER, 0);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_TEAM_DATA;
    }

    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef() {
        // Returns the single static table rather than a copy, so any change made through this
        // reference reaches every team instance.
        return s_dataFields;
    }

    public String getTeamKey() {
        // Null until t_key has been stored; equals and hashCode both depend on this value.
        return (String) getData().get(FF_FANTASY_TEAM_KEY);
    }

    public String getTeamName() {
        return (String) getData().get(FF_FANTASY_TEAM_NAME);
    }

    public String getRosterDate() {
        return (String) get(FF_FANTASY_TEAM_ROSTER_DATE);
    }

    public void setRosterAlertWeek(int rosterAlertsWeek) {
        m_rosterAlertsWeek = rosterAlertsWeek;
    }

    public int getRosterAlertWeek() {
        return m_rosterAlertsWeek;
    }

    /**
     * Appends to whichever list is current, including a list handed in through setRosterAlerts;
     * duplicates are kept.
     */
    public void addRosterAlert(String rosterAlert) {
        m_rosterAlerts.add(rosterAlert);
    }

    /**
     * Returns the live list, so changes made by callers show up in this team.
     */
    public List<String> getRosterAlerts() {
        return m_rosterAlerts;
    }

    /**
     * Keeps the given reference without copying it; if null is passed, later addRosterAlert calls
     * throw NullPointerException.
     */
    public void setRosterAlerts(List<String> rosterAlerts) {
        m_rosterAlerts = rosterAlerts;
    }

    /**
     * Stores the player under its own key, replacing any earlier entry with that key; a null
     * player is ignored. With merge set, the earlier entry (null when there is none) is passed to
     * player.merge before the replacement. A player whose key is null makes the ConcurrentHashMap
     * put throw NullPointerException.
     */
    public void addPlayer(final XmlPlayerData player, boolean merge) {
        if (null != player) {
            String key = player.getPlayerKey();

            if (merge) {
                XmlPlayerData prevPlayerData = getPlayerDataByKey(key);
                player.merge(prevPlayerData);
            }
            m_playerMap.put(key, player);
        }
    }

    public XmlPlayerData getPlayerDataByKey(String inPlayerKey) {
        // The guard is needed because ConcurrentHashMap.get throws on a null key; here a null key
        // yields null.
        return (null == inPlayerKey) ? null : m_playerMap.get(inPlayerKey);
    }

    public Map<String, XmlPlayerData> getPlayerMap() {
        // Returns the live map, not a snapshot. After initializeChildren, a reference obtained
        // here still points at the old map.
        return m_playerMap;
    }

    /**
     * Re-create an empty player map.
     */
    public void initializeChildren() {
        // Swaps in a new map instead of emptying the old one, unlike clear(), so a map returned
        // earlier by getPlayerMap keeps its players.
        m_playerMap = new ConcurrentHashMap<String, XmlPlayerData>(15);
    }

    /**
     * Adds each player without merging, so a player whose key is already present replaces the old
     * entry outright. The collection itself must not be null.
     */
    public void addPlayers(Collection<XmlPlayerData> players) {
        for (XmlPlayerData player : players) {
            addPlayer(player, false);
        }
    }

    /**
     * Maps the coverage type to one of three composite stat fields: date to td_stats, season to
     * ts_stats, week to tw_stats. Any other value, including null, is dropped silently. The id
     * goes in through addCompositeFirstField, while addTeamStatValue uses
     * addCompositeNonFirstField on the same key, and getTeamBatterStats later treats element 0 of
     * each getStats entry as the stat id.
     */
    public void addTeamStatId(final String statId, final String coverageType) {
        String key = null;
        if ("date".equals(coverageType)) {
            key = FF_FANTASY_TEAM_DATE_STATS;
        } else if ("season".equals(coverageType)) {
            key = FF_FANTASY_TEAM_SEASON_STATS;
        } else if ("week".equals(coverageType)) {
            key = FF_FANTASY_TEAM_WEEK_STATS;
        }
        if (null != key) {
            addCompositeFirstField(key, statId);
        }
    }

    /**
     * Uses the same coverage mapping as addTeamStatId, so a value with an unknown coverage type is
     * dropped just like its id.
     */
    public void addTeamStatValue(final String statValue, final String coverageType) {
        String key = null;
        if ("date".equals(coverageType)) {
            key = FF_FANTASY_TEAM_DATE_STATS;
        } else if ("season".equals(coverageType)) {
            key = FF_FANTASY_TEAM_SEASON_STATS;
        } else if ("week".equals(coverageType)) {
            key = FF_FANTASY_TEAM_WEEK_STATS;
        }
        if (null != key) {
            addCompositeNonFirstField(key, statValue);
        }
    }

    /**
     * True only when the stored Integer is exactly 1; a team that was never updated still holds
     * the seeded 0 and reads false.
     */
    public boolean isMyTeam() {
        Integer val = (Integer) get(FF_FANTASY_TEAM_IS_MY_TEAM);
        return (null != val && 1 == val.intValue());
    }

    public boolean isCommissioner() {
        Integer val = (Integer) get(FF_FANTASY_TEAM_IS_COMMISSIONER);
        return (null != val && 1 == val.intValue());
    }

    /**
     * Unlike the two int flags, c_playoffs is stored as a string, so only the text "1" counts as
     * clinched; "0", "true" or null all read false.
     */
    public boolean isClinchedPlayoff() {
        String val = (String) get(FF_FANTASY_TEAM_CLINCHED_PLAYOFF);
        return (null != val && "1".equals(val));
    }

    /**
     * Copies the map values into a new list, so callers can iterate or change the list without
     * touching the map. The order follows the ConcurrentHashMap's iteration, which is unspecified.
     * Every filtering method below starts from this snapshot, and the lock matches the one clear()
     * takes.
     */
    public List<XmlPlayerData> getPlayers() {
        List<XmlPlayerData> players = new LinkedList<XmlPlayerData>();
        synchronized (m_playerMap) {
            players.addAll(m_playerMap.values());
        }
        return players;
    }

    public int getPlayersCount() {
        return m_playerMap.size();
    }

    public String getTeamLogoUrl() {
        return (String) get(FF_FANTASY_TEAM_LOGO_URL);
    }

    public String getManagerNickname() {
        return (String) get(FF_FANTASY_TEAM_NICKNAME);
    }

    /**
     * Two teams are equal when their t_key values match. Other fields and the players are ignored,
     * which keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (null != o) {
            XmlTeamData other = (XmlTeamData) o;
            if (getTeamKey().equals(other.getTeamKey())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Generate a roster save string for the specified date.
     *
     * @param rosterDate The date for setting the roster
     * @return XML String of roster
     */
    public String createRosterXml(String rosterDate) {

        // Builds a date-coverage roster document in which each player becomes a player element
        // holding its key and selected position, all inside one players element. An IOException is
        // only logged, and the method then returns whatever the writer holds at that point.
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_FANTASY_CONTENT);
            serializer.startTag("", "roster");

            serializer.startTag("", "coverage_type");
            serializer.text("date");
            serializer.endTag("", "coverage_type");

            serializer.startTag("", "date");
            // The "" + rosterDate concatenation writes a null date as the text null instead of
            // failing.
            serializer.text("" + rosterDate);
            serializer.endTag("", "date");

            serializer.startTag("", TAG_PLAYERS);

            // Player order comes from the getPlayers snapshot, so it is not fixed between calls.
            for (XmlPlayerData playerData : getPlayers()) {

                serializer.startTag("", TAG_PLAYER);
                serializer.startTag("", TAG_PLAYER_KEY);
                serializer.text(playerData.getPlayerKey());
                serializer.endTag("", TAG_PLAYER_KEY);

                serializer.startTag("", "position");
                serializer.text(playerData.getSelectedPosition());
                serializer.endTag("", "position");
                serializer.endTag("", TAG_PLAYER);
            }

            serializer.endTag("", TAG_PLAYERS);
            serializer.endTag("", "roster");
            serializer.endTag("", TAG_FANTASY_CONTENT);
            serializer.endDocument();
        } catch (IOException e) {
            Logger.error(e);
        }
        return writer.toString();
    }

    /**
     * Element names shared by the roster and transaction builders. TAG_TYPE is used both for the
     * transaction type and for the type inside each player's transaction_data.
     */
    public static final String TAG_FANTASY_CONTENT = "fantasy_content";
    public static final String TAG_TRANSACTION = "transaction";
    public static final String TAG_TYPE = "type";
    public static final String TAG_PLAYER = "player";
    public static final String TAG_PLAYER_KEY = "player_key";
    public static final String TAG_FAAB_BID = "faab_bid";

    public static final String TAG_TRANSACTION_DATA = "transaction_data";
    public static final String TAG_DEST_TEAM_KEY = "destination_team_key";
    public static final String TAG_SOURCE_TEAM_KEY = "source_team_key";
    public static final String TAG_PLAYERS = "players";

    /**
     * Text values for the type elements. VALUE_REPLACE is written only at the transaction level by
     * createXmlReplacePlayer, while each player inside it still gets add or drop.
     */
    public static final String VALUE_ADD = "add";
    public static final String VALUE_DROP = "drop";
    public static final String VALUE_REPLACE = "add/drop";


    /**
     * Generate a xml string for the Add player.
     *
     * @param teamKey    The team key
     * @param player_key The player key to add
     * @param isAdd      Boolean flag to indicate Add or Drop operation.
     *                   isAdd = true for Add
     *                   isAdd = false for Drop
     * @return XML String of roster Add operation
     */
    public static String createXmlAddOrDropPlayer(String teamKey, String player_key, boolean isAdd) {
        // Passing null for the bid leaves the faab_bid element out.
        return createXmlAddOrDropPlayer(teamKey, player_key, isAdd, null);
    }

    /**
     * Generates XML string for add or drop operations including faab bids.
     *
     * @param teamKey    The team key
     * @param player_key The player key to add
     * @param isAdd      Boolean flag to indicate Add or Drop operation.
     *                   isAdd = true for Add
     *                   isAdd = false for Drop
     * @param fAABBid    The text of the faab_bid element, or null to leave the element out
     * @return XML String of roster Add operation
     */
    public static String createXmlAddOrDropPlayer(String teamKey, String player_key, boolean isAdd, String fAABBid) {
        // Unlike the replace builder, the single player sits directly under transaction with no
        // players wrapper. The type appears twice, once for the transaction and once inside
        // transaction_data, and the team key element flips with the flag. For a drop of key p from
        // team t, the output has transaction type drop, then player with player_key p and
        // transaction_data holding type drop and source_team_key t.
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_FANTASY_CONTENT);

            serializer.startTag("", TAG_TRANSACTION);

            serializer.startTag("", TAG_TYPE);
            serializer.text((isAdd) ? VALUE_ADD : VALUE_DROP );
            serializer.endTag("", TAG_TYPE);

            // faab_bid sits between the type and the player, at the transaction level, and its
            // text is written exactly as given.
            if (fAABBid != null) {
                serializer.startTag("", TAG_FAAB_BID);
                serializer.text(fAABBid);
                serializer.endTag("", TAG_FAAB_BID);
            }

            serializer.startTag("", TAG_PLAYER);
            serializer.startTag("", TAG_PLAYER_KEY);
            serializer.text(player_key);
            serializer.endTag("", TAG_PLAYER_KEY);

            serializer.startTag("", TAG_TRANSACTION_DATA);

            serializer.startTag("", TAG_TYPE);
            serializer.text((isAdd) ? VALUE_ADD : VALUE_DROP );
            serializer.endTag("", TAG_TYPE);

            // The same conditional picks both the start and the end tag, so destination_team_key
            // for an add and source_team_key for a drop always open and close under the same name.
            serializer.startTag("", (isAdd) ? TAG_DEST_TEAM_KEY : TAG_SOURCE_TEAM_KEY);
            serializer.text(teamKey);
            serializer.endTag("", (isAdd) ? TAG_DEST_TEAM_KEY : TAG_SOURCE_TEAM_KEY);

            serializer.endTag("", TAG_TRANSACTION_DATA);

            serializer.endTag("", TAG_PLAYER);
            serializer.endTag("", TAG_TRANSACTION);
            serializer.endTag("", TAG_FANTASY_CONTENT);
            serializer.endDocument();
        } catch (IOException e) {
            Logger.error(e);
        }
        return writer.toString();
    }

    /**
     * Generate a xml string for the Replace player.
     *
     * @param teamKey                    The team key
     * @param player_key_delete_toddrop  The player key to delete.
     * @param player_key_delete_toadd    The player Add key to add.
     * @return XML String of roster Replace operation
     */
    public static String createXmlReplacePlayer(String teamKey, String player_key_delete_toddrop, String player_key_delete_toadd) {
        // Passing null for the bid leaves the faab_bid element out.
        return createXmlReplacePlayer(teamKey, player_key_delete_toddrop, player_key_delete_toadd, null);
    }

    /**
     * Generate a xml string for the Replace player including waiver claim details.
     *
     * @param teamKey                    The team key
     * @param player_key_delete_toddrop  The player key to delete.
     * @param player_key_delete_toadd    The player Add key to add.
     * @param fAABBid    The text of the faab_bid element, or null to leave the element out
     * @return XML String of roster Replace operation
     */
    public static String createXmlReplacePlayer(String teamKey, String player_key_delete_toddrop, String player_key_delete_toadd, String fAABBid) {
        // Writes one add/drop transaction whose players element holds two entries. The first is
        // the player to add, with transaction_data type add and destination_team_key; the second
        // is the player to drop, with type drop and source_team_key. Both entries use the same
        // teamKey, and the optional faab_bid sits before players, as in the add or drop builder.
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_FANTASY_CONTENT);

            serializer.startTag("", TAG_TRANSACTION);

            serializer.startTag("", TAG_TYPE);
            serializer.text(VALUE_REPLACE);
            serializer.endTag("", TAG_TYPE);

            if (fAABBid != null) {
                serializer.startTag("", TAG_FAAB_BID);
                serializer.text(fAABBid);
                serializer.endTag("", TAG_FAAB_BID);
            }

            serializer.startTag("", TAG_PLAYERS);

            serializer.startTag("", TAG_PLAYER);
            serializer.startTag("", TAG_PLAYER_KEY);
            serializer.text(player_key_delete_toadd);
            serializer.endTag("", TAG_PLAYER_KEY);

            serializer.startTag("", TAG_TRANSACTION_DATA);
            serializer.startTag("", TAG_TYPE);
            serializer.text(VALUE_ADD);
            serializer.endTag("", TAG_TYPE);

            serializer.startTag("", TAG_DEST_TEAM_KEY);
            serializer.text(teamKey);
            serializer.endTag("", TAG_DEST_TEAM_KEY);
            serializer.endTag("", TAG_TRANSACTION_DATA);
            serializer.endTag("", TAG_PLAYER);

            //Delete player
            serializer.startTag("", TAG_PLAYER);
            serializer.startTag("", TAG_PLAYER_KEY);
            serializer.text(player_key_delete_toddrop);
            serializer.endTag("", TAG_PLAYER_KEY);

            serializer.startTag("", TAG_TRANSACTION_DATA);
            serializer.startTag("", TAG_TYPE);
            serializer.text(VALUE_DROP);
            serializer.endTag("", TAG_TYPE);

            serializer.startTag("", TAG_SOURCE_TEAM_KEY);
            serializer.text(teamKey);
            serializer.endTag("", TAG_SOURCE_TEAM_KEY);
            serializer.endTag("", TAG_TRANSACTION_DATA);
            serializer.endTag("", TAG_PLAYER);

            serializer.endTag("", TAG_PLAYERS);
            serializer.endTag("", TAG_TRANSACTION);
            serializer.endTag("", TAG_FANTASY_CONTENT);
            serializer.endDocument();
        } catch (IOException e) {
            Logger.error(e);
        }
        return writer.toString();
    }


    @Override
    public int hashCode() {
        // Hashes only the team key, matching equals. A team with no t_key throws
        // NullPointerException here, so the key must be set before the team goes into a hash-based
        // collection.
        return getTeamKey().hashCode();
    }

    /**
     * @return A string dump of the team object.
     */
    @Override
    public String toString() {
        // The 1024 capacity is only a starting size. The output lists the inherited field dump,
        // then the roster alerts and the transaction list (printed as null after
        // resetTransactionDataList), then one line per player from the getPlayers snapshot.
        StringBuilder outStr = new StringBuilder(1024);
        outStr.append("team: ");
        outStr.append(super.toString());
        outStr.append("\n");
        outStr.append("roster alerts: ").append(m_rosterAlerts).append("\n");
        outStr.append("transaction datas: ").append(m_transactionDataList).append("\n");
        for (XmlPlayerData player : getPlayers()) {
            outStr.append(player.toString()).append("\n");
        }
        return outStr.toString();
    }

    /**
     * Joins wins, losses and ties as W-L-T, leaving a part blank where a value is missing but
     * always keeping both dashes. For wins "10", losses "4" and no ties the result is "10-4-";
     * with all three missing it is the empty string.
     */
    public String getStandingsString() {
        String W = (String) get(FF_FANTASY_TEAM_WINS);
        String L = (String) get(FF_FANTASY_TEAM_LOSSES);
        String T = (String) get(FF_FANTASY_TEAM_TIES);
        StringBuilder sb = new StringBuilder(12);
        if (W == null && L == null && T == null) {
            return "";
        }
        if (W != null) {
            sb.append(W);
        }
        sb.append("-");
        if (L != null) {
            sb.append(L);
        }
        sb.append("-");
        if (T != null) {
            sb.append(T);
        }
        return sb.toString();
    }

    public Integer getRank() {
        // Null when rank was never stored; rank is an int-coded field, so the cast is to Integer.
        return (Integer) get(FF_FANTASY_TEAM_RANK);
    }


    public void setLastupdated(long lastupdated) {
        // The long is boxed to Long, matching field code 4 and the cast in getLastupdated.
        put(FF_FANTASY_TEAM_LAST_UPDATED, lastupdated);
    }

    public long getLastupdated() {
        // A missing value reads as 0.
        Long val = (Long) get(FF_FANTASY_TEAM_LAST_UPDATED);
        return (val == null) ? 0 : val;
    }

    /**
     *
     * @param positionCount Total number of positions which are not IR/DL.
     * @return true if roster is full
     */
    public boolean isRosterFull(int positionCount) {
        // Counts every player whose "selted_pos" field is not the text DL, so a player with no
        // value there also counts, then compares that count with positionCount. With 26 players of
        // which 3 are at DL the count is 23, so positionCount 23 gives true and 24 gives false.
        int rosterNoIRCount = 0;

        for (XmlPlayerData player : getPlayers()) {
            if (!"DL".equals(player.get("selted_pos"))) {
                rosterNoIRCount++;
            }
        }

        Logger.debug("In isRosterFull, rosterNoIRCount=" + rosterNoIRCount + ", positionCount=" + positionCount);
        return (rosterNoIRCount >= positionCount);
    }

    /**
     * Create a deep clone of this type by serializing and de-serializing it.
     * @return A cloned XmlTeamData, or null on failure.
     */
    public XmlTeamData deepClone() {
        // Round-trips this object through Java serialization in memory, so the copy gets its own
        // player map and lists, provided every object reachable from it is Serializable. It
        // returns null when MemoryStore.getInstance() gives null, when writing fails, or when
        // reading fails. The whole copy runs while holding the lock of the MemoryStore instance.
        XmlTeamData result = null;
        MemoryStore mem = MemoryStore.getInstance();

        if (mem != null) {
            synchronized (mem) {	// exclude any other access of MemoryStore
                final ByteArrayOutputStream byteArrayOut;
                ObjectOutputStream out = null;
                try {
                    // 18000 is only the starting buffer size; the buffer grows past it for larger
                    // teams.
                    byteArrayOut = new ByteArrayOutputStream(18000);
                    out = new ObjectOutputStream(byteArrayOut);
                    out.writeObject(this);
                    out.flush();
                } catch (IOException e) {
                    Logger.error("Failed to serialize XmlTeamData object", e);
                    // On a write failure the method returns null at once, and the finally block
                    // still closes the stream before the return completes.
                    return result;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Logger.warn(e);
                        }
                    }
                }

                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new ByteArrayInputStream(byteArrayOut.toByteArray()));
                    // The cast holds because the bytes were written from this same object a moment
                    // earlier.
                    result = (XmlTeamData) in.readObject();
                } catch (IOException e ) {
                    Logger.error("Failed to de-serialize XmlTeamData object", e);
                } catch (ClassNotFoundException e) {
                    Logger.error("Failed to de-serialize XmlTeamData object", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Logger.warn(e);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get list of players based on the value they have for the selected position column
     * @param selectedPos the selected position to match
     * @return list of players
     */
    public List<XmlPlayerData> getPlayersBySelectedPosition(String selectedPos) {

        // Calls equals on selectedPos, so a null argument throws NullPointerException, while a
        // player whose selected position is null is simply skipped.
        List<XmlPlayerData> players = new LinkedList<XmlPlayerData>();

        for (XmlPlayerData playerData : getPlayers()) {
            if (selectedPos.equals(playerData.getSelectedPosition())) {
                players.add(playerData);
            }
        }

        return players;
    }

    /**
     * Get list of players which has the eligible position
     * @param eligiblePosition the position the players must be eligible for
     * @return list of players
     */
    public List<XmlPlayerData> getEligiblePlayers(String eligiblePosition) {

        // Matches with contains on whatever getEligiblePositions returns for each player; results
        // follow the getPlayers snapshot order.
        List<XmlPlayerData> players = new LinkedList<XmlPlayerData>();

        for (XmlPlayerData playerData : getPlayers()) {
            if (playerData.getEligiblePositions().contains(eligiblePosition)) {
                players.add(playerData);
            }
        }

        return players;
    }

    public String getSeasonPoints() {
        return (String) get(FF_FANTASY_TEAM_SEASON_POINTS);
    }

    public String getDatePoints() {
        return (String) get(FF_FANTASY_TEAM_DATE_POINTS);
    }

    public void clear() {
        // Empties the current map in place, so references obtained from getPlayerMap see it empty
        // too. The lock on the map is the same one getPlayers takes while copying.
        synchronized(m_playerMap){
            m_playerMap.clear();
        }
    }

    /**
     * Get the team players list
     * @param isPitcher  pitcher or batter Flag
     */
    public List<XmlPlayerData> getPlayerList(boolean isPitcher) {

        // Tests each player once with isPitcherPosition on its selected and eligible positions.
        // With isPitcher true the pitchers are kept and otherwise the rest, so calls with the two
        // flag values split the roster between them.
        List<XmlPlayerData> playersAll = getPlayers();
        List<XmlPlayerData> players = new LinkedList<XmlPlayerData>();
        for (XmlPlayerData playerData : playersAll) {

            if (isPitcher) {
                if (FantasyPlayerPositionRules.isPitcherPosition(playerData.getSelectedPosition(), playerData.getEligiblePositions()))
                    players.add(playerData);
            } else {
                if (!FantasyPlayerPositionRules.isPitcherPosition(playerData.getSelectedPosition(), playerData.getEligiblePositions()))
                    players.add(playerData);
            }
        }

        return players;
    }

    /**
     * Return the team player map of pitchers or batters, keyed by player key
     * @return mapped team players
     */
    public Map<String, XmlPlayerData> getPlayerMap(boolean isPitcher) {
        // Uses the same split as getPlayerList, but keyed by player key in a new HashMap sized to
        // the whole roster. Because the map is new, changes to it do not reach the team.
        List<XmlPlayerData> playerList = getPlayers();
        Map<String, XmlPlayerData> playerMap = new HashMap<String, XmlPlayerData>(playerList.size());
        for (XmlPlayerData pData : playerList) {
            if (isPitcher) {
                if (FantasyPlayerPositionRules.isPitcherPosition(pData.getSelectedPosition(), pData.getEligiblePositions()))
                    playerMap.put(pData.getPlayerKey(), pData);
            } else {
                if (!FantasyPlayerPositionRules.isPitcherPosition(pData.getSelectedPosition(), pData.getEligiblePositions()))
                    playerMap.put(pData.getPlayerKey(), pData);
            }

        }
        return playerMap;
    }

    //Get the batter stats of the given stats field
    public List<String[]> getTeamBatterStats(String batterStats) {
        // Takes a field key such as td_stats or tw_stats, reads its entries through the inherited
        // getStats, and keeps those whose element 0, the stat id, passes isBatterStat. Order is
        // preserved, and each kept array is the same instance getStats returned.
        List<String[]> stats = getStats(batterStats);

        List<String[]> retStats = new LinkedList<String[]>();
        for (String[] statIdValue: stats) {
            String fantasyStat = statIdValue[0];
            if (FantasyPlayerStatsRules.isBatterStat(fantasyStat)) {
                retStats.add(statIdValue);
            }

        }
        return retStats;
    }

    //Get the cumulative Batter stats for the date
    public List<String[]> getTeamBatterStats() {
        // Date coverage, as filled by addTeamStatId and addTeamStatValue with coverage type
        // "date".
        return getTeamBatterStats(FF_FANTASY_TEAM_DATE_STATS);
    }

    //Get the cumulative Batter stats for the week
    public List<String[]> getTeamBatterWeekStats() {
        return getTeamBatterStats(FF_FANTASY_TEAM_WEEK_STATS);
    }

    // get the cumulative pitcher stat of team

    public List<String[]> getTeamPitcherStats(String pitcherStats) {
        // Mirrors getTeamBatterStats with isPitcherStat as the filter over the same getStats
        // entries.
        List<String[]> stats = getStats(pitcherStats);

        List<String[]> retStats = new LinkedList<String[]>();
        for (String[] statIdValue : stats) {
            String fantasyStat = statIdValue[0];
            if (FantasyPlayerStatsRules.isPitcherStat(fantasyStat)) {
                retStats.add(statIdValue);
            }

        }
        return retStats;
    }

    // get the cumulative pitcher stat of team for the date
    public List<String[]> getTeamPitcherStats() {
        return getTeamPitcherStats(FF_FANTASY_TEAM_DATE_STATS);
    }

    // get the cumulative pitcher stat of team for the week
    public List<String[]> getTeamPitcherWeekStats() {
        return getTeamPitcherStats(FF_FANTASY_TEAM_WEEK_STATS);
    }

    public String getGamesBack() {
        return (String) get(FF_FANTASY_TEAM_GAMES_BACK);
    }

    public String getPointsChange() {
        return (String) get(FF_FANTASY_TEAM_POINTS_CHANGE);
    }

    public String getPointsBack() {
        return (String) get(FF_FANTASY_TEAM_POINTS_BACK);
    }

    public String getWeekPoints() {
        return (String) get(FF_FANTASY_TEAM_WEEK_POINTS);
    }

    public String getWeekStats() {
        // Returns the raw tw_stats field as a String, whereas getTeamBatterWeekStats reads the
        // same key through getStats.
        return (String) get(FF_FANTASY_TEAM_WEEK_STATS);
    }

    public String getWeekProjectedPoints() {
        return (String) get(FF_FANTASY_TEAM_WEEK_PROJ_POINTS);
    }

    public int getPointsWeek() {
        // Returns 0 when the week was never stored.
        int retVal = 0;
        Integer week = (Integer) get(FF_FANTASY_TEAM_POINTS_WEEK);
        if (week != null) {
            retVal = week;
        }
        return retVal;
    }

    public List<XmlTransactionData> getTransactionDataList() {
        return m_transactionDataList;
    }

    /**
     * Keeps the given list reference, null included.
     */
    public void setTransactionDataList(List<XmlTransactionData> transactionDataList) {
        m_transactionDataList = transactionDataList;
    }

    public void resetTransactionDataList() {
        // Afterwards getTransactionDataList returns null until a new list is set.
        m_transactionDataList = null;
    }


    public String getFaabBalance() {
        return (String) get(FF_FANTASY_TEAM_FAAB_BALANCE);
    }

    public void setFaabBalance(final String faabBalance) {
        // A null balance is ignored, so any previously stored balance stays.
        if (null != faabBalance) {
            put(FF_FANTASY_TEAM_FAAB_BALANCE, faabBalance);
        }
    }

    /**
     * Get the list of batters from the players by position type
     * @return list of the batters
     */
    public ArrayList<XmlPlayerData> getBattersByPosType() {
        // Classifies by the pos_type field, not by the selected position that getPlayerList uses.
        return getPlayersByPosType(FantasyPlayerPositionRules.PlayerCat.BATTER);
    }

    /**
     * Get the list of pitchers from the players by position type
     * @return list of the Pitchers
     */
    public ArrayList<XmlPlayerData> getPitchersByPosType() {
        return getPlayersByPosType(FantasyPlayerPositionRules.PlayerCat.PITCHER);
    }

    /**
     * Get the list of players whose position type belongs to the given category
     * @return list of the matching players
     */
    private ArrayList<XmlPlayerData> getPlayersByPosType(FantasyPlayerPositionRules.PlayerCat playerCat) {
        // Keeps players whose "pos_type" string passes isStatPositionType for the given category,
        // collected into a new ArrayList in getPlayers order.
        List<XmlPlayerData> players = getPlayers();
        ArrayList<XmlPlayerData> fplayers = new ArrayList<XmlPlayerData>();
        if (players != null) {
            for (XmlPlayerData playerElem : players) {
                String dPosition = (String) playerElem.get("pos_type");
                if (FantasyPlayerPositionRules.isStatPositionType(dPosition, playerCat)) {
                    fplayers.add(playerElem);
                }
            }
        }
        return fplayers;
    }
    

    // get the list of XMLDraftData Object obtained from the response
    public List<XmlDraftData> getDraftData() {
        // Returns the live list filled by addDraftData, not a copy.
        return m_DraftDataList;
    }

    // add a XMLDraftData Object to the list
    public void addDraftData(XmlDraftData DraftData) {
         // Appends without checks, so duplicate and null entries are kept.
         m_DraftDataList.add(DraftData);
    }
}
