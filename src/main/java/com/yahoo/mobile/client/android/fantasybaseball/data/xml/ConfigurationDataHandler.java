/*
 * Parses a configuration response with SAX into a one-slot Object array that getConfigData
 * returns. startElement allocates the array on the configresponse root. For any other element it
 * looks the lowercased name up in CFG_NAME2ID to choose a slot. endElement writes that slot and
 * clears the choice, and text is buffered only while a known tag is chosen.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.share.util.Util;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigurationDataHandler extends DefaultHandler {
    private StringBuffer mBuffer;
    private static final String STRING_CONFIG = "config";
    private static final String STRING_CONFIG_RESPONSE = "configresponse";
    private static final String STRING_DISABLE_ADS = "disableads";

    /**
     * Maps lowercased element names to indexes into mConfigResult; each index must stay below the
     * array length of 1 allocated in startElement.
     */
    private static Hashtable<String, Integer> CFG_NAME2ID = new Hashtable<String, Integer>();
    private Object[] mConfigResult;
    private Integer mTagId;
    static {
        CFG_NAME2ID.put(STRING_DISABLE_ADS, new Integer(0));
    }

    public ConfigurationDataHandler() {
        mBuffer = new StringBuffer();
    }

    @Override
    public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes)
            throws SAXException {

        // Uses the local name only when Util.isEmpty says it is non-empty and the qualified name
        // is empty; otherwise the qualified name is used.
        String lName = !Util.isEmpty(pLocalName) && Util.isEmpty(pQName) ? pLocalName : pQName;
        lName = lName.toLowerCase();
        if (STRING_CONFIG_RESPONSE.equalsIgnoreCase(lName)) {
            mConfigResult = new Object[1];
        } else {
            // An unknown tag yields null, so characters ignores its text and endElement skips it.
            mTagId = CFG_NAME2ID.get(lName);

            if (mBuffer.length() > 0)
                mBuffer = new StringBuffer();
        }
    }

    @Override
    public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
        String lName = !Util.isEmpty(pLocalName) && Util.isEmpty(pQName) ? pLocalName : pQName;
        lName = lName.toLowerCase();
        String lValue = mBuffer.toString();

        if (mTagId != null) {
            switch (mTagId) {
                case 0:
                    // The presence of disableads alone sets slot 0 to true; its text is not read.
                    mConfigResult[mTagId] = true;
                    break;
                default:
                    mConfigResult[mTagId] = lValue;
            }
        }
        mTagId = null;
    }

    @Override
    public void characters(char[] pCharacter, int pStart, int pLength) throws SAXException {
        if (mTagId != null)
            mBuffer.append(pCharacter, pStart, pLength);
    }

    public Object[] getConfigData() {
        return mConfigResult;
    }
}
