/*
 * Shows a single-choice list of stats period filters and returns the chosen display label under
 * the "stats" extra. The caller sets s_passedInFilter before launch, and onCreate copies it into
 * an instance field and pre-checks the row whose label matches it. Each row is tagged with {label,
 * check icon}. A row click or the left button finishes the activity with the checked label as the
 * result. onDestroy clears the static, except when the activity is being recreated for a
 * configuration change.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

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

public class FilterStatsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The labels are both the row titles and the value returned to the caller;
     * FILTER_STATS_DISPLAY_RANKS is not put into sStatsFilters, so it gets no row.
     */
    public static final String FILTER_STATS_DISPLAY_SEASON = "Season";
    public static final String FILTER_STATS_DISPLAY_TODAY = "Today";
    public static final String FILTER_STATS_DISPLAY_LAST_WEEK = "Last 7 Days";
    public static final String FILTER_STATS_DISPLAY_LAST_2WEEKS = "Last 14 Days";
    public static final String FILTER_STATS_DISPLAY_LAST_MONTH = "Last 30 Days";
    public static final String FILTER_STATS_DISPLAY_RANKS = "Ranks";

    /**
     * Maps each label to a short code, and insertion order fixes the order of the rows; only the
     * keys are read here.
     */
    public static LinkedHashMap<String, String> sStatsFilters = new LinkedHashMap<String, String>(7);
    static {
        sStatsFilters.put(FILTER_STATS_DISPLAY_SEASON, "season");
        sStatsFilters.put(FILTER_STATS_DISPLAY_TODAY, "date");
        sStatsFilters.put(FILTER_STATS_DISPLAY_LAST_WEEK, "lastweek");
        sStatsFilters.put(FILTER_STATS_DISPLAY_LAST_2WEEKS, "biweekly");
        sStatsFilters.put(FILTER_STATS_DISPLAY_LAST_MONTH, "lastmonth");
    }

    public static String s_passedInFilter;
    /**
     * Instance copy of the hand-off, taken once in onCreate and used for pre-checking.
     */
    private String p_passedInFilter;

    /**
     * The checked row; only selectFilterCheck sets it, and unselectFilterCheck leaves it
     * unchanged.
     */
    private LinearLayout mSelectedFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_general_activity);

        p_passedInFilter = s_passedInFilter;

        LinearLayout filterPanel = (LinearLayout) findViewById(R.id.filter_items_panel);

        // initialize filter list
        for (String filterStat : sStatsFilters.keySet()) {
            initializeFilterCheckItem(filterPanel, filterStat);
        }

        // With one row only the top background is set; with two or more, the first and last rows
        // get the top and bottom backgrounds.
        if (filterPanel != null) {
            int count = filterPanel.getChildCount();
            if (count > 0) {
                filterPanel.getChildAt(0).setBackgroundResource(R.drawable.search_filter_bg_top);
            }
            if (count > 1) {
                filterPanel.getChildAt(count - 1).setBackgroundResource(R.drawable.search_filter_bg_bot);
            }
        }

        initializeBackTitleBar(this, "STATS");

        // Register Call with tracking for Launch
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_STAT_FILTER);
    }

    /**
     * Builds one 50dp row for the given label, adds it to pLayout and checks it if the label
     * equals the hand-off.
     */
    private LinearLayout initializeFilterCheckItem(LinearLayout pLayout, String pFilter) {
        LinearLayout filterCheckLo = (LinearLayout) getLayoutInflater().inflate(R.layout.filter_general_item, null);

        // set padding and heights
        filterCheckLo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Util
                .convertDipsToPixels(50)));

        filterCheckLo.setPadding(0, 0, 0, 0);

        // Set display name
        TextView itemTitle = (TextView) filterCheckLo.findViewById(R.id.item_title);
        super.setMedTypeface(itemTitle);
        itemTitle.setText(pFilter);

        ImageView checkIv = (ImageView) filterCheckLo.findViewById(R.id.check);
        filterCheckLo.setTag(new Object[] { pFilter, checkIv });
        // Every row shares the panel's id, so onClick handles every row in the same case.
        filterCheckLo.setId(R.id.filter_items_panel);

        filterCheckLo.setOnClickListener(this);
        pLayout.addView(filterCheckLo);

        // If the hand-off is null, equals returns false for every label and no row starts checked.
        if (pFilter.equals(p_passedInFilter)) {
            selectFilterCheck(filterCheckLo);
        }

        return filterCheckLo;
    }

    /**
     * Records the row as the selection as well as checking it, so the caller must uncheck the old
     * row first.
     */
    private void selectFilterCheck(LinearLayout pLayout) {
        Object[] tag = (Object[]) pLayout.getTag();
        ImageView sortByCheck = (ImageView) tag[1];
        mSelectedFilter = pLayout;
        sortByCheck.setImageResource(R.drawable.btn_check_on);
    }

    private void unselectFilterCheck(LinearLayout pLayout) {
        Object[] tag = (Object[]) pLayout.getTag();
        ImageView sortByCheck = (ImageView) tag[1];
        sortByCheck.setImageResource(R.drawable.btn_check_off);
    }

    /**
     * A row click checks the clicked row and then falls through to return the selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.filter_items_panel:
            if (mSelectedFilter != null) {
                unselectFilterCheck(mSelectedFilter);
            }

            selectFilterCheck((LinearLayout) v);
            // don't break here (fall through to return the selection and go back)
        case R.id.left_button:// finish
        {

            // With nothing checked, the activity finishes without setResult, so the caller
            // receives RESULT_CANCELED.
            if (mSelectedFilter == null) {
                finish();
                break;
            }
            Object[] tag = (Object[]) mSelectedFilter.getTag();

            Intent i = new Intent();
            // The result is the display label, for example "Last 7 Days", not its mapped code
            // "lastweek".
            i.putExtra("stats", (String) tag[0]);
            setResult(RESULT_OK, i);
            finish();
            break;
        }
        default:
            // do nothing
        }

    }

    @Override
    protected String getActivityTag() {
        return "FilterStatsActivity";
    }

    @Override
    protected void refreshFromApiData()
    {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // Clearing the hand-off stops a later launch from pre-checking a stale filter.
        s_passedInFilter = null;
    }
}
