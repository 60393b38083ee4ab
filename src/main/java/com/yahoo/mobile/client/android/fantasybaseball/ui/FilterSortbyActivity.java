/*
 * Shows a single-choice list of sort options and returns the picked one to the activity that
 * launched it. Callers set the public static s_passedIn fields before launch. Unless checkRestart
 * returns true, onCreate copies them into private statics and builds the rows. Every row is tagged
 * with an Object[] holding {common label, stat full name, stat short name, stat id, check icon}. A
 * row click or the left button builds a result Bundle from the checked row's tag and finishes.
 * onDestroy clears the public fields, except when the activity is being recreated for a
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
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerPositionRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyPlayerStatsRules;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Activity that allows user to select Sort By fields
 *
 */
public class FilterSortbyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys that getFilterBundle writes: a common row fills only STATE_NAME_SORT_BY, while a stat
     * row fills all three.
     */
    public static final String STATE_NAME_SORT_BY = "sort_by";
    public static final String STATE_NAME_SORT_BY_SHORT_NAME = "sort_by_short";
    public static final String STATE_NAME_SORT_BY_STAT_ID = "sort_by_stat_id";

    /**
     * These labels are both the row titles and the values compared with s_passedInCurrentSortby to
     * pre-check a row.
     */
    public static final String FILTER_SORTBY_DISPLAY_OR = "O-Rank";
    public static final String FILTER_SORTBY_DISPLAY_AR = "Actual Rank";
    public static final String FILTER_SORTBY_DISPLAY_PO = "Percent Owned";
    public static final String FILTER_SORTBY_DISPLAY_PTS = "Fantasy Pts";

    public static final String FILTER_SORTBY_DISPLAY_AR30 = "Actual Rank - Last 30 days";
    public static final String FILTER_SORTBY_DISPLAY_AR14 = "Actual Rank - Last 14 days";
    public static final String FILTER_SORTBY_DISPLAY_AR7 = "Actual Rank - Last 7 days";

    public static final String FILTER_SORTBY_DISPLAY_AS = "Avg Stats - Season";
    public static final String FILTER_SORTBY_DISPLAY_AS30 = "Avg Stats - Last 30 days";
    public static final String FILTER_SORTBY_DISPLAY_AS14 = "Avg Stats - Last 14 days";
    public static final String FILTER_SORTBY_DISPLAY_AS7 = "Avg Stats - Last 7 days";

    /**
     * Maps each display label to a short code, and insertion order fixes the order of the rows.
     * Only the keys are read here, so the codes never reach the result bundle.
     */
    public static LinkedHashMap<String, String> sCommonSortFields = new LinkedHashMap<String, String>(13);
    static {
        sCommonSortFields.put(FILTER_SORTBY_DISPLAY_OR, "OR");
        sCommonSortFields.put(FILTER_SORTBY_DISPLAY_AR, "AR");
        sCommonSortFields.put(FILTER_SORTBY_DISPLAY_PO, "R_PO");
        sCommonSortFields.put(FILTER_SORTBY_DISPLAY_PTS, "PTS");
    }

    /**
     * Display label to short code for the rank and average-stat period options, kept in insertion
     * order.
     */
    public static LinkedHashMap<String, String> sRankSortFields = new LinkedHashMap<String, String>(7);
    static {
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AR30, "AR_L30");
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AR14, "AR_L14");
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AR7, "AR_L7");
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AS, "AR_AS");
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AS30, "AR_AL30");
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AS14, "AR_AL14");
        sRankSortFields.put(FILTER_SORTBY_DISPLAY_AS7, "AR_AL7");
    }

    public static LinkedHashMap<String, String> sResearchSortFields = new LinkedHashMap<String, String>(7);

    private XmlLeagueData m_leagueData;

    /**
     * Hand-off set by the launching code before the activity starts; onCreate reads it once.
     */
    public static String s_passedInLeagueKey;
    public static String s_passedInStat;
    public static String s_passedInPosition;
    public static String s_passedInCurrentSortby;

    /**
     * Copies taken in onCreate; they stay set after onDestroy nulls the public fields, so the rows
     * are matched against the values this launch received.
     */
    private static String p_passedInLeagueKey;
    private static String p_passedInStat;
    private static String p_passedInPosition;
    private static String p_passedInCurrentSortby;

    private LinearLayout m_sortByPanel;
    /**
     * The row that is currently checked, or null if none is; onClick unchecks it before checking
     * the clicked row.
     */
    private LinearLayout m_selectedSortByCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_general_activity);

        MemoryStore memoryStore = MemoryStore.getInstance();
        // All view setup below runs only when checkRestart returns false; otherwise the panel
        // stays empty and m_sortByPanel stays null.
        if (!super.checkRestart(memoryStore, s_passedInLeagueKey)) {
            p_passedInLeagueKey = s_passedInLeagueKey;
            p_passedInStat = s_passedInStat;
            p_passedInPosition = s_passedInPosition;
            p_passedInCurrentSortby = s_passedInCurrentSortby;

            m_leagueData = memoryStore.getLeagueData(p_passedInLeagueKey);

            initializeBackTitleBar(this, "SORT BY");

            m_sortByPanel = (LinearLayout)findViewById(R.id.filter_items_panel);

            // init page
            initializeSortByCheckItems(p_passedInPosition);

            // Register Call with tracking for Launch
            Tracking.getInstance(getApplicationContext()).addPageTracking(
                    YahooFantasyBaseballApp.SPACE_ID_SORT_BY_FILTER);
        }

    }

    /**
     * Clears the panel and adds rows in this order: common rows, then stat rows, then the top and
     * bottom backgrounds.
     */
    private void initializeSortByCheckItems(String position) {
        m_sortByPanel.removeAllViews();

        // A league counts as points-based if either points flag is set; with no league data it is
        // treated as not points-based.
        boolean isPointsLeague = ((m_leagueData != null) && (m_leagueData.isPointsLeague() || m_leagueData
                .isHeadToHeadPointLeague())) ? true : false;

        // add common items
        for (String sortByField: sCommonSortFields.keySet()){
            // The Fantasy Pts row is only offered in points leagues.
            if (!isPointsLeague && FILTER_SORTBY_DISPLAY_PTS.equals(sortByField)){
                continue;
            }

            addSortByCheckItem(sortByField, null,null,null);
        }

        // add the stats eligible for the position's player type
        if (position != null){
            // The two literal filter labels and any position that isPitcherPosition accepts get
            // the pitcher stat list; every other position gets the non-pitcher list.
            boolean isPitcher = ("All Pitchers".equals(position)
                    || "P (Probable)".equals(position)
                    || FantasyPlayerPositionRules.isPitcherPosition(position));
            List<Integer> eligibleStats = FantasyPlayerStatsRules.getEligibleStatsByType(isPitcher);
            Set<String> leagueEligibleStatIds = m_leagueData.getEligibleStatIds();
            for (int statId : eligibleStats) {
                // The league's eligible ids are strings, so the int id is turned into text by
                // concatenation: for example, 12 is looked up as "12".
                if (leagueEligibleStatIds.contains("" + statId)) {
                    FantasyPlayerStatsRules.Stat stat = FantasyPlayerStatsRules.getStatById(statId);
                    // Passing null as the common label makes addSortByCheckItem build a stat row.
                    addSortByCheckItem(null, stat.getOfficialName(), stat.getStatDisplayName(), "" + stat.getStatId());
                }
            }
        }

        // set top and bottom sides
        if (m_sortByPanel != null) {
            // With one row only the top background is set; with two or more, the first row gets
            // the top background and the last row gets the bottom one.
            int count = m_sortByPanel.getChildCount();
            if (count > 0) {
                m_sortByPanel.getChildAt(0).setBackgroundResource(R.drawable.search_filter_bg_top);
            }
            if (count > 1) {
                m_sortByPanel.getChildAt(count - 1).setBackgroundResource(R.drawable.search_filter_bg_bot);
            }
        }
    }

    /**
     * Slot 4 of the tag holds the check icon for both kinds of row.
     */
    private void selectSortByCheck(LinearLayout sortByCheckLo) {
        ((ImageView)((Object[])sortByCheckLo.getTag())[4]).setImageResource(R.drawable.btn_check_on);
    }

    private void unselecteSortByCheck(LinearLayout sortByCheckLo) {
        ((ImageView)((Object[])sortByCheckLo.getTag())[4]).setImageResource(R.drawable.btn_check_off);
    }

    /**
     * If commonSortBy is non-null the row is a common row and the three stat arguments are
     * ignored; otherwise the row is built from the stat arguments.
     */
    private LinearLayout addSortByCheckItem(String commonSortBy, String statFullName, String statShortName, String statId){
        LinearLayout sortByCheckLo = (LinearLayout) getLayoutInflater().inflate(R.layout.filter_general_item, null);

        // Every row has a fixed height of 50dp, converted to pixels.
        sortByCheckLo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Util
                .convertDipsToPixels(50)));

        sortByCheckLo.setPadding(0, 0, 0, 0);

        // set item title
        TextView sortByTv = (TextView) sortByCheckLo.findViewById(R.id.item_title);
        super.setMedTypeface(sortByTv);

        ImageView checkIv = (ImageView) sortByCheckLo.findViewById(R.id.check);

        if (commonSortBy != null){
            sortByTv.setText(commonSortBy);
        }else{
            StringBuilder b = new StringBuilder(32);
            // A stat row's title reads "full name (short name)": a full name X with short name Y
            // shows as "X (Y)".
            b.append(statFullName).append(" (").append(statShortName).append(")");
            sortByTv.setText(b.toString());
        }

        if (commonSortBy != null){
            sortByCheckLo.setTag(new Object[] { commonSortBy, null, null, null, checkIv });
        }else{
            sortByCheckLo.setTag(new Object[] { null, statFullName, statShortName, statId, checkIv });
        }
        // Every row gets the panel's id, so onClick sends each row to the same row-click case.
        sortByCheckLo.setId(R.id.filter_items_panel);

        sortByCheckLo.setOnClickListener(this);
        m_sortByPanel.addView(sortByCheckLo);

        // marking as selected if exists:
        if (commonSortBy != null && commonSortBy.equals(p_passedInCurrentSortby)){
            selectSortByCheck(sortByCheckLo);
            m_selectedSortByCheck = sortByCheckLo;
        }else if (commonSortBy == null && statFullName.equals(p_passedInCurrentSortby)){
            selectSortByCheck(sortByCheckLo);
            m_selectedSortByCheck = sortByCheckLo;
        }

        return sortByCheckLo;
    }

    /**
     * onClick will
     * 0> uncheck previously checked check
     * 1> check the newly clicked check
     * 2> return intent with the check position
     */
    @Override
    public void onClick(View v) {
        // Rows and the left button are told apart only by view id.
        switch (v.getId()) {
        case R.id.filter_items_panel:{

            // The previous check is cleared first so that only one row shows as checked.
            if (m_selectedSortByCheck != null){
                unselecteSortByCheck(m_selectedSortByCheck);
            }
            m_selectedSortByCheck = (LinearLayout) v;
            selectSortByCheck(m_selectedSortByCheck);

        }// don't break here (fall through to return the selection and go back)
        // Reached from the left button, and also by falling through after a row click.
        case R.id.left_button:{

            // With nothing selected, finish runs without setResult, so the caller receives
            // RESULT_CANCELED with no data.
            if (m_selectedSortByCheck == null) {
                finish();
                break;
            }
            Intent intent = new Intent();
            Bundle filterBundle = getFilterBundle();
            // The chosen option travels as a nested Bundle under the "sortby" extra.
            intent.putExtra("sortby", filterBundle);
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
        default:
            // do nothing
        }

    }

    /**
     * Needs m_selectedSortByCheck to be non-null. A non-null tag[0] marks a common row; otherwise
     * slots 1 to 3 are copied under the three state keys.
     */
    private Bundle getFilterBundle() {
        Bundle filterBundle = new Bundle();
        Object[] tag = (Object[]) m_selectedSortByCheck.getTag();
        String sortBy = (String) tag[0];
        if (sortBy != null) {
            filterBundle.putString(STATE_NAME_SORT_BY, sortBy);
        } else {
            filterBundle.putString(STATE_NAME_SORT_BY, (String) tag[1]);
            filterBundle.putString(STATE_NAME_SORT_BY_SHORT_NAME, (String) tag[2]);
            filterBundle.putString(STATE_NAME_SORT_BY_STAT_ID, (String) tag[3]);
        }
        return filterBundle;
    }

    @Override
    protected String getActivityTag() {
        return "FilterSortbyActivity";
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
        // Clearing the hand-off means that a later launch which does not set these fields starts
        // from null values.
        s_passedInLeagueKey = null;
        s_passedInStat = null;
        s_passedInPosition = null;
        s_passedInCurrentSortby = null;
    }
}
