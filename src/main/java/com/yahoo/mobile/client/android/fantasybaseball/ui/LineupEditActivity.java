/*
 * Runs the screen where a user edits one fantasy baseball team's lineup for a single target date
 * and submits it. The caller stores keys, team data and dates in the static s_passedIn before
 * starting it, and onCreate copies them into fields. Two roster copies are kept: an untouched
 * baseline and a working copy, which are compared to highlight changed slots and to enable SAVE.
 * Roster, schedule and submit requests go out as tickets and return through onTicketReturn. A
 * single-thread executor queues the build steps in a fixed order and posts view work back to the
 * UI thread.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerPositionRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.FantasyRosterRules;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens both for ticket completions and for clicks. The clicks handled are those on player row
 * backgrounds, on the title bar's close button (left) and on its SAVE button (right).
 */
public class LineupEditActivity extends BaseActivity implements ITicketListener, View.OnClickListener {

    private static final int PLAYER_STAT_PADDING_TOP = 46;
    private static final int PLAYER_STAT_PADDING_LEFT = 18;
    private static final int PLAYER_STAT_PADDING_RIGHT = 30;
    private static final boolean ENABLE_PROJ_STATS = false;

    /**
     * The p_ fields are filled once from s_passedIn by staticParam2Instance and are not reassigned
     * afterwards. The m_ fields hold the working state that tickets and edits update.
     */
    private String p_leagueKey;
    private String p_teamKey;
    private XmlTeamData p_teamData;
    private String p_targetDate;
    private String p_currentDate;
    /**
     * Baseline roster used to decide which players moved. It is set from the passed-in team data,
     * or from the first successful team ticket, and is never replaced after that.
     */
    private XmlTeamData m_originalRosterData = null;
    private XmlLeagueData m_leagueData;
    /**
     * Working copy that slot edits act on and that submission serialises. It is always a
     * deepClone, so changes to it never reach m_originalRosterData.
     */
    private XmlTeamData m_rosterData;
    private XmlGameScheduleData m_gameScheduleData;
    private String m_targetDate;
    private String m_currentDate;
    /**
     * Raised only by the playerItemLayout overrides when a slot differs from the baseline. It is
     * reset to false at the start of each build, and it decides whether SAVE is enabled and
     * whether leaving asks for confirmation.
     */
    private boolean m_isRosterChanged = false;
    /**
     * Shared list passed into both section builds in TeamActivity.initRosterCatSection. This class
     * only hands it on.
     */
    private List<String> m_teamPlayerList = new ArrayList<String>();
    /**
     * Snapshot of per-position counts, taken on the first RESULT_OK return from the instruction
     * screen. While it is null, empty slots are never treated as changed.
     */
    private Map<String, Integer> m_origPositionCount = null;
    /**
     * Per-position counts passed into each section build. onActivityResult copies them into
     * m_origPositionCount.
     */
    private HashMap<String, Integer> m_positionCount = new HashMap<String, Integer>();
    /**
     * Row views keyed by string, kept in insertion order, one map for batters and one for
     * pitchers. They are filled by the section builds and reused when schedule data arrives.
     */
    private LinkedHashMap<String, PlayerUiItem> m_battersItemUiList = new LinkedHashMap<String, PlayerUiItem>();
    private LinkedHashMap<String, PlayerUiItem> m_pitchersItemUiList = new LinkedHashMap<String, PlayerUiItem>();
    private TextView m_submitButton;
    /**
     * With only one worker thread, the tasks submitted by initializeUi and updateRosterSchedule
     * run strictly in submission order. The final enable/disable and progress-hiding steps depend
     * on that order.
     */
    private ExecutorService m_executorService = Executors.newFixedThreadPool(1);

    /**
     * Static hand-off from the launching screen. It must be set before the activity starts,
     * because onCreate reads it without a null check once checkRestart returns false. onDestroy
     * clears it unless the activity is being recreated for a configuration change.
     */
    public static PassedInParams s_passedIn;
    /**
     * Plain holder for the launch arguments. The target and current dates are strings in the
     * format UiUtils.getMonthAndDayFromDateString expects.
     */
    static class PassedInParams {
        String sLeagueKey;
        String sTeamKey;
        XmlTeamData sTeamData;
        String sTargetDate;
        String sCurrentDate;

        public PassedInParams(String leagueKey, String teamKey, XmlTeamData teamData, String targetDate, String currentDate) {
            sLeagueKey = leagueKey;
            sTeamKey = teamKey;
            sTeamData = teamData;
            sTargetDate = targetDate;
            sCurrentDate = currentDate;
        }
    }

    /**
     * Requires s_passedIn to be non-null. A null value throws a NullPointerException on the first
     * field read.
     */
    private void staticParam2Instance() {
        p_leagueKey = s_passedIn.sLeagueKey;
        p_teamKey = s_passedIn.sTeamKey;
        p_teamData = s_passedIn.sTeamData;
        p_targetDate = s_passedIn.sTargetDate;
        p_currentDate = s_passedIn.sCurrentDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress views are looked up before checkRestart, so they exist even when onCreate
        // returns early.
        setContentView(R.layout.lineup_edit_activity);
        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

        MemoryStore memoryStore = MemoryStore.getInstance();
        // When checkRestart returns true, setup stops here and none of the fields below are
        // filled.
        if (checkRestart(memoryStore, s_passedIn)) {
            return;
        }

        staticParam2Instance();

        m_leagueData = memoryStore.getLeagueData(p_leagueKey);
        m_targetDate = p_targetDate;
        m_currentDate = p_currentDate;

        // Team data handed in by the caller becomes the baseline, and only a deep clone is edited.
        // When it is null, both stay unset until the team ticket returns.
        if (p_teamData != null) {
            m_originalRosterData = p_teamData;
            m_rosterData = p_teamData.deepClone();
        }
        // This is a plain string comparison. It gives chronological order only when both dates
        // share the same zero-padded, year-first layout; a positive result means the target day is
        // later than today, so the future-edit warning is shown.
        if (m_targetDate.compareTo(m_currentDate) > 0) {
            TextView editRosterWarning = (TextView) findViewById(R.id.edit_roster_warning);
            if (editRosterWarning != null) {
                editRosterWarning.setText(getResources().getString(R.string.future_date_edit_lineup_warning));
                editRosterWarning.setVisibility(View.VISIBLE);
            }
        }

        TextView noRosterTv = (TextView) findViewById(R.id.no_roster);
        setBokTypeface(noRosterTv);

        // SAVE starts disabled and is enabled only by the final task of initializeUi, once some
        // slot differs from the baseline.
        m_submitButton = enableRightButtonOnTitleBar(this, "SAVE");
        disableSubmitButton();
        initializeCloseTitleBar(this, "EDIT LINEUP");
        setTitleBarBlue();
        setSubTitleOnTitleBar(UiUtils.getMonthAndDayFromDateString(m_targetDate).toUpperCase());

        // Both league and roster data are needed to build rows. If either is missing, the team
        // ticket fetches both, and its return calls initializeUi.
        if (m_rosterData == null || m_leagueData == null) {
            executeTicketGetRosterData(m_targetDate);
        } else {
            initializeUi(m_leagueData, m_rosterData, null);
        }
        // The schedule is always requested, in parallel with the roster. Rows already built get
        // their schedule when it arrives; rows built later pick up m_gameScheduleData in
        // onTicketReturn.
        executeTicketGetGameScheduleData(m_targetDate);
    }

    /**
     * Enabled state and text colour change together so that the title button looks inactive
     * whenever it is disabled.
     */
    private void enableSubmitButton() {
        m_submitButton.setEnabled(true);
        m_submitButton.setTextColor(getResources().getColor(R.color.ff_black));
    }

    private void disableSubmitButton() {
        m_submitButton.setEnabled(false);
        m_submitButton.setTextColor(getResources().getColor(R.color.f_grey));
    }

    /**
     * Shows the loading header, then builds a team-data ticket whose first ticket parameter is the
     * date. The ticket routes back to this activity under TICKET_ID_TEAM_DATA.
     */
    private void executeTicketGetRosterData(String targetDate) {
        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);
        Ticket ticket =
                new Ticket("TICKET_ID_TEAM_DATA", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_DATA),
                        null, new Object[] { targetDate });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_DATA));
        FantasyBaseballManager manager = FantasyBaseballManager.getInstance(getApplicationContext());
        // The manager is given the ticket before executeTicket runs it, so the request details are
        // attached by the time the ticket executes.
        manager.getTeamStatsData(ticket, p_leagueKey, p_teamKey, targetDate);
        executeTicket(ticket);
    }

    /**
     * Same flow as executeTicketGetRosterData, except that the ticket asks for projected stats and
     * returns under TICKET_ID_TEAM_WITH_PROJ_DATA. onTicketReturn handles both IDs in the same
     * way.
     */
    private void executeTicketGetRosterWithProjData(String targetDate) {
        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);
        Ticket ticket =
                new Ticket("TICKET_ID_TEAM_WITH_PROJ_DATA", new TicketProcessorData(null,
                        FantasyUiConsts.TICKET_ID_TEAM_WITH_PROJ_DATA), null, new Object[] { targetDate });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_WITH_PROJ_DATA));
        FantasyBaseballManager manager = FantasyBaseballManager.getInstance(getApplicationContext());
        manager.getTeamProjStatsData(ticket, p_leagueKey, p_teamKey, targetDate);
        executeTicket(ticket);
    }

    @Override
    protected void refreshFromApiData() {
    }

    /**
     * Builds or rebuilds the batter and pitcher sections from teamData. It runs on the UI thread,
     * but most of the work is queued on the single worker thread in this order: show progress,
     * reset the change flag, build batters, build pitchers, set SAVE, hide progress. Each view
     * change is posted back with runOnUiThread and skipped once the activity has exited.
     */
    private void initializeUi(final XmlLeagueData leagueData, final XmlTeamData teamData,
            final XmlGameScheduleData scheduleData) {
        Logger.debug("In initializeUi");
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_EDIT_ROSTER);
        long startTime = System.nanoTime();

        TextView noRosterTv = (TextView) findViewById(R.id.no_roster);
        final View rosterLayoutSv = findViewById(R.id.stats_scrollview);

        // An empty player list shows only the no-roster message, and no tasks are queued.
        if (Util.isEmpty(teamData.getPlayers())) {
            rosterLayoutSv.setVisibility(View.GONE);
            noRosterTv.setVisibility(View.VISIBLE);
        } else {
            rosterLayoutSv.setVisibility(View.VISIBLE);
            noRosterTv.setVisibility(View.GONE);

            final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.load_progress_bar_layout);
            // The spinner appears only on the first build, while both row maps are still empty.
            // Rebuilds after an edit replace the sections without it.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null && Util.isEmpty(m_battersItemUiList)
                            && Util.isEmpty(m_pitchersItemUiList)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited == false) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });

            // Clears the change flag before the section builds queued after it can raise it again.
            // The next build therefore reflects only differences from the baseline, not earlier
            // results.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    m_isRosterChanged = false;
                    if (m_submitButton != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited == false) {
                                    disableSubmitButton();
                                }
                            }
                        });
                    }
                }
            });

            // These casts assume the team data returns LinkedList instances; any other List type
            // throws ClassCastException here on the UI thread.
            final LinkedList<String[]> teamBatterStats = (LinkedList<String[]>) teamData.getTeamBatterStats();
            final LinkedList<String[]> teamPitcherStats = (LinkedList<String[]>) teamData.getTeamPitcherStats();

            final String leagueRosterPositions = leagueData.getLeagueRosterPositions();
            final ArrayList<XmlPlayerData> battersByPosType = teamData.getBattersByPosType();
            final ArrayList<XmlPlayerData> pitchersByPosType = teamData.getPitchersByPosType();
            final LinearLayout rosterLayoutContainer = (LinearLayout) findViewById(R.id.roster_layout);
            final FrameLayout battersLo = (FrameLayout) findViewById(R.id.batters);
            // An empty batter group hides the existing batters frame instead of queuing a build.
            if (!Util.isEmpty(battersByPosType)) {
                m_executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (battersLo != null) {
                            try {
                                if (rosterLayoutContainer != null) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    // The new section is inflated off-screen (not attached) and
                                    // filled on the worker thread. Only the swap into the
                                    // container happens on the UI thread, so the old section stays
                                    // visible until the new one is ready.
                                    final FrameLayout newBattersLo =
                                            (FrameLayout) inflater.inflate(R.layout.players_with_stats,
                                                    rosterLayoutContainer, false);
                                    LinearLayout.LayoutParams newLayoutParams =
                                            (LinearLayout.LayoutParams) newBattersLo.getLayoutParams();
                                    // Batters get 10dip above and 20dip below, converted to
                                    // pixels. The layout params come from inflating against the
                                    // LinearLayout container, which is what makes this cast valid.
                                    newLayoutParams.setMargins(0, (int) Util.convertDipsToPixels(10), 0,
                                            (int) Util.convertDipsToPixels(20));
                                    newBattersLo.setLayoutParams(newLayoutParams);
                                    // The new frame reuses the batters id so that the next rebuild
                                    // can find it and replace it again.
                                    newBattersLo.setId(R.id.batters);

                                    // Fills the section with one row per player or slot. This
                                    // activity is passed as both click listener and context, and
                                    // "d_stats" selects the batter stat set. The override object
                                    // below restyles each row for editing and leaves the stat
                                    // layout callbacks empty.
                                    TeamActivity.initRosterCatSection(newBattersLo, battersByPosType, "Batters",
                                            m_battersItemUiList, leagueRosterPositions, teamBatterStats,
                                            FantasyPlayerPositionRules.PlayerCat.BATTER, LineupEditActivity.this,
                                            LineupEditActivity.this, m_teamPlayerList, new PlayerItemOverrideInterface() {

                                                @Override
                                                public void playerItemLayout(PlayerUiItem playerItem,
                                                        XmlPlayerData playerData, String positionStr, int offsetInGroup) {
                                                    // Every row shows the dropdown-style right label,
                                                    // marking it as editable.
                                                    TextView rightLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.right_label);
                                                    rightLabel.setBackgroundResource(R.drawable.icon_combobox_selector);
                                                    rightLabel.setVisibility(View.VISIBLE);

                                                    TextView position = (TextView) playerItem.getPlayerItem()
                                                            .findViewById(R.id.position);
                                                    // A null player means an empty slot. Bench and IR
                                                    // slots, and every slot before the first count
                                                    // snapshot exists, always get the plain grey style.
                                                    if (playerData == null) {
                                                        if (m_origPositionCount != null
                                                                && !FantasyPlayerPositionRules.isPosition(positionStr,
                                                                        FantasyPlayerPositionRules.PlayerCat.BENCH)
                                                                && !FantasyPlayerPositionRules.isPosition(positionStr,
                                                                        FantasyPlayerPositionRules.PlayerCat.IR)) {
                                                            // Each slot offset within a position group is
                                                            // compared with the number of players who held that
                                                            // position at the snapshot. For example, with 2
                                                            // originally at a position, empty offsets 0 and 1
                                                            // count as vacated (2>0, 2>1) and get the yellow
                                                            // highlight; offset 2 was already empty (2>2 is
                                                            // false).
                                                            final int origOccupiedCount = (m_origPositionCount
                                                                    .get(positionStr) != null ? m_origPositionCount
                                                                    .get(positionStr) : 0);
                                                            if (origOccupiedCount > offsetInGroup) {
                                                                m_isRosterChanged = true;
                                                                position
                                                                        .setBackgroundResource(R.drawable.background_rectangular_fec818_shape);
                                                            } else {
                                                                position
                                                                        .setBackgroundResource(R.drawable.background_rectangular_ba_shape);
                                                            }
                                                        } else {
                                                            position
                                                                    .setBackgroundResource(R.drawable.background_rectangular_ba_shape);
                                                        }
                                                    } else if (m_originalRosterData != null
                                                            && !(m_originalRosterData.getPlayerMap()
                                                                    .get(playerData.getPlayerKey())
                                                                    .getSelectedPosition().equals(playerData
                                                                    .getSelectedPosition()))) {
                                                        // A filled slot is marked changed when the baseline
                                                        // entry for that player key has a different selected
                                                        // position from the working copy.
                                                        m_isRosterChanged = true;
                                                        position
                                                                .setBackgroundResource(R.drawable.background_rectangular_fec818_shape);
                                                    } else {
                                                        // Unchanged filled slots use the selector
                                                        // background, so they still show press feedback.
                                                        position
                                                                .setBackgroundResource(R.drawable.background_rectangular_shape_selector);
                                                    }

                                                    TextView playerItemLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.player_name);
                                                    // The next margin changes push the name,
                                                    // team/position, status and note views 20dip down,
                                                    // with small right or left gaps. This makes room for
                                                    // the right label.
                                                    RelativeLayout.LayoutParams layoutParams =
                                                            (RelativeLayout.LayoutParams) playerItemLabel
                                                                    .getLayoutParams();
                                                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20),
                                                            (int) Util.convertDipsToPixels(2), 0);
                                                    playerItemLabel.setLayoutParams(layoutParams);

                                                    playerItemLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.team_and_position);
                                                    layoutParams =
                                                            (RelativeLayout.LayoutParams) playerItemLabel
                                                                    .getLayoutParams();
                                                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20),
                                                            (int) Util.convertDipsToPixels(5), 0);
                                                    playerItemLabel.setLayoutParams(layoutParams);

                                                    playerItemLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.player_status);
                                                    LinearLayout.LayoutParams llayoutParams =
                                                            (LinearLayout.LayoutParams) playerItemLabel
                                                                    .getLayoutParams();
                                                    llayoutParams.setMargins((int) Util.convertDipsToPixels(2),
                                                            (int) Util.convertDipsToPixels(20), 0, 0);
                                                    playerItemLabel.setLayoutParams(llayoutParams);

                                                    ImageView playerItemNoteIcon =
                                                            (ImageView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.player_note);
                                                    LinearLayout.LayoutParams llayoutParams1 =
                                                            new LinearLayout.LayoutParams(
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    llayoutParams1.setMargins(0, (int) Util.convertDipsToPixels(20),
                                                            (int) Util.convertDipsToPixels(1), 0);
                                                    playerItemNoteIcon.setLayoutParams(llayoutParams1);
                                                }

                                                @Override
                                                public void playerStatHeadersLayout(TableRow playerStats) {
                                                }

                                                @Override
                                                public void playerStatsLayout(TableRow playerStats,
                                                        XmlPlayerData playerData, String positionStr, int offsetInGroup) {
                                                }

                                                @Override
                                                public void playerStatHeaderElemLayout(View statElem,
                                                        TableRow.LayoutParams layoutParams) {
                                                }

                                                @Override
                                                public void playerStatElemLayout(View statElem,
                                                        TableRow.LayoutParams layoutParams) {
                                                }
                                            }, m_positionCount, "d_stats", p_teamKey, false, false);
                                    // The swap runs on the UI thread. It finds the current batters
                                    // frame by id and replaces it at the same index, so the
                                    // batters section keeps its place relative to pitchers.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_activityExited == false && rosterLayoutContainer != null) {
                                                FrameLayout layout =
                                                        (FrameLayout) rosterLayoutContainer.findViewById(R.id.batters);
                                                // A frame that is not found gives -1, and then the
                                                // new section is silently dropped.
                                                int indexChild = rosterLayoutContainer.indexOfChild(layout);
                                                if (indexChild != -1) {
                                                    rosterLayoutContainer.removeViewAt(indexChild);
                                                    rosterLayoutContainer.addView(newBattersLo, indexChild);
                                                }

                                                // When schedule data is already known, the new rows
                                                // get it at once, because the schedule ticket's own
                                                // update may have run before these rows existed.
                                                if (scheduleData != null) {
                                                    TeamActivity.updateRosterSchedule(scheduleData, m_battersItemUiList,
                                                            LineupEditActivity.this, new PlayerScheduleOverride());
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
                            Logger.error("EXCEPTION -> Unexpected: battersLo is null");
                        }
                    }
                });
            } else {
                // This frame is assumed to exist in the layout whenever the batter group is empty.
                battersLo.setVisibility(View.GONE);
            }

            // Pitchers follow the same build, swap and schedule steps as batters, without the
            // extra section margins and with the "s_stats" stat set.
            final FrameLayout pitchersLo = (FrameLayout) findViewById(R.id.pitchers);
            if (!Util.isEmpty(pitchersByPosType)) {
                m_executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (pitchersLo != null) {
                            try {
                                if (rosterLayoutContainer != null) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    final FrameLayout newPitchersLo =
                                            (FrameLayout) inflater.inflate(R.layout.players_with_stats,
                                                    rosterLayoutContainer, false);
                                    // The id is reused so that a later rebuild can locate and
                                    // replace this frame.
                                    newPitchersLo.setId(R.id.pitchers);
                                    TeamActivity.initRosterCatSection(newPitchersLo, pitchersByPosType, "Pitchers",
                                            m_pitchersItemUiList, leagueRosterPositions, teamPitcherStats,
                                            FantasyPlayerPositionRules.PlayerCat.PITCHER, LineupEditActivity.this,
                                            LineupEditActivity.this, m_teamPlayerList, new PlayerItemOverrideInterface() {

                                                @Override
                                                public void playerItemLayout(PlayerUiItem playerItem,
                                                        XmlPlayerData playerData, String positionStr, int offsetInGroup) {
                                                    TextView rightLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.right_label);
                                                    rightLabel.setBackgroundResource(R.drawable.icon_combobox_selector);
                                                    rightLabel.setVisibility(View.VISIBLE);

                                                    TextView position = (TextView) playerItem.getPlayerItem()
                                                            .findViewById(R.id.position);
                                                    // The empty-slot and moved-player highlighting
                                                    // matches the batter rules exactly, and it raises
                                                    // the same shared m_isRosterChanged flag.
                                                    if (playerData == null) {
                                                        if (m_origPositionCount != null
                                                                && !FantasyPlayerPositionRules.isPosition(positionStr,
                                                                        FantasyPlayerPositionRules.PlayerCat.BENCH)
                                                                && !FantasyPlayerPositionRules.isPosition(positionStr,
                                                                        FantasyPlayerPositionRules.PlayerCat.IR)) {
                                                            final int origOccupiedCount = (m_origPositionCount
                                                                    .get(positionStr) != null ? m_origPositionCount
                                                                    .get(positionStr) : 0);
                                                            if (origOccupiedCount > offsetInGroup) {
                                                                m_isRosterChanged = true;
                                                                position
                                                                        .setBackgroundResource(R.drawable.background_rectangular_fec818_shape);
                                                            } else {
                                                                position
                                                                        .setBackgroundResource(R.drawable.background_rectangular_ba_shape);
                                                            }
                                                        } else {
                                                            position
                                                                    .setBackgroundResource(R.drawable.background_rectangular_ba_shape);
                                                        }
                                                    } else if (m_originalRosterData != null
                                                            && !(m_originalRosterData.getPlayerMap()
                                                                    .get(playerData.getPlayerKey())
                                                                    .getSelectedPosition().equals(playerData
                                                                    .getSelectedPosition()))) {
                                                        m_isRosterChanged = true;
                                                        position
                                                                .setBackgroundResource(R.drawable.background_rectangular_fec818_shape);
                                                    } else {
                                                        position
                                                                .setBackgroundResource(R.drawable.background_rectangular_shape_selector);
                                                    }

                                                    TextView playerItemLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.player_name);
                                                    RelativeLayout.LayoutParams layoutParams =
                                                            (RelativeLayout.LayoutParams) playerItemLabel
                                                                    .getLayoutParams();
                                                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20),
                                                            (int) Util.convertDipsToPixels(2), 0);
                                                    playerItemLabel.setLayoutParams(layoutParams);

                                                    playerItemLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.team_and_position);
                                                    layoutParams =
                                                            (RelativeLayout.LayoutParams) playerItemLabel
                                                                    .getLayoutParams();
                                                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20),
                                                            (int) Util.convertDipsToPixels(5), 0);
                                                    playerItemLabel.setLayoutParams(layoutParams);

                                                    playerItemLabel =
                                                            (TextView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.player_status);
                                                    LinearLayout.LayoutParams llayoutParams =
                                                            (LinearLayout.LayoutParams) playerItemLabel
                                                                    .getLayoutParams();
                                                    llayoutParams.setMargins((int) Util.convertDipsToPixels(2),
                                                            (int) Util.convertDipsToPixels(20), 0, 0);
                                                    playerItemLabel.setLayoutParams(llayoutParams);

                                                    ImageView playerItemNoteIcon =
                                                            (ImageView) playerItem.getPlayerItem().findViewById(
                                                                    R.id.player_note);
                                                    LinearLayout.LayoutParams llayoutParams1 =
                                                            new LinearLayout.LayoutParams(
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    llayoutParams1.setMargins(0, (int) Util.convertDipsToPixels(20),
                                                            (int) Util.convertDipsToPixels(1), 0);
                                                    playerItemNoteIcon.setLayoutParams(llayoutParams1);
                                                }

                                                @Override
                                                public void playerStatHeadersLayout(TableRow playerStats) {
                                                }

                                                @Override
                                                public void playerStatsLayout(TableRow playerStats,
                                                        XmlPlayerData playerData, String positionStr, int offsetInGroup) {
                                                }

                                                @Override
                                                public void playerStatHeaderElemLayout(View statElem,
                                                        TableRow.LayoutParams layoutParams) {
                                                }

                                                @Override
                                                public void playerStatElemLayout(View statElem,
                                                        TableRow.LayoutParams layoutParams) {
                                                }

                                            }, m_positionCount, "s_stats", p_teamKey, false, false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_activityExited == false && rosterLayoutContainer != null) {
                                                FrameLayout layout =
                                                        (FrameLayout) rosterLayoutContainer.findViewById(R.id.pitchers);
                                                int indexChild = rosterLayoutContainer.indexOfChild(layout);
                                                if (-1 != indexChild) {
                                                    rosterLayoutContainer.removeViewAt(indexChild);
                                                    rosterLayoutContainer.addView(newPitchersLo, indexChild);
                                                }

                                                if (scheduleData != null) {
                                                    TeamActivity.updateRosterSchedule(scheduleData, m_pitchersItemUiList,
                                                            LineupEditActivity.this, new PlayerScheduleOverride());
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
                pitchersLo.setVisibility(View.GONE);
            }
            // Queued after both section builds, so on the single worker thread it runs after they
            // return. Its UI post also follows the section swaps, so SAVE reflects every row
            // styled in this build.
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m_activityExited == false) {
                                if (m_isRosterChanged) {
                                    enableSubmitButton();
                                } else {
                                    disableSubmitButton();
                                }
                            }
                        }
                    });
                }
            });
            // Queued last, so the spinner hides only after every earlier task has run. The hide
            // itself is posted to the UI thread behind the section swaps.
            final RelativeLayout progressBar1 = (RelativeLayout) findViewById(R.id.load_progress_bar_layout);
            m_executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (progressBar1 != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited == false) {
                                    progressBar1.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }
        // The elapsed time covers only queuing on the UI thread, not the background section
        // builds.
        long finishTime = System.nanoTime();
        Logger.debug("Elapes time for init the roster is: " + (finishTime - startTime));
        Logger.debug("Exit initializeUi");
    }

    /**
     * Applies newly arrived schedule data to both row maps. It is queued on the worker thread, so
     * it waits for any section build still pending, then posts the update to the UI thread.
     */
    private void updateRosterSchedule(final XmlGameScheduleData scheduleData) {
        m_executorService.submit(new Runnable() {
            @Override
            public void run() {
                // An empty map means no rows have been built yet. In that case initializeUi
                // applies m_gameScheduleData when it builds them.
                if (m_battersItemUiList.isEmpty() == false) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited == false) {
                                    TeamActivity.updateRosterSchedule(scheduleData, m_battersItemUiList,
                                            LineupEditActivity.this, new PlayerScheduleOverride());
                                }
                            }
                        });
                    } catch (Throwable e) {
                        Logger.error("Exception: " + e);
                        e.printStackTrace();
                    }
                } else {
                    Logger.debug("m_battersItemUiList is empty during update Roster Schedule");
                }
            }
        });

        m_executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (m_pitchersItemUiList.isEmpty() == false) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited == false) {
                                    TeamActivity.updateRosterSchedule(scheduleData, m_pitchersItemUiList,
                                            LineupEditActivity.this, new PlayerScheduleOverride());
                                }
                            }
                        });
                    } catch (Throwable e) {
                        Logger.error("Exception: " + e);
                        e.printStackTrace();
                    }
                } else {
                    Logger.debug("m_pitchersItemUiList is empty during update Roster Schedule");
                }
            }
        });
    }

    /**
     * Requests the game schedule for one date and passes the date as ticket parameter 0.
     * onTicketReturn reads it back from there to label the result.
     */
    private void executeTicketGetGameScheduleData(String date) {
        Ticket ticket =
                new Ticket("TICKET_ID_GAME_SCHEDULE_DATA", new TicketProcessorData(null,
                        FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA), null, new Object[] { date });
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA));
        FantasyBaseballManager manager = FantasyBaseballManager.getInstance(getApplicationContext());
        manager.getGameScheduleData(ticket, date);
        executeTicket(ticket);
    }
    
    /**
     * Shows the blocking progress dialog, then sends the working roster, serialised as XML for the
     * target date, under the team key. The dialog is dismissed in onTicketReturn on both success
     * and failure.
     */
    private void executeTicketSubmitRoster() {
        try {
            // Dialog id 2001 is the submit progress dialog created in onCreateDialog. Any failure
            // to show it is only logged, so submission still proceeds.
            showDialog(2001);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        Ticket ticket =
                new Ticket("TICKET_ID_SUBMIT_ROSTER", new TicketProcessorData(null,
                        FantasyUiConsts.TICKET_ID_SUBMIT_ROSTER));
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_SUBMIT_ROSTER));
        FantasyBaseballManager manager = FantasyBaseballManager.getInstance(getApplicationContext());
        manager.submitRoster(ticket, m_rosterData.getTeamKey(), m_rosterData.createRosterXml(m_targetDate));
        executeTicket(ticket);
        Tracking.getInstance(getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_EDIT_ROSTER_SUBMIT);
    }

    /**
     * Creates the dialog for id 2001: an indeterminate progress dialog that the user cannot
     * cancel, so it stays up until the submit ticket returns. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 2001:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setTitle("Submitting New Roster");
            progressDialog.setMessage("Please wait ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Receives every ticket this activity issued, on a thread this class does not choose, and is
     * synchronized so that returns are handled one at a time. All view work is posted to the UI
     * thread and skipped once the activity has exited.
     */
    @Override
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, String msg) {
        Logger.debug("In LineupEditActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        // The live request count is lowered first, so the loading header hides only once the count
        // reaches zero after every outstanding ticket has returned.
        decreaseNumLiveRequests(ticket.toString());
        // Any non-zero code is a failure. The steps that follow only report it and leave the
        // roster fields as they were.
        if (errorCode != 0) {
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (!m_activityExited) {
                            // A failed submit dismisses the progress dialog. When the ticket
                            // carries a message, it is shown after errorMsgFilter in a dialog;
                            // otherwise a generic message for the error code is shown. Other
                            // failed tickets show only the generic message.
                            if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_SUBMIT_ROSTER) {
                                Tracking.getInstance(getApplicationContext()).addPageTracking(
                                        YahooFantasyBaseballApp.SPACE_ID_EDIT_ROSTER_SUBMIT_FAIL);
                                String errorMessage = (String) ticket.getProcessorData().getData();
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable ex) {
                                    Logger.error(ex);
                                }
                                Logger.error("errorMessage: " + errorMessage);
                                if (errorMessage != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LineupEditActivity.this);
                                    builder
                                            .setTitle("Submission Error")
                                            .setMessage(errorMsgFilter(errorMessage))
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.show();
                                } else {
                                    UiUtils.showErrorMessage(getApplicationContext(), errorCode, true);
                                }
                            } else {
                                UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            }
                            // Runs for every failed ticket, after the error has been shown.
                            checkRelogin(errorCode);
                        }
                    }
                });
            }
        } else {
            // Success path. Each ticket ID applies its own result, and then the shared step at the
            // end hides the loader when no requests remain.
            XmlTeamData data = null;
            switch (ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_TEAM_DATA:
            case FantasyUiConsts.TICKET_ID_TEAM_WITH_PROJ_DATA:
                // The team ticket returns an array with league data at index 0 and team data at
                // index 1. A missing array, or null entries, leave the current values in place.
                Object[] datas = (Object[]) ticket.getProcessorData().getData();
                XmlLeagueData leagueData = (datas == null) ? null : (XmlLeagueData) datas[0];
                if (leagueData != null) {
                    m_leagueData = leagueData;
                }
                if (datas != null) {
                    data = (XmlTeamData) datas[1];
                }
                if (data != null) {
                    data.setLastupdated(System.currentTimeMillis());
                    // The working roster is replaced by a fresh clone of the server data, so
                    // earlier local edits are discarded when the team ticket returns.
                    m_rosterData = data.deepClone();
                    // The baseline is taken only once, so a later team reload does not reset what
                    // counts as changed.
                    if (m_originalRosterData == null) {
                        m_originalRosterData = data;
                    }
                    if (!m_activityExited) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The rebuild runs on the UI thread with whatever schedule has
                                // arrived so far, which may still be null.
                                if (!m_activityExited && m_rosterData != null) {
                                    initializeUi(m_leagueData, m_rosterData, m_gameScheduleData);
                                }
                            }
                        });
                    }
                }
                break;
            // On a successful submit, the progress dialog is dismissed and a dialog the user
            // cannot cancel confirms the date. Pressing OK returns RESULT_OK with the target date
            // under "targetDate" and closes the screen.
            case FantasyUiConsts.TICKET_ID_SUBMIT_ROSTER:
                if (!m_activityExited) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!m_activityExited) {
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable ex) {
                                    Logger.error(ex);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(LineupEditActivity.this);
                                StringBuffer message = new StringBuffer("Your starting lineup has been set for ").append(UiUtils.getMonthAndDayFromDateString(m_targetDate)).append("!");
                                builder.setTitle("Info").setCancelable(false)
                                        .setMessage(message.toString())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Intent intent = new Intent();
                                                intent.putExtra("targetDate", m_targetDate);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                builder.show();
                            }
                        }
                    });
                }
                
                break;
            case FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA:
                final XmlGameScheduleData gameScheduleData =
                        (XmlGameScheduleData) ticket.getProcessorData().getData();
                // Ticket parameter 0 is the date passed to executeTicketGetGameScheduleData. It is
                // stored in the result under "schedule_date".
                String gameDate = (String) ticket.getTicketParams()[0];
                if (gameScheduleData != null) {
                    gameScheduleData.put("schedule_date", gameDate);
                    gameScheduleData.setLastupdated(System.currentTimeMillis());
                    if (!m_activityExited) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!m_activityExited) {
                                    // The schedule is stored and applied on the UI thread, which
                                    // is also where initializeUi reads m_gameScheduleData.
                                    // Sections built later use this stored value.
                                    m_gameScheduleData = gameScheduleData;
                                    updateRosterSchedule(gameScheduleData);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
            }
            // Posted after any case-specific post, so the loader hides only after those UI updates
            // are queued.
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Called for each row when schedule data is applied. A row stays tappable only when
     * FantasyRosterRules.isPlayerOkToEdit accepts that player for the schedule and dates;
     * otherwise every child view and the background are disabled. A disabled view does not deliver
     * clicks on Android.
     */
    class PlayerScheduleOverride implements PlayerItemScheduleOverrideInterface {
        public PlayerScheduleOverride() {
        }
        public void playerItemLayout(PlayerUiItem playerItem, XmlGameScheduleData scheduleData) {
            RelativeLayout layout = playerItem.getPlayerItem();
            // The row's tag holds the ClickPlayerItem that supplies the player key for the
            // editability check.
            TeamActivity.ClickPlayerItem playerClickData = (TeamActivity.ClickPlayerItem)layout.getTag();
            if (m_rosterData != null && FantasyRosterRules.isPlayerOkToEdit(m_rosterData.getPlayerDataByKey(playerClickData.getSelPlayerKey()), scheduleData, p_currentDate, p_targetDate)) {
                playerItem.getBgLayout().setEnabled(true);
            } else {
                layout.findViewById(R.id.position).setEnabled(false);
                layout.findViewById(R.id.player_name).setEnabled(false);
                layout.findViewById(R.id.team_and_position).setEnabled(false);
                layout.findViewById(R.id.player_note).setEnabled(false);
                layout.findViewById(R.id.player_status).setEnabled(false);
                layout.findViewById(R.id.game_schedule).setEnabled(false);
                layout.findViewById(R.id.right_label).setEnabled(false);
                layout.findViewById(R.id.is_starting).setEnabled(false);
                playerItem.getBgLayout().setEnabled(false);
            }
        }
    }
    
    /**
     * Handles three views: row background taps, which open the instruction screen; the title bar's
     * close button; and SAVE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.player_item_bg:
            TeamActivity.ClickPlayerItem clickElem = (TeamActivity.ClickPlayerItem) v.getTag();
            // An empty slot is passed by its position with no player key, and a filled slot by its
            // player key with no position. The instruction screen receives exactly one of the two.
            if (clickElem.isEmptyPlayer()) {
                // Taps are ignored until both the roster and the schedule have loaded, because the
                // instruction screen needs both.
                if (m_rosterData != null && m_gameScheduleData != null) {
                    LineupInstructionActivity.s_passedIn =
                            new LineupInstructionActivity.PassedInParams(p_leagueKey, m_leagueData, null,
                                    clickElem.getSelPosition(), m_rosterData, m_gameScheduleData, m_targetDate,
                                    m_currentDate);
                    Intent intent = new Intent(this, LineupInstructionActivity.class);
                    this.startActivityForResult(intent, 0);
                }
            } else {
                if (m_rosterData != null && m_gameScheduleData != null) {
                    LineupInstructionActivity.s_passedIn =
                            new LineupInstructionActivity.PassedInParams(p_leagueKey, m_leagueData,
                                    clickElem.getSelPlayerKey(), null, m_rosterData, m_gameScheduleData, m_targetDate,
                                    m_currentDate);
                    Intent intent = new Intent(this, LineupInstructionActivity.class);
                    this.startActivityForResult(intent, 0);
                }
            }
            break;
        // Leaving with changes asks first whether to submit or discard them; leaving without
        // changes just finishes.
        case R.id.left_button:
            if (m_isRosterChanged) {
                exitConfirmDialog();
            } else {
                finish();
            }
            break;
        // Submits straight away; SAVE can only be clicked once the final build task has enabled
        // it.
        case R.id.right_button:
            executeTicketSubmitRoster();
            break;
        }
    }
    
    /**
     * Back follows the same path as the close button. Returning true consumes the key, so the
     * default finish does not run on top of the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            Logger.debug("Back key is pressed.");
            if (m_isRosterChanged) {
                exitConfirmDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The dialog cannot be cancelled by the user, so it forces a choice. Submit keeps the screen
     * open until the submit ticket returns; Discard finishes at once without sending anything.
     */
    private void exitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LineupEditActivity.this);
        builder.setTitle("Submit Roster Changes")
        .setMessage(getResources().getString(R.string.roster_edit_exit_confirm))
        .setCancelable(false)
        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                executeTicketSubmitRoster();
            }
        })
        .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }
    
    /**
     * Any RESULT_OK from the instruction screen rebuilds both sections from m_rosterData, so that
     * edits made there show up and change highlighting is recomputed. Other results change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (resultCode == RESULT_OK) {
            if (m_leagueData != null && m_rosterData != null) {
                // The count snapshot is taken only on the first return, before initializeUi runs
                // again. It captures what m_positionCount held after the initial build and serves
                // as the baseline for vacated-slot highlighting from then on.
                if (m_origPositionCount == null) {
                    m_origPositionCount = new HashMap<String, Integer>(m_positionCount);
                }
                initializeUi(m_leagueData, m_rosterData, m_gameScheduleData);
            }
        }
    }
    
    /**
     * Reports the target date, not today's date, as the date chosen on this screen.
     */
    @Override
    public String getChosenDate() {
        return m_targetDate;
    }
    
    @Override
    protected String getActivityTag() {
        return "LineupEditActivity";
    }
    
    /**
     * shutdown stops the executor from taking new tasks but lets queued ones finish. Those tasks
     * check m_activityExited before touching views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_executorService.shutdown();
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // Clearing the hand-off prevents a later launch from reusing stale team data that its
        // caller did not set.
        s_passedIn = null;
    }
}
