/*
 * Sends page-view events through the YI13N analytics library, which is set up once when the single
 * shared instance is built. The constructor fills a Properties set with app identity and
 * compression settings. Non-release builds get staging mode, and release builds get production
 * mode plus a memory cap and a flush interval. YI13N is then started with an in-memory buffer.
 * Page views are logged only while NetworkUtils.s_loginUser is non-null. Before each one, the
 * account is cached, and its Y and T cookie values are passed to YI13N when either has changed.
 * Setup and logging errors are logged and swallowed.
 */
package com.yahoo.mobile.client.android.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.account.UnifiedAccountInterface;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.InvalidConfigurationException;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.Properties;

public class Tracking
{
    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static Tracking sInstances;

    /**
     * The cookie value last handed to YI13N, meaning the text after the first '='. Comparing
     * against it avoids resending an unchanged cookie jar.
     */
    private String m_yCookie;
    private String m_tCookie;
    /**
     * The cached account, kept with the username it was fetched for so that a user switch forces a
     * new lookup.
     */
    private UnifiedAccountInterface m_account;
    private String m_accountUserName;

    /**
     * The context is used only to start YI13N.
     */
    private Tracking(Context context)
    {
        try
        {
            YI13N yi13n = YI13N.getInstance();

            Properties props = new Properties();
            props.setProperty("appspid", YahooFantasyBaseballApp.SPACE_ID_FANTASY_BASEBALL[0]);
            props.setProperty("appname", ApplicationBase.getStringConfig("APP_ID"));
            props.setProperty("appvers", YahooFantasyBaseballApp.getInstance().getVersion());

            props.setProperty("compress", "1");
            props.setProperty("enbgthread", "true");
            props.setProperty("complev", "comp_best");
            // Non-release builds use staging and leave buffer size and flush frequency at library
            // defaults.
            if(ApplicationBase.getBooleanConfig("IS_RELEASE") == false) {
                props.setProperty("devmode", YI13N.DevMode.STAGING.toString());
            } else {
                props.setProperty("membuf_max_bytes", "32768"); //bytes
                props.setProperty("flushfreq", "45"); // 45 seconds interval for each flush
                props.setProperty("devmode", YI13N.DevMode.PROD.toString());
            }

            // An InvalidConfigurationException from start or setOneTrackProperty is caught here,
            // and any other exception reaches the outer catch. Either way the instance still
            // exists, so getInstance will not retry setup.
            try {
                yi13n.start(YI13N.BufferType.INMEMORY, props, context);

                // Set onetrack property for fantasy baseball space
                yi13n.setOneTrackProperty(632);
            } catch (InvalidConfigurationException e) {
                Logger.error("Tracking setup failed: " + e.toString());
            }
        }
        catch(Exception ex)
        {
            Logger.error("Tracking setup failed: " + ex);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static Tracking getInstance(Context context)
    {
        if (sInstances == null)
        {
            sInstances = new Tracking(context);
        }

        return sInstances;
    }

    /**
     * Add tracking for page
     *
     * @param spaceId Space id
     */
    public void addPageTracking(String[] spaceId)
    {
        // The array is ignored unless it passes Util.isEmpty and has exactly three entries.
        if (Util.isEmpty(spaceId) || spaceId.length != 3)
        {
            return;
        }
        // Only the first entry is used. parseInt throws NumberFormatException for non-numeric
        // text, and this overload does not catch it.
        addPageTracking(Integer.parseInt(spaceId[0]));
    }

    /**
     * Add tracking for page
     *
     * @param spaceId Space id
     */
    public void addPageTracking(int spaceId)
    {
        try{
            // With no login user, nothing is sent at all, not even the page view.
            if (NetworkUtils.s_loginUser != null)
            {
                YI13N yi13n = YI13N.getInstance();
                // The account is fetched again only when none is cached, the cached one is no
                // longer logged in, or the login user has changed.
                String userName = NetworkUtils.s_loginUser.getUsername();
                if (m_account == null || !m_account.isLoggedIn()
                        || !TextUtils.equals(userName, m_accountUserName))
                {
                    m_account = NetworkUtils.s_loginUser.getAccountManager()
                            .getAccountSynchronized(userName);
                    m_accountUserName = userName;
                }

                // Cookies are refreshed only for a logged-in account, but the page view below is
                // logged either way.
                if (m_account != null && m_account.isLoggedIn())
                {
                    // A missing cookie becomes "". That splits into a single token, so the stored
                    // value is left as it was.
                    String yc = "";
                    String s = "";

                    if (m_account.getYCookie() != null)
                    {
                        yc = m_account.getYCookie();
                    }

                    if (m_account.getTCookie() != null)
                    {
                        s = m_account.getTCookie();
                    }

                    // The limit of 2 keeps any later '=' inside the value. For example, "Y=a=b"
                    // splits into ["Y", "a=b"], and "a=b" is stored.
                    String[] ycTokens = yc.split("=", 2);
                    String[] tcTokens = s.split("=", 2);
                    boolean bNewCookie = false;
                    if (ycTokens.length == 2 && (m_yCookie == null || !m_yCookie.equals(ycTokens[1])))
                    {
                        m_yCookie = ycTokens[1];
                        bNewCookie = true;
                    }
                    if (tcTokens.length == 2 && (m_tCookie == null || !m_tCookie.equals(tcTokens[1])))
                    {
                        m_tCookie = tcTokens[1];
                        bNewCookie = true;
                    }

                    // Both values go into the jar even when only one of them changed.
                    if (bNewCookie)
                    {
                        HashMap<String, String> cookieJar = new HashMap<String, String>();
                        Logger.debug("Setting the Y Cookie");
                        Logger.debug("Setting the T Cookie");
                        cookieJar.put("Y", m_yCookie);
                        cookieJar.put("T", m_tCookie);
                        yi13n.setCookieJar(cookieJar);
                    }
                }

                yi13n.logPageview(spaceId, new PageParams());
                // Non-release builds flush right after each page view, so events show up without
                // waiting for the library's own flush.
                if (ApplicationBase.getBooleanConfig("IS_RELEASE") == false) {
                    yi13n.flush();
                }
            }
        } catch(Exception ex) {
            Logger.error("Page Tracking failed: " + ex);
        }
    }
}
