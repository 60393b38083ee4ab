/*
 * Shows one week of a fantasy league's head-to-head matchups, with a horizontally scrolling week
 * bar for picking other weeks and a bottom bar leading to the league's other screens. Launch
 * values arrive through the static s_passedIn holder and are copied into instance fields in
 * onCreate. Cached week data from MemoryStore is drawn at once, then a ticket requests fresh data
 * for the chosen week. onTicketReturn posts each result to the UI thread and draws it only if it
 * still belongs to the chosen week. m_chosenWeek, m_currentWeek and m_choseDateLayout are shared
 * by the week bar, the matchup list and the click handler.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueWeekMatchups;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMatchupData;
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

/**
 * Serves as its own ticket listener and as the click listener for week items, matchup rows and
 * navigation buttons; onClick tells these apart by view id.
 */
public class MatchupsActivity extends BaseActivity implements
        ITicketListener, View.OnClickListener {

    /**
     * Width of one week item in dips; updateNavigationWeekPosition converts it to pixels to work
     * out how far to scroll the week bar.
     */
    private static final int WEEK_ITEM_WIDTH = 44;

    /**
     * Launch values copied from s_passedIn by staticParam2Instance; p_week is only the requested
     * week, which initInstanceVariables clamps into m_chosenWeek.
     */
    private String p_leagueKey;
    private String p_defaultMyTeamKey;
    private int p_week;
    private boolean p_isHeadToHeadLeague;

    /**
     * The week item currently colored as chosen, kept so updateWeekOnNavigationWeek can recolor it
     * when another week is picked; initNavigationWeek sets it again on every rebuild.
     */
    private LinearLayout m_choseDateLayout;
    private int m_chosenWeek; // from 1 - n
    /**
     * Stays 0 when league data is missing at start, so the first response carrying any positive
     * c_wk moves the chosen week forward in onTicketReturn.
     */
    private int m_currentWeek; // from 1 - n
    /**
     * Week data last drawn into the list, or null after the list is cleared; onClick reads its
     * matchup week start and end for the details screen.
     */
    private XmlLeagueWeekMatchups m_currentMatchupsData;
    private XmlLeagueData m_leagueData;

    /**
     * Static hand-off set by whoever starts this screen, read in onCreate and cleared in onDestroy
     * unless the activity is only being recreated for a configuration change.
     */
    public static PassedInParams s_passedIn;

    /**
     * Plain holder for the four launch values; each is written once by the constructor.
     */
    static class PassedInParams {
        String sLeagueKey;
        int sWeek;
        String sDefaultMyTeamKey;
        boolean sIsHeadToHeadLeague;

        public PassedInParams(String leagueKey, int week, String defaultMyTeamKey,
                boolean isHeadToHeadLeague) {
            sLeagueKey = leagueKey;
            sWeek = week;
            sDefaultMyTeamKey = defaultMyTeamKey;
            sIsHeadToHeadLeague = isHeadToHeadLeague;
        }
    }

    /**
     * Dereferences s_passedIn directly, so onCreate calls it only on the branch where checkRestart
     * returned false.
     */
    private void staticParam2Instance() {
        p_leagueKey = s_passedIn.sLeagueKey;
        p_week = s_passedIn.sWeek;
        p_defaultMyTeamKey = s_passedIn.sDefaultMyTeamKey;
        p_isHeadToHeadLeague = s_passedIn.sIsHeadToHeadLeague;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.matchups_activity);

        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

        MemoryStore memoryStore = MemoryStore.getInstance();
        //re-login
        if(!checkRestart(memoryStore, s_passedIn)) {
            // Everything below runs only when checkRestart returns false; otherwise onCreate stops
            // with just the layout set and the two loading views looked up.
            checkOutOfMemory();
            staticParam2Instance();

            // m_leagueData must be set before initInstanceVariables and initNavigationWeek, which
            // read its week range and current week.
            m_leagueData = memoryStore.getLeagueData(p_leagueKey);

            initInstanceVariables(memoryStore);
            initializeHomeTitleBar(this, "MATCHUPS");
            enableRefreshOnTitleBar(this);

            // Draws cached data for the chosen week straight away; nothing is drawn if either the
            // week's matchups or the league is absent from the cache.
            XmlLeagueWeekMatchups weekMatchupsData = memoryStore.getLeagueWeekMatchupsFromCache(p_leagueKey, m_chosenWeek);
            XmlLeagueData leagueData = memoryStore.getLeagueData(p_leagueKey);
            if (weekMatchupsData != null && leagueData != null) {
                setLastUpdatedFromApi(weekMatchupsData.getLastupdated());
                initializeUi(leagueData, weekMatchupsData);
            }

            //init navigation week bar
            initNavigationWeek();
            setNavigationFonts();

            startRefreshTask();

            startAd(YahooFantasyBaseballApp.SPACE_ID_MATCHUPS);
        }
    }

    /**
     * Rebuilds the week bar from scratch, one item per week from the league's start week to its
     * end week inclusive. The current week is white, and the chosen week is yellow only when it
     * differs from the current one, so the two colorings never overlap. For weeks 1 to 22 with
     * current week 8 and chosen week 10, item 8 is white and item 10 yellow, and the rest keep
     * their layout color.
     */
    private void initNavigationWeek() {
        Logger.debug("In updateNavigationDate");

        LinearLayout dateListLo = (LinearLayout) findViewById(R.id.week_list);
        dateListLo.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        for (int i = m_leagueData.getStartWeek(); i <= m_leagueData.getEndWeek(); i++) {
            LinearLayout container = (LinearLayout) inflater.inflate(R.layout.week_item,
                    dateListLo, false);
            TextView topTv = (TextView) container.findViewById(R.id.week_text);
            setMedTypeface(topTv);
            TextView weekTv = (TextView) container.findViewById(R.id.week);
            weekTv.setText("" + i);
            setBolTypeface(weekTv);
            TextView playoffItem = (TextView) container.findViewById(R.id.playoff);
            if (i == m_currentWeek) {
                topTv.setTextColor(getResources().getColor(R.color.f_white));
                weekTv.setTextColor(getResources().getColor(R.color.f_white));
                playoffItem.setTextColor(getResources().getColor(R.color.f_white));
            }
            if ((m_currentWeek != m_chosenWeek) &&
                    (i == m_chosenWeek)) {
                topTv.setTextColor(getResources().getColor(R.color.f_yellow));
                weekTv.setTextColor(getResources().getColor(R.color.f_yellow));
                playoffItem.setTextColor(getResources().getColor(R.color.f_yellow));
            }

            // The playoff label appears on every week at or after the playoff start week, but only
            // for leagues that use playoffs and have a start week set.
            if(m_leagueData.isUsesPlayoff() && m_leagueData.getPlayoffStartWeek() != null && i >= m_leagueData.getPlayoffStartWeek()){
                View playoffTv = container.findViewById(R.id.playoff);
                playoffTv.setVisibility(View.VISIBLE);
            }

            // The layout id is reused as the view id so onClick can tell week items from other
            // clickable views; the Integer tag carries the week number for onClick and
            // updateWeekOnNavigationWeek.
            container.setId(R.layout.week_item);
            container.setTag(new Integer(i));
            container.setOnClickListener(this);

            dateListLo.addView(container);
            if (m_chosenWeek == i) {
                m_choseDateLayout = container;
            }
        }
        updateNavigationWeekPosition(m_chosenWeek);
        Logger.debug("Exit updateNavigationDate");
    }

    /**
     * Scrolls the week bar so the given week sits in the middle. With an item width of 88 pixels,
     * a bar 720 pixels wide, start week 1 and week 10, the offset is 9 and the scroll is 88*9 -
     * 360 + 44 = 476, which puts the centre of item 10 (at 836) in the centre of the bar (476 +
     * 360).
     */
    private void updateNavigationWeekPosition(final int sWeek) {
        final int weekUiWidth = (int) Util.convertDipsToPixels(WEEK_ITEM_WIDTH);
        final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.week_list_hsv);
        // Posting to the scroll view defers reading getWidth() until the view has had a chance to
        // be laid out, since before layout the width reads as 0.
        sv.post(new Runnable() {
            public void run() {
                int scrollviewSize = sv.getWidth();
                int offset = sWeek - m_leagueData.getStartWeek();
                int scrollLength = weekUiWidth * offset - scrollviewSize/2 + weekUiWidth/2;
                // Weeks near the start would need a negative scroll; for week 2 in the example
                // above it is 88 - 360 + 44 = -228, which is clamped to 0.
                if(scrollLength < 0)
                    scrollLength = 0;

                sv.smoothScrollTo(scrollLength, 0);
            }
        });
    }

    /**
     * Colors the newly picked item white if it is the current week, otherwise yellow, then returns
     * the previously chosen item to white if it is the current week or grey if not. It must run
     * before m_choseDateLayout is replaced, since it uses that field to find the old item.
     */
    private void updateWeekOnNavigationWeek(LinearLayout newDateLo) {
        TextView dateItemTop;
        TextView dateItemBottom;
        TextView playoffItem;

        dateItemTop = (TextView) newDateLo.findViewById(R.id.week_text);
        dateItemBottom = (TextView) newDateLo.findViewById(R.id.week);
        playoffItem = (TextView) newDateLo.findViewById(R.id.playoff);

        int sWeek = ((Integer) newDateLo.getTag()).intValue();
        if (m_currentWeek == sWeek) {
            dateItemTop.setTextColor(getResources().getColor(R.color.f_white));
            dateItemBottom.setTextColor(getResources().getColor(R.color.f_white));
            playoffItem.setTextColor(getResources().getColor(R.color.f_white));
        } else {
            dateItemTop.setTextColor(getResources().getColor(R.color.f_yellow));
            dateItemBottom.setTextColor(getResources().getColor(R.color.f_yellow));
            playoffItem.setTextColor(getResources().getColor(R.color.f_yellow));
        }

        if (m_choseDateLayout != null) {
            dateItemTop = (TextView) m_choseDateLayout.findViewById(R.id.week_text);
            dateItemBottom = (TextView) m_choseDateLayout.findViewById(R.id.week);
            playoffItem = (TextView) m_choseDateLayout.findViewById(R.id.playoff);

            int date = ((Integer) m_choseDateLayout.getTag()).intValue();
            if (m_currentWeek == date) {
                dateItemTop.setTextColor(getResources().getColor(R.color.f_white));
                dateItemBottom.setTextColor(getResources().getColor(R.color.f_white));
                playoffItem.setTextColor(getResources().getColor(R.color.f_white));
            } else {
                dateItemTop.setTextColor(getResources().getColor(R.color.f_date_grey));
                dateItemBottom.setTextColor(getResources().getColor(R.color.f_date_grey));
                playoffItem.setTextColor(getResources().getColor(R.color.f_date_grey));
            }
        }
        m_choseDateLayout = newDateLo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set and the matchups button is selected again on every resume, because
        // onClick selects another button before leaving for another screen.
        setNavigationBarActions();
    }

    private void setNavigationBarActions() {
        ViewGroup leagueButton = (ViewGroup) findViewById(R.id.league_button);
        ViewGroup myTeamButton = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup playersButton = (ViewGroup) findViewById(R.id.players_button);
        ViewGroup msgBoardButton = (ViewGroup) findViewById(R.id.message_board_button);

        selectNavigationButton(R.id.matchups_button);

        myTeamButton.setOnClickListener(this);
        leagueButton.setOnClickListener(this);
        playersButton.setOnClickListener(this);
        msgBoardButton.setOnClickListener(this);
    }

    @Override
    protected void refreshFromApiData() {
        int currentLiveRequest = getNumLiveRequests();
        // Three or more requests already in flight skip this refresh entirely; the loading views
        // are then left as they are.
        if (currentLiveRequest >= 3) {
            Logger.warn("Skipped this refresh because the number of the current live reuqests is " + currentLiveRequest);
        }
        else {
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
            animateRefreshOnTitleBar();

            // matchup data
            Ticket ticket = new Ticket("TICKET_ID_MATCHUPS_DATA",
                    new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MATCHUPS_DATA),
                    null, new Object[] { m_chosenWeek });
            // Week is stored as element 0 of the ticket params, and the listener is this activity
            // with the matchups id, which onTicketReturn switches on and uses to tell whether a
            // failed request still concerns the shown week.
            ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_MATCHUPS_DATA));
            // The manager is handed the ticket with the league key and week before executeTicket
            // runs it.
            FantasyBaseballManager.getInstance(getApplicationContext())
                    .getLeagueWeekMatchupsData(
                            ticket, p_leagueKey, m_chosenWeek);
            executeTicket(ticket);
            // Memory statistics are logged only when the IS_RELEASE config flag is false.
            if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
                debugMemInfo();
            }
        }
    }

    @Override
    protected void manualRefreshCancelled() {
        fakeRefreshAnimationOnTitleBar();
    }

    /**
     * Without league data, the start week defaults to 1 and m_currentWeek stays at its previous
     * value.
     */
    private void initInstanceVariables(MemoryStore memoryStore) {
        int leagueStartWeek = 1;
        if(m_leagueData != null){
            leagueStartWeek = m_leagueData.getStartWeek();
            m_currentWeek = m_leagueData.getCurrentWeek();
        }
        // A requested week before the league's start is raised to the start week: with start week
        // 3, p_week 1 gives chosen week 3, while p_week 5 stays 5.
        if (leagueStartWeek <= p_week) {
            m_chosenWeek = p_week;
        }
        else {
            m_chosenWeek = leagueStartWeek;
        }
    }

    /**
     * Shows the cached week at once if there is one. With no cache entry, the list on screen is
     * cleared and m_currentMatchupsData is reset until a response arrives.
     */
    private void updateForChosenWeek(int chosenWeek) {
        XmlLeagueData leagueData = null;
        MemoryStore memoryStore = MemoryStore.getInstance();
        if (memoryStore != null) {
            leagueData = memoryStore.getLeagueData(p_leagueKey);
        }
        XmlLeagueWeekMatchups cachedMatchupsData = null;
        if (memoryStore != null) {
            cachedMatchupsData = memoryStore.getLeagueWeekMatchupsFromCache(p_leagueKey, chosenWeek);
        }

        if (cachedMatchupsData != null) {
            setLastUpdatedFromApi(cachedMatchupsData.getLastupdated());
            initializeUi(leagueData, cachedMatchupsData);
        } else {
            // With no cached data, the timestamp is reset to 0, and both the list and
            // m_currentMatchupsData are cleared so onClick does not send week dates from another
            // week.
            setLastUpdatedFromApi(0L);
            ((ViewGroup) findViewById(R.id.matchup_list)).removeAllViews();
            m_currentMatchupsData = null;
        }

        // When isTimeToUpdate() allows it, the timestamp is refreshed and a request for the chosen
        // week is sent; refreshFromApiData may still skip it if three requests are live.
        if (isTimeToUpdate()) {
            setLastUpdatedFromApi();
            refreshFromApiData();
        }
    }

    /**
     * Synchronized on the activity like onTicketReturn. A null leagueData draws nothing and leaves
     * m_currentMatchupsData as it was; otherwise a page-tracking hit is recorded on every draw.
     */
    private synchronized void initializeUi(XmlLeagueData leagueData, XmlLeagueWeekMatchups weekMatchupsData) {
        if (leagueData != null) {
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_MATCHUPS);
            m_currentMatchupsData = weekMatchupsData;
            initializeMatchupList(leagueData, weekMatchupsData);
        }
    }

    /**
     * Clears the list and either adds one centred notice for a week without matchups or adds one
     * inflated row per matchup, in list order.
     */
    private void initializeMatchupList(XmlLeagueData leagueData, XmlLeagueWeekMatchups weekMatchupsData) {
        LinearLayout matchupListLayout = (LinearLayout) findViewById(R.id.matchup_list);
        matchupListLayout.removeAllViews();


        if (weekMatchupsData.getMatchupList().size() == 0) {
            TextView notice = new TextView(this);
            notice.setTypeface(Typeface.DEFAULT_BOLD);
            notice.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The playoff notice is chosen when the playoff start week is set and not after this
            // week; with playoffs starting in week 21, week 22 gets the playoff text and week 20
            // the plain one.
            if(leagueData.getPlayoffStartWeek() != null && leagueData.getPlayoffStartWeek() <= weekMatchupsData.getGameWeek()){
                notice.setText("Playoff matchups are to be determined");
            }else{
                notice.setText("Matchups are not determined yet");
            }
            matchupListLayout.addView(notice, layoutParam);
        }else {
            for (XmlMatchupData matchupData : weekMatchupsData.getMatchupList()) {
                LayoutInflater inflater = getLayoutInflater();
                LinearLayout container = (LinearLayout) inflater.inflate(R.layout.matchup_item,
                        matchupListLayout, false);

                // Keys and names are read from the matchup's raw fields; missing names or totals
                // are shown as empty text instead of "null".
                String teamOneKey = (String) matchupData.get("t1k");
                String teamTwoKey = (String) matchupData.get("t2k");

                XmlTeamData teamOneData = leagueData.getTeamDataByKey(teamOneKey);
                XmlTeamData teamTwoData = leagueData.getTeamDataByKey(teamTwoKey);


                TextView teamOneNameTv = (TextView) container.findViewById(R.id.team_one_name);
                TextView teamOnePointsTv = (TextView) container.findViewById(R.id.team_one_points);
                TextView teamTwoNameTv = (TextView) container.findViewById(R.id.team_two_name);
                TextView teamTwoPointsTv = (TextView) container.findViewById(R.id.team_two_points);

                String teamOneName = (String) matchupData.get("t1n");
                teamOneNameTv.setText(teamOneName == null ? "" : teamOneName);
                setBolTypeface(teamOneNameTv);

                String teamOnePoints = (String) matchupData.get("t1t");
                teamOnePointsTv.setText(teamOnePoints == null ? "" : teamOnePoints);
                setBolTypeface(teamOnePointsTv);

                String teamTwoName = (String) matchupData.get("t2n");
                teamTwoNameTv.setText(teamTwoName == null ? "" : teamTwoName);
                setBolTypeface(teamTwoNameTv);

                String teamTwoPoints = (String) matchupData.get("t2t");
                teamTwoPointsTv.setText(teamTwoPoints == null ? "" : teamTwoPoints);
                setBolTypeface(teamTwoPointsTv);

                // Only the user's own team is highlighted, with team one checked first; a key not
                // found in the league data gets no highlight.
                if(teamOneData != null &&
                        teamOneData.getTeamKey().equals(p_defaultMyTeamKey)) {
                            teamOneNameTv.setTextColor(getResources().getColor(R.color.f_yellow));
                }
                else if(teamTwoData != null && teamTwoData.getTeamKey().equals(p_defaultMyTeamKey)){
                    teamTwoNameTv.setTextColor(getResources().getColor(R.color.f_yellow));
                }

                container.setId(R.layout.matchup_item);
                // Tag order is team one key, team two key, team one name, team two name, and
                // onClick reads it back by these positions.
                container.setTag(new String[] {teamOneKey, teamTwoKey, teamOneName, teamTwoName});
                container.setOnClickListener(this);

                matchupListLayout.addView(container);
            }
        }
    }

    /**
     * Called when a ticket finishes; every view update is posted through runOnUiThread and
     * rechecks m_activityExited before touching views.
     */
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, String msg) {

        Logger.debug("In MatchupsActivity.onTicketReturn, errorCode = " + errorCode
                + ", msg=" + msg);

        // The live-request count is lowered first, so the getNumLiveRequests() == 0 checks below
        // count this request as finished.
        decreaseNumLiveRequests(ticket.toString());

        XmlLeagueWeekMatchups leagueMatchupsData = null;
        final XmlLeagueData leagueData;
        if (errorCode != 0) {

            if (!m_activityExited) {
                //update for network error
                setLastUpdateSucceeded(false);

                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){

                        if(!m_activityExited){

                            // The loading views are hidden only once no other request remains in
                            // flight.
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                                stopAnimateRefreshOnTitleBar();
                            }

                            // A failed request clears the list only if it was for the week still
                            // chosen; a failure for a week the user has already left does not wipe
                            // the newer week's list.
                            if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_MATCHUPS_DATA) {
                                    int chosenWeek = (Integer) ticket.getTicketParams()[0];
                                    if (chosenWeek == m_chosenWeek) {
                                        ViewGroup matchupsListLo = (ViewGroup) findViewById(R.id.matchup_list);
                                        matchupsListLo.removeAllViews();

                                        m_currentMatchupsData = null;
                                    }
                            }
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            checkRelogin(errorCode);
                        }
                    }
                });
            }

            return;
        }
        switch (ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_MATCHUPS_DATA:
                leagueMatchupsData = (XmlLeagueWeekMatchups)
                        ticket.getProcessorData().getData();
                if (leagueMatchupsData != null) {
                    // Fresh data is stamped with the time of arrival, replacing any value the
                    // response carried.
                    leagueMatchupsData.setLastupdated(System.currentTimeMillis());
                }
                break;
        }

        MemoryStore memoryStore = MemoryStore.getInstance();
        leagueData = memoryStore == null ? null :
            memoryStore.getLeagueData(p_leagueKey);

        if (!m_activityExited) {
            final XmlLeagueWeekMatchups leagueMatchupsData_f = leagueMatchupsData;

            runOnUiThread(new Runnable() {
                public void run() {
                    if(!m_activityExited){

                        if (leagueMatchupsData_f != null) {
                            // A newer current week moves the chosen week with it. If m_currentWeek
                            // is 5 and c_wk is 6, both become 6, week 6 is loaded, and the week
                            // bar is rebuilt. The week 5 response then fails the game-week check
                            // below and is not drawn.
                            Integer currentWeek = (Integer) leagueMatchupsData_f.get("c_wk");
                            if (currentWeek != null) {
                                if (currentWeek > m_currentWeek) {
                                    m_currentWeek = m_chosenWeek = currentWeek.intValue();
                                    updateForChosenWeek(m_chosenWeek);
                                    initNavigationWeek();
                                }
                                else {
                                    m_currentWeek = currentWeek.intValue();
                                }
                            }
                        }

                        // Drawing needs both the response and the league data, since initializeUi
                        // looks up each team through the league.
                        if (leagueMatchupsData_f != null && leagueData != null) {

                            // it is possible that the new response has arrived and
                            // the chosen week changed in the mean time
                            if (leagueMatchupsData_f.getGameWeek() == m_chosenWeek) {
                                initializeUi(leagueData, leagueMatchupsData_f);
                            }
                        }

                    }
                }
            });
        }

        if (!m_activityExited) {
            // Runs on both the success path and the no-data path, hiding the loading views once no
            // request remains.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (getNumLiveRequests() == 0) {
                        if(!m_activityExited){
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                            stopAnimateRefreshOnTitleBar();
                        }
                    }
                }
            });
        }
    }

    /**
     * Dispatches on view id: matchup rows and week items use their layout ids as ids, and the rest
     * are navigation and title-bar buttons.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.layout.matchup_item :
                String[] teamKeys = (String[]) v.getTag();
                String teamOneKey = teamKeys[0];
                String teamTwoKey = teamKeys[1];
                String teamOneName = teamKeys[2];
                String teamTwoName = teamKeys[3];

                // If team two is the user's team, the keys and names are swapped so the user's
                // team is passed first; otherwise row order is kept. Week start and end are null
                // when no week data is shown.
                if(teamTwoKey.equals(p_defaultMyTeamKey)){
                    MatchupDetailsActivity.s_passedIn = new MatchupDetailsActivity.PassedInParams(p_leagueKey, teamTwoKey,
                            teamOneKey, teamTwoName, teamOneName, m_chosenWeek,
                            m_currentMatchupsData != null ? m_currentMatchupsData
                                    .getMatchupWeekStart() : null,
                            m_currentMatchupsData != null ? m_currentMatchupsData
                                    .getMatchupWeekEnd() : null, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                }else{
                    MatchupDetailsActivity.s_passedIn = new MatchupDetailsActivity.PassedInParams(p_leagueKey, teamOneKey,
                            teamTwoKey, teamOneName, teamTwoName, m_chosenWeek,
                            m_currentMatchupsData != null ? m_currentMatchupsData
                                    .getMatchupWeekStart() : null,
                            m_currentMatchupsData != null ? m_currentMatchupsData
                                    .getMatchupWeekEnd() : null, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                }

                Intent intent = new Intent(this, MatchupDetailsActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity to the front
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case R.layout.week_item :
                int selWeek = ((Integer) v.getTag()).intValue();
                // Picking the already chosen week does nothing. Otherwise m_chosenWeek is updated
                // first, because updateForChosenWeek and the request it may send read it, and then
                // the week bar is recolored and scrolled.
                if (m_chosenWeek != selWeek) {
                    m_chosenWeek = selWeek;
                    updateForChosenWeek(m_chosenWeek);
                    updateWeekOnNavigationWeek((LinearLayout) v);
                    updateNavigationWeekPosition(m_chosenWeek);
                }
                break;
            case R.id.league_button:
                selectNavigationButton(R.id.league_button);
                // League and Players screens get their values through a static holder, while Team
                // and Message Board screens get theirs as intent extras.
                LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(p_leagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                intent = new Intent(this, LeagueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                break;
            case R.id.my_team_button:
                selectNavigationButton(R.id.my_team_button);
                // The team screen is opened for today's date string, showing the user's own team.
                String currentDate = UiUtils.getDateString(System.currentTimeMillis());
                intent = new Intent(this, TeamActivity.class);
                TeamActivity.passInIntentExtras(intent, p_leagueKey, p_defaultMyTeamKey, currentDate, true,
                        p_defaultMyTeamKey, p_isHeadToHeadLeague);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.players_button:
                selectNavigationButton(R.id.players_button);
                PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams(p_leagueKey, m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                intent = new Intent(this, PlayersActivity.class);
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
            case R.id.right_navigation:
                manualRefresh();
                break;
        }
    }

    @Override
    protected String getActivityTag() {
        return "MatchupsActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoHomePage();
    }

    public void onDestroy() {
        super.onDestroy();
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // After a real destroy the hand-off is cleared, so a later onCreate passes null to
        // checkRestart.
        s_passedIn = null;
    }

}
