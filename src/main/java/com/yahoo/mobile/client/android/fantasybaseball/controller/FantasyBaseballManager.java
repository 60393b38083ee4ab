/*
 * Turns app requests for fantasy league, team, player, transaction, message-board, blog and
 * game-schedule data into query strings, runs them over the network, and caches what comes back.
 * Each public builder puts its request text into a two-slot parameter array, tags a new child
 * Ticket with a METHOD_ id (and, for cached reads, a TICKET_CACHE_ listener id), and attaches it
 * to the caller's ticket. processTicket later dispatches on the METHOD_ id: reads go to
 * processDataRequest, writes to processSubmit or processTransaction. Those methods fetch through
 * NetworkUtils, SAX-parse the response, and store the result or an error status on the ticket and
 * its parent. onTicketReturn then moves successful results into MemoryStore by listener id.
 * getInstance must have stored a Context before any ticket runs, because the network and tracking
 * calls read s_context.
 */
package com.yahoo.mobile.client.android.fantasybaseball.controller;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyApiResponseXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyBlogArticleXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyBlogFullArticleXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyBlogListXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyGameDataXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyGameScheduleXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyLeagueMatchupsXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.FantasyMessageBoardXMLHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.IFFDefaultHandler;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlDraftData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueWeekMatchups;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardThreadData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardThreadMsgData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionData;
import com.yahoo.mobile.client.android.fantasybaseball.externalApp.X2JParser;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketProcessor;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils.RequestType;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This singleton is responsible for user interactions with the server.
 * 
 */
public class FantasyBaseballManager implements ITicketListener, ITicketProcessor {

    // ======================================================
    // Inner classes
    // ======================================================

    // Lazy-loaded singleton holder.
    private static class SingletonHolder {
        /**
         * The JVM initializes SingletonHolder on first access to s_singleton, which happens inside
         * getInstance. Class initialization runs once under the JVM's own lock, so exactly one
         * manager is created, lazily, without explicit synchronization.
         */
        private static final FantasyBaseballManager s_singleton = new FantasyBaseballManager(); //NOPMD
    }

    // ======================================================
    // Public Enums
    // ======================================================

    public enum MessageBoardSortOrder {
        /**
         * msgBoardSortOrder turns ASCE into sort_ascending=1 and DESC into 0 when a thread request
         * is built.
         */
        ASCE, DESC
    }

    // Base YQL strings.
    private static final String YQL_GET_PREFIX = "select * from fantasysports.internal.get "
        + "where rpath=";

    /**
     * The GET, DELETE, news and editorial prefixes end in "where rpath=", and builders append a
     * single-quoted resource path to them. After the POST prefix, builders append "(rpath, mbody)
     * VALUES ("path","body")". After the PUT prefix they append "SET mbody="body" WHERE
     * rpath="path"". In both write forms the XML body sits between double quotes.
     */
    private static final String YQL_POST_PREFIX = "insert into fantasysports.internal.post ";
    
    private static final String YQL_PUT_PREFIX = "update fantasysports.internal.put ";
    
    /**
     * Statements built from this prefix are sent through processTransaction as the request body,
     * the same as POST and PUT statements.
     */
    private static final String YQL_DELETE_PREFIX = "delete from fantasysports.internal.delete " 
            + "where rpath=";

    private static final String YQL_NEWS_PREFIX = "select * from sports.internal.news where rpath=";

    private static final String YQL_VIDEO_PREFIX =
        "select * from video.mobile.internal.api where rpath=";

    private static final String YQL_EDITORIAL_PREFIX =
        "select * from sports.internal.editorial where rpath=";

    // Method id constants.
    public static final int METHOD_GET_HOME_SCREEN_DATA = 0;

    /**
     * Method ids are the values processTicket switches on, so each must be distinct among the
     * METHOD_ constants. They need not be contiguous or in declaration order. They live in
     * TicketProcessorData and are a separate set from the TICKET_CACHE_ ids kept in
     * TicketListenerData, even where the numbers coincide.
     */
    public static final int METHOD_GET_LEAGUE_STANDINGS_DATA = 1;

    /**
     * Read through the same LOGIN_YQL path as the other team reads. Its listener id,
     * TICKET_CACHE_TEAM_TRADE_DATA, has no case in onTicketReturn, so the parsed league is left on
     * the ticket's processor data and not put into MemoryStore.
     */
    public static final int METHOD_GET_TEAM_DATA_FOR_TRADE = 34;
    
    public static final int METHOD_GET_TEAM_STATS_DATA = 2;

    public static final int METHOD_GET_TEAM_PLAYER_DATA = 3;

    public static final int METHOD_GET_LEAGUE_MATCHUPS_DATA = 4;

    /**
     * processTicket routes this id to processSubmit. The ROSTER_XML slot holds the complete PUT
     * statement built by submitRoster, not bare roster XML.
     */
    public static final int METHOD_SUBMIT_ROSTER = 6;

    public static final int METHOD_GET_NONTEAM_PLAYER_DATA = 8;

    public static final int METHOD_GET_GAME_SCHEDULE_DATA = 9;

    /**
     * This id and the other transaction-style writes go through processTransaction, which posts
     * the statement in the ROSTER_XML slot as the message body.
     */
    public static final int METHOD_ADD_OR_DROP_PLAYER = 10;

    public static final int METHOD_REPLACE_PLAYER = 11;

    public static final int METHOD_GET_SEARCH_PLAYERS_DATA = 7;

    public static final int METHOD_GET_SEARCH_PLAYERNAME_DATA = 18;

    public static final int METHOD_GET_BLOG_LIST = 15;

    public static final int METHOD_GET_BLOG_ARTICLE = 16;

    public static final int METHOD_GET_BLOG_FULL_ARTICLE = 17;

    public static final int METHOD_GET_TEAM_WEEK_STATS_DATA = 19;

    public static final int METHOD_GET_TEAM_ROSTER_ONLY_DATA = 20;

    public static final int METHOD_GET_TEAM_TRANSACTIONS = 21;

    public static final int METHOD_CLAIM_WAIVER = 22;

    /**
     * Unlike the other writes, cancelTransaction stores its DELETE statement in the URI slot.
     * processTicket reads that slot and passes it to processTransaction as the body.
     */
    public static final int METHOD_CANCEL_TRANSACTION = 23;

    public static final int METHOD_GET_MESSAGE_BOARD_THREAD_DATA = 24;

    /**
     * getMessageBoardThread labels its ticket with this id's name but uses
     * METHOD_GET_MESSAGE_BOARD_THREAD_DATA. Dispatch follows the numeric id, and both ids share
     * one handler branch anyway.
     */
    public static final int METHOD_GET_MESSAGE_BOARD_DATA = 25;

    public static final int METHOD_POST_NEW_THREAD_MESSAGE_BOARD = 26;

    public static final int METHOD_POST_NEW_MSG_MESSAGE_BOARD = 27;

    public static final int METHOD_PUT_REPORT_ABUSE_THREAD = 28;

    public static final int METHOD_PUT_REPORT_ABUSE_MESSAGE = 29;

    public static final int METHOD_PROPOSE_TRADE = 30;

    public static final int METHOD_ACCEPT_OR_REJECT_TRADE = 31;

    public static final int METHOD_COMMISSIONER_REVIEW_TRADE = 32;

    public static final int METHOD_LEAGUE_VOTE_AGAINST_TRADE = 33;

    public static final int METHOD_GET_TEAM_PROJ_STATS_DATA = 35;
    
    public static final int METHOD_GET_LEAGUE_TRANSACTIONS = 36;

    /**
     * Fetched with NO_LOGIN_NO_YQL from a configured host and parsed with X2JParser. No listener
     * id is attached, so the result stays on the ticket.
     */
    public static final int METHOD_GET_SPORTACULAR_GAME_INFO = 37;

    public static final int METHOD_ADD_OR_REMOVE_WATCHLIST = 38;

    /**
     * Set only by the first getInstance call, to that caller's application context, which is not
     * tied to any one Activity. Later calls never replace it. The request and error-tracking paths
     * read it, so processing a ticket before getInstance would hand null to NetworkUtils and fail
     * in Tracking.
     */
    private static Context s_context;

    /**
     * Charset name used when URL-encoding search names and URL-decoding server error payloads.
     */
    public static final String ENCODING = "UTF-8";

    public static boolean isCookieLoaded = false;
    
    // ======================================================
    // Private variables
    // ======================================================
    // Ticket function constant.
    private static final int TICKET_CACHE_HOME_SCREEN_DATA = 0;

    /**
     * Listener ids choose the onTicketReturn branch that moves a parsed result into MemoryStore. A
     * ticket built without listener data has no branch there, and its result is only read from the
     * ticket itself.
     */
    private static final int TICKET_CACHE_LEAGUE_STANDINGS_DATA = 1;

    private static final int TICKET_CACHE_TEAM_STATS_DATA = 2;

    private static final int TICKET_CACHE_TEAM_PLAYER_DATA = 3;

    private static final int TICKET_CACHE_LEAGUE_MATCHUPS_DATA = 4;

    private static final int TICKET_CACHE_NONTEAM_PLAYER_DATA = 6;

    private static final int TICKET_CACHE_GAME_SCHEDULE_DATA = 7;

    private static final int TICKET_CACHE_TEAM_WEEK_STATS_DATA = 11;

    /**
     * Listener ids need only be distinct within this set. Their numeric order does not matter,
     * since onTicketReturn matches them exactly.
     */
    private static final int TICKET_CACHE_BLOG_LIST_DATA = 10;

    private static final int TICKET_CACHE_BLOG_ARTICLE_DATA = 12;

    /**
     * Paired with getBlogFullArticleInfo. onTicketReturn treats the parsed string as the blog's
     * picture URL.
     */
    private static final int TICKET_CACHE_BLOG_IMAGE_URL_DATA = 13;

    private static final int TICKET_CACHE_TEAM_TRANSACTIONS = 14;

    /**
     * No onTicketReturn case handles this id, so it falls to the default branch.
     */
    private static final int TICKET_CACHE_TEAM_TRADE_DATA = 15;
    
    private static final int TICKET_CACHE_TEAM_PROJ_STATS_DATA = 16;

    private static final int TICKET_CACHE_LEAGUE_TRANSACTIONS = 17;

    // Indexes into the ticket parameter array.
    public static final int PARAMETER_TICKET_URI = 0;

    /**
     * Every builder allocates PARAMETER_TICKET_ARRAY_LENGTH slots and fills one. Reads, and
     * cancelTransaction, use PARAMETER_TICKET_URI; the other writes put the full statement in
     * PARAMETER_TICKET_ROSTER_XML. processTicket must read the slot its builder filled, or it gets
     * null.
     */
    public static final int PARAMETER_TICKET_ROSTER_XML = 1;

    public static final int PARAMETER_TICKET_ARRAY_LENGTH = 2;

    /**
     * Lazy-loaded singleton accessor.
     */
    public static FantasyBaseballManager getInstance(Context pContext) {
        // Only the first non-null check stores a context; pContext must be non-null on that first
        // call because getApplicationContext is invoked on it.
        if (null == s_context) {
            s_context = pContext.getApplicationContext();
        }

        // Returns the single lazily created instance whatever context later callers pass.
        return SingletonHolder.s_singleton;
    }

    /**
     * Ticket listener callback
     */
    @Override
    public void onTicketReturn(Ticket pTicket, int pStatus, String pMsg) { // Ticket return
        // Only the blog builders record an owner username in listener data. For those, if someone
        // else is logged in now, the stale result is dropped so it cannot enter the new user's
        // cache. Tickets with no owner skip the check. When an owner is set,
        // NetworkUtils.s_loginUser must be non-null.
        String usr = pTicket.getListenerData().getOwnerUser();
        if (null != usr && !usr.equals(NetworkUtils.s_loginUser.getUsername())) {
            // Skip the current ticket processing if users have been switched.
            return;
        }
        MemoryStore memStore = MemoryStore.getInstance();
        // A non-zero pStatus skips all caching. The process methods set HTTP codes or TICKET_RC_
        // values as the status on failure.
        if (0 == pStatus && null != memStore) {
            // Switches on the listener id (TICKET_CACHE_*) given to TicketListenerData by the
            // builder, not on the METHOD_ id used by processTicket.
            switch (pTicket.getListenerData().getID()) {
                case TICKET_CACHE_HOME_SCREEN_DATA:
                    XmlGameData gameData = (XmlGameData) pTicket.getProcessorData().getData();
                    memStore.updateGameData(gameData);
                    break;

                case TICKET_CACHE_LEAGUE_STANDINGS_DATA:
                    XmlLeagueData newleagueData = (XmlLeagueData) pTicket.getProcessorData()
                            .getData();
                    if (null != newleagueData) {
                        // The parser fills a temporary transaction list. Promoting it to the
                        // league's transaction list before updateLeagueData makes the cached
                        // league carry those transactions.
                        newleagueData.setLeagueTransactionList(newleagueData.getTempTransactionDataList());
                        memStore.updateLeagueData(newleagueData);
                    }
                    break;

                case TICKET_CACHE_TEAM_STATS_DATA:	// Team Stats.
                    // processDataRequest builds this array for team stats reads as [parsed league,
                    // first team or null]. It is null when the request failed and left processor
                    // data unset.
                    Object[] datas = (Object[]) pTicket.getProcessorData().getData();
                    if (datas == null) {
                        // Drop this update if datas is null
                        break;
                    }
                    XmlLeagueData newLeagueData = (XmlLeagueData) datas[0];
                    XmlTeamData newTeamData = (XmlTeamData) datas[1];
                    // A league with no teams gives a null second slot, so nothing is cached for
                    // that response.
                    if (newTeamData != null) {
                        memStore.updateRosterCache(newTeamData);
                        // If the store returns a league, it is written back into datas[0]. This
                        // mutates the same array that is the ticket's processor data, so anyone
                        // reading the ticket afterwards sees the store's league instead of the
                        // freshly parsed copy.
                        XmlLeagueData result = memStore.updateLeagueDataOnly(newLeagueData);
                        if (result != null) {
                            datas[0] = result;
                        }
                        // Also update FAAB balance
                        XmlTeamData tmpTeamData = memStore.getTeamData(newTeamData.getTeamKey());
                        if (tmpTeamData != null) {
                            tmpTeamData.setFaabBalance(newTeamData.getFaabBalance());
                        }
                        // newLeagueData is non-null here, because processDataRequest only builds
                        // this array from a non-null parsed league. Roster alerts are keyed to
                        // that league's current week.
                        memStore.updateRosterAlerts(newTeamData, newLeagueData.getCurrentWeek());
                    }
                    break;

                case TICKET_CACHE_TEAM_PROJ_STATS_DATA: // Team Projected Stats
                    // Same [league, first team] array as the daily stats case, built for
                    // METHOD_GET_TEAM_PROJ_STATS_DATA.
                    Object[] projDatas = (Object[]) pTicket.getProcessorData().getData();
                    if (projDatas == null) {
                        // Drop this update if datas is null
                        break;
                    }
                    XmlLeagueData newProjLeagueData = (XmlLeagueData) projDatas[0];
                    XmlTeamData newProjTeamData = (XmlTeamData) projDatas[1];
                    if (newProjTeamData != null) {
                        // Projected stats go to their own roster cache. Unlike the daily case,
                        // roster alerts are not updated here.
                        memStore.updateRosterProjCache(newProjTeamData);
                        XmlLeagueData projResult = memStore.updateLeagueDataOnly(newProjLeagueData);
                        if (projResult != null) {
                            projDatas[0] = projResult;
                        }
                        // Also update FAAB balance
                        XmlTeamData projTeamData = memStore.getTeamData(newProjTeamData.getTeamKey());
                        if (projTeamData != null) {
                            projTeamData.setFaabBalance(newProjTeamData.getFaabBalance());
                        }
                    }
                    break;

                case TICKET_CACHE_TEAM_WEEK_STATS_DATA:
                    // Same [league, first team] array, built for METHOD_GET_TEAM_WEEK_STATS_DATA.
                    Object[] weekDatas = (Object[]) pTicket.getProcessorData().getData();
                    if (weekDatas == null) {
                        // Drop this update if datas is null
                        break;
                    }
                    XmlLeagueData newWeekLeagueData = (XmlLeagueData) weekDatas[0];
                    XmlTeamData newWeekTeamData = (XmlTeamData) weekDatas[1];
                    if (newWeekTeamData != null) {
                        // Weekly rosters go to a separate cache. This branch updates neither FAAB
                        // balance nor roster alerts.
                        memStore.updateWeekRosterCache(newWeekTeamData);
                        XmlLeagueData weekResult = memStore.updateLeagueDataOnly(newWeekLeagueData);
                        if (weekResult != null) {
                            weekDatas[0] = weekResult;
                        }
                    }
                    break;

                case TICKET_CACHE_LEAGUE_MATCHUPS_DATA:
                    XmlLeagueWeekMatchups weekMatchupsData = (XmlLeagueWeekMatchups) pTicket
                            .getProcessorData().getData();
                    memStore.cacheLeagueMatchups(weekMatchupsData);
                    break;

                case TICKET_CACHE_TEAM_PLAYER_DATA:
                    // For this id processDataRequest stores the parsed league directly, not
                    // wrapped in an array.
                    XmlLeagueData leagueData = (XmlLeagueData) pTicket.getProcessorData().getData();
                    // Ticket param 0 is the player key that getTeamPlayerData passed as the
                    // Ticket's extra parameter array.
                    String playerKey = (String) pTicket.getTicketParams()[0];
                    if (null != leagueData && leagueData.getTeamsCount() > 0) {
                        XmlTeamData team = leagueData.getTeams().get(0);
                        // Only the first team of the response is examined, and the player is
                        // looked up by the requested key rather than taken by position.
                        if (team.getPlayersCount() > 0) { // There should be only one player in the
                            // list.
                            XmlPlayerData newPlayer = team.getPlayerDataByKey(playerKey);
                            if (newPlayer != null) {
                                // The season the stats cover is read from the player's "s_season"
                                // entry and becomes part of the cache entry.
                                String statsSeason = (String) newPlayer.get("s_season");
                                memStore.cachePlayerDetails(newPlayer, leagueData.getLeagueKey(),
                                        newPlayer.getStatsDate(), statsSeason);
                            } else {
                                Logger.error("Didn't get player data under a team data.");
                            }
                        }
                    } else {
                        Logger.error("Didn't get player data under a team data.");
                    }

                    // Runs whether or not a player was found, so league-level fields from this
                    // response still refresh the store.
                    memStore.updateLeagueDataOnly(leagueData);
                    break;

                case TICKET_CACHE_NONTEAM_PLAYER_DATA:
                    Object[] leagueAndPlayer = (Object[]) pTicket.getProcessorData().getData();
                    // Caching proceeds only for a two-element [league, player] array with a player
                    // present.
                    if (null != leagueAndPlayer && leagueAndPlayer.length == 2 && null != leagueAndPlayer[1]) {
                        XmlLeagueData league = (XmlLeagueData) leagueAndPlayer[0];
                        XmlPlayerData newPlayer = (XmlPlayerData) leagueAndPlayer[1];
                        String statsSeason = (String) newPlayer.get("s_season");
                        // With no league, the player is cached with null league key and null stats
                        // date.
                        if (null == league) {
                            memStore.cachePlayerDetails(newPlayer, null, null, statsSeason);
                        } else if (newPlayer != null) {
                            memStore.cachePlayerDetails(newPlayer, league.getLeagueKey(), newPlayer.getStatsDate(),
                                    statsSeason);
                        }
                    }
                    break;

                case TICKET_CACHE_GAME_SCHEDULE_DATA:
                    XmlGameScheduleData schedule = (XmlGameScheduleData) pTicket.getProcessorData()
                            .getData();
                    // Ticket param 0 is the date getGameScheduleData passed in, and it keys the
                    // cached schedule.
                    String gameDate = (String) pTicket.getTicketParams()[0];
                    memStore.cacheGameScheduleData(schedule, gameDate);
                    break;

                case TICKET_CACHE_BLOG_LIST_DATA:
                    // The blog list handler's result is cast, unchecked, to a list of XmlBlogData
                    // before it replaces the stored list.
                    memStore.updateBlogList(s_context,
                            (List<XmlBlogData>) pTicket.getProcessorData().getData());
                    break;

                case TICKET_CACHE_BLOG_ARTICLE_DATA:
                    // The result is the article body string. Ticket param 0 is the XmlBlogData
                    // that getBlogArticleData attached.
                    String articleContent = (String) pTicket.getProcessorData().getData();
                    XmlBlogData blogData = (XmlBlogData) pTicket.getTicketParams()[0];
                    // An empty or null body leaves the existing article text in place, but the
                    // blog entry is still written back to the store below.
                    if (!Util.isEmpty(articleContent)) {
                        blogData.setArticle(articleContent);
                    }
                    memStore.updateBlogArticle(s_context, blogData);
                    break;

                case TICKET_CACHE_BLOG_IMAGE_URL_DATA:
                    String imageUrl = (String) pTicket.getProcessorData().getData();
                    XmlBlogData blogData2 = (XmlBlogData) pTicket.getTicketParams()[0];
                    // Unlike the article case, the store is updated only when a non-empty image
                    // URL arrived.
                    if (!Util.isEmpty(imageUrl)) {
                        blogData2.setPictureUrl(imageUrl);
                        memStore.updateBlogArticle(s_context, blogData2);
                    }
                    break;

                case TICKET_CACHE_TEAM_TRANSACTIONS:
                    // Ticket param 0 is the team key that getTeamTransactions attached.
                    String teamKey = (String) pTicket.getTicketParams()[0];
                    final XmlLeagueData leagueData2 = (XmlLeagueData) pTicket.getProcessorData().getData();
                    if (null != leagueData2) {
                        XmlTeamData team = memStore.getTeamData(teamKey);
                        List<XmlTransactionData> transList = leagueData2.getTempTransactionDataList();
                        if (null != team) {
                            // The parsed transactions are attached to the team object already in
                            // the store. If the store has no such team, they are kept only on the
                            // parsed league passed to updateLeagueDataOnly.
                            team.setTransactionDataList(transList);
                        }

                        memStore.updateLeagueDataOnly(leagueData2);
                    }
                    break;
                case TICKET_CACHE_LEAGUE_TRANSACTIONS:
                	// processTicket has already promoted this league's temporary transaction list
                	// before the ticket returns here.
                	final XmlLeagueData leagueTransactions =  (XmlLeagueData) pTicket.getProcessorData().getData();
                	if (null != leagueTransactions) {
                		memStore.updateLeagueTransactions(leagueTransactions);
                	}
                	break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatch by method id. Ticket processed.
     */
    @Override
    public void processTicket(final Ticket pTicket) {
        // Dispatches on the method id stored in the ticket's processor data. Each case reads the
        // parameter slot its builder filled, creates a fresh parser handler, and picks the request
        // path. Ids with no case fall to default and make no request.
        TicketProcessorData data = pTicket.getProcessorData();
        switch (data.getID()) {
            case METHOD_GET_HOME_SCREEN_DATA:
            case METHOD_GET_LEAGUE_STANDINGS_DATA:
            case METHOD_GET_TEAM_STATS_DATA:
            case METHOD_GET_TEAM_PLAYER_DATA:
            case METHOD_GET_SEARCH_PLAYERS_DATA:
            case METHOD_GET_NONTEAM_PLAYER_DATA:
            case METHOD_GET_SEARCH_PLAYERNAME_DATA:
            case METHOD_GET_TEAM_WEEK_STATS_DATA:
            case METHOD_GET_TEAM_ROSTER_ONLY_DATA:
            case METHOD_GET_TEAM_TRANSACTIONS:
            case METHOD_GET_TEAM_DATA_FOR_TRADE:
            case METHOD_GET_TEAM_PROJ_STATS_DATA:
            	// Login user and YQL request.
                String uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                // Every id in this group is parsed by FantasyGameDataXMLHandler, which is given
                // the method id. LOGIN_YQL sends the request as the logged-in user.
                FantasyGameDataXMLHandler xmlHandler = new FantasyGameDataXMLHandler(data.getID());
                processDataRequest(pTicket, xmlHandler, 0, RequestType.LOGIN_YQL, uri);
                break;

            case METHOD_GET_LEAGUE_MATCHUPS_DATA:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyLeagueMatchupsXMLHandler weekMatchupsXmlHandler =
                    new FantasyLeagueMatchupsXMLHandler();
                processDataRequest(pTicket, weekMatchupsXmlHandler, 0, RequestType.LOGIN_YQL, uri);
                break;

            case METHOD_GET_GAME_SCHEDULE_DATA:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyGameScheduleXMLHandler gameScheduleXmlHandler =
                    new FantasyGameScheduleXMLHandler();
                // NO_LOGIN_NO_YQL is used because getGameScheduleData stores an absolute address,
                // not a YQL statement.
                processDataRequest(pTicket, gameScheduleXmlHandler, 0, RequestType.NO_LOGIN_NO_YQL,
                    uri);
                break;

            case METHOD_SUBMIT_ROSTER:
            case METHOD_PUT_REPORT_ABUSE_THREAD:
            case METHOD_PUT_REPORT_ABUSE_MESSAGE:
                // The whole PUT statement travels in the ROSTER_XML slot. processSubmit receives
                // it as the message body with a null query.
                String roster = (String) data.getParams()[PARAMETER_TICKET_ROSTER_XML];
                FantasyApiResponseXMLHandler xmlHandler4Query = new FantasyApiResponseXMLHandler();
                processSubmit(pTicket, xmlHandler4Query, 0, null, roster);
                break;

            case METHOD_ADD_OR_DROP_PLAYER:
            case METHOD_REPLACE_PLAYER:
            case METHOD_CLAIM_WAIVER:
            case METHOD_POST_NEW_THREAD_MESSAGE_BOARD:
            case METHOD_POST_NEW_MSG_MESSAGE_BOARD:
            case METHOD_PROPOSE_TRADE:
            case METHOD_ACCEPT_OR_REJECT_TRADE:
            case METHOD_LEAGUE_VOTE_AGAINST_TRADE:
            case METHOD_COMMISSIONER_REVIEW_TRADE:
    		case METHOD_ADD_OR_REMOVE_WATCHLIST:
                // Every id in this group sends its POST or PUT statement through
                // processTransaction. On failure, FantasyApiResponseXMLHandler extracts the
                // server's error text.
                roster = (String) data.getParams()[PARAMETER_TICKET_ROSTER_XML];
                FantasyApiResponseXMLHandler xmlHandler4Query3 = new FantasyApiResponseXMLHandler();
                processTransaction(pTicket, xmlHandler4Query3, 0, null, roster);
                break;

            case METHOD_GET_BLOG_LIST:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyBlogListXMLHandler blogDataXMLHandler = new FantasyBlogListXMLHandler();
                // Blog list, article and full-article requests use OAUTH_YQL rather than the
                // user-login path.
                processDataRequest(pTicket, blogDataXMLHandler, 0, RequestType.OAUTH_YQL, uri);
                break;

            case METHOD_GET_BLOG_ARTICLE:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyBlogArticleXMLHandler blogArticleXMLHandler =
                    new FantasyBlogArticleXMLHandler();
                processDataRequest(pTicket, blogArticleXMLHandler, 0, RequestType.OAUTH_YQL, uri);
                break;

            case METHOD_GET_BLOG_FULL_ARTICLE:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyBlogFullArticleXMLHandler blogFullArticleXMLHandler =
                    new FantasyBlogFullArticleXMLHandler();
                processDataRequest(pTicket, blogFullArticleXMLHandler, 0, RequestType.OAUTH_YQL,
                    uri);
                break;

            case METHOD_CANCEL_TRANSACTION:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyApiResponseXMLHandler xmlTransHandler = new FantasyApiResponseXMLHandler();
                // The DELETE statement from the URI slot becomes the message body of the POST
                // request.
                processTransaction(pTicket, xmlTransHandler, 0, null, uri);
                break;
                
            case METHOD_GET_LEAGUE_TRANSACTIONS:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                // processDataRequest finishes before this branch reads processor data. On success
                // that data is the parsed league; on failure it keeps whatever it held before,
                // usually the null given at construction.
                processDataRequest(pTicket, new FantasyGameDataXMLHandler(data.getID()), 0, RequestType.LOGIN_YQL, uri);
                final XmlLeagueData leagueData =  (XmlLeagueData) pTicket.getProcessorData().getData();
                if (null != leagueData) {
                	// Promoting the temporary list here also changes the league object shared with
                	// the parent ticket, since the parent's processor data references the same
                	// object.
                	leagueData.setLeagueTransactionList(leagueData.getTempTransactionDataList());
                }
                break;

            case METHOD_GET_MESSAGE_BOARD_THREAD_DATA:
            case METHOD_GET_MESSAGE_BOARD_DATA:
                uri = (String) data.getParams()[PARAMETER_TICKET_URI];
                FantasyMessageBoardXMLHandler messageBoardXMLHandler =
                    new FantasyMessageBoardXMLHandler();
                // Thread and board listings share one handler. The URI alone tells the server
                // which view to return.
                processDataRequest(pTicket, messageBoardXMLHandler, 0, RequestType.LOGIN_YQL, uri);
                break;
            
            case METHOD_GET_SPORTACULAR_GAME_INFO:
            	uri = (String) data.getParams()[PARAMETER_TICKET_URI];
            	X2JParser dataHandler = new X2JParser();
            	// Fetched with no login or YQL wrapping. getSportacularGameInfoData builds the URI
            	// from a configured host.
            	processDataRequest(pTicket, dataHandler, 0, RequestType.NO_LOGIN_NO_YQL, uri);
            	break;

        	default :
        		break;
        }
    }

    /**
     * Runs one read to completion on the calling thread: query, check the HTTP code, SAX-parse,
     * then store the result on the ticket and, if there is one, its parent. Every failure sets a
     * status on both tickets and returns before processor data is written, so the data keeps its
     * previous value. pRetry is not read.
     */
    private void processDataRequest(Ticket pTicket, DefaultHandler pHandler, int pRetry, RequestType reqType, String uri) {
        Logger.debug("In processDataRequest for " + pTicket);

        InputStream resp = null;
        NetworkUtils connector;
        TicketProcessorData data = pTicket.getProcessorData();
        Object retData = null;
        int processorId = data.getID(); // Ticket ID.

        try {

            // A new connector per call carries the request type (login, OAuth or none) and the
            // URI.
            connector = new NetworkUtils(s_context, NetworkUtils.sNetworkApi, reqType, uri);
            resp = connector.query();

            // Only 200 counts as success for reads. Any other code becomes an HttpConnException
            // with that code, and the error body is appended to the message when one arrived.
            if (HttpURLConnection.HTTP_OK != connector.getRespCode()) {
                if (resp == null) {
                    throw new HttpConnException(connector.getRespCode(), "HTTP response code: "
                        + connector.getRespCode(), null);
                } else {
                    String respString = UiUtils.readStream(resp);
                    throw new HttpConnException(connector.getRespCode(), "HTTP response code: "
                                    + connector.getRespCode() + " body: " + respString, null);
                }
            }
            // A 200 with a null stream only logs. retData stays null, and null is then stored on
            // the ticket and its parent with no error status.
            if (null != resp) {
                // A new factory and parser per request. pHandler collects parse state for this
                // ticket only.
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                Logger.debug("Start Xml parsing response ... ");
                SAXParser saxP = saxPF.newSAXParser();
                saxP.parse(resp, pHandler);
                Logger.debug("Done Xml parsing.");
                // Handlers passed here must implement IFFDefaultHandler, otherwise this cast
                // throws.
                retData = ((IFFDefaultHandler) pHandler).getData();
                // Check validity of the home screen response
                if (processorId == METHOD_GET_HOME_SCREEN_DATA && pHandler instanceof FantasyGameDataXMLHandler) {
                    if (!((FantasyGameDataXMLHandler) pHandler).isValid()) {
                        // Force to throw Sax parsing exception
                        throw new SAXException("Invalid Fantasy API response!");
                    }
                }
            } else {
                Logger.error("doGet returned null");
            }
        } catch (HttpConnException e) {
            // Network-level failures (HTTP and IO) record a network-error page view; parse
            // failures below do not.
            Tracking.getInstance(s_context.getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_NETWORK_ERROR);
            Logger.error("HttpConnException caught in FantasyBaseballManager.processDataRequest()"
                    + e.getMessage() + " for " + pTicket + ", respCode=" + e.getRespCode(), e);
            String errorMsg = "Connection error: " + e.getMessage();
            // Status becomes the HTTP code, falling back to 1 when the exception carries 200.
            // Example: a 503 reply gives status 503, message "Connection error: HTTP response
            // code: 503 body: ...".
            int errorCode = 1;
            if (HttpURLConnection.HTTP_OK != e.getRespCode()) {
                errorCode = e.getRespCode();
            }
            pTicket.setProcessorStatus(errorCode, errorMsg);
            // The parent gets the same status, so code that waits on the parent sees the child's
            // failure.
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(errorCode, errorMsg);
            }
            return;
        } catch (IOException e) {
            Tracking.getInstance(s_context.getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_NETWORK_ERROR);
            Logger.error("IOException caught in FantasyBaseballManager.processDataRequest()"
                + e.getMessage() + " for " + pTicket, e);
            
            String errorMsg = "IOException: " + e.getMessage();
            // IO failures map to TICKET_RC_IO_EXCEPTION with the exception text in the message.
            pTicket.setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            }
            return;
        } catch (SAXException e) {
            Logger.error("Exception caught in FantasyBaseballManager.processDataRequest()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "SAXException: " + e.getMessage();
            // Covers malformed XML and the forced home-screen validity failure.
            pTicket.setProcessorStatus(Ticket.TICKET_RC_SAX_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SAX_EXCEPTION, errorMsg);
            }
            return;
        } catch (ParserConfigurationException e) {
            Logger.error("Exception caught in FantasyBaseballManager.processDataRequest()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "ParserConfigurationException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_PARSER_CONF_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_PARSER_CONF_EXCEPTION, errorMsg);
            }
            return;
        } finally {
            // The stream is closed on every path, including the early returns from the catch
            // blocks.
            if (null != resp) {
                try {
                    resp.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        // Daily, projected and weekly team stats reads are reshaped into a two-slot array.
        // onTicketReturn's stats branches expect this [league, team] shape.
        if (((pTicket.getProcessorData().getID() == METHOD_GET_TEAM_STATS_DATA) || 
                (pTicket.getProcessorData().getID() == METHOD_GET_TEAM_PROJ_STATS_DATA) ||
                (pTicket.getProcessorData().getID() == METHOD_GET_TEAM_WEEK_STATS_DATA)) && retData != null) {
            // We want the team stats data to have a league data so we can display league info and
            // other necessary info on a team stats page. Hence we put in the first team data.
            Object[] retDatas = new Object[2];
            XmlLeagueData leagueData = (XmlLeagueData) retData;
            retDatas[0] = leagueData;
            if (leagueData.getTeamsCount() > 0) {
                // Takes the first team in list order. Example: a league parsed with three teams
                // gives [league, team 0]; with zero teams slot 1 stays null and onTicketReturn
                // skips caching.
                retDatas[1] = leagueData.getTeams().toArray()[0];
            }
            retData = retDatas;
        }
        // Stored on both the success path and the 200-with-no-body path (as null).
        data.setData(retData);
        // Pass on this ticket to its parent ticket.
        if (pTicket.getParentTicket() != null) {
            // The parent's processor data is replaced with a new one holding this result, keeping
            // the parent's original params. Any other data the parent held is dropped.
            TicketProcessorData parentData = pTicket.getParentTicket().getProcessorData();
            Object[] parentParams = parentData == null ? null : parentData.getParams();
            pTicket.getParentTicket()
            .setProcessorData(new TicketProcessorData(retData, parentParams));
        }

        return;
    }

    /**
     * Process submit functions
     * 
     * @param pTicket
     * @param pHandler
     * @param pRetry
     * @param encodedQuery
     * @param xmlContent
     */
    private void processSubmit(Ticket pTicket, DefaultHandler pHandler, int pRetry,
        String encodedQuery, String xmlContent) {
        // Sends a write as a POST whose body is the whole statement. Both 200 and 201 count as
        // success, and on success nothing is written to processor data. On failure the server's
        // error payload is parsed, URL-decoded and parsed again to get a message, stored on the
        // ticket and parent, and then an HttpConnException sets the error status. pRetry is not
        // read.
        Logger.debug("In processSubmit for " + pTicket);
        TicketProcessorData data = pTicket.getProcessorData();
        InputStream resp = null;
        NetworkUtils connector;

        try {
            // The request type is fixed to LOGIN_YQL_POST. encodedQuery is null from every
            // processTicket call; the statement goes through setMsgBody.
            connector =
                new NetworkUtils(s_context, NetworkUtils.sNetworkApi,
                        RequestType.LOGIN_YQL_POST, encodedQuery);
            connector.setMsgBody(xmlContent);
            resp = connector.query();

            boolean isSuccess =
                (HttpURLConnection.HTTP_OK == connector.getRespCode() || HttpURLConnection.HTTP_CREATED == connector
                    .getRespCode());

            // The error body is parsed only when the write failed and a stream came back. A
            // failure with no body goes straight to the exception below with processor data
            // unchanged.
            if (!isSuccess && null != resp) {
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                Logger.debug("Start Xml parsing ... ");
                SAXParser saxP = saxPF.newSAXParser();
                saxP.parse(resp, pHandler);
                Logger.debug("Done half of Xml parsing, now error response");
                // The first pass yields a URL-encoded XML string embedded in the error response.
                String retData = (String) ((IFFDefaultHandler)pHandler).getData();
                String errorXml = retData;
                if (null != errorXml) {
                    // After decoding, the string is a second XML document, parsed below with a
                    // fresh FantasyApiResponseXMLHandler through the same SAXParser. The first
                    // parse has finished, so reusing the parser is fine.
                    errorXml = URLDecoder.decode(errorXml, ENCODING);
                    Logger.debug("errorXml=" + errorXml);
                    
                    FantasyApiResponseXMLHandler xmlHandler = new FantasyApiResponseXMLHandler();
                    InputStream inputStream = null;
                    try {
                        // getBytes without a charset uses the platform default, which is UTF-8 on
                        // Android.
                        inputStream = new ByteArrayInputStream(errorXml.getBytes());
                        saxP.parse(inputStream, xmlHandler);
                        retData = (String) ((IFFDefaultHandler)xmlHandler).getData();
                    } catch (SAXException e) {
                        // If the nested document fails to parse, the error is logged and retData
                        // keeps the first pass's still-encoded value, so a message is stored
                        // either way.
                        Logger.error(e);
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Logger.warn(e);
                            }
                        }
                    }
                    Logger.debug("Done Xml parsing.");
                }
                // The parsed error text is stored as processor data even though the status set
                // below marks the ticket as failed. Readers can show the server's message next to
                // the code.
                data.setData(retData);
                // process parent ticket
                if (pTicket.getParentTicket() != null) {
                    TicketProcessorData parentData = pTicket.getParentTicket().getProcessorData();
                    Object[] parentParams = parentData == null ? null : parentData.getParams();
                    // As in processDataRequest, the parent's processor data is replaced, keeping
                    // its params.
                    pTicket.getParentTicket().setProcessorData(
                        new TicketProcessorData(retData, parentParams));
                }
            }

            // The exception is thrown after the error text is stored, so the HttpConnException
            // catch still sets a failure status on ticket and parent.
            if (!isSuccess) {
                throw new HttpConnException(connector.getRespCode(), "HTTP response code: "
                    + connector.getRespCode(), null);
            }
        } catch (HttpConnException e) {
            Tracking.getInstance(s_context.getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_NETWORK_ERROR);
            Logger.error("HttpConnException caught in FantasyBaseballManager.processSubmit()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "Connection error: " + e.getMessage();
            int errorCode = 1;
            // Status becomes the HTTP code unless the exception carries 200 or 201, which map to
            // 1. Example: a 400 rejection gives status 400.
            if (HttpURLConnection.HTTP_OK != e.getRespCode() && HttpURLConnection.HTTP_CREATED != e.getRespCode()) {
                errorCode = e.getRespCode();
            }
            pTicket.setProcessorStatus(errorCode, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(errorCode, errorMsg);
            }
            return;
        } catch (IOException e) {
            Tracking.getInstance(s_context.getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_NETWORK_ERROR);
            Logger.error("Exception caught in FantasyBaseballManager.processSubmit()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "IOException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            }
            return;
        } catch (SAXException e) {
            Logger.error("Exception caught in FantasyBaseballManager.processSubmit()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "SAXException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_SAX_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SAX_EXCEPTION, errorMsg);
            }
            return;
        } catch (ParserConfigurationException e) {
            Logger.error("Exception caught in FantasyBaseballManager.processSubmit()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "ParserConfigurationException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_PARSER_CONF_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_PARSER_CONF_EXCEPTION, errorMsg);
            }
            return;
        } finally {
            if (null != resp) {
                try {
                    resp.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        return;
    }
    
    /**
     * Process transaction functions
     * 
     * @param pTicket
     * @param pHandler
     * @param pRetry
     * @param encodedQuery
     * @param xmlContent
     */
    private void processTransaction(Ticket pTicket, DefaultHandler pHandler, int pRetry,
        String encodedQuery, String xmlContent) {
        // Same request, error-payload and status handling as processSubmit, with its own log text.
        // processTicket routes here the player moves, waiver claims and edits, trades, message
        // posts, watchlist changes and cancellations.
        Logger.debug("In processTransaction for " + pTicket);
        TicketProcessorData data = pTicket.getProcessorData();
        InputStream resp = null;
        NetworkUtils connector;

        try {
            // LOGIN_YQL_POST carries POST, PUT and DELETE statements alike; the statement verb is
            // inside the body set next.
            connector =
                new NetworkUtils(s_context, NetworkUtils.sNetworkApi,
                        RequestType.LOGIN_YQL_POST, encodedQuery);
            connector.setMsgBody(xmlContent);
            resp = connector.query();

            boolean isSuccess =
                (HttpURLConnection.HTTP_OK == connector.getRespCode() || HttpURLConnection.HTTP_CREATED == connector
                    .getRespCode());

            if (!isSuccess && null != resp) {
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                Logger.debug("Start Xml parsing ... ");
                SAXParser saxP = saxPF.newSAXParser();
                saxP.parse(resp, pHandler);
                Logger.debug("Done half Xml parsing.");
                String retData = (String) ((IFFDefaultHandler)pHandler).getData();
                String errorXml = retData;
                // The decode and second parse mirror processSubmit. If the second parse fails, the
                // first pass's encoded value is kept.
                if (null != errorXml) {
                    errorXml = URLDecoder.decode(errorXml, ENCODING);
                    Logger.debug("errorXml=" + errorXml);
                    FantasyApiResponseXMLHandler xmlHandler = new FantasyApiResponseXMLHandler();
                    InputStream inputStream = null;
                    try {
                        inputStream = new ByteArrayInputStream(errorXml.getBytes());
                        saxP.parse(inputStream, xmlHandler);
                        retData = (String) ((IFFDefaultHandler)xmlHandler).getData();
                    } catch (SAXException e) {
                        Logger.error(e);
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Logger.error(e);
                            }
                        }
                    }
                    Logger.debug("Done parsing.");
                }
                data.setData(retData);
                // process parent ticket
                if (pTicket.getParentTicket() != null) {
                    TicketProcessorData parentData = pTicket.getParentTicket().getProcessorData();
                    Object[] parentParams = parentData == null ? null : parentData.getParams();
                    pTicket.getParentTicket().setProcessorData(
                        new TicketProcessorData(retData, parentParams));
                }
            }

            if (!isSuccess) {
                throw new HttpConnException(connector.getRespCode(), "HTTP response code: "
                    + connector.getRespCode(), null);
            }
        } catch (HttpConnException e) {
            Tracking.getInstance(s_context.getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_NETWORK_ERROR);
            Logger.error("HttpConnException caught in FantasyBaseballManager.processTransaction()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "Connection error: " + e.getMessage();
            int errorCode = 1;
            // 200 and 201 fall back to status 1; any other code is passed through as the status.
            if (HttpURLConnection.HTTP_OK != e.getRespCode() && HttpURLConnection.HTTP_CREATED != e.getRespCode()) {
                errorCode = e.getRespCode();
            }
            pTicket.setProcessorStatus(errorCode, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(errorCode, errorMsg);
            }
            return;
        } catch (IOException e) {
            Tracking.getInstance(s_context.getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_NETWORK_ERROR);
            Logger.error("IOException caught in FantasyBaseballManager.processTransaction()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "IOException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            }
            return;
        } catch (SAXException e) {
            Logger.error("Exception caught in FantasyBaseballManager.processTransaction()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "SAXException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_SAX_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_SAX_EXCEPTION, errorMsg);
            }
            return;
        } catch (ParserConfigurationException e) {
            Logger.error("Exception caught in FantasyBaseballManager.processTransaction()"
                + e.getMessage() + " for " + pTicket, e);
            String errorMsg = "ParserConfigurationException: " + e.getMessage();
            pTicket.setProcessorStatus(Ticket.TICKET_RC_PARSER_CONF_EXCEPTION, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(Ticket.TICKET_RC_PARSER_CONF_EXCEPTION, errorMsg);
            }
            return;
        } finally {
            if (null != resp) {
                try {
                    resp.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        return;
    }

    // ======================================================
    // Private Methods
    // ======================================================
    /**
     * private constructor (singleton)
     */
    private FantasyBaseballManager() {
    }

    /**
     * Get home screen data
     * @param pTicket
     * @param pGameKey
     */
    public void getHomeScreenData(Ticket pTicket, String pGameKey) {
        // Asks for the logged-in user's leagues in the given game with settings, standings, stats
        // and roster alerts. processDataRequest applies the isValid check to this method id only.
        String uri =
            YQL_GET_PREFIX + "'users;use_login=1/games;game_keys=" + pGameKey
                + "/leagues;out=settings/teams;out=standings,stats/roster_alerts'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;
        Ticket fbTicket =
            new Ticket("METHOD_GET_HOME_SCREEN_DATA", new TicketProcessorData(this,
                METHOD_GET_HOME_SCREEN_DATA, null, lParameters));
        // Listener id TICKET_CACHE_HOME_SCREEN_DATA makes onTicketReturn pass the parsed game data
        // to MemoryStore.updateGameData.
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_HOME_SCREEN_DATA));
        // The child is only attached here; it runs when the parent ticket is processed.
        pTicket.addChild(fbTicket);
    }

    /**
     * Get league standings
     * @param pTicket
     * @param pLeagueKey
     */
    public void getLeagueStandingsData(Ticket pTicket, String pLeagueKey) {


        // Example: pLeagueKey "L1" gives the rpath
        // 'league/L1;out=settings/teams;out=standings,roster_alerts,stats'.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey
                + ";out=settings/teams;out=standings,roster_alerts,stats'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;
        Ticket fbTicket =
            new Ticket("METHOD_GET_LEAGUE_STANDINGS_DATA", new TicketProcessorData(this,
                METHOD_GET_LEAGUE_STANDINGS_DATA, null, lParameters));

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_LEAGUE_STANDINGS_DATA));
        pTicket.addChild(fbTicket);

    }
    
    public void getLeagueTransactions(Ticket pTicket, String leagueKey, int start, int count) {
    	// Fetches one page of add, drop and trade transactions. Example: start 0, count 25 gives
    	// "...transactions;start=0;count=25;types=add,drop,trade'".
    	String uri = YQL_GET_PREFIX + "'league/" + leagueKey + "/transactions;start=" 
    			+ Integer.toString(start) + ";count=" + Integer.toString(count) + ";types=add,drop,trade'";
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_URI] = uri;
    	// The league key rides along as a ticket param. processTicket promotes the parsed
    	// transaction list and onTicketReturn stores it with updateLeagueTransactions.
    	Ticket fbTicket =
    			new Ticket("METHOD_GET_LEAGUE_TRANSACTIONS", new TicketProcessorData(this,
    					METHOD_GET_LEAGUE_TRANSACTIONS, null, lParameters), null, new Object[] { leagueKey });
    	fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_LEAGUE_TRANSACTIONS));
    	pTicket.addChild(fbTicket);
    }

    /**
     * Get team stats for a particular date
     * @param pTicket
     * @param pLeagueKey
     * @param pTeamKey
     * @param pDate
     */
    public void getTeamStatsData(Ticket pTicket, String pLeagueKey, String pTeamKey, String pDate) {
        // pDate must be non-null because length() is called on it. An empty date becomes "current"
        // in all three places (stats_collection date, roster date, player stats date), so team
        // totals and player lines use the same day.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey + "/teams;team_keys=" + pTeamKey
                + ";out=roster_alerts,standings,stats_collection;stats_collection.types=date,season"
                + ";stats_collection.date=" + ((pDate.length() > 0) ? pDate : "current")
                + "/roster;date="
                + ((pDate.length() > 0) ? pDate : "current")
                + "/players;out=watchlist/stats;type=date;date="
                + ((pDate.length() > 0) ? pDate : "current") + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_TEAM_STATS_DATA", new TicketProcessorData(this,
                METHOD_GET_TEAM_STATS_DATA, null, lParameters));
        // onTicketReturn's stats branch expects the [league, team] array that processDataRequest
        // builds for this method id.
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_TEAM_STATS_DATA));

        pTicket.addChild(fbTicket);

    }
    
    /**
     * Get team projection stats for a particular date.
     * @param pTicket
     * @param pLeagueKey
     * @param pTeamKey
     * @param pDate
     */
    public void getTeamProjStatsData(Ticket pTicket, String pLeagueKey, String pTeamKey, String pDate) {
    	// Like getTeamStatsData but requests only the date stats collection and
    	// only_projected_stats=1. An empty pDate again becomes "current" in each of the three date
    	// slots.
    	String uri =
    			YQL_GET_PREFIX + "'league/" + pLeagueKey + "/teams;team_keys=" + pTeamKey
    			+ ";out=stats_collection;stats_collection.types=date;stats_collection.date=" + ((pDate.length() > 0) ? pDate : "current")
    			+ "/roster;date=" + ((pDate.length() > 0) ? pDate : "current")
    			+ "/players/stats;only_projected_stats=1;type=date;date=" + ((pDate.length() > 0) ? pDate : "current")
    			+ "'";
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_URI] = uri;
    	Ticket fbTicket =
    			new Ticket("METHOD_GET_TEAM_PROJ_STATS_DATA", new TicketProcessorData(this,
    					METHOD_GET_TEAM_PROJ_STATS_DATA, null, lParameters));
        // The projected branch in onTicketReturn writes to a separate roster cache, so projected
        // rows do not replace actual stats.
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_TEAM_PROJ_STATS_DATA));

    	pTicket.addChild(fbTicket);

    }
    
    /**
     * Get league settings and team rosters with available draft picks for a trade
     * @param pTicket
     * @param pLeagueKey
     * @param pTeamKey1
     * @param pTeamKey2
     */
	public void getTeamDataForTrade(Ticket pTicket, String pLeagueKey,
			String pTeamKey1, String pTeamKey2) {
        // pTeamKey1 and pTeamKey2 do not appear in the request. The rpath asks for every team's
        // roster and available draft picks in the league.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey + ";out=settings/teams;out=roster,available_draft_picks'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_TEAM_DATA_FOR_TRADE", new TicketProcessorData(this,
                METHOD_GET_TEAM_DATA_FOR_TRADE, null, lParameters));
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_TEAM_TRADE_DATA));

        pTicket.addChild(fbTicket);
		
	}

    /**
     * Get team stats for a particular week
     * @param pTicket
     * @param pLeagueKey
     * @param pTeamKey
     * @param pWeek
     */
    public void getTeamWeekStatsData(Ticket pTicket, String pLeagueKey, String pTeamKey, int pWeek) {
        // The week number fills all three week slots. Example: pWeek 5 gives
        // stats_collection.week=5, roster;week=5 and stats;type=week;week=5.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey + "/teams;team_keys=" + pTeamKey
                + ";out=standings,stats_collection;stats_collection.types=week,season"
                + ";stats_collection.week=" + pWeek + "/roster;week=" + pWeek + "/players/stats;type=week;week=" + pWeek
                + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_TEAM_WEEK_STATS_DATA", new TicketProcessorData(this,
                METHOD_GET_TEAM_WEEK_STATS_DATA, null, lParameters));
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_TEAM_WEEK_STATS_DATA));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get team roster data
     * @param pTicket
     * @param pTeamKey
     * @param date
     */
    public void getTeamRosterOnlyData(Ticket pTicket, String pTeamKey, String date) {
        // The date is used verbatim; unlike the stats builders, there is no "current" fallback for
        // an empty value.
        String uri = YQL_GET_PREFIX + "'team/" + pTeamKey + "/roster;date=" + date + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_TEAM_ROSTER_ONLY_DATA", new TicketProcessorData(this,
                METHOD_GET_TEAM_ROSTER_ONLY_DATA, null, lParameters));
        // No listener data is attached, so the result is read from the ticket and not cached in
        // MemoryStore.
        pTicket.addChild(fbTicket);
    }

    /**
     * Get team player data.
     * @param pTicket
     * @param leagueKey
     * @param teamKey
     * @param pPlayerKey
     * @param pCurrentDate
     * @param pRosterDate
     */
    public void getTeamPlayerData(Ticket pTicket, String leagueKey, String teamKey,
        String pPlayerKey, String pCurrentDate, String pRosterDate) {
        // The player is addressed inside the team's roster on pRosterDate. Stats cover last week,
        // biweekly, last month, season and pCurrentDate.
        String uri =
            YQL_GET_PREFIX + "'league/" + leagueKey + "/teams;team_keys=" + teamKey + "/roster;date="
                + pRosterDate + "/players;player_keys=" + pPlayerKey
                + ";out=ownership,player_notes,ranks,percent_owned,watchlist" 
                + "/stats_collection;types=lastweek,biweekly,lastmonth,season,date;date=" + pCurrentDate
                + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        // The ticket label differs from the constant name; dispatch uses only the numeric
        // METHOD_GET_TEAM_PLAYER_DATA. The player key is passed as ticket param 0 so
        // onTicketReturn can find the player in the response.
        Ticket fbTicket =
            new Ticket("METHOD_GET_PLAYER_DATA", new TicketProcessorData(this,
                METHOD_GET_TEAM_PLAYER_DATA, null, lParameters), null, new Object[] { pPlayerKey });

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_TEAM_PLAYER_DATA));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get non team player data
     * @param pTicket
     * @param pLeagueKey
     * @param pPlayerKey
     * @param date
     */
    public void getNonTeamPlayerData(Ticket pTicket, String pLeagueKey, String pPlayerKey, String date) {
        // Same player view as getTeamPlayerData but addressed through the league's player list,
        // for players not tied to a team roster.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey + "/players;player_keys=" + pPlayerKey
                + ";out=ownership,player_notes,ranks,percent_owned,watchlist" 
                + "/stats_collection;types=lastweek,biweekly,lastmonth,season,date;date=" + date
                + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_NONTEAM_PLAYER_DATA", new TicketProcessorData(this,
                METHOD_GET_NONTEAM_PLAYER_DATA, null, lParameters));

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_NONTEAM_PLAYER_DATA));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get the league scoreboard for a week
     * @param pTicket
     * @param pLeagueKey
     * @param pWeek
     */
    public void getLeagueWeekMatchupsData(Ticket pTicket, String pLeagueKey, int pWeek) {

        // Example: league "L1", week 3 gives the rpath 'league/L1/scoreboard;week=3'.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey + "/scoreboard;week=" + pWeek + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_LEAGUE_MATCHUPS_DATA", new TicketProcessorData(this,
                METHOD_GET_LEAGUE_MATCHUPS_DATA, null, lParameters));

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_LEAGUE_MATCHUPS_DATA));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get game schedule data
     * @param pTicket
     * @param gameDate
     */
    public void getGameScheduleData(Ticket pTicket, String gameDate) {
        // An absolute address with the date appended, not a YQL statement. processTicket fetches
        // it with NO_LOGIN_NO_YQL.
        StringBuilder lBuffer = new StringBuilder(512);
        lBuffer.append("http://api.sports.yahoo.com/mlb/V1/getGamesByDate?date=").append(gameDate);
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = lBuffer.toString();

        // The date is kept as ticket param 0 so the cached schedule can be keyed by it.
        Ticket fbTicket =
            new Ticket("METHOD_GET_GAME_SCHEDULE_DATA", new TicketProcessorData(this,
                METHOD_GET_GAME_SCHEDULE_DATA, null, lParameters), null,
                new Object[] { gameDate });

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_GAME_SCHEDULE_DATA));

        pTicket.addChild(fbTicket);
    }

    /**
     * Add or drop player
     * @param pTicket
     * @param leagueKey
     * @param teamKey
     * @param pPlayerKey
     * @param pIsAdding
     */

    public void addOrdropPlayer(Ticket pTicket, String leagueKey, String teamKey,
        String pPlayerKey, boolean pIsAdding) {
        // The XML for a single add or drop comes from XmlTeamData. It is placed, double-quoted, as
        // mbody of a POST to the league's transactions path.
        String lXMLContent = 
                XmlTeamData.createXmlAddOrDropPlayer(teamKey, pPlayerKey, pIsAdding);
        StringBuilder ret = new StringBuilder(512);
        ret.append(YQL_POST_PREFIX);
        ret.append("(rpath, mbody) VALUES (\"").append("league/").append(leagueKey).append("/transactions")
            .append("\",\"");
        ret.append(lXMLContent).append("\")");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = ret.toString();
        Ticket fbTicket =
            new Ticket("METHOD_ADD_OR_DROP_PLAYER", new TicketProcessorData(this,
                METHOD_ADD_OR_DROP_PLAYER, null, lParameters));
        pTicket.addChild(fbTicket);
    }

    /**
     * Replace player
     * @param pTicket
     * @param leagueKey
     * @param pPlayerKeyToDrop
     * @param pPlayerKeyToAdd
     * @param teamKey
     */
    public void replacePlayer(Ticket pTicket, String leagueKey, String pPlayerKeyToDrop,
        String pPlayerKeyToAdd, String teamKey) {
    	// Delegates with a null FAAB bid, so the replace XML is built without a bid.
    	replacePlayer(pTicket, leagueKey, pPlayerKeyToDrop, pPlayerKeyToAdd, teamKey, null);
    }
    
    /**
     * Replace player with FAAB
     * @param pTicket
     * @param leagueKey
     * @param pPlayerKeyToDrop
     * @param pPlayerKeyToAdd
     * @param teamKey
     * @param faabBid
     */
    public void replacePlayer(Ticket pTicket, String leagueKey, String pPlayerKeyToDrop,
            String pPlayerKeyToAdd, String teamKey, String faabBid) {
        // The drop and add go into one transaction document. faabBid may be null, as the overload
        // above passes.
        String lXMLContent = 
                XmlTeamData.createXmlReplacePlayer(teamKey, pPlayerKeyToDrop, pPlayerKeyToAdd, faabBid);
        StringBuilder ret = new StringBuilder(512);
        ret.append(YQL_POST_PREFIX);
        ret.append("(rpath, mbody) VALUES (\"").append("league/").append(leagueKey).append("/transactions")
            .append("\",\"");
        ret.append(lXMLContent).append("\")");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = ret.toString();
        Ticket fbTicket =
            new Ticket("METHOD_REPLACE_PLAYER", new TicketProcessorData(this,
                METHOD_REPLACE_PLAYER, null, lParameters));
        pTicket.addChild(fbTicket);
    }

    /**
     * Submit roster data
     * @param pTicket
     * @param teamKey
     * @param rosterXml
     */
    public void submitRoster(Ticket pTicket, String teamKey, String rosterXml) {
    	StringBuilder ret = new StringBuilder(512);
        // Builds "update ... SET mbody="<roster xml>" WHERE rpath="team/<key>/roster"". rosterXml
        // is inserted as given, inside double quotes.
        ret.append(YQL_PUT_PREFIX).append("SET mbody=").append("\"")
        	.append(rosterXml).append("\"")
        	.append(" WHERE rpath=").append("\"")
        	.append("team/").append(teamKey).append("/roster").append("\"");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = ret.toString();
        
        Ticket fbTicket =
                new Ticket("METHOD_SUBMIT_ROSTER", new TicketProcessorData(this,
                METHOD_SUBMIT_ROSTER, null, lParameters));
        
        // No listener data; any server error text is left on the ticket by processSubmit.
        pTicket.addChild(fbTicket);
    }

    /**
     * Add or remove from watchlist
     * @param pTicket
     * @param teamKey
     * @param playerKey
     * @param add
     */
    public void addOrRemoveWatchlistPlayer(Ticket pTicket, String teamKey, String playerKey, boolean add) {
        // The add flag is passed to the XML builder and chooses add or remove. The request is a
        // PUT on the team's watchlist path.
        String mbody = XmlPlayerData.createXmlAddOrRemoveWatchlistPlayer(playerKey, add);
    	StringBuilder ret = new StringBuilder(512);
        ret.append(YQL_PUT_PREFIX).append("SET mbody=").append("\"")
        	.append(mbody).append("\"")
        	.append(" WHERE rpath=").append("\"")
        	.append("team/").append(teamKey).append("/watchlist").append("\"");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = ret.toString();
        
        Ticket fbTicket =
                new Ticket("METHOD_ADD_OR_REMOVE_WATCHLIST", new TicketProcessorData(this,
                METHOD_ADD_OR_REMOVE_WATCHLIST, null, lParameters));
        
        pTicket.addChild(fbTicket);
    }

    /**
     * Get player search data
     * @param pTicket
     * @param pLeagueKey
     * @param pSearchPositions
     * @param pDisplayType
     * @param pSortBy
     * @param pStatus
     * @param pDate
     * @param pCount
     * @param pStart
     */
    public void getSearchPlayersDataByPosition(Ticket pTicket, String pLeagueKey,
        String pSearchPositions, String pDisplayType, String pSortBy, String pStatus, String pDate,
        int pCount, int pStart) {

        // The stats collection type reuses pDisplayType, the same value sent as sort_type.
        // Example: count 25, start 50 asks for the third page of 25 players.
        String uri =
            YQL_GET_PREFIX + "'league/" + pLeagueKey + "/players;position=" + pSearchPositions
                + ";count=" + pCount + ";start=" + pStart + ";sort=" + pSortBy + ";sort_type="
                + pDisplayType + ";status=" + pStatus + ";out=ranks,ownership,player_notes,percent_owned,watchlist" 
                + "/stats_collection;types=" + pDisplayType + ";date=" + pDate + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_SEARCH_PLAYERS_DATA", new TicketProcessorData(this,
                METHOD_GET_SEARCH_PLAYERS_DATA, null, lParameters));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get player search data by player name
     * @param pTicket
     * @param pLeagueKey
     * @param nameToSearch
     */
    public void getSearchPlayersDataByName(Ticket pTicket, String pLeagueKey, String nameToSearch) {
        // Escape the name (e.g. %) because it goes into the request path.
        String searchName;
        // The encoded name goes into a single-quoted rpath. URLEncoder turns characters such as a
        // quote or percent sign into %XX and a space into "+". Example: "O'Neil" becomes
        // "O%27Neil".
        try {
			searchName = URLEncoder.encode(nameToSearch, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, but the checked exception must be handled. The fallback
			// uses the platform default encoding.
			searchName = URLEncoder.encode(nameToSearch);
		}

        String uri =
            YQL_GET_PREFIX + "'leagues;league_keys=" + pLeagueKey
                + "/players;sort=NAME;search=" + searchName + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_SEARCH_PLAYERNAME_DATA", new TicketProcessorData(this,
                METHOD_GET_SEARCH_PLAYERNAME_DATA, null, lParameters));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get blog list data
     * @param pTicket
     * @param start
     * @param count
     */
    public void getBlogListData(Ticket pTicket, int start, int count) {
        // The keyword value is already percent-encoded in the literal, and start and count are
        // appended as plain numbers. Example: start 0, count 10.
        String uri =
            YQL_EDITORIAL_PREFIX + "'article_index;content_types=ept_sports_fantasy_experts"
                + "&keywords=Fantasy%20Baseball&start=" + start + "&count=" + count + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_BLOG_LIST", new TicketProcessorData(this, METHOD_GET_BLOG_LIST,
                null, lParameters));

        // The current username is recorded as owner, so onTicketReturn drops this result if
        // another user has logged in by the time it returns.
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_BLOG_LIST_DATA,
                NetworkUtils.s_loginUser.getUsername()));

        pTicket.addChild(fbTicket);

    }

    /**
     * Pull the article content from blog param
     * @param pTicket
     * @param blogData
     */
    public void getBlogArticleData(Ticket pTicket, XmlBlogData blogData) {
        String blogUrn = blogData.getBlogUrn();
        // The blog's URN is inserted unencoded into a single-quoted rpath on the news prefix.
        String uri = YQL_NEWS_PREFIX + "'fetchArticle?urn=" + blogUrn + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        // The same XmlBlogData object is ticket param 0, and onTicketReturn writes the fetched
        // article text onto it.
        Ticket fbTicket =
            new Ticket("METHOD_GET_BLOG_ARTICLE", new TicketProcessorData(this,
                METHOD_GET_BLOG_ARTICLE, null, lParameters), null, new Object[] { blogData });

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_BLOG_ARTICLE_DATA,
                NetworkUtils.s_loginUser.getUsername()));

        pTicket.addChild(fbTicket);

    }

    /**
     * Get the full article info of a blog entry, used for its picture url.
     * @param pTicket
     * @param blogData
     */
    public void getBlogFullArticleInfo(Ticket pTicket, XmlBlogData blogData) {
        String blogUrn = blogData.getBlogUrn();
        // The full article record is fetched from the editorial service. onTicketReturn uses the
        // parsed string only as the blog's picture URL.
        String uri = YQL_EDITORIAL_PREFIX + "'article/" + blogUrn + "'";
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = uri;

        Ticket fbTicket =
            new Ticket("METHOD_GET_BLOG_FULL_ARTICLE", new TicketProcessorData(this,
                METHOD_GET_BLOG_FULL_ARTICLE, null, lParameters), null, new Object[] { blogData });

        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_BLOG_IMAGE_URL_DATA,
                NetworkUtils.s_loginUser.getUsername()));

        pTicket.addChild(fbTicket);
    }

    /**
     * Get message board
     * 
     * @param pTicket
     * @param pLeagueKey
     * @param pStart
     * @param pCount
     */
    public void getMessageBoard(Ticket pTicket, String pLeagueKey, int pStart, int pCount) {
        StringBuilder lTempStringBuilder = new StringBuilder();
        // Example: league "L1", start 0, count 20 gives the rpath
        // 'league/L1/message_board;start=0;count=20'.
        lTempStringBuilder.append(YQL_GET_PREFIX).append("'").append("league/")
            .append(pLeagueKey).append("/message_board;start=").append(pStart).append(";count=")
            .append(pCount).append("'");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = lTempStringBuilder.toString();

        // No listener data; the parsed board is left on the ticket and its parent.
        Ticket lFBTicket =
            new Ticket("METHOD_GET_MESSAGE_BOARD_DATA", new TicketProcessorData(this,
                METHOD_GET_MESSAGE_BOARD_DATA, null, lParameters));
        pTicket.addChild(lFBTicket);
    }

    /**
     * Get message board thread
     * 
     * @param pTicket
     * @param pLeagueKey
     * @param pThreadId
     * @param pStart
     * @param pCount
     * @param pSortOrder
     */
    public void getMessageBoardThread(Ticket pTicket, String pLeagueKey, String pThreadId,
        int pStart, int pCount, MessageBoardSortOrder pSortOrder) {

        StringBuilder lTempStringBuilder = new StringBuilder();
        // Same path as getMessageBoard plus thread_id and sort_ascending. pSortOrder must be
        // non-null, because msgBoardSortOrder switches on it.
        lTempStringBuilder.append(YQL_GET_PREFIX).append("'").append("league/")
            .append(pLeagueKey).append("/message_board;thread_id=").append(pThreadId)
            .append(";start=").append(pStart).append(";count=").append(pCount)
            .append(";sort_ascending=").append(msgBoardSortOrder(pSortOrder)).append("'");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = lTempStringBuilder.toString();

        // Labelled as the board request, but the numeric id selects the thread variant; both ids
        // use the same handler in processTicket.
        Ticket lFBTicket =
            new Ticket("METHOD_GET_MESSAGE_BOARD_DATA", new TicketProcessorData(this,
                METHOD_GET_MESSAGE_BOARD_THREAD_DATA, null, lParameters));
        pTicket.addChild(lFBTicket);
    }

    /**
     * Setup sort order
     * 
     * @param pMessageBoardSortOrder
     * @return 1 for ascending, 0 otherwise
     */
    private int msgBoardSortOrder(MessageBoardSortOrder pMessageBoardSortOrder) {
        // Anything other than ASCE keeps the default 0. Example: ASCE gives 1 and DESC gives 0. A
        // null argument throws NullPointerException at the switch.
        int result = 0;

        switch (pMessageBoardSortOrder) {
            case ASCE:
                result = 1;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Put "report abuse" thread
     * 
     * @param pTicket
     * @param pLeagueKey
     * @param pThreadId
     */
    public void putReportAbuseThread(Ticket pTicket, String pLeagueKey, String pThreadId) {

        StringBuilder lTempStringBuilder = new StringBuilder();
        // The report body comes from XmlMsgBoardThreadData and is sent as a PUT on the thread's
        // path. processTicket routes it through processSubmit.
        lTempStringBuilder.append(YQL_PUT_PREFIX).append("SET mbody=").append("\"")
            .append(XmlMsgBoardThreadData.createReportAbuse()).append("\"").append(" WHERE rpath=")
            .append("\"").append("league/").append(pLeagueKey).append("/message_board;thread_id=")
            .append(pThreadId).append("\"");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = lTempStringBuilder.toString();
        Ticket lFBTicket =
            new Ticket("METHOD_PUT_REPORT_ABUSE_THREAD", new TicketProcessorData(this,
                    METHOD_PUT_REPORT_ABUSE_THREAD, null, lParameters));
        pTicket.addChild(lFBTicket);

    }

    /**
     * Put "report abuse" message
     * 
     * @param pTicket
     * @param pLeagueKey
     * @param pThreadId
     * @param pMessageId
     */
    public void putReportAbuseMessage(Ticket pTicket, String pLeagueKey, String pThreadId,
        String pMessageId) {

        StringBuilder lTempStringBuilder = new StringBuilder();
        // Same as the thread report but with message_id appended to the rpath, and the body built
        // by XmlMsgBoardThreadMsgData.
        lTempStringBuilder.append(YQL_PUT_PREFIX).append("SET mbody=").append("\"")
            .append(XmlMsgBoardThreadMsgData.createReportAbuse()).append("\"")
            .append(" WHERE rpath=").append("\"").append("league/").append(pLeagueKey)
            .append("/message_board;thread_id=").append(pThreadId).append(";message_id=")
            .append(pMessageId).append("\"");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = lTempStringBuilder.toString();
        Ticket lFBTicket =
            new Ticket("METHOD_PUT_REPORT_ABUSE_MESSAGE", new TicketProcessorData(this,
                    METHOD_PUT_REPORT_ABUSE_MESSAGE, null, lParameters));
        pTicket.addChild(lFBTicket);

    }
    
    public void postNewMessageThread(Ticket pTicket, String leagueKey,	String subject, String body) {

        StringBuilder lTempStringBuilder = new StringBuilder();
        // TextUtils.htmlEncode turns <, >, &, ' and " into entities before the subject and body
        // enter the XML, so user text cannot close an element or the double-quoted mbody value.
        lTempStringBuilder.append(YQL_POST_PREFIX).append("(rpath, mbody) VALUES (\"")
        	.append("league/").append(leagueKey).append("/message_board").append("\",\"")
        	.append(XmlMsgBoardThreadData.createMsgThread(
        			TextUtils.htmlEncode(subject), TextUtils.htmlEncode(body))).append("\")");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = lTempStringBuilder.toString();
        
        Ticket lFBTicket =
            new Ticket("METHOD_POST_NEW_THREAD_MESSAGE_BOARD", new TicketProcessorData(this,
                    METHOD_POST_NEW_THREAD_MESSAGE_BOARD, null, lParameters));
        pTicket.addChild(lFBTicket);
    }
    
    public void getTeamTransactions(Ticket pTicket, String leagueKey, String teamKey) {
    	// Asks for the league's teams and settings plus waiver and pending-trade transactions
    	// filtered to teamKey.
    	String uri = YQL_GET_PREFIX + "'league/" + leagueKey 
    			+ ";out=teams,settings/transactions;types=waiver,pending_trade;team_key=" + teamKey + "'";
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_URI] = uri;
        // The team key is ticket param 0, and onTicketReturn attaches the parsed transactions to
        // that team in MemoryStore.
        Ticket fbTicket = new Ticket("METHOD_GET_TEAM_TRANSACTIONS", new TicketProcessorData(
                this, METHOD_GET_TEAM_TRANSACTIONS, null, lParameters), null, new Object[] { teamKey });
        fbTicket.setListenerData(new TicketListenerData(this, TICKET_CACHE_TEAM_TRANSACTIONS));
        pTicket.addChild(fbTicket);	
    }
    
    public void cancelTransaction(Ticket pTicket, String transactionId) {
    	// Builds a DELETE statement on the transaction's path and stores it in the URI slot;
    	// processTicket sends it as the body through processTransaction.
    	String uri = YQL_DELETE_PREFIX + "'transaction/" + transactionId + "'";
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_URI] = uri;
        Ticket fbTicket = new Ticket("METHOD_CANCEL_TRANSACTION",
                new TicketProcessorData(this, METHOD_CANCEL_TRANSACTION, null, lParameters));
        pTicket.addChild(fbTicket);
    }
    
    public void claimWaiver(Ticket pTicket, String leagueKey,
    		String pPlayerKeyToDrop, String pPlayerKeyToAdd,
    		String teamKey, String faabBid) {
    	StringBuilder postXmlSB = new StringBuilder(YQL_POST_PREFIX)
    		.append("(rpath, mbody) VALUES (")
    		.append("\"")
    		.append("league/").append(leagueKey).append("/transactions")
    		.append("\"")
    		.append(",")
    		.append("\"");
    	
    	// A null drop key means a pure add with the FAAB bid. Otherwise a drop-and-add replacement
    	// is built with the bid.
    	if (pPlayerKeyToDrop == null) {
    		postXmlSB.append(XmlTeamData.createXmlAddOrDropPlayer(teamKey, pPlayerKeyToAdd, true, faabBid));
    	} else {
    		postXmlSB.append(XmlTeamData.createXmlReplacePlayer(teamKey, pPlayerKeyToDrop, pPlayerKeyToAdd, faabBid));
    	}
    	
    	postXmlSB.append("\")");  	
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_ROSTER_XML] = postXmlSB.toString();

        Ticket fbTicket = new Ticket("METHOD_CLAIM_WAIVER",
                new TicketProcessorData(this, METHOD_CLAIM_WAIVER, null, lParameters));
        pTicket.addChild(fbTicket);
    }
    
    public void editWaiverClaim(Ticket pTicket, String transactionKey, String faabBid, String priority) {
    	// The update XML carries the new bid and priority, and is sent as a PUT on
    	// "transaction/<key>".
    	String updateXml = XmlTransactionData.createXmlUpdateWaiver(transactionKey, faabBid, priority);
    	StringBuilder setXmlSB = new StringBuilder(YQL_PUT_PREFIX)
    		.append("SET mbody=")
    		.append("\"")
    		.append(updateXml)
    		.append("\"")
    		.append(" WHERE rpath=")
    		.append("\"")
    		.append("transaction/").append(transactionKey)
    		.append("\"");
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_ROSTER_XML] = setXmlSB.toString();
    	
    	// The label differs, but the id is METHOD_CLAIM_WAIVER, so processTicket handles this edit
    	// through processTransaction like a new claim.
    	Ticket fbTicket = new Ticket("METHOD_EDIT_WAIVER",
                new TicketProcessorData(this, METHOD_CLAIM_WAIVER, null, lParameters));
    	pTicket.addChild(fbTicket);
    }
    
    public void proposeTrade(Ticket pTicket, String leagueKey, String traderTeamKey, 
    		String tradeeTeamKey, String[] traderPlayers, String[] tradeePlayers, 
    		List<XmlDraftData> traderDraftPicks, List<XmlDraftData> tradeePicks, String[] playersToDrop, String tradeNote) {
    	
    	StringBuilder lTempStringBuilder = new StringBuilder();
        // The trade XML bundles both teams' players and draft picks, the players to drop and the
        // note. It is POSTed to the league's transactions path.
        lTempStringBuilder.append(YQL_POST_PREFIX).append("(rpath, mbody) VALUES (\"")
        	.append("league/").append(leagueKey).append("/transactions").append("\",\"")
        	.append(XmlTransactionData.createXmlTradeTransaction(traderTeamKey, tradeeTeamKey, 
        			traderPlayers, tradeePlayers, traderDraftPicks, 
        			tradeePicks, playersToDrop, tradeNote)).
        			append("\")");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = lTempStringBuilder.toString();
        
        Ticket lFBTicket =
            new Ticket("METHOD_PROPOSE_TRADE", new TicketProcessorData(this,
                    METHOD_PROPOSE_TRADE, null, lParameters));
        pTicket.addChild(lFBTicket);
    }
    
    public void acceptOrRejectProposedTrade(Ticket pTicket, String transactionKey, String teamKey, boolean accept, 
    		String tradeNote, String[] playersToDrop) {
    	// Sends a pending_trade action of "accept" or "reject" for the given team, with an
    	// optional note and players to drop.
    	String updateXml = XmlTransactionData.createXmlUpdateTransactionAction(transactionKey, 
    			"pending_trade", 
    			accept ? "accept" : "reject", teamKey, tradeNote, playersToDrop);
    	StringBuilder setXmlSB = new StringBuilder(YQL_PUT_PREFIX)
		.append("SET mbody=")
		.append("\"")
		.append(updateXml)
		.append("\"")
		.append(" WHERE rpath=")
		.append("\"")
		.append("transaction/").append(transactionKey).append("\"");
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_ROSTER_XML] = setXmlSB.toString();

    	Ticket fbTicket = new Ticket("METHOD_ACCEPT_OR_REJECT_TRADE",
                new TicketProcessorData(this, METHOD_ACCEPT_OR_REJECT_TRADE, null, lParameters)); 
    	pTicket.addChild(fbTicket);
    }
    
    public void commissionerReviewTrade(Ticket pTicket, String transactionKey, boolean allow) {
    	// Commissioner action "allow" or "disallow" on the pending trade. Team, note and drop list
    	// are null because the action needs none.
    	String updateXml = XmlTransactionData.createXmlUpdateTransactionAction(transactionKey, 
    			"pending_trade", 
    			allow ? "allow" : "disallow", null, null, null);
    	StringBuilder setXmlSB = new StringBuilder(YQL_PUT_PREFIX)
		.append("SET mbody=")
		.append("\"")
		.append(updateXml)
		.append("\"")
		.append(" WHERE rpath=")
		.append("\"")
		.append("transaction/").append(transactionKey).append("\"");
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_ROSTER_XML] = setXmlSB.toString();

    	Ticket fbTicket = new Ticket("METHOD_COMMISSIONER_REVIEW_TRADE",
                new TicketProcessorData(this, METHOD_COMMISSIONER_REVIEW_TRADE, null, lParameters)); 
    	pTicket.addChild(fbTicket);
    }
    
    public void leagueVoteAgainstTrade(Ticket pTicket, String transactionKey, String voterTeamKey) {
    	// Records a "vote_against" action for the voting team. No note or drop list is sent.
    	String updateXml = XmlTransactionData.createXmlUpdateTransactionAction(transactionKey, 
    			"pending_trade", 
    			"vote_against", voterTeamKey, null, null);
    	StringBuilder setXmlSB = new StringBuilder(YQL_PUT_PREFIX)
		.append("SET mbody=")
		.append("\"")
		.append(updateXml)
		.append("\"")
		.append(" WHERE rpath=")
		.append("\"")
		.append("transaction/").append(transactionKey).append("\"");
    	Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
    	lParameters[PARAMETER_TICKET_ROSTER_XML] = setXmlSB.toString();

    	Ticket fbTicket = new Ticket("METHOD_LEAGUE_VOTE_AGAINST_TRADE",
                new TicketProcessorData(this, METHOD_LEAGUE_VOTE_AGAINST_TRADE, null, lParameters)); 
    	pTicket.addChild(fbTicket);
    }
    
    public void postNewMessage(Ticket pTicket, String leagueKey,	String thread, String body) {

        StringBuilder lTempStringBuilder = new StringBuilder();
        // The thread id is appended to the message board path as ";thread_id=". The body is
        // HTML-encoded before entering the message XML, as in postNewMessageThread.
        lTempStringBuilder.append(YQL_POST_PREFIX).append("(rpath, mbody) VALUES (\"")
        	.append("league/").append(leagueKey).append("/message_board")
        	.append(";thread_id=").append(thread)
        	.append("\",\"")
        	.append(XmlMsgBoardThreadMsgData.createMsg(TextUtils.htmlEncode(body))).append("\")");
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_ROSTER_XML] = lTempStringBuilder.toString();
        Ticket lFBTicket =
            new Ticket("METHOD_POST_NEW_MSG_MESSAGE_BOARD", new TicketProcessorData(this,
                    METHOD_POST_NEW_MSG_MESSAGE_BOARD, null, lParameters));
        pTicket.addChild(lFBTicket);
    }
    
    public void getSportacularGameInfoData(Ticket pTicket, String gameId) {
        StringBuilder lBuffer = new StringBuilder(512);
        // The host comes from the "SPORTACULAR_GAME_TRANSLATE_HOST" string config. The game id is
        // appended unencoded, and the request is fetched without login or YQL.
        lBuffer.append(ApplicationBase.getStringConfig("SPORTACULAR_GAME_TRANSLATE_HOST"))
        	.append("/api/liveScores/GetGameDetails?sport=MLB&idType=YAHOO&gameID=")
        	.append(gameId);
        Object[] lParameters = new Object[PARAMETER_TICKET_ARRAY_LENGTH];
        lParameters[PARAMETER_TICKET_URI] = lBuffer.toString();

        // The game id is kept as ticket param 0. No listener data is set, so the parsed result
        // stays on the ticket.
        Ticket fbTicket =
            new Ticket("METHOD_GET_SPORTACULAR_GAME_INFO", new TicketProcessorData(this,
                METHOD_GET_SPORTACULAR_GAME_INFO, null, lParameters), null, new Object[] { gameId });

        pTicket.addChild(fbTicket);
    }
}
