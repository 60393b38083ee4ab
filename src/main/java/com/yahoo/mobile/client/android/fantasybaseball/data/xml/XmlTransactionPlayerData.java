package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * XML data of a player involved in a league transaction
 * 
 */
public class XmlTransactionPlayerData extends BaseData implements Serializable {

    private static final long              serialVersionUID            = 1L;

    /**
     * Shared by all instances and filled once in the static block below; getDataFieldDef returns
     * this same map. Every key here is registered with 2, and every getter in this class reads its
     * value as String, so any new key read with another cast needs a matching registration.
     */
    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);

    /* TRANSACTION TYPE DEFINE */
    public static final String             FF_FANTASY_TRANSACTION_TYPE_TRADE = "pending_trade";
    /**
     * FF_FANTASY_TRANSACTION_TYPE_TRADE above holds the same text as
     * XmlTransactionData.FF_TRANSACTION_TYPE_PENDING_TRADE, and these two match that class's add
     * and drop types. A value from getTransactionType compares the same against either set only
     * while they stay equal.
     */
    public static final String             FF_FANTASY_TRANSACTION_TYPE_ADD = "add";
    public static final String             FF_FANTASY_TRANSACTION_TYPE_DROP = "drop";

    /* DESCRIPTIONS */
    public static final String             FF_FANTASY_PLAYER_KEY            = "p_key";
    public static final String             FF_FANTASY_PLAYER_ID             = "p_id";
    public static final String             FF_FANTASY_PLAYER_FULL_NAME      = "p_full";
    public static final String             FF_FANTASY_PLAYER_FIRST_NAME     = "p_first";
    public static final String             FF_FANTASY_PLAYER_LAST_NAME      = "p_last";
    public static final String             FF_FANTASY_PLAYER_ASCII_FIRST    = "a_first";
    public static final String             FF_FANTASY_PLAYER_ASCII_LAST     = "a_last";
    public static final String             FF_FANTASY_PLAYER_TEAM_ABBR      = "t_abbr";
    public static final String             FF_FANTASY_PLAYER_DISPLAY_POSITION = "disp_pos";
    public static final String             FF_FANTASY_TRANSACTION_TYPE       = "p_tr_t";
    public static final String             FF_FANTASY_TRANSACTION_SOURCE_TYPE = "tr_s_tp";
    public static final String             FF_FANTASY_TRANSACTION_DEST_TYPE  = "tr_d_tp";
    public static final String             FF_FANTASY_TRANSACTION_SOURCE_TEAM_KEY = "tr_s_t_k";
    public static final String             FF_FANTASY_TRANSACTION_DEST_TEAM_KEY   = "tr_d_t_k";
    public static final String             FF_FANTASY_TRANSACTION_SOURCE_TEAM_NAME = "tr_s_t_n";
    public static final String             FF_FANTASY_TRANSACTION_DEST_TEAM_NAME   = "tr_d_t_n";

    private boolean DO_NOT_OBFUSCATE;

    static {
        s_dataFields.put(FF_FANTASY_PLAYER_KEY, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ID, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_FULL_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_FIRST_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_LAST_NAME, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ASCII_FIRST, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_ASCII_LAST, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_TEAM_ABBR, 2);
        s_dataFields.put(FF_FANTASY_PLAYER_DISPLAY_POSITION, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_TYPE, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_SOURCE_TYPE, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_DEST_TYPE, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_SOURCE_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_DEST_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_SOURCE_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_TRANSACTION_DEST_TEAM_NAME, 2);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_TRANSACTION_PLAYER_DATA;
    }

    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef() {
        return s_dataFields;
    }

    /**
     * Obtains the player's key.
     * 
     * @return The player's key.
     */
    public String getPlayerKey() {
        return (String) get(FF_FANTASY_PLAYER_KEY);
    }

    /**
     * Obtains the first name of this player.
     * 
     * @return The first name of this player.
     */
    public String getPlayerFirstName() {
        return (String) get(FF_FANTASY_PLAYER_FIRST_NAME);
    }

    /**
     * Obtains the last name of this player.
     * 
     * @return The last name of this player.
     */
    public String getPlayerLastName() {
        return (String) get(FF_FANTASY_PLAYER_LAST_NAME);
    }
    
    /**
     * Obtains the full name of this player.
     * 
     * @return The full name of this player.
     */
    public String getPlayerFullName() {
        return (String) get(FF_FANTASY_PLAYER_FULL_NAME);
    }

    /**
     * Obtains the team's abbreviation that this player plays for.
     * 
     * @return The team's abbreviation that this player plays for.
     */
    public String getTeamAbbr() {
        return (String) get(FF_FANTASY_PLAYER_TEAM_ABBR);
    }

    /**
     * Obtains the position for this player.
     * 
     * @return The position for this player.
     */
    public String getDisplayPosition() {
        return (String) get(FF_FANTASY_PLAYER_DISPLAY_POSITION);
    }

    /**
     * Obtains the source type.
     * 
     * @return The source type.
     * */
    public String getSourceType() {
        return (String) get(FF_FANTASY_TRANSACTION_SOURCE_TYPE);
    }
    
    /**
     * Obtains the destination type.
     * 
     * @return The destination type.
     */
    public String getDestinationType() {
        return (String) get(FF_FANTASY_TRANSACTION_DEST_TYPE);
    }
    
    /**
     * Obtains the source team name
     * 
     * @return The source team name
     */
    public String getSourceTeamName() {
        return (String) get(FF_FANTASY_TRANSACTION_SOURCE_TEAM_NAME);
    }

    /**
     * Obtains the destination team name
     * 
     * @return The destination team name
     */
    public String getDestinationTeamName() {
        return (String) get(FF_FANTASY_TRANSACTION_DEST_TEAM_NAME);
    }
    

    /**
     * Obtains the transaction type.
     * 
     * @return The transaction type.
     */
    public String getTransactionType() {
        return (String) get(FF_FANTASY_TRANSACTION_TYPE);
    }



    /**
     * Obtains the shortened player name.
     * 
     * @return The shortened player name.
     */
    public String getPlayerShortName() {
        // Built from the first and last name fields, not the ASCII or full-name fields. How
        // missing names are shortened is left to UiUtils.getShortName.
        return UiUtils.getShortName(getPlayerFirstName(),
                getPlayerLastName());
    }

    /**
     * The team abbreviation and position.
     * 
     * @return The team abbreviation and position is in one.
     */
    public String getTeamAndPosition() {
        // The abbreviation and position are joined by UiUtils, so this returns whatever that
        // helper formats, including when either part is absent.
        return UiUtils.getTeamAndPosition(getTeamAbbr(), getDisplayPosition());
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(1024);
        // Only what BaseData prints is shown. Unlike XmlTransactionData, this class holds no child
        // lists to append.
        out.append("Transaction Player Data: ").append(super.toString());
        return out.toString();
    }

}
