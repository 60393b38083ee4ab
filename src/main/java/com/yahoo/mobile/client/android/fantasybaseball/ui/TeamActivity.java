/*
 * Shows one fantasy team's roster for a chosen date: a header with logo, name and standing, a bar
 * of 29 dates centred on today, batting and pitching team totals, and per-position batter and
 * pitcher rows with their stats. onCreate draws any cached data from MemoryStore first.
 * refreshFromApiData then issues tickets for team data, the game schedule and, for the user's own
 * team, transactions; onTicketReturn receives each reply, counts down live requests and redraws on
 * the UI thread. initializeUi builds each roster section off screen on a single worker thread and
 * swaps it into the container by view id. The two player-item maps keyed by player key are shared
 * with schedule updates under their own locks, and one onClick routes taps by view id to player
 * details, date changes, lineup editing, transactions, roster alerts and bottom navigation.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.ImageManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerPositionRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.FantasyRosterRules;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own ticket listener and click listener: each ticket it issues names this activity in
 * its TicketListenerData, and the player rows, date cells, title-bar buttons and navigation tabs
 * it sets up point their click listener here, so onClick tells them apart only by view id.
 */
public class TeamActivity extends BaseActivity implements ITicketListener, View.OnClickListener {
    
    /**
     * Extra keys written by passInIntentExtras and read back by readIntentExtras; both sides use
     * the same constants, so a key renamed on one side would make the screen start with null keys
     * and false flags.
     */
    private static final String INTENT_LEAGUE_KEY = "LEAGUE_KEY";
    private static final String INTENT_TEAM_KEY = "TEAM_KEY";
    private static final String INTENT_DATE = "DATE";
    private static final String INTENT_IS_MY_CHOSEN_TEAM = "IS_MY_CHOSEN_TEAM";
    public static final String INTENT_DEFAULT_MY_TEAM_KEY = "INTENT_DEFAULT_MY_TEAM_KEY";
    public static final String INTENT_IS_HEAD_TO_HEAD_LEAGUE = "INTENT_IS_HEAD_TO_HEAD_LEAGUE";
    /**
     * Width in dp of one date cell; initializeNavigationDates uses it both to size each cell and
     * to compute the scroll offset that centres today, so changing it keeps the two in step.
     */
    public static final int DATE_ITEM_WIDTH = 36;
    /**
     * Height in dp of one player row; the name item and its background block in the parallel
     * column both use it, which keeps the name column and the background column aligned row for
     * row.
     */
    public static final int PLAYER_ITEM_HEIGHT = 78;
    /**
     * Top margin in dp that the roster sections give each stat header cell, pushing the header and
     * stat rows down within the space of a player row.
     */
    public static final int PLAYER_ITEM_LABEL_HEIGHT = 40;
    /**
     * Stat cell text size in sp, followed by the heights in dp of stat value cells and of stat
     * header cells.
     */
    public static final int STAT_FONT_SIZE = 11;
    public static final int PLAYER_STAT_HEIGHT = 20;
    public static final int PLAYER_STAT_HEADER_HEIGHT = 12;
    
    /**
     * Helper method for constructing an intent for TeamActivity.
     * 
     * @param intent
     * @param leagueKey
     * @param teamKey
     * @param dateTime
     * @param isMyChosenTeam
     */
    public static void passInIntentExtras(
            Intent intent, String leagueKey, String teamKey, String dateTime, boolean isMyChosenTeam,
            String defaultMyTeamKey, boolean isHeadToHeadLeaugue) {
        // Each value goes in as an extra under the key readIntentExtras reads, so a caller
        // supplies all seven arguments; the last two go under the public keys.
        intent.putExtra(INTENT_LEAGUE_KEY, leagueKey);
        intent.putExtra(INTENT_TEAM_KEY, teamKey);
        intent.putExtra(INTENT_DATE, dateTime);
        intent.putExtra(INTENT_IS_MY_CHOSEN_TEAM, isMyChosenTeam);
        intent.putExtra(INTENT_DEFAULT_MY_TEAM_KEY, defaultMyTeamKey);
        intent.putExtra(INTENT_IS_HEAD_TO_HEAD_LEAGUE, isHeadToHeadLeaugue);
    }
    
    /**
     *  Passed in parameters from a calling activity.
     */
    private String m_passedInLeagueKey;
    /**
     * The team being shown, which can differ from p_defaultMyTeamKey, the user's own team that the
     * my-team navigation tab reopens.
     */
    private String m_passedInTeamKey;
    private String m_passsedInDate;
    /**
     * True when the team shown is the user's own; it enables the edit-lineup and transaction
     * buttons, the roster-alert icon, transaction loading and the my-team tab selection.
     */
    private boolean m_passedInIsMyChosenTeam;
    private String p_defaultMyTeamKey;
    /**
     * When false the matchups tab is hidden in setNavigationBarActions.
     */
    private boolean p_isHeadToHeadLeague;
    
    /**
     * Date whose roster is displayed; it starts as the passed-in date and changes when a date cell
     * is tapped or when a refresh finds that the day has rolled over.
     */
    private String m_chosenDate;
    /**
     * Today's date as last seen by the screen; the date bar is centred on it, and the edit-lineup
     * button is enabled only for chosen dates not earlier than it.
     */
    private String m_currentDate;
    /**
     * Stays 1 until league data arrives; it is passed on to the league, matchups, players and
     * message board screens.
     */
    private int m_currentWeek = 1;
    private XmlLeagueData m_leagueData;
    /**
     * Date cell currently highlighted; updateDateOnUi restores its colour when another cell is
     * chosen and then replaces it.
     */
    private LinearLayout m_choseDateLayout;
    /**
     * Set by onActivityResult after a child screen returns RESULT_OK; the next refresh then shows
     * the blocking dialog 2001 instead of the loading header, and the flag is cleared once no live
     * requests remain.
     */
    private boolean m_isRefreshForChange;
    
    private String p_affectedDate;
    /**
     * Last game schedule received or cached for the chosen date; roster sections built after it
     * arrived read it so their schedule text appears even when the schedule reply came first.
     */
    private XmlGameScheduleData m_scheduleData;
    
    // needed for player details page
    private List<String> m_teamPlayerList = new ArrayList<String>();
    
    /**
     * Batter rows built by initRosterCatSection; the building task on the worker thread and
     * schedule updates on the UI thread both lock on this map while using it, and the pitcher map
     * below works the same way.
     */
    private LinkedHashMap<String, PlayerUiItem> m_battersItemUiList = new LinkedHashMap<String, PlayerUiItem>();
    private LinkedHashMap<String, PlayerUiItem> m_pitchersItemUiList = new LinkedHashMap<String, PlayerUiItem>();
    // ui items are keyed with player key
    
    private TextView m_transactionButton;
    /**
     * Both title-bar buttons stay null when another team is shown, which is why each use checks
     * them for null first.
     */
    private TextView m_editLineupButton;
    /**
     * Read in onResume, which copies it into m_affectedDate and forces a refresh when it sorts on
     * or before the chosen date.
     */
    protected static String s_affectedDate;
    private String m_affectedDate;
    /**
     * A single worker thread, so the section-building tasks initializeUi submits run one after
     * another in submission order; onDestroy shuts it down.
     */
    private ExecutorService m_executorService = Executors.newFixedThreadPool(1);
    /**
     * Roster last drawn by initializeUi; the edit-lineup handler hands it on when its roster date
     * matches the target date, and a failed team-data refresh drops it when its date no longer
     * matches the chosen date.
     */
    private XmlTeamData m_currentTeamData;
    
    /**
     * Tag object attached to a player row's name item, background block and stat rows, so a click
     * on any of them resolves to the same team, player, editorial team key, row and selected
     * position; for an empty lineup slot the player and editorial keys are null.
     */
    static class ClickPlayerItem {
        private String mTeamKey = null;
        private String mPlayerKey = null;
        private String mTeamEditorialKey = null;
        private PlayerUiItem mSelPlayerUi = null;
        private String mSelPosition = null;
        public ClickPlayerItem(String teamKey, String playerKey,
                String teamEditorialKey, PlayerUiItem selPlayerUi, String selPosition) {
            mTeamKey = teamKey;
            mPlayerKey = playerKey;
            mTeamEditorialKey = teamEditorialKey;
            mSelPlayerUi = selPlayerUi;
            mSelPosition = selPosition;
        }
        public String getSelPosition() {
        	return mSelPosition;
        }
        public String getTeamKey() {
        	return mTeamKey;
        }
        public String getSelPlayerKey() {
            return mPlayerKey;
        }
        public PlayerUiItem getSelPlayerUi() {
            return mSelPlayerUi;
        }
        public String getTeamEditorialKey() {
        	return mTeamEditorialKey;
        }
        
        /**
         * Empty-slot items are the ones built by addEmptyPlayerItem2Ui, which passes a null player
         * key.
         */
        public boolean isEmptyPlayer() {
            return mPlayerKey == null;
        }
    }
    
    /**
     * Placeholder touch listener for player items; it never consumes events.
     */
	static class PlayerItemOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
		
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_activity);
    	
    	// The loading header and its progress bar are looked up first because refreshFromApiData
    	// and onTicketReturn toggle them.
    	m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
    	m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);
    	
        // Retrieve the passed in parameters
        readIntentExtras();
        
        MemoryStore memoryStore = MemoryStore.getInstance();

        // When checkRestart returns true the rest of setup is skipped entirely: no title bar,
        // cached draw, refresh, date bar or ad.
        if(!checkRestart(memoryStore, p_defaultMyTeamKey)){
	        checkOutOfMemory();
	        // Set initial date
	        m_currentDate = m_chosenDate = m_passsedInDate;
	        
	        // League data may not be cached yet; the week then stays at 1 and the cached draw
	        // below is skipped.
	        m_leagueData = memoryStore.getLeagueData(m_passedInLeagueKey);
	        if (m_leagueData != null)
	            m_currentWeek = m_leagueData.getCurrentWeek();
	        
	        if (m_passedInIsMyChosenTeam) {
	        	
	            // Only the user's own team gets the home title bar, the edit-lineup button, the
	            // transaction counter and a clickable roster-alert icon; another team gets a back
	            // title bar.
	            initializeHomeTitleBar(this, "TEAM");
	            
	            // edit lineup button
	            m_editLineupButton = (TextView) findViewById(R.id.right_button);
	            m_editLineupButton.setBackgroundResource(R.drawable.btn_edit_roster_selector);
	            m_editLineupButton.setOnClickListener(this);
	            m_editLineupButton.setVisibility(View.VISIBLE);
	            // Disabled until a roster has been drawn; initializeUi calls resetEditLineupButton
	            // to decide whether to enable it.
	            m_editLineupButton.setEnabled(false);
	            setBolTypeface(m_editLineupButton);
	            
	            //create/add transaction button
	            m_transactionButton = new TextView(this);
	            m_transactionButton.setGravity(Gravity.CENTER);
	            m_transactionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	            m_transactionButton.setBackgroundResource(R.drawable.btn_transactions_selector);
	            
	            LinearLayout leftAlertLayout = (LinearLayout) findViewById(R.id.left_alert_layout);
	            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT);
	            leftAlertLayout.addView(m_transactionButton, layoutParam);
	            leftAlertLayout.setVisibility(View.VISIBLE);
	            m_transactionButton.setOnClickListener(this);
	            // Giving the transaction button the id of its parent layout is what routes its
	            // clicks to the left_alert_layout case of onClick.
	            m_transactionButton.setId(R.id.left_alert_layout);
	            
	            //add roster alert icon
	            ImageView rosterAlert = (ImageView) findViewById(R.id.roster_alerts_icon);
	            rosterAlert.setOnClickListener(this);
	            rosterAlert.setEnabled(true);
	        }
	        else {
	            initializeBackTitleBar(this, "TEAM");           
	        }
	        
			// enable manual refresh on the title bar
			enableRefreshOnTitleBar(this);
	        
	        // Set fonts
	        TextView noRosterTv = (TextView) findViewById(R.id.no_roster);
	        setBokTypeface(noRosterTv);
	        
	        // First initialize the UI with a possibly cached roster
	        XmlTeamData currentTeamData = memoryStore.getRosterFromCache(m_passedInTeamKey, m_chosenDate);
	        
	        // A first draw needs both the cached roster and league data; with either missing the
	        // roster area stays empty until the refresh replies.
	        if (currentTeamData != null && m_leagueData != null) {
		        // The update time is seeded from the cached roster's time; when no schedule for
		        // the chosen date is cached it is reset to 0 so the schedule is fetched as well.
		        setLastUpdatedFromApi(currentTeamData.getLastupdated());
	            XmlGameScheduleData gameScheduleData = memoryStore.getGameScheduleFromCache(m_chosenDate);
	            if (gameScheduleData == null) {
	                setLastUpdatedFromApi(0);
	            }
	            m_scheduleData = gameScheduleData;
	            initializeUi(m_leagueData, currentTeamData, gameScheduleData, false);
	            
	            // roster alerts
	            if(m_passedInIsMyChosenTeam){
	            	 initRosterAlert(m_leagueData, currentTeamData);
	            }
	            
	            //team transactions
	            XmlTeamData teamData = memoryStore.getTeamData(m_passedInTeamKey);
	            if (teamData != null) {
	            	// The transaction count comes from the team entry in MemoryStore, which is
	            	// kept apart from the dated roster cache.
	            	initTransaction(teamData.getTransactionDataList());
	            }
	        }
	        // Started whether or not a cached draw happened; its results arrive through
	        // onTicketReturn.
	        startRefreshTask();
	        	        
	        // Set date navigation bar
	        setNavigationFonts();
	        // The date bar is built after the roster content and is centred on m_currentDate.
	        initializeNavigationDates();
	        
	        if (m_passedInIsMyChosenTeam) {
	        	// The ad space differs for the user's own team and for another team in the league.
	        	startAd(YahooFantasyBaseballApp.SPACE_ID_MY_TEAM);
	        }
	        else {
	        	startAd(YahooFantasyBaseballApp.SPACE_ID_LEAGUE_OTHER_TEAM);
	        }
        }
    }

    /**
     * Initialze the roster alert icon. 
     * 
     * Note: There has to at least one alert to change the icon.
     */
    private void initRosterAlert(XmlLeagueData leagueData, XmlTeamData teamData) {
    	// Weekly leagues hide the icon; otherwise it is shown and its image reflects whether the
    	// team has any alerts.
    	View rosterAlert = findViewById(R.id.roster_alerts_icon);
		//hide alert for weekly leage
		if (!FantasyRosterRules.isWeeklyLeague(leagueData)) {
			rosterAlert.setVisibility(View.VISIBLE);
			List<String> alerts = teamData.getRosterAlerts();
			if (Util.isEmpty(alerts)) {
				disableRosterAlert();
			} else {
				enableRosterAlert(alerts);
			}
		} else {
			rosterAlert.setVisibility(View.GONE);
		}
    }
    
    private void initTransaction(List<XmlTransactionData> transactionData) {
    	if (m_transactionButton != null) {
    		// Null and empty lists both show "0"; a list of three transactions shows "3". Nothing
    		// happens when the button was never created, as for another team's roster.
    		m_transactionButton.setText("" + (Util.isEmpty(transactionData) ? "0" : transactionData.size()));
    	}
    }
    
    private void enableRosterAlert(List<String> alerts) {
    	if (!Util.isEmpty(alerts)) {
    		ImageView rosterAlertImage = (ImageView) findViewById(R.id.roster_alerts_icon);
    		// The drawable id stored in the tag remembers which image is shown, so the image is
    		// swapped only when it differs; an icon with no tag yet is always set.
    		if (rosterAlertImage.getTag() == null || ((Integer)rosterAlertImage.getTag()) != R.drawable.roster_alert_selector) {
    			rosterAlertImage.setImageResource(R.drawable.roster_alert_selector);
    			rosterAlertImage.setTag(R.drawable.roster_alert_selector);
    		}
    	}
    }
    
    /**
     * Switches the icon to the no-alert image with the same drawable-id tag check as
     * enableRosterAlert, so repeated calls do not reload it.
     */
    private void disableRosterAlert() {
    	ImageView rosterAlertImage = (ImageView) findViewById(R.id.roster_alerts_icon);
        if (rosterAlertImage.getTag() == null || ((Integer)rosterAlertImage.getTag()) != R.drawable.roster_noalert_selector) {
	    	rosterAlertImage.setImageResource(R.drawable.roster_noalert_selector);
	    	rosterAlertImage.setTag(R.drawable.roster_noalert_selector);
        }
    }
    
    /**
     * Adds dates to navigation view.
     */
    private void initializeNavigationDates() {
        Logger.debug("In initializeNavigationDates");
        final LinearLayout dateListLo = (LinearLayout) findViewById(R.id.date_list);
        
        // The bar is built around m_currentDate, that is today as the screen last saw it, not
        // around the chosen date.
        Calendar tempDate = UiUtils.getDateFromString(m_currentDate);
        // Rebuilding from scratch lets refreshFromApiData call this again after the day changes.
        dateListLo.removeAllViews();
        
        // add 14 dates before today;
        tempDate.add(Calendar.DATE, -15);
        LayoutInflater inflater = getLayoutInflater();
        // The calendar starts 15 days back and is advanced before each cell, so the 29 cells run
        // from 14 days before today (i = 0) through today (i = 14) to 14 days after (i = 28).
        for (int i = 0; i <= 28; ++i) {
            tempDate.add(Calendar.DATE, 1);
            final String month = UiUtils.getShortMonthFromDate(tempDate).toUpperCase();
            final int day = tempDate.get(Calendar.DATE);
            LinearLayout container = (LinearLayout) inflater.inflate(R.layout.date_item, null);
            container.setLayoutParams(new LinearLayout.LayoutParams((int)Util.convertDipsToPixels(DATE_ITEM_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView monthTv = (TextView)container.findViewById(R.id.month);
            monthTv.setText(month);
            setMedTypeface(monthTv);
            TextView dayTv = (TextView)container.findViewById(R.id.day);
            dayTv.setText("" + day);
            setMedTypeface(dayTv);
            // Today's cell is drawn white and becomes the highlighted cell; both callers set
            // m_chosenDate equal to m_currentDate before building, so the highlight matches the
            // roster shown.
            if (i == 14) {
            	monthTv.setTextColor(getResources().getColor(R.color.f_white));
            	dayTv.setTextColor(getResources().getColor(R.color.f_white));
                m_choseDateLayout = container;
            }
            // The tag holds the cell's date string in the same form as m_chosenDate; onClick
            // compares and assigns it directly.
            container.setTag(UiUtils.getDateString(Long.valueOf(tempDate.getTimeInMillis())));
            container.setOnClickListener(this);
            dateListLo.addView(container);
        }
        
        // Move the scrollview to the center
        final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.date_list_hsv);
        // Posted so the scroll runs after the new cells have been laid out.
        sv.post(new Runnable() {
            @Override
            public void run() {
                // Scrolling left by 30 cell widths stops at the start because only 29 cells exist;
                // scrolling right by 13 widths then puts cell 13, yesterday, at the left edge with
                // today beside it. With 36dp cells that is an offset of 468dp.
                int dateItemWith = (int) Util.convertDipsToPixels(DATE_ITEM_WIDTH);
                sv.scrollBy(-(dateItemWith * 30), 0);
                sv.scrollBy(dateItemWith * 13, 0);
            }
        });
        Logger.debug("Exit initializeNavigationDates");
    }

    /**
     * Performs the refresh/update through API daemon.
     */
    @Override
    protected void refreshFromApiData() {
        
        // A refresh after a change in a child screen blocks the screen with dialog 2001 and is not
        // subject to the live-request limit; an ordinary refresh is skipped when three or more
        // requests are already live, and otherwise shows the loading header and title-bar
        // animation.
        if (m_isRefreshForChange == true) {
            try {
                // Any failure to show the dialog is logged and the refresh still goes ahead.
                showDialog(2001);
            }
            catch(Throwable ex) {
                Logger.error(ex);
            }
        }
        else {
        	int currentLiveRequest = getNumLiveRequests();
            if (currentLiveRequest >= 3) {
                Logger.warn("Skipped this refresh because the number of the current live reuqests is " + currentLiveRequest);
                return;
            }
        	
        	//show loading header
        	m_loadingHeader.setVisibility(View.VISIBLE);
        	m_progressBar.setVisibility(View.VISIBLE);
        	animateRefreshOnTitleBar();
        	
        }
        // The lineup button stays disabled while requests are in flight; initializeUi re-evaluates
        // it when a roster is drawn.
        if (m_editLineupButton != null) {
        	m_editLineupButton.setEnabled(false);
        }

        
        // If the day has changed since the screen last looked, or m_currentDate was never set,
        // both dates jump to today and the date bar is rebuilt, dropping any earlier date the user
        // had chosen.
        String newCurrentDate = UiUtils.getDateString(System.currentTimeMillis());
        if (m_currentDate == null || !m_currentDate.equals(newCurrentDate)) {
            m_currentDate = newCurrentDate;
            m_chosenDate = newCurrentDate;
            initializeNavigationDates();
            if (m_editLineupButton != null) {
            	// Re-evaluated here because the chosen date has just changed.
            	resetEditLineupButton(m_leagueData);
            }
        }
        
        
        /* Get team stats data */
        // Add ticket listener data
        Ticket ticket = new Ticket(
                "TICKET_ID_TEAM_DATA",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_DATA),
                null,
                new Object[] { m_chosenDate});
        // The ticket params hold the chosen date; onTicketReturn reads it back to ignore a roster
        // that arrives after the user has picked another date.
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_DATA));
        // The manager is given the ticket and the league, team and date before executeTicket sends
        // it; the reply comes back through onTicketReturn under TICKET_ID_TEAM_DATA.
        FantasyBaseballManager.getInstance(getApplicationContext()).getTeamStatsData(ticket, m_passedInLeagueKey, m_passedInTeamKey, m_chosenDate);
        executeTicket(ticket);
        
        /* Get Game schedule data  */
        executeTicketGetGameScheduleData(m_chosenDate);
        
        // transactions are only loaded for my own team
        if(m_passedInIsMyChosenTeam){
        	executeTicketGetTransactionsData(m_passedInLeagueKey, m_passedInTeamKey);
        }

        // Memory debug output is written only when the IS_RELEASE config is false.
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            /* Add debug information here */
            debugMemInfo();
        }
    }
    
    @Override
    protected void manualRefreshCancelled(){
    	// When a manual refresh is cancelled, the title bar still plays its refresh animation
    	// through fakeRefreshAnimationOnTitleBar.
    	fakeRefreshAnimationOnTitleBar();
    }

    /**
     * Gets team transactions.
     */
    private void executeTicketGetTransactionsData(String leagueKey, String teamKey) {
        // The reply arrives under TICKET_ID_TEAM_TRANSACTIONS, and its processor data is league
        // data carrying the transaction list.
        Ticket ticket = new Ticket(
                "TICKET_ID_TEAM_TRANSACTIONS",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS),
                null,
                new Object[] {teamKey});
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS));
        FantasyBaseballManager.getInstance(getApplicationContext()).getTeamTransactions(ticket, leagueKey, teamKey);
        executeTicket(ticket);
    }
    
    /**
     * Loads the team logo image.
     */
    private void executeTicketGetTeamLogoImage(String teamLogoUrl, String teamKey, WeakReference<ImageView> imageViewReference) {
        // Async load for the team image
    	// pass in imageView reference instead of imageView will not prevent GC
        if (teamLogoUrl == null || teamLogoUrl.length() == 0)
        	return;
        
        // Params are the weak view reference and then the URL, in that order; onTicketReturn reads
        // them back at indexes 0 and 1.
        Ticket pTicketImage = new Ticket(
        		"TICKET_ID_TEAM_IMAGE",
        		new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_IMAGE),
        		null,
        		new Object[] { imageViewReference,  teamLogoUrl});
        pTicketImage.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_IMAGE));
        ImageManager.getInstance(getApplicationContext()).getImage(pTicketImage, teamLogoUrl, teamKey, true);
        executeTicket(pTicketImage);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
        Dialog dialog;
        // Id 2001 is the dialog refreshFromApiData shows and onTicketReturn dismisses; it is
        // indeterminate and not cancelable, so it stays until the last live request finishes.
        // Other ids go to the base class.
        if (id == 2001) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("");
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            dialog = progressDialog;

        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	
    	// The static affected date is copied into the instance field before deciding whether to
    	// refresh.
    	m_affectedDate = s_affectedDate;
    	Logger.debug("m_affectedDate="+m_affectedDate);
        // mark it to refresh if the date is the current date
        if (m_affectedDate != null && m_affectedDate.compareTo(m_chosenDate) <= 0){
            setLastUpdatedFromApi(0);   // Force the refresh to happen
            m_affectedDate = null;
        }
        
    	// The base onResume runs after the update time may have been zeroed.
    	super.onResume();
        
        // Set the icons on the banner navigation bar
        setNavigationBarActions();
    }

    /**
     * Sets the icons on the bottom navigation and assign their callbacks.
     */
    private void setNavigationBarActions() {
        // Set navigation bar callbacks
        FrameLayout leagueButton = (FrameLayout) findViewById(R.id.league_button);
        FrameLayout myTeamButton =  (FrameLayout) findViewById(R.id.my_team_button);
        FrameLayout matchupsButton = (FrameLayout) findViewById(R.id.matchups_button);
        FrameLayout playersButton = (FrameLayout) findViewById(R.id.players_button);
        FrameLayout msgBoardButton = (FrameLayout) findViewById(R.id.message_board_button);
        // For the own team the my-team tab is selected; for another team the league tab is drawn
        // as selected and the my-team tab gets a click listener so the user can jump to their own
        // roster.
        if(m_passedInIsMyChosenTeam) {
            selectNavigationButton(R.id.my_team_button);
        }
        else {
            selectNavigationButton(R.id.league_button);
            myTeamButton.setOnClickListener(this);
            leagueButton.setEnabled(true);
            leagueButton.setBackgroundResource(R.drawable.nav_bg_on);
            ImageView leagueButtonImg = (ImageView) findViewById(R.id.league_button_img);
            leagueButtonImg.setEnabled(true);
            leagueButtonImg.setImageResource(R.drawable.nav_league_on);
            TextView leagueButtonText = (TextView) findViewById(R.id.league_button_text);
            leagueButtonText.setEnabled(true);
            leagueButtonText.setTextColor(getResources().getColor(R.color.ff_white));
        }
        
        // The matchups tab is hidden unless the screen was opened for a head-to-head league.
        if (!p_isHeadToHeadLeague) {
        	matchupsButton.setVisibility(View.GONE);
        }
        
        // Set on click listeners
        leagueButton.setOnClickListener(this);
        matchupsButton.setOnClickListener(this);
        playersButton.setOnClickListener(this);
        msgBoardButton.setOnClickListener(this);
    }
    
    /**
     * Shared formatter with at most three decimals and no trailing zeros, so a sum of 5.750 prints
     * as "5.75" and 0 prints as "0".
     */
    private static DecimalFormat sNumFormatter = new DecimalFormat("#.###");
    /**
     * Sums fantasy points for the given stat period, over starters only or over every player when
     * sumAllPlayers is true. A null list gives the empty-stat string, an unknown statType adds
     * nothing for any player, and unparsable values are logged and skipped. Example: starters with
     * 3.5 and 2.25 and a bench player with 4 give "5.75".
     */
    public static String calTotalFantPts(List<XmlPlayerData> players, String statType, boolean sumAllPlayers, Context context) {
        if (players == null)
            return context.getResources().getString(R.string.empty_stat);
        float fanPts = 0;
        for (XmlPlayerData player : players) {
            if (!sumAllPlayers && !player.isStarter()) 
                continue;
             
            String statVal = genFantasyStat(player, statType);
            
            if (statVal != null) {
                try {
                     fanPts += Float.parseFloat(statVal);
                }
                catch (NumberFormatException ex) {
                    Logger.error(ex);
                }
            }
        }
        return sNumFormatter.format(fanPts);
    }
    /**
     * Initializes the UI when the screen resumes.
     * 
     * 1. Set logos.
     * 2. Put the statistics on UI.
     */
    private void initializeUi(XmlLeagueData leagueData, XmlTeamData teamData, XmlGameScheduleData scheduleData, boolean forceProgressbar) {

    	 // Page tracking uses the own-team or other-team space id, matching the ad chosen in
    	 // onCreate.
    	 if (m_passedInIsMyChosenTeam) {
         	Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_MY_TEAM);
         }
         else {
         	Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_LEAGUE_OTHER_TEAM);
         }
        
        // Used only for the elapsed-time debug log at the end; the sections are built in the
        // background, so that time covers queuing, not drawing.
        long startTime = System.nanoTime();
        
        if (m_editLineupButton != null) {
        	resetEditLineupButton(m_leagueData);
        }
        
        // Stored before the header is drawn so the edit-lineup handler sees the roster now on
        // screen.
        m_currentTeamData = teamData;
        
        // Set the team name and team ranks & fan points.
        initTeamLabel(leagueData, teamData);
        
        final TextView noRosterTv = (TextView)findViewById(R.id.no_roster);
        final LinearLayout rosterLayout = (LinearLayout) findViewById(R.id.roster_layout); 
      
        // A roster with no players hides the roster area and shows the no_roster message, and no
        // background tasks are queued.
        if (Util.isEmpty(teamData.getPlayers())) {
            rosterLayout.setVisibility(View.GONE);
            noRosterTv.setVisibility(View.VISIBLE);
        }
        else {
        	rosterLayout.setVisibility(View.VISIBLE);
        	noRosterTv.setVisibility(View.GONE);
        	
            final LinearLayout rosterLayoutContainer = (LinearLayout) findViewById(R.id.roster_layout);
        	final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.load_progress_bar_layout);
            
	        // Task 1 decides whether to show the progress overlay. The roster container's tag
	        // holds the schedule date last rendered, so a new schedule date, a first draw with
	        // both item maps empty, or a forced refresh shows it.
	        m_executorService.submit(new Runnable(){
	        	public void run() {
			        boolean displayProgressBar = forceProgressbar;
		            if (scheduleData != null && !scheduleData.getScheduleDate().equals(rosterLayoutContainer.getTag())){
		            	displayProgressBar = true;
		            	rosterLayoutContainer.setTag(scheduleData.getScheduleDate());
		            }
		        	if(progressBar != null && (
		        			(Util.isEmpty(m_battersItemUiList) && Util.isEmpty(m_pitchersItemUiList)) || displayProgressBar)){
		        		// View changes are posted to the UI thread and skipped once the activity
		        		// has exited.
		        		runOnUiThread(new Runnable() {
							public void run() {
								if(!m_activityExited){
									progressBar.setVisibility(View.VISIBLE);
								}
							}
						});
		        	}
	        	}
	        });
	        
	        
            //initalize roster 			
		    m_executorService.submit(new Runnable(){
		    	// Task 2 clears the player key list on the worker thread, so it is emptied before
		    	// the batter and pitcher tasks queued after it append keys in row order.
		    	public void run(){
		    		m_teamPlayerList.clear();
		    	}
		    });
			// These team stat lists serve both as the totals rows and as the column definitions of
			// each player's stat row below.
			LinkedList<String[]> teamBatterStats = (LinkedList<String[]>) teamData.getTeamBatterStats();
			LinkedList<String[]> teamPitcherStats = (LinkedList<String[]>) teamData.getTeamPitcherStats();
			
			// League position list that initRosterCatSection turns into slot order and slot
			// counts.
			final String leagueRosterPositions = leagueData.getLeagueRosterPositions();
		    final ArrayList<XmlPlayerData> battersByPosType = teamData.getBattersByPosType();
		    final ArrayList<XmlPlayerData> pitchersByPosType = teamData.getPitchersByPosType(); 
		    
	        final boolean showFantasyStats;
	        // Points and head-to-head points leagues get an extra Fan Pts column at the front of
	        // each stat table.
	        if (leagueData != null && (leagueData.isPointsLeague() || leagueData.isHeadToHeadPointLeague()))
	            showFantasyStats = true;
	        else
	            showFantasyStats = false;
	        
			// Init team batting stats
			final LinearLayout teamBatterLo = (LinearLayout)findViewById(R.id.team_batters_stats);
			
			// Task 3 builds the batting totals table into a new, unattached layout on the worker
			// thread, then swaps it in on the UI thread. The team total sums the starters' date
			// points only.
			if (teamBatterStats != null && teamBatterStats.size() > 0) {
				final boolean fantasyStatsFlag = showFantasyStats;
				m_executorService.submit(new Runnable(){

					@Override
					public void run() {
						try {
						if (rosterLayoutContainer != null) {
							LayoutInflater inflater = TeamActivity.this.getLayoutInflater();
						    
						    final LinearLayout newTeamBatterLo= (LinearLayout) inflater.inflate(R.layout.stats_item, rosterLayoutContainer, false);
						    LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams)newTeamBatterLo.getLayoutParams();  
						    newLayoutParams.setMargins(0,(int)Util.convertDipsToPixels(10),0,(int)Util.convertDipsToPixels(5));
							newTeamBatterLo.setLayoutParams(newLayoutParams);
					        // Giving the new layout the id of the one it replaces lets the next
					        // refresh find it and replace it again.
					        newTeamBatterLo.setId(R.id.team_batters_stats);
					        
							initializeStatsUi(
							        newTeamBatterLo,
							        fantasyStatsFlag? genTeamFantasyStats(battersByPosType, "d_stats", false, TeamActivity.this) : null,
							        teamBatterStats,
							        TeamActivity.this, new PlayerItemOverrideInterface() {

	                                    @Override
	                                    public void playerItemLayout(PlayerUiItem playerItem,
	                                            XmlPlayerData playerData, String positionStr, int offsetInGroup) {}

	                                    @Override
	                                    public void playerStatHeadersLayout(TableRow playerStats) {}

	                                    @Override
	                                    public void playerStatsLayout(TableRow playerStats,
	                                            XmlPlayerData playerData, String positionStr, int offsetInGroup) {}

										@Override
										public void playerStatHeaderElemLayout(View statElem, TableRow.LayoutParams layoutParams){
										}

										// Only value cells are restyled, to the fixed stat height
										// with no top margin and a dark green background; header
										// cells keep addStatHeaderUi2Row's defaults.
										@Override
										public void playerStatElemLayout(View statElem, TableRow.LayoutParams layoutParams) {
											layoutParams.height = (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT);
											layoutParams.topMargin = 0;
											
											TextView tv = (TextView)statElem;
											tv.setBackgroundColor(
													TeamActivity.this.getResources().getColor(R.color.f_dark_green));
										}
									});
							
					        TextView header = (TextView)newTeamBatterLo.findViewById(R.id.stats_title);
					        header.setText("BATTING STATS");
					        header.setVisibility(View.VISIBLE);
					        setMedTypeface(header);
					        
					        runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if (!m_activityExited && rosterLayoutContainer != null) {
							            // The old section is found by id and the new one is
							            // inserted at the same index; if no view with that id is
							            // in the container, the new layout is discarded.
							            LinearLayout layout = (LinearLayout) rosterLayoutContainer.findViewById(R.id.team_batters_stats);
							            int indexChild = rosterLayoutContainer.indexOfChild(layout);
							            if( indexChild != -1){
							            	rosterLayoutContainer.removeViewAt(indexChild);
								        	rosterLayoutContainer.addView(newTeamBatterLo, indexChild);
							            }
							        }
								}
					        });
					        
						}} catch(Throwable e) {
							// Any failure while building is logged, and the section keeps the
							// content it had.
							Logger.error("Exception: " + e);
							e.printStackTrace();
						}
					}
	        		
	        	});
			}
			else {
				// The batting totals area is hidden when the team has no batting stats.
				teamBatterLo.setVisibility(View.GONE);
			}
	
			// Init team pitching stats
	        
	        final LinearLayout teamPitcherLo = (LinearLayout)findViewById(R.id.team_pitchers_stats);
			// Task 4 repeats the build-and-swap for pitching totals, with a 20dp bottom margin in
			// place of the batting section's 10dp top and 5dp bottom margins.
			if (teamPitcherStats != null && teamPitcherStats.size() > 0) {
				final boolean fantasyStatsFlag = showFantasyStats;
			    m_executorService.submit(new Runnable(){
			    	public void run(){
						try {
						 	if (rosterLayoutContainer != null) {
							    LayoutInflater inflater = TeamActivity.this.getLayoutInflater();
							    
							    final LinearLayout newTeamPitcherLo= (LinearLayout) inflater.inflate(R.layout.stats_item, rosterLayoutContainer, false);
							    LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams)newTeamPitcherLo.getLayoutParams();  
							    newLayoutParams.setMargins(0,0,0,(int)Util.convertDipsToPixels(20));
								newTeamPitcherLo.setLayoutParams(newLayoutParams);
							    newTeamPitcherLo.setId(R.id.team_pitchers_stats);
							    
							    initializeStatsUi(
							            newTeamPitcherLo,
							            fantasyStatsFlag? genTeamFantasyStats(pitchersByPosType, "d_stats", false, TeamActivity.this) : null,
							            teamPitcherStats,
							            TeamActivity.this, new PlayerItemOverrideInterface() {
		
		                                    @Override
		                                    public void playerItemLayout(PlayerUiItem playerItem,
		                                            XmlPlayerData playerData, String positionStr, int offsetInGroup) {}

		                                    @Override
		                                    public void playerStatHeadersLayout(TableRow playerStats) {}

		                                    @Override
		                                    public void playerStatsLayout(TableRow playerStats,
		                                            XmlPlayerData playerData, String positionStr, int offsetInGroup) {}

											@Override
											public void playerStatHeaderElemLayout(View statElem, TableRow.LayoutParams layoutParams){
											}

											@Override
											public void playerStatElemLayout(View statElem, TableRow.LayoutParams layoutParams) {
												layoutParams.height = (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT);
												layoutParams.topMargin = 0;
												
												TextView tv = (TextView)statElem;
												tv.setBackgroundColor(
														TeamActivity.this.getResources().getColor(R.color.f_dark_green));
											}
									});                        
						                            
					            TextView header = (TextView)newTeamPitcherLo.findViewById(R.id.stats_title);
					            header.setText("PITCHING STATS");
					            header.setVisibility(View.VISIBLE);
					            setMedTypeface(header);
					
					        	runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if (!m_activityExited && rosterLayoutContainer != null) {	
									        	LinearLayout layout = (LinearLayout) rosterLayoutContainer.findViewById(R.id.team_pitchers_stats);
									            int indexChild = rosterLayoutContainer.indexOfChild(layout);
									            if(indexChild != -1){
										            rosterLayoutContainer.removeViewAt(indexChild);
									        		rosterLayoutContainer.addView(newTeamPitcherLo, indexChild);
									            }
									        }
										}
					        	});
						}
					} catch(Throwable e) {
						Logger.error("Exception: " + e);
						e.printStackTrace();
					}
				}});
				}				
				else {
					teamPitcherLo.setVisibility(View.GONE);
				}
			// Task 5 builds the batter rows into a fresh layout, applies schedule text, and swaps
			// the layout in by the id R.id.batters.
			final FrameLayout battersLo = (FrameLayout) findViewById(R.id.batters);
			if(!Util.isEmpty(battersByPosType)){
				final boolean fantasyStatsFlag = showFantasyStats;
				m_executorService.submit(new Runnable(){
				    public void run() {
						if (battersLo != null) {
							try {
							 if (rosterLayoutContainer != null) {
								    
								    LayoutInflater inflater = TeamActivity.this.getLayoutInflater();
								    
								    final FrameLayout newBattersLo= (FrameLayout) inflater.inflate(R.layout.players_with_stats, rosterLayoutContainer, false);
								    LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams)newBattersLo.getLayoutParams();  
								    newLayoutParams.setMargins(0,0,0,(int)Util.convertDipsToPixels(20));
									newBattersLo.setLayoutParams(newLayoutParams);
								    newBattersLo.setId(R.id.batters);
								    
								    // The map lock is held while initRosterCatSection clears and
								    // refills m_battersItemUiList and while schedule text is
								    // applied, so a schedule update on the UI thread cannot walk a
								    // half-built map.
								    synchronized(m_battersItemUiList){
			    				        initRosterCatSection(newBattersLo,
			    				                battersByPosType, "Batters", m_battersItemUiList,
		    			                        leagueRosterPositions, teamBatterStats, FantasyPlayerPositionRules.PlayerCat.BATTER,
		    			                        TeamActivity.this, TeamActivity.this, m_teamPlayerList,
		    									new PlayerItemOverrideInterface() {
						                               @Override
	                                                    public void playerItemLayout(PlayerUiItem playerItem,
	                                                            XmlPlayerData playerData, String positionStr, int offsetInGroup) {
						                            		// Empty slots arrive with null player data; their
						                            		// background and stat parts are disabled, so they
						                            		// are drawn as inactive.
						                            		if (playerData == null) {
		                                                        playerItem.getBgLayout().setEnabled(false);
		                                                        playerItem.getPlayerStat().setEnabled(false);
		                                                        playerItem.getPlayerStatHeader().setEnabled(false);
		                                                    }
	                                                    }
	
	                                                    @Override
	                                                    public void playerStatHeadersLayout(TableRow playerStats) {}
	
	                                                    @Override
	                                                    public void playerStatsLayout(TableRow playerStats,
	                                                            XmlPlayerData playerData, String positionStr, int offsetInGroup) {}
		
														// Each stat header cell is pushed 40dp down, while
														// value cells get no top margin and a grey
														// background.
														@Override
														public void playerStatHeaderElemLayout(View statElem, TableRow.LayoutParams layoutParams){
		                                                    layoutParams.topMargin = (int)Util.convertDipsToPixels(PLAYER_ITEM_LABEL_HEIGHT);
														}

														@Override
														public void playerStatElemLayout(View statElem, TableRow.LayoutParams layoutParams) {
		                                                    layoutParams.topMargin = (int)Util.convertDipsToPixels(0);
		                                                    TextView tv = (TextView)statElem;
		                                                    tv.setBackgroundColor(TeamActivity.this.getResources().getColor(R.color.f_grey_82));
														}
	
		    			                        },
		    			                        null,
		    			                        "d_stats",
		    			                        m_passedInTeamKey,
		    			                        true, fantasyStatsFlag);
								        //render schedule and status if any
								        if (m_scheduleData != null && m_chosenDate.equals(m_scheduleData.get("schedule_date"))) {
								            updateRosterSchedule(m_scheduleData, m_battersItemUiList, TeamActivity.this, null);
								        }
	    			                }
								    
							        runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if (!m_activityExited && rosterLayoutContainer != null) {
												FrameLayout layout = (FrameLayout) rosterLayoutContainer.findViewById(R.id.batters);
									            int indexChild = rosterLayoutContainer.indexOfChild(layout);
									            if (indexChild != -1){
										           	rosterLayoutContainer.removeViewAt(indexChild);
										       		rosterLayoutContainer.addView(newBattersLo, indexChild);
									            }
									        }
										}
							        });
						        }
							}catch(Throwable e) {
						            Logger.error("Exception: " + e);
						            e.printStackTrace();
						    }
							
						} else {
					        // Logged when the batters frame is missing from the layout.
					        Logger.error("EXCEPTION -> Unexpected: batterLo is null");
					    }
					}});
			}
			else{
				battersLo.setVisibility(View.GONE);
			}
			// Task 6 does the same as task 5 for pitchers, locking m_pitchersItemUiList; unlike
			// the batters layout, it keeps the inflated layout params unchanged.
			final FrameLayout pitchersLo = (FrameLayout) findViewById(R.id.pitchers);
			if(!Util.isEmpty(pitchersByPosType)){
				final boolean fantasyStatsFlag = showFantasyStats;
				m_executorService.submit(new Runnable(){
				    public void run() {
					if (pitchersLo != null) {
						try {
							if (rosterLayoutContainer != null) {
								LayoutInflater inflater = TeamActivity.this.getLayoutInflater();
						    	
						    	final FrameLayout newPitchersLo= (FrameLayout) inflater.inflate(R.layout.players_with_stats, rosterLayoutContainer, false);
						        newPitchersLo.setId(R.id.pitchers);
						    	
		    			        synchronized(m_pitchersItemUiList) {
				                    initRosterCatSection(newPitchersLo,
			                            pitchersByPosType, "Pitchers", m_pitchersItemUiList,
		                                leagueRosterPositions, teamPitcherStats, FantasyPlayerPositionRules.PlayerCat.PITCHER,
		                                TeamActivity.this, TeamActivity.this, m_teamPlayerList,
		    							new PlayerItemOverrideInterface() {
						                       @Override
	                                            public void playerItemLayout(PlayerUiItem playerItem,
	                                                    XmlPlayerData playerData, String positionStr, int offsetInGroup) {
						                    		if (playerData == null) {
		                                                playerItem.getBgLayout().setEnabled(false);
		                                                playerItem.getPlayerStat().setEnabled(false);
		                                                playerItem.getPlayerStatHeader().setEnabled(false);
		                                            }
	                                            }

	                                            @Override
	                                            public void playerStatHeadersLayout(TableRow playerStats) {}

	                                            @Override
	                                            public void playerStatsLayout(TableRow playerStats,
	                                                    XmlPlayerData playerData, String positionStr, int offsetInGroup) {}
		
												@Override
												public void playerStatHeaderElemLayout(View statElem, TableRow.LayoutParams layoutParams){
		                                            layoutParams.topMargin = (int)Util.convertDipsToPixels(PLAYER_ITEM_LABEL_HEIGHT);
												}

												@Override
												public void playerStatElemLayout(View statElem, TableRow.LayoutParams layoutParams) {
		                                            layoutParams.topMargin = (int)Util.convertDipsToPixels(0);
		                                            TextView tv = (TextView)statElem;
		                                            tv.setBackgroundColor(TeamActivity.this.getResources().getColor(R.color.f_grey_82));
												}

			    			                },
			    			                null,
			    			                "d_stats",
			    			                m_passedInTeamKey,
			    			                true, fantasyStatsFlag);
		                        //render schedule and status if any
			    			     
						        if (m_scheduleData != null && m_chosenDate.equals(m_scheduleData.get("schedule_date"))) {
						            updateRosterSchedule(m_scheduleData, m_pitchersItemUiList, TeamActivity.this, null);
						        }
		                    }
					        
				        	runOnUiThread(new Runnable() {
								public void run() {
									if (!m_activityExited && rosterLayoutContainer != null) {
							        	FrameLayout layout = (FrameLayout) rosterLayoutContainer.findViewById(R.id.pitchers);
							            int indexChild = rosterLayoutContainer.indexOfChild(layout);
							            if (indexChild != -1) {
											rosterLayoutContainer.removeViewAt(indexChild);
								        	rosterLayoutContainer.addView(newPitchersLo, indexChild);
							            }
									}
								}
				        	});
				        }
					} catch(Throwable e) {
						Logger.error("Exception: " + e);
						e.printStackTrace();
					}
				} else {
			        Logger.debug("EXCEPTION -> Unexpected: pitchersLo is null");
			    }
				}});
			}
			else {
				pitchersLo.setVisibility(View.GONE);
			}
			
			// Task 7 is queued last, so on the single worker thread it runs after each section
			// task has posted its swap, and its hiding of the progress overlay is posted after
			// those swaps.
			final RelativeLayout progressBarLayout = (RelativeLayout) findViewById(R.id.load_progress_bar_layout);
		    m_executorService.submit(new Runnable(){
		    	public void run(){
					if(progressBarLayout != null){
			        	runOnUiThread(new Runnable(){
							public void run() {
								if(!m_activityExited){
									progressBarLayout.setVisibility(View.GONE);
								}
							}
						});
					}
		    	}
		    });
        }
        
        
        long finishTime = System.nanoTime();
        Logger.debug("Elapes time for init the roster is: " +  (finishTime - startTime));
    }

    /**
     * Fills the header with the logo, the team name (yellow for the user's own team), the manager
     * nickname and a panel of score and standing cells chosen by league type.
     */
    private void initTeamLabel(XmlLeagueData leagueData, XmlTeamData teamData) {
    	
        //set team logo
    	ImageView teamLogoIv = (ImageView)findViewById(R.id.team_icon);
    	// The logo view's tag holds the team key whose logo it shows, so a logo already set is
    	// skipped. Otherwise setImageView is tried first, then the image database, then an
    	// asynchronous fetch whose result onTicketReturn applies.
    	if (!teamData.getTeamKey().equals(teamLogoIv.getTag()) && !setImageView(teamLogoIv, teamData.getTeamLogoUrl())) {
		     byte[] teamLogo = ImageDbStore.getImageFromDb(getApplicationContext(), teamData.getTeamLogoUrl());
			if (teamLogo != null) {
		        setImageView(teamLogoIv, teamData.getTeamLogoUrl(), teamLogo);
		        teamLogoIv.setTag(teamData.getTeamKey());
			}
			else {
    			String pictureUrl = teamData.getTeamLogoUrl();
           	    if (pictureUrl != null) {
        			executeTicketGetTeamLogoImage(
        					pictureUrl, 
        					teamData.getTeamKey(),
        					new WeakReference<ImageView>(teamLogoIv));
           	    }
			}
    	}
        
        TextView teamNameTv = (TextView)findViewById(R.id.team_name);
        teamNameTv.setText(teamData.getTeamName() == null ? "" : teamData.getTeamName());
        setBolTypeface(teamNameTv);
        
        if (m_passedInIsMyChosenTeam){
        	teamNameTv.setTextColor(getResources().getColor(R.color.f_yellow));
        }
        
        TextView usernameTv = (TextView)findViewById(R.id.username_name);
        usernameTv.setText(teamData.getManagerNickname() ==  null ? "" : teamData.getManagerNickname());
        setBokTypeface(usernameTv);
        
        // The standing reads rank of team count, such as "3 of 12", or "- of 12" when the rank is
        // missing.
        StringBuilder standingBuilder = new StringBuilder(20);
        Integer rank = teamData.getRank();
        standingBuilder.append(rank == null ? "-" : "" + rank);
		int numOfTeams = leagueData.getLeagueNumTeams();
        // Display teams
        standingBuilder.append(" of ").append(numOfTeams);
        
        LinearLayout teamHeaderPanel = (LinearLayout)findViewById(R.id.team_header_team_data);
        // The panel is rebuilt on each draw; a league of none of the four checked types is left
        // with an empty panel.
        teamHeaderPanel.removeAllViews();
        
        // Head-to-head category leagues show the standings string, a divider, then the rank.
        if (leagueData.isHeadToHeadOnlyLeague() || leagueData.isHeadToHeadOneLeague()) {
          // set the rank
            TextView teamRankTv = new TextView(this);
            teamRankTv.setText(teamData.getStandingsString());
            teamRankTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams trLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            trLayout.weight = 1;
            teamRankTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamRankTv, trLayout);
            // vertical line separator
            ImageView divImg = new ImageView(this);
            divImg.setImageResource(R.drawable.team_hdr_divider);
            teamHeaderPanel.addView(divImg);
            // set standings
            TextView teamStandingsTv = new TextView(this);
            teamStandingsTv.setText(standingBuilder);
            teamStandingsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams tsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tsLayout.weight = 1;
            teamStandingsTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamStandingsTv, tsLayout);
            
        }
        else if (leagueData.isHeadToHeadPointLeague()) {
            // fantasy score (actual points)
            TextView teamScoreTv = new TextView(this);
            // Head-to-head points leagues show the chosen date's points, the standings string,
            // then the rank, with a divider between each.
            teamScoreTv.setText(UiUtils.displayStat(teamData.getDatePoints(), this));
            teamScoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            teamScoreTv.setTextColor(getResources().getColor(R.color.f_white));
            LinearLayout.LayoutParams tpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tpLayout.weight = 1;
            teamScoreTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamScoreTv, tpLayout);
            
            // vertical line separator
            ImageView divImg = new ImageView(this);
            divImg.setImageResource(R.drawable.team_hdr_divider);
            teamHeaderPanel.addView(divImg);
      	    
            // set win, loss, and tie
            TextView teamRankTv = new TextView(this);
            teamRankTv.setText(teamData.getStandingsString());
            teamRankTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams trLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            trLayout.weight = 1;
            teamRankTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamRankTv, trLayout);
            
            // vertical line separator
            ImageView divImg1 = new ImageView(this);
            divImg1.setImageResource(R.drawable.team_hdr_divider);
            teamHeaderPanel.addView(divImg1);
 
            // rank of all teams
            TextView teamStandingsTv = new TextView(this);
            teamStandingsTv.setText(standingBuilder);
            teamStandingsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams tsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tsLayout.weight = 1;
            teamStandingsTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamStandingsTv, tsLayout);
        }
        else if (leagueData.isPointsLeague()) {
        	//fantasy score			
	    	TextView teamScoreTv = new TextView(this);
            // Points leagues show the date's points and the rank.
            teamScoreTv.setText(UiUtils.displayStat(teamData.getDatePoints(), this));
            teamScoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            teamScoreTv.setTextColor(getResources().getColor(R.color.f_white));
            LinearLayout.LayoutParams trLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            trLayout.weight = 1;
            teamScoreTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamScoreTv, trLayout);
            
            // vertical line separator
            ImageView divImg = new ImageView(this);
            divImg.setImageResource(R.drawable.team_hdr_divider);
            teamHeaderPanel.addView(divImg);
      	    
            
            // rank of all teams
            TextView teamStandingsTv = new TextView(this);
            teamStandingsTv.setText(standingBuilder);
            teamStandingsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams tsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tsLayout.weight = 1;
            teamStandingsTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamStandingsTv, tsLayout);
        }
        else if (leagueData.isRotoLeague()) {
        	//fantasy score (season score)			
	    	TextView teamScoreTv = new TextView(this);
            // Roto leagues show season points and the rank.
            teamScoreTv.setText(UiUtils.displayStat(teamData.getSeasonPoints(), this));
            teamScoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams trLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            trLayout.weight = 1;
            teamScoreTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamScoreTv, trLayout);
            
            // vertical line separator
            ImageView divImg = new ImageView(this);
            divImg.setImageResource(R.drawable.team_hdr_divider);
            teamHeaderPanel.addView(divImg);
      	    
            
            // rank of all teams
            TextView teamStandingsTv = new TextView(this);
            teamStandingsTv.setText(standingBuilder);
            teamStandingsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams tsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tsLayout.weight = 1;
            teamStandingsTv.setGravity(Gravity.CENTER);
            teamHeaderPanel.addView(teamStandingsTv, tsLayout);
        }
    }
    
    /**
     * Builds a two-row totals table: a header row and one value row. Both rows list fantasy stats
     * first and then the categorized stats in the iteration order of the same LinkedHashMap, so
     * each value sits under its header. Rows from an earlier draw are removed first.
     */
    public static void initializeStatsUi(
            LinearLayout container,
            final List<FantasyPlayerStatsRules.Stat> fantasyStats,
            List<String[]> stats,
            BaseActivity activity,
            PlayerItemOverrideInterface playerItemOverride
            ) {
        
        TableLayout pStatLayout = (TableLayout) container.findViewById(R.id.players_with_stats_table);
        
        // Clean previous UI
        pStatLayout.removeAllViews();
        
        // getCategorizedStats groups the stat definitions by category; the header row and the
        // value row both walk this one map.
        LinkedHashMap<String, List<FantasyPlayerStatsRules.Stat>> sortedStats = FantasyPlayerStatsRules.getCategorizedStats(stats);
        addStatHeaderRow2Table(pStatLayout, fantasyStats, sortedStats, activity, playerItemOverride);
        // add the stats row
        
        TableRow sRow = new TableRow(activity);
        TableRow.LayoutParams sRowLayout = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        sRow.setLayoutParams(sRowLayout);
        
        if (!Util.isEmpty(fantasyStats)) {
            for (FantasyPlayerStatsRules.Stat elem : fantasyStats) {
                addStatElemUi2Row(sRow, elem.getStatValue(), activity, playerItemOverride);
            }
        }
        
        Iterator<Map.Entry<String, List<FantasyPlayerStatsRules.Stat>>> set = sortedStats.entrySet().iterator(); 

        while (set.hasNext()){
            Map.Entry<String, List<FantasyPlayerStatsRules.Stat>> entry = set.next();
            List<FantasyPlayerStatsRules.Stat> val = entry.getValue();
            for (FantasyPlayerStatsRules.Stat elem : val) {
                addStatElemUi2Row(sRow, elem.getStatValue(), activity, playerItemOverride);
            }
        }

        pStatLayout.addView(sRow);
    }
    
    /**
     * Bold face for the name, position and team lines and medium face for the schedule and
     * starting-indicator lines.
     */
    public static void setPlayerItemFont(
            TextView name, TextView position, TextView teamNPostion, TextView gameSchedule, TextView isStartingTx, BaseActivity activity) {
        activity.setBolTypeface(name);
        activity.setBolTypeface(position);
        activity.setBolTypeface(teamNPostion);
        activity.setMedTypeface(gameSchedule);
        activity.setMedTypeface(isStartingTx);
        
    }
    /**
     * Same as setPlayerItemFont except that the position label keeps its default face.
     */
    public static void setEmptyPlayerItemFont(
            TextView name, TextView position, TextView teamNPostion, TextView gameSchedule, TextView isStartingTv, BaseActivity activity) {
        activity.setBolTypeface(teamNPostion);
        activity.setBolTypeface(name);
        activity.setMedTypeface(gameSchedule);
        activity.setMedTypeface(isStartingTv);
    }
    
    /**
     * Builds one roster section into three parallel columns: name items, background blocks and a
     * stat table with a header and value row per player. Slots follow the league's position order;
     * each position of this category takes its players and then empty items up to the slot count.
     * Bench and IR positions list only their players, and players with no position come last. The
     * item map is cleared and refilled with one entry per real player.
     */
    public static void initRosterCatSection(
            FrameLayout container,
            List<XmlPlayerData> pList,
            String typeName,
            LinkedHashMap<String, PlayerUiItem> playerItemList,
            String positionList,
            List<String[]> eligibleStats,
            FantasyPlayerPositionRules.PlayerCat cat,
            BaseActivity activity,
            View.OnClickListener listener,
            List<String> pKeyList,
            PlayerItemOverrideInterface playerItemOverride,
            HashMap<String, Integer> positionCount,
            String statType,
            String teamKey,
            boolean showStats,
            boolean showFantasyStats
            ) {
        
        // Touch listener handed to each player item
        PlayerItemOnTouchListener touchListener = new PlayerItemOnTouchListener();
        
        LinearLayout pNameLayout = (LinearLayout) container.findViewById(R.id.players_with_stats_names);
        LinearLayout statContainer = (LinearLayout) container.findViewById(R.id.stats_item);
        LinearLayout bgContainer = (LinearLayout) container.findViewById(R.id.stats_item_bg);
        TableLayout pStatLayout = (TableLayout) statContainer.findViewById(R.id.players_with_stats_table);
        
        // Clean previous UI
        pNameLayout.removeAllViews();
        // All three columns are cleared together so their rows stay index-aligned.
        pStatLayout.removeAllViews();
        bgContainer.removeAllViews();
        
        // Clean the player item list
        playerItemList.clear();
        
        // Stat header definitions are computed once and reused for each row in the section.
        LinkedHashMap<String, List<FantasyPlayerStatsRules.Stat>> statHeaders = FantasyPlayerStatsRules.getCategorizedStats(eligibleStats);
        
        TextView lTitle = (TextView) container.findViewById(R.id.players_with_stats_title);
        activity.setBolTypeface(lTitle);
        // A typeName shows as an upper-case title, so "Batters" becomes "BATTERS"; an empty one
        // hides the title.
        if (!Util.isEmpty(typeName)) {
        	activity.setMedTypeface(lTitle);
            lTitle.setText(typeName.toUpperCase());
            lTitle.setVisibility(View.VISIBLE);
        }
        else {
            lTitle.setVisibility(View.GONE);
        }
        
        // positionOrder keeps the league's order, and playersMap groups the given players by
        // position key, with the key "" used below for players without a position.
        LinkedHashMap<String, Integer> positionOrder = XmlLeagueData.getPositionToCountMap(positionList);
        Map<String, List<XmlPlayerData>> playersMap = UiUtils.getPositionPlayersMap(pList);
        Iterator<Map.Entry<String, Integer>> positionOrderIterator = positionOrder.entrySet().iterator();
        
        List<FantasyPlayerStatsRules.Stat> fantasyStatHeaders =  null;
        // With fantasy stats on, each header row starts with a single Fan Pts column.
        if (showFantasyStats)
            fantasyStatHeaders = genFantasyStats();
        
        // With showStats false, no header or value rows are built and the stat container is
        // hidden; name items and backgrounds are still added.
        if (!showStats) {
            statContainer.setVisibility(View.GONE);
        }

        while (positionOrderIterator.hasNext()) {
            Map.Entry<String, Integer> positionElem = positionOrderIterator.next();
            if (FantasyPlayerPositionRules.isPosition(positionElem.getKey(), cat)) {
                // Example: a slot count of 3 for a position with 2 players gives 2 player items
                // and then 1 empty item, with offsets 0 to 2. With more players than slots the
                // count goes negative and no empty items are added.
                int emptySlots = positionElem.getValue();
                int offsetInPositionGroup = 0;
                List<XmlPlayerData> playerList = playersMap.get(positionElem.getKey());
                if (!Util.isEmpty(playerList))
                    for (XmlPlayerData player : playerList) {
                        
                        List<FantasyPlayerStatsRules.Stat> fantasyStats;
                        if (showFantasyStats)
                            fantasyStats = genFantasyStats(player, statType, activity);
                        else
                            fantasyStats = null;
                        
                        addPlayerItem2Ui(
                                pNameLayout, pStatLayout, bgContainer, player,
                                statType, playerItemList, fantasyStatHeaders, fantasyStats, statHeaders, activity, listener, touchListener,
                                pKeyList, playerItemOverride, offsetInPositionGroup, teamKey, showStats);
                        --emptySlots;
                        ++offsetInPositionGroup;
                    }
                   
                for (; emptySlots > 0; --emptySlots) {
                    // fill remaining slots with empty player item.
                    addEmptyPlayerItem2Ui(
                            pNameLayout, pStatLayout,bgContainer, positionElem.getKey(),
                            fantasyStatHeaders, statHeaders, activity, listener, touchListener,
                            playerItemOverride, offsetInPositionGroup, teamKey, showStats); 
                    ++offsetInPositionGroup;
                }
                // When supplied, positionCount receives the number of players at each position of
                // this category.
                if (positionCount != null) {
                    positionCount.put(
                    		positionElem.getKey(), 
                    		playersMap.get(positionElem.getKey()) != null ? playersMap.get(positionElem.getKey()).size() : 0);
                }
            }
            else if (FantasyPlayerPositionRules.isPosition(positionElem.getKey(), FantasyPlayerPositionRules.PlayerCat.BENCH)
                    || FantasyPlayerPositionRules.isPosition(positionElem.getKey(), FantasyPlayerPositionRules.PlayerCat.IR)) {
                // Bench and IR positions get no empty fillers, whatever slot count the league
                // lists for them, and their offsets start at 0.
                int offsetInPositionGroup = 0;
                List<XmlPlayerData> playerList = playersMap.get(positionElem.getKey());
                if (!Util.isEmpty(playerList))
                    for (XmlPlayerData player : playerList) {
                        List<FantasyPlayerStatsRules.Stat> fantasyStats;
                        if (showFantasyStats)
                            fantasyStats = genFantasyStats(player, statType, activity);
                        else
                            fantasyStats = null;
       
                        addPlayerItem2Ui(
                                pNameLayout, pStatLayout, bgContainer, player,
                                statType, playerItemList, fantasyStatHeaders, fantasyStats, statHeaders, activity, listener, touchListener,
                                pKeyList, playerItemOverride, offsetInPositionGroup, teamKey, showStats);
                        ++offsetInPositionGroup;
                    }
            }
        }
        // display players without a position if any
        int offsetInPositionGroup = 0;
        // Players without a position are added last, with their own offsets starting at 0 and
        // their fantasy stats computed inline.
        List<XmlPlayerData> playerList = playersMap.get("");
        if (!Util.isEmpty(playerList))
            for (XmlPlayerData player : playerList) {
                addPlayerItem2Ui(
                        pNameLayout, pStatLayout, bgContainer, player,
                        statType, playerItemList, fantasyStatHeaders, showFantasyStats? genFantasyStats(player, statType, activity) : null, statHeaders, activity, listener, touchListener,
                        pKeyList, playerItemOverride, offsetInPositionGroup, teamKey, showStats);
                ++offsetInPositionGroup;
            }
        
        // if the size is bigger than zero that means we have players
        if (pNameLayout.getChildCount() > 0)
            container.setVisibility(View.VISIBLE);
        else
            container.setVisibility(View.GONE);
        
    }
    
    /**
     * Header-only stat: one Fan Pts column with id 1 and no value.
     */
    public static List<FantasyPlayerStatsRules.Stat> genFantasyStats() {
        List<FantasyPlayerStatsRules.Stat> fantasyStats = new ArrayList<FantasyPlayerStatsRules.Stat> ();
        fantasyStats.add(new FantasyPlayerStatsRules.Stat(1,
                "Fan Pts",
                "Fan Pts",
                "Fan Pts",
                ""));
        return fantasyStats;
    }
    
    /**
     * The same single Fan Pts column as the header, carrying the total from calTotalFantPts as its
     * value.
     */
    public static List<FantasyPlayerStatsRules.Stat> genTeamFantasyStats(List<XmlPlayerData> players, String statType,
            boolean sumAllPlayers, Context context) {
        List<FantasyPlayerStatsRules.Stat> fantasyStats = new ArrayList<FantasyPlayerStatsRules.Stat> ();
        fantasyStats.add(new FantasyPlayerStatsRules.Stat(1,
                "Fan Pts",
                "Fan Pts",
                "Fan Pts",
                "",
                calTotalFantPts(players, statType, sumAllPlayers, context)));
        return fantasyStats;
    }
    
    /**
     * Picks the points getter by stat period: d_stats reads getDatePoints, w_stats getWeekPoints,
     * lw_stats getLastWeeklyPoints, l2w_stats getLastBiweeklyPoints, lm_stats getLastMonthPoints
     * and s_stats getSeasonPoints. Any other value, including null, gives null.
     */
    public static String genFantasyStat(XmlPlayerData player, String statType) {
        return "d_stats".equals(statType) ? player.getDatePoints() :
            "w_stats".equals(statType) ? player.getWeekPoints() :
            "lw_stats".equals(statType) ? player.getLastWeeklyPoints() :
            "l2w_stats".equals(statType) ? player.getLastBiweeklyPoints() :
            "lm_stats".equals(statType) ? player.getLastMonthPoints() :
            "s_stats".equals(statType) ? player.getSeasonPoints() : null;
            
    }
    
    /**
     * A known period's value is formatted with UiUtils.displayStat; an unknown period is logged
     * and shown as the empty-stat string.
     */
    public static List<FantasyPlayerStatsRules.Stat> genFantasyStats(XmlPlayerData player, String statType,
            Context context) {
        List<FantasyPlayerStatsRules.Stat> fantasyStats = new ArrayList<FantasyPlayerStatsRules.Stat> ();
        String statVal = genFantasyStat(player, statType);
        if (statVal == null) {
            Logger.error("Unknown StatType: " + statType);
            statVal = context.getResources().getString(R.string.empty_stat);
        }
        else
            statVal = UiUtils.displayStat(statVal, context);
        
        fantasyStats.add(new FantasyPlayerStatsRules.Stat(
                1,
                "Fan Pts",
                "Fan Pts",
                "Fan Pts",
                "",
                statVal));
        return fantasyStats;
    }

    /**
     * Adds an empty lineup slot to all three columns: a background block, a name item with the
     * lineup-empty text and the slot's position, and, when stats are shown, a header row plus a
     * row of empty-stat cells. The slot is not added to the item map or the key list, and its
     * ClickPlayerItem carries a null player key.
     */
    public static void addEmptyPlayerItem2Ui (            
            LinearLayout pNameLayout,
            TableLayout pStatLayout,
            LinearLayout statsBgLayout,
            String playerPos,
            List<FantasyPlayerStatsRules.Stat> fantasyStatHeaders,
            LinkedHashMap<String, List<FantasyPlayerStatsRules.Stat>> statHeaders,
            BaseActivity activity,
            View.OnClickListener listener,
            View.OnTouchListener touchListener,
            PlayerItemOverrideInterface playerItemOverride,
            int offsetInPositionGroup,
            String teamKey,
            boolean showStats
            ) {
        
        LayoutInflater inflater = activity.getLayoutInflater();

        // add empty background space first
        View bgView = new View(activity);
        bgView.setBackgroundResource(R.drawable.background_shape_module_selector);
        
        LinearLayout.LayoutParams bgViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)Util.convertDipsToPixels(PLAYER_ITEM_HEIGHT));
        bgViewLayoutParams.bottomMargin = (int)Util.convertDipsToPixels(4);
        bgView.setLayoutParams(bgViewLayoutParams);
        bgView.setId(R.id.player_item_bg);
        
        statsBgLayout.addView(bgView, bgViewLayoutParams);
        
        // Start fill up the items
        RelativeLayout pLayout = (RelativeLayout) inflater.inflate(R.layout.new_player_item, pNameLayout, false);
        ViewGroup.LayoutParams pLayoutLayoutParams = pLayout.getLayoutParams();
        pLayoutLayoutParams.height = (int)Util.convertDipsToPixels(PLAYER_ITEM_HEIGHT);
        pLayout.setLayoutParams(pLayoutLayoutParams);
        
        
        final TextView pName = (TextView) pLayout.findViewById(R.id.player_name);
        final TextView position = (TextView) pLayout.findViewById(R.id.position);
        final TextView teamNPosition = (TextView) pLayout.findViewById(R.id.team_and_position);
        final TextView schedule = (TextView) pLayout.findViewById(R.id.game_schedule);
        final TextView isStartingTx = (TextView) pLayout.findViewById(R.id.is_starting);
            
        setEmptyPlayerItemFont(pName, position, teamNPosition, schedule, isStartingTx, activity);

        pName.setTextColor(activity.getResources().getColor(R.color.f_grey_82));
        position.setBackgroundResource(R.drawable.background_rectangular_ba_shape);
        position.setTextColor(activity.getResources().getColor(R.color.f_grey_81));
        position.setText(playerPos);
        pName.setText(R.string.lineup_empty);
        
        TableRow sRow = null;
        TableRow hRow = null;
        
        if (showStats) {
            // First add stats header
            hRow = addStatHeaderRow2Table(pStatLayout, fantasyStatHeaders, statHeaders, activity, playerItemOverride);
            
            sRow = new TableRow(activity);
            TableLayout.LayoutParams sRowLayout = new TableLayout.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT));
            sRowLayout.setMargins(0,0,0,(int)Util.convertDipsToPixels(4));
            
            if (!Util.isEmpty(fantasyStatHeaders)) {
                // One empty-stat cell per header column keeps the value row as wide as its header
                // row.
                for (FantasyPlayerStatsRules.Stat stat : fantasyStatHeaders)
                    addStatElemUi2Row(sRow, activity.getResources().getString(R.string.empty_stat), activity, playerItemOverride);
            }
            
            Iterator<Map.Entry<String, List<FantasyPlayerStatsRules.Stat>>> set = statHeaders.entrySet().iterator(); 
            while (set.hasNext()) {
                Map.Entry<String, List<FantasyPlayerStatsRules.Stat>> entry = set.next();
                List<FantasyPlayerStatsRules.Stat> val = entry.getValue();
                for (FantasyPlayerStatsRules.Stat stat : val)
                    addStatElemUi2Row(sRow, activity.getResources().getString(R.string.empty_stat), activity, playerItemOverride);
            }
            
            // Overrides receive null player data, which is how they recognise an empty slot.
            playerItemOverride.playerStatsLayout(sRow, null, playerPos, offsetInPositionGroup);
            pStatLayout.addView(sRow, sRowLayout);
        }
        
        PlayerUiItem playerUiItem = new PlayerUiItem(pLayout, hRow, sRow, bgView);
        ClickPlayerItem clickPlayerItem = new ClickPlayerItem(teamKey, null, null, playerUiItem, playerPos);
        pLayout.setTag(clickPlayerItem);
        
        // Clicks are wired only when a listener is given; the stat rows get ids so onClick can
        // forward their taps to the background block.
        if (listener != null) {
        	Logger.debug(" in the empty slot, adding click listener");
            bgView.setTag(clickPlayerItem);
            bgView.setOnClickListener(listener);
            if (sRow != null) {
                sRow.setTag(clickPlayerItem);
                sRow.setOnClickListener(listener);
                sRow.setId(R.id.player_item_srow);
            }
            if (hRow != null) {
                hRow.setTag(clickPlayerItem);
                hRow.setOnClickListener(listener);
                hRow.setId(R.id.player_item_hrow);
            }  
        }
        playerItemOverride.playerItemLayout(playerUiItem, null, playerPos, offsetInPositionGroup);
        pNameLayout.addView(pLayout);
    }
    
    /**
     * Appends one value cell whose text goes through UiUtils.displayStat. The override, if any,
     * runs after the default params are set and before the cell is added, so it can change height,
     * margins or colours.
     */
    public static void addStatElemUi2Row(
            TableRow sRow, String val, BaseActivity activity, PlayerItemOverrideInterface playerItemOverride) {
        TextView tv = new TextView(activity);
        tv.setText(UiUtils.displayStat(val, activity));
        activity.setMedTypeface(tv);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, STAT_FONT_SIZE);
        tv.setTextColor(activity.getResources().getColor(R.color.f_grey_e9));
        tv.setPadding((int)Util.convertDipsToPixels(8), 0, (int)Util.convertDipsToPixels(8), 0);
        tv.setGravity(Gravity.CENTER);
        TableRow.LayoutParams textviewLayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT));
        textviewLayoutParams.bottomMargin = (int)Util.convertDipsToPixels(4);
        textviewLayoutParams.topMargin = (int)Util.convertDipsToPixels(2);
        textviewLayoutParams.rightMargin = (int)Util.convertDipsToPixels(2);
        
        if (playerItemOverride != null) {
            playerItemOverride.playerStatElemLayout(tv, textviewLayoutParams);
        }
        sRow.addView(tv, textviewLayoutParams);
    }
    
    /**
     * Appends one header cell with the raw display name on black; as in addStatElemUi2Row, the
     * override can adjust the params before the cell is added.
     */
    public static void addStatHeaderUi2Row(
            TableRow tRow, String val, BaseActivity activity, PlayerItemOverrideInterface playerItemOverride) {
        TextView tv = new TextView(activity);
        tv.setText(val);
        activity.setMedTypeface(tv);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, STAT_FONT_SIZE);
        tv.setTextColor(activity.getResources().getColor(R.color.f_grey_e9));
        tv.setPadding((int)Util.convertDipsToPixels(8), 0, (int)Util.convertDipsToPixels(8), 0);
        tv.setBackgroundColor(activity.getResources().getColor(R.color.ff_black));
        tv.setGravity(Gravity.CENTER);
        TableRow.LayoutParams textviewLayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int)Util.convertDipsToPixels(PLAYER_STAT_HEADER_HEIGHT));
        textviewLayoutParams.bottomMargin = (int)Util.convertDipsToPixels(2);
        textviewLayoutParams.rightMargin = (int)Util.convertDipsToPixels(2);
        
        if (playerItemOverride != null) {
            playerItemOverride.playerStatHeaderElemLayout(tv, textviewLayoutParams);
        }
        tRow.addView(tv, textviewLayoutParams);
    }
    
    /**
     * Styles an existing text view as a stat header: text, padding, size, medium face, white text
     * on black.
     */
    public static void setStatHeaderUi(TextView sTextView, String val, BaseActivity activity) {
        sTextView.setText(val);
        sTextView.setPadding((int)Util.convertDipsToPixels(8), 0, (int)Util.convertDipsToPixels(8), 0);
        sTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, STAT_FONT_SIZE);
        activity.setMedTypeface(sTextView);
        sTextView.setBackgroundColor(activity.getResources().getColor(R.color.ff_black));
        sTextView.setTextColor(activity.getResources().getColor(R.color.ff_white));
    }
    
    /**
     * Adds and returns a header row with fantasy columns first, then each categorized stat's
     * display name in map order. addStatRow2Table and addEmptyPlayerItem2Ui walk the same lists in
     * the same order, which keeps each value under its header.
     */
    public static TableRow addStatHeaderRow2Table(
            TableLayout statLayout,
            List<FantasyPlayerStatsRules.Stat> fantasyStats,
            LinkedHashMap<String, List<FantasyPlayerStatsRules.Stat>> catStats,
            BaseActivity activity, PlayerItemOverrideInterface playerItemOverride) {
        TableRow tRow = new TableRow(activity);
        TableLayout.LayoutParams tRowLayout = new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        
        if (!Util.isEmpty(fantasyStats)) {
            for (FantasyPlayerStatsRules.Stat fantasyStatElem : fantasyStats)
                addStatHeaderUi2Row(tRow, fantasyStatElem.getStatDisplayName(), activity, playerItemOverride);
        }
        
        Iterator<Map.Entry<String, List<FantasyPlayerStatsRules.Stat>>> set = catStats.entrySet().iterator(); 
        while (set.hasNext()) {
            Map.Entry<String, List<FantasyPlayerStatsRules.Stat>> entry = set.next();
            String key = entry.getKey();
            List<FantasyPlayerStatsRules.Stat> val = entry.getValue();
            for (FantasyPlayerStatsRules.Stat sElem : val) {
                addStatHeaderUi2Row(tRow, sElem.getStatDisplayName(), activity, playerItemOverride);
            }
        }
        if (playerItemOverride != null)
            playerItemOverride.playerStatHeadersLayout(tRow);
        statLayout.addView(tRow, tRowLayout);
        return tRow;
    }
    
    /**
     * Adds one real player to the three columns and registers its PlayerUiItem in playerItemList
     * under the player key; a second player with the same key replaces the earlier map entry while
     * both rows stay on screen.
     */
    public static void addPlayerItem2Ui(
            LinearLayout pNameLayout,
            TableLayout pStatLayout,
            LinearLayout statsBgLayout,
            XmlPlayerData pElem,
            String statType,
            LinkedHashMap<String, PlayerUiItem> playerItemList,
            List<FantasyPlayerStatsRules.Stat> fantasyStatHeaders,
            List<FantasyPlayerStatsRules.Stat> fantasyStats,
            LinkedHashMap<String, List<FantasyPlayerStatsRules.Stat>> statHeaders,
            BaseActivity activity,
            View.OnClickListener listener,
            View.OnTouchListener touchListener,
            List<String> playerKeyList,
            PlayerItemOverrideInterface playerItemOverride,
            int offsetInPositionGroup,
            String teamKey,
            boolean showStats
            ) {
        
        LayoutInflater inflater = activity.getLayoutInflater();
        
        // add empty background space first
        View bgView = new View(activity);
        bgView.setBackgroundResource(R.drawable.background_shape_module_selector);
        bgView.setId(R.id.player_item_bg);
        
        LinearLayout.LayoutParams bgViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)Util.convertDipsToPixels(PLAYER_ITEM_HEIGHT));
        bgViewLayoutParams.bottomMargin = (int)Util.convertDipsToPixels(4);
        bgView.setLayoutParams(bgViewLayoutParams);
        statsBgLayout.addView(bgView, bgViewLayoutParams);
        
        // Start fill up the items
        RelativeLayout pLayout = (RelativeLayout) inflater.inflate(R.layout.new_player_item, pNameLayout, false);
        ViewGroup.LayoutParams pLayoutLayoutParams = pLayout.getLayoutParams();
        pLayoutLayoutParams.height = (int)Util.convertDipsToPixels(PLAYER_ITEM_HEIGHT);
        pLayout.setLayoutParams(pLayoutLayoutParams);
        
        final TextView pName = (TextView) pLayout.findViewById(R.id.player_name);
        final TextView position = (TextView) pLayout.findViewById(R.id.position);
        final TextView teamNPosition = (TextView) pLayout.findViewById(R.id.team_and_position);
        final TextView isStartingTx = (TextView) pLayout.findViewById(R.id.is_starting);
        final TextView schedule = (TextView) pLayout.findViewById(R.id.game_schedule);
        setPlayerItemFont(pName, position, teamNPosition, schedule, isStartingTx, activity);
        
        // Keys are appended in row order; in this screen the list is m_teamPlayerList, which is
        // handed to player details.
        if (playerKeyList != null)
            playerKeyList.add(pElem.getPlayerKey());
        
        // A recent note shows the new-note icon; otherwise any note shows the plain note icon.
        if (pElem.hasRecentNotes()) { // green note display
            final ImageView playerNotes = (ImageView) pLayout.findViewById(R.id.player_note);
            playerNotes.setImageResource(R.drawable.icon_playernote_new_small_selector);
            playerNotes.setVisibility(View.VISIBLE);
        } else if (pElem.hasNotes()) {  // gray note display for old note
            final ImageView playerNotes = (ImageView) pLayout.findViewById(R.id.player_note);
            playerNotes.setImageResource(R.drawable.icon_playernote_small_selector);
            playerNotes.setVisibility(View.VISIBLE);
        }

        if (pElem.isWaiver()) {
            final TextView waiverText = (TextView) pLayout.findViewById(R.id.player_waiver);
            activity.setBolTypeface(waiverText);
            String waiverDate = pElem.getShortWaiverDate();
            waiverText.setText("W (off " + waiverDate + ")");
            waiverText.setVisibility(View.VISIBLE);
        }
        
        if ( ! Util.isEmpty(pElem.getPlayerStatus())) {
        	final TextView playerStatus = (TextView) pLayout.findViewById(R.id.player_status);
            playerStatus.setText(pElem.getPlayerStatus());
            playerStatus.setVisibility(View.VISIBLE);
        }
        
        isStartingTx.setText(pElem.getIsStartingIndicator());
        // Starting players get the indicator at 15sp and others at 11sp.
        if (pElem.isStarting()) {
        	isStartingTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        }
        else {
            isStartingTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        }
        position.setText(UiUtils.positionDispForm(pElem.getSelectedPosition()));
        position.setBackgroundResource(R.drawable.background_rectangular_shape);
        pName.setText(pElem.getPlayerShortName());
        teamNPosition.setText(pElem.getTeamAndPosition());
        
        // The player's raw stat string for the period is parsed into a map keyed by stat id; with
        // no string the map is empty and each stat cell shows "-".
        String pStats = (String)pElem.get(statType);
        Map<String, FantasyPlayerStatsRules.Stat> pStatMap;
        if (pStats != null)
            pStatMap = FantasyPlayerStatsRules.getStatsMap(pStats);
        else {
            pStatMap = new HashMap<String, FantasyPlayerStatsRules.Stat>();
        }
        TableRow sRow = null;
        TableRow hRow = null;
        if (showStats) {
            // add stats header to stats layout
            hRow = addStatHeaderRow2Table(pStatLayout, fantasyStatHeaders, statHeaders, activity, playerItemOverride);
            sRow = addStatRow2Table(pStatLayout, pElem, fantasyStats, statHeaders, pStatMap, activity, playerItemOverride, offsetInPositionGroup);
        }
        PlayerUiItem playerUiItem = new PlayerUiItem(pLayout, hRow, sRow, bgView);
        ClickPlayerItem clickPlayerItem = new ClickPlayerItem(teamKey, pElem.getPlayerKey(),
        		pElem.getEditorialTeamKey(), playerUiItem, pElem.getSelectedPosition());
        pLayout.setTag(clickPlayerItem);
        
        if (listener != null) {
        	bgView.setTag(clickPlayerItem);
            bgView.setOnClickListener(listener);
            if (sRow != null) {
	            sRow.setTag(clickPlayerItem);
	            sRow.setOnClickListener(listener);
	            sRow.setId(R.id.player_item_srow);
            }
            if (hRow != null) {
                hRow.setTag(clickPlayerItem);
                hRow.setOnClickListener(listener);
                hRow.setId(R.id.player_item_hrow);
            }
        }
        // Called with the player's data and selected position before the name item is added, so
        // the override can restyle or disable it.
        playerItemOverride.playerItemLayout(playerUiItem, pElem, pElem.getSelectedPosition(), offsetInPositionGroup);
        pNameLayout.addView(pLayout);
        
        // Only real players are put in the map, so schedule updates touch only their rows.
        playerItemList.put(pElem.getPlayerKey(), playerUiItem);
        
    }
    
    /**
     * Builds a player's value row in header order: fantasy values first, then for each header stat
     * the value found by its id as a string. A stat missing from the player's map shows "-" and is
     * logged with the player key.
     */
    public static TableRow addStatRow2Table(
            TableLayout pStatLayout,
            XmlPlayerData pElem,
            List<FantasyPlayerStatsRules.Stat> fantasyStats,
            LinkedHashMap<String, List<FantasyPlayerStatsRules.Stat>> statHeaders,
            Map<String, FantasyPlayerStatsRules.Stat> pStatMap,
            BaseActivity activity,
            PlayerItemOverrideInterface playerItemOverride, int offsetInPositionGroup) {
        
        //add transparent row
        TableRow sRow = new TableRow(activity);
        TableLayout.LayoutParams sRowLayout = new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT));
        sRowLayout.setMargins(0,0,0,(int)Util.convertDipsToPixels(4));
        
        if (fantasyStats != null) {
            for (FantasyPlayerStatsRules.Stat preStatElem : fantasyStats)
                addStatElemUi2Row(sRow, preStatElem.getStatValue(), activity, playerItemOverride);
        }
        Iterator<Map.Entry<String, List<FantasyPlayerStatsRules.Stat>>> set = statHeaders.entrySet().iterator(); 
        while (set.hasNext()) {
            Map.Entry<String, List<FantasyPlayerStatsRules.Stat>> entry = set.next();
            List<FantasyPlayerStatsRules.Stat> val = entry.getValue();
            for (FantasyPlayerStatsRules.Stat elem : val) {
                String statId = String.valueOf(elem.getStatId());
                FantasyPlayerStatsRules.Stat pStat = pStatMap.get(statId);
                if ( pStat != null) {
                    addStatElemUi2Row(sRow, pStat.getStatValue(), activity, playerItemOverride);
                }
                else {
                    addStatElemUi2Row(sRow, "-" , activity, playerItemOverride);
                    Logger.error(new StringBuffer("Unable to retrieve player stat for statId: ")
                            .append(statId == null ? "" : statId)
                            .append(" for player id: ")
                            .append(pElem != null ? pElem.getPlayerKey() : "").toString());
                }
            }
        }
        
        // The override receives pElem.getSelectedPosition(), so pElem must not be null when an
        // override is given.
        if (playerItemOverride != null)
            playerItemOverride.playerStatsLayout(sRow, pElem, pElem.getSelectedPosition(), offsetInPositionGroup);
        
        pStatLayout.addView(sRow, sRowLayout);
        return sRow;
    }
    
    /**
     * Applies a new schedule to both player maps on the UI thread, one posted task per map, each
     * under that map's lock. An empty map is only logged; a section built later takes the schedule
     * from m_scheduleData instead.
     */
    private void updateRosterSchedule(final XmlGameScheduleData scheduleData) {
        try {
        	runOnUiThread(new Runnable(){
    			public void run() {
		            if(!m_activityExited){
			            synchronized(m_battersItemUiList){
			            	if(!m_battersItemUiList.isEmpty()){
			            		updateRosterSchedule(scheduleData, m_battersItemUiList, TeamActivity.this, null);
			            	}else{
			            		Logger.debug("m_battersItemUiList is empty during update Roster Schedule");
			            	}
			            }
		            }
    			}
        	});
        } catch(Throwable e) {
            Logger.error("Exception: " + e);
            e.printStackTrace();
        }
        
        try {
        	runOnUiThread(new Runnable(){
    			public void run() {
		            if(!m_activityExited){
			            synchronized(m_pitchersItemUiList){
			            	if(!m_pitchersItemUiList.isEmpty()){
			            		updateRosterSchedule(scheduleData, m_pitchersItemUiList, TeamActivity.this, null);
			            	}else{
			            		Logger.debug("m_pitchersItemUiList is empty during update Roster Schedule");
			            	}
			            }
		            }
    			}
        	});
        } catch(Throwable e) {
            Logger.error("Exception: " + e);
            e.printStackTrace();
        }
        
        
    }
    
    /**
     * Rewrites each item's schedule text from the schedule using the editorial team key in the
     * item's ClickPlayerItem tag, then lets the override, if any, adjust the item.
     */
    public static void updateRosterSchedule(
            XmlGameScheduleData scheduleData, LinkedHashMap<String, PlayerUiItem> playerList, BaseActivity activity, PlayerItemScheduleOverrideInterface override) {
        Iterator<Map.Entry<String, PlayerUiItem>> iterator = playerList.entrySet().iterator(); 
        while (iterator.hasNext()){
            Map.Entry<String, PlayerUiItem> entry = iterator.next();
            RelativeLayout layout = entry.getValue().getPlayerItem();
            ClickPlayerItem playerData = (ClickPlayerItem) layout.getTag();
            TextView scheduleTextview = (TextView)layout.findViewById(R.id.game_schedule);
            UiUtils.updateUiScheduleInfo(activity, scheduleTextview, 
            		playerData.getTeamEditorialKey(), scheduleData, 0, false);
            if (override != null)
                override.playerItemLayout(entry.getValue(), scheduleData);
        }
    }
    
    
    
    /**
     * 
     * Decide what's the status (enable/disable) for Edit Lineup button based on
     * the give league data, chosen date and current date
     * 
     * @param leagueData
     */
    private void resetEditLineupButton(XmlLeagueData leagueData) {
        Logger.debug("In resetEditLineupButton");
        // Disabled when league data is missing, the league is not past its draft, or the chosen
        // date is before today; enabled otherwise, including for future dates. The date test is a
        // string comparison, so it depends on the date strings sorting in calendar order.
        if (leagueData == null || !leagueData.isPostDraft()){
            m_editLineupButton.setEnabled(false);
        }
        else if (m_chosenDate.compareTo(m_currentDate) < 0) {
            m_editLineupButton.setEnabled(false);
        }
        else {
            m_editLineupButton.setEnabled(true);
        }
    }
    
    /**
     * Gets the game schedule data for the given date.
     */
    private void executeTicketGetGameScheduleData(String gameDate) {
        // Create TicketListenerData object with type of this activity
        Ticket ticket = new Ticket(
                "TICKET_ID_GAME_SCHEDULE_DATA",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA),
                null,
                new Object[] {gameDate});
        // The reply arrives under TICKET_ID_GAME_SCHEDULE_DATA; the date in the params is how
        // onTicketReturn labels the schedule and checks that it still matches the chosen date.
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA));
        
        FantasyBaseballManager.getInstance(getApplicationContext()).getGameScheduleData(ticket, gameDate);
        executeTicket(ticket);
    }
    

    /**
     * Handles returned tickets and refreshes the UI with their data.
     */
    @Override
    public synchronized void onTicketReturn(Ticket ticket, int errorCode, String msg) {
        // Synchronized, so replies are handled one at a time; drawing is posted to the UI thread,
        // with m_activityExited checked before posting and again when the posted task runs.
        Logger.debug ("In TeamActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        
        // The id is read before the listener data is cleared on the next lines.
        int ticketId = ticket.getListenerData().getID();
        
        // Clean up for GC
        ticket.setListenerData(null);
        
        // Keep tracking the number of live requests
        decreaseNumLiveRequests(ticket.toString());
        
        // On error nothing new is drawn and the update is marked failed. The loading UI and dialog
        // 2001 are cleared only when no live requests remain, while the error message and relogin
        // check run for each failed reply.
        if (errorCode != 0) {
            if (!m_activityExited) {
	            setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	
                    	if (!m_activityExited){
	                        if (getNumLiveRequests() == 0) {
					        	//hide loading header
					        	m_loadingHeader.setVisibility(View.GONE);
					        	m_progressBar.setVisibility(View.INVISIBLE);
					        	
					        	stopAnimateRefreshOnTitleBar();
		
		                        if (m_isRefreshForChange == true) {
		                            try {
		                                dismissDialog(2001);
		                            }
		                            catch(Throwable ex) {
		                                Logger.error(ex);
		                            }
		                            m_isRefreshForChange = false;
		                        }
	                        }
	                        
	                        // drop the cached team data if its roster date is not the chosen date
	                        if (ticketId == FantasyUiConsts.TICKET_ID_TEAM_DATA
	                                && m_currentTeamData != null 
	                                && m_currentTeamData.getRosterDate() != null 
	                                && !m_currentTeamData.getRosterDate().equals(m_chosenDate)){
	                            m_currentTeamData = null;
	                        }
		                        
	                        UiUtils.showErrorMessage(getApplicationContext(), errorCode);
	                        
	                        checkRelogin(errorCode);
                    	}
                    }
                });
            }
        }
        else {
            switch (ticketId) {
            case FantasyUiConsts.TICKET_ID_TEAM_DATA: {            
                // 1. Initializes the UI
                
                XmlLeagueData leagueData;
                // Team-data replies carry an array with league data at index 0 and team data at
                // index 1; both are treated as absent when the array is null.
                Object[] datas = ((Object[]) ticket.getProcessorData().getData());
                if (datas == null)
                    leagueData = null;
                else
                    leagueData = (XmlLeagueData)datas[0];
                
                // update the current week
                if (leagueData != null) {
                    m_currentWeek = leagueData.getCurrentWeek();
                    m_leagueData = leagueData;
                }
                
                XmlTeamData data;
                if (datas == null)
                    data = null;
                else
                    data = (XmlTeamData)datas[1];
                
                if(data != null){
                    // The team data is stamped with the time it arrived.
                    data.setLastupdated(System.currentTimeMillis());
	                // The ticket's first param is the requested date; a reply for a date the user
	                // has since left is dropped by the check on the UI thread.
	                final String ticketDate = (String)ticket.getTicketParams()[0];
	                if (!m_activityExited) {
		                final XmlLeagueData leagueDataCopy = leagueData;
		                final XmlTeamData teamData = data;
	                	runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if (!m_activityExited)
	                            //only update UI if it is based what user chose
	                            if (m_chosenDate.equals(ticketDate)){
	                                // The stored schedule is passed on only when it is for the
	                                // chosen date, and m_isRefreshForChange forces the progress
	                                // overlay after a change.
	                                if(m_scheduleData != null && m_chosenDate.equals(m_scheduleData.getScheduleDate())) {
	                                    initializeUi(
	                                            leagueDataCopy, teamData, m_scheduleData,
	                                            m_isRefreshForChange);
	                                }
	                                else {
	                                    initializeUi(
	                                            leagueDataCopy, teamData, null,
	                                            m_isRefreshForChange);
	                                }
	                                //roster alerts
	                                if(m_passedInIsMyChosenTeam){
	                                	initRosterAlert(leagueDataCopy, teamData);
	                                }
	                            }
	                        }
	                    });
	                }
                }
                
                
                break;
            }
            
            case FantasyUiConsts.TICKET_ID_TEAM_IMAGE: {
                /* Refresh the image UI */
                final byte[] teamLogo = (byte[]) ticket.getProcessorData().getData();
                // Params mirror executeTicketGetTeamLogoImage, the weak view reference and then
                // the URL; if the view has been collected, nothing is drawn.
                final WeakReference<ImageView> imageViewRef = 
                    (WeakReference<ImageView>) ticket.getTicketParams()[0];
                final String imageUrl = (String) ticket.getTicketParams()[1];
                
                final ImageView teamLogoIv = imageViewRef.get();
                if (!m_activityExited) {
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        if (teamLogoIv != null && teamLogo != null && !m_activityExited) {
	                            setImageView(teamLogoIv, imageUrl, teamLogo);
	                        }
	                    }
	                });
                }
                break;
            }
            
            case FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA: {
                final XmlGameScheduleData gameScheduleData = (XmlGameScheduleData) ticket.getProcessorData().getData();
                final String gameDate = (String)ticket.getTicketParams()[0];
                
                if (gameScheduleData != null) {
                    // The schedule is tagged with its date under schedule_date, the key
                    // initializeUi compares with m_chosenDate; a schedule for a date no longer
                    // chosen is not applied.
                    gameScheduleData.put("schedule_date", gameDate);
                    gameScheduleData.setLastupdated(System.currentTimeMillis());
                	if (!m_activityExited && m_chosenDate.equals(gameDate)) {
    	                m_scheduleData = gameScheduleData;
    	                updateRosterSchedule(gameScheduleData);
                	}
                }

                break;
            }

            case FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS: {
            	
            	// The transaction reply's data is league data whose temporary transaction list
            	// holds the requested team's transactions.
            	XmlLeagueData leagueDataForTransactions = (XmlLeagueData) ticket.getProcessorData().getData();
                if (leagueDataForTransactions != null) {
            	    final List<XmlTransactionData> transactionDataList = leagueDataForTransactions.getTempTransactionDataList();
            		//team transactions
            		if (!m_activityExited) {
			            runOnUiThread(new Runnable() {
			                public void run() {
			                	if (!m_activityExited)
			                		initTransaction(transactionDataList);
			                }
			            });
            		}
            	}

                break;
            }
            }
            
            // check if finish refreshing all the data
            if (!m_activityExited) {
	            // After each successful reply, the one that leaves no live requests hides the
	            // loading UI, stops the title-bar animation, closes dialog 2001 and clears
	            // m_isRefreshForChange.
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    if (getNumLiveRequests() == 0 && !m_activityExited) {
	                
	                    	
	                    	//hide loading header
	    					m_loadingHeader.setVisibility(View.GONE);
	    					m_progressBar.setVisibility(View.INVISIBLE);
	    					
	    					stopAnimateRefreshOnTitleBar();
	    					
	                        if (m_isRefreshForChange == true) {
	                            try {
	                                dismissDialog(2001);
	                            }
	                            catch(Throwable ex) {
	                                Logger.error(ex);
	                            }
	                            m_isRefreshForChange = false;
	                        }
	                    
	                    } 
	                }
	            });
            }
        }
    }
    
    /**
     * Helper method to refresh for a new date.  First check to see if there are
     * new data cached in the memory.
     */
    private void refreshForNewDate() {
        MemoryStore memoryStore = MemoryStore.getInstance();
        if (memoryStore != null) {
            // The new date is drawn from MemoryStore when both roster and league data are cached.
            // A missing roster or league zeroes the update time, and a missing schedule zeroes it
            // after the draw, so the check below fetches fresh data.
            XmlLeagueData leagueData = memoryStore.getLeagueData(m_passedInLeagueKey);
            XmlTeamData currentTeamData = memoryStore.getRosterFromCache(m_passedInTeamKey, m_chosenDate);
            XmlGameScheduleData gameScheduleData = memoryStore.getGameScheduleFromCache(m_chosenDate);
            // Set even when null, which clears the previous date's schedule so it is not applied
            // to this date's rows.
            m_scheduleData = gameScheduleData;
            
            if (currentTeamData == null || leagueData == null) {
                // Invalidate the last update time so that the requests for
                // new data will all go through
                setLastUpdatedFromApi(0);
            }
            else {
            	setLastUpdatedFromApi(currentTeamData.getLastupdated());
                // Found new data in memory cached, display them
                initializeUi(leagueData, currentTeamData, gameScheduleData, false);
                if (gameScheduleData == null) {  // we still want to get schedule data
                    setLastUpdatedFromApi(0);
                }
             }
            
            // refresh from the API if an update is due
            if (isTimeToUpdate()) {
            	setLastUpdatedFromApi();
                refreshFromApiData();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on a row's header or stat row are forwarded to its background block, so every
            // part of a row opens the same player.
            case R.id.player_item_srow:  case R.id.player_item_hrow: {
                ClickPlayerItem clickPlayerItem = (ClickPlayerItem) v.getTag();
                PlayerUiItem uiItem = clickPlayerItem.getSelPlayerUi();
                if (uiItem != null)
                    uiItem.getBgLayout().performClick();
                break;
            }
            
            case R.id.player_item_bg: {
                ClickPlayerItem clickElem = (ClickPlayerItem) v.getTag();

                // Player details gets its parameters through a static field, including the
                // roster's player key list; the int argument is 1 for the own team and 2
                // otherwise.
                PlayerDetailsActivity.s_passedIn = new PlayerDetailsActivity.PassedInParams(m_passedInLeagueKey, m_passedInTeamKey, 
						clickElem.getSelPlayerKey(), m_currentDate, m_chosenDate, true, m_teamPlayerList, 
						(m_passedInIsMyChosenTeam) ? 1 : 2, p_defaultMyTeamKey);
                Intent intent = new Intent(TeamActivity.this, PlayerDetailsActivity.class);
                // Started for a result, so a change made there triggers a refresh through
                // onActivityResult.
                startActivityForResult(intent, 0);
                break;
            }
            
            case R.id.date_item: {
                String dateString = (String) v.getTag();
                // Tapping the date already chosen does nothing.
                if (!m_chosenDate.equals(dateString)) {
                    m_chosenDate = dateString;
                    updateDateOnUi((LinearLayout)v);
                    refreshForNewDate();
                }
                break;
            }
            
            // The navigation tabs pass league, week, default team and league type; when another
            // team is shown this screen finishes so it is not left in the back stack.
            case R.id.league_button: {
                selectNavigationButton(R.id.league_button);
                LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(
                       m_passedInLeagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent intent = new Intent(this, LeagueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if(!m_passedInIsMyChosenTeam) {
                    finish();
                }
                break;
            }
            case R.id.my_team_button: {
                // Finishes this screen and opens a new one for the user's own team at today's
                // date, with the default team key as both the team shown and the default.
                selectNavigationButton(R.id.my_team_button);
                // cancel my previous self
                finish();   
                // new myself
                Intent intent = new Intent(this, TeamActivity.class);
                TeamActivity.passInIntentExtras(intent, m_passedInLeagueKey, p_defaultMyTeamKey,
                        m_currentDate, true, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            }
            case R.id.matchups_button: {
                selectNavigationButton(R.id.matchups_button);
                MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams(
                        m_passedInLeagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent intent = new Intent(this, MatchupsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if(!m_passedInIsMyChosenTeam) {
                    finish();
                }
                break;
            }
            case R.id.players_button: {
                selectNavigationButton(R.id.players_button);
                PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams(
                        m_passedInLeagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent intent = new Intent(this, PlayersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if(!m_passedInIsMyChosenTeam) {
                    finish();
                }
                break;
            }
            case R.id.message_board_button: {
                selectNavigationButton(R.id.message_board_button);
                Intent intent = new Intent(this, MessageBoardActivity.class);
                MessageBoardActivity.setIntentExtras(intent, m_passedInLeagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if(!m_passedInIsMyChosenTeam) {
                    finish();
                }
                break;
            }
            // Roster alerts open for the team shown and the chosen date.
            case R.id.roster_alerts_icon: {
            	Intent intent = new Intent(this, RosterAlertActivity.class);
                RosterAlertActivity.passInIntentExtras(intent, m_passedInLeagueKey, m_passedInTeamKey, m_chosenDate);
                startActivity(intent);
                break;
            }
            case R.id.left_button:
                // The title bar's left button goes home for the own team and closes the screen
                // otherwise.
                if (m_passedInIsMyChosenTeam) {
                    gotoHomePage();
                } else {
                    finish();
                }
                break;
                
            case R.id.right_button: {
                // Lineup editing opens only when league data and both dates are known and the
                // chosen date is today or later. The cached roster is passed only when it is for
                // the target date computed from the chosen date; otherwise null is passed.
                if (m_leagueData != null && m_currentDate != null && m_chosenDate != null && m_currentDate.compareTo(m_chosenDate) <= 0) {
                	String targetDate = FantasyRosterRules.computeTargetDate(m_chosenDate, m_leagueData);
                    XmlTeamData rosterData = null;
                    if (m_currentTeamData != null && targetDate.equals(m_currentTeamData.getRosterDate())) {
                        rosterData = m_currentTeamData;
                    }
                    LineupEditActivity.s_passedIn = new LineupEditActivity.PassedInParams(
                            m_passedInLeagueKey, m_passedInTeamKey, rosterData, targetDate, m_currentDate);
                    Intent i = new Intent(this, LineupEditActivity.class);
                    startActivityForResult(i, 0);
                }
                break;
            }
            // Reached through the transaction button, whose id was set to R.id.left_alert_layout
            // in onCreate; it uses request code 1.
            case R.id.left_alert_layout:{
            	Intent intent = new Intent(this, TransactionActivity.class);
            	TransactionActivity.passInIntentExtras(intent, m_passedInLeagueKey, m_passedInTeamKey);
            	
            	startActivityForResult(intent,1);
            	break;
            }
            case R.id.right_navigation: {
            	// The title bar's refresh button starts a manual refresh.
            	manualRefresh();
		    	break;
            }
            
            default: {
                break;
            }
        }
    }
    
    /**
     * Moves the highlight: the new cell turns yellow, or white when it is today, and the previous
     * cell returns to white if it is today or to grey if not. Example: moving from yesterday to
     * today turns today white and yesterday grey.
     */
    private void updateDateOnUi(LinearLayout newDateLo) {
    	
        TextView monthTv = (TextView)newDateLo.findViewById(R.id.month);
        TextView dayTv = (TextView)newDateLo.findViewById(R.id.day);
        String dateOnNew = (String)newDateLo.getTag();
        if (m_currentDate.equals(dateOnNew)) {
        	monthTv.setTextColor(getResources().getColor(R.color.f_white));
            dayTv.setTextColor(getResources().getColor(R.color.f_white));
        }
        else {
        	monthTv.setTextColor(getResources().getColor(R.color.f_yellow));
            dayTv.setTextColor(getResources().getColor(R.color.f_yellow));
        }
        
        if (m_choseDateLayout != null) {
        	monthTv = (TextView)m_choseDateLayout.findViewById(R.id.month);
            dayTv = (TextView)m_choseDateLayout.findViewById(R.id.day);
            String date = (String)m_choseDateLayout.getTag();
            if (m_currentDate.equals(date)) {
            	monthTv.setTextColor(getResources().getColor(R.color.f_white));
                dayTv.setTextColor(getResources().getColor(R.color.f_white));
            }
            else {
            	monthTv.setTextColor(getResources().getColor(R.color.f_date_grey));
                dayTv.setTextColor(getResources().getColor(R.color.f_date_grey));
            }
        }
        // Remembered so the next change can restore this cell's colour.
        m_choseDateLayout = newDateLo;
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Force the manager to make new request calls after a change
        if (resultCode == Activity.RESULT_OK) {
            m_isRefreshForChange = true;
            setLastUpdatedFromApi(0);   // Force the refresh to happen
        }
    }
    
    /**
     * Reads in parameters from intent extras.
     */
    private void readIntentExtras() {
        // Reads the six extras written by passInIntentExtras; getString gives null and getBoolean
        // false for a missing extra.
        Bundle extras = getIntent().getExtras();
        m_passedInLeagueKey = extras.getString(INTENT_LEAGUE_KEY);
        m_passedInTeamKey = extras.getString(INTENT_TEAM_KEY);
        m_passsedInDate = extras.getString(INTENT_DATE);
        m_passedInIsMyChosenTeam = extras.getBoolean(INTENT_IS_MY_CHOSEN_TEAM);
        p_isHeadToHeadLeague = extras.getBoolean(INTENT_IS_HEAD_TO_HEAD_LEAGUE);
        p_defaultMyTeamKey = extras.getString(INTENT_DEFAULT_MY_TEAM_KEY);
    }

    @Override
    public String getChosenDate() {
        return m_chosenDate;
    }
    
    @Override
    public void onBackPressed() {
        // The base handling runs first; for the own team the home page is then opened.
        super.onBackPressed();
        if (m_passedInIsMyChosenTeam) {
            gotoHomePage();
        }
    }
    
    @Override
    protected String getActivityTag() {
        return "TeamActivity";
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // shutdownNow drops queued section tasks and interrupts a running one; tasks already
        // posted to the UI thread still check m_activityExited before touching views.
        m_executorService.shutdownNow();
        
    }

}
