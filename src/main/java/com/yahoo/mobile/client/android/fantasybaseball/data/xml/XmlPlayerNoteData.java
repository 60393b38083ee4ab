/*
 * Holds one player note as string fields (date, time, provider, text and id) that the base class
 * stores under the keys declared through getDataFieldDef. The typed getters read those fields back
 * through the base class's get and cast each to String.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

import com.yahoo.mobile.client.android.fantasybaseball.data.BaseData;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class XmlPlayerNoteData extends BaseData implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean DO_NOT_OBFUSCATE;
  
  public static final String FF_FANTASY_PLAYER_NOTE_DATE = "date";
  public static final String FF_FANTASY_PLAYER_NOTE_TIME = "time";
  public static final String FF_FANTASY_PLAYER_NOTE_PROVIDER = "provider";
  public static final String FF_FANTASY_PLAYER_NOTE_TEXT = "text";
  public static final String FF_FANTASY_PLAYER_NOTE_ID = "id";
  
  /**
   * The linked map keeps these keys in insertion order, and getDataFieldDef reports them in that
   * order. One static map is returned to every caller, so a change to it reaches every note.
   */
  private static LinkedHashMap<String, Integer> s_dataFields;
  
  static {
    s_dataFields = new LinkedHashMap<String, Integer>(8);
    s_dataFields.put(FF_FANTASY_PLAYER_NOTE_DATE, 2);
    s_dataFields.put(FF_FANTASY_PLAYER_NOTE_TIME, 2);
    s_dataFields.put(FF_FANTASY_PLAYER_NOTE_PROVIDER, 2);
    s_dataFields.put(FF_FANTASY_PLAYER_NOTE_TEXT, 2);
    s_dataFields.put(FF_FANTASY_PLAYER_NOTE_ID, 2);
  }
  
  @Override
  public String getContentType() {
    return CONTENT_TYPE_PLAYER_NOTE_DATA;
  }
  
  @Override
  public LinkedHashMap<String, Integer> getDataFieldDef() {
    return s_dataFields;
  }
  
  @Override
  public String toString() {
    // Prefixes a fixed label to the base class's own text.
    StringBuilder sb = new StringBuilder(1024);
    
    sb.append("Player Note: ");
    sb.append(super.toString());
    
    return sb.toString();
  }
  
  public String getNoteTime() {
    return (String)get(FF_FANTASY_PLAYER_NOTE_TIME);
  }
  
  public String getNoteDate() {
    return (String)get(FF_FANTASY_PLAYER_NOTE_DATE);
  }
  
  public String getNoteProvider() {
    return (String)get(FF_FANTASY_PLAYER_NOTE_PROVIDER);
  }
  
  public String getNoteContent() {
    return (String)get(FF_FANTASY_PLAYER_NOTE_TEXT);
  }
}
