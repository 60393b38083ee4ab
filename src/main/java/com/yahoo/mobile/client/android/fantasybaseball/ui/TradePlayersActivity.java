/*
 * Runs a trade wizard in which the user picks players and draft picks to acquire from another
 * team, then picks what to give away, then picks players to drop when the roster would overflow,
 * and finally reviews and submits the proposal. League and team keys arrive through the static
 * s_passedIn hand-off, and both teams are fetched with a team-data ticket whose result comes back
 * through onTicketReturn and is rendered as checkbox lists. Each checkbox tap rebuilds the current
 * step's selection list from the checkboxes on screen. The title bar's right button moves the
 * static tradePlayerState forward, and back moves it backward. Submitting sends a propose-trade
 * ticket, and on success the activity finishes, returning a result when the caller's player is
 * among those acquired.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlDraftData;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All taps on rows, checkboxes and both title-bar buttons go to the single onClick below, and
 * results of both tickets go to onTicketReturn.
 */
public class TradePlayersActivity extends BaseActivity implements
        ITicketListener, View.OnClickListener {

    /**
     * Key of the other team in the trade, taken from the caller's team key. Players and picks
     * listed in the first step come from this team.
     */
    private String mTradeeTeamKey;
    /**
     * Key of the user's own team, taken from the caller's default team key. Its players feed both
     * the trade-away step and the drop step.
     */
    private String mTraderTeamKey;
    private XmlLeagueData mLeagueData;
    /**
     * Null until the team-data ticket returns; it is then looked up by key in the fresh league
     * data.
     */
    private XmlTeamData mTradeeTeamData;
    private XmlTeamData mTraderTeamData;
    /**
     * Cleared and refilled on every list render. onClick walks these lists to rebuild the current
     * selection, so they must match the rows currently on screen.
     */
    private ArrayList<CheckBox> mListPlayerCheckBoxes = new ArrayList<CheckBox>();
    private ArrayList<CheckBox> mListDraftCheckBoxes = new ArrayList<CheckBox>();
    /**
     * One selection list per step. onClick clears and refills only the list that belongs to the
     * current step.
     */
    private ArrayList<String> mTraderPlayerKeys = new ArrayList<String>();
    private ArrayList<String> mTradeePlayerKeys = new ArrayList<String>();
    /**
     * Keys the user chose to drop from their own team. Only filled in the drop step, and emptied
     * when backing out of it.
     */
    private ArrayList<String> mPlayersToDrop = new ArrayList<String>();
    /**
     * Set by reviewTrade to how many more active players the trader team would hold than the
     * league's position count allows. The drop step's submit check compares against it.
     */
    private int mDropCount = 0;
    /**
     * Draft picks chosen on each side. In the trade-away step they must be equal in number before
     * the button turns active.
     */
    private List<XmlDraftData> mTraderDraftPicks = new LinkedList<XmlDraftData>();
    private List<XmlDraftData> mTradeeDraftPicks = new LinkedList<XmlDraftData>();

    /**
     * Wizard steps in order: acquire, trade away, drop (only when the roster overflows), then
     * review.
     */
    private static final int STATE_TRADEE = 1;
    private static final int STATE_TRADER = 2;
    private static final int STATE_DROP = 3;
    private static final int STATE_REVIEW = 4;

    /**
     * Static, so the current wizard step is shared by every instance and outlives this one. It is
     * put back to STATE_TRADEE on each new launch, after a successful proposal and when backing
     * out of the first step.
     */
    private static int tradePlayerState = STATE_TRADEE;

    private EditText m_tradeNote;
    private TextView mTitleCaption;
    private TextView mTitleLeftButton;
    private TextView mSubmitButton;

    private String p_leagueKey;
    private String p_teamKey;
    private String p_playerKey;
    private String p_defaultMyTeamKey;

    /**
     * Filled by the caller before the activity starts and read in onCreate. onDestroy clears it
     * unless the activity is only being recreated for a configuration change.
     */
    public static PassedInParams s_passedIn = null;

    /**
     * Holds the league key, the other team's key, an optional player key to preselect and the
     * user's own team key.
     */
    static class PassedInParams {
        String sLeagueKey;
        String sTeamKey;
        String sPlayerKey;
        String sDefaultMyTeamKey;

        public PassedInParams(
                String leagueKey,
                String teamKey,
                String playerKey,
                String defaultMyTeamKey) {
            this.sLeagueKey = leagueKey;
            this.sTeamKey = teamKey;
            this.sPlayerKey = playerKey;
            this.sDefaultMyTeamKey = defaultMyTeamKey;
        }
    }

    /**
     * Requires s_passedIn to be non-null; copies its four values into instance fields so later
     * code does not read the shared static.
     */
    private void staticParam2Instance() {
        p_leagueKey = s_passedIn.sLeagueKey;
        p_teamKey = s_passedIn.sTeamKey;
        p_playerKey = s_passedIn.sPlayerKey;
        p_defaultMyTeamKey = s_passedIn.sDefaultMyTeamKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.trade_players_activity);

        MemoryStore memStore = MemoryStore.getInstance();
        // When checkRestart reports a restart, every step below is skipped, including the ticket
        // request.
        if (checkRestart(memStore, s_passedIn)) {
            // restarted
        } else {
            staticParam2Instance();
            // A new launch always starts at the acquire step, whatever step an earlier instance
            // left in the shared static.
            tradePlayerState = STATE_TRADEE;

            mLeagueData = memStore.getLeagueData(p_leagueKey);

            initializeCloseTitleBar(this, "TRADE");
            mTitleCaption = (TextView) findViewById(R.id.title_caption);
            mTitleLeftButton = (TextView) findViewById(R.id.left_button);

            mSubmitButton = enableRightButtonOnTitleBar(this, "NEXT");
            // The button stays disabled, showing the loading hint, until team data arrives and a
            // selection is made.
            disableSubmitButton(getResources().getString(R.string.trade_hint_loading));

            mTraderTeamKey = p_defaultMyTeamKey;
            mTradeeTeamKey = p_teamKey;

            // A player passed in by the caller starts out selected on the acquire list. Because
            // his key is already in mTradeePlayerKeys, the first render checks his box and enables
            // the button.
            if (p_playerKey != null) {
                mTradeePlayerKeys.add(p_playerKey);
            }

            // Shows the untitled progress dialog built in onCreateDialog. It is dismissed when the
            // team-data ticket returns, with either result.
            try {
                showDialog(2001);
            } catch (Throwable t) {
                Logger.error(t);
            }
            executeTicketGetTeamData(mTraderTeamKey, mTradeeTeamKey);

            Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_TRADE);
        }
    }

    /**
     * A null tag marks the button as enabled. The right-button branch of onClick advances the
     * wizard only when the tag is null.
     */
    private void enableSubmitButton() {
        mSubmitButton.setTag(null);
        mSubmitButton.setTextColor(getResources().getColor(R.color.ff_black));
    }

    /**
     * The tag stores the hint text; tapping the disabled button shows it as a toast instead of
     * advancing.
     */
    private void disableSubmitButton(String tagString) {
        mSubmitButton.setTag(tagString);
        mSubmitButton.setTextColor(getResources().getColor(R.color.f_grey_9a));
    }

    /**
     * Rebuilds the selectable list for the current step from the given team's roster. Earlier
     * selections stay checked because the step's selection lists are not cleared here.
     */
    private void renderTradeItemListOnUi(XmlTeamData pTeamData) {

        mTitleCaption.setText("TRADE");
        mSubmitButton.setText("NEXT");

        mListPlayerCheckBoxes.clear();
        mListDraftCheckBoxes.clear();

        ScrollView tradeScrollView = (ScrollView) findViewById(R.id.trade_scroll_item_list);
        // Scrolls back to the top so each step starts at its first row rather than at the previous
        // step's scroll position.
        tradeScrollView.scrollTo(0, 0);

        LinearLayout tradeItemList = (LinearLayout) findViewById(R.id.trade_item_list);
        tradeItemList.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.trade_players_select_list,
                tradeItemList, false);

        LinkedList<String> excludePlayers = new LinkedList<String>();
        String titleType = "";
        List<String> selectedPlayers = new LinkedList<String>();
        List<XmlDraftData> selectedDraftPicks = new LinkedList<XmlDraftData>();
        // Picks which stored selections to pre-check. In the review step none match, so the title
        // word stays empty and both selection lists stay empty.
        switch (tradePlayerState) {
        case STATE_TRADEE:
            titleType = "ACQUIRE";
            selectedPlayers = mTradeePlayerKeys;
            selectedDraftPicks = mTradeeDraftPicks;
            break;
        case STATE_TRADER:
            titleType = "TRADE AWAY";
            selectedPlayers = mTraderPlayerKeys;
            selectedDraftPicks = mTraderDraftPicks;
            break;
        case STATE_DROP:
            titleType = "DROP";
            selectedPlayers = mPlayersToDrop;
            // Players already chosen to trade away are left out of the drop list, so the same
            // player cannot be both traded and dropped.
            for (String playerKey : mTraderPlayerKeys)
                excludePlayers.add(playerKey);
            break;
        default:
            break;
        }

        addPlayersListLayoutOnUi(listLayout, pTeamData, titleType, selectedPlayers, excludePlayers);

        // Draft picks are never offered in the drop step, and appear in the other steps only when
        // the league allows trading them.
        if (STATE_DROP != tradePlayerState && mLeagueData.canTradeDraftPicks()) {
            addDraftListLayoutOnUi(listLayout, pTeamData, selectedDraftPicks);
        }

        tradeItemList.addView(listLayout);

    }

    /**
     * Lists players in the league's roster slot order, then bench players. Each checkbox is
     * registered in mListPlayerCheckBoxes so onClick can read it back.
     */
    private void addPlayersListLayoutOnUi(LinearLayout pParentLayout, XmlTeamData pTeamData,
            String titleType, List<String> selectedPlayers, LinkedList<String> excludePlayers) {

        TextView playersTitle = (TextView) pParentLayout.findViewById(R.id.trade_player_items_title);
        playersTitle.setText("PLAYERS TO " + titleType);
        setBolTypeface(playersTitle);

        LinearLayout playersToTradePanel = (LinearLayout) pParentLayout
                .findViewById(R.id.trade_player_item_list);
        playersToTradePanel.removeAllViews();

        // A team with no players gets the title and an empty panel.
        if (pTeamData.getPlayersCount() > 0) {

            List<String> positionSlots = mLeagueData.getRosterPositionsSetting();
            Map<String, List<XmlPlayerData>> positionPlayersMap = UiUtils
                    .getPositionPlayersMap(pTeamData.getPlayers());

            boolean isSelected = false;
            // Uses the league's roster slot list so rows follow lineup order. A slot with no
            // player from retrievePlayerForPosition adds no row.
            for (String positionSlot : positionSlots) {

                XmlPlayerData playerData = UiUtils.retrievePlayerForPosition(positionSlot,
                        positionPlayersMap);

                if (null != playerData) {

                    // An empty exclude list admits every player, so outside the drop step nothing
                    // is filtered.
                    if (excludePlayers.isEmpty()
                            || !excludePlayers.contains(playerData.getPlayerKey())) {

                        // Pre-checks the row when the player key is already in this step's
                        // selection list, and enables the button to match.
                        isSelected = (-1 != selectedPlayers.indexOf(playerData.getPlayerKey()));
                        RelativeLayout itemLayout = this.addPlayerSimpleModuleItemCheckboxOnUi(
                                this, playersToTradePanel, playerData, null, true, isSelected);
                        CheckBox checkbox = (CheckBox) itemLayout
                                .findViewById(R.id.player_item_checkbox);
                        mListPlayerCheckBoxes.add(checkbox);
                        if (isSelected) {
                            enableSubmitButton();
                        }
                    }
                }
            }

            // we put all BN players here
            for (;;) {
                // Keeps asking for the next bench player and stops when retrievePlayerForPosition
                // returns null. Unlike slot rows, bench rows get bold title and detail text.
                XmlPlayerData playerData = UiUtils.retrievePlayerForPosition(
                        "BN", positionPlayersMap);
                if (null != playerData) {

                    if (playerData != null) {

                        if (excludePlayers.isEmpty()
                                || !excludePlayers.contains(playerData.getPlayerKey())) {

                            isSelected = (-1 != selectedPlayers.indexOf(playerData.getPlayerKey()));
                            RelativeLayout itemLayout = this
                                    .addPlayerSimpleModuleItemCheckboxOnUi(this,
                                            playersToTradePanel, playerData, null, true, isSelected);

                            TextView name = (TextView) itemLayout.findViewById(R.id.item_title);
                            setBolTypeface(name);
                            TextView info = (TextView) itemLayout.findViewById(R.id.item_detail);
                            setBolTypeface(info);
                            CheckBox checkbox = (CheckBox) itemLayout
                                    .findViewById(R.id.player_item_checkbox);
                            mListPlayerCheckBoxes.add(checkbox);
                            if (isSelected) {
                                enableSubmitButton();
                            }
                        }
                    }
                } else {
                    break;
                }
            }

        }
    }

    /**
     * Adds every draft pick of the team as a checkbox row, registering each checkbox in
     * mListDraftCheckBoxes for onClick.
     */
    private void addDraftListLayoutOnUi(LinearLayout pParentLayout, XmlTeamData pTeamData,
            List<XmlDraftData> selectedDraftPicks) {

        TextView draftPicksTitle = (TextView) pParentLayout
                .findViewById(R.id.trade_draft_items_title);
        draftPicksTitle.setText("DRAFT PICKS");
        draftPicksTitle.setVisibility(View.VISIBLE);
        setBolTypeface(draftPicksTitle);

        TextView draftPicksDesc = (TextView) pParentLayout
                .findViewById(R.id.trade_draft_items_description);
        draftPicksDesc
                .setText("To trade draft picks, an equal number of draft picks must be traded.");
        draftPicksDesc.setVisibility(View.VISIBLE);
        setBokTypeface(draftPicksDesc);

        LinearLayout draftPicksToTradePanel = (LinearLayout) pParentLayout
                .findViewById(R.id.trade_draft_item_list);
        draftPicksToTradePanel.removeAllViews();

        for (XmlDraftData draftData : pTeamData.getDraftData()) {

            // Uses List.contains, which relies on XmlDraftData equality to match picks stored from
            // an earlier visit to this step.
            boolean isSelected = selectedDraftPicks.contains(draftData);

            String originTeamKey = draftData.getOriginalTeamKey();
            String originTeamName = null;
            // Names the original team only when the pick came from another team. For example, a
            // pick whose original team key equals this team's key, or is empty, shows no origin
            // name.
            if (null != originTeamKey && originTeamKey.length() > 0
                    && !originTeamKey.equals(pTeamData.getTeamKey()))
                originTeamName = draftData.getOriginalTeamName();

            RelativeLayout itemLayout = this.addDraftSimpleModuleItemCheckboxOnUi(this,
                    draftPicksToTradePanel, draftData, true, isSelected, originTeamName);

            TextView name = (TextView) itemLayout.findViewById(R.id.item_title);
            setBolTypeface(name);
            TextView info = (TextView) itemLayout.findViewById(R.id.item_detail);
            setBolTypeface(info);
            CheckBox checkbox = (CheckBox) itemLayout.findViewById(R.id.player_item_checkbox);
            mListDraftCheckBoxes.add(checkbox);
            if (isSelected) {
                enableSubmitButton();
            }

        }
    }

    /**
     * Replaces the step list with a summary of acquired items, given-away items and drops, plus a
     * note field for the other team.
     */
    private void renderTradeReviewOnUi() {

        LayoutInflater inflater = getLayoutInflater();

        ScrollView tradeScrollView = (ScrollView) findViewById(R.id.trade_scroll_item_list);
        tradeScrollView.scrollTo(0, 0);

        LinearLayout tradeItemList = (LinearLayout) findViewById(R.id.trade_item_list);
        tradeItemList.removeAllViews();

        mTitleCaption.setText("SUMMARY");
        mSubmitButton.setText("SUBMIT");

        LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.trade_players_review,
                tradeItemList, false);

        LinearLayout playerList = (LinearLayout) listLayout.findViewById(R.id.players_to_trade_for_list);
        // Acquired items are looked up in the other team's data and given-away items in the user's
        // own team, since each key only exists on its own roster.
        renderTradeReviewTeamSectionOnUi(playerList, mTradeePlayerKeys, mTradeeDraftPicks, mTradeeTeamData);

        LinearLayout tradeAwayList = (LinearLayout) listLayout
                .findViewById(R.id.players_to_trade_away_list);
        renderTradeReviewTeamSectionOnUi(tradeAwayList, mTraderPlayerKeys, mTraderDraftPicks, mTraderTeamData);

        LinearLayout dropList = (LinearLayout) listLayout.findViewById(R.id.players_to_drop_list);
        // The drop section is hidden by the layout and shown only when at least one player is to
        // be dropped. Passing null draft picks skips picks for this section.
        if (renderTradeReviewTeamSectionOnUi(dropList, mPlayersToDrop, null, mTraderTeamData)) {
            TextView title = (TextView) listLayout.findViewById(R.id.players_to_drop);
            title.setVisibility(View.VISIBLE);
            dropList.setVisibility(View.VISIBLE);
        }

        TextView tradeNoteTeamName = (TextView) listLayout.findViewById(R.id.trade_note_team_name);
        // Labels the note with the other team's name in upper case, since the note goes with the
        // proposal to that team.
        tradeNoteTeamName.setText(mLeagueData.getTeamDataByKey(mTradeeTeamKey).getTeamName()
                .toUpperCase());
        m_tradeNote = (EditText) listLayout.findViewById(R.id.trade_note_edit_view);
        m_tradeNote.setVisibility(View.VISIBLE);

        tradeItemList.addView(listLayout);

        // The review step has nothing to validate, so the button becomes SUBMIT in its enabled
        // state.
        enableSubmitButton();
    }

    /**
     * Adds one row per player key and per draft pick, and returns true only if at least one row
     * was added.
     */
    private boolean renderTradeReviewTeamSectionOnUi(LinearLayout pLayout,
            ArrayList<String> pPlayerKeys, List<XmlDraftData> pDraftPicks, XmlTeamData pTeamData) {
        boolean display = false;

        for (String key : pPlayerKeys) {
            XmlPlayerData playerData = pTeamData.getPlayerDataByKey(key);
            this.addPlayerSimpleModuleItemOnUi(pLayout, playerData, null);
            display = true;
        }

        // Null or empty draft picks add nothing.
        if (null != pDraftPicks && !pDraftPicks.isEmpty()) {
            for (XmlDraftData draftData : pDraftPicks) {
                String originTeamKey = draftData.getOriginalTeamKey();
                String originTeamName = null;
                if (null != originTeamKey && originTeamKey.length() > 0
                        && !originTeamKey.equals(pTeamData.getTeamKey()))
                    originTeamName = draftData.getOriginalTeamName();
                this.addDraftSimpleModuleItemOnUi(pLayout, draftData, originTeamName);
                display = true;
            }
        }

        return display;
    }

    /**
     * The listener ID lets onTicketReturn route the result. The manager fills in the request for
     * both teams before executeTicket runs it.
     */
    private void executeTicketGetTeamData(String pTeamKey1, String pTeamKey2) {

        Ticket ticket = new Ticket("TICKET_ID_TEAM_DATA", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_DATA));
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_DATA));

        FantasyBaseballManager.getInstance(getApplicationContext()).getTeamDataForTrade(
                ticket, p_leagueKey, pTeamKey1, pTeamKey2);

        executeTicket(ticket);

    }

    /**
     * Sends the whole proposal. The three key lists become arrays, while draft picks pass as
     * lists.
     */
    private void executeTicketProposeTrade() {

        Ticket ticket = new Ticket("TICKET_ID_PROPOSE_TRADE", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_PROPOSE_TRADE));
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_PROPOSE_TRADE));

        // The note is null when the review layout was never shown and the field never looked up.
        String tradeNote = null;
        if (m_tradeNote != null)
            tradeNote = m_tradeNote.getText().toString();

        String[] traderPlayerKeysArray = new String[mTraderPlayerKeys.size()];
        mTraderPlayerKeys.toArray(traderPlayerKeysArray);
        String[] tradeePlayerKeysArray = new String[mTradeePlayerKeys.size()];
        mTradeePlayerKeys.toArray(tradeePlayerKeysArray);
        String[] playersToDropArray = new String[mPlayersToDrop.size()];
        mPlayersToDrop.toArray(playersToDropArray);
        
        FantasyBaseballManager.getInstance(getApplicationContext()).proposeTrade(ticket, p_leagueKey, mTraderTeamKey,
                mTradeeTeamKey, traderPlayerKeysArray, tradeePlayerKeysArray, mTraderDraftPicks,
                mTradeeDraftPicks, playersToDropArray, tradeNote);

        executeTicket(ticket);

    }

    @Override
    protected void refreshFromApiData() {
    }

    /**
     * Tickets may return off the UI thread, so UI work is posted with runOnUiThread.
     * m_activityExited is checked both before posting and inside the Runnable because the activity
     * can exit in between.
     */
    @Override
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, final String msg) {

        Logger.debug("In TradePlayersActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);

        // Every returned ticket, failed or not, is counted off the live-request count before
        // anything else.
        decreaseNumLiveRequests(ticket.toString());

        // Any non-zero code is a failure. The processor data then holds the server's error
        // message, if there is one.
        if (0 != errorCode) {

            if (!m_activityExited) {

                setLastUpdateSucceeded(false);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!m_activityExited) {
                            String errorMessage = (String) ticket.getProcessorData().getData();
                            Logger.error("errorMessage: " + errorMessage);

                            // For a failed proposal the submission dialog closes and the button is
                            // re-enabled so the user can retry. A failed team-data load closes the
                            // loading dialog and leaves the button disabled.
                            switch (ticket.getListenerData().getID()) {
                            case FantasyUiConsts.TICKET_ID_PROPOSE_TRADE:

                                try {
                                    dismissDialog(ID_DIALOG_TRADE_SUBMISSION);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                // A server message is shown in a dialog after errorMsgFilter.
                                // Without one, a generic message is chosen from the error code.
                                if (errorMessage != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TradePlayersActivity.this);
                                    builder.setTitle("Submission Error")
                                            .setMessage(errorMsgFilter(errorMessage))
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    enableSubmitButton();
                                                }
                                            });
                                    builder.show();
                                } else {
                                    UiUtils.showErrorMessage(getApplicationContext(), errorCode, true);
                                    enableSubmitButton();
                                }
                                break;
                            default:

                                try {
                                    dismissDialog(2001);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                                break;
                            }

                            // Runs after either kind of failure, so an error code calling for
                            // sign-in is handled for both tickets.
                            checkRelogin(errorCode);
                        }
                    }
                });
            }

        } else {

            switch (ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_TEAM_DATA:

                // On success the processor data is the league data holding both teams.
                final XmlLeagueData leagueData = (XmlLeagueData) ticket.getProcessorData().getData();

                if (null != leagueData) {
                    // Stamped on the returning thread, before the UI post.
                    leagueData.setLastupdated(System.currentTimeMillis());
                }

                if (!m_activityExited) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!m_activityExited) {
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                if (null != leagueData) {
                                    // Replaces the league data read from MemoryStore in onCreate,
                                    // and resolves both teams from it. The first render is always
                                    // the acquire step, with the other team's roster.
                                    mLeagueData = leagueData;
                                    mTraderTeamData = mLeagueData.getTeamDataByKey(mTraderTeamKey);
                                    mTradeeTeamData = mLeagueData.getTeamDataByKey(mTradeeTeamKey);

                                    renderTradeItemListOnUi(mTradeeTeamData);
                                }
                            }
                        }
                    });
                }
                break;
            case FantasyUiConsts.TICKET_ID_PROPOSE_TRADE:
                if (!m_activityExited) {
                    // Built outside the Runnable and captured by it.
                    final StringBuilder message = new StringBuilder();
                    message.append("Trade proposal successful.");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!m_activityExited) {
                                try {
                                    dismissDialog(ID_DIALOG_TRADE_SUBMISSION);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                try {
                                    Toast.makeText(TradePlayersActivity.this, message.toString(),
                                            Toast.LENGTH_SHORT).show();
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }

                                // Resets the shared step so the next launch, or any instance
                                // reading it, starts at acquire.
                                tradePlayerState = STATE_TRADEE;

                                // RESULT_OK with the player key is set only when the caller's
                                // player was acquired. A null p_playerKey never equals a key, so
                                // no result is set.
                                for (String key : mTradeePlayerKeys) {
                                    if (key.equals(p_playerKey)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("added_player_key", p_playerKey);
                                        setResult(Activity.RESULT_OK, intent);
                                    }
                                }
                                finish();
                            }
                        }
                    });
                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the row toggles its checkbox and then falls through on purpose into the checkbox
        // case, so the selection is recomputed the same way as a direct checkbox tap.
        case R.id.player_simple_module_item_with_checkbox:
            CheckBox selectedItemCheckbox = (CheckBox) v.findViewById(R.id.player_item_checkbox);
            if (selectedItemCheckbox.isChecked())
                selectedItemCheckbox.setChecked(false);
            else
                selectedItemCheckbox.setChecked(true);

        case R.id.player_item_checkbox:
            ArrayList<String> currentPlayers = new ArrayList<String>();
            List<XmlDraftData> currentDraftPicks = new LinkedList<XmlDraftData>();
            // The default label comes first, so any unknown step is treated as acquire. In the
            // drop step the draft list stays a fresh local list, so clearing it touches nothing
            // shared.
            switch (tradePlayerState) {
            default:
            case STATE_TRADEE:
                currentPlayers = mTradeePlayerKeys;
                currentDraftPicks = mTradeeDraftPicks;
                break;
            case STATE_TRADER:
                currentPlayers = mTraderPlayerKeys;
                currentDraftPicks = mTraderDraftPicks;
                break;
            case STATE_DROP:
                currentPlayers = mPlayersToDrop;
                break;
            }
            // The step's selections are rebuilt from scratch from every checked box, so unchecking
            // simply leaves a key out.
            currentPlayers.clear();
            currentDraftPicks.clear();

            // Players in IR or DL slots are counted separately because, in the drop check, they do
            // not count toward the required number of drops.
            int playerDLCount = 0;
            for (CheckBox checkbox : mListPlayerCheckBoxes) {
                if (checkbox.isChecked()) {
                    // Each checkbox's tag is its row layout, and the row's tag carries the player
                    // or draft data. A row whose tag or player data is null is skipped.
                    RelativeLayout selectedItem = (RelativeLayout) checkbox.getTag();
                    PlayerSimpleModuleItem selectedItemTag = (PlayerSimpleModuleItem) selectedItem
                            .getTag();
                    if (null != selectedItemTag && null != selectedItemTag.getPlayerData()) {
                        currentPlayers.add(selectedItemTag.getPlayerData().getPlayerKey());
                        if (selectedItemTag.getPlayerData().getSelectedPosition().equals("IR") ||
                                selectedItemTag.getPlayerData().getSelectedPosition().equals("DL"))
                            playerDLCount++;
                    }
                }
            }
            for (CheckBox checkbox : mListDraftCheckBoxes) {
                if (checkbox.isChecked()) {
                    RelativeLayout selectedItem = (RelativeLayout) checkbox.getTag();
                    XmlDraftData selectedDraftTag = (XmlDraftData) selectedItem.getTag();
                    if (null != selectedDraftTag) {
                        currentDraftPicks.add(selectedDraftTag);
                    }
                }
            }

            // The first failing rule decides the hint shown: nothing selected, then unequal draft
            // picks in the trade-away step, then too few drops. If none fails, the button is
            // enabled.
            if (currentDraftPicks.isEmpty() && currentPlayers.isEmpty())
                disableSubmitButton(getResources().getString(R.string.trade_hint_select_player));
            else if (STATE_TRADER == tradePlayerState && mTraderDraftPicks.size() != mTradeeDraftPicks.size()) {
                // Draft picks must match in number on both sides. For example, if 2 picks were
                // chosen to acquire and 1 to give, the hint asks for 2 picks, in its plural form.
                int draftPickCount = mTradeeDraftPicks.size();

                disableSubmitButton(1 == draftPickCount ? getResources().getString(
                        R.string.trade_hint_select_draft)
                        : getResources().getString(R.string.trade_hint_select_drafts,
                                draftPickCount));
            } else if (STATE_DROP == tradePlayerState && mPlayersToDrop.size() - playerDLCount < mDropCount) {
                // Only non-IR/DL drops count. For example, with mDropCount 2 and 2 players
                // checked, one of them on DL, 2 - (2 - 1) = 1 remains, and the singular hint is
                // shown.
                int remainingPlayersToDrop = mDropCount - (mPlayersToDrop.size() - playerDLCount);
                disableSubmitButton(1 == remainingPlayersToDrop ? getResources().getString(
                        R.string.trade_hint_drop_player)
                        : getResources().getString(R.string.trade_hint_drop_players,
                                remainingPlayersToDrop));
            } else
                // At least one item (player or draft pick) has been selected
                enableSubmitButton();
            break;
        case R.id.left_button:
            onBackPressed();
            break;
        case R.id.right_button:
            // A non-null tag means the button is disabled: show its hint and stay on this step.
            if (null != v.getTag()) {
                try {
                    Toast.makeText(this, (String) v.getTag(), Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    Logger.error(t);
                }
            } else {
                // Disabled while the next step is built. The step's render or its checkbox state
                // re-enables it, and the left button switches to a back icon.
                disableSubmitButton(getResources().getString(R.string.trade_hint_loading));
                mTitleLeftButton.setBackgroundResource(R.drawable.btn_back_selector);
                // From trade-away, reviewTrade decides between the drop step and review. From
                // drop, review follows directly. From review, the user must confirm before
                // sending.
                switch (tradePlayerState) {
                case STATE_TRADER:
                    reviewTrade();
                    break;
                case STATE_DROP:
                    tradePlayerState = STATE_REVIEW;
                    renderTradeReviewOnUi();
                    break;
                case STATE_REVIEW:
                    transactionConfirmDialog();
                    break;
                case STATE_TRADEE:
                default:
                    tradePlayerState = STATE_TRADER;
                    renderTradeItemListOnUi(mTraderTeamData);
                    // Entering trade-away always starts disabled with the select hint, even if a
                    // player row was pre-checked during rendering.
                    disableSubmitButton(getResources().getString(R.string.trade_hint_select_player));
                    break;
                }
            }
            break;
        default:
            break;

        }
    }

    /**
     * Steps the wizard back one step, clearing the selections of the step being left. From the
     * acquire step, it resets state and leaves the activity.
     */
    @Override
    public void onBackPressed() {
        // The loading dialog covers the re-render and is dismissed at the end of this method.
        try {
            showDialog(2001);
        } catch (Throwable t) {
            Logger.error(t);
        }
        switch (tradePlayerState) {
        case STATE_TRADER:
            // Back on the first step, the left button shows the close icon again, matching the
            // change to the back icon made when moving forward.
            mTitleLeftButton.setBackgroundResource(R.drawable.btn_close_selector);
            tradePlayerState = STATE_TRADEE;
            mTraderPlayerKeys.clear();
            mTraderDraftPicks.clear();
            renderTradeItemListOnUi(mTradeeTeamData);
            enableSubmitButton();
            break;
        case STATE_DROP:
            tradePlayerState = STATE_TRADER;
            mPlayersToDrop.clear();
            renderTradeItemListOnUi(mTraderTeamData);
            enableSubmitButton();
            break;
        case STATE_REVIEW:
            // Returns to the drop step only if drops were chosen, since review is reached directly
            // from trade-away when no drops are needed. mDropCount keeps its earlier value.
            if (mPlayersToDrop.size() > 0) {
                tradePlayerState = STATE_DROP;
                renderTradeItemListOnUi(mTraderTeamData);
            }
            else {
                tradePlayerState = STATE_TRADER;
                renderTradeItemListOnUi(mTraderTeamData);
            }
            enableSubmitButton();
            break;
        default:
            // Clears acquire selections and resets the shared step before leaving, so a new launch
            // starts empty.
            tradePlayerState = STATE_TRADEE;
            mTradeePlayerKeys.clear();
            mTradeeDraftPicks.clear();
            super.onBackPressed();
            break;
        }
        try {
            dismissDialog(2001);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Projects the user's roster size after the trade and sets mDropCount to the overflow. A
     * positive value sends the user to the drop step, and zero or less goes to review.
     */
    private void reviewTrade() {
        int count = 0;
        int dlcount = 0;
        // Counts active (non-IR/DL) players, and separately counts IR/DL players being traded
        // away. IR/DL players who stay are not counted at all.
        for (XmlPlayerData pdata : mTraderTeamData.getPlayers()) {
            if ("IR".equals(pdata.get("selted_pos")) || "DL".equals(pdata.get("selted_pos"))) {
                if (mTraderPlayerKeys.contains(pdata.getPlayerKey()))
                    dlcount++;
            } else
                count++;
        }
        // Adds players gained and removes players given. Adding dlcount back cancels the removal
        // of traded-away IR/DL players, who were never in the active count.
        count += mTradeePlayerKeys.size();
        count -= mTraderPlayerKeys.size();
        count += dlcount;
        
        // For example, with 23 active players plus 2 on DL, trading away 1 active and 1 DL player
        // and acquiring 3: count = 23 + 3 - 2 + 1 = 25. A position count of 23 gives mDropCount =
        // 2.
        mDropCount = count - mLeagueData.getPositionCount();

        if (mDropCount > 0) {
            tradePlayerState = STATE_DROP;
            disableSubmitButton(1 == mDropCount ? getResources().getString(
                    R.string.trade_hint_drop_player)
                    : getResources()
                            .getString(R.string.trade_hint_drop_players, mDropCount));
            renderTradeItemListOnUi(mTraderTeamData);
        } else {
            tradePlayerState = STATE_REVIEW;
            renderTradeReviewOnUi();
        }
    }

    /**
     * Builds the two progress dialogs this screen shows by ID. Other IDs go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog 2001 is a blank, non-cancelable spinner used while loading team data and while
        // re-rendering steps.
        if (id == 2001) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setTitle("");
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

        } else if (id == ID_DIALOG_TRADE_SUBMISSION) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setTitle("Trade Submission");
            progressDialog.setMessage("Submitting Trade Request...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Asks for confirmation before sending. Send shows the submission dialog and fires the propose
     * ticket, and Cancel re-enables SUBMIT so the user can stay on review.
     */
    private void transactionConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Trade Proposal").setMessage("Are you sure you want to submit this trade proposal?")
                .setCancelable(false)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        try {
                            showDialog(ID_DIALOG_TRADE_SUBMISSION);
                        } catch (Throwable t) {
                            Logger.error(t);
                        }
                        executeTicketProposeTrade();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        try {
                            // Dismissal is wrapped in try because dismissDialog throws if that
                            // dialog was never shown.
                            dismissDialog(2001);
                        } catch (Throwable t) {
                            Logger.error(t);
                        }
                        enableSubmitButton();
                    }
                });
        builder.show();
    }

    @Override
    protected String getActivityTag() {
        return "TradePlayersActivity";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // Clearing the hand-off and dropping references to league data, selections and checkboxes
        // ends their life with this screen. Any later call reaching these fields finds them null.
        s_passedIn = null;
        mLeagueData = null;
        mTradeeTeamData = null;
        mTraderTeamData = null;
        mListPlayerCheckBoxes = null;
        mListDraftCheckBoxes = null;
        mTraderPlayerKeys = null;
        mTradeePlayerKeys = null;
        mPlayersToDrop = null;
        mTraderDraftPicks = null;
        mTradeeDraftPicks = null;
    }

}
