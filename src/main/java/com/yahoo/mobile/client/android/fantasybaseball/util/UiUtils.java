package com.yahoo.mobile.client.android.fantasybaseball.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlSportsEventData;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity;
import com.yahoo.mobile.client.android.fantasybaseball.ui.HomeActivity;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.provider.Share;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class UiUtils {

    // The date parsing component
    private static SimpleDateFormat s_dateFormater = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ", Locale.US);
    private static SimpleDateFormat s_hourMinuteFormater = new SimpleDateFormat("h':'mma", Locale.US);
    private static SimpleDateFormat s_dayInWeekFormater;
    private static SimpleDateFormat s_monthAndDayNoZoneFormater;

    private static SimpleDateFormat s_updateTimeStampFormater;
    private static SimpleDateFormat s_formalDateFormater;
    private static SimpleDateFormat s_shortMonthFormater;
    private static SimpleDateFormat s_monthAndDayFormater;
    private static SimpleDateFormat s_monthDayYearFormater;
    private static SimpleDateFormat s_editKeyFormater;

    public static Calendar s_teamCalendar;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long ONE_DAY_IN_MSEC = 86400000L;

    static {
        // For hour:minute formatter
        s_hourMinuteFormater.setTimeZone(TimeZone.getDefault());

        // For day of the week formatter
        s_dayInWeekFormater = new SimpleDateFormat("EEE", Locale.US);
        s_dayInWeekFormater.setTimeZone(TimeZone.getDefault());

        // For month and day with no time zone
        s_monthAndDayNoZoneFormater = new SimpleDateFormat("MMM d", Locale.US);

        // For Calendar
        s_teamCalendar = Calendar.getInstance(Locale.US);
        // Every date the team calendar hands out is interpreted in the fantasy time zone, not the
        // device zone.
        s_teamCalendar.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));

        // For Teams update time stamp
        s_updateTimeStampFormater = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);
        s_updateTimeStampFormater.setTimeZone(TimeZone.getDefault());

        // For formal Date
        s_formalDateFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        s_formalDateFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));

        // For short month formatting
        s_shortMonthFormater = new SimpleDateFormat("MMM", Locale.US);
        s_shortMonthFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));

        // For short month + day formatting
        s_monthAndDayFormater = new SimpleDateFormat("MMM dd", Locale.US);
        s_monthAndDayFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));

        // For month day year formatting
        s_monthDayYearFormater = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        s_monthDayYearFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));

        // For edit key date formatting
        s_editKeyFormater = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
        s_editKeyFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_ZONE));

    }

    // Preference names and fields
    public static final String PREF_LAST_LOGIN = "LastLogin";
    private static final String PREF_LAST_SAVE_MEMORY_STORE = "LastSaveMemoryStore";
    public static final String PREF_FIELD_USER_NAME = "UserName";
    /** Field in shared preference which specifies the current log-in user type */
    public static final String PREF_LAST_LOGIN_TYPE = "LastLoginType";
    private static final String PREF_FIELD_LAST_MS_SAVE_TIME = "LastMSSaveTime";

    /**
     * Returns the shared instance. Changing its pattern or zone affects every other user of this
     * getter.
     */
    public static SimpleDateFormat getDateFormater() {
        return s_dateFormater;
    }

    public static SimpleDateFormat gatHourMinuteFormater() {
        return s_hourMinuteFormater;
    }

    public static SimpleDateFormat getDayInWeekFormater() {
        return s_dayInWeekFormater;
    }

    /**
     * Get a full time stamp string from a time stamp string in seconds
     *
     * @param timestampStr
     * @return
     */
    public static String getFullTimeStampString(String timestampStr)
    {
        String result = null;
        if (null != timestampStr) {
            Long timestamp = 0L;
            try {
                timestamp = Long.parseLong(timestampStr);
            }
            catch (NumberFormatException nfe) {
                Logger.warn("Fail to parse time stamp: " + timestampStr);
                return result;
            }

            // The input is in seconds and is converted to milliseconds, so "1000" means 1,000,000
            // ms after the epoch. Null or unparsable input returns null.
            Date time = new Date(timestamp * 1000L);
            result = s_updateTimeStampFormater.format(time);
        }
        return result;
    }

    /**
     * Returns an ISO8601 formatted date string from milliseconds since epoch
     *
     * @param timestamp Milliseconds since epoch
     * @return date string
     */
    public static String getDateString(Long timestamp) {
        // The date is taken in the fantasy time zone, not the device zone. A timestamp near
        // midnight can therefore land on a different day than the device shows.
        Date time = new Date(timestamp);
        return s_formalDateFormater.format(time);
    }

    public static String getMonthAndDay(long timestamp) {
        Date time = new Date(timestamp);
        // This formatter has no zone set, so it uses the device's default zone, unlike the
        // zone-fixed month formatters.
        return s_monthAndDayNoZoneFormater.format(time);
    }

    /**
     * Retrieves the date
     *
     * @param dateStr
     * @return
     */
    public static Calendar getDateFromString(String dateStr) {

        Date retDate = null;
        try {
            retDate = s_formalDateFormater.parse(dateStr);
        } catch (ParseException e) {
            // On a parse failure the current time is used, so callers cannot tell a bad string
            // from today's date.
            Logger.error("Failed to parse date, " + dateStr, e);
            retDate = new Date();
        }

        // The single shared s_teamCalendar is returned, not a copy. Each call overwrites the date
        // a caller got from the previous call, so callers must read or copy it before calling
        // again.
        s_teamCalendar.setTime(retDate);
        return s_teamCalendar;
    }

    /**
     * Retrieve the short month string
     *
     * @param calendar
     * @return
     */
    public static String getShortMonthFromDate(Calendar calendar) {
        Date date = calendar.getTime();
        return s_shortMonthFormater.format(date);
    }

    /**
     * Retrieve the short month and date string. E.g. Jun 10
     *
     * @param dateString
     * @return
     */
    public static String getMonthAndDayFromDateString(String dateString) {
        Date retDate = null;
        try {
            // An unparsable date string falls back to today's date instead of failing.
            retDate = s_formalDateFormater.parse(dateString);
        } catch (ParseException e) {
            Logger.error("Failed to parse date, " + dateString, e);
            retDate = new Date();
        }

        String retDateStr = s_monthAndDayFormater.format(retDate);
        if (retDateStr == null) {
            retDateStr = "";
        }
        return retDateStr;
    }

    /**
     * Retrieve the month day year string, e.g ( Jul 18, 2011 )
     *
     * @param dateString
     * @return
     */
    public static String getMonthDayYearFromDateString(String dateString) {
        Date retDate = null;
        try {
            retDate = s_formalDateFormater.parse(dateString);
        } catch (ParseException e) {
            Logger.error("Failed to parse date, " + dateString, e);
            retDate = new Date();
        }

        String retDateStr = s_monthDayYearFormater.format(retDate);
        if (retDateStr == null) {
            retDateStr = "";
        }
        return retDateStr;
    }

    /**
     * Retrieve the edit key date string, e.g ( Tue, Aug 16, 2011 )
     *
     * @param dateString
     * @return
     */
    public static String getEditKeyDateFromDateString(String dateString) {
        Date retDate = null;
        try {
            retDate = s_formalDateFormater.parse(dateString);
        } catch (ParseException e) {
            Logger.error("Failed to parse date, " + dateString, e);
            retDate = new Date();
        }

        return s_editKeyFormater.format(retDate);
    }

    /**
     * Changes the image of a view using a drawable
     *
     * @param imageView
     * @param image
     */
    @SuppressWarnings("deprecation")
    public static void updateImageViewContent(ImageView imageView, byte[] image) {
        Logger.debug("In updateImageViewContent");
        if (null == image || 0 == image.length)
            return;

        Drawable picture = null;
        InputStream instr = null;
        try {
            instr = new ByteArrayInputStream(image);
            try {
                // Undecodable data or an out-of-memory error leaves picture null, and the view
                // then keeps its old image.
                picture = Drawable.createFromStream(instr, "src");
            } catch (OutOfMemoryError e) {
                System.gc();
                Logger.error(e);
            }
        }
        finally {
            try {
                // The stream is always non-null here, because it is assigned before anything that
                // can throw.
                instr.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        if (null != picture) {
            imageView.setImageDrawable(picture);
        }
    }

    /**
     * Changes the image of a view using a decoded bitmap
     *
     * @param imageView
     * @param image
     */
    public static Bitmap updateImageView(ImageView imageView, byte[] image) {
        Logger.debug("In updateImageView");
        Bitmap pictureImage = null;
        if (null == image || 0 == image.length)
            return pictureImage;

        try {
            // Returns null, and leaves the view unchanged, for empty or undecodable data or when
            // memory runs out.
            pictureImage = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (OutOfMemoryError e) {
            System.gc();
            Logger.error(e);
        }
        if (null != pictureImage) {
            imageView.setImageBitmap(pictureImage);
        }

        return pictureImage;
    }

    /**
     * Retrieve the shared preference holding the last login user
     *
     * @param context
     * @return
     */
    public static SharedPreferences getLastLoginUser(Context context) {
        return context.getSharedPreferences(PREF_LAST_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * Save the last log-in user name and its associated log-in type
     * @param context
     * @param lastLoginUser
     * @param accountType
     */
    public static void setLastLoginUser(Context context, String lastLoginUser, Share.AccountType accountType) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(PREF_FIELD_USER_NAME, lastLoginUser);
        // The account type is stored by its enum name, so renaming a constant breaks reading back
        // saved logins.
        e.putString(PREF_LAST_LOGIN_TYPE, accountType.name());
        // commit() writes synchronously, so the values are on disk before this method returns.
        e.commit();
        Logger.debug("Saved " + lastLoginUser + " to preference PREF_LAST_LOGIN_USER.");
    }

    /**
     * Save the time at which the memory store was last saved
     * @param context
     */
    public static void setLastTimeSaveMemoryStore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_SAVE_MEMORY_STORE, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(PREF_FIELD_LAST_MS_SAVE_TIME, currentTime);
        e.commit();
        Logger.debug("Saved " + currentTime + " to preference PREF_LAST_SAVE_MEMORY_STORE.");
    }

    /**
     * Retrieve the last save time of the memory store. If the app has not previously recorded
     * the last save time, then also set the current time as the last save time.
     * @param context
     */
    public static long getLastTimeSaveMemoryStore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_SAVE_MEMORY_STORE, Context.MODE_PRIVATE);
        long lastSaved = prefs.getLong(PREF_FIELD_LAST_MS_SAVE_TIME, 0L);
        // 0 marks "never saved". The first call stores the current time, so later calls return
        // that stored first-run time.
        if (0L == lastSaved) {
            // First time running app and does not have PREF_FIELD_LAST_MS_SAVE_TIME
            // Initialize last MS success save time to current time
            setLastTimeSaveMemoryStore(context);
            // This reads the clock a second time, so the value returned on the first run can
            // differ by a few milliseconds from the stored one.
            lastSaved = System.currentTimeMillis();
        }
        return lastSaved;
    }

    /**
     * Create an application version dialog UI
     */
    public static void showAbout(Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        StringBuilder message = new StringBuilder(128);

        Resources resources = context.getResources();
        PackageInfo pinfo = null;

        try {
            ComponentName cname = new ComponentName(context, HomeActivity.class);
            pinfo = context.getPackageManager().getPackageInfo(cname.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }

        String buildVersion = pinfo == null ? "" : pinfo.versionName;
        Logger.warn("Build version: " + buildVersion);
        Logger.warn("Build number: " + (pinfo == null ? "" : pinfo.versionCode));

        message.append("Version ")
               .append(pinfo == null ? "" : pinfo.versionName)
               .append("<br /><br />");

        // The build number line appears only in non-release builds.
        if (!ApplicationBase.getBooleanConfig("IS_RELEASE")) {
            message.append("Build ")
                   .append(pinfo.versionCode)
                   .append("<br/><br/>");
        }

        if (null != NetworkUtils.s_loginUser) {
            message.append("Current user is ").append(NetworkUtils.s_loginUser.getUsername()).append(".<br /><br />");
        }

        message.append(resources.getString(R.string.about_message))
               .append("<br /><br />");
        message.append("<small>");
        message.append(resources.getString(R.string.about_copyright_p1))
               .append(" ");
        message.append("&copy;")
               .append(" ");
        message.append(resources.getString(R.string.about_copyright_p2));
        message.append("</small>");

        builder.setTitle(resources.getString(R.string.about_title))
               .setMessage(Html.fromHtml(message.toString()))
               .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });

        builder.show();
    }

    /**
     * Gets the formatted game schedule info that is visible in the view
     *
     */
    private static String getFormattedScheduleString(XmlSportsEventData sportsEventData,
                                                     String teamEditorialKey) {

        StringBuilder builder = new StringBuilder(28);
        Date gameStartTime = sportsEventData.getGameStartTime();
        // Without a start time nothing is shown for this event, not even the opponent.
        if (null == gameStartTime) {
            return builder.toString();
        }

        int eventStatus = sportsEventData.getEventStatus();

        // Status 4 gets a "PPD " prefix and then falls into the inning branch below. Status 1 and
        // status 4 show no score.
        if (4 == eventStatus) {
            builder.append("PPD ");
        }
        // Statuses 2 and 4 show the inning; otherwise show the start time (1) or the outcome (3)
        if (2 != eventStatus
                && 4 != eventStatus) {
            // Status 1 shows the weekday and a lower-cased start time in the device zone, e.g.
            // "Sat 7:05pm".
            if (1 == eventStatus) {
                builder.append(getDayInWeekFormater().format(gameStartTime));
                builder.append(" ");
                builder.append(gatHourMinuteFormater()
                        .format(gameStartTime)
                        .toLowerCase());
            } else if (3 == eventStatus) {
                // Status 3 shows the team's outcome, followed by the final score appended below.
                String outcome = sportsEventData.getSelfOutcome(teamEditorialKey);
                builder.append(outcome).append(", ");
            }
        } else {
            // Inning indicator
            String inningValue = (String) sportsEventData.get("prd_val");
            String inningHalf = sportsEventData.getInningHalf();
            builder.append(inningHalf == null ? "" : inningHalf + " ");
            builder.append(inningValue);
        }

        // If we are playing or has finished, then show the score
        if (1 != eventStatus
                && 4 != eventStatus) {
            // Only status 2 wraps the score in parentheses. Status 3 shows it bare after the
            // outcome. A missing score leaves that side empty, e.g. "-3".
            if (2 == eventStatus) {
                builder.append(" (");
            }

            String teamScore = sportsEventData.getSelfScore(teamEditorialKey);
            String oppScore = sportsEventData.getOpponentScore(teamEditorialKey);

            builder.append(teamScore == null ? "" : teamScore).append("-")
                    .append(oppScore == null ? "" : oppScore);

            if (2 == eventStatus) {
                builder.append(")");
            }
        }

        // Home games read " v XYZ" and away games " @XYZ", with no space after the @.
        if (sportsEventData.isTeamHome(teamEditorialKey)) {
            builder.append(" v ");
            builder.append(sportsEventData.getOpponentTeamAbbr(teamEditorialKey));
        } else {
            builder.append(" @");
            builder.append(sportsEventData.getOpponentTeamAbbr(teamEditorialKey));
        }

        return builder.toString();
    }

    /**
     * Indicates if any one of the event in the sports event list is in the middle of playing
     *
     * @param sportsEventDataList
     * @return
     */
    public static boolean hasMidEvent(List<XmlSportsEventData> sportsEventDataList) {
        boolean result = false;

        // Only status 2 counts as in progress. An empty list gives false.
        for (XmlSportsEventData loopSportsEventData : sportsEventDataList) {
            int eventStatus = loopSportsEventData.getEventStatus();
            if (2 == eventStatus) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Update the UI for schedule information viewable
     *
     * @param context Context of the view, expected to be a BaseActivity
     * @param sourceView A view that contains a TextView that will display the schedule name
     * @param teamEditorialKey The team editorial key to identify the schedule to get
     * @param scheduleData Game schedule list for the team
     * @param colorInt Color resource for the text, applied only if positive
     * @return List of game events that are being displayed
     */
    public static List<XmlSportsEventData> updateUiScheduleInfo(Context context,
                                                                View sourceView,
                                                                String teamEditorialKey,
                                                                XmlGameScheduleData scheduleData,
                                                                int colorInt,
                                                                boolean isWithoutDash) {
        List<XmlSportsEventData> gameList = new ArrayList<XmlSportsEventData>();
        TextView scheduleTv = null;

        // The view may be the schedule TextView itself or a container that holds one with id
        // game_schedule.
        if (sourceView instanceof TextView )
        {
            scheduleTv = (TextView) sourceView;
        }
        else
        {
            scheduleTv = (TextView) sourceView.findViewById(R.id.game_schedule);
        }

        ((BaseActivity) context).setMedTypeface(scheduleTv);

        // colorInt is a color resource id. Passing 0 keeps the view's current color, which the
        // list updaters rely on.
        if (colorInt > 0) {
            scheduleTv.setTextColor(context.getResources().getColor(colorInt));
        }

        if (null == scheduleData) {
            scheduleTv.setText("");
        } else {
            List<XmlSportsEventData> sportsEventDataList =
                    scheduleData.getValidTeamEventList(teamEditorialKey);

            // An empty schedule returns an empty list, so the caller never sees events that are
            // not displayed.
            if (sportsEventDataList.isEmpty()) {
                scheduleTv.setText("No Game");
                return gameList;
            }

            StringBuilder builder = new StringBuilder(65);
            int idx = 0;

            for (XmlSportsEventData loopSportsEventData : sportsEventDataList) {

            	// Preseason events are neither shown nor returned. idx counts only the events that
            	// are shown.
            	if ( loopSportsEventData.isPreseason() == false )
            	{
            		// Separate the games with spaces if we have more than one game scheduled
                    if (idx++ > 0) {
                        // Games are separated by two spaces.
                        builder.append("  ");
                    }

	                // NOTE: we should see if filtering needs to be done here or not.
	                gameList.add(loopSportsEventData);
	                builder.append(UiUtils.getFormattedScheduleString(loopSportsEventData, teamEditorialKey));
            	}
            }

            // All events were preseason, so the text is the same "No Game" as for an empty
            // schedule.
            if  ( idx == 0 )
            {
            	scheduleTv.setText("No Game");
            }
            else
            {
                scheduleTv.setText(builder.toString());
            }
        }
        return gameList;
    }

    /**
     * Go through the list of player UI, and update the game schedule information for each player
     *
     * @param context
     * @param playerItemLoList
     * @param scheduleData Game schedule list for the team
     */
    public static void updateUiPlayerScheduleList(Context context,
                                                  List<WeakReference<ViewGroup>> playerItemLoList,
                                                  XmlGameScheduleData scheduleData) {
        if (null != playerItemLoList) {
	        for (WeakReference<ViewGroup> plyaerItemLoRef : playerItemLoList) {

                // Views that were garbage-collected are skipped. The weak references keep this
                // list from holding finished screens alive.
                ViewGroup playerItemLo = plyaerItemLoRef.get();
                if (null != playerItemLo) {
                    TextView scheduleTv = (TextView) playerItemLo.findViewById(R.id.game_schedule);
                    if (null != scheduleTv) {
                        // The team key is read from the schedule TextView's tag, so that tag must
                        // be set when the row is built.
                        String teamEditorialKey = (String)scheduleTv.getTag();
                        UiUtils.updateUiScheduleInfo(context, playerItemLo, teamEditorialKey, scheduleData, 0, false);
                    }
                }
            }
        }
    }

    /**
     * Go through the list of schedule UI, and update the game schedule information for each team
     *
     * @param context
     * @param scheduleTvList
     * @param scheduleData Game schedule list for the team
     */
    public static void updateUiScheduleList(Context context,
                                            List<WeakReference<TextView>> scheduleTvList,
                                            XmlGameScheduleData scheduleData) {

        // Go through the list of schedule records and update the schedule time for the corresponding team
        if (null != scheduleTvList) {

            for (WeakReference<TextView> scheduleTvRef : scheduleTvList) {
                TextView scheduleTv = scheduleTvRef.get();

                if (null != scheduleTv) {
                	// Same tag convention as the player list: the TextView carries its team
                	// editorial key.
                	String teamEditorialKey = (String)scheduleTv.getTag();
                    UiUtils.updateUiScheduleInfo(context, scheduleTv, teamEditorialKey, scheduleData, 0, false);
                }
            }
        }
    }

    /**
     * Given a position, retrieve the player for that position from player position hash map
     *
     * @param position
     * @param positionPlayersMap
     * @return
     */
    public static XmlPlayerData retrievePlayerForPosition(String position,
                                                          Map<String, List<XmlPlayerData>> positionPlayersMap) {
        // The returned list is the one held by the map, not a copy.
        List<XmlPlayerData> playerList = positionPlayersMap.get(position);

        if (playerList != null && !playerList.isEmpty()) {
            // This removes the player from the map's own list. Repeated calls for the same
            // position return the next player, and null once the list is used up or the position
            // is absent.
            return playerList.remove(0);
        } else {
            return null;
        }

    }

    /**
     * Given a list of player, return a map for that categorizes the player based on the
     * selected position
     *
     * @param players
     * @return
     */
    public static Map<String, List<XmlPlayerData>> getPositionPlayersMap(Collection<XmlPlayerData> players) {
        Map<String, List<XmlPlayerData>> resultMap = new HashMap<String, List<XmlPlayerData>>(15);

        for (XmlPlayerData playerData : players) {
            String selectedPosition =
                    (String) playerData.get("selted_pos");

            if (null != selectedPosition) {
                List<XmlPlayerData> playerList = resultMap.get(selectedPosition);

                if (playerList == null) {
                    // A LinkedList is used so that retrievePlayerForPosition can take the head
                    // with remove(0) cheaply. Players keep their input order within each position.
                    playerList = new LinkedList<XmlPlayerData>();
                    resultMap.put(selectedPosition, playerList);
                }

                playerList.add(playerData);
            } else {
                // Players without a selected position are logged and left out of the map, so they
                // are never returned by retrievePlayerForPosition.
                Logger.error("Selected position for player "
                                + playerData.getPlayerFullName()
                                + " is null");
            }
        }

        return resultMap;
    }

    /**
     * Find the indexes of the target list that are not part of the longest common
     * subsequence of the source and target lists, i.e. the added or changed entries.
     *
     * @param source String list specifying the source list
     * @param target String list specifying the target list
     * @return List of the changed indexes in the target list
     *
     */
    public static List<Integer> listDiff(List<String> source, List<String> target) {

        // Initialize the dimension of the matrix
        int sourceLen = source.size();
        int targetLen = target.size();

        // matrix[i][j] holds the length of the longest common subsequence of source[i..] and
        // target[j..]. The extra row and column stay 0 and stand for an empty suffix, so i + 1 and
        // j + 1 never go out of bounds.
        int[][] matrix = new int[sourceLen + 1][targetLen + 1];

        // Fill out the matrix via dynamic programming.
        for (int i = sourceLen - 1; i >= 0; i--) {
            for (int j = targetLen - 1; j >= 0; j--) {
                if (source.get(i).equals(target.get(j))) {
                    // Equal entries extend the match found for both shorter suffixes by one. For
                    // source [a, b, c] and target [a, c, d], matrix[0][0] ends as 2.
                    matrix[i][j] = matrix[i + 1][j + 1] + 1;
                } else {
                    matrix[i][j] = Math.max(matrix[i + 1][j], matrix[i][j + 1]);
                }
            }
        }

        // traversing the matrix to find the common subsequence
        int i = 0, j = 0;
        Set<Integer> commonIndexes = new HashSet<Integer>();
        while (i < sourceLen && j < targetLen) {
            // The walk follows the filled matrix from the top-left. A match records only the
            // target index, because the result is given in target positions.
            if (source.get(i).equals(target.get(j))) {
                commonIndexes.add(j);
                i++;
                j++;
            } else if (matrix[i + 1][j] >= matrix[i][j + 1]) {
                // On a tie the source side advances first. This decides which target entry counts
                // as common when several LCS choices have the same length.
                i++;
            } else {
                j++;
            }
        }

        // Every target index not on the chosen path is reported, in ascending order. For the
        // example above the result is [2]. An empty source reports every target index, and an
        // empty target gives an empty list.
        List<Integer> changedIndexes = new LinkedList<Integer>();
        for (int idx = 0; idx < target.size(); idx++) {
            if (!commonIndexes.contains(idx)) {
                changedIndexes.add(idx);
            }
        }

        return changedIndexes;
    }

    /**
     * This shows the error message as a toast
     *
     * @param context Context to display the error message
     * @param errorCode Error code to display to user
     * @param force Show the message regardless of the error code
     */
    public static void showErrorMessage(Context context, int errorCode, boolean force) {

        StringBuilder builder = new StringBuilder();

        switch (errorCode) {
            case 1:
            case 2:
                builder.append("Network error: Please try again later.");
                break;

            case 3:
            case 4:
                builder.append("Xml parsing error: Please try again later.");
                break;

            case 500:
                builder.append("Network unavailable or server error: Please try again later.");
                break;

            case 999:
                builder.append("Multiple log-ins on account: Please log-out of this account on other devices and try again later.");
                break;

            case 123456:
                builder.append("Log-in has expired: Please log-in to your account.");
                break;

            default:
                builder.append("Service error (")
                        .append(errorCode)
                        .append("): Please try again later.");
        }

        // Unless forced, the toast shows only for 403, 500, and codes outside 400..599 other than
        // 5. For example, 404 and 5 stay silent, while 1, 999 and 123456 are shown. The message
        // text is chosen above, before this filter.
        if (!force) {
            // 403 is inside the suppressed range but is shown anyway, with the generic "Service
            // error (403)" text from the default case.
            if (!((403 == errorCode) ||
                  (500 == errorCode) ||
                  ((errorCode < 400 || errorCode > 599) && 5 != errorCode) )){
                return;
            }
        }

        Toast.makeText(context, builder.toString(), Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(Context context, int errorCode) {
        UiUtils.showErrorMessage(context, errorCode, false);
    }

    public static void showErrorMessage(Context context, String errorMessage) {

        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Check if any of the team's valid games has started
     * @param scheduleData
     * @param teamKey
     * @return
     */
    public static boolean hasTeamStartedToPlay(XmlGameScheduleData scheduleData, String teamKey) {
        boolean result = false;

        if (null == teamKey || null == scheduleData) {
            return result;
        }

        List<XmlSportsEventData> sportsEventDataList = scheduleData.getValidTeamEventList(teamKey);

        for (XmlSportsEventData loopData : sportsEventDataList) {

            if (UiUtils.hasGameStarted(loopData)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean hasGameStarted(XmlSportsEventData eventData) {
        boolean result = false;

        if (null == eventData) {
            return result;
        }

        int eventStatus = eventData.getEventStatus();
        // Status 2 (in progress) and status 3 (finished) always count as started. Status 1 never
        // does.
        if (2 == eventStatus
                || 3 == eventStatus) {
            result = true;
        } else if (4 == eventStatus) {
            // Postponed games count as started once their start time has passed
            Date eventStartTime = eventData.getGameStartTime();
            Date currTime = new Date();
            // A postponed game counts as started once its original start time is now or in the
            // past.
            if (null != eventStartTime && eventStartTime.compareTo(currTime) <= 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Check if the game has finished
     *
     * @return
     */
    public static boolean hasGameFinished(XmlSportsEventData eventData) {
        boolean result = false;
        if (null == eventData) {
            return result;
        }

        int eventStatus = eventData.getEventStatus();
        if (3 == eventStatus) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the preseason flag of the first valid event in the team's schedule
     */
    public static boolean isPreseason(XmlGameScheduleData scheduleData, String editorialKey) {
        boolean result = false;

        if (null == editorialKey || null == scheduleData) {
            return result;
        }

        List<XmlSportsEventData> sportsEventDataList = scheduleData.getValidTeamEventList(editorialKey);
        if ( sportsEventDataList.isEmpty() == false ) {
        	// Only the first valid event decides. An empty schedule gives false.
        	XmlSportsEventData loopData = sportsEventDataList.iterator().next();
        	result = loopData.isPreseason();
        }

        return result;
    }

    /**
     * Formats Duration in Time e.g 7:25
     */
    static final DecimalFormat formatter = new DecimalFormat("00");

    /**
     * Takes milliseconds and drops any sub-second part. 445000 gives "7:25", and 3725000 gives
     * "1:02:05". Null gives null.
     */
    public static String duration2time(Integer duration) {
        String time = null;
        if (duration != null) {
            int seconds = duration / 1000;
            int min = 0;
            int hr = 0;
            // Seconds past the last full minute. For 3725 seconds that is 5, which leaves 3720 for
            // the minute and hour split.
            int sec = seconds % 60;
            if ((seconds - sec) > 0) {
                min = (seconds - sec) / 60;
                int hrmin = min % 60;
                if ((min - hrmin) > 0) {
                    // Minutes above 59 roll into hours. 62 minutes become 1 hour and 2 minutes.
                    hr = (min - hrmin) / 60;
                    min = hrmin;
                }
            }
            StringBuilder strBuilder = new StringBuilder();
            // Minutes are padded to two digits only after an hour part, so "1:02" but "7".
            if (hr > 0) {
                strBuilder.append(hr);
                strBuilder.append(":");
                strBuilder.append(formatter.format(min));
            } else {
                strBuilder.append(min);
            }

            strBuilder.append(":");
            // Seconds are zero-padded only when a minute or hour part comes before them.
            if (hr > 0 || min > 0) {
                strBuilder.append(formatter.format(sec));
            } else {
                strBuilder.append(sec);
            }

            time = strBuilder.toString();
        }
        return time;
    }

    /**
     * Calcuate the display form of position
     *
     * @param position
     * @return
     */
    public static String positionDispForm(String position) {
        // A position that Util.isEmpty treats as empty is shown as "--".
        return (Util.isEmpty(position)) ? "--" : position;
    }

    /**
     * Get short name given the first name and last name
     *
     * @param firstName
     * @param lastName
     * @return
     */
    public static String getShortName(String firstName, String lastName) {
        StringBuilder builder = new StringBuilder(32);

        // ("Jane", "Doe") gives "J. Doe". (null, "Doe") gives "Doe", ("Jane", "") gives "Jane",
        // and two nulls give "".
        if ((lastName != null) && lastName.length() > 0) {
            if ((firstName != null) && firstName.length() > 0) {
                builder.append(firstName.charAt(0))
                        .append(". ");
            }
            builder.append(lastName);
        } else if (firstName != null) {
            builder.append(firstName);
        }

        return builder.toString();
    }

    /**
     * Produces the display string for team player and position
     *
     * @param teamAbbreviation
     * @param positionDisp
     * @return
     */
    public static String getTeamAndPosition(String teamAbbreviation, String positionDisp) {
        StringBuilder builder = new StringBuilder(16);

        // ("NYY", "SS") gives "(NYY - SS)". A null argument is appended as "null".
        builder.append("(")
                .append(teamAbbreviation)
                .append(" - ")
                .append(positionDisp)
                .append(")");

        return builder.toString();
    }

    /**
     * Parse a string into an integer
     *
     * @param intStr integer string
     * @return parsed integer, 0 if the string is empty or not a valid integer
     */
    public static int parseInt(String intStr) {

        int result = 0;
        if (!Util.isEmpty(intStr)) {
            try {
                // An empty, non-numeric or out-of-range value such as "3000000000" yields 0, so 0
                // cannot be told apart from a failed parse.
                result = Integer.parseInt(intStr);
            } catch (NumberFormatException nfe) {
                Logger.debug("Unable to parse integer: " + intStr);
            }
        }

        return result;
    }

    /**
     * Parse a string into a long
     *
     * @param longStr
     * @return
     */
    public static long parseLong(String longStr) {

        long result = 0;
        if (!Util.isEmpty(longStr)) {
            try {
                // Out-of-range or non-numeric text yields 0, as in parseInt.
                result = Long.parseLong(longStr);
            } catch (NumberFormatException nfe) {
                Logger.debug("Unable to parse long: " + longStr);
            }
        }

        return result;
    }

    /**
     * Parse a string into a double
     *
     * @param doubleStr
     * @return
     */
    public static double parseDouble(String doubleStr) {

        double result = 0.0;
        if (!Util.isEmpty(doubleStr)) {
            try {
                // Non-numeric text yields 0.0. Strings such as "NaN" and "Infinity" parse to those
                // values.
                result = Double.parseDouble(doubleStr);
            } catch (NumberFormatException nfe) {
                Logger.debug("Unable to parse double: " + doubleStr);
            }
        }

        return result;
    }

    /**
     * Reads a stream and convert it to a string
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Bytes are always decoded as UTF-8. The caller keeps ownership of the stream, which is
        // not closed here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine strips "\r\n" or "\n", and each line gets "\n" back. The result therefore
            // always ends with a newline when there is any text, and line endings come out as
            // "\n".
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    /**
     * Checks to see if a stat is empty or not
     *
     * @param stat to check
     * @param context onscreen context
     * @return the original stat if it's not empty, otherwise returns a default character
     */
    public static String displayStat(String stat, Context context) {
        // An empty stat is replaced by the empty_stat string resource.
        return Util.isEmpty(stat) ? context.getResources().getString(R.string.empty_stat) : stat;
    }
}
