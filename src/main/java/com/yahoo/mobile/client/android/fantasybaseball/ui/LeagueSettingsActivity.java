/*
 * Shows a read-only list of one fantasy league's settings, built as rows of label and value text.
 * onCreate reads the league key from the launching intent, which passInIntentExtras fills, and
 * looks up that league's data in the MemoryStore singleton. initializeUi then turns each raw
 * setting into readable text and appends it as a row through addSettingToUi, using headers from
 * addSettingHeaderToUi in points leagues. refreshFromApiData and onTicketReturn share the
 * live-request count and the mIsRefreshForChange flag to show and hide the loading header,
 * progress bar and progress dialog 2001.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.share.util.Util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeagueSettingsActivity extends BaseActivity implements ITicketListener, View.OnClickListener {

    /**
     * Extra name under which passInIntentExtras writes the league key and readIntentExtras reads
     * it, so both sides must use this constant.
     */
    private static final String INTENT_LEAGUE_KEY = "LEAGUE_KEY";

    /**
     * Filled in onCreate from the MemoryStore; initializeUi calls methods on it directly, so it
     * must be non-null by the time the UI is built.
     */
    private XmlLeagueData mLeagueData;

    /**
     * When true, loading is shown with the blocking dialog 2001 instead of the header and progress
     * bar; onTicketReturn sets it back to false once no requests remain live.
     */
    private boolean mIsRefreshForChange = false;

    private String mPassedInLeagueKey;

    /**
     * Callers add the league key to the intent that starts this activity, so that readIntentExtras
     * finds it under INTENT_LEAGUE_KEY.
     */
    public static void passInIntentExtras(Intent intent, String leagueKey) {
        intent.putExtra(INTENT_LEAGUE_KEY, leagueKey);
    }
    
    /**
     * Requires the launching intent to carry extras, because getExtras returns null when there are
     * none and the bundle is used without a check.
     */
    private void readIntentExtras() {
        final Bundle bundle = getIntent().getExtras();
        mPassedInLeagueKey = bundle.getString(INTENT_LEAGUE_KEY);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("In LeagueSettingsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.league_settings_activity);

        MemoryStore memoryStore = MemoryStore.getInstance();
        // All setup below runs only when checkRestart returns false.
        if (!checkRestart(memoryStore, new Object())) {
            checkOutOfMemory();

            // These views are kept in fields because refreshFromApiData and onTicketReturn later
            // toggle their visibility.
            m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
            m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

            // Must run before the lookup below, because mPassedInLeagueKey is the key used to find
            // the league data.
            readIntentExtras();

            // Get the league data held in the memory store.
            if (memoryStore != null) {
                mLeagueData = memoryStore.getLeagueData(mPassedInLeagueKey);
            }

            initializeCloseTitleBar(this, "LEAGUE SETTINGS");

            // Runs last, after mLeagueData has been looked up, because every row reads from it.
            initializeUi();
        }
    }

    /**
     * Rows are appended in the order of the calls below, so the order here is the order on screen;
     * each block sets setting and value and then adds one row.
     */
    public void initializeUi() {
        LinearLayout settingsListLo = (LinearLayout) findViewById(R.id.league_settings_list);

        String setting = "League #";
        // The raw league id is read from the data map and cast to String, so it must be stored as
        // a String.
        String value = (String)mLeagueData.get("l_id");
        addSettingToUi(settingsListLo, setting, value);

        setting = "League Name";
        value = mLeagueData.getLeagueName();
        addSettingToUi(settingsListLo, setting, value);
        
        setting = "Max Teams";
        // Appending an empty string turns the numeric team count into text.
        value = mLeagueData.getLeagueNumTeams() + "";
        addSettingToUi(settingsListLo, setting, value);

        setting = "Scoring Type";
        // Maps the raw scoring code to a readable label: "head", "headpoint" and "headone" are
        // head-to-head variants, "point" is points only, and "roto" is rotisserie.
        if ("head".equals(mLeagueData.getLeagueScoringType())) {
            value = "Head-to-Head";
        } else if ("headpoint".equals(mLeagueData.getLeagueScoringType())) {
            value = "Head-to-Head - Points";
        } else if ("headone".equals(mLeagueData.getLeagueScoringType())) {
            value = "Head-to-Head - One Win";
        } else if ("point".equals(mLeagueData.getLeagueScoringType())) {
            value = "Points Only";
        } else if ("roto".equals(mLeagueData.getLeagueScoringType())) {
            value = "Rotisserie";
        }
        addSettingToUi(settingsListLo, setting, value);

        setting = "Trade Reject Time";
        // The map value is cast to Integer and unboxed. Exactly 1 gives the singular form, for
        // example "1 day", while 0 or 3 give "0 days" or "3 days".
        int intvalue = (Integer)mLeagueData.get("trade_reject_time");
        if (intvalue == 1) {
            value = intvalue + " day";
        } else {
            value = intvalue + " days";
        }
        addSettingToUi(settingsListLo, setting, value);

        setting = "Trade End Date";
        value = UiUtils.getMonthDayYearFromDateString(mLeagueData.getTradeEndDate());
        addSettingToUi(settingsListLo, setting, value);

        setting = "Allow Draft Pick Trades";
        if (mLeagueData.canTradeDraftPicks()) {
            value = "Yes";
        } else {
            value = "No";
        }
        addSettingToUi(settingsListLo, setting, value);

        setting = "Trade Review";
        // Any ratify type other than "commish" or "vote", null included, shows the default review
        // label.
        if ("commish".equals(mLeagueData.getTradeRatifyType())) {
            value = "Commissioner";
        } else if ("vote".equals(mLeagueData.getTradeRatifyType())) {
            value = "League Votes";
        } else {
            value = "Yahoo! Sports";
        }
        addSettingToUi(settingsListLo, setting, value);

        setting = "Waiver Time";
        // Same unboxing and singular/plural rule as the trade reject time above.
        intvalue = (Integer)mLeagueData.get("wv_time");
        if (intvalue == 1) {
            value = intvalue + " day";
        } else {
            value = intvalue + " days";
        }
        addSettingToUi(settingsListLo, setting, value);

        setting = "Waiver Type";
        if (mLeagueData.isUseFaab()) {
            value = "FAAB w/ Continual rolling list tiebreak";
        } else {
            value = "Continual rolling list";
        }
        addSettingToUi(settingsListLo, setting, value);

        setting = "Weekly Deadline";
        // The array index is the deadline day number: 0 is Sunday and 6 is Saturday.
        String[] weekdays = new String[7];
        weekdays[0] = "Sunday";
        weekdays[1] = "Monday";
        weekdays[2] = "Tuesday";
        weekdays[3] = "Wednesday";
        weekdays[4] = "Thursday";
        weekdays[5] = "Friday";
        weekdays[6] = "Saturday";
        // A null deadline means daily with tomorrow's lock and "intraday" means daily with today's
        // lock. Any other value is parsed as a day index, so "3" shows "Weekly - Wednesday".
        if (mLeagueData.getWeekDeadline() == null) {
            value = "Daily - Tomorrow";
            addSettingToUi(settingsListLo, setting, value);
        } else if ("intraday".equals(mLeagueData.getWeekDeadline())) {
            value = "Daily - Today";
            addSettingToUi(settingsListLo, setting, value);
        } else if (weekdays[UiUtils.parseInt(mLeagueData.getWeekDeadline())] != null) {
            value = "Weekly - " + weekdays[UiUtils.parseInt(mLeagueData.getWeekDeadline())];
            addSettingToUi(settingsListLo, setting, value);
        }
        
        setting = "Start Scoring on";
        value = "Week " + mLeagueData.getStartWeek();
        addSettingToUi(settingsListLo, setting, value);
        
        // The three playoff rows appear only when the league uses playoffs.
        if (mLeagueData.isUsesPlayoff()) {
            setting = "Playoffs";
            StringBuilder sb = new StringBuilder();
            int endWeek = mLeagueData.getEndWeek();
            int startWeek = mLeagueData.getPlayoffStartWeek();
            // week is the number of playoff weeks after the first. For start 22 and end 23 it is
            // 1, giving "Week 22 and 23"; equal weeks give one number.
            int week = endWeek - startWeek;
            switch (week) {
                case 0: {
                    sb.append(startWeek);
                    break;
                }
                case 1: {
                    sb.append(startWeek);
                    startWeek++;
                    sb.append(" and ").append(startWeek);
                    break;
                }
                default: {
                    // For start 21 and end 23, 21 is appended alone, 22 gets ", " before it, and
                    // the final week gets ", and ", so the row reads "Week 21, 22, and 23". If the
                    // end week is before the start week, the loop runs zero times and the row
                    // reads "Week ".
                    for (int i = startWeek; i <= endWeek; i++) {
                        if (endWeek == i) {
                            sb.append(", and ");
                        } else if (sb.length() != 0) {
                            sb.append(", ");
                        }
                        sb.append(i);
                    }
                    break;
                }
            }
            addSettingToUi(settingsListLo, setting, "Week " + sb.toString());
            
            setting = "Playoff Reseeding";
            if (mLeagueData.isUsesPlayoffReseeding()) {
                value = "Yes";
            } else {
                value = "No";
            }
            addSettingToUi(settingsListLo, setting, value);
            
            setting = "Lock Eliminated Teams";
            if (mLeagueData.isUsesPlayoffLockEliminatedTeams()) {
                value = "Yes";
            } else {
                value = "No";
            }
            addSettingToUi(settingsListLo, setting, value);
        }
        
        setting = "Divisions";
        String divisionsString = (String)mLeagueData.get("l_divisions");
        // A missing or empty divisions string means the league has no divisions.
        if (divisionsString == null || divisionsString.length() == 0) {
            value = "No";
        } else {
            value = "Yes";
        }
        addSettingToUi(settingsListLo, setting, value);
        
        setting = "Roster Positions";
        List<String> rosterSettingList = mLeagueData.getRosterPositionsSetting();
        // Positions are joined with ", ", and an empty list gives an empty value.
        StringBuilder sb = new StringBuilder();
        for (String rosterSetting : rosterSettingList) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(rosterSetting);
        }
        value = sb.toString();
        addSettingToUi(settingsListLo, setting, value);
        
        // Points-based scoring types get a header and then one row per stat with its point value.
        // Every other type gets a single comma-joined row for batters and another for pitchers.
        if ("headpoint".equals(mLeagueData.getLeagueScoringType()) || "point".equals(mLeagueData.getLeagueScoringType())) {
            
            Set<String> leagueStatIdSet = mLeagueData.getEligibleStatIds();
            Map<String, String> leagueStatPointValues = mLeagueData.getEligibleStatPointValues();
            
            setting = "Batter Stat Categories";
            addSettingHeaderToUi(settingsListLo, setting);
            // false is paired with the batter heading here and true with the pitcher heading
            // below.
            List<Integer> battingStatIds = FantasyPlayerStatsRules.getEligibleStatsByType(false);
            Iterator<Integer> batterIter = battingStatIds.iterator();
            while (batterIter.hasNext()) {
                int statId = batterIter.next();
                // The rules supply int ids, but the league set and point map use String keys, so
                // each id is turned into text before lookup.
                if (leagueStatIdSet.contains(statId + "")) {
                    FantasyPlayerStatsRules.Stat curStat = FantasyPlayerStatsRules.getStatById(statId);
                    sb = new StringBuilder();
                    sb.append(curStat.getOfficialName()).append(" (").append(curStat.getStatDisplayName()).append(")");
                    // A stat that is eligible but has no point value is skipped, so it gets no
                    // row.
                    if (leagueStatPointValues.containsKey(statId + "")) {
                        value = leagueStatPointValues.get(statId + "");
                        addSettingToUi(settingsListLo, sb.toString(), value);                    
                    }
                }
            }

            setting = "Pitcher Stat Categories";
            addSettingHeaderToUi(settingsListLo, setting);
            List<Integer> pitchingStatIds = FantasyPlayerStatsRules.getEligibleStatsByType(true);
            Iterator<Integer> pitcherIter = pitchingStatIds.iterator();
            while (pitcherIter.hasNext()) {
                int statId = pitcherIter.next();
                if (leagueStatIdSet.contains(statId + "")) {
                    FantasyPlayerStatsRules.Stat curStat = FantasyPlayerStatsRules.getStatById(statId);
                    sb = new StringBuilder();
                    sb.append(curStat.getOfficialName()).append(" (").append(curStat.getStatDisplayName()).append(")");
                    // Same rule as for batters: a stat appears only if the league lists it and the
                    // point map has a value for it.
                    if (leagueStatPointValues.containsKey(statId + "")) {
                        value = leagueStatPointValues.get(statId + "");
                        addSettingToUi(settingsListLo, sb.toString(), value);                    
                    }
                }
            }
            
        } else {

            Set<String> leagueStatIdSet = mLeagueData.getEligibleStatIds();
            Iterator<Integer> batterIter;
            Iterator<Integer> pitcherIter;
            
            setting = "Batter Stat Categories";
            List<Integer> battingStatIds = FantasyPlayerStatsRules.getEligibleStatsByType(false);
            // Each eligible stat adds "official name (display name)", with ", " only from the
            // second entry on. If no stat matches, the row value is empty.
            sb = new StringBuilder();
            batterIter = battingStatIds.iterator();
            while (batterIter.hasNext()) {
                int statId = batterIter.next();
                if (leagueStatIdSet.contains(statId + "")) {
                    FantasyPlayerStatsRules.Stat curStat = FantasyPlayerStatsRules.getStatById(statId);
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(curStat.getOfficialName()).append(" (").append(curStat.getStatDisplayName()).append(")");
                }
            }
            addSettingToUi(settingsListLo, setting, sb.toString());
    
            setting = "Pitcher Stat Categories";
            List<Integer> pitchingStatIds = FantasyPlayerStatsRules.getEligibleStatsByType(true);
            sb = new StringBuilder();
            pitcherIter = pitchingStatIds.iterator();
            while (pitcherIter.hasNext()) {
                int statId = pitcherIter.next();
                if (leagueStatIdSet.contains(statId + "")) {
                    FantasyPlayerStatsRules.Stat curStat = FantasyPlayerStatsRules.getStatById(statId);
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(curStat.getOfficialName()).append(" (").append(curStat.getStatDisplayName()).append(")");
                }
            }
            addSettingToUi(settingsListLo, setting, sb.toString());

        }
    }
    
    /**
     * Inflates one row with attachToRoot set to false and then adds it explicitly, so each call
     * appends exactly one row at the end of pLayout.
     */
    public void addSettingToUi(LinearLayout pLayout, String setting, String value) {

        // Passing pLayout as parent lets the row's layout parameters be resolved against the list
        // container.
        LinearLayout container = (LinearLayout)getLayoutInflater().inflate(R.layout.league_setting_item, pLayout, false);
        TextView settingTv = (TextView)container.findViewById(R.id.league_setting);
        TextView settingValueTv = (TextView)container.findViewById(R.id.league_setting_value);
        settingTv.setText(setting);
        settingValueTv.setText(value);
        // The label and the value get different typefaces from the base-class helpers.
        setBokTypeface(settingTv);
        setBolTypeface(settingValueTv);
        pLayout.addView(container);
        
    }
    
    /**
     * Builds a centered section header in code rather than from a layout, with 2dp margins and 4dp
     * padding.
     */
    public void addSettingHeaderToUi(LinearLayout pLayout, String setting) {
        // Converts dips to pixels so spacing scales with screen density, and the int cast
        // truncates any fraction.
        final int margin2Dip = (int)Util.convertDipsToPixels(2);
        final int padding4Dip = (int)Util.convertDipsToPixels(4);

        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin2Dip, margin2Dip, margin2Dip, margin2Dip);

        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding4Dip, padding4Dip, padding4Dip, padding4Dip);
        tv.setBackgroundColor(getResources().getColor(R.color.f_grey_9a));
        // The single-argument setTextSize takes scaled pixels, so this is 14sp.
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.ff_white));
        tv.setText(setting);
        setBolTypeface(tv);
        
        pLayout.addView(tv, params);
    }

    /**
     * Can be called off the UI thread, so every view change is posted with runOnUiThread. The
     * live-request count is decreased first, so the last request to return sees zero and hides the
     * indicators.
     */
    public synchronized void onTicketReturn(Ticket ticket, final int errorCode, final String msg) {
        Logger.debug("In TeamActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);

        // The ticket id is read before the listener data is cleared, because it is needed for the
        // switch below.
        int id = ticket.getListenerData().getID();
        ticket.setListenerData(null);

        // Decrease number of current live request
        decreaseNumLiveRequests(ticket.toString());

        // A non-zero errorCode marks a failed request.
        if (errorCode != 0) {
            if (!m_activityExited) {
                setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // m_activityExited is checked again inside the runnable because the
                        // activity can exit between posting and running.
                        if (!m_activityExited) {
                            // Indicators and dialog 2001 are hidden only when no other request is
                            // still in flight. The error message and relogin check run for every
                            // failure.
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                                if (mIsRefreshForChange) {
                                    try {
                                        dismissDialog(2001);
                                    } catch (Throwable t) {
                                        Logger.error(t);
                                    }
                                    mIsRefreshForChange = false;
                                }
                            }
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            checkRelogin(errorCode);
                        }
                    }
                });
            }
        } else {
            switch (id) {
                case FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS:
                    XmlLeagueData leagueDataForTransactions = (XmlLeagueData)ticket.getProcessorData()
                            .getData();
                    if (leagueDataForTransactions != null && !m_activityExited) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!m_activityExited) {
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
            // A successful return hides the indicators in the same way as a failure, once the live
            // count reaches zero.
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (getNumLiveRequests() == 0 && !m_activityExited) {
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                            if (mIsRefreshForChange) {
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                mIsRefreshForChange = false;
                            }
                        }
                    }
                });
            }
        }
    }

    protected String getActivityTag() {
        return "TransactionActivity";
    }

    /**
     * A change refresh shows the blocking dialog 2001. Otherwise the header and progress bar are
     * shown, unless three or more requests are already live, in which case only a warning is
     * logged and nothing visible changes.
     */
    protected void refreshFromApiData() {
        if (mIsRefreshForChange) {
            try {
                // showDialog and dismissDialog are wrapped in try/catch so a dialog failure is
                // logged rather than thrown.
                showDialog(2001);
            } catch (Throwable t) {
                Logger.error(t);
            }
        } else {
            int currentLiveRequest = getNumLiveRequests();
            if (currentLiveRequest >= 3) {
                Logger.warn("Skipped this refresh because the number of the current live reuqests is "
                        + currentLiveRequest);
            } else {
                m_loadingHeader.setVisibility(View.VISIBLE);
                m_progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the left title-bar button is handled, and it closes the activity; clicks with any other
     * view id are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == 2001) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setTitle("");
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so it stays until onTicketReturn dismisses dialog
            // 2001 after the last live request returns.
            progressDialog.setCancelable(false);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

}
