/*
 * A SAX handler whose callbacks share one text buffer and an image flag. startElement raises the
 * flag on image and clears the buffer. characters appends to the buffer. endElement either drops
 * the flag or, while inside an image, keeps the trimmed buffer of the first url element to close.
 * getData then hands that value back.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Takes the picture url of a full article: the text of the first url element inside an image
 * element.
 */
public class FantasyBlogFullArticleXMLHandler extends DefaultHandler implements
        IFFDefaultHandler {

    private StringBuilder m_builder;

    private String m_pictureUrl;

    private boolean m_isImage = false;

    @Override
    public Object getData() {
        // Null when the article has no image url.
        return m_pictureUrl;
    }

    @Override
    public void startDocument() throws SAXException {
        // The buffer is made here rather than at construction, so a new document starts empty and
        // startDocument has to run before any other callback.
        m_builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("image".equals(localName)) {
            m_isImage = true;
        }
        m_builder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("image".equals(localName)) {
            m_isImage = false;
        } else if (m_isImage && m_pictureUrl == null && "url".equals(localName)) {
            // Once this is set, later url elements are ignored, even inside a second image.
            m_pictureUrl = m_builder.toString().trim();
        }
        m_builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        m_builder.append(ch, start, length);
    }
}
