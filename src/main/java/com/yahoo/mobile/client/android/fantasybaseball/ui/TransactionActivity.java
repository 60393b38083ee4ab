/*
 * Shows a team's waiver claims and trades in two lists, drawn from MemoryStore when the team is
 * cached and otherwise fetched with a job ticket. Ticket results come back through onTicketReturn,
 * which may run off the UI thread, so each UI change is posted with runOnUiThread and checked
 * against m_activityExited. Tapping an item puts its data into static fields of a detail activity
 * before starting it. When a detail activity returns RESULT_OK, two flags are set: the next
 * refresh then shows the blocking dialog 2001, and the close button reports RESULT_OK back to this
 * activity's caller.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.util.List;

public class TransactionActivity extends BaseActivity implements ITicketListener, View.OnClickListener {
    
    /**
     * Extra keys written by passInIntentExtras and read back by readIntentExtras, so both methods
     * must use the same pair.
     */
    private static final String INTENT_LEAGUE_KEY = "LEAGUE_KEY";
    private static final String INTENT_TEAM_KEY = "TEAM_KEY";

    /**
     * Team key from the intent; besides picking data from the store it decides which wording
     * renderTradeItemOnUi uses for proposed trades.
     */
    private String mPassedInTeamKey;
    private String mPassedInLeagueKey;

    private XmlTeamData mTeamData;
    private XmlLeagueData mLeagueData;

    /**
     * Number of waiver claims in the last render, reset to 0 when there are none, and passed on to
     * the waiver detail screen.
     */
    private int mWaiverCount = 0;

    /**
     * Set once a detail activity returns RESULT_OK; the close button then calls
     * setResult(RESULT_OK) before finishing.
     */
    private boolean mTransactionChanged = false;
    /**
     * True from a detail activity's RESULT_OK until the next fetch completes; it makes
     * refreshFromApiData show dialog 2001 instead of the loading header, and makes the completion
     * code dismiss that dialog and clear the flag.
     */
    private boolean mIsRefreshForChange = false;
    
    /** Put the league key and team key into intent as extra. */
    public static void passInIntentExtras(Intent pIntent, String leagueKey, String teamKey) {
        // Callers must fill the launching intent with this method, because readIntentExtras reads
        // both keys.
        pIntent.putExtra(INTENT_LEAGUE_KEY, leagueKey);
        pIntent.putExtra(INTENT_TEAM_KEY, teamKey);
    }

    private void readIntentExtras() {
        // Precondition: the launching intent carries extras; getExtras() returns null when it has
        // none at all.
        Bundle extras = getIntent().getExtras();
        mPassedInLeagueKey = extras.getString(INTENT_LEAGUE_KEY);
        mPassedInTeamKey = extras.getString(INTENT_TEAM_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("In TransactionActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_activity);

        MemoryStore store = MemoryStore.getInstance();
        // When checkRestart returns true, setup stops here, before any views are wired or intent
        // extras read.
        if (checkRestart(store, new Object())) {
            return;
        }
        
        checkOutOfMemory();

        //wire up controls
        m_progressBar = (ProgressBar)findViewById(R.id.loadProgress);
        // m_progressBar and m_loadingHeader are inherited fields; refreshes show them, and
        // onTicketReturn hides them once no requests are live.
        m_loadingHeader = (LinearLayout)findViewById(R.id.loadingHeader);

        readIntentExtras();

        // With no store, both data fields stay null, which sends control to the ticket fetch below
        // and stops onClick from passing league data on.
        if (store != null) {
            mTeamData = store.getTeamData(mPassedInTeamKey);
            mLeagueData = store.getLeagueData(mPassedInLeagueKey);
        }
        // Cached team data is rendered at once and marked as freshly updated; without it, the list
        // stays empty until the ticket result reaches onTicketReturn.
        if (mTeamData != null) {
            // The xml team data is in memory, display it.
            List<XmlTransactionData> transactionXmlData = mTeamData.getTransactionDataList();
            initializeTeamTransactionsUi(transactionXmlData);
            setLastUpdatedFromApi();
        } else {
            executeTicketGetTransactionsData(mPassedInLeagueKey, mPassedInTeamKey); 
        }
        
        initializeCloseTitleBar(this, "TRANSACTIONS");

        // set up the auto refresh
        startRefreshTask();
    }

    /**
     * Builds the waiver section and then the trade section from one list. Each section is cleared
     * first, so a refresh replaces rows rather than appending them. The shared no-transactions
     * note ends up visible only when both sections are empty: the waiver branch sets it, and any
     * trade hides it again.
     */
    private void initializeTeamTransactionsUi(List<XmlTransactionData> transactionData) {
        // Runs on every render, so each refresh that delivers data records another page view.
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_TRANSACTIONS);  
        LinearLayout layout;
        TextView title;
        LayoutInflater inflater;
        LinearLayout transactionList;
        TextView noTransactionsTv;
        List<XmlTransactionData> transactions;

        // waiver layout
        layout = (LinearLayout) findViewById(R.id.waiver_transactions_layout);
        title = (TextView) findViewById(R.id.waiver_transactions_title);
        setBolTypeface(title);
        inflater = getLayoutInflater();
        transactionList = (LinearLayout)layout.findViewById(R.id.waiver_transactions);
        noTransactionsTv = (TextView) findViewById(R.id.no_transactions_note);
        setBokTypeface(noTransactionsTv);
        
        // Clearing first keeps repeated calls from onTicketReturn from stacking duplicate rows.
        transactionList.removeAllViews();
        transactions = XmlTransactionData.getSortedWaiverTransactions(transactionData);
        if (!Util.isEmpty(transactions)) {
            title.setVisibility(View.VISIBLE);
            mWaiverCount = transactions.size();
            // count is the 1-based position in the sorted list, e.g. the third claim gets 3; it
            // travels to the detail screen as the real priority, while the number shown comes from
            // getWaiverPriorityNum.
            int count = 1;
            for (XmlTransactionData elem : transactions) {
                // attachToRoot is false so the row gets the parent's layout params but is added
                // only by the addView call below.
                RelativeLayout waiverItemLayout = (RelativeLayout)inflater.inflate(R.layout.transaction_waiver_item, transactionList, false);
                setWaiverItemFontType(waiverItemLayout);
                renderWaiverItemOnUi(waiverItemLayout, elem, count);
                transactionList.addView(waiverItemLayout);
                transactionList.setVisibility(View.VISIBLE);
                count++;
            }
            noTransactionsTv.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            // Resetting avoids handing a stale count from an earlier render to the waiver detail
            // screen.
            mWaiverCount = 0;
            title.setVisibility(View.GONE);
            transactionList.setVisibility(View.GONE);
            noTransactionsTv.setVisibility(View.VISIBLE);
        }
        
        // trade layout
        layout = (LinearLayout) findViewById(R.id.trade_transactions_layout);
        title = (TextView) findViewById(R.id.trade_transactions_title);
        setBolTypeface(title);
        transactionList = (LinearLayout)layout.findViewById(R.id.trade_transactions);
        
        transactionList.removeAllViews();
        // Trades use their own sorted helper on the same list the waiver section used.
        transactions = XmlTransactionData.getSortedTradeTransactions(transactionData);
        if (!Util.isEmpty(transactions)) {
            title.setVisibility(View.VISIBLE);
            for (XmlTransactionData elem : transactions) {
                RelativeLayout tradeItemLayout = (RelativeLayout)inflater.inflate(R.layout.transaction_trade_item, transactionList, false);
                renderTradeItemOnUi(tradeItemLayout, elem);
                transactionList.addView(tradeItemLayout);
                transactionList.setVisibility(View.VISIBLE);
            }
            // Any trade hides the note, even when the waiver branch showed it because there were
            // no claims.
            noTransactionsTv.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
            transactionList.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Fills one waiver row with its priority, date, optional FAAB bid and a line per player, then
     * tags the row with {transaction, position}. onClick casts the tag back in that order, so the
     * array layout must not change.
     */
    private void renderWaiverItemOnUi(RelativeLayout pLayout, XmlTransactionData pElem, int pPriority) {
        setWaiverItemFontType(pLayout);

        // priority #
        TextView priorityNum = (TextView) pLayout.findViewById(R.id.priority_num);
        // Shows the server's priority with a trailing dot, e.g. 2 becomes "2.".
        priorityNum.setText(pElem.getWaiverPriorityNum() + ".");
        // date
        TextView waiverDateTextView = (TextView) pLayout.findViewById(R.id.waiver_transaction_date);
        String date = UiUtils.getMonthAndDayFromDateString(pElem.getWaiverDate());
        waiverDateTextView.setText(date);
        // faab
        if (pElem.hasWaiverFaabBid()) {
            TextView waiverFaabBidTv = (TextView) pLayout.findViewById(R.id.waiver_transaction_faab);
            waiverFaabBidTv.setText("$" + pElem.getWaiverFaabBid());
            waiverFaabBidTv.setVisibility(View.VISIBLE);
        }
        
        LinearLayout waiverPlayerList = (LinearLayout) pLayout.findViewById(R.id.waiver_transaction_players);
        LayoutInflater inflater = getLayoutInflater();
        for (XmlTransactionPlayerData elem : pElem.getTransactionPlayerData()) {
            // Any value of "p_tr_t" other than "add", including null, is labelled Drop; calling
            // equals on the literal keeps a null type from throwing.
            String type = (String) elem.get("p_tr_t");
            RelativeLayout playerItemLayout = 
                    (RelativeLayout)inflater.inflate(R.layout.transaction_waiver_player, waiverPlayerList, false);
            initPlayerElem(playerItemLayout, elem);
            // Waiver type - Add/Drop
            TextView waiverAddText = (TextView) playerItemLayout.findViewById(R.id.waiver_transaction_add_drop);
            if ("add".equals(type)) {
                waiverAddText.setText("Add");
            } else {
                waiverAddText.setText("Drop");
            }
            setBokTypeface(waiverAddText);
            waiverPlayerList.addView(playerItemLayout);
        }
        
        pLayout.setTag(new Object[]{pElem, pPriority});
        pLayout.setOnClickListener(this);
    }
    
    
    /**
     * Applies bold to the priority number and the medium typeface to the date and FAAB views.
     */
    private void setWaiverItemFontType(RelativeLayout pLayout) {
        TextView priorityNumTv = (TextView) pLayout.findViewById(R.id.priority_num);
        setBolTypeface(priorityNumTv);
        TextView waiverDateTv = (TextView) pLayout.findViewById(R.id.waiver_transaction_date);
        setMedTypeface(waiverDateTv);
        TextView faabTv = (TextView) pLayout.findViewById(R.id.waiver_transaction_faab);
        setMedTypeface(faabTv);
    }
    

    /**
     * The row title is the short name built by UiUtils from the player's "p_first" and "p_last"
     * values.
     */
    private void initPlayerElem(RelativeLayout container, XmlTransactionPlayerData data) {
        TextView title = (TextView)container.findViewById(R.id.waiver_transaction_title);
        title.setText(UiUtils.getShortName((String) data.get("p_first"), (String) data.get("p_last")));
        setBolTypeface(title);
    }

    /**
     * Picks one of three wordings. For a proposed trade whose trader is this team, the layout's
     * default title stays and only the other team is shown. For a proposed trade whose tradee is
     * this team, the title reads "Trade proposed to you by" followed by the trader. In every other
     * case the title reads "Trade between" with both team names joined by the "and" view.
     */
    private void renderTradeItemOnUi(RelativeLayout pLayout, XmlTransactionData pElem) {
        TextView tradeTitle = (TextView)pLayout.findViewById(R.id.trade_transaction_title);
        TextView tradeTeam1 = (TextView)pLayout.findViewById(R.id.trade_transaction_team1);
        
        // Example: the passed team key is T, the status is "proposed" and the trader key is T, so
        // the first branch shows only the tradee's name.
        if (mPassedInTeamKey != null && pElem.getTransactionStatus().equals("proposed") &&
                mPassedInTeamKey.equals(pElem.getTraderTeamKey())) {
            tradeTeam1.setText(pElem.getTradeeTeamName());
        } else if (mPassedInTeamKey != null && pElem.getTransactionStatus().equals("proposed") &&
                mPassedInTeamKey.equals(pElem.getTradeeTeamKey())) {
            tradeTitle.setText("Trade proposed to you by");
            tradeTeam1.setText(pElem.getTraderTeamName());
        } else {
            tradeTitle.setText("Trade between");
            tradeTeam1.setText(pElem.getTraderTeamName());
            
            TextView tradeTeam2 = (TextView)pLayout.findViewById(R.id.trade_transaction_team2);
            tradeTeam2.setText(pElem.getTradeeTeamName());
            tradeTeam2.setVisibility(View.VISIBLE);
            
            TextView tradeTeamAnd = (TextView)pLayout.findViewById(R.id.trade_transaction_team_and);
            tradeTeamAnd.setVisibility(View.VISIBLE);
        }
        
        // Unlike waiver rows, the tag here is the transaction itself, which matches the cast in
        // onClick.
        pLayout.setTag(pElem);
        pLayout.setOnClickListener(this);
    }
    

    /**
     * Handles every finished ticket. It clears the ticket's listener data and lowers the
     * live-request count; on success it renders the fetched list, and on error it flags the update
     * as failed and shows the error. In both cases the last finishing request hides the loading
     * UI.
     */
    @Override
    public synchronized void onTicketReturn(Ticket ticket, final int errorCode, String msg) {
        Logger.debug("In TeamActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        // The id is read before the listener data is cleared on the next line, because clearing it
        // loses the id.
        final int ticketId = ticket.getListenerData().getID();
        ticket.setListenerData(null);

        // The count drops before the posted runnables check getNumLiveRequests() == 0, so the last
        // returning ticket is the one that hides the loading header.
        decreaseNumLiveRequests(ticket.toString());
        
        if (errorCode != 0) {
            // Skip this update if the activity was exited.
            if (!m_activityExited) {
                setLastUpdateSucceeded(false);

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            // Loading stays visible while other requests are live, e.g. with two
                            // overlapping refreshes the first to fail leaves it shown.
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                                
                                if (mIsRefreshForChange) {
                                    // dismissDialog throws when dialog 2001 was never shown, so
                                    // the exception is logged rather than allowed to stop the
                                    // handler.
                                    try {
                                        dismissDialog(2001);
                                    } catch (Throwable ex) {
                                        Logger.error(ex);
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
            switch (ticketId) {
            case FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS:
                {
                    // The processor data holds XmlLeagueData, and the list to render comes from
                    // its temp transaction list; when it is null nothing is rendered, but loading
                    // is still cleared below.
                    XmlLeagueData leagueDataForTransactions = (XmlLeagueData)ticket.getProcessorData().getData();
                    if (leagueDataForTransactions != null) {
                        final List<XmlTransactionData> transactionDataList = leagueDataForTransactions.getTempTransactionDataList();
                        
                        if (!m_activityExited) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!m_activityExited) {
                                        initializeTeamTransactionsUi(transactionDataList);
                                    }
                                }
                            });
                        }
                    }
                }                    
                break;
            // Other ticket ids render nothing but still reach the loading cleanup below.
            default:
                break;
            }
          
            // Skip this update if the activity was exited.
            if (!m_activityExited) {  
                   // Runs for every successful ticket, whatever its id, so the header and progress
                   // bar are hidden once the last request returns.
                   runOnUiThread(new Runnable() {
                    public void run() {
                        if (getNumLiveRequests() == 0 && !m_activityExited) {
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                            
                            if (mIsRefreshForChange) {
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable ex) {
                                    Logger.error(ex);
                                }
                                mIsRefreshForChange = false;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected String getActivityTag() {
        return "TransactionActivity";
    }

    /** 
     * Fire job ticket to get the transactions for a team, for both waiver and trade types 
     */
    private void executeTicketGetTransactionsData(String pLeagueKey, String pTeamKey) {
        // The ticket carries TICKET_ID_TEAM_TRANSACTIONS in both its processor and its listener
        // data, so onTicketReturn's switch can match it; the team key is its only argument.
        Ticket ticket = new Ticket("TICKET_ID_TEAM_TRANSACTIONS",
                                   new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS),
                                   null,
                                   new Object[]{pTeamKey});
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_TRANSACTIONS));
        // The manager is given the ticket before executeTicket submits it, and this order is kept
        // for every fetch.
        FantasyBaseballManager.getInstance(getApplicationContext()).getTeamTransactions(ticket, pLeagueKey, pTeamKey);
        executeTicket(ticket);
    }
    
    @Override
    protected void refreshFromApiData() {
        // After a change, the blocking dialog replaces the header and the live-request threshold
        // is skipped, so this fetch always runs.
        if (mIsRefreshForChange) {
            try {
                showDialog(2001);
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        } else {
            // Check if the current number of live requests is more than 
            // the threshold. If so, skip this refresh.
            //
            // For example: if the user's device has a very bad connection, a
            // request might not have returned before this function is called.
            // Again. This makes the current live requests even more.
            int currentLiveRequest = getNumLiveRequests(); 
            // Example: with 3 requests still live this refresh is skipped; with 2, the header is
            // shown and a third request is sent.
            if (currentLiveRequest >= 3) {
                Logger.warn("Skipped this refresh because the number of the current" +
                		" live reuqests is " + currentLiveRequest);
                return;
            } else {
                m_loadingHeader.setVisibility(View.VISIBLE);
                m_progressBar.setVisibility(View.VISIBLE);
            }
        }
        executeTicketGetTransactionsData(mPassedInLeagueKey, mPassedInTeamKey);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the clicked view's id: the title bar's close button, or a trade or waiver
        // row.
        switch (v.getId()) {
        case R.id.left_button:
            if (mTransactionChanged) {
                setResult(RESULT_OK);
            }
            finish();
            break;
        case R.id.trade_transaction_item:
            {
                XmlTransactionData tradeData = (XmlTransactionData)v.getTag();
                if (tradeData != null) {
                    // Data moves to the detail activity through its static fields, set before
                    // startActivityForResult; the keys are set only when league data was found in
                    // the store.
                    TransactionTradeDetailActivity.s_passedInTransactionData = tradeData;
                    if (mLeagueData != null) {
                        TransactionTradeDetailActivity.s_passedInTeamKey = mPassedInTeamKey;
                        TransactionTradeDetailActivity.s_passedInLeagueKey = mPassedInLeagueKey;
                    }

                    Intent transactionDetail = new Intent(this, TransactionTradeDetailActivity.class);    
                    startActivityForResult(transactionDetail, 0);
                }      
            }
            break;
        case R.id.waiver_transaction_item:
            {
                // The tag is the {transaction, position} array set by renderWaiverItemOnUi; tag[1]
                // unboxes the Integer position.
                Object[] tag = (Object[])v.getTag();
                XmlTransactionData data = (XmlTransactionData)tag[0];
                int priority = (Integer)tag[1];
                if (data != null) {
                    TransactionWaiverDetailActivity.s_passedInTransactionData = data;
                    TransactionWaiverDetailActivity.s_passedInRealPriority = priority;
                    if (mLeagueData != null) {
                        // The waiver screen also gets the league's team map and the claim count
                        // from the last render.
                        TransactionWaiverDetailActivity.s_passedInTeamsMap = mLeagueData.getTeamMap();
                        TransactionWaiverDetailActivity.s_passedInTeamKey = mPassedInTeamKey;
                        TransactionWaiverDetailActivity.s_passedInLeagueKey = mPassedInLeagueKey;
                        TransactionWaiverDetailActivity.s_passedInWaiverCount = mWaiverCount;
                    }

                    Intent transactionDetail = new Intent(this, TransactionWaiverDetailActivity.class);    
                    startActivityForResult(transactionDetail, 0);
                }      
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Either detail activity reporting RESULT_OK marks the list as changed and resets the
        // last-updated time to 0L.
        if (resultCode == RESULT_OK) {
            mIsRefreshForChange = true;
            mTransactionChanged = true;
            setLastUpdatedFromApi(0L);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 2001:
            dialog = new ProgressDialog(this); 
            ((ProgressDialog)dialog).setTitle("");
            ((ProgressDialog)dialog).setMessage("");
            ((ProgressDialog)dialog).setIndeterminate(true);
            // The dialog cannot be cancelled, so it stays up until onTicketReturn dismisses it.
            dialog.setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
