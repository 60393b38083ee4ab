/*
 * Shows one pending waiver claim and lets the user change its FAAB bid or its priority, or cancel
 * it. The claim data arrives through public static fields, which onCreate copies into instance
 * fields before building the title bar, the action bar and the page. initializeUi then fills in
 * the date, the priority line and one inflated row per player. It also adds the bid editor, but
 * only when the claim has a bid and the team is known. Each change is sent as a Ticket through
 * FantasyBaseballManager and executeTicket while progress dialog 2001 is shown. onTicketReturn
 * handles the result on the UI thread, and on success it sets RESULT_OK and finishes.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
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

import java.util.List;
import java.util.Map;

/**
 * Waiver claim detail page.  Shows the players of a pending waiver claim
 * and lets the user edit its FAAB bid or priority, or cancel the claim.
 * 
 */
public class TransactionWaiverDetailActivity extends BaseActivity implements ITicketListener, View.OnClickListener {

    /**
     * Used in log messages and returned by getActivityTag.
     */
    private static final String TAG = "TransactionWaiverDetailActivity";
    
    /** Static variables to move data to this instance to maintain the scope */
    public static XmlTransactionData s_passedInTransactionData = null;
    public static String s_passedInTeamKey = null;
    public static Map<String, XmlTeamData> s_passedInTeamsMap = null;
    public static String s_passedInLeagueKey = null;
    /**
     * Number of waiver claims: it sets how many rows the priority dialog lists and the "of N" part
     * of the priority text.
     */
    public static int s_passedInWaiverCount = 0;
    public static int s_passedInRealPriority = 0;
    
    /** Variables used to hold the data for this instance */
    private XmlTransactionData p_transactionData = null;
    /**
     * Instance copies of the statics, so this page keeps its data after onDestroy resets the
     * statics.
     */
    private String p_teamKey = null;
    private Map<String, XmlTeamData> p_teamMap = null;
    private String p_leagueKey = null;
    private int p_waiverCount = 0;
    private int p_realPriority = 0;
    
    /** Variables used to hold the proposed data changes */
    private int m_selectedPriority = 0;
    
    
    /** Views used */
    private EditText faabEditPanel = null;
    /**
     * The left action button (SAVE CHANGES). It is visible only when the bid editor is built, and
     * it is enabled only while the bid text differs from the stored bid.
     */
    private TextView m_submitButton = null;
    
    /** Flag to trigger when an edit occurs */
    private boolean mIsEdited = false;
    
    /**
     * The statics must be copied before initializeUi reads the p_ fields. m_submitButton must be
     * looked up before initializeUi runs, because initializeUi shows the button and its text
     * watcher enables and disables it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("In "+TAG+".onCreate()");
        
        setContentView(R.layout.transaction_waiver_detail_activity);
        
        // retrieve all data from the static instance
        staticParam2Instance();
        
        // set up the title bar
        initializeBackTitleBar(this, "WAIVER CLAIM");
        
        // set up action bar
        initializeActionBarPrimaryDestructive(this, "SAVE CHANGES", "CANCEL CLAIM");
        m_submitButton = (TextView)findViewById(R.id.left_action_button);
        // The save button starts disabled and hidden, so claims without a FAAB bid never show it.
        disableSubmitButton();
        m_submitButton.setVisibility(View.GONE);
        
        setStaticFonts();
        
        // With no passed-in claim, the page keeps its bars but shows no claim content.
        if(p_transactionData != null){
            initializeUi(p_transactionData, p_teamKey, p_teamMap);
        }
    }

    // Local methods
    // --------------------------
    private void staticParam2Instance() {
        p_transactionData = s_passedInTransactionData;
        p_teamKey = s_passedInTeamKey;
        p_teamMap = s_passedInTeamsMap;
        p_leagueKey = s_passedInLeagueKey;
        p_waiverCount = s_passedInWaiverCount;
        p_realPriority = s_passedInRealPriority;
    }
    
    /**
     * Gives the label and the name of one inflated player row the medium typeface; the caller then
     * fills in the name with initPlayerElem.
     */
    private void setWaiverItemFontType(RelativeLayout lay) {
        TextView addDetailTv = (TextView)lay.findViewById(R.id.waiver_transaction_add_drop);
        setMedTypeface(addDetailTv);
        TextView addTitleTv = (TextView)lay.findViewById(R.id.waiver_transaction_title);
        setMedTypeface(addTitleTv);
     }
    
    /**
     * Black, enabled text marks an unsaved bid change.
     */
    private void enableSubmitButton(){
        m_submitButton.setTextColor(getResources().getColor(R.color.ff_black));
        m_submitButton.setEnabled(true);
    }
    
    /**
     * Grey, disabled text means the bid text equals the stored bid.
     */
    private void disableSubmitButton(){
        m_submitButton.setEnabled(false);
        m_submitButton.setTextColor(getResources().getColor(R.color.f_grey_9a));
    }
    
    
    /**
     * Sets typefaces on the fixed layout views. The priority text gets its typeface again in
     * initializeUi, after its text is set.
     */
    private void setStaticFonts(){
        TextView waiverDateTv = (TextView)findViewById(R.id.waiver_transaction_date);
        setBolTypeface(waiverDateTv);
        TextView waiverTitleTv = (TextView)findViewById(R.id.waiver_faab_bid);
        setBolTypeface(waiverTitleTv);
        TextView waiverPriorityTitle = (TextView)findViewById(R.id.waiver_priority_order);
        setBokTypeface(waiverPriorityTitle);
        TextView minBidInfo = (TextView)findViewById(R.id.min_bid_info);
        setBokTypeface(minBidInfo);
        TextView maxBidInfo = (TextView)findViewById(R.id.max_bid_info);
        setBokTypeface(maxBidInfo);
    }
    
    /**
     * Fills the page from the claim. The team map is used only to find the FAAB balance of
     * teamKey, and the choice between the two page-tracking ids follows the same test that decides
     * whether the bid editor is shown.
     */
    private void initializeUi(final XmlTransactionData transaction, String teamKey, Map<String, XmlTeamData> teamMap)
    {
        List<XmlTransactionPlayerData> transactionPlayers = transaction.getTransactionPlayerData();
        
        TextView waiverDateText = (TextView)findViewById(R.id.waiver_transaction_date);
        
        // The month-and-day text is shown in upper case.
        String waiverDate = UiUtils.getMonthAndDayFromDateString(transaction.getWaiverDate());
        waiverDateText.setText(waiverDate.toUpperCase());
        
        // set text for waiver priority
        View priorityLayout = findViewById(R.id.waiver_priority);
        priorityLayout.setVisibility(View.VISIBLE);

        TextView waiverPriorityNumber = (TextView)findViewById(R.id.waiver_priority_order);
        // m_selectedPriority starts at the claim's current priority, so pressing Ok in the
        // priority dialog without picking a row sends that same value. For example, priority 2
        // with p_waiverCount 5 shows "Claim 2 of 5".
        m_selectedPriority = transaction.getWaiverPriorityNum();
        String waiverPriority = "Claim " + m_selectedPriority + " of " + p_waiverCount;
        waiverPriorityNumber.setText(waiverPriority);
        setBokTypeface(waiverPriorityNumber);
        
        // set text for each transaction player and whether they are being added or dropped
        LayoutInflater inflater = this.getLayoutInflater();
        LinearLayout addLayout = (LinearLayout)findViewById(R.id.waiver_transaction_list);
        for(XmlTransactionPlayerData elem: transactionPlayers){
            String type = (String)elem.get("p_tr_t");
            // The row is inflated against addLayout with attachToRoot false, so it gets layout
            // params for that parent but is attached only by the addView call below.
            RelativeLayout lay = (RelativeLayout)inflater.inflate(R.layout.transaction_waiver_detail_item,addLayout,false);
            setWaiverItemFontType(lay);
            initPlayerElem(lay, elem);
            TextView waiverPlayerStatus = (TextView)lay.findViewById(R.id.waiver_transaction_add_drop);
            // Any type other than "add", including null, is labelled "Drop".
            if ("add".equals(type)){
                waiverPlayerStatus.setText("Add");
            }
            else {
                waiverPlayerStatus.setText("Drop");
            }
            addLayout.addView(lay);
        }    
        
        // The bid editor is built only when the claim has a bid and the map holds an entry for
        // teamKey. Otherwise faabEditPanel stays null and the save button stays hidden.
        if(transaction.hasWaiverFaabBid() && teamKey != null && teamMap != null && teamMap.get(teamKey) != null){
            LinearLayout faabLayout = (LinearLayout)findViewById(R.id.faab_layout);
            XmlTeamData teamData = teamMap.get(teamKey);
            faabEditPanel = (EditText)findViewById(R.id.bid_edit);
            // The bid is written as plain decimal text. The text watcher compares against the same
            // String.valueOf form.
            faabEditPanel.setText(""+transaction.getWaiverFaabBid());
            
            faabLayout.setVisibility(View.VISIBLE);
            
            // check whether the bid amount was edited
            faabEditPanel.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void afterTextChanged(Editable s) {
                    // This runs on every change, typed or not. The button is enabled only while
                    // the text differs from the original bid, so typing the original value back
                    // disables it again.
                    if (!String.valueOf(transaction.getWaiverFaabBid()).equals(
                        faabEditPanel.getText().toString()))
                    {
                        enableSubmitButton();
                    } else {
                        disableSubmitButton();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            m_submitButton.setVisibility(View.VISIBLE);   
            TextView maxBidInfo = (TextView)findViewById(R.id.max_bid_info);
            // The maximum bid is the team's FAAB balance; for example, a balance of 37 gives "Max
            // bid $37".
            maxBidInfo.setText("Max bid $"+teamData.getFaabBalance());
            Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_WAIVER_FAAB_DETAIL);
        }
        else {
            Tracking.getInstance(getApplicationContext()).addPageTracking(
                YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_WAIVER_DETAIL);
        }
    }
    
    private void initPlayerElem(RelativeLayout lay, XmlTransactionPlayerData data) {
        TextView waiverName = (TextView)lay.findViewById(R.id.waiver_transaction_title);
        
        waiverName.setText(UiUtils.getShortName(
                (String)data.get("p_first"),(String)data.get("p_last")));
    }
    
    /**
     * Receives each finished edit or cancel ticket. View work is posted with runOnUiThread, and
     * m_activityExited is checked both before posting and again inside the Runnable, because the
     * activity can exit in between. The method is synchronized, so overlapping returns run one at
     * a time.
     */
    public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, String msg) {        
        Logger.debug("In "+TAG+", errorCode = " + errorCode + ", msg=" + msg);
        
        // Every return lowers the live request count, whether it failed or succeeded.
        decreaseNumLiveRequests(ticket.toString());
        
        // A nonzero errorCode is a failure. Nothing is shown if the activity has already exited.
        if (errorCode != 0)
        {
            if (!m_activityExited)
            {
                setLastUpdateSucceeded(false);

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            switch(ticket.getListenerData().getID()){
                            case FantasyUiConsts.TICKET_ID_CANCEL_TRANSACTION: 
                            case FantasyUiConsts.TICKET_ID_EDIT_WAIVER:{
                                // For edit and cancel failures, the processor data may hold a
                                // server message. If it does, the message goes through
                                // errorMsgFilter and is shown in an alert; if not, the generic
                                // message for errorCode is shown.
                                String errorMessage = (String)ticket.getProcessorData().getData();
                                try {
                                    // dismissDialog throws when dialog 2001 was never shown
                                    // through showDialog, so the call is guarded and only logs.
                                    dismissDialog(2001);
                                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                                            YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_FAAB_WAIVER_DETAIL_SUBMIT_FAIL);
                                } catch (Throwable ex) {
                                    Logger.error(ex);
                                }
                                
                                Logger.error("errorMessage: "+errorMessage);
                                if(errorMessage != null){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TransactionWaiverDetailActivity.this);

                                    builder.setTitle("Submission Error")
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
                            default:
                                UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                                break;
                            }
                            
                            // checkRelogin runs for every failure type, after the message is
                            // shown.
                            checkRelogin(errorCode);
                         
                        }
                    }
                });
            }
        }
        else
        {
            // handle the success
            switch(ticket.getListenerData().getID()) {
                // waiver cancelled
                case FantasyUiConsts.TICKET_ID_CANCEL_TRANSACTION: {
                    // A successful cancel closes the progress dialog and returns RESULT_OK to the
                    // caller with an empty intent.
                    if (!m_activityExited)
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!m_activityExited) { 
                                    try {
                                        dismissDialog(2001);
                                    } catch (Throwable ex) {
                                        Logger.error(ex);
                                    }
                                    Intent intent = new Intent();
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                    break;
                }
                // waiver edited
                case FantasyUiConsts.TICKET_ID_EDIT_WAIVER: {
                    if (!m_activityExited)
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!m_activityExited) {
                                    /** Update the UI text */
                                    TextView waiverPriorityNumber = (TextView)findViewById(R.id.waiver_priority_order);
                                    // The priority text is refreshed from m_selectedPriority
                                    // before the page closes.
                                    String waiverPriority = "Claim " + m_selectedPriority + " of " + p_waiverCount;
                                    waiverPriorityNumber.setText(waiverPriority);
                                    
                                    // Once set, the back button also finishes with RESULT_OK.
                                    mIsEdited = true;
                                
                                    try {
                                        dismissDialog(2001);
                                    } catch (Throwable ex) {
                                        Logger.error(ex);
                                    }
                                    Intent intent = new Intent();
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    @Override
    protected String getActivityTag() {
        return TAG;
    }
    
    /**
     * Routes the clicks of the two action buttons, the back button and the priority button.
     */
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.left_action_button:
            // submit the edited faab bid
            Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_FAAB_WAIVER_DETAIL_SUBMIT);
            // Sends only the bid, with a null priority. faabEditPanel is set only when the bid
            // editor was built, which is also the only time this button is visible.
            executeTicketWaiverSubmit(p_transactionData.getTransactionKey(), faabEditPanel.getText().toString(), null);
            break;
        case R.id.right_action_button:
            // Cancelling the claim goes through a Yes/No confirmation first.
            if(p_transactionData != null){
                transactionConfirmDialog("Confirm Cancel Waiver", "Are you sure you want to cancel this waiver?");
            }
            break;
        // After a successful edit, back sets RESULT_OK; otherwise the activity finishes with the
        // default result, RESULT_CANCELED.
        case R.id.left_button:
            if (mIsEdited) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            break;
        case R.id.waiver_priority_button:
            if(p_transactionData != null){
                priorityChangeDialog();
            }
            break;
        }
    }
    
    /**
     * Callers pass either a bid or a priority, and leave the other null. editWaiverClaim prepares
     * the ticket before executeTicket runs it. The listener data pairs this activity with
     * TICKET_ID_EDIT_WAIVER, the id that onTicketReturn switches on.
     */
    protected void executeTicketWaiverSubmit(String transactionId, String faab_bid, String priority){
        // show the waiting dialog
        try {
            showDialog(2001);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        
        Ticket t = new Ticket("TICKED_ID_EDIT_WAIVER", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_EDIT_WAIVER), null);
        t.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_EDIT_WAIVER));
        FantasyBaseballManager.getInstance(getApplicationContext()).editWaiverClaim(t, transactionId, faab_bid, priority);
        executeTicket(t);
    }
    
    /**
     * Works like executeTicketWaiverSubmit, but the ticket also carries the transaction key as an
     * argument and is prepared by cancelTransaction under TICKET_ID_CANCEL_TRANSACTION.
     */
    protected void executeTicketCancelWaiver(String transactionId) {        
        // show the waiting dialog
        try {
            showDialog(2001);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        
        Ticket t = new Ticket("TICKET_ID_CANCEL_TRANSACTION", new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_CANCEL_TRANSACTION), null, new Object[]{transactionId});
        t.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_CANCEL_TRANSACTION));
        FantasyBaseballManager.getInstance(getApplicationContext()).cancelTransaction(t, transactionId);
        executeTicket(t);
    }
    
    /**
     * Id 2001 is the progress dialog that showDialog opens while a request runs and that
     * onTicketReturn dismisses. Any other id is built by BaseActivity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 2001) {
            // saving changes dialog
            ProgressDialog progDialog = new ProgressDialog(this);
            dialog = progDialog;
            progDialog.setTitle("");
            progDialog.setMessage("");
            progDialog.setIndeterminate(true);
            // The dialog can't be cancelled, so it stays up until the ticket returns.
            progDialog.setCancelable(false);
        } else {
            dialog = super.onCreateDialog(id);
        }
       
        
        return dialog;
    }
    
    /**
     * Non-cancelable confirmation: Yes dismisses the dialog, records tracking, and sends the
     * cancel request for the current claim; No just closes the dialog.
     */
    private void transactionConfirmDialog(String title, String diagStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
            .setMessage(diagStr)
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    String transactionId = p_transactionData.getTransactionKey();
                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                            YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_GENERAL_WAIVER_DETAIL_CANCEL);
                    executeTicketCancelWaiver(transactionId);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
            });
        builder.show();
    }
    
    /**
     * Lists "Claim 1" to "Claim N", where N is p_waiverCount, with the claim's current priority
     * preselected.
     */
    private void priorityChangeDialog(){
        String[] waiverPriorities = new String[p_waiverCount];
        for(int i = 1; i <= p_waiverCount; i++){
            waiverPriorities[i-1] = "Claim "+i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Priority")
            .setCancelable(false)
            .setSingleChoiceItems(waiverPriorities, p_transactionData.getWaiverPriorityNum()-1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The row index is zero-based, so picking the third row sets priority 3. The
                    // choice is kept even if Cancel is pressed afterwards.
                    m_selectedPriority = id+1;
                }
            })
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The priority is sent as decimal text, with a null bid.
                    String priority = ""+m_selectedPriority;
                    String transactionId = p_transactionData.getTransactionKey();
                    Tracking.getInstance(getApplicationContext()).addPageTracking(
                            YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_GENERAL_WAIVER_DETAIL_CANCEL);
                    executeTicketWaiverSubmit(transactionId, null, priority);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
            });
        builder.show();
    }
    
    @Override
    protected void refreshFromApiData()
    {
        // nothing to refresh; the data sets are passed in and cleared in onDestroy
    }
    
    /**
     * When the activity is being recreated for a configuration change, the statics are kept for
     * the new instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The instance that a rotation creates next reads this claim's data from the statics.
        if (isChangingConfigurations()) {
            return;
        }
        // Otherwise the claim, team and league statics are reset, so a later launch does not pick
        // up this claim.
        s_passedInTransactionData = null;
        s_passedInTeamKey = null;
        s_passedInTeamsMap = null;
        s_passedInLeagueKey = null;
        s_passedInWaiverCount = 0;
    }
}
