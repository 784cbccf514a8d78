/*
 * Keeps a SQLite table with one row per song id and the time it was last played. A single
 * process-wide helper, built on the application context, serves every caller. removeItem deletes
 * the row with the given id, and an id with no row deletes nothing.
 */
package jn.app.mp3allinonepro.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Play history: when each song was last played. Deletes remove songs.
 */
public class RecentStore extends SQLiteOpenHelper {

    private static final String TABLE = "recenthistory";
    private static final String ID = "songid";
    private static final String TIME_PLAYED = "timeplayed";

    private static RecentStore sInstance;

    private RecentStore(Context context) {
        super(context, "recenthistory.db", null, 1);
    }

    public static synchronized RecentStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecentStore(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // songid is the primary key, so each song has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + TIME_PLAYED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the writable database on first use.
     */
    public void removeItem(long songId) {
        getWritableDatabase().delete(TABLE, ID + " = ?", new String[]{String.valueOf(songId)});
    }
}
