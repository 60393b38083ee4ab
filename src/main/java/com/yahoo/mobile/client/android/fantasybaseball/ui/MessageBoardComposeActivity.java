/*
 * Lets the user write either a new message-board topic (subject plus body) or a reply to an
 * existing thread, and submits it in the background. The static helpers fill the launching Intent,
 * and onCreate then calls readIntentExtras before initializeUi, because the UI setup switches on
 * the page type that readIntentExtras sets. PostButtonCheck keeps the title-bar Post button
 * enabled only while the needed fields hold text. A Post tap shows progress dialog 2001 and sends
 * a Ticket through FantasyBaseballManager. onTicketReturn closes that dialog and either shows an
 * error or finishes with RESULT_OK.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;

/**
 * Implements ITicketListener so submission results come back to onTicketReturn, and
 * OnClickListener because it is passed as this to both title-bar setup calls, whose buttons reach
 * onClick.
 */
public class MessageBoardComposeActivity extends BaseActivity implements
        ITicketListener, View.OnClickListener {

    
    /**
     * Set once in readIntentExtras; it picks the tracking space, the title and whether the subject
     * field is shown.
     */
    private enum PageType {NEW_THREAD, NEW_MESSAGE};
    
    public static final String ACTIVITY_TYPE_KEY = "ACTIVITY_TYPE_KEY";
    public static final String LEAGUE_ID_KEY = "LEAGUE_ID_KEY";
    public static final String THREAD_ID_KEY = "THREAD_ID_KEY";
    
    /**
     * Values stored under ACTIVITY_TYPE_KEY; a missing value or COMPOSE_THREAD_TYPE gives
     * NEW_THREAD, and any other value gives NEW_MESSAGE.
     */
    public static final String COMPOSE_MESSAGE_TYPE = "COMPOSE_MESSAGE_TYPE";
    public static final String COMPOSE_THREAD_TYPE = "COMPOSE_THREAD_TYPE";
    
    private String m_leagueId;
    /**
     * Null for a new topic, since setNewThreadIntentExtras never puts THREAD_ID_KEY and
     * getStringExtra returns null for an absent key.
     */
    private String m_threadId; // used for New Message
    private PageType m_pageType; 
    
    private EditText m_subjectTv;
    private EditText m_bodyTv;
    private TextView m_postButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.debug("In MessageBoardComposeActivity.onCreate()");
        
        setContentView(R.layout.message_board_compose_activity);
        
        MemoryStore memStore = MemoryStore.getInstance();
        Object memObj = new Object();
        
        // The intent is read and the UI is built only when checkRestart returns false.
        if (!checkRestart(memStore, memObj)) {
            
            checkOutOfMemory();      
            readIntentExtras();
            initializeUi();
        }
    }
    
    private void initializeUi() {

        
        // NEW_MESSAGE shares the default branch, so any page type other than NEW_THREAD is tracked
        // as a new message.
        switch (m_pageType) {
        case NEW_THREAD:
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_NEW_MESSAGE_THREAD);
            break;
        case NEW_MESSAGE:
        default:
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_NEW_MESSAGE);
            break;
        }
        
        // Post starts disabled, and a TextWatcher fires only on edits, so the button stays off
        // until the user types.
        m_postButton = enableRightButtonOnTitleBar(this, "POST");
        disablePostButton();
        
        // For a reply, the subject field is hidden and also disabled; being disabled is what makes
        // PostButtonCheck ignore it.
        switch (m_pageType) {
        case NEW_THREAD:
            initializeCloseTitleBar(this, "NEW TOPIC");

            TextView textViewSubjectLabel = (TextView) findViewById(R.id.subject_label);
            setBolTypeface(textViewSubjectLabel);
            
            TextView textViewMsgLabel = (TextView) findViewById(R.id.message_label);
            setBolTypeface(textViewMsgLabel);
            
            m_subjectTv = (EditText) findViewById(R.id.subject_edit_view);
            m_bodyTv = (EditText) findViewById(R.id.message_edit_view);

            // One watcher is shared by both fields, and it rechecks both fields whichever one
            // changed.
            PostButtonCheck postButtonCheck = new PostButtonCheck();
            m_subjectTv.addTextChangedListener(postButtonCheck);
            m_bodyTv.addTextChangedListener(postButtonCheck);
            break;

        case NEW_MESSAGE:
            initializeCloseTitleBar(this, "NEW MESSAGE");

            TextView textViewSubjectLabel1 = (TextView) findViewById(R.id.subject_label);
            textViewSubjectLabel1.setVisibility(View.GONE);
            
            TextView textViewMsgLabel1 = (TextView) findViewById(R.id.message_label);
            setBolTypeface(textViewMsgLabel1);
            
            m_subjectTv = (EditText) findViewById(R.id.subject_edit_view);
            m_subjectTv.setVisibility(View.GONE);
            m_subjectTv.setEnabled(false);
            m_bodyTv = (EditText) findViewById(R.id.message_edit_view);
            
            PostButtonCheck postButtonCheck1 = new PostButtonCheck();
            m_bodyTv.addTextChangedListener(postButtonCheck1);
            break;
        }
    
    }
    
    /**
     * The grey text colour is the only visual cue that Post is off, so enablePostButton must
     * restore the black colour.
     */
    private void disablePostButton() {
        
        m_postButton.setEnabled(false);
        m_postButton.setTextColor(getResources().getColor(R.color.f_grey_9a));
    }

    private void enablePostButton() {

        m_postButton.setEnabled(true);
        m_postButton.setTextColor(getResources().getColor(R.color.ff_black));

    }
    

    /**
     * Call this on the Intent before starting the activity to compose a reply in the given thread
     * of the given league.
     */
    public static void setNewMsgIntentExtras(Intent intent, String leagueId, String threadId) {

        intent.putExtra(ACTIVITY_TYPE_KEY, COMPOSE_MESSAGE_TYPE);
        intent.putExtra(LEAGUE_ID_KEY, leagueId);
        intent.putExtra(THREAD_ID_KEY, threadId);
    }
    
    
    public static void setNewThreadIntentExtras(Intent intent, String leagueId) {

        intent.putExtra(ACTIVITY_TYPE_KEY, COMPOSE_THREAD_TYPE);
        intent.putExtra(LEAGUE_ID_KEY, leagueId);
    }
    
    
    private void readIntentExtras() {

        Intent intent = getIntent();
        String pageType = intent.getStringExtra(ACTIVITY_TYPE_KEY);
        m_leagueId = intent.getStringExtra(LEAGUE_ID_KEY);
        m_threadId = intent.getStringExtra(THREAD_ID_KEY);

        // Example: an Intent built with setNewMsgIntentExtras carries COMPOSE_MESSAGE_TYPE and
        // reaches the else branch, while one with no type extra falls back to a new topic.
        if (pageType == null || COMPOSE_THREAD_TYPE.equals(pageType)) {
            m_pageType = PageType.NEW_THREAD;
        } else {
            m_pageType = PageType.NEW_MESSAGE;
        }
    }
    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // right_button is the Post button; left_button is the close button and leaves without
        // posting.
        case R.id.right_button:
            
            switch (m_pageType) {
            case NEW_THREAD:
                // Only the body goes through msgBoardPostFilter; the subject is sent as typed.
                executeSubmitNewThread(m_leagueId, m_subjectTv.getText().toString(), 
                        msgBoardPostFilter(m_bodyTv.getText().toString()));
                break;

            case NEW_MESSAGE:
                executeSubmitNewMessage(m_leagueId, m_threadId, 
                        msgBoardPostFilter(m_bodyTv.getText().toString()));
                break;
            }
            break;
            
        case R.id.left_button:
            finish();
            break;
        }            
    }

    
    /**
     * Example: "Hi\nall" becomes "Hi<br>all"; null passes through unchanged.
     */
    private String msgBoardPostFilter(String input) {
        
        String output = input;
        if (output != null) {
           output = output.replace("\n", "<br>"); 
        }
        return output;
    }
    
    
    private void executeSubmitNewThread(String leagueId, String subject, String body) {
        
        try {
            // Dialog 2001 is built in onCreateDialog; if showing it throws, the error is logged
            // and the submission still goes ahead.
            showDialog(2001);
        } catch (Throwable e) {
            Logger.error(e);
        }
        
        // The listener data ties this activity to the request ID, so onTicketReturn can tell which
        // submission returned; it is set before the manager gets the ticket and before
        // executeTicket runs it.
        Ticket ticket = new Ticket("TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_THREAD", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_THREAD), null);
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_THREAD));
        FantasyBaseballManager.getInstance(getApplicationContext()).postNewMessageThread(ticket, leagueId, subject, body);
        executeTicket(ticket);
    }

    
    private void executeSubmitNewMessage(String leagueId, String threadId, String body) {
        
        try {
            showDialog(2001);
        } catch (Throwable e) {
            Logger.error(e);
        }
        
        // Same order as executeSubmitNewThread, but the ticket carries the thread ID and has no
        // subject.
        Ticket ticket = new Ticket("TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_MSG", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_MSG), null);
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_MSG));
        FantasyBaseballManager.getInstance(getApplicationContext()).postNewMessage(ticket, leagueId, threadId, body);
        executeTicket(ticket);
    }

    
    
    
    /**
     * Left empty on purpose: this screen shows no API data to refresh.
     */
    @Override
    public void refreshFromApiData() {
        
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
        
        // Indeterminate and not cancelable, so only onTicketReturn's dismissDialog(2001) removes
        // it.
        case 2001:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setTitle("Submitting");
            ((ProgressDialog) dialog).setMessage("Please wait ...");
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setCancelable(false);
            break;
        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
    
    
    @Override
    public void onTicketReturn(Ticket ticket, int errorCode, String errorMessage) {

        Logger.debug("In MessageBoardComposeActivity, errorCode = " + errorCode + ", msg=" + errorMessage);
        
        // Runs before the error check, so failed and successful tickets both reduce the
        // live-request count.
        decreaseNumLiveRequests(ticket.toString());
        
        // Any nonzero code is a failure; the method returns after handling it and never reaches
        // the success switch.
        if (errorCode != 0) {
            
            if (!m_activityExited) {    
                
                switch (ticket.getListenerData().getID()) {

                case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_THREAD:
                case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_MSG:

                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                            YahooFantasyBaseballApp.SPACE_ID_MESSAGE_BOARD_SUBMISSION_FAIL);
                    
                    // The ticket's processor data is used as the error text; if it is null, the
                    // alert falls back to UiUtils.showErrorMessage with the numeric code.
                    final String errorMessage2 = (String) ticket.getProcessorData().getData();
                    
                    // The dialog and alert work is posted with runOnUiThread rather than run
                    // directly in this callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again because the Runnable runs later, and the activity may
                            // have exited in the meantime.
                            if (!m_activityExited) {
                                try {
                                    dismissDialog(2001);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }                                
                                
                                Logger.error("errorMessage: " + errorMessage2);
                                if (errorMessage2 != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageBoardComposeActivity.this);
                                    builder.setTitle("Post Error")
                                           .setMessage(errorMsgFilter(errorMessage2))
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
                            }
                        }
                    });
                    break;

                default:
                    break;
                }
                
                // Runs for every failing code while the activity is still open, whichever ticket
                // ID failed.
                checkRelogin(errorCode);
            }
            return;
        }

        switch (ticket.getListenerData().getID()) {
        
        case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_THREAD:
        case FantasyUiConsts.TICKET_ID_MESSAGE_BOARD_SUBMIT_NEW_MSG:
            if (!m_activityExited) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!m_activityExited) {
                            try {
                                dismissDialog(2001);
                            } catch (Throwable e) {
                                Logger.error(e);
                            }
                        }
                    }
                });
                
                // The caller gets RESULT_OK only on this success path; a failure keeps the screen
                // open so the text can be resubmitted.
                setResult(RESULT_OK);
                finish();
            }
            break;
            
        }        
    }

    
    /**
     * Only onTextChanged does anything: Post is enabled only when every enabled field is
     * non-empty. Example: a new topic with subject "Hi" and an empty body stays disabled.
     */
    class PostButtonCheck implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
 
            // The isEnabled checks let a reply skip the hidden, disabled subject field and look
            // only at the body.
            if (m_subjectTv.isEnabled() && 
                    (m_subjectTv.getText().length() == 0)) {
                disablePostButton();
            } else if (m_bodyTv.isEnabled() && 
                      (m_bodyTv.getText().length() == 0)) {
                disablePostButton();
            } else {
                enablePostButton();
            }
        }
    }



    @Override
    public String getActivityTag() {

        return "MessageBoardComposeActivity";
    }

}
