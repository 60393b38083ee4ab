package com.yahoo.mobile.client.android.fantasybaseball.ui;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;

/**
 * Counterpart to PlayerItemOverrideInterface that adjusts a player row from game schedule data
 * rather than player data.
 */
public interface PlayerItemScheduleOverrideInterface {
        
    /**
     * Lets the implementer adjust the layout of a player item for the given schedule data.
     * @param playerUiItem
     * @param xmlGameScheduleData
     */
    void playerItemLayout(PlayerUiItem playerUiItem, 
            XmlGameScheduleData xmlGameScheduleData);
}
