/*
 * Declares the name and version of the single SQLite database and builds, in static initializers,
 * one TableDefinition for each of three tables: the per-user memory store, the blog listing and
 * the image cache. Each definition is added to s_tableDefinitionList. Every DataStore the stores
 * create gets one of these definitions together with the whole list and DB_VERSION. Static
 * initializers run in textual order, so each field initializer is set before the static block that
 * follows it uses it, and the list ends up in memory, blog, image order.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.db;

import android.provider.BaseColumns;

import com.yahoo.mobile.client.android.fantasybaseball.data.db.common.TableDefinition;

import java.util.LinkedList;
import java.util.List;

public class DbConfig {

    /**
     * All three tables use this name, so they live in one database file.
     */
    public static final String DB_NAME = "fantasybaseball";
    /**
     * Each DataStore constructor call in the stores passes this value together with
     * s_tableDefinitionList.
     */
    public static final int DB_VERSION = 5;
    public static final String TABLE_FIELD_LAST_MODIFIED = "lastupdd";

    /**
     * A list of all table definitions. Put each table definition into this list
     */
    public static List<TableDefinition> s_tableDefinitionList = new LinkedList<TableDefinition>();

    /**
     * Created by the field initializer, which runs just before the static block below fills in its
     * columns.
     */
    public static TableDefinition s_memoryStoreTableDef = new TableDefinition(
            MemDbStore.TABLE_NAME);
    static {
        // define all fields for the user memory store and add to the definition
        // list. If it's a time stamp field, please add "INTEGER" for "type".
        s_memoryStoreTableDef.addField(BaseColumns._ID,
                "INTEGER", true, 1);
        // Timestamp columns are declared INTEGER because the stores write
        // System.currentTimeMillis() longs into them.
        s_memoryStoreTableDef.addField(MemDbStore.TABLE_FIELD_LAST_MODIFIED,
                "INTEGER", false, 4);
        s_memoryStoreTableDef.addField(MemDbStore.TABLE_FIELD_USER_NAME,
                "TEXT", true, 2);
        s_memoryStoreTableDef.addField(MemDbStore.TABLE_FIELD_DATA,
                "BLOB", false, 3);

        // Adding to the list here, after all fields are set, puts the definition into the list
        // complete.
        s_tableDefinitionList.add(s_memoryStoreTableDef);
    }

    /**
     * Stays null until the static block below assigns it during class initialization.
     */
    public static TableDefinition s_bloglistingStoreTableDef;

    static {

        // The columns are added in the same way as for the memory store, but inside the block
        // rather than by a field initializer.
        s_bloglistingStoreTableDef = new TableDefinition(
                MemDbStore.BLOG_TABLE_NAME);
        s_bloglistingStoreTableDef.addField(BaseColumns._ID, "INTEGER", true,
                1);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_URN, "TEXT",
                true, 2);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_TITLE, "TEXT",
                false, 2);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_SOURCE, "TEXT",
                false, 2);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_SUMMARY, "TEXT",
                false, 2);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_TIMESTAMP, "INTEGER",
                false, 4);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_PICTURL, "TEXT",
                false, 2);
        s_bloglistingStoreTableDef.addField(
                MemDbStore.TABLE_FIELD_BLOG_ARTICLE, "TEXT",
                false, 2);

        // The blog definition is second in the list because its block runs after the memory store
        // block.
        s_tableDefinitionList.add(s_bloglistingStoreTableDef);
    }

    /**
     * Table definition for cached images
     */
    public static TableDefinition s_imageTableDef = new TableDefinition(
            ImageDbStore.TABLE_NAME);
    static {
        // Uses the same INTEGER _ID column as the other two tables.
        s_imageTableDef.addField(BaseColumns._ID,
                "INTEGER", true, 1);
        s_imageTableDef.addField(ImageDbStore.TABLE_FIELD_IMAGE_URL,
                "TEXT", true, 2);
        s_imageTableDef.addField(ImageDbStore.TABLE_FIELD_IMAGE_DATA,
                "BLOB", false, 3);
        s_imageTableDef.addField(ImageDbStore.TABLE_FIELD_LAST_ACCESS,
                "INTEGER", false, 4);

        // Last in the list because this is the final static block.
        s_tableDefinitionList.add(s_imageTableDef);
    }

}
