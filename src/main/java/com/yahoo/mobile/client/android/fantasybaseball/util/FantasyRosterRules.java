/*
 * Decides roster actions for a player on a given date: whether they may be dropped or edited, and
 * on which date a lineup change takes effect. The drop and edit checks follow one pattern. A date
 * other than the edit key passes. On the edit-key date a player is blocked once their team has
 * started to play outside preseason; for drops this applies only to starters, and only droppable
 * players ever pass. computeTargetDate first checks hasLeagueStarted, then uses the league's
 * weekly deadline digit to move the date forward through getSoonestWeeklyDeadline.
 */
package com.yahoo.mobile.client.android.fantasybaseball.util;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;

import java.util.Calendar;

public class FantasyRosterRules
{

    /**
     * Epoch millis of the season start, set once in the static block below; hasLeagueStarted
     * measures every date against it.
     */
    static long BASEBALL_START_DATE;
    /**
     * Status codes for roster rows; getPlayerRosterStatus returns only UNCUT, UNDETERMINED,
     * DROPPABLE and UNDROPPABLE.
     */
    public static final int STATUS_DEFAULT         = 1;
    public static final int STATUS_UNCUT           = 2;
    public static final int STATUS_UNDETERMINED    = 3;
    public static final int STATUS_DROPPABLE       = 4;
    public static final int STATUS_UNDROPPABLE     = 5;
    public static final int STATUS_AVAILABLE_PLAYER = 6;
    public static final int STATUS_WAIVER_PLAYER = 7; 
    public static final int STATUS_OTHER_OWNED_PLAYER = 8; 
    

    static {
        BASEBALL_START_DATE = UiUtils.getDateFromString("2012-03-28").getTimeInMillis();
    }

    public static int getPlayerRosterStatus(XmlPlayerData player, String dateHeld, String editKey, XmlGameScheduleData gameSchedule) {

        if (player.isDroppable()) {
            // Without a schedule, a starter's game start on the edit-key date cannot be checked,
            // so the answer is left open. This test must come before isPlayerOkToDrop, which would
            // otherwise consult the null schedule.
            if (gameSchedule == null && dateHeld.equals(editKey) && player.isStarter())
                return STATUS_UNDETERMINED;
            if (isPlayerOkToDrop(player, gameSchedule, dateHeld, editKey)) {
                return STATUS_DROPPABLE;
            } else {
                return STATUS_UNDROPPABLE;
            }
        } else {
            return STATUS_UNCUT;
        }

    }

    /**
     * Returns the date a change takes effect. The date is unchanged before the season start, for
     * "intraday", or for a missing or empty deadline. For a digit 0 to 6 it is the next day on
     * that weekday. Any other value is logged and the reference date returned.
     */
    public static String computeTargetDate(String referenceDate, XmlLeagueData leagueData) {
        if (!FantasyRosterRules.hasLeagueStarted(referenceDate)) {
            return referenceDate;
        }
        String weekDeadline = leagueData.getWeekDeadline();
        if (weekDeadline != null && weekDeadline.length() != 0) {
            if ("intraday".equals(weekDeadline)) {
                return referenceDate;
            } else {
                // weekly league
                if (1 == weekDeadline.length() && weekDeadline.charAt(0) >= '0' && weekDeadline.charAt(0) <= '6') {
                    return getSoonestWeeklyDeadline(referenceDate, weekDeadline);
                } else {
                    Logger.error("Wrong weekly_deadline value, " + weekDeadline);
                    return referenceDate;
                }
            }
        } else {
            // assume intraday
            return referenceDate;
        }
    }

    public static boolean isWeeklyLeague(XmlLeagueData leagueData) {
        if (leagueData != null) {
            String weekDeadline = leagueData.getWeekDeadline();
            if (weekDeadline != null && 1 == weekDeadline.length() && weekDeadline.charAt(0) >= '0' && weekDeadline.charAt(0) <= '6')
                return true;
        }
        return false;
    }

    private static String getSoonestWeeklyDeadline(String referenceDate, String weekDeadline) {
        Calendar referenceCalendar = UiUtils.getDateFromString(referenceDate);
        // Calendar numbers Sunday as 1, so subtracting 1 maps Sunday to Saturday onto 0 to 6,
        // matching the deadline digit.
        int dayOfWeek = referenceCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int deadline = -1;
        try {
            deadline = Integer.parseInt(weekDeadline);
        } catch (NumberFormatException e) {
            Logger.error("Wrong weekly_deadline value, " + weekDeadline);
            return referenceDate;
        }
        if (-1 == deadline)
            return referenceDate;

        if (dayOfWeek == deadline)
            return referenceDate;
        // Days forward to the deadline weekday, wrapped into 1 to 6. For example, a Friday (5)
        // with deadline 1 gives 1 - 5 = -4, plus 7 = 3, landing on Monday.
        int target = deadline - dayOfWeek;
        if (target < 0)
            target += 7;

        referenceCalendar.add(Calendar.DATE, target);
        return UiUtils.getDateString(referenceCalendar.getTimeInMillis());
    }

    public static boolean isPlayerOkToEdit(XmlPlayerData player, XmlGameScheduleData gameSchedule, String editKey, String targetDate) {

        // Only the edit-key date is restricted; on it a player stays editable until their team
        // starts to play, or while the schedule marks the team as preseason.
        if (!editKey.equals(targetDate))
            return true;
        if (!UiUtils.hasTeamStartedToPlay(gameSchedule, player.getEditorialTeamKey()))
            return true;
        if (UiUtils.isPreseason(gameSchedule, player.getEditorialTeamKey()))
            return true;
        return false;
    }

    public static boolean isPlayerOkToDrop(XmlPlayerData player, XmlGameScheduleData gameSchedule, String dateHeld, String editKey) {
        
        // Non-droppable players never pass. Droppable ones pass on any other date or when not
        // starting; a starter on the edit-key date passes only before their team starts to play or
        // in preseason.
        if (!player.isDroppable())
            return false;
        if (!dateHeld.equals(editKey))
            return true;
        if (!player.isStarter())
            return true;
        if (player.isStarter()
                && (!UiUtils.hasTeamStartedToPlay(gameSchedule, player.getEditorialTeamKey()) || UiUtils
                        .isPreseason(gameSchedule, player.getEditorialTeamKey())))
            return true;

        return false;
    }

    public static boolean hasLeagueStarted(String dateHeld) {
        // Inclusive comparison: a date equal to the season start already counts as started.
        long timeInMillis = UiUtils.getDateFromString(dateHeld).getTimeInMillis();
        if (timeInMillis >= BASEBALL_START_DATE)
            return true;

        return false;
    }
}
