package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class used to extract specific tags from the incoming ad response string
 * 
 * This parser uses the default SAXParser
 * 
 * Pass your tags of interest to the constructor and this parser will pick them up
 */
public class YSimpleXMLParser {

	// Contains the tags of interest and their corresponding content values
	private Map<String, String> mTagsOfInterest;
	
	/**
	 * Creates a parser for the given tags
	 * @param tagsOfInterest - The set of tags you are interested in from the incoming XML response string
	 */
	public YSimpleXMLParser(Set<String> tagsOfInterest) {
		
		// Every tag of interest starts mapped to null, so a tag the handler never fills stays null
		// in the result. An empty set gives an empty map, and a null set throws here.
		mTagsOfInterest = new HashMap<String, String> ();
		for (String s: tagsOfInterest)
			mTagsOfInterest.put(s, null);
	}
	
	/**
	 * Parses the given XML response string looking for the tags that interest the user. The
	 * tags are passed during the initialization phase of this Parser object. 
	 * @param xmlResponseString - The incoming XML response
	 * @return - A Map of tags the user is interested in with their corresponding content values
	 */
	public Map<String, String> parse(String xmlResponseString) {
	
		// Initialize the parser factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		// Do not resolve external entities from the ad response
		try {
			// Setting a feature throws if the platform parser does not support it. That failure is
			// ignored and parsing goes on with the parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception featureException) {
			// The platform parser does not support these features
		}
		
		// Create a reader on the input string
		Reader reader = new StringReader(xmlResponseString);
		
		// Every parse failure is logged and swallowed. The caller still gets the map, with only
		// the tags filled before the failure. A null response string throws in the StringReader
		// constructor above, outside this try.
		try {
			// Create the parser
			SAXParser saxParser = factory.newSAXParser();
			
			// Instantiate the handler
			YSimpleXMLHandler adHandler = new YSimpleXMLHandler(mTagsOfInterest);
			
			// Begin the parsing process
			saxParser.parse(new InputSource(reader), adHandler);
			
			
		} catch (SAXException saxException) {
			// Each failure is logged twice: with the exception at YAHOO_SENSITIVE, and as a bare
			// message at WHOLE_WORLD.
			YAdLog.e("yadsdk_log", 
					"YSimpleXMLParser: Hit a SAXException while parsing the ad string!",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					saxException);
			YAdLog.v("yadsdk_log", 
					"YSimpleXMLParser: Hit a SAXException while parsing the ad string!",
					Constants.LogSensitivity.WHOLE_WORLD);
		} catch (IOException ioException) {
			YAdLog.e("yadsdk_log", 
					"YSimpleXMLParser: Hit an IOException while parsing the ad string!",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					ioException);
			YAdLog.v("yadsdk_log", 
					"YSimpleXMLParser: Hit an IOException while parsing the ad string!",
					Constants.LogSensitivity.WHOLE_WORLD);
		} catch (ParserConfigurationException parseConfigException) {
			YAdLog.e("yadsdk_log", 
					"YSimpleXMLParser: Hit a ParserConfigurationException while parsing the ad string!",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					parseConfigException);
			YAdLog.v("yadsdk_log", 
					"YSimpleXMLParser: Hit a ParserConfigurationException while parsing the ad string!",
					Constants.LogSensitivity.WHOLE_WORLD);
		} catch (Exception generalException) {
			YAdLog.e("yadsdk_log", 
					"YSimpleXMLParser: Hit an Exception while parsing the ad string!",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					generalException);
			YAdLog.v("yadsdk_log", 
					"YSimpleXMLParser: Hit an Exception while parsing the ad string!",
					Constants.LogSensitivity.WHOLE_WORLD);
		}
		
		// This is the same map handed to the handler, not a copy. Callers in this package build a
		// new parser for each string they parse.
		return mTagsOfInterest;
	}
}
