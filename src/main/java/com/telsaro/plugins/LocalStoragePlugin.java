/*
 * A key-value store for page script, kept in the SQLite table data. The constructor uses the inner
 * helper to open one writable database, and the helper creates the table on first open. Every
 * exposed method runs its SQL on that shared database field and logs any exception instead of
 * throwing it. If opening failed, the database stays null: each call then fails inside its own try
 * block, reads return an empty map or null, and isInitialized reports false.
 */
package com.telsaro.plugins;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.AppActivity;
import com.telsaro.Utils;

import java.util.HashMap;
import java.util.Map;

public class LocalStoragePlugin extends AndroidWebViewPlugin {
    private static final String TAG = LocalStoragePlugin.class.getSimpleName();

    private final String databaseName = "jsb.sqlite";
    private final String tableName = "data";
    private final int databaseVersion = 1;
    private DBOpenHelper databaseOpenHelper = null;
    private SQLiteDatabase database = null;
    /**
     * This is set only after both the helper and the writable database were obtained without an
     * SQLException.
     */
    private boolean initialized = false;

    public LocalStoragePlugin(WebView webView, AppActivity activity) {
        super(webView, activity);
        try {
            databaseOpenHelper = new DBOpenHelper();
            // On first use of a new database file, this call runs the helper's onCreate, which
            // creates the table.
            database = databaseOpenHelper.getWritableDatabase();
            initialized = true;
        } catch (SQLException e) {
            Log.d(TAG, "initialize error", e);
        }
    }

    /**
     * Closes the shared database. A null database, left by a failed constructor, is skipped.
     */
    public void destroy() {
        if (database != null) {
            database.close();
        }
    }

    @JavascriptInterface
    public String getData() {
        Log.d(TAG, "getData start");
        Map<String, String> entries = new HashMap<>();

        try {
            String sql = "select key, value from " + tableName;
            Cursor cursor = database.rawQuery(sql, new String[] {});

             while(cursor.moveToNext())
             {
                 String key = cursor.getString(cursor.getColumnIndex("key"));
                 String value = cursor.getString(cursor.getColumnIndex("value"));
                 // The key is the table's primary key, so each key yields one row, and every row
                 // ends up in the map.
                 entries.put(key, value);
             }
             cursor.close();
        }catch (Exception e){
            Log.e(TAG, "getData", e);
        }
        Log.d(TAG, "getData finish entries - " + entries.size());
        // The map's JSON text goes through encode, so the page must percent-decode it; for
        // example, a space in a value arrives as %20. An empty table or a failed query still
        // returns an encoded empty map.
        return encode(Utils.convertMapToJson(entries).toString());
    }

    @JavascriptInterface
    public boolean isInitialized() {
        return initialized;
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        try {
            // Because key is the primary key, REPLACE either inserts a new row or swaps out the
            // existing row, so setItem serves for both adding and updating.
            String sql = "replace into " + tableName + " (key,value) values (?,?)";
            database.execSQL(sql, new Object[] {key, value});
        } catch (Exception e) {
            Log.e(TAG, "setItem", e);
        }
    }

    @JavascriptInterface
    public String getItem(String key) {
        String value = null;
        try {
            String sql = "select value from " + tableName + " where key=?";
            Cursor cursor = database.rawQuery(sql, new String[] {key});

            // Only the first row's value is kept. A second row is only logged and ends the loop. A
            // missing key leaves the result null.
            while (cursor.moveToNext()) {
                if (value != null) {
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                value = cursor.getString(cursor.getColumnIndex("value"));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getItem", e);
        }
        return value;
    }

    @JavascriptInterface
    public void removeItem(String key) {
        try {
            String sql = "delete from " + tableName + " where key=?";
            // Deleting a key that is not stored changes no rows and raises no error.
            database.execSQL(sql, new Object[] {key});
        } catch (Exception e) {
            Log.e(TAG, "removeItem", e);
        }
    }

    @JavascriptInterface
    public void clear() {
        try {
            String sql = "delete from " + tableName;
            // Removes every row but keeps the table, so later calls to setItem still work.
            database.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "clear", e);
        }
    }

    /**
     * Passes the enclosing plugin's activity as the Context, so the database file belongs to that
     * app.
     */
    private class DBOpenHelper extends SQLiteOpenHelper {
        DBOpenHelper() {
            super(LocalStoragePlugin.this.activity, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            Log.d(TAG, "onCreate");
            // The table name is written out here and must match the tableName field that every
            // query uses.
            String sql = "CREATE TABLE IF NOT EXISTS data(key TEXT PRIMARY KEY,value TEXT);";
            database.execSQL(sql);
        }

        /**
         * This only logs a warning and runs no SQL, so raising databaseVersion leaves the existing
         * table and rows exactly as they were.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }
}
