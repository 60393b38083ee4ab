/*
 * Holds the string keys and fixed values that name the elements and attributes of fantasy,
 * schedule and blog responses. They are grouped by the object they belong to: game, league,
 * transaction, team, player, matchup, message board, schedule event and blog article, with a few
 * separators, two game configuration references and two time zone IDs at the end. Most fields are
 * compile-time String constants, so other classes get the literal copied in when they compile and
 * must be recompiled when a value changes. Many keys share one value across groups; "name", for
 * example, sits behind eight constants. The four fields without final are plain statics that can
 * be reassigned at run time.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;

/**
 * Declared final so it can't be subclassed; every member is static, so callers read the fields
 * through the class name and never need an instance.
 */
public final class FantasyConsts {

    /*
     * Tag and attribute name of fantasy data response
     */
    public final static String TAG_FANTASY_CONTENT = "fantasy_content";
    /**
     * These two keys are kept with the response root rather than in any entity group, so code
     * checking a reply for a description or an error has no group-specific variant to choose from.
     */
    public final static String TAG_FANTASY_API_RESP_DESCRIPTION = "description";
    public final static String TAG_FANTASY_API_RESP_ERROR = "error";

    /**
     * The game group's "name", "type" and "url" values recur in other groups ("url" also under
     * league and team), so a lookup with TAG_FANTASY_GAME_NAME finds the same text as one with
     * TAG_FANTASY_TEAM_NAME; the group prefix is only naming.
     */
    public final static String TAG_FANTASY_GAME = "game";
    public final static String TAG_FANTASY_GAME_ID = "game_id";
    public final static String TAG_FANTASY_GAME_KEY = "game_key";
    public final static String TAG_FANTASY_GAME_CODE = "code";
    public final static String TAG_FANTASY_GAME_NAME = "name";
    public final static String TAG_FANTASY_GAME_TYPE = "type";
    public final static String TAG_FANTASY_GAME_URL = "url";
    public final static String TAG_FANTASY_GAME_SEASON = "season";

    /**
     * League keys mix identifiers ("league_key", "league_id"), flags such as "is_finished" and
     * "uses_playoff", and week numbers; each value is the literal key text, not a type hint, so
     * nothing here says whether a field holds a number or a flag.
     */
    public final static String TAG_FANTASY_LEAGUE = "league";
    public final static String TAG_FANTASY_LEAGUE_KEY = "league_key";
    public final static String TAG_FANTASY_LEAGUE_ID = "league_id";
    public final static String TAG_FANTASY_LEAGUE_NAME = "name";
    public final static String TAG_FANTASY_LEAGUE_URL = "url";
    public final static String TAG_FANTASY_LEAGUE_IS_FINISHED = "is_finished";
    public final static String TAG_FANTASY_LEAGUE_IS_PRO_LEAGUE = "is_pro_league";
    public final static String TAG_FANTASY_LEAGUE_NUM_TEAMS = "num_teams";
    /**
     * The three trade settings share the "trade_" prefix in their values, but
     * TAG_FANTASY_LEAGUE_CAN_TRADE_DRAFT maps to "can_trade_draft_picks", so the constant name is
     * shorter than its value; search by value when tracing a key in response text.
     */
    public final static String TAG_FANTASY_LEAGUE_TRADE_END_DATE = "trade_end_date";
    public final static String TAG_FANTASY_LEAGUE_TRADE_RATIFY_TYPE = "trade_ratify_type";
    public final static String TAG_FANTASY_LEAGUE_TRADE_REJECT_TIME = "trade_reject_time";
    public final static String TAG_FANTASY_LEAGUE_CAN_TRADE_DRAFT = "can_trade_draft_picks";
    public final static String TAG_FANTASY_LEAGUE_SCORING_TYPE = "scoring_type";
    public final static String TAG_FANTASY_LEAGUE_TYPE = "league_type";
    public final static String TAG_FANTASY_LEAGUE_DRAFT_STATUS = "draft_status";
    public final static String TAG_FANTASY_LEAGUE_CURRENT_WEEK = "current_week";
    public final static String TAG_FANTASY_LEAGUE_START_WEEK = "start_week";
    public final static String TAG_FANTASY_LEAGUE_END_WEEK = "end_week";
    public final static String TAG_FANTASY_LEAGUE_USES_PLAYOFF = "uses_playoff";
    public final static String TAG_FANTASY_LEAGUE_PLAYOFF_START_WEEK = "playoff_start_week";
    /**
     * Value "uses_lock_eliminated_teams" is longer than the constant name suggests and is split
     * over two lines only for width; it is one string literal.
     */
    public final static String TAG_FANTASY_LEAGUE_PLAYOFF_LOCK_ELIM_TEAMS =
            "uses_lock_eliminated_teams";
    public final static String TAG_FANTASY_LEAGUE_PLAYOFF_RESEEDING = "uses_playoff_reseeding";
    public final static String TAG_FANTASY_LEAGUE_USE_FAAB = "uses_faab";
    public final static String TAG_FANTASY_LEAGUE_WAIVER_TIME = "waiver_time";
    public final static String TAG_FANTASY_LEAGUE_WEEKLY_DEADLINE = "weekly_deadline";
    public final static String TAG_FANTASY_LEAGUE_POSITION = "position";
    public final static String TAG_FANTASY_LEAGUE_UPDATE_TIMESTAMP = "league_update_timestamp";
    public final static String TAG_FANTASY_LEAGUE_EDIT_KEY = "edit_key";

    /**
     * The division keys repeat under the team group: "division_id" is also
     * TAG_FANTASY_TEAM_DIV_ID, and "name" is shared with the other groups, so changing one
     * constant leaves its twin with the old text.
     */
    public final static String TAG_FANTASY_LEAGUE_DIVISIONS = "divisions";
    public final static String TAG_FANTASY_LEAGUE_DIVISION_ID = "division_id";
    public final static String TAG_FANTASY_LEAGUE_DIVISION_NAME = "name";

    /**
     * Only the container key for roster positions is defined; no per-position keys follow in this
     * group.
     */
    public final static String TAG_FANTASY_LEAGUE_ROSTER_POSITIONS = "roster_positions";

    /**
     * "stat_id" appears three times in this class (league stat, player stat and team stat) and
     * "position_type" twice (league stat and player), each as a separate constant with the same
     * text.
     */
    public final static String TAG_FANTASY_LEAGUE_STAT_CATEGORIES = "stat_categories";
    public final static String TAG_FANTASY_LEAGUE_STAT_ID = "stat_id";
    public final static String TAG_FANTASY_LEAGUE_STAT_ENABLED = "enabled";
    public final static String TAG_FANTASY_LEAGUE_STAT_NAME = "name";
    public final static String TAG_FANTASY_LEAGUE_STAT_DISP_NAME = "display_name";
    public final static String TAG_FANTASY_LEAGUE_STAT_POS_TYPE = "position_type";

    /**
     * "value" is the text behind five constants in this class (stat modifier, percent owned,
     * player stat, team stat and event property value), so the constant picked only tells the
     * reader which context a lookup belongs to.
     */
    public final static String TAG_FANTASY_LEAGUE_STAT_MODIFIERS = "stat_modifiers";
    public final static String TAG_FANTASY_LEAGUE_STAT_VALUE = "value";

    /**
     * TAG_FANTASY_TRANSACTION and TAG_FANTASY_LEAGUE_TRANSACTION both hold "transaction"; with
     * equal values either one finds the same key, and keeping them equal means editing both.
     */
    public final static String TAG_FANTASY_TRANSACTION = "transaction";
    /**
     * Same text as the line above; the two differ only in name.
     */
    public final static String TAG_FANTASY_LEAGUE_TRANSACTION = "transaction";
    public final static String TAG_FANTASY_TRANSACTION_KEY = "transaction_key";
    public final static String TAG_FANTASY_TRANSACTION_TYPE = "type";
    public final static String TAG_FANTASY_TRANSACTION_STATUS = "status";
    public final static String TAG_FANTASY_TRANSACTION_TIMESTAMP = "timestamp";
    /**
     * The original-team key and name are a pair, as are the trader, tradee, source, destination
     * and waiver groups below; each pair stores a key value and a display name under separate
     * keys.
     */
    public final static String TAG_FANTASY_TRANSACTION_ORIG_TEAM_KEY = "original_team_key";
    public final static String TAG_FANTASY_TRANSACTION_ORIG_TEAM_NAME = "original_team_name";
    public final static String TAG_FANTASY_TRANSACTION_TRADEE_UNUSED_ROSTER_SPOTS =
            "tradee_unused_roster_spots";

    /**
     * The draft pick keys nest a plural container "picks", a singular "pick" and a "round" field;
     * the team group reuses the pick idea through "available_draft_picks".
     */
    public final static String TAG_FANTASY_TRANSACTION_DRAFT_PICKS = "picks";
    public final static String TAG_FANTASY_TRANSACTION_DRAFT_PICK = "pick";
    public final static String TAG_FANTASY_TRANSACTION_DRAFT_ROUND = "round";

    /**
     * Trader and tradee keys name the two sides of a trade, source and destination keys name where
     * a player moves from and to, and the waiver keys describe a pending claim, including
     * "faab_bid".
     */
    public final static String TAG_FANTASY_TRANSACTION_TRADER_TEAM_KEY = "trader_team_key";
    public final static String TAG_FANTASY_TRANSACTION_TRADER_TEAM_NAME = "trader_team_name";
    public final static String TAG_FANTASY_TRANSACTION_TRADEE_TEAM_KEY = "tradee_team_key";
    public final static String TAG_FANTASY_TRANSACTION_TRADEE_TEAM_NAME = "tradee_team_name";
    public final static String TAG_FANTASY_TRANSACTION_DATA = "transaction_data";
    public final static String TAG_FANTASY_TRANSACTION_WAIVER_PLAYER_KEY = "waiver_player_key";
    public final static String TAG_FANTASY_TRANSACTION_SOURCE_TYPE = "source_type";
    public final static String TAG_FANTASY_TRANSACTION_SOURCE_TEAM_KEY = "source_team_key";
    public final static String TAG_FANTASY_TRANSACTION_SOURCE_TEAM_NAME = "source_team_name";
    public final static String TAG_FANTASY_TRANSACTION_DEST_TYPE = "destination_type";
    public final static String TAG_FANTASY_TRANSACTION_DEST_TEAM_KEY = "destination_team_key";
    public final static String TAG_FANTASY_TRANSACTION_DEST_TEAM_NAME = "destination_team_name";
    public final static String TAG_FANTASY_TRANSACTION_WAIVER_TEAM_KEY = "waiver_team_key";
    public final static String TAG_FANTASY_TRANSACTION_WAIVER_PRIORITY = "waiver_priority";
    public final static String TAG_FANTASY_TRANSACTION_WAIVER_DATE = "waiver_date";
    public final static String TAG_FANTASY_TRANSACTION_WAIVER_FAAB_BID = "faab_bid";

    /**
     * A value to compare against, not a key: it is the text of a transaction "type" field for
     * waivers, and it is the only transaction type value defined in this class.
     */
    public final static String VALUE_TRANSACTION_TYPE_WAIVER = "waiver";

    /**
     * Value "trade_proposed_time" is split over two lines only for width; it is one literal.
     */
    public final static String TAG_FANTASY_TRANSACTION_TRADE_PROPOSED_TIME =
            "trade_proposed_time";
    public final static String TAG_FANTASY_TRANSACTION_TRADE_NOTE = "trade_note";

    /**
     * Team keys follow the same pattern as league keys, with "team_key" and "team_id" as separate
     * identifiers and "name" and "url" shared with other groups.
     */
    public final static String TAG_FANTASY_TEAM = "team";
    public final static String TAG_FANTASY_TEAM_KEY = "team_key";
    public final static String TAG_FANTASY_TEAM_ID = "team_id";
    public final static String TAG_FANTASY_TEAM_NAME = "name";
    public final static String TAG_FANTASY_TEAM_URL = "url";

    /**
     * "team_logos" is only the container key; no key for a single logo entry is defined here.
     */
    public final static String TAG_FANTASY_TEAM_LOGOS = "team_logos";
    public final static String TAG_FANTASY_TEAM_AVAILABLE_DRAFT_PICKS =
            "available_draft_picks";

    /**
     * "faab_balance" sits under team, while the bid amount sits under transaction as "faab_bid";
     * the two are distinct strings.
     */
    public final static String TAG_FANTASY_TEAM_FAAB_BALANCE = "faab_balance";

    /**
     * Standings keys: rank, division, "games_back" and "points_back" are direct fields, and
     * "players" here has the same text as TAG_FANTASY_PLAYERS further down.
     */
    public final static String TAG_FANTASY_TEAM_STANDINGS = "team_standings";
    public final static String TAG_FANTASY_TEAM_RANK = "rank";
    public final static String TAG_FANTASY_TEAM_DIV_ID = "division_id";
    public final static String TAG_FANTASY_TEAM_GAMES_BACK = "games_back";
    public final static String TAG_FANTASY_TEAM_POINTS_BACK = "points_back";
    public final static String TAG_FANTASY_TEAM_PLAYERS = "players";

    /**
     * Two totals containers, divisional and overall, share the same inner keys for wins, losses,
     * ties and percentage, so one set of inner constants serves both.
     */
    public final static String TAG_FANTASY_TEAM_DIV_TOTALS = "divisional_outcome_totals";
    public final static String TAG_FANTASY_TEAM_TOTALS = "outcome_totals";
    public final static String TAG_FANTASY_TEAM_WINS = "wins";
    public final static String TAG_FANTASY_TEAM_LOSSES = "losses";
    public final static String TAG_FANTASY_TEAM_TIES = "ties";
    public final static String TAG_FANTASY_TEAM_CLINCHED_PLAYOFF = "clinched_playoffs";
    public final static String TAG_FANTASY_TEAM_PERCENTAGE = "percentage";

    /**
     * The plural and singular manager keys follow the container-then-item pattern used for
     * threads, teams and articles elsewhere in this class.
     */
    public final static String TAG_FANTASY_MANAGERS = "managers";
    public final static String TAG_FANTASY_MANAGER = "manager";
    public final static String TAG_FANTASY_MANAGER_NICKNAME = "nickname";
    public final static String TAG_FANTASY_MANAGER_IS_COMMISSIONER = "is_commissioner";
    public final static String TAG_FANTASY_MANAGER_IS_CURRENT_LOGIN = "is_current_login";

    /**
     * Same container-then-item pattern for roster alerts; "note" is the alert's text field and is
     * unrelated to the player note group's "player_note".
     */
    public final static String TAG_FANTASY_ROSTER_ALERTS = "roster_alerts";
    public final static String TAG_FANTASY_ROSTER_ALERT = "roster_alert";
    public final static String TAG_FANTASY_ROSTER_NOTE = "note";

    /**
     * Player name keys split into "full", "first", "last" and their ASCII forms; "full" is also
     * the value of the two schedule full-name attribute constants, so the three are
     * interchangeable by text.
     */
    public final static String TAG_FANTASY_PLAYER = "player";
    public final static String TAG_FANTASY_PLAYER_KEY = "player_key";
    public final static String TAG_FANTASY_PLAYER_ID = "player_id";
    public final static String TAG_FANTASY_PLAYER_FULL_NAME = "full";
    public final static String TAG_FANTASY_PLAYER_ASCII_FIRST = "ascii_first";
    public final static String TAG_FANTASY_PLAYER_ASCII_LAST = "ascii_last";
    public final static String TAG_FANTASY_PLAYER_FIRST = "first";
    public final static String TAG_FANTASY_PLAYER_LAST = "last";
    public final static String TAG_FANTASY_PLAYER_IMAGE_URL = "image_url";
    public final static String TAG_FANTASY_PLAYER_DISPLAY_POSITION = "display_position";
    /**
     * Editorial team keys describe the player's team in the sport itself, separate from the
     * fantasy team that owns the player, whose keys are in the ownership group below.
     */
    public final static String TAG_FANTASY_PLAYER_TEAM_NAME = "editorial_team_full_name";
    public final static String TAG_FANTASY_PLAYER_TEAM_ABBR = "editorial_team_abbr";
    public final static String TAG_FANTASY_PLAYER_EDITORIAL_TEAM_KEY = "editorial_team_key";
    public final static String TAG_FANTASY_PLAYER_UNIFORM_NUMBER = "uniform_number";
    public final static String TAG_FANTASY_PLAYER_POSITION = "position";
    public final static String TAG_FANTASY_PLAYER_POSITION_TYPE = "position_type";
    public final static String TAG_FANTASY_PLAYER_IS_UNDROPPABLE = "is_undroppable";
    public final static String TAG_FANTASY_PLAYER_ELIGIBLE_POSITIONS = "eligible_positions";
    public final static String TAG_FANTASY_PLAYER_SELECTED_POSITION = "selected_position";
    public final static String TAG_FANTASY_PLAYER_BYE_WEEKS = "bye_weeks";
    /**
     * Points and projected points are different keys ("player_points" versus
     * "player_projected_points"), while "total" inside them is shared with matchup and team point
     * totals.
     */
    public final static String TAG_FANTASY_PLAYER_POINTS = "player_points";
    public final static String TAG_FANTASY_PLAYER_POINTS_TOTAL = "total";
    /**
     * Ownership keys: "team" has the same text as TAG_FANTASY_TEAM and the matchup and event team
     * keys, and "waiver_date" is identical to the transaction waiver date key.
     */
    public final static String TAG_FANTASY_PLAYER_OWNERSHIP = "ownership";
    public final static String TAG_FANTASY_PLAYER_OWNERSHIP_TEAM = "team";
    public final static String TAG_FANTASY_PLAYER_OWNERSHIP_TYPE = "ownership_type";
    public final static String TAG_FANTASY_PLAYER_OWNERSHIP_TEAM_KEY = "owner_team_key";
    public final static String TAG_FANTASY_PLAYER_OWNERSHIP_TEAM_NAME = "owner_team_name";
    public final static String TAG_FANTASY_PLAYER_OWNERSHIP_WAIVER_DATE = "waiver_date";
    /**
     * The percent-owned container "percent_owned" holds its number under "value", the same inner
     * key used for stats.
     */
    public final static String TAG_FANTASY_PLAYER_PERCENT_OWNED= "percent_owned";
    public final static String TAG_FANTASY_PLAYER_PERCENT_OWNED_VALUE = "value";
    public final static String TAG_FANTASY_PLAYER_IS_STARTING = "is_starting";
    /**
     * TAG_FANTASY_PLAYER_IS_ON_WATCHLIST holds "watchlist" with no "is_" prefix, unlike the other
     * flag keys, so its constant name does not match its text.
     */
    public final static String TAG_FANTASY_PLAYER_IS_ON_WATCHLIST = "watchlist";
    public final static String TAG_FANTASY_PLAYER_HAS_NOTES = "has_player_notes";
    public final static String TAG_FANTASY_PLAYER_HAS_RECENT_NOTES = "has_recent_player_notes";
    public final static String TAG_FANTASY_PLAYER_PROJECTED_POINTS = "player_projected_points";
    public final static String TAG_FANTASY_PLAYER_PROJ_STATS = "player_projected_stats";
    public final static String TAG_FANTASY_PLAYER_EDITORIAL_PLAYER_KEY = "editorial_player_key";
    public final static String TAG_FANTASY_PLAYER_COVERAGE_TYPE = "coverage_type";

    /**
     * Player note keys: the note's date and time are separate fields, and "date" here is shared
     * with the stats date, roster date and the two date coverage values.
     */
    public final static String TAG_FANTASY_PLAYER_NOTE = "player_note";
    public final static String TAG_FANTASY_PLAYER_NOTE_ID = "id";
    public final static String TAG_FANTASY_PLAYER_NOTE_PROVIDER = "provider";
    public final static String TAG_FANTASY_PLAYER_NOTE_TEXT = "text";
    public final static String TAG_FANTASY_PLAYER_NOTE_DATE = "date";
    public final static String TAG_FANTASY_PLAYER_NOTE_TIME = "time";

    /**
     * "player_stats" is the container; "date" under it has the same text as the note date key
     * above.
     */
    public final static String TAG_FANTASY_PLAYER_STATS = "player_stats";
    public final static String TAG_FANTASY_PLAYER_STATS_DATE = "date";

    /**
     * Inner stat keys. "week" is one of eight constants holding that text, and "season" one of
     * four, so a renamed value must be changed in each constant that should follow.
     */
    public final static String TAG_FANTASY_PLAYER_STAT = "stat";
    public final static String TAG_FANTASY_PLAYER_VALUE = "value";
    public final static String TAG_FANTASY_PLAYER_WEEK = "week";
    public final static String TAG_FANTASY_PLAYER_STAT_ID = "stat_id";
    public final static String TAG_FANTASY_PLAYER_STATUS = "status";
    public final static String TAG_FANTASY_PLAYER_SEASON = "season";

    /**
     * Matchup keys include "is_tied" and "winner_team_key", plus a nested "teams" list whose
     * entries reuse "team_key", "name" and "team_points"; those texts match the team group's
     * constants.
     */
    public final static String TAG_FANTASY_MATCHUP = "matchup";
    public final static String TAG_FANTASY_MATCHUP_WEEK = "week";
    public final static String TAG_FANTASY_MATCHUP_WEEK_START = "week_start";
    public final static String TAG_FANTASY_MATCHUP_WEEK_END = "week_end";
    public final static String TAG_FANTASY_MATCHUP_IS_TIED = "is_tied";
    public final static String TAG_FANTASY_MATCHUP_WINNER_TEAM = "winner_team_key";
    public final static String TAG_FANTASY_MATCHUP_TEAMS = "teams";
    public final static String TAG_FANTASY_MATCHUP_TEAM = "team";
    public final static String TAG_FANTASY_MATCHUP_TEAM_KEY = "team_key";
    public final static String TAG_FANTASY_MATCHUP_TEAM_NAME = "name";
    public final static String TAG_FANTASY_MATCHUP_TEAM_POINTS = "team_points";
    public final static String TAG_FANTASY_MATCHUP_TOTAL = "total";

    /**
     * Message board keys: counts first, then thread fields including creator and last-post
     * details, then "message", "content" and "replies" for a thread's body.
     */
    public final static String TAG_FANTASY_MSG = "message_board";

    public final static String TAG_FANTASY_MSG_NUM_THREAD = "num_threads";
    public final static String TAG_FANTASY_MSG_NUM_MSG = "num_messages";

    public final static String TAG_FANTASY_MSG_THREADS = "threads";
    public final static String TAG_FANTASY_MSG_THREAD = "thread";
    public final static String TAG_FANTASY_MSG_MESSAGE_ID = "message_id";
    public final static String TAG_FANTASY_MSG_THREAD_ID = "thread_id";
    public final static String TAG_FANTASY_MSG_SUBJECT = "subject";
    public final static String TAG_FANTASY_MSG_CREATOR_NAME = "creator_name";
    public final static String TAG_FANTASY_MSG_CREATOR_TEAM_KEY = "creator_team_key";
    public final static String TAG_FANTASY_MSG_CREATOR_TEAM_NAME = "creator_team_name";
    public final static String TAG_FANTASY_MSG_CREATE_TIME = "create_time";
    public final static String TAG_FANTASY_MSG_LAST_ACTIVITY_TIME = "last_activity_time";
    public final static String TAG_FANTASY_MSG_LAST_POST_NAME = "last_post_name";
    public final static String TAG_FANTASY_MSG_LAST_POST_TEAM_KEY = "last_post_team_key";
    public final static String TAG_FANTASY_MSG_LAST_POST_TEAM_NAME = "last_post_team_name";
    public final static String TAG_FANTASY_MSG_PINNED = "pinned";
    /**
     * "message" is the per-message key inside a thread and differs from "message_board", the board
     * container key.
     */
    public final static String TAG_FANTASY_MSG_THREAD_MSG = "message";
    public final static String TAG_FANTASY_MSG_THREAD_CONTENT = "content";
    public final static String TAG_FANTASY_MSG_THREAD_REPLIES = "replies";

    // Rank type for player stats and points.
    public final static String TAG_FANTASY_PLAYER_RANK_TYPE = "rank_type";
    /**
     * The two rank type values defined here, "S" and "OR", are short codes compared against the
     * "rank_type" key's text; no other rank type values appear in this class.
     */
    public final static String VALUE_PLAYER_RANK_TYPE_S = "S";
    public final static String VALUE_PLAYER_RANK_TYPE_OR = "OR";
    public final static String TAG_FANTASY_PLAYER_RANK_VALUE = "rank_value";

    /**
     * "result" and "results" differ by one letter and are separate keys; mixing them up fails
     * silently as a missing key rather than as an error here.
     */
    public final static String TAG_YQL_RESULT = "result";
    public final static String TAG_YQL_RESULTS = "results";

    /**
     * Player coverage values: "date", "week" and "season" match the team coverage values, while
     * "lastweek", "biweekly" and "lastmonth" are player-only here.
     */
    public final static String VALUE_PLAYER_COVERAGE_TYPE_DATE = "date";
    public final static String VALUE_PLAYER_COVERAGE_TYPE_WEEK = "week";
    /**
     * VALUE_PLAYER_WEEK_COVERAGE_TYPE has the same text as VALUE_PLAYER_COVERAGE_TYPE_WEEK, so
     * either matches a week coverage value.
     */
    public final static String VALUE_PLAYER_WEEK_COVERAGE_TYPE = "week";
    public final static String VALUE_PLAYER_COVERAGE_TYPE_SEASON = "season";
    public final static String VALUE_PLAYER_COVERAGE_TYPE_LAST_WEEK = "lastweek";
    public final static String VALUE_PLAYER_COVERAGE_TYPE_LAST_2WEEKS = "biweekly";
    public final static String VALUE_PLAYER_COVERAGE_TYPE_LAST_MONTH = "lastmonth";

    /**
     * Team roster and points keys; VALUE_TEAM_WEEK_COVERAGE_TYPE and VALUE_TEAM_COVERAGE_TYPE_WEEK
     * both hold "week", as do the roster week and points week keys.
     */
    public final static String TAG_FANTASY_TEAM_ROSTER = "roster";
    public final static String TAG_FANTASY_TEAM_ROSTER_DATE = "date";
    public final static String TAG_FANTASY_TEAM_ROSTER_WEEK = "week";
    public final static String VALUE_TEAM_WEEK_COVERAGE_TYPE = "week";
    public final static String TAG_FANTASY_TEAM_PROJECTED_POINTS = "team_projected_points";
    public final static String TAG_FANTASY_TEAM_POINTS_TOTAL = "total";
    public final static String TAG_FANTASY_TEAM_POINTS = "team_points";
    public final static String TAG_FANTASY_TEAM_POINTS_WEEK = "week";

    /**
     * "coverage_type" is also TAG_FANTASY_PLAYER_COVERAGE_TYPE; the team and player value sets
     * share "date", "week" and "season".
     */
    public final static String TAG_FANTASY_TEAM_COVERAGE_TYPE = "coverage_type";
    public final static String VALUE_TEAM_COVERAGE_TYPE_DATE = "date";
    public final static String VALUE_TEAM_COVERAGE_TYPE_WEEK = "week";
    public final static String VALUE_TEAM_COVERAGE_TYPE_SEASON = "season";

    /**
     * Team stat keys mirror the player stat keys "stat", "stat_id" and "value" with identical
     * text.
     */
    public final static String TAG_FANTASY_TEAM_POINTS_CHANGE = "points_change";
    public final static String TAG_FANTASY_TEAM_STAT = "stat";
    public final static String TAG_FANTASY_TEAM_STAT_ID = "stat_id";
    public final static String TAG_FANTASY_TEAM_VALUE = "value";

    /**
     * Schedule keys use hyphens ("sports-event", "event-metadata-baseball") instead of
     * underscores, so they never equal the underscored fantasy keys even when the words match,
     * e.g. "team-stats" versus "team_stats".
     */
    public final static String TAG_FANTASY_EVENT_SCHEDULE = "schedule";
    public final static String TAG_FANTASY_EVENT_SPORTS_EVENT = "sports-event";
    public final static String TAG_FANTASY_EVENT_META = "event-metadata";
    public final static String TAG_FANTASY_EVENT_META_BB = "event-metadata-baseball";
    public final static String TAG_FANTASY_EVENT_SPORTS_PROPERTY = "sports-property";
    public final static String TAG_FANTASY_EVENT_SITE_LOCATION = "home-location";
    public final static String TAG_FANTASY_EVENT_SITE_METADATA = "site-metadata";
    public final static String TAG_FANTASY_EVENT_TEAM_STATS = "team-stats";
    public final static String TAG_FANTASY_EVENT_TEAM_METADATA = "team-metadata";

    public final static String TAG_FANTASY_EVENT_TEAM = "team";
    public final static String TAG_FANTASY_EVENT_TEAM_NAME = "name";
    public final static String TAG_FANTASY_EVENT_SITE_NAME = "name";

    /**
     * AN_ constants name attributes of schedule events; "inning-half" and "inning-value" sit
     * behind constants named for a period, so the names are more general than the
     * baseball-specific text.
     */
    public static final String AN_SCHEDULE_EVENT_KEY = "event-key";
    public static final String AN_SCHEDULE_EVENT_COVERAGE_TYPE = "date-coverage-type";
    public static final String AN_SCHEDULE_EVENT_STATUS = "event-status";
    public static final String AN_SCHEDULE_EVENT_ALIGNMENT = "alignment";
    public static final String AN_SCHEDULE_EVENT_START_TIME = "start-date-time";
    public static final String AN_SCHEDULE_EVENT_PERIOD_REMAINING = "inning-half";
    public static final String AN_SCHEDULE_EVENT_PERIOD_VALUE = "inning-value";

    public static final String AN_SCHEDULE_EVENT_LOCATION_STATE = "state";
    public static final String AN_SCHEDULE_EVENT_LOCATION_CITY = "city";

    public static final String AN_SCHEDULE_EVENT_PROP_FORMAL_NAME = "formal-name";
    public static final String AN_SCHEDULE_EVENT_PROP_VALUE = "value";

    public static final String AN_SCHEDULE_EVENT_TEAM_KEY = "team-key";
    public static final String AN_SCHEDULE_EVENT_TEAM_FULL_NAME = "full";
    public static final String AN_SCHEDULE_EVENT_TEAM_ABBR = "abbreviation";
    public static final String AN_SCHEDULE_EVENT_TEAM_SCORE = "score";
    public static final String AN_SCHEDULE_EVENT_TEAM_OUTCOME = "event-outcome";

    public static final String AN_SCHEDULE_EVENT_SITE_FULL_NAME = "full";

    /**
     * ANVALUE_ constants are attribute values to compare against, except
     * ANVALUE_EVENT_DISPLAY_STATUS, whose text "display-status" reads like an attribute name.
     */
    public static final String ANVALUE_EVENT_DISPLAY_STATUS = "display-status";

    /**
     * The three event status values are pre-, mid- and post-event; "postponed" and "delayed" below
     * are separate values, not part of this sequence.
     */
    public static final String ANVALUE_EVENT_STATUS_PREEVENT = "pre-event";
    public static final String ANVALUE_EVENT_STATUS_MIDEVENT = "mid-event";
    public static final String ANVALUE_EVENT_STATUS_POSTEVENT = "post-event";

    public static final String ANVALUE_EVENT_STATUS_POSTPONED = "postponed";
    public static final String ANVALUE_EVENT_STATUS_DELAYED = "delayed";

    /**
     * Alignment values for an event team; only "away" and "home" are defined.
     */
    public static final String ANVALUE_EVENT_ALIGNMENT_AWAY = "away";
    public static final String ANVALUE_EVENT_ALIGNMENT_HOME = "home";

    /**
     * Underscored, so it is a different key from the schedule's "team-stats".
     */
    public static final String TAG_FANTASY_TEAM_STATS = "team_stats";

    public static final String TAG_FANTASY_PLAYERS = "players";

    /**
     * "count" is the only count key in this class and carries a league-group name.
     */
    public static final String TAG_FANTASY_LEAGUE_COUNT = "count";

    /**
     * Not final: the reference is copied from YahooFantasyBaseballApp.THIS_YEAR_GAME when this
     * class is initialized, so a later reassignment of that field is not seen here, and code that
     * reassigns this one does not change the app field.
     */
    public static YahooFantasyBaseballApp.GameConfig THIS_YEAR_GAME_CONFIG =
            YahooFantasyBaseballApp.THIS_YEAR_GAME;

    /**
     * Same rule as the field above, copied from YahooFantasyBaseballApp.LAST_YEAR_GAME at class
     * initialization.
     */
    public static YahooFantasyBaseballApp.GameConfig LAST_YEAR_GAME_CONFIG =
            YahooFantasyBaseballApp.LAST_YEAR_GAME;

    public static final String SEPARATOR_FF_COMMA = "@,";
    public static final String SEPARATOR_FF_DIVISION_COMMA = "<@_,>";
    public static final String SEPARATOR_FF_COLON = "@:";
    public static final String SEPARATOR_FF_DIVISION_COLON = "<@_:>";

    /**
     * "text" here and ANVALUE_BLOG_TEXT_TYPE "Text" differ only in case, so a case-sensitive
     * comparison such as String.equals treats them as different strings.
     */
    public static final String TAG_FANTASY_BLOG_TEXT = "text";

    public static final String TAG_FANTASY_BLOG_BODY = "body";
    /**
     * The dot is part of the literal value "body.content"; nothing in this class splits it into
     * two keys.
     */
    public static final String TAG_FANTASY_BLOG_BODY_CONTENT = "body.content";
    public static final String TAG_FANTASY_BLOG_BODY_CONTENT_P = "p";
    public static final String ANVALUE_BLOG_TEXT_TYPE = "Text";

    public static final String TAG_FANTASY_BLOG_TITLE = "title";
    public static final String TAG_FANTASY_BLOG_SUMMARY = "summary";
    public static final String TAG_FANTASY_BLOG_PROVIDER_LONG = "provider_long";
    public static final String TAG_FANTASY_BLOG_UNIXTIME = "unixtime";
    public static final String TAG_FANTASY_BLOG_URN = "urn";

    public static final String TAG_FANTASY_BLOG_ARTICLES = "articles";
    public static final String TAG_FANTASY_BLOG_ARTICLE = "article";

    /**
     * These blog names are capitalized ("MediaType", "FormalName", "ContentItem"), unlike the
     * lowercase keys elsewhere, and must be kept in that exact case for case-sensitive matching.
     */
    public static final String TAG_FANTASY_BLOG_MEDIATYPE = "MediaType";
    public static final String AN_BLOG_FORAML_NAME = "FormalName";
    public static final String TAG_FANTASY_BLOG_CONTENTITEM = "ContentItem";

    /**
     * "img" is the element key and "src" its attribute.
     */
    public static final String TAG_FANTASY_BLOG_IMG = "img";
    public static final String AN_BLOG_IMG_SRC = "src";

    // Time zone IDs
    public static String FF_TIME_ZONE = "America/Los_Angeles";
    /**
     * Both time zone values are IANA region IDs of the form Area/City, the format
     * java.util.TimeZone.getTimeZone accepts; neither field is final, so either can be reassigned
     * at run time.
     */
    public static String FF_TIME_EASTERN_ZONE = "America/New_York";

}
