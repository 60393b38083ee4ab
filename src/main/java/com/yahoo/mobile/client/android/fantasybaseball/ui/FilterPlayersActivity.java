/*
 * Shows one checkable row per player status filter and hands the chosen label back to the activity
 * that started it. The caller puts the current label in the static s_passedInFilterPlayers before
 * starting. onCreate copies that label to an instance field, falling back to the saved state
 * bundle when the static is null, and checks the matching row while the rows are built. A tap on a
 * row moves the check, puts that row's display label in the "players" result extra with RESULT_OK
 * and finishes; onDestroy then clears the static.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.util.LinkedHashMap;

/**
 * Lets the user pick a player status filter. 
 *
 */
public class FilterPlayersActivity extends BaseActivity implements View.OnClickListener {

    
    public static final String FILTER_PLAYERS_DISPLAY_ALL = "All Players";
    public static final String FILTER_PLAYERS_DISPLAY_AVAILABLE = "All Available";
    public static final String FILTER_PLAYERS_DISPLAY_FREE_AGENT = "Free Agents Only";
    public static final String FILTER_PLAYERS_DISPLAY_WAIVER = "Waivers Only";
    public static final String FILTER_PLAYERS_DISPLAY_WATCHLIST = "My Watch List";
    
    /**
     * playerFilter must be non-null, because equals is called on it and a null argument throws
     * NullPointerException.
     */
    public static boolean isWatchList(String playerFilter)
    {
        return( playerFilter.equals(FILTER_PLAYERS_DISPLAY_WATCHLIST));
    }

    
    /**
     * LinkedHashMap keeps insertion order, so the rows appear as All Players, All Available, Free
     * Agents Only, Waivers Only and My Watch List. Only the keys are read in this class; the short
     * code values are not used here.
     */
    public static LinkedHashMap<String, String> sPlayerFilters = new LinkedHashMap<String, String>(7);
    
    static
    {
        sPlayerFilters.put(FILTER_PLAYERS_DISPLAY_ALL, "");                                              // Default
        sPlayerFilters.put(FILTER_PLAYERS_DISPLAY_AVAILABLE, "A");
        sPlayerFilters.put(FILTER_PLAYERS_DISPLAY_FREE_AGENT, "FA");
        sPlayerFilters.put(FILTER_PLAYERS_DISPLAY_WAIVER, "W");
        sPlayerFilters.put(FILTER_PLAYERS_DISPLAY_WATCHLIST, "WL");
    }
    
    // Passed-in values
    public static String s_passedInFilterPlayers;
    private String p_passedInFilterPlayers;

    private LinearLayout mSelectedFilter; // Points to the currently selected item

    @Override
    protected void refreshFromApiData() {
        // Nothing to refresh here
    }
    
    @Override
    protected String getActivityTag() {
        return "FilterPlayersActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.filter_general_activity);

        // onDestroy clears the static even when the activity is only being recreated, so after a
        // recreation the value comes from the bundle that onSaveInstanceState wrote. The value
        // must be non-null by the time the rows are built, because initializeStatsCheckItem calls
        // equals on it.
        p_passedInFilterPlayers = s_passedInFilterPlayers;
        if (p_passedInFilterPlayers == null && savedInstanceState != null) {
            p_passedInFilterPlayers = savedInstanceState.getString("passedInFilterPlayers");
        }
        
        LinearLayout filterPanel = (LinearLayout) findViewById(R.id.filter_items_panel);
        for (String filterPlayer : sPlayerFilters.keySet()) {
            initializeStatsCheckItem(filterPanel, filterPlayer);
        }
        
        if (filterPanel != null) {
            // With the five filters, child 0 gets the top background and child 4 gets the bottom
            // one; with a single row only the top background is set.
            int count = filterPanel.getChildCount();
            if (count > 0) {
                filterPanel.getChildAt(0).setBackgroundResource(R.drawable.search_filter_bg_top);
            }
            if (count > 1) {
                filterPanel.getChildAt(count - 1).setBackgroundResource(R.drawable.search_filter_bg_bot);
            }
        }

        // Set the titles
        initializeBackTitleBar(this, "STATUS"); 

        // Tracking
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_PLAYER_STATUS_FILTER);
    }

    
    private LinearLayout initializeStatsCheckItem(LinearLayout pLayout, String pFilter) {
        
        // The row is inflated without a parent, so its full width and 50 dip height are set here
        // explicitly.
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.filter_general_item, null);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)Util.convertDipsToPixels(50)));
        container.setPadding(0, 0, 0, 0);
        
        // Set item title
        TextView itemTitle = (TextView) container.findViewById(R.id.item_title);
        setMedTypeface(itemTitle);
        
        itemTitle.setText(pFilter);
        
        // Set the check indicator
        ImageView checkIv = (ImageView) container.findViewById(R.id.check);
        // Tag element 0 is the label returned to the caller, and element 1 is the check image that
        // selectFilterCheck and unselectFilterCheck toggle.
        container.setTag(new Object[] {pFilter, checkIv});
        // Every row gets the same id, which lets onClick handle all rows in a single case.
        container.setId(R.id.filter_items_panel);
        container.setOnClickListener(this);

        // Add row to layout
        pLayout.addView(container);
        
        // Check the currently selected item
        if (p_passedInFilterPlayers.equals(pFilter)) {
            // Show a check for the currently selected item
            selectFilterCheck(container);
        }
        
        return container;
    }
    
    private void selectFilterCheck(LinearLayout pLayout) {
        
        // Set the check indicator
        ImageView sortByCheck = (ImageView) ((Object[]) pLayout.getTag())[1];
        // Only a checked row becomes mSelectedFilter; if no label equals the passed-in value, the
        // field stays null until the user taps a row.
        mSelectedFilter = pLayout;

        sortByCheck.setImageResource(R.drawable.btn_check_on);
    }
    
    private void unselectFilterCheck(LinearLayout pLayout) {
        ImageView iv = (ImageView) ((Object[]) pLayout.getTag())[1];
        iv.setImageResource(R.drawable.btn_check_off);
    }
    
    @Override
    public void onClick(View v) {

        // Dispatch event
        switch (v.getId()) {
            
        // The previous row is unchecked before the tapped one is checked, so only one check shows
        // at a time.
        case R.id.filter_items_panel:
            // Uncheck previous selection
            if (mSelectedFilter != null) {
                unselectFilterCheck(mSelectedFilter);
            }
            // Select new one
            selectFilterCheck((LinearLayout)v);
            // Fall through: a new selection is returned right away
            
        case R.id.left_button:
            // User approved - it's time to return the filter string to the caller
            Object[] tag = (Object[]) mSelectedFilter.getTag();
            Intent intent = new Intent();
            // The extra holds the display label, such as "Waivers Only", not the map's short code.
            intent.putExtra("players", (String)tag[0]);
            setResult(Activity.RESULT_OK, intent);
            
            // Destroy this activity
            finish();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("passedInFilterPlayers", p_passedInFilterPlayers);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s_passedInFilterPlayers = null;
    }

}
