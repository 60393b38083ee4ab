/*
 * Shows one fantasy player's detail screen: header facts, picture, today's game schedule, a stats
 * or notes panel, ownership, a watchlist toggle, and an action button that starts a drop, add,
 * waiver claim or trade. Callers hand inputs over through the static s_passedIn; onCreate copies
 * them into p_ fields, draws any cached player data at once, then refreshFromApiData issues
 * tickets whose results arrive in onTicketReturn and reach the views through runOnUiThread,
 * guarded by m_activityExited. m_currentPlayerKey names the player on screen; prev/next navigation
 * changes it, and every async result is checked against it so late replies for another player are
 * dropped. m_affectedPlayerSet remembers players already changed here so their action button stays
 * hidden.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.Toast;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.ImageManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules.Stat;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerNoteData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlSportsEventData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.externalApp.Sportacular;
import com.yahoo.mobile.client.android.fantasybaseball.externalApp.Sportacular.SportacularState;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDetailsActivity extends BaseActivity implements ITicketListener, View.OnClickListener {

    /**
     * Result extras set only on the left_button exit path, and only after a watchlist ticket
     * succeeded; the edit-type extra carries one of the two value constants below, taken from
     * mWatchlistEditType.
     */
    public static final String EXTRA_WATCHLIST_EDITED_KEY = "wl_edited_key";
    public static final String EXTRA_WATCHLIST_EDIT_TYPE_KEY = "wl_edittype_key";
    public static final String WATCHLIST_EDIT_TYPE_VALUE_ADD = "add";
    public static final String WATCHLIST_EDIT_TYPE_VALUE_REMOVE = "remove";

    /**
     * Holder for the values a caller fills in before starting this activity; the constructor
     * stores each argument as given, with no checks or defaults.
     */
    static class PassedInParams {
        String sLeagueKey;
        String sTeamKey;
        String sPlayerKey;
        String sCurrentDate;
        String sChosenDate;
        boolean sIsTeamPlayerDetails;
        List<String> sPlayerKeyList;
        int sSourceActivity;
        String sDefaultMyTeamKey;

        public PassedInParams(String leagueKey, String teamKey, String playerKey,
                String currentDate, String chosenDate,
                boolean isTeamPlayerDetails, List<String> playerKeyList,
                int sourceActivity, String defaultMyTeamKey) {
            sLeagueKey = leagueKey;
            sTeamKey = teamKey;
            sPlayerKey = playerKey;
            sCurrentDate = currentDate;
            sChosenDate = chosenDate;
            sIsTeamPlayerDetails = isTeamPlayerDetails;
            sPlayerKeyList = playerKeyList;
            sSourceActivity = sourceActivity;
            sDefaultMyTeamKey = defaultMyTeamKey;
        }
    }

    /**
     * Static hand-off read once by staticParam2Instance during onCreate. onDestroy sets it back to
     * null unless a configuration change is in progress, so the recreated instance can read the
     * same values again.
     */
    public static PassedInParams s_passedIn;

    /**
     * Source codes decide more than the ad space: 1, 2 and 4 pick the league page space for ads
     * and tracking, 3 lets unowned players get add or waiver buttons and makes getCurrentTeamData
     * use the default team key, and 1 makes a schedule reply recompute the action button.
     */
    public static final int SOURCE_ACTIVITY_MY_TEAM = 1;
    public static final int SOURCE_ACTIVITY_OTHER_TEAM = 2;
    public static final int SOURCE_ACTIVITY_PLAYERS = 3;
    public static final int SOURCE_ACTIVITY_MATCHUP_DETAILS = 4;
    /**
     * onActivityResult does not tell these two request codes apart; any RESULT_OK reply gets the
     * same roster and ownership handling.
     */
    private static final int REQUEST_CODE_REPLACE_PLAYER_ACTIVITY = 1001;
    private static final int REQUEST_CODE_TRADE_PLAYER_ACTIVITY = 1003;

    /**
     * Copies of the hand-off so later code never reads the static. p_teamKey can still change:
     * updateUiPlayerData adopts the owner team key when it is null, which then feeds cache lookups
     * and the drop ticket.
     */
    private String p_leagueKey;
    private String p_teamKey;
    private String p_playerKey;
    private String p_currentDate;
    private String p_chosenDate;
    private boolean p_isTeamPlayerDetails;
    private List<String> p_playerKeyList;
    private int p_sourceActivity;
    private String p_defaultMyTeamKey;

    /**
     * Starts as the passed-in date and is replaced by today's date string on each refresh; it keys
     * every cache lookup for player data, schedules and rosters, and is returned by getChosenDate.
     */
    private String m_currentDate;
    private String m_chosenDate;

    /**
     * Game id chosen by updateUiGameScheduleInfo; game-info replies carrying any other id are
     * ignored, and the options menu uses it to ask again.
     */
    private String m_currentGameId = null;

    /**
     * Key of the player being shown; onTicketReturn compares replies against it, and prev/next
     * move it through p_playerKeyList.
     */
    private String m_currentPlayerKey;

    /**
     * Its tag holds the ACTION_BUTTON_MODE set by selectActionButton, which onClick reads to
     * choose drop, add, trade or waiver claim.
     */
    private ImageView m_actionButton;

    private LinearLayout mStatsAndNotesLo;
    private TextView mStatsButton;
    private TextView mNotesButton;

    /**
     * Players dropped, added or traded for while this screen was open; setupActionButtonPanel
     * hides the action button for any key in this set so the same change is not offered twice.
     */
    private Set<String> m_affectedPlayerSet = new HashSet<String>();
    /**
     * Which panel is active; updateUiPlayerData redraws that panel when new data comes in, and the
     * two initializers set it.
     */
    private boolean isShowingStats = true;

    private ImageView mWatchlistButton;
    /**
     * Stays null until a watchlist ticket succeeds, then holds the kind of the latest edit for the
     * result returned on the left_button exit.
     */
    private String mWatchlistEditType = null;

    /**
     * Last player data drawn by updateUiPlayerData; the stats and notes buttons redraw from it and
     * tradeForPlayer reads its owner team. It is cleared when a data request fails while it
     * belongs to another player than m_currentPlayerKey.
     */
    private XmlPlayerData m_currentPlayerData;
    /**
     * Edit key from league data; passed to the roster status rules and to the replace screen, and
     * copied into TeamActivity.s_affectedDate after a roster change.
     */
    private String m_currentEditKey;
    private XmlLeagueData m_leagueData;
    /**
     * Read only in onCreate; when non-empty and the current time is not before it,
     * setupActionButtonPanel never offers a trade.
     */
    private String m_tradeEndDate;

    @Override
    protected String getActivityTag() {
        return "PlayerDetailsActivity";
    }

    /**
     * Filled by updateUiPlayerData with the key and full name of each player drawn.
     */
    private Map<String, String> m_playerKeyToNameMap = new HashMap<String, String>();

    /**
     * Must run after checkRestart has passed, because it dereferences s_passedIn. The player key
     * list is a reference assignment, so the list object is shared with the hand-off holder.
     */
    private void staticParam2Instance() {
        p_leagueKey = PlayerDetailsActivity.s_passedIn.sLeagueKey;
        p_teamKey = PlayerDetailsActivity.s_passedIn.sTeamKey;
        p_playerKey = PlayerDetailsActivity.s_passedIn.sPlayerKey;
        p_currentDate = PlayerDetailsActivity.s_passedIn.sCurrentDate;
        p_chosenDate = PlayerDetailsActivity.s_passedIn.sChosenDate;
        p_isTeamPlayerDetails = PlayerDetailsActivity.s_passedIn.sIsTeamPlayerDetails;
        p_playerKeyList = PlayerDetailsActivity.s_passedIn.sPlayerKeyList;
        p_sourceActivity = PlayerDetailsActivity.s_passedIn.sSourceActivity;
        p_defaultMyTeamKey = PlayerDetailsActivity.s_passedIn.sDefaultMyTeamKey;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_details_activity);

        MemoryStore store = MemoryStore.getInstance();
        // When checkRestart reports true, onCreate returns at once, before staticParam2Instance
        // touches s_passedIn and before any view listener is attached.
        if (checkRestart(store, s_passedIn)) {
            // Restart the Application
            return;
        }

        checkOutOfMemory();

        staticParam2Instance();

        m_currentPlayerKey = p_playerKey;
        m_currentDate = p_currentDate;
        m_chosenDate = p_chosenDate;

        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

        m_actionButton = (ImageView) findViewById(R.id.action_button);
        m_actionButton.setOnClickListener(this);

        mStatsButton = (TextView) findViewById(R.id.stats_button);
        mNotesButton = (TextView) findViewById(R.id.notes_button);
        mStatsAndNotesLo = (LinearLayout) findViewById(R.id.stats_notes_scrllvw);

        mWatchlistButton = (ImageView) findViewById(R.id.watchlist_button);
        mWatchlistButton.setOnClickListener(this);

        LinearLayout sportacularLayout = (LinearLayout) findViewById(R.id.sportacular_layout);
        sportacularLayout.setOnClickListener(this);

        // League data may be missing from the cache; the edit key then stays null until a player
        // data ticket returns, and the trade end date stays null for the life of this screen.
        m_leagueData = store.getLeagueData(p_leagueKey);
        if (m_leagueData != null) {
            m_currentEditKey = m_leagueData.getEditKey();
            m_tradeEndDate = m_leagueData.getTradeEndDate();
        }

        // Draws cached data before any network call. updateUiPlayerData runs in cache-only mode
        // here, so no schedule ticket is issued; when it reports the schedule was not cached, the
        // last update time is set to zero instead of the cache's timestamp.
        XmlPlayerData playerData = getCurrentPlayerData();

        initializeBackTitleBar(PlayerDetailsActivity.this, "PLAYER");
        setStaticFonts();

        if (playerData != null) {
            setLastUpdatedFromApi(playerData.getLastupdated());
            boolean needRefresh = updateUiPlayerData(playerData, true);
            dataTracking();

            if (needRefresh) {
                setLastUpdatedFromApi(0);
            }

            // Only reached with cached data; without it the action button keeps its layout default
            // until a data reply calls setupActionButtonPanel.
            setupActionButtonPanel(playerData);
        }

        initListeners();

        startRefreshTask();

        // Same split as dataTracking: team-related sources use the league player detail ad space,
        // all other sources the search one.
        switch (p_sourceActivity) {
            case PlayerDetailsActivity.SOURCE_ACTIVITY_MY_TEAM:
            case PlayerDetailsActivity.SOURCE_ACTIVITY_OTHER_TEAM:
            case PlayerDetailsActivity.SOURCE_ACTIVITY_MATCHUP_DETAILS:
                startAd(YahooFantasyBaseballApp.SPACE_ID_LEAGUE_PLAYER_DETAIL);
                break;
            default:
                startAd(YahooFantasyBaseballApp.SPACE_ID_SEARCH_PLAYER_DETAIL);
                break;
        }

    }

    /**
     * Looks up the player details cache by league, team, current player and current date; returns
     * null when the store is missing or the entry is absent. Because p_teamKey and m_currentDate
     * can change, later calls may hit different entries.
     */
    private XmlPlayerData getCurrentPlayerData() {
        MemoryStore store = MemoryStore.getInstance();
        if (store == null) {
            return null;
        }

        XmlPlayerData playerData =
                store.getPlayerStatsFromPlayerDetailsCache(
                            p_leagueKey, p_teamKey, m_currentPlayerKey, m_currentDate);
        return playerData;
    }

    /**
     * Only views whose font never changes are set here; views built later set their own typeface.
     */
    private void setStaticFonts() {
        setBolTypeface((TextView) findViewById(R.id.position_slot));
        setBolTypeface((TextView) findViewById(R.id.player_name));
        setBolTypeface((TextView) findViewById(R.id.player_status));
        setBolTypeface((TextView) findViewById(R.id.player_info));
        setBolTypeface((TextView) findViewById(R.id.schedule));

        setBokTypeface((TextView) findViewById(R.id.owned_by_text));
        setBokTypeface((TextView) findViewById(R.id.owner));
        setBokTypeface((TextView) findViewById(R.id.sportacular_text_label));

        setVitBoldTypeface(mStatsButton);
        setVitBoldTypeface(mNotesButton);
    }

    /**
     * Stored as the action button's tag. onClick has explicit cases for DROP, ADD and TRADE and
     * sends everything else, including WAIVER, to claimWaivers.
     */
    private enum ACTION_BUTTON_MODE {
        ADD, DROP, TRADE, WAIVER
    }

    /**
     * Maps a roster status code to the button state. The can't-cut label is hidden first so an
     * earlier message does not linger. Trace: 1 hides the button; 6 shows add; 3 or 4 show drop; 2
     * or 5 hide the button and show a label, 5 reading "Not editable for today"; 8 shows trade; 7
     * shows the add image tagged WAIVER. Any other code leaves the button visible and enabled with
     * its previous image and tag.
     */
    private void selectActionButton(int playerRosterStatus) {
        TextView cantCutTv = (TextView) findViewById(R.id.cant_cut_text);
        cantCutTv.setVisibility(View.GONE);

        if (1 == playerRosterStatus) {
            m_actionButton.setVisibility(View.GONE);
        } else {
            m_actionButton.setVisibility(View.VISIBLE);
            m_actionButton.setEnabled(true);

            switch (playerRosterStatus) {
                case 6:
                    m_actionButton.setBackgroundResource(R.drawable.btn_add_selector);
                    m_actionButton.setTag(ACTION_BUTTON_MODE.ADD);
                    break;
                case 3:
                case 4:
                    m_actionButton.setBackgroundResource(R.drawable.btn_drop_selector);
                    m_actionButton.setTag(ACTION_BUTTON_MODE.DROP);
                    break;
                case 2:
                case 5:
                    m_actionButton.setVisibility(View.GONE);

                    if (5 == playerRosterStatus) {
                        cantCutTv.setText(" (Not editable for today)");
                    } else {
                        cantCutTv.setText(" (On \"can't-cut\" list)");
                    }
                    cantCutTv.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    m_actionButton.setBackgroundResource(R.drawable.btn_trade_selector);
                    m_actionButton.setTag(ACTION_BUTTON_MODE.TRADE);
                    break;
                case 7:
                    m_actionButton.setBackgroundResource(R.drawable.btn_add_selector);
                    m_actionButton.setTag(ACTION_BUTTON_MODE.WAIVER);
                    break;
            }
        }
    }

    /**
     * Navigation buttons are built only when a non-empty player key list was handed over; their
     * ids are set so onClick and setPlayerNavigationButtonsEnableOrNot can find them with
     * findViewById. The stats and notes listeners are attached in every case.
     */
    private void initListeners() {
        if ((p_playerKeyList != null) && (p_playerKeyList.isEmpty() == false)) {
            LinearLayout titleRightNavigation = (LinearLayout) findViewById(R.id.right_navigation);
            LinearLayout.LayoutParams bgViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView prevPlayerButton = new ImageView(this);
            prevPlayerButton.setBackgroundResource(R.drawable.btn_up_selector);
            prevPlayerButton.setId(R.id.btn_prev);
            prevPlayerButton.setLayoutParams(bgViewLayoutParams);
            titleRightNavigation.addView(prevPlayerButton, bgViewLayoutParams);

            ImageView nextPlayerButton = new ImageView(this);
            nextPlayerButton.setBackgroundResource(R.drawable.btn_down_selector);
            nextPlayerButton.setId(R.id.btn_next);
            nextPlayerButton.setLayoutParams(bgViewLayoutParams);
            titleRightNavigation.addView(nextPlayerButton, bgViewLayoutParams);

            prevPlayerButton.setOnClickListener(this);
            nextPlayerButton.setOnClickListener(this);

            titleRightNavigation.setVisibility(View.VISIBLE);

            setPlayerNavigationButtonsEnableOrNot(m_currentPlayerKey, p_playerKeyList);
        }

        mStatsButton.setOnClickListener(this);
        mNotesButton.setOnClickListener(this);
    }

    /**
     * Picks the action button in three branches. Owned by the default team: hidden when already
     * changed here, otherwise the code from FantasyRosterRules with today's cached schedule. Owned
     * by another team: hidden after the trade end date or when already changed, otherwise trade.
     * Unowned: add or waiver only when opened from the players source. A team-owned player
     * requires p_defaultMyTeamKey to be non-null, since equals is called on it.
     */
    void setupActionButtonPanel(final XmlPlayerData playerData) {
        if (playerData == null) {
            selectActionButton(1);
        } else {
            if (("team".equals(playerData.getOwnershipType()))
                    && p_defaultMyTeamKey.equals(playerData.getOwnershipTeamKey())) {
                if (m_affectedPlayerSet.contains(m_currentPlayerKey)) {
                    selectActionButton(1);
                } else {
                    if (!playerData.isDroppable()) {
                        selectActionButton(1);
                    }

                    // The schedule may be null when not cached; it is passed on as is, and the
                    // schedule reply later calls this method again for the my-team source.
                    XmlGameScheduleData scheduleData = null;
                    MemoryStore store = MemoryStore.getInstance();
                    if (store != null) {
                        scheduleData = store.getGameScheduleFromCache(m_currentDate);
                    }

                    int playerRosterStatus = FantasyRosterRules.getPlayerRosterStatus(
                            playerData, m_currentDate, m_currentEditKey, scheduleData);
                    selectActionButton(playerRosterStatus);
                }
            } else if (("team".equals(playerData.getOwnershipType()))
                    && !p_defaultMyTeamKey.equals(playerData.getOwnershipTeamKey())) {
                // Example: with a trade end date of yesterday, Calendar.getInstance() is not
                // before it, so the button is hidden; an empty or null date never blocks trading.
                if ((m_tradeEndDate != null) && (m_tradeEndDate.length() != 0) && !(Calendar.getInstance()
		                .before(UiUtils.getDateFromString(m_tradeEndDate)))) {
                    selectActionButton(1);
                } else {
                    if (m_affectedPlayerSet.contains(m_currentPlayerKey)) {
                        selectActionButton(1);
                    } else {
                        selectActionButton(8);
                    }
                }
            } else {
                // Only the players source may add or claim: a null, empty or team ownership hides
                // the button, "waivers" gives code 7 (claim), and any other type, such as
                // "freeagents", gives code 6 (add).
                if (SOURCE_ACTIVITY_PLAYERS == p_sourceActivity) {
                    String ownershipType = playerData.getOwnershipType();

                    if (m_affectedPlayerSet.contains(m_currentPlayerKey)
                            || ((ownershipType == null)
                                    || "team".equals(ownershipType)
                                    || "".equals(ownershipType))) {
                        selectActionButton(1);
                    } else if ("waivers".equals(ownershipType)) {
                        selectActionButton(7);
                    } else{
                        selectActionButton(6);
                    }
                } else {
                    selectActionButton(1);
                }
            }
        }
    }

    /**
     * Disables prev on the first key and next on the last. Example: list [a, b, c] with current a
     * gives prev disabled and next enabled; a one-key list disables both. The list must be
     * non-empty, and a key not in the list leaves both enabled.
     */
    private void setPlayerNavigationButtonsEnableOrNot(String currentPlayerKey, List<String> playerKeyList) {
        ImageView prevButton = (ImageView) findViewById(R.id.btn_prev);
        ImageView nextButton = (ImageView) findViewById(R.id.btn_next);

        if (currentPlayerKey.equals(playerKeyList.get(0))) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }

        if (currentPlayerKey.equals(playerKeyList.get(playerKeyList.size() - 1))){
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Carries no ticket params; the reply's processor data is expected to be a two-element league
     * and player array, read in the non-team case of onTicketReturn.
     */
    private void executeNonTeamPlayerDetailsTicket(String playerKey) {
        Ticket pTicket = new Ticket("TICKET_ID_NONTEAM_PLAYER_DATA",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA));
        pTicket.setListenerData(
                new TicketListenerData(
                        (ITicketListener)(this), FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA));

        String leagueKey = p_leagueKey;

        FantasyBaseballManager.getInstance(getApplicationContext()).getNonTeamPlayerData(pTicket, leagueKey, playerKey, m_currentDate);
        executeTicket(pTicket);
    }

    /**
     * Params are [playerKey, date]; onTicketReturn reads index 0 to pick the right player when the
     * reply's team holds several.
     */
    private void executeTeamPlayerDetailsTicket(String playerKey) {
        Ticket pTicket = new Ticket("TICKET_ID_TEAM_PLAYER_DATA",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_PLAYER_DATA),
                null, new Object[] { playerKey, m_currentDate });
        pTicket.setListenerData(
                new TicketListenerData(
                        (ITicketListener)(this), FantasyUiConsts.TICKET_ID_TEAM_PLAYER_DATA));

        FantasyBaseballManager.getInstance(getApplicationContext()).getTeamPlayerData(
                pTicket, p_leagueKey, p_teamKey, playerKey, m_currentDate, m_chosenDate);
        executeTicket(pTicket);
    }

    /**
     * Updates the UI with the given player data.
     * Returns true when the game schedule was not cached, so that a refresh is needed.
     */
    private synchronized boolean updateUiPlayerData(XmlPlayerData playerData, boolean useCacheDataOnly) {
        m_currentPlayerData = playerData;

        boolean needRefresh = false;

        m_playerKeyToNameMap.put(playerData.getPlayerKey(), playerData.getPlayerFullName());

        // The position slot is set only when the stats season equals this year's game title; for
        // other seasons the view keeps whatever it showed before.
        if (FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameTitle
                .equals(playerData.getStatsSeason())) {
            TextView positionTv = (TextView) findViewById(R.id.position_slot);
            String position = playerData.getSelectedPosition();
            if ((position == null) || position.length() == 0) {
                positionTv.setVisibility(View.GONE);
            } else {
                positionTv.setText(position);
                positionTv.setVisibility(View.VISIBLE);
            }
        }

        TextView playerNameTv = (TextView) findViewById(R.id.player_name);
        String playerName = playerData.getPlayerFullName();
        if (playerName == null) {
            playerName = "";
        }
        playerNameTv.setText(playerName);

        TextView playerStatusTv = (TextView) findViewById(R.id.player_status);
        String playerStatus = playerData.getPlayerStatus();
        if (playerStatus == null) {
            playerStatus = "";
        }
        playerStatusTv.setText(playerStatus);

        TextView playerInfoTv = (TextView) findViewById(R.id.player_info);
        String playerInfo = playerData.getPlayerInfoString();
        if (playerInfo == null) {
            playerInfo = "";
        }
        playerInfoTv.setText(playerInfo);

        final ImageView playerPictureIv = (ImageView) findViewById(R.id.player_picture);
        // The picture view's tag holds the key of the player whose image it shows, so a redraw for
        // the same player skips reloading. Otherwise the lookup order is setImageView from the
        // url, then the image database, then a network ticket.
        if (playerData.getPlayerKey().equals(playerPictureIv.getTag())) {
            // Don't have to do anything here because everything should be set appropriately.
        } else {
            if (setImageView(playerPictureIv, playerData.getPictureUrl())) {
                // Don't have to do anything here because everything should be set appropriately.
            } else {
                byte[] image = ImageDbStore.getImageFromDb(getApplicationContext(), playerData.getPictureUrl());
                if (image != null) {
                    setImageView(playerPictureIv, playerData.getPictureUrl(), image);
                    playerPictureIv.setTag(playerData.getPlayerKey());
                } else {
                    // Execute ticket to obtain and store data
                    String pictureUrl = playerData.getPictureUrl();
                    if (pictureUrl != null) {
                        // A weak reference lets the pending request run without keeping the view
                        // alive; the tag is set only when the reply is applied.
                        executeTicketGetPlayerImage(pictureUrl, playerData.getPlayerKey(),
                                new WeakReference<ImageView>(playerPictureIv));
                    }
                }
            }
        }

        TextView isStartingTv = (TextView) findViewById(R.id.is_starting);
        isStartingTv.setText(playerData.getIsStartingIndicator());
        // Starting players get 15sp indicator text, others 11sp.
        if (playerData.isStarting()) {
            isStartingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            isStartingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        TextView gameScheduleTv = (TextView) findViewById(R.id.schedule);
        String playerEditorialTeamKey = playerData.getEditorialTeamKey();
        // Nothing schedule-related happens without an editorial team key, so the schedule view
        // keeps its old text.
        if (playerEditorialTeamKey != null) {

            XmlGameScheduleData gameScheduleData = null;
            MemoryStore store = MemoryStore.getInstance();
            if (store != null) {
                gameScheduleData = store.getGameScheduleFromCache(m_currentDate);
            }

            // A schedule missing from the cache sets needRefresh, which onCreate uses to zero the
            // last update time.
            if (gameScheduleData != null) {
                updateUiGameScheduleInfo(gameScheduleTv, playerEditorialTeamKey,
                        gameScheduleData, R.color.f_white, false);
            } else {
                needRefresh = true;
            }
            // The tag keeps the team key so the schedule reply, which only has the view, knows
            // which team's games to draw.
            gameScheduleTv.setTag(playerEditorialTeamKey);

            if (!useCacheDataOnly) {
                executeTicketGetGameScheduleData(m_currentDate, playerData, new WeakReference<TextView>(gameScheduleTv));
            }
        }

        // Redraws whichever panel is active so a refresh does not switch the user's tab.
        if (isShowingStats) {
            initializeUiStats(m_leagueData, playerData);
        } else {
            initializeUiPlayerNotes(playerData);
        }

        TextView ownershipTv = (TextView) findViewById(R.id.owner);
        String ownershipType = playerData.getOwnershipType();
        findViewById(R.id.owned_by_text).setVisibility(View.VISIBLE);
        if ("team".equals(ownershipType)) {
            String ownershipTeamKey = playerData.getOwnershipTeamKey();
            // Adopting the owner team key here changes later player cache lookups and the team key
            // used by the drop ticket.
            if (p_teamKey == null) {
                p_teamKey = ownershipTeamKey;
            }

            String ownerTeam = playerData.getOwnershipTeamName();
            if (ownerTeam == null) {
                ownerTeam = "";
            }
            ownershipTv.setText(ownerTeam);

            // Orange marks the user's own team, dark green any other team.
            if (p_defaultMyTeamKey.equals(ownershipTeamKey)) {
                ownershipTv.setTextColor(getResources().getColor(R.color.f_orange));
            } else {
                ownershipTv.setTextColor(getResources().getColor(R.color.f_dark_green));
            }
        } else if ("freeagents".equals(ownershipType)) {
            ownershipTv.setText("Free Agent");
        } else if ("waivers".equals(ownershipType)) {
        	String waiverDate = playerData.getShortWaiverDate();

            if (waiverDate == null) {
                ownershipTv.setText("Waivers");
            } else {
                ownershipTv.setText("Waivers (off " + waiverDate + ")");
            }
            findViewById(R.id.owned_by_text).setVisibility(View.GONE);
        } else {
            if (ownershipType == null) {
                ownershipType = "";
            }
            ownershipTv.setText(ownershipType);
        }

        // Navigation hides this button until data for the new player is drawn here.
        mWatchlistButton.setSelected(playerData.isOnWatchlist());
        mWatchlistButton.setVisibility(View.VISIBLE);

        return needRefresh;
    }

    private void dataTracking() {
        switch (p_sourceActivity) {
            case PlayerDetailsActivity.SOURCE_ACTIVITY_MY_TEAM:
            case PlayerDetailsActivity.SOURCE_ACTIVITY_OTHER_TEAM:
            case PlayerDetailsActivity.SOURCE_ACTIVITY_MATCHUP_DETAILS:
                Tracking.getInstance(getApplicationContext()).addPageTracking(
                        YahooFantasyBaseballApp.SPACE_ID_LEAGUE_PLAYER_DETAIL);
                break;
            default:
                Tracking.getInstance(getApplicationContext()).addPageTracking(
                        YahooFantasyBaseballApp.SPACE_ID_SEARCH_PLAYER_DETAIL);
                break;
        }
    }

    /**
     * The parsed id goes to the request while the raw game id goes into the params, because the
     * reply is matched against m_currentGameId, which holds the raw form. When parsing yields null
     * no request is made.
     */
    private void executeTicketGetSportacularGameInfo(String yGameId) {
        String gameId = Sportacular.parseGameId(yGameId);
        if (gameId != null) {
            Ticket pTicket = new Ticket(
                    "TICKET_ID_SPORTACULAR_GAME_INFO_DATA",
                    new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_SPORTACULAR_GAME_INFO_DATA),
                    null, new Object[] { yGameId });
            pTicket.setListenerData(new TicketListenerData((ITicketListener) (this), FantasyUiConsts.TICKET_ID_SPORTACULAR_GAME_INFO_DATA));

            FantasyBaseballManager.getInstance(getApplicationContext())
                    .getSportacularGameInfoData(pTicket, gameId);
            executeTicket(pTicket);
        }
    }

    /**
     * Params are [view reference, date, player data], read back by those indexes in
     * onTicketReturn.
     */
    private void executeTicketGetGameScheduleData(String date, XmlPlayerData playerData, WeakReference<TextView> scheduleTvRef) {
        Ticket pTicket = new Ticket("TICKET_ID_GAME_SCHEDULE_DATA",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA),
                null, new Object[] {scheduleTvRef, date, playerData});
        pTicket.setListenerData(
                new TicketListenerData(
                        (ITicketListener)(this), FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA));

        FantasyBaseballManager.getInstance(getApplicationContext()).getGameScheduleData(pTicket, date);
        executeTicket(pTicket);
    }

    /**
     * Sets the flag and button states even for null data, in which case the panel is just left
     * empty. Points and head-to-head points leagues get fantasy point columns; other leagues pass
     * null lists. Column headers come from the daily stat list, so all five rows share the daily
     * column set.
     */
    private void initializeUiStats(XmlLeagueData leagueData, XmlPlayerData playerData) {
        isShowingStats = true;
        enableStatsButton();

        mStatsAndNotesLo.removeAllViews();

        if (playerData != null) {
            LayoutInflater inflater = getLayoutInflater();
            FrameLayout container = (FrameLayout) inflater.inflate(R.layout.player_details_stats, null);
            LinearLayout pNameLayout = (LinearLayout) container.findViewById(R.id.players_with_stats_names);
            LinearLayout statContainer = (LinearLayout) container.findViewById(R.id.stats_item);
            TableLayout pStatLayout = (TableLayout) statContainer.findViewById(R.id.players_with_stats_table);

            pNameLayout.removeAllViews();
            pStatLayout.removeAllViews();

            List<Stat> fantasyStatHeaders = null;
            List<Stat> fantasyDateStats = null;
            List<Stat> fantasyLastWeekStats = null;
            List<Stat> fantasyLast2WeekStats = null;
            List<Stat> fantasyLastMonthStats = null;
            List<Stat> fantasySeasonStats = null;

            if ((leagueData != null) && (leagueData.isPointsLeague() || leagueData.isHeadToHeadPointLeague())) {
                fantasyStatHeaders = TeamActivity.genFantasyStats();
                fantasyDateStats = TeamActivity.genFantasyStats(playerData, "d_stats", this);
                fantasyLastWeekStats = TeamActivity.genFantasyStats(playerData, "lw_stats", this);
                fantasyLast2WeekStats = TeamActivity.genFantasyStats(playerData, "l2w_stats", this);
                fantasyLastMonthStats = TeamActivity.genFantasyStats(playerData, "lm_stats", this);
                fantasySeasonStats = TeamActivity.genFantasyStats(playerData, "s_stats", this);
            }

            List<String[]> eligibleStats =  playerData.getStats("d_stats");
            LinkedHashMap<String, List<Stat>> statHeaders = FantasyPlayerStatsRules.getCategorizedStats(eligibleStats);

            TeamActivity.addStatHeaderRow2Table(pStatLayout, fantasyStatHeaders, statHeaders, this, null);
            // The daily row is titled with the current date's month and day in upper case; the
            // rows pass the index values 0, 1, 1, 2 and 3 on to addStatRow2Table.
            initializeUiStatsType(pNameLayout, pStatLayout, fantasyDateStats, statHeaders, playerData,
                    "d_stats", UiUtils.getMonthAndDayFromDateString(m_currentDate).toUpperCase(), 0);

            initializeUiStatsType(pNameLayout, pStatLayout, fantasyLastWeekStats, statHeaders, playerData,
                    "lw_stats", "LAST 7 DAYS", 1);

            initializeUiStatsType(pNameLayout, pStatLayout, fantasyLast2WeekStats, statHeaders, playerData,
                    "l2w_stats", "LAST 14 DAYS", 1);

            initializeUiStatsType(pNameLayout, pStatLayout, fantasyLastMonthStats, statHeaders, playerData,
                    "lm_stats", "LAST 30 DAYS", 2);

            initializeUiStatsType(pNameLayout, pStatLayout, fantasySeasonStats, statHeaders, playerData,
                    "s_stats", "SEASON TOTAL", 3);

            container.setVisibility(View.VISIBLE);
            mStatsAndNotesLo.addView(container);
        }
    }

    /**
     * Adds the row title to the name column, with 4dp above and 28dp below, then one stat row to
     * the table from the player's stats string for statsType.
     */
    private void initializeUiStatsType(LinearLayout pNameLayout, TableLayout pStatLayout,
            List<Stat> fantasyStats, LinkedHashMap<String, List<Stat>> statHeaders, XmlPlayerData playerData, String statsType, String statsTitle, int index) {
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = (int) Util.convertDipsToPixels(4);
        titleLayoutParams.bottomMargin = (int) Util.convertDipsToPixels(28);

        TextView statTitle = new TextView(this);
        statTitle.setTextColor(getResources().getColor(R.color.ff_white));
        statTitle.setTextSize(13);
        setBolTypeface(statTitle);
        statTitle.setText(statsTitle);
        pNameLayout.addView(statTitle, titleLayoutParams);

        String pStats = (String) playerData.get(statsType);
        Map<String, Stat> pStatMap = FantasyPlayerStatsRules.getStatsMap(pStats);
        // Only the stat element hook does anything: each element gets a 20dp top margin and a dark
        // green background, and is cast to TextView, so every stat element must be one.
        TeamActivity.addStatRow2Table(pStatLayout, playerData, fantasyStats, statHeaders, pStatMap, this, new PlayerItemOverrideInterface() {

            @Override
            public void playerItemLayout(PlayerUiItem playerItem, XmlPlayerData playerData,
                    String positionStr, int offsetInGroup) {
            }

            @Override
            public void playerStatHeadersLayout(TableRow playerStats) {
            }

            @Override
            public void playerStatsLayout(TableRow playerStats, XmlPlayerData playerData,
                    String positionStr, int offsetInGroup) {
            }

            @Override
            public void playerStatHeaderElemLayout(View statElem, TableRow.LayoutParams layoutParams) {
            }

            @Override
            public void playerStatElemLayout(View statElem, TableRow.LayoutParams layoutParams) {
                layoutParams.topMargin = (int)Util.convertDipsToPixels(20);
                TextView tv = (TextView) statElem;
                tv.setBackgroundColor(getResources().getColor(R.color.f_dark_green));
            }
        }, index);
    }

    /**
     * A divider goes between notes, not before the first: three notes give two dividers. A null or
     * empty note list shows a centered "no notes" message.
     */
    private void initializeUiPlayerNotes(XmlPlayerData playerData) {
        isShowingStats = false;
        enableNotesButton();

        mStatsAndNotesLo.removeAllViews();

        if (playerData != null) {
            List<XmlPlayerNoteData> playerNoteList = playerData.getPlayerNoteList();
            if ((playerNoteList != null) && (playerNoteList.size() > 0)) {
                boolean firstNote = true;

                for (XmlPlayerNoteData playerNote : playerNoteList) {
                    if (firstNote) {
                        firstNote = false;
                    } else {
                        addDivider(mStatsAndNotesLo);
                    }
                    addPlayerNoteToListOnUi(mStatsAndNotesLo, playerNote);
                }
            } else {
                TextView noNotesTv = new TextView(this);
                noNotesTv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                noNotesTv.setGravity(Gravity.CENTER);
                noNotesTv.setPadding((int) Util.convertDipsToPixels(4), (int) Util.convertDipsToPixels(4),
                        (int) Util.convertDipsToPixels(4), (int) Util.convertDipsToPixels(4));
                noNotesTv.setText("No notes available for this player.");
                noNotesTv.setTextSize(12);
                setMitTypeface(noNotesTv);

                mStatsAndNotesLo.addView(noNotesTv);
            }
        }
    }

    /**
     * Each note becomes one inflated item with a 6dp top margin; a missing date, provider or
     * content shows as empty text.
     */
    private void addPlayerNoteToListOnUi(LinearLayout playerNoteListLo, XmlPlayerNoteData playerNoteData) {
        RelativeLayout container = (RelativeLayout) getLayoutInflater().inflate(R.layout.player_note_item, null);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)(container.getLayoutParams())).topMargin = (int) Util.convertDipsToPixels(6);

        TextView noteDateTv = (TextView) container.findViewById(R.id.note_date);
        String noteDate = playerNoteData.getNoteDate();
        String noteDateStr = null;
        if (noteDate != null) {
            noteDateStr = XmlPlayerData.transformDateFormate(noteDate);
        }
        if (noteDateStr == null) {
            noteDateStr = "";
        }
        noteDateTv.setText(noteDateStr);
        setMedTypeface(noteDateTv);

        // The note time is compared in seconds: a note 3600 seconds old passes the 86400-second
        // limit and gets the "new" icon, one two days old keeps the layout's default icon.
        long currentTime = System.currentTimeMillis()/1000;
        String noteTime = playerNoteData.getNoteTime();
        if ((noteTime != null) && ((currentTime - UiUtils.parseLong(noteTime)) < (24 * 60 * 60))) {
            ImageView noteIconIv = (ImageView) container.findViewById(R.id.note_icon);
            noteIconIv.setImageResource(R.drawable.icon_playernote_new);
        }

        TextView resourceTv = (TextView) container.findViewById(R.id.note_resource);
        String noteResource = playerNoteData.getNoteProvider();
        // A non-null provider is shown in parentheses, for example "(P)".
        resourceTv.setText(noteResource == null ? "" : ("(" + noteResource + ")"));
        setMedTypeface(resourceTv);

        TextView noteContentTv = (TextView) container.findViewById(R.id.note_content);
        String noteContent = playerNoteData.getNoteContent();
        if (noteContent == null) {
            noteContentTv.setText("");
        } else {
            noteContentTv.setText(noteContent);
        }
        setBokTypeface(noteContentTv);

        playerNoteListLo.addView(container);
    }

    /**
     * The button of the active panel is disabled and the other one enabled.
     */
    private void enableStatsButton() {
        mNotesButton.setEnabled(true);
        mStatsButton.setEnabled(false);
    }

    private void enableNotesButton() {
        mStatsButton.setEnabled(true);
        mNotesButton.setEnabled(false);
    }

    /**
     * A null or empty url issues no ticket. Params are [view reference, player key, url], read
     * back by index when the image reply arrives.
     */
    private void executeTicketGetPlayerImage(String imageUrl, String playerKey, WeakReference<ImageView> imageViewRef) {

        if ((imageUrl == null) || (imageUrl.length() == 0)) {
            return;
        }

        Ticket pTicketImage = new Ticket("TICKET_ID_PLAYER_IMAGE",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_PLAYER_IMAGE),
                null, new Object[] {imageViewRef, playerKey, imageUrl});

        pTicketImage.setListenerData(new TicketListenerData((ITicketListener)(this), FantasyUiConsts.TICKET_ID_PLAYER_IMAGE));
        ImageManager.getInstance(getApplicationContext()).getImage(pTicketImage, imageUrl, playerKey, true);
        executeTicket(pTicketImage);
    }

    /**
     * Handles the results of the tickets issued by this activity.
     */

    @Override
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, String msg) {
        Logger.debug("In PlayerDetailsActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        MemoryStore store = MemoryStore.getInstance();

        decreaseNumLiveRequests(ticket.toString());

        // On failure, a drop shows an error dialog and a watchlist edit shows a message; a data
        // reply clears the header if it shows another player than the current one; an image reply
        // resets the picture unless the current player's image is shown. All end with
        // checkRelogin.
        if (errorCode != 0) {
            if (m_activityExited) {
                return;
            }

            setLastUpdateSucceeded(false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_activityExited) {
                        return;
                    }

                    if (0 == getNumLiveRequests()) {
                        m_loadingHeader.setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.INVISIBLE);
                    }

                    if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_PLAYER_DROP) {
                        String title = "Player Cannot Be Dropped";

                        try {
                            // The progress dialog may never have been shown; any failure while
                            // dismissing is logged so the error dialog still appears.
                            dismissDialog(ID_DIALOG_DROP_PLAYER_PROGRESS);
                        } catch (Throwable e) {
                            Logger.error(e);
                        }

                        // For drop and watchlist tickets the processor data holds a server
                        // message, passed through errorMsgFilter; when it is null, a message for
                        // the error code is shown instead.
                        String errorMessage = (String) ticket.getProcessorData().getData();
                        Logger.error("errorMessage: " + errorMessage);

                        if (errorMessage != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerDetailsActivity.this);
                            builder.setTitle(title)
                                    .setMessage(errorMsgFilter(errorMessage))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                        } else {
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode, true);
                        }
                    } else if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER) {
                        String errorMessage = (String) ticket.getProcessorData().getData();
                        Logger.error("errorMessage: " + errorMessage);

                        if (errorMessage != null) {
                            UiUtils.showErrorMessage(getApplicationContext(), errorMsgFilter(errorMessage));
                        } else {
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode, true);
                        }
                    } else {
                        if ((ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_TEAM_PLAYER_DATA)
                                || (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA)) {
                            // Clear the shown data when it belongs to another player than the current one
                            if ((m_currentPlayerData != null)
                                    && !m_currentPlayerData.getPlayerKey().equals(m_currentPlayerKey)) {
                                mStatsAndNotesLo.removeAllViews();

                                TextView positionSlotTv= (TextView) findViewById(R.id.position_slot);
                                if (positionSlotTv != null) {
                                    positionSlotTv.setText("");
                                }

                                TextView playerNameTv = (TextView) findViewById(R.id.player_name);
                                if (playerNameTv != null) {
                                    playerNameTv.setText("");
                                }

                                TextView playerStatusTv = (TextView) findViewById(R.id.player_status);
                                if (playerStatusTv != null) {
                                    playerStatusTv.setText("");
                                }

                                TextView playerInfoTv = (TextView) findViewById(R.id.player_info);
                                if (playerInfoTv != null) {
                                    playerInfoTv.setText("");
                                }

                                TextView scheduleTv = (TextView) findViewById(R.id.schedule);
                                if (scheduleTv != null) {
                                    scheduleTv.setText("");
                                }

                                ImageView playerPictureIv = (ImageView) findViewById(R.id.player_picture);
                                if (playerPictureIv != null) {
                                    playerPictureIv.setImageResource(R.drawable.background_shape_white_module);
                                    playerPictureIv.setTag("");
                                }

                                m_currentPlayerData = null;
                            }
                        } else if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_PLAYER_IMAGE) {
                            ImageView playerPictureIv = (ImageView) findViewById(R.id.player_picture);
                            if (playerPictureIv != null) {
                                // The tag holds the key of the player whose image is shown, so the
                                // view is reset only when it does not already show the current
                                // player.
                                if (!m_currentPlayerKey.equals(playerPictureIv.getTag())) {
                                    playerPictureIv.setImageResource(R.drawable.background_shape_white_module);
                                    playerPictureIv.setTag("");
                                }
                            }
                        }

                        UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                    }

                    checkRelogin(errorCode);
                }
            });

        } else {
            int ticketId = ticket.getListenerData().getID();
            switch (ticketId) {
                // m_leagueData is assigned on the calling thread while the edit key is assigned on
                // the UI thread. Early breaks still reach the spinner block after the switch.
                case FantasyUiConsts.TICKET_ID_TEAM_PLAYER_DATA: {
                    final XmlLeagueData playerLeagueData = (XmlLeagueData) ticket.getProcessorData().getData();
                    final String thePlayerKey = (String) ticket.getTicketParams()[0];

                    if (playerLeagueData == null) {
                        Logger.error("Didn't get team data under a league.");
                        break;
                    }

                    if (!m_activityExited) {
                        m_leagueData = playerLeagueData;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited) {
                                    return;
                                }

                                m_currentEditKey = playerLeagueData.getEditKey();
                            }
                        });
                    }

                    List<XmlTeamData> teamList = playerLeagueData.getTeams();
                    if (teamList.isEmpty()) {
                        Logger.error("Didn't get team data under a league.");
                        break;
                    }

                    XmlTeamData teamData = teamList.get(0);
                    List<XmlPlayerData> playerList = teamData.getPlayers();
                    if (playerList.isEmpty()) {
                        Logger.error("Didn't get player data under a team.");
                        break;
                    }

                    final XmlPlayerData playerData;
                    // A one-player team is used directly, without checking the key; otherwise the
                    // player is found by the key from the ticket params.
                    if (teamData.getPlayersCount() == 1) {
                        // Just get the only one, instead of by key.
                        playerData = teamData.getPlayers().get(0);
                    } else {
                        playerData = teamData.getPlayerDataByKey(thePlayerKey);
                    }
                    if (playerData != null) {
                        playerData.setLastupdated(System.currentTimeMillis());
                    }

                    if (!m_activityExited) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited) {
                                    return;
                                }

                                // Drawn only when the reply's player is still the current one, so
                                // a late reply after navigation is dropped.
                                if ((playerData != null)
                                        && playerData.getPlayerKey().equals(m_currentPlayerKey)) {
                                    updateUiPlayerData(playerData, false);
                                    dataTracking();
                                    setupActionButtonPanel(playerData);
                                }
                            }
                        });
                    }
                    break;
                }

                case FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA: {
                    Object[] leagueAndPlayer = (Object[]) ticket.getProcessorData().getData();
                    // The reply must be exactly [league data, player data]; anything else is
                    // logged and ignored.
                    if ((leagueAndPlayer == null) || (leagueAndPlayer.length != 2)) {
                        Logger.error("Failed to get player data under a league.");
                        break;
                    }

                    final XmlLeagueData leagueData = (XmlLeagueData) leagueAndPlayer[0];

                    if (leagueData != null) {
                        if (!m_activityExited) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_activityExited) {
                                        return;
                                    }

                                    m_currentEditKey = leagueData.getEditKey();
                                }
                            });
                        }
                    }

                    final XmlPlayerData availablePlayerData = (XmlPlayerData) leagueAndPlayer[1];
                    if (availablePlayerData != null) {
                        availablePlayerData.setLastupdated(System.currentTimeMillis());
                    }

                    if (!m_activityExited) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited) {
                                    return;
                                }

                                if ((availablePlayerData != null)
                                        && availablePlayerData.getPlayerKey().equals(m_currentPlayerKey)) {
                                    updateUiPlayerData(availablePlayerData, false);
                                    dataTracking();
                                    setupActionButtonPanel(availablePlayerData);
                                }
                            }
                        });
                    }
                    break;
                }

                // The weak reference may already be cleared, giving a null view, in which case
                // nothing is drawn. This case returns early when the activity has exited, skipping
                // the spinner block.
                case FantasyUiConsts.TICKET_ID_PLAYER_IMAGE: {
                    final byte[] playerPicture = (byte[]) ticket.getProcessorData().getData();
                    WeakReference<ImageView> imageViewRef = (WeakReference<ImageView>) (ticket.getTicketParams()[0]);
                    final String playerKey = (String) ticket.getTicketParams()[1];
                    final String imageUrl = (String) ticket.getTicketParams()[2];

                    final ImageView playerPictureIv = imageViewRef.get();

                    if (m_activityExited) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playerKey != null) {
                                if (playerKey.equals(m_currentPlayerKey)) {
                                    if ((playerPicture != null) && (playerPictureIv != null)
                                            && !m_activityExited) {
                                        Logger.debug("playerPicture len=" + playerPicture.length + ", playerKey=" + playerKey);
                                        setImageView(playerPictureIv, imageUrl, playerPicture);
                                        // Setting the tag lets later redraws for this player skip
                                        // reloading the image.
                                        playerPictureIv.setTag(playerKey);
                                    }
                                }
                            }
                        }
                    });
                    break;
                }

                case FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA: {
                    final XmlGameScheduleData gameScheduleData = (XmlGameScheduleData) ticket.getProcessorData().getData();
                    final WeakReference<TextView> scheduleTvRef = (WeakReference<TextView>) ticket.getTicketParams()[0];
                    final String gameDate = (String) ticket.getTicketParams()[1];
                    final XmlPlayerData gamePlayerData = (XmlPlayerData) ticket.getTicketParams()[2];

                    // The fetch date and time are stored on the schedule object itself. The view
                    // tag set in updateUiPlayerData supplies the team key, and only my-team
                    // sources recompute the action button, since their roster status depends on
                    // the schedule.
                    if (gameScheduleData != null) {
                        gameScheduleData.put("schedule_date", gameDate);
                        gameScheduleData.setLastupdated(System.currentTimeMillis());

                        if (!m_activityExited) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_activityExited) {
                                        return;
                                    }

                                    TextView scheduleTv = scheduleTvRef.get();
                                    if (scheduleTv != null) {
                                        if (m_currentPlayerKey.equals(gamePlayerData.getPlayerKey())) {
                                            String teamEditorialKey = (String)scheduleTv.getTag();
                                            updateUiGameScheduleInfo(scheduleTv, teamEditorialKey, gameScheduleData,
                                                    R.color.f_white, false);
                                            if (SOURCE_ACTIVITY_MY_TEAM == p_sourceActivity) {
                                                setupActionButtonPanel(gamePlayerData);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                    break;
                }

                case FantasyUiConsts.TICKET_ID_SPORTACULAR_GAME_INFO_DATA: {
                    final String gameId = (String) ticket.getTicketParams()[0];

                    // Replies for any game other than the one picked last by
                    // updateUiGameScheduleInfo are dropped, so quick navigation cannot show an
                    // older game's link.
                    if ((m_currentGameId == null) || !(m_currentGameId.equals(gameId))) {
                        break;
                    }
                    final JSONObject data = (JSONObject) ticket.getProcessorData().getData();
                    if (data != null) {
                        try {
                            // Uses the first GameDetails entry's GameId and InProgress; a missing
                            // field throws JSONException, which is logged, and the link keeps its
                            // previous state.
                            JSONObject gameDetailsElem = data.getJSONArray("GameDetails").getJSONObject(0);
                            final String sportacularGameId = gameDetailsElem.getString("GameId");
                            final boolean inProgress = gameDetailsElem.getBoolean("InProgress");
                            Logger.debug("Sportacular game id " + sportacularGameId);

                            if (!m_activityExited) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (m_activityExited) {
                                            return;
                                        }

                                        LinearLayout sportacularLayout =
                                                (LinearLayout) findViewById(R.id.sportacular_layout);
                                        if ((mSportacular != null)
                                                && mSportacular.shouldShowSportacular()
                                                && (sportacularLayout != null)) {
                                            Intent sportacularIntent = mSportacular.createIntent(data,
                                                    sportacularGameId);
                                            SportacularData sportacularData = new SportacularData(
                                                    sportacularGameId, sportacularIntent);

                                            TextView sportacularLabel = (TextView) sportacularLayout
                                                    .findViewById(R.id.sportacular_text_label);
                                            if (sportacularLabel != null) {
                                                if (inProgress) {
                                                    sportacularLabel.setText("Follow this game ");
                                                } else {
                                                    sportacularLabel.setText("Get this game info");
                                                }
                                            }

                                            // The layout's tag carries the launch data that
                                            // onClick reads when the link is tapped.
                                            sportacularLayout.setTag(sportacularData);
                                            showSportacular();
                                        } else {
                                            if (sportacularLayout != null) {
                                                hideSportacular();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Logger.error(e);
                        }
                    }
                    break;
                }
                
                case FantasyUiConsts.TICKET_ID_PLAYER_DROP: {
                    final String affectedPlayerKey = (String) ticket.getTicketParams()[0];
                    final String teamName = (String) ticket.getTicketParams()[1];
                    final String playerName = (String) ticket.getTicketParams()[2];
                    final XmlTeamData teamData = (XmlTeamData) ticket.getTicketParams()[3];
                    boolean isDropTicket = FantasyUiConsts.TICKET_ID_PLAYER_DROP == ticketId;
                    if (!isDropTicket) {
                        boolean isAdd = (Boolean) ticket.getTicketParams()[4];
                    }
                    // Adding the key keeps setupActionButtonPanel from offering another change for
                    // this player.
                    m_affectedPlayerSet.add(affectedPlayerKey);

                    if (teamData != null) {
                        // Mark the cached roster as stale.
                        teamData.setLastupdated(-Math.abs(teamData.getLastupdated()));
                    }

                    TeamActivity.s_affectedDate = m_currentEditKey;

                    if (store != null) {
                        store.resetPlayerOwnerShip(affectedPlayerKey, p_leagueKey, p_teamKey);
                    }

                    // Example: player P and team T give "P was successfully dropped from T."; a
                    // null name becomes "This player" and a null team drops the " from" part.
                    final StringBuilder message = new StringBuilder();
                    final StringBuilder title = new StringBuilder();
                    title.append("Drop Successful");
                    if (playerName == null) {
                        message.append("This player");
                    } else {
                        message.append(playerName);
                    }
                    message.append(" was successfully dropped");
                    if (teamName != null) {
                        message.append(" from ").append(teamName);
                    }
                    message.append(".");

                    if (!m_activityExited) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited) {
                                    return;
                                }

                                TextView ownershipTv = (TextView) findViewById(R.id.owner);
                                try {
                                    findViewById(R.id.owned_by_text).setVisibility(View.GONE);
                                    m_actionButton.setVisibility(View.GONE);
                                    ownershipTv.setText("Waivers");

                                    dismissDialog(ID_DIALOG_DROP_PLAYER_PROGRESS);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        PlayerDetailsActivity.this);
                                // The dialog cannot be cancelled, so the user must press OK, which
                                // returns RESULT_OK and closes the screen.
                                builder.setTitle(title.toString())
                                        .setCancelable(false)
                                        .setMessage(message.toString())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                builder.show();
                            }
                        });
                    }
                    break;
                }
                
                case FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER: {
                    final String affectedPlayerKey = (String) ticket.getTicketParams()[0];
                    final String playerName = (String) ticket.getTicketParams()[1];
                    // The third param is "yes" for an add and null for a removal, as set in
                    // executeTicketAddOrRemoveWatchlistPlayer.
                    final String isAddTicketParam = (String) ticket.getTicketParams()[2];
                    boolean isAdd = false;
                    if (isAddTicketParam != null) {
                        isAdd = true;
                    }
                    // Kept so the left_button exit can report the latest watchlist change to the
                    // caller.
                    mWatchlistEditType = isAdd ?
                            WATCHLIST_EDIT_TYPE_VALUE_ADD :
                            WATCHLIST_EDIT_TYPE_VALUE_REMOVE;

                    if (store != null) {
                        store.resetPlayerWatchlistStatus(affectedPlayerKey, p_leagueKey, isAdd);
                    }

                    final StringBuilder message = new StringBuilder();
                    final StringBuilder title = new StringBuilder();
                    title.append("Watchlist Edit Successful");
                    
                    if (playerName == null) {
                        message.append("This player");
                    } else {
                        message.append(playerName);
                    }
                    
                    message.append(" was successfully");
                    if (isAdd) {
                        message.append(" added to");
                    } else {
                        message.append(" removed from");
                    }
                    
                    message.append(" watch list.");

                    if (!m_activityExited) {
                        final boolean watchlistSelected = isAdd;
                        
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_activityExited) {
                                    return;
                                }

                                try {
                                    mWatchlistButton.setSelected(watchlistSelected);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                
                                Toast.makeText(PlayerDetailsActivity.this, message.toString(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                }
                
                default: {
                    break;
                }
            }

            // Runs after every success case that does not return early; the spinner is hidden only
            // once no requests remain live.
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((0 == getNumLiveRequests()) && !m_activityExited) {
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws the schedule through UiUtils, then takes the first game not yet finished, or the last
     * game when all are finished. Example: two games with the first finished picks the second;
     * both finished also picks the second, through the i + 1 >= size test. No games hides the link
     * and clears the game id.
     */
    private void updateUiGameScheduleInfo(View sourceView, String teamEditorialKey, XmlGameScheduleData scheduleData, int textColor, boolean isShortFormat) {

        List<XmlSportsEventData> games = UiUtils.updateUiScheduleInfo(this, sourceView, teamEditorialKey, scheduleData, textColor, isShortFormat);
        if (!Util.isEmpty(games)) {
            for (int i=0; i < games.size(); i++) {
                XmlSportsEventData scheduleElem = games.get(i);
                if (!UiUtils.hasGameFinished(scheduleElem) || (i + 1 >= games.size())) {
                    String yGameId = scheduleElem.getGameId();
                    m_currentGameId = yGameId;
                    if ((mSportacular != null) && mSportacular.shouldShowSportacular()) {
                        executeTicketGetSportacularGameInfo(yGameId);
                    } else {
                        hideSportacular();
                    }
                    break;
                }
            }
        } else {
            hideSportacular();
            m_currentGameId = null;
        }
    }

    private void hideSportacular() {
        LinearLayout sportacularLayout = (LinearLayout) findViewById(R.id.sportacular_layout);
        if (sportacularLayout != null) {
            sportacularLayout.setVisibility(View.GONE);
        }
    }

    private void showSportacular() {
        LinearLayout sportacularLayout = (LinearLayout) findViewById(R.id.sportacular_layout);
        if (sportacularLayout != null) {
            sportacularLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        MemoryStore store = MemoryStore.getInstance();

        // Every click on this screen, including the title bar's left button, comes through this
        // switch.
        switch (v.getId()) {
            case R.id.btn_prev: {
                // A key missing from the list gives indexOf -1: prev computes -2 and does nothing,
                // while next computes 0 and jumps to the first player.
                int idx = p_playerKeyList.indexOf(m_currentPlayerKey) - 1;

                if ((idx < 0) || (idx > p_playerKeyList.size() - 1)) {
                    break;
                }

                m_currentPlayerKey = p_playerKeyList.get(idx);
                // The action button and watchlist are hidden until data for the new player is
                // drawn, so nothing is offered for the wrong player.
                selectActionButton(1);
                mWatchlistButton.setVisibility(View.GONE);
                
                setPlayerNavigationButtonsEnableOrNot(m_currentPlayerKey, p_playerKeyList);

                XmlPlayerData playerData = null;
                if (store != null) {
                    playerData = store.getPlayerStatsFromPlayerDetailsCache(
                            p_leagueKey, p_teamKey, m_currentPlayerKey, m_currentDate);
                }

                // Cached data is drawn at once; without it the last update time is zeroed, and
                // isTimeToUpdate then decides whether a refresh is issued now.
                if (playerData != null) {
                    setLastUpdatedFromApi(playerData.getLastupdated());
                    updateUiPlayerData(playerData, true);
                    setupActionButtonPanel(playerData);
                } else {
                    setLastUpdatedFromApi(0);
                }

                if (isTimeToUpdate()) {
                    setLastUpdatedFromApi();
                    refreshFromApiData();
                }

                break;
            }
            case R.id.btn_next: {
                int idx = p_playerKeyList.indexOf(m_currentPlayerKey) + 1;

                if ((idx < 0) || (idx > p_playerKeyList.size() - 1)) {
                    break;
                }

                m_currentPlayerKey = p_playerKeyList.get(idx);
                selectActionButton(1);
                mWatchlistButton.setVisibility(View.GONE);

                setPlayerNavigationButtonsEnableOrNot(m_currentPlayerKey, p_playerKeyList);

                XmlPlayerData playerData = null;
                if (store != null) {
                    playerData = store.getPlayerStatsFromPlayerDetailsCache(
                            p_leagueKey, p_teamKey, m_currentPlayerKey, m_currentDate);
                }

                if (playerData != null) {
                    setLastUpdatedFromApi(playerData.getLastupdated());
                    updateUiPlayerData(playerData, true);
                    setupActionButtonPanel(playerData);
                } else {
                    setLastUpdatedFromApi(0);
                }

                if (isTimeToUpdate()) {
                    setLastUpdatedFromApi();
                    refreshFromApiData();
                }

                break;
            }
            case R.id.action_button:{
                // The tag was set by selectActionButton; WAIVER reaches claimWaivers through the
                // default case.
                ACTION_BUTTON_MODE action = (ACTION_BUTTON_MODE) m_actionButton.getTag();
                switch (action) {
                    case DROP: dropPlayer(); break;
                    case ADD : replacePlayer(); break;
                    case TRADE: tradeForPlayer(); break;
                    default: claimWaivers(); break;
                }
                break;
            }
            case R.id.watchlist_button: {
                // The spinner is shown before the ticket and hidden by onTicketReturn once no
                // requests remain live.
                m_loadingHeader.setVisibility(View.VISIBLE);
                m_progressBar.setVisibility(View.VISIBLE);
                
                // A selected button means the player is on the watchlist, so a click removes;
                // otherwise it adds.
                if (mWatchlistButton.isSelected()) {
                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                            YahooFantasyBaseballApp.SPACE_ID_WATCH_LIST_REMOVE);
                    addOrRemoveWatchlistPlayer(false);
                } else {
                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                            YahooFantasyBaseballApp.SPACE_ID_WATCH_LIST_ADD);
                    addOrRemoveWatchlistPlayer(true);
                }
                break;
            }
            case R.id.sportacular_layout: {
                final SportacularData sportacularData = (SportacularData) (v.getTag());
                // Only a link that received launch data from a game-info reply can open the
                // external game app.
                if ((sportacularData == null) || (sportacularData.mSportacularIntent == null)
                        || (mSportacular == null)) {
                    break;
                }
                // While the user's choice is unknown, a prompt asks first; Continue stores the
                // enabled state and launches, No Thanks only closes the prompt.
                if (SportacularState.UNKNOWN == mSportacular.getSportacularState()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Sportacular")
                            .setMessage("Link to the Sportacular app to follow live MLB scores and play-by-play." +
                                    "\n\n(You can hide this link by editing app settings)")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                                            YahooFantasyBaseballApp.SPACE_ID_ENABLE_SPORTACULAR);
                                    mSportacular.setSportacularState(SportacularState.ENABLED);
                                    startSportacular(sportacularData);
                                }
                            })
                            .setNeutralButton("No Thanks", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } else {
                    startSportacular(sportacularData);
                }
                break;
            }
            case R.id.stats_button: {
                initializeUiStats(m_leagueData, m_currentPlayerData);
                break;
            }
            case R.id.notes_button: {
                initializeUiPlayerNotes(m_currentPlayerData);
                break;
            }
            case R.id.left_button: {
                // A result is set only after a successful watchlist edit; otherwise the screen
                // finishes with no result set here.
                if (mWatchlistEditType != null) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_WATCHLIST_EDITED_KEY, m_currentPlayerKey);
                    intent.putExtra(EXTRA_WATCHLIST_EDIT_TYPE_KEY, mWatchlistEditType);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Launch data for the external game app: the game id used for the install check and the intent
     * to start.
     */
    private class SportacularData {
        private String mSGameId;
        private Intent mSportacularIntent;

        public SportacularData(String gameId, Intent intent) {
            mSGameId = gameId;
            mSportacularIntent = intent;
        }
    }

    /**
     * A compatible install launches the app directly. NEED_VERSION_UPDATE only swaps the message
     * and falls through to the default case, which offers the app store download for both that and
     * a missing app.
     */
    private void startSportacular(SportacularData data) {
        String updateMsg = "Sportacular is not installed. \n\nWould you like to download it from Android Market?";
        switch (mSportacular.isAppInstalled(data.mSGameId)) {
            case COMPATIBLE_VERSION_FOUND:
                Tracking.getInstance(getApplicationContext()).addPageTracking(
                        YahooFantasyBaseballApp.SPACE_ID_GOTO_SPORTACULAR);
                Toast.makeText(getApplicationContext(), "Connecting to Sportacular...", Toast.LENGTH_LONG).show();
                startActivity(data.mSportacularIntent);
                return;

            case NEED_VERSION_UPDATE:
                updateMsg = "You need the lastest version of Sportacular. \n\nWould you like to download it from Android Market?";

            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sportacular")
                        .setMessage(updateMsg)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Tracking.getInstance(getApplicationContext()).addPageTracking(
                                YahooFantasyBaseballApp.SPACE_ID_DOWNLOAD_SPORTACULAR);
                        Toast toast = null;
                        try {
                            Intent intent = Sportacular.createIntentToMarket();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            toast = Toast.makeText(getApplicationContext(), "Connecting to Android Market...", Toast.LENGTH_LONG);
                            toast.show();
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            // The toast is created before startActivity, so when the store cannot
                            // be opened the shown toast's text is changed instead of showing a
                            // second one.
                            if (toast != null) {
                                toast.setText("Unable to start Android Market");
                            } else {
                                Toast.makeText(getApplicationContext(), "Unable to start Android Market", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Tracking.getInstance(getApplicationContext()).addPageTracking(
                                YahooFantasyBaseballApp.SPACE_ID_NO_DOWNLOAD_SPORTACULAR);
                        dialog.cancel();
                    }
                });
                builder.show();
                return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Re-requests game info for the current game, or hides the link when there is no game
            // or the link should not be shown. The method returns true for every item.
            case R.id.sportacular_state: {
                if ((m_currentGameId == null) || (mSportacular == null)
                        || !mSportacular.shouldShowSportacular()) {
                    hideSportacular();
                } else {
                    executeTicketGetSportacularGameInfo(m_currentGameId);
                }
            }
        }
        return true;
    }

    /**
     * Builds the confirmation text from cached player and team data, falling back to "this player"
     * without player data. The roster is fetched now so the drop reply can mark it stale. The
     * player key is read when Drop is pressed, not when the dialog opens.
     */
    private void dropPlayer() {
        XmlTeamData teamData = null;
        String teamName = null;
        String playerName = null;

        MemoryStore store = MemoryStore.getInstance();
        if (store == null) {
            return;
        }

        StringBuilder message = new StringBuilder();

        teamData = getCurrentTeamData();
        XmlPlayerData playerData = getCurrentPlayerData();

        if (playerData == null) {
            message.append("Are you sure you want to drop this player");
        } else {
            message.append("Are you sure you want to drop ").append(playerData.getPlayerFullName());

            if (teamData != null) {
                message.append(" from ").append(teamData.getTeamName());
            }
        }
        message.append("?");

        playerName = playerData == null ? null : playerData.getPlayerFullName();
        teamName = teamData == null ? null : teamData.getTeamName();
        final String title = "Drop Confirmation";
        final XmlTeamData rosterData;

        if (teamData != null) {
            rosterData = store.getRosterFromCache(teamData.getTeamKey(), m_currentEditKey);
        } else {
            rosterData = null;
        }

        final String capturedTeamName = teamName;
        final String capturedPlayerName = playerName;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
            .setMessage(message.toString())
            .setPositiveButton("Drop", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    executeTicketDropPlayer(m_currentPlayerKey, capturedTeamName, capturedPlayerName, rosterData);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        builder.show();
    }

    /**
     * Both replace and waiver paths open the same screen and differ only in the last hand-off
     * flag, false here and true for claimWaivers.
     */
    private void replacePlayer() {
        ReplacePlayerActivity.s_passedIn =
                new ReplacePlayerActivity.PassedInParams(p_leagueKey, p_defaultMyTeamKey, m_currentPlayerKey, m_currentEditKey, m_currentDate, false);
        Intent intent = new Intent(this, ReplacePlayerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REPLACE_PLAYER_ACTIVITY);
    }

    private void claimWaivers() {
        ReplacePlayerActivity.s_passedIn =
                new ReplacePlayerActivity.PassedInParams(p_leagueKey, p_defaultMyTeamKey, m_currentPlayerKey, m_currentEditKey, m_currentDate, true);
        Intent intent = new Intent(this, ReplacePlayerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REPLACE_PLAYER_ACTIVITY);
    }

    /**
     * Needs both the cached player data and m_currentPlayerData non-null: the key comes from the
     * first and the owner team from the second.
     */
    private void tradeForPlayer() {
        String playerKey = getCurrentPlayerData().getPlayerKey();
        TradePlayersActivity.s_passedIn = new TradePlayersActivity.PassedInParams(p_leagueKey,
                m_currentPlayerData.getOwnershipTeamKey(), playerKey, p_defaultMyTeamKey);
        Intent intent = new Intent(this, TradePlayersActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TRADE_PLAYER_ACTIVITY);
    }

    /**
     * The player name may be null; the success handler then says "This player".
     */
    private void addOrRemoveWatchlistPlayer(boolean isAdd) {
        MemoryStore store = MemoryStore.getInstance();

        if (store == null) {
            return;
        }

        XmlPlayerData playerData = getCurrentPlayerData();
        final String affectedPlayerKey = m_currentPlayerKey;
        String playerName = playerData == null ? null : playerData.getPlayerFullName();

        executeTicketAddOrRemoveWatchlistPlayer(affectedPlayerKey, playerName, isAdd);
    }

    /**
     * Only RESULT_OK replies are handled, and they require a non-null intent with an added player
     * key. The button is hidden, the added key marked changed, the cached roster's time set to
     * zero, and ownership reset for both players. The panel is recomputed only when the added
     * player is the one on screen and appears in that roster.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (resultCode == RESULT_OK) {
            String playerKeyToAdd = data.getStringExtra("added_player_key");
            String playerKeyToDrop = data.getStringExtra("dropped_player_key");

            selectActionButton(1);
            m_affectedPlayerSet.add(playerKeyToAdd);

            if (p_defaultMyTeamKey != null) {
                XmlTeamData teamData = null;
                MemoryStore store = MemoryStore.getInstance();
                if (store != null) {
                    teamData = store.getRosterFromCache(p_defaultMyTeamKey, m_currentDate);
                }
                XmlPlayerData playerToAdd = null;
                if (teamData != null) {
                    // Mark the cached roster as stale.
                    teamData.setLastupdated(0);
                    playerToAdd = teamData.getPlayerDataByKey(playerKeyToAdd);
                }

                TeamActivity.s_affectedDate = m_currentEditKey;

                if (store != null) {
                    store.resetPlayerOwnerShip(playerKeyToAdd, p_leagueKey, p_defaultMyTeamKey);
                    if (playerKeyToDrop != null) {
                        store.resetPlayerOwnerShip(playerKeyToDrop, p_leagueKey, p_defaultMyTeamKey);
                    }
                }

                if (playerKeyToAdd.equals(m_currentPlayerKey) && (playerToAdd != null)) {
                    setupActionButtonPanel(playerToAdd);
                }
            }

            setLastUpdatedFromApi(0);
        }
    }

    /**
     * Players-source screens act on the user's default team; other sources use the team they were
     * opened for. Returns null when the key, store or team data is missing.
     */
    private XmlTeamData getCurrentTeamData() {
        String teamKey = null;

        if (SOURCE_ACTIVITY_PLAYERS == p_sourceActivity) {
            teamKey = p_defaultMyTeamKey;
        } else {
            teamKey = p_teamKey;
        }

        XmlTeamData data = null;

        if (teamKey != null) {
            MemoryStore store = MemoryStore.getInstance();
            if (store != null) {
                data = store.getTeamData(teamKey);
            }
        }
        return data;
    }

    /**
     * The progress dialog is shown first and dismissed by onTicketReturn on both success and
     * failure. Params are [player key, team name, player name, roster], read back by index in the
     * drop case.
     */
    private void executeTicketDropPlayer(String playerKey, String teamName, String playerName, XmlTeamData teamData) {

        try {
            showDialog(ID_DIALOG_DROP_PLAYER_PROGRESS);
        } catch (Throwable e) {
            Logger.error(e);
        }

        Ticket pTicket = new Ticket("TICKET_ID_PLAYER_DROP",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_PLAYER_DROP),
                null, new Object[] { playerKey, teamName, playerName, teamData });

        pTicket.setListenerData(
                new TicketListenerData(
                        (ITicketListener)(this), FantasyUiConsts.TICKET_ID_PLAYER_DROP));

        FantasyBaseballManager.getInstance(getApplicationContext()).addOrdropPlayer(
                pTicket, p_leagueKey, p_teamKey, playerKey, false);
        executeTicket(pTicket);
    }
    
    /**
     * The add flag travels in the params as "yes" or null, which the success handler turns back
     * into a boolean.
     */
    private void executeTicketAddOrRemoveWatchlistPlayer(String playerKey, String playerName, boolean isAdd) {
        Ticket pTicket = new Ticket("TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER),
                null, new Object[] { playerKey, playerName, isAdd ? "yes" : null });

        pTicket.setListenerData(
                new TicketListenerData(
                        (ITicketListener)(this), FantasyUiConsts.TICKET_ID_ADD_OR_REMOVE_WATCHLIST_PLAYER));

        FantasyBaseballManager.getInstance(getApplicationContext()).addOrRemoveWatchlistPlayer(
                pTicket, p_defaultMyTeamKey, playerKey, isAdd);
        executeTicket(pTicket);
    }

    /**
     * The drop progress dialog cannot be cancelled, so the user waits for the ticket's reply;
     * other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        if (id == ID_DIALOG_DROP_PLAYER_PROGRESS) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setTitle("Dropping Player");
            progressDialog.setMessage("Please wait ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void refreshFromApiData() {
        // With three or more live requests the refresh is skipped, which caps how many requests
        // this screen has running at once.
        int currentLiveRequest = getNumLiveRequests();

        if (currentLiveRequest >= 3) {
            Logger.warn("Skipped this refresh because the number of the current live reuqests is "
                    + currentLiveRequest);
            return;
        }

        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);

        // Moves m_currentDate to today, so a screen left open across midnight loads the new day's
        // data and cache entries.
        String newCurrentDate = UiUtils.getDateString(System.currentTimeMillis());
        if ((m_currentDate == null) || !m_currentDate.equals(newCurrentDate)) {
            m_currentDate = newCurrentDate;
        }

        // The hand-off flag picks the team data request or the non-team one; both fetch
        // m_currentPlayerKey for m_currentDate.
        if (p_isTeamPlayerDetails) {
            executeTeamPlayerDetailsTicket(m_currentPlayerKey);
        } else {
            executeNonTeamPlayerDetailsTicket(m_currentPlayerKey);
        }

        // Memory info is logged only in builds whose IS_RELEASE config is false.
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            debugMemInfo();
        }
    }

    /**
     * Returns the refreshed current date, not the chosen date from the hand-off.
     */
    @Override
    public String getChosenDate() {
        return m_currentDate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // After this, a new launch must set s_passedIn again before starting this activity.
        s_passedIn = null;
    }
}
