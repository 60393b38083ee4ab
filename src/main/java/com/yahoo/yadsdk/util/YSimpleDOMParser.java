package com.yahoo.yadsdk.util;

import com.yahoo.yadsdk.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class YSimpleDOMParser {
	
	/**
	 * getConfiguration hands out this live map; keys are element names and values are the text of
	 * each element's first child.
	 */
	private Map<String,String> mConfiguration = new HashMap<String, String>();
	
	/**
	 * Stays false until a parse call runs to the end without an exception.
	 */
	private boolean mIsConfigurationValid = false;
	
	public boolean isConfigurationValid() {
		return mIsConfigurationValid;
	}

	public Map<String, String> getConfiguration() {
		return mConfiguration;
	}

	public void parse(String dom) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			NodeList lConfigNodes = null;
			Node lConfigNode = null;
			StringBuilder lTrimDom = new StringBuilder();
			// True right after a '>', so the whitespace run following a tag is skipped; e.g.
			// "<a>\n  <b> x y</b>" becomes "<a><b>x y</b>", since the space after 'x' follows a
			// non-'>' character.
			boolean lIsPreviousCharacterTagEnding = false;
			

			for (int ct = 0; ct < dom.length(); ct++) {
				char lCurrentCharacter = dom.charAt(ct);
				//Prepare DOM by not adding extra spaces, tabs and new lines
				if (lIsPreviousCharacterTagEnding && (lCurrentCharacter == ' ' || lCurrentCharacter == '\n' || lCurrentCharacter == '\t')) {
					continue;
				} else {
					lTrimDom.append(lCurrentCharacter);
					//Reset if it is not
					lIsPreviousCharacterTagEnding = false;
					if (lCurrentCharacter == '>') {
						lIsPreviousCharacterTagEnding = true;
					}
				}
			}
		
			
			// Without the trim, indentation between elements would become text-node children, and
			// getFirstChild() on such a node returns null.
			InputStream is = new ByteArrayInputStream(lTrimDom.toString().getBytes());
			
			
			Document doc = db.parse(is);

			Element docElement = doc.getDocumentElement();

			YAdLog.i("yadsdk_log", "YSimpleDOMParser: Reading global params", Constants.LogSensitivity.YAHOO_SENSITIVE);
			
			// Global config section is being read and stored
			lConfigNodes = docElement.getElementsByTagName("global");

			// With no global element this is null, and the next call throws; the generic catch
			// then leaves the configuration invalid.
			lConfigNode = lConfigNodes.item(0);

			NodeList lConfigs = lConfigNode.getChildNodes();
			
			for(int ct = 0;ct < lConfigs.getLength();ct++) {
				Node lCurrentConfigNode = lConfigs.item(ct);
				// Each child needs a child node of its own, so an empty element such as <k/>
				// throws and aborts the parse; a repeated name keeps the later value.
				mConfiguration.put(lCurrentConfigNode.getNodeName(), lCurrentConfigNode.getFirstChild().getNodeValue());
				YAdLog.v("yadsdk_log", "YSimpleDOMParser: Got global params: " + lCurrentConfigNode.getNodeName() + " -> " + lCurrentConfigNode.getFirstChild().getNodeValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			
			//Version config section is being read and stored
			lConfigNodes = docElement.getElementsByTagName("v1.9.0.1");
			// The version section is optional; its absence is only logged.
			if (lConfigNodes.getLength() > 0) {
				lConfigNode = lConfigNodes.item(0);
				YAdLog.i("yadsdk_log", "YSimpleDOMParser: Tring to read version params: Got one!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				lConfigs = lConfigNode.getChildNodes();
				for(int ct = 0;ct < lConfigs.getLength();ct++) {
					Node lCurrentConfigNode = lConfigs.item(ct);
					// put overwrites any global value that has the same key.
					mConfiguration.put(lCurrentConfigNode.getNodeName(), lCurrentConfigNode.getFirstChild().getNodeValue());
					YAdLog.v("yadsdk_log", "YSimpleDOMParser: Got version params: " + lCurrentConfigNode.getNodeName() + " -> " + lCurrentConfigNode.getFirstChild().getNodeValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			} else {
				YAdLog.i("yadsdk_log", "YSimpleDOMParser: Tring to read version params:  None present!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			mIsConfigurationValid = true;
		} catch (ParserConfigurationException pce) {
			YAdLog.e("yadsdk_log", "YSimpleDOMParser: A parser exception occurred while trying to parse the dom " + pce.getMessage(),Constants.LogSensitivity.YAHOO_SENSITIVE,pce);
			mIsConfigurationValid = false;
		} catch (SAXException se) {
			YAdLog.e("yadsdk_log", "YSimpleDOMParser: A SAX exception occurred while trying to parse the dom " + se.getMessage(),Constants.LogSensitivity.YAHOO_SENSITIVE,se);
			mIsConfigurationValid = false;
		} catch (IOException ioe) {
			YAdLog.e("yadsdk_log", "YSimpleDOMParser: An IO exception occurred while trying to parse the dom " + ioe.getMessage(),Constants.LogSensitivity.YAHOO_SENSITIVE,ioe);
			mIsConfigurationValid = false;
		} catch (Exception e) {
			YAdLog.e("yadsdk_log", "YSimpleDOMParser: An exception occurred while trying to parse the dom " + e.getMessage(),Constants.LogSensitivity.YAHOO_SENSITIVE,e);
			mIsConfigurationValid = false;
		}
	}

}
