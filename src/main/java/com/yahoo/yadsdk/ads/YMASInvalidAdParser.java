package com.yahoo.yadsdk.ads;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YSimpleXMLHandler;
import com.yahoo.yadsdk.util.YAdLog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is for parsing out invalid ads from YMAS.
 * 
 */
public class YMASInvalidAdParser {
	/**
	 * A parse action can cause two kinds of problems:
	 * 1. The server potentially returned a valid ad, but a transient error occurred at or near the ad network leading
	 *    to a bad response.
	 * 2. The server returned an ad which could not be parsed by the SDK (Non-transient errors)
	 *    Error codes 604, 602 and 601 are treated as non-transient.
	 */
	public YAd parse(String adResponseString) {
		// NOTE: If this ad fails, we will return null.

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// A null response throws here, outside the try, instead of returning null.
		Reader reader = new StringReader(adResponseString);

		try {
			SAXParser parser = factory.newSAXParser();
			try {
				// External entities are turned off so the response can't pull in outside content;
				// a parser lacking these features still parses with its defaults.
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// The parser doesn't support these features; go on with its defaults
			}

			HashMap<String, String> tagsOfInterest = new HashMap<String, String>();
			// Only the masyqlerror value is collected; null is just a placeholder until parsing
			// fills it.
			tagsOfInterest.put("masyqlerror", null);
			
			YSimpleXMLHandler handler = new YSimpleXMLHandler(tagsOfInterest);
			parser.parse(new InputSource(reader), handler);
			
	        String masReturnCode = handler.getValueForKey("masyqlerror");

	        // A missing tag or any unlisted code counts as transient.
	        boolean isTransientError = true;
	        
	        // The codes are matched as exact strings; anything else stays transient.
	        if (masReturnCode != null && ((masReturnCode.equals("604") || masReturnCode.equals("602")) || masReturnCode.equals("601"))) {
	        	isTransientError = false;
	        }

	        // Any response that parses yields an invalid ad, even without the tag.
	        return new YInvalidAd(isTransientError);
		} catch (SAXException e) {
		    YAdLog.e("yadsdk_log", "YMASInvalidAdParser: Hit a SAXException while parsing the ad string!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            // Each failure is logged twice: in full with the exception at the restricted level,
            // and as a short verbose line for everyone.
            YAdLog.v("yadsdk_log", "YMASInvalidAdParser: Hit a SAXException while parsing the ad string!", Constants.LogSensitivity.WHOLE_WORLD);
		} catch (IOException e) {
		    YAdLog.e("yadsdk_log", "YMASInvalidAdParser: Hit an IOException while parsing the ad string!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.v("yadsdk_log", "YMASInvalidAdParser: Hit an IOException while parsing the ad string!", Constants.LogSensitivity.WHOLE_WORLD);
		} catch (ParserConfigurationException e) {
		    YAdLog.e("yadsdk_log", "YMASInvalidAdParser: Hit a ParserConfigurationException while parsing the ad string!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.v("yadsdk_log", "YMASInvalidAdParser: Hit a ParserConfigurationException while parsing the ad string!", Constants.LogSensitivity.WHOLE_WORLD);
		} catch (Exception e) {
            YAdLog.e("yadsdk_log", "YMASInvalidAdParser: Hit an Exception while parsing the ad string!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.v("yadsdk_log", "YMASInvalidAdParser: Hit an Exception while parsing the ad string!", Constants.LogSensitivity.WHOLE_WORLD);
		}
		
		// Reached only when parsing failed, so a malformed response gives null rather than an
		// invalid ad.
		return null;
	}
}
