/*
 * Runs the players tab of a fantasy baseball league, with three views: a filter panel that starts
 * paged position searches, a name box that searches by three-letter prefix and then filters
 * locally, and a result table with watchlist toggles. Clicks, text changes and touches build
 * Ticket requests through FantasyBaseballManager, and onTicketReturn handles every reply, posting
 * UI work with runOnUiThread. Result tables are built on a single-thread executor and swapped in
 * on the UI thread; that path shares mPlayersItemUiList and mPlayerList with the schedule and
 * watchlist paths. Startup values come from the static s_passedIn, and filter screens report back
 * through onActivityResult.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerPositionRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules.Stat;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Players List
 */
public class PlayersActivity extends BaseActivity implements ITicketListener, View.OnClickListener, TextWatcher, View.OnTouchListener {

    // === ui modes for players tab ====================
    public static final int UI_MODE_NAME_SEARCH = 1;
    /**
     * The three modes decide which panel is visible. m_currentUIMode and m_previousUIMode hold
     * them, and the title bar's right button acts as CANCEL only while the mode is
     * UI_MODE_NAME_SEARCH.
     */
    public static final int UI_MODE_FIND_AVAILABLE = 2;
    public static final int UI_MODE_CONDITION_SEARCH_RESULT = 3; // filter search
    
    /**
     * Page size for position searches. The request asks for one row more than this, so a full
     * extra row proves a next page exists, but only this many rows are drawn.
     */
    public static final int MAX_POSITION_SEARCH_RESULT_COUNT = 20; // in Filter mode, return 20 results per page

    // === client side filter panel ========================

    private ScrollView m_scrollView;
    
    private EditText m_searchEdit;
    
    private View m_searchBoxIv;
    
    private ImageView m_searchCancelButton;  
    
    /**
     * List under the search box. It holds one of three things: a single hint row, a single "No
     * results" row, or one clickable row per matched player.
     */
    private LinearLayout m_nameSearchUiList;
    /**
     * Right button of the title bar, switched between FILTER styling and CANCEL styling as name
     * search mode starts and ends.
     */
    private TextView m_titleBarActionButton;
    private LinearLayout m_findPlayersPanel;
    private LinearLayout m_conditionSearchResultPanel;

    // ==== caches and some flags for svc callbacks ========
    private String m_apiFilterPositions;

    /**
     * Date string for the current time. It is refreshed on every click and sent with position
     * searches and to the player details screen.
     */
    private String m_currentDate;
    /**
     * Set once a hint or results have filled the name list; onTouch only refills the list while
     * this is still false.
     */
    private boolean m_isNameSearchListFilled = false;

    /**
     * Players returned by the last name search reply. They are kept so that longer input with the
     * same three-letter prefix can be filtered in memory without a new request.
     */
    private List<XmlPlayerData> m_nameSearchResultList = new LinkedList<XmlPlayerData>();
    /**
     * Upper-cased three-letter prefixes whose name search is still in flight. afterTextChanged
     * will not send a prefix that is in this set; the prefix is removed on a successful reply or
     * on an error reply.
     */
    private Set<String> m_liveNameSearchSet = new HashSet<String>();
    /**
     * Upper-cased prefix that m_nameSearchResultList belongs to, set when a name search reply
     * arrives; it is null until the first reply.
     */
    private String m_nameForResult;

    /**
     * Zero-based page of the shown position search result. It is taken from parameter 0 of the
     * returned ticket, so it always matches the page that was requested.
     */
    private int mCurrentPage = 0;

    /**
     * switchToNameSearchMode saves the mode being left here, and switchOffNameSearchMode restores
     * it.
     */
    private int m_currentUIMode = UI_MODE_FIND_AVAILABLE;
    private int m_previousUIMode = UI_MODE_FIND_AVAILABLE;

    // ============ filter settings ========================
    private String m_displayFilterStats = "Season";
    /**
     * Each filter keeps a display label plus an API value looked up by that label in the matching
     * filter activity's static map. These lookups run during field initialization, so a default
     * label that is missing from its map leaves the API value null.
     */
    private String m_apiFilterStats = FilterStatsActivity.sStatsFilters.get(m_displayFilterStats);
    private String m_displayFilterPositions = "All Batters";
    private String m_displayFilterPlayers = "All Available";
    private String m_apiFilterPlayers = FilterPlayersActivity.sPlayerFilters.get(m_displayFilterPlayers);
    private String m_displayFilterSortBy = "O-Rank";
    /**
     * Short name of a stat-based sort. It is passed back to the search filter screen together with
     * the stat id in m_apiFilterSortBy.
     */
    private String m_displayFilterSortByShortName = "O-Rank";
    private String m_apiFilterSortBy = FilterSortbyActivity.sCommonSortFields.get(m_displayFilterSortBy);

    /**
     * One worker thread, so submitted tasks run one at a time in the order they were submitted.
     * initializeUiPlayerList relies on this to show the spinner, clear the keys, build the table
     * and hide the spinner in that sequence.
     */
    private ExecutorService m_executorService = Executors.newFixedThreadPool(1);
    
    /**
     * Row UI items of the current result table, keyed by player key in display order.
     * onActivityResult looks up rows by key to refresh their watchlist toggle. Table building and
     * schedule updates both synchronize on this map.
     */
    private LinkedHashMap<String, PlayerUiItem> mPlayersItemUiList = new LinkedHashMap<String, PlayerUiItem>();
    /**
     * Player keys of the current result table. The list is handed to the row builder as
     * playerKeyList and then to the details screen, and it is cleared on the worker thread before
     * each rebuild.
     */
    private List<String> mPlayerList = new ArrayList<String>();

    // enums for activity's startup static parameters
    static class PassedInParams  {
        String sLeagueKey;
        int sWeek;
        String sDefaultMyTeamKey;
        boolean sIsHeadToHeadLeague;
        
        /**
         * Plain value holder; staticParam2Instance copies its four fields into the p_ instance
         * fields.
         */
        public PassedInParams(String leagueKey, int week, String defaultMyTeamKey, boolean isHeadToHeadLeague)  {
            sLeagueKey = leagueKey;
            sWeek = week;
            sDefaultMyTeamKey = defaultMyTeamKey;
            sIsHeadToHeadLeague = isHeadToHeadLeague;
        }
        
    }
    /**
     * Static hand-off of startup values. onCreate reads it, and onDestroy clears it unless the
     * activity is being recreated for a configuration change.
     */
    public static PassedInParams s_passedIn;
    
    /**
     * Request codes that onActivityResult switches on. Only the combined search filter code starts
     * a new search; the single-filter codes only update the stored settings.
     */
    private static final int REQUEST_CODE_POSITIONS_FILTER_ACTIVITY = 1001;
    private static final int REQUEST_CODE_SORTBY_FILTER_ACTIVITY = 1002;
    private static final int REQUEST_CODE_STATS_FILTER_ACTIVITY = 1003;
    private static final int REQUEST_CODE_PLAYERS_FILTER_ACTIVITY = 1004;
    private static final int REQUEST_CODE_SEARCH_FILTER_ACTIVITY = 1005;
    private static final int REQUEST_CODE_PLAYER_DETAILS_ACTIVITY = 1006;
    /**
     * Instance copies of the startup values, so later code does not depend on the static
     * s_passedIn staying set.
     */
    private String p_leagueKey;
    private int p_week;
    private String p_defaultMyTeamKey;
    private boolean p_isHeadToHeadLeague;
    /**
     * Starts from MemoryStore and is replaced by any league data returned with search replies. Its
     * edit key is also used as the date for schedule requests.
     */
    private XmlLeagueData m_leagueData;
    /**
     * Latest schedule reply. It is passed into table building so that newly created rows get
     * schedule information.
     */
    private XmlGameScheduleData m_gameScheduleData;
    /**
     * Week passed to the league, matchups and message board screens. It starts from p_week and is
     * updated from league data in replies.
     */
    private int m_currentWeek;
    /**
     * Dereferences s_passedIn, so the static hand-off must be non-null by the time onCreate
     * reaches this call.
     */
    private void staticParam2Instance(){
        this.p_leagueKey = s_passedIn.sLeagueKey;
        this.p_week = s_passedIn.sWeek;
        this.p_defaultMyTeamKey = s_passedIn.sDefaultMyTeamKey;
        this.p_isHeadToHeadLeague = s_passedIn.sIsHeadToHeadLeague;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("In PlayersActivity.onCreate(), " + this);
        // Keeps the soft keyboard hidden on entry even though the name box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.players_activity);
        MemoryStore memStore = MemoryStore.getInstance();
        // When checkRestart returns true, the rest of setup is skipped, so none of the views or
        // fields below get initialized.
        if (checkRestart(memStore, s_passedIn)) {
            return;
        }
        checkOutOfMemory();
        staticParam2Instance();
        // League data may be null here. initializeDefaultFilterPositions treats null as a league
        // without batter positions.
        this.m_leagueData = memStore.getLeagueData(p_leagueKey);
         
        m_progressBar = (ProgressBar) this.findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) this.findViewById(R.id.loadingHeader);
        m_currentWeek = p_week;
        m_currentDate =  UiUtils.getDateString(System.currentTimeMillis());
        
        // 0. edit box
        m_searchEdit = (EditText) findViewById(R.id.name_search_edit);
        // Typing drives name search through afterTextChanged, and pressing on the box switches
        // into name search mode through onTouch.
        m_searchEdit.addTextChangedListener(this);
        m_searchEdit.setOnTouchListener(this);
        m_searchBoxIv = findViewById(R.id.players_search_box);
        m_searchCancelButton = (ImageView) findViewById(R.id.cancel_search_button);
        m_searchCancelButton.setOnClickListener(this);
        m_searchCancelButton.setEnabled(false); // CANCEL initially disabled      
        m_nameSearchUiList = (LinearLayout) findViewById(R.id.name_search_list);
        m_findPlayersPanel = (LinearLayout) findViewById(R.id.find_players_panel);
        // Fills the filter labels from the display fields, so those fields must hold their
        // defaults before this call.
        initializeUiSearchByFilterPanel();
        m_conditionSearchResultPanel = (LinearLayout) findViewById(R.id.condition_search_results_panel);
        m_scrollView = (ScrollView) findViewById(R.id.scrllvw);
        
        // 1. title bar & navigation bar
        initializeHomeTitleBar(this, "PLAYERS");
        setNavigationBarActions();
        // The button is created with FILTER styling and then hidden. It is shown again by the
        // result panel or by name search mode.
        m_titleBarActionButton = enableRightButtonOnTitleBar(this, "FILTER");
        setTitleBarActionToFilter();
        m_titleBarActionButton.setVisibility(View.GONE);

        // 2. font and navigation
        setStaticFonts();
        setNavigationFonts();
        
        // Chooses All Batters or All Pitchers from the league's positions and sets the matching
        // API position code.
        initializeDefaultFilterPositions(m_leagueData);
        
        initializePaginationBar(this);
        
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_FIND_PLAYERS);
    }

    /**
     * fonts for pure static text on the search panels
     */
    private void setStaticFonts() {
        setBolTypeface((TextView) findViewById(R.id.search_condition)); 
        setBokTypeface((TextView) findViewById(R.id.name_search_edit)); // search by name
        setVitBoldTypeface((TextView)findViewById(R.id.search_button)); // search button
        setVitBoldTypeface((TextView)findViewById(R.id.search_by_filter_title)); // Find players by filter  
    }

    /**
     * navigation bar, league, My team, players, match ups (if available)
     */
    private void setNavigationBarActions() {
        ViewGroup buttonLeagues = (ViewGroup) findViewById(R.id.league_button);
        ViewGroup buttonMyTeam = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup buttonMatchups = (ViewGroup) findViewById(R.id.matchups_button);
        ViewGroup buttonMsgBoard = (ViewGroup) findViewById(R.id.message_board_button);

        selectNavigationButton(R.id.players_button);
        
        buttonLeagues.setOnClickListener(this);
        buttonMyTeam.setOnClickListener(this);
        buttonMatchups.setOnClickListener(this);
        buttonMsgBoard.setOnClickListener(this);
        
        // The matchups tab is only shown for head-to-head leagues.
        if (!p_isHeadToHeadLeague) {
        	buttonMatchups.setVisibility(View.GONE);
        }
    }
     
    /**
     * FILTER styling, applied whenever name search ends. switchOffNameSearchMode hides the button
     * afterwards when it returns to the filter panel.
     */
    private void setTitleBarActionToFilter() {
        m_titleBarActionButton.setText("FILTER");
        m_titleBarActionButton.setBackgroundResource(R.drawable.btn_primary_selector);
        m_titleBarActionButton.setTextColor(getResources().getColor(R.color.ff_black));
        m_titleBarActionButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * CANCEL styling shown during name search. A click on it in that mode leaves name search and
     * hides the keyboard.
     */
    private void setTitleBarActionToCancel() {
        m_titleBarActionButton.setText("CANCEL");
        m_titleBarActionButton.setBackgroundResource(R.drawable.btn_nav_selector);
        m_titleBarActionButton.setTextColor(this.getResources().getColor(R.color.f_white));
        m_titleBarActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * case-insensitive match of the search text anywhere in the players' full names
     */
    private List<XmlPlayerData> findMatchedPlayers(List<XmlPlayerData> playerResultList,
            String currentNameToSearch) {
        // Matches a substring anywhere in the name, not only a prefix. For example, input "ron"
        // matches "Aaron Judge" because "AARON JUDGE" contains "RON". Players with a null full
        // name are skipped, and the input order is kept.
        List<XmlPlayerData> retPlayerList = new LinkedList<XmlPlayerData>();
        for (XmlPlayerData playerData : playerResultList) {
            String playerFullName = playerData.getPlayerFullName();
            if (playerFullName != null &&
                playerFullName.toUpperCase().contains(currentNameToSearch.toUpperCase())) {
                retPlayerList.add(playerData);
            }
        }
        return retPlayerList;
    }
    
    /**
     * List<XmlPlayerData> ==> clickable name items in the name search list
     */
    private void showPlayersByResult(List<XmlPlayerData> playerResultList) {
        Logger.debug("In showPlayersByResult");
        // Clears old rows first, so each call shows only the given list. Setting the filled flag
        // stops onTouch from redrawing over these results.
        m_nameSearchUiList.removeAllViews();
        m_isNameSearchListFilled  = true;
        LayoutInflater inflater = getLayoutInflater();
        for (XmlPlayerData playerData : playerResultList) {
            LinearLayout container = (LinearLayout) inflater.inflate(R.layout.name_item, null);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView nameTv = (TextView) container.findViewById(R.id.player_info); // player names labels
            setMedTypeface(nameTv);
            String playerKey = playerData.getPlayerKey();
            nameTv.setText(getPlayerInfo(playerData));
            // The shared name_item id routes clicks in onClick to the details screen, and the tag
            // carries the key of the player to open.
            container.setId(R.id.name_item);
            container.setTag(playerKey);
            container.setOnClickListener(this);
            m_nameSearchUiList.addView(container);
        }
    }
    
    /**
     *  set ui for no results
     */
    private void setUiNoResult() {
        // Replaces the list with one non-clickable "No results" row. Unlike the other fillers, it
        // leaves m_isNameSearchListFilled unchanged.
        m_nameSearchUiList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.name_item, null);
        TextView nameTv = (TextView) container.findViewById(R.id.player_info);
        setMitTypeface(nameTv);
        nameTv.setText("No results");
        container.setClickable(false);
        m_nameSearchUiList.addView(container);
    }
    
    /**
     * Draws the four filter labels from the current display fields and routes the four selection
     * buttons and the search button to onClick.
     */
    private void initializeUiSearchByFilterPanel() {
        // keys
        setBolTypeface((TextView) findViewById(R.id.stats_filter_text));             // key
        TextView t1 = (TextView) findViewById(R.id.stats_filter_value);
        setBokTypeface(t1);  // value 
        t1.setText(m_displayFilterStats);
        
        setBolTypeface((TextView) findViewById(R.id.positions_filter_text));         // key
        TextView t2 =  (TextView) findViewById(R.id.positions_filter_value);
        setBokTypeface(t2);  // value 
        t2.setText(m_displayFilterPositions);
        
        setBolTypeface((TextView) findViewById(R.id.players_filter_text));           // key
        TextView t3 = (TextView) findViewById(R.id.players_filter_value);
        setBokTypeface(t3); //value
        t3.setText(m_displayFilterPlayers);
        
        setBolTypeface((TextView) findViewById(R.id.sortby_filter_text));            // key
        TextView t4 =  (TextView) findViewById(R.id.sortby_filter_value);
        setBokTypeface(t4); //value
        t4.setText(m_displayFilterSortBy);        
        
        findViewById(R.id.stats_selection_button).setOnClickListener(this);
        findViewById(R.id.positions_selection_button).setOnClickListener(this);
        findViewById(R.id.filter_players_selection_button).setOnClickListener(this);
        findViewById(R.id.sortby_selection_button).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
    }
    
    /**
     * Shows a position search result. If no rows came back, it shows the no-results text.
     * Otherwise it queues four tasks on the single-thread executor: show the spinner, clear
     * mPlayerList, build a new table and swap it in on the UI thread, then hide the spinner.
     * resultSize keeps the count before trimming, so a reply of 21 rows still makes pagination
     * offer a next page.
     */
    private void initializeUiPlayerList(XmlLeagueData leagueData, List<XmlPlayerData> playerResultList,
            final XmlGameScheduleData scheduleData, final String statsType, String filterStatus) {

        if (FilterPlayersActivity.isWatchList(filterStatus)) {
        	Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_WATCH_LIST_RESULT);
        }
        
        final int resultSize = playerResultList.size();
        // The server is asked for 21 rows. The 21st row only proves that a next page exists, so
        // subList drops it from the display.
        if (resultSize > MAX_POSITION_SEARCH_RESULT_COUNT) {
            // display MAX_POSITION_SEARCH_RESULT_COUNT results only 
            // even if there are more results
            playerResultList = playerResultList.subList(0, MAX_POSITION_SEARCH_RESULT_COUNT);
        }
        this.findViewById(R.id.pagination_bar).setVisibility(View.GONE);
        
        // if no players were found, hide the search results view
        final TextView noResultsTv = (TextView) findViewById(R.id.condition_search_no_results);
        // With no rows, the old table view is removed outright. No worker tasks are queued, and
        // the pagination bar stays hidden.
        if (resultSize == 0) {
            FrameLayout searchResultLayout = (FrameLayout) findViewById(R.id.search_results);
            searchResultLayout.removeAllViews();
            noResultsTv.setVisibility(View.VISIBLE);
        } else {
            noResultsTv.setVisibility(View.GONE);
            
         // set the load progress bar view
            final RelativeLayout progressBar = (RelativeLayout)findViewById(R.id.load_progress_bar_layout) ;
            // Spinner display is queued on the worker rather than done directly, so it stays
            // ordered with the build and hide tasks queued below.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_activityExited) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });
            
            // Runs on the worker before the build task, so the key list is empty before the row
            // builder receives it.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    mPlayerList.clear();
                }
            });
            
            // scroll to 1st player
            ((ScrollView) findViewById(R.id.stats_scrollview)).scrollTo(0, 0);
            
            // Points and head-to-head point leagues get the fantasy points columns. Null league
            // data gets none.
            final boolean isPointsLeague = (leagueData != null) && 
                            (leagueData.isPointsLeague() || leagueData.isHeadToHeadPointLeague());

            final LinearLayout rosterLayoutContainer = (LinearLayout) findViewById(R.id.players_with_stats_layout);
            final FrameLayout searchResultLayout = (FrameLayout) findViewById(R.id.search_results);
            
            // The first player's stats of the chosen type supply the header list for the whole
            // table; this is safe because resultSize is above zero in this branch.
            final LinkedList<String[]> playersStats = 
                    (LinkedList<String[]>) playerResultList.get(0).getStats(statsType);
            final List<XmlPlayerData> pResults = playerResultList;
            final boolean showFantasyStats = isPointsLeague;
            // Inflates a fresh players_with_stats view on the worker and fills it while holding
            // the mPlayersItemUiList lock, so updateRosterSchedule cannot walk the map during a
            // rebuild. The new view takes the search_results id so that the next rebuild can find
            // and replace it.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (searchResultLayout != null) {
                        try {                                             
                            // create new search played-rows.
                            // Create and setup view
                            if (rosterLayoutContainer != null) {
                                LayoutInflater inflater = getLayoutInflater();
                                final FrameLayout newSearchResultLayout = 
                                    (FrameLayout)inflater.inflate(R.layout.players_with_stats,
                                            rosterLayoutContainer, false);
                                newSearchResultLayout.setId(R.id.search_results);          
                                synchronized (mPlayersItemUiList) {
                                initFilterSearchResults(newSearchResultLayout, // players_with_stats view
                                        pResults,       // players in search results
                                        mPlayersItemUiList,
                                        playersStats,   // |-> stat headers 
                                        PlayersActivity.this, // BaseActivity        
                                        PlayersActivity.this, // onClick listener
                                        mPlayerList, new PlayerItemOverrideInterface() { // override the onClick                
                                            // Per-row overrides: the position text is hidden, and
                                            // the right label becomes a watchlist toggle. Its tag
                                            // holds the player key and full name, its selected
                                            // state mirrors isOnWatchlist, and its clicks reach
                                            // onClick as right_label.
                                            @Override
                                            public void playerItemLayout(PlayerUiItem playerItem, XmlPlayerData playerData, String position, int offsetInGroup) {                      
                                                // hide position on PlayersActivity
                                                TextView positionView = (TextView)playerItem.getPlayerItem().findViewById(R.id.position);
                                                positionView.setVisibility(View.GONE);
                                                
                                                // show Watchlist button on PlayersActivity
                                                if (playerData != null) {
                                                    String[] playerKeyAndName = 
                                                        new String[] {playerData.getPlayerKey(), playerData.getPlayerFullName()};
                                                    TextView rightLabel = (TextView)playerItem.getPlayerItem().findViewById(R.id.right_label); 
                                                    RelativeLayout.LayoutParams rlp = 
                                                        new RelativeLayout.LayoutParams(
                                                            RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);        
                                                    int marginDiff = (int) Util.convertDipsToPixels(2); 
                                                    rlp.setMargins(marginDiff, 0, marginDiff, 0);
                                                    rightLabel.setLayoutParams(rlp);
                                                    rightLabel.setBackgroundResource(R.drawable.btn_watchlist_selector);
                                                    rightLabel.setTag(playerKeyAndName);
                                                    rightLabel.setSelected(playerData.isOnWatchlist());
                                                    rightLabel.setOnClickListener(PlayersActivity.this);
                                                    rightLabel.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            @Override
                                            public void playerStatsLayout(TableRow playerStats, XmlPlayerData playerData, String position, int offsetInGroup) {
                                            }
                                            @Override
                                            public void playerStatHeaderElemLayout(View statElem,
                                                    TableRow.LayoutParams layoutParams) {
                                                // make the height of stat headers larger, so that it is the same as its left counter part
                                                layoutParams.topMargin =  (int)Util.convertDipsToPixels(40);
                                            }
                                            @Override
                                            public void playerStatHeadersLayout(TableRow playerStats) {
                                            }
                                            @Override
                                            public void playerStatElemLayout(View statElem,
                                                    TableRow.LayoutParams layoutParamsForStatElement) {
                       // put the grid lines for the stat elements                                              
                                                layoutParamsForStatElement.topMargin =  (int)Util.convertDipsToPixels(0);
                                                TextView tv = (TextView)statElem;
                                                tv.setBackgroundColor(PlayersActivity.this.getResources().getColor(R.color.f_grey_82));
                                            }
                                        }, null, statsType, null, showFantasyStats);
                                // resolve the details and update the UI
                                if (scheduleData != null) {                       
                                    // Rows built after a schedule reply get schedule data here. If
                                    // the reply arrives later, updateRosterSchedule applies it to
                                    // the rows on screen instead.
                                    TeamActivity.updateRosterSchedule(scheduleData, 
                                            mPlayersItemUiList, PlayersActivity.this, null);
                                    }
                                }
                                                  
                                // The swap runs on the UI thread. The new view is inserted at the
                                // old view's index so its place in the container does not change.
                                // If no old view is found, nothing is replaced and the pagination
                                // is not updated.
                                runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (!m_activityExited) {
                                           if (rosterLayoutContainer != null) {
                                               // Find the index of the old view, remove it, and place our new view right there                            
                                               FrameLayout layout = 
                                                   (FrameLayout) rosterLayoutContainer.findViewById(R.id.search_results);
                                               
                                               int indexChild = rosterLayoutContainer.indexOfChild(layout);
                                               if (-1 != indexChild) {
                                                   rosterLayoutContainer.removeViewAt(indexChild); // remove
                                                   rosterLayoutContainer.addView(newSearchResultLayout, indexChild); // add new
                                               }
                                               // Update the pagination bar with the correct offsets
                                               showPlayersByPositionPagination(resultSize);
                                            }                                         
                                       }
                                   }
                                 });
                                }
                        } catch ( Throwable e) {
                           // Any failure during building is logged and swallowed, so the worker
                           // thread keeps serving later tasks and the previous table stays on
                           // screen.
                           Logger.error("Exception: " + e);
                           e.printStackTrace();
                        }
                    } else {
                        Logger.error("EXCEPTION -> Unexpected: searchResultLayout is null");
                    }
                }
            });
            
            // set the load progress bar view
            final RelativeLayout progressBar1 = (RelativeLayout) findViewById(R.id.load_progress_bar_layout) ;
            // Queued after the build task, so the hide is posted to the UI thread only after the
            // swap has been posted.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (progressBar1 != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_activityExited) {
                                    progressBar1.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
        }
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            debugMemInfo(); // memory info in non-release builds
        }
    }

    /**
     * show 1-20, 21-40 information etc
     */
    private void showPlayersByPositionPagination(long numResults) {
        Logger.debug("In showPlayersByPositionPagination with numResults: "+numResults);
        
        // The bar shows when a previous page exists or the reply held the extra row. Examples:
        // page 2 with 21 rows shows 41-60 with next enabled; page 2 with 7 rows shows 41-47 with
        // next disabled; page 0 with 15 rows hides the bar.
        if (mCurrentPage > 0 || numResults > MAX_POSITION_SEARCH_RESULT_COUNT) {
            // Create the pagination bar with the correct offsets
            long startCount = mCurrentPage * MAX_POSITION_SEARCH_RESULT_COUNT + 1;
            setPaginationBarPrevButtonEnabled(mCurrentPage > 0);
            long endCount;
            if (numResults > MAX_POSITION_SEARCH_RESULT_COUNT) {
                setPaginationBarNextButtonEnabled(true);
                endCount = startCount + MAX_POSITION_SEARCH_RESULT_COUNT - 1;
            } else {
                setPaginationBarNextButtonEnabled(false);
                endCount = startCount + numResults - 1;
            }
            TextView pageNumbers = (TextView) findViewById(R.id.pagination_label);
            pageNumbers.setText(String.valueOf(startCount) + "-"
                    + String.valueOf(endCount));
            findViewById(R.id.pagination_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pagination_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Scans the league's positions; one batter position is enough to pick All Batters. Otherwise,
     * including when league data is null, it picks All Pitchers.
     */
    private void initializeDefaultFilterPositions(XmlLeagueData leagueData) {
        boolean hasBatters = false;
        if (leagueData != null) {
            List<String> positions = leagueData.getLeaguePositionNames();
            for (String position : positions) {
                if (FantasyPlayerPositionRules.isBatterPosition(position)) {
                    hasBatters = true;
                }
            }                       
        }
        m_displayFilterPositions = hasBatters ? "All Batters" : "All Pitchers" ;
        m_apiFilterPositions = getSearchPositions(m_displayFilterPositions);
    }

    /**
     * Maps the three group labels to the API codes B, P and S_P, and returns any other label
     * unchanged as the API value. The test reads m_displayFilterPositions rather than the
     * argument, so callers store the label in that field first, as setSearchSettings and
     * initializeDefaultFilterPositions do.
     */
    private String getSearchPositions(String positions)  {
        if ("All Batters".equals(m_displayFilterPositions))  {
            positions = "B";
        }
        else if ("All Pitchers".equals(m_displayFilterPositions))  {
            positions = "P";
        }
        else if ("P (Probable)".equals(m_displayFilterPositions))  {
            positions = "S_P";
        }
        return positions;
    }

    /**
     * Builds "full name (team-position)" from raw player fields. A missing field is appended as
     * the text null, because StringBuilder does that with null strings.
     */
    private String  getPlayerInfo(XmlPlayerData playerData)  {
        StringBuilder sb = new StringBuilder(64);
        String playerName = (String) playerData.get("p_full");
        String teamAbbr = (String) playerData.get("t_abbr"); 
        String displayPosition = (String) playerData.get("disp_pos");
        sb.append(playerName).append(" (").append(teamAbbr).append("-").append(displayPosition).append(")");
        return sb.toString();
    }
    
    /**
     * Switches to the result panel and writes the current filters as one upper-case line, for
     * example "ALL AVAILABLE , ALL BATTERS , SEASON BY O-RANK".
     */
    private void initializeAvailablePlayersResultUi() {
        m_currentUIMode = UI_MODE_CONDITION_SEARCH_RESULT;
        m_nameSearchUiList.setVisibility(View.GONE);
        m_findPlayersPanel.setVisibility(View.GONE);
        m_scrollView.setVisibility(View.GONE);
        m_conditionSearchResultPanel.setVisibility(View.VISIBLE);
        m_titleBarActionButton.setVisibility(View.VISIBLE);
        TextView searchConditionTv = (TextView) findViewById(R.id.search_condition);
        setBolTypeface(searchConditionTv);
        searchConditionTv.setText((m_displayFilterPlayers + " , " +
            m_displayFilterPositions+" , "+m_displayFilterStats+" by "+m_displayFilterSortBy).toUpperCase()); // search condition in capital letters
    }
    
    /**
     * Each extra is applied only when it is present, so a filter screen can return just the value
     * it changed and the other settings stay as they were.
     */
    private void setSearchSettings(Intent data) {
        // positions
        String position = data.getStringExtra("positions");
        if (position != null) {
            // A new position always resets sort-by to O-Rank. The sort bundle handled further down
            // is read afterwards, so it can still set a different sort in the same result.
            m_displayFilterPositions = position;
            m_apiFilterPositions = getSearchPositions(position);
            ((TextView) findViewById(R.id.positions_filter_value)).setText(m_displayFilterPositions);
            
            // reset sort by to default
            m_displayFilterSortBy = "O-Rank";
            m_displayFilterSortByShortName = "O-Rank";
            m_apiFilterSortBy = FilterSortbyActivity.sCommonSortFields.get(m_displayFilterSortBy);
            ((TextView) findViewById(R.id.sortby_filter_value)).setText(m_displayFilterSortBy);
        }

        // players
        String players = data.getStringExtra("players");
        if (players != null) {
            m_displayFilterPlayers = players;
            // Looked up by display label; a label missing from the map leaves a null API value.
            m_apiFilterPlayers = FilterPlayersActivity.sPlayerFilters.get(m_displayFilterPlayers);
            ((TextView) findViewById(R.id.players_filter_value)).setText(m_displayFilterPlayers);
        }
        
        // sort by
        Bundle sortby = data.getBundleExtra("sortby");
        if (sortby != null) {
            String sortByFullName = sortby.getString("sort_by");
            String sortByStatId = sortby.getString("sort_by_stat_id");
            String sortByShortName = sortby.getString("sort_by_short");
            // A sort bundle without a full name is ignored. When a stat id and a short name are
            // both present, the sort is by stat. Otherwise the name must be one of the common sort
            // fields, or the sort falls back to O-Rank.
            if (sortByFullName != null) {
                m_displayFilterSortBy = sortByFullName;
                if (sortByStatId != null && sortByShortName != null) {
                    m_apiFilterSortBy = sortByStatId;
                    m_displayFilterSortByShortName = sortByShortName;
                } 
                else if (FilterSortbyActivity.sCommonSortFields.containsKey(m_displayFilterSortBy)){
                    // it is one of the common fields 
                    m_apiFilterSortBy = FilterSortbyActivity.sCommonSortFields.get(m_displayFilterSortBy);
                } else { 
                    // fall back to the default display value
                    m_displayFilterSortBy = "O-Rank";
                    m_displayFilterSortByShortName = "O-Rank";
                    m_apiFilterSortBy = FilterSortbyActivity.sCommonSortFields.get(m_displayFilterSortBy);
                }
                ((TextView) findViewById(R.id.sortby_filter_value)).setText(m_displayFilterSortBy);
            }
        }

        // stats
        String stats = data.getStringExtra("stats");
        if (stats != null) {
            m_displayFilterStats = stats;
            m_apiFilterStats = FilterStatsActivity.sStatsFilters.get(m_displayFilterStats);
            ((TextView) findViewById(R.id.stats_filter_value)).setText(m_displayFilterStats);
        }
    }

    /**
     * Marks the prefix as in flight before sending, so the next keystroke does not send it again.
     * The prefix travels as ticket parameter 0 so that the reply and error paths can find it.
     */
    private void executeTicketSearchPlayerByName(String nameToSearch) {
        m_liveNameSearchSet.add(nameToSearch.toUpperCase());

        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);

        Ticket ticket = new Ticket("TICKET_ID_SEARCH_PLAYERS_BY_NAME",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_NAME), null,
                new Object[] { nameToSearch });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_NAME));

        // The manager is given the ticket, league key and prefix; executeTicket then runs the
        // ticket, and the reply arrives in onTicketReturn under TICKET_ID_SEARCH_PLAYERS_BY_NAME.
        FantasyBaseballManager.getInstance(getApplicationContext()).getSearchPlayersDataByName(ticket,  p_leagueKey, nameToSearch);

        executeTicket(ticket);
    }
    
    /**
     * search players by position. i.e. filter SVC call --> get players
     */
    private void executeTicketSearchPlayersByPosition(int newPage) {
        
        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_PLAYERS_SEARCH_SUBMIT);
        // The ticket parameters hold the page followed by the display labels. onTicketReturn reads
        // index 0 as the new current page and index 4, the players filter label, for watch-list
        // tracking.
        Ticket ticket = new Ticket("TICKET_ID_SEARCH_PLAYERS_BY_POSITION",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_POSITION), null,
                new Object[] {newPage,m_displayFilterStats,m_displayFilterSortBy,
                    m_displayFilterPositions,m_displayFilterPlayers});
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_POSITION));

        // Requests 21 rows starting at page times 20; for example, page 3 starts at offset 60. The
        // extra row tells showPlayersByPositionPagination whether a next page exists.
        FantasyBaseballManager.getInstance(getApplicationContext()).
            getSearchPlayersDataByPosition(ticket, p_leagueKey, m_apiFilterPositions, 
                                            m_apiFilterStats, m_apiFilterSortBy, m_apiFilterPlayers, 
                                            m_currentDate, MAX_POSITION_SEARCH_RESULT_COUNT+1, // client's side handling of pagination 
                                            newPage * MAX_POSITION_SEARCH_RESULT_COUNT);
        
        executeTicket(ticket);
        // Every position search also requests the game schedule, so that rows can be updated with
        // schedule data when it arrives.
        executeTicketGetGameScheduleData();
    }
    /**
     * Uses the league's edit key as the schedule date, so m_leagueData must be non-null when a
     * search runs.
     */
    private void executeTicketGetGameScheduleData() {
        
        // the game schedule is requested for the league's day, taken from its edit key
        String gameDate = m_leagueData.getEditKey();
        Ticket ticket = new Ticket("TICKET_ID_GAME_SCHEDULE_DATA",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA), null,
                new Object[] { gameDate });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA));
        FantasyBaseballManager.getInstance(getApplicationContext()).getGameScheduleData(ticket, gameDate);
        executeTicket(ticket);
    }
    
    /**
     * The ticket parameters carry the view, the key, the name and an add marker. The marker is
     * "yes" for add and null for remove, and onTicketReturn turns it back into a boolean.
     */
    private void executeTicketAddOrRemoveWatchlistPlayer(View selectedView,
            String playerKey, String playerName, boolean isAdd) {
        Ticket ticket = new Ticket("TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER",
                    new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER), null,
                    new Object[] {selectedView, playerKey, playerName, (isAdd ? "yes" : null) });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER));
        FantasyBaseballManager.getInstance(getApplicationContext()).addOrRemoveWatchlistPlayer(ticket, p_defaultMyTeamKey, playerKey, isAdd);
        executeTicket(ticket);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode="+requestCode+", resultCode="+resultCode);
        // Results other than RESULT_OK are ignored, so backing out of a filter screen keeps the
        // old settings.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // The combined filter screen applies all returned settings and starts a fresh search
            // at page 0.
            case REQUEST_CODE_SEARCH_FILTER_ACTIVITY:
                setSearchSettings(data);
                executeTicketSearchPlayersByPosition(0);
                break;

            case REQUEST_CODE_STATS_FILTER_ACTIVITY:
            case REQUEST_CODE_SORTBY_FILTER_ACTIVITY:
            case REQUEST_CODE_POSITIONS_FILTER_ACTIVITY:
            case REQUEST_CODE_PLAYERS_FILTER_ACTIVITY:
                setSearchSettings(data);
                break;
             case REQUEST_CODE_PLAYER_DETAILS_ACTIVITY:
                    // The details screen reports a watchlist change by player key and an edit
                    // type, where only "add" counts as added. The matching row's toggle is updated
                    // in place without a new request, and keys missing from the current table are
                    // ignored.
                    String editedPlayerKey = data.getStringExtra("wl_edited_key");
                    String watchlistEditType = data.getStringExtra("wl_edittype_key");
                    if (editedPlayerKey != null && watchlistEditType != null) {
                        boolean isAdd = false;
                        if (watchlistEditType.equals("add")) {
                            isAdd = true;
                        }
                        PlayerUiItem editedPlayerUi = mPlayersItemUiList.get(editedPlayerKey);
                        if (editedPlayerUi != null) {
                            TextView rightLabel = (TextView) editedPlayerUi.getPlayerItem().findViewById(R.id.right_label);
                            rightLabel.setSelected(isAdd);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles every ticket reply. The live request count is decreased first. An error shows a
     * message, may trigger relogin and frees an in-flight name prefix. A success is dispatched by
     * ticket ID. UI work is posted with runOnUiThread and skipped once m_activityExited is set.
     */
    @Override
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, String msg) {
        Logger.debug("In PlayersActivity.onTicketReturn, errorCode = " + errorCode +
                        ", msg=" + msg);
        decreaseNumLiveRequests(ticket.toString());
        if (errorCode != 0) {
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!m_activityExited) {
                            // The loading header stays visible while getNumLiveRequests reports
                            // other requests still live.
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            checkRelogin(errorCode);
                            // Freeing the prefix lets the same three letters be sent again on the
                            // next keystroke.
                            if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_NAME) {
                                String nameToSearch = (String) ticket.getTicketParams()[0];                        
                                m_liveNameSearchSet.remove(nameToSearch.toUpperCase());
                            }
                        }
                    }
                });
            }
        } else {
            switch (ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_POSITION:
                Object[] result = (Object[]) ticket.getProcessorData().getData();
                // A valid reply is a two-element array of league data and the player list.
                // Anything else is logged, and nothing is drawn.
                if (result != null && result.length == 2) {
                    XmlLeagueData leagueData = (XmlLeagueData) result[0];
                    if (leagueData != null) {
                        m_leagueData = leagueData;
                        m_currentWeek = leagueData.getCurrentWeek();
                    }
                    // The page comes from the request rather than the reply, so the pagination
                    // labels match the page that was asked for.
                    mCurrentPage = (Integer) ticket.getTicketParams()[0];
                    
                    // Players filter label, used only to decide whether to record a watch-list
                    // page view.
                    final String filterStatus = ((ticket.getTicketParams().length >= 5) ? (String) ticket.getTicketParams()[4] : "");
                    final List<XmlPlayerData> playerResultList = (List<XmlPlayerData>) result[1];
                    if (playerResultList != null && !m_activityExited) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_activityExited) {
                                    // Maps the stats filter label to the stats key read from each
                                    // player. Season, and any label not listed, use s_stats.
                                    String statsType = "s_stats";
                                    if ("Last 7 Days".equals(m_displayFilterStats)) {
                                        statsType = "lw_stats";
                                    }
                                    else if ("Last 14 Days".equals(m_displayFilterStats)) {
                                        statsType = "l2w_stats";
                                    }
                                    else if ("Last 30 Days".equals(m_displayFilterStats)) {
                                        statsType = "lm_stats";
                                    }
                                    else if ("Today".equals(m_displayFilterStats)) {
                                        statsType = "d_stats";
                                    }                                       
                                    initializeUiPlayerList(m_leagueData, playerResultList, m_gameScheduleData, statsType, filterStatus);
                                    // Called after the table tasks are queued. The panel switches
                                    // at once, while the new table appears when the worker
                                    // finishes.
                                    initializeAvailablePlayersResultUi();
                                }
                            }
                        });
                    }
                } else if (result == null) {
                    Logger.error("Search of players returned null");
                } else {
                    Logger.error("Parsing player search results failed");                        
                }
                break;
                
            case FantasyUiConsts.TICKET_ID_SEARCH_PLAYERS_BY_NAME:
                final Object[] searchResult = (Object[]) ticket.getProcessorData().getData();
                final String nameToSearch = (String) ticket.getTicketParams()[0];
                if (!m_activityExited ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!m_activityExited) {
                                // The box is read when the reply arrives, because the user may
                                // have kept typing or cleared it since the request.
                                String currentNameToSearch = m_searchEdit.getText().toString();
                                currentNameToSearch = currentNameToSearch.trim();
                                if (searchResult != null && searchResult.length == 2) {
                                    XmlLeagueData ld = (XmlLeagueData) searchResult[0];
                                    if (ld != null) {
                                        m_leagueData = ld;
                                        m_currentWeek = ld.getCurrentWeek();
                                    }
                                    List<XmlPlayerData> playerResultList = (List<XmlPlayerData>) searchResult[1];
                                    // Replaces the cache with the new prefix's players; for
                                    // example, a reply for "Pau" sets m_nameForResult to "PAU".
                                    m_nameForResult = nameToSearch.toUpperCase();
                                    m_liveNameSearchSet.remove(nameToSearch.toUpperCase());
                                    m_nameSearchResultList.clear();
                                    m_nameSearchResultList.addAll(playerResultList);
                                }
                                
                                // only show the results if they still match the current input
                                if (currentNameToSearch.length() >= 3 && 
                                        currentNameToSearch.toUpperCase().startsWith(m_nameForResult)) {
                                    // Example: a reply for "PAU" while the box holds "Paul K" is
                                    // shown, filtered by the full text. If the box now holds
                                    // "Jos", nothing is drawn here, because that prefix has its
                                    // own request.
                                    List<XmlPlayerData> matchedPlayerList = findMatchedPlayers(m_nameSearchResultList, currentNameToSearch);
                                    if (!matchedPlayerList.isEmpty()) {
                                        showPlayersByResult(matchedPlayerList);
                                    } else {
                                        setUiNoResult();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA: 
                // A schedule reply is stamped with its date and fetch time, then stored and
                // applied to any rows already on screen.
                final XmlGameScheduleData gameScheduleData = (XmlGameScheduleData)ticket.getProcessorData().getData();
                String gameDate = (String)ticket.getTicketParams()[0];
                if (gameScheduleData != null) {
                    gameScheduleData.put("schedule_date", gameDate);
                    gameScheduleData.setLastupdated(System.currentTimeMillis());
                    if (!m_activityExited) {
                        runOnUiThread(new Runnable() {                        
                            @Override
                            public void run() {
                                if (!m_activityExited) {
                                    m_gameScheduleData = gameScheduleData;
                                    updateRosterSchedule(gameScheduleData);
                                }  
                            }                     
                        });
                    }
                }
                break;
            case FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER:
                // The parameters come back in the order executeTicketAddOrRemoveWatchlistPlayer
                // stored them; a non-null fourth entry means add.
                final View watchlistButton = (View)ticket.getTicketParams()[0];
                final String affectedPlayerKey = (String)ticket.getTicketParams()[1];
                final String playerName = (String)ticket.getTicketParams()[2];
                final boolean isAdd = ((String)ticket.getTicketParams()[3] != null) ? true : false;
                MemoryStore memoryStore = MemoryStore.getInstance();
                // Updates the shared MemoryStore's watchlist state for this player in this league.
                if (memoryStore != null) {
                    memoryStore.resetPlayerWatchlistStatus(affectedPlayerKey, p_leagueKey, isAdd);
                }
                final StringBuilder message = new StringBuilder();
                final StringBuilder title = new StringBuilder();
                title.append("Watchlist Edit Successful");
                // A null name gives, for example, "This player was successfully removed from watch
                // list."
                if (playerName == null) {
                    message.append("This player");
                } else {
                    message.append(playerName);
                }
                message.append(" was successfully");
                if (isAdd) {
                    message.append(" added to");
                } else  {
                    message.append(" removed from");
                }
                message.append(" watch list.");
                if (!m_activityExited) {
                    final boolean selected = isAdd;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!m_activityExited) {
                                // Any error while setting the toggle is logged, and the toast is
                                // shown regardless.
                                try {
                                    watchlistButton.setSelected(selected);
                                } catch(Throwable it) {
                                    Logger.error(it);
                                }
                                Toast.makeText(PlayersActivity.this, message.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            }
            // After any successful reply, the loading header is hidden once no requests remain
            // live.
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getNumLiveRequests() == 0 && !m_activityExited) {
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Routes every click on the screen by view ID. Navigation tabs start sibling screens reordered
     * to the front; filter buttons open pickers that return a result; search and pagination run
     * position searches; row, name and watchlist views act on the player stored in their tag.
     */
    @Override
    public void onClick(View v) {
        // Refreshed on each click, so the date passed to other screens and searches is always
        // current.
        m_currentDate = UiUtils.getDateString(System.currentTimeMillis());
        switch (v.getId()) {
            case R.id.league_button:
                // refresh UI here if different from before
                selectNavigationButton(R.id.league_button);
                // League and matchups read their startup values from static hand-offs, which must
                // be set before the screen starts, in the same way as this activity's s_passedIn.
                LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(p_leagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent intent = new Intent(this, LeagueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.my_team_button:
                selectNavigationButton(R.id.my_team_button);
                intent = new Intent(this, TeamActivity.class);
                TeamActivity.passInIntentExtras(intent, p_leagueKey, p_defaultMyTeamKey, m_currentDate, true, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);                        
                startActivity(intent);
                break;
            case R.id.matchups_button:
                selectNavigationButton(R.id.matchups_button);
                MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams(p_leagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                intent = new Intent(this, MatchupsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.message_board_button:
                    selectNavigationButton(R.id.message_board_button);
                    intent = new Intent(this, MessageBoardActivity.class);
                    MessageBoardActivity.setIntentExtras(intent, p_leagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;                
           case R.id.left_button:
               gotoHomePage();
               
               break;    
            case R.id.right_button:
                // The right button is CANCEL in name search mode and FILTER in any other mode.
                if (m_currentUIMode == UI_MODE_NAME_SEARCH) {
                    switchOffNameSearchMode(); // cancel
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_searchEdit.getWindowToken(), 0);                                  
                } else {
                    SearchFilterActivity.s_passedInLeagueKey = p_leagueKey;
                    SearchFilterActivity.s_passedInFilterStats = m_displayFilterStats;
                    SearchFilterActivity.s_passedInFilterPositions = m_displayFilterPositions;
                    SearchFilterActivity.s_passedInFilterPlayers = m_displayFilterPlayers;
                    SearchFilterActivity.s_passedInFilterSortby = new Bundle();
                    SearchFilterActivity.s_passedInFilterSortby.putString("sort_by", m_displayFilterSortBy);
                    // Stat-based sorts also pass their short name and stat id. The three common
                    // sorts are sent by name only, which matches how setSearchSettings reads the
                    // bundle back.
                    if (!"Actual Rank".equals(m_displayFilterSortBy) &&
                        !"O-Rank".equals(m_displayFilterSortBy) &&
                        !"Percent Owned".equals(m_displayFilterSortBy)) {
                        SearchFilterActivity.s_passedInFilterSortby.putString("sort_by_short", m_displayFilterSortByShortName);
                        SearchFilterActivity.s_passedInFilterSortby.putString("sort_by_stat_id", m_apiFilterSortBy);
                    }                
                    intent = new Intent(this, SearchFilterActivity.class);               
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH_FILTER_ACTIVITY);
                }
                break;
            case R.id.stats_selection_button:
                FilterStatsActivity.s_passedInFilter = m_displayFilterStats;
                intent = new Intent(this, FilterStatsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_STATS_FILTER_ACTIVITY);
                break;
            case R.id.positions_selection_button:
                FilterPositionsActivity.s_passedInLeagueKey = p_leagueKey;
                FilterPositionsActivity.s_passedInSelectedPosition = m_displayFilterPositions;
                intent = new Intent(this, FilterPositionsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_POSITIONS_FILTER_ACTIVITY);
                break;
            case R.id.filter_players_selection_button:
                FilterPlayersActivity.s_passedInFilterPlayers = m_displayFilterPlayers;
                intent = new Intent(this, FilterPlayersActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PLAYERS_FILTER_ACTIVITY);
                break;               
            case R.id.sortby_selection_button:
                FilterSortbyActivity.s_passedInLeagueKey = p_leagueKey;
                FilterSortbyActivity.s_passedInStat = m_displayFilterStats;
                FilterSortbyActivity.s_passedInPosition = m_displayFilterPositions;
                FilterSortbyActivity.s_passedInCurrentSortby = m_displayFilterSortBy;
                intent = new Intent(this, FilterSortbyActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SORTBY_FILTER_ACTIVITY);
                break;
            case R.id.search_button:
                executeTicketSearchPlayersByPosition(0);              
                break;
            case R.id.cancel_search_button:
                chooseInitialEditBox();
                m_searchEdit.setText("");
                break;
            case R.id.page_next:
                // Each page is a new server request at page times 20. The previous button is only
                // enabled when the page is above 0.
                executeTicketSearchPlayersByPosition(mCurrentPage + 1);
                break;
            case R.id.page_prev:
                executeTicketSearchPlayersByPosition(mCurrentPage - 1);
                break;
            case R.id.name_item:
                String playerKey = (String) v.getTag();
                startPlayerDetailsActivity(playerKey, null);
                break;
            // A row background opens details with the current table's key list, so the details
            // screen can move between these players.
            case R.id.player_item_bg:     
                TeamActivity.ClickPlayerItem clickElem = 
                    (TeamActivity.ClickPlayerItem)v.getTag();
                startPlayerDetailsActivity(clickElem.getSelPlayerKey(), mPlayerList);
                break;
            // Stat rows and header rows forward the click to the row background, so every part of
            // a row opens the same details screen.
            case R.id.player_item_srow:            
            case R.id.player_item_hrow:
                TeamActivity.ClickPlayerItem clickElem1 = 
                    (TeamActivity.ClickPlayerItem)v.getTag();
                PlayerUiItem uiItem = clickElem1.getSelPlayerUi();
                if (uiItem != null) {
                    // dispatch to bgLayout
                    uiItem.getBgLayout().performClick();
                }
                break;
            case R.id.right_label: // watch list button is on right top of player pic
                m_loadingHeader.setVisibility(View.VISIBLE);
                m_progressBar.setVisibility(View.VISIBLE);                
                String[] playerInfo = (String[]) v.getTag();
                // A selected toggle means the player is already on the list, so the click removes
                // the player; otherwise it adds the player. The spinner stays until the reply
                // arrives.
                if (v.isSelected()) {
                    Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_WATCH_LIST_REMOVE);
                    executeTicketAddOrRemoveWatchlistPlayer(v, playerInfo[0], playerInfo[1], false);
                } else {
                    Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_WATCH_LIST_ADD);
                    executeTicketAddOrRemoveWatchlistPlayer(v, playerInfo[0], playerInfo[1], true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens player details for one key. The key list is the current table's when launched from a
     * result row and null when launched from the name list. The outcome returns to
     * onActivityResult under REQUEST_CODE_PLAYER_DETAILS_ACTIVITY.
     */
    private void startPlayerDetailsActivity(String selPlayerKey, List<String> playerKeyList) {
        PlayerDetailsActivity.s_passedIn = new PlayerDetailsActivity.PassedInParams(
                p_leagueKey, null, selPlayerKey, m_currentDate, 
                m_currentDate, false, playerKeyList, 
                3, p_defaultMyTeamKey);
        Intent intent = new Intent(this, PlayerDetailsActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PLAYER_DETAILS_ACTIVITY);
    }
    
    /**
     * a single non-clickable hint item in nameSearchList
     */
    private void showSingleItemInNameSearchList() {
        // Shows a single non-clickable hint row and counts as filling the list, so onTouch does
        // not redraw it.
        Logger.debug("In showSingleItemInNameSearchList");
        m_isNameSearchListFilled = true;
        m_nameSearchUiList.removeAllViews();
        LinearLayout container = (LinearLayout) getLayoutInflater().
            inflate(R.layout.name_item, null);
        TextView nameTv = (TextView) container.findViewById(R.id.player_info);
        setMedTypeface(nameTv);
        nameTv.setText("Type at least 3 chars to search");
        container.setClickable(false);
        m_nameSearchUiList.addView(container);
    }

    /**
     * called from the edit box's text watcher and touch listener
     */
    private void switchToNameSearchMode() {
        // Acts only on entry into name search. It stores the mode being left so that
        // switchOffNameSearchMode can restore that panel.
        if (m_currentUIMode != UI_MODE_NAME_SEARCH) {
            m_nameSearchUiList.setVisibility(View.VISIBLE);
            m_findPlayersPanel.setVisibility(View.GONE);
            m_scrollView.setVisibility(View.VISIBLE);             
            m_conditionSearchResultPanel.setVisibility(View.GONE);
            setTitleBarActionToCancel();

            m_previousUIMode = m_currentUIMode;
            m_currentUIMode = UI_MODE_NAME_SEARCH;
        }
    }
    
    /** 
     * go back to the previous UI
     */
    public void switchOffNameSearchMode() {
        // Restores the panels of the previous mode. The FILTER button is hidden again over the
        // filter panel and stays visible over results.
        if (m_currentUIMode == UI_MODE_NAME_SEARCH) {
            m_nameSearchUiList.setVisibility(View.GONE);
            setTitleBarActionToFilter();
            if (m_previousUIMode == UI_MODE_FIND_AVAILABLE) {
                m_findPlayersPanel.setVisibility(View.VISIBLE);
                m_scrollView.setVisibility(View.VISIBLE);
                m_conditionSearchResultPanel.setVisibility(View.GONE);
                m_titleBarActionButton.setVisibility(View.GONE);
            } else if (m_previousUIMode == UI_MODE_CONDITION_SEARCH_RESULT) {
                m_findPlayersPanel.setVisibility(View.GONE);
                m_scrollView.setVisibility(View.GONE);
                m_conditionSearchResultPanel.setVisibility(View.VISIBLE);
            }
            m_currentUIMode = m_previousUIMode;  
        }
    }
    
    public int getUiMode() {
        return m_currentUIMode;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text change, including clearing the box, enters name search mode.
        switchToNameSearchMode();
        String nameInputted = m_searchEdit.getText().toString(); // e.g. "Pau 1231 ddd"
        nameInputted = nameInputted.trim();
        if (nameInputted.length() > 0) {
            chooseCancellableEditBox();
        } else { 
            chooseInitialEditBox();
        }
        // Fewer than three trimmed characters only show the hint; no request is sent.
        if (nameInputted.length() < 3) {
            showSingleItemInNameSearchList();
        } else {
            // Only the first three characters go to the server, and longer input is filtered
            // locally. Example: typing "Jos" sends "Jos"; "Jose" reuses the "JOS" result; "Jom"
            // sends a new request. While an uncached prefix is in flight, neither branch runs, and
            // the reply fills the list.
            String nameSearchStr = nameInputted.substring(0, 3).toUpperCase();
            if (!nameSearchStr.equals(m_nameForResult) && !m_liveNameSearchSet.contains(nameSearchStr)) { 
                executeTicketSearchPlayerByName(nameInputted.substring(0, 3));
            } else if (nameSearchStr.equals(m_nameForResult)) { // no network call but in-mem call instead
                List<XmlPlayerData> matchedPlayers = findMatchedPlayers(m_nameSearchResultList, nameInputted);
                if (matchedPlayers.isEmpty()) {
                    setUiNoResult();
                } else { // cache hit
                    showPlayersByResult(matchedPlayers);
                }
            }
        }
    }
    
    /**
     * Unused TextWatcher callbacks; all handling is in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows and enables the clear button once the box holds text; chooseInitialEditBox reverses
     * both.
     */
    private  void chooseCancellableEditBox() {
        m_searchCancelButton.setEnabled(true);
        m_searchCancelButton.setVisibility(View.VISIBLE);
    }
    
    private void chooseInitialEditBox() {
        m_searchCancelButton.setEnabled(false);
        m_searchCancelButton.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press on the name box counts. The list is redrawn only if nothing has filled it
        // yet, and cached results are reused when the text still starts with the cached prefix.
        if ((v.getId() == R.id.name_search_edit) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            switchToNameSearchMode();
           if (!m_isNameSearchListFilled) {
                String currentNameToSearch = m_searchEdit.getText().toString();
                currentNameToSearch = currentNameToSearch.trim();
                
                if (currentNameToSearch.length() < 3) {
                    showSingleItemInNameSearchList();                                   
                } else if (currentNameToSearch.length() >= 3 && 
                        currentNameToSearch.toUpperCase().startsWith(m_nameForResult)) {
                    List<XmlPlayerData> matchedPlayerList = findMatchedPlayers(m_nameSearchResultList, currentNameToSearch);
                    if (!matchedPlayerList.isEmpty()) {
                        showPlayersByResult(matchedPlayerList);
                    } else {
                        setUiNoResult();
                    }
                } 
            }
        }
        // Returns false so the EditText still receives the touch for focus and cursor placement.
        return false;
    }  
    
    @Override
    protected void onResume()  {
        super.onResume();
        // Runs again on resume to reselect the players tab, because a tab click selects another
        // tab's button before leaving this screen.
        setNavigationBarActions();
    }

    @Override
    protected String getActivityTag() {
        return "PlayersActivity";
    }
    
    /**
     * No refresh is done here; data comes from explicit searches only.
     */
    @Override
    protected void refreshFromApiData() {
    }
    /**
     * Finishes through the default back handling and then navigates to the home page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoHomePage();
    }

    @Override
    public String getChosenDate() {
        return m_currentDate;
    }

    /**
     * Applies a late schedule reply to the rows on screen. The lock keeps it from overlapping a
     * table rebuild on the worker, and an empty map means there is nothing to update.
     */
    private void updateRosterSchedule(XmlGameScheduleData scheduleData) {
        synchronized (mPlayersItemUiList) {
            if (!mPlayersItemUiList.isEmpty()) {
                TeamActivity.updateRosterSchedule(scheduleData, mPlayersItemUiList, PlayersActivity.this, null);
            }
        }
    }
    
    /**
     * Clears the given container and rebuilds it, adding a row for each player through
     * TeamActivity.addPlayerItem2Ui, with extra columns chosen by league scoring and sort field.
     * The row map passed in is cleared here, so callers hold its lock. The container is hidden
     * when no rows result.
     */
    public void initFilterSearchResults(FrameLayout container, List<XmlPlayerData> pList, 
            LinkedHashMap<String, PlayerUiItem> playerItemList, 
            List<String[]> eligibleStats, BaseActivity activity, 
            View.OnClickListener listener, List<String> playerKeyList,
            PlayerItemOverrideInterface playerItemOverride, HashMap<String, Integer> positionCount, String statType, String teamKey, boolean showFantasyStats) {
        int offsetInPositionGroup = 0;
        
        // names column, stats table and row backgrounds
        LinearLayout pNameLayout = (LinearLayout)container.findViewById(R.id.players_with_stats_names);
        LinearLayout statContainer = (LinearLayout)container.findViewById(R.id.stats_item);
        LinearLayout bgContainer = (LinearLayout)container.findViewById(R.id.stats_item_bg);
        TableLayout pStatLayout = (TableLayout)statContainer.findViewById(R.id.players_with_stats_table);
    
        pNameLayout.removeAllViews();
        pStatLayout.removeAllViews();
        bgContainer.removeAllViews();
        playerItemList.clear();
        
        LinearLayout statsContainerLayout = 
            (LinearLayout)container.findViewById(R.id.stats_item_layout);
        // Fixed padding in dips, converted to pixels, around the stats area.
        statsContainerLayout.setPadding((int) Util.convertDipsToPixels(4), 
                (int) Util.convertDipsToPixels(18), (int) Util.convertDipsToPixels(4), 0);
        
        // extra fantasy stat columns
        List<Stat> fantasyStatHeaders = null;
        // Points leagues get the generated fantasy stat columns. Otherwise a list is created only
        // for the three rank-style sorts and stays null for stat sorts, so no extra column
        // appears. In both cases the chosen rank column is then appended.
        if (showFantasyStats) {
            fantasyStatHeaders = TeamActivity.genFantasyStats();           
        } else if ("O-Rank".equals(m_displayFilterSortBy)
                || "Actual Rank".equals(m_displayFilterSortBy)
                || "Percent Owned".equals(m_displayFilterSortBy)) {
            fantasyStatHeaders = new ArrayList<Stat>();
        }
        if ("O-Rank".equals(m_displayFilterSortBy)) {
            fantasyStatHeaders.add(new Stat(100,
                    "O-Rank", "O-Rank",
                    "O-Rank", "")); // add the column
        } else if ("Actual Rank".equals(m_displayFilterSortBy)) {
            fantasyStatHeaders.add(new Stat(101,
                    "Rank", "Rank",
                    "Rank", "")); // add the column
        } else if ("Percent Owned".equals(m_displayFilterSortBy)) {
            fantasyStatHeaders.add(new Stat(110,
                    "%Owned", "%Owned",
                    "%Owned", "")); // add the column
        } 
        
        // sheet headers 
        LinkedHashMap<String, List<Stat>> statHeaders = 
            FantasyPlayerStatsRules.getCategorizedStats(eligibleStats);
    
        TextView lTitle = (TextView) container.findViewById(R.id.players_with_stats_title);
        // INVISIBLE rather than GONE, so the title's space in the layout is kept.
        lTitle.setVisibility(View.INVISIBLE);
        
        TeamActivity.PlayerItemOnTouchListener touchListener = 
            new TeamActivity.PlayerItemOnTouchListener();
        
        // add player rows
        if (!Util.isEmpty(pList)) {
            for (XmlPlayerData playerData : pList) {   
                List<Stat> fantasyStats = null;
                // Each player's values follow the same rules as the headers above, so every row
                // has as many extra cells as there are extra header columns.
                if (showFantasyStats) {
                    fantasyStats = TeamActivity.genFantasyStats(playerData, statType, activity);
                } else if ("O-Rank".equals(m_displayFilterSortBy)
                        || "Actual Rank".equals(m_displayFilterSortBy)
                        || "Percent Owned".equals(m_displayFilterSortBy)) {
                    fantasyStats = new ArrayList<Stat>();
                }
                if ("O-Rank".equals(m_displayFilterSortBy)) {
                    fantasyStats.add(new Stat(100,
                            "O-Rank", "O-Rank",
                            "O-Rank", "", UiUtils.displayStat(playerData.getProjectedRank(), this))); // add the column
                } else if ("Actual Rank".equals(m_displayFilterSortBy)) {
                    fantasyStats.add(new Stat(101,
                            "Rank", "Rank",
                            "Rank", "", UiUtils.displayStat(playerData.getActualRank(), this))); // add the column
                } else if ("Percent Owned".equals(m_displayFilterSortBy)) {
                    fantasyStats.add(new Stat(110,
                            "%Owned", "%Owned",
                            "%Owned", "", UiUtils.displayStat(playerData.getPercentOwned(), this))); // add the column
                } 
                
                TeamActivity.addPlayerItem2Ui(pNameLayout, pStatLayout, bgContainer, playerData, 
                                statType,
                                playerItemList, fantasyStatHeaders, 
                                fantasyStats, statHeaders, activity, 
                                listener, touchListener, playerKeyList, playerItemOverride,
                                offsetInPositionGroup, teamKey, true);
                // Running row index, passed to the builder and to the override callbacks as
                // offsetInGroup.
                offsetInPositionGroup++;
            }                
        }
    
        // show/hide the container depending on if players were found
        if (pNameLayout.getChildCount() > 0) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }       
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker from accepting new tasks. Tasks already queued still run, and their UI
        // posts check m_activityExited.
        m_executorService.shutdown(); 
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // release the static startup parameters
        s_passedIn = null;
    }    
}
