/*
 * Shows one player to add and the team's droppable roster, so the user can add, add and drop, or
 * claim off waivers, then sends the transaction and returns the player keys to the caller.
 * onCreate copies the static s_passedIn hand-off into instance fields and starts three tickets:
 * player details, team data and the game schedule. Their results reach onTicketReturn and are
 * applied on the UI thread. The drop list is built only once both team data and schedule are
 * stored, by whichever handler runs second. onClick drives a two-state flow: in START the user
 * picks a drop, the right button moves to REVIEW, and a second press sends an add, replace or
 * waiver ticket. A successful ticket sets RESULT_OK and finishes. The fields m_playerToDrop,
 * mIsRosterFull and mCurrentState together decide the submit button's label and whether it is
 * enabled.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.ImageManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.FantasyRosterRules;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as both ticket listener and click listener, so every network result and every
 * tap on a checkbox row or title-bar button arrives here.
 */
public class ReplacePlayerActivity extends BaseActivity implements ITicketListener, View.OnClickListener {
	/**
	 * Keys of the result Intent extras. The replace success path puts the dropped key only when a
	 * drop was chosen, and the add path never puts it.
	 */
	public static final String EXTRA_ADDED_PLAYER_KEY = "added_player_key";
	public static final String EXTRA_DROPPED_PLAYER_KEY = "dropped_player_key";
	
	/**
	 * mCurrentState starts at START, and only the title-bar buttons in onClick move it between
	 * these two states.
	 */
	private static final int REPLACE_PLAYER_STATE_START = 901;
	private static final int REPLACE_PLAYER_STATE_REVIEW = 902;
	/**
	 * ADD is shown when the roster has room and no drop is chosen. ADD & DROP is shown when the
	 * roster is full or a drop is checked. CONFIRM is shown in review.
	 */
	private static final String ACTION_BUTTON_TEXT_ADD = "ADD";
	private static final String ACTION_BUTTON_TEXT_ADD_DROP = "ADD & DROP";
	private static final String ACTION_BUTTON_TEXT_CONFIRM = "CONFIRM";
	
	/**
	 * Copies of s_passedIn set by staticParam2Instance. p_editKey is the date key passed to every
	 * data request and to each drop-eligibility check.
	 */
	private String p_leagueKey;
	private String p_teamKey;
	private String p_playerKeyToAdd;
	private String p_editKey;
	private String p_currentDate;
	private boolean p_isClaimWaivers;
	
	private int mCurrentState = REPLACE_PLAYER_STATE_START;
	private TextView m_submitButton;
	
	/**
	 * Filled from the memory cache in onCreate, then replaced by the fresh ticket result in
	 * initializeUiPlayerToAdd.
	 */
	private XmlPlayerData m_playerToAdd = null;
	/**
	 * Schedule TextView returned by initializeUiPlayerToAdd. Its tag holds the player's editorial
	 * team key, which the handlers read to fill the schedule text once the schedule data is
	 * available.
	 */
	private TextView m_scheduleForPlayerToAdd;
	/**
	 * The chosen drop, or null when none is chosen. It is kept across the START/REVIEW switch, so
	 * rebuilt rows come back checked.
	 */
	private XmlPlayerData m_playerToDrop = null;
	/**
	 * Starts true, so the submit button stays disabled until team data shows the roster has room.
	 */
	private boolean mIsRosterFull = true;
	private boolean m_isFaabLeague;
	/**
	 * Row whose checkbox is currently checked. onClick compares it by identity to tell a second
	 * tap on the same row.
	 */
	private RelativeLayout m_checkedPlayerLo = null;

	/**
	 * The drop list needs all three of these. They are set on the UI thread by the ticket
	 * handlers, and each handler checks whether the others have already arrived.
	 */
	private XmlLeagueData m_leagueData;
	private XmlTeamData m_teamDataForDrop;
	private XmlGameScheduleData m_gameScheduleData;

	/**
	 * Static hand-off that the caller fills before starting this activity. onCreate reads it, and
	 * onDestroy clears it unless the activity is only being recreated for a configuration change.
	 */
	public static PassedInParams s_passedIn;
	/**
	 * Plain holder for the launch arguments that staticParam2Instance copies into the p_ fields.
	 */
	static class PassedInParams {
		String sLeagueKey;
		String sTeamKey;
		String sPlayerKeyToAdd;
		String sEditKey;
		String sCurrentDate;
		boolean sIsClaimWaivers;
		
		public PassedInParams(String leagueKey, String teamKey, String playerKeyToAdd, String editKey, String currentDate, boolean isClaimWaivers) {
			sLeagueKey = leagueKey;
			sTeamKey = teamKey;
			sPlayerKeyToAdd = playerKeyToAdd;
			sEditKey = editKey;
			sCurrentDate = currentDate;
			sIsClaimWaivers = isClaimWaivers;
		}
	}
	/**
	 * Dereferences s_passedIn, so it throws if the hand-off is null. onCreate calls it only after
	 * checkRestart returns false.
	 */
	private void staticParam2Instance() {
		p_leagueKey = s_passedIn.sLeagueKey;
		p_teamKey = s_passedIn.sTeamKey;
		p_playerKeyToAdd = s_passedIn.sPlayerKeyToAdd;
		p_editKey = s_passedIn.sEditKey;
		p_currentDate = s_passedIn.sCurrentDate;
		p_isClaimWaivers = s_passedIn.sIsClaimWaivers;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.replace_player_activity);
	
		MemoryStore memDb = MemoryStore.getInstance();
		// When checkRestart returns true, onCreate stops here, and no view field, ticket or
		// tracking is set up.
		if ( checkRestart(memDb, s_passedIn) ) {
			return;
		}
		staticParam2Instance();

		m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
		m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

		// FAAB mode is read only from cached league data. If the league isn't cached,
		// m_isFaabLeague stays false and the bid panel is never shown.
		XmlLeagueData ld = memDb.getLeagueData(p_leagueKey);
		if ( ld != null ) {
			m_isFaabLeague = ld.isUseFaab();
		}

		String title = "ADD";
		if ( p_isClaimWaivers ) {
			title = "CLAIM";
		}
		initializeCloseTitleBar(this, title);
		// The button starts as a disabled ADD. The team-data handler enables it once the roster is
		// known to have room.
		m_submitButton = enableRightButtonOnTitleBar(this, ACTION_BUTTON_TEXT_ADD); //default
		disableSubmitButton(ACTION_BUTTON_TEXT_ADD);

		// Cached details let the header draw at once. The fresh details from the player ticket
		// below redraw it.
		m_playerToAdd = memDb.getPlayerDetailsFromCache(p_playerKeyToAdd, p_leagueKey, p_editKey, FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameTitle);
		if (m_playerToAdd != null) {
			initializeUiPlayerToAdd(m_playerToAdd,null);
		}

		setStaticFonts();
			
		// The progress header stays visible until the live-request count drops to zero in
		// onTicketReturn.
		m_loadingHeader.setVisibility(View.VISIBLE);
		m_progressBar.setVisibility(View.VISIBLE);
		
		// The three requests can return in any order. The team-data and schedule handlers each
		// build the drop list only when the other's result is already stored.
		executeTicketGetNonTeamPlayerDetails(p_playerKeyToAdd);
		executeTicketGetTeamData(p_teamKey);
		//scheduleInfo 
		executeTicketGetGameScheduleData(p_editKey);
		
		if(!p_isClaimWaivers) {
			Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_PLAYER);
		} else {
			Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_WAIVER_PLAYER);
		}
	}
	
	/**
	 * Black text marks the button as enabled. disableSubmitButton below uses grey for the disabled
	 * state.
	 */
	private void enableSubmitButton(String text) {
		m_submitButton.setText(text);
		m_submitButton.setEnabled(true);
		m_submitButton.setTextColor(getResources().getColor(R.color.ff_black));
	}
	
	private void disableSubmitButton(String text) {
		m_submitButton.setText(text);
		m_submitButton.setEnabled(false);
		m_submitButton.setTextColor(getResources().getColor(R.color.f_grey_9a));
	}
	
	private void setStaticFonts(){
		setBolTypeface( (TextView)findViewById(R.id.player_to_drop_txt) );
		setBolTypeface( (TextView)findViewById(R.id.position_slot) );
		setBolTypeface( (TextView)findViewById(R.id.player_name) );
		setBolTypeface( (TextView)findViewById(R.id.player_info) );
		setMedTypeface( (TextView)findViewById(R.id.player_status) );
		setBolTypeface( (TextView)findViewById(R.id.schedule) );
	}
	/**
	 * Builds the note shown in review. For a waiver claim, the date comes from the w_date field of
	 * m_playerToAdd. Otherwise a non-empty p_editKey gives "Transaction will take effect on " plus
	 * the formatted date. With a null or empty p_editKey and no claim, the result is an empty
	 * string.
	 */
	private String genEditKeyNote(){
		StringBuilder res = new StringBuilder(96);
		if(p_isClaimWaivers) {
			res.append("If successful, this waiver claim will be reflected on your lineup for ");
			res.append( UiUtils.getEditKeyDateFromDateString((String)m_playerToAdd.get("w_date")) );
			res.append(". If you've set your lineup in advance for future dates, please note those changes will be reset to match your lineup for the day this player is added."); 
		} else if (p_editKey != null && p_editKey.length() != 0) {
			res.append("Transaction will take effect on ").append( UiUtils.getEditKeyDateFromDateString(p_editKey) );			
		}
		return res.toString();
	}
	
	/**
	 * The result arrives under TICKET_ID_NONTEAM_PLAYER_DATA as an Object[] with the player at
	 * index 1. onTicketReturn ignores any array whose length isn't 2.
	 */
	private void executeTicketGetNonTeamPlayerDetails(String playerKey) {
		Ticket ticket = new Ticket("TICKET_ID_NONTEAM_PLAYER_DATA", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA) );
		ticket.setListenerData(new TicketListenerData(this,FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA));
		//this returns a league doc as well as a playerdata
		FantasyBaseballManager.getInstance(getApplicationContext()).getNonTeamPlayerData(ticket, p_leagueKey, playerKey, p_editKey);
		executeTicket(ticket);
	
	}
	
	
	/**
	 * Rebuilds the drop panel from scratch. It adds one player per league roster position in
	 * league order, then every bench player, and skips any player FantasyRosterRules rejects. When
	 * the team has no players, it returns before touching the panel.
	 */
	private void initializeUiPlayersToDrop(final XmlLeagueData league, final XmlTeamData team, final XmlGameScheduleData schedule) {
		
		if (team.getPlayersCount() <= 0) {
			return;
		}

		TextView playerToDropTxt = (TextView)findViewById(R.id.player_to_drop_txt);
		playerToDropTxt.setVisibility(View.VISIBLE);
		// The "optional" label appears only when the roster has room. The review step hides it
		// again.
		if (! mIsRosterFull) {
			((TextView)findViewById(R.id.drop_player_optional)).setVisibility(View.VISIBLE);
		}
		
		LinearLayout playersToDropPanel = (LinearLayout)findViewById(R.id.player_to_drop_panel);
		// The panel is cleared first, because this method runs again each time the user goes back
		// from review.
		playersToDropPanel.removeAllViews();
		
		List<String> positions = league.getRosterPositionsSetting();
		Map<String, List<XmlPlayerData>> positionMap = UiUtils.getPositionPlayersMap( team.getPlayers() );
		// Slots follow the order of the league's roster setting. A position with no player adds no
		// row.
		for (String position : positions) {
			XmlPlayerData player = UiUtils.retrievePlayerForPosition(position, positionMap);
			if (player != null && FantasyRosterRules.isPlayerOkToDrop(player, schedule, p_currentDate, p_editKey)) {
				addPlayerToListOnUi(playersToDropPanel, league, position, player, schedule);
			}
		}
		//BN
		XmlPlayerData player;
		// The bench can hold several players. The loop keeps asking for BN, and it ends, along
		// with the method, only when retrievePlayerForPosition returns null.
		while(true) {
			player = UiUtils.retrievePlayerForPosition("BN", positionMap);
			if(player == null){
				return;
			}
			if(FantasyRosterRules.isPlayerOkToDrop(player, schedule, p_currentDate, p_editKey))
				addPlayerToListOnUi(playersToDropPanel, league, "BN", player, schedule);
			
		} 

	}
	/**
	 * Eligibility is recomputed here and passed to the row builder. If the row is the current
	 * m_playerToDrop (matched by key), it is checked again and stored in m_checkedPlayerLo, and
	 * the label goes back to ADD & DROP, so a selection survives a rebuild.
	 */
	private void addPlayerToListOnUi(LinearLayout playersToDropPanel, final XmlLeagueData league, final String position, final XmlPlayerData player, final XmlGameScheduleData schedule) {
		boolean isPlayerOk = FantasyRosterRules.isPlayerOkToDrop(player, schedule, p_currentDate, p_editKey);
		boolean isChecked = m_playerToDrop != null && m_playerToDrop.getPlayerKey().equals( player.getPlayerKey() );
		RelativeLayout playerLo = addPlayerSimpleModuleItemCheckboxOnUi(this, playersToDropPanel, player, null, isPlayerOk, isChecked);
		if (isChecked) {
			m_checkedPlayerLo = (RelativeLayout)playerLo.findViewById(R.id.player_simple_module_item_with_checkbox);
			m_submitButton.setText(ACTION_BUTTON_TEXT_ADD_DROP);
		}
	}
	
	/**
	 * In review, the chosen drop appears as a plain row without a checkbox. When no drop is
	 * chosen, the drop header is hidden.
	 */
	private void initializeUiReviewPlayerToDrop() {
		LinearLayout playersToDropPanel = (LinearLayout)findViewById(R.id.player_to_drop_panel);
		playersToDropPanel.removeAllViews();
		
		((TextView)findViewById(R.id.drop_player_optional)).setVisibility(View.GONE);	// text to drop in review stage

		TextView playerToDropTxt = (TextView)findViewById(R.id.player_to_drop_txt);
		if (m_playerToDrop != null) {
			playerToDropTxt.setVisibility(View.VISIBLE);
			addPlayerSimpleModuleItemOnUi(playersToDropPanel, m_playerToDrop, null);
		}
		else {
			playerToDropTxt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Used only for waiver claims in FAAB leagues. It dereferences m_teamDataForDrop, so the team
	 * ticket must have returned first. For example, a balance of 37 shows "Max bid $37".
	 */
	private void initializeUiReviewFaabBid() {
		LinearLayout panel = (LinearLayout)findViewById(R.id.faab_edit_panel);
		
		TextView maxBidInfo = ((TextView)findViewById(R.id.max_bid_info));
		setMedTypeface(maxBidInfo);
		maxBidInfo.setText("Max bid $" + m_teamDataForDrop.getFaabBalance());
		
		TextView minBidInfo = ((TextView)findViewById(R.id.min_bid_info));
		setMedTypeface(minBidInfo);
		
		panel.setVisibility(View.VISIBLE);
	}
	
	private void hideUiReviewFaabBid() {
		LinearLayout panel = (LinearLayout)findViewById(R.id.faab_edit_panel);
		panel.setVisibility(View.GONE);
	}
	
	private void initializeUiKeyEditNote() {
		TextView view = (TextView)findViewById(R.id.edit_note);
		String note = genEditKeyNote();
		view.setText(note);
		view.setVisibility(View.VISIBLE);
	}
	private void hideUiKeyEditNote() {
		TextView tv = (TextView)findViewById(R.id.edit_note);
		tv.setVisibility(View.GONE);
	}

	/**
	 * The result arrives as an Object[] with the league at index 0 and the team at index 1.
	 */
	private void executeTicketGetTeamData(String teamKey) {
		Ticket ticket = new Ticket("TICKET_ID_TEAM_DATA",new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_TEAM_DATA));
		ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_TEAM_DATA));
    	FantasyBaseballManager.getInstance(getApplicationContext()).getTeamStatsData(ticket, p_leagueKey, teamKey,p_editKey);
    	executeTicket(ticket);
				
	}	
	/**
	 * The date also goes into the ticket params, so the handler can stamp it on the returned
	 * schedule as schedule_date.
	 */
	private void executeTicketGetGameScheduleData(String date) {
		Ticket ticket = new Ticket("TICKET_ID_GAME_SCHEDULE_DATA", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA), null, new Object[]{date});
		ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA));
    	FantasyBaseballManager.getInstance(getApplicationContext()).getGameScheduleData(ticket, date);
    	executeTicket(ticket);
	}
	
	/**
	 * No request is made for a null or empty URL. The ImageView is held by a WeakReference, and
	 * the handler skips the update when that reference has been cleared.
	 */
	private void executeTicketGetPlayerImage(String pictureUrl, String playerKey, WeakReference<ImageView> imageViewRef) {
		
		if ( pictureUrl == null || pictureUrl.length() == 0 ) {
			return;
		}
		Ticket pTicketImage = new Ticket("TICKET_ID_PLAYER_IMAGE", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_PLAYER_IMAGE), null, new Object[]{imageViewRef, playerKey, pictureUrl});
		pTicketImage.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_PLAYER_IMAGE));
    	ImageManager.getInstance(getApplicationContext()).getImage(pTicketImage, pictureUrl, playerKey, true);
    	executeTicket(pTicketImage);
	}
	/**
	 * Fills the header from the player and returns the schedule TextView, tagged with the team
	 * key, for later schedule updates. The schedule text is filled here only when the memory cache
	 * already holds a schedule for p_editKey.
	 */
	private TextView initializeUiPlayerToAdd(XmlPlayerData player, XmlGameScheduleData schedule) {
		m_playerToAdd = player;

		final TextView playerNameTv = (TextView) findViewById(R.id.player_name);
		String playerName = player.getPlayerFullName();
		if ( playerName == null ) {
			playerName = "";
		}
		playerNameTv.setText(playerName);
		
		final TextView positionTv = (TextView) findViewById(R.id.position_slot);
		String position = player.getSelectedPosition();
		if ( position == null || position.length() == 0 ) {
			positionTv.setVisibility(View.GONE);
		} else {
			positionTv.setText(position);
		}
		setBolTypeface(positionTv);
		
		final TextView playerInfoTv = (TextView) findViewById(R.id.player_info);
		String playerInfo = player.getPlayerInfoString();
		if ( playerInfo == null ) {
			playerInfo = "";
		}
		playerInfoTv.setText(playerInfo);	
		setBolTypeface( playerInfoTv ); 

		ImageView playerPictureIv = (ImageView) findViewById(R.id.player_picture); 
		// The image view's tag holds the key of the player whose picture it shows, so redrawing
		// the same player skips loading. Loading first tries setImageView with the URL, then the
		// bytes stored in the image database, then a network ticket.
		if ( ! player.getPlayerKey().equals(playerPictureIv.getTag()) ) {
			if ( ! setImageView(playerPictureIv, player.getPictureUrl()) ) {
				byte[] byteArray = ImageDbStore.getImageFromDb(getApplicationContext(), player.getPictureUrl());
				if ( byteArray != null ) {
					setImageView(playerPictureIv, player.getPictureUrl(), byteArray);
					// The tag is set only after an image has actually been placed.
					playerPictureIv.setTag(player.getPlayerKey());
				}
				else {
					String pictureUrl = player.getPictureUrl();
					if ( pictureUrl != null ) {
						executeTicketGetPlayerImage(pictureUrl, player.getPlayerKey(), new WeakReference<ImageView>(playerPictureIv));
					}
				}
			}
		}
		
		final TextView playerStatusTv = (TextView) findViewById(R.id.player_status);
		if ( playerStatusTv != null ) {
			String playerStatus = player.getPlayerStatus();
			if ( playerStatus == null ) {
				playerStatus = "";
			}
			playerStatusTv.setText(playerStatus);
		}

		// If the schedule isn't cached yet, the text stays unset, and the tag lets the schedule
		// handler fill it later.
		final TextView gameScheduleTv = (TextView) findViewById(R.id.schedule);
		String teamKey = player.getEditorialTeamKey();
		if (teamKey != null) {
			XmlGameScheduleData gameSchedule = null;
			MemoryStore memDb = MemoryStore.getInstance();
			if (memDb != null) {
				gameSchedule = memDb.getGameScheduleFromCache(p_editKey);
			}
			
			if (gameSchedule != null) {
				UiUtils.updateUiScheduleInfo(this, gameScheduleTv, teamKey, gameSchedule, R.color.f_white, false);
			}
			gameScheduleTv.setTag(teamKey);
		}
		return gameScheduleTv;
	}

	@Override
	protected void refreshFromApiData() {
	}
	
	
	@Override
	public synchronized void onTicketReturn(final Ticket ticket, final int errorCode, final String msg) {
		Logger.debug("In ReplacePlayerActivity.onTicketReturn, errorCode = "+errorCode+", msg="+msg);
		// The count goes down first, for errors too, so the progress header can hide once the last
		// outstanding ticket returns.
		decreaseNumLiveRequests(ticket.toString());
		if(errorCode != 0) {
			if(!m_activityExited) {
				setLastUpdateSucceeded(false);
				runOnUiThread(new Runnable() { // run on UI Thread
					@Override
					public void run() {
						if(!m_activityExited) {
							final int numLiveRequests = getNumLiveRequests();
							if(numLiveRequests == 0) {
								m_loadingHeader.setVisibility(View.GONE);
								// 4 is View.INVISIBLE.
								m_progressBar.setVisibility(4);
							}							
							// Only the four submit tickets get a titled dialog. Load failures go
							// to the generic error display.
							if ( ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_PLAYER_ADD
									|| ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_PLAYER_REPLACE
									|| ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_ADD
									|| ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_REPLACE
								) {
								// For a failed submit, the processor data holds the server's error
								// text instead of a result.
								String errorMessage = (String)ticket.getProcessorData().getData();

								String eDialogTitle = "";

								try {
									// Only the progress dialog that matches the ticket is
									// dismissed, since that is the one its submit method showed.
									if ( ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_PLAYER_ADD ) {
										eDialogTitle = "Player Cannot Be Added";
										dismissDialog(ID_DIALOG_ADD_PLAYER_PROGRESS);
										Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_PLAYER_SUBMIT_FAIL);
									} else if (ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_PLAYER_REPLACE) {
										eDialogTitle = "Player Cannot Be Replaced";
										dismissDialog(ID_DIALOG_REPLACE_PLAYER_PROGRESS);
										Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_PLAYER_SUBMIT_FAIL);
									} else{
										eDialogTitle = "Waiver Cannot Be Claimed";
										dismissDialog(ID_DIALOG_CLAIM_WAIVER_PROGRESS);
										Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_WAIVER_PLAYER_SUBMIT_FAIL);
									}
								} catch (Throwable t) { // avoid java.lang.IllegalArgumentException: Dialog not created
									Logger.error(t);
								}
								Logger.error("errorMessage: "+errorMessage);
								// When there is no error text, the generic message for the error
								// code is shown instead.
								if ( errorMessage != null ) {
	
									// brief showing of error dialog
									
										    AlertDialog.Builder builder = new AlertDialog.Builder(ReplacePlayerActivity.this);
										    builder.setTitle(eDialogTitle)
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
							} else {
								UiUtils.showErrorMessage(getApplicationContext(), errorCode);
							}
							
							checkRelogin(errorCode);
						}
					}
				});
			}
		}
		else {
			// Success path: each case stores or shows its own result, then the shared block after
			// the switch may hide progress.
			switch(ticket.getListenerData().getID()) {
			case FantasyUiConsts.TICKET_ID_TEAM_DATA:	
				Object obj = ticket.getProcessorData().getData();
				// A null result or a null team ends here. The submit button keeps its current
				// state, and no drop list is built.
				final XmlLeagueData league = obj == null ? null : (XmlLeagueData)((Object[])obj)[0];
				final XmlTeamData team = obj == null ? null : (XmlTeamData)((Object[])obj)[1];
				if (team == null) {
					break;
				}
				team.setLastupdated(System.currentTimeMillis());
				
				if(!m_activityExited) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!m_activityExited) {
								m_leagueData = league;
								m_teamDataForDrop =team;
								
								// The roster check uses the league's position count. A full roster
								// gives a disabled ADD & DROP until a drop is checked. A roster
								// with room gives an enabled ADD.
								mIsRosterFull = team.isRosterFull( league.getPositionCount() );
								if ( mIsRosterFull ) {
									disableSubmitButton(ACTION_BUTTON_TEXT_ADD_DROP);
								} else {
									enableSubmitButton(ACTION_BUTTON_TEXT_ADD);
								}

								if (m_gameScheduleData != null) // if the game schedule data has already been retrieved
									initializeUiPlayersToDrop(league,team,m_gameScheduleData);
							}
						}
					});
				}
				break;
	
			case FantasyUiConsts.TICKET_ID_PLAYER_IMAGE:
				Object picByteArray = ticket.getProcessorData().getData();
				// The params order matches executeTicketGetPlayerImage: view reference, then
				// player key, then URL.
				final WeakReference<ImageView> imageViewRef = (WeakReference<ImageView>)ticket.getTicketParams()[0];
				final String playerKey = (String)ticket.getTicketParams()[1];
				final String imageUrl = (String)ticket.getTicketParams()[2];
				// The reference is read on the calling thread. The runnable skips the update when
				// the view is gone or when no bytes came back.
				final ImageView playerPictureIv = imageViewRef.get();
				final byte[] playerPicture = (byte[]) picByteArray ;

				if(!m_activityExited) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ( playerPicture != null && playerPictureIv != null ) {
								if(!m_activityExited) {
									setImageView(playerPictureIv, imageUrl, playerPicture);
									playerPictureIv.setTag(playerKey);
								}
							}
						}
					});
				}
				break;
				
			case FantasyUiConsts.TICKET_ID_NONTEAM_PLAYER_DATA:
				Object [] data = (Object[]) ticket.getProcessorData().getData();
				if (data == null || data.length != 2) {
					break;
				}
				final XmlPlayerData availablePlayerData = (XmlPlayerData) data[1];
				if (availablePlayerData == null) {
					break;
				}
				availablePlayerData.setLastupdated(System.currentTimeMillis());

				if(!m_activityExited) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!m_activityExited) {
								// Redrawing the header returns a fresh schedule view. If the
								// schedule ticket returned first, the schedule text is filled
								// right here.
								m_scheduleForPlayerToAdd = initializeUiPlayerToAdd(availablePlayerData, null);
								if (m_scheduleForPlayerToAdd != null && m_gameScheduleData != null) {
									String team = (String) m_scheduleForPlayerToAdd.getTag();
									if (team != null)
										UiUtils.updateUiScheduleInfo(ReplacePlayerActivity.this, m_scheduleForPlayerToAdd, team, m_gameScheduleData, R.color.f_white,false);
								}
							}
						}
					});
				}
				break;
				
			case FantasyUiConsts.TICKET_ID_GAME_SCHEDULE_DATA:
				if(!m_activityExited) {							
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!m_activityExited){
								// The schedule is stored only on the UI thread, which is also
								// where the other handlers read m_gameScheduleData.
								m_gameScheduleData = (XmlGameScheduleData) ticket.getProcessorData().getData();
								String date = (String) ticket.getTicketParams()[0];
								if (m_gameScheduleData != null) {
									m_gameScheduleData.put("schedule_date", date);
									m_gameScheduleData.setLastupdated(System.currentTimeMillis());
									// In REVIEW the drop panel shows only the chosen player, so it
									// isn't rebuilt then.
									if (m_teamDataForDrop != null && mCurrentState == REPLACE_PLAYER_STATE_START)
										initializeUiPlayersToDrop(m_leagueData,m_teamDataForDrop,m_gameScheduleData);
									if (m_scheduleForPlayerToAdd != null) {
										String team = (String) m_scheduleForPlayerToAdd.getTag();
										if (team != null)
											UiUtils.updateUiScheduleInfo(ReplacePlayerActivity.this, m_scheduleForPlayerToAdd, team, m_gameScheduleData, R.color.f_white,false);
									}
								}
							}
						}
					});
				}
				break;
				
			case FantasyUiConsts.TICKET_ID_PLAYER_REPLACE:
			case FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_REPLACE:
				// Params are {dropKey, dropName, addKey, addName, teamKey, teamName}, so indexes
				// 1, 3 and 5 hold the names. For example, drop "A", add "B" and team "T" give "A
				// was successfully replaced by B on T.". A null drop name gives "This player was
				// successfully replaced...".
				String playerToDropName = (String )ticket.getTicketParams()[1] ;
				String playerToAddName = (String )ticket.getTicketParams()[3] ;
				String playerToAddTeamName = (String )ticket.getTicketParams()[5] ;
				final StringBuilder message = new StringBuilder();
				// Every waiver claim gets the same fixed message, whatever the names are.
				if(p_isClaimWaivers) {
					message.append("This waiver claim was successfully submitted");
				} else {
					if(playerToDropName == null){
						message.append("This player");
					}else{
						message.append(playerToDropName);
					}
					message.append(" was successfully replaced");
					if(playerToAddName != null){
						message.append(" by ").append(playerToAddName);
					}
					if(playerToAddTeamName != null){
						message.append(" on ").append(playerToAddTeamName);
					}
				}
				message.append(".");
				
				if(!m_activityExited) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!m_activityExited) {
								try {
									if(ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_REPLACE) {
										dismissDialog(ID_DIALOG_CLAIM_WAIVER_PROGRESS);
									} else {
										dismissDialog(ID_DIALOG_REPLACE_PLAYER_PROGRESS);
									}
								} catch (Throwable t) {
									Logger.error(t);
								}
								try {
									Toast.makeText(ReplacePlayerActivity.this, message.toString(), Toast.LENGTH_SHORT).show();
								} catch (Throwable t) {
									Logger.error(t);
								}
								// Each extra is added only when its player object is set.
								Intent intent = new Intent();
								if (m_playerToAdd != null)
									intent.putExtra(EXTRA_ADDED_PLAYER_KEY, m_playerToAdd.getPlayerKey());
								if (m_playerToDrop != null)
									intent.putExtra(EXTRA_DROPPED_PLAYER_KEY, m_playerToDrop.getPlayerKey());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
				}
				break;
			case FantasyUiConsts.TICKET_ID_PLAYER_ADD:
			case FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_ADD:
				// Add params are {playerKey, playerName, teamKey, teamName}, so indexes 1 and 3
				// hold the names.
				String playerName = (String )ticket.getTicketParams()[1] ;
				String teamName   = (String )ticket.getTicketParams()[3] ;
				final StringBuilder message2 = new StringBuilder();
				if(p_isClaimWaivers) {
					message2.append("This waiver claim was successfully submitted");
				} else {
					if(playerName == null){
						message2.append("This player");
					}else{
						message2.append(playerName);
					}
					message2.append(" was successfully added");
					if(teamName != null){
						message2.append(" onto ").append(teamName);
					}
				}
				message2.append(".");
				
				if(!m_activityExited) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!m_activityExited) {
								try {
									if(ticket.getListenerData().getID() == FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_ADD) {
										dismissDialog(ID_DIALOG_CLAIM_WAIVER_PROGRESS);
									} else {
										dismissDialog(ID_DIALOG_ADD_PLAYER_PROGRESS);
									}
								} catch (Throwable t) {
									Logger.error(t);
								}
								try {
									Toast.makeText(ReplacePlayerActivity.this, message2.toString(), Toast.LENGTH_SHORT).show();
								} catch (Throwable t) {
									Logger.error(t);
								}
							}
							// On this path the added key comes from the launch hand-off instead of
							// m_playerToAdd, and no dropped key is returned.
							Intent intent = new Intent();
							intent.putExtra(EXTRA_ADDED_PLAYER_KEY, p_playerKeyToAdd);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
				break;	
			}
			// Runs after every successful ticket and hides progress once no requests remain.
			if(!m_activityExited) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getNumLiveRequests() == 0 && !m_activityExited) {
							m_loadingHeader.setVisibility(View.GONE);
							m_progressBar.setVisibility(4);
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Tapping a drop row toggles it. Tapping the checked row clears the selection, and
			// tapping another row moves the check there. The previous row is unchecked first, so
			// at most one row stays checked.
			case R.id.player_simple_module_item_with_checkbox: {
				PlayerSimpleModuleItem item = (PlayerSimpleModuleItem) v.getTag();
				RelativeLayout selectedPlayerLo = (RelativeLayout) v;
				
				if ( m_checkedPlayerLo != null ) {
					unselectCheckBox(m_checkedPlayerLo);
					// uncheck it
					if (m_checkedPlayerLo == selectedPlayerLo) {
						m_playerToDrop = null;
						m_checkedPlayerLo = null;
						// With the selection cleared, the button falls back to the roster rule: a
						// disabled ADD & DROP when full, an enabled ADD otherwise.
						if (mIsRosterFull){
							disableSubmitButton(ACTION_BUTTON_TEXT_ADD_DROP);
						} else {
							enableSubmitButton(ACTION_BUTTON_TEXT_ADD);
						}
						break;
					}
				}
				selectCheckBox(selectedPlayerLo);
				// A row without player data is checked but sets no drop and isn't stored in
				// m_checkedPlayerLo.
				if (item != null && item.getPlayerData() != null) {
					m_checkedPlayerLo = selectedPlayerLo; 
					m_playerToDrop = item.getPlayerData();
					enableSubmitButton(ACTION_BUTTON_TEXT_ADD_DROP);
				} else {
					if ( mIsRosterFull ) {
						disableSubmitButton(ACTION_BUTTON_TEXT_ADD_DROP);
					} else {
						enableSubmitButton(ACTION_BUTTON_TEXT_ADD);
					}
					m_playerToDrop = null;
				}
				break;
			}
			
			// The checkbox's tag is its row, so a tap on the box is handled exactly like a tap on
			// the row.
			case R.id.player_item_checkbox:{
				View selectedPlayerLoView = (View) v.getTag();
				this.onClick(selectedPlayerLoView);
				break;
			}
			
			// In REVIEW the left button goes back to the pick stage. In START it closes the screen
			// without a result.
			case R.id.left_button:
				if (mCurrentState == REPLACE_PLAYER_STATE_REVIEW) {
					// close review and return to pick stage
					hideUiReviewFaabBid();
					hideUiKeyEditNote();
					// Rebuilding the list lets addPlayerToListOnUi check the remembered drop
					// again.
					initializeUiPlayersToDrop(m_leagueData,m_teamDataForDrop,m_gameScheduleData);
					TextView closeButton = (TextView) findViewById(R.id.left_button);
					closeButton.setBackgroundResource(R.drawable.btn_close_selector);
					if ( ! mIsRosterFull && m_playerToDrop == null ) {
						enableSubmitButton(ACTION_BUTTON_TEXT_ADD);		// switch from Add & Drop to Add
					} else {
						enableSubmitButton(ACTION_BUTTON_TEXT_ADD_DROP);
					}
					mCurrentState = REPLACE_PLAYER_STATE_START;
				}
				else {
					finish();
				}
				break;
				
			case R.id.right_button: {
				if (mCurrentState == REPLACE_PLAYER_STATE_START) {	// show Review controls
					// This first press only changes the screen. Nothing is sent until the second
					// press, made in REVIEW.
					initializeUiReviewPlayerToDrop();
					if ( p_isClaimWaivers && m_isFaabLeague ) {
						initializeUiReviewFaabBid();
					}
					initializeUiKeyEditNote();
					
					// ready to leave this screen
					TextView closeButton = (TextView) findViewById(R.id.left_button);
					closeButton.setBackgroundResource(R.drawable.btn_back_selector);
					
					enableSubmitButton(ACTION_BUTTON_TEXT_CONFIRM);
				
					mCurrentState = REPLACE_PLAYER_STATE_REVIEW;
				}
				else {		// mCurrentState == REPLACE_PLAYER_STATE_REVIEW there still some checks to make
					if (m_playerToDrop != null || !mIsRosterFull) { // make sure all inputs sufficient
						// The team name is looked up only for the success message carried in the
						// ticket params, and it may be null.
						MemoryStore memDb = MemoryStore.getInstance();
						XmlTeamData team = null;
						if ( memDb != null ) {
							team = memDb.getTeamData(p_teamKey);
						}
						String teamName = team == null ? null : team.getTeamName();
						String playerToAddName = m_playerToAdd == null ? "" :m_playerToAdd.getPlayerFullName();
						if ( p_isClaimWaivers && m_isFaabLeague ) {
							// An empty bid field is sent as "0". Otherwise the text is trimmed and
							// sent as it is, so "  12 " becomes "12".
							String bid = ((EditText) findViewById(R.id.bid_edit)).getText().toString().trim();
							if ( bid.length() == 0 ) {
								bid = "0";
							}
							String playerToDropKey =null;
							String playerToDropName = null;
							if(m_playerToDrop != null){
								playerToDropKey = m_playerToDrop.getPlayerKey();
								playerToDropName = m_playerToDrop.getPlayerFullName();
							}							
							Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_WAIVER_PLAYER_SUBMIT);
							executeTicketClaimWaiver(p_leagueKey, playerToDropKey, playerToDropName, p_playerKeyToAdd, playerToAddName, p_teamKey, teamName, bid ) ;
						} else {
							if(p_isClaimWaivers) {
								Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_WAIVER_PLAYER_SUBMIT);
							} else {
								Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ADD_DROP_PLAYER_SUBMIT);
							}
							// A waiver claim in a league without FAAB also arrives here, so it is
							// sent as a replace or an add ticket too. A chosen drop sends a
							// replace, and no drop sends an add.
							if ( m_playerToDrop != null ) {
								executeTicketReplacePlayer(p_leagueKey, m_playerToDrop.getPlayerKey(), m_playerToDrop.getPlayerFullName(), p_playerKeyToAdd, playerToAddName, p_teamKey, teamName);
							} else {
								executeTicketAddPlayer(p_leagueKey, p_playerKeyToAdd, playerToAddName, p_teamKey, teamName);
							}
						}
					}									
				}}
				break;
				
			default: break;
		}
	
	}
	
	private void selectCheckBox(RelativeLayout selectedPlayerLo) {
		CheckBox checkBox = (CheckBox) selectedPlayerLo.findViewById(R.id.player_item_checkbox);
		checkBox.setChecked(true);
	}
	
	private void unselectCheckBox(RelativeLayout checkedPlayerLo) {
		CheckBox checkBox = (CheckBox) checkedPlayerLo.findViewById(R.id.player_item_checkbox);
		checkBox.setChecked(false);
	}

	/**
	 * onTicketReturn reads the params array back by index, so its order must stay fixed. The
	 * progress dialog shown here is dismissed there, on both success and failure.
	 */
	private void executeTicketReplacePlayer(String leagueKey, String playerToDropKey , String playerToDropName , String playerToAddKey , String playerToAddName , String teamKey , String teamName) {
		try {
			showDialog(ID_DIALOG_REPLACE_PLAYER_PROGRESS);
		} catch (Throwable t) {
			Logger.error(t);
		}

		Ticket ticket = new Ticket("TICKET_ID_PLAYER_REPLACE", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_PLAYER_REPLACE),
				null,new Object[]{playerToDropKey,playerToDropName,playerToAddKey,playerToAddName,teamKey,teamName});
		ticket.setListenerData(new TicketListenerData(this,FantasyUiConsts.TICKET_ID_PLAYER_REPLACE));
		FantasyBaseballManager.getInstance(getApplicationContext()).replacePlayer(ticket, leagueKey, playerToDropKey, playerToAddKey, teamKey);
		executeTicket(ticket);
	}
	/**
	 * The four-element params are read back by index on success, with the names at indexes 1 and
	 * 3.
	 */
	private void executeTicketAddPlayer(String leagueKey, String playerKey , String playerName,  String teamKey , String teamName) {
		try {
			showDialog(ID_DIALOG_ADD_PLAYER_PROGRESS);
		} catch (Throwable t) {
			Logger.error(t);
		}
		
		Ticket ticket = new Ticket("TICKET_ID_PLAYER_ADD", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_PLAYER_ADD),
				null,new Object[]{playerKey,playerName,teamKey,teamName});
		ticket.setListenerData(new TicketListenerData(this,FantasyUiConsts.TICKET_ID_PLAYER_ADD));
		FantasyBaseballManager.getInstance(getApplicationContext()).addOrdropPlayer(ticket, leagueKey,teamKey, playerKey, true);
		executeTicket(ticket);
	}
	/**
	 * Picks the replace or add waiver ticket according to whether a drop key exists, and both use
	 * the claim-waiver progress dialog. With a null add key, it logs the problem and returns
	 * before any dialog is shown or ticket is sent.
	 */
	private void executeTicketClaimWaiver(String leagueKey, String playerToDropKey , String playerToDropName , String playerToAddKey , String playerToAddName , String teamKey , String teamName, String bid) {

		if(playerToAddKey == null) {
			Logger.error("Null playerToAdd!");
			return;
		}
		
		try {
			showDialog(ID_DIALOG_CLAIM_WAIVER_PROGRESS);
		} catch (Throwable t) {
			Logger.error(t);
		}
		Ticket ticket;
		if(playerToDropKey != null) {
			ticket = new Ticket("TICKET_ID_CLAIM_WAIVER_REPLACE", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_REPLACE),
					null,new Object[]{playerToDropKey,playerToDropName,playerToAddKey,playerToAddName,teamKey,teamName});
			ticket.setListenerData(new TicketListenerData(this,FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_REPLACE));
		} else {
			ticket = new Ticket("TICKET_ID_CLAIM_WAIVER_ADD", new TicketProcessorData(null,FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_ADD),
					null,new Object[]{playerToAddKey,playerToAddName,teamKey,teamName});
			ticket.setListenerData(new TicketListenerData(this,FantasyUiConsts.TICKET_ID_CLAIM_WAIVER_ADD));
		}
		FantasyBaseballManager.getInstance(getApplicationContext()).claimWaiver(ticket, leagueKey, playerToDropKey == null ? null : playerToDropKey, playerToAddKey, teamKey, bid );
		executeTicket(ticket);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == ID_DIALOG_ADD_PLAYER_PROGRESS) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle("Adding Player");
			progressDialog.setMessage("Please wait ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		else if (id == ID_DIALOG_REPLACE_PLAYER_PROGRESS) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle("Dropping and Adding Player");
			progressDialog.setMessage("Please wait ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		else if (id == ID_DIALOG_CLAIM_WAIVER_PROGRESS) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle("Claiming Waiver");
			progressDialog.setMessage("Please wait ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		else {
			dialog = super.onCreateDialog(id);
		}
	
		return dialog;
	}

	@Override
	protected String getActivityTag() {
		return "ReplacePlayerActivity";
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The instance that a configuration change creates next reads the same hand-off.
		if (isChangingConfigurations()) {
			return;
		}
		// Cleared only when the activity really ends, so a later launch can't read stale
		// arguments.
		s_passedIn = null;
	}
}
