/*
 * Turns a SAX schedule feed into one XmlGameScheduleData holding an XmlSportsEventData for each
 * sports-event. Nearly all data comes from attributes in startElement, copied under short keys
 * into the current event. endElement only clears context flags and, when sports-event closes, adds
 * the event to the schedule. m_teamCount, reset per event and bumped on each team, routes team
 * fields to the t1_ or t2_ keys. The site-metadata and team-metadata flags decide which parent a
 * name element belongs to.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * XML handler for games and schedule data scenario
 *
 */
public class FantasyGameScheduleXMLHandler extends DefaultHandler implements IFFDefaultHandler {
    private StringBuilder m_builder;

    // Game Schedule info
    private XmlGameScheduleData m_currentGameSchedule;

    private XmlSportsEventData m_currentSportsEvent;

    /**
     * True between site-metadata tags, so name and home-location there describe the venue.
     */
    private boolean m_isSiteMetadata = false;

    /**
     * True between team-metadata tags, so a name there is the team's name.
     */
    private boolean m_isTeamMeta = false;

    /**
     * 1 for the first team in the current event and 2 for the second; team fields at any other
     * count are dropped.
     */
    private int m_teamCount = 0;

    public FantasyGameScheduleXMLHandler() {

    }

    @Override
    public BaseData getData() {
        // Null until a schedule element is seen.
        return m_currentGameSchedule;
    }

    @Override
    public void startDocument() throws SAXException {
        m_builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if ("schedule".equals(localName)) {
            // Schedule
            m_currentGameSchedule = new XmlGameScheduleData();
        } else if ("sports-event".equals(localName)) {
            // Sports event
            m_currentSportsEvent = new XmlSportsEventData();
            // Reset so the first team of each event counts as 1.
            m_teamCount = 0;
        } else if ("event-metadata".equals(localName)) {
            // A missing attribute comes back from getValue as null and is passed to put as is.
            m_currentSportsEvent.put("ev_key",
                    attributes.getValue("event-key"));
            m_currentSportsEvent.put("ev_status",
                    attributes.getValue("event-status"));
            m_currentSportsEvent.put("ev_s_time",
                    attributes.getValue("start-date-time"));
            m_currentSportsEvent.put("ev_c_type",
                    attributes.getValue("date-coverage-type"));
        } else if ("site-metadata".equals(localName)) {
            m_isSiteMetadata = true;
        } else if (m_isSiteMetadata && "name".equals(localName)) {
            m_currentSportsEvent.put("st_name",
                    attributes.getValue("full"));
        } else if (m_isSiteMetadata && "home-location".equals(localName)) {
            m_currentSportsEvent.put("st_city",
                    attributes.getValue("city"));
            // State is optional
            if (attributes.getValue("state") != null) {
                m_currentSportsEvent.put("st_stt",
                        attributes.getValue("state"));
            }
        } else if ("sports-property".equals(localName)) {
            String formalNameValue = attributes.getValue("formal-name");
            // Only the display-status property is kept; other formal names are ignored.
            if ("display-status".equals(formalNameValue)) {
                m_currentSportsEvent.put("d_stts",
                        attributes.getValue("value"));
            }
        } else if ("event-metadata-baseball".equals(localName)) {
            m_currentSportsEvent.put("prd_val",
                    attributes.getValue("inning-value"));
            m_currentSportsEvent.put("prd_tm_rem",
                    attributes.getValue("inning-half"));
        } else if ("team".equals(localName)) {
            m_teamCount++;
        } else if ("team-metadata".equals(localName)) {
            m_isTeamMeta = true;
            // Example: in an event's second team element m_teamCount has gone from 0 to 1 to 2, so
            // its team-key and alignment land under t2_e_key and t2_align.
            if (1 == m_teamCount) {
                // First team
                m_currentSportsEvent.put("t1_e_key",
                        attributes.getValue("team-key"));
                m_currentSportsEvent.put("t1_align",
                        attributes.getValue("alignment"));
            } else if (2 == m_teamCount) {
                // Second team
                m_currentSportsEvent.put("t2_e_key",
                        attributes.getValue("team-key"));
                m_currentSportsEvent.put("t2_align",
                        attributes.getValue("alignment"));
            }
        } else if (m_isTeamMeta && "name".equals(localName)) {
            if (1 == m_teamCount) {
                // First team
                m_currentSportsEvent.put("t1_name",
                        attributes.getValue("full"));
                m_currentSportsEvent.put("t1_abbr",
                        attributes.getValue("abbreviation"));
            } else if (2 == m_teamCount) {
                // Second team
                m_currentSportsEvent.put("t2_name",
                        attributes.getValue("full"));
                m_currentSportsEvent.put("t2_abbr",
                        attributes.getValue("abbreviation"));
            }
        } else if ("team-stats".equals(localName)) {
            // team-stats are keyed by the count alone, with no metadata flag.
            if (1 == m_teamCount) {
                // First team
                m_currentSportsEvent.put("t1_scr",
                        attributes.getValue("score"));
                m_currentSportsEvent.put("t1_otcm",
                        attributes.getValue("event-outcome"));
            } else if (2 == m_teamCount) {
                // Second team
                m_currentSportsEvent.put("t2_scr",
                        attributes.getValue("score"));
                m_currentSportsEvent.put("t2_otcm",
                        attributes.getValue("event-outcome"));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("site-metadata".equals(localName)) {
            // Cleared so later name elements are not taken as the venue.
            m_isSiteMetadata = false;
        } else if ("team-metadata".equals(localName)) {
            m_isTeamMeta = false;
        } else if ("sports-event".equals(localName)) {
            // The event is added only when it closes, after all its child attributes are stored.
            m_currentGameSchedule.addSportsEvent(m_currentSportsEvent);
        }

        m_builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        m_builder.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }
}
