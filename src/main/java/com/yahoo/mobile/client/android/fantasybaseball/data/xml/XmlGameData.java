package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * XmlGameData Class corresponding to the game node. Holds the game fields and the leagues of the game, keyed by
 * league key.
 */
public class XmlGameData extends BaseData implements Serializable
{
    /**
     * Field names of a game node.
     */
    public static final String FF_FANTASY_GAME_KEY = "g_key";
    public static final String FF_FANTASY_GAME_ID = "g_id";
    public static final String FF_FANTASY_GAME_NAME = "g_name";
    public static final String FF_FANTASY_GAME_CODE = "g_code";
    public static final String FF_FANTASY_GAME_TYPE = "g_type";
    public static final String FF_FANTASY_GAME_URL = "g_url";
    public static final String FF_FANTASY_GAME_SEASON = "season";
    public static final String FF_FANTASY_GAME_LAST_UPDATED = "last_updated";

    // /////////////////////////////////////////////
    // serialization block
    private static final long serialVersionUID = 1L;

    private boolean DO_NOT_OBFUSCATE;

    // end serialization block
    // /////////////////////////////////////////////

    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);
    static
    {
        s_dataFields.put(FF_FANTASY_GAME_KEY, 2);
        s_dataFields.put(FF_FANTASY_GAME_ID, 2);
        s_dataFields.put(FF_FANTASY_GAME_NAME, 2);
        s_dataFields.put(FF_FANTASY_GAME_CODE, 2);
        s_dataFields.put(FF_FANTASY_GAME_TYPE, 2);
        s_dataFields.put(FF_FANTASY_GAME_URL, 2);
        s_dataFields.put(FF_FANTASY_GAME_SEASON, 2);
        s_dataFields.put(FF_FANTASY_GAME_LAST_UPDATED, 4);
    }

    /**
     * ConcurrentHashMap rejects null keys and values. Every stored league must therefore have a
     * non-null league key.
     */
    private Map<String, XmlLeagueData> m_leagueMap = new ConcurrentHashMap<String, XmlLeagueData>(3);

    /**
     * Return the content type of the data type
     * 
     * @return
     */
    @Override
    public String getContentType()
    {
        return BaseData.CONTENT_TYPE_GAME_DATA;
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
     * Get the league map object
     * 
     * @return the league map object
     */
    public Map<String, XmlLeagueData> getLeagueMap()
    {
        return m_leagueMap;
    }

    /**
     * Initialize all the children data object
     */
    public void initializeChildren()
    {
        // Replaces the map instead of clearing it. A map returned by an earlier getLeagueMap call
        // keeps the old leagues and no longer sees changes here.
        m_leagueMap = new ConcurrentHashMap<String, XmlLeagueData>(3);
    }

    /**
     * Add a league data object to the league map
     * 
     * @param leagueData
     *            the league data object to be added to the league map
     * @return the old league data, or null if none
     */
    public XmlLeagueData addLeague(XmlLeagueData leagueData, boolean mergeExisting)
    {
        // Returns null and changes nothing when leagueData is null. Otherwise it returns whatever
        // league was stored under the same key before.
        XmlLeagueData data = null;
        do
        {
            if (leagueData == null)
                break; // no-op

            String leagueKey = leagueData.getLeagueKey();
            if (mergeExisting)
            {
                // The stored league is looked up before the put and handed to merge, possibly as
                // null when the key is new. The lookup must come first, because the put replaces
                // it.
                XmlLeagueData oldLeagueData = getLeagueDataByKey(leagueKey);
                leagueData.merge(oldLeagueData);
            }
            // The new object replaces the stored one. A league whose key is null throws
            // NullPointerException here.
            data = m_leagueMap.put(leagueKey, leagueData);
        } while (false);
        return data;
    }

    /**
     * Get the fantasy game specific key
     * 
     * @return the game key
     */
    public String getGameKey()
    {
        return (String) get(FF_FANTASY_GAME_KEY);
    }

    /**
     * Get the fantasy league data
     * 
     * @return the league data
     */
    public XmlLeagueData getLeagueDataByKey(String leagueKey)
    {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return leagueKey == null ? null : m_leagueMap.get(leagueKey);
    }

    /**
     * Get the List collection of all the leagues
     * 
     * @return the List of Leagues
     */
    public Collection<XmlLeagueData> getLeagues()
    {
        // Returns a copy of the leagues, so callers can iterate it while leagues are added or
        // replaced.
        List<XmlLeagueData> leagueList = new LinkedList<XmlLeagueData>();
        synchronized (m_leagueMap)
        {
            leagueList.addAll(m_leagueMap.values());
            return leagueList;
        }
    }

    /**
     * Collect the user's own teams of all the leagues, grouped by league
     * 
     * @param myLeagues
     *            the output list of leagues that contain one of the user's teams
     * @param myLeagueTeams
     *            the output map that maps a league key to the user's team list
     */
    public void getMyLeagueTeams(List<XmlLeagueData> myLeagues, Map<String, List<XmlTeamData>> myLeagueTeams)
    {
        // When there is no MemoryStore instance, nothing is collected and both output arguments
        // are left untouched.
        MemoryStore memoryStore = MemoryStore.getInstance();
        if (memoryStore != null)
        {
            synchronized (memoryStore)
            {
                for (XmlLeagueData leagueData : getLeagues())
                {
                    // The do/while(false) lets break skip to the next league or team without
                    // leaving the loop.
                    do
                    {
                        if (leagueData == null || leagueData.getLeagueKey() == null)
                            break; // invalid data, ignore it

                        for (XmlTeamData teamData : leagueData.getTeams())
                        {
                            do
                            {
                                if (teamData == null || teamData.getTeamKey() == null)
                                    break; // invalid data, ignore it

                                boolean isMyTeam = teamData.isMyTeam();
                                if (isMyTeam)
                                {
                                    // The outputs are appended to, never cleared. A league joins
                                    // myLeagues only when its first own team is found. If
                                    // myLeagueTeams already held the key from an earlier call, the
                                    // league is not added to myLeagues again.
                                    if (myLeagueTeams.containsKey(leagueData.getLeagueKey()))
                                    {
                                        myLeagueTeams.get(leagueData.getLeagueKey()).add(teamData);
                                    }
                                    else
                                    {
                                        // add the first key team found
                                        List<XmlTeamData> teamList = new LinkedList<XmlTeamData>();
                                        teamList.add(teamData);
                                        myLeagueTeams.put(leagueData.getLeagueKey(), teamList);

                                        // add the key league
                                        myLeagues.add(leagueData);
                                    }
                                }
                            } while (false);
                        }
                    } while (false);
                }
            }
        }
    }

    /**
     * Dump the game data structure into a string
     * 
     * @return the string represents the game data structure
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("Game: ");
        builder.append(super.toString());
        builder.append("\n");
        for (XmlLeagueData league : m_leagueMap.values())
        {
            builder.append(league.toString()).append("\n");
        }

        return builder.toString();
    }

    /**
     * Set the last updated time in the milli-seconds format
     * 
     * @param timeInMillis
     *            the last updated time value to be set, in the milli-seconds format
     */
    public void setLastupdated(long timeInMillis)
    {
        // Autoboxed to Long, which matches the cast in getLastupdated.
        put(FF_FANTASY_GAME_LAST_UPDATED, timeInMillis);
    }

    /**
     * Get the last updated time in the milli-seconds fromat
     * 
     * @return last updated, in the milli-seconds fromat
     */
    public long getLastupdated()
    {
        Long lastupdated = (Long) get(FF_FANTASY_GAME_LAST_UPDATED);
        // Returns 0 when the time was never set.
        return lastupdated == null ? 0 : lastupdated.longValue();
    }

}
