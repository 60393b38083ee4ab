/*
 * Holds the views that make up one player entry: the item layout, its stat header row, its stat
 * row and its background view. Override interfaces receive it so they can change these views.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;

public class PlayerUiItem {

    private RelativeLayout m_playerItem;
    private TableRow m_playerStat;
    private View m_bgLayout;
    private TableRow m_playerStatHeader;
    
    
    /**
     * The header row comes before the stat row here, and both are TableRow, so swapped arguments
     * would still compile.
     */
    public PlayerUiItem(RelativeLayout playerItem, 
    					TableRow playerStatHeader,
                        TableRow playerStat,
                        View bgLayout) {
    	
        super();
        m_playerItem = playerItem;
        m_playerStat = playerStat;
        m_bgLayout = bgLayout;
        m_playerStatHeader = playerStatHeader; 
    }
    
    public RelativeLayout getPlayerItem() {
        return m_playerItem;
    }
  
    public TableRow getPlayerStat() {
        return m_playerStat;
    }
    
    public View getBgLayout() {
        return m_bgLayout;
    }
    
    public TableRow getPlayerStatHeader() {
    	return m_playerStatHeader;
    }
}
