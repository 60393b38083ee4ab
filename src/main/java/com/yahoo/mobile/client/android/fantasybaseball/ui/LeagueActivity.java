/*
 * Shows one league's standings and the navigation to the league's other screens. onCreate copies
 * the static hand-off s_passedIn into instance fields, draws any league data already in the memory
 * store, adds a transactions button and starts a refresh. refreshFromApiData sends a standings
 * ticket, and onTicketReturn gets standings and team-logo results. It uses runOnUiThread to
 * rebuild the rows or set the logo on the UI thread. Rows are grouped by division, sorted by rank,
 * and their three columns follow the league's scoring type. Clicks are routed by view id in
 * onClick, and s_passedIn is cleared in onDestroy unless a configuration change is under way.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.ImageManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity showing the standings of a league.
 */

public class LeagueActivity extends BaseActivity implements ITicketListener, View.OnClickListener {
    // params for this activity that need to be remembered on "App Kill" scenario (no params passed with intent)
    public static PassedInParams s_passedIn;

    // parameters for this instance
    private String p_leagueKey;
    /**
     * Week handed in at creation; it is only used as the starting value of m_currentWeek.
     */
    private int p_week;
    private String p_defaultMyTeamKey;
    /**
     * When false, setNavigationBarActions hides the matchups button; the flag is also forwarded to
     * every screen this one opens.
     */
    private boolean p_isHeadToHeadLeague = false;

    /**
     * Starts as p_week and is replaced by the league's current week on each successful standings
     * reply. It is the week handed on to the matchups, players and message board screens.
     */
    private int m_currentWeek;

    /**
     * Container that initializeUi empties and refills with one caption block per division, or a
     * single block when there are no divisions.
     */
    private LinearLayout m_leagueLayout;

    /**
     * Created in code in onCreate; its id is set to R.id.left_alert_layout so its clicks reach
     * that case in onClick.
     */
    private TextView mTransactionButton;

    /**
     * Values another screen stores in s_passedIn before starting this activity. They are read back
     * in staticParam2Instance, so the activity does not depend on intent extras.
     */
    static class PassedInParams {
        String sLeagueKey;
        int sWeek;
        boolean s_isHeadToHeadLeague;
        String s_defaultMyTeamKey;

        public PassedInParams(String leagueKey, int week, String defaultMyTeamKey, boolean isHeadToHeadLeague) {
            sLeagueKey = leagueKey;
            sWeek = week;
            s_isHeadToHeadLeague = isHeadToHeadLeague;
            s_defaultMyTeamKey = defaultMyTeamKey;
        }

    }

    /**
     * Copies the statically passed-in parameters into the instance fields of this activity.
     */
    private void staticParam2Instance() {
        // Reads s_passedIn without a null check, so it must be non-null here; onCreate calls this
        // only after checkRestart has been given s_passedIn and returned false.
        p_leagueKey = s_passedIn.sLeagueKey;
        p_week = s_passedIn.sWeek;
        p_defaultMyTeamKey = s_passedIn.s_defaultMyTeamKey;
        p_isHeadToHeadLeague = s_passedIn.s_isHeadToHeadLeague;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("In LeagueActivity.onCreate(), " + this);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.league_activity);
        // If the java virtual machine is killed (i.e. by the user from a list of running
        // applications, or in low memory situation), the user may navigate back to the application.
        // When the activity is started again, check the state of the memory store. If not ready,
        // restart the application process
        MemoryStore store = MemoryStore.getInstance();
        // When checkRestart reports true, the rest of setup is skipped, including the parameter
        // copy that would dereference s_passedIn.
        if (checkRestart(store, s_passedIn)) {
            return;
        }

        checkOutOfMemory();

        // Constant Xml elements
        staticParam2Instance(); // conver static passed in data to instance variable
        // These views are shared with the base class's progress handling and with onTicketReturn,
        // which toggles m_loadingHeader and m_progressBar.
        m_leagueLayout = (LinearLayout) findViewById(R.id.team_list_group);
        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);
        // Set from week to current week
        m_currentWeek = p_week;

        // Cached standings are drawn at once so the screen is filled before the network refresh
        // returns. With no cached entry, the list stays empty until the standings ticket succeeds.
        XmlLeagueData xmlLeagueData = store.getLeagueData(p_leagueKey);
        if (xmlLeagueData != null) {
            setLastUpdatedFromApi(xmlLeagueData.getLastupdated());
            setupPage(xmlLeagueData);
        }

        setNavigationFonts();
        initializeHomeTitleBar(this, "LEAGUE");

        // add transactions button
        mTransactionButton = new TextView(this);
        // The transactions button has no text and is styled only by its background selector.
        mTransactionButton.setGravity(Gravity.CENTER);
        mTransactionButton.setBackgroundResource(R.drawable.btn_league_transactions_selector);

        LinearLayout leftAlertLayout = (LinearLayout) findViewById(R.id.left_alert_layout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftAlertLayout.addView(mTransactionButton, layoutParams);
        leftAlertLayout.setVisibility(View.VISIBLE);
        mTransactionButton.setOnClickListener(this);
        // Gives the button the same id as its container, which is the id onClick checks to open
        // the transactions screen.
        mTransactionButton.setId(R.id.left_alert_layout);

        // refreshFromApiData, overridden below, is this class's way of issuing the standings
        // request.
        startRefreshTask();

        startAd(YahooFantasyBaseballApp.SPACE_ID_LEAGUE_HOME);
    }

    /**
     * Called with cached data from onCreate and with fresh data from the standings reply on the UI
     * thread. A null argument blanks the league name and leaves the existing rows untouched.
     */
    private void setupPage(XmlLeagueData xmlLeagueData) {

        TextView leagueNameTextView = (TextView) findViewById(R.id.league_name);
        if (xmlLeagueData != null) {
            // getLeagueName must return non-null here, because it is upper-cased without a check.
            leagueNameTextView.setText(xmlLeagueData.getLeagueName().toUpperCase());
            setBolTypeface(leagueNameTextView);
            initializeUi(xmlLeagueData, true);
        }
        else {
            leagueNameTextView.setText("");
        }
    }

    /**
     * Each call records a page view and then rebuilds the whole list. getDivisionTeamsMap fills
     * both maps: divisions maps id to name, and its LinkedHashMap keeps the order the ids were
     * added. divisionTeamsMap maps id to that division's teams.
     */
    private void initializeUi(XmlLeagueData leagueData, boolean fromCache) {

        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_LEAGUE_HOME);

        Logger.debug("In initializeTeamList");
        // clear old data
        m_leagueLayout.removeAllViews();

        LinkedHashMap<String, String> divisions = new LinkedHashMap<String, String>();
        Map<String, List<XmlTeamData>> divisionTeamsMap = new HashMap<String, List<XmlTeamData>>();
        leagueData.getDivisionTeamsMap(divisions, divisionTeamsMap);
        // An empty team map means one untitled block with every team.
        if (divisionTeamsMap.isEmpty()) { // no division info is available, just display all the teams together in a
                                          // combined list
            initializeTeamList(null, leagueData, leagueData.getTeams());
        }
        else { // add teams as per their division
            // Divisions are shown in insertion order. A division with no team list is skipped.
            // Example: divisions {1: East, 2: West} with teams only under 1 produce just the East
            // block.
            for (String divisionId : divisions.keySet()) {
                List<XmlTeamData> teams = divisionTeamsMap.get(divisionId);
                if (teams != null) {
                    initializeTeamList(divisions.get(divisionId), leagueData, teams);
                }
            }
        }
    }

    /**
     * Builds one block: an optional division title, then a caption from
     * genLeagueStandingCaptionLayout whose team_list holds one inflated row per team. The teams
     * list is sorted in place before the rows are made.
     */
    private void initializeTeamList(String divisionName, XmlLeagueData leagueData, List<XmlTeamData> teams) {
        if (divisionName != null) {
            TextView divisionTitle = new TextView(this);
            divisionTitle.setText(divisionName);
            divisionTitle.setTextSize(14.0f);
            divisionTitle.setTextColor(getResources().getColor(R.color.f_grey_99));
            setBolTypeface(divisionTitle);
            // Four dips of bottom padding separate the title from the caption below it.
            divisionTitle.setPadding(0, 0, 0, (int) Util.convertDipsToPixels(4.0));
            m_leagueLayout.addView(divisionTitle);
        }
        ViewGroup leagueCaption = genLeagueStandingCaptionLayout(leagueData);
        LinearLayout teamListLayout = (LinearLayout) leagueCaption.findViewById(R.id.team_list);

        LayoutInflater inflater = getLayoutInflater();
        sortTeamsByRank(teams);
        for (XmlTeamData team : teams) {
            LinearLayout teamLayout = (LinearLayout) inflater.inflate(R.layout.league_team_item, null);
            // The row gets the layout resource id as its view id, and onClick uses that id to
            // recognise a team row.
            teamLayout.setId(R.layout.league_team_item);
            teamLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            ((LinearLayout.LayoutParams) teamLayout.getLayoutParams()).topMargin = (int) Util
                    .convertDipsToPixels(2.0);
            ((LinearLayout.LayoutParams) teamLayout.getLayoutParams()).bottomMargin = (int) Util
                    .convertDipsToPixels(2.0);
            teamLayout.setPadding((int) Util.convertDipsToPixels(4.0), (int) Util.convertDipsToPixels(4.0),
                    (int) Util.convertDipsToPixels(4.0), (int) Util.convertDipsToPixels(4.0));

            TextView teamRankView = (TextView) teamLayout.findViewById(R.id.rank);
            Integer rank = team.getRank();
            // A team without a rank shows "-" and ends up after all ranked teams because of
            // sortTeamsByRank.
            teamRankView.setText(rank == null ? "-" : rank.toString());
            TextView data1View = (TextView) teamLayout.findViewById(R.id.field1);
            TextView data2View = (TextView) teamLayout.findViewById(R.id.field2);
            TextView data3View = (TextView) teamLayout.findViewById(R.id.field3);

            // Fonts
            setBolTypeface(teamRankView);
            setMedTypeface(data1View);
            setMedTypeface(data2View);
            setMedTypeface(data3View);

            TextView teamNameView = (TextView) teamLayout.findViewById(R.id.team_name);
            String teamName = team.getTeamName();
            teamName = teamName != null ? teamName : "";
            teamNameView.setText(teamName);

            // Calls equals on the team key, so every team must have a non-null key. The user's own
            // team is marked by painting its name and rank yellow.
            if (team.getTeamKey().equals(p_defaultMyTeamKey)) {
                teamNameView.setTextColor(getResources().getColor(R.color.f_yellow));
                teamRankView.setTextColor(getResources().getColor(R.color.f_yellow));
            }
            setBolTypeface(teamNameView);

            // The three columns must match the headers set in genLeagueStandingCaptionLayout for
            // the same scoring type. head and headone show record, percentage (default ".000") and
            // games back (default "-").
            String leagueType = leagueData.getLeagueScoringType();
            if ("head".equals(leagueType) || "headone".equals(leagueType)) {
                data1View.setText(team.getStandingsString());
                String percentage = (String) team.get("percentage");
                if ((percentage != null) && (percentage.length() != 0))
                    data2View.setText(percentage);
                else
                    data2View.setText(".000");
                String gamesBack = team.getGamesBack();
                gamesBack = (gamesBack != null) && (gamesBack.length() != 0) ? gamesBack : "-";
                data3View.setText(gamesBack);
            }
            else if ("headpoint".equals(leagueType)) {
                data1View.setText(team.getStandingsString());
                String percentage = (String) team.get("percentage");
                if ((percentage != null) && (percentage.length() != 0))
                    data2View.setText(percentage);
                else
                    data2View.setText(".000");
                String points = team.getSeasonPoints();
                points = (points != null) && (points.length() != 0) ? points : "0.00";
                data3View.setText(points);
            }

            else { // "roto" and other point leagues
                // Any other type shows points, then points change. Roto adds points back (default
                // "0"), and every other type hides the third column.
                String points = team.getSeasonPoints();
                points = (points != null) && (points.length() != 0) ? points : "0.00";
                data1View.setText(points);
                String pointsChange = team.getPointsChange();
                if ((pointsChange != null) && (pointsChange.length() != 0)) {
                    data2View.setText(pointsChange);
                    // The sign of the parsed change picks the colour: "2.5" turns green and "-1.0"
                    // turns red. A change that parses to zero keeps the layout's default colour.
                    if (UiUtils.parseDouble(pointsChange) > 0) {
                        data2View.setTextColor(this.getResources().getColor(R.color.f_green));
                    }
                    else if (UiUtils.parseDouble(pointsChange) < 0) {
                        data2View.setTextColor(this.getResources().getColor(R.color.f_red));
                    }
                }
                else
                    data2View.setText("0.00");
                if ("roto".equals(leagueType)) {
                    String pointsBack = team.getPointsBack();
                    pointsBack = (pointsBack != null) && (pointsBack.length() != 0) ? pointsBack : "0";
                    data3View.setText(pointsBack);
                }
                else {
                    data3View.setVisibility(View.GONE);
                }
            }

            ImageView iconView = (ImageView) teamLayout.findViewById(R.id.team_logo);
            String logoUrl = (String) team.get("t_logo");
            // Logo lookup falls through three sources. First setImageView with the URL alone, then
            // image bytes stored in the database, and last an image ticket. The ticket holds the
            // view only through a WeakReference, so a pending download does not keep a discarded
            // row alive.
            if (!setImageView(iconView, logoUrl)) {
                byte[] logo = ImageDbStore.getImageFromDb(getApplicationContext(), logoUrl);
                if (logo != null) { // setup image view with logo from db
                    setImageView(iconView, logoUrl, logo);
                }
                else {
                    // start a thread to fill out the image later
                    if (logoUrl != null) {
                        executeTicketGetTeamLogoImage(logoUrl, team.getTeamKey(), new WeakReference<ImageView>(iconView));
                    }
                }
            }

            // The tag is an Object array whose first element is the team key; onClick casts it
            // back in the same shape.
            teamLayout.setTag(new Object[] { team.getTeamKey() });
            teamLayout.setOnClickListener(this);
            teamListLayout.addView(teamLayout);
        }
        // The caption block is attached only after all its rows are filled.
        m_leagueLayout.addView(leagueCaption);
    }

    /**
     * Inflates a fresh caption for each block and labels its three columns with the same
     * scoring-type branches initializeTeamList uses for the rows. Any change to one branch must be
     * made in both places.
     */
    private ViewGroup genLeagueStandingCaptionLayout(XmlLeagueData leagueData) {
        ViewGroup leagueCaptionLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.league_standings_caption,
                null);

        TextView data1TextView = (TextView) leagueCaptionLayout.findViewById(R.id.field1);
        TextView data2TextView = (TextView) leagueCaptionLayout.findViewById(R.id.field2);
        TextView data3TextView = (TextView) leagueCaptionLayout.findViewById(R.id.field3);

        // Fonts
        setMedTypeface(data1TextView);
        setMedTypeface(data2TextView);
        setMedTypeface(data3TextView);

        String leagueType = leagueData.getLeagueScoringType();
        if ("head".equals(leagueType) || "headone".equals(leagueType)) {
            data1TextView.setText("W-L-T");
            data2TextView.setText("Pct");
            data3TextView.setText("GB");
        }
        else if ("headpoint".equals(leagueType)) {
            data1TextView.setText("W-L-T");
            data2TextView.setText("Pct");
            data3TextView.setText("Points");
        }

        else { // "roto" and other point leagues
            data1TextView.setText("Points");
            if ("roto".equals(leagueType)) {
                data2TextView.setText("Pts Chg");
                data3TextView.setText("Pts Back");
            }
            else {
                data2TextView.setText("Points Change");
                // Hiding the third header matches the hidden third column in rows of non-roto
                // point leagues.
                data3TextView.setVisibility(View.GONE);
            }
        }

        return leagueCaptionLayout;
    }

    private void executeTicketGetTeamLogoImage(String logoUrl, String imageId,
            WeakReference<ImageView> iconViewReference) {
        // A null or empty URL ends here with no ticket, so no request is counted.
        if ((logoUrl == null) || (logoUrl.length() == 0))
            return;
        // The ticket parameters are positional: index 0 is the weak view reference and index 1 is
        // the URL, which is the order onTicketReturn reads them in.
        Ticket ticket = new Ticket("TICKET_ID_TEAM_IMAGE", new TicketProcessorData(null,
                FantasyUiConsts.TICKET_ID_TEAM_IMAGE), null, new Object[] { iconViewReference, logoUrl });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_IMAGE));

        // ImageManager prepares the ticket for this URL and image id before executeTicket runs it;
        // the reply comes back to onTicketReturn under TICKET_ID_TEAM_IMAGE.
        ImageManager.getInstance(getApplicationContext()).getImage(ticket, logoUrl, imageId, true);
        executeTicket(ticket);
    }

    /**
     * Sorts the caller's list in place, ascending by rank, with every ranked team placed before
     * every unranked one. Example: ranks [3, null, 1] become [1, 3, null]. Two unranked teams
     * compare equal, and Collections.sort is stable, so they keep their input order.
     */
    private void sortTeamsByRank(List<XmlTeamData> teams) {
        if ((teams != null) && !teams.isEmpty()) {
            Collections.sort(teams, new Comparator<XmlTeamData>() {
                @Override
                public int compare(XmlTeamData team1, XmlTeamData team2) {
                    Integer team1Rank = team1.getRank();
                    Integer team2Rank = team2.getRank();
                    // Reaching the numeric comparisons means both ranks are non-null, because the
                    // two mixed-null cases already returned; that keeps the unboxing from failing.
                    if ((team1Rank != null) || (team2Rank != null)) {
                        if ((team1Rank != null) && (team2Rank == null))
                            return -1;
                        if ((team1Rank == null) && (team2Rank != null))
                            return 1;
                        if (team1Rank < team2Rank)
                            return -1;
                        if (team1Rank > team2Rank)
                            return 1;
                    }
                    return 0;
                }
            });
        }
    }

    @Override
    public synchronized void onTicketReturn(Ticket ticket, int status, String msg) {
        Logger.debug("In LeagueActivity.onTicketReturn, errorCode = " + status + ", msg=" + msg);
        decreaseNumLiveRequests(ticket.toString());
        if (status != 0) {
            // m_activityExited is tested both before posting and inside the runnable, because the
            // activity can exit between the two.
            if (!m_activityExited) { // ignore the result
                this.setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (m_activityExited) { // ignore the result
                                            return;
                                        }
                                        // display error messages
                                        if (getNumLiveRequests() == 0) { // hide progress circle if done fetching all
                                                                         // necessary data
                                            m_loadingHeader.setVisibility(View.GONE);
                                            m_progressBar.setVisibility(View.INVISIBLE);
                                        }
                                        UiUtils.showErrorMessage(getApplicationContext(), status);
                                        // The error is shown first, then checkRelogin receives the
                                        // same status code.
                                        checkRelogin(status);
                                    }
                                });
            }
        }
        else { // successful
            switch (ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_LEAGUE_STANDINGS:
                final XmlLeagueData leagueData = (XmlLeagueData) ticket.getProcessorData().getData();
                // A successful ticket with no data changes nothing except, further down, the
                // progress-indicator check.
                if (leagueData == null) { // should not happen
                    break;
                }
                // Updating the week and the timestamp before posting means later navigation uses
                // the new week even if the redraw is skipped because the activity has exited.
                m_currentWeek = leagueData.getCurrentWeek();
                leagueData.setLastupdated(System.currentTimeMillis());

                if (!m_activityExited) { // ignore the result
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (m_activityExited) { // ignore the result
                                return;
                            }
                            // Redraws the page with fresh data, replacing everything initializeUi
                            // drew from the cache.
                            setupPage(leagueData);
                        }
                    });
                }
                break;
            case FantasyUiConsts.TICKET_ID_TEAM_IMAGE:
                final byte[] image = (byte[]) ticket.getProcessorData().getData();
                final WeakReference<ImageView> iconViewReference = (WeakReference<ImageView>) ticket
                        .getTicketParams()[0];
                final String url = (String) ticket.getTicketParams()[1];
                // The weak reference is resolved before posting; if the view has already been
                // collected, the runnable gets null and does nothing.
                final ImageView iconView = iconViewReference.get();
                if (!m_activityExited) { // ignore the result
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if ((iconView != null) && (image != null) && !m_activityExited) {
                                setImageView(iconView, url, image);
                            }
                        }
                    });
                }
                break;
            }
            // Posted after every successful reply, whichever kind, so the last outstanding ticket
            // to finish hides the progress indicator.
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((getNumLiveRequests() == 0) && !m_activityExited) { // hide progress circle if done fetching all
                                                                            // necessary data
                        m_loadingHeader.setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View clickedView) {
        // The switch works on view ids: team rows carry their layout id, and the transactions
        // button carries its container's id.
        switch (clickedView.getId()) {
        case R.layout.league_team_item:
            String teamKey = (String) ((Object[]) clickedView.getTag())[0];
            boolean isMyChosenTeam = teamKey.equals(p_defaultMyTeamKey);
            Intent intent;
            // The user's own team opens TeamActivity and is brought to the front if it already
            // exists; any other team opens TeamOtherActivity. Both get the current date string.
            if (isMyChosenTeam) {
                intent = new Intent(this, TeamActivity.class);
            }
            else {
                intent = new Intent(this, TeamOtherActivity.class);
            }
            String date = UiUtils.getDateString(System.currentTimeMillis());
            TeamActivity.passInIntentExtras(intent, p_leagueKey, teamKey, date, isMyChosenTeam, p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);

            if (isMyChosenTeam) {
                // bring an existing team screen to the front instead of stacking a new one
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startActivity(intent);
            break;
        case R.id.my_team_button:
            selectNavigationButton(R.id.my_team_button);
            String dateString = UiUtils.getDateString(System.currentTimeMillis());
            intent = new Intent(this, TeamActivity.class);
            TeamActivity.passInIntentExtras(intent, p_leagueKey, p_defaultMyTeamKey, dateString, true,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;
        case R.id.matchups_button:
            selectNavigationButton(R.id.matchups_button);
            // Matchups and players get their values through a static hand-off, like this class. It
            // is set before startActivity so the new screen can read it when created.
            MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams(p_leagueKey, m_currentWeek,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            intent = new Intent(this, MatchupsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;
        case R.id.players_button:
            selectNavigationButton(R.id.players_button);
            PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams(p_leagueKey, m_currentWeek,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            intent = new Intent(this, PlayersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;
        case R.id.message_board_button:
            selectNavigationButton(R.id.message_board_button);
            intent = new Intent(this, MessageBoardActivity.class);
            // The message board gets its values through intent extras instead of a static
            // hand-off.
            MessageBoardActivity.setIntentExtras(intent, p_leagueKey, m_currentWeek, p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;
        case R.id.left_button:
            gotoHomePage();
            break;
        case R.id.left_alert_layout:
            intent = new Intent(this, TransactionLeagueActivity.class);
            TransactionLeagueActivity.passInIntentExtras(intent, p_leagueKey);
            startActivity(intent);
            break;
        default:
            break;
        }

    }

    @Override
    protected String getActivityTag() {
        return "LeagueActivity";
    }

    @Override
    protected void refreshFromApiData() {
        // Four or more outstanding requests skip this refresh, and only a warning is logged; three
        // or fewer let the standings request go out.
        int currentLiveRequest = getNumLiveRequests();
        if (currentLiveRequest > 3) { // skip when too many requests are still live
            Logger.warn("Skipped this refresh because the number of the current live reuqests is " + currentLiveRequest);
        }
        else {
            // The indicator is shown before the ticket runs. onTicketReturn hides it only when the
            // live-request count reaches zero.
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);

            Ticket ticket = new Ticket("TICKET_ID_LEAGUE_STANDINGS", new TicketProcessorData(null,
                    FantasyUiConsts.TICKET_ID_LEAGUE_STANDINGS));
            ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_LEAGUE_STANDINGS));
            // The manager fills the ticket for this league key, then executeTicket runs it; the
            // reply arrives in onTicketReturn as TICKET_ID_LEAGUE_STANDINGS.
            FantasyBaseballManager.getInstance(getApplicationContext()).getLeagueStandingsData(ticket, p_leagueKey);
            executeTicket(ticket);

            // Only builds whose IS_RELEASE config is false log memory details on each refresh.
            if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
                debugMemInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation bar is rewired on every resume and the league tab is marked selected
        // again, because other screens come back here by being reordered to the front.
        setNavigationBarActions();
    }

    private void setNavigationBarActions() {
        ViewGroup myTeamButton = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup matchupsButton = (ViewGroup) findViewById(R.id.matchups_button);
        ViewGroup playersButton = (ViewGroup) findViewById(R.id.players_button);
        ViewGroup messageBoardButton = (ViewGroup) findViewById(R.id.message_board_button);

        selectNavigationButton(R.id.league_button);

        myTeamButton.setOnClickListener(this);
        matchupsButton.setOnClickListener(this);
        playersButton.setOnClickListener(this);
        messageBoardButton.setOnClickListener(this);
        // Only head-to-head leagues keep the matchups tab.
        if (!p_isHeadToHeadLeague) {
            matchupsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the app moves on to the home page.
        super.onBackPressed();
        gotoHomePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // Once cleared, a later creation without a new hand-off reaches checkRestart with a null
        // s_passedIn.
        s_passedIn = null;
    }
}
