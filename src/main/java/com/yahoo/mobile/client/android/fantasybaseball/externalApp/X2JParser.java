/*
 * Builds a JSON tree from SAX callbacks: startElement pushes a new object holding the element's
 * attributes as "@name" keys, characters appends non-blank text under "#text" on the innermost
 * open element, and endElement pops that object and attaches it to the enclosing one under the
 * element's local name. The constructor pushes root first, so getData returns the whole document
 * once parsing ends; startDocument resets nothing, so a second parse adds into the same root.
 */
package com.yahoo.mobile.client.android.fantasybaseball.externalApp;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.IFFDefaultHandler;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *   This class simply retrieves all fields from an XML file.
 *   It turns an XML file into a JSON object.
 */
public class X2JParser extends DefaultHandler implements IFFDefaultHandler {
    private Stack<JSONObject> stack = new Stack<JSONObject>();
    private JSONObject root = new JSONObject();
    /**
     * Innermost open element and the target of characters(); once an element closes it falls back
     * to the enclosing one, so text that follows a child lands on the parent.
     */
    private JSONObject parent = root;
    private JSONObject curr = null;
    private boolean includeNodeId = false;
    
    public X2JParser() {
        try
        {
            if(includeNodeId){
                root.put("#node", "root");
            }
            stack.push(root);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public JSONObject getData(){
        return root;
    }
    
    public void endDocument() throws SAXException {
    
    }

    public void endPrefixMapping(String prefix) throws SAXException {	
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    
    }

    public void processingInstruction(String target, String data) throws SAXException {
      
    }

    public void setDocumentLocator(Locator locator) {
      
    }

    public void skippedEntity(String name) throws SAXException {
       
    }

    public void startDocument() throws SAXException {
     
    }
    
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        try {
            curr = new JSONObject();
            if(includeNodeId){
                curr.put("#node", localName);
            }
            
            stack.push(curr);
            
            if (atts.getLength() > 0) {
                for(int i=0; i < atts.getLength(); i++){
                    curr.put("@"+atts.getLocalName(i), atts.getValue(i));
                }
            }
            
            parent = curr;
        } catch (Exception e) {
            Logger.error(e);
        }
    }    
    
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
      
    }

    /**
     * Unlike JSONObject.accumulate, this always stores an array: a first value becomes a
     * one-element array, and an existing non-array value is wrapped before val is appended.
     */
    public final void accumulate(JSONObject node, String key, Object val) throws JSONException {
        JSONArray array = null;
        try {
            if (node.has(key)) {
                array = node.optJSONArray(key);
                if (array == null) {
                    array = new JSONArray();
                    array.put(node.get(key));
                    node.put(key, array);
                }
            }
            if (array == null) {
                array = new JSONArray();
                node.put(key, array);
            }
            array.put(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        
        try {
            curr = stack.pop();
            parent = stack.peek();
            // Empty elements with no attributes, text or children are dropped. Text-only elements
            // collapse to their string, e.g. <n>5</n> gives "n":"5" and a second <n>6</n> turns it
            // into ["5","6"]. Any other element is added as an object inside an array, so <a><b
            // x="1"/></a> yields "a":[{"b":[{"@x":"1"}]}].
            if(curr.length() != 0){
                if(curr.length() == 1 && curr.has("#text")){
                    parent.accumulate(localName, curr.get("#text"));
                }else if(curr.length() == 2 && curr.has("#text") && curr.has("#node")){
                    parent.accumulate(localName, curr.get("#text"));
                }else{
                    accumulate(parent, localName, curr);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    
        if (length > 0) {
            try {
                String txt = String.copyValueOf(ch, start, length);
                // SAX may deliver one text run in several calls, so the chunks are concatenated;
                // whitespace-only chunks are skipped, but kept chunks are not trimmed.
                if (txt.trim().length()>0) {
                    String newTxt = txt;
                    if(parent.has("#text")){
                        newTxt = parent.getString("#text");
                        newTxt += txt;
                    }
                    
					parent.put("#text", newTxt);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
