/*
 * Represents one message board post; XmlMsgBoardThreadData keeps both a thread's opening message
 * and its replies as this type. The creator, team, time, text and id sit in the BaseData store
 * described by s_dataFields, and getters cast them back to their declared types.
 * getCreateTimestamp renders the stored second count through a shared formatter. Two static
 * helpers build XML request bodies, one for a message that carries only content and one for an
 * abuse report.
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

public class XmlMsgBoardThreadMsgData extends BaseData implements Serializable
{
    public static final String FF_FANTASY_CREATOR_NAME = "creator_name"; // string
    public static final String FF_FANTASY_CREATOR_TEAM_NAME = "creator_team_name"; // string
    public static final String FF_FANTASY_CREATOR_TEAM_KEY = "creator_team_key"; // string
    public static final String FF_FANTASY_CREATE_TIME = "creator_time"; // long integer
    public static final String FF_FANTASY_CONTENT = "content"; // string
    public static final String FF_FANTASY_MESSAGE_ID = "message_id"; // string

    /**
     * Tag passed to Log.e when building the abuse report fails.
     */
    private static final String TAG = XmlMsgBoardThreadMsgData.class.getSimpleName();

    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances and returned by getDataFieldDef; the creator fields use the same
     * keys as XmlMsgBoardThreadData, for example creator_time.
     */
    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);
    /**
     * Built once in the static block with the same pattern and zone as the thread class, so thread
     * and message times read alike.
     */
    private static SimpleDateFormat s_timeStampFormater;

    private transient ArrayList<XmlMsgBoardThreadMsgData> messageBoardThreadMsgData;

    private boolean DO_NOT_OBFUSCATE;
    // Field types: 2 = text, 4 = long
    static
    {
        s_dataFields.put(FF_FANTASY_CREATOR_NAME, 2);
        s_dataFields.put(FF_FANTASY_CREATOR_TEAM_NAME, 2);
        s_dataFields.put(FF_FANTASY_CREATOR_TEAM_KEY, 2);
        s_dataFields.put(FF_FANTASY_CREATE_TIME, 4);
        s_dataFields.put(FF_FANTASY_CONTENT, 2);
        s_dataFields.put(FF_FANTASY_MESSAGE_ID, 2);

        s_timeStampFormater = new SimpleDateFormat("MMM d hh:mm a zzz", Locale.US);
        s_timeStampFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_EASTERN_ZONE));
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.data.BaseData#getContentType()
     */
    @Override
    public String getContentType()
    {
        // Uses a content type of its own, while the board and thread classes both return
        // CONTENT_TYPE_MESSAGE_BOARD_DATA.
        return BaseData.CONTENT_TYPE_MESSAGE_BOARD_THREAD_MSG_DATA;
    }

    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef()
    {
        return s_dataFields;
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
        // Unboxes directly, so the time must be stored before calling; getCreateTimestamp instead
        // yields null when it is missing.
        return (Long) get(FF_FANTASY_CREATE_TIME);
    }

    public String getContent()
    {
        return (String) get(FF_FANTASY_CONTENT);
    }

    public String getCreateTimestamp()
    {
        return getTimestamp((Long) get(FF_FANTASY_CREATE_TIME));
    }

    public String getMessageId()
    {
        return (String) get(FF_FANTASY_MESSAGE_ID);
    }

    /**
     * Treats the value as seconds and multiplies it by 1000 for Date, so 3600 becomes 3600000 ms;
     * absent input or a formatting exception gives null, the latter after logging.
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
        builder.append("Message Thread Msg data: ");
        builder.append(super.toString());
        return builder.toString();
    }

    //////////////////////////////////////////////////
    // Utility functions
    //////////////////////////////////////////////////

    public static String createMsg(String msg)
    {
        // User text is escaped so it cannot break the XML
        StringBuilder strBuilder = new StringBuilder();
        // For message "a<b" this yields
        // <fantasy_content><message><content>a&lt;b</content></message></fantasy_content>; unlike
        // the thread body there is no subject element.
        strBuilder.append("<fantasy_content>").append("<message>").append("<content>")
                .append(msg == null ? null : TextUtils.htmlEncode(msg)).append("</content>")
                .append("</message>").append("</fantasy_content>");

        return strBuilder.toString();
    }
    
    public static String createReportAbuse()
    {
        StringWriter xmlStrWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSelializer = Xml.newSerializer();
            xmlSelializer.setOutput(xmlStrWriter);

            // Here we build the XML string.
            xmlSelializer.startDocument("UTF-8", true);
            // The resulting body matches XmlMsgBoardThreadData.createReportAbuse: a declaration,
            // then <fantasy_content><action>report_abuse</action></fantasy_content>.
            xmlSelializer.startTag("", "fantasy_content");
            {
                xmlSelializer.startTag("", "action");
                xmlSelializer.text("report_abuse");
                xmlSelializer.endTag("", "action");
            }
            xmlSelializer.endTag("", "fantasy_content");
            // Flushes the serializer; reading the StringWriter before this could miss buffered
            // output.
            xmlSelializer.endDocument();
        }
        catch (IOException e)
        {
            Log.e(TAG, e);
        }
        // After a logged IOException, the partly written text, possibly empty, is returned instead
        // of an exception being thrown.
        return xmlStrWriter.toString();
    }
}
