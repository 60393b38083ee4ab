/*
 * Runs FantasyApiResponseXMLHandler on hand-written answers, using a JAXP SAX parser set up as
 * Android's is. An error answer carries the API's own error document URL-encoded inside its
 * description, so the handler is applied twice. The first pass pulls out the encoded text, and the
 * second pass, on the decoded text, gives the readable message. An answer with no error element
 * gives null.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class FantasyApiResponseXMLHandlerTest {

    /** Parses as Android's default SAX parser does: namespace aware, so handlers get local names. */
    static Object parse(String xml, IFFDefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                (org.xml.sax.helpers.DefaultHandler) handler);
        return handler.getData();
    }

    @Test
    public void errorAnswerGivesTheServersMessageAfterTheSecondParse() throws Exception {
        String apiError = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xml:lang=\"en-us\">"
                + "<description>You cannot add a player you already have.</description><detail/></error>";
        // URLEncoder turns the inner document's markup into plain text (for example '<' becomes
        // %3C), so the first parse sees it as the description's characters.
        String yqlError = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<error xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:lang=\"en-US\">"
                + "<description>" + URLEncoder.encode(apiError, "UTF-8") + "</description></error>";

        // The same two steps as processSubmit and processTransaction on a failed write.
        String first = (String) parse(yqlError, new FantasyApiResponseXMLHandler());
        // Decoding gives back the apiError text, which the second, fresh handler reads as a
        // document of its own.
        String message = (String) parse(URLDecoder.decode(first, "UTF-8"), new FantasyApiResponseXMLHandler());

        assertEquals("You cannot add a player you already have.", message);
    }

    @Test
    public void answerWithoutErrorGivesNoMessage() throws Exception {
        String ok = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"1\">"
                + "<results><fantasy_content><description>not an error</description></fantasy_content>"
                + "</results></query>";

        // Here the description sits under fantasy_content rather than under error, and the handler
        // reports nothing.
        assertNull(parse(ok, new FantasyApiResponseXMLHandler()));
    }
}
