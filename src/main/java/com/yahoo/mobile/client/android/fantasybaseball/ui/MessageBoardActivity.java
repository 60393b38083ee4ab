/*
 * Shows a league's message board as a paged list of threads and lets the user open a thread, post
 * a new one or move to other league screens. onCreate reads the intent extras, wires the list to
 * MsgThreadAdapter (also its scroll listener) and to PullDownRefresh, then refreshFromApiData
 * requests the first page with overwrite set. Each request is a Ticket carrying its start index
 * and overwrite flag; onTicketReturn lowers the live-request count and posts UI work to the UI
 * thread, where initializeUi merges the page into the adapter. Scrolling to the last row asks for
 * the next page from the adapter's last received index. The m_isRefreshForChange flag is raised
 * when a child activity returns RESULT_OK, and makes the next refresh use the blocking dialog 2001
 * until the reply clears it.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardThreadData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MessageBoardActivity extends BaseActivity implements ITicketListener, View.OnClickListener,
        PullDownRefresh.DetectTopOfView, PullDownRefreshListener {

    /**
     * Extra key for the league key; readIntentExtras and setIntentExtras must use the same key.
     */
    public static final String LEAGUE_KEY = "LEAGUE_KEY";
    /**
     * Extra key for the current week; readIntentExtras falls back to 1 when it is absent.
     */
    public static final String CURRENT_WEEK_KEY = "CURRENT_WEEK_KEY";

    /*
     * passed in from intent
     */
    private String m_leagueKey;
    private int m_currentWeek;

    /*
     * passed in from intent
     */
    private boolean p_isHeadToHeadLeague;
    /**
     * Team key passed on to the team, league, matchups, players and thread screens.
     */
    private String p_defaultMyTeamKey;

    /**
     * Request code for composing a thread; onActivityResult does not check request codes, so any
     * RESULT_OK triggers a blocking refresh.
     */
    public static final int MESSAGE_BOARD_COMPOSE_THREAD_INTENT_ID = 1;
    /**
     * Request code for opening a thread, handled the same way as the compose code on return.
     */
    public static final int MESSAGE_BOARD_THREAD_INTENT_ID = 2;
    /**
     * With a value of 1, scroll paging and plain refreshes start only when no request is live
     * (count < 1).
     */
    protected static final int THRESHOLD_LIVE_REQUESTS = 1;

    /**
     * Page size: the first page asks for 10 threads and each scroll page asks for 10 more.
     */
    private final int MAX_NUM_MSG_THREAD = 10;

    /**
     * True between a child activity returning RESULT_OK and the reply to the refresh it started;
     * while true, loads show dialog 2001 instead of the loading header.
     */
    private boolean m_isRefreshForChange = false;

    private ListView mMsgBoardLayout = null;
    private MsgThreadAdapter mMsgThreadAdapter = null;
    private PullDownRefresh mPullDownRefresh = null;
    /**
     * Set by PullDownRefresh; told after every ticket reply, error or not, so its indicator can
     * stop.
     */
    private PullDownRefreshDoneListener mPullDownRefreshDoneListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("In MessageBoardActivity.onCreate()");
        setContentView(R.layout.message_board_activity);

        /*
         * Check out of memory or restart after crash
         */
        MemoryStore memoryStore = MemoryStore.getInstance();
        // When a restart is detected, onCreate returns before any view or field below is set, so
        // mMsgBoardLayout, mMsgThreadAdapter and mPullDownRefresh stay null.
        if (checkRestart(memoryStore, new Object())) {
            /*
             * Nothing else initializes then returns
             */
            return;
        }

        /*
         * continue if not returning from crash
         */
        checkOutOfMemory();

        // These inherited views must be found before refreshFromApiData, which shows them.
        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);
        // Must run before the first request, which sends m_leagueKey.
        readIntentExtras();

        // Initialize Navigation Header
        initializeHomeTitleBar(this, "MESSAGE BOARD");

        // Set up the post button
        TextView rightButton = (TextView) findViewById(R.id.right_button);
        rightButton.setText("POST");
        rightButton.setOnClickListener(this);
        rightButton.setEnabled(true);
        rightButton.setTextColor(getResources().getColor(R.color.ff_black));
        rightButton.setVisibility(View.VISIBLE);
        setVitBoldTypeface(rightButton);
        setMessageBoardButtonEnabled(false);
        setNavigationFonts();

        mMsgBoardLayout = (ListView) findViewById(R.id.message_board_list);
        mMsgThreadAdapter = new MsgThreadAdapter();
        mMsgBoardLayout.setAdapter(mMsgThreadAdapter);
        // The adapter doubles as scroll listener so that reaching the last row loads the next
        // page.
        mMsgBoardLayout.setOnScrollListener(mMsgThreadAdapter);
        // This activity serves both as the top-of-list check and, on the next line, as the refresh
        // listener.
        mPullDownRefresh = new PullDownRefresh(mMsgBoardLayout, this, this);
        mPullDownRefresh.setOnRefreshListener(this);

        /*
         * Load initial data
         */
        refreshFromApiData();
    }

    @Override
    public boolean isTopOfView() {
        Logger.debug("isTopOfView condition check: " + mMsgBoardLayout.getFirstVisiblePosition() + " getTop: "
                + mMsgBoardLayout.getPaddingTop());
        View firstChild = mMsgBoardLayout.getChildAt(0);
        // True only when the list is scrolled fully up: first position is 0 and the first child's
        // top equals the top padding; an empty list with no child counts as top. Example: position
        // 0, padding 0, child top -20 gives false.
        return mMsgBoardLayout.getFirstVisiblePosition() == 0
                && (firstChild == null || mMsgBoardLayout.getPaddingTop() == firstChild.getTop());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The home page is opened after the default back handling.
        gotoHomePage();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults: null keys, week 0 and a
        // non-head-to-head league.
        if (intent != null) {
            m_leagueKey = intent.getStringExtra(LEAGUE_KEY);
            m_currentWeek = intent.getIntExtra(CURRENT_WEEK_KEY, 1);
            // These two extra names are literals that must match those written in setIntentExtras.
            p_isHeadToHeadLeague = intent.getBooleanExtra("INTENT_IS_HEAD_TO_HEAD_LEAGUE", false);
            p_defaultMyTeamKey = intent.getStringExtra("INTENT_DEFAULT_MY_TEAM_KEY");
        }
    }

    /**
     * Set all available intent extras
     *
     * @param intent
     * @param leagueKey
     * @param currentWeek
     * @param defaultMyTeamKey
     * @param isHeadToHeadLeague
     */
    public static void setIntentExtras(Intent intent, String leagueKey, int currentWeek, String defaultMyTeamKey,
            boolean isHeadToHeadLeague) {
        // Static helper for callers launching this activity; writes every extra readIntentExtras
        // reads.
        intent.putExtra(LEAGUE_KEY, leagueKey);
        intent.putExtra(CURRENT_WEEK_KEY, currentWeek);
        intent.putExtra("INTENT_DEFAULT_MY_TEAM_KEY", defaultMyTeamKey);
        intent.putExtra("INTENT_IS_HEAD_TO_HEAD_LEAGUE", isHeadToHeadLeague);
    }

    /**
     * Holds threads gathered over all loaded pages and adds one trailing pagination row while the
     * server reports more threads; it also loads the next page on scroll.
     */
    private class MsgThreadAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        /**
         * Two view types let the ListView recycle pagination rows and thread rows apart, which
         * getView's casts depend on.
         */
        private static final int TYPE_COUNT = 2;
        private static final int MSG_THREAD_TYPE = 0;
        private static final int PAGINATION_TYPE = 1;
        /**
         * The most recent board response merged in.
         */
        private XmlMsgBoardData mMsgBoard = null;
        /**
         * Threads accumulated across pages, in list order.
         */
        private List<XmlMsgBoardThreadData> mMsgThreads = new ArrayList<XmlMsgBoardThreadData>();
        /**
         * Maps each thread id to its index in mMsgThreads; rebuilt after removals so indices stay
         * in step with the list.
         */
        private HashMap<String, Integer> mMsgThreadEntries = new HashMap<String, Integer>();
        /**
         * True when the board's total thread count exceeds the threads held; adds the pagination
         * row.
         */
        private boolean mHasMore = false;
        /**
         * Highest end index merged so far, -1 when none; replies whose end does not pass it are
         * dropped.
         */
        private int lastRecvMsg = -1;

        public MsgThreadAdapter() {

        }

        /**
         * Builds the adapter from a board with a full overwrite of the given range.
         */
        public MsgThreadAdapter(XmlMsgBoardData msgBoard, int startMsg, int endMsg) {
            mMsgBoard = msgBoard;
            listMerge(mMsgBoard.getThreadList(), mMsgThreads, startMsg, endMsg, true);
            mHasMore = hasMore(mMsgBoard, mMsgThreads);
        }

        /**
         * Compares the board's reported total with the threads held. Example: total 25 and 10 held
         * gives true; total 10 and 10 held gives false.
         */
        private boolean hasMore(XmlMsgBoardData msgBoard, List<XmlMsgBoardThreadData> msgThreads) {
            boolean result = false;
            if (msgBoard != null && msgBoard.getNumThread() > msgThreads.size()) {
                result = true;
            } else {
                Logger.debug("No more to show: " + msgThreads.size() + " msgBoard: "
                        + ((msgBoard != null) ? msgBoard.getThreadList().size() : 0) + " msg Thread count: "
                        + msgBoard.getNumThread());
            }
            return result;
        }

        @Override
        public int getCount() {
            // One extra row for the pagination item when more threads exist.
            return mHasMore ? mMsgThreads.size() + 1 : mMsgThreads.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the thread, a Boolean true marker for the pagination slot, or null past the
            // end.
            if (mMsgThreads.size() > position) {
                return mMsgThreads.get(position);
            } else if (mHasMore && mMsgThreads.size() == position) {
                // return not null to show paging object
                return true;
            } else {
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
            // The Boolean marker from getItem is what identifies the pagination row.
            return (getItem(position) instanceof Boolean) ? PAGINATION_TYPE : MSG_THREAD_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // Positions past the threads exist only when mHasMore adds the pagination row.
            if (position >= mMsgThreads.size()) {
                // we've reach the end, so add the pagination view
                view = convertView != null ? (RelativeLayout) convertView : (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.pagination_item, parent, false);
            } else {
                XmlMsgBoardThreadData thread = mMsgThreads.get(position);
                // A recycled thread row keeps the fonts set when it was first inflated, so only
                // its content is refilled.
                view = convertView != null ? genMessageThreadView(parent, (RelativeLayout) convertView, thread)
                        : genMessageThreadView(parent, thread);
            }
            return view;
        }

        /**
         * Merges a page, recomputes mHasMore, then shows either the list or the no-messages text.
         */
        public void updateMsgBoardData(XmlMsgBoardData msgBoard, int startMsg, int endMsg, boolean overwrite) {
            mMsgBoard = msgBoard;

            listMerge(mMsgBoard.getThreadList(), mMsgThreads, startMsg, endMsg, overwrite);

            mHasMore = hasMore(mMsgBoard, mMsgThreads);

            Logger.debug("updateMsgBoardData: mHashMore: " + mHasMore + "message thread: " + mMsgThreads.size()
                    + " total num: " + msgBoard.getNumThread() + " startMsg: " + startMsg + " endMsg: " + endMsg);

            // With no threads the list is hidden and the empty text shown; the adapter is not
            // notified in this branch.
            if (mMsgThreads.size() == 0) {
                ListView msgBoardList = (ListView) findViewById(R.id.message_board_list);
                TextView noMsgText = (TextView) findViewById(R.id.no_msg_found_text);

                msgBoardList.setVisibility(View.GONE);
                noMsgText.setVisibility(View.VISIBLE);
            } else {
                ListView msgBoardList = (ListView) findViewById(R.id.message_board_list);
                TextView noMsgText = (TextView) findViewById(R.id.no_msg_found_text);

                msgBoardList.setVisibility(View.VISIBLE);
                noMsgText.setVisibility(View.GONE);

                notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page once the end of the list is visible
            if (firstVisibleItem + visibleItemCount == totalItemCount && mHasMore
                    && getNumLiveRequests() < THRESHOLD_LIVE_REQUESTS) {
                executeTicketGetMessageBoard(getEndIndex(), MAX_NUM_MSG_THREAD, false, true);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Appends the first endMsg - startMsg threads of the page's src list to targ; src holds
         * only that page, so indexing starts at 0. Example: start 10, end 20 copies src[0..9].
         */
        private boolean listMerge(List<XmlMsgBoardThreadData> src, List<XmlMsgBoardThreadData> targ, int startMsg,
                int endMsg, boolean overwrite) {

            Logger.debug("init Targ Array size is :" + targ.size());

            int length = endMsg - startMsg;
            boolean dirty = false;
            ArrayList<Integer> dupRemvList = new ArrayList<Integer>();

            // A full overwrite resets the list, the index map and the last received end.
            if (overwrite) {
                targ.clear();
                mMsgThreadEntries.clear();
                lastRecvMsg = -1;
            }

            // avoid inconsistent pagination request +- error
            if (lastRecvMsg < endMsg) {
                lastRecvMsg = endMsg;
                for (int i = 0; i < length; ++i) {
                    // if entries already exist, mark previous one for removal
                    if (mMsgThreadEntries.containsKey(src.get(i).getThreadId())) {
                        dupRemvList.add(mMsgThreadEntries.get(src.get(i).getThreadId()));
                    }
                    targ.add(src.get(i));
                    mMsgThreadEntries.put(src.get(i).getThreadId(), targ.size() - 1);
                }
                // Removing from the highest index down keeps lower indices valid. Example:
                // removing 5 then 2 leaves index 2 pointing at the intended item.
                Collections.sort(dupRemvList, Collections.reverseOrder());
                for (Integer remvItem : dupRemvList) {
                    // intValue picks List.remove(int), removal by index, rather than
                    // remove(Object).
                    targ.remove(remvItem.intValue());
                }
                // Removals shift indices, so the id map is rebuilt from the final list.
                if (!dupRemvList.isEmpty()) {
                    mMsgThreadEntries.clear();
                    for (int j = 0; j < targ.size(); ++j) {
                        mMsgThreadEntries.put(targ.get(j).getThreadId(), j);
                    }
                }
            }

            Logger.debug("end Targ Array size is :" + targ.size());
            return dirty;
        }

        public int getStartIndex() {
            return 0;
        }

        /**
         * Clamped to 0 so that before any merge (lastRecvMsg -1) the next page starts at 0.
         */
        public int getEndIndex() {
            return Math.max(0, lastRecvMsg);
        }
    };

    /**
     * A newly inflated row gets its fonts once here, then is filled like a recycled row.
     */
    private View genMessageThreadView(ViewGroup parent, XmlMsgBoardThreadData data) {
        RelativeLayout convertView = (RelativeLayout) getLayoutInflater().inflate(R.layout.message_board_thread_item,
                parent, false);
        initMessageThreadFont(convertView);
        return genMessageThreadView(parent, convertView, data);
    }

    /**
     * Each row sends clicks to the activity and carries its thread as tag, which onClick reads
     * back to open the thread.
     */
    private View genMessageThreadView(ViewGroup parent, RelativeLayout convertView, XmlMsgBoardThreadData data) {
        TextView titleTv = (TextView) convertView.findViewById(R.id.message_board_thread_title);
        titleTv.setText(data.getSubject());
        TextView fromTv = (TextView) convertView.findViewById(R.id.message_board_thread_from);
        fromTv.setText(genFromText(data.getCreatorName(), data.getCreatorTeamName(), data.getCreateTimestamp()));
        TextView updateTv = (TextView) convertView.findViewById(R.id.message_board_thread_latest_update);
        updateTv.setText(genLatestUpdateText(data.getLastPostName(), data.getLastPostTeamName(),
                data.getLastActivityTimestamp()));
        TextView messageCountTv = (TextView) convertView.findViewById(R.id.message_count);
        // Concatenating with "" makes a String; setText(int) would treat the number as a resource
        // id.
        messageCountTv.setText(""+ data.getNumMsgs());
        ImageView pinnedImg = (ImageView) convertView.findViewById(R.id.message_pinned);
        if (data.isPinned()) {
            pinnedImg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the pin's space, so unpinned rows keep the same
            // layout.
            pinnedImg.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(this);
        convertView.setEnabled(true);
        convertView.setTag(data);
        return convertView;
    }

    /**
     * Null parts become empty text. Example: null creator, team "Sluggers" and null time give "by
     * (Sluggers) on ".
     */
    private String genFromText(String creatorName, String creatorTeamName, String timestamp) {

        StringBuilder builder = new StringBuilder();
        builder.append("by ")
                .append(creatorName == null ? "" : creatorName)
                .append(" (")
                .append(creatorTeamName == null ? "" : creatorTeamName)
                .append(") on ")
                .append(timestamp == null ? "" : timestamp);

        return builder.toString();
    }

    /**
     * Builds "Last post <time> by <name> (<team>)", with any null part left empty.
     */
    private String genLatestUpdateText(String updateName, String updateTeamName, String timestamp) {

        StringBuilder builder = new StringBuilder();
        builder.append("Last post ")
                .append(timestamp == null ? "" : timestamp)
                .append(" by ")
                .append(updateName == null ? "" : updateName)
                .append(" (")
                .append(updateTeamName == null ? "" : updateTeamName)
                .append(")");

        return builder.toString();
    }

    /**
     * Runs only when a row is inflated; recycled rows keep these typefaces.
     */
    private void initMessageThreadFont(View layout) {
        TextView titleTv = (TextView) layout.findViewById(R.id.message_board_thread_title);
        TextView fromTv = (TextView) layout.findViewById(R.id.message_board_thread_from);
        TextView updateTv = (TextView) layout.findViewById(R.id.message_board_thread_latest_update);
        TextView messageCountTv = (TextView) layout.findViewById(R.id.message_count);
        setBolTypeface(titleTv);
        setMedTypeface(messageCountTv);
        setMedTypeface(fromTv);
        setBokTypeface(updateTv);
    }

    /**
     * Dialog 2001 is the blocking refresh dialog; it cannot be cancelled, so it stays until
     * onTicketReturn dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
        case 2001:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setTitle("Updating message board topics");
            progressDialog.setMessage("Please wait ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    private void executeTicketGetMessageBoard(int sIndex, int count, boolean overwrite, boolean suppressProgressBar) {

        // In refresh-for-change mode the dialog is shown instead of the header; a failure to show
        // it is logged, not thrown.
        if (m_isRefreshForChange) {
            try {
                showDialog(2001);
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        } else if (!suppressProgressBar) {
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
        }

        // Parameter order is part of the contract: [0] start index and [1] overwrite flag are read
        // back by position in onTicketReturn.
        Ticket ticket = new Ticket(
                "TICKET_ID_MESSAGE_BOARD",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD),
                null,
                new Object[] {
                        new Integer(sIndex),
                        new Boolean(overwrite)
                });
        // This ID routes the reply to the message board case in onTicketReturn.
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD));
        // The manager is given the league, start index and count for the ticket before it is run.
        FantasyBaseballManager.getInstance(getApplicationContext()).getMessageBoard(ticket, m_leagueKey, sIndex, count);

        executeTicket(ticket);
    }

    @Override
    protected String getActivityTag() {
        return "MessageBoardActivity";
    }

    @Override
    protected void refreshFromApiData() {
        // The plain refresh shows the progress bar.
        refreshFromApiData(false);
    }

    protected void refreshFromApiData(boolean suppressProgressBar) {

        // A refresh for change skips the live-request check, so it is sent even while another
        // request is live; a plain refresh returns when one is live.
        if (m_isRefreshForChange) {
            try {
                showDialog(2001);
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        } else {
            if (getNumLiveRequests() >= THRESHOLD_LIVE_REQUESTS) {
                return;
            }
        }

        // The header and bar are shown here whatever suppressProgressBar is; that flag only
        // affects executeTicketGetMessageBoard's own display.
        m_loadingHeader.setVisibility(View.VISIBLE);
        m_progressBar.setVisibility(View.VISIBLE);

        /*
         * Request the first page of message threads
         */
        int startIndex = mMsgThreadAdapter.getStartIndex();
        // Used as the count argument: a first page of 10 threads.
        int endIndex = MAX_NUM_MSG_THREAD;

        // Overwrite true makes the reply replace the whole list.
        executeTicketGetMessageBoard(startIndex, endIndex, true, suppressProgressBar);

        // Memory info is logged only when the IS_RELEASE config is false.
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            debugMemInfo();
        }
    }

    @Override
    public synchronized void onTicketReturn(Ticket ticket, int errorCode, final String msg) {

        Logger.debug("In MessageBoardActivity, errorCode = " + errorCode + ", msg=" + msg);
        // Lowered first so the getNumLiveRequests checks below count this reply as finished.
        decreaseNumLiveRequests(ticket.toString());

        if (errorCode != 0) {
            if (!m_activityExited) {
                setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!m_activityExited) {
                            // The loading display is hidden only when no other request is still
                            // live.
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }

                            // On failure the processor data is read as the error message text.
                            String errorMessage = (String) ticket.getProcessorData().getData();
                            // Dismissing the dialog and clearing the flag returns later refreshes
                            // to the normal path.
                            if (m_isRefreshForChange) {
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable ex) {
                                    Logger.error(ex);
                                }
                                m_isRefreshForChange = false;
                            }
                            Logger.error("errorMessage: "+ errorMessage);
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode, true);
                        }
                    }
                });
                // The pull-down listener is told on errors too, so its indicator does not wait
                // forever.
                if (mPullDownRefreshDoneListener != null) {
                    mPullDownRefreshDoneListener.onPullDownRefreshDone(this);
                }
                checkRelogin(errorCode);
            }
        } else {
            switch (ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD:
                if (mPullDownRefreshDoneListener != null) {
                    mPullDownRefreshDoneListener.onPullDownRefreshDone(this);
                }
                // On success the processor data is the parsed board.
                final XmlMsgBoardData msgBoard = (XmlMsgBoardData) ticket.getProcessorData().getData();
                final int sIndex = (Integer) ticket.getTicketParams()[0];
                // End index is start plus threads received. Example: start 10 with 7 threads gives
                // 17; a null board gives 10.
                final int eIndex = msgBoard == null ? sIndex : msgBoard.getThreadList().size() + sIndex;
                final boolean overwrite = (Boolean) ticket.getTicketParams()[1];
                if (!m_activityExited) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!m_activityExited) {
                                if (m_isRefreshForChange) {
                                    try {
                                        dismissDialog(2001);
                                    } catch (Throwable ex) {
                                        Logger.error(ex);
                                    }
                                    m_isRefreshForChange = false;
                                }
                                // A null board leaves the list as it is.
                                if (msgBoard != null) {
                                    initializeUi(msgBoard, sIndex, eIndex, overwrite);
                                }
                            }
                        }
                    });
                }
                break;
            }

            // Hides the loading display after any successful reply once no request is live.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!m_activityExited && getNumLiveRequests() == 0) {
                        m_loadingHeader.setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }
    }

    private void initializeUi(XmlMsgBoardData msgBoard, int sIndex, int eIndex, boolean overwrite) {

        // Page tracking counts only full loads and refreshes, not scroll pages.
        if (overwrite) {
            Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_MESSAGE_THREAD_LIST);
        }

        mMsgThreadAdapter.updateMsgBoardData(msgBoard, sIndex, eIndex, overwrite);
    }

    @Override
    public void onClick(View v) {

        Logger.debug("detected click " + v.getId());

        switch (v.getId()) {

        case R.id.league_button:
            // Parameters reach the league screen through its static s_passedIn, set before
            // starting; REORDER_TO_FRONT brings an existing instance forward.
            selectNavigationButton(R.id.league_button);
            LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(m_leagueKey, m_currentWeek,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            Intent intent = new Intent(this, LeagueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;

        case R.id.my_team_button:
            // The team screen opens on today's date and the default team.
            String currentDate = UiUtils.getDateString(System.currentTimeMillis());
            String currentTeamKey = p_defaultMyTeamKey;
            Intent myTeamIntent = new Intent(this, TeamActivity.class);
            TeamActivity.passInIntentExtras(myTeamIntent, m_leagueKey, currentTeamKey, currentDate, true,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            myTeamIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myTeamIntent);
            break;

        case R.id.matchups_button:
            selectNavigationButton(R.id.matchups_button);
            MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams(m_leagueKey, m_currentWeek,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            Intent matchupIntent = new Intent(this, MatchupsActivity.class);
            matchupIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(matchupIntent);
            break;

        case R.id.players_button:
            selectNavigationButton(R.id.players_button);
            PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams(m_leagueKey, m_currentWeek,
                    p_defaultMyTeamKey, p_isHeadToHeadLeague);
            Intent playerIntent = new Intent(this, PlayersActivity.class);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(playerIntent);
            break;

        case R.id.left_button:
            gotoHomePage();
            break;

        case R.id.right_button:
            // Started for result so that a successful post refreshes this list in
            // onActivityResult.
            Intent composeIntent = new Intent(this, MessageBoardComposeActivity.class);
            MessageBoardComposeActivity.setNewThreadIntentExtras(composeIntent, m_leagueKey);
            startActivityForResult(composeIntent, MESSAGE_BOARD_COMPOSE_THREAD_INTENT_ID);
            break;

        case R.id.message_board_thread_item:

            // The tag set in genMessageThreadView; rows without one are ignored.
            XmlMsgBoardThreadData messageData = (XmlMsgBoardThreadData) v.getTag();

            if (messageData != null) {
                Intent threadIntent = new Intent(this, MessageBoardThreadActivity.class);
                MessageBoardThreadActivity.setIntentExtras(threadIntent, m_leagueKey, messageData.getThreadId(),
                        m_currentWeek, p_defaultMyTeamKey, p_isHeadToHeadLeague);
                startActivityForResult(threadIntent, MESSAGE_BOARD_THREAD_INTENT_ID);
            }

            break;

        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early on a restart.
        if (mPullDownRefresh != null) {
            mPullDownRefresh.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
         * Set up navigation bar for click events
         */
        setNavigationBarActions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Any RESULT_OK, whatever the request code, triggers a blocking refresh; other results
        // change nothing.
        if (resultCode == RESULT_OK) {
            m_isRefreshForChange = true;
            refreshFromApiData();
        }
    }

    private void setNavigationBarActions() {
        ViewGroup leagueButton = (ViewGroup) findViewById(R.id.league_button);
        ViewGroup myTeamButton = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup matchupsButton = (ViewGroup) findViewById(R.id.matchups_button);
        ViewGroup playersButton = (ViewGroup) findViewById(R.id.players_button);

        selectNavigationButton(R.id.message_board_button);

        leagueButton.setOnClickListener(this);
        myTeamButton.setOnClickListener(this);
        matchupsButton.setOnClickListener(this);
        playersButton.setOnClickListener(this);

        if (!p_isHeadToHeadLeague) {
            // Matchups are hidden for leagues that are not head-to-head.
            matchupsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void pulldownRefresh() {
        Tracking.getInstance(getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_PULL_REFRESH);
        // When manualRefresh returns false the listener is told at once, instead of waiting for
        // onTicketReturn.
        if (!manualRefresh()) {
            if (mPullDownRefreshDoneListener != null) {
                mPullDownRefreshDoneListener.onPullDownRefreshDone(this);
            }
        }
    }

    @Override
    public void setPullDownRefreshDoneListener(PullDownRefreshDoneListener listener) {
        // Called by PullDownRefresh; onTicketReturn and pulldownRefresh notify this listener.
        mPullDownRefreshDoneListener = listener;
    }
}
