/*
 * Builds the home screen that lists each of the user's leagues and teams for the season selected
 * by s_gameKey. onCreate first renders any game data already held in MemoryStore, then starts a
 * refresh; refreshFromApiData sends a home-screen data request, and onTicketReturn rebuilds the
 * list from the reply on the UI thread. For a drafted head-to-head league whose weekly matchups
 * are not cached, a second request is sent per league; it carries weak references to that league's
 * matchup TextViews, and the reply fills them in. Row clicks are dispatched by view id and read
 * Object[] tags set while the rows were built. The loading header is hidden once no requests
 * remain live.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.SplashScreenActivity;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueWeekMatchups;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own data requests, whose results arrive in onTicketReturn, and as
 * the single click listener for the blog button and every row panel.
 */
public class HomeActivity extends BaseActivity implements ITicketListener, View.OnClickListener
{
    /**
     * Dialog id passed to showDialog by showDialogInActivity and matched again in onCreateDialog
     * to build the no-team dialog.
     */
    private final static int ID_DIALOG_NO_TEAM = 2001;

    /**
     * Public static game key, set in onCreate from the current-year config and used both to look
     * up cached game data and to request fresh home-screen data.
     */
    public static String s_gameKey;

    /**
     * Container for one inflated row per team; it is emptied and refilled each time the league
     * list is rebuilt.
     */
    private LinearLayout m_leagueLinearLayout;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The key must be set before the cache lookup and the refresh below, because both depend
        // on it.
        super.onCreate(savedInstanceState);

        s_gameKey = FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameKey;

        setContentView(R.layout.home_activity);

        MemoryStore memoryStore = MemoryStore.getInstance();
        // All view setup, cache rendering, the refresh and the ad run only when checkRestart
        // returns false.
        if(!checkRestart(memoryStore, new Object())) {
            m_leagueLinearLayout = (LinearLayout) findViewById(R.id.league_team_ls);
            m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
            m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

            // The blog button is looked up with a null check, so a layout without it still works.
            View blogListButton = findViewById(R.id.blog_list_lo);
            if(blogListButton != null) {
                blogListButton.setOnClickListener(this);
            }

            XmlGameData gameData = memoryStore.getGameData(s_gameKey);

            // With cached data, the cached timestamp is recorded and rows are drawn in cache-only
            // mode, which sends no matchup requests. If any head-to-head matchup was missing from
            // the cache, the recorded time is set to 0.
            if(gameData != null) {  // Restore from cache
                setLastUpdatedFromApi(gameData.getLastupdated());
                boolean needRefresh = initializeUi(gameData, true);
                if(needRefresh) {
                    setLastUpdatedFromApi(0);
                }
            }

            setBolTypeface((TextView) findViewById(R.id.my_league_team_header));
            setMedTypeface((TextView) findViewById(R.id.teams_txt));
            setMedTypeface((TextView) findViewById(R.id.rank_txt));
            setMedTypeface((TextView) findViewById(R.id.overall_txt));
            setMedTypeface((TextView) findViewById(R.id.roto_text));
            setMedTypeface((TextView) findViewById(R.id.blog_text));

            // The refresh is started whether or not cached data was shown, so the cached list is
            // replaced once the reply arrives.
            startRefreshTask();

            startAd(YahooFantasyBaseballApp.SPACE_ID_HOME);
        }
    }

    /**
     * Initiate UI from the memory store parameters
     */
    private boolean initializeUi(XmlGameData gameData, boolean useCacheDataOnly)
    {
        // Returns true when some head-to-head team's matchup could not be filled from cache. With
        // null game data it returns false and leaves the current rows unchanged.
        Logger.debug("In initializeUi");

        boolean needRefresh = false;
        if(gameData != null) {
            // Adds page tracking
            Tracking trackingManager = Tracking.getInstance(getApplicationContext());
            trackingManager.addPageTracking(YahooFantasyBaseballApp.SPACE_ID_HOME);

            List<XmlLeagueData> myLeagues = new LinkedList<XmlLeagueData>();
            Map<String,List<XmlTeamData>> myLeagueTeams = new HashMap<String,List<XmlTeamData>>();
            // Output parameters: fills the league list and a map from league key to that league's
            // teams.
            gameData.getMyLeagueTeams(myLeagues, myLeagueTeams);
            needRefresh = initializeUiLeagueList(myLeagues, myLeagueTeams, useCacheDataOnly);
        }

        return needRefresh;
    }

    /**
     * Rebuilds all rows. When not in cache-only mode it also requests matchups for each drafted
     * head-to-head league that has rows still waiting for an opponent. The result ORs together the
     * per-league refresh flags.
     */
    private boolean initializeUiLeagueList(List<XmlLeagueData> myLeagues, Map<String,List<XmlTeamData>> myLeagueTeams, boolean useCacheDataOnly)
    {
        boolean needRefresh = false;
        // Clearing first keeps a rebuild from appending to the rows of an earlier build. An empty
        // or null league list leaves the container empty.
        m_leagueLinearLayout.removeAllViews();
        if(myLeagues != null && myLeagues.size() != 0) {
            sortLeaguesByName(myLeagues);

            for(XmlLeagueData leagueData : myLeagues) {
                // Each league gets its own list, because the matchup request for that league
                // carries this list and its reply updates only these views.
                List<WeakReference<TextView>> matchupsList = new LinkedList<WeakReference<TextView>>();
                needRefresh |= initializeUiLeagueTeams(leagueData, myLeagueTeams.get(leagueData.getLeagueKey()), useCacheDataOnly, matchupsList);

                if(!useCacheDataOnly && leagueData.isPostDraft() && leagueData.isHeadToHeadLeague() && !matchupsList.isEmpty()) {
                    executeTicketGetLeagueMatchups(leagueData.getLeagueKey(), leagueData.getCurrentWeek(), matchupsList);
                }
            }
        }
        return needRefresh;
    }

    /**
     * Inflates and fills one row per team of the league, sorted by name. Each row gets its name,
     * rank, standings, matchup text, alerts icon and click tags. Returns true when at least one
     * head-to-head team needed matchup data that was not cached; those TextViews are appended to
     * matchupsList.
     */
    private boolean initializeUiLeagueTeams(XmlLeagueData leagueData, List<XmlTeamData> teamList, boolean useCacheDataOnly, List<WeakReference<TextView>> matchupsList)
    {
        Logger.debug("In initializeUiLeagueTeams");

        boolean needRefresh = false;

        sortTeamsByName(teamList);

        LayoutInflater inflater = getLayoutInflater();
        boolean isHeadToHeadLeague = leagueData.isHeadToHeadLeague();
        boolean leagueInPlayoff = leagueData.inPlayOff();

        String leagueName = leagueData.getLeagueName();
        LinearLayout linearLayout;
        LinearLayout.LayoutParams params;
        int margin;

        boolean isPostDraft = leagueData.isPostDraft();

        XmlLeagueWeekMatchups weekMatchupsData = null;
        MemoryStore memoryStore = MemoryStore.getInstance();
        if(memoryStore != null) {
            // Cached matchups for the league's current week; null means they are not cached, which
            // sends the teams down the pending-matchup path below.
            weekMatchupsData = memoryStore.getLeagueWeekMatchupsFromCache(leagueData.getLeagueKey(), leagueData.getCurrentWeek());
        }

        for(XmlTeamData teamData : teamList) {

            linearLayout = (LinearLayout)inflater.inflate(R.layout.my_league_team_item, null);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each row gets 5 dip of padding on every side and a 10 dip bottom margin to separate
            // it from the next row.
            margin = (int)Util.convertDipsToPixels(5);
            linearLayout.setPadding(margin, margin, margin, margin);

            // The params read back are the ones just set on the row, so changing bottomMargin here
            // affects the row when it is added.
            params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            margin = (int)Util.convertDipsToPixels(10);
            params.bottomMargin = margin;

            // Set league name
            TextView leagueNameTv  = (TextView)linearLayout.findViewById(R.id.league_name);
            leagueNameTv.setText(leagueName == null ? "" : leagueName);
            setMedTypeface(leagueNameTv);

            // Set team name
            TextView teamNameTv  = (TextView)linearLayout.findViewById(R.id.team_name);
            teamNameTv.setText(teamData.getTeamName() == null ? "" : teamData.getTeamName());
            setBolTypeface(teamNameTv);

            TextView rankTv = (TextView)linearLayout.findViewById(R.id.rank);
            Integer rank = teamData.getRank();
            // A rank of 3 in a 12-team league shows "3 of 12"; a null rank shows "-".
            StringBuilder rankBuilder = new StringBuilder(20);
            if (rank != null) {
                rankBuilder.append(rank).append(" of ").append(leagueData.getLeagueNumTeams());
            }
            else {
                rankBuilder.append("-");
            }
            rankTv.setText(rankBuilder);

            setBolTypeface(rankTv);

            TextView standingsTv = (TextView)linearLayout.findViewById(R.id.standings);

            String standingsStr;
            // Head-to-head rows show the win-loss-tie string, with "0-0-0" shown as "-" before the
            // draft. Other leagues show season points, where an empty value becomes "0" after the
            // draft and "-" before it.
            if (isHeadToHeadLeague) {
                standingsStr = teamData.getStandingsString();
                if (standingsStr.equals("0-0-0") && !isPostDraft) {
                    standingsStr = "-";
                }
            }
            else {
                standingsStr = teamData.getSeasonPoints();
                if (Util.isEmpty(standingsStr)) {
                    if (isPostDraft) {
                        standingsStr = "0";
                    }
                    else {
                        standingsStr = "-";
                    }
                }
            }
            standingsTv.setText(standingsStr);

            setBolTypeface(standingsTv);

            // matchup text view
            TextView matchupTv = (TextView) linearLayout.findViewById(R.id.team_matchup);
            setMedTypeface(matchupTv);

            View matchupLo = linearLayout.findViewById(R.id.matchup_lo);
            // Matchup cases in order: undrafted league, head-to-head league whose current week is
            // before its start week (for example week 1 with start week 2), head-to-head with a
            // lookup, and any other league, where the matchup area is hidden.
            if(!isPostDraft) {
                matchupTv.setText("League not yet drafted");
                matchupTv.setTextColor(getResources().getColor(R.color.f_grey_99));
            }
            else if(isHeadToHeadLeague && leagueData.getCurrentWeek() < leagueData.getStartWeek()) {
                matchupTv.setText("No matchup this week");
                matchupTv.setTextColor(getResources().getColor(R.color.f_grey_99));
            }
            else if(isHeadToHeadLeague) {
                String opponentKey = null;
                String opponentName = null;
                if(weekMatchupsData != null) {
                    String[] opponentKeyAndName = weekMatchupsData.getMatchupOpponentKeyAndName(teamData.getTeamKey());
                    // Only a two-element result, opponent key then opponent name, is used;
                    // anything else leaves both null.
                    if(opponentKeyAndName != null && opponentKeyAndName.length == 2) {
                        opponentKey = opponentKeyAndName[0];
                        opponentName = opponentKeyAndName[1];
                    }

                    if(opponentName != null) {
                        setUiMatchupOpponent(matchupTv, opponentName);
                        // The eight-element tag holds my team key, opponent key, my team name,
                        // opponent name, league key, week, week start and week end, and onClick
                        // reads it back in that index order.
                        matchupLo.setTag(new Object[] {teamData.getTeamKey(), opponentKey, teamData.getTeamName(),
                                opponentName, leagueData.getLeagueKey(), leagueData.getCurrentWeek(),
                                weekMatchupsData.getMatchupWeekStart(), weekMatchupsData.getMatchupWeekEnd()});
                        matchupLo.setOnClickListener(this);
                    }
                    else if(leagueInPlayoff && !teamData.isClinchedPlayoff()) {
                        matchupTv.setText("Your team did not make the playoffs.");
                    }
                    else {
                        matchupTv.setText("Your team is not playing this week.");
                    }
                }
                else {
                    // Index 0 of this tag holds the team key, which the matchups reply uses to
                    // find the team. The tag is only set when the view has none yet.
                    if(matchupTv.getTag() == null) {
                        matchupTv.setTag(new Object[] {teamData.getTeamKey(), opponentKey});  // Team key is read back when the matchups data returns
                    }
                    // A weak reference keeps the pending request from holding the view alive; if
                    // the view has been collected by the time the reply arrives, it is skipped.
                    matchupsList.add(new WeakReference<TextView>(matchupTv));
                    needRefresh = true;
                }
            }
            else {
                matchupLo.setVisibility(View.GONE);
            }

            TextView rosterAlertsTextTv  = (TextView)linearLayout.findViewById(R.id.roster_alerts);
            setMedTypeface(rosterAlertsTextTv);

            // The alerts icon is only changed for drafted leagues. It is shown when the team has
            // at least one roster alert and hidden when the list is null or empty.
            if (isPostDraft) {
                View alertsIconIv = linearLayout.findViewById(R.id.alerts_icon);
                List<String> rosterAlerts = teamData.getRosterAlerts();
                if (rosterAlerts != null && !rosterAlerts.isEmpty()) {
                    alertsIconIv.setVisibility(View.VISIBLE);
                }
                else {
                    alertsIconIv.setVisibility(View.GONE);
                }
            }

            View teamInfoVw = linearLayout.findViewById(R.id.team_info_panel);
            View rosterVw = linearLayout.findViewById(R.id.roster_lo);

            // Leagues flagged as pro get an extra icon inside the team info panel.
            if(leagueData.isProLeague()) {
                View proLeagueIcon = teamInfoVw.findViewById(R.id.pro_league);
                proLeagueIcon.setVisibility(View.VISIBLE);
            }

            // Drafted rows tag both panels with team key, league key and today's date string for
            // onClick. Undrafted rows get no tag, so a tap shows a toast instead, and their panel
            // and text are greyed out with the roster area hidden.
            if (isPostDraft) {

                teamInfoVw.setTag(new Object[]{
                        teamData.getTeamKey(),
                        leagueData.getLeagueKey(),
                        UiUtils.getDateString(System.currentTimeMillis())});

                rosterVw.setTag(new Object[]{
                        teamData.getTeamKey(),
                        leagueData.getLeagueKey(),
                        UiUtils.getDateString(System.currentTimeMillis())});

            } else {
                // grey out the panel if league not drafted
                teamInfoVw.setBackgroundResource(R.drawable.background_shape_black_module_disabled);

                rosterVw.setVisibility(View.GONE);

                // set fonts and colors to grey
                leagueNameTv.setTextColor(Color.rgb(100, 100, 100));
                teamNameTv.setTextColor(Color.rgb(142, 114, 12));
                rankTv.setTextColor(Color.rgb(100, 100, 100));
                standingsTv.setTextColor(Color.rgb(100, 100, 100));
            }

            // Listeners are set for every row, drafted or not, so undrafted taps still reach the
            // toast branches in onClick.
            teamInfoVw.setOnClickListener(this);
            rosterVw.setOnClickListener(this);

            m_leagueLinearLayout.addView(linearLayout);
        }

        return needRefresh;
    }

    /**
     * Request parameters are packed as [view list, league key, week], and onTicketReturn reads
     * them back by those indexes. The listener id routes the reply to the matchups case, and the
     * manager is given the request before executeTicket runs it.
     */
    private void executeTicketGetLeagueMatchups(String leagueKey, int gameWeek, List<WeakReference<TextView>> matchupTvList)
    {
        Ticket ticket = new Ticket("TICKET_ID_MATCHUPS_DATA", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MATCHUPS_DATA), null,
                new Object[]{matchupTvList, leagueKey, gameWeek});
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_MATCHUPS_DATA));
        FantasyBaseballManager.getInstance(getApplicationContext()).getLeagueWeekMatchupsData(ticket, leagueKey, gameWeek);
        executeTicket(ticket);
    }

    private void setUiMatchupOpponent(TextView matchupTv, String opponentName)
    {
        // An opponent named "Aces" gives "View Matchup (vs. Aces)".
        matchupTv.setText("View Matchup (vs. " + opponentName + ")");
    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive, so "Zeta" sorts before
     * "alpha". Null or empty lists are left as they are.
     */
    private void sortLeaguesByName(List<XmlLeagueData> leagueList)
    {
        if(leagueList != null && !leagueList.isEmpty()) {
            Collections.sort(leagueList, new Comparator<XmlLeagueData>() {
                public int compare(XmlLeagueData object1, XmlLeagueData object2)
                {
                    return object1.getLeagueName().compareTo(object2.getLeagueName());
                }
            });
        }
    }

    /**
     * Same in-place, case-sensitive name ordering as for leagues, applied to the teams of one
     * league.
     */
    private void sortTeamsByName(List<XmlTeamData> teamList)
    {
        if(teamList != null && !teamList.isEmpty()) {
            Collections.sort(teamList, new Comparator<XmlTeamData> () {
                public int compare(XmlTeamData object1, XmlTeamData object2)
                {
                    return object1.getTeamName().compareTo(object2.getTeamName());
                }
            });
        }
    }

    /**
     * Handles the ticket return data
     */
    public synchronized void onTicketReturn(Ticket ticket, final int errorCode, String msg)
    {
        // Declared synchronized, and all view work is posted with runOnUiThread. Every path
        // decrements the live-request count before anything else is checked.
        Logger.debug("In HomeActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        int ticketId = ticket.getListenerData().getID();
        TicketProcessorData processorData = ticket.getProcessorData();

        // The listener id is read before listener data is cleared from the request.
        ticket.setListenerData(null);

        // Decrementing here, before the error check, keeps the live count correct for failed
        // requests too.
        decreaseNumLiveRequests(ticket.toString());
        
        if (errorCode != 0)
        {
            // The exit flag is checked before posting and again inside the Runnable, since the
            // activity may exit between the two.
            if (!m_activityExited) {
                setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            // The loading indicators are hidden only when this was the last
                            // request in flight.
                            if(getNumLiveRequests() == 0) {
                            	m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
                            UiUtils.showErrorMessage(HomeActivity.this.getApplicationContext(), errorCode);
        
                            checkRelogin(errorCode);
                        }
                    }
                });
            }
            return;
        }
        
        switch (ticketId) {
        // A null game-data reply means the user has no team or league, which opens the no-team
        // dialog. Otherwise the data is stamped with the current time and drawn in full mode,
        // which may send matchup requests.
        case FantasyUiConsts.TICKET_ID_HOME:
            final XmlGameData gameData = (XmlGameData)processorData.getData();
            if (!m_activityExited) {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    if (!m_activityExited) {
		                    if (gameData != null) {
		                        gameData.setLastupdated(System.currentTimeMillis());
		                        initializeUi(gameData, false);
		                    }
		                    else {
		                        showDialogInActivity(ID_DIALOG_NO_TEAM);
		                    }
	                    }
	                }
	            });
            }

            break;
        case FantasyUiConsts.TICKET_ID_MATCHUPS_DATA:
            final XmlLeagueWeekMatchups leagueMatchupsData = (XmlLeagueWeekMatchups)processorData.getData();
            // These casts depend on the parameter order set in executeTicketGetLeagueMatchups.
            final List<WeakReference<TextView>> matchupTvList = (List<WeakReference<TextView>>)ticket.getTicketParams()[0];
            final String leagueKey = (String)ticket.getTicketParams()[1];
            final int gameWeek = (Integer)ticket.getTicketParams()[2];
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            MemoryStore memoryStore = MemoryStore.getInstance();
                            XmlLeagueData leagueData = null;
                            if(memoryStore != null) {
                                // Only the league key travels with the request, so the league is
                                // fetched again from MemoryStore; with no league found, no view is
                                // updated.
                                leagueData = memoryStore.getLeagueData(leagueKey);
                            }

                            if(leagueData != null) {
                                boolean leagueInPlayoff = leagueData.inPlayOff();

                                for(WeakReference<TextView> tvRef : matchupTvList) {
                                    TextView matchupTv = tvRef.get();
                                    if(matchupTv != null) {
                                        // Reads the team key that initializeUiLeagueTeams stored
                                        // at index 0 of the view's tag.
                                        String teamKey = (String)((Object[])matchupTv.getTag())[0];

                                        XmlTeamData teamData = leagueData.getTeamDataByKey(teamKey);
                                        if(teamData != null) {
                                            if(leagueMatchupsData != null) {
                                                String[] opponentKeyAndName = leagueMatchupsData.getMatchupOpponentKeyAndName(teamKey);
                                                String opponentKey = null;
                                                String opponentName = null;
                                                if(opponentKeyAndName != null && opponentKeyAndName.length == 2) {
                                                    opponentKey = opponentKeyAndName[0];
                                                    opponentName = opponentKeyAndName[1];
                                                }

                                                if(opponentName != null) {
                                                    setUiMatchupOpponent(matchupTv, opponentName);
                                                    // The TextView's parent gets the same eight-element
                                                    // tag and listener that a cached matchup row gets,
                                                    // so onClick handles both alike.
                                                    ViewGroup matchupLo = (ViewGroup)matchupTv.getParent();
                                                    if(matchupLo != null) {
                                                        matchupLo.setTag(new Object[] {teamKey, opponentKey, teamData.getTeamName(),
                                                                opponentName, leagueKey, gameWeek,
                                                                leagueMatchupsData.getMatchupWeekStart(), leagueMatchupsData.getMatchupWeekEnd()});
                                                        matchupLo.setOnClickListener(HomeActivity.this);
                                                    }
                                                }
                                                else if(leagueInPlayoff && !teamData.isClinchedPlayoff()) {
                                                    matchupTv.setText("Your team did not make the playoffs.");
                                                }
                                                else {
                                                    matchupTv.setText("Your team is not playing this week.");
                                                }
                                            }
                                            else {
                                                if(leagueInPlayoff && !teamData.isClinchedPlayoff()) {
                                                    matchupTv.setText("Your team did not make the playoffs.");
                                                }
                                                else {
                                                    matchupTv.setText("Your team is not playing this week.");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            break;
        
        default:
            break;
        }
        
        // After a successful reply, the loading indicators are hidden once no requests remain
        // live.
        if (!m_activityExited) {
	        runOnUiThread(new Runnable() {
	            public void run() {
	                if(getNumLiveRequests() == 0 && !m_activityExited) {
	                    m_loadingHeader.setVisibility(View.GONE);
	                    m_progressBar.setVisibility(View.INVISIBLE);
	                }
	            }
	        });
        }
    }
    
    /**
     * For showing dialog in UI thread
     */
    public void showDialogInActivity(int id)
    {
        // Only the no-team dialog adds its own page tracking before the dialog is shown.
        if(id == ID_DIALOG_NO_TEAM) {
            Tracking trackingManager = Tracking.getInstance(getApplicationContext());
            trackingManager.addPageTracking(YahooFantasyBaseballApp.SPACE_ID_HOME_NO_TEAM);

            Logger.debug("In showNoLeagueTeamDialog");
        }

        showDialog(id);
    }

    /**
     * Dispatches on the clicked view's id. Each panel branch reads the Object[] tag set when the
     * rows were built, by fixed index.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Reads a tag of team key, league key and update date, the same shape as the roster
            // tag.
            case R.id.my_league_team_item: {
                String teamKey = (String)((Object[])v.getTag())[0];
                String leagueKey = (String)((Object[])v.getTag())[1];
                String updateDate = (String)((Object[])v.getTag())[2];
                XmlLeagueData league = null;
                MemoryStore memoryStore = MemoryStore.getInstance();
                if(memoryStore != null) {
                    league = memoryStore.getLeagueData(leagueKey);
                }

                if(league != null) {
                    Intent intent = new Intent(this, TeamActivity.class);
                    TeamActivity.passInIntentExtras(intent, leagueKey, teamKey, updateDate,
                            true, teamKey, league.isHeadToHeadLeague());
                    // REORDER_TO_FRONT brings an existing instance of the target activity to the
                    // front instead of starting a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            }
            case R.id.matchup_lo: {
                String myTeamKey = (String)((Object[])v.getTag())[0];
                String teamTwoKey = (String)((Object[])v.getTag())[1];
                String myTeamName = (String)((Object[])v.getTag())[2];
                String teamTwoName = (String)((Object[])v.getTag())[3];
                String leagueKey = (String)((Object[])v.getTag())[4];
                int gameWeek = (Integer)((Object[])v.getTag())[5];
                String weekStart = (String)((Object[])v.getTag())[6];
                String weekEnd = (String)((Object[])v.getTag())[7];

                XmlLeagueData league = null;
                MemoryStore memoryStore = MemoryStore.getInstance();
                if(memoryStore != null) {
                    league = memoryStore.getLeagueData(leagueKey);
                }

                if(league != null) {
                    // Matchup parameters are handed over through a static field set just before
                    // the activity starts, not through intent extras; nothing opens if the league
                    // is not in MemoryStore.
                    MatchupDetailsActivity.s_passedIn = new MatchupDetailsActivity.PassedInParams(leagueKey,
                            myTeamKey, teamTwoKey, myTeamName, teamTwoName, gameWeek, weekStart, weekEnd, myTeamKey,
                            league.isHeadToHeadLeague());

                    Intent intent = new Intent(this, MatchupDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            }
            case R.id.team_info_panel : {
                // A null tag marks an undrafted league, as set in initializeUiLeagueTeams.
                if(v.getTag() == null) {
                    Toast.makeText(this, "Team info won't be available until after your league drafts", Toast.LENGTH_SHORT).show();
                    return;
                }

                String teamKey = (String)((Object[])v.getTag())[0];
                String leagueKey = (String)((Object[])v.getTag())[1];

                MemoryStore memoryStore = MemoryStore.getInstance();
                if(memoryStore != null) {
                    XmlLeagueData leagueData = memoryStore.getLeagueData(leagueKey);
                    if(leagueData != null) {
                        // The current week and head-to-head flag come from the cached league,
                        // while the team and league keys come from the tag.
                        LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(
                                leagueKey, leagueData.getCurrentWeek(), teamKey, leagueData.isHeadToHeadLeague());
                        Intent intent = new Intent(this, LeagueActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.roster_lo: {
                // A null tag again means the league has not drafted, so a toast is shown instead
                // of opening the roster.
                if(v.getTag() == null) {
                    Toast.makeText(this, "This league is not drafted yet", Toast.LENGTH_SHORT).show();
                    return;
                }

                String teamKey = (String)((Object[])v.getTag())[0];
                String leagueKey = (String)((Object[])v.getTag())[1];
                String updateDate = (String)((Object[])v.getTag())[2];
                XmlLeagueData league = null;
                MemoryStore memoryStore = MemoryStore.getInstance();
                if(memoryStore != null) {
                    league = memoryStore.getLeagueData(leagueKey);
                }

                if(league != null) {
                    Intent intent = new Intent(this, TeamActivity.class);
                    TeamActivity.passInIntentExtras(intent, leagueKey, teamKey, updateDate,
                            true, teamKey, league.isHeadToHeadLeague());
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            }
            case R.id.blog_list_lo: {
                Intent intent = new Intent(this, BlogListActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected String getActivityTag()
    {
        // Tag string returned to the base class for this activity.
        return "HomeActivity";
    }

    /**
     * Sends the home-screen request unless three or more requests are already live; with 2 live it
     * proceeds, with 3 it skips. The loading header is shown before the request is built, and
     * memory info is logged when the release config flag is false.
     */
    @Override
    protected void refreshFromApiData()
    {
        Logger.debug("In refreshFromApiData");

        int currentLiveRequest = getNumLiveRequests();
        if(currentLiveRequest >= 3) {
            Logger.warn("Skipped this refresh because the number of the current live reuqests is " + currentLiveRequest);
            return;
        }

        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);
        
        Ticket ticket = new Ticket("TICKET_ID_HOME",
            new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_HOME));
        
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_HOME));
        
        FantasyBaseballManager.getInstance(getApplicationContext()).
            getHomeScreenData(ticket, s_gameKey);
        executeTicket(ticket);

        if(!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            debugMemInfo();
        }
    }

    /**
     * The no-team dialog cannot be cancelled with Back. Both buttons sign out and finish; the
     * positive button then opens the website in a browser, while Cancel restarts the splash
     * screen. Other ids are handled by the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog alertDialog;

        if(id == ID_DIALOG_NO_TEAM) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Team or League Exists").setMessage(
                    "Please go to Yahoo! Fantasy Baseball in a browser to create a team or join a league.")
                    .setCancelable(false)
                    .setPositiveButton("Go to Yahoo!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            signOut();
                            finish();

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://baseball.fantasysports.yahoo.com/"));
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    signOut();
                    finish();
                    SplashScreenActivity.restartSplashScreen(HomeActivity.this);
                }
            });

            alertDialog = builder.create();
        }
        else {
            alertDialog = super.onCreateDialog(id);
        }

        return alertDialog;
    }

    // For button key events
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing Back sets RESULT_OK as this activity's result, and the key is then passed on to
        // the base class as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug("Back key is pressed.");
            setResult(RESULT_OK);
        }

        return super.onKeyDown(keyCode, event);
    }
}
