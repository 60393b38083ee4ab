/*
 * Shows a checklist of a team's roster players that can be dropped as part of a trade, and hands
 * the chosen player keys back to the activity that started it. Inputs arrive through the static
 * s_passedIn, which the starter fills before launching; onCreate copies it into instance fields
 * and builds one checkbox row per player, first by league roster slot and then by bench, skipping
 * excluded keys. Each click on a row or checkbox recounts the checked boxes and rebuilds the key
 * list, enabling NEXT once enough counted players are selected. NEXT returns the keys as a String
 * array with RESULT_OK, while the left button just finishes.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TradeDropPlayersActivity extends BaseActivity implements ITicketListener, View.OnClickListener {

    /**
     * The extra under this key holds a String array of the selected player keys.
     */
    public static final String EXTRA_DROPPED_PLAYER_KEY = "dropped_player_key";
    private String p_leagueKey;
    private String p_teamKey;
    private XmlTeamData p_teamData;
    private XmlLeagueData mLeagueData;
    private TextView mSubmitButton;
    /**
     * One checkbox per listed player, in display order; onClick scans all of them to recount
     * selections.
     */
    private ArrayList<CheckBox> mListCheckBoxes = new ArrayList<CheckBox>();
    /**
     * Rebuilt from scratch on every row or checkbox click, so it stays null until the first such
     * click.
     */
    private ArrayList<String> mPlayerKeysToDrop;
    /**
     * A player is left off the list when this map returns a non-null value for its key.
     */
    private Map<String, Boolean> p_excludePlayerKeysMap;
    /** the number of players to drop */
    private int p_countToDrop;
    /**
     * Shared static hand-off written by the launching code and read in onCreate.
     */
    public static PassedInParams s_passedIn;
    
    /**
     * Convenient class used to pass params from the intent maker.
     */
    static class PassedInParams {
        String sLeagueKey;
        String sTeamKey;
        XmlTeamData sTeamData;
        Map<String, Boolean> sExcludePlayerKeysMap;
        int sCountToDrop;

        public PassedInParams(String leagueKey, String teamKey, XmlTeamData teamData, Map<String, Boolean> excludePlayerKeysMap, int countToDrop) {
            sLeagueKey = leagueKey;
            sTeamKey = teamKey;
            sTeamData = teamData;
            sExcludePlayerKeysMap = excludePlayerKeysMap;
            sCountToDrop = countToDrop;
        }
    }
    
    /**
     * Copying into instance fields keeps the values for this activity's lifetime even after
     * onDestroy clears s_passedIn.
     */
    private void staticParam2Instance() {
        p_leagueKey = s_passedIn.sLeagueKey;
        p_teamKey = s_passedIn.sTeamKey;
        p_teamData = s_passedIn.sTeamData;
        p_excludePlayerKeysMap = s_passedIn.sExcludePlayerKeysMap;
        p_countToDrop = s_passedIn.sCountToDrop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.trade_players_activity);
                
        MemoryStore memoryStore = MemoryStore.getInstance();
        
        // When checkRestart returns true, onCreate stops here, before s_passedIn is read or any
        // list is built.
        if (checkRestart(memoryStore, s_passedIn))
        {
            return;
        }

        staticParam2Instance();
        
        mLeagueData = memoryStore.getLeagueData(p_leagueKey);

        initializeBackTitleBar(this, "TRADE");
        mSubmitButton = enableRightButtonOnTitleBar(this, "NEXT");
        // NEXT starts disabled and is only enabled by the recount in onClick.
        disableSubmitButton();
        
        setStaticFonts();

        initUiPlayersToDrop();
        
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_TRADE_DROP);
    }
    
    private void enableSubmitButton() {
        mSubmitButton.setEnabled(true);
        mSubmitButton.setTextColor(getResources().getColor(R.color.ff_black));
    }
    
    private void disableSubmitButton() {
        mSubmitButton.setEnabled(false);
        mSubmitButton.setTextColor(getResources().getColor(R.color.f_grey_9a));
    }
    
    private void setStaticFonts() {
        TextView caption = (TextView) this.findViewById(R.id.title_caption);
        setBolTypeface(caption);
    }
    
    @Override
    protected void refreshFromApiData() {
    }

    /**
     * Builds one panel titled "PLAYERS TO DROP" and records each row's checkbox in
     * mListCheckBoxes.
     */
    private void initUiPlayersToDrop() {
        mListCheckBoxes.clear();
        // With no players the scroll list is left as it was and mListCheckBoxes stays empty, so
        // NEXT can only be enabled when p_countToDrop is zero or less.
        if (p_teamData.getPlayersCount() > 0) {
            ScrollView tradeScrollView = (ScrollView) this.findViewById(R.id.trade_scroll_item_list);
            tradeScrollView.scrollTo(0, 0);
            LinearLayout tradeItemList = (LinearLayout) this.findViewById(R.id.trade_item_list);
            // Clearing first keeps a rebuild from stacking a second panel under the old one.
            tradeItemList.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();

            // Initiate the category section
            LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.trade_players_select_list, tradeItemList, false);
            TextView playersTitle = (TextView) listLayout.findViewById(R.id.trade_player_items_title);
            playersTitle.setText("PLAYERS TO DROP");
            setBolTypeface(playersTitle);

            LinearLayout playersToDropPanel = (LinearLayout) listLayout.findViewById(R.id.trade_player_item_list);

            List<String> positionSlots = mLeagueData.getRosterPositionsSetting();
            Map<String, List<XmlPlayerData>> positionPlayersMap = UiUtils.getPositionPlayersMap(p_teamData.getPlayers());

            // Each roster slot, in league setting order, adds at most one player.
            for (String positionSlot : positionSlots) {
                XmlPlayerData playerData = UiUtils.retrievePlayerForPosition(positionSlot, positionPlayersMap);
                // Excluded players are not offered on the "players to drop" list.
                if (playerData != null && p_excludePlayerKeysMap.get(playerData.getPlayerKey()) == null) {
                    RelativeLayout playerLayout = addPlayerSimpleModuleItemCheckboxOnUi(this, playersToDropPanel, playerData, null, true, false);
                    setBolTypeface((TextView) playerLayout.findViewById(R.id.item_title));
                    setBolTypeface((TextView) playerLayout.findViewById(R.id.item_detail));
                    CheckBox checkBox = (CheckBox) playerLayout.findViewById(R.id.player_item_checkbox);
                    mListCheckBoxes.add(checkBox);
                }
            }

            XmlPlayerData playerData;
            // Bench players are taken after all slots are filled; the loop ends only once the
            // lookup for "BN" returns null.
            while ((null != (playerData = UiUtils.retrievePlayerForPosition("BN", positionPlayersMap)))) {
                if (p_excludePlayerKeysMap.get(playerData.getPlayerKey()) == null) {
                    RelativeLayout playerLayout = addPlayerSimpleModuleItemCheckboxOnUi(this, playersToDropPanel, playerData, null, true, false);
                    setBolTypeface((TextView) playerLayout.findViewById(R.id.item_title));
                    setBolTypeface((TextView) playerLayout.findViewById(R.id.item_detail));
                    CheckBox checkBox = (CheckBox) playerLayout.findViewById(R.id.player_item_checkbox);
                    mListCheckBoxes.add(checkBox);
                }
            }

            tradeItemList.addView(listLayout);
        }
    }

    @Override
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, final String msg) {

        Logger.debug("In TradeDropPlayersActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);

        decreaseNumLiveRequests(ticket.toString());
        
        // A zero error code, or an activity that has already exited, needs no error display.
        if (errorCode == 0 || m_activityExited) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // Checked again because the activity can exit between posting this runnable and
                // its running on the UI thread.
                if (!m_activityExited) {
                    UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                    checkRelogin(errorCode);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A tap on the row toggles its checkbox, then falls through into the checkbox case so the
        // same recount runs.
        case R.id.player_simple_module_item_with_checkbox:
            CheckBox selectedItemCheckbox = (CheckBox) v.findViewById(R.id.player_item_checkbox);

            if (selectedItemCheckbox.isChecked()) {
                selectedItemCheckbox.setChecked(false);
            }
            else {
                selectedItemCheckbox.setChecked(true);
            }
        case R.id.player_item_checkbox:

            // Check if the user has selected enough players to drop
            int dropPlayerCount = 0;
            mPlayerKeysToDrop = new ArrayList<String>();
            for (CheckBox checkbox : mListCheckBoxes) {
                if (checkbox.isChecked()) {
                    RelativeLayout playerItem = (RelativeLayout) checkbox.getTag();
                    PlayerSimpleModuleItem selectedPlayer = (PlayerSimpleModuleItem) playerItem.getTag();
                    if (selectedPlayer != null && selectedPlayer.getPlayerData() != null) {
                        mPlayerKeysToDrop.add(selectedPlayer.getPlayerData().getPlayerKey());

                        // Players whose selected position is IR or DL are still returned for
                        // dropping but do not count toward p_countToDrop; for example, with
                        // p_countToDrop at 2, checking one BN player and one DL player gives a
                        // count of 1 and NEXT stays disabled.
                        if (!selectedPlayer.getPlayerData().getSelectedPosition().equals("IR") && !selectedPlayer.getPlayerData().getSelectedPosition().equals("DL")) {
                            dropPlayerCount++;
                        }
                    }
                }
            }
            
            // For example, with p_countToDrop at 1 and one checked bench player, the count is 1
            // and NEXT is enabled; unchecking it brings the count to 0 and disables NEXT again.
            if (dropPlayerCount >= p_countToDrop) {
                enableSubmitButton();
            }
            else {
                disableSubmitButton();
            }
            
            break;
        case R.id.left_button:
            finish();
            break;
        case R.id.right_button:
            // Sends the key list built by the most recent recount, in checkbox display order.
            String[] playerKeysToDrop = new String[mPlayerKeysToDrop.size()];
            mPlayerKeysToDrop.toArray(playerKeysToDrop);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DROPPED_PLAYER_KEY, playerKeysToDrop);
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
    }
    
    @Override
    protected String getActivityTag() {
        return "TradeDropPlayersActivity";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // Outside a configuration change the static reference is dropped, so it no longer holds
        // the team data and exclude map.
        s_passedIn = null;
    }
}
