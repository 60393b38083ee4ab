/*
 * Shows the current stats, positions, players and sort-by filters, lets the user change each one
 * on its own sub-screen, and hands all four back to the caller when search is pressed. onCreate
 * copies the static inputs into instance fields, and onClick launches each sub-screen after
 * setting that screen's own static inputs. onActivityResult merges what each sub-screen returns
 * into the instance fields and the matching label. onDestroy then writes those fields back to the
 * statics for a recreated instance, or clears the statics when the screen is really closing.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.SplashScreenActivity;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.tracking.Tracking;

/**
 * Lets the user pick stats, positions, players and sort-by filters and returns them to the caller.
 * Input comes through the public static s_passedIn fields, not intent extras. They must be set
 * before this activity starts and are cleared in onDestroy, unless a configuration change
 * recreates it.
 */
public class SearchFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the result intent built on search and for reading the sub-screens' result intents;
     * the sort-by key carries a Bundle and the other three carry Strings.
     */
    public static final String EXTRA_NAME_FILTER = "filter";
    public static final String EXTRA_NAME_FILTER_STATS = "stats";
    public static final String EXTRA_NAME_FILTER_POSITIONS = "positions";
    public static final String EXTRA_NAME_FILTER_PLAYERS = "players";
    public static final String EXTRA_NAME_FILTER_SORT_BY = "sortby";
    public static final String EXTRA_NAME_FILTER_GROUP_POSITIONS = "groupPositions";

    /**
     * Required input: onCreate restarts from the splash screen when it is null. It is also handed
     * on to the positions and sort-by sub-screens.
     */
    public static String s_passedInLeagueKey;

    private String p_leagueKey;
    /**
     * Working copies of the filters. They start from the s_passedIn values, are replaced by
     * sub-screen results, and are what the search result carries.
     */
    private String m_filterStats;
    private String m_filterPositions;
    private String m_filterPlayers;
    /**
     * Holds the sort-by display name under "sort_by". onCreate reads it without a null check, so
     * s_passedInFilterSortby must be set whenever s_passedInLeagueKey is.
     */
    private Bundle m_filterSortBy;

    /**
     * Tell onActivityResult which sub-screen is returning, so the four values must stay distinct.
     */
    private static final int REQUEST_CODE_POSITIONS_FILTER_ACTIVITY = 1001;
    private static final int REQUEST_CODE_SORTBY_FILTER_ACTIVITY = 1002;
    private static final int REQUEST_CODE_STATS_FILTER_ACTIVITY = 1003;
    private static final int REQUEST_CODE_PLAYERS_FILTER_ACTIVITY = 1004;

    /**
     * Caller-set starting values, also rewritten by onDestroy on a configuration change so the
     * next instance shows the filters chosen so far.
     */
    public static String s_passedInFilterStats;
    public static String s_passedInFilterPositions;
    public static String s_passedInFilterPlayers;
    public static Bundle s_passedInFilterSortby;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_filter_activity);

        MemoryStore store = MemoryStore.getInstance();

        // Any missing prerequisite sends the app back to the splash screen. The store is only
        // null-checked here and never used afterwards.
        if (store == null || NetworkUtils.s_loginUser == null || s_passedInLeagueKey == null) {
            // If it reaches here then something is horribly wrong, let's restart everything.
            SplashScreenActivity.restartSplashScreen(this);
            finish();
        }
        else {
            // From here on the screen works on its fields; the statics are not read again until a
            // new instance is created.
            p_leagueKey = s_passedInLeagueKey;
            m_filterStats = s_passedInFilterStats;
            m_filterPositions = s_passedInFilterPositions;
            m_filterPlayers = s_passedInFilterPlayers;
            m_filterSortBy = s_passedInFilterSortby;

            // Set typefaces
            setBolTypeface((TextView)findViewById(R.id.stats_filter_text));
            setBolTypeface((TextView)findViewById(R.id.positions_filter_text));
            setBolTypeface((TextView)findViewById(R.id.players_filter_text));
            setBolTypeface((TextView)findViewById(R.id.sortby_filter_text));

            TextView statsFilterValue = (TextView)findViewById(R.id.stats_filter_value);
            setBokTypeface(statsFilterValue);
            statsFilterValue.setText(m_filterStats);

            TextView positionsFilterValue = (TextView)findViewById(R.id.positions_filter_value);
            setBokTypeface(positionsFilterValue);
            positionsFilterValue.setText(m_filterPositions);

            TextView playersFilterValue = (TextView)findViewById(R.id.players_filter_value);
            setBokTypeface(playersFilterValue);
            playersFilterValue.setText(m_filterPlayers);

            TextView sortbyFilterValue = (TextView)findViewById(R.id.sortby_filter_value);
            setBokTypeface(sortbyFilterValue);
            // Only the "sort_by" entry of the bundle is shown; any other entries are carried
            // through untouched.
            sortbyFilterValue.setText(m_filterSortBy.getString("sort_by"));

            // Set listeners
            findViewById(R.id.stats_selection_button).setOnClickListener(this);
            findViewById(R.id.positions_selection_button).setOnClickListener(this);
            findViewById(R.id.filter_players_selection_button).setOnClickListener(this);
            findViewById(R.id.sortby_selection_button).setOnClickListener(this);
            // The back button's case in onClick is the only one not registered here.
            findViewById(R.id.search_button).setOnClickListener(this);

            initializeCloseTitleBar(this, "SEARCH BY FILTER");

            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_SEARCH_FILTER);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.search_button:
                // This intent is never started; it only carries the four current filters back to
                // the caller through setResult before the screen finishes.
                intent = new Intent(this, PlayersActivity.class);
                intent.putExtra(EXTRA_NAME_FILTER_STATS, m_filterStats);
                intent.putExtra(EXTRA_NAME_FILTER_POSITIONS, m_filterPositions);
                intent.putExtra(EXTRA_NAME_FILTER_PLAYERS, m_filterPlayers);
                intent.putExtra(EXTRA_NAME_FILTER_SORT_BY, m_filterSortBy);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.filter_players_selection_button:
                // Each sub-screen gets its input through static fields set just before launch, the
                // same way this screen gets its own input.
                FilterPlayersActivity.s_passedInFilterPlayers = m_filterPlayers;

                intent = new Intent(this, FilterPlayersActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PLAYERS_FILTER_ACTIVITY);
                break;

            case R.id.positions_selection_button:
                FilterPositionsActivity.s_passedInLeagueKey = p_leagueKey;
                FilterPositionsActivity.s_passedInSelectedPosition = m_filterPositions;

                intent = new Intent(this, FilterPositionsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_POSITIONS_FILTER_ACTIVITY);
                break;

            case R.id.stats_selection_button:
                FilterStatsActivity.s_passedInFilter = m_filterStats;

                intent = new Intent(this, FilterStatsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_STATS_FILTER_ACTIVITY);
                break;

            case R.id.sortby_selection_button:
                FilterSortbyActivity.s_passedInLeagueKey = p_leagueKey;
                FilterSortbyActivity.s_passedInStat = m_filterStats;
                FilterSortbyActivity.s_passedInPosition = m_filterPositions;
                // The sort-by screen receives the league key, the current stat and position
                // filters, and the displayed sort name rather than the whole bundle.
                FilterSortbyActivity.s_passedInCurrentSortby = m_filterSortBy.getString("sort_by");

                intent = new Intent(this, FilterSortbyActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SORTBY_FILTER_ACTIVITY);
                break;

            case R.id.left_button:
                finish();
                break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ", resultCode=" + resultCode);

        // A cancelled sub-screen leaves every filter unchanged. With RESULT_OK, data is assumed
        // non-null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SORTBY_FILTER_ACTIVITY:
                    // A returned bundle is only taken when it has a "sort_by" entry; otherwise the
                    // previous bundle and label stay.
                    Bundle filterBundle = data.getBundleExtra(EXTRA_NAME_FILTER_SORT_BY);
                    if (filterBundle != null) {
                        String sortByFullName = filterBundle.getString("sort_by");
                        if (sortByFullName != null) {
                            m_filterSortBy = filterBundle;
                            ((TextView)findViewById(R.id.sortby_filter_value)).setText(sortByFullName);
                        }
                    }
                    break;

                case REQUEST_CODE_STATS_FILTER_ACTIVITY:
                    // A null extra means no selection came back, so the old stats filter and label
                    // stay.
                    String selectedStatsFilter = data.getStringExtra(EXTRA_NAME_FILTER_STATS);
                    if (selectedStatsFilter != null) {
                        m_filterStats = selectedStatsFilter;
                        TextView statsFilterValueTv = (TextView)findViewById(R.id.stats_filter_value);
                        statsFilterValueTv.setText(selectedStatsFilter);
                    }
                    break;

                // Changing the position resets the sort order. For example, after a position is
                // picked the label reads "O-Rank" and the bundle becomes a new one holding only
                // sort_by = "O-Rank", which drops any other entries the sort-by screen had added.
                case REQUEST_CODE_POSITIONS_FILTER_ACTIVITY: {
                    String selectedPosition = data.getStringExtra(EXTRA_NAME_FILTER_POSITIONS);
                    if (selectedPosition != null) {
                        m_filterPositions = selectedPosition;
                        ((TextView)findViewById(R.id.positions_filter_value)).setText(selectedPosition);

                        // A new position resets the sort order to O-Rank
                        final String sortByFullName = "O-Rank";
                        ((TextView)findViewById(R.id.sortby_filter_value)).setText(sortByFullName);

                        Bundle sortBybundle = new Bundle();
                        sortBybundle.putString("sort_by", "O-Rank");

                        m_filterSortBy = sortBybundle;
                    }
                    break;
                }

                case REQUEST_CODE_PLAYERS_FILTER_ACTIVITY:
                    // As with stats, a null extra keeps the previous players filter.
                    String selectedPlayersFilter = data.getStringExtra(EXTRA_NAME_FILTER_PLAYERS);
                    if (selectedPlayersFilter != null) {
                        m_filterPlayers = selectedPlayersFilter;
                        TextView playersFilterValueTv = (TextView)findViewById(R.id.players_filter_value);
                        playersFilterValueTv.setText(m_filterPlayers);
                    }
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#getActivityTag()
     */
    @Override
    protected String getActivityTag() {
        return "SearchFilterActivity";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#refreshFromApiData ()
     */
    @Override
    protected void refreshFromApiData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On rotation and similar changes the system recreates this activity, and the new onCreate
        // reads these statics. The league key is left as is, because onCreate requires it.
        if (isChangingConfigurations()) {
            // The instance that a rotation creates next reads the filters chosen so far from here.
            s_passedInFilterStats = m_filterStats;
            s_passedInFilterPositions = m_filterPositions;
            s_passedInFilterPlayers = m_filterPlayers;
            s_passedInFilterSortby = m_filterSortBy;
            return;
        }
        // On a real finish every input is cleared, so a later launch that does not set them
        // restarts from the splash screen instead of showing stale filters.
        s_passedInLeagueKey = null;
        s_passedInFilterStats = null;
        s_passedInFilterPositions = null;
        s_passedInFilterPlayers = null;
        s_passedInFilterSortby = null;
    }
}
