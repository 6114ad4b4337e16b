/*
 * Gives the web side named SQLite databases: open stores a handle by name, executeSql runs a
 * statement on an open handle, and close drops and closes it. Queries answer a JSON array of row
 * objects, and other statements answer rowsAffected and insertId. As in FSPlugin, calls in flight
 * sit in pending so disableCallback can silence them.
 */
package com.cymelix.fugs.plugins.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymelix.fugs.MainActivity;
import com.cymelix.fugs.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SQLitePlugin {

    private MainActivity activity;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    /**
     * A copy-on-write set, so disableCallback can iterate while other calls add or remove entries
     * without a ConcurrentModificationException.
     */
    private final Set<CallbackContext> pending = new CopyOnWriteArraySet<CallbackContext>();

    public SQLitePlugin(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void execute(String action, JSONArray args, CallbackContext callbackContext) {
        pending.add(callbackContext);
        try {
            // Every action takes the database name first; a missing name throws and is answered as
            // an error.
            String name = args.getString(0);
            if (action.equals("open")) {
                databases.put(name, activity.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
                callbackContext.success();
            } else if (action.equals("executeSql")) {
                SQLiteDatabase db = databases.get(name);
                if (db == null) {
                    callbackContext.error("Database not open: " + name);
                } else {
                    // Parameters are optional; a missing third argument gives null and binds
                    // nothing.
                    executeSql(db, args.getString(1), args.optJSONArray(2), callbackContext);
                }
            } else if (action.equals("close")) {
                SQLiteDatabase db = databases.remove(name);
                if (db != null) {
                    db.close();
                }
                callbackContext.success();
            } else {
                callbackContext.error("Unknown action: " + action);
            }
        } catch (JSONException | SQLException e) {
            callbackContext.error(e.getMessage());
        } finally {
            pending.remove(callbackContext);
        }
    }

    public void disableCallback() {
        for (CallbackContext callbackContext : pending) {
            callbackContext.disable();
        }
    }

    private void executeSql(SQLiteDatabase db, String sql, JSONArray params, CallbackContext callbackContext) throws JSONException {
        // values keep their JSON types for execSQL, while texts hold string forms because rawQuery
        // binds only strings; for ["ann", 1.5], values are "ann" and 1.5 and texts are "ann" and
        // "1.5".
        int count = params == null ? 0 : params.length();
        Object[] values = new Object[count];
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = params.isNull(i) ? null : params.get(i);
            texts[i] = params.optString(i);
        }
        // The statement type comes from the leading keyword, so a misspelt SELEC goes to execSQL,
        // which throws and is answered as an error.
        if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_SELECT) {
            callbackContext.success(rows(db.rawQuery(sql, texts)));
        } else {
            db.execSQL(sql, values);
            // Reads the counters of the statement just run, giving one row such as rowsAffected 1
            // and insertId 1 after the first insert.
            callbackContext.success(rows(db.rawQuery("SELECT changes() AS rowsAffected, last_insert_rowid() AS insertId", null)).getJSONObject(0));
        }
    }

    /**
     * Turns each cursor row into an object keyed by column name, mapping SQLite nulls to JSON
     * null, integers to long, floats to double and anything else to text, then closes the cursor.
     */
    private static JSONArray rows(Cursor cursor) throws JSONException {
        JSONArray rows = new JSONArray();
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                int type = cursor.getType(i);
                row.put(cursor.getColumnName(i), type == Cursor.FIELD_TYPE_NULL ? JSONObject.NULL
                        : type == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i)
                        : type == Cursor.FIELD_TYPE_FLOAT ? cursor.getDouble(i) : cursor.getString(i));
            }
            rows.put(row);
        }
        cursor.close();
        return rows;
    }
}
