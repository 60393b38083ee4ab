package com.yahoo.yadsdk;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills the given map with the text content of the tags of interest (its keys).
 * Other tags are skipped; a tag that occurs more than once keeps its last content.
 */
public class YSimpleXMLHandler extends DefaultHandler {

	private Map<String, String> mTagsOfInterest;
	private String mCurrentTag = null;
	private StringBuilder mCurrentContent = new StringBuilder();

	public YSimpleXMLHandler(Map<String, String> tagsOfInterest) {
		mTagsOfInterest = tagsOfInterest;
	}

	public String getValueForKey(String key) {
		return mTagsOfInterest.get(key);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tag = getTagName(localName, qName);
		if (mCurrentTag == null && mTagsOfInterest.containsKey(tag)) {
			mCurrentTag = tag;
			mCurrentContent.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mCurrentTag != null) {
			mCurrentContent.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (mCurrentTag != null && mCurrentTag.equals(getTagName(localName, qName))) {
			mTagsOfInterest.put(mCurrentTag, mCurrentContent.toString());
			mCurrentTag = null;
		}
	}

	private String getTagName(String localName, String qName) {
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
