/*
 * Keeps logged events as rows in an SQLite table until they are flushed. The constructor opens the
 * database through the nested SQLiteOpenHelper subclass, which runs the schema statements when the
 * database is first created. addEvent inserts one row per event, and triggers keep a one-row
 * counter table in step with inserts and deletes; needsToFlush and trim compare that counter with
 * the row limit. prepareToFlush reads all rows in ID order, turns each back into an event in a
 * JSON array, then deletes the rows it read. After cleanup closes the database, the isOpen checks
 * turn adds, counts and flushes into no-ops.
 */
package com.yahoo.uda.yi13n;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * SQLiteEventBuffer is a buffer that stores events in a sqlite database.
 */
public class SQLiteEventBuffer implements EventBuffer {
   private static final String DATABASE_NAME = "YI13N";
   private static final String TABLE_NAME = "EventLog";
   private static final int DATABASE_VERSION = 1;
   /**
    * Run in order by DBHelper.onCreate. The counter row is seeded with 0 before the triggers
    * exist, so from then on each insert into or delete from EventLog moves num_rows by exactly
    * one.
    */
   private static final String[] creates = {
                                            "DROP TABLE IF EXISTS RowCount;",
                                            "DROP TABLE IF EXISTS " + TABLE_NAME + ";",
                                            "CREATE TABLE IF NOT EXISTS RowCount(num_rows int);",
                                            "INSERT INTO RowCount VALUES (0);",
                                            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TIMESTAMP INTEGER, ETYPE INTEGER, SPACEID INTEGER, PAGEPARAMS TEXT, LINKVIEWS TEXT, CLICKINFO TEXT, LOGLEVEL INTEGER, RESERVED TEXT);",
                                            "CREATE INDEX IF NOT EXISTS eventlog_ts_idx ON " + TABLE_NAME + " (timestamp ASC);",
                                            "CREATE TRIGGER IF NOT EXISTS test_trigger_update after insert on EventLog BEGIN update RowCount set num_rows = num_rows + 1; END;",
                                            "CREATE TRIGGER IF NOT EXISTS test_trigger_del after DELETE on EventLog BEGIN update RowCount set num_rows = num_rows - 1; END;"
                                           };
   /**
    * Positions in the cursor built from select_data_sql, not in the table; for example,
    * COL_LOGLEVEL is 7 because LOGLEVEL is the eighth selected column.
    */
   private static final int COL_ROWID = 0;
   private static final int COL_TIMESTAMP = 1;
   private static final int COL_TYPE = 2;
   private static final int COL_SPACEID = 3;
   private static final int COL_PP = 4;
   private static final int COL_LV = 5;
   private static final int COL_CI = 6;
   private static final int COL_LOGLEVEL = 7;
   private static final int COL_RESERVED = 8;

   /**
    * Passing NULL for ID lets AUTOINCREMENT assign rising ids, so the ORDER BY ID ASC in
    * select_data_sql returns events in insertion order. Placeholders 1 to 8 match the bind indexes
    * in addEvent.
    */
   private static final String insert_sql = "INSERT INTO " + TABLE_NAME + " (ID, TIMESTAMP, ETYPE, SPACEID, PAGEPARAMS, LINKVIEWS, CLICKINFO, LOGLEVEL, RESERVED) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?)";
   private static final String select_data_sql = "SELECT ID, TIMESTAMP, ETYPE, SPACEID, PAGEPARAMS, LINKVIEWS, CLICKINFO, LOGLEVEL FROM " + TABLE_NAME + " ORDER BY ID ASC";
   private static final String select_rowcount_sql = "SELECT num_rows FROM RowCount";
   private static SQLiteEventBuffer _instance = null;
   /**
    * The constructor reads parentActivity from this instance, so YI13N.start must set it before
    * building the buffer, as it does.
    */
   private static YI13N yi13n = YI13N.getInstance();
   private DBHelper dbhelper = null;
   SQLiteDatabase dbpointer = null;
   int maxNumRows = 256;
   private SQLiteStatement insertStmt = null;
   private SQLiteStatement rowCountStmt = null;


   /** constructor.  Opens the database and compiles the statements. */
   public SQLiteEventBuffer(int maxRows) {
      InternalLogger.log("sqlite constructor");
      InternalLogger.log("parent acti: " + yi13n.parentActivity);
      maxNumRows = maxRows;
      dbhelper = new DBHelper(yi13n.parentActivity);
      // On first use this creates the database file and calls DBHelper.onCreate. Both statements
      // are compiled once here and reused on every call.
      dbpointer = dbhelper.getWritableDatabase();
      insertStmt = dbpointer.compileStatement(insert_sql);
      rowCountStmt = dbpointer.compileStatement(select_rowcount_sql);
   }


   /** singleton accessor */
   public static SQLiteEventBuffer getInstance() {
      return _instance;
   }


   /** no upgrade handling */
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }


   /** get things setup */
   public void startup() {
   }


   /** called on teardown */
   public void cleanup() {
      if (dbpointer.isOpen()) {
         dbpointer.close();
      }
   }


   /** Add the given event to the event buffer */
   synchronized public void addEvent(Event e) {
      InternalLogger.log("ADD CALLED\n");
      if (dbpointer.isOpen()) {
         // The stored timestamp is taken at insertion time. Type and priority are stored as enum
         // ordinals, so reordering EventType or EventPriority changes what existing rows decode
         // to. Only the page params are kept, as JSON.
         insertStmt.bindLong(1, Event.getUnixTime());
         insertStmt.bindLong(2, e.type.ordinal());
         insertStmt.bindLong(3, e.spaceid);
         insertStmt.bindString(4, e.ult.pp.toJSON());
         insertStmt.bindString(5, "");
         insertStmt.bindString(6, "");
         insertStmt.bindLong(7, e.priority.ordinal());
         insertStmt.bindString(8, "");
         insertStmt.executeInsert();
      }
   }


   /** Get how many events are currently in the EventBuffer */
   synchronized private int getEventLogRowCount() {
      int rowcount = 0;
      if (dbpointer.isOpen()) {
         // Reads the trigger-maintained counter instead of counting rows. It returns 0 once the
         // database is closed.
         rowcount = (int)rowCountStmt.simpleQueryForLong();
      }
      return rowcount;
   }


   /** Get rid of old events from the buffer */
   synchronized public void trim() {
      InternalLogger.log("trim!!!!");
      int numrows = getEventLogRowCount();
      // Example: with maxNumRows 256 and 300 rows, diff is 44, and the 44 rows with the lowest
      // timestamps are deleted.
      int diff = numrows - maxNumRows;

      InternalLogger.log("num rows: " + numrows);
      if (diff > 0) {
         String query = "rowid IN (SELECT rowid FROM EventLog ORDER BY timestamp ASC LIMIT " + diff + ")";
         InternalLogger.log(query);
         dbpointer.delete(TABLE_NAME, query, null);
      }
   }


   /** Returns whether or not flush should be called to dump current event data. */
   synchronized public boolean needsToFlush() {
      InternalLogger.log(getEventLogRowCount() + " > " + maxNumRows);
      // True only when the count is strictly above the limit, so exactly maxNumRows rows does not
      // trigger a flush.
      return getEventLogRowCount() > maxNumRows;
   }


   /** Move all events from the EventBuffer into the JSONArray and delete them from the database. */
   @Override
   synchronized public void prepareToFlush(JSONArray rows, int max_data_size_bytes) {
      if (dbpointer.isOpen()) {
         Cursor cursor = dbpointer.rawQuery(select_data_sql, null);
         if (cursor != null) {
            cursor.moveToFirst();
            ArrayList<Integer> to_del = new ArrayList<Integer>();
            while (cursor.isAfterLast() == false) {
               long rowid = cursor.getLong(COL_ROWID);
               long ts = cursor.getLong(COL_TIMESTAMP);
               long type = cursor.getLong(COL_TYPE);
               long spaceid = cursor.getLong(COL_SPACEID);
               long priority = cursor.getLong(COL_LOGLEVEL);
               // The context is rebuilt from the stored page-params JSON alone, with empty strings
               // for the other two parts.
               ULTContext ult = ULTContext.ultContextFromJSON(cursor.getString(COL_PP), "", "");
               
               // create new event and put into JSONArray
               Event e = new Event(Event.EventType.values()[(int)type], (int)spaceid, YI13N.EventPriority.values()[(int)priority], ult, (int)ts);
               rows.put(e.toJSONObject());
               
               // add id to array for batch delete.  can't do it now while cursor's open...
               to_del.add((int)rowid);

               cursor.moveToNext();
            }
            cursor.close();

            // now batch delete
            String joined = ULTUtils.join(to_del, ',');
            // Every row read above is removed in one delete. Rows inserted after the query ran are
            // not in the list, so they stay.
            String query = "rowid IN (" + joined + ")";
            dbpointer.delete(TABLE_NAME, query, null);
         }
      }
   }


   /** helper class for sqlite */
   private static class DBHelper extends SQLiteOpenHelper {


      /** constructor */
      public DBHelper(Context context) {
         // Version 1 is passed, and onUpgrade does nothing, so a later version change would leave
         // the schema as it is.
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }


      /** called internally by sqlite */
      @Override
      public void onCreate(SQLiteDatabase db) {
         InternalLogger.log("Creating tables");
         // Each statement runs in its own execSQL call, since execSQL runs a single SQL statement.
         for (int i = 0; i < creates.length; i++) {
            InternalLogger.log(creates[i]);
            db.execSQL(creates[i]);
         }
      }


      /** called internally by sqlite */
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
   }
}
