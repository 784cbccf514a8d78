/*
 * Immutable album record; every field is final and set once through a constructor.
 */
package jn.app.mp3allinonepro.models;

public class Album {
    public final long id;
    public final String title;
    public final String artistName;
    public final long artistId;
    public final int songCount;
    public final int year;

    /**
     * Placeholder with empty strings and -1 in every numeric field.
     */
    public Album() {
        this(-1, "", "", -1, -1, -1);
    }

    /**
     * Stores the arguments as given, with no checks, so a null title or name stays null.
     */
    public Album(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }
}
