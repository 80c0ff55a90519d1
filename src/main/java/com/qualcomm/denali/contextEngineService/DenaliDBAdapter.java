/*
 * Wraps the SQLite database "Denali", schema version 1, whose DataLoggerInfoTable holds a version
 * and a timestamp per component_name. open must be called before any query or update, because
 * _database is null until then. Each read looks up rows by component_name with a bound argument
 * and uses only the first row found. recordComponentVersion inserts or updates the version.
 * updateComponentTimestamp rewrites the row in place and then tells the DenaliDBNotifier given to
 * the constructor which component changed.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class DenaliDBAdapter {

    public final static com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(DenaliDBAdapter.class.getName());

    private final Context context;
    private final DatabaseHelper dbHelper;
    public SQLiteDatabase _database;
    private DenaliDBNotifier notifier;

    public DenaliDBAdapter(Context context, DenaliDBNotifier notifier) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
        this.notifier = notifier;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "Denali", null,
                    1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            DBUtil.recreate(db, "DataLoggerInfoTable", DenaliContextEngineConstants.DataLoggerInfoTableSchema);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                    int newVersion) {
            // Any version change drops the table and rebuilds it, so stored versions and
            // timestamps are lost.
            db.execSQL("DROP TABLE IF EXISTS DataLoggerInfoTable");
            onCreate(db);
        }

    }

    public DenaliDBAdapter open() throws SQLException {
        this._database = dbHelper.getWritableDatabase();
        this._database.setLockingEnabled(true);
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public void drop() {
        // Deletes the database file; the next getWritableDatabase call creates it again and runs
        // onCreate.
        context.deleteDatabase("Denali");
    }

    // insert or update the database with the component version

    public long recordComponentVersion(String componentName, String currentVersion) {
        long id = 0;
        ContentValues cv = new ContentValues();
        cv.put("component_name", componentName);
        cv.put("version", currentVersion);
        // Fetches the existing row, if any, to choose between update and insert; rowid is selected
        // so the update can target that row.
        Cursor cur = _database.query(true, "DataLoggerInfoTable", new String[]{"rowid", "component_name", "version"},
                "component_name= ?",
                new String[]{componentName}, null, null, null, null);
        if (cur != null){
            cur.moveToFirst();

            if (!cur.isAfterLast()) {
                // update the component version, if it has changed
                if (0 != cur.getString(2).compareTo(currentVersion)) {
                    // update returns the count of changed rows, while insert returns the new
                    // rowid, or -1 on error. So id is 0 when the stored version already matches
                    // and 1 after a change. For example, stored "1.0" and new "1.1" give 1.
                    id = _database.update("DataLoggerInfoTable", cv, "rowid =" + cur.getInt(0), null);
                }
            } else {
                // insert a new row, if the component ISN'T in the table
                id = _database.insert("DataLoggerInfoTable", null, cv);
            }
            cur.close();
        }

        return id;
    }

    public String getComponentVersion(String componentName) {
        String version = null;
        Cursor cur = _database.query(true, "DataLoggerInfoTable", new String[]{"component_name", "version"},
                "component_name= ?",
                new String[]{componentName}, null, null, null, null);
        if (cur != null){
            cur.moveToFirst();
            // Returns null both when no row matches and when the cursor is null.
            if (!cur.isAfterLast()) {
                // get version
                version = cur.getString(1);
            } else {
                // no matches
            }
            cur.close();
        }

        return(version);
    }

    public int getComponentTimestamp(String componentName) {
        // -1 means that no row matched or that the cursor was null.
        int timestamp = -1;
        Cursor cur = _database.query(true, "DataLoggerInfoTable", new String[]{"component_name", "timestamp"},
                "component_name= ?",
                new String[]{componentName}, null, null, null, null);
        if (cur != null){
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                // get timestamp
                timestamp = cur.getInt(1);
            } else {
                // no matches
            }
            cur.close();
        }

        return(timestamp);
    }

    public void updateComponentTimestamp(String componentName, long unixTimestamp){
        Cursor cur = _database.query(true, "DataLoggerInfoTable", new String[]{"rowid", "component_name", "version", "timestamp"},
                "component_name= ?",
                new String[]{componentName}, null, null, null, null);
        if (cur != null){
            try{
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    // update the component timestamp
                    ContentValues cv = new ContentValues();
                    cv.put("component_name",componentName);
                    // The version is copied from the existing row, so the rewrite keeps it
                    // unchanged.
                    cv.put("version",cur.getString(2));
                    cv.put("timestamp",unixTimestamp);
                    _database.update("DataLoggerInfoTable", cv, "rowid =" + cur.getInt(0), null);
                } else {
                    // no matches
                }
            } catch (SQLiteException e) {
                // A failure while reading or updating returns early without notifying; the finally
                // block still closes the cursor.
                return;
            } finally {
                cur.close();
            }
            // The notifier fires whenever the cursor is non-null and the update did not throw, even
            // when no row matched.
            notifier.DatabaseChanged(componentName);
        }

    }
}
