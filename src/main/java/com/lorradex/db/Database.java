package com.lorradex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database. Each caller creates its own table on demand (CREATE TABLE IF NOT
 * EXISTS through execSql), so the helper creates none. Failures do not throw: insert answers -1,
 * update and delete 0, and query null, as the callers expect.
 */
public class Database {

    public static final String DB_NAME = "lorradex_sdk.db";
    public static final int DB_VERSION = 1;

    private static Helper helper;

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // One helper per application context; a new context (a new host process) gets a new one.
    private static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper == null || helper.context != app) {
            helper = new Helper(app);
        }
        return helper.getWritableDatabase();
    }

    public static long insert(Context context, String table, ContentValues values) {
        try {
            return open(context).insert(table, null, values);
        } catch (Throwable t) {
            return -1;
        }
    }

    public static int update(Context context, String table, ContentValues values, String where, String[] whereArgs) {
        try {
            return open(context).update(table, values, where, whereArgs);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int delete(Context context, String table, String where, String[] whereArgs) {
        try {
            return open(context).delete(table, where, whereArgs);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static Cursor query(Context context, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        try {
            return open(context).query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Throwable t) {
            return null;
        }
    }

    // Runs a statement on the named table; it returns nothing and a failure is dropped.
    public static void execSql(Context context, String sql, String table) {
        try {
            open(context).execSQL(sql);
        } catch (Throwable t) {
        }
    }
}
