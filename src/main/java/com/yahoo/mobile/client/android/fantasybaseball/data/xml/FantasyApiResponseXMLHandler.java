package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's answer to a write. An error element's description is the server's message;
 * an answer without one is a success and gives null.
 */
public class FantasyApiResponseXMLHandler extends DefaultHandler implements IFFDefaultHandler {

    private StringBuilder m_builder;

    private String m_errorDescription;

    private boolean m_isError = false;

    @Override
    public Object getData() {
        // Null on success. The YQL error's description may itself be an URL-encoded error
        // document, which the caller decodes and parses again.
        return m_errorDescription;
    }

    @Override
    public void startDocument() throws SAXException {
        m_builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if ("error".equals(localName)) {
            m_isError = true;
        }
        m_builder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("error".equals(localName)) {
            m_isError = false;
        } else if (m_isError && m_errorDescription == null
                && "description".equals(localName)) {
            m_errorDescription = m_builder.toString().trim();
        }
        m_builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        m_builder.append(ch, start, length);
    }
}
