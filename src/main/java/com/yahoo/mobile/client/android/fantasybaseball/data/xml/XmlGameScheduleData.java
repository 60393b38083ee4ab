package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Game schedule that indexes sports events by team editorial key. Each event is findable from both
 * of its teams.
 */
public class XmlGameScheduleData extends BaseData implements Serializable
{
    public static final String FF_FANTASY_SCHEDULE_DATE = "schedule_date";
    public static final String FF_FANTASY_SCHEDULE_LAST_UPDATED = "last_updated";
    
    // /////////////////////////////////////////////
    // serialization block
    private static final long serialVersionUID = 1L;

    private boolean DO_NOT_OBFUSCATE;

    // end serialization block
    // /////////////////////////////////////////////

    private static LinkedHashMap<String, Integer> s_dataFields = new LinkedHashMap<String, Integer>(8);
    static
    {
        s_dataFields.put(FF_FANTASY_SCHEDULE_DATE, 2);
        s_dataFields.put(FF_FANTASY_SCHEDULE_LAST_UPDATED, 4);
    }
    
    /**
     * Maps a team editorial key to that team's events. The lists are CopyOnWriteArrayList so a
     * reader can copy or iterate them while events are being added.
     */
    private Map<String, List<XmlSportsEventData>> m_teamEventMap = new ConcurrentHashMap<String, List<XmlSportsEventData>>();
    
    /**
     * Return the content type of the data type
     * 
     * @return
     */
    @Override
    public String getContentType()
    {
        return BaseData.CONTENT_TYPE_GAME_SCHEDULE;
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
     * Add a sports event data object into the schedule data object
     * @param sportsEvent
     *              the sports event data object to be added
     */
    public void addSportsEvent(XmlSportsEventData sportsEvent)
    {
        // A null editorial key throws NullPointerException in the ConcurrentHashMap lookup.
        String team1EKey = sportsEvent.getTeamOneEditorialKey();
        List<XmlSportsEventData> eventList1 = m_teamEventMap.get(team1EKey);
        if (eventList1 == null)
        {
            eventList1 = new CopyOnWriteArrayList<XmlSportsEventData>();
            m_teamEventMap.put(team1EKey, eventList1);
        }
        // The event is added under both teams. If both editorial keys are equal, the same event
        // appears twice in that team's list.
        eventList1.add(sportsEvent);
        
        String team2EKey = sportsEvent.getTeamTwoEditorialKey();
        List<XmlSportsEventData> eventList2 = m_teamEventMap.get(team2EKey);
        if (eventList2 == null)
        {
            eventList2 = new CopyOnWriteArrayList<XmlSportsEventData>();
            m_teamEventMap.put(team2EKey, eventList2);
        }
        eventList2.add(sportsEvent);
    }

    /**
     * Set the last updated time in the milli-seconds format
     * 
     * @param timeInMillis
     *            the last updated time value to be set, in the milli-seconds format
     */
    public void setLastupdated(long timeInMillis)
    {
        put(FF_FANTASY_SCHEDULE_LAST_UPDATED, timeInMillis);
    }

    /**
     * Get the last updated time in the milli-seconds format
     * 
     * @return last updated, in the milli-seconds format
     */
    public long getLastupdated()
    {
        // Returns 0 when the time was never set.
        Long lastupdated = (Long) get(FF_FANTASY_SCHEDULE_LAST_UPDATED);
        return lastupdated == null ? 0 : lastupdated.longValue();
    }
    
    /**
     * Find the sports events of a team whose status is 1 to 4
     * 
     * @param teamEditorialKey the team's editorial key
     * @return the list of matching XmlSportsEventData objects, empty if none
     */
	public List<XmlSportsEventData> getValidTeamEventList(String teamEditorialKey) {
		// An unknown or unindexed key gives an empty list, never null.
		List<XmlSportsEventData> eventList = new LinkedList<XmlSportsEventData>();
		List<XmlSportsEventData> teamEvents = m_teamEventMap.get(teamEditorialKey);
		if (teamEvents != null) {
			// The events are copied first so filtering works on a fixed snapshot of the team's
			// list.
			eventList.addAll(teamEvents);
		}
		List<XmlSportsEventData> retEventList = new LinkedList<XmlSportsEventData>();
		for (XmlSportsEventData eventData : eventList) {
			int eventStatus = eventData.getEventStatus();
			// Only events with status 1, 2, 3 or 4 are returned. Any other status is left out.
			if (1 == eventStatus || 2 == eventStatus
					|| 3 == eventStatus || 4 == eventStatus) {
				retEventList.add(eventData);
			}
		}
		return retEventList;
	}
	
    /**
     * Dump the data structure into a string
     * 
     * @return the string represents the data structure
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("Game Schedule: ");
        builder.append(super.toString());

        return builder.toString();
    }
    
    public String getScheduleDate() {
        return (String) get(FF_FANTASY_SCHEDULE_DATE);
    }
}
