/*
 * Shows one roster player, or an empty lineup slot, in a card at the top and lists the positions
 * or players it can be exchanged with as single-choice rows below; confirming a row rewrites
 * selected positions on the shared player objects and finishes with RESULT_OK. Its inputs arrive
 * through the static s_passedIn, which must be set before the activity starts; onCreate copies
 * them into the p_ fields only after checkRestart allows it. Which list is built depends on
 * whether a player was found for the selected key. Row and checkbox clicks set m_checkedCircleLo
 * and relabel the submit button, and onDestroy drops the static hand-off unless the activity is
 * being recreated for a configuration change.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.util.FantasyRosterRules;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick a target position or player for a lineup change
 * of the selected player or of an empty position.
 */
public class LineupInstructionActivity extends BaseActivity
        implements ITicketListener, View.OnClickListener {

    /**
     * Static hand-off read by staticParam2Instance during onCreate; it holds live roster objects,
     * so changes made on submit are seen by whoever else holds the same objects.
     */
    public static PassedInParams s_passedIn;

    /**
     * The p_ fields are per-instance copies of s_passedIn, taken so later code does not depend on
     * the static staying set.
     */
    private String p_leagueKey;
    private String p_selectedPlayerKey;

    private XmlGameScheduleData p_scheduleData;
    private XmlTeamData p_rosterData;
    private XmlLeagueData p_leagueData;
    /**
     * Slot to fill when no player is being changed; its value picks both the list built and the
     * submit label.
     */
    private String p_emptyPosition;
    private String p_currentDate;
    private String p_targetDate;

    private TextView m_submitButton;
    private TextView mActionBarNotes;
    /**
     * Row the user last picked; stays null until a row is tapped, and while null the submit button
     * does nothing.
     */
    private RelativeLayout m_checkedCircleLo;
    /**
     * Same reference as p_rosterData; player lookups and list building go through this field.
     */
    private XmlTeamData m_rosterData;
    /**
     * Null when no player key was passed or none matched it, which switches the screen into
     * empty-slot mode.
     */
    private XmlPlayerData m_playerToChange;
    /**
     * Filled by TeamActivity.addPlayerItem2Ui for the top card and then handed to
     * updateRosterSchedule; insertion order is kept.
     */
    private LinkedHashMap<String, PlayerUiItem> mPlayersItemUiList = new LinkedHashMap<String, PlayerUiItem>();
    /**
     * Every row added by addPlayerToListOnUi; onClick walks it to keep exactly one checkbox
     * checked.
     */
    private ArrayList<RelativeLayout> m_listEligiblePlayers = new ArrayList<RelativeLayout>();

    public static final int PLAYER_ITEM_HEIGHT = 78;
    /**
     * Icon sizes in dips, turned into pixels with Util.convertDipsToPixels when each row is built.
     */
    public static final int POSITION_ICON_HEIGHT = 70;
    public static final int POSITION_ICON_WIDTH = 40;

    /**
     * Must only run after checkRestart reports no restart, since s_passedIn may be null otherwise.
     */
    private void staticParam2Instance() {
        p_leagueKey = s_passedIn.sLeagueKey;
        p_selectedPlayerKey = s_passedIn.sSelectedPlayerKey;
        p_rosterData = s_passedIn.sRosterData;
        p_scheduleData = s_passedIn.sScheduleData;
        p_emptyPosition = s_passedIn.sEmptyPosition;
        p_targetDate = s_passedIn.sTargetDate;
        p_currentDate = s_passedIn.sCurrentDate;
        p_leagueData = s_passedIn.sLeagueData;


    }

    /**
     * Plain holder of references; no copying happens, so the activity works on the caller's
     * objects.
     */
    static class PassedInParams {
        String sLeagueKey;
        XmlLeagueData sLeagueData;
        String sSelectedPlayerKey;
        XmlTeamData sRosterData;
        XmlGameScheduleData sScheduleData;
        String sEmptyPosition;
        String sTargetDate;
        String sCurrentDate;

        /**
         * Note the argument order: emptyPosition comes before rosterData, unlike the field order.
         */
        public PassedInParams(String leagueKey,
                XmlLeagueData leagueData,
                String selectedPlayerKey,
                String emptyPosition,
                XmlTeamData rosterData,
                XmlGameScheduleData scheduleData,
                String targetDate,
                String currentDate) {

            sLeagueKey = leagueKey;
            sLeagueData = leagueData;
            sSelectedPlayerKey = selectedPlayerKey;
            sRosterData = rosterData;
            sScheduleData = scheduleData;
            sEmptyPosition = emptyPosition;
            sTargetDate = targetDate;
            sCurrentDate = currentDate;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout is set first because every findViewById below depends on it.
        super.onCreate(savedInstanceState);

        // setup layout
        setContentView(R.layout.lineup_instruction_activity);

        // check memory status at beginning of onCreate
        // Or else our reference of object that is supposed to be retrieved from memory from previous activity instance,
        // can turn out to be NULL
        //
        final MemoryStore memoryStore = MemoryStore.getInstance();
        // When a restart is needed none of the fields or views are initialised, so no other method
        // may run in that case.
        boolean needRestart = this.checkRestart(memoryStore, s_passedIn);

        if (!needRestart) {
            // Now we know we have NON-NULL references to all the necessary objects.
            // Let's copy them into instance fields
            //
            staticParam2Instance();

            // init action bar
            initializeCloseTitleBar(this, "EDIT");

            // The primary action is the submit button; onClick recognises it by the
            // right_action_button id.
            initializeActionBarSecondaryPrimary(this, null, "SUBMIT");
            m_submitButton = (TextView) findViewById(R.id.right_action_button);
            m_submitButton.setVisibility(View.GONE);

            mActionBarNotes = (TextView) findViewById(R.id.additional_notes);
            mActionBarNotes.setText("Select an eligible position");
            mActionBarNotes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Needs both m_submitButton and mActionBarNotes assigned above, otherwise it fails on
            // null; the notes text shows until a row is picked.
            disableSubmitButton();

            m_rosterData = p_rosterData;
            if (p_selectedPlayerKey != null) {
                // A key that matches no player leaves m_playerToChange null and falls back to
                // empty-slot mode.
                m_playerToChange = m_rosterData.getPlayerDataByKey(p_selectedPlayerKey);
            }
            setStaticFonts();
            // Runs last because it reads m_playerToChange and the p_ fields set above.
            initializeUi();
        }
    }

    private void initializeUi() {
        Tracking.getInstance(getApplicationContext())
                .addPageTracking(YahooFantasyBaseballApp.SPACE_ID_EDIT_ROSTER_INSTRUCTION);

        // instruction
        TextView instruction = (TextView) findViewById(R.id.players_with_stats_title);
        // The header is fixed text even when the top card shows an empty slot.
        instruction.setText("SELECTED PLAYER");

        // player to change
        initializeUiPlayerToChange(m_playerToChange, p_scheduleData, p_emptyPosition);

        // eligible positions
        if (m_playerToChange != null) {
            // Player mode lists target positions and occupants; the other overload lists players
            // who could fill the empty slot.
            initializeUiPositionsToChoose(p_leagueData, m_rosterData, m_playerToChange);
        } else {
            initializeUiPositionsToChoose(m_rosterData, p_emptyPosition);
        }
    }

    private void disableSubmitButton() {
        // Submit and the hint text share the action bar: disabling hides submit and shows the
        // hint, enableSubmitButton does the reverse.
        m_submitButton.setEnabled(false);
        m_submitButton.setTextColor(getResources().getColor(R.color.f_grey));
        m_submitButton.setVisibility(View.GONE);
        mActionBarNotes.setVisibility(View.VISIBLE);
    }

    private void enableSubmitButton() {
        m_submitButton.setEnabled(true);
        m_submitButton.setTextColor(getResources().getColor(R.color.ff_black));
        m_submitButton.setVisibility(View.VISIBLE);
        mActionBarNotes.setVisibility(View.GONE);
    }

    private void setStaticFonts() {
        // Fonts for views that exist in the layout itself; row fonts are set per row in
        // addPlayerToListOnUi.
        setBolTypeface((TextView) findViewById(R.id.players_with_stats_title));
        setBolTypeface((TextView) findViewById(R.id.select_eligible_txt));
        setMedTypeface(mActionBarNotes);
        setVitBoldTypeface(m_submitButton);
    }

    /**
     * This code is used for the case when an empty position is to be filled.
     *
     * @param teamData
     * @param emptyPosition
     */
    private void initializeUiPositionsToChoose(XmlTeamData teamData, String emptyPosition) {
        // Empty-slot mode: each row carries a player and the position that player currently holds.
        final LinearLayout eligiblePositionsPanel = (LinearLayout) findViewById(R.id.eligible_positions_panel);
        if ("BN".equals(emptyPosition)) {
            // select from everyone who is not already on bench.
            //
            for (XmlPlayerData playerData : teamData.getPlayers()) {
                // For an empty bench slot, anyone already benched is skipped, so only starters and
                // other non-bench players can be sent to the bench.
                if ("BN".equals(playerData.getSelectedPosition())) {
                    continue;
                }

                // Players that FantasyRosterRules says cannot be edited for the current and target
                // dates are left out. Example: starters at C (editable) and 1B (not editable) plus
                // one BN player gives a single C row.
                if (!FantasyRosterRules.isPlayerOkToEdit(playerData, p_scheduleData, p_currentDate, p_targetDate)) {
                    continue;
                }

                addPlayerToListOnUi(eligiblePositionsPanel, playerData.getSelectedPosition(), playerData);
            }
        } else {
            // select from eligible players currently not starting in <code>emptyPosition</code>
            //
            List<XmlPlayerData> eligiblePlayers = teamData.getEligiblePlayers(emptyPosition);
            // For a non-bench slot the team's eligible players are filtered: not editable, or
            // already playing that position, means no row. Example: empty OF slot, an OF-eligible
            // player sitting at BN is listed under BN.
            for (XmlPlayerData eligiblePlayer : eligiblePlayers) {
                if (!FantasyRosterRules.isPlayerOkToEdit(eligiblePlayer, p_scheduleData, p_currentDate, p_targetDate)) {
                    continue;
                }

                if (emptyPosition.equals(eligiblePlayer.getSelectedPosition())) {
                    continue;
                }

                addPlayerToListOnUi(eligiblePositionsPanel, eligiblePlayer.getSelectedPosition(), eligiblePlayer);
            }
        }
    }

    private void initializeUiPositionsToChoose(XmlLeagueData leagueData, XmlTeamData teamData, XmlPlayerData playerToChange) {
        // Player mode: rows are a free bench slot, then occupants and free slots of each other
        // eligible position, then benched players who could take over the player's position.
        final LinearLayout eligiblePositionsPanel = (LinearLayout) findViewById(R.id.eligible_positions_panel);

        // bench
        if (!"BN".equals(playerToChange.getSelectedPosition())) {
            // A null player makes an empty row; offered only when the player is not already
            // benched.
            addPlayerToListOnUi(eligiblePositionsPanel, "BN", null);
        }

        // all other eligible positions
        List<String> eligiblePositions = playerToChange.getEligiblePositions();
        // The current position is dropped so the player is not offered a move to where it already
        // is.
        eligiblePositions.remove(playerToChange.getSelectedPosition());
        Map<String, Integer> positionToCountMap = leagueData.getPositionToCountMap();

        for (String eligiblePosition : eligiblePositions) {
            Integer allowedPositionCount = positionToCountMap.get(eligiblePosition);
            // Positions the league's count map lacks have no slots, so they are skipped.
            if (allowedPositionCount == null) {
                continue;
            }

            // Every player now holding the position; only editable ones become swap rows, but all
            // of them count as occupying slots.
            List<XmlPlayerData> occupiedPlayers = teamData.getPlayersBySelectedPosition(eligiblePosition);
            for (XmlPlayerData occupiedPlayer : occupiedPlayers) {
                if (FantasyRosterRules.isPlayerOkToEdit(occupiedPlayer, p_scheduleData, p_currentDate, p_targetDate)) {
                    addPlayerToListOnUi(eligiblePositionsPanel, eligiblePosition, occupiedPlayer);
                }
            }

            // Free slots are the league count minus all occupants. Example: OF count 3 with one
            // player there adds two empty OF rows; with 3 or more occupants none are added.
            if (allowedPositionCount.intValue() > occupiedPlayers.size()) {
                for (int i = 0; i < allowedPositionCount.intValue() - occupiedPlayers.size(); i++) {
                    addPlayerToListOnUi(eligiblePositionsPanel, eligiblePosition, null);
                }
            }
        }

        // add bench-warmers
        if (!"BN".equals(playerToChange.getSelectedPosition())) {
            // Benched players eligible for the selected player's position become BN rows, so
            // picking one swaps them into that position.
            for (XmlPlayerData occupiedPlayer : teamData.getEligiblePlayers(playerToChange.getSelectedPosition())) {
                if ("BN".equals(occupiedPlayer.getSelectedPosition())) {
                    if (FantasyRosterRules.isPlayerOkToEdit(occupiedPlayer, p_scheduleData, p_currentDate, p_targetDate)) {
                        addPlayerToListOnUi(eligiblePositionsPanel, "BN", occupiedPlayer);
                    }
                }
            }
        }
    }

    private void addPlayerToListOnUi(LinearLayout panel, String position, XmlPlayerData playerData) {
        // Builds a row through the BaseActivity helper; a null player makes an empty-slot row, and
        // onClick later reads the row's tag as a PlayerSimpleModuleItem holding position and
        // player.
        RelativeLayout playerLayout = addPlayerSimpleModuleItemCheckboxOnUi(this, panel, playerData, position, true, false);

        setBolTypeface((TextView) playerLayout.findViewById(R.id.player_icon));
        setBolTypeface((TextView) playerLayout.findViewById(R.id.item_title));
        setBolTypeface((TextView) playerLayout.findViewById(R.id.item_detail));

        final CheckBox chkbox = (CheckBox) playerLayout.findViewById(R.id.player_item_checkbox);
        // Drawn as a radio button; single choice is enforced by onClick, not by the widget.
        chkbox.setButtonDrawable(R.drawable.btn_radio_selector);

        //need to make the background bigger
        TextView icon = ((TextView) playerLayout.findViewById(R.id.player_icon));
        // Widens the position icon to 40 by 70 dips so its background fills more of the row.
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        lp.width = (int) Util.convertDipsToPixels(POSITION_ICON_WIDTH);
        lp.height = (int) Util.convertDipsToPixels(POSITION_ICON_HEIGHT);
        icon.setLayoutParams(lp);

        // Without this registration onClick could neither check nor uncheck the row.
        m_listEligiblePlayers.add(playerLayout);
    }

    private void initializeUiPlayerToChange(XmlPlayerData playerData, XmlGameScheduleData scheduleData, String emptyPosition) {
        // Top card: cleared, stats table hidden, then filled with either the player or the empty
        // slot.
        FrameLayout playerToChangeLo = ((FrameLayout) findViewById(R.id.source_player_item));
        playerToChangeLo.setVisibility(View.VISIBLE);

        List<String> playerItemList = new ArrayList<String>();
        int offsetInPositionGroup = 0;

        LinearLayout pNameLayout = (LinearLayout) (playerToChangeLo.findViewById(R.id.players_with_stats_names));
        LinearLayout statContainer = (LinearLayout) playerToChangeLo.findViewById(R.id.stats_item);
        LinearLayout bgContainer = (LinearLayout) playerToChangeLo.findViewById(R.id.stats_item_bg);

        TableLayout pStatLayout = ((TableLayout) (statContainer.findViewById(R.id.players_with_stats_table)));

        // clean up before use
        pNameLayout.removeAllViews();
        // Views are removed first so a repeat call does not stack a second card on the first.
        pStatLayout.removeAllViews();
        bgContainer.removeAllViews();

        if (playerData != null) {
            Logger.debug("player element " + playerData.getPlayerFullName());
            // Stats stay hidden, which is why the stat layout callbacks below do nothing.
            statContainer.setVisibility(View.GONE);

            // The override only pushes labels down; it also fills mPlayersItemUiList, which the
            // schedule update below reads.
            TeamActivity.addPlayerItem2Ui(pNameLayout, pStatLayout, bgContainer, playerData, "d_stats", mPlayersItemUiList, null, null, null, this, null, null, playerItemList, new PlayerItemOverrideInterface () {
                @Override
                public void playerItemLayout(PlayerUiItem playerItem,
                        XmlPlayerData playerData,
                        String positionStr,
                        int offsetInGroup) {
                    TextView playerItemLabel = (TextView) playerItem.getPlayerItem().findViewById(R.id.player_name);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerItemLabel.getLayoutParams();
                    // Left 0, top 20 dips, right 2 dips; the next labels use 5 and 1 dips on the
                    // right and the status label 2 dips on the left.
                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20), (int) Util.convertDipsToPixels(2), 0);
                    playerItemLabel.setLayoutParams(layoutParams);

                    playerItemLabel = (TextView) playerItem.getPlayerItem().findViewById(R.id.team_and_position);
                    layoutParams = (RelativeLayout.LayoutParams) playerItemLabel.getLayoutParams();
                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20), (int) Util.convertDipsToPixels(5), 0);
                    playerItemLabel.setLayoutParams(layoutParams);

                    playerItemLabel = (TextView) playerItem.getPlayerItem().findViewById(R.id.player_status);
                    LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) playerItemLabel.getLayoutParams();
                    llayoutParams.setMargins((int) Util.convertDipsToPixels(2), (int) Util.convertDipsToPixels(20), 0, 0);
                    playerItemLabel.setLayoutParams(llayoutParams);

                    ImageView playerItemNoteIcon = (ImageView) playerItem.getPlayerItem().findViewById(R.id.player_note);
                    LinearLayout.LayoutParams llayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llayoutParams1.setMargins(0, (int) Util.convertDipsToPixels(20), (int) Util.convertDipsToPixels(1), 0);
                    playerItemNoteIcon.setLayoutParams(llayoutParams1);
                }

                // Stat headers and cells are left as built, since the stats container is hidden.
                @Override
                public void playerStatHeadersLayout(TableRow playerStats) {
                }

                @Override
                public void playerStatsLayout(TableRow playerStats,
                        XmlPlayerData player,
                        String currentStats,
                        int offset) {
                }

                @Override
                public void playerStatElemLayout(View statElem,
                        android.widget.TableRow.LayoutParams layoutParams) {
                }

                @Override
                public void playerStatHeaderElemLayout(View statElem,
                        android.widget.TableRow.LayoutParams layoutParams) {
                }

            }, offsetInPositionGroup, p_rosterData.getTeamKey(), false);
            offsetInPositionGroup++;

            // Schedule info is only applied when schedule data was passed in.
            if (scheduleData != null) {
                TeamActivity.updateRosterSchedule(scheduleData, mPlayersItemUiList, this, null);
            }
        } else {
            statContainer.setVisibility(View.GONE);

            // Empty-slot card labelled by emptyPosition; no team key is passed, unlike the player
            // card.
            TeamActivity.addEmptyPlayerItem2Ui(pNameLayout, pStatLayout, bgContainer, emptyPosition, null, null, this, null, null, new PlayerItemOverrideInterface () {
                @Override
                public void playerItemLayout(PlayerUiItem playerItem,
                        XmlPlayerData playerData,
                        String positionStr,
                        int offsetInGroup) {
                    // Same top shifts as the player card, but only name and team-position labels
                    // exist here to adjust.
                    TextView playerItemLabel = (TextView) playerItem.getPlayerItem().findViewById(R.id.player_name);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerItemLabel.getLayoutParams();
                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20), (int) Util.convertDipsToPixels(2), 0);
                    playerItemLabel.setLayoutParams(layoutParams);

                    playerItemLabel = (TextView) playerItem.getPlayerItem().findViewById(R.id.team_and_position);
                    layoutParams = (RelativeLayout.LayoutParams) playerItemLabel.getLayoutParams();
                    layoutParams.setMargins(0, (int) Util.convertDipsToPixels(20), (int) Util.convertDipsToPixels(5), 0);
                    playerItemLabel.setLayoutParams(layoutParams);

                }

                @Override
                public void playerStatHeadersLayout(TableRow playerStats) {
                }

                @Override
                public void playerStatsLayout(TableRow playerStats,
                        XmlPlayerData player,
                        String currentStats,
                        int offset) {
                }

                @Override
                public void playerStatElemLayout(View statElem,
                        android.widget.TableRow.LayoutParams layoutParams) {
                }

                @Override
                public void playerStatHeaderElemLayout(View statElem,
                        android.widget.TableRow.LayoutParams layoutParams) {
                }

            }, offsetInPositionGroup, null, false);
            offsetInPositionGroup++;
        }
    }

    // * * * * Implementation of BaseActivity * * * * * *
    @Override
    protected void refreshFromApiData() {
    }

    // * * * * Implementation of ITicketListener * * * * * *
    @Override
    public synchronized void onTicketReturn(Ticket ticket, int errorCode, String msg) {
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: submit, a row, a row's checkbox, or the close button.
        switch (v.getId()) {
            case R.id.right_action_button:
                String targetPosition = null;
                String sourcePosition = null;
                XmlPlayerData targetPlayer = null;
                // Source is where the change starts: the empty slot, or the player's current
                // position.
                if (m_playerToChange == null) {
                    sourcePosition = p_emptyPosition;
                } else {
                    sourcePosition = m_playerToChange.getSelectedPosition();
                }
                // With no row picked submit is ignored and the screen stays open.
                if (m_checkedCircleLo != null) {
                    BaseActivity.PlayerSimpleModuleItem listItem = (BaseActivity.PlayerSimpleModuleItem) m_checkedCircleLo.getTag();
                    targetPosition = listItem.getPlayerPosition();
                    targetPlayer = listItem.getPlayerData();

                    // check if any players are involved in a swapping
                    if (targetPlayer != null) { // target player can be NULL
                        // place it at the position of change or on bench
                        if ((m_playerToChange != null) && !targetPlayer.getEligiblePositions().contains(sourcePosition)) {
                            // A target who cannot play the source position goes to the bench.
                            // Example: a 2B player picks an SS-only player, so that player becomes
                            // BN, matching the REPLACE label.
                            targetPlayer.setSelectedPosition("BN");
                        } else {
                            // In empty-slot mode the target always moves into the empty slot; in
                            // player mode it takes the source position.
                            targetPlayer.setSelectedPosition(sourcePosition);
                        }
                    }
                    if (m_playerToChange != null) {
                        // Row position becomes the player's new one, "BN" for the bench row.
                        m_playerToChange.setSelectedPosition(targetPosition);
                    }

                    // The result carries no extras; the caller sees the change only through the
                    // mutated player objects.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.player_simple_module_item_with_checkbox:
                // Row tapped: its checkbox is checked and every other one unchecked, keeping one
                // choice.
                for (RelativeLayout layout : m_listEligiblePlayers) {
                    final CheckBox chkboxElem = (CheckBox) layout.findViewById(R.id.player_item_checkbox);
                    if (layout == v) {
                        chkboxElem.setChecked(true);
                        m_checkedCircleLo = layout;
                    } else {
                        chkboxElem.setChecked(false);
                    }
                }

                updateSubmitButtonText(m_checkedCircleLo);
                break;
            // Checkbox tapped directly: same rule, but matched against the checkbox instead of the
            // row.
            case R.id.player_item_checkbox:
                for (RelativeLayout layout : m_listEligiblePlayers) {
                    final CheckBox chkboxElem = (CheckBox) layout.findViewById(R.id.player_item_checkbox);
                    if (chkboxElem == v) {
                        chkboxElem.setChecked(true);
                        m_checkedCircleLo = layout;
                    } else {
                        chkboxElem.setChecked(false);
                    }
                }

                updateSubmitButtonText(m_checkedCircleLo);
                break;
            case R.id.left_button:
                // Closes without setting a result, so nothing is changed.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the submit label from the chosen row, then shows the button; the row must carry a
     * PlayerSimpleModuleItem tag.
     */
    private void updateSubmitButtonText(RelativeLayout selPlayerItem) {
        BaseActivity.PlayerSimpleModuleItem playerElem = (BaseActivity.PlayerSimpleModuleItem) selPlayerItem.getTag();
        String position = playerElem.getPlayerPosition();
        XmlPlayerData playerData = playerElem.getPlayerData();

        // Empty row: the label comes from the row's position, BN gives BENCH, DL gives DL,
        // anything else START.
        if (playerData == null) {
            if ("BN".equals(position)) {
                m_submitButton.setText("BENCH");
            } else if ("DL".equals(position)) {
                m_submitButton.setText("DL");
            } else {
                m_submitButton.setText("START");
            }
        } else {
            if (m_playerToChange != null) {
                if (!"BN".equals(m_playerToChange.getSelectedPosition())) {
                    // Target cannot play the source position, so it will be benched on submit:
                    // REPLACE. Otherwise both just trade places: SWAP.
                    if (!playerData.getEligiblePositions().contains(m_playerToChange.getSelectedPosition())) {
                        m_submitButton.setText("REPLACE");
                    } else {
                        m_submitButton.setText("SWAP");
                    }
                } else {
                    // A benched source always reads SWAP, since the target then takes the bench
                    // spot.
                    m_submitButton.setText("SWAP");
                }
            } else if ("BN".equals(p_emptyPosition)) {
                m_submitButton.setText("BENCH");
            } else if ("DL".equals(p_emptyPosition)) {
                m_submitButton.setText("DL");
            } else {
                m_submitButton.setText("START");
            }
        }

        // Showing submit also hides the hint text.
        enableSubmitButton();
    }

    @Override
    protected String getActivityTag() {
        return "LineupInstructionActivity";
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then the static hand-off is handled.
        super.onDestroy();

        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            // Keeps s_passedIn for the recreated instance, which reads it again in onCreate.
            return;
        }
        // Release reference to our passed-in parameters.
        s_passedIn = null;
    }
}
