/*
 * Holds shared integer constants in a class that cannot be instantiated: the TICKET_ID_ values and
 * one search result limit. Each TICKET_ID_ value is distinct. They run from 101 and then from 200
 * to 245, are not declared in numeric order, and leave 217 to 220 and 226 unused, so a new value
 * must be checked against the whole list and not just its neighbours.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

/**
 * Fantasy UI constants 
 *
 */
public class FantasyUiConsts {
    
    private FantasyUiConsts() {
        // prevent instantiation
    }

    /**
     * 101 is the only value below 200; every other TICKET_ID_ constant falls between 200 and 245.
     */
    public static final int TICKET_ID_HOME = 101;

    public static final int TICKET_ID_LEAGUE_STANDINGS = 200;
    public static final int TICKET_ID_TEAM_DATA = 201;
    public static final int TICKET_ID_PLAYER_IMAGE = 202;
    public static final int TICKET_ID_TEAM_PLAYER_DATA = 203;
    public static final int TICKET_ID_MATCHUPS_DATA = 204;
    public static final int TICKET_ID_ALL_PLAYERS_DATA = 205;
    public static final int TICKET_ID_SUBMIT_ROSTER = 206;
    public static final int TICKET_ID_INITIALIZE_MEMORY_STORE = 207;
    public static final int TICKET_ID_SEARCH_PLAYERS_BY_POSITION = 208; 
    public static final int TICKET_ID_NONTEAM_PLAYER_DATA = 209; 
    public static final int TICKET_ID_TEAM_IMAGE = 210;
    public static final int TICKET_ID_AD = 211;
    public static final int TICKET_ID_SEARCH_PLAYERS_BY_NAME = 212;
    public static final int TICKET_ID_GAME_SCHEDULE_DATA = 213;
    public static final int TICKET_ID_PLAYER_DROP = 214; 
    public static final int TICKET_ID_PLAYER_ADD = 215;
    public static final int TICKET_ID_PLAYER_REPLACE = 216;
    public static final int TICKET_ID_TEAM_TRANSACTIONS = 227;
    public static final int TICKET_ID_CLAIM_WAIVER_ADD = 228;    // Add a player with a claim to the roster
    public static final int TICKET_ID_CLAIM_WAIVER_REPLACE = 229; // Add a player (having a claim) to the roster, dropping another player
    public static final int TICKET_ID_CANCEL_TRANSACTION = 230; // Cancel a pending transaction
    public static final int TICKET_ID_SPORTACULAR_GAME_INFO_DATA = 243;
    
    /**
     * These four take 221 to 224, which is below the 227 to 230 and 243 declared just above them,
     * so source order says nothing about numeric order.
     */
    public static final int TICKET_ID_BLOG_LIST = 221;
	public static final int TICKET_ID_BLOG_ARTICLE = 222;
	public static final int TICKET_ID_BLOG_FULL_ARTICLE = 223;
	public static final int TICKET_ID_BLOG_IMAGE = 224;
	
	public static final int TICKET_ID_ROSTER_ONLY_DATA = 225;
	// League Trade
	public static final int TICKET_ID_PROPOSE_TRADE  = 237;
	public static final int TICKET_ID_LEAGUE_VOTE_AGAINST_TRADE  = 239;
	public static final int TICKET_ID_COMMISSIONER_REVIEW_TRADE =  240;
	public static final int TICKET_ID_ACCEPT_OR_REJECT_TRADE =  238;
		
	public static final int TICKET_ID_TEAM_WITH_PROJ_DATA = 241;
	
	// Message Board
	public static final int TICKET_ID_MESSAGE_BOARD  = 231;
    public static final int TICKET_ID_MESSAGE_BOARD_THREAD  = 232;
    public static final int TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_THREAD  = 233;
    public static final int TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_MSG  = 234;
    public static final int TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_THREAD  = 235;
    public static final int TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_MSG  = 236;
	
    /**
     * This is a count of 25, not an identifier, so it stands outside the distinct TICKET_ID_
     * numbering even though it is declared among those constants.
     */
    public static final int MAX_SEARCH_PLAYERS_RESULTS = 25;
    
    // Waivers
    public static final int TICKET_ID_EDIT_WAIVER = 245;
    
	public static final int TICKET_ID_LEAGUE_TRANSACTIONS = 242;
	
    // Watch list
    public static final int TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER = 244;

}
