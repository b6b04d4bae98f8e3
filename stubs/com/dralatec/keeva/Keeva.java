/*
 * Stand-in for the outside key-value store library com.dralatec.keeva (not available): a real
 * key-value store in an SQLite database of the app, with prefix queries; only the members this
 * project calls (the non-encrypted ones).
 */
package com.dralatec.keeva;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class Keeva {

    private static final String TAG = "Keeva";
    private static final String TABLE = "entries";
    private static final String PREFIX_WHERE = "substr(k, 1, length(?)) = ?";

    private final SQLiteOpenHelper helper;

    /**
     * @param name the store's name (its database file)
     * @param secret the key of the encrypted entries, which this stand-in does not hold
     */
    public Keeva(Context context, String name, String secret) {
        this.helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (k TEXT PRIMARY KEY, v TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void putForNonEncryptedKey(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        debug("put " + key);
    }

    public synchronized String getForNonEncryptedKey(String key) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"v"}, "k = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void removeForNonEncryptedKey(String key) {
        helper.getWritableDatabase().delete(TABLE, "k = ?", new String[]{key});
        debug("remove " + key);
    }

    /**
     * @return how many keys start with the prefix
     */
    public synchronized int countForNonEncryptedQuery(String prefix) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE " + PREFIX_WHERE, new String[]{prefix, prefix});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return every entry whose key starts with the prefix
     */
    public HashMap<String, String> getForNonEncryptedQuery(String prefix) {
        return getForNonEncryptedQuery(prefix, -1);
    }

    /**
     * @return the first (oldest) entries whose key starts with the prefix, at most limit of them
     */
    public synchronized HashMap<String, String> getForNonEncryptedQuery(String prefix, int limit) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"k", "v"}, PREFIX_WHERE,
                new String[]{prefix, prefix}, null, null, "rowid", limit < 0 ? null : Integer.toString(limit));
        HashMap<String, String> entries = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                entries.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    private static void debug(String message) {
        if (KeevaConfig.logDebug) {
            Log.d(TAG, message);
        }
    }
}
