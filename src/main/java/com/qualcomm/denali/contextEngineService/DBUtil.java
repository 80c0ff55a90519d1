package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table helpers for the plugins.
 */
public class DBUtil {

    /** Drops the table if it exists and creates it again with the given column list. */
    public static void recreate(SQLiteDatabase db, String table, String schema) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        db.execSQL("CREATE TABLE " + table + " (" + schema + ")");
    }

    /** Inserts one row; a failure throws SQLException. */
    public static void insert(SQLiteDatabase db, String table, ContentValue[] values) {
        ContentValues row = new ContentValues();
        for (ContentValue value : values) {
            value.putInto(row);
        }
        db.insertOrThrow(table, null, row);
    }

    /** One column value: Integer, Long, Double or String. */
    public static class ContentValue<T> {
        private final String column;
        private final T value;

        public ContentValue(String column, T value) {
            this.column = column;
            this.value = value;
        }

        void putInto(ContentValues row) {
            if (value instanceof Integer) row.put(column, (Integer) value);
            else if (value instanceof Long) row.put(column, (Long) value);
            else if (value instanceof Double) row.put(column, (Double) value);
            else row.put(column, (String) value);
        }
    }
}
