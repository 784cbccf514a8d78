/*
 * Immutable artist record; the no-argument constructor sets an empty name and -1 for every numeric
 * field.
 */
package jn.app.mp3allinonepro.models;

public class Artist{
    public final long id;
    public final String name;
    public final int songCount;
    public final int albumCount;

    public Artist() {
        this.id = -1;
        this.name = "";
        this.songCount = -1;
        this.albumCount = -1;
    }

    /**
     * Argument order is albumCount then songCount, the reverse of the field declarations, so
     * callers must not swap them.
     */
    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
