/*
 * Shows one week's matchup between two fantasy teams: a header for each team, a batting and a
 * pitching stats table comparing the two teams, and the batter and pitcher roster of whichever
 * team's tab is active. Launch values arrive through the static s_passedIn hand-off and are copied
 * into the p_ fields in onCreate. setupPage first draws from the MemoryStore cache, and
 * refreshFromApiData then issues two team tickets and one schedule ticket whose results come back
 * through onTicketReturn. initializeUi queues its work on a one-thread executor: each section is
 * inflated fresh off the UI thread and then swapped, on the UI thread, into the slot of the view
 * it replaces, with tasks that show and hide the progress bar before and after. Tab taps, roster
 * taps and the navigation buttons all go through onClick.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules.Stat;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the ticket listener for its own requests and as the click listener for the tabs, the
 * navigation bar and the roster rows built by TeamActivity helpers.
 */
public class MatchupDetailsActivity extends BaseActivity implements ITicketListener, View.OnClickListener {
    /**
     * Launch values, copied once from s_passedIn by staticParam2Instance and not reassigned
     * anywhere in this class.
     */
    private String p_leagueKey;
    private String p_teamOneKey;
    private String p_teamTwoKey;
    private String p_teamOneName;
    private String p_teamTwoName;
    private int p_week;
    private String p_weekStart;
    private String p_weekEnd;
    private String p_defaultMyTeamKey;
    private boolean p_isHeadToHeadLeague;

    /**
     * Static hand-off. The caller must assign it before starting this activity. onCreate reads it,
     * and onDestroy clears it unless the activity is only being recreated for a configuration
     * change.
     */
    public static PassedInParams s_passedIn;

    /**
     * Plain holder for the launch values. Every field is package-visible so the enclosing activity
     * can read it directly.
     */
    static class PassedInParams {
        String sLeagueKey;
        String sTeamOneKey;
        String sTeamTwoKey;
        int sWeek;
        String sTeamOneName;
        String sTeamTwoName;
        String sWeekStart;
        String sWeekEnd;
        String sDefaultMyTeamKey;
        boolean sIsHeadToHeadLeague;

        /**
         * Arguments are positional, and the week comes after the two team names rather than next
         * to the team keys, so callers must keep that order.
         */
        public PassedInParams(String pLeagueKey, String pTeamOneKey, String pTeamTwoKey,
                              String pTeamOneName, String pTeamTwoName, int pWeek,
                              String pWeekStart, String pWeekEnd, String pDefaultMyTeamKey,
                              boolean isHeadToHeadLeague) {
            sLeagueKey = pLeagueKey;
            sTeamOneKey = pTeamOneKey;
            sTeamTwoKey = pTeamTwoKey;
            sWeek = pWeek;
            sTeamOneName = pTeamOneName;
            sTeamTwoName = pTeamTwoName;
            sWeekStart = pWeekStart;
            sWeekEnd = pWeekEnd;
            sDefaultMyTeamKey = pDefaultMyTeamKey;
            sIsHeadToHeadLeague = isHeadToHeadLeague;
        }
    }

    /**
     * Latest league data seen. initializeUi falls back to it for roster positions when it is
     * passed a null league.
     */
    private XmlLeagueData m_leagueData;
    private XmlTeamData m_teamOneData;
    /**
     * Each ready flag is cleared in refreshFromApiData and set when that team's ticket returns.
     * The UI is rebuilt only once both flags are true again, so one fresh team is never drawn
     * beside one stale team.
     */
    private boolean m_teamOneDataReady;
    private XmlTeamData m_teamTwoData;
    private boolean m_teamTwoDataReady;
    private String m_currentDate;
    /**
     * The league's current week, taken from league data when available. It is handed to the other
     * tabs, while p_week stays the week this matchup shows.
     */
    private int m_currentWeek;
    private int m_chosenWeek;
    /**
     * Date used to fetch and apply the game schedule. getMatchupDetailDate clamps it into the
     * matchup week.
     */
    private String m_chosenDate;
    private XmlGameScheduleData m_scheduleData;

    /**
     * Team keys for the pair on screen. onTicketReturn compares against the team-one key to tell
     * which team a result belongs to, and onResume compares both with the p_ keys to decide
     * whether to rebuild.
     */
    private String m_currentTeamOneKey;
    private String m_currentTeamTwoKey;

    /**
     * Key of the team whose roster is shown. It is set by selectTeamTab and resolved to
     * m_activeTeamData and m_activeTeamSel in initializeUi.
     */
    private String m_activeTeamKey;
    private XmlTeamData m_activeTeamData;
    private TeamSelector m_activeTeamSel;

    /**
     * The two tab containers. The selected one is disabled so that tapping it again does nothing.
     */
    private ViewGroup m_teamOneTabLo;
    private ViewGroup m_teamTwoTabLo;

    /**
     * Each field points at the section view currently attached inside roster_layout. A rebuild
     * finds the old view with indexOfChild on this reference, so it must be reassigned whenever a
     * new view replaces it.
     */
    private LinearLayout mTeamBatterLo = null;
    private LinearLayout mTeamPitcherLo = null;
    private FrameLayout mPitchersLo = null;
    private FrameLayout mBattersLo = null;

    /**
     * Sizes in dp, converted to pixels where used: 40 is the top margin of roster stat headers,
     * and 20 is the height of each cell in the team stat rows.
     */
    private static final int PLAYER_ITEM_LABEL_HEIGHT = 40;
    private static final int PLAYER_STAT_HEIGHT = 20;

    /**
     * A single worker thread runs the submitted tasks one at a time in submission order. That
     * order is what lets the show-progress task run before the section builds and the
     * hide-progress task run after them.
     */
    private ExecutorService m_executorService = Executors.newFixedThreadPool(1);

    /**
     * Filled by TeamActivity.initRosterCatSection and passed on to PlayerDetailsActivity when a
     * player is tapped.
     */
    private List<String> m_teamPlayerList = new ArrayList<>();
    /**
     * Row UI items keyed by string, filled by initRosterCatSection on the worker thread and read
     * by updateRosterSchedule on the UI thread. Both sides lock the map object itself.
     */
    private LinkedHashMap<String, PlayerUiItem> m_battersItemUiList = new LinkedHashMap<>();
    private LinkedHashMap<String, PlayerUiItem> m_pitchersItemUiList = new LinkedHashMap<>();

    /**
     * Which team's roster is active. It also decides which team's stat row is shaded dark green.
     */
    enum TeamSelector {
        TeamOne, TeamTwo;
    }

    /**
     * Requires s_passedIn to be non-null. onCreate calls this only after checkRestart has had the
     * chance to return early.
     */
    private void staticParam2Instance() {
        p_leagueKey = s_passedIn.sLeagueKey;
        p_teamOneKey = s_passedIn.sTeamOneKey;
        p_teamTwoKey = s_passedIn.sTeamTwoKey;
        p_week = s_passedIn.sWeek;
        p_teamOneName = s_passedIn.sTeamOneName;
        p_teamTwoName = s_passedIn.sTeamTwoName;
        p_weekStart = s_passedIn.sWeekStart;
        p_weekEnd = s_passedIn.sWeekEnd;
        p_defaultMyTeamKey = s_passedIn.sDefaultMyTeamKey;
        p_isHeadToHeadLeague = s_passedIn.sIsHeadToHeadLeague;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before anything else, because every findViewById below and in
        // setupPage depends on it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.matchup_details_activity);

        MemoryStore memStore = MemoryStore.getInstance();
        // When checkRestart returns true, onCreate stops here, before s_passedIn is dereferenced,
        // and none of the views or listeners below are set up.
        if (checkRestart(memStore, s_passedIn)) {
            return;
        }

        checkOutOfMemory();

        // Must run before setupPage, which reads p_week, the p_ team keys and the week dates.
        staticParam2Instance();

        initializeBackTitleBar(this, "MATCHUP");
        enableRefreshOnTitleBar(this);

        // refreshFromApiData and onTicketReturn dereference these two fields to show and hide
        // loading state.
        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

        // The tabs are looked up before setupPage because selectTeamTab, which setupPage calls,
        // changes their state and background.
        m_teamOneTabLo = (ViewGroup) findViewById(R.id.left_tab);
        m_teamTwoTabLo = (ViewGroup) findViewById(R.id.right_tab);

        // These initial section views are the slots that initializeUi replaces or hides, so they
        // must be found before setupPage can call it.
        mTeamBatterLo = (LinearLayout) findViewById(R.id.team_batters_stats);
        mTeamPitcherLo = (LinearLayout) findViewById(R.id.team_pitchers_stats);

        mPitchersLo = (FrameLayout) findViewById(R.id.pitchers);
        mBattersLo = (FrameLayout) findViewById(R.id.batters);

        // Draws whatever the cache holds first, then starts the refresh that fetches fresh data
        // from the network.
        setupPage();
        startRefreshTask();

        setNavigationFonts();
        setStaticFonts();
        initListeners();
        startAd(YahooFantasyBaseballApp.SPACE_ID_MATCHUP_DETAIL);
    }

    /**
     * Resets the active team to team one, computes the dates and, only when league data, both
     * rosters and the store are all present, draws the page with cached data. It does not start
     * any network requests.
     */
    private void setupPage() {
        Logger.debug("In initializePage");

        // m_currentWeek starts as the passed week and is replaced by the league's current week
        // below when league data is cached.
        m_currentWeek = m_chosenWeek = p_week;
        m_currentTeamOneKey = p_teamOneKey;
        m_currentTeamTwoKey = p_teamTwoKey;
        // selectTeamTab assigns m_activeTeamKey again itself. It needs m_currentTeamOneKey set
        // first.
        m_activeTeamKey = m_currentTeamOneKey;
        selectTeamTab(TeamSelector.TeamOne);
        m_currentDate = UiUtils.getDateString(System.currentTimeMillis());
        m_chosenDate = getMatchupDetailDate(p_weekStart, p_weekEnd);

        MemoryStore memStore = MemoryStore.getInstance();
        if (memStore != null) {
            XmlLeagueData leagueData = memStore.getLeagueData(p_leagueKey);

            if (leagueData != null) {
                m_currentWeek = leagueData.getCurrentWeek();
            }
            m_leagueData = leagueData;

            // Rosters are cached per team key and week, so only data for the passed week is used.
            m_teamOneData = memStore.getRosterFromCache(p_teamOneKey, p_week);
            m_teamTwoData = memStore.getRosterFromCache(p_teamTwoKey, p_week);

            // Keeps the older of the two timestamps so the shown age is not newer than either
            // roster. For example, 1000 and 800 give 800. If team two is missing the result is 0,
            // and if only team one is missing it also stays 0, because a positive team-two time is
            // not below 0.
            long lastUpdatetime = 0;
            if (m_teamOneData != null) {
                lastUpdatetime = m_teamOneData.getLastupdated();
            }
            if (m_teamTwoData != null) {
                long teamTwoUpdatetime = m_teamTwoData.getLastupdated();
                if (teamTwoUpdatetime < lastUpdatetime) {
                    lastUpdatetime = teamTwoUpdatetime;
                }
            } else {
                lastUpdatetime = 0;
            }

            setLastUpdatedFromApi(lastUpdatetime);

            // With anything missing, both rosters are dropped. Nothing is drawn, and onClick
            // ignores tab taps until the refresh fills both in.
            if (leagueData == null || m_teamOneData == null || m_teamTwoData == null) {
                m_teamOneData = null;
                m_teamTwoData = null;
                setLastUpdatedFromApi(0);
            } else {
                // A missing schedule zeroes the last-updated time, but the page is still drawn
                // with a null schedule. The roster schedule is applied later when the schedule
                // ticket returns.
                XmlGameScheduleData schData = memStore.getGameScheduleFromCache(m_chosenDate);
                if (schData == null) {
                    setLastUpdatedFromApi(0);
                } else {
                    m_scheduleData = schData;
                }

                // Full refresh that redraws the header and forces the progress bar on.
                initializeUi(leagueData, m_teamOneData, m_teamTwoData, schData, true, true);
            }
        }
    }

    /**
     * Builds the subtitle as a week label followed by a date range. A regular week 5 gives "WK 5:
     * " and a playoff week mapping to 2 gives "Playoff WK 2: "; a week number of 0 drops the
     * label. One more space is then added before the range. A null start or end date becomes an
     * empty string, but " - " is always appended. leagueData must be non-null.
     */
    private String getWeekAndDatesStr(XmlLeagueData leagueData, int week, String weekStart, String weekEnd) {
        StringBuilder sb = new StringBuilder();
        if (leagueData.isWeekInPlayoff(week)) {
            int playoffWeek = leagueData.getPlayoffWeek(week);
            sb.append(playoffWeek == 0 ? "" : "Playoff WK " + playoffWeek + ": ");
        } else {
            sb.append(week == 0 ? "" : "WK " + week + ": ");
        }
        sb.append(" ")
                .append(weekStart != null ? UiUtils.getMonthAndDayFromDateString(weekStart) : "")
                .append(" - ")
                .append(weekEnd != null ? UiUtils.getMonthAndDayFromDateString(weekEnd) : "");
        return sb.toString();
    }

    /**
     * Sets the active key and tab visuals together. The selected tab is disabled so it cannot be
     * clicked again, and any selector other than TeamOne is treated as TeamTwo.
     */
    private void selectTeamTab(TeamSelector teamSel) {
        switch (teamSel) {
            case TeamOne:
                m_activeTeamKey = m_currentTeamOneKey;
                m_teamOneTabLo.setEnabled(false);
                m_teamOneTabLo.setBackgroundResource(R.drawable.matchup_hdr_lt_on);
                m_teamTwoTabLo.setBackgroundResource(R.drawable.matchup_hdr_rt_off);
                m_teamTwoTabLo.setEnabled(true);
                break;
            case TeamTwo:
            default:
                m_activeTeamKey = m_currentTeamTwoKey;
                m_teamOneTabLo.setEnabled(true);
                m_teamOneTabLo.setBackgroundResource(R.drawable.matchup_hdr_lt_off);
                m_teamTwoTabLo.setBackgroundResource(R.drawable.matchup_hdr_rt_on);
                m_teamTwoTabLo.setEnabled(false);
                break;
        }
    }

    @Override
    public void onResume() {
        // Dereferences m_currentTeamOneKey and m_currentTeamTwoKey, which setupPage assigns.
        boolean isSameTeamData = m_currentTeamOneKey.equals(p_teamOneKey)
                && m_currentTeamTwoKey.equals(p_teamTwoKey);

        // Rebuilds only when the pair on screen differs from the p_ keys. A plain return to the
        // same matchup keeps the current views.
        if (! isSameTeamData) {
            resetUi();
            setupPage();
        }

        super.onResume();
        setNavigationBarActions();
    }

    /**
     * Highlights the matchups button and routes all five navigation buttons to onClick. It runs on
     * every resume.
     */
    private void setNavigationBarActions() {
        ViewGroup leagueBtnLo = (ViewGroup) findViewById(R.id.league_button);
        ViewGroup myTeamBtnLo = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup playersBtnLo = (ViewGroup) findViewById(R.id.players_button);
        FrameLayout matchupsBtnLo = (FrameLayout) findViewById(R.id.matchups_button);  // selected
        ViewGroup messageBoardBtnLo = (ViewGroup) findViewById(R.id.message_board_button);

        selectNavigationButton(R.id.matchups_button);

        matchupsBtnLo.setEnabled(true);
        matchupsBtnLo.setBackgroundResource(R.drawable.nav_bg_on);
        ImageView matchupsBtnImg = (ImageView) findViewById(R.id.matchups_button_img);
        matchupsBtnImg.setEnabled(true);
        matchupsBtnImg.setImageResource(R.drawable.nav_matchups_on);
        TextView matchupsTxt = (TextView) findViewById(R.id.matchups_button_text);
        matchupsTxt.setEnabled(true);
        matchupsTxt.setTextColor(getResources().getColor(R.color.ff_white));

        myTeamBtnLo.setOnClickListener(this);
        leagueBtnLo.setOnClickListener(this);
        playersBtnLo.setOnClickListener(this);
        matchupsBtnLo.setOnClickListener(this);
        messageBoardBtnLo.setOnClickListener(this);
    }

    /**
     * Clears only the names and points. Standings, usernames and logos stay until initializeUi
     * overwrites them.
     */
    private void resetUi() {
        TextView teamOneNameTv = (TextView) findViewById(R.id.team_one_name);
        TextView teamTwoNameTv = (TextView) findViewById(R.id.team_two_name);
        TextView teamOnePointsTv = (TextView) findViewById(R.id.team_one_points);
        TextView teamTwoPointsTv = (TextView) findViewById(R.id.team_two_points);

        teamOneNameTv.setText("");
        teamTwoNameTv.setText("");
        teamOnePointsTv.setText("");
        teamTwoPointsTv.setText("");
    }

    private void setStaticFonts() {
        TextView teamOneNameTv = (TextView) findViewById(R.id.team_one_name);
        setBolTypeface(teamOneNameTv);

        TextView teamTwoNameTv = (TextView) findViewById(R.id.team_two_name);
        setBolTypeface(teamTwoNameTv);

        TextView teamOnePointsTv = (TextView) findViewById(R.id.team_one_points);
        setBolTypeface(teamOnePointsTv);

        TextView teamTwoPointsTv = (TextView) findViewById(R.id.team_two_points);
        setBolTypeface(teamTwoPointsTv);
    }

    /**
     * Only the two tabs are registered here. Navigation buttons are registered in
     * setNavigationBarActions, and roster rows by the TeamActivity helpers.
     */
    private void initListeners() {
        m_teamOneTabLo.setOnClickListener(this);
        m_teamTwoTabLo.setOnClickListener(this);
    }

    /**
     * Requests one team's stats for one week. The ticket is prepared by the manager call and then
     * passed to executeTicket. Its result reaches onTicketReturn under TICKET_ID_TEAM_DATA, where
     * the data is read as an Object[] holding league data and then team data.
     */
    private void executeTeamDataTicket(String pTeamKey, int pWeek) {
        Ticket pTicket = new Ticket("TICKET_ID_TEAM_DATA", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_DATA));
        pTicket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_DATA));
        FantasyBaseballManager.getInstance(getApplicationContext())
                .getTeamWeekStatsData(pTicket, p_leagueKey, pTeamKey, pWeek);
        executeTicket(pTicket);
    }

    /**
     * Redraws the matchup from the given data. isFullRefresh also redraws the header, subtitle and
     * logos; viewProgress forces the progress bar on even when roster rows already exist. The four
     * section builds and the progress tasks are queued on the single-thread executor, so they
     * finish after this method returns. teamOneData and teamTwoData must be non-null.
     */
    private void initializeUi(final XmlLeagueData leagueData,
                              final XmlTeamData teamOneData,
                              final XmlTeamData teamTwoData,
                              final XmlGameScheduleData gameScheduleData,
                              final boolean isFullRefresh,
                              final boolean viewProgress) {
        Logger.debug("In initializeUi");
        // Records a page view on every call, including tab switches.
        Tracking.getInstance(getApplicationContext())
                .addPageTracking(YahooFantasyBaseballApp.SPACE_ID_MATCHUP_DETAIL);

        TextView teamOneNameTv = (TextView) findViewById(R.id.team_one_name);
        TextView teamOnePointsTv = (TextView) findViewById(R.id.team_one_points);
        TextView teamOneStandingTv = (TextView) findViewById(R.id.team_one_standing);
        TextView teamOneUsernameTv = (TextView) findViewById(R.id.team_one_username);
        ImageView teamOneLogoIv = (ImageView) findViewById(R.id.team_one_logo);

        TextView teamTwoNameTv = (TextView) findViewById(R.id.team_two_name);
        TextView teamTwoPointsTv = (TextView) findViewById(R.id.team_two_points);
        TextView teamTwoStandingTv = (TextView) findViewById(R.id.team_two_standing);
        TextView teamTwoUsernameTv = (TextView) findViewById(R.id.team_two_username);
        ImageView teamTwoLogoIv = (ImageView) findViewById(R.id.team_two_logo);

        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.load_progress_bar_layout);

        // First task in the queue. It shows the progress bar on the first draw, when both roster
        // maps are still empty, or when viewProgress asks for it. It runs before the section tasks
        // queued below because the executor has one thread.
        m_executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    if ((Util.isEmpty(m_battersItemUiList) && Util.isEmpty(m_pitchersItemUiList)) || viewProgress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have exited by the time the posted runnable
                                // runs, so its views are left alone in that case.
                                if (! m_activityExited) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });

        // Tab switches pass false, so the header, names, logos and points stay as they are.
        if (isFullRefresh) {
            // The subtitle comes from the launch week and its dates, not from m_chosenDate or the
            // league's current week.
            String weekAndDatesStr = getWeekAndDatesStr(m_leagueData, p_week, p_weekStart, p_weekEnd);
            setSubTitleOnTitleBar(weekAndDatesStr);
            teamOneNameTv.setText(p_teamOneName == null ? "" : p_teamOneName);
            setBolTypeface(teamOneNameTv);
            // Reads the member rosters rather than the parameters. Every caller shown passes the
            // member rosters, so the two are the same objects. The user's own team is drawn in
            // orange and the other team in green.
            if (m_teamOneData.getTeamKey().equals(p_defaultMyTeamKey)) {
                teamOneNameTv.setTextColor(getResources().getColor(R.color.f_orange));
            } else {
                teamOneNameTv.setTextColor(getResources().getColor(R.color.f_green));
            }
            teamOneStandingTv.setText(teamOneData.getStandingsString());

            teamTwoNameTv.setText(p_teamTwoName == null? "" : p_teamTwoName);
            setBolTypeface(teamTwoNameTv);
            if (m_teamTwoData.getTeamKey().equals(p_defaultMyTeamKey)) {
                teamTwoNameTv.setTextColor(getResources().getColor(R.color.f_orange));
            } else {
                teamTwoNameTv.setTextColor(getResources().getColor(R.color.f_green));
            }
            teamTwoStandingTv.setText(teamTwoData.getStandingsString());

            // A logo view whose tag already equals the team key is skipped. Otherwise the logo is
            // tried from the two-argument setImageView, then from bytes stored in the image
            // database, and finally through a network ticket. Only the database path sets the tag
            // here.
            if (! teamOneData.getTeamKey().equals(teamOneLogoIv.getTag())) {
                if (!setImageView(teamOneLogoIv, teamOneData.getTeamLogoUrl())) {
                    byte[] logoBytes =
                            ImageDbStore.getImageFromDb(getApplicationContext(), teamOneData.getTeamLogoUrl());
                    if (logoBytes != null) {
                        setImageView(teamOneLogoIv, teamOneData.getTeamLogoUrl(), logoBytes);
                        teamOneLogoIv.setTag(teamOneData.getTeamKey());
                    } else {
                        String teamLogoUrl = teamOneData.getTeamLogoUrl();
                        if (teamLogoUrl != null) {
                            // The view is wrapped in a WeakReference so the pending ticket does
                            // not keep it alive. onTicketReturn resolves it and skips drawing if
                            // it is gone.
                            executeTicketGetTeamLogoImage(teamLogoUrl, teamOneData.getTeamKey(),
                                    new WeakReference<>(teamOneLogoIv));
                        }
                    }
                }
            }

            // Same three-step logo lookup as team one, applied to the team-two logo view.
            if (! teamTwoData.getTeamKey().equals(teamTwoLogoIv.getTag())) {
                if (!setImageView(teamTwoLogoIv, teamTwoData.getTeamLogoUrl())) {
                    byte[] logoBytes =
                            ImageDbStore.getImageFromDb(getApplicationContext(), teamTwoData.getTeamLogoUrl());
                    if (logoBytes != null) {
                        setImageView(teamTwoLogoIv, teamTwoData.getTeamLogoUrl(), logoBytes);
                        teamTwoLogoIv.setTag(teamTwoData.getTeamKey());
                    } else {
                        String teamLogoUrl = teamTwoData.getTeamLogoUrl();
                        if (teamLogoUrl != null) {
                            executeTicketGetTeamLogoImage(
                                    teamLogoUrl, teamTwoData.getTeamKey(), new WeakReference<>(teamTwoLogoIv));
                        }
                    }
                }
            }

            teamOneUsernameTv.setText(teamOneData.getManagerNickname());
            teamTwoUsernameTv.setText(teamTwoData.getManagerNickname());

            // A null week points value is shown as an empty string.
            String teamPoints = teamOneData.getWeekPoints();
            teamOnePointsTv.setText(teamPoints == null ? "" : teamPoints);

            teamPoints = teamTwoData.getWeekPoints();
            teamTwoPointsTv.setText(teamPoints == null ? "" : teamPoints);
        }

        // Any active key other than team one's key selects team two.
        if (m_activeTeamKey.equals(m_currentTeamOneKey)) {
            m_activeTeamData = teamOneData;
            m_activeTeamSel = TeamSelector.TeamOne;
        } else {
            m_activeTeamData = teamTwoData;
            m_activeTeamSel = TeamSelector.TeamTwo;
        }

        // Parent of the four section views. Each rebuild replaces a child at its own index in this
        // container.
        final LinearLayout rosterLayoutContainer = (LinearLayout) findViewById(R.id.roster_layout);

        // League totals columns are shown only for points and head-to-head points leagues. A null
        // leagueData leaves them off.
        boolean showFantasyStatsTmp = false;
        if (leagueData != null &&
            (leagueData.isPointsLeague()
             || leagueData.isHeadToHeadPointLeague())) {
            showFantasyStatsTmp = true;
        }
        // The flag is copied into a final local so the worker tasks can capture it.
        final boolean showFantasyStats = showFantasyStatsTmp;

        // Whether the batting table is built depends only on team one having batter week stats. If
        // team one has none, the current table is hidden instead.
        if (teamOneData != null && teamOneData.getTeamBatterWeekStats().size() > 0) {
            m_executorService.submit(new Runnable() {
                @SuppressWarnings("unchecked")
				@Override
                public void run() {
                    try {

                        if (rosterLayoutContainer != null) {

                            // The new section is inflated on the worker thread and only attached
                            // on the UI thread.
                            final LayoutInflater layoutInflater = getLayoutInflater();

                            // Clone for local batterLo to modify in worker thread and replace existing one in UI thread
                            LinearLayout newTeamBatterLo =
                                    (LinearLayout)layoutInflater.inflate(R.layout.stats_item, rosterLayoutContainer, false);
                            // The cast works because inflating with the container as root, without
                            // attaching, gives the view the container's LinearLayout params. The
                            // margins are 10 dp above and 5 dp below.
                            LinearLayout.LayoutParams layoutParams1 =
                                    (LinearLayout.LayoutParams) newTeamBatterLo.getLayoutParams();
                            layoutParams1.setMargins(0, (int) Util.convertDipsToPixels(10), 0,
                                    (int) Util.convertDipsToPixels(5));
                            newTeamBatterLo.setLayoutParams(layoutParams1);
                            // The new view takes over the id of the view it replaces.
                            newTeamBatterLo.setId(R.id.team_batters_stats);

                            // Team totals for league points come from summing over each team's
                            // batters with the "w_stats" key. They stay null outside points
                            // leagues, which leaves the totals columns out of the table.
                            List<Stat> teamOneFantasyStats = null;
                            if (showFantasyStats) {
                                // Add team batter stats
                                ArrayList<XmlPlayerData> teamOneBatters = teamOneData.getBattersByPosType();
                                teamOneFantasyStats =
                                        TeamActivity.genTeamFantasyStats(teamOneBatters, "w_stats",
                                                true, MatchupDetailsActivity.this);
                            }

                            List<Stat> teamTwoFantasyStats = null;
                            if (showFantasyStats) {
                                ArrayList<XmlPlayerData> teamTwoBatters = teamTwoData.getBattersByPosType();
                                teamTwoFantasyStats =
                                        TeamActivity.genTeamFantasyStats(teamTwoBatters, "w_stats",
                                                true, MatchupDetailsActivity.this);
                            }

                            // Builds the header row and one value row per team inside the new
                            // layout. The active selection is read when the task runs, not when it
                            // was queued.
                            initializeTeamStatsUi(newTeamBatterLo, teamOneFantasyStats, teamTwoFantasyStats,
                                    teamOneData.getTeamBatterWeekStats(), teamTwoData.getTeamBatterWeekStats(),
                                    m_activeTeamSel, MatchupDetailsActivity.this);

                            TextView headerTv = (TextView) newTeamBatterLo.findViewById(R.id.stats_title);
                            headerTv.setText("BATTING STATS");
                            headerTv.setVisibility(View.VISIBLE);

                            setMedTypeface(headerTv);

                            // Swaps the section on the UI thread. The new view takes the index of
                            // the old one so the section order inside roster_layout is kept. If
                            // the old view is no longer a child (index -1), the new view is
                            // dropped and the field keeps its old value.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (! m_activityExited && rosterLayoutContainer != null) {
                                        int index = rosterLayoutContainer.indexOfChild(mTeamBatterLo);

                                        if (index != -1) {
                                            rosterLayoutContainer.removeViewAt(index);
                                            rosterLayoutContainer.addView(newTeamBatterLo, index);

                                            mTeamBatterLo = newTeamBatterLo;
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        Logger.error("Exception: " + e);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mTeamBatterLo.setVisibility(View.GONE);
        }

        // Like the batting table, this one is gated on team one's pitcher week stats only.
        if (teamOneData != null && teamOneData.getTeamPitcherWeekStats().size() > 0) {
            m_executorService.submit(new Runnable() {
                @SuppressWarnings("unchecked")
				@Override
                public void run() {
                    try {
                        if (rosterLayoutContainer != null) {

                            final LayoutInflater layoutInflater = getLayoutInflater();

                            // Clone for local pitcherLo to modify in worker thread and replace existing one in UI thread
                            LinearLayout newTeamPitcherLo =
                                    (LinearLayout) layoutInflater.inflate(R.layout.stats_item, rosterLayoutContainer, false);
                            LinearLayout.LayoutParams layoutParams2 =
                                    (LinearLayout.LayoutParams) newTeamPitcherLo.getLayoutParams();
                            // Unlike the batting table, there is no top margin here, and the
                            // bottom margin is 20 dp.
                            layoutParams2.setMargins(0, 0, 0, (int) Util.convertDipsToPixels(20));
                            newTeamPitcherLo.setLayoutParams(layoutParams2);
                            newTeamPitcherLo.setId(R.id.team_pitchers_stats);

                            List<Stat> teamOneFantasyStats = null;
                            if (showFantasyStats) {
                                // Add team pitcher stats
                                ArrayList<XmlPlayerData> teamOnePitchers = teamOneData.getPitchersByPosType();
                                teamOneFantasyStats =
                                        TeamActivity.genTeamFantasyStats(teamOnePitchers, "w_stats",
                                                true, MatchupDetailsActivity.this);
                            }

                            List<Stat> teamTwoFantasyStats = null;
                            if (showFantasyStats) {
                                ArrayList<XmlPlayerData> teamTwoPitchers = teamTwoData.getPitchersByPosType();
                                teamTwoFantasyStats =
                                        TeamActivity.genTeamFantasyStats(teamTwoPitchers, "w_stats",
                                                true, MatchupDetailsActivity.this);
                            }

                            initializeTeamStatsUi(newTeamPitcherLo, teamOneFantasyStats, teamTwoFantasyStats,
                                    teamOneData.getTeamPitcherWeekStats(), teamTwoData.getTeamPitcherWeekStats(),
                                    m_activeTeamSel, MatchupDetailsActivity.this);

                            TextView headerTv = (TextView) newTeamPitcherLo.findViewById(R.id.stats_title);
                            headerTv.setText("PITCHING STATS");
                            headerTv.setVisibility(View.VISIBLE);

                            setMedTypeface(headerTv);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (! m_activityExited && rosterLayoutContainer != null) {
                                        int index = rosterLayoutContainer.indexOfChild(mTeamPitcherLo);

                                        if (index != -1) {
                                            rosterLayoutContainer.removeViewAt(index);
                                            rosterLayoutContainer.addView(newTeamPitcherLo, index);

                                            mTeamPitcherLo = newTeamPitcherLo;
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        Logger.error("Exception: " + e);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mTeamPitcherLo.setVisibility(View.GONE);
        }

        // Uses the passed league, falling back to m_leagueData. At least one of the two must be
        // non-null here.
        final String rosterPositions = (leagueData != null ? leagueData : m_leagueData).getLeagueRosterPositions();

        // Snapshot of the active team, taken on the calling thread, so a tab switch made while
        // these tasks wait cannot change which team they draw.
        final XmlTeamData activeTeamData = m_activeTeamData;
        // The batter and pitcher lists are computed here on the calling thread. An empty list
        // hides that section instead of queuing a task.
        final ArrayList<XmlPlayerData> batters = activeTeamData.getBattersByPosType();
        final ArrayList<XmlPlayerData> pitchers = activeTeamData.getPitchersByPosType();
        if (! Util.isEmpty(batters)) {
            m_executorService.submit(new Runnable() {
                @SuppressWarnings("unchecked")
				@Override
                public void run() {
                    // The section field is read on the worker thread. If it is null, nothing is
                    // built and an error is logged.
                    if (mBattersLo != null) {
                        try {
                            if (rosterLayoutContainer != null) {

                                final LayoutInflater layoutInflater = getLayoutInflater();

                                // Clone for local BattersLo to modify in worker thread and replace existing one in UI thread
                                FrameLayout newBattersLo =
                                        (FrameLayout)layoutInflater.inflate(R.layout.players_with_stats, rosterLayoutContainer, false);
                                // Same cast as for the stats tables, because of the non-attaching
                                // inflate into the container. The bottom margin is 20 dp.
                                LinearLayout.LayoutParams layoutParams1 =
                                        (LinearLayout.LayoutParams) newBattersLo.getLayoutParams();
                                layoutParams1.setMargins(0, 0, 0, (int) Util.convertDipsToPixels(20));
                                newBattersLo.setLayoutParams(layoutParams1);                
                                newBattersLo.setId(R.id.batters);

                                // The map is locked while initRosterCatSection fills it and the
                                // cached schedule is applied, because updateRosterSchedule may
                                // walk the same map on the UI thread when a schedule ticket
                                // returns.
                                synchronized (m_battersItemUiList) {
                                    // Fills the new layout with batter rows and records their UI
                                    // items in m_battersItemUiList. The anonymous interface
                                    // adjusts each row as it is built: empty slots are disabled,
                                    // stat headers are pushed down 40 dp, and stat cells get no
                                    // top margin and a grey background.
                                    TeamActivity.initRosterCatSection(newBattersLo, batters, "Batters",
                                            m_battersItemUiList, rosterPositions,
                                            activeTeamData.getTeamBatterWeekStats(),
                                            FantasyPlayerPositionRules.PlayerCat.BATTER,
                                            MatchupDetailsActivity.this, MatchupDetailsActivity.this, m_teamPlayerList,
                                            new PlayerItemOverrideInterface() {
                                                @Override
                                                public void playerItemLayout(PlayerUiItem playerItem,
                                                                             XmlPlayerData playerData,
                                                                             String rosterPosition, int offsetInGroup) {
                                                    // A slot with no player data is disabled so it does
                                                    // not react to taps.
                                                    if (playerData == null) {
                                                        playerItem.getBgLayout().setEnabled(false);
                                                        playerItem.getPlayerStat().setEnabled(false);
                                                        playerItem.getPlayerStatHeader().setEnabled(false);
                                                    }
                                                }

                                                @Override
                                                public void playerStatHeadersLayout(TableRow tableRow) {
                                                }

                                                @Override
                                                public void playerStatsLayout(TableRow tableRow,
                                                                              XmlPlayerData playerData,
                                                                              String rosterPosition, int offsetInGroup) {
                                                }

                                                @Override
                                                public void playerStatHeaderElemLayout(View viewElem,
                                                                                       TableRow.LayoutParams elemLayoutParams) {
                                                    elemLayoutParams.topMargin =
                                                            (int)Util.convertDipsToPixels(PLAYER_ITEM_LABEL_HEIGHT);
                                                }

                                                @Override
                                                public void playerStatElemLayout(View viewElem,
                                                                                 TableRow.LayoutParams elemLayoutParams) {
                                                    elemLayoutParams.topMargin = (int)Util.convertDipsToPixels(0);
                                                    TextView tv = (TextView) viewElem;
                                                    tv.setBackgroundColor(getResources().getColor(R.color.f_grey_82));
                                                }
                                            }, null, "w_stats", activeTeamData.getTeamKey(),
                                            true, showFantasyStats);

                                    // A schedule already in hand is applied as soon as the rows
                                    // exist. A later schedule ticket applies its result again
                                    // through updateRosterSchedule.
                                    if (m_scheduleData != null) {
                                        TeamActivity.updateRosterSchedule(m_scheduleData, m_battersItemUiList,
                                                MatchupDetailsActivity.this, null);
                                    }
                                }

                                // Same index-preserving swap as the stats tables. A missing old
                                // view means the new one is dropped.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (! m_activityExited && rosterLayoutContainer != null) {
                                            int index = rosterLayoutContainer.indexOfChild(mBattersLo);

                                            if (index != -1) {
                                                rosterLayoutContainer.removeViewAt(index);
                                                rosterLayoutContainer.addView(newBattersLo, index);

                                                mBattersLo = newBattersLo;
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Logger.error("Exception: " + e);
                            e.printStackTrace();
                        }
                    } else {
                        Logger.error("EXCEPTION -> Unexpected: batterLo is null");
                    }
                }
            });
        } else {
            mBattersLo.setVisibility(View.GONE);
        }

        // Pitchers follow the same steps as batters, using m_pitchersItemUiList.
        if (! Util.isEmpty(pitchers)) {
            m_executorService.submit(new Runnable() {
                @SuppressWarnings("unchecked")
				@Override
                public void run() {
                    if (mPitchersLo != null) {
                        try {
                            if (rosterLayoutContainer != null) {

                                final LayoutInflater layoutInflater = getLayoutInflater();

                                // Clone for local pitcherLo to modify in worker thread and replace existing one in UI thread
                                FrameLayout newPitchersLo =
                                        (FrameLayout)layoutInflater.inflate(R.layout.players_with_stats, rosterLayoutContainer, false);
                                // No margins are set for the pitcher roster, so it keeps the
                                // params it was inflated with.
                                newPitchersLo.setId(R.id.pitchers);

                                // Locked for the same reason as the batter map: the UI-thread
                                // schedule update reads it.
                                synchronized (m_pitchersItemUiList) {
                                    TeamActivity.initRosterCatSection(newPitchersLo, pitchers, "Pitchers",
                                            m_pitchersItemUiList, rosterPositions,
                                            activeTeamData.getTeamPitcherWeekStats(),
                                            FantasyPlayerPositionRules.PlayerCat.PITCHER,
                                            MatchupDetailsActivity.this, MatchupDetailsActivity.this, m_teamPlayerList,
                                            new PlayerItemOverrideInterface() {
                                                @Override
                                                public void playerItemLayout(PlayerUiItem playerItem,
                                                                             XmlPlayerData playerData,
                                                                             String rosterPosition, int offsetInGroup) {
                                                    if (playerData == null) {
                                                        playerItem.getBgLayout().setEnabled(false);
                                                        playerItem.getPlayerStat().setEnabled(false);
                                                        playerItem.getPlayerStatHeader().setEnabled(false);
                                                    }
                                                }

                                                @Override
                                                public void playerStatHeadersLayout(TableRow tableRow) {
                                                }

                                                @Override
                                                public void playerStatsLayout(TableRow tableRow,
                                                                              XmlPlayerData playerData,
                                                                              String rosterPosition, int offsetInGroup) {
                                                }

                                                @Override
                                                public void playerStatHeaderElemLayout(View viewElem,
                                                                                       TableRow.LayoutParams elemLayoutParams) {
                                                    elemLayoutParams.topMargin =
                                                            (int)Util.convertDipsToPixels(PLAYER_ITEM_LABEL_HEIGHT);
                                                }

                                                @Override
                                                public void playerStatElemLayout(View viewElem,
                                                                                 TableRow.LayoutParams elemLayoutParams) {
                                                    elemLayoutParams.topMargin = (int)Util.convertDipsToPixels(0);
                                                    TextView tv = (TextView) viewElem;
                                                    tv.setBackgroundColor(getResources().getColor(R.color.f_grey_82));
                                                }
                                            }, null, "w_stats", activeTeamData.getTeamKey(),
                                            true, showFantasyStats);

                                    if (m_scheduleData != null) {
                                        TeamActivity.updateRosterSchedule(m_scheduleData, m_pitchersItemUiList,
                                                MatchupDetailsActivity.this, null);
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (! m_activityExited && rosterLayoutContainer != null) {
                                            int index = rosterLayoutContainer.indexOfChild(mPitchersLo);

                                            if (index != -1) {
                                                rosterLayoutContainer.removeViewAt(index);
                                                rosterLayoutContainer.addView(newPitchersLo, index);

                                                mPitchersLo = newPitchersLo;
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            Logger.error("Exception: " + e);
                            e.printStackTrace();
                        }
                    } else {
                        Logger.error("EXCEPTION -> Unexpected: pitchersLo is null");
                    }
                }
            });
        } else {
            mPitchersLo.setVisibility(View.GONE);
        }

        // Last task in the queue. It runs after every section task above, and its hide runnable is
        // posted after their swap runnables, so the progress bar goes away once the new views are
        // in.
        final RelativeLayout progressBarHide = (RelativeLayout) findViewById(R.id.load_progress_bar_layout);

        m_executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (progressBarHide != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (! m_activityExited) {
                                progressBarHide.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });

        Logger.debug("Exit initializeUi");
    }

    /**
     * Fills the table inside pBatterLo with a header row built from team one's stats, then one
     * value row for team one and one for team two. Each value row holds the fantasy totals, if
     * any, followed by the categorized stats in category order. The active team's row is shaded
     * dark green and the other grey.
     */
    private void initializeTeamStatsUi(LinearLayout pBatterLo, List<Stat> teamOneFantasyStats, List<Stat> teamTwoFantasyStats,
                                       List<String[]> teamOneStatsList, List<String[]> teamTwoStatsList,
                                       TeamSelector pTeamSel, BaseActivity pActivity) {
        TableLayout pStatLayout = (TableLayout) pBatterLo.findViewById(R.id.players_with_stats_table);

        // The layout is freshly inflated, so clearing it removes any rows the template itself
        // holds before rows are added.
        pStatLayout.removeAllViews();

        // getCategorizedStats returns a LinkedHashMap, so iterating it below yields categories in
        // a fixed insertion order.
        LinkedHashMap<String, List<Stat>> teamOneSortedStatMap = FantasyPlayerStatsRules.getCategorizedStats(teamOneStatsList);
        LinkedHashMap<String, List<Stat>> teamTwoSortedStatMap = FantasyPlayerStatsRules.getCategorizedStats(teamTwoStatsList);
        // The header is built from team one's stats only. Team two's row is written in the same
        // category order beneath it.
        TeamActivity.addStatHeaderRow2Table(pStatLayout, teamOneFantasyStats, teamOneSortedStatMap, pActivity, null);

        // Add stat values for team one
        TableRow teamOneStatRow = new TableRow(pActivity);
        TableRow.LayoutParams teamOneStatRowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        teamOneStatRow.setLayoutParams(teamOneStatRowLayout);

        // Only playerStatElemLayout does work for these value cells. The other hooks serve roster
        // player rows and are empty or guard against missing data.
        PlayerItemOverrideInterface teamOneElemRowInterface = new PlayerItemOverrideInterface() {
            @Override
            public void playerItemLayout(PlayerUiItem playerItem, XmlPlayerData playerData, String rosterPosition, int offsetInGroup) {
                if (playerData == null) {
                    playerItem.getPlayerItem().setEnabled(false);
                    playerItem.getBgLayout().setEnabled(false);
                }
            }

            @Override
            public void playerStatHeadersLayout(TableRow tableRow) {
            }

            @Override
                public void playerStatsLayout(TableRow tableRow, XmlPlayerData playerData, String rosterPosition, int offsetInGroup) {
            }

            @Override
            public void playerStatHeaderElemLayout(View viewElem, TableRow.LayoutParams elemLayoutParams) {
            }

            @Override
            public void playerStatElemLayout(View viewElem, TableRow.LayoutParams elemLayoutParams) {
                // Each cell is 20 dp tall with no top margin. The shade follows m_activeTeamSel as
                // read when the cell is laid out: dark green when team one is active.
                elemLayoutParams.height = (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT);
                elemLayoutParams.topMargin = 0;
                TextView tv = (TextView) viewElem;
                if (m_activeTeamSel == TeamSelector.TeamOne) {
                    tv.setBackgroundColor(getResources().getColor(R.color.f_dark_green));
                } else {
                    tv.setBackgroundColor(getResources().getColor(R.color.f_grey_82));
                }
            }
        };

        // Fantasy totals come first in the row and are skipped when the list is null or empty.
        if (! Util.isEmpty(teamOneFantasyStats)) {
            for (Stat statElem : teamOneFantasyStats) {
                TeamActivity.addStatElemUi2Row(teamOneStatRow, statElem.getStatValue(), pActivity,
                        teamOneElemRowInterface);
            }
        }
        // Walks the categories in map order and adds one cell per stat value.
        for (Iterator<Map.Entry<String, List<Stat>>> statGroupItr = teamOneSortedStatMap.entrySet().iterator();
             statGroupItr.hasNext();) {

            Map.Entry<String, List<Stat>> statGroupEntry = statGroupItr.next();
            List<Stat> statElemList = statGroupEntry.getValue();
            for (Stat statElem : statElemList) {
                TeamActivity.addStatElemUi2Row(teamOneStatRow, statElem.getStatValue(), pActivity,
                        teamOneElemRowInterface);
            }
        }
        pStatLayout.addView(teamOneStatRow);

        // Add stat values for team two
        TableRow teamTwoStatRow = new TableRow(pActivity);
        TableRow.LayoutParams teamTwoStatRowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        teamTwoStatRow.setLayoutParams(teamTwoStatRowLayout);

        // Mirror of the team-one hooks with the colours swapped, so team two's row is dark green
        // when team two is active.
        PlayerItemOverrideInterface teamTwoElemRowInterface = new PlayerItemOverrideInterface() {
            @Override
            public void playerItemLayout(PlayerUiItem playerItem, XmlPlayerData playerData, String rosterPosition, int offsetInGroup) {
                if (playerData == null) {
                    playerItem.getPlayerItem().setEnabled(false);
                    playerItem.getBgLayout().setEnabled(false);
                }
            }

            @Override
            public void playerStatHeadersLayout(TableRow tableRow) {
            }

            @Override
                public void playerStatsLayout(TableRow tableRow, XmlPlayerData playerData, String rosterPosition, int offsetInGroup) {
            }

            @Override
            public void playerStatHeaderElemLayout(View viewElem, TableRow.LayoutParams elemLayoutParams) {
            }

            @Override
            public void playerStatElemLayout(View viewElem, TableRow.LayoutParams elemLayoutParams) {
                elemLayoutParams.height = (int)Util.convertDipsToPixels(PLAYER_STAT_HEIGHT);
                elemLayoutParams.topMargin = 0;
                TextView tv = (TextView) viewElem;
                if (m_activeTeamSel == TeamSelector.TeamOne) {
                    tv.setBackgroundColor(getResources().getColor(R.color.f_grey_82));
                } else {
                    tv.setBackgroundColor(getResources().getColor(R.color.f_dark_green));
                }
            }
        };

        if (! Util.isEmpty(teamTwoFantasyStats)) {
            for (Stat stat : teamTwoFantasyStats) {
                TeamActivity.addStatElemUi2Row(teamTwoStatRow, stat.getStatValue(), pActivity,
                        teamTwoElemRowInterface);
            }
        }
        for (Iterator<Map.Entry<String, List<Stat>>> statGroupItr = teamTwoSortedStatMap.entrySet().iterator();
             statGroupItr.hasNext();) {

            Map.Entry<String, List<Stat>> statGroupEntry = statGroupItr.next();
            List<Stat> statElemList = statGroupEntry.getValue();
            for (Stat statElem : statElemList) {
                TeamActivity.addStatElemUi2Row(teamTwoStatRow, statElem.getStatValue(), pActivity,
                        teamTwoElemRowInterface);
            }
        }
        pStatLayout.addView(teamTwoStatRow);
    }

    /**
     * The chosen date travels as ticket parameter 0 so onTicketReturn can stamp the returned
     * schedule with the date it was requested for.
     */
    private void executeTicketGetGameScheduleData(String chosenDate) {
        Ticket pTicketSchedule =
                new Ticket("TICKET_ID_GAME_SCHEDULE_DATA", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA), null,
                        new Object[]{chosenDate});
        pTicketSchedule.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA));
        FantasyBaseballManager.getInstance(getApplicationContext()).getGameScheduleData(pTicketSchedule, chosenDate);
        executeTicket(pTicketSchedule);
    }

    @Override
    public synchronized void onTicketReturn(Ticket ticket, int errorCode, String description) {
        Logger.debug("In MatchupDetailsActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + description);
        final int ticketId = ticket.getListenerData().getID();
        ticket.setListenerData(null);
        decreaseNumLiveRequests(ticket.toString());

        // Any non-zero code is treated as failure. The loading state is cleared only when no other
        // request is still running.
        if (errorCode != 0) {
            if (! m_activityExited) {
                setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!m_activityExited) {
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                                stopAnimateRefreshOnTitleBar();
                            }
                            // After a failed team request, when the stored active data belongs to
                            // a team other than the active key, all four sections are emptied and
                            // m_activeTeamData is dropped.
                            if (ticketId == FantasyUiConsts.TICKET_ID_TEAM_DATA) {
                                if (m_activeTeamData != null && ! m_activeTeamKey.equals(m_activeTeamData.getTeamKey())) {
                                    if (mTeamBatterLo != null) {
                                        mTeamBatterLo.removeAllViews();
                                    }

                                    if (mTeamPitcherLo != null) {
                                        mTeamPitcherLo.removeAllViews();
                                    }

                                    if (mBattersLo != null) {
                                        mBattersLo.removeAllViews();
                                    }

                                    if (mPitchersLo != null) {
                                        mPitchersLo.removeAllViews();
                                    }
                                    m_activeTeamData = null;
                                }
                            }
                            // Shows the error for its code, then lets checkRelogin act on that
                            // code.
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            checkRelogin(errorCode);
                        }
                    }
                });
            }
        } else {
            XmlLeagueData leagueData;
            Object obj;
            switch (ticketId) {
                case FantasyUiConsts.TICKET_ID_TEAM_DATA:
                    // Team data arrives as an Object[]: index 0 is league data and index 1 is team
                    // data. A null array leaves both null.
                    Object[] tmpDatas = (Object[]) ticket.getProcessorData().getData();
                    leagueData = (tmpDatas == null ? null : (XmlLeagueData) tmpDatas[0]);
                    final XmlTeamData teamData = (tmpDatas == null ? null : (XmlTeamData) tmpDatas[1]);

                    if (leagueData != null) {
                        m_currentWeek = leagueData.getCurrentWeek();
                        m_leagueData = leagueData;
                    }

                    if (teamData != null) {
                        // Stamps the fetch time on the team data.
                        teamData.setLastupdated(System.currentTimeMillis());
                        // May be null. initializeUi then falls back to m_leagueData for roster
                        // positions and leaves the league totals columns out.
                        final XmlLeagueData leagueDataCopy = leagueData;
                        if (! m_activityExited) {
                            // Storing the result and checking readiness both happen on the UI
                            // thread, so the two team results are applied one after the other.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (! m_activityExited) {
                                        // A key equal to team one's is stored as team one. Any
                                        // other key is stored as team two.
                                        if (m_currentTeamOneKey.equals(teamData.getTeamKey())) {
                                            m_teamOneData = teamData;
                                            m_teamOneDataReady = true;
                                        } else {
                                            m_teamTwoData = teamData;
                                            m_teamTwoDataReady = true;
                                        }

                                        // Rebuilds only once both teams have returned since the
                                        // last refresh. If team two returns first, only its flag
                                        // is set and nothing is drawn; team one's return then
                                        // triggers a full redraw without forcing the progress bar.
                                        if (m_teamOneData != null && m_teamTwoData != null &&
                                            m_teamOneDataReady && m_teamTwoDataReady) {
                                            initializeUi(leagueDataCopy, m_teamOneData, m_teamTwoData, m_scheduleData,
                                                    true, false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;

                // Parameters follow executeTicketGetTeamLogoImage: index 0 is the weak view
                // reference and index 1 is the URL.
                case FantasyUiConsts.TICKET_ID_TEAM_IMAGE:
                    obj = ticket.getProcessorData().getData();
                    final byte[] teamPicture = (byte[]) obj;
                    Object[] ticketParams = ticket.getTicketParams();
                    @SuppressWarnings("unchecked")
                    WeakReference<ImageView> imageViewReference = (WeakReference<ImageView>)ticketParams[0];
                    final String imageUrl = (String)ticketParams[1];

                    // Null when the view has already been collected. The UI-thread runnable then
                    // draws nothing, and it also skips drawing when no image bytes came back.
                    final ImageView teamLogoIv = imageViewReference.get();

                    if (! m_activityExited) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (teamLogoIv != null && teamPicture != null && ! m_activityExited) {
                                    setImageView(teamLogoIv, imageUrl, teamPicture);
                                }
                            }
                        });
                    }
                    break;

                // The returned schedule is stamped with its request date and fetch time before it
                // is stored and applied to the current roster rows on the UI thread.
                case FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA:
                    obj = ticket.getProcessorData().getData();
                    final XmlGameScheduleData gameScheduleData = (XmlGameScheduleData)obj;

                    String scheduleDate = (String)ticket.getTicketParams()[0];

                    if (gameScheduleData != null) {
                        gameScheduleData.put("schedule_date", scheduleDate);
                        gameScheduleData.setLastupdated(System.currentTimeMillis());
                        if (! m_activityExited) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!m_activityExited) {
                                        m_scheduleData = gameScheduleData;
                                        updateRosterSchedule(gameScheduleData);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
            // After any successful ticket, the loading state is cleared once no requests remain.
            if (! m_activityExited) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getNumLiveRequests() == 0 && ! m_activityExited) {
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                            stopAnimateRefreshOnTitleBar();
                        }
                    }
                });
            }
        }
    }

    /**
     * A null or empty URL sends no ticket, so the logo stays as it is.
     */
    private void executeTicketGetTeamLogoImage(String pPictureUrl, String teamKey, WeakReference<ImageView> imageViewReference) {
        if (pPictureUrl == null || pPictureUrl.length() == 0) {
            return;
        }
        Ticket pTicketImage = new Ticket("TICKET_ID_TEAM_IMAGE", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_IMAGE),
                                            null, new Object[]{imageViewReference, pPictureUrl});
        pTicketImage.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_IMAGE));
        ImageManager.getInstance(getApplicationContext()).getImage(pTicketImage, pPictureUrl, teamKey, true);
        executeTicket(pTicketImage);
    }

    /**
     * Applies a schedule to whichever roster rows exist. Empty maps are skipped, since
     * initializeUi applies m_scheduleData itself when it builds rows. Each map is locked against
     * the worker that fills it.
     */
    private void updateRosterSchedule(XmlGameScheduleData pGameSchedule) {
        synchronized (m_battersItemUiList) {
            if (! m_battersItemUiList.isEmpty()) {
                TeamActivity.updateRosterSchedule(pGameSchedule, m_battersItemUiList, this, null);
            }
        }

        synchronized (m_pitchersItemUiList) {
            if (! m_pitchersItemUiList.isEmpty()) {
                TeamActivity.updateRosterSchedule(pGameSchedule, m_pitchersItemUiList, this, null);
            }
        }
    }

    @Override
    protected String getActivityTag() {
        return "MatchupDetailsActivity";
    }

    /**
     * Skips the refresh when three or more requests are still live, which is the number one full
     * refresh issues: two team tickets and one schedule ticket. Otherwise it shows loading state,
     * recomputes the dates and clears both ready flags before issuing the tickets, so a rebuild
     * waits for both new team results.
     */
    @Override
    protected void refreshFromApiData() {
        int currentLiveRequest = getNumLiveRequests();
        if (currentLiveRequest >= 3) {
            Logger.warn("Skipped this refresh because the number of the current live reuqests is " + currentLiveRequest);
        }
        else {
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
            animateRefreshOnTitleBar();

            m_currentDate = UiUtils.getDateString(System.currentTimeMillis());
            m_chosenDate = getMatchupDetailDate(p_weekStart, p_weekEnd);

            m_teamOneDataReady = false;
            m_teamTwoDataReady = false;

            executeTeamDataTicket(p_teamOneKey, p_week);
            executeTeamDataTicket(p_teamTwoKey, p_week);

            executeTicketGetGameScheduleData(m_chosenDate);

            // Memory details are logged only when the IS_RELEASE config is false.
            if (! ApplicationBase.getBooleanConfig("IS_RELEASE")) {
                debugMemInfo();
            }
        }
    }

    @Override
    protected void manualRefreshCancelled() {
        // Runs the title bar refresh animation when a manual refresh is cancelled.
        fakeRefreshAnimationOnTitleBar();
    }

    /**
     * Clamps today into the matchup week. For a week from day 10 to day 16, today being day 8
     * gives day 10, day 18 gives day 16, and day 12 gives day 12. If either date is missing, today
     * is used.
     */
    private String getMatchupDetailDate(String weekStartDate, String weekEndDate) {
        long curMsTime = System.currentTimeMillis();

        if (weekStartDate == null || weekEndDate == null) {
            return UiUtils.getDateString(curMsTime);
        }

        long weekStartMsTime = UiUtils.getDateFromString(weekStartDate).getTimeInMillis();
        long weekEndMsTime = UiUtils.getDateFromString(weekEndDate).getTimeInMillis();

        // Before this week's starting date
        if (curMsTime < weekStartMsTime) {
            return UiUtils.getDateString(weekStartMsTime);
        }

        // After the last millisecond of this week's ending date
        if (curMsTime > weekEndMsTime + 86400000L - 1) {
            return UiUtils.getDateString(weekEndMsTime);
        }

        return UiUtils.getDateString(curMsTime);
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            // Tapping a stat row forwards the tap to the selected player's background layout, so
            // it behaves like tapping the player.
            case R.id.player_item_srow:
            case R.id.player_item_hrow:
                TeamActivity.ClickPlayerItem pItem = (TeamActivity.ClickPlayerItem)pView.getTag();
                PlayerUiItem pSelUiItem = pItem.getSelPlayerUi();
                if (pSelUiItem != null) {
                    pSelUiItem.getBgLayout().performClick();
                }
                break;

            case R.id.player_item_bg:
                TeamActivity.ClickPlayerItem pClickPlayerItem = (TeamActivity.ClickPlayerItem)pView.getTag();

                // Sets the static hand-off for PlayerDetailsActivity before starting it, passing
                // the tapped player's team and key, both dates and the shared player list.
                PlayerDetailsActivity.s_passedIn =
                        new PlayerDetailsActivity.PassedInParams(p_leagueKey, pClickPlayerItem.getTeamKey(),
                                pClickPlayerItem.getSelPlayerKey(), m_currentDate, m_chosenDate, false, m_teamPlayerList,
                                4, p_defaultMyTeamKey);

                Intent playerIntent = new Intent(this, PlayerDetailsActivity.class);

                startActivity(playerIntent);

                break;

            // Tab taps are ignored until both rosters are loaded. Switching redraws the roster
            // with the progress bar but without the header.
            case R.id.left_tab:
                if (m_teamOneData == null || m_teamTwoData == null) {
                    return;
                }
                selectTeamTab(TeamSelector.TeamOne);
                initializeUi(m_leagueData, m_teamOneData, m_teamTwoData, m_scheduleData, false, true);
                break;

            case R.id.right_tab:
                if (m_teamOneData == null || m_teamTwoData == null) {
                    return;
                }
                selectTeamTab(TeamSelector.TeamTwo);
                initializeUi(m_leagueData, m_teamOneData, m_teamTwoData, m_scheduleData, false, true);
                break;


            // Each navigation button sets the target's static hand-off or intent extras with the
            // league's current week, brings that activity to the front if it already exists, and
            // finishes this one.
            case R.id.league_button:
                selectNavigationButton(R.id.league_button);
                LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(p_leagueKey, m_currentWeek,
                        p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent leagueIntent = new Intent(this, LeagueActivity.class);
                leagueIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(leagueIntent);
                finish();
                break;

            case R.id.my_team_button:
                selectNavigationButton(R.id.my_team_button);
                // My Team always opens on today's date for the user's own team, whatever week this
                // matchup shows.
                String currentDate = UiUtils.getDateString(System.currentTimeMillis());

                Intent teamIntent = new Intent(this, TeamActivity.class);
                TeamActivity.passInIntentExtras(teamIntent, p_leagueKey, p_defaultMyTeamKey, currentDate, true,
                        p_defaultMyTeamKey, p_isHeadToHeadLeague);
                teamIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(teamIntent);
                finish();
                break;

            case R.id.matchups_button:
                selectNavigationButton(R.id.matchups_button);
                MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams(p_leagueKey, m_currentWeek,
                        p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent matchupsIntent = new Intent(this, MatchupsActivity.class);
                matchupsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(matchupsIntent);
                finish();
                break;

            case R.id.players_button:
                selectNavigationButton(R.id.players_button);
                PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams(p_leagueKey, m_currentWeek,
                        p_defaultMyTeamKey, p_isHeadToHeadLeague);
                Intent playersIntent = new Intent(this, PlayersActivity.class);
                playersIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(playersIntent);
                finish();
                break;

            case R.id.message_board_button:
                selectNavigationButton(R.id.message_board_button);

                Intent messageBoardIntent = new Intent(this, MessageBoardActivity.class);
                MessageBoardActivity.setIntentExtras(messageBoardIntent, p_leagueKey, m_currentWeek,
                        p_defaultMyTeamKey, p_isHeadToHeadLeague);
                messageBoardIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(messageBoardIntent);
                finish();
                break;

            // The back button closes this screen, and the refresh button starts a manual refresh.
            case R.id.left_button:
                finish();
                break;

            case R.id.right_navigation:
                manualRefresh();
                break;
        }
    }

    @Override
    public String getChosenDate() {
        return m_chosenDate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        m_executorService.shutdown();
        s_passedIn = null;
    }
}
