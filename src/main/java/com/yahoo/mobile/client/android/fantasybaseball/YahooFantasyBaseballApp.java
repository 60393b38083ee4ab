/*
 * Application class for the fantasy baseball app. When the class is first initialized, it passes
 * the shared ApplicationConfig.sAppConfig to the inherited setConfig and then builds two
 * GameConfig constants, each pairing a game key with a season title. The rest is a table of public
 * constants: ad partner and vendor names, a property id, and one three-entry String array per
 * screen or action. Each array holds a space id followed by two ad slot entries, in the layout
 * that SIZE_SPACE_ID_STRUCT describes. No method in this class reads these arrays.
 */
package com.yahoo.mobile.client.android.fantasybaseball;

import com.yahoo.mobile.client.ApplicationConfig;
import com.yahoo.mobile.client.share.apps.ApplicationBase;

/**
 * Extends ApplicationBase, whose setConfig is called from the static block below.
 */
public class YahooFantasyBaseballApp  extends ApplicationBase {

    public static final String AD_PARTNER_NAME = "yahoo_mobile_us_app";

    public static final String ADINTERACX = "ADINTERACX";
    public static final String AD_INTERAX_SPACEID = "954005380";

    /**
     * MEDIALETS also serves as the exact string placed in slot [2] of the space id arrays that
     * carry that ad.
     */
    public static final String MEDIALETS = "MEDIALETS";
    public static final String MEDIALETS_SPACEID = "954006533";

    /**
     * WP is the exact string placed in slot [1] of those same arrays.
     */
    public static final String WP = "WP";
    public static final String WP2 = "WP2";

    public static final int PROPERTY_ID = 632;

    /**
     * Both are blank finals, assigned in the static block rather than inline, so Java requires
     * exactly one assignment to each there.
     */
    public static final GameConfig THIS_YEAR_GAME;
    public static final GameConfig LAST_YEAR_GAME;

    static {
        // Runs once during class initialization, before THIS_YEAR_GAME, LAST_YEAR_GAME or any
        // SPACE_ID array is first read. Reading only the literal String and int constants, such as
        // PROPERTY_ID or WP, does not trigger it, because Java inlines compile-time constants at
        // the reading site.
        setConfig(ApplicationConfig.sAppConfig);
        // Arguments go in as key then title, matching the constructor's order. Swapping them would
        // still compile, since both are Strings.
        THIS_YEAR_GAME = new GameConfig("268", "2012");
        LAST_YEAR_GAME = new GameConfig("253", "2011");
    }

    /**
     * Holds a game key and its season title. The final on THIS_YEAR_GAME and LAST_YEAR_GAME fixes
     * only the reference, so these public fields stay writable by any code holding the instance.
     */
    public static class GameConfig {
        public String mGameKey;
        public String mGameTitle;
        public GameConfig(String gameKey, String gameTitle) {
            this.mGameKey = gameKey;
            this.mGameTitle = gameTitle;
        }
    }

    // Number of entries in each space id array:
    // [0] the page's space id.
    // [1] the WP slot.
    // [2] the MEDIALETS slot.
    public static final int SIZE_SPACE_ID_STRUCT = 3; 

    /*************************** Space ids *****************************/

    // Sign In & Error Pages
    public static final String SPACE_ID_FANTASY_BASEBALL[] = new String[] { "954011229", "", "" };
    /**
     * Each array follows the three-entry layout. For these sign-in and error pages, slots [1] and
     * [2] hold empty strings instead of WP and MEDIALETS.
     */
    public static final String SPACE_ID_NETWORK_ERROR[] = new String[] { "954011230", "", "" };
    public static final String SPACE_ID_SEND_FEEDBACK[] = new String[] { "954011231", "", "" };
    public static final String SPACE_ID_CUSTOMER_CARE[] = new String[] { "954011232", "", "" };
    public static final String SPACE_ID_YAHOO_SIGNIN[] = new String[] { "954011233", "", "" };
    public static final String SPACE_ID_YAHOO_SIGNIN_FAIL[] = new String[] { "954011234", "", "" };
    public static final String SPACE_ID_OPENID_SIGNIN[] = new String[] { "954011235", "", "" };
    public static final String SPACE_ID_OPENID_SIGNIN_FAIL[] = new String[] { "954011236", "", "" };

    // Home Page
    public static final String SPACE_ID_HOME[] = new String[] { "954011237", WP, MEDIALETS };
    public static final String SPACE_ID_HOME_NO_TEAM[] = new String[] { "954011238", "", "" };
    public static final String SPACE_ID_ROTO_ARCADE_LIST[] = new String[] { "954011239", "", "" };
    public static final String SPACE_ID_ROTO_ARCADE_DETAIL[] = new String[] { "954011240", "", "" };

    // League Pages
    public static final String SPACE_ID_LEAGUE_HOME[] = new String[] { "954011241", WP, MEDIALETS };
    public static final String SPACE_ID_LEAGUE_OTHER_TEAM[] = new String[] { "954011242", WP, MEDIALETS };
    public static final String SPACE_ID_LEAGUE_PLAYER_DETAIL[] = new String[] { "954011243", WP, MEDIALETS };
    public static final String SPACE_ID_MESSAGE_THREAD_DETAIL[] = new String[] { "954011244", "", "" };
    public static final String SPACE_ID_MESSAGE_THREAD_LIST[] = new String[] { "954011245", "", "" };
    public static final String SPACE_ID_NEW_MESSAGE_THREAD[] = new String[] { "954011246", "", "" };
    public static final String SPACE_ID_NEW_MESSAGE[] = new String[] { "954011247", "", "" };
    public static final String SPACE_ID_MESSAGE_BOARD_SUBMISSION_FAIL[] = new String[] { "954011248", "", "" };

    // Team
    public static final String SPACE_ID_MY_TEAM[] = new String[] { "954011249", WP, MEDIALETS };
    public static final String SPACE_ID_EDIT_ROSTER[] = new String[] { "954011250", "", "" };
    public static final String SPACE_ID_EDIT_ROSTER_SUBMIT[] = new String[] { "954011251", "", "" };
    public static final String SPACE_ID_EDIT_ROSTER_SUBMIT_FAIL[] = new String[] { "954011252", "", "" };
    public static final String SPACE_ID_EDIT_ROSTER_INSTRUCTION[] = new String[] { "954011253", "", "" };
    public static final String SPACE_ID_ADD_DROP_PLAYER[] = new String[] { "954011254", "", "" };

    // Transaction
    public static final String SPACE_ID_TRANSACTIONS[] = new String[] { "954011255", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_DETAIL[] = new String[] { "954011256", "", "" };

    /**
     * Transaction entries leave both slots empty, so a layout change to slot [1] or [2] does not
     * affect them.
     */
    public static final String SPACE_ID_TRANSACTION_WAIVER_DETAIL[] = new String[] { "954011258", "", "" };
    public static final String SPACE_ID_ADD_DROP_WAIVER_PLAYER[] = new String[] { "954011259", "", "" };
    public static final String SPACE_ID_TRANSACTION_WAIVER_FAAB_DETAIL[] = new String[] { "954011260", "", "" };

    public static final String SPACE_ID_TRADE[] = new String[] { "954011261", "", "" };
    public static final String SPACE_ID_TRADE_DROP[] = new String[] { "954011262", "", "" };

    // Matchups
    public static final String SPACE_ID_MATCHUPS[] = new String[] { "954011263", WP, MEDIALETS };
    public static final String SPACE_ID_MATCHUP_DETAIL[] = new String[] { "954011264", WP, MEDIALETS };

    // Find Players
    public static final String SPACE_ID_FIND_PLAYERS[] = new String[] { "954011265", "", "" };
    public static final String SPACE_ID_POSITION_FILTER[] = new String[] { "954011266", "", "" };
    public static final String SPACE_ID_STAT_FILTER[] = new String[] { "954011267", "", "" };
    public static final String SPACE_ID_PLAYER_STATUS_FILTER[] = new String[] { "954011269", "", "" };
    public static final String SPACE_ID_SORT_BY_FILTER[] = new String[] { "954011270", "", "" };
    /**
     * Entries are grouped by screen, not sorted by id. This array's id falls numerically between
     * the stat filter and the player status filter.
     */
    public static final String SPACE_ID_SEARCH_RESULT[] = new String[] { "954011268", "", "" };
    /**
     * Player detail reached from search fills both slots, like the league player detail array.
     */
    public static final String SPACE_ID_SEARCH_PLAYER_DETAIL[] = new String[] { "954011271", WP, MEDIALETS };

    // Pop-up Screen
    public static final String SPACE_ID_ROSTER_ALERT[] = new String[] { "954011937", "", "" };
    public static final String SPACE_ID_SEARCH_FILTER[] = new String[] { "954011938", "", "" };
    public static final String SPACE_ID_PLAYERS_SEARCH_SUBMIT[] = new String[] { "954011957", "", "" };
    public static final String SPACE_ID_MESSAGE_BOARD_REPORT_ABUSE[] = new String[] { "954011939", "", "" };
    public static final String SPACE_ID_GAME_REGISTRATION[] = new String[] { "954011940", "", "" };
    public static final String SPACE_ID_OTHER_YAHOO_APPS[] = new String[] { "954011941", "", "" };
    public static final String SPACE_ID_SIGNOUT[] = new String[] { "954011942", "", "" };
    public static final String SPACE_ID_ADD_DROP_PLAYER_SUBMIT[] = new String[] { "954011943", "", "" };
    public static final String SPACE_ID_ADD_DROP_PLAYER_SUBMIT_FAIL[] = new String[] { "954011944", "", "" };
    public static final String SPACE_ID_ADD_DROP_WAIVER_PLAYER_SUBMIT[] = new String[] { "954011945", "", "" };
    public static final String SPACE_ID_ADD_DROP_WAIVER_PLAYER_SUBMIT_FAIL[] = new String[] { "954011946", "", "" };
    public static final String SPACE_ID_TRANSACTION_FAAB_WAIVER_DETAIL_SUBMIT[] = new String[] { "954011947", "", "" };
    public static final String SPACE_ID_TRANSACTION_FAAB_WAIVER_DETAIL_SUBMIT_FAIL[] = new String[] { "954011948", "", "" };
    public static final String SPACE_ID_TRANSACTION_GENERAL_WAIVER_DETAIL_CANCEL[] = new String[] { "954011949", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_CANCEL[] = new String[] { "954011950", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_ACCEPT[] = new String[] { "954011951", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_REJECT[] = new String[] { "954011952", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_VOTE_AGAINST[] = new String[] { "954011953", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_ALLOW[] = new String[] { "954011954", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_DISALLOW[] = new String[] { "954011955", "", "" };
    public static final String SPACE_ID_TRANSACTION_TRADE_SUBMIT_FAIL[] = new String[] { "954011956", "", "" };

    // Sportacular
    public static final String SPACE_ID_DISABLE_SPORTACULAR[] = new String[] { "954012394", "", "" };
    public static final String SPACE_ID_ENABLE_SPORTACULAR[] = new String[] { "954012395", "", "" };
    public static final String SPACE_ID_GOTO_SPORTACULAR[] = new String[] { "954012396", "", "" };
    public static final String SPACE_ID_DOWNLOAD_SPORTACULAR[] = new String[] { "954012397", "", "" };
    public static final String SPACE_ID_LEAGUE_TRANSACTION[] = new String[] { "954012398", "", "" };
    public static final String SPACE_ID_PULL_REFRESH[] = new String[] { "954012399", "", "" };
    public static final String SPACE_ID_NO_DOWNLOAD_SPORTACULAR[] = new String[] { "954012400", "", "" };

    // Watch List
    public static final String SPACE_ID_WATCH_LIST_ADD[] = new String[] { "954012401", "", "" };
    public static final String SPACE_ID_WATCH_LIST_REMOVE[] = new String[] { "954012402", "", "" };
    /**
     * The final keyword fixes only each array reference. Any element, including the ad slots, can
     * still be reassigned at runtime, and the change is seen by every reader of the shared array.
     */
    public static final String SPACE_ID_WATCH_LIST_RESULT[] = new String[] { "954012403", "", "" };
}
