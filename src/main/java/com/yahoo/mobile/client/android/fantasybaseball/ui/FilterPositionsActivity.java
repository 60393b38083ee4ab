/*
 * Shows a checkable list of the league's positions plus grouped choices and hands the chosen label
 * back to the activity that started it. The caller sets the static league key and selected
 * position first. onCreate copies them, loads league data from MemoryStore by that key, and builds
 * the rows only when checkRestart returns false. initializePositionsCheckItems sorts the league's
 * position names into pitcher, batter and other lists, adds rows in a fixed order, and checks the
 * row equal to the passed-in position. A tap moves the check, returns the label in the "positions"
 * extra with RESULT_OK and finishes.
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
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerPositionRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * Lets the user pick a position filter for the league's positions.
 */
public class FilterPositionsActivity extends BaseActivity implements View.OnClickListener {

    public static final String STATE_VALUE_POSITIONS_ALL_BATTERS = "All Batters";
    public static final String STATE_VALUE_POSITIONS_ALL_PITCHERS = "All Pitchers";
    public static final String STATE_VALUE_POSITIONS_PROBABLE = "P (Probable)";
    public static final String STATE_VALUE_POSITIONS_ALL_INFIELD = "All Infield";
    public static final String STATE_VALUE_POSITIONS_ALL_OUTFIELD = "All Outfield";

    // Data
    private XmlLeagueData mLeagueData;

    // Positions
    private LinearLayout mPositionsPanel; // All dynamically added items will be added here, one row at a time
    private List<String> mBatterPositions;
    private List<String> mPitcherPositions;
    private List<String> m_otherPositions;
    private LinearLayout mSelectedPosition; // Points to the currently selected item

    // Passed-in values
    public static String s_passedInLeagueKey;
    public static String s_passedInSelectedPosition;
    public String p_passedInLeagueKey;
    public String p_passedInSelectedPosition;

    @Override
    protected void refreshFromApiData() {
        // Nothing to refresh here
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filter_general_activity);

        // Backup our passed-in data members
        p_passedInLeagueKey = s_passedInLeagueKey;
        // No saved state is read here, so the values come only from the statics. onDestroy keeps
        // the statics across a configuration change, which lets the recreated instance find them.
        p_passedInSelectedPosition = s_passedInSelectedPosition;

        MemoryStore memoryStore = MemoryStore.getInstance();

        // When checkRestart returns false the screen is built; otherwise the title, panel and rows
        // are never set up and mPositionsPanel stays null.
        if (!checkRestart(memoryStore, s_passedInLeagueKey)) {
            // League data
            mLeagueData = memoryStore.getLeagueData(p_passedInLeagueKey);

            // Set the titles
            initializeBackTitleBar(this, "POSITION");

            // Initialize UI
            mPositionsPanel = (LinearLayout) findViewById(R.id.filter_items_panel);

            initializePositionsCheckItems();

            if (p_passedInSelectedPosition != null) {
                Logger.debug("s_passedInSelectedPosition=" + p_passedInSelectedPosition);
            }

            // Tracking
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_POSITION_FILTER);
        }
    }

    private void initializePositionsCheckItems() {
        Logger.debug("In initializePositionsCheckBoxes");

        mBatterPositions = new LinkedList<String>();
        mPitcherPositions = new LinkedList<String>();
        m_otherPositions = new LinkedList<String>();

        // Without league data the three lists stay empty, so no rows are added.
        if (mLeagueData != null) {
            List<String> positions = mLeagueData.getLeaguePositionNames();
            for (String position : positions) {
                // BN, IR and DL are dropped before classification, so they never get a row.
                if ("BN".equals(position) || "IR".equals(position) || "DL".equals(position)) {
                    continue;
                }

                // The pitcher test runs first, so a name accepted by both rules is listed as a
                // pitcher; names that neither rule accepts go to the other list.
                if (FantasyPlayerPositionRules.isPitcherPosition(position)) {
                    mPitcherPositions.add(position);
                } else if (FantasyPlayerPositionRules.isBatterPosition(position)) {
                    mBatterPositions.add(position);
                } else {
                    m_otherPositions.add(position);
                }
            }
        }

        // All Batters
        if (!mBatterPositions.isEmpty()) {
            // When the league has no batter positions there is no All Batters row, so a passed-in
            // All Batters is changed to All Pitchers. That row is checked instead, and left_button
            // returns it.
            addPositionCheckItem(STATE_VALUE_POSITIONS_ALL_BATTERS);
           } else if (STATE_VALUE_POSITIONS_ALL_BATTERS.equals(p_passedInSelectedPosition)) {
               p_passedInSelectedPosition = STATE_VALUE_POSITIONS_ALL_PITCHERS;
           }

           // all pitchers and probable only
           if (!mPitcherPositions.isEmpty()) {
               // P (Probable) is offered only together with All Pitchers, that is, when at least
               // one pitcher position exists.
               addPositionCheckItem(STATE_VALUE_POSITIONS_ALL_PITCHERS);
               addPositionCheckItem(STATE_VALUE_POSITIONS_PROBABLE);
           }

        // Records whether any batter or pitcher rows came before, so the divider is added only
        // between those rows and the other positions.
        boolean someAdded = false;

        // For batters [C, 1B], pitchers [SP, P] and others [X], the rows run: All Batters, All
        // Pitchers, P (Probable), C, 1B, SP, divider, X.
        if (!mBatterPositions.isEmpty()) {
            for (String position : mBatterPositions) {
                addPositionCheckItem(position);
            }
            someAdded = true;
        }

        if (!mPitcherPositions.isEmpty()) {
            for (String position : mPitcherPositions) {
                // Generic P gets no row of its own; with pitchers [SP, RP, P], only SP and RP
                // follow the grouped rows.
                if (!"P".equals(position)) { // skip the generic pitcher position
                    addPositionCheckItem(position);
                }
            }
            someAdded = true;
        }

        if (!m_otherPositions.isEmpty()) {
            if (someAdded) {
                addDivider(mPositionsPanel);
            }

            for (String position : m_otherPositions) {
                addPositionCheckItem(position);
            }
        }

        // Positions Panel
        if (mPositionsPanel != null) {
            // The count includes the divider view when one was added; the first and last children
            // get the top and bottom backgrounds.
            int count = mPositionsPanel.getChildCount();
            if (count > 0) {
                mPositionsPanel.getChildAt(0).setBackgroundResource(R.drawable.search_filter_bg_top);
            }
            if (count > 1) {
                mPositionsPanel.getChildAt(count-1).setBackgroundResource(R.drawable.search_filter_bg_bot);
            }
        }
    }

    private void addPositionCheckItem(String position) {
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.filter_general_item, null);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)Util.convertDipsToPixels(50)));
        container.setPadding(0, 0, 0, 0);

        //Text view
        TextView positionTv = (TextView) container.findViewById(R.id.item_title);
        setMedTypeface(positionTv);

        // Set the check indicator
        ImageView circleCheck = (ImageView) container.findViewById(R.id.check);

        // A matching row is checked and remembered while it is built, so onClick can uncheck it
        // later; with no match, mSelectedPosition stays null.
        if (position.equals(p_passedInSelectedPosition)) {
            circleCheck.setImageResource(R.drawable.btn_check_on);
            mSelectedPosition = container;
        }

        positionTv.setText(position == null ? "" : position);
        // Tag element 0 is the label that onClick returns, and element 1 is the check image.
        container.setTag(new Object[] {position, circleCheck});
        // All rows share this id, so onClick handles them in a single case.
        container.setId(R.id.filter_items_panel);
        container.setOnClickListener(this);

        mPositionsPanel.addView(container);
    }

    @Override
    public void onClick(View v) {

        // Dispatch event
        switch (v.getId()) {

        case R.id.filter_items_panel:

            LinearLayout positionPanelLo = (LinearLayout)v;

            // Uncheck previous selection
            if (mSelectedPosition != null) {
                // unselectPositionCheck clears mSelectedPosition, and selectPositionCheck then
                // sets it to the tapped row, which leaves exactly one check.
                unselectPositionCheck();
            }

            // Select new one
            selectPositionCheck(positionPanelLo);
            // Fall through: a new selection is returned right away

        case R.id.left_button:
            // This defaults to the passed-in value, which initializePositionsCheckItems may have
            // changed, so left_button with no row selected returns that value as it stands.
            String selectedPosition = p_passedInSelectedPosition;
            if (mSelectedPosition != null) {
                selectedPosition = (String) ((Object[])mSelectedPosition.getTag())[0];
            }
            // User approved - it's time to return the filter string to the caller
            Intent intent = new Intent();
            intent.putExtra("positions", selectedPosition);
            setResult(Activity.RESULT_OK, intent);

            // Destroy this activity
            finish();
        }
    }

    private void unselectPositionCheck() {
        ImageView iv = (ImageView) ((Object[]) mSelectedPosition.getTag())[1];
        iv.setImageResource(R.drawable.btn_check_off);
        mSelectedPosition = null;
    }
    private void selectPositionCheck(LinearLayout selectedPositionLo) {
        mSelectedPosition = selectedPositionLo;
        ImageView iv = (ImageView) ((Object[]) selectedPositionLo.getTag())[1];
        iv.setImageResource(R.drawable.btn_check_on);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // The statics are cleared only when the activity really ends, so a later start reads fresh
        // values from its caller.
        s_passedInLeagueKey = null;
        s_passedInSelectedPosition = null;
    }

    @Override
    protected String getActivityTag() {
        return "FilterPositionsActivity";
    }

}
