/*
 * Holds one video's id, title, display name, data string, size, timestamps and duration, with
 * setters only for the non-final numeric fields. As a Parcelable it can be passed between Android
 * components: writeToParcel and the Parcel constructor must handle the same eight values in the
 * same order, and CREATOR rebuilds instances. Videos sort by title, ignoring case and one leading
 * English article.
 */
package jn.app.mp3allinonepro.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Locale;

public class Video implements Parcelable, Comparable<Video> {
    public final long _id;
    public final String title;
    public final String _display_name;
    public final String _data;
    public long _size;
    public long date_added;
    public long date_modified;
    public long duration;

    /**
     * Sets every string to "" and every number to -1.
     */
    public Video(){
        _id=-1;
        title="";
        this._display_name="";
        _data="";
        _size=-1;
        date_added=-1;
        date_modified=-1;
        duration=-1;
    }

    public Video(long _id, String title, String display_name, String _data, long _size,long date_added,long date_modified,long duration) {
        this._id = _id;
        this.title = title;
        this._display_name = display_name;
        this._data = _data;
        this._size = _size;
        this.date_added=date_added;
        this.date_modified=date_modified;
        this.duration=duration;
    }

    public long get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String get_display_name() {
        return _display_name;
    }

    public String get_data() {
        return _data;
    }

    public long get_size() {
        return _size;
    }

    public void set_size(long _size) {
        this._size = _size;
    }

    public long getDate_added() {
        return date_added;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public long getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(long date_modified) {
        this.date_modified = date_modified;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is id, title, display name, data, size, date_added, date_modified, duration;
     * adding a field means changing this method and the Parcel constructor identically.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeString(this.title);
        dest.writeString(this._display_name);
        dest.writeString(this._data);
        dest.writeLong(this._size);
        dest.writeLong(this.date_added);
        dest.writeLong(this.date_modified);
        dest.writeLong(this.duration);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a Parcel carries no field names, so any
     * mismatch assigns values to the wrong fields.
     */
    protected Video(Parcel in) {
        this._id = in.readLong();
        this.title = in.readString();
        this._display_name = in.readString();
        this._data = in.readString();
        this._size = in.readLong();
        this.date_added=in.readLong();
        this.date_modified=in.readLong();
        this.duration=in.readLong();
    }

    /**
     * Parcelable requires this static field; the platform uses it to rebuild single Video objects
     * and arrays.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public final Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public final Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Compares by lower-cased title, ignoring a leading "the " or "a ".
     */
    @Override
    public int compareTo(@NonNull Video another) {
        // Locale.ENGLISH keeps lower-casing independent of the device locale.
        String lefty = title.toLowerCase(Locale.ENGLISH);
        String righty = another.title.toLowerCase(Locale.ENGLISH);
        // Only one prefix is removed, with "the " checked first; "The Matrix" becomes "matrix" and
        // "A Bug" becomes "bug", so "A Bug" sorts first.
        if (lefty.startsWith("the ")) {
            lefty = lefty.substring(4);
        } else if (lefty.startsWith("a ")) {
            lefty = lefty.substring(2);
        }
        if (righty.startsWith("the ")) {
            righty = righty.substring(4);
        } else if (righty.startsWith("a ")) {
            righty = righty.substring(2);
        }
        // Plain String ordering on the trimmed keys; "The Cat" and "cat" compare as 0.
        return lefty.compareTo(righty);
    }
}
