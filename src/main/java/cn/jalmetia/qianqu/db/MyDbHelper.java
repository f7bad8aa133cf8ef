/*
 * Opens the app's "qianqu" SQLite database through SQLiteAssetHelper at version 4, which ships the
 * database from the app's assets rather than building it in code. It also publishes the
 * content-provider names for two tables: their URIs, column names, sort orders, MIME types and
 * CREATE statements. Both nested table classes build their URIs from the shared BASE_CONTENT_URI.
 * The three open methods each request the writable database and return the helper itself, so a
 * call can be chained, e.g. new MyDbHelper(ctx).open().
 */
package cn.jalmetia.qianqu.db;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDbHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "qianqu";
    /**
     * Passed to the superclass, which compares it with the version stored in the on-device
     * database. Changing it makes the helper treat an existing database as out of date.
     */
    public static final int DATABASE_VERSION = 4;

    public static final String AUTHORIY = "cn.jalmetia.qianqu.provider.QianquProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORIY);


    public MyDbHelper(Context ctx) {
        // A null cursor factory makes queries return the default SQLite cursors.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public MyDbHelper open() throws SQLException {
        // Creates or opens the database on first use and may throw SQLException. The returned
        // handle is not kept; the helper caches it itself.
        getWritableDatabase();
        return this;
    }

    public MyDbHelper openRead() throws SQLException {
        // This also asks for the writable database, so a reader gets the same handle as open() and
        // openWrite().
        getWritableDatabase();

        return this;
    }

    public MyDbHelper openWrite() throws SQLException {
        getWritableDatabase();
        return this;
    }

    /**
     * TabLE Search Table
     */
    public static final class TableSearchs implements BaseColumns {

        public static final String TABLE_NAME = "searchs";


        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                BASE_CONTENT_URI, TABLE_NAME);

        /**
         * Unlike CONTENT_URI, this path segment ends in "search_suggestion" and is not the table
         * name.
         */
        public static final Uri WRAPPER_CONTENT_URI = Uri.withAppendedPath(
                BASE_CONTENT_URI, "search_suggestion");


        /**
         * Aliases BaseColumns._ID, the "_id" name that Android cursor adapters look up.
         */
        public static final String COL_ID = _ID;

        /**
         * Declared varchar(100) UNIQUE not null in CREATE_TABLE, so inserting the same search text
         * twice violates the unique constraint.
         */
        public static final String COL_SEARCH = "search";

        /**
         * Stored as a long. DEFAULT_SORT_ORDER sorts on this column newest-first.
         */
        public static final String COL_DATE = "date";

        /**
         * Stored as a bool column that defaults to false when an insert omits it.
         */
        public static final String COL_IS_SYSTEM = "is_system";

        /**
         * Default "ORDER BY" clause.
         */
        public static final String DEFAULT_SORT_ORDER = "date desc";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of Searchs
         * .
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mchinacontentprovider.searchs";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * search.
         */
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mchinacontentprovider.searchs";

        /**
         * 创建表的SQL语句
         */
        public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME

                + " ( " + COL_ID + " Integer primary key autoincrement ,"
                + " " + COL_SEARCH + " varchar(100) UNIQUE not null ,"
                + " " + COL_DATE + " long ,"
                + " " + COL_IS_SYSTEM + " bool default false );";
    }


    /**
     * Search suggestion cache table
     */
    public static final class TableSearchSuggestionCache implements BaseColumns {

        public static final String TABLE_NAME = "search_suggestion_cache";


        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                BASE_CONTENT_URI, TABLE_NAME);


        /**
         * Same "_id" alias as in the searchs table, so cursors over either table expose the id
         * under one name.
         */
        public static final String COL_ID = _ID;

        public static final String COL_SEARCH = "keyword";

        public static final String COL_CONTENT = "content";

        public static final String COL_URL = "url";


        /**
         * Default "ORDER BY" clause.
         */
        public static final String DEFAULT_SORT_ORDER = "date desc";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of cached
         * search suggestions.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mchinacontentprovider.search_suggestion_cache";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * cached search suggestion.
         */
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mchinacontentprovider.search_suggestion_cache";

        /**
         * 创建表的SQL语句
         */
        public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME

                + " ( " + COL_ID + " Integer primary key autoincrement ,"
                + " " + COL_SEARCH + " keyword TEXT NOT NULL ,"
                + " " + COL_CONTENT + " TEXT ,"
                + " " + COL_URL + " TEXT );";
    }

}
