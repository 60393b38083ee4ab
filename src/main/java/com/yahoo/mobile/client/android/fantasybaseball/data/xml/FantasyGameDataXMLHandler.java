/*
 * Builds game, league, team, player, transaction, draft-pick and player-note objects from a SAX
 * event stream of fantasy content XML. startElement creates the object for each container element
 * and raises boolean flags that record which sections the parser is inside. endElement stores the
 * text gathered by characters into the object those flags point to, attaches finished children to
 * their parents (player to team or search list, team to league, league to game) and lowers the
 * flags. Both methods are first-match if-else chains, so branch order decides which object
 * receives an element, and getData then picks the result by the id given to the constructor.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.share.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This XML parser handler is used to parse fantasy content XML data, including
 * game, league, team, player, transaction and player note data.
 */
public class FantasyGameDataXMLHandler extends DefaultHandler implements IFFDefaultHandler {
    
    /**
     * The XML data of Game.
     */
    private XmlGameData m_retGameData;
    /**
     * The XML data of League.
     */
    private XmlLeagueData m_retLeagueData;
    /**
     * The XML data of Team.
     */
    private XmlTeamData m_retTeamData;
    /**
     * The XML data of Player.
     */
    private XmlPlayerData m_retPlayerData;
    /**
     * The list of XmlPlayerData (used mainly for storing XmlPlayerData's in the
     * list from the player search).
     */
    private List<XmlPlayerData> m_retPlayerSearchList;
    
    /**
     * Collects the character data of the element being read: created in startDocument, appended by
     * characters, read trimmed in endElement and emptied after every end tag, so it holds only the
     * text seen since the previous end tag.
     */
    private StringBuilder m_builder;
    /**
     * Objects being filled right now, each created at its element's start tag; the league, team,
     * player, note, transaction, transaction-player and draft-pick holders are set back to null
     * once attached at their end tags, while the game holder keeps its value.
     */
    private XmlGameData m_currentGameData;
    private XmlLeagueData m_currentLeagueData;
    private XmlTeamData m_currentTeamData;
    private XmlPlayerData m_currentPlayerData;
    private XmlPlayerNoteData m_currentPlayerNoteData;
    private XmlTransactionData m_currentTransactionData;
    private XmlTransactionPlayerData m_currentTransactionPlayerData;
    private XmlDraftData m_currentDraftData;
    /**
     * Section flags, each raised when its element starts and lowered when it ends; together they
     * stand in for an element stack, and the branches test combinations of them to tell apart
     * same-named elements such as a name under a game, league, division or team.
     */
    private boolean m_isGame = false;
    private boolean m_isLeague = false;
    private boolean m_isTeam = false;
    private boolean m_isTeamStandings = false;
    private boolean m_isOutcomeTotals = false;
    private boolean m_isDivisionalOutcomeTotals = false;
    private boolean m_isTeamPoints = false;
    private boolean m_isTeamProjectedPoints = false;
    private boolean m_isTeamLogos = false;
    private boolean m_isTeamStat = false;
    private boolean m_isTeamStats = false;
    private boolean m_isRosterAlerts = false;
    private boolean m_isTeamPointsTypeWeek = false;
    private boolean m_isPlayer = false;
    private boolean m_isPlayers = false;
    private boolean m_isRoster = false;
    private boolean m_isEligiblePositions = false;
    private boolean m_isSelectedPosition = false;
    private boolean m_isPlayerStat = false;
    private boolean m_isPlayerStats = false;
    private boolean m_isPlayerProjStats = false;
    private boolean m_isPlayerPoints = false;
    private boolean m_isPlayerByeWeeks = false;
    private boolean m_isProjectedPoints = false;
    private boolean m_isProjectedPointsTypeWeek = false;
    private boolean m_isRosterPositions = false;
    private boolean m_isStatCategories = false;
    private boolean m_isStatModifiers = false;
    private boolean m_isTransaction = false;
    private boolean m_isTransactionPlayer = false;
    /**
     * Raised only for a pick inside a league transaction, and lowered at that pick's end tag once
     * the pick has been attached to the transaction.
     */
    private boolean m_isTransactionDraftTrade = false; // for trade pick/draft
                                                       // data
    private boolean m_isDivisions = false;
    private boolean m_isOwnership = false;
    private boolean m_isPercentOwned = false;
    private boolean m_isPlayerNote = false;
    private boolean m_isAvailableDraftPicks = false;
    private boolean m_isManager = false;
    private boolean m_isCurrentLogin = false;
    private boolean m_isCommissioner = false;
    
    /**
     * Set once a fantasy_content element starts and never cleared, so it records only whether that
     * root element was seen.
     */
    private boolean m_isValid = false;
    
    /**
     * Coverage types last read for team stats, player stats (shared by actual and projected player
     * stats), player points and team points; each keeps its value until the next coverage_type of
     * its kind, also across teams and players, so it must close before the values it labels.
     */
    private String m_teamStatsCoverageType;
    private String m_playerStatsCoverageType;
    private String m_playerPointsCoverageType;
    private String m_teamPointsCoverageType;
    
    /**
     * Last rank_type read for a player; at each rank_value it decides whether the value goes to
     * p_rank, to a_rank or nowhere.
     */
    private String m_currentRankType;
    
    /**
     * Id passed to the constructor; 7 and 18 make finished players collect into
     * m_retPlayerSearchList, and 7, 8 and 18 change the shape of what getData returns.
     */
    private int m_ticketId;
    
    /**
     * Nickname of the most recent manager element, nickname of the current team's logged-in
     * manager (reset at each team start), and whether a logged-in manager has been read for the
     * current team, which guards the is_my_team value.
     */
    private String m_managerNickname;
    private String m_isCurrentLoginManagerNickname;
    private boolean m_isMyTeamFound = false;
    
    /**
     * Only ids 7 and 18 get a search list; its non-null presence is what later routes every
     * finished player into the list instead of onto the open team.
     */
    public FantasyGameDataXMLHandler(int ticketId) {
        m_ticketId = ticketId;
        if (7 == ticketId
                || 18 == ticketId) {
            m_retPlayerSearchList = new LinkedList<XmlPlayerData>();
        }
    }
    
    /**
     * Ids 7 and 18 give a two-element array of the last league and the search list, and 8 gives
     * the last league and the last player started; either element is null if the XML lacked it.
     * Any other id returns the first non-null of game, league, team and player, so a response
     * holding a game returns the game even when leagues, teams and players were read too, and null
     * when none of them appeared.
     */
    @Override
    public Object getData() {
        if (7 == m_ticketId
                || 18 == m_ticketId) {
            return new Object[] {
                    m_retLeagueData, m_retPlayerSearchList
            };
        } else if (8 == m_ticketId) {
            return new Object[] {
                    m_retLeagueData, m_retPlayerData
            };
        }
        Object object = null;
        
        // The m_ret fields point at the last object of each kind created, not the first: a
        // document with two leagues and no game returns the second league.
        if (m_retGameData != null) {
            object = m_retGameData;
        } else if (m_retLeagueData != null) {
            object = m_retLeagueData;
        } else if (m_retTeamData != null) {
            object = m_retTeamData;
        } else if (m_retPlayerData != null) {
            object = m_retPlayerData;
        }
        
        return object;
    }
    
    /**
     * Only the builder is created here, so characters and endElement rely on SAX calling
     * startDocument before any other event; flags and result fields are not reset, so they keep
     * their values from any earlier parse with the same instance.
     */
    @Override
    public void startDocument() throws SAXException {
        m_builder = new StringBuilder();
    }
    
    /**
     * Nothing is left to finish here, because every object was attached to its parent at its own
     * end tag.
     */
    @Override
    public void endDocument() throws SAXException {
        // Do nothing.
    }
    
    /**
     * Matching uses localName only, which SAX fills in when the parser is namespace aware; with
     * namespace processing off it may be empty and no branch matches. A name is claimed by the
     * earliest branch whose flags fit, so a stat start counts as a team stat only inside
     * team_stats and otherwise as a player stat inside player_stats or player_projected_stats.
     * Container starts create a fresh object and record it in both the m_current and m_ret fields.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // The root only marks the response as valid; no data is read from it.
        if ("fantasy_content".equals(localName)) {
            m_isValid = true;
        } else if ("game".equals(localName)) {
            // A game start replaces any earlier game as the result; no end branch clears m_isGame,
            // so game-level fields keep matching whenever no league, team or player is open.
            m_currentGameData = new XmlGameData();
            m_retGameData = m_currentGameData;
            m_isGame = true;
        } else if ("league".equals(localName)) {
            // Each league start replaces the returned league, so getData yields the last league in
            // the document.
            m_currentLeagueData = new XmlLeagueData();
            m_retLeagueData = m_currentLeagueData;
            m_isLeague = true;
        } else if ("team".equals(localName)
                && !m_isOwnership) {
            // A team inside a player's ownership block is skipped by the condition above, so it
            // never replaces the roster team; the owner's key and name come from owner_team_key
            // and owner_team_name instead.
            m_currentTeamData = new XmlTeamData();
            m_retTeamData = m_currentTeamData;
            m_isTeam = true;
            // Per-team manager state is reset so that one team's logged-in manager cannot mark the
            // next team as the user's.
            m_isCurrentLoginManagerNickname = null;
            m_isMyTeamFound = false;
        } else if (m_isTeam
                && "team_standings".equals(localName)) {
            // Standings only count inside an open team; outcome_totals below is recognized only
            // while team_standings is also open.
            m_isTeamStandings = true;
        } else if (m_isTeam
                && m_isTeamStandings
                && "outcome_totals".equals(localName)) {
            m_isOutcomeTotals = true;
        } else if (m_isTeam
                && "divisional_outcome_totals"
                        .equals(localName)) {
            // Unlike outcome_totals, divisional totals need only an open team, not team_standings.
            m_isDivisionalOutcomeTotals = true;
        } else if (m_isTeam && "team_points".equals(localName)) {
            m_isTeamPoints = true;
        } else if (m_isTeam
                && "team_projected_points".equals(localName)) {
            m_isTeamProjectedPoints = true;
        } else if (m_isTeam && "team_logos".equals(localName)) {
            m_isTeamLogos = true;
        } else if (m_isTeam && m_isTeamStats
                && "stat".equals(localName)) {
            // A stat counts as a team stat only while team_stats is open; any other stat falls
            // through to the player stat test further down.
            m_isTeamStat = true;
        } else if (m_isTeam && "team_stats".equals(localName)) {
            m_isTeamStats = true;
        } else if (m_isTeam && "roster_alerts".equals(localName)) {
            m_isRosterAlerts = true;
            // Roster alerts belong to the league's current week
            if (m_currentLeagueData != null && m_currentTeamData != null) {
                m_currentTeamData.setRosterAlertWeek(m_currentLeagueData.getCurrentWeek());
            }
        } else if (m_isTeam
                && "available_draft_picks".equals(localName)) {
            m_isAvailableDraftPicks = true;
        } else if (m_isTeam
                && "manager".equals(localName)) {
            // The per-manager flags start false for each manager, since is_current_login and
            // is_commissioner are combined at their end tags.
            m_isManager = true;
            m_isCurrentLogin = false;
            m_isCommissioner = false;
        } else if (!m_isTransaction
                && "player".equals(localName)) {
            // Outside a transaction a player start creates a full player record; inside one this
            // test fails and the same name reaches the transaction player branch below.
            m_currentPlayerData = new XmlPlayerData();
            m_retPlayerData = m_currentPlayerData;
            m_isPlayer = true;
        } else if ("player_note".equals(localName)) {
            // The note is not tied to a player here; at its end tag it is attached to whatever
            // player is open then.
            m_currentPlayerNoteData = new XmlPlayerNoteData();
            m_isPlayerNote = true;
        } else if (!m_isTransaction
                && "players".equals(localName)) {
            // A players element inside a transaction is ignored, so m_isPlayers stays false there.
            m_isPlayers = true;
        } else if ("roster".equals(localName)) {
            // The roster flag lets the end handler read the roster's own date and week, as long as
            // players has not opened.
            m_isRoster = true;
        } else if (m_isPlayer
                && "eligible_positions"
                        .equals(localName)) {
            m_isEligiblePositions = true;
        } else if (m_isPlayer
                && "selected_position"
                        .equals(localName)) {
            m_isSelectedPosition = true;
        } else if (m_isPlayer && (m_isPlayerStats || m_isPlayerProjStats)
                && "stat".equals(localName)) {
            // Actual and projected stats share this one stat flag; the end handler tells them
            // apart by m_isPlayerStats and m_isPlayerProjStats.
            m_isPlayerStat = true;
        } else if (m_isPlayer && "player_stats".equals(localName)) {
            m_isPlayerStats = true;
        } else if (m_isPlayer && "player_projected_stats".equals(localName)) {
            m_isPlayerProjStats = true;
        } else if (m_isPlayer && "ownership".equals(localName)) {
            // While ownership is open, nested team starts are skipped and the ownership fields are
            // read at their end tags.
            m_isOwnership = true;
        } else if (m_isPlayer && "bye_weeks".equals(localName)) {
            m_isPlayerByeWeeks = true;
        } else if (m_isPlayer && "player_points".equals(localName)) {
            m_isPlayerPoints = true;
        } else if (m_isPlayer
                && "player_projected_points"
                        .equals(localName)) {
            m_isProjectedPoints = true;
        } else if (m_isPlayer && "percent_owned".equals(localName)) {
            m_isPercentOwned = true;
        } else if (m_isLeague
                && "roster_positions"
                        .equals(localName)) {
            // These league subsections switch position, count, stat_id, enabled, display_name,
            // position_type and value from plain fields to composite fields until each subsection
            // closes.
            m_isRosterPositions = true;
        } else if (m_isLeague
                && "stat_categories"
                        .equals(localName)) {
            m_isStatCategories = true;
        } else if (m_isLeague
                && "stat_modifiers".equals(localName)) {
            m_isStatModifiers = true;
        } else if (m_isLeague
                && "transaction".equals(localName)) {
            // A transaction is recognized only inside an open league; while it is open, player and
            // players starts are kept out of the full-player branches above.
            m_currentTransactionData = new XmlTransactionData();
            m_isTransaction = true;
        } else if (m_isLeague && m_isTransaction
                && "player".equals(localName)) {
            // A player inside a transaction gets its own lighter record, filled by the transaction
            // player branches of the end handler.
            m_currentTransactionPlayerData = new XmlTransactionPlayerData();
            m_isTransactionPlayer = true;
        } else if (m_isTeam && m_isAvailableDraftPicks
                && "pick".equals(localName)) {
            // This test precedes the transaction pick test, so a pick inside a team's
            // available_draft_picks never raises m_isTransactionDraftTrade.
            m_currentDraftData = new XmlDraftData();
        } else if (m_isLeague && m_isTransaction
                && "pick".equals(localName)) {
            // A pick inside a league transaction marks the traded-pick section, whose fields the
            // end handler routes to this draft record until the pick closes.
            m_currentDraftData = new XmlDraftData();
            m_isTransactionDraftTrade = true; // trade data
        } else if (m_isLeague && "divisions".equals(localName)) {
            // Divisions inside a league route division_id and name to the l_divisions composite.
            m_isDivisions = true;
        }
    }
    
    /**
     * Stores the trimmed text collected since the previous end tag under a short key in the object
     * the raised flags select, then empties the builder. At most one branch runs per end tag, so
     * moving a branch can change who gets an element: a name goes to the game only while no
     * league, team or player is open, to the league only outside divisions, stat categories and
     * transactions, to a division inside divisions, and to the team when a team is open and no
     * player is.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Game Section.
        if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "game_key".equals(localName)) {
            // The game section matches only with no league, team or player open, so same-named
            // elements inside those, such as name, url or type, never overwrite the game's values.
            m_currentGameData.put("g_key",
                    m_builder.toString().trim());
        } else if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "game_id".equals(localName)) {
            m_currentGameData.put("g_id",
                    m_builder.toString().trim());
        } else if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "name".equals(localName)) {
            m_currentGameData.put("g_name", m_builder.toString()
                    .trim());
        } else if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "code".equals(localName)) {
            m_currentGameData.put("g_code", m_builder.toString()
                    .trim());
        } else if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "type".equals(localName)) {
            m_currentGameData.put("g_type", m_builder.toString()
                    .trim());
        } else if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "url".equals(localName)) {
            m_currentGameData
                    .put("g_url", m_builder.toString().trim());
        } else if (m_isGame && !m_isLeague && !m_isTeam && !m_isPlayer
                && "season".equals(localName)) {
            // The season is kept as text, with no parsing.
            m_currentGameData.put("season", m_builder.toString()
                    .trim());
        }
        // League Section.
        else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "league".equals(localName)) {
            // Closing a league attaches it to the game, if one was read; m_retLeagueData still
            // points at it, so getData can return it after the holder is cleared.
            if (m_currentGameData != null) {
                m_currentGameData.addLeague(m_currentLeagueData, false);
            }
            m_currentLeagueData = null;
            m_isLeague = false;
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "roster_positions"
                        .equals(localName)) {
            // Lowering these subsection flags stops later position, stat_id, value and name
            // elements from being read as composite fields of the league.
            m_isRosterPositions = false;
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "stat_categories"
                        .equals(localName)) {
            m_isStatCategories = false;
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "stat_modifiers"
                        .equals(localName)) {
            m_isStatModifiers = false;
        }
        else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "divisions".equals(localName)) {
            m_isDivisions = false;
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "league_key".equals(localName)) {
            m_currentLeagueData.put("l_key",
                    m_builder.toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "league_id".equals(localName)) {
            m_currentLeagueData.put("l_id",
                    m_builder.toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer && !m_isDivisions
                && !m_isStatCategories && !m_isTransaction
                && "name".equals(localName)) {
            // Names inside divisions, stat_categories or a transaction must not replace the league
            // name; division names are taken by the l_divisions branch further down, while names
            // in stat categories and transactions match no branch and are dropped.
            m_currentLeagueData.put("l_name",
                    m_builder.toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "url".equals(localName)) {
            m_currentLeagueData.put("l_url",
                    m_builder.toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "draft_status".equals(localName)) {
            m_currentLeagueData.put("draft_status", m_builder
                    .toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "uses_faab".equals(localName)) {
            m_currentLeagueData.put("u_faab", m_builder.toString()
                    .trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "waiver_time".equals(localName)) {
            // waiver_time, trade_reject_time and is_pro_league go through UiUtils.parseInt with no
            // catch here, unlike num_teams and the week fields.
            m_currentLeagueData.put("wv_time", UiUtils.parseInt(m_builder
                    .toString().trim()));
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "num_teams".equals(localName)) {
            // A NumberFormatException is logged as a warning and leaves num_teams unset instead of
            // stopping the parse.
            try {
                int numOfTeams = UiUtils.parseInt(m_builder.toString().trim());
                m_currentLeagueData.put("num_teams", numOfTeams);
            } catch (NumberFormatException e) {
                Logger.warn("Failed to parse "
                        + m_builder.toString().trim(), e);
            }
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "edit_key".equals(localName)) {
            m_currentLeagueData.put("edit_key", m_builder.toString()
                    .trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "weekly_deadline".equals(localName)) {
            m_currentLeagueData.put("weekly_deadline", m_builder.toString()
                    .trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "is_finished".equals(localName)) {
            m_currentLeagueData.put("l_finished", m_builder.toString()
                    .trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "league_type".equals(localName)) {
            m_currentLeagueData.put("l_type", m_builder
                    .toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "current_week".equals(localName)) {
            // current_week is parsed even when blank; it is stored only when parsing succeeded,
            // otherwise the error is logged and the key stays unset.
            Integer currentWeek = null;
            try {
                currentWeek = UiUtils.parseInt(m_builder.toString()
                        .trim());
            } catch (NumberFormatException e) {
                Logger.error("Failed to parse an integer for TAG_FANTASY_LEAGUE_CURRENT_WEEK: "
                        + m_builder, e);
            }
            if (currentWeek != null) {
                m_currentLeagueData.put("current_week", currentWeek);
            }
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "start_week".equals(localName)) {
            Integer startWeek = null;
            // Blank start_week text is skipped without parsing or logging; only non-blank text
            // that fails to parse is logged. end_week, playoff_start_week and the team rank follow
            // the same pattern.
            String startWeekStr = m_builder.toString().trim();
            if (startWeekStr.length() > 0) {
                try {
                    startWeek = UiUtils.parseInt(startWeekStr);
                } catch (NumberFormatException e) {
                    Logger.error("Failed to parse an integer for TAG_FANTASY_LEAGUE_START_WEEK: "
                            + m_builder, e);
                }
                if (startWeek != null) {
                    m_currentLeagueData.put("start_week", startWeek);
                }
            }
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "end_week".equals(localName)) {
            Integer endWeek = null;
            String endWeekStr = m_builder.toString().trim();
            if (endWeekStr.length() > 0) {
                try {
                    endWeek = UiUtils.parseInt(endWeekStr);
                } catch (NumberFormatException e) {
                    Logger.error("Failed to parse an integer for TAG_FANTASY_LEAGUE_END_WEEK: "
                            + m_builder, e);
                }
                if (endWeek != null) {
                    m_currentLeagueData.put("end_week", endWeek);
                }
            }
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "uses_playoff".equals(localName)) {
            m_currentLeagueData.put("u_playoff", m_builder.toString()
                    .trim());
        } else if (m_isLeague
                && !m_isTeam
                && !m_isPlayer
                && "uses_playoff_reseeding"
                        .equals(localName)) {
            m_currentLeagueData.put("u_playoff_rs", m_builder.toString()
                    .trim());
        } else if (m_isLeague
                && !m_isTeam
                && !m_isPlayer
                && "uses_lock_eliminated_teams"
                        .equals(localName)) {
            m_currentLeagueData.put("u_playoff_let", m_builder.toString()
                    .trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "playoff_start_week".equals(localName)) {
            Integer playoffStartWeek = null;
            String playerOffWeekStr = m_builder.toString().trim();
            if (playerOffWeekStr.length() > 0) {
                try {
                    playoffStartWeek = UiUtils.parseInt(playerOffWeekStr);
                } catch (NumberFormatException e) {
                    Logger.error("Failed to parse an integer for TAG_FANTASY_LEAGUE_PLAYOFF_START_WEEK: "
                            + m_builder, e);
                }
                if (playoffStartWeek != null) {
                    // The playoff start week is stored under playoff_week, not under the element's
                    // name.
                    m_currentLeagueData.put("playoff_week", playoffStartWeek);
                }
            }
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "scoring_type".equals(localName)) {
            m_currentLeagueData.put("scoring_type", m_builder
                    .toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "trade_ratify_type".equals(localName)) {
            m_currentLeagueData.put("trade_ratify_type", m_builder
                    .toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "trade_reject_time".equals(localName)) {
            m_currentLeagueData.put("trade_reject_time", UiUtils.parseInt(m_builder
                    .toString().trim()));
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "trade_end_date".equals(localName)) {
            m_currentLeagueData.put("trade_end_date", m_builder
                    .toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "can_trade_draft_picks".equals(localName)) {
            m_currentLeagueData.put("trade_draft_ok", m_builder
                    .toString().trim());
        } else if (m_isLeague && !m_isTeam && !m_isPlayer
                && "is_pro_league".equals(localName)) {
            m_currentLeagueData.put("l_pro", UiUtils.parseInt(m_builder
                    .toString().trim()));
        } else if (m_isLeague
                && !m_isTeam
                && !m_isPlayer
                && "league_update_timestamp"
                        .equals(localName)) {
            m_currentLeagueData.put("league_update_timestamp",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isRosterPositions
                && "position".equals(localName)) {
            // Roster position calls happen in document order: each position goes in as the first
            // field of a roster_positions composite, and its count as a later field.
            m_currentLeagueData.addCompositeFirstField(
                    "roster_positions", m_builder.toString().trim());
        } else if (m_isLeague && m_isRosterPositions
                && "count".equals(localName)) {
            m_currentLeagueData.addCompositeNonFirstField(
                    "roster_positions", m_builder.toString().trim());
        } else if (m_isLeague && m_isStatCategories
                && "stat_id".equals(localName)) {
            // For stat categories stat_id is the first field, and enabled, display_name and
            // position_type are later fields, passed in the order their end tags arrive.
            m_currentLeagueData
                    .addCompositeFirstField("stat_categories",
                            m_builder.toString().trim());
        } else if (m_isLeague && m_isStatCategories
                && "enabled".equals(localName)) {
            m_currentLeagueData
                    .addCompositeNonFirstField("stat_categories",
                            m_builder.toString().trim());
        } else if (m_isLeague && m_isStatCategories
                && "display_name".equals(localName)) {
            m_currentLeagueData
                    .addCompositeNonFirstField("stat_categories",
                            m_builder.toString().trim());
        } else if (m_isLeague && m_isStatCategories
                && "position_type".equals(localName)) {
               m_currentLeagueData
                   .addCompositeNonFirstField("stat_categories",
                           m_builder.toString().trim());
        } else if (m_isLeague && m_isStatModifiers
                && "stat_id".equals(localName)) {
            // Stat modifiers pair a stat_id first field with a value as a later field, in document
            // order.
            m_currentLeagueData
                    .addCompositeFirstField("stat_modifiers",
                            m_builder.toString().trim());
        } else if (m_isLeague && m_isStatModifiers
                && "value".equals(localName)) {
            m_currentLeagueData
                    .addCompositeNonFirstField("stat_modifiers",
                            m_builder.toString().trim());
        } else if (m_isLeague && m_isDivisions
                && "division_id".equals(localName)) {
            // Division composites pass an extra true argument, unlike roster positions and stat
            // categories; the division name is read here because the league name branch above
            // excludes divisions.
            m_currentLeagueData
                    .addCompositeFirstField("l_divisions",
                            m_builder.toString().trim(), true);
        } else if (m_isLeague && m_isDivisions
                && "name".equals(localName)) {
            m_currentLeagueData
                    .addCompositeNonFirstField("l_divisions",
                            m_builder.toString().trim(), true);
        } else if (m_isLeague && m_isTransaction
                && "transaction_key".equals(localName)) {
            m_currentTransactionData.put("tr_k", m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction && !m_isTransactionPlayer
                && "type".equals(localName)) {
            // type belongs to the transaction only while no transaction player is open; a player's
            // type is stored as p_tr_t further down.
            m_currentTransactionData.put("tr_tp", m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "status".equals(localName)) {
            // status has no player exclusion, so a status inside a transaction player also lands
            // in the transaction's tr_st.
            m_currentTransactionData.put("tr_st", m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "timestamp".equals(localName)) {
            // Timestamps go through UiUtils.parseLong, while waiver_priority, faab_bid and
            // tradee_unused_roster_spots use parseInt; none of these calls is wrapped in a catch.
            m_currentTransactionData.put("tr_ts",
                    UiUtils.parseLong(m_builder.toString().trim()));
        } else if (m_isLeague && m_isTransaction
                && "waiver_player_key"
                        .equals(localName)) {
            m_currentTransactionData.put("tr_w_p_k",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "waiver_team_key".equals(localName)) {
            m_currentTransactionData.put("tr_w_t_k",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "waiver_date".equals(localName)) {
            m_currentTransactionData.put("tr_w_d",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "waiver_priority".equals(localName)) {
            m_currentTransactionData.put("tr_w_p",
                    UiUtils.parseInt(m_builder.toString().trim()));
        } else if (m_isLeague && m_isTransaction
                && "faab_bid".equals(localName)) {
            m_currentTransactionData.put("tr_w_faab",
                    UiUtils.parseInt(m_builder.toString().trim()));
        } else if (m_isLeague && m_isTransaction
                && "trader_team_key".equals(localName)) {
            m_currentTransactionData.put("tr_t_tr_k",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "tradee_team_key".equals(localName)) {
            m_currentTransactionData.put("tr_t_te_k",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "trader_team_name".equals(localName)) {
            m_currentTransactionData.put("tr_t_tr_n",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "tradee_team_name".equals(localName)) {
            m_currentTransactionData.put("tr_t_te_n",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "trade_proposed_time".equals(localName)) {
            m_currentTransactionData.put("tr_t_d",
                    UiUtils.parseLong(m_builder.toString().trim()));
        } else if (m_isLeague && m_isTransaction
                && "trade_note".equals(localName)) {
            m_currentTransactionData.put("tr_t_n",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransaction
                && "tradee_unused_roster_spots".equals(localName)) {
            m_currentTransactionData.put("tr_t_te_urs",
                    UiUtils.parseInt(m_builder.toString().trim()));
        } else if (m_isTransaction
                && "transaction".equals(localName)) {
            // The league's temporary transaction list is created on first use, and then the closed
            // transaction is added to it.
            if (m_currentLeagueData != null) {
                if (m_currentLeagueData.getTempTransactionDataList() == null) {
                    m_currentLeagueData.initTempTransactionDataList();
                }
                m_currentLeagueData.addTransactionData(m_currentTransactionData);
            }
            // Clearing m_isTransaction lets later player and players starts reach the full-player
            // branches again.
            m_currentTransactionData = null;
            m_isTransaction = false;
        }
        // Player (within transaction) Section.
        else if (m_isLeague && m_isTransactionPlayer
                && "player_key".equals(localName)) {
            // Transaction player fields reuse the full player's keys (p_key, p_full, t_abbr,
            // disp_pos and so on) but go to the transaction player record; they come before the
            // draft pick branches, and since m_isTransactionPlayer is false inside a pick, shared
            // names like source_team_key reach the right record.
            m_currentTransactionPlayerData.put("p_key", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "player_id".equals(localName)) {
            m_currentTransactionPlayerData.put("p_id", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "full".equals(localName)) {
            m_currentTransactionPlayerData.put("p_full", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "first".equals(localName)) {
            m_currentTransactionPlayerData.put("p_first", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "last".equals(localName)) {
            m_currentTransactionPlayerData.put("p_last", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "ascii_first".equals(localName)) {
            m_currentTransactionPlayerData.put("a_first", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "ascii_last".equals(localName)) {
            m_currentTransactionPlayerData.put("a_last", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "editorial_team_abbr".equals(localName)) {
            m_currentTransactionPlayerData.put("t_abbr", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "display_position".equals(localName)) {
            m_currentTransactionPlayerData.put("disp_pos",
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "type".equals(localName)) {
            m_currentTransactionPlayerData.put("p_tr_t", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "source_type".equals(localName)) {
            m_currentTransactionPlayerData.put("tr_s_tp", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "destination_type".equals(localName)) {
            m_currentTransactionPlayerData.put("tr_d_tp", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "source_team_key".equals(localName)) {
            m_currentTransactionPlayerData.put("tr_s_t_k", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "destination_team_key".equals(localName)) {
            m_currentTransactionPlayerData.put("tr_d_t_k", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "source_team_name".equals(localName)) {
            m_currentTransactionPlayerData.put("tr_s_t_n", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionPlayer
                && "destination_team_name".equals(localName)) {
            m_currentTransactionPlayerData.put("tr_d_t_n", 
                    m_builder.toString().trim());
        } else if (m_isTransaction && m_isTransactionPlayer
                && "player".equals(localName)) {
            // A finished transaction player is attached to its transaction and its flag is
            // lowered, so source and destination fields in a later pick go to the draft record.
            if (m_currentTransactionData != null) {
                m_currentTransactionData.addTransactionPlayerData(m_currentTransactionPlayerData);
            }
            m_currentTransactionPlayerData = null;
            m_isTransactionPlayer = false;
        }
        // trade (draft pick) data under Transaction Section.
        else if (m_isLeague && m_isTransactionDraftTrade
                && "source_team_key".equals(localName)) {
            // Traded-pick fields are read only while a transaction pick is open, under draft_
            // prefixed keys.
            m_currentDraftData.put("draft_source_t_k", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "source_team_name".equals(localName)) {
            m_currentDraftData.put("draft_source_t_n", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "destination_team_key".equals(localName)) {
            m_currentDraftData.put("draft_dest_t_k", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "destination_team_name".equals(localName)) {
            m_currentDraftData.put("draft_dest_t_n", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "original_team_key".equals(localName)) {
            m_currentDraftData.put("draft_orig_t_k", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "original_team_name".equals(localName)) {
            m_currentDraftData.put("draft_orig_t_n", 
                    m_builder.toString().trim());
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "round".equals(localName)) {
            // The round is converted with parseInt and no catch; team picks below use the same
            // call.
            m_currentDraftData.put("draft_round", UiUtils.parseInt(m_builder
                    .toString().trim()));
        } else if (m_isLeague && m_isTransactionDraftTrade
                && "pick".equals(localName)) {
            // Closing a traded pick attaches it to the open transaction and clears
            // m_isTransactionDraftTrade, so later team-level pick fields fall to the
            // available_draft_picks branches.
            if (m_currentTransactionData != null) {
                m_currentTransactionData.addDraftData(m_currentDraftData);
            }
            m_currentDraftData = null;
            m_isTransactionDraftTrade = false;
        }
        else if (m_isTeam && m_isAvailableDraftPicks
                && "original_team_key".equals(localName)) {
            // A team's available picks record only the original team and the round; source and
            // destination fields inside them match no branch.
            m_currentDraftData.put("draft_orig_t_k", 
                    m_builder.toString().trim());
        } else if (m_isTeam && m_isAvailableDraftPicks
                && "original_team_name".equals(localName)) {
            m_currentDraftData.put("draft_orig_t_n", 
                    m_builder.toString().trim());
        } else if (m_isTeam && m_isAvailableDraftPicks
                && "round".equals(localName)) {
            m_currentDraftData.put("draft_round", UiUtils.parseInt(m_builder
                    .toString().trim()));
        } else if (m_isTeam && m_isAvailableDraftPicks
                && "pick".equals(localName)) {
            // Closing a team pick attaches it to the open team; m_isAvailableDraftPicks stays
            // raised until available_draft_picks itself closes, so further picks keep matching.
            if (m_currentTeamData != null) {
                m_currentTeamData.addDraftData(m_currentDraftData);
            }
            m_currentDraftData = null;
        } else if (m_isTeam &&
                m_isAvailableDraftPicks && "available_draft_picks".equals(localName)) {
            m_isAvailableDraftPicks = false;
        }
        // Team Section.
        else if (m_isTeam && !m_isPlayer
                && "team".equals(localName)) {
            // Closing a team attaches it to the open league, if any, and otherwise it survives
            // only through m_retTeamData; the !m_isPlayer test keeps a team end tag inside a
            // player from closing the roster team.
            if (m_currentLeagueData != null) {
                m_currentLeagueData.addTeam(m_currentTeamData, false);
            }
            m_currentTeamData = null;
            m_isTeam = false;
        } else if (m_isTeam && !m_isPlayer
                && "team_key".equals(localName)) {
            m_currentTeamData.put("t_key", m_builder.toString()
                    .trim());
        } else if (m_isTeam && !m_isPlayer
                && "team_id".equals(localName)) {
            m_currentTeamData.put("t_id", m_builder.toString()
                    .trim());
        } else if (m_isTeam && !m_isPlayer
                && "name".equals(localName)) {
            m_currentTeamData.put("t_name", m_builder.toString()
                    .trim());
        } else if (m_isTeam && !m_isPlayer && !m_isTeamLogos
                && "url".equals(localName)) {
            // A url inside team_logos is a logo and is taken by the t_logo branch further down, so
            // it is excluded here.
            m_currentTeamData
                    .put("t_url", m_builder.toString().trim());
        } else if (m_isTeam && !m_isPlayer
                && "division_id".equals(localName)) {
            m_currentTeamData.put("div_id", m_builder
                    .toString().trim());
        } else if (m_isTeam && !m_isPlayer
                && "clinched_playoffs".equals(localName)) {
            m_currentTeamData.put("c_playoffs", m_builder
                    .toString().trim());
        } else if (m_isTeam && !m_isPlayer
                && "faab_balance".equals(localName)) {
            m_currentTeamData.put("f_bl", m_builder
                    .toString().trim());
        } else if (m_isTeam && m_isManager
                && "is_current_login".equals(localName)) {
            // The logged-in and commissioner flags can end in either order within one manager, and
            // whichever end tag comes second sees the other flag and writes is_commissioner as 1:
            // with is_commissioner 1 first and is_current_login 1 second it is written here, and
            // in the reverse order in the is_commissioner branch.
            int isMyTeam = 0;
            if ("1".equals(m_builder.toString().trim())) {
                isMyTeam = 1;
                m_isCurrentLogin = true;
                m_isMyTeamFound = true;
                // if the current login team is already commissioner, update his is_commissioner flag
                if (m_isCommissioner) {
                    m_currentTeamData.put("is_commissioner", 1);
                }
            }
            // is_my_team is written as 1 for the logged-in manager, and as 0 only while no
            // logged-in manager has been read for this team.
            if (isMyTeam == 1 || !m_isMyTeamFound) {
                // With managers read as A (not logged in) then B (logged in), A writes 0 and B
                // overwrites it with 1; in the order B then A, A's 0 is skipped because a
                // logged-in manager was already found.
                m_currentTeamData.put("is_my_team", isMyTeam);
            }
        } else if (m_isTeam && m_isManager
                && "is_commissioner".equals(localName)) {
            // Text other than 1 leaves the commissioner flag false for this manager.
            if ("1".equals(m_builder.toString().trim()))  {
                m_isCommissioner = true;
                if (m_isCurrentLogin) {
                    m_currentTeamData.put("is_commissioner", 1);
                }
            }
        } else if (m_isTeam && "manager".equals(localName)) {
            // The logged-in manager's nickname is saved before the per-manager flags reset for the
            // next manager element; m_managerNickname itself is not cleared.
            if (m_isCurrentLogin) {
                m_isCurrentLoginManagerNickname = m_managerNickname;
            }
            m_isCurrentLogin = false;
            m_isCommissioner = false;
            m_isManager = false;
        } else if (m_isTeam && m_isManager
                && "nickname".equals(localName)) {
            // A nickname is read only while a manager element is open.
            m_managerNickname = m_builder.toString().trim();
        } else if (m_isTeam && "managers".equals(localName)) {
            // Prefer the current login manager's nickname over the last one read
            if (!Util.isEmpty(m_isCurrentLoginManagerNickname)) {
                m_currentTeamData.put("nickname",
                        m_isCurrentLoginManagerNickname);
            } else if (!Util.isEmpty(m_managerNickname)) {
                // Otherwise the most recently read nickname is used; when both are empty the team
                // gets no nickname.
                m_currentTeamData.put("nickname",
                        m_managerNickname);
            }
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && "games_back".equals(localName)) {
            m_currentTeamData.put("gms_bk", m_builder
                    .toString().trim());
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && "rank".equals(localName)) {
            // The rank is stored as an Integer, while the other standings values stay text.
            Integer rank = null;
            String rankStr = m_builder.toString().trim();
            if (rankStr.length() > 0) {
                try {
                    rank = UiUtils.parseInt(rankStr);
                } catch (NumberFormatException e) {
                    Logger.error("Failed to parse an integer for TAG_FANTASY_TEAM_RANK: "
                            + rankStr, e);
                }
            }
            if (rank != null) {
                m_currentTeamData.put("rank", rank);
            }
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && "points_change".equals(localName)) {
            m_currentTeamData.put("pts_chg", m_builder
                    .toString().trim());
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && "points_back".equals(localName)) {
            m_currentTeamData.put("pts_bk", m_builder
                    .toString().trim());
        } else if (m_isTeam && !m_isPlayer
                && "team_standings".equals(localName)) {
            // Lowering this flag stops later rank, games_back, points_change and points_back
            // elements from being read for the team.
            m_isTeamStandings = false;
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && "outcome_totals".equals(localName)) {
            m_isOutcomeTotals = false;
        } else if (m_isTeam
                && !m_isPlayer
                && "divisional_outcome_totals"
                        .equals(localName)) {
            m_isDivisionalOutcomeTotals = false;
        } else if (m_isTeam && !m_isPlayer
                && "team_logos".equals(localName)) {
            m_isTeamLogos = false;
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && m_isOutcomeTotals
                && "wins".equals(localName)) {
            // Overall totals need both team_standings and outcome_totals open; since
            // m_isOutcomeTotals is lowered when outcome_totals closes, wins, losses and ties
            // inside divisional_outcome_totals fall through to the div_ branches below.
            m_currentTeamData
                    .put("wins", m_builder.toString().trim());
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && m_isOutcomeTotals
                && "losses".equals(localName)) {
            m_currentTeamData.put("losses", m_builder.toString()
                    .trim());
        } else if (m_isTeam && m_isTeamStandings && !m_isPlayer
                && m_isOutcomeTotals
                && "ties".equals(localName)) {
            m_currentTeamData.put("ties", m_builder.toString()
                    .trim());
        } else if (m_isTeam
                && m_isTeamStandings
                && !m_isPlayer
                && m_isOutcomeTotals
                && "percentage".equals(localName)) {
            m_currentTeamData.put("percentage", m_builder
                    .toString().trim());
        } else if (m_isTeam && !m_isPlayer && m_isDivisionalOutcomeTotals
                && "wins".equals(localName)) {
            m_currentTeamData.put("div_wins", m_builder
                    .toString().trim());
        } else if (m_isTeam && !m_isPlayer && m_isDivisionalOutcomeTotals
                && "losses".equals(localName)) {
            m_currentTeamData.put("div_losses", m_builder
                    .toString().trim());
        } else if (m_isTeam && !m_isPlayer && m_isDivisionalOutcomeTotals
                && "ties".equals(localName)) {
            m_currentTeamData.put("div_ties", m_builder
                    .toString().trim());
        } else if (m_isTeam && m_isTeamStats && m_isTeamStat
                && "stat_id".equals(localName)) {
            // Team stat ids and values carry the coverage type read last, so coverage_type must
            // close before the stats it describes.
            m_currentTeamData.addTeamStatId(m_builder.toString().trim(),
                    m_teamStatsCoverageType);
        } else if (m_isTeam && m_isTeamStats && m_isTeamStat
                && "value".equals(localName)) {
            m_currentTeamData.addTeamStatValue(m_builder.toString().trim(),
                    m_teamStatsCoverageType);
        } else if (m_isTeam && m_isTeamStats
                && "coverage_type"
                        .equals(localName)) {
            m_teamStatsCoverageType = m_builder.toString().trim();
        } else if (m_isTeam && m_isRosterAlerts
                && "note".equals(localName)) {
            // Each note under roster_alerts is passed to the team in turn.
            m_currentTeamData.addRosterAlert(m_builder.toString().trim());
        } else if (m_isTeam && !m_isPlayer && m_isTeamPoints
                && "total".equals(localName)) {
            // The key comes from the coverage type read earlier in the same team_points block:
            // coverage_type week followed by total 87.5 stores "87.5" under t_wk_pts, and a type
            // other than week, date or season stores nothing.
            if ("week".equals(m_teamPointsCoverageType)) {
                m_currentTeamData.put("t_wk_pts",
                        m_builder.toString().trim());
            } else if ("date".equals(m_teamPointsCoverageType)) {
                m_currentTeamData.put("t_date_pts",
                        m_builder.toString().trim());
            } else if ("season".equals(m_teamPointsCoverageType)) {
                m_currentTeamData.put("t_ssn_pts",
                        m_builder.toString().trim());
            }
        } else if (m_isTeam && !m_isPlayer && m_isTeamProjectedPoints
                && "total".equals(localName)) {
            // Projected team totals are always stored under the weekly projection key, with no
            // coverage type check.
            m_currentTeamData.put("t_wk_pj_pts",
                    m_builder.toString().trim());
        } else if (m_isTeam && !m_isPlayer && m_isTeamPoints
                && "week".equals(localName)) {
            // The week a team_points block covers; a parse failure is logged and leaves t_pts_wk
            // unset.
            Integer pointsWeek = null;
            try {
                pointsWeek = UiUtils.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.error("Failed to parse an integer for TAG_FANTASY_TEAM_POINTS_WEEK: "
                        + m_builder, e);
            }
            if (pointsWeek != null) {
                m_currentTeamData.put("t_pts_wk", pointsWeek);
            }
        } else if (m_isTeam && "team_points".equals(localName)) {
            m_isTeamPoints = false;
        } else if (m_isTeam
                && "team_projected_points".equals(localName)) {
            m_isTeamProjectedPoints = false;
        } else if (m_isTeam && "team_logos".equals(localName)) {
            m_isTeamLogos = false;
        } else if (m_isTeam && m_isTeamLogos
                && "url".equals(localName)) {
            m_currentTeamData.put("t_logo",
                    m_builder.toString().trim());
        } else if (m_isTeam && !m_isPlayer && m_isTeamPoints
                && "coverage_type"
                        .equals(localName)) {
            // The type is kept for the total branch above, which reads it when total closes.
            m_teamPointsCoverageType = m_builder.toString().trim();
            if ("week".equals(m_builder.toString().trim())) {
                m_isTeamPointsTypeWeek = true;
            } else {
                m_isTeamPointsTypeWeek = false;
            }
        } else if (m_isTeam && "players".equals(localName)) {
            // These end tags only lower their flags; they come before the player section, so any
            // of these names ends the team-level flag whenever a team is open.
            m_isPlayers = false;
        } else if (m_isTeam && "roster".equals(localName)) {
            m_isRoster = false;
        } else if (m_isTeam && "stat".equals(localName)) {
            m_isTeamStat = false;
        } else if (m_isTeam && "team_stats".equals(localName)) {
            m_isTeamStats = false;
        } else if (m_isTeam && "roster_alerts".equals(localName)) {
            m_isRosterAlerts = false;
        }
        // Player Section.
        else if (m_isTeam && m_isRoster && !m_isPlayers
                && "date".equals(localName)) {
            // Roster date and week are read only after roster opens and before players opens, so a
            // player's date or week inside the roster never overwrites them.
            m_currentTeamData.put("r_date", m_builder.toString()
                    .trim());
        } else if (m_isTeam && m_isRoster && !m_isPlayers
                && "week".equals(localName)) {
            Integer rosterWeek = null;
            try {
                rosterWeek = UiUtils.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.error("Failed to parse an integer for TAG_FANTASY_TEAM_ROSTER_WEEK: "
                        + m_builder, e);
            }
            if (rosterWeek != null) {
                m_currentTeamData.put("r_week", rosterWeek);
            }
        } else if (m_isPlayer && "player".equals(localName)) {
            // With a search list, every finished player joins it and never a team; otherwise it
            // goes to the open team, and with neither it is reachable only through
            // m_retPlayerData.
            if (m_retPlayerSearchList != null) {
                m_retPlayerSearchList.add(m_currentPlayerData);
            } else if (m_currentTeamData != null) {
                m_currentTeamData.addPlayer(m_currentPlayerData, false);
            }
            m_currentPlayerData = null;
            m_isPlayer = false;
        } else if (m_isPlayer
                && "player_key".equals(localName)) {
            // Player fields are stored as text under short keys, with only week and watchlist
            // values converted to numbers.
            m_currentPlayerData.put("p_key", m_builder.toString()
                    .trim());
        } else if (m_isPlayer && "player_id".equals(localName)) {
            m_currentPlayerData.put("p_id", m_builder.toString()
                    .trim());
        } else if (m_isPlayer
                && "full".equals(localName)) {
            m_currentPlayerData
                    .put("p_full", m_builder.toString().trim());
        } else if (m_isPlayer
                && "first".equals(localName)) {
            m_currentPlayerData
                    .put("p_first", m_builder.toString().trim());
        } else if (m_isPlayer
                && "last".equals(localName)) {
            m_currentPlayerData.put("p_last", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "ascii_first".equals(localName)) {
            m_currentPlayerData.put("a_first", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "ascii_last".equals(localName)) {
            m_currentPlayerData.put("a_last", m_builder
                    .toString().trim());
            // Note that if we get editorial_team_key then it will override get 
            //  editorial_player_key.
            // So the last one encountered wins.
        } else if (m_isPlayer
                && "editorial_player_key".equals(localName)) {
            m_currentPlayerData.put("ed_t_key",
                    m_builder.toString().trim());
        } else if (m_isPlayer
                && "editorial_team_key".equals(localName)) {
            m_currentPlayerData.put("ed_t_key",
                    m_builder.toString().trim());
        } else if (m_isPlayer
                && "editorial_team_full_name"
                        .equals(localName)) {
            m_currentPlayerData.put(
                    "t_f_name",
                    m_builder.toString().trim());
        } else if (m_isPlayer
                && "editorial_team_abbr"
                        .equals(localName)) {
            m_currentPlayerData.put("t_abbr", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "uniform_number"
                        .equals(localName)) {
            m_currentPlayerData.put("u_num", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "display_position".equals(localName)) {
            m_currentPlayerData.put("disp_pos",
                    m_builder.toString().trim());
        } else if (m_isPlayer
                && "has_player_notes".equals(localName)) {
            m_currentPlayerData.put("hs_nts", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "has_recent_player_notes".equals(localName)) {
            m_currentPlayerData.put("hs_rc_nts", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "position_type".equals(localName)) {
            m_currentPlayerData.put("pos_type", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "image_url".equals(localName)) {
            m_currentPlayerData.put("image_url", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "is_undroppable".equals(localName)) {
            m_currentPlayerData.put("is_undropbl", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && "eligible_positions".equals(localName)) {
            // Closing eligible_positions lowers the flag before any selected position arrives, so
            // that position is not added to the eligible list.
            m_isEligiblePositions = false;
        } else if (m_isPlayer && m_isEligiblePositions
                && "position".equals(localName)) {
            // Each eligible position is passed as a first composite field, with no later fields.
            m_currentPlayerData.addCompositeFirstField(
                    "elig_posns", m_builder.toString()
                            .trim());
        } else if (m_isPlayer
                && "selected_position".equals(localName)) {
            m_isSelectedPosition = false;
        } else if (m_isPlayer && m_isPlayerByeWeeks
                && "week".equals(localName)) {
            // Bye weeks are stored like eligible positions, one first composite field per week.
            m_currentPlayerData.addCompositeFirstField(
                    "bye_weeks", m_builder.toString().trim());
        } else if (m_isPlayer && m_isSelectedPosition
                && "week".equals(localName)) {
            m_currentPlayerData.put("pos_week", m_builder
                    .toString().trim());
        } else if (m_isPlayer && m_isSelectedPosition
                && "position".equals(localName)) {
            m_currentPlayerData.put("selted_pos", m_builder
                    .toString().trim());
        } else if (m_isPlayer && "stat".equals(localName)) {
            m_isPlayerStat = false;
        } else if (m_isPlayer && "player_stats".equals(localName)) {
            m_isPlayerStats = false;
        } else if (m_isPlayer && "player_projected_stats".equals(localName)) {
            m_isPlayerProjStats = false;
        } else if (m_isPlayer && "bye_weeks".equals(localName)) {
            m_isPlayerByeWeeks = false;
        } else if (m_isPlayer
                && "player_points".equals(localName)) {
            m_isPlayerPoints = false;
        } else if (m_isPlayer
                && "player_projected_points".equals(localName)) {
            m_isProjectedPoints = false;
        } else if (m_isPlayer && m_isPlayerStats && m_isPlayerStat
                && "stat_id".equals(localName)) {
            // Actual and projected stats are told apart by which section flag is raised, while
            // both use the coverage type last read in either section.
            m_currentPlayerData.addPlayerStatId(m_builder.toString().trim(),
                    m_playerStatsCoverageType);
        } else if (m_isPlayer && m_isPlayerProjStats && m_isPlayerStat
                && "stat_id".equals(localName)) {
            m_currentPlayerData.addPlayerProjStatId(m_builder.toString().trim(),
                    m_playerStatsCoverageType);
        } else if (m_isPlayer && m_isPlayerStats && m_isPlayerStat
                && "value".equals(localName)) {
            m_currentPlayerData.addPlayerStatValue(m_builder.toString().trim(),
                    m_playerStatsCoverageType);
        } else if (m_isPlayer && m_isPlayerProjStats && m_isPlayerStat
                && "value".equals(localName)) {
            m_currentPlayerData.addPlayerProjStatValue(m_builder.toString().trim(),
                    m_playerStatsCoverageType);
        } else if (m_isPlayer && m_isPlayerStats
                && "season".equals(localName)) {
            // A season inside player_stats goes to s_season; the game's season branch is excluded
            // because a player is open.
            m_currentPlayerData.put("s_season", m_builder
                    .toString().trim());
        } else if (m_isPlayer
                && (m_isPlayerStats || m_isPlayerProjStats)
                && "coverage_type"
                        .equals(localName)) {
            m_playerStatsCoverageType = m_builder.toString().trim();
        } else if (m_isPlayer && m_isPlayerStats
                && "date".equals(localName)) {
            m_currentPlayerData.put("stts_d", m_builder
                    .toString().trim());
        } else if (m_isPlayer &&
                    m_isPlayerPoints &&
                    "week".equals(localName)) {
            Integer pointsWeek = null;
            try {
                pointsWeek = UiUtils.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.error("Failed to parse an integer for TAG_FANTASY_PLAYER_WEEK: "
                        + m_builder, e);
            }
            if (pointsWeek != null) {
                m_currentPlayerData.put("pts_week", pointsWeek);
            }
        } else if (m_isPlayer && m_isPlayerPoints
                && "total".equals(localName)) {
                // The key comes from the points coverage type read before the total: lastweek,
                // biweekly, lastmonth, date, season and week each map to their own key, and any
                // other type stores nothing. For example coverage_type lastmonth followed by total
                // 42 stores "42" under l_month_pts.
                if ("lastweek".equals(m_playerPointsCoverageType)) {
                    m_currentPlayerData.put("l_week_pts",
                            m_builder.toString().trim());
                } else if ("biweekly".equals(m_playerPointsCoverageType)) {
                    m_currentPlayerData.put("l_biweek_pts",
                            m_builder.toString().trim());
                } else if ("lastmonth".equals(m_playerPointsCoverageType)) {
                    m_currentPlayerData.put("l_month_pts",
                            m_builder.toString().trim());
                } else if ("date".equals(m_playerPointsCoverageType)) {
                    m_currentPlayerData.put("d_pts", m_builder
                            .toString().trim());
                } else if ("season".equals(m_playerPointsCoverageType)) {
                    m_currentPlayerData.put("season_pts", m_builder
                            .toString().trim());
                } else if ("week".equals(m_playerPointsCoverageType)) {
                    m_currentPlayerData.put("week_pts", m_builder
                            .toString().trim());
                }
        } else if (m_isPlayer && m_isPlayerPoints
                && "coverage_type".equals(localName)) {
            m_playerPointsCoverageType = m_builder.toString().trim();
        } else if (m_isPlayer && m_isProjectedPoints
                && "total".equals(localName)) {
            // Projected totals have only two keys: w_prj_pts when the last projected coverage type
            // was week, and s_prj_pts for any other type. The flag is not reset per player, so a
            // projected block without coverage_type uses the previous player's choice.
            if (m_isProjectedPointsTypeWeek) {
                m_currentPlayerData.put("w_prj_pts", m_builder
                        .toString().trim());
            } else {
                m_currentPlayerData.put("s_prj_pts", m_builder
                        .toString().trim());
            }
        } else if (m_isPlayer && m_isProjectedPoints
                && "coverage_type".equals(localName)) {
            if ("week".equals(m_builder.toString().trim())) {
                m_isProjectedPointsTypeWeek = true;
            } else {
                m_isProjectedPointsTypeWeek = false;
            }
        } else if (m_isPlayer && m_isOwnership
                 && "ownership".equals(localName)) {
            // Closing ownership lets later team starts create roster teams again.
            m_isOwnership = false;
        } else if (m_isPlayer && m_isOwnership
                && "ownership_type".equals(localName)) {
            m_currentPlayerData.put("w_type", m_builder.toString()
                    .trim());
        } else if (m_isPlayer && m_isOwnership
                 && "waiver_date".equals(localName)) {
            m_currentPlayerData.put("w_date", m_builder.toString()
                    .trim());
        } else if (m_isPlayer && m_isOwnership
                && "owner_team_key".equals(localName)) {
            m_currentPlayerData.put("o_t_key", m_builder.toString()
                    .trim());
        } else if (m_isPlayer && m_isOwnership
                && "owner_team_name".equals(localName)) {
            m_currentPlayerData.put("o_t_name", m_builder.toString()
                    .trim());
        } else if (m_isPlayer
                && m_isPercentOwned
                && "percent_owned".equals(localName)) {
            m_isPercentOwned = false;
        } else if (m_isPlayer && m_isPercentOwned &&
                "value".equals(localName)) {
            // Only a value inside percent_owned reaches here, because stat values inside player
            // stats are claimed by the earlier stat branches.
            m_currentPlayerData.put("perc_owned", m_builder.toString()
                    .trim());
        } else if (m_isPlayer
                && "status".equals(localName)) {
            m_currentPlayerData.put("status", m_builder.toString()
                    .trim());
        } else if (m_isPlayer
                && "is_starting".equals(localName)) {
            m_currentPlayerData.put("is_st", m_builder.toString()
                    .trim());
        } else if (m_isPlayer
                && "watchlist".equals(localName)) {
            // watchlist is converted with parseInt, with no catch here.
            m_currentPlayerData.put("watchlist", UiUtils.parseInt(m_builder.toString()
                    .trim()));
        } else if (m_isPlayer
                && "rank_type".equals(localName)) {
            m_currentRankType = m_builder.toString().trim();
        } else if (m_isPlayer
                && "rank_value".equals(localName)) {
            // Only rank types OR and S are kept, and any other type ignores its value; rank_type
            // must end before its rank_value, since only the last type read is checked.
            if ("OR".equals(m_currentRankType)) {
                // Overall rank is stored as text
                m_currentPlayerData.put("p_rank", m_builder.toString()
                        .trim());
            } else if ("S".equals(m_currentRankType)) {
                m_currentPlayerData.put("a_rank", m_builder.toString()
                        .trim());
            }
        }
        // Player Note Section.
        else if (m_isPlayerNote
                && "player_note".equals(localName)) {
            // A finished note goes to the player that is open; m_currentPlayerData is null between
            // players, so a note outside any player is discarded.
            if (m_currentPlayerData != null) {
                m_currentPlayerData.addPlayerNote(m_currentPlayerNoteData);
            }
            m_currentPlayerNoteData = null;
            m_isPlayerNote = false;
        } else if (m_isPlayerNote
                && "date".equals(localName)) {
            // Note fields sit at the end of the chain, so a note's date, time or text is taken
            // only when no earlier branch claims that name under the flags currently raised.
            m_currentPlayerNoteData
                    .put("date", m_builder.toString().trim());
        } else if (m_isPlayerNote
                && "time".equals(localName)) {
            m_currentPlayerNoteData
                    .put("time", m_builder.toString().trim());
        } else if (m_isPlayerNote
                && "provider".equals(localName)) {
            m_currentPlayerNoteData
                    .put("provider", m_builder.toString().trim());
        } else if (m_isPlayerNote
                && "text".equals(localName)) {
            m_currentPlayerNoteData
                    .put("text", m_builder.toString().trim());
        } else if (m_isPlayerNote
                && "id".equals(localName)) {
            m_currentPlayerNoteData
                    .put("id", m_builder.toString().trim());
        }
        // Reset the characters.
        m_builder.setLength(0);
    }
    
    /**
     * SAX may deliver one text node in several chunks, so text is appended rather than assigned.
     * Because the builder is emptied at each end tag, for <wins>5</wins><losses>3</losses> the
     * losses branch reads 3, not 53, and whitespace between tags is removed by each branch's trim.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        m_builder.append(ch, start, length);
    }
    
    /**
     * Whitespace reported here is dropped; whitespace passed to characters is instead removed by
     * trim.
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        // Do nothing.
    }
    
    /**
     * Checks the correctness of the root node in the response.
     */
    public boolean isValid() {
        // Reflects only whether a fantasy_content start tag was seen, not whether the rest of the
        // document parsed.
        return m_isValid;
    }
}
