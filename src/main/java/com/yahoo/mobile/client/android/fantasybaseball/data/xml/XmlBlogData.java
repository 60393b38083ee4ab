package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.data.FantasyConsts;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Blog entry backed by the BaseData field map. Every getter reads one of the keys below, and
 * s_dataFields lists which keys this type defines.
 */
public class XmlBlogData extends BaseData implements Serializable
{
    public static final String FF_FANTASY_BLOG_URN = "urn";
    public static final String FF_FANTASY_BLOG_TITLE = "title";
    public static final String FF_FANTASY_BLOG_SOURCE = "source";
    public static final String FF_FANTASY_BLOG_TIMESTAMP = "timestamp";
    public static final String FF_FANTASY_BLOG_PICTURL_URL = "pic_url";
    public static final String FF_FANTASY_BLOG_ARTICLE = "article";
    public static final String FF_FANTASY_BLOG_SUMMARY = "summary";
    
    private static final String TAG = "XmlBlogData";
    
    // /////////////////////////////////////////////
    // serialization block
    private static final long serialVersionUID = 1L;
    
    private boolean DO_NOT_OBFUSCATE;

    // end serialization block
    // /////////////////////////////////////////////

    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);
    /**
     * This one static map is shared by every instance and is handed out by getDataFieldDef, so any
     * change to it affects all blog objects. LinkedHashMap keeps the order the fields are put in
     * here.
     */
    static
    {
        s_dataFields.put(FF_FANTASY_BLOG_URN, 2);
        s_dataFields.put(FF_FANTASY_BLOG_TITLE, 2);
        s_dataFields.put(FF_FANTASY_BLOG_SOURCE, 2);
        s_dataFields.put(FF_FANTASY_BLOG_SUMMARY, 2);
        s_dataFields.put(FF_FANTASY_BLOG_TIMESTAMP, 4);
        s_dataFields.put(FF_FANTASY_BLOG_PICTURL_URL, 2);
        s_dataFields.put(FF_FANTASY_BLOG_ARTICLE, 2);
    }

    /**
     * Return the content type of the data type
     * 
     * @return
     */
    @Override
    public String getContentType()
    {
        return BaseData.CONTENT_TYPE_SPORTS_EVENT;
    }

    /**
     * Get the data field definition hash map
     * 
     * @return the data field definition
     */
    @Override
    public LinkedHashMap<String, Integer> getDataFieldDef()
    {
        return s_dataFields;
    }
    
    /**
     * Get the blog source 
     * @return the blog source
     */
    public String getBlogSource()
    {
        return (String) get(FF_FANTASY_BLOG_SOURCE);
    }
    
    /**
     * Get the blog title from the data map
     * 
     * @return blog title
     */
    public String getBlogTitle()
    {
        return (String) get(FF_FANTASY_BLOG_TITLE);
    }
    
    /**
     * Get the blog timestamp
     * 
     * @return the timestamp object
     */
    public Long getBlogTimestamp()
    {
        return (Long) get(FF_FANTASY_BLOG_TIMESTAMP);
    }

    /**
     * Locale.US fixes the day and month names in English whatever the device locale is. The
     * pattern gives output such as "Mon Apr 5 07:30 PM EDT".
     */
    private static SimpleDateFormat s_timeStampFormater = new SimpleDateFormat("EEE MMM d hh:mm a zzz", Locale.US);
    static
    {
        // Output is in the zone named by FantasyConsts.FF_TIME_EASTERN_ZONE rather than the
        // device's zone, so every device shows the same wall-clock time.
        s_timeStampFormater.setTimeZone(TimeZone.getTimeZone(FantasyConsts.FF_TIME_EASTERN_ZONE));
    }

    /**
     * @return the blog timestamp in a human readable form
     */
    public String getBlogTimestamp2Str()
    {
        // Returns null when no timestamp is stored or formatting fails. Callers must handle a null
        // result.
        String tsStr = null;
        // The cast requires the timestamp to be stored as a Long. An Integer or String stored
        // under this key would throw ClassCastException.
        Long timestamp = (Long) get(FF_FANTASY_BLOG_TIMESTAMP);
        if (timestamp != null)
        {
            Date ts = null;
            try
            {
                // the stored timestamp is in seconds
                ts = new Date(timestamp * 1000);
                // The Long is unboxed to a long before the multiply. For example, 90 seconds
                // becomes 90000 ms.
                tsStr = s_timeStampFormater.format(ts);
            }
            catch (Exception e)
            {
                Logger.error("Failed to format time, " + ts, e);
            }
        }
        return tsStr;
    }
    
    /**
     * Get the blog urn from the data map
     * 
     * @return the blog urn
     */
    public String getBlogUrn()
    {
        return (String) get(FF_FANTASY_BLOG_URN);
    }

    /**
     * Get the picture url from the data map
     * 
     * @return the picture url
     */
    public String getPictureUrl()
    {
        return (String) get(FF_FANTASY_BLOG_PICTURL_URL);
    }
    
    /**
     * Set the picture url to the data map
     * 
     * @param pictureUrl
     *            the picture url to be set
     */
    public void setPictureUrl(String pictureUrl)
    {
        // A null argument is ignored, so an earlier picture URL stays in place. This setter cannot
        // clear the value.
        if (pictureUrl != null)
            put(FF_FANTASY_BLOG_PICTURL_URL, pictureUrl);
    }
    
    /**
     * Set the article content to the data map
     * 
     * @param article
     *            the article content to be set
     */
    public void setArticle(String article)
    {
        // A null argument leaves any stored article unchanged, so the article cannot be cleared
        // through here.
        if (article != null)
            put(FF_FANTASY_BLOG_ARTICLE, article);
    }
    
    /**
     * Get the article content from the data map
     * 
     * @return the article content
     */
    public String getArticle()
    {
        return (String) get(FF_FANTASY_BLOG_ARTICLE);
    }
    
    /**
     * Get the blog summary from the data map
     * 
     * @return blog summary
     */
    public String getSummary()
    {
        return (String) get(FF_FANTASY_BLOG_SUMMARY);
    }

    /**
     * Dump the blog data structure into a string
     * 
     * @return the string represents the blog data structure
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("Blog data: ");
        builder.append(super.toString());

        return builder.toString();
    }
}
