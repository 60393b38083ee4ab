/*
 * Callback contract for adjusting a player entry's layout, the item itself, its stat row and
 * cells, and its stat header row and cells, given player data, a key and a stat display index.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.view.View;
import android.widget.TableRow;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;

public interface PlayerItemOverrideInterface {

    void playerItemLayout(PlayerUiItem playerUiItem, XmlPlayerData xmlPlayerData, String key, int statDisplyIdx);
    void playerStatsLayout(TableRow tableChild, XmlPlayerData xmlPlayerData, String key, int statDisplyIdx);
    void playerStatElemLayout(View tableText, TableRow.LayoutParams childparams);
    void playerStatHeadersLayout(TableRow tableChild);
    void playerStatHeaderElemLayout(View tableText, TableRow.LayoutParams childparams);
}
