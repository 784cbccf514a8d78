package jn.app.mp3allinonepro.models;

public class Playlist {
    public final long id;
    public final String name;
    public final int songCount;

    /**
     * Placeholder with an empty name and -1 for the id and the count.
     */
    public Playlist() {
        this(-1, "", -1);
    }

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
