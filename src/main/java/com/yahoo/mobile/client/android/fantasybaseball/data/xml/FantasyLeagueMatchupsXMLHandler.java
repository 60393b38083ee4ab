/*
 * Builds an XmlLeagueWeekMatchups from a SAX league scoreboard feed. startElement opens the league
 * object and each matchup, and tracks nesting with the matchup, team and team_points flags plus
 * m_teamCount. endElement reads the trimmed text gathered in m_builder and stores it on the league
 * or on the current matchup, based on the element and those flags. A matchup is added to the
 * league when it closes. Because m_builder is emptied at every closing tag, each value is the text
 * since the previous closing tag.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FantasyLeagueMatchupsXMLHandler extends DefaultHandler implements IFFDefaultHandler {
    private StringBuilder m_builder;

    private XmlLeagueWeekMatchups m_currentLeagueMatchups;

    /**
     * True inside a matchup; separates the league's own week from matchup-level week data.
     */
    private boolean m_isMatchup = false;

    private boolean m_isTeam = false;

    private boolean m_isTeamPoints = false;

    private XmlMatchupData m_currentMatchup;

    /**
     * Reset per teams element and incremented per team: 1 selects the t1 keys, any other count the
     * t2 keys.
     */
    private int m_teamCount = 0;

    public FantasyLeagueMatchupsXMLHandler() {

    }

    @Override
    public BaseData getData() {
        // Null until a league element is seen.
        return m_currentLeagueMatchups;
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
        if ("league".equals(localName)) {
            m_currentLeagueMatchups = new XmlLeagueWeekMatchups();
        } else if ("matchup".equals(localName)) {
            m_currentMatchup = new XmlMatchupData();
            m_isMatchup = true;
        } else if ("teams".equals(localName)) {
            // Team numbering restarts for each teams list, so each matchup's first team is 1.
            m_teamCount = 0;
        } else if ("team".equals(localName)) {
            m_teamCount += 1;
            m_isTeam = true;
        } else if ("team_points".equals(localName)) {
            m_isTeamPoints = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("league_key".equals(localName)) {
            m_currentLeagueMatchups.put("lkey", m_builder.toString()
                    .trim());
        } else if ("league_update_timestamp".equals(localName)) {
            m_currentLeagueMatchups.put("league_update_timestamp",
                    m_builder.toString().trim());
        } else if ("current_week".equals(localName)) {
            Integer currentWeek = null;
            try {
                // Example: text 14 stores Integer 14 under c_wk; text abc logs a warning and
                // leaves c_wk unset.
                currentWeek = Integer.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.warn("Failed to parse " + m_builder.toString().trim() + " to an integer", e);
                currentWeek = null;
            }

            if (currentWeek != null) {
                m_currentLeagueMatchups.put("c_wk",
                        currentWeek);
            }
        } else if ("start_week".equals(localName)) {
            Integer startWeek = null;
            try {
                // Follows the same parse-or-skip rule as current_week and stores under s_wk.
                startWeek = Integer.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.warn("Failed to parse " + m_builder.toString().trim() + " to an integer", e);
                startWeek = null;
            }

            if (startWeek != null) {
                m_currentLeagueMatchups.put("s_wk",
                        startWeek);
            }
        } else if ("end_week".equals(localName)) {
            Integer endWeek = null;
            try {
                endWeek = Integer.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.warn("Failed to parse " + m_builder.toString().trim() + " to an integer", e);
                endWeek = null;
            }

            if (endWeek != null) {
                m_currentLeagueMatchups.put("e_wk", endWeek);
            }
        } else if (!m_isMatchup && "week".equals(localName)) {
            Integer gameWeek = null;
            try {
                gameWeek = Integer.parseInt(m_builder.toString().trim());
            } catch (NumberFormatException e) {
                Logger.warn("Failed to parse " + m_builder.toString().trim() + "to an integer", e);
                gameWeek = null;
            }

            if (gameWeek != null) {
                m_currentLeagueMatchups.put("wk", gameWeek);
            }
        } else if (m_isMatchup && "week_start".equals(localName)) {
            // week_start and week_end inside a matchup are stored on the league object, so each
            // matchup overwrites the previous value.
            m_currentLeagueMatchups.put("wk_start",
                    m_builder.toString().trim());
        } else if (m_isMatchup && "week_end".equals(localName)) {
            m_currentLeagueMatchups.put("wk_end",
                    m_builder.toString().trim());
        } else if ("matchup".equals(localName)) {
            // Clearing the matchup and its flag after adding it keeps later week elements at
            // league level.
            m_currentLeagueMatchups.addMatchup(m_currentMatchup);
            m_currentMatchup = null;
            m_isMatchup = false;
        } else if ("team".equals(localName)) {
            m_isTeam = false;
        } else if ("team_points".equals(localName)) {
            m_isTeamPoints = false;
        } else if ("is_tied".equals(localName)) {
            // is_tied and winner_team_key go to the current matchup with no flag check.
            m_currentMatchup.put("is_td", m_builder.toString()
                    .trim());
        } else if ("winner_team_key".equals(localName)) {
            m_currentMatchup.put("winner", m_builder.toString().trim());
        } else if (m_isTeam && "team_key".equals(localName)) {
            // Example: in the second team m_teamCount is 2, so team_key is stored under t2k.
            if (1 == m_teamCount) {
                m_currentMatchup.put("t1k", m_builder.toString()
                        .trim());
            } else {
                m_currentMatchup.put("t2k", m_builder.toString()
                        .trim());
            }
        } else if (m_isTeam && "name".equals(localName)) {
            if (1 == m_teamCount) {
                m_currentMatchup.put("t1n", m_builder.toString()
                        .trim());
            } else {
                m_currentMatchup.put("t2n", m_builder.toString()
                        .trim());
            }
        } else if (m_isTeam && m_isTeamPoints && "total".equals(localName)) {
            // The points total is taken only inside team_points of a team, so other total elements
            // are ignored.
            if (1 == m_teamCount) {
                m_currentMatchup
                        .put("t1t", m_builder.toString().trim());
            } else {
                m_currentMatchup
                        .put("t2t", m_builder.toString().trim());
            }
        }

        // Emptied at every closing tag so the next value starts fresh.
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
