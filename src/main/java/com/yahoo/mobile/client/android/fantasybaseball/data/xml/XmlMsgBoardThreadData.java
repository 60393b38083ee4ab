/*
 * Represents one message board thread. Its scalar fields (subject, message count, creator, last
 * poster, times, pin flag) live in the BaseData store described by s_dataFields. The opening
 * message and the replies are kept beside them as XmlMsgBoardThreadMsgData objects. Getters cast
 * stored values back to their declared types, and the two timestamp getters turn stored second
 * counts into display text through one shared formatter. Two static helpers build XML request
 * bodies, one for a new thread and one for an abuse report.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import android.text.TextUtils;
import android.util.Xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

public class XmlMsgBoardThreadData extends BaseData implements Serializable
{
    public static final String FF_FANTASY_THEAD_ID = "thead_id"; // string
    public static final String FF_FANTASY_SUBJECT = "subject"; // string
    public static final String FF_FANTASY_NUM_MESSAGES = "num_messages"; // integer
    public static final String FF_FANTASY_CREATOR_NAME = "creator_name"; // string
    public static final String FF_FANTASY_CREATOR_TEAM_NAME = "creator_team_name"; // string
    public static final String FF_FANTASY_CREATOR_TEAM_KEY = "creator_team_key"; // string
    public static final String FF_FANTASY_CREATE_TIME = "creator_time"; // long integer
    public static final String FF_FANTASY_LAST_POST_NAME = "last_post_name"; // string
    public static final String FF_FANTASY_LAST_POST_TEAM_NAME = "last_post_team_name"; // string
    public static final String FF_FANTASY_LAST_POST_TEAM_KEY = "last_post_team_key"; // string
    public static final String FF_FANTASY_LAST_ACTIVITY_TIME = "last_activity_time"; // long integer
    public static final String FF_FANTASY_PINNED = "pinned"; // integer
    /**
     * Tag passed to Log.e when building the abuse report fails.
     */
    private static final String TAG = XmlMsgBoardThreadData.class.getSimpleName();

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and handed out by getDataFieldDef; the codes follow the legend
     * above the static block, and LinkedHashMap keeps the entries in insertion order.
     */
    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);
    /**
     * One formatter, built once in the static block and shared by every thread object, used only
     * by getTimestamp.
     */
    private static SimpleDateFormat s_timeStampFormater;

    /**
     * Opening message of the thread, kept apart from the replies; it is transient, so Java
     * serialization leaves it out, and it stays null until setThreadTopic is called.
     */
    private transient XmlMsgBoardThreadMsgData m_threadTopic;
    /**
     * Replies in the order addThreadMsg received them; also transient, and getReplyList returns
     * this live list.
     */
    private transient ArrayList<XmlMsgBoardThreadMsgData> m_threadMsgList = new ArrayList<XmlMsgBoardThreadMsgData>();

    private boolean DO_NOT_OBFUSCATE;

    // Field types: 1 = integer, 2 = text, 4 = long
    static
    {
        s_dataFields.put(FF_FANTASY_THEAD_ID, 2);
        s_dataFields.put(FF_FANTASY_SUBJECT, 2);
        s_dataFields.put(FF_FANTASY_NUM_MESSAGES, 1);
        s_dataFields.put(FF_FANTASY_CREATOR_NAME, 2);
        s_dataFields.put(FF_FANTASY_CREATOR_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_CREATOR_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_CREATE_TIME, 4);
        s_dataFields.put(FF_FANTASY_LAST_POST_NAME, 2);
        s_dataFields.put(FF_FANTASY_LAST_POST_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_LAST_POST_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_LAST_ACTIVITY_TIME, 4);
        s_dataFields.put(FF_FANTASY_PINNED, 1);

        // The pattern gives the month abbreviation, day, 12-hour clock, AM or PM and zone name;
        // Locale.US fixes the English month and marker text whatever the device locale.
        s_timeStampFormater = new SimpleDateFormat("MMM d hh:mm a zzz", Locale.US);
        // Pins output to the zone named by FantasyConsts.FF_TIME_EASTERN_ZONE instead of the
        // device zone, so every user sees the same clock time.
        s_timeStampFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_EASTERN_ZONE));
    }

    public void setThreadTopic(XmlMsgBoardThreadMsgData messageBoardThreadMsgData)
    {
        m_threadTopic = messageBoardThreadMsgData;
    }

    public void addThreadMsg(XmlMsgBoardThreadMsgData messageBoardThreadMsgData)
    {
        m_threadMsgList.add(messageBoardThreadMsgData);
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#getContentType()
     */
    @Override
    public String getContentType()
    {
        return BaseData.CONTENT_TYPE_MESSAGE_BOARD_DATA;
    }

    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef()
    {
        return s_dataFields;
    }

    public String getThreadId()
    {
        return (String) get(FF_FANTASY_THEAD_ID);
    }

    public String getSubject()
    {
        return (String) get(FF_FANTASY_SUBJECT);
    }

    public int getNumMsgs()
    {
        // Unboxes directly, so like getCreateTime and getLastActivityTime it needs the field to be
        // stored first.
        return (Integer) get(FF_FANTASY_NUM_MESSAGES);
    }

    public String getCreatorName()
    {
        return (String) get(FF_FANTASY_CREATOR_NAME);
    }

    public String getCreatorTeamName()
    {
        return (String) get(FF_FANTASY_CREATOR_TEAM_NAME);
    }

    public String getCreatorTeamKey()
    {
        return (String) get(FF_FANTASY_CREATOR_TEAM_KEY);
    }

    public long getCreateTime()
    {
        return (Long) get(FF_FANTASY_CREATE_TIME);
    }

    public String getLastPostName()
    {
        return (String) get(FF_FANTASY_LAST_POST_NAME);
    }

    public String getLastPostTeamName()
    {
        return (String) get(FF_FANTASY_LAST_POST_TEAM_NAME);
    }

    public long getLastActivityTime()
    {
        return (Long) get(FF_FANTASY_LAST_ACTIVITY_TIME);
    }

    public String getLastPostTeamKey()
    {
        return (String) get(FF_FANTASY_LAST_POST_TEAM_KEY);
    }

    public String getCreateTimestamp()
    {
        // Passes the boxed value on rather than unboxing it, so a missing time yields null text.
        return getTimestamp((Long) get(FF_FANTASY_CREATE_TIME));
    }

    public String getLastActivityTimestamp()
    {
        return getTimestamp((Long) get(FF_FANTASY_LAST_ACTIVITY_TIME));
    }

    public ArrayList<XmlMsgBoardThreadMsgData> getReplyList()
    {
        return m_threadMsgList;
    }

    public XmlMsgBoardThreadMsgData getTopic()
    {
        return m_threadTopic;
    }

    public boolean isPinned()
    {
        Integer isPinned = (Integer) get(FF_FANTASY_PINNED);
        // An absent field counts as not pinned, and only the exact value 1 counts as pinned, so 0
        // or 2 both give false.
        return isPinned != null && isPinned == 1;
    }

    /**
     * Takes a time in seconds and multiplies it by 1000 to get the milliseconds Date expects; for
     * example 90 becomes 90000 ms, 90 seconds after the epoch. Returns null when the value is
     * absent or formatting throws.
     */
    private String getTimestamp(Long etsTime)
    {
        String formatTime = null;
        if (etsTime != null)
        {
            Date newTime = null;
            try
            {
                newTime = new Date(etsTime * 1000);
                formatTime = s_timeStampFormater.format(newTime);
            }
            catch (Exception e)
            {
                // The exception is logged and swallowed, so callers only see the null result.
                Logger.error("Failed to format time, " + newTime, e);
            }
        }

        return formatTime;
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("MessageBoard Thread data: ");
        builder.append(super.toString());
        return builder.toString();
    }

    //////////////////////////////////////////////////
    // Utility functions
    //////////////////////////////////////////////////

    public static String createMsgThread(String subject, String msg)
    {
        // User text is escaped so it cannot break the XML
        StringBuilder strBuilder = new StringBuilder();
        // For subject "A&B" and message "hi" this yields
        // <fantasy_content><message><subject>A&amp;B</subject><content>hi</content></message></fantasy_content>,
        // with no XML declaration.
        strBuilder.append("<fantasy_content>").append("<message>").append("<subject>")
                .append(subject == null ? null : TextUtils.htmlEncode(subject)).append("</subject>")
                .append("<content>").append(msg == null ? null : TextUtils.htmlEncode(msg)).append("</content>")
                .append("</message>").append("</fantasy_content>");

        return strBuilder.toString();
    }
    
    public static String createReportAbuse()
    {
        StringWriter xmlStrWriter = new StringWriter();

        try
        {
            // The body holds only fixed text, written through the platform XmlSerializer into an
            // in-memory StringWriter.
            XmlSerializer xmlSelializer = Xml.newSerializer();
            xmlSelializer.setOutput(xmlStrWriter);

            // Here we build the XML string.
            xmlSelializer.startDocument("UTF-8", true);
            // Produces a declaration followed by
            // <fantasy_content><action>report_abuse</action></fantasy_content>.
            xmlSelializer.startTag("", "fantasy_content");
            {
                xmlSelializer.startTag("", "action");
                xmlSelializer.text("report_abuse");
                xmlSelializer.endTag("", "action");
            }
            xmlSelializer.endTag("", "fantasy_content");
            // endDocument flushes the serializer, so the StringWriter holds the full text only
            // after this call.
            xmlSelializer.endDocument();
        }
        catch (IOException e)
        {
            Log.e(TAG, e);
        }
        // If an IOException was logged, whatever had been written before it is returned, possibly
        // an empty string.
        return xmlStrWriter.toString();
    }
}
