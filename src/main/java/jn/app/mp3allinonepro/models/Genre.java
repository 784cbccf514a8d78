/*
 * Immutable genre name and id; the no-argument constructor gives an empty name and id -1.
 */
package jn.app.mp3allinonepro.models;

public class Genre {
    public final String genrename;
    public final int genreId;

    public Genre() {
        this.genrename = "";
        this.genreId = -1;
    }

    public Genre(String genrename, int genreId) {
        this.genrename = genrename;
        this.genreId = genreId;
    }
}
