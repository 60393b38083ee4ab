/*
 * Extracts a text article body from a SAX stream as an HTML string of <p> paragraphs. Three flags
 * track nesting: inside a ContentItem, inside one whose MediaType has FormalName Text, and inside
 * that item's body.content. Each closing p within that context appends its trimmed text. Character
 * data collects in m_builder, which every closing tag empties.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FantasyBlogArticleXMLHandler extends DefaultHandler implements
        IFFDefaultHandler {

    private StringBuilder m_builder;

    private StringBuilder m_articleContent;

    private boolean m_isContentItem = false;

    private boolean m_isArticleContent = false;

    private boolean m_isBodyContent = false;

    @Override
    public Object getData() {
        // Null when no qualifying body.content element was seen.
        return m_articleContent == null ? null : m_articleContent.toString();
    }

    @Override
    public void startDocument() throws SAXException {
        m_builder = new StringBuilder();
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("ContentItem".equals(localName)) {
            m_isContentItem = true;
        } else if (m_isContentItem && "MediaType".equals(localName)) {
            if ("Text".equals(attributes.getValue("FormalName"))) {
                m_isArticleContent = true;
            }
        } else if (m_isArticleContent && "body.content".equals(localName)) {
            m_isBodyContent = true;
            // A fresh builder is made for each body.content, so the last qualifying body replaces
            // any earlier one.
            m_articleContent = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("ContentItem".equals(localName)) {
            m_isContentItem = false;
            // Leaving a ContentItem drops the Text media match, so the next item must declare its
            // own.
            m_isArticleContent = false;
        } else if (m_isArticleContent && "body.content".equals(localName)) {
            m_isBodyContent = false;
        } else if (m_isBodyContent && "p".equals(localName)
                && m_articleContent != null) {
            // Because m_builder is emptied at every closing tag, the paragraph holds only the text
            // gathered since the previous closing tag; for example <p>Hi</p> appends <p>Hi</p>.
            m_articleContent.append("<p>").append(m_builder.toString().trim())
                    .append("</p>");
        }

        m_builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        m_builder.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }
}
