/*
 * Parses a message board feed with SAX into an XmlMsgBoardData holding thread objects, each with a
 * topic message and reply messages. Boolean flags follow the nesting of message_board, threads,
 * thread, message and replies, and startElement creates the board, thread and message objects as
 * those elements open. endElement stores trimmed text from m_builder on the thread, the message or
 * the board, based on the element and flags. It also attaches finished messages and threads to
 * their parents, and m_builder is emptied after every closing tag.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FantasyMessageBoardXMLHandler extends DefaultHandler implements IFFDefaultHandler {
    private XmlMsgBoardData m_currMsgBoard = null;
    private XmlMsgBoardThreadData m_currItem = null;
    private XmlMsgBoardThreadMsgData m_msgBoardThreadMsg = null;
    private boolean m_messageboard = false;
    private boolean m_threads = false;
    private boolean m_thread = false;
    private boolean m_message = false;
    /**
     * Set when replies opens and reset only when the next thread starts, so messages closing after
     * that point count as replies.
     */
    private boolean m_replies = false;
    private StringBuilder m_builder = new StringBuilder();

    @Override
    public Object getData() {
        // Null until message_board is seen.
        return m_currMsgBoard;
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

        // Entering message_board enables the threads check below.
        if ("message_board".equals(localName)) {
            m_messageboard = true;
            m_currMsgBoard = new XmlMsgBoardData();
        } else if (m_messageboard && "threads".equals(localName)) {
            m_threads = true;
        } else if (m_threads && "thread".equals(localName)) {
            m_thread = true;
            // A new thread starts with no replies seen, so its first message becomes the topic.
            m_replies = false;
            m_currItem = new XmlMsgBoardThreadData();
        } else if (m_thread && "message".equals(localName)) {
            m_message = true;
            // Each message gets a fresh object, so fields never carry over between messages.
            m_msgBoardThreadMsg = new XmlMsgBoardThreadMsgData();
        } else if (m_thread && "replies".equals(localName)) {
            m_replies = true;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (m_thread && "thread_id".equals(localName)) {
            // thread_id text is stored under the key thead_id.
            m_currItem.put("thead_id", m_builder.toString().trim());
        } else if (m_thread && "subject".equals(localName)) {
            m_currItem.put("subject", m_builder.toString().trim());
        } else if (m_thread && "num_messages".equals(localName)) {
            // Numeric fields are converted by UiUtils.parseInt or UiUtils.parseLong before they
            // are stored.
            m_currItem.put("num_messages",
                    UiUtils.parseInt(m_builder.toString().trim()));
        } else if (m_thread && !m_message && "creator_name".equals(localName)) {
            m_currItem.put("creator_name", m_builder.toString()
                    .trim());
        } else if (m_thread && !m_message && "creator_team_name".equals(localName)) {
            m_currItem.put("creator_team_name", m_builder
                    .toString().trim());
        } else if (m_thread && !m_message && "creator_team_key".equals(localName)) {
            m_currItem.put("creator_team_key", m_builder.toString()
                    .trim());
        } else if (m_thread && !m_message && "create_time".equals(localName)) {
            // create_time is stored under the key creator_time.
            m_currItem.put("creator_time",
                    UiUtils.parseLong(m_builder.toString().trim()));
        } else if (m_thread && "last_post_name".equals(localName)) {
            m_currItem.put("last_post_name", m_builder.toString()
                    .trim());
        } else if (m_thread && "last_post_team_name".equals(localName)) {
            m_currItem.put("last_post_team_name", m_builder
                    .toString().trim());
        } else if (m_thread && "last_post_team_key".equals(localName)) {
            m_currItem.put("last_post_team_key", m_builder
                    .toString().trim());
        } else if (m_thread && "last_activity_time".equals(localName)) {
            m_currItem.put("last_activity_time",
                    UiUtils.parseLong(m_builder.toString().trim()));
        } else if (m_thread && "pinned".equals(localName)) {
            m_currItem.put("pinned",
                    UiUtils.parseInt(m_builder.toString().trim()));
        } else if (m_thread && "thread".equals(localName)) {
            m_thread = false;
            m_currMsgBoard.addThread(m_currItem);
        } else if (m_thread && m_message && "creator_name".equals(localName)) {
            m_msgBoardThreadMsg.put("creator_name", m_builder
                    .toString().trim());
        } else if (m_thread && m_message && "creator_team_name".equals(localName)) {
            m_msgBoardThreadMsg.put("creator_team_name", m_builder
                    .toString().trim());
        } else if (m_thread && m_message && "creator_team_key".equals(localName)) {
            m_msgBoardThreadMsg.put("creator_team_key", m_builder
                    .toString().trim());
        } else if (m_thread && m_message && "create_time".equals(localName)) {
            m_msgBoardThreadMsg.put("creator_time",
                    UiUtils.parseLong(m_builder.toString().trim()));
        } else if (m_thread && "content".equals(localName)) {
            m_msgBoardThreadMsg
                    .put("content", m_builder.toString().trim());
        } else if (m_thread && "message_id".equals(localName)) {
            m_msgBoardThreadMsg.put("message_id", m_builder.toString()
                    .trim());
        } else if (m_thread && m_message && !m_replies && "message".equals(localName)) {
            m_message = false;
            m_currItem.setThreadTopic(m_msgBoardThreadMsg);
        } else if (m_thread && m_message && m_replies && "message".equals(localName)) {
            m_message = false;
            m_currItem.addThreadMsg(m_msgBoardThreadMsg);
        } else if ("num_threads".equals(localName)) {
            // num_threads is matched with no flag check and stored on the board.
            m_currMsgBoard.put("num_threads",
                    UiUtils.parseInt(m_builder.toString().trim()));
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
