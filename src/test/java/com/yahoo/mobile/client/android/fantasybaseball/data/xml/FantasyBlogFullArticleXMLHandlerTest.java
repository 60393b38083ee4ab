/*
 * Checks that FantasyBlogFullArticleXMLHandler returns the url of the article's first image with
 * its surrounding spaces trimmed, rather than the article's own url or the second image's url.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FantasyBlogFullArticleXMLHandlerTest {

    @Test
    public void pictureUrlIsTheFirstImageUrlOfTheArticle() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><results><article>"
                + "<urn>abc-123</urn><url>http://sports.yahoo.com/article/abc-123</url>"
                + "<images><image><url> http://l.yimg.com/pic/first.jpg </url><width>300</width></image>"
                + "<image><url>http://l.yimg.com/pic/second.jpg</url></image></images>"
                + "</article></results></query>";

        Object url = FantasyApiResponseXMLHandlerTest.parse(xml, new FantasyBlogFullArticleXMLHandler());

        assertEquals("http://l.yimg.com/pic/first.jpg", url);
    }
}
