/*
 * Mutable audio record whose equality and hash depend only on id, so two entries with the same id
 * match in sets and maps whatever their other fields hold.
 */
package jn.app.mp3allinonepro.models;

public class AudioEntry {
    public long id;
    public String fileName;
    public String mime;
    public String artist;
    public String album;
    public String year;
    public long duration;
    public String title;
    public String size;
    public boolean isPlaying;
    public String fileUrl;

    public AudioEntry() {

    }

    @Override
    public int hashCode() {
        // Boxing lets Long.hashCode fold both halves of the 64-bit id into an int; for example, id
        // 5 hashes to 5.
        Long id = this.id;
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AudioEntry && ((AudioEntry) obj).id == id)
            return true;
        return false;
    }
}
