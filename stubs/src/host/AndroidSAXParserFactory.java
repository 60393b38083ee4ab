// Stands in for Android's own SAX parser factory on the JVM that runs the app (Robolectric). On a
// phone, SAXParserFactory.newInstance() gives a parser that reports each element's local name; the
// JDK's default one leaves it empty unless namespaces are turned on, and the app's handlers match
// local names. Surefire's argLine names this class in -Djavax.xml.parsers.SAXParserFactory.
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

    public AndroidSAXParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        mFactory.setNamespaceAware(isNamespaceAware());
        mFactory.setValidating(isValidating());
        return mFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mFactory.getFeature(name);
    }
}
