/*
 * Shows one league message-board thread, one page at a time, with each message drawn in its own
 * WebView, and lets the user reply, report abuse or switch to other league screens. onCreate reads
 * the intent extras, builds the title and pagination bars and calls refreshFromApiData, which
 * sends a thread ticket for m_page. The reply comes back through onTicketReturn, which posts the
 * UI work with runOnUiThread, where initializePage rebuilds the message list. Team logos and abuse
 * reports use further tickets that return through the same listener and are told apart by their
 * listener ID. The fields m_page, m_isRefreshForChange and m_activityExited are shared by the
 * click handlers, the ticket callbacks and the posted runnables. After a reply is composed,
 * onActivityResult reloads page 0 and marks the calling screen for a refresh.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.ImageManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardThreadData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlMsgBoardThreadMsgData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.lang.ref.WeakReference;

/**
 * The activity listens for its own tickets and its own clicks. Each ticket it creates names this
 * object in its TicketListenerData, and each button it wires, including the pagination arrows and
 * the report-abuse labels, goes to onClick, which switches on the view ID.
 */
public class MessageBoardThreadActivity extends BaseActivity
implements ITicketListener, View.OnClickListener{
    /**
     * The leagueId parameter passed in to the activity from the intent 
     */
    public static final String LEAGUE_KEY = "LEAGUE_KEY";

    /**
     * The threadId parameter passed in to the activity from the intent
     */
    public static final String THREAD_ID_KEY = "THREAD_ID_KEY";
    
    /**
     * Intent key for the current week; readIntentExtras uses 1 when the extra is missing. The week
     * is only passed on to the other league screens in onClick.
     */
    public static final String CURRENT_WEEK_KEY = "CURRENT_WEEK_KEY";
    
    /**
     * MIME type given to loadDataWithBaseURL together with the HTML built by getMsgContent.
     */
    private static final String MIME_TYPE = "text/html";

    /**
     * Shown when the thread reply is null, does not hold exactly one thread, or holds a thread
     * with no ID.
     */
    private static final String CANNOT_FETCH_MESSAGE_THREAD_MSG = "Unable to get message thread, please try again later";
    
    /**
     * Request code for the compose screen. onActivityResult does not compare it, so any RESULT_OK
     * result triggers a reload.
     */
    public static final int MESSAGE_BOARD_COMPOSE_INTENT_ID = 1;
    
    /**
     * The league data taken from the memory store.
     */
    private XmlLeagueData m_leagueData;
    
    /**
     * League key from the intent; it is sent with every thread and report ticket and passed to
     * every screen opened from here.
     */
    private String m_leagueKey;
    
    /**
     * Thread ID from the intent; it selects the thread to fetch and the thread a composed reply
     * goes to.
     */
    private String m_threadIdKey;

    /**
     * Passed unchanged to the league, matchups, players and message-board screens.
     */
    private int m_currentWeek;

    /**
     * The user's own team key, read from the intent. It is given to TeamActivity as both the team
     * to show and the default team.
     */
    private String p_defaultMyTeamKey;
    /**
     * When false, setNavigationBarActions hides the matchups tab.
     */
    private boolean p_isHeadToHeadLeague;

    /**
     * Page size. Each thread request asks for 20 messages starting at page * 20, and the paging
     * arithmetic adds 1 for the topic, which only page 0 counts.
     */
    private static final int MAX_NUM_MESSAGE = 20;
    
    /**
     * Page most recently requested. It is set before the ticket goes out, so a reply that carries
     * a different page is ignored in onTicketReturn.
     */
    private int m_page = 0;
    
    /**
     * True only while the reload after a compose is pending. It makes the load show the blocking
     * dialog 2001 instead of the header spinner, and it is cleared when that reply arrives,
     * whether it succeeded or failed.
     */
    private boolean m_isRefreshForChange = false;
    /**
     * Set once a reply has been posted; finishActivity then returns RESULT_OK to the caller.
     */
    private boolean m_needToRefreshParent = false;
    
    /**
     * Copied from the league data in onCreate. Without league data it stays false, and the
     * report-abuse labels are hidden.
     */
    private boolean m_isPublicLeague = false;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("In MessageBoardThreadActivity.onCreate()");

        setContentView(R.layout.message_board_thread_activity);

        MemoryStore memStore = MemoryStore.getInstance();
        // Setup and the first load run only when checkRestart returns false; otherwise onCreate
        // stops after setting the layout.
        if (!checkRestart(memStore, new Object()))
        {
            checkOutOfMemory();
            readIntentExtras();
            
            this.p_defaultMyTeamKey = p_defaultMyTeamKey; 
            
            // The spinner views must be found before refreshFromApiData runs, because
            // executeTicketGetMessageBoardThread makes them visible.
            m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
            m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);
            
            // One client instance is shared by every message WebView built in genMessageBoardView,
            // so it must exist before the first page is drawn.
            webClient = new MsgThreadWebviewClient();
            
            // League data can be absent from the memory store. Then no team is found for any
            // message, so the logos are hidden, and abuse reporting stays off.
            m_leagueData = MemoryStore.getInstance().getLeagueData(m_leagueKey);
            if (m_leagueData != null) {
                m_isPublicLeague = m_leagueData.isPublicLeague();
            }
            
            setupPage();

            setNavigationFonts();
            
            // First load; m_page is still 0 here.
            refreshFromApiData();
        }

    }

    /**
     * Runs from onResume. Marks the message-board tab as selected with its on-state background,
     * icon and white label, then routes all five tabs to onClick.
     */
    private void setNavigationBarActions() {
        ViewGroup leagueButton = (ViewGroup) findViewById(R.id.league_button);
        ViewGroup myTeamButton = (ViewGroup) findViewById(R.id.my_team_button);
        ViewGroup matchupsButton = (ViewGroup) findViewById(R.id.matchups_button);
        ViewGroup playersButton = (ViewGroup) findViewById(R.id.players_button);
        FrameLayout msgBoardButton = (FrameLayout) findViewById(R.id.message_board_button);

        selectNavigationButton(R.id.message_board_button);
       
        msgBoardButton.setEnabled(true);
        msgBoardButton.setBackgroundResource(R.drawable.nav_bg_on);

        ImageView msgBoardButtonImg = (ImageView) findViewById(R.id.message_board_button_img);
        msgBoardButtonImg.setEnabled(true);
        msgBoardButtonImg.setImageResource(R.drawable.nav_messages_on);
            
        TextView msgBoardButtonText = (TextView) findViewById(R.id.message_board_button_text);
        msgBoardButtonText.setEnabled(true);
        msgBoardButtonText.setTextColor(getResources().getColor(R.color.ff_white));

        leagueButton.setOnClickListener(this);
        myTeamButton.setOnClickListener(this);
        matchupsButton.setOnClickListener(this);
        playersButton.setOnClickListener(this);
        msgBoardButton.setOnClickListener(this);
        
        // The matchups tab is kept only for head-to-head leagues.
        if (!p_isHeadToHeadLeague) {
            matchupsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the title bar with a REPLY button on the right. In onClick, right_button opens the
     * compose screen for a result.
     */
    private void setupPage() {
        initializeBackTitleBar(this, "MESSAGE BOARD");

       TextView rightButton = (TextView) findViewById(R.id.right_button);
       rightButton.setText("REPLY");
       rightButton.setOnClickListener(this);
       rightButton.setEnabled(true);
       rightButton.setTextColor(getResources().getColor(R.color.ff_black));
       rightButton.setVisibility(View.VISIBLE);
       setVitBoldTypeface(rightButton);   

       
       // There is no refresh here, so just initialize and set tag.
       initializePaginationBar(this);
    }

    /**
     * With no intent, the fields keep their Java defaults: null keys, week 0 and not head-to-head.
     */
    private void readIntentExtras()
    {
        // retrieve leagueKey
        Intent intent = getIntent();
        if (intent != null) {
            m_leagueKey = intent.getStringExtra(LEAGUE_KEY);

            // retrieve threadIdKey
            m_threadIdKey = intent.getStringExtra(THREAD_ID_KEY);
            
            //retrieve currentWeek
            m_currentWeek = intent.getIntExtra(CURRENT_WEEK_KEY, 1);
            
            this.p_isHeadToHeadLeague = intent.getBooleanExtra("INTENT_IS_HEAD_TO_HEAD_LEAGUE", false);
            this.p_defaultMyTeamKey = intent.getStringExtra("INTENT_DEFAULT_MY_TEAM_KEY");
        }
    }

    /**
     * Writes the extras that readIntentExtras reads. The two literal "INTENT_" keys are repeated
     * there rather than shared as constants, so both places must change together.
     */
    public static void setIntentExtras(Intent intent,
            String leagueKey,
            String threadIdKey,
            int currentWeek,
            String defaultMyTeamKey,
            boolean isHeadToHeadLeague) {

        intent.putExtra(LEAGUE_KEY, leagueKey);
        intent.putExtra(THREAD_ID_KEY, threadIdKey);
        intent.putExtra(CURRENT_WEEK_KEY, currentWeek);
        
        intent.putExtra("INTENT_DEFAULT_MY_TEAM_KEY", defaultMyTeamKey);
        intent.putExtra("INTENT_IS_HEAD_TO_HEAD_LEAGUE", isHeadToHeadLeague);
    }


    /**
     * Any page after the first always shows the bar. On page 0 the bar is needed only when the
     * thread holds more than 21 messages, the topic plus 20 replies: 21 messages gives false and
     * 22 gives true.
     */
    private boolean needPagination(int currentPage, int numMsgs) {
        return ((currentPage > 0) || (numMsgs> (currentPage+1) * MAX_NUM_MESSAGE + 1));
    }
 
    /**
     * Starts a logo download only for a non-empty URL. The ImageView is held weakly so a pending
     * download does not keep a discarded row alive. onTicketReturn reads the view back from ticket
     * param 0 and the URL from param 1.
     */
    private void executeTicketGetTeamLogoImage(String url, String TeamKey, WeakReference<ImageView> logoImageView)
    {
        if (url != null && url.length() != 0)
        {
            // Build ticket and listener data
            // Ticket params are <WeakReference<ImageView> teamLogoIv, String url>
            final Ticket pTicketImage = new Ticket("TICKET_ID_TEAM_IMAGE",
                    new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_TEAM_IMAGE),
                    null, new Object[] {logoImageView, url});
            pTicketImage.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_IMAGE));
            // The request is registered with ImageManager under this ticket before executeTicket
            // runs it.
            ImageManager.getInstance(getApplicationContext()).getImage(pTicketImage, url, TeamKey, true);
            executeTicket(pTicketImage);
        }
    }

    /**
     * A tapped link inside a message opens through an ACTION_VIEW intent. Returning true keeps the
     * small message WebView from loading the page itself.
     */
    private class MsgThreadWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    private MsgThreadWebviewClient webClient = null;
    private static final String ENCODING_TYPE = "utf-8";
    private static final String ENCODING_HEADER = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";

    /**
     * Inflates one message row without attaching it, since the caller adds it to the list. It
     * fills the author, team and time labels, resolves the team logo, and puts the message HTML
     * into a new WebView inside webview_holder.
     */
    private View genMessageBoardView(ViewGroup parent, String subject, XmlMsgBoardThreadMsgData msg, ReportAbuseInterface reportAbuse)
    {
        View view = null;

        // Finds the author's team by creator team key. The result is null when league data is
        // missing or the key is not in the league, and then the icon below is hidden.
        XmlTeamData teamData = (m_leagueData != null) ? m_leagueData.getTeamDataByKey(msg.getCreatorTeamKey()) : null;

        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout convertView = (RelativeLayout) inflater.inflate(R.layout.message_board_thread_msg_item, parent, false);

        initMessageFont(convertView);

        TextView textView = (TextView)convertView.findViewById(R.id.message_board_msg_name);
        textView.setText(msg.getCreatorName());

        textView = (TextView)convertView.findViewById(R.id.message_board_msg_team_name);
        textView.setText(msg.getCreatorTeamName());

        textView = (TextView)convertView.findViewById(R.id.message_board_msg_time);
        textView.setText(msg.getCreateTimestamp());

        
        ImageView teamLogoIv = (ImageView)convertView.findViewById(R.id.team_icon);
        if (teamData != null) {
            // The logo is tried in three steps: the two-argument setImageView, then bytes stored
            // in ImageDbStore for the URL, and only if both fail, a download ticket whose reply
            // fills this view later.
            if (!setImageView(teamLogoIv, teamData.getTeamLogoUrl())) {
                byte[] teamLogo = ImageDbStore.getImageFromDb(getApplicationContext(), teamData.getTeamLogoUrl());
                if (teamLogo != null) {
                	setImageView(teamLogoIv, teamData.getTeamLogoUrl(), teamLogo); 
                } else {
                    executeTicketGetTeamLogoImage(teamData.getTeamLogoUrl(),
                            msg.getCreatorTeamKey(), new WeakReference<ImageView>(teamLogoIv));
                }
            }
        }
        else {
            teamLogoIv.setVisibility(View.GONE);
        }


        LinearLayout wvHolder = (LinearLayout) convertView.findViewById(R.id.webview_holder);

        LinearLayout.LayoutParams webviewLayoutParam = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each row gets its own WebView, built on the application context. initializePage and
        // onDestroy pass the list to cleanupWebview so these views are released.
        WebView wv = new WebView(getApplicationContext());
        wv.setWebViewClient(webClient);
        wv.setLayoutParams(webviewLayoutParam);
        // JavaScript is off, so the message HTML is shown as static markup.
        wv.getSettings().setJavaScriptEnabled(false);
        // No base URL is given. The content is the message wrapped by getMsgContent, loaded as
        // UTF-8.
        wv.loadDataWithBaseURL(null, this.getMsgContent(msg), MIME_TYPE, ENCODING_TYPE, null);
        wv.setBackgroundColor(0);  // transparent background

        // save msg to tag
        wv.setTag(msg);
        
        TextView reportAbuseButton = (TextView)convertView.findViewById(R.id.report_abuse);
         // Report abuse appears only in public leagues. The label's tag carries the
         // ReportAbuseInterface that onClick passes to executeTicketReportAbuse.
         if (m_isPublicLeague) {
             reportAbuseButton.setOnClickListener(this);
             reportAbuseButton.setTag(reportAbuse);
         } else {
             reportAbuseButton.setVisibility(View.GONE);
         }

        wvHolder.addView(wv);

        view = convertView;

        return view;
    }

    /**
     * Wraps the message HTML in a page body with white 14px text on a dark background so it
     * matches the row. The content is inserted as it is.
     */
    private String getMsgContent(XmlMsgBoardThreadMsgData msg) {
        String content = "<html><body style=\"color:white;font-family:Fantasy-Medium;font-size:14px;background-color:#151910\">" +
            "<div>" + msg.getContent() +
            "</div></body></html>";

        return content;
    }

    /**
     * Sets the range label and arrow states for one page. With 45 messages, page 0 shows 1-21,
     * page 1 starts at 1*20+2 = 22 and ends at min(41, 45) = 41, and page 2 shows 42-45.
     */
    private void genPaginationView(int currentPage, int numMsgs) {
        int thisPageStartNum;
        int thisPageEndNum;

        if (currentPage == 0) {
            thisPageStartNum = currentPage*MAX_NUM_MESSAGE + 1;
            thisPageEndNum = Math.min((currentPage+1) * MAX_NUM_MESSAGE + 1, numMsgs);
        } else {
            thisPageStartNum = currentPage*MAX_NUM_MESSAGE + 1 + 1; //+ 1 is because the first message
                                                                    //of the thread is the topic, which is
                                                                    //only counted on the first page.
            thisPageEndNum = Math.min((currentPage+1) * MAX_NUM_MESSAGE + 1, numMsgs);            
        }

        // Prev
        if (currentPage == 0) {
            setPaginationBarPrevButtonEnabled(false);
        } else {
            // The prev tag carries the target page that onClick reads. It is not set on page 0,
            // where the button is disabled.
            findViewById(R.id.page_prev).setTag(new Integer(currentPage-1));
            setPaginationBarPrevButtonEnabled(true);            
        }

        // Next
        if ((currentPage + 1) * MAX_NUM_MESSAGE + 1 < numMsgs) {
            findViewById(R.id.page_next).setTag(new Integer(currentPage + 1));
            setPaginationBarNextButtonEnabled(true);
        }
        else {
            setPaginationBarNextButtonEnabled(false);
        }

        TextView paginationLabel = (TextView)findViewById( R.id.pagination_label);
        // The label reads, for example, "22-41 of 45".
        paginationLabel.setText(thisPageStartNum + "-" + thisPageEndNum + " of " + numMsgs);
    }

    /**
     * Applies setBolTypeface to the name and team labels, setBokTypeface to the time and
     * setMedTypeface to the report-abuse label of a newly inflated row.
     */
    private void initMessageFont(View view) {
        TextView msgName = (TextView) view.findViewById(R.id.message_board_msg_name);
        TextView msgTeamName = (TextView) view.findViewById(R.id.message_board_msg_team_name);
        TextView msgTiem = (TextView) view.findViewById(R.id.message_board_msg_time);
        TextView msgReportAbuse = (TextView) view.findViewById(R.id.report_abuse);
        
        setBolTypeface(msgName);
        setBolTypeface(msgTeamName);
        setBokTypeface(msgTiem);
        setMedTypeface(msgReportAbuse);
    }

    /**
     * Records a page view, clears the list, then rebuilds it for page thisPago. Replies keep the
     * order the server returned, and they were requested newest first.
     */
    private void initializePage(final XmlMsgBoardThreadData msgthread, final int thisPago) {
        Tracking tracking = Tracking.getInstance(getApplicationContext());
        tracking.addPageTracking(YahooFantasyBaseballApp.SPACE_ID_MESSAGE_THREAD_DETAIL);
        
        LinearLayout msgBoardLayout = (LinearLayout) findViewById(R.id.message_board_thread_list);
        ScrollView msgBoardScrollView = (ScrollView) findViewById(R.id.message_board_scrollview);

        // cleanupWebview runs before removeAllViews so the old WebViews are handled while they are
        // still in the layout.
        cleanupWebview(msgBoardLayout);
        msgBoardLayout.removeAllViews();
        // Scrolls back to the top so a new page starts at its first message.
        msgBoardScrollView.scrollTo(0, 0);

        if (validMessageThread(msgthread)) {
            // Set title
            if (thisPago == 0) {
                TextView tv = (TextView)findViewById(R.id.message_thread_subject);
                tv.setText(msgthread.getSubject());
                tv.setVisibility(View.VISIBLE);        
            }

            // reply
            for (XmlMsgBoardThreadMsgData msg:msgthread.getReplyList())
            {
                // Each reply row gets its own ReportAbuseMsg carrying the league, thread and
                // message IDs.
                View newMsgView = genMessageBoardView(msgBoardLayout, null, msg, 
                        new ReportAbuseMsg(m_leagueKey, msgthread.getThreadId(), msg.getMessageId()));
                msgBoardLayout.addView(newMsgView);
            }

            // When paging is needed, the bar is shown and no topic row is added. Otherwise the
            // whole thread fits on one page, the bar is hidden, and the topic, with a thread-level
            // report, is appended after the replies.
            if (needPagination(thisPago, msgthread.getNumMsgs())) {
                genPaginationView(thisPago, msgthread.getNumMsgs());
                findViewById(R.id.pagination_bar).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pagination_bar).setVisibility(View.GONE);
                // topic
                View newMsgView = genMessageBoardView(msgBoardLayout, msgthread.getSubject(), msgthread.getTopic(),
                        new ReportAbuseThread(m_leagueKey, msgthread.getThreadId()));
                msgBoardLayout.addView(newMsgView);
            }

        } else {
            // initializePage is called from a UI-thread runnable, so this runnable runs at once.
            // The exit check still keeps the toast from showing after the activity has closed.
            runOnUiThread(new Runnable()
            {
                public void run()
                {   
                    if (!m_activityExited) {
                        UiUtils.showErrorMessage(getApplicationContext(), CANNOT_FETCH_MESSAGE_THREAD_MSG);
                    }
                }
            });
        }
    }


    /**
     * A thread is usable only if it is non-null and its thread ID is non-empty.
     */
    private boolean validMessageThread(XmlMsgBoardThreadData msgThread) {
        if ((msgThread == null)
                || Util.isEmpty(msgThread.getThreadId())) {
            return false;
        }

        return true;
    }

    
    /**
     * Shows progress, records the page, and requests up to 20 messages starting at page * 20,
     * newest first. For page 2 the offset is 40.
     */
    private void executeTicketGetMessageBoardThread(int page)
    {
        // During the reload after a compose, the blocking dialog 2001 is shown. A failure from
        // showDialog is logged rather than thrown.
        if (m_isRefreshForChange) {
            try{
                showDialog(2001);
            }catch(Throwable t){
                Logger.error(t);
            }
        } else {
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
        }
            
        // m_page changes before the request, so a reply still outstanding for an older page no
        // longer matches and is dropped in onTicketReturn.
        m_page = page;
        Ticket ticket = new Ticket("TICKET_ID_MESSAGE_BOARD_THREAD",
                new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_THREAD),
                null, new Object[] {new Integer(page)});
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_THREAD));
        FantasyBaseballManager.getInstance(getApplicationContext()).getMessageBoardThread(
                ticket,
                m_leagueKey,
                m_threadIdKey,
                page * MAX_NUM_MESSAGE,
                MAX_NUM_MESSAGE,
                FantasyBaseballManager.MessageBoardSortOrder.DESC);
        executeTicket(ticket);
    }

    /**
     * Shows the report progress dialog, records the page view, and runs the ticket built by the
     * given report object. onTicketReturn dismisses the dialog on success and on failure.
     */
    private void executeTicketReportAbuse(ReportAbuseInterface reportAbuse)
    {
        try {
            showDialog(ID_DIALOG_REPORT_ABUSE);
        } catch(Throwable t) {
            Logger.error(t);
        }
        
        Tracking tracking = Tracking.getInstance(getApplicationContext());
        tracking.addPageTracking(YahooFantasyBaseballApp.SPACE_ID_MESSAGE_BOARD_REPORT_ABUSE);

        final Ticket ticket = reportAbuse.genReportAbuseTicket();
        executeTicket(ticket);
    }


    @Override
    protected String getActivityTag()
    {
        return "MessageBoardThreadActivity";
    }


    @Override
    protected void refreshFromApiData()
    {
        // Reloads the page currently in m_page.
        executeTicketGetMessageBoardThread(m_page);
    }

    /**
     * Implements ITicketListener.onTicketReturn()
     */
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, final String msg)
    {
        Logger.debug("In MessageBoardActivity, errorCode = " + errorCode + ", msg=" + msg);
        // Every ticket from this activity returns here. The live-request count is lowered first so
        // the spinner checks below see this ticket as finished.
        decreaseNumLiveRequests(ticket.toString());
       
        // A nonzero code means the ticket failed.
        if (errorCode != 0)
        {
            // m_activityExited is checked before posting and again inside the runnable, because
            // the activity can exit in between.
            if (!m_activityExited) {
                setLastUpdateSucceeded(false);
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {   
                        if (!m_activityExited) {
                            // Hide spinner if no requests are in progress
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
    
                            // On failure the processor data holds the server's error text, which
                            // may be null.
                            String errorMessage = (String)ticket.getProcessorData().getData();
                            switch (ticket.getListenerData().getID())
                            {
                            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_THREAD: // message board thread
                                // After a failed reload, the refresh dialog is closed and the flag
                                // is cleared, so the next load uses the header spinner.
                                if (m_isRefreshForChange) {
                                    try {
                                        dismissDialog(2001);
                                    }catch(Throwable t){
                                        Logger.error(t);
                                    }
                                    m_isRefreshForChange = false;
                                }
        
                                Logger.error("errorMessage: " + errorMessage);
                                UiUtils.showErrorMessage(getApplicationContext(), errorCode, true);
                                break;
                                
                            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_THREAD: // report abuse on thread
                            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_MSG: // report abuse on message
                                try {
                                    dismissDialog(ID_DIALOG_REPORT_ABUSE);
                                } catch(Throwable t) {
                                    Logger.error(t);
                                }
        
                                Logger.error("errorMessage: " + errorMessage);
                                // If the server sent text, it is shown through errorMsgFilter in
                                // an alert; otherwise a generic error for the code is shown.
                                if (errorMessage != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageBoardThreadActivity.this);
                                    builder.setTitle("Report Abuse Failed")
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
        
                                break;
                            }
                            // Every failed ticket ends with checkRelogin on its error code.
                            checkRelogin(errorCode);
                        }
                    }
                });
            }
        }
        else
        {
            switch (ticket.getListenerData().getID())
            {
            case FantasyUiConsts.TICKET_ID_TEAM_IMAGE: // team logo image
            {
                // Logo bytes from the download. The view reference may have been cleared, so the
                // view and the bytes are both checked on the UI thread before use.
                final byte[] teamLogo = (byte[])ticket.getProcessorData().getData();
                WeakReference<ImageView> imageViewRef = (WeakReference<ImageView>)ticket.getTicketParams()[0];
                final String imageUrl = (String)ticket.getTicketParams()[1];
                final ImageView teamLogoIv = imageViewRef.get();

                if (!m_activityExited) {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (teamLogoIv != null && teamLogo != null && !m_activityExited) {
                                setImageView(teamLogoIv, imageUrl, teamLogo);
                            }
                        }
                    });
                }
                break;
            }
            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_THREAD: // message board thread
            {
                final XmlMsgBoardData msgBoard = (XmlMsgBoardData)ticket.getProcessorData().getData();
                // Page the reply was requested for, taken from ticket param 0.
                final int thisPage = ((Integer)ticket.getTicketParams()[0]).intValue();

                if (!m_activityExited) {
                    // A reply is used only when its page, carried as ticket param 0, still matches
                    // m_page, and it fills the page only when it holds exactly one thread. A late
                    // reply for a page the user has already left is dropped, so it can't overwrite
                    // the newer page.
                    if (m_page == thisPage) {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {    
                                if (!m_activityExited) {
                                    // The refresh dialog is closed before the page is rebuilt,
                                    // whether or not the reply holds a usable thread.
                                    if (m_isRefreshForChange) {
                                        try{
                                            dismissDialog(2001);
                                        }catch(Throwable t){
                                            Logger.error(t);
                                        }
                                        m_isRefreshForChange = false;
                                    }
                                    if (msgBoard != null && msgBoard.getThreadList().size() == 1) {
                                        initializePage(msgBoard.getThreadList().get(0), thisPage);
                                    } else {
                                        UiUtils.showErrorMessage(getApplicationContext(), CANNOT_FETCH_MESSAGE_THREAD_MSG);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            }
            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_MSG: // report abuse on message
            case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_THREAD: // report abuse on thread
            {
                if (!m_activityExited) {
                    // A successful report closes the progress dialog and shows a non-cancelable
                    // "Info" alert with an OK button.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!m_activityExited) {
                                try {
                                    dismissDialog(ID_DIALOG_REPORT_ABUSE);
                                } catch(Throwable t) {
                                    Logger.error(t);
                                }
                            }
                            
                            AlertDialog.Builder builder = new AlertDialog.Builder(MessageBoardThreadActivity.this);
                            builder.setTitle("Info")
                            .setCancelable(false)
                            .setMessage("Report abuse was successfully sent")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                     dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    });
                }
                break;
            }

            default:
                break;
            }
            
            // After any successful ticket, the spinner is hidden once no requests remain.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if ((getNumLiveRequests() == 0) && !m_activityExited) {
                        m_loadingHeader.setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // finishActivity runs first so any RESULT_OK is set before the base back handling.
        finishActivity();
        super.onBackPressed();
    }

    /**
     * Both branches finish. The only difference is that RESULT_OK is returned after a reply was
     * posted, so the calling screen knows to refresh.
     */
    private void finishActivity()
    {
        if (m_needToRefreshParent)
        {
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            finish();
        }
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.report_abuse:
        {
            // The tag was set in genMessageBoardView and is either a message report or a thread
            // report.
            ReportAbuseInterface reportAbuse  = (ReportAbuseInterface) v.getTag();
            executeTicketReportAbuse(reportAbuse);
            break;
        }
        
        // Switch views
        case R.id.league_button:
        {
            selectNavigationButton(R.id.league_button);
            // LeagueActivity takes its parameters from a static field, so the field is set before
            // the start. REORDER_TO_FRONT brings back an existing instance, and this screen then
            // finishes.
            LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams(
                    m_leagueKey,
                    m_currentWeek,
                    p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);
            Intent intent = new Intent(this, LeagueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            break;
        }
        case R.id.my_team_button:
        {
            // TeamActivity gets today's date string, with the user's own team key passed both as
            // the team to show and as the default team.
            String curDate = UiUtils.getDateString(System.currentTimeMillis());
            Intent myTeamIntent = new Intent(this, TeamActivity.class);
            TeamActivity.passInIntentExtras(
                    myTeamIntent,
                    m_leagueKey,
                    p_defaultMyTeamKey,
                    curDate,
                    true,
                    p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);
            myTeamIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);                
            startActivity(myTeamIntent);
            finish();
            break;
        }
        case R.id.matchups_button:
        {
            selectNavigationButton(R.id.matchups_button);
            // Same static hand-off as the league tab.
            MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams(
                    m_leagueKey,
                    m_currentWeek,
                    p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);
            Intent intent = new Intent(this, MatchupsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            break;
        }
        case R.id.players_button:
        {
            selectNavigationButton(R.id.players_button);
            // Same static hand-off as the league tab.
            PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams(
                    m_leagueKey,
                    m_currentWeek,
                    p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);
            Intent intent = new Intent(this, PlayersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);                
            startActivity(intent);
            finish();
            break;
        }
        case R.id.message_board_button:
        {
            selectNavigationButton(R.id.message_board_button);
            Intent intent = new Intent(this, MessageBoardActivity.class);
            MessageBoardActivity.setIntentExtras(intent,
                    m_leagueKey,
                    m_currentWeek,
                    p_defaultMyTeamKey,
                    p_isHeadToHeadLeague);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);                
            startActivity(intent);
            // finishActivity is used here, unlike the other tabs, so a pending RESULT_OK reaches
            // the caller.
            finishActivity();
            break;
        }

        case R.id.page_prev:
        case R.id.page_next:
        {
            // Clear both until we have refreshed.
            setPaginationBarPrevButtonEnabled(false);
            setPaginationBarNextButtonEnabled(false);

            // The target page comes from the tag set in genPaginationView.
            Integer page = ((Integer)v.getTag());
            executeTicketGetMessageBoardThread(page.intValue());
            break;
        }
        case R.id.left_button:
            // Left title-bar button; it ends the screen the same way as back.
            finishActivity();
            break;
        case R.id.right_button:
        {
            Intent intent = new Intent(this, MessageBoardComposeActivity.class);
            MessageBoardComposeActivity.setNewMsgIntentExtras(intent,
                        m_leagueKey,
                        m_threadIdKey);
             // The result comes back in onActivityResult.
             startActivityForResult(intent, MESSAGE_BOARD_COMPOSE_INTENT_ID);
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The list layout may not exist if onCreate returned early, so it is checked before its
        // WebViews are cleaned up.
        LinearLayout msgBoardLayout = (LinearLayout) findViewById(R.id.message_board_thread_list);
        if (msgBoardLayout != null) {
            cleanupWebview(msgBoardLayout);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the tab highlight and listeners are applied again each time the
        // screen returns.
        setNavigationBarActions();
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Any RESULT_OK, whatever the request code, sets both flags, returns to page 0 and reloads
        // behind the blocking dialog.
        if (resultCode == RESULT_OK) {
            m_isRefreshForChange = true;
            m_needToRefreshParent = true;
            m_page = 0;
            refreshFromApiData();
        }

    }
    
    /**
     * Dialog 2001 is an untitled, indeterminate spinner that cannot be cancelled, and
     * ID_DIALOG_REPORT_ABUSE is its "Reporting Abuse" counterpart. Both are dismissed only from
     * onTicketReturn, and any other ID goes to the base class.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 2001: // waiting for refresh
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setTitle("");
            ((ProgressDialog) dialog).setMessage("");
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(false);
            break;
        case ID_DIALOG_REPORT_ABUSE: // report abuse in progress
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setTitle("Reporting Abuse");
            ((ProgressDialog) dialog).setMessage("Please wait ...");
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * A deferred abuse report. Each row's report label carries one, built with the IDs it needs,
     * and its ticket is created only when the label is clicked.
     */
    private interface ReportAbuseInterface {
        Ticket genReportAbuseTicket();
    }
    
    /**
     * Report for one reply, holding the league, thread and message IDs captured when the row was
     * built.
     */
    private class ReportAbuseMsg implements ReportAbuseInterface{

        private String m_leagueId;
        private String m_msgId;
        private String m_threadId;
        
        public ReportAbuseMsg(String leagueId, String threadId, String msgId) {
            m_leagueId = leagueId;
            m_msgId = msgId;
            m_threadId = threadId;
        }

        /**
         * Builds a ticket with no params, registers the message report with FantasyBaseballManager
         * under it, and returns it for executeTicket to run.
         */
        public Ticket genReportAbuseTicket() {
            Ticket ticket = new Ticket("TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_MSG",
                    new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_MSG),
                    null);
            ticket.setListenerData(new TicketListenerData(MessageBoardThreadActivity.this, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_MSG));
            FantasyBaseballManager.getInstance(getApplicationContext()).
                    putReportAbuseMessage(ticket, m_leagueId, m_threadId, m_msgId);
            return ticket;
        }
    }
    
    /**
     * Report for the thread itself, attached to the topic row.
     */
    private class ReportAbuseThread implements ReportAbuseInterface{
        private String m_leagueId;
        private String m_threadId;

        public ReportAbuseThread(String leagueId, String threadId) {
            m_leagueId = leagueId;
            m_threadId = threadId;
        }
        
        /**
         * Builds a thread-report ticket, registers the report for m_threadId with
         * FantasyBaseballManager, and returns it for executeTicket to run.
         */
        public Ticket genReportAbuseTicket() {
            Ticket ticket = new Ticket("TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_THREAD",
                    new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_THREAD),
                    null);
            ticket.setListenerData(new TicketListenerData(MessageBoardThreadActivity.this, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_REPORT_ABUSE_THREAD));
            FantasyBaseballManager.getInstance(getApplicationContext()).
                    putReportAbuseThread(ticket, m_leagueKey, m_threadId);
            return ticket;
        }
    }
}
