/*
 * Builds a list of XmlBlogData entries from an articles feed via SAX. startElement opens the list
 * on articles and a new entry on each article. endElement copies the trimmed text of known child
 * tags into the current entry and appends the entry to the list when article closes. Text
 * accumulates in m_builder and is cleared at every closing tag.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FantasyBlogListXMLHandler extends DefaultHandler implements IFFDefaultHandler {

    private StringBuilder m_builder;

    private List<XmlBlogData> m_currentBlogList;
    private XmlBlogData m_currentBlogData;

    public FantasyBlogListXMLHandler() {
        // An entry exists before the first article, so field tags that arrive earlier write into
        // it instead of hitting null.
        m_currentBlogData = new XmlBlogData();
    }

    @Override
    public Object getData() {
        // Null if no articles element was seen.
        return m_currentBlogList;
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
        if ("articles".equals(localName)) {
            m_currentBlogList = new LinkedList<XmlBlogData>();
        } else if ("article".equals(localName)) {
            m_currentBlogData = new XmlBlogData();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("article".equals(localName)) {
            // Entries are kept only once an articles element has created the list.
            if (m_currentBlogList != null && m_currentBlogData != null) {
                m_currentBlogList.add(m_currentBlogData);
            }
        } else if ("urn".equals(localName)) {
            m_currentBlogData.put("urn", m_builder.toString().trim());
        } else if ("title".equals(localName)) {
            m_currentBlogData.put("title", m_builder.toString().trim());
        } else if ("provider_long".equals(localName)) {
            // provider_long is stored under the key source.
            m_currentBlogData.put("source", m_builder.toString().trim());
        } else if ("summary".equals(localName)) {
            m_currentBlogData.put("summary", m_builder.toString().trim());
        } else if ("unixtime".equals(localName)) {
            try {
                // For example, text 42 is stored as a Long under timestamp; non-numeric text logs
                // a warning and leaves the key unset.
                Long timeStampe = Long.parseLong(m_builder.toString().trim());
                m_currentBlogData.put("timestamp", timeStampe);
            } catch (NumberFormatException ex) {
                Logger.warn("Failed to parse " + m_builder.toString().trim(), ex);
            }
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
