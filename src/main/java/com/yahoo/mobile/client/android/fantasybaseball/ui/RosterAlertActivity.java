package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Displays the roster alert data initialized from passed in Intent extras. Implements ITicketListener to respond to the
 * requests made to the Yahoo! Fantasy Baseball APIs.
 * 
 */
public class RosterAlertActivity extends BaseActivity implements ITicketListener, View.OnClickListener {

    // Take in intent extra name for get the League key.
    private static final String INTENT_LEAGUE_KEY = "LEAGUE_KEY";

    // Take in intent extra name to extract the Team key associated with the specified
    // LeagueName.
    private static final String INTENT_TEAM_KEY = "TEAM_KEY";

    // Take in intent extra name to extract the Date associated with the specified Team
    // and League.
    private static final String INTENT_DATE_KEY = "DATE_KEY";

    // The League key data initialized from the Intent extras.
    private String m_passedInLeagueKey;

    // The Team key data initialized from the Intent extras.
    private String m_passedInTeamKey;

    // The date key data initialized from the Intent extras.
    private String m_passedInDate;

    // The current date of Roster information.
    private String m_currentDate;

    // The TeamData object for the Team views to read from.
    private XmlTeamData m_teamData;

    /**
     * Initialize the intent with the Activity's extras
     * 
     * @param intent the intent to initialize.
     * @param leagueKey the passed in league key.
     * @param teamKey the passed in team key.
     * @param date the passed in date.
     */
    public static void passInIntentExtras(Intent intent, String leagueKey, String teamKey, String date) {
        // These extra names must match the ones read back in readIntentExtras; the names are
        // private, so callers fill the intent through this method.
        intent.putExtra(INTENT_LEAGUE_KEY, leagueKey);
        intent.putExtra(INTENT_TEAM_KEY, teamKey);
        intent.putExtra(INTENT_DATE_KEY, date);
    }

    /**
     * Parse all the intent extras.
     */
    private void readIntentExtras() {
        // Expects an intent filled by passInIntentExtras; any extra that was not put reads back as
        // null.
        Bundle extras = getIntent().getExtras();
        m_passedInLeagueKey = extras.getString(INTENT_LEAGUE_KEY);
        m_passedInTeamKey = extras.getString(INTENT_TEAM_KEY);
        m_passedInDate = extras.getString(INTENT_DATE_KEY);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("In TeamAlertActivity.onCreate()");

        setContentView(R.layout.roster_alert_activity);

        MemoryStore store = MemoryStore.getInstance();
        // Everything below runs only when checkRestart returns false; otherwise no views, data or
        // refresh are set up.
        if (!checkRestart(store, new Object())) {
            // Check if we are out of heap memory. If so, don't continue loading
            // this
            // activity.
            checkOutOfMemory();

            // initialize views
            m_progressBar = (ProgressBar)findViewById(R.id.loadProgress);
            m_loadingHeader = (LinearLayout)findViewById(R.id.loadingHeader);

            // initialize data from intent extras
            readIntentExtras();

            // Refresh requests use m_currentDate, which starts out as the date passed in.
            m_currentDate = m_passedInDate;

            // Cached team data lets the alerts show at once, before the refresh returns.
            if (store != null) {
                m_teamData = store.getTeamData(m_passedInTeamKey);
            }

            // initialize the close title bar
            initializeCloseTitleBar(this, "ROSTER ALERTS");

            // initialize views with data
            if (m_teamData != null) {
                setLastUpdatedFromApi();
                initializeUi(m_teamData);
            }

            // A refresh is always started, even when cached data was shown, so the screen is
            // updated from the API.
            startRefreshTask();
        }
    }

    /**
     * Initialize the views with the data
     * 
     * @param teamData XmlTeamData to read from
     */
    private void initializeUi(XmlTeamData teamData) {
        // Page tracking is recorded on every call, including each time refreshed data arrives.
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ROSTER_ALERT);

        // inflate all alerts in view

        LinearLayout roster_alert_list = (LinearLayout)findViewById(R.id.roster_alert_list);
        // Cleared first so that running again on refreshed data replaces the rows instead of
        // adding duplicates.
        roster_alert_list.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();

        m_teamData = teamData;

        TextView noAlerts = (TextView)findViewById(R.id.no_roster_alerts);

        // An empty alert list shows the "no alerts" text instead of rows.
        if (!Util.isEmpty(teamData.getRosterAlerts())) {
            // Hide the TextView object no alerts, alerts are present
            noAlerts.setVisibility(View.GONE);

            for (int i = 0; i < teamData.getRosterAlerts().size(); i++) {
                String alert = teamData.getRosterAlerts().get(i);

                // The list is passed as parent only for layout params; attachToRoot is false
                // because the row is added below, after it is filled in.
                RelativeLayout alertLineLayout = (RelativeLayout)inflater.inflate(R.layout.roster_alert_item,
                        roster_alert_list, false);

                TextView alertLine = (TextView)alertLineLayout.findViewById(R.id.roster_alert_text);
                alertLine.setText(alert);

                // Hide the last ruler for alert rows
                if (i == teamData.getRosterAlerts().size() - 1) {
                    // Only the last row hides its ruler, so no separator is drawn under the final
                    // alert.
                    View ruler = alertLineLayout.findViewById(R.id.ruler);
                    ruler.setVisibility(View.GONE);
                }

                roster_alert_list.addView(alertLineLayout);
            }
        }

        else {
            this.setBokTypeface(noAlerts);

            noAlerts.setVisibility(View.VISIBLE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener#onTicketReturn(
     * com.yahoo.mobile.client.android.fantasybaseball.job.Ticket, int, java.lang.String)
     */
    @Override
    public synchronized void onTicketReturn(Ticket ticket, final int errorCode, String msg) {
        // UI changes here are posted with runOnUiThread, because this callback may arrive off the
        // UI thread.
        Logger.debug("In TeamActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        int ticketId = ticket.getListenerData().getID();
        // The listener ID is read before the listener data is cleared.
        ticket.setListenerData(null);
        // The live request count drops on every return, success or failure, so the loading header
        // can hide once it reaches zero.
        decreaseNumLiveRequests(ticket.toString());
        if (errorCode != 0) {
            if (!m_activityExited) {
                setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // m_activityExited is checked again here because the activity may exit
                        // between posting and running.
                        if (!m_activityExited) {
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }

                            UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            checkRelogin(errorCode);
                        }
                    }
                });
            }
        }
        else {
            switch(ticketId) {
                // 201 matches the ID given to the ticket in executeTicketGetTeamData.
                case FantasyUiConsts.TICKET_ID_TEAM_DATA:

                    // The processed team data is the second element of the result array.
                    Object[] datas = (Object[])ticket.getProcessorData().getData();
                    // A null result array or null team data leaves the current view unchanged.
                    final XmlTeamData teamData = (datas == null ? null : (XmlTeamData)datas[1]);
                    if (teamData != null && !m_activityExited) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!m_activityExited) {
                                    initializeUi(teamData);
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
            }

            // The loader is hidden after any successful ticket, not only 201, once no requests
            // remain live.
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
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

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#getActivityTag()
     */
    @Override
    protected String getActivityTag() {
        return "RosterAlertActivity";
    }

    /**
     * Call the Fantasy Baseball Manager to request the specified team's data for the current date.
     */
    private void executeTicketGetTeamData() {
        // The ID 201 goes into both processor and listener data; it must match the case in
        // onTicketReturn.
        Ticket ticket = new Ticket("TICKET_ID_TEAM_DATA", new TicketProcessorData(null,
                FantasyUiConsts.TICKET_ID_TEAM_DATA), null, new Object[]{
            m_currentDate
        });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_DATA));
        FantasyBaseballManager.getInstance(getApplicationContext()).getTeamStatsData(ticket, m_passedInLeagueKey,
                m_passedInTeamKey, m_currentDate);
        executeTicket(ticket);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#refreshFromApiData ()
     */
    @Override
    protected void refreshFromApiData() {
        int currentLiveRequest = getNumLiveRequests();
        // At most 3 requests stay outstanding; a refresh over that limit is dropped, not queued.
        if (currentLiveRequest >= 3) {
            Logger.warn("Skipped this refresh because the number of the current live reuqests is "
                    + currentLiveRequest);
            return;
        }

        // The loading header is shown before the request starts; onTicketReturn hides it when the
        // live count reaches zero.
        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);
        executeTicketGetTeamData();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
        }
    }
}
