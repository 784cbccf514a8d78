/*
 * Immutable song record that can travel through Android Parcels, for example in an Intent or a
 * Bundle. Its eight final fields come from values, from the placeholder constructor, or from a
 * Parcel. writeToParcel and the Parcel constructor must keep exactly the same field order and
 * types, because a Parcel stores no field names.
 */
package jn.app.mp3allinonepro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio row of MediaStore; id is the audio _ID and duration is in ms.
 */
public class Song implements Parcelable {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final int duration;
    public final String location;

    /**
     * Placeholder with empty strings and -1 in every numeric field.
     */
    public Song() {
        this(-1, -1, -1, "", "", "", -1, "");
    }

    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, String location) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.location = location;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: three longs, three strings, an int,
     * then a string. Swapping any two would shift every later value.
     */
    protected Song(Parcel in) {
        id = in.readLong();
        albumId = in.readLong();
        artistId = in.readLong();
        title = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        duration = in.readInt();
        location = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeInt(duration);
        dest.writeString(location);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR. It rebuilds a Song through the Parcel constructor
     * and makes arrays of the right size for typed reads.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
