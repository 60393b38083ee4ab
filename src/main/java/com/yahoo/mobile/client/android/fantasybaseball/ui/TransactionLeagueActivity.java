/*
 * Shows a league's transaction history as a paged, pull-to-refresh list that fills from a cached
 * copy or from server requests. onCreate reads the league key, attaches TransactionAdapter, and
 * either shows cached transactions from MemoryStore or calls refreshFromApiData. Each request is a
 * Ticket that asks for one more item than a page, and its reply arrives in onTicketReturn. That
 * method hands the page to the adapter on the UI thread through initializeUi. The adapter merges
 * pages by transaction key, adds a pagination row while more data exists, and asks for the next
 * page when the list is scrolled to its end. Each row is built by the render methods, which pick a
 * layout for add, drop, add/drop or trade transactions.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlDraftData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An activity that lists the transactions of a league.
 *
 * <p>
 * Requires the league key as an intent extra, set via {@link #passInIntentExtras(Intent, String)}.
 */
public class TransactionLeagueActivity extends BaseActivity implements ITicketListener, View.OnClickListener, PullDownRefresh.DetectTopOfView, PullDownRefreshListener {
    /**
     * Extra key for the league key; passInIntentExtras writes it and readIntentExtras reads it
     * back, so both must use this same constant.
     */
    private static final String INTENT_LEAGUE_KEY = "LEAGUE_KEY";
    private String mPassedInLeagueKey;
    private PullDownRefreshDoneListener mPullDownRefreshDoneListener;
    /**
     * Page size for every request; the server is asked for one more than this, and the adapter
     * uses the surplus item to detect that another page exists.
     */
    private final int MAX_NUM_TRANSACTIONS = 25;
    private ListView mTransactionList = null;
    private TransactionAdapter mTransactionAdapter = null;
    private PullDownRefresh mPullDownRefresh = null;

    /**
     * Callers must put the league key on the intent with this method before starting the activity,
     * because onCreate reads it unconditionally.
     */
    public static void passInIntentExtras(Intent intent, String pLeagueKey) {
        intent.putExtra(TransactionLeagueActivity.INTENT_LEAGUE_KEY, pLeagueKey);
    }

    private void readIntentExtras() {
        // getExtras returns null when the intent carries no extras, so the activity relies on
        // passInIntentExtras having been called.
        Bundle extras = this.getIntent().getExtras();

        mPassedInLeagueKey =  extras.getString(TransactionLeagueActivity.INTENT_LEAGUE_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Logger.debug("In TransactionActivity.onCreate()"); 

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.transaction_league_activity);
            
        MemoryStore memoryStore = MemoryStore.getInstance();

        // Setup runs only when checkRestart returns false; otherwise no views, adapter or
        // pull-down handler are created, which is why onDestroy checks mPullDownRefresh for null.
        if (!this.checkRestart(memoryStore, new Object()))
        {           
            checkOutOfMemory();
            
            m_progressBar = (ProgressBar)findViewById(R.id.loadProgress);
            m_loadingHeader = (LinearLayout)findViewById(R.id.loadingHeader);
            
            // Read the intent that started this activity
            readIntentExtras();

            initializeCloseTitleBar(this, "TRANSACTIONS");

            mTransactionList = (ListView)findViewById(R.id.league_transactions_list);
            
            // attach the array adapter
            mTransactionAdapter = new TransactionAdapter();
            mTransactionList.setAdapter(mTransactionAdapter);

            // The adapter doubles as the scroll listener, so reaching the bottom of the list can
            // trigger loading of the next page.
            mTransactionList.setOnScrollListener(mTransactionAdapter);

            // only refresh from api calls if no saved data
            boolean needsRefresh = true;
            
            // A non-empty cached transaction list is shown right away as a full overwrite from
            // index 0, and no request is made. If the cache holds more than MAX_NUM_TRANSACTIONS
            // items, for example 26, the adapter shows 25 and treats the extra one as a sign that
            // more exist.
            XmlLeagueData leagueData = memoryStore.getLeagueData(this.mPassedInLeagueKey);
            if( leagueData != null){
                List<XmlTransactionData> transactions = leagueData.getLeagueTransactionList();
                if (!Util.isEmpty(transactions)) {
                    initializeUi(transactions, 0, transactions.size(), true);
                    needsRefresh = false;
                }
            }
            
            // Register the PullDownRefresh listener
            mPullDownRefresh = new PullDownRefresh(mTransactionList, this, this);
            // Pull-down gestures call back into pulldownRefresh; isTopOfView tells the handler
            // when a pull may start.
            mPullDownRefresh.setOnRefreshListener(this);

            if (needsRefresh) {
                // With no cached data, the first page is fetched from the server, and the loading
                // header stays visible until the reply is handled.
                refreshFromApiData();
            }
        }
    }

    private void initializeUi(List<XmlTransactionData> transactions, int sIndex, int eIndex, boolean overwrite) {
        if( overwrite ){
            // Page tracking is recorded only for full loads (cached data or a refresh), not for
            // pages appended while scrolling.
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_LEAGUE_TRANSACTION);
        }
        mTransactionAdapter.updateTransactionData(transactions, sIndex, eIndex, overwrite);
    }

    private View renderLeagueTransactionItemOnUi(ViewGroup parent, XmlTransactionData pElem) {
        // Builds a new row view and fills it through the recycling overload; getView uses this
        // only when it has no convertView.
        RelativeLayout layout = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.transaction_league_item_list, parent, false);

        return renderLeagueTransactionItemOnUi(parent, layout, pElem);
    }

    private View renderLeagueTransactionItemOnUi(ViewGroup parent, RelativeLayout pLayout, XmlTransactionData pElem) {
        // Fills an existing row, possibly a recycled one, so every element that varies by
        // transaction is reset here rather than assumed fresh.
        String transactionType = pElem.getTransactionType();

        //Set transaction type
        TextView transactionTypeTv = (TextView)pLayout.findViewById(R.id.transaction_type);
        setBolTypeface(transactionTypeTv);

        //Set transaction date
        TextView transactionDate = (TextView)pLayout.findViewById(R.id.transaction_date);
        // The numeric timestamp is turned into a string before formatting with UiUtils.
        String date = UiUtils.getFullTimeStampString("" + pElem.getTimestamp());
        transactionDate.setText(date);
        setBokTypeface(transactionDate);

        //Set transaction status
        TextView transactionStatus = (TextView)pLayout.findViewById(R.id.transaction_status);
        // Only the status "vetoed" shows a label. Every other status hides it, so a recycled row
        // never keeps a stale "Vetoed".
        if (pElem.getTransactionStatus().equals("vetoed")) {
            transactionStatus.setText("Vetoed");
            setBokTypeface(transactionStatus);
            transactionStatus.setVisibility(View.VISIBLE);
        } else {
            transactionStatus.setVisibility(View.GONE);
        }

        LinearLayout playerList = (LinearLayout)pLayout.findViewById(R.id.transaction_player_list);
        // Clears player rows left by a recycled view before new ones are added; without this, rows
        // would pile up each time the view is reused.
        playerList.removeAllViews();

        // Add, drop and add/drop share one renderer that lists players one per row, while trades
        // use a two-column layout. Any other type adds no player rows.
        if (transactionType.equals("add")) {
            transactionTypeTv.setText("Add");
            renderAddDropItemOnUi(playerList, pElem);
        } else if (transactionType.equals("drop")) {
            transactionTypeTv.setText("Drop");
            renderAddDropItemOnUi(playerList, pElem);
        } else if (transactionType.equals("add/drop")) {
            transactionTypeTv.setText("Add/Drop");
            renderAddDropItemOnUi(playerList, pElem);
        } else if (transactionType.equals("trade")) {
            transactionTypeTv.setText("Trade");
            renderTradeItemOnUi(playerList, pElem);
        }

        // The click listener is the activity, whose onClick only reacts to the left_button id, so
        // row clicks reach its default branch.
        pLayout.setOnClickListener(this);

        // Rows pass their touches to the pull-down handler so that a drag starting on a row can
        // still trigger a refresh.
        pLayout.setOnTouchListener(mPullDownRefresh);

        pLayout.setEnabled(true);

        // The transaction is kept as the row's tag so listeners can recover which transaction a
        // view shows.
        pLayout.setTag(pElem);

        return pLayout;
    }

    /**
     * Renders a trade as a header row (trader, trade icon, tradee), then a "Trading Away" caption
     * over both columns, then two columns listing what each side gives up.
     */
    private void renderTradeItemOnUi(LinearLayout pLayout, XmlTransactionData pTransaction) {
        LayoutInflater inflater = this.getLayoutInflater();

        //Header
        String traderName = pTransaction.getTraderTeamName();
        String tradeeName = pTransaction.getTradeeTeamName();
        LinearLayout playerLayout = (LinearLayout)inflater.inflate(R.layout.transaction_league_player_item, pLayout, false);
        TextView field1 = (TextView)playerLayout.findViewById(R.id.field1);                                
        field1.setText(traderName);
        field1.setTextColor(this.getResources().getColor(R.color.f_green));
        ImageView icon = (ImageView)playerLayout.findViewById(R.id.transaction_icon);
        icon.setImageResource(R.drawable.icon_trans_trade);                            
        TextView field2 = (TextView)playerLayout.findViewById(R.id.field2);  
        field2.setText(tradeeName);
        field2.setTextColor(this.getResources().getColor(R.color.f_green));
        //Set type for all Text Views inside the layout
        setPlayerItemTypeface(playerLayout);
        pLayout.addView(playerLayout);

        //Trading away header
        LinearLayout awayLayout = (LinearLayout)inflater.inflate(R.layout.transaction_league_player_item, pLayout, false);
        TextView field1Away = (TextView)awayLayout.findViewById(R.id.field1);
        field1Away.setText("Trading Away");
        field1Away.setTextColor(this.getResources().getColor(R.color.f_grey_81));
        setBokTypeface(field1Away);
        ImageView iconAway = (ImageView)awayLayout.findViewById(R.id.transaction_icon);
        iconAway.setVisibility(View.INVISIBLE);
        TextView field2Away = (TextView)awayLayout.findViewById(R.id.field2);  
        field2Away.setText("Trading Away");
        field2Away.setTextColor(this.getResources().getColor(R.color.f_grey_81));
        
        setBokTypeface(field2Away);
        pLayout.addView(awayLayout);

        //INFLATE Entire trade list layout
        LinearLayout tradeListLayout = (LinearLayout) inflater.inflate(R.layout.transaction_league_trade_lists, pLayout, false);
        
        //Set header and generate trader's and tradeee's list with entire layout
        LinearLayout traderListLayout = (LinearLayout)tradeListLayout.findViewById(R.id.transaction_league_list1);
        LinearLayout tradeeListLayout = (LinearLayout)tradeListLayout.findViewById(R.id.transaction_league_list2);

        //PLAYERS
        for (XmlTransactionPlayerData playerData : pTransaction.getTransactionPlayerData()) {
            //Create textview for players
            TextView playerNameTv = new TextView(this);
            playerNameTv.setText(playerData.getPlayerShortName());
            playerNameTv.setTextSize(12);
            playerNameTv.setTextColor(getResources().getColor(R.color.ff_white));
            setBolTypeface(playerNameTv);
            playerNameTv.setPadding(0, 0, 0, (int) Util.convertDipsToPixels(2)); 
            playerNameTv.setSingleLine();
            playerNameTv.setEllipsize(TextUtils.TruncateAt.END);
            
            //Add in correct direction
            if( playerData.getSourceTeamName().equals(traderName) ){
                playerNameTv.setGravity(Gravity.LEFT);
                traderListLayout.addView(playerNameTv);
            }
            else if( playerData.getSourceTeamName().equals(tradeeName) ){
                playerNameTv.setGravity(Gravity.RIGHT);
                tradeeListLayout.addView(playerNameTv);
            }
        }

        //DRAFTPICKS
        for (XmlDraftData draftData : pTransaction.getDraftData()) {
            // Draft picks are labelled by round, for example round 3 gives "Round 3".
            String draftRound = "Round " + draftData.getDraftRound();

            //Create textview for draft picks
            TextView draftTv = new TextView(this);
            draftTv.setTextSize(12);
            draftTv.setTextColor(getResources().getColor(R.color.ff_white));
            setBolTypeface(draftTv);
            draftTv.setPadding(0, 0, 0, (int) Util.convertDipsToPixels(2));
            draftTv.setSingleLine();
            draftTv.setEllipsize(TextUtils.TruncateAt.END);
            
            if( draftData.getSourceTeamName().equals(traderName) ){                
                // When the pick originally belonged to a team other than the one trading it, that
                // owner is added in parentheses. For example, trader "Aces" giving round 3
                // originally owned by "Bats" shows "Round 3 (Bats)". A null original team adds
                // nothing.
                if ( (draftData.getOriginalTeamName() != null) && (!draftData.getOriginalTeamName().equals(traderName)) ) {
                    draftRound += " (" + draftData.getOriginalTeamName() + ")";
                }

                draftTv.setText(draftRound);
                draftTv.setGravity(Gravity.LEFT);
                traderListLayout.addView(draftTv);
            }
            else if ( draftData.getSourceTeamName().equals(tradeeName)){
                if ( (draftData.getOriginalTeamName() != null) && (!draftData.getOriginalTeamName().equals(tradeeName)) ) {
                    draftRound += " (" + draftData.getOriginalTeamName() + ")";
                }

                draftTv.setText(draftRound);
                draftTv.setGravity(Gravity.RIGHT);
                tradeeListLayout.addView(draftTv);                
            }
        }
        
        //Add tradingaway lists
        pLayout.addView(tradeListLayout);
    }

    /**
     * Lists each player of an add, drop or add/drop transaction as one row: team name, an add or
     * drop icon, the player name and an optional source tag.
     */
    private void renderAddDropItemOnUi(LinearLayout pLayout, XmlTransactionData pTransaction) {

        LayoutInflater inflater = this.getLayoutInflater();

        boolean first = true;
        for (XmlTransactionPlayerData playerData : pTransaction.getTransactionPlayerData()) {
            LinearLayout playerLayout = (LinearLayout)inflater.inflate(R.layout.transaction_league_player_item, pLayout, false);

            TextView field1 = (TextView)playerLayout.findViewById(R.id.field1);

            String sourceOrDestType;

            // Only the first row shows the team name, in green. Later rows keep field1 INVISIBLE
            // so the icons and player names stay in the same columns.
            if (first) {
                field1.setTextColor(this.getResources().getColor(R.color.f_green));
                field1.setVisibility(View.VISIBLE);

                first = false;
            } else field1.setVisibility(View.INVISIBLE);

            ImageView icon = (ImageView)playerLayout.findViewById(R.id.transaction_icon);
            // For an added player the row shows the receiving team and takes its tag from where
            // the player came from. For any other type it shows the team that let the player go
            // and takes its tag from where the player went.
            if (playerData.getTransactionType().equals("add")) {
                field1.setText(playerData.getDestinationTeamName());
                icon.setImageResource(R.drawable.icon_trans_add);
                sourceOrDestType = playerData.getSourceType();
            } else {
                field1.setText(playerData.getSourceTeamName());
                icon.setImageResource(R.drawable.icon_trans_drop);
                sourceOrDestType = playerData.getDestinationType();
            }            


            TextView field2 = (TextView)playerLayout.findViewById(R.id.field2);        			
            field2.setText(playerData.getPlayerShortName());

            // A "waivers" type is tagged "W" and "freeagents" is tagged "FA"; any other value
            // leaves the description as the freshly inflated layout has it. For example, in an
            // add/drop, a player added from free agents shows "FA" and a player dropped to waivers
            // shows "W".
            if (sourceOrDestType.equals("waivers")) {
                TextView field2_description = (TextView)playerLayout.findViewById(R.id.field2_description);
                field2_description.setText("W");
                field2_description.setVisibility(View.VISIBLE);
            } else if (sourceOrDestType.equals("freeagents")) {
                TextView field2_description = (TextView)playerLayout.findViewById(R.id.field2_description);
                field2_description.setText("FA");
                field2_description.setVisibility(View.VISIBLE);
            }    
            //Set type for all Text Views inside the layout
            setPlayerItemTypeface(playerLayout);
            pLayout.addView(playerLayout);
        }
    }

    /**
     * Sets the typeface for all views inside the passed in layout
     * @param playerItemLayout need to be a linear layout that contains field1, field2 & field2_description
     */
    private void setPlayerItemTypeface(LinearLayout playerItemLayout) {
        //Set type for all Text Views
        setBolTypeface((TextView)playerItemLayout.findViewById(R.id.field1));        
        // Player and team names are bold while the short description tag uses the medium typeface.
        setBolTypeface((TextView)playerItemLayout.findViewById(R.id.field2));

        setMedTypeface((TextView)playerItemLayout.findViewById(R.id.field2_description));
    } 

    /**
     * Runs on the thread that finishes the ticket, not the UI thread, so all view changes are
     * posted with runOnUiThread. Each callback is checked against m_activityExited both before
     * posting and again inside the runnable, because the activity may close in between.
     */
    @Override
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, final String msg) {
        final int errorCodeF = errorCode;
        Logger.debug("In TransactionLeagueActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);
        int ticketId = ticket.getListenerData().getID();
        // The listener data is cleared after its ID is read, and the live request count drops
        // before any branch, so the loading header can hide once the last request ends.
        ticket.setListenerData(null);
        this.decreaseNumLiveRequests(ticket.toString());

        // A non-zero errorCode shows an error and ends the pull-down state, then lets checkRelogin
        // react to the code; the success handling below is skipped.
        if (errorCode != 0) {
            if (!this.m_activityExited) {
                this.setLastUpdateSucceeded(false);
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!TransactionLeagueActivity.this.m_activityExited)
                        {
                            // The loading header is hidden only when no other request is still
                            // running, so one failed page does not hide the indicator for another
                            // request in flight.
                            if (TransactionLeagueActivity.this.getNumLiveRequests() == 0) {
                                TransactionLeagueActivity.this.m_loadingHeader.setVisibility(View.GONE);
                                TransactionLeagueActivity.this.m_progressBar.setVisibility(View.INVISIBLE);
                            }

                            UiUtils.showErrorMessage(TransactionLeagueActivity.this.getApplicationContext(), errorCodeF);

                            if (mPullDownRefreshDoneListener != null) {
                                mPullDownRefreshDoneListener.onPullDownRefreshDone(TransactionLeagueActivity.this);
                            }

                            TransactionLeagueActivity.this.checkRelogin(errorCodeF);
                        }
                    }
                });
            }

            return;
        }



        switch (ticketId) {
            case FantasyUiConsts.TICKET_ID_LEAGUE_TRANSACTIONS:                
                
                // The pull-down is marked done before the result is checked, so the pull indicator
                // ends even when the reply has no data.
                if (mPullDownRefreshDoneListener != null) {
                    mPullDownRefreshDoneListener.onPullDownRefreshDone(this);
                }

                XmlLeagueData leagueDataForLeagueTransactions = (XmlLeagueData)ticket.getProcessorData().getData();
                if (leagueDataForLeagueTransactions != null) {
                    final List<XmlTransactionData> transactionDataList = leagueDataForLeagueTransactions.getTempTransactionDataList();
                    // Ticket params follow the order set in
                    // executeTicketGetLeagueTransactionsData: [0] is the start index as Integer
                    // and [1] the overwrite flag as Boolean.
                    final int sIndex = (Integer)ticket.getTicketParams()[0];
                    // The end index is the start plus the number of items received. For example,
                    // start 25 with 26 items gives 51; a null list gives an end equal to the
                    // start, so nothing is merged.
                    final int eIndex = transactionDataList == null ? sIndex : transactionDataList.size() + sIndex;
                    final boolean overwrite = (Boolean)ticket.getTicketParams()[1];                    

                    if (!m_activityExited) {
                        this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!m_activityExited)
                                {
                                    initializeUi(transactionDataList, sIndex, eIndex, overwrite);
                                }
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }

        // Runs after every successful reply, whatever its ticket ID, and hides the loading header
        // once no requests remain.
        if (!m_activityExited) {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if ((TransactionLeagueActivity.this.getNumLiveRequests() == 0) &&
                            (!m_activityExited))
                    {
                        m_loadingHeader.setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected String getActivityTag() {
        return "TransactionLeagueActivity";
    }

    /**
     * Builds a transactions request whose params carry the start index, overwrite flag and league
     * key for onTicketReturn to read back. The activity is the listener, tagged with
     * TICKET_ID_LEAGUE_TRANSACTIONS.
     */
    private void executeTicketGetLeagueTransactionsData(int start, int count, boolean overwrite) {
        Ticket ticket = new Ticket(
                "TICKET_ID_LEAGUE_TRANSACTIONS", 
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_LEAGUE_TRANSACTIONS), 
                null, 
                new Object[]{new Integer(start), Boolean.valueOf(overwrite), this.mPassedInLeagueKey});

        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_LEAGUE_TRANSACTIONS));

        // Request one extra item to find out whether more transactions exist
        FantasyBaseballManager.getInstance(getApplicationContext()).getLeagueTransactions(ticket, mPassedInLeagueKey, start, count + 1);

        // The ticket is configured by the manager call above before it is executed, so that call
        // has to come first.
        executeTicket(ticket);
    }

    @Override
    protected void refreshFromApiData() 
    {
        int currentLiveRequest = getNumLiveRequests();
        // At most three requests may be live at once; at three or more, the refresh is skipped
        // with only a warning.
        if( currentLiveRequest >= 3 ){
            Logger.warn("Skipped this refresh because the number of the current live reuqests is " + currentLiveRequest);
            return;
        }
        
        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);

        // A refresh always reloads from the adapter's start index with overwrite set, replacing
        // the whole list with the first page.
        executeTicketGetLeagueTransactionsData(mTransactionAdapter.getStartIndex(), MAX_NUM_TRANSACTIONS, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.left_button:
            this.finish();
            break;
        default:
        }    
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog id 2001 is an indeterminate, non-cancelable progress dialog with empty title and
        // message; other ids go to the base class.
        if (id == 2001)
        {
            ProgressDialog progressDialog = new ProgressDialog(this);

            progressDialog.setTitle("");
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            dialog = progressDialog;
        }
        else
        {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean isTopOfView() {
        Logger.debug("isTopOfView condition check: " + mTransactionList.getFirstVisiblePosition() 
                + " getTop: " + mTransactionList.getPaddingTop());

        // True when the list shows no rows yet, or when the first item is the first visible one
        // and its top sits exactly at the list's top padding, meaning it is not partly scrolled off.
        View firstChild = mTransactionList.getChildAt(0);
        return  firstChild == null || (mTransactionList.getFirstVisiblePosition() == 0 && mTransactionList.getPaddingTop() ==
            firstChild.getTop()) ;
    }

    @Override
    public void pulldownRefresh() {
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_PULL_REFRESH);

        // When manualRefresh returns false, no reply will come to end the pull, so the done
        // listener is told at once.
        if (!manualRefresh()) {
            if (mPullDownRefreshDoneListener != null) {
                mPullDownRefreshDoneListener.onPullDownRefreshDone(this);
            }
        }
    }

    @Override
    public void setPullDownRefreshDoneListener(
            PullDownRefreshDoneListener listener) {
        // The pull-down handler registers this listener; onTicketReturn and pulldownRefresh call
        // it to end the pull state.
        mPullDownRefreshDoneListener = listener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is null when onCreate skipped setup after a restart check.
        if (mPullDownRefresh != null) {
            mPullDownRefresh.destroy();
        }
    }

    /**
     * Holds the merged transaction list for the ListView, adds a trailing pagination row while
     * more pages exist, and loads the next page on scroll. State is changed only through
     * updateTransactionData and listMerge.
     */
    private class TransactionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private List<XmlTransactionData> mTransactions= new ArrayList<XmlTransactionData>();
        /**
         * Maps each transaction key to its index in mTransactions; only membership is checked, so
         * a page that overlaps earlier data adds no duplicates.
         */
        private HashMap<String, Integer> mTransactionEntries = new HashMap<String, Integer>();
        private boolean mHasMore = false;        
        /**
         * Highest end index merged so far, with -1 meaning nothing received. It feeds getEndIndex,
         * the start of the next page, and blocks replies that do not go past it.
         */
        private int lastRecvMsg = -1;
        /**
         * Two view types: transaction rows, and the pagination row shown after the last
         * transaction.
         */
        private static final int MSG_THREAD_TYPE = 0;
        private static final int PAGINATION_TYPE = 1;
        private static final int TYPE_COUNT = 2;

        public TransactionAdapter() {}

        public TransactionAdapter( List<XmlTransactionData> transactionDataList, int startMsg, int endMsg ) {
            listMerge(transactionDataList, mTransactions, startMsg, endMsg, true);
            mHasMore = false;
        }

        @Override
        public int getCount() {
            int num = 0;
            // While mHasMore is set, the count includes one extra position for the pagination row.
            num = mHasMore ? mTransactions.size() + 1 : mTransactions.size();
            return num;
        }

        @Override
        public Object getItem(int position) {
            if (mTransactions.size() > position) {
                return mTransactions.get(position);
            } else if (mHasMore && mTransactions.size() == position ) {
                // The pagination position returns Boolean true, which getItemViewType uses to tell
                // it apart; positions past that return null.
                return true;
            }
            else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            Object pObject = getItem(position);
            if(pObject instanceof Boolean ){
                return PAGINATION_TYPE;
            }
            return MSG_THREAD_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position >= mTransactions.size()) {
                // Positions at or after the end of the data show the pagination layout. Because
                // the view types differ, a convertView passed here comes from another pagination
                // row.
                view = convertView != null ? (RelativeLayout)convertView : (RelativeLayout)TransactionLeagueActivity.this.getLayoutInflater().inflate(R.layout.pagination_item,parent,false);
            } else {
                XmlTransactionData transaction = mTransactions.get(position);
                view = convertView != null ? renderLeagueTransactionItemOnUi(parent, (RelativeLayout)convertView, transaction) 
                        : renderLeagueTransactionItemOnUi(parent, transaction);
            }

            return view;

        }

        /**
         * A list longer than MAX_NUM_TRANSACTIONS means the extra requested item exists, so the
         * end index is lowered by one to drop it and mHasMore is set. For example, 26 items from
         * start 0 give end 25 and a pagination row, while 10 items from start 25 give end 35 and
         * no pagination row.
         */
        public void updateTransactionData(List<XmlTransactionData> transactionDataList, int startMsg, int endMsg, boolean overwrite) {            
            int transactionDataListSize = transactionDataList == null ? 0 : transactionDataList.size();
            // More items than a page means another page is available; drop the extra one
            if( transactionDataListSize > MAX_NUM_TRANSACTIONS) {
                endMsg -=1;
                mHasMore = true;
            }
            else{
                mHasMore = false;
            }

            if( transactionDataList != null ){
                listMerge(transactionDataList, mTransactions, startMsg, endMsg, overwrite);
                Logger.debug( "updateTransactionData: mHashMore: " + mHasMore + "transaction size: " + mTransactions.size() + " total num: " + " startTransaction: " + startMsg + " endTransaction: " + endMsg);
            }

            // An empty merged list hides the ListView and shows the no-transactions note. The
            // adapter is notified only when there is data to show.
            if( mTransactions.size() == 0 ){
                ListView transactionsList = (ListView) findViewById(R.id.league_transactions_list);
                TextView noTransactionsText = (TextView) findViewById(R.id.no_transactions_note);
                transactionsList.setVisibility(View.GONE);
                noTransactionsText.setVisibility(View.VISIBLE);
            }
            else{
                ListView transactionsList = (ListView) findViewById(R.id.league_transactions_list);
                TextView noTransactionsText = (TextView) findViewById(R.id.no_transactions_note);
                transactionsList.setVisibility(View.VISIBLE);
                noTransactionsText.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {            

            // Fires when the last position, the pagination row included, is visible and more data
            // exists. Because onScroll repeats while scrolling, the three-request limit and
            // listMerge's checks keep repeated pages from being appended twice.
            if((firstVisibleItem + visibleItemCount) == totalItemCount && mHasMore ){       
                if ( getNumLiveRequests() < 3) {
                    // The next page starts at the highest end index received, for example 25 after
                    // a first page of 25 shown items.
                    executeTicketGetLeagueTransactionsData(getEndIndex(), MAX_NUM_TRANSACTIONS, false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {            
        }

        private boolean listMerge(
                List<XmlTransactionData> src, List<XmlTransactionData> targ, int startMsg, int endMsg, boolean overwrite){
            Logger.debug("init Targ Array size is :" + targ.size());

            // Items are taken from index 0 of src, since src holds only the returned page; length
            // is the number of items to keep.
            int length = endMsg - startMsg;
            boolean dirty = false;
            // Overwrite clears the list, the key map and the received marker, so a refresh
            // rebuilds from scratch.
            if( overwrite ){
                targ.clear();
                mTransactionEntries.clear();                
                lastRecvMsg = -1;
            }

            // A reply whose end does not pass the last one merged is ignored. For example, two
            // requests both starting at 25 and returning 10 items each end at 35, so the second
            // adds nothing.
            if( lastRecvMsg < endMsg ){
                lastRecvMsg = endMsg;
                String transactionKey;
                for (int i = 0; i < length; i++) {
                    transactionKey = src.get(i).getTransactionKey();
                    if( !mTransactionEntries.containsKey(transactionKey)){
                        targ.add(src.get(i));
                        mTransactionEntries.put(transactionKey, targ.size() - 1);
                    }
                }
            }

            Logger.debug("end Targ Array size is :" + targ.size());

            return dirty;

        }

        /**
         * Pages always start from 0 on a refresh.
         */
        public int getStartIndex() {
            return 0;
        }

        public int getEndIndex() {           
            // Returns 0 before anything is received, since lastRecvMsg starts at -1.
            return Math.max(0, lastRecvMsg);
        }
    }

}
