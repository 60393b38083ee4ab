/*
 * Holds one league transaction as keyed fields in the BaseData store, plus lists of player and
 * draft-pick entries, and builds the XML request bodies for proposing a trade, acting on a
 * transaction and editing a waiver claim. Getters read fields registered in s_dataFields through
 * get() and cast them, and several return 0 or an empty string when a value is absent. The static
 * helpers filter a league's transaction list by type, and the waiver helper orders the result with
 * the inner WaiverPrioritySort, whose enclosing instance is taken from the filtered list itself.
 * Each of the three create methods writes a fantasy_content/transaction document through an
 * XmlSerializer into a StringWriter and returns its text.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import android.util.Xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML transaction data in a league
 * 
 */
public class XmlTransactionData extends BaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Definition map shared by every instance and handed out by getDataFieldDef; LinkedHashMap
     * keeps the keys in the order they are put in the static block below.
     */
    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);

    /**
     * Player entries of this transaction in the order added; getTransactionPlayerData returns this
     * list itself, not a copy.
     */
    private List<XmlTransactionPlayerData> m_transactionPlayerDataList = new LinkedList<XmlTransactionPlayerData>();
    /**
     * Draft-pick entries, likewise kept in insertion order and handed out by reference from
     * getDraftData.
     */
    private List<XmlDraftData>             m_DraftDataList             = new LinkedList<XmlDraftData>();

    /* TAGS */
    public static final String             TAG_WAIVER_PRIORITY         = "waiver_priority";
    public static final String             TAG_FAAB_BID                = "faab_bid";
    public static final String             TAG_ACTION                  = "action";
    public static final String             TAG_VOTER_TEAM_KEY          = "voter_team_key";

    /* VALUES */
    public static final String             VALUE_CANCEL                = "cancel";
    public static final String             VALUE_ALLOW                 = "allow";
    public static final String             VALUE_DISALLOW              = "disallow";
    /**
     * In createXmlUpdateTransactionAction, accept and reject allow an optional trade_note, only
     * accept adds drop entries, and only vote_against adds the voter team key.
     */
    public static final String             VALUE_ACCEPT                = "accept";
    public static final String             VALUE_REJECT                = "reject";
    public static final String             VALUE_VOTE_AGAINST          = "vote_against";
    public static final String             VALUE_STATUS_PROPOSED       = "proposed";
    public static final String             VALUE_STATUS_ACCEPTED       = "accepted";

    /* TRANSACTION TYPE DEFINE */
    public static final String             FF_TRANSACTION_TYPE_ADD_DROP           = "add/drop";
    public static final String             FF_TRANSACTION_TYPE_TRADE              = "trade";
    public static final String             FF_TRANSACTION_TYPE_ADD                = "add";
    public static final String             FF_TRANSACTION_TYPE_DROP               = "drop";
    /**
     * The filter helpers match the stored type against the waiver and pending_trade strings with
     * exact equals, so a stored type must use these spellings to be picked up.
     */
    public static final String             FF_TRANSACTION_TYPE_PENDING_TRADE      = "pending_trade";
    public static final String             FF_TRANSACTION_TYPE_WAIVERS            = "waiver";

    /* DESCRIPTIONS */
    public static final String             FF_FANTASY_TRANSACTION_KEY             = "tr_k";
    public static final String             FF_FANTASY_TRANSACTION_TYPE            = "tr_tp";
    public static final String             FF_FANTASY_TRANSACTION_TIMESTAMP       = "tr_ts";
    public static final String             FF_FANTASY_TRANSACTION_STATUS          = "tr_st";
    public static final String             FF_FANTASY_TRANSACTION_WAIVER_PLAYER_KEY = "tr_w_p_k";
    public static final String             FF_FANTASY_TRANSACTION_WAIVER_TEAM_KEY = "tr_w_t_k";
    public static final String             FF_FANTASY_TRANSACTION_WAIVER_DATE     = "tr_w_d";
    public static final String             FF_FANTASY_TRANSACTION_WAIVER_PRIORITY = "tr_w_p";
    public static final String             FF_FANTASY_TRANSACTION_WAIVER_FAAB_BID = "tr_w_faab";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_TRADER_TEAM_KEY = "tr_t_tr_k";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_TRADEE_TEAM_KEY = "tr_t_te_k";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_TRADER_TEAM_NAME = "tr_t_tr_n";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_TRADEE_TEAM_NAME = "tr_t_te_n";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_TRADEE_UNUSED_ROSTER_SPOTS = "tr_t_te_urs";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_PROPOSED_TIME = "tr_t_d";
    public static final String             FF_FANTASY_TRANSACTION_TRADE_NOTE      = "tr_t_n";

    private boolean DO_NOT_OBFUSCATE;

    static {
        // The getters below cast fields registered here with 2 to String, with 1 to Integer and
        // with 4 to Long, so a number changed here should be checked against the cast in its
        // getter.
        s_dataFields.put(FF_FANTASY_TRANSACTION_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TYPE, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_STATUS, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TIMESTAMP, 4);
        s_dataFields.put(FF_FANTASY_TRANSACTION_WAIVER_PLAYER_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_WAIVER_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_WAIVER_DATE, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_WAIVER_PRIORITY, 1);
        s_dataFields.put(FF_FANTASY_TRANSACTION_WAIVER_FAAB_BID, 1);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_TRADER_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_TRADEE_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_TRADER_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_TRADEE_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_TRADEE_UNUSED_ROSTER_SPOTS, 1);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_PROPOSED_TIME, 4);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TRADE_NOTE, 2);
    }

    /**
     * Returns a constant inherited from BaseData that marks this record as transaction data.
     */
    @Override
    public String getContentType() {
        return CONTENT_TYPE_TRANSACTION_DATA;
    }

    /**
     * Returns the static map itself, so any change made through the result affects every instance.
     */
    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef() {
        return s_dataFields;
    }

    /**
     * Appends both lists after the BaseData text; each element is printed through its own
     * toString, and a 1024-character buffer is only the starting size.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(1024);
        out.append("Transaction Data: ").append(super.toString());
        out.append("\nTransaction player data: ").append(m_transactionPlayerDataList).append("\n");
        out.append("\nTransaction draft data: ").append(m_DraftDataList).append("\n");

        return out.toString();
    }

    /**
     * Obtains the key of this transaction.
     * 
     * @return The key.
     */
    public String getTransactionKey() {
        return (String) get(FF_FANTASY_TRANSACTION_KEY);
    }

    /**
     * Obtains the transaction type.
     * 
     * @return The transaction type and could be: FF_TRANSACTION_TYPE_ADD_DROP,
     *         FF_TRANSACTION_TYPE_TRADE, FF_TRANSACTION_TYPE_ADD,
     *         FF_TRANSACTION_TYPE_DROP, FF_TRANSACTION_TYPE_PENDING_TRADE
     *         and FF_TRANSACTION_TYPE_WAIVERS.
     */
    public String getTransactionType() {
        // Returns null when no type was stored; the filter helpers call equals on their constant,
        // so such a transaction simply does not match.
        return (String) get(FF_FANTASY_TRANSACTION_TYPE);
    }

    /**
     * Obtains the status of this transaction.
     * 
     * @return The status of this data.
     */
    public String getTransactionStatus() {
        return (String) get(FF_FANTASY_TRANSACTION_STATUS);
    }

    /**
     * Obtains the list of transaction player data.
     * 
     * @return The list of transaction player data.
     */
    public List<XmlTransactionPlayerData> getTransactionPlayerData() {
        // Because the live list is returned, adding to or clearing it changes this transaction.
        return m_transactionPlayerDataList;
    }

    /**
     * Adds to the list of transaction player data.
     * 
     * @param data
     *            The data to add.
     */
    public void addTransactionPlayerData(XmlTransactionPlayerData data) {
        // Appends at the end of the list; duplicates and null are kept as given, since no check is
        // made.
        m_transactionPlayerDataList.add(data);
    }

    /**
     * Obtains the list of draft data.
     * 
     * @return The list of draft data.
     */
    public List<XmlDraftData> getDraftData() {
        return m_DraftDataList;
    }

    /**
     * Adds to the list of draft data.
     * 
     * @param data
     *            The draft data to add.
     */
    public void addDraftData(XmlDraftData data) {
        m_DraftDataList.add(data);
    }

    
    /**
     * Obtains the waiver priority.
     * 
     * @return The waiver priority.
     */
    public int getWaiverPriorityNum() {
        // A missing priority reads as 0, so on the same date WaiverPrioritySort places it ahead of
        // any positive priority.
        Integer temp = ((Integer) get(FF_FANTASY_TRANSACTION_WAIVER_PRIORITY));
        return temp == null ? 0 : temp;
    }

    /**
     * Obtains the date for this waiver.
     * 
     * @return The waiver date.
     */
    public String getWaiverDate() {
        String temp = ((String) get(FF_FANTASY_TRANSACTION_WAIVER_DATE));

        // An absent date becomes an empty string so callers can use the result without a null
        // check.
        if (temp == null) {
            temp = "";
        }
        return temp;
    }


    /**
     * Obtains the timestamp of this transaction.
     * 
     * @return The timestamp.
     */
    public long getTimestamp() {
        // The stored value is returned as is, with no seconds-to-milliseconds scaling, unlike
        // getTradeDate.
        Long temp = ((Long) get(FF_FANTASY_TRANSACTION_TIMESTAMP));
        return temp == null ? 0 : temp;
    }

    /**
     * A method to perform a check whether the faab bid is present
     * @return true if faab available, false otherwise
     */
    public boolean hasWaiverFaabBid() {
        // Only presence is tested, so a stored bid of 0 still counts; this is how a zero bid is
        // told apart from no bid, since getWaiverFaabBid returns 0 for both.
        Integer faabBid = ((Integer) get(FF_FANTASY_TRANSACTION_WAIVER_FAAB_BID));
        return (faabBid != null ? true : false);
    }
    
    /**
     * Obtains the FAAB bid.
     * 
     * @return The FAAB bid, or 0 if n/a.
     */
    public int getWaiverFaabBid() {
        Integer temp = ((Integer) get(FF_FANTASY_TRANSACTION_WAIVER_FAAB_BID));
        return temp == null ? 0 : temp;
    }

    /**
     * Obtains the trader's team key for pending trades.
     * 
     * @return The team key.
     */
    public String getTraderTeamKey() {
        return (String) get(FF_FANTASY_TRANSACTION_TRADE_TRADER_TEAM_KEY);
    }

    /**
     * Obtains the tradee's team key for pending trades.
     * 
     * @return The team key.
     */
    public String getTradeeTeamKey() {
        return (String) get(FF_FANTASY_TRANSACTION_TRADE_TRADEE_TEAM_KEY);
    }

    /**
     * Obtains the trader's team name for pending trades.
     * 
     * @return The team name.
     */
    public String getTraderTeamName() {
        return (String) get(FF_FANTASY_TRANSACTION_TRADE_TRADER_TEAM_NAME);
    }

    /**
     * Obtains the tradee's team name for pending trades.
     * 
     * @return The team name.
     */
    public String getTradeeTeamName() {
        return (String) get(FF_FANTASY_TRANSACTION_TRADE_TRADEE_TEAM_NAME);
    }

    /**
     * Obtains the number of unused roster spots for the tradee team.
     * 
     * @return The number of unused roster spots.
     */
    public int getTradeeUnusedRosterSpots() {
        // An absent count reads as 0, the same as a team with no open spots.
        Integer temp = (Integer) get(FF_FANTASY_TRANSACTION_TRADE_TRADEE_UNUSED_ROSTER_SPOTS);
        return temp == null ? 0 : temp;
    }

    /**
     * Obtains the trade note that the trader included with his proposal.
     * 
     * @return The trade note.
     */
    public String getTradeNote() {
        // Null when the field was never stored.
        return ((String) get(FF_FANTASY_TRANSACTION_TRADE_NOTE));
    }

    /**
     * Obtains the timestamp when this pending trade proposal was made.
     * 
     * @return The timestamp in milliseconds.
     */
    public long getTradeDate() {
        Long temp = ((Long) get(FF_FANTASY_TRANSACTION_TRADE_PROPOSED_TIME));
        // The stored proposed time is multiplied by 1000, treating it as seconds; a stored 1500
        // comes back as 1,500,000. An absent value gives 0, which is not scaled.
        return temp == null ? 0 : temp * 1000;
    }

    /**
     * Orders waiver transactions by waiver date, then by waiver priority.
     */
    public class WaiverPrioritySort implements Comparator<XmlTransactionData> {

        /**
         * SimpleDateFormat.parse(String) reads from the start and ignores trailing text, so only
         * the year-month-day prefix of each waiver date takes part in the comparison.
         */
        private SimpleDateFormat m_formalDateFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        /**
         * Orders by parsed date first and by waiver priority only when the dates are equal, the
         * lower value first in both cases. Example: on the same date, priorities 3 and 1 give 1,
         * so the priority-1 waiver sorts first; a waiver dated one day earlier sorts first
         * whatever its priority.
         */
        @Override
        public int compare(XmlTransactionData data1, XmlTransactionData data2) {

            int temp = 0;
            int priority1 = data1.getWaiverPriorityNum();
            int priority2 = data2.getWaiverPriorityNum();

            // Missing dates become empty strings so parse always receives non-null text; an empty
            // string cannot be parsed and ends in the catch below.
            String date1 = ((String) data1.get(FF_FANTASY_TRANSACTION_WAIVER_DATE));
            if (date1 == null) {
                date1 = "";
            }

            String date2 = ((String) data2.get(FF_FANTASY_TRANSACTION_WAIVER_DATE));

            if (date2 == null) {
                date2 = "";
            }

            // Both dates are parsed before any comparison, so a failure in either one leaves temp
            // at 0.
            try {
                Date formalDate1 = m_formalDateFormater.parse(date1);
                Date formalDate2 = m_formalDateFormater.parse(date2);

                if (formalDate1.getTime() > formalDate2.getTime()) {
                    temp = 1;
                } else if (formalDate1.getTime() < formalDate2.getTime()) {
                    temp = -1;
                } else {
                    if (priority1 > priority2) {
                        temp = 1;
                    } else if (priority1 < priority2) {
                        temp = -1;
                    }
                }
            } catch (ParseException e) {
                // After a parse failure the pair is reported as equal and priority is never
                // consulted; Collections.sort is stable, so such waivers keep their relative input
                // order.
                Log.e("Exception during parsing the date " + e);
            }

            return temp;
        }
    }

    /**
     * A helper method to retrieve a sorted list of Waiver transactions from the provided list
     * of all transactions in a League.
     * 
     * @param inputList
     *            All transactions in the league.
     * @return a list of {@link XmlTransactionData} elements, or null if there are none
     */
    public static List<XmlTransactionData> getSortedWaiverTransactions(List<XmlTransactionData> inputList) {

        // Stays null when the input is empty, so callers get null rather than an empty list both
        // when there is no input and when nothing matches.
        List<XmlTransactionData> waiverTransactions = null;

        if (Util.isEmpty(inputList) == false) {
            waiverTransactions = new ArrayList<XmlTransactionData>();
            // Filtering copies matching entries into a new list in input order; the caller's list
            // is never reordered.
            for (XmlTransactionData transaction : inputList) {
                if (FF_TRANSACTION_TYPE_WAIVERS.equals(transaction.getTransactionType())) {
                    waiverTransactions.add(transaction);
                }
            }

            if (Util.isEmpty(waiverTransactions)) {
                waiverTransactions = null;
            } else {
                // WaiverPrioritySort is an inner class and needs an enclosing XmlTransactionData
                // to be created, so the first waiver supplies one; compare reads only its two
                // arguments, static keys and its own formatter, so any element would serve.
                XmlTransactionData transaction = waiverTransactions.get(0);
                Collections.sort(waiverTransactions, transaction.new WaiverPrioritySort());
            }
        }
        return waiverTransactions;

    }

    /**
     * A helper method to retrieve the pending trade transactions from the provided list
     * of all transactions in a League.
     *
     * @param inputList
     *            All transactions in the league.
     * @return a list of {@link XmlTransactionData} elements, or null if there are none
     */
    public static List<XmlTransactionData> getSortedTradeTransactions(List<XmlTransactionData> inputList) {

        List<XmlTransactionData> transactions = null;

        // Filters exactly like the waiver helper but has no sort step, so results keep the order
        // of inputList, and null again means none were found.
        if (Util.isEmpty(inputList) == false) {
            transactions = new ArrayList<XmlTransactionData>();
            for (XmlTransactionData transaction : inputList) {
                if (FF_TRANSACTION_TYPE_PENDING_TRADE.equals(transaction.getTransactionType())) {
                    transactions.add(transaction);
                }
            }

            if (Util.isEmpty(transactions)) {
                transactions = null;
            }
        }
        return transactions;

    }


    /**
     * Builds the pending_trade proposal body: both team keys, an optional note, a players block
     * and a picks block. Players in players1 and players1ToDrop leave myTeamKey and players2 leave
     * otherTeamKey; draftData1 goes to the other team and draftData2 comes to this one. All arrays
     * and lists must be non-null because their length, size or elements are read directly, and
     * myTeamKey must be non-null for the original-team comparison.
     */
    public static String createXmlTradeTransaction(String myTeamKey,
            String otherTeamKey, String[] players1, String[] players2,
            List<XmlDraftData> draftData1, List<XmlDraftData> draftData2, String[] players1ToDrop, String myTeamTradeNote) {
        // The writer collects all output; when an IOException is caught it is logged and whatever
        // text was written so far is returned.
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // Writes the XML declaration with UTF-8 encoding and standalone set to yes; every
            // startTag below is closed by a matching endTag in reverse order, which the serializer
            // needs to produce well-nested output.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "fantasy_content");
            serializer.startTag("", "transaction"); // TRANSACTION data
            serializer.startTag("", "type");
            serializer.text(FF_TRANSACTION_TYPE_PENDING_TRADE);
            serializer.endTag("", "type");
            serializer.startTag("", "trader_team_key");
            serializer.text(myTeamKey);
            serializer.endTag("", "trader_team_key");
            serializer.startTag("", "tradee_team_key");
            serializer.text(otherTeamKey);
            serializer.endTag("", "tradee_team_key");

            // A null or empty note produces no trade_note element at all.
            if (myTeamTradeNote != null && myTeamTradeNote.length() > 0) {
                serializer.startTag("", "trade_note");
                serializer.text(myTeamTradeNote);
                serializer.endTag("", "trade_note");
            }

            // The players element is written only when something is traded, and the drop entries
            // are nested inside it, so drops given with both trade arrays empty do not appear in
            // the request.
            if (players1.length > 0 || players2.length > 0) {
                serializer.startTag("", "players"); // PLAYERS data
                // Each key becomes a player element with type pending_trade, source myTeamKey and
                // destination otherTeamKey.
                for (String playerKey : players1) {
                    // player moving from my team to the other team
                    serializer.startTag("", "player");
                    serializer.startTag("", "player_key");
                    serializer.text(playerKey);
                    serializer.endTag("", "player_key");
                    serializer.startTag("", "transaction_data");
                    serializer.startTag("", "type");
                    serializer.text(FF_TRANSACTION_TYPE_PENDING_TRADE);
                    serializer.endTag("", "type");
                    serializer.startTag("", "source_team_key");
                    serializer.text(myTeamKey);
                    serializer.endTag("", "source_team_key");
                    serializer.startTag("", "destination_team_key");
                    serializer.text(otherTeamKey);
                    serializer.endTag("", "destination_team_key");
                    serializer.endTag("", "transaction_data");
                    serializer.endTag("", "player");
                }
                for (String playerKey : players2) {
                    // player moving from the other team to my team
                    serializer.startTag("", "player");
                    serializer.startTag("", "player_key");
                    serializer.text(playerKey);
                    serializer.endTag("", "player_key");
                    serializer.startTag("", "transaction_data");
                    serializer.startTag("", "type");
                    serializer.text(FF_TRANSACTION_TYPE_PENDING_TRADE);
                    serializer.endTag("", "type");
                    serializer.startTag("", "source_team_key");
                    serializer.text(otherTeamKey);
                    serializer.endTag("", "source_team_key");
                    serializer.startTag("", "destination_team_key");
                    serializer.text(myTeamKey);
                    serializer.endTag("", "destination_team_key");
                    serializer.endTag("", "transaction_data");
                    serializer.endTag("", "player");
                }

                // players dropped from my team
                for (String playerKey : players1ToDrop) {
                    // Drop entries carry type drop and a source team only, with no destination
                    // element.
                    serializer.startTag("", "player");
                    serializer.startTag("", "player_key");
                    serializer.text(playerKey);
                    serializer.endTag("", "player_key");
                    serializer.startTag("", "transaction_data");
                    serializer.startTag("", "type");
                    serializer.text(FF_TRANSACTION_TYPE_DROP);
                    serializer.endTag("", "type");
                    serializer.startTag("", "source_team_key");
                    serializer.text(myTeamKey);
                    serializer.endTag("", "source_team_key");
                    serializer.endTag("", "transaction_data");
                    serializer.endTag("", "player");
                }

                serializer.endTag("", "players"); // PLAYERS data
            }

            // The picks element appears only when at least one of the two pick lists has entries.
            if (draftData1.size() > 0 || draftData2.size() > 0) {
                // draft data
                serializer.startTag("", "picks"); // PICKS data - for draft
                                                  // data
                for (XmlDraftData draftData : draftData1) {
                    serializer.startTag("", "pick"); // PICK data from my team
                    serializer.startTag("", "source_team_key");
                    serializer.text(myTeamKey);
                    serializer.endTag("", "source_team_key");
                    // if we got original team key value and it is not us
                    if (draftData.getOriginalTeamKey() != null && !myTeamKey.equals(draftData.getOriginalTeamKey())) {
                        // Written only when the pick's original owner is known and differs from
                        // the source; a pick this team received from a third team carries that
                        // team's key, while the team's own pick omits the element.
                        serializer.startTag("", "original_team_key");
                        serializer.text(draftData.getOriginalTeamKey());
                        serializer.endTag("", "original_team_key");
                    }
                    serializer.startTag("", "destination_team_key");
                    serializer.text(otherTeamKey);
                    serializer.endTag("", "destination_team_key");
                    // Round #
                    serializer.startTag("", "round");
                    // The round is written as the string form of getDraftRound.
                    serializer.text("" + draftData.getDraftRound());
                    serializer.endTag("", "round");
                    serializer.endTag("", "pick"); // end of PICK data
                }
                for (XmlDraftData draftData : draftData2) {
                    // Mirror of the first loop with the teams swapped: source is otherTeamKey,
                    // destination is myTeamKey, and original_team_key is compared against
                    // otherTeamKey.
                    serializer.startTag("", "pick"); // PICK data from the other team
                    serializer.startTag("", "source_team_key");
                    serializer.text(otherTeamKey);
                    serializer.endTag("", "source_team_key");
                    // if we got original team key value and it is not the other team
                    if (draftData.getOriginalTeamKey() != null && !otherTeamKey.equals(draftData.getOriginalTeamKey())) {
                        serializer.startTag("", "original_team_key");
                        serializer.text(draftData.getOriginalTeamKey());
                        serializer.endTag("", "original_team_key");
                    }
                    serializer.startTag("", "destination_team_key");
                    serializer.text(myTeamKey);
                    serializer.endTag("", "destination_team_key");
                    // Round #
                    serializer.startTag("", "round");
                    serializer.text("" + draftData.getDraftRound());
                    serializer.endTag("", "round");
                    serializer.endTag("", "pick"); // end of PICK data
                }
                serializer.endTag("", "picks"); // end PICKS data
            }

            serializer.endTag("", "transaction"); // TRANSACTION data
            serializer.endTag("", "fantasy_content");
            serializer.endDocument();
        } catch (IOException e) {
            Logger.error(e);
        }
        // If the IOException happened mid-document, the returned text ends at the point where
        // writing stopped.
        return writer.toString();
    }


    /**
     * Builds the body for acting on an existing transaction: key, type and action are always
     * written, then optional elements chosen by the action. action must be non-null because equals
     * is called on it. voterTeamKey is written as voter_team_key only for vote_against, yet for
     * accept it becomes the source team of every drop entry, so an accept with drops needs the
     * acting team's key there.
     */
    public static String createXmlUpdateTransactionAction(String transactionKey,
            String transactionType, String action, String voterTeamKey, String note, String[] tradeDrops) {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "fantasy_content");
            serializer.startTag("", "transaction"); // TRANSACTION data
            serializer.startTag("", "transaction_key");
            serializer.text(transactionKey);
            serializer.endTag("", "transaction_key");
            serializer.startTag("", "type");
            serializer.text(transactionType);
            serializer.endTag("", "type");
            serializer.startTag("", XmlTransactionData.TAG_ACTION);
            serializer.text(action);
            serializer.endTag("", XmlTransactionData.TAG_ACTION);
            // All three conditions must hold; a null or empty voter key leaves the element out
            // without any error.
            if (action.equals(VALUE_VOTE_AGAINST) && voterTeamKey != null && !voterTeamKey.isEmpty()) {
                // Optional voter_team_key - if we got voter team key
                // value let's add it
                serializer.startTag("", XmlTransactionData.TAG_VOTER_TEAM_KEY);
                serializer.text(voterTeamKey);
                serializer.endTag("", XmlTransactionData.TAG_VOTER_TEAM_KEY);
            }

            // The note is sent for accept and reject only and ignored for every other action; null
            // or empty also leaves it out.
            if (action.equals(VALUE_ACCEPT) || action.equals(VALUE_REJECT)) {
                if (note != null && note.length() > 0) {
                    serializer.startTag("", "trade_note");
                    serializer.text(note);
                    serializer.endTag("", "trade_note");
                }
            }

            // Drops are sent only when accepting; for any other action tradeDrops is ignored, and
            // null or empty arrays add no players element.
            if (action.equals(VALUE_ACCEPT)) {
                // players dropped by the acting team
                if (tradeDrops != null && tradeDrops.length > 0) {
                    serializer.startTag("", "players"); // PLAYERS data
                    for (String playerKey : tradeDrops) {
                        serializer.startTag("", "player");
                        serializer.startTag("", "player_key");
                        serializer.text(playerKey);
                        serializer.endTag("", "player_key");
                        serializer.startTag("", "transaction_data");
                        serializer.startTag("", "type");
                        serializer.text(FF_TRANSACTION_TYPE_DROP);
                        serializer.endTag("", "type");
                        serializer.startTag("", "source_team_key");
                        // The drop's source team comes from voterTeamKey, not from any team key
                        // inside the transaction.
                        serializer.text(voterTeamKey);
                        serializer.endTag("", "source_team_key");
                        serializer.endTag("", "transaction_data");
                        serializer.endTag("", "player");
                    }
                    serializer.endTag("", "players"); // PLAYERS data
                }
            }
            serializer.endTag("", "transaction"); // TRANSACTION data
            serializer.endTag("", "fantasy_content");
            serializer.endDocument();
        } catch (IOException e) {
            Logger.error(e);
        }
        return writer.toString();
    }


    /**
     * Builds the body for changing a pending waiver claim, always with type waiver. Priority and
     * FAAB bid are each written only when non-null, so passing null leaves that value out of the
     * request. Both are inserted as text exactly as given, with no numeric check.
     */
    public static String createXmlUpdateWaiver(String transactionKey, String waiverFaabBid, String waiverPriority) {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "fantasy_content");
            serializer.startTag("", "transaction"); // TRANSACTION data
            serializer.startTag("", "transaction_key");
            serializer.text(transactionKey);
            serializer.endTag("", "transaction_key");
            serializer.startTag("", "type");
            serializer.text(FF_TRANSACTION_TYPE_WAIVERS);
            serializer.endTag("", "type");
            // Priority is written before faab_bid; with both null only the key and the type are
            // sent.
            if (waiverPriority != null) {
                serializer.startTag("", TAG_WAIVER_PRIORITY);
                serializer.text(waiverPriority);
                serializer.endTag("", TAG_WAIVER_PRIORITY);
            }
            if (waiverFaabBid != null) {
                serializer.startTag("", TAG_FAAB_BID);
                serializer.text(waiverFaabBid);
                serializer.endTag("", TAG_FAAB_BID);
            }

            serializer.endTag("", "transaction"); // TRANSACTION data
            serializer.endTag("", "fantasy_content");
            serializer.endDocument();
        } catch (IOException e) {
            Logger.error(e);
        }
        return writer.toString();
    }
}
