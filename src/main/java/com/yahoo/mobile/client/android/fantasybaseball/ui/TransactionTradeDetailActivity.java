/*
 * Shows one fantasy baseball trade in detail and lets the viewing team act on it: cancel, accept,
 * reject, vote against, or allow or disallow it as commissioner. The caller sets the static
 * hand-off fields, and onCreate copies them into instance fields. It then lays out both sides'
 * players and draft picks and picks the action buttons from the trade status, the viewer's role
 * and the league's ratify type. Each button tag sends onClick to a method that builds a Ticket and
 * runs it through FantasyBaseballManager. onTicketReturn receives the reply by listener id and
 * either shows an error or shows a confirmation that finishes the activity with RESULT_OK.
 * Accepting first fetches the team roster, and may detour through TradeDropPlayersActivity when
 * the roster lacks room.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlDraftData;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This page shows the detailed information of a trade transaction.
 */

public class TransactionTradeDetailActivity extends BaseActivity implements
		ITicketListener, View.OnClickListener {
	/**
	 * Passed to startActivityForResult when launching TradeDropPlayersActivity; onActivityResult
	 * does not compare requestCode with it, so it acts on any returned result.
	 */
	private final static int REQUEST_CODE_TRADE_DROP_PLAYERS_ACTIVITY = 1001;

	// id of the progress dialog shown while a ticket is being submitted
	private final static int DIALOG_SUBMITTING_TICKET_ID = 2001;

	// ticket listener ids
	private final static int TICKET_LISTENER_ID_GET_TEAM_DATA = 201;
	/**
	 * Each id is stored in both the TicketProcessorData and the TicketListenerData of its ticket,
	 * so onTicketReturn can use getListenerData().getID() to tell which request finished.
	 */
	private final static int TICKET_LISTENER_ID_CANCEL_TRANSACTION = 230;
	private final static int TICKET_LISTENER_ID_ACCEPT_OR_REJECT_TRADE = 238;
	private final static int TICKET_LISTENER_ID_LEAGUE_VOTE_AGAINST_TRADE = 239;
	private final static int TICKET_LISTENER_ID_COMMISSIONER_REVIEW_TRADE = 240;

	/**
	 * Button labels; the matching lower-case tags set in initActionButtons, not these labels,
	 * decide what onClick does.
	 */
	private final static String ACTION_BUTTON_TEXT_ALLOW = "ALLOW";
	private final static String ACTION_BUTTON_TEXT_DISALLOW = "DISALLOW";
	private final static String ACTION_BUTTON_TEXT_ACCEPT = "ACCEPT";
	private final static String ACTION_BUTTON_TEXT_REJECT = "REJECT";
	private final static String ACTION_BUTTON_TEXT_CANCEL = "CANCEL TRADE";
	private final static String ACTION_BUTTON_TEXT_VOTE_AGAINST = "VOTE AGAINST";

	// arguments passed in by calling method
	public static XmlTransactionData s_passedInTransactionData = null;
	/**
	 * Must be set before the activity starts; they are read once in onCreate and cleared in
	 * onDestroy unless a configuration change is under way.
	 */
	public static String s_passedInTeamKey = null;
	public static String s_passedInLeagueKey = null;

	// instance copies of the passed-in arguments
	private XmlTransactionData p_transactionData = null;
	/**
	 * Identifies the viewing team; every "you" label and every role decision compares a trade team
	 * key against it.
	 */
	private String p_teamKey = null;
	private String p_leagueKey = null;

	// instance variables initialized during creation of activity
	private XmlLeagueData mLeagueData = null;
	private XmlTeamData mTeamData = null;

	/**
	 * True only when the transaction status is exactly "proposed"; otherwise the trade is treated
	 * as awaiting league vote or commissioner review.
	 */
	private boolean mIsProposed = false;
	/**
	 * True when the viewer's team started the trade, which turns the only action into CANCEL
	 * TRADE.
	 */
	private boolean mIsTrader = false;

	/**
	 * Set by onClick just before a request is sent and read only by transactionConfirmDialog after
	 * a successful reply, so each action shows its own title and message.
	 */
	private String mConfirmTitle = null;
	private String mConfirmDiagStr = null;

	/* --------- Activity handlers ----------- */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("In TransactionTradeDetailActivity.onCreate()");
		setContentView(R.layout.transaction_trade_detail_activity);

		MemoryStore lMemoryStore = MemoryStore.getInstance();
		// When checkRestart reports a restart, the rest of onCreate is skipped and the views stay
		// unpopulated.
		if (checkRestart(lMemoryStore, new Object())) {
			return;
		}

		checkOutOfMemory();

		// Must run before the lookups below, because they key on p_leagueKey and p_teamKey.
		staticParam2Instance();

		if (null != lMemoryStore) {
			mLeagueData = lMemoryStore.getLeagueData(p_leagueKey);
		}

		// The team is found only through the cached league, so a league missing from MemoryStore
		// also leaves mTeamData null, and the commissioner buttons are then never offered.
		if (null != mLeagueData) {
			mTeamData = mLeagueData.getTeamDataByKey(p_teamKey);
		}

		// Without transaction data nothing is rendered and no action buttons are set up; only the
		// fonts and title bar follow.
		if (null != p_transactionData) {
			mIsProposed = p_transactionData.getTransactionStatus().equals(
					"proposed");
			// Both keys are compared as strings, so a null trader key from the data would throw
			// here.
			mIsTrader = p_transactionData.getTraderTeamKey().equals(p_teamKey);

			initializeUi();

			initActionButtons();
		}

		setStaticFonts();

		initializeBackTitleBar(this, "TRADE");
	}

	private void staticParam2Instance() {
		p_transactionData = s_passedInTransactionData;
		p_teamKey = s_passedInTeamKey;
		p_leagueKey = s_passedInLeagueKey;
	}

	public void setStaticFonts() {
		setBolTypeface((TextView) findViewById(R.id.trade_summary_trader));
		setBolTypeface((TextView) findViewById(R.id.trade_summary_tradee));
		setBokTypeface((TextView) findViewById(R.id.trade_proposed_by));
		setBokTypeface((TextView) findViewById(R.id.trade_proposed_by_to));
		setBolTypeface((TextView) findViewById(R.id.trade_note_title));
		setBolTypeface((TextView) findViewById(R.id.trade_note_reply_title));
		setBokTypeface((TextView) findViewById(R.id.trade_note_content));
		setBokTypeface((TextView) findViewById(R.id.trade_note_reply));
	}

	/**
	 * Places each traded player and draft pick in the panel for the side that sends it. The three
	 * layout cases decide which panel means trade away and which means acquire for the viewer.
	 */
	private void initializeUi() {

		// Tracking for analytics
		Tracking.getInstance(getApplicationContext())
				.addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_DETAIL);

		String lTraderKey = p_transactionData.getTraderTeamKey();
		String lTraderName = p_transactionData.getTraderTeamName();
		String lTradeeKey = p_transactionData.getTradeeTeamKey();
		String lTradeeName = p_transactionData.getTradeeTeamName();

		// The tradee key is read again from the data rather than taken from lTradeeKey; both give
		// the same value.
		renderTradeSummaryTitleOnUi(lTraderKey, lTraderName,
				p_transactionData.getTradeeTeamKey(), lTradeeName);

		LinearLayout traderPlayerLayout;
		LinearLayout tradeePlayerLayout;
		LinearLayout lTraderDropLayout = null;

		// Viewer proposed the trade: the trader's players go into the trade-away panel, the other
		// team's into acquire, and a third panel gathers the viewer's own drops. The reply box is
		// hidden because the trader cannot reply to their own offer.
		if (mIsProposed && p_teamKey.equals(lTraderKey)) {
			traderPlayerLayout = (LinearLayout) findViewById(R.id.trade_transaction_tradeaway);
			tradeePlayerLayout = (LinearLayout) findViewById(R.id.trade_transaction_acquire);
			lTraderDropLayout = (LinearLayout) findViewById(R.id.trade_transaction_drop);
			setBolTypeface((TextView) tradeePlayerLayout
					.findViewById(R.id.trade_players_title));
			setBolTypeface((TextView) traderPlayerLayout
					.findViewById(R.id.trade_players_title));
			setBolTypeface((TextView) lTraderDropLayout
					.findViewById(R.id.trade_players_title));

			// The note panel stays at its layout default when the note is empty; getTradeNote()
			// must not return null here.
			if (p_transactionData.getTradeNote().length() > 0) {
				TextView lTradeNote = (TextView) findViewById(R.id.trade_note_content);
				lTradeNote.setText(p_transactionData.getTradeNote());
				findViewById(R.id.trade_note).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.trade_note_reply_title).setVisibility(View.GONE);
			findViewById(R.id.trade_note_reply).setVisibility(View.GONE);
		}

		else if (mIsProposed && p_teamKey.equals(lTradeeKey)) {
			traderPlayerLayout = (LinearLayout) findViewById(R.id.trade_transaction_acquire);
			tradeePlayerLayout = (LinearLayout) findViewById(R.id.trade_transaction_tradeaway);
			setBolTypeface((TextView) tradeePlayerLayout
					.findViewById(R.id.trade_players_title));
			setBolTypeface((TextView) traderPlayerLayout
					.findViewById(R.id.trade_players_title));

			if (p_transactionData.getTradeNote().length() > 0) {
				TextView lTradeNote = (TextView) findViewById(R.id.trade_note_content);
				lTradeNote.setText(p_transactionData.getTradeNote());
				findViewById(R.id.trade_note).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.trade_note_reply_title)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.trade_note_reply).setVisibility(View.VISIBLE);
		} else {
			traderPlayerLayout = (LinearLayout) findViewById(R.id.trade_transaction_acquire);
			tradeePlayerLayout = (LinearLayout) findViewById(R.id.trade_transaction_tradeaway);
			TextView lTitleTextView = (TextView) traderPlayerLayout
					.findViewById(R.id.trade_players_title);
			lTitleTextView.setText("ACQUIRES");
			TextView lTitleTeamNameTextView = (TextView) traderPlayerLayout
					.findViewById(R.id.trade_players_team_name);
			lTitleTeamNameTextView
					.setText(lTradeeName.toUpperCase());
			lTitleTeamNameTextView.setVisibility(View.VISIBLE);
			setBolTypeface(lTitleTextView);
			setBolTypeface(lTitleTeamNameTextView);
			lTitleTextView = (TextView) tradeePlayerLayout
					.findViewById(R.id.trade_players_title);
			lTitleTextView.setText("ACQUIRES");
			lTitleTeamNameTextView = (TextView) tradeePlayerLayout
					.findViewById(R.id.trade_players_team_name);
			lTitleTeamNameTextView
					.setText(lTraderName.toUpperCase());
			lTitleTeamNameTextView.setVisibility(View.VISIBLE);
			setBolTypeface(lTitleTextView);
			setBolTypeface(lTitleTeamNameTextView);
			findViewById(R.id.trade_note).setVisibility(View.GONE);
			findViewById(R.id.trade_note_reply_title).setVisibility(View.GONE);
			findViewById(R.id.trade_note_reply).setVisibility(View.GONE);
		}

		List<XmlTransactionPlayerData> lTransactionPlayers = p_transactionData
				.getTransactionPlayerData();
		String lP_tr_t;
		LinearLayout lTransactionListLayout;
		if (!Util.isEmpty(lTransactionPlayers)) {
			for (XmlTransactionPlayerData lElement : lTransactionPlayers) {
				// The "p_tr_t" value decides the section: "pending_trade" players go to a side
				// panel, and "drop" players go to the drop panel only when it exists; any other
				// type is not shown.
				lP_tr_t = (String) lElement.get("p_tr_t");
				LinearLayout lTempLayout;
				// The side is chosen by the player's source team key ("tr_s_t_k"); anything not
				// matching the trader counts as the tradee's.
				if (lElement.get("tr_s_t_k").equals(lTraderKey)) {
					lTempLayout = traderPlayerLayout;
				} else {
					lTempLayout = tradeePlayerLayout;
				}
				if ("pending_trade".equals(lP_tr_t)) {
					lTransactionListLayout = (LinearLayout) lTempLayout
							.findViewById(R.id.trade_players_transactions);
					addPlayerSimpleModuleItemOnUi(lTransactionListLayout, null,
							lElement);
				} else {
					if (lTraderDropLayout != null
							&& "drop".equals(lP_tr_t)) {
						lTransactionListLayout = (LinearLayout) lTraderDropLayout
								.findViewById(R.id.trade_players_transactions);
						addPlayerSimpleModuleItemOnUi(lTransactionListLayout,
								null, lElement);
						// The drop panel stays hidden until at least one drop is found, so a trade
						// without drops shows no empty drop section.
						if (p_teamKey.equals(lTraderKey))
							lTraderDropLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// draft picks
		List<XmlDraftData> lTransactionDraftPicks = p_transactionData
				.getDraftData();
		RelativeLayout lDraftModule;
		if (!Util.isEmpty(lTransactionDraftPicks)) {
			String lCurrentTeamKey;
			for (XmlDraftData lElement : lTransactionDraftPicks) {
				LinearLayout lTempLayout;
				// Picks are split by their "draft_source_t_k" key the same way players are, and
				// lCurrentTeamKey records which team is giving the pick.
				if (lElement.get("draft_source_t_k").equals(lTraderKey)) {
					lTempLayout = traderPlayerLayout;
					lCurrentTeamKey = lTraderKey;
				} else {
					lTempLayout = tradeePlayerLayout;
					lCurrentTeamKey = lTradeeKey;
				}
				lTransactionListLayout = (LinearLayout) lTempLayout
						.findViewById(R.id.trade_players_transactions);
				String lOriginalTeamKey = lElement.getOriginalTeamKey();
				String lOriginalTeamName = null;
				// The original owner is named only for a pick the giving team got from someone
				// else. For example, a pick originally owned by team A and traded away by the
				// trader shows A's name, while the trader's own pick gets null and no owner line.
				if (lOriginalTeamKey != null
						&& lOriginalTeamKey.length() > 0
						&& !lOriginalTeamKey.equals(lCurrentTeamKey)) {
					lOriginalTeamName = lElement.getOriginalTeamName();
				}
				lDraftModule = addDraftSimpleModuleItemOnUi(
						lTransactionListLayout, lElement, lOriginalTeamName);
				// The pick rows reuse the draft module layout but hide its icon in this screen.
				lDraftModule.findViewById(R.id.draft_icon).setVisibility(
						View.GONE);
			}
		}

	}

	/**
	 * Writes "you" in white for whichever side is the viewer's team and the plain team name for
	 * the other; if the viewer is on neither side, both names are shown.
	 */
	private void renderTradeSummaryTitleOnUi(String pTraderKey,
			String pTraderName, String pTradeeKey, String pTradeeName) {
		TextView lTextView = (TextView) findViewById(R.id.trade_summary_trader);
		if (p_teamKey.equals(pTraderKey)) {
			lTextView.setText("you");
			lTextView.setTextColor(getResources().getColor(R.color.f_white));
		} else {
			lTextView.setText(pTraderName);
		}
		lTextView = (TextView) findViewById(R.id.trade_summary_tradee);
		if (p_teamKey.equals(pTradeeKey)) {
			lTextView.setText("you");
			lTextView.setTextColor(getResources().getColor(R.color.f_white));
		} else {
			lTextView.setText(pTradeeName);
		}
	}

	/**
	 * Sets both the labels and the tags of the action buttons; onClick dispatches on the tags, so
	 * a label and its tag have to be changed together. On a proposed trade only the two parties
	 * get buttons, and afterwards the ratify type decides.
	 */
	private void initActionButtons() {

		TextView lLeftButton = (TextView) findViewById(R.id.left_action_button);
		TextView lRightButton = (TextView) findViewById(R.id.right_action_button);

		if (mIsProposed) {
			if (mIsTrader) {
				// Only the right button gets a tag here, since the primary-destructive bar is
				// given no left label.
				initializeActionBarPrimaryDestructive(this, null,
						ACTION_BUTTON_TEXT_CANCEL);
				lRightButton.setTag("cancel");
			} else {
				initializeActionBarSecondaryPrimary(this,
						ACTION_BUTTON_TEXT_REJECT, ACTION_BUTTON_TEXT_ACCEPT);
				lLeftButton.setTag("reject");
				lRightButton.setTag("accept");
			}
		} else {
			// In a "vote" league any viewer of a non-proposed trade is offered VOTE AGAINST,
			// whether or not they are a party to it.
			if (mLeagueData != null
					&& mLeagueData.getTradeRatifyType().equals("vote")) {
				initializeActionBarPrimaryDestructive(this, null,
						ACTION_BUTTON_TEXT_VOTE_AGAINST);
				lRightButton.setTag("vote_against");
			} else if (mLeagueData != null
					&& mLeagueData.getTradeRatifyType().equals("commish")
					&& mTeamData != null && mTeamData.isCommissioner()) {
				// ALLOW sits on the left, normally the secondary slot, so it is restyled below
				// with the primary background and black text to match the positive choice.
				initializeActionBarSecondaryPrimary(this,
						ACTION_BUTTON_TEXT_ALLOW, ACTION_BUTTON_TEXT_DISALLOW);
				lLeftButton.setTag("allow");
				lRightButton.setTag("disallow");
				lLeftButton.setBackgroundResource(R.drawable.btn_primary_selector);
				lLeftButton.setTextColor(getResources().getColor(
						R.color.ff_black));
			} else {
				// With no action for this viewer, the whole button bar is removed instead of
				// leaving empty buttons.
				findViewById(R.id.action_button_holder)
						.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("requestCode=" + requestCode + ", resultCode="
				+ resultCode);
		// Reaching here means the drop screen returned RESULT_OK, so the accept is sent together
		// with the chosen player keys.
		if (resultCode == RESULT_OK) {
			// The drop players activity returned the players to drop
			String[] lPlayerKeysToDrop = data
					.getStringArrayExtra("dropped_player_key");

			executeTicketAcceptOrRejectTrade(true, lPlayerKeysToDrop);
		} else {
			// A cancelled drop screen abandons the accept; the progress dialog is closed in a try
			// block because it may no longer be showing.
			try {
				dismissDialog(DIALOG_SUBMITTING_TICKET_ID);
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}

	/* --------- Ticket handlers ----------- */
	@Override
	public synchronized void onTicketReturn(final Ticket pTicket,
			final int pErrorCode, final String pMessage) {
		Logger.debug("In TransactionTradeDetailActivity, errorCode = "
				+ pErrorCode + ", msg=" + pMessage);

		// Done first on every reply, success or failure, so the base class's count of requests in
		// flight stays correct.
		decreaseNumLiveRequests(pTicket.toString());

		if (0 != pErrorCode) {
			// m_activityExited is checked both before posting and again inside the Runnable,
			// because the activity can exit between the two points.
			if (m_activityExited)
				return;

			setLastUpdateSucceeded(false);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!m_activityExited) {
						switch (pTicket.getListenerData().getID()) {
						case TICKET_LISTENER_ID_GET_TEAM_DATA:
						case TICKET_LISTENER_ID_CANCEL_TRANSACTION:
						case TICKET_LISTENER_ID_ACCEPT_OR_REJECT_TRADE:
						case TICKET_LISTENER_ID_LEAGUE_VOTE_AGAINST_TRADE:
						case TICKET_LISTENER_ID_COMMISSIONER_REVIEW_TRADE:

							// tracking for analytics
							Tracking.getInstance(getApplicationContext())
									.addPageTracking(
											YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_SUBMIT_FAIL);

							// For these tickets the processor data holds the server's error text
							// on failure; when it exists it is shown through errorMsgFilter in an
							// alert, and otherwise a generic error message is shown.
							String lErrorMessage = (String) pTicket
									.getProcessorData().getData();
							try {
								dismissDialog(DIALOG_SUBMITTING_TICKET_ID);
							} catch (Throwable t) {
								Logger.error(t);
							}
							Logger.error("errorMessage: " + lErrorMessage);
							if (lErrorMessage != null) {
								AlertDialog.Builder lBuilder = new AlertDialog.Builder(
										TransactionTradeDetailActivity.this);
								lBuilder.setTitle("Submission Error")
										.setMessage(
												errorMsgFilter(lErrorMessage))
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								lBuilder.show();
								break;
							}
							UiUtils.showErrorMessage(getApplicationContext(),
									pErrorCode, true);
							break;
						default:
							UiUtils.showErrorMessage(getApplicationContext(),
									pErrorCode);
							break;
						}

						// Runs for every error, after the message is shown, so an error code that
						// needs a new sign-in is handled whichever ticket failed.
						checkRelogin(pErrorCode);
					}
				}
			});
		} else {
			final int id = pTicket.getListenerData().getID();
			switch (id) {

			case TICKET_LISTENER_ID_GET_TEAM_DATA:
				Object lDataProcessorData = pTicket.getProcessorData()
						.getData();
				// The team-data processor returns an Object array whose element 1 is the
				// XmlTeamData; a null payload counts as no roster.
				final XmlTeamData lTempData = lDataProcessorData == null ? null
						: (XmlTeamData) ((Object[]) lDataProcessorData)[1];

				if (lTempData != null) {
					// The roster is stamped as fetched now, on the worker thread, before the UI
					// work is posted.
					lTempData.setLastupdated(System.currentTimeMillis());
					if (m_activityExited)
						return;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!m_activityExited) {
								// The accept continues only after the roster arrives, because the
								// drop screen needs the current team data.
								dropPlayersAndAcceptTrade(lTempData);
							}
						}
					});
				} else {
					// Without a roster the accept stops here; the dialog is closed and no message
					// is shown.
					if (m_activityExited)
						return;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!m_activityExited) {
								try {
									dismissDialog(DIALOG_SUBMITTING_TICKET_ID);
								} catch (Throwable t) {
									Logger.error(t);
								}
							}
						}
					});
				}
				break;

			case TICKET_LISTENER_ID_CANCEL_TRANSACTION:
			case TICKET_LISTENER_ID_ACCEPT_OR_REJECT_TRADE:
			case TICKET_LISTENER_ID_LEAGUE_VOTE_AGAINST_TRADE:
			case TICKET_LISTENER_ID_COMMISSIONER_REVIEW_TRADE:

				if (m_activityExited)
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!m_activityExited) {
							try {
								dismissDialog(DIALOG_SUBMITTING_TICKET_ID);
							} catch (Throwable t) {
								Logger.error(t);
							}
							// The dialog shown depends on the mConfirmTitle and mConfirmDiagStr
							// set when the button was tapped.
							transactionConfirmDialog();
						}
					}
				});
				break;
			}

		}
	}

	@Override
	protected String getActivityTag() {
		return "TransactionTradeDetailActivity";
	}

	/* ----------- View.OnClickListener --------------- */

	@Override
	public void onClick(View v) {
		int lId = v.getId();
		switch (lId) {
		case R.id.left_action_button: {
			try {
				// The progress dialog opens before the tag is read, so a tag matching no branch
				// leaves it open, and the cancel, vote and commissioner methods open it again
				// themselves.
				showDialog(DIALOG_SUBMITTING_TICKET_ID);
			} catch (Throwable t) {
				Logger.error(t);
			}
			String lTag = (String) findViewById(R.id.left_action_button)
					.getTag();
			if (lTag.equals("reject")) {
				// tracking for analytics
				Tracking.getInstance(getApplicationContext()).addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_REJECT);
				mConfirmTitle = "Trade Rejected";
				mConfirmDiagStr = "This trade will no longer appear in Pending Transactions";
				executeTicketAcceptOrRejectTrade(false, null);
			} else if (lTag.equals("allow")) {
				// tracking for analytics
				Tracking.getInstance(getApplicationContext()).addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_ALLOW);
				mConfirmTitle = "Allowed Trade";
				mConfirmDiagStr = "This trade was successfully approved";
				executeTicketCommissionerReviewTrade(true);
			}
			break;
		}
		case R.id.right_action_button: {
			try {
				showDialog(DIALOG_SUBMITTING_TICKET_ID);
			} catch (Throwable t) {
				Logger.error(t);
			}
			String lTag = (String) findViewById(R.id.right_action_button)
					.getTag();
			if (lTag.equals("accept")) {
				// tracking for analytics
				Tracking.getInstance(getApplicationContext()).addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_ACCEPT);
				mConfirmTitle = "Trade Accepted";
				mConfirmDiagStr = "This trade will appear in your roster after approval";
				// Accept does not send the trade reply yet; it first fetches the roster, and the
				// reply goes out from dropPlayersAndAcceptTrade or after the drop screen.
				executeTicketGetTeamRoster();
			} else if (lTag.equals("cancel")) {
				// tracking for analytics
				Tracking.getInstance(getApplicationContext()).addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_CANCEL);
				mConfirmTitle = "Trade Canceled";
				mConfirmDiagStr = "This trade will no longer appear in Pending Transactions";
				executeTicketCancelTrade(p_transactionData
						.getTransactionKey());
			} else if (lTag.equals("vote_against")) {
				// tracking for analytics
				Tracking.getInstance(getApplicationContext()).addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_VOTE_AGAINST);
				mConfirmTitle = "Voted Against Trade";
				mConfirmDiagStr = "Successfully voted against trade";
				executeTicketLeagueVoteAgainstTrade();
			} else if (lTag.equals("disallow")) {
				// tracking for analytics
				Tracking.getInstance(getApplicationContext()).addPageTracking(
						YahooFantasyBaseballApp.SPACE_ID_TRANSACTION_TRADE_DISALLOW);
				mConfirmTitle = "Disallowed Trade";
				mConfirmDiagStr = "This trade was successfully disallowed";
				executeTicketCommissionerReviewTrade(false);
			}
			break;
		}
		// Back button of the title bar; closes without setting a result.
		case R.id.left_button:
			finish();
			break;
		}

	}

	/* ------------ ticket intermediate methods ----------------- */

	protected void executeTicketGetTeamRoster() {
		try {
			showDialog(DIALOG_SUBMITTING_TICKET_ID);
		} catch (Throwable t) {
			Logger.error(t);
		}
		// The Object array carries league and team keys as the request arguments, and the
		// processor data starts empty until the reply fills it.
		Ticket lTicket = new Ticket("TICKET_ID_TEAM_DATA",
				new TicketProcessorData(null,
						TICKET_LISTENER_ID_GET_TEAM_DATA),
				null, new Object[] { p_leagueKey, p_teamKey });
		lTicket.setListenerData(new TicketListenerData(this,
				TICKET_LISTENER_ID_GET_TEAM_DATA));

		// Today's date string asks for the roster as of now, which is what the drop check compares
		// against.
		FantasyBaseballManager.getInstance(getApplicationContext())
				.getTeamStatsData(lTicket, p_leagueKey, p_teamKey,
						UiUtils.getDateString(System.currentTimeMillis()));
		// The manager call above only sets up the ticket; executeTicket is what sends it, so both
		// steps are needed.
		executeTicket(lTicket);
	}

	/**
	 * Decides whether the viewer must free roster spots before accepting. A negative unused-spot
	 * count is how many players are over the limit; for example, -2 asks the drop screen for 2
	 * drops.
	 */
	protected void dropPlayersAndAcceptTrade(XmlTeamData pTeamData) {
		int lAvailablePlayerSpots = p_transactionData
				.getTradeeUnusedRosterSpots();
		if (lAvailablePlayerSpots < 0) {
			// No available spots. Sender must drop. Launch the drop player
			// activity.
			// Add players being traded away to exclude list.
			Map<String, Boolean> lExcludePlayerKeysMap = new HashMap<String, Boolean>();
			// Every player in the trade, from both sides, is excluded so the drop list shows only
			// roster players not involved in the trade.
			for (XmlTransactionPlayerData lPlayer : p_transactionData
					.getTransactionPlayerData()) {
				lExcludePlayerKeysMap.put(lPlayer.getPlayerKey(), true);
			}
			TradeDropPlayersActivity.s_passedIn = new TradeDropPlayersActivity.PassedInParams(
					p_leagueKey, p_teamKey, pTeamData,
					lExcludePlayerKeysMap, lAvailablePlayerSpots * -1);
			Intent lIntent = new Intent(this, TradeDropPlayersActivity.class);
			try {
				// The progress dialog is closed before leaving for the drop screen;
				// onActivityResult either sends the accept or abandons it.
				dismissDialog(DIALOG_SUBMITTING_TICKET_ID);
			} catch (Throwable t) {
				Logger.error(t);
			}
			startActivityForResult(lIntent,
					REQUEST_CODE_TRADE_DROP_PLAYERS_ACTIVITY);
		} else {
			executeTicketAcceptOrRejectTrade(true, null);
		}

	}

	/**
	 * Used for both accept and reject; pPlayerKeysToDrop is null unless the drop screen supplied
	 * keys. It shows no progress dialog of its own.
	 */
	protected void executeTicketAcceptOrRejectTrade(boolean pAccept,
			String[] pPlayerKeysToDrop) {
		EditText lReply = (EditText) findViewById(R.id.trade_note_reply);
		// The reply box exists in the layout but is only visible to the tradee; a missing view
		// gives an empty reply.
		String lReplyText = lReply == null ? "" : lReply.getText().toString();
		Ticket lTicket = new Ticket(
				"TICKET_ID_ACCEPT_OR_REJECT_TRADE",
				new TicketProcessorData(
						null,
						TICKET_LISTENER_ID_ACCEPT_OR_REJECT_TRADE),
				null, new Object[] { p_transactionData.getTransactionKey() });
		lTicket.setListenerData(new TicketListenerData(this,
				TICKET_LISTENER_ID_ACCEPT_OR_REJECT_TRADE));

		FantasyBaseballManager.getInstance(getApplicationContext())
				.acceptOrRejectProposedTrade(lTicket,
						p_transactionData.getTransactionKey(), p_teamKey,
						pAccept, lReplyText, pPlayerKeysToDrop);
		executeTicket(lTicket);

	}

	/**
	 * The id passed in is the transaction key, sent both as the ticket argument and to the manager
	 * call.
	 */
	protected void executeTicketCancelTrade(String pTransactionId) {
		try {
			showDialog(DIALOG_SUBMITTING_TICKET_ID);
		} catch (Throwable t) {
			Logger.error(t);
		}
		Ticket lTicket = new Ticket(
				"TICKET_ID_CANCEL_TRANSACTION",
				new TicketProcessorData(
						null,
						TICKET_LISTENER_ID_CANCEL_TRANSACTION),
				null, new Object[] { pTransactionId });
		lTicket.setListenerData(new TicketListenerData(
				this,
				TICKET_LISTENER_ID_CANCEL_TRANSACTION));

		FantasyBaseballManager.getInstance(getApplicationContext())
				.cancelTransaction(lTicket, pTransactionId);
		executeTicket(lTicket);

	}

	protected void executeTicketLeagueVoteAgainstTrade() {
		try {
			showDialog(DIALOG_SUBMITTING_TICKET_ID);
		} catch (Throwable t) {
			Logger.error(t);
		}
		Ticket lTicket = new Ticket(
				"TICKET_ID_LEAGUE_VOTE_AGAINST_TRADE",
				new TicketProcessorData(
						null,
						TICKET_LISTENER_ID_LEAGUE_VOTE_AGAINST_TRADE),
				null, new Object[] { p_transactionData.getTransactionKey() });
		lTicket.setListenerData(new TicketListenerData(
				this,
				TICKET_LISTENER_ID_LEAGUE_VOTE_AGAINST_TRADE));

		// The viewer's team key is sent with the vote so the vote is recorded for that team.
		FantasyBaseballManager.getInstance(getApplicationContext())
				.leagueVoteAgainstTrade(lTicket,
						p_transactionData.getTransactionKey(), p_teamKey);
		executeTicket(lTicket);

	}

	protected void executeTicketCommissionerReviewTrade(boolean pAllow) {
		try {
			showDialog(DIALOG_SUBMITTING_TICKET_ID);
		} catch (Throwable t) {
			Logger.error(t);
		}
		Ticket lTicket = new Ticket(
				"TICKET_ID_COMMISSIONER_REVIEW_TRADE",
				new TicketProcessorData(
						null,
						TICKET_LISTENER_ID_COMMISSIONER_REVIEW_TRADE),
				null, new Object[] { p_transactionData.getTransactionKey() });
		lTicket.setListenerData(new TicketListenerData(
				this,
				TICKET_LISTENER_ID_COMMISSIONER_REVIEW_TRADE));

		// pAllow is true for ALLOW and false for DISALLOW; the same listener id handles both
		// replies.
		FantasyBaseballManager.getInstance(getApplicationContext())
				.commissionerReviewTrade(lTicket,
						p_transactionData.getTransactionKey(), pAllow);
		executeTicket(lTicket);

	}

	/* --------- dialog handlers ---------- */

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The dialog cannot be cancelled, so it stays up until a ticket reply, the drop-screen
		// hand-off or a cancelled drop screen dismisses it.
		case DIALOG_SUBMITTING_TICKET_ID:
			ProgressDialog lProgressDialog = new ProgressDialog(this);
			dialog = lProgressDialog;
			lProgressDialog.setTitle("");
			lProgressDialog.setMessage("");
			lProgressDialog.setIndeterminate(true);
			lProgressDialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Built fresh on each success with the text chosen in onClick; it cannot be cancelled, so the
	 * user must press OK, which returns RESULT_OK to the launching activity and closes this
	 * screen.
	 */
	private void transactionConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mConfirmTitle)
				.setMessage(mConfirmDiagStr)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						final Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				});
		builder.show();
	}

	@Override
	protected void refreshFromApiData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The instance that a configuration change creates next reads the same hand-off.
		if (isChangingConfigurations()) {
			return;
		}
		// Clearing the hand-off keeps a later launch from reading this trade when the caller has
		// not set new values.
		s_passedInTransactionData = null;
		s_passedInTeamKey = null;
		s_passedInLeagueKey = null;
	}

}
