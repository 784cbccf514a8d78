/*
 * Keeps a SQLite table with one row per song id and its play count. A single process-wide helper,
 * built on the application context, serves every caller. removeItem deletes a song's row, and an
 * id with no row deletes nothing.
 */
package jn.app.mp3allinonepro.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How many times each song was played. Deletes remove songs.
 */
public class SongPlayCount extends SQLiteOpenHelper {

    private static final String TABLE = "songplaycount";
    private static final String ID = "songid";
    private static final String PLAY_COUNT = "playcount";

    private static SongPlayCount sInstance;

    private SongPlayCount(Context context) {
        super(context, "songplaycount.db", null, 1);
    }

    public static synchronized SongPlayCount getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SongPlayCount(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // songid is the primary key, so each song holds one count row at most.
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + PLAY_COUNT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the writable database on first use; no count is checked before the delete.
     */
    public void removeItem(long songId) {
        getWritableDatabase().delete(TABLE, ID + " = ?", new String[]{String.valueOf(songId)});
    }
}
